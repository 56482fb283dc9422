/*
 * Shows a message built from a string resource id and its format arguments.
 */
package ifac.td.taxi.view.notify;

public interface Notifier {
    void show(int res, Object... args);
}
