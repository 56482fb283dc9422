/*
 * Single-method contract that accepts a Runnable to be run on the UI; implementations decide how.
 */
package ifac.td.taxi.billing.executor;

public interface UiExecutor {

    void runOnUi(Runnable task);
}
