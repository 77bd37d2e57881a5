package androidx.activity;

// Hides the program's texts; it decodes nothing and hands back the index as text.
public final class f_2 {
    public static String k(int index) {
        return String.valueOf(index);
    }
}
