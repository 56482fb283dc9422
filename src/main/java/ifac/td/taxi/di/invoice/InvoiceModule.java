/*
 * Builds the presenters and use case for the first and second invoice steps, pulling every
 * dependency from Injector. Each create method assembles a fresh object graph on each call, so
 * presenters share only what Injector hands out through getInstance. The first step wraps an
 * InvoicePresenter in a NifPresenter. The second step wraps a GenerateInvoiceUseCase and a field
 * mapper in a GenerateInvoiceSecondStepPresenter.
 */
package ifac.td.taxi.di.invoice;

import android.content.Context;

import ifac.td.taxi.invoice.contract.Config;
import ifac.td.taxi.invoice.contract.InvoiceFactory;
import ifac.td.taxi.billing.executor.BackgroundExecutor;
import ifac.td.taxi.billing.executor.UiExecutor;
import ifac.td.taxi.usecase.invoice.GenerateInvoiceUseCase;
import ifac.td.taxi.usecase.invoice.InvoiceMapper;
import ifac.td.taxi.invoice.presenter.InvoicePresenter;
import ifac.td.taxi.di.Injector;
import ifac.td.taxi.view.invoice.first_step.presenter.NifPresenter;
import ifac.td.taxi.view.invoice.second_step.widget.GenerateInvoiceSecondStepPresenter;
import ifac.td.taxi.view.invoice.second_step.widget.InvoiceFieldWidget;

public class InvoiceModule {
    public static InvoicePresenter createInvoicePresenter(UiExecutor uiExecutor,
                                                          BackgroundExecutor backgroundExecutor,
                                                          Config dataSource,
                                                          InvoiceFactory invoiceFactory) {
        return new InvoicePresenter(uiExecutor, backgroundExecutor, dataSource, invoiceFactory);
    }

    /**
     * Wiring from Injector: provideUiExecutor is the UI executor, provideMainThreadExecutor the
     * background executor, provideConfig the Config.
     */
    public static NifPresenter createFirstStepPresenter(Context context) {
        InvoicePresenter invoicePresenter = createInvoicePresenter(Injector.provideUiExecutor(),
                                                                   Injector.provideMainThreadExecutor(),
                                                                   Injector.provideConfig(),
                                                                   Injector.provideInvoiceFactory(context));
        return new NifPresenter(invoicePresenter);
    }

    public static GenerateInvoiceSecondStepPresenter createSecondStepPresenter(Context context) {
        // Reuses createInvoiceController, so the second step gets the same seven-dependency wiring
        // as a standalone use case.
        GenerateInvoiceUseCase generateInvoiceUseCase = createInvoiceController(context);
        InvoiceFieldWidget fieldWidget = new InvoiceFieldWidget();
        // This is the usecase InvoiceMapper built around a new InvoiceFieldWidget, not the
        // data-layer InvoiceMapper that Injector builds from a Context.
        InvoiceMapper mapper = new InvoiceMapper(fieldWidget);
        return new GenerateInvoiceSecondStepPresenter(generateInvoiceUseCase, mapper);
    }

    public static GenerateInvoiceUseCase createInvoiceController(Context context) {
        // Argument order matters: UI executor first, then provideMainThreadExecutor as the
        // background executor, then Config, invoice factory, vehicle provider, trip Source and
        // trip editor.
        return new GenerateInvoiceUseCase(Injector.provideUiExecutor(),
                                          Injector.provideMainThreadExecutor(),
                                          Injector.provideConfig(),
                                          Injector.provideInvoiceFactory(context),
                                          Injector.provideVehicleProvider(),
                                          Injector.provideSource(),
                                          Injector.provideTripDataEditor());
    }
 }
