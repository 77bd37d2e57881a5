/*
 * A process-wide bus. register scans an object's public methods for @Subscribe ones with exactly
 * one parameter; post delivers an event to each such method whose parameter type accepts it;
 * unregister drops the object. Delivery runs on the posting thread, unless a method asks for
 * ThreadMode.MAIN and the post comes from another thread. In that case it is queued on the main
 * looper's handler.
 */
package eventbus;

import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import app.web.shell.MainApplication;

// Hands posted events to the @Subscribe methods of registered objects.
public final class EventBus {
    private static final EventBus defaultBus = new EventBus();

    // The subscribing methods of each registered object.
    public final Map<Object, List<Method>> typesBySubscriber = new HashMap<>();

    public static EventBus getDefault() {
        return defaultBus;
    }

    public synchronized void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                methods.add(method);
            }
        }
        // Registering the same object again replaces its method list instead of adding to it.
        typesBySubscriber.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        typesBySubscriber.remove(subscriber);
    }

    public void post(final Object event) {
        Map<Object, List<Method>> subscribers;
        synchronized (this) {
            // post works on a copy taken under the lock, so subscribers may register or unregister
            // during delivery without disturbing the loop; an object unregistered mid-post can
            // still receive this event.
            subscribers = new HashMap<>(typesBySubscriber);
        }
        for (final Map.Entry<Object, List<Method>> entry : subscribers.entrySet()) {
            for (final Method method : entry.getValue()) {
                // isInstance also matches subclasses, so a method taking Object receives every
                // event.
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                Runnable delivery = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            method.invoke(entry.getKey(), event);
                        } catch (Exception e) {
                            // The subscriber's exception is wrapped and rethrown. When delivery
                            // runs inline, this ends the post loop for the remaining subscribers.
                            throw new RuntimeException(e);
                        }
                    }
                };
                if (method.getAnnotation(Subscribe.class).threadMode() == ThreadMode.MAIN
                        && Looper.myLooper() != Looper.getMainLooper()) {
                    MainApplication.handler.post(delivery);
                } else {
                    delivery.run();
                }
            }
        }
    }
}
