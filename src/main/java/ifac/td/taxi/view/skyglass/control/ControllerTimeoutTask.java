/*
 * Runnable posted by the controller's handler; once the activation delay elapses on the main
 * thread, it calls the controller's onTimeout.
 */
package ifac.td.taxi.view.skyglass.control;

final class ControllerTimeoutTask implements Runnable {
    private final SkyGlassController controller;

    private ControllerTimeoutTask(SkyGlassController controller) {
        this.controller = controller;
    }

    public static Runnable create(SkyGlassController controller) {
        return new ControllerTimeoutTask(controller);
    }

    @Override
    public void run() {
        controller.onTimeout();
    }
}
