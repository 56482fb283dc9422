/*
 * Base class storing a UI executor and a background executor, set once at construction and read by
 * subclasses through protected final fields.
 */
package ifac.td.taxi.billing.task;

import ifac.td.taxi.billing.executor.BackgroundExecutor;
import ifac.td.taxi.billing.executor.UiExecutor;

public class ExecutorHolder {

    protected final UiExecutor uiExecutor;
    protected final BackgroundExecutor backgroundExecutor;

    public ExecutorHolder(UiExecutor uiExecutor, BackgroundExecutor backgroundExecutor) {
        this.uiExecutor = uiExecutor;
        this.backgroundExecutor = backgroundExecutor;
    }

}
