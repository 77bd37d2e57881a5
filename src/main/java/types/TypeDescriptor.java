package types;

// The parameter type of AppUtils.getWrappedClass.
public interface TypeDescriptor {
}
