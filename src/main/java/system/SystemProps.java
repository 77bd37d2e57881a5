package system;

// System settings read once.
public final class SystemProps {
    public static int cachedValue;
}
