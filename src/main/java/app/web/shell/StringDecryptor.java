package app.web.shell;

// Hides the program's texts; it decodes nothing and hands back what it is given.
public final class StringDecryptor {
    public static String decrypt(String text) {
        return text;
    }
}
