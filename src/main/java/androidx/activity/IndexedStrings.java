package androidx.activity;

// Hides the program's texts; it decodes nothing and hands back the index as text.
public final class IndexedStrings {
    public static String get(int index) {
        return String.valueOf(index);
    }
}
