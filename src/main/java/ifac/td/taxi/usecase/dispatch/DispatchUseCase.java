/*
 * Checks an EnvironmentScopedName and, when it has both a name and a scope, passes it to the
 * DataCallback before reporting success. execute stores the value and listener in fields, then
 * queues this object on uiExecutor. run later reads those fields and posts exactly one listener
 * callback through backgroundExecutor.
 */
package ifac.td.taxi.usecase.dispatch;

import ifac.td.taxi.invoice.contract.DataCallback;
import ifac.td.taxi.billing.executor.BackgroundExecutor;
import ifac.td.taxi.billing.executor.UiExecutor;
import ifac.td.taxi.billing.model.environment.EnvironmentScopedName;
import ifac.td.taxi.billing.task.ExecutorHolder;
import ifac.td.taxi.billing.task.RunnableTask;

public class DispatchUseCase extends ExecutorHolder implements RunnableTask {

    private EnvironmentScopedName dispatch;
    private DispatchListener listener;
    private DataCallback saver;

    public DispatchUseCase(UiExecutor uiExecutor, BackgroundExecutor backgroundExecutor, DataCallback saver) {
        super(uiExecutor, backgroundExecutor);
        this.saver = saver;
    }

    void notifyFailure() {
        listener.onFailure();
    }

    public void execute(EnvironmentScopedName dispatch, DispatchListener listener) {
        this.dispatch = dispatch;
        this.listener = listener;

        uiExecutor.runOnUi(this);
    }

    void notifySuccess() {
        listener.onSuccess();
    }

    @Override
    public void run() {
        // Both name and scope must be non-null; if either is missing, the saver is skipped and the
        // listener gets onFailure.
        if (dispatch.getName() != null && dispatch.getScope() != null) {
            saver.onData(dispatch);
            backgroundExecutor.execute(() -> notifySuccess());
        } else {
            backgroundExecutor.execute(() -> notifyFailure());
        }
    }

    public interface DispatchListener {
        void onSuccess();
        void onFailure();
    }
}
