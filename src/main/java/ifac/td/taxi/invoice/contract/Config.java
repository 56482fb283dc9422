package ifac.td.taxi.invoice.contract;

/**
 * InvoicePresenter reads only getUserId; Injector supplies an ActivityInfoProvider.
 */
public interface Config {
    String getApiKey();

    String getBaseUrl();

    boolean isInvoiceEnabled();

    String getUserId();

    boolean isLoggedIn();

    String getToken();
}
