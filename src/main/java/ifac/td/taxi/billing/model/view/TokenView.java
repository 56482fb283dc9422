/*
 * Contract for a view that holds a TokenValue, reports readiness and can be refreshed.
 */
package ifac.td.taxi.billing.model.view;

import ifac.td.taxi.billing.model.TokenValue;

public interface TokenView {
    void setToken(TokenValue token);

    boolean isReady();

    TokenValue getToken();

    void refresh();
}
