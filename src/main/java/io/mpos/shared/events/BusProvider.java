/*
 * Holds one process-wide Otto event bus, created with ThreadEnforcer.ANY so posting and
 * registering are allowed from any thread. Every post, register and unregister is logged at trace
 * level with the object's class, then passed on to the normal Bus behaviour.
 */
package io.mpos.shared.events;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.mpos.shared.helper.Log;

public final class BusProvider {

    private final static String TAG = "BusProvider";

    private final static Bus BUS = new LoggingBus(ThreadEnforcer.ANY, "InternalBus");

    private BusProvider() {

    }

    public static Bus getInstance() {
        return BUS;
    }

    public void post(Object object) {
        BUS.post(object);
    }

    static class LoggingBus extends Bus {

        public LoggingBus(ThreadEnforcer enforcer,String identifier) {
            super(enforcer, identifier);
        }

        @Override
        public void post(Object event) {
            // Logging happens before delegating, so the line appears even if the bus then throws.
            Log.t(TAG, "post: " + event.getClass());
            super.post(event);
        }

        @Override
        public void register(Object object) {
            Log.t(TAG, "register: " + object.getClass());
            super.register(object);
        }

        @Override
        public void unregister(Object object) {
            Log.t(TAG, "unregister: " + object.getClass());
            super.unregister(object);
        }
    }
}
