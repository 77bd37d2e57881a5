package support;

// An event posted on the EventBus: 332341 starts the short count-down, 33221 loads the payload URL.
public final class EventMessage {
    public final int code;
    public final Object payload;

    public EventMessage(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }
}
