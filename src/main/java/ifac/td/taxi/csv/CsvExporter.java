/*
 * Writes a list of trips to resumen.csv at the root of external storage: one header row of
 * localized column titles, then one comma-separated row per trip. When writing ends, whether it
 * worked or failed, it posts the notification given to setTarget on the default EventBus. The
 * class is a Runnable so it can be handed to an executor. setTarget must be called before run,
 * because the target decides whether a sep= line is written and is also the event that gets
 * posted.
 */
package ifac.td.taxi.csv;

import android.os.Environment;
import android.util.Log;

import ifac.td.taxi.R;
import ifac.td.taxi.app.App;
import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.notification.ErrorNotification;
import ifac.td.taxi.notification.Notification;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.view.activity.TDActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.List;

public class CsvExporter implements Runnable {
    private static final String SEPARATOR = ",";

    private final List<Trip> trips;
    private Notification target;
    /**
     * The "0.00" pattern always gives two decimals and at least one integer digit. The decimal
     * symbol follows the default locale, which is why every formatted value below has its commas
     * turned into dots.
     */
    private final DecimalFormat formatter;

    public CsvExporter(List<Trip> trips) {
        this.trips = trips;
        formatter = new DecimalFormat("0.00");
    }

    /**
     * Returns the line "sep=," only when the target is an ErrorNotification. Otherwise it returns
     * null and writeCsv skips the line, so the header becomes the first line of the file.
     */
    private String separatorLine() {
        if (target instanceof ErrorNotification) {
            return "sep=".concat(SEPARATOR);
        }
        return null;
    }

