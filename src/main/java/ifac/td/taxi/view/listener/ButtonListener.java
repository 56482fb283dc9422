package ifac.td.taxi.view.listener;

/**
 * Callbacks for a pair of accept and cancel buttons.
 */
public interface ButtonListener {
    void onAccept();

    void onCancel();
}
