package ifac.td.taxi.device.printer;

/**
 * The log tag of the ticket printer.
 */
public class PrinterManager {
    public static final String TAG = "printer";

    private PrinterManager() {
    }
}
