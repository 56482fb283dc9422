package ifac.td.taxi.view.listener;

/**
 * Shows and hides the loading indicator of a screen.
 */
public interface ButtonListener {
    void showLoading();

    void hideLoading();
}
