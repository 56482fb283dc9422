/*
 * Holds the app's single set of executors: a fixed thread pool used by submitTask, a
 * ThreadPoolExecutor used by runOnUi, and a Handler bound to the main looper used by
 * postToMainThread.
 */
package ifac.td.taxi.executor;

import android.os.Handler;
import android.os.Looper;

import ifac.td.taxi.billing.executor.UiExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppExecutors implements UiExecutor {
    private static int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private static final int CORE_POOL_SIZE_FACTOR = 1;

    /**
     * Sized at four threads per available processor; with 4 processors that gives 16 threads.
     */
    private ExecutorService fixedPool = Executors.newFixedThreadPool(cpuCount * 4);
    private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    private final ThreadPoolExecutor backgroundPool;
    private Handler mainHandler;

    private static final AppExecutors instance = new AppExecutors();

    private AppExecutors() {
        mainHandler = new Handler(Looper.getMainLooper());
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past cpuCount * 4 threads. Extra tasks wait in workQueue.
        backgroundPool = new ThreadPoolExecutor(cpuCount * 4, cpuCount * 4, 1, keepAliveUnit, workQueue);

    }

    public static AppExecutors getInstance() {
        return instance;
    }

    @Override
    public void runOnUi(Runnable runnable) {
        if (runnable == null) {
            throw new IllegalArgumentException("Runnable to executeBackground cannot be null");
        }
        backgroundPool.execute(runnable);
    }

    public void postToMainThread(Runnable runnable) {
        if (runnable == null) {
            throw new IllegalArgumentException("Runnable to executeBackground cannot be null");
        }

        mainHandler.post(runnable);
    }

    public Future submitTask(Runnable runnable) {
        return fixedPool.submit(runnable);
    }
}
