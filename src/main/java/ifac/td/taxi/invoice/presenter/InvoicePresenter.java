/*
 * Turns a non-blank invoice request into an InvoiceResult and reports it to a Callback. attach
 * stores the request and callback, then schedules run on the UI executor. run builds the result
 * through InvoiceFactory, using the Config invoice URL. It then queues ResultTask or ErrorTask on
 * the background executor, and those tasks call back into notifyResult or notifyCallbackLoaded.
 */
package ifac.td.taxi.invoice.presenter;

import ifac.td.taxi.invoice.contract.Config;
import ifac.td.taxi.invoice.contract.InvoiceFactory;
import ifac.td.taxi.billing.executor.BackgroundExecutor;
import ifac.td.taxi.billing.executor.UiExecutor;
import ifac.td.taxi.billing.model.text.NonBlankText;
import ifac.td.taxi.billing.task.ExecutorHolder;
import ifac.td.taxi.billing.task.RunnableTask;
import ifac.td.taxi.invoice.presenter.model.InvoiceResult;

public class InvoicePresenter extends ExecutorHolder implements RunnableTask {
    private final Config dataSource;
    private final InvoiceFactory invoiceFactory;
    /**
     * Both fields stay null until attach sets them; run and the notify methods rely on that having
     * happened.
     */
    private Callback callback;
    private NonBlankText invoiceRequest;

    public InvoicePresenter(UiExecutor uiExecutor, BackgroundExecutor backgroundExecutor,
                            Config dataSource, InvoiceFactory invoiceFactory) {
        super(uiExecutor, backgroundExecutor);
        this.dataSource = dataSource;
        this.invoiceFactory = invoiceFactory;
    }

    private InvoiceResult createInvoice(NonBlankText request) {
        return invoiceFactory.createInvoiceResult(request,
                                                  dataSource.getInvoiceUrl());
    }

    /**
     * Builds the result on the calling thread and bypasses the callback and the executors.
     */
    public InvoiceResult loadInvoice(NonBlankText request) {
        return createInvoice(request);
    }

    void notifyCallbackLoaded() {
        callback.onLoaded();
    }

    /**
     * Both fields must be assigned before runOnUi, because run reads invoiceRequest and the queued
     * tasks read callback.
     */
    public void attach(NonBlankText invoiceRequest, Callback callback) {
        this.invoiceRequest = invoiceRequest;
        this.callback = callback;

        uiExecutor.runOnUi(this);
    }

    void notifyResult(InvoiceResult result) {
        callback.onResult(result);
    }

    // Hands the result to the callback when it carries a message, otherwise only signals onLoaded.
    @Override
    public void run() {
        InvoiceResult result = createInvoice(invoiceRequest);
        if (result.hasMessage()) {
            backgroundExecutor.execute(ResultTask.create(this, result));
        } else {
            backgroundExecutor.execute(ErrorTask.create(this));
        }
    }

    public interface Callback {
        void onLoaded();
        void onResult(InvoiceResult result);
        void onError();
    }
}
