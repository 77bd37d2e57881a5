package app.core.main;

// Hides the program's texts; it decodes nothing and hands back what it is given.
public final class StringDecoder {
    public static String decode(String text) {
        return text;
    }
}
