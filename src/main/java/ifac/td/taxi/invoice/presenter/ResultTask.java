/*
 * Runnable pairing a presenter with one result. InvoicePresenter.run queues it on the background
 * executor when the result has a message, and running it hands that result to the callback's
 * onResult.
 */
package ifac.td.taxi.invoice.presenter;

import ifac.td.taxi.invoice.presenter.model.InvoiceResult;

final class ResultTask implements Runnable {
    private final InvoicePresenter presenter;
    private final InvoiceResult result;

    private ResultTask(InvoicePresenter presenter, InvoiceResult result) {
        this.presenter = presenter;
        this.result = result;
    }

    static public Runnable create(InvoicePresenter presenter, InvoiceResult result) {
        return new ResultTask(presenter, result);
    }

    @Override
    public void run() {
        presenter.notifyResult(result);
    }
}
