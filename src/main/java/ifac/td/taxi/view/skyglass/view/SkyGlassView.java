/*
 * Callbacks the controller uses to recolor icons and end an activation.
 */
package ifac.td.taxi.view.skyglass.view;

public interface SkyGlassView {
    void updateCourtesyColor();
    void updateUltravioletaColor();
    void resetActivation();
}
