/*
 * Static factory methods that assemble implementations of the invoice contract interfaces, the
 * executors and the notifier from concrete data and view classes. The executors, ApiProvider and
 * TripDataEditor come from getInstance calls. Repositories, providers, the notifier and Config are
 * constructed anew on each call. Injector holds no state of its own, so callers decide how long
 * each returned object lives. InvoiceModule combines these methods to build presenters and use
 * cases.
 */
package ifac.td.taxi.di;

import android.content.Context;

import ifac.td.taxi.invoice.contract.Config;
import ifac.td.taxi.invoice.contract.DataCallback;
import ifac.td.taxi.invoice.contract.InvoiceFactory;
import ifac.td.taxi.invoice.contract.ServiceFactory;
import ifac.td.taxi.invoice.contract.Source;
import ifac.td.taxi.invoice.contract.VehicleProvider;
import ifac.td.taxi.billing.executor.BackgroundExecutor;
import ifac.td.taxi.billing.executor.UiExecutor;
import ifac.td.taxi.data.activity.ActivityInfoProvider;
import ifac.td.taxi.data.apirest.client.ApiProvider;
import ifac.td.taxi.data.apirest.source.ApiSource;
import ifac.td.taxi.data.taxdata.TaxDataRepository;
import ifac.td.taxi.data.invoice.mapping.InvoiceMapper;
import ifac.td.taxi.data.invoice.InvoiceService;
import ifac.td.taxi.data.invoicing.InvoicingRepository;
import ifac.td.taxi.data.invoicing.request.InvoicingRemoteSource;
import ifac.td.taxi.data.profile.ProfileProvider;
import ifac.td.taxi.data.session.SessionProvider;
import ifac.td.taxi.data.source.DataSourceImpl;
import ifac.td.taxi.data.source.DataStore;
import ifac.td.taxi.data.source.RemoteSource;
import ifac.td.taxi.executor.AppExecutors;
import ifac.td.taxi.threading.MainThreadExecutor;
import ifac.td.taxi.data.TripDataEditor;
import ifac.td.taxi.data.TripDataManager;
import ifac.td.taxi.view.notify.Notifier;
import ifac.td.taxi.view.notify.impl.ToastNotifier;

public class Injector {

    public static UiExecutor provideUiExecutor() {
        return AppExecutors.getInstance();
    }

    public static ServiceFactory provideServiceFactory(InvoicingRemoteSource source) {
        return new InvoicingRepository(source);
    }

    public static Notifier provideNotifier(Context context) {
        return new ToastNotifier(context);
    }

    /**
     * InvoiceModule passes this result as the BackgroundExecutor argument, so tasks a presenter
     * queues on its background executor run wherever MainThreadExecutor runs them.
     */
    public static BackgroundExecutor provideMainThreadExecutor() {
        return MainThreadExecutor.getInstance();
    }

    public static InvoiceFactory provideInvoiceFactory(Context context) {
        InvoiceMapper mapper = new InvoiceMapper(context);
        ApiProvider apiProvider = ApiProvider.getInstance();
        InvoiceService invoiceService = new InvoiceService(apiProvider);
        // Each call builds a new mapper and a new InvoiceService, but both take the ApiProvider
        // from getInstance rather than constructing one.
        return new TaxDataRepository(invoiceService, mapper);
    }

    public static DataStore provideDataStore(Context context) {
        return DataStore.create(context);
    }

    public static VehicleProvider provideVehicleProvider() {
        RemoteSource delegate = new RemoteSource();
        // ProfileProvider delegates to a RemoteSource created fresh for each call.
        return new ProfileProvider(delegate);
    }

    public static DataCallback provideDataSource(Context context) {
        ApiSource source = new ApiSource();
        // Going through provideDataStore keeps DataStore creation in one place; each call pairs it
        // with a new ApiSource inside a new DataSourceImpl.
        DataStore dataStore = provideDataStore(context);
        return new DataSourceImpl(source, dataStore);
    }

    public static Source provideSource() {
        return new SessionProvider();
    }

    public static TripDataEditor provideTripDataEditor() {
        return TripDataManager.getInstance();
    }

    /**
     * Returns a new ActivityInfoProvider on each call; InvoicePresenter reads the invoice URL from it.
     */
    public static Config provideConfig() {
        return new ActivityInfoProvider();
    }
}
