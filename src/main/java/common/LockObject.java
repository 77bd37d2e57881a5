package common;

// An object to synchronise on.
public final class LockObject {
}
