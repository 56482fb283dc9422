/*
 * Assembles an InvoiceForDispatchPresenter together with its two use cases. Each call builds new
 * use-case and presenter objects. The executors, the trip data editor and the invoicing config
 * come from Injector and are given to both use cases. Saving also gets a service factory that
 * wraps a remote invoicing source built from the context, while generation gets an invoice
 * controller from InvoiceModule.
 */
package ifac.td.taxi.presentation.invoice;

import android.content.Context;

import ifac.td.taxi.data.apirest.holder.TaxApiHolder;
import ifac.td.taxi.data.client.ApiClientFactory;
import ifac.td.taxi.data.invoicing.request.InvoicingRemoteSource;
import ifac.td.taxi.di.Injector;
import ifac.td.taxi.di.invoice.InvoiceModule;
import ifac.td.taxi.invoice.contract.Config;
import ifac.td.taxi.invoice.contract.ServiceFactory;
import ifac.td.taxi.billing.executor.BackgroundExecutor;
import ifac.td.taxi.billing.executor.UiExecutor;
import ifac.td.taxi.usecase.invoice.GenerateInvoiceForDispatchUseCase;
import ifac.td.taxi.usecase.invoice.GenerateInvoiceUseCase;
import ifac.td.taxi.usecase.invoice.SaveDispatchUseCase;
import ifac.td.taxi.service.BravoServiceCallback;
import ifac.td.taxi.data.TripDataEditor;

/**
 * Creates the invoice presenter with its use cases.
 */

public class InvoicePresenterFactory {

    public static InvoiceForDispatchPresenter createPresenter(
                                                              Context context,
                                                              BravoServiceCallback view,
                                                              String password) {
        UiExecutor uiExecutor = Injector.provideUiExecutor();
        BackgroundExecutor backgroundExecutor = Injector.provideMainThreadExecutor();
        // Only invFactory uses this remote source, and only the save use case receives invFactory.
        InvoicingRemoteSource invRepository = createInvoiceRepository(context);
        Config invConfig = Injector.provideConfig();
        TripDataEditor tripDao = Injector.provideTripDataEditor();
        ServiceFactory invFactory = Injector.provideServiceFactory(invRepository);

        SaveDispatchUseCase saveDispatchUseCase = new SaveDispatchUseCase(
                uiExecutor,
                backgroundExecutor,
                tripDao,
                invConfig,
                invFactory
        );

        // Only the generation use case uses this controller; the save use case never sees it.
        GenerateInvoiceUseCase invoiceController = InvoiceModule.createInvoiceController(context);
        GenerateInvoiceForDispatchUseCase generateInvoiceUseCase
                = new GenerateInvoiceForDispatchUseCase(
                uiExecutor,
                backgroundExecutor,
                tripDao,
                invConfig,
                invoiceController
        );

        // The presenter's callbacks report generation results to view.
        return new InvoiceForDispatchPresenter(view,
                saveDispatchUseCase, generateInvoiceUseCase);
    }

    /**
     * Builds an API client from the context, wraps it in a TaxApiHolder and uses that holder as
     * the invoicing remote source.
     */
    private static InvoicingRemoteSource createInvoiceRepository(Context context) {
        TaxApiHolder taxApiHolder = TaxApiHolder.create(ApiClientFactory.create(context));
        return new InvoicingRemoteSource(taxApiHolder);
    }
}
