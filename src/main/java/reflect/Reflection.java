package reflect;

// Calls a public method by name. Any failure (no such method, no access, a throw inside it) gives null.
public final class Reflection {

    public static Object invoke(Object target, String methodName, Class[] types, Object[] args) {
        try {
            return target.getClass().getMethod(methodName, types).invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
