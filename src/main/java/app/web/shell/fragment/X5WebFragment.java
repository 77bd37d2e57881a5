package app.web.shell.fragment;

// The type of the web container in X5 mode.
public interface X5WebFragment {
}
