package graphics;

// A per-thread array for colour conversions (XYZ).
public final class ColorUtils {
    public static final ThreadLocal<double[]> TEMP_ARRAY = new ThreadLocal<>();
}
