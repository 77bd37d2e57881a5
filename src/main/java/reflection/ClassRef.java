package reflection;

// A type AppUtils.getWrappedClass only casts to.
public interface ClassRef {
}
