// Stand-in for tasks.Task, a small helper that the io.mpos code calls and that no served jar has:
// it runs a Callable on the main (UI) thread or in the background, through Bolts (bolts-android 1.2.1).
package tasks;

import java.util.concurrent.Callable;

public final class Task {

    private Task() {
    }

    public static <T> bolts.Task<T> runOnMainThread(Callable<T> callable) {
        return bolts.Task.call(callable, bolts.Task.UI_THREAD_EXECUTOR);
    }

    public static <T> bolts.Task<T> execute(Callable<T> callable) {
        return bolts.Task.callInBackground(callable);
    }
}
