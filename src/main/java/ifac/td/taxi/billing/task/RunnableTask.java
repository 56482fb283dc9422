/*
 * Runnable that redeclares run, giving tasks their own named type.
 */
package ifac.td.taxi.billing.task;

public interface RunnableTask extends Runnable {
    @Override
    void run();
}
