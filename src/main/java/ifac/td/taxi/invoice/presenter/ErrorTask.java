/*
 * Runnable that InvoicePresenter queues on its background executor when a result has no message;
 * running it calls the callback's onLoaded.
 */
package ifac.td.taxi.invoice.presenter;

final class ErrorTask implements Runnable {
    private final InvoicePresenter presenter;

    private ErrorTask(InvoicePresenter presenter) {
        this.presenter = presenter;
    }

    static public Runnable create(InvoicePresenter presenter) {
        return new ErrorTask(presenter);
    }


    @Override
    public void run() {
        presenter.notifyCallbackLoaded();
    }
}
