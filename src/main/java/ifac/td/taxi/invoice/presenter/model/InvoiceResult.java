/*
 * Outcome of building an invoice: an optional message plus a list of field descriptions.
 */
package ifac.td.taxi.invoice.presenter.model;

import java.util.List;

public class InvoiceResult {
    private String message;
    private List<ConfigData> items;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setItems(List<ConfigData> items) {
        this.items = items;
    }

    public List<ConfigData> getItems() {
        return items;
    }

    /**
     * Only null counts as absent, so any non-null message routes InvoicePresenter to ResultTask.
     */
    public boolean hasMessage() {
        return message != null;
    }
}