    private void writeCsv(List<Trip> trips) {
        BufferedWriter bw = null;
        StringBuilder builder;
        try {
            // FileOutputStream without the append flag truncates, so each export replaces the
            // previous resumen.csv.
            String nombreCsv = Environment.getExternalStorageDirectory() + "/resumen.csv";
            // Java's UTF-16 charset writes a byte-order mark first, then big-endian text.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(nombreCsv), "UTF-16"));

            String separator = separatorLine();
            if (separator != null) {
                bw.write(separator);
                bw.newLine();
            }

            // The header has 16 titles, each followed by a separator, and each row below writes 16
            // fields in the same order, also ending in a separator. Adding or moving a column
            // means changing both places together.
            bw.write(App.getInstance().getString(R.string.csv_servicio) + SEPARATOR
                    + App.getInstance().getString(R.string.csv_fecha_inicio) + SEPARATOR
                    + App.getInstance().getString(R.string.csv_fecha_fin) + SEPARATOR
                    + App.getInstance().getString(R.string.csv_metodo_pago) + SEPARATOR
                    + App.getInstance().getString(R.string.csv_tipo_servicio) + SEPARATOR
                    + App.getInstance().getString(R.string.csv_distancia) + SEPARATOR
                    + App.getInstance().getString(R.string.csv_direccion_inicio) + SEPARATOR
                    + App.getInstance().getString(R.string.csv_direccion_fin) + SEPARATOR
                    + App.getInstance().getString(R.string.start_address) + SEPARATOR
                    + App.getInstance().getString(R.string.end_address) + SEPARATOR
                    + App.getInstance().getString(R.string.tarifa) + SEPARATOR
                    + App.getInstance().getString(R.string.csv_importe) + SEPARATOR
                    + App.getInstance().getString(R.string.csv_suplementos) + SEPARATOR
                    + App.getInstance().getString(R.string.csv_propinas) + SEPARATOR
                    + App.getInstance().getString(R.string.csv_peajes) + SEPARATOR
                    + App.getInstance().getString(R.string.csv_importe_total) + SEPARATOR
            );

            bw.newLine();

            for (Trip trip : trips) {
                builder = new StringBuilder();
                //ID
                builder.append(trip.getId()).append(SEPARATOR);
                String initDate = BravoService.formatDateTime(trip.getInitDate());
                // Keeps characters 0 to 10 of the formatted date, puts ":" in place of character
                // 11, keeps characters 12 and 13 and drops the rest. A string shorter than 14
                // characters throws here, and the catch below ends the whole export at this trip.
                builder.append(initDate.substring(0, 11) + ":" + initDate.substring(12, 14)).append(SEPARATOR);
                String endDate = BravoService.formatDateTime(trip.getEndDate());
                builder.append(endDate.substring(0, 11) + ":" + endDate.substring(12, 14)).append(SEPARATOR);
                String payment = "";
                // Unknown payment codes leave the cell empty. A null code makes the String switch
                // throw, which also ends the export.
                switch (trip.getPaymentMethod()) {
                    case "CC":
                        payment = App.getInstance().getString(R.string.tarjeta_payment);
                        break;
                    case "CASH":
                        payment = App.getInstance().getString(R.string.efectivo_payment);
                        break;
                    case "SUBSCRIBER":
                        payment = App.getInstance().getString(R.string.abonado_payment);
                        break;
                }
                builder.append(payment).append(SEPARATOR);
                // The dispatch cell is written only when a dispatch number exists; otherwise the
                // column stays empty but keeps its separator.
                if (trip.getDispatchNumber() != null && !trip.getDispatchNumber().isEmpty())
                    builder.append(App.getInstance().getString(R.string.tts_dispatch) + " - " + trip.getDispatchNumber());
                builder.append(SEPARATOR);
                // Distance is stored in tenths, so 125 becomes 12.5, is formatted as "12.50" and
                // then gets the distance unit appended.
                builder.append(formatter.format(((float) trip.getDistance()) / 10.0F).replaceAll(",", ".")
                        + App.getInstance().getString(R.string.distance_unit));
                builder.append(SEPARATOR);
                // Commas inside addresses and coordinates are replaced by spaces so they cannot
                // split a value across columns. A null value leaves an empty cell.
                if (trip.getStartAddress() != null)
                    builder.append(trip.getStartAddress().replaceAll(",", " "));
                builder.append(SEPARATOR);
                if (trip.getEndAddress() != null)
                    builder.append(trip.getEndAddress().replaceAll(",", " "));
                builder.append(SEPARATOR);
                if (trip.getStartCoordinates() != null)
                    builder.append(trip.getStartCoordinates().replaceAll(",", " "));
                builder.append(SEPARATOR);
                if (trip.getEndCoordinates() != null)
                    builder.append(trip.getEndCoordinates().replaceAll(",", " "));
                builder.append(SEPARATOR);
                builder.append(trip.getFare());
                builder.append(SEPARATOR);
                // Amounts are in hundredths. For example, 1234 is divided by 100 to give 12.34,
                // written as "12.34" followed by the currency symbol.
                builder.append(formatter.format(trip.getTaximeterAmount() / 100.0F).replaceAll(",", ".")).append(TDActivity.getCurrencySymbol());
                builder.append(SEPARATOR);
                builder.append(formatter.format(trip.getExtras() / 100.0F).replaceAll(",", ".")).append(TDActivity.getCurrencySymbol());
                builder.append(SEPARATOR);
                builder.append(formatter.format(trip.getTips() / 100.0F).replaceAll(",", ".")).append(TDActivity.getCurrencySymbol());
                builder.append(SEPARATOR);
                builder.append(formatter.format(trip.getTolls() / 100.0F).replaceAll(",", ".")).append(TDActivity.getCurrencySymbol());
                builder.append(SEPARATOR);
                builder.append(formatter.format(trip.getTotalAmount() / 100.0F).replaceAll(",", ".")).append(TDActivity.getCurrencySymbol());
                builder.append(SEPARATOR);


                bw.write(builder.toString());
                builder.setLength(0);
                bw.newLine();
            }

            // Ends the file with one blank line after the last row.
            bw.newLine();
            bw.flush();
            bw.close();
        } catch (Exception e) {
            // Any failure while writing is only logged. The writer is closed without flushing
            // again, so rows written so far may or may not reach the file.
            Log.d("", "writeToCSV: " + e.toString());
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Posted in both cases, after success and after failure.
        EventBus.getDefault().post(target);
    }

    public void setTarget(Notification target) {
        this.target = target;
    }

    @Override
    public void run() {
        writeCsv(trips);
    }


}
