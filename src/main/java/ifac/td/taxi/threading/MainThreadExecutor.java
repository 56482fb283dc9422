/*
 * Runs submitted tasks on the Android main thread by posting them to a Handler on the main Looper.
 * One shared instance is created eagerly.
 */
package ifac.td.taxi.threading;

import android.os.Handler;
import android.os.Looper;

import ifac.td.taxi.billing.executor.BackgroundExecutor;

public class MainThreadExecutor implements BackgroundExecutor {

    private static MainThreadExecutor instance = new MainThreadExecutor();

    private final Handler handler;

    private MainThreadExecutor() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static MainThreadExecutor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable runnable) {
        // Posting always queues the task, so even a caller already on the main thread sees it run
        // later, not inline.
        handler.post(runnable);
    }
}
