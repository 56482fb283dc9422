/*
 * Runs events through an Android Handler. With a handler, the runnable is posted and runs later on
 * the handler's thread; with a null handler, it runs at once on the caller's thread.
 */
package io.mpos.internal.platform;

import android.os.Handler;

import io.mpos.platform.EventDispatcher;

public class HandlerEventDispatcher implements EventDispatcher {
    private Handler handler;

    public HandlerEventDispatcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void fire(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
