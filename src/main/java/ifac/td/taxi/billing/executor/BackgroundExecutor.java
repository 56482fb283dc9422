/*
 * Single-method contract that accepts a Runnable to run in the background; implementations decide
 * how.
 */
package ifac.td.taxi.billing.executor;

public interface BackgroundExecutor {

    void execute(Runnable task);
}
