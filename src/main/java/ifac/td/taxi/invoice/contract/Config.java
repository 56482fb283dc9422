package ifac.td.taxi.invoice.contract;

/**
 * InvoicePresenter reads only getInvoiceUrl; Injector supplies an ActivityInfoProvider.
 */
public interface Config {
    String getApiKey();

    String getBaseUrl();

    boolean isInvoiceEnabled();

    String getInvoiceUrl();

    boolean isLoggedIn();

    String getBravoRestUrl();
}
