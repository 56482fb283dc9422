/*
 * Adapter that renders rows in three layouts chosen by mode: 3 for a numbered client list, 2 for a
 * numbered car-count list, and any other value for the zone list with highlighting. Rows are held
 * as eight parallel string lists that addRow appends to together, so one index reads the same row
 * from each. getCount uses the names list.
 */
package ifac.td.taxi.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.td.taxi.DebugLog;

import ifac.td.taxi.R;

import java.util.ArrayList;

public class ZonasAdapter extends ArrayAdapter<Object> {

    private static String TAG = "InfozonasActivity";

    private final Activity activity;

    /**
     * Defaults to 0, which selects the zone layout. setMode only stores the value, and getView
     * reads it for every row it builds.
     */
    private int mode = 0;

    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> services = new ArrayList<>();
    private final ArrayList<String> stops = new ArrayList<>();
    private final ArrayList<String> zones = new ArrayList<>();
    private final ArrayList<String> busy = new ArrayList<>();
    private final ArrayList<String> highlighted = new ArrayList<>();
    private final ArrayList<String> redText = new ArrayList<>();
    private final ArrayList<String> extras = new ArrayList<>();


    public ZonasAdapter(Activity activity) {
        super(activity, R.layout.detalle_zonas);

        this.activity = activity;
    }

    public void setMode(int m) {
        this.mode = m;
    }

    /**
     * Arguments are stored by position: name, services, stops, zones, busy, highlight flag, red
     * flag, extra. In the zone layout the highlight and red-flag values must be non-null, since
     * equals is called on them.
     */
    public void addRow(String str0, String str1, String str2, String str3, String str4, String str5, String str6, String str7) {
        names.add(str0);
        services.add(str1);
        stops.add(str2);
        zones.add(str3);
        busy.add(str4);
        highlighted.add(str5);
        redText.add(str6);
        extras.add(str7);
    }

    public void clear() {
        names.clear();
        services.clear();
        stops.clear();
        zones.clear();
        busy.clear();
        highlighted.clear();
        redText.clear();
        extras.clear();
    }

    public int getCount() {
        return names.size();
    }

    /**
     * A new view is inflated for each call, and convertView is not reused. A missing text view is
     * logged and skipped rather than failing.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // In client mode, the services, stops, zones and busy lists fill the time column and the
        // three requirement columns; names is not shown.
        if (mode == 3) {

            v = inflater.inflate(R.layout.detalle_clientes, parent, false);

            TextView textOrden = (TextView) v.findViewById(R.id.textOrden);
            TextView textHora = (TextView) v.findViewById(R.id.textHora);
            TextView textReq1 = (TextView) v.findViewById(R.id.textReq1);
            TextView textReq2 = (TextView) v.findViewById(R.id.textReq2);
            TextView textReq3 = (TextView) v.findViewById(R.id.textReq3);

            if (textOrden != null) {
                // Order numbers are one-based: row 0 shows "1".
                textOrden.setText(Integer.toString(position + 1));
            } else {
                DebugLog.error(TAG, "ERROR orden=null");
            }

            if (textHora != null) {
                textHora.setText(services.get(position));
                textHora.setSingleLine();
            } else {
                DebugLog.error(TAG, "ERROR hora=null");
            }

            if (textReq1 != null) {
                textReq1.setText(stops.get(position));
                textReq1.setSingleLine();
            } else {
                DebugLog.error(TAG, "ERROR req1=null");
            }

            if (textReq2 != null) {
                textReq2.setText(zones.get(position));
                textReq2.setSingleLine();
            } else {
                DebugLog.error(TAG, "ERROR req2=null");
            }

            if (textReq3 != null) {
                textReq3.setText(busy.get(position));
                textReq3.setSingleLine();
            } else {
                DebugLog.error(TAG, "ERROR req3=null");
            }

        } else if (mode == 2) {

            // Car mode shows only the order number and the stops, zones and busy columns.
            v = inflater.inflate(R.layout.detalle_coches, parent, false);

            TextView textOrden = (TextView) v.findViewById(R.id.textOrden);
            TextView textCochesParada = (TextView) v.findViewById(R.id.textCochesParada);
            TextView textCochesZona = (TextView) v.findViewById(R.id.textCochesZona);
            TextView textCochesOcupado = (TextView) v.findViewById(R.id.textCochesOcupado);

            if (textOrden != null) {
                textOrden.setText(Integer.toString(position + 1));
            } else {
                DebugLog.error(TAG, "ERROR orden=null");
            }

            if (textCochesParada != null) {
                textCochesParada.setText(stops.get(position));
                textCochesParada.setSingleLine();
            } else {
                DebugLog.error(TAG, "ERROR parada=null");
            }

            if (textCochesZona != null) {
                textCochesZona.setText(zones.get(position));
                textCochesZona.setSingleLine();
            } else {
                DebugLog.error(TAG, "ERROR zona=null");
            }

            if (textCochesOcupado != null) {
                textCochesOcupado.setText(busy.get(position));
                textCochesOcupado.setSingleLine();
            } else {
                DebugLog.error(TAG, "ERROR ocup=null");
            }

        } else {

            v = inflater.inflate(R.layout.detalle_zonas, parent, false);

            TextView textNombre = (TextView) v.findViewById(R.id.textNombre);
            TextView textServicios = (TextView) v.findViewById(R.id.textServicios);
            TextView textEnParada = (TextView) v.findViewById(R.id.textEnParada);
            TextView textEnZona = (TextView) v.findViewById(R.id.textEnZona);
            TextView textOcupado = (TextView) v.findViewById(R.id.textOcupado);

            if (textNombre != null) {
                textNombre.setText(names.get(position));
            } else {
                DebugLog.error(TAG, "ERROR nombre=null");
            }

            if (textServicios != null) {
                textServicios.setText(services.get(position));
            } else {
                DebugLog.error(TAG, "ERROR nserv=null");
            }

            if (textEnParada != null) {
                textEnParada.setText(stops.get(position));
            } else {
                DebugLog.error(TAG, "ERROR parada=null");
            }

            if (textEnZona != null) {
                textEnZona.setText(zones.get(position));
            } else {
                DebugLog.error(TAG, "ERROR zona=null");
            }

            if (textOcupado != null) {
                textOcupado.setText(busy.get(position));
            } else {
                DebugLog.error(TAG, "ERROR ocup=null");
            }

            // Only the exact string "1" turns on the blue background or the red name; any other
            // value leaves the defaults. This styling is skipped if the name view is missing.
            if (textNombre != null) {
                if (highlighted.get(position).equals("1"))
                    v.setBackgroundColor(Color.parseColor("#4b81eb"));

                if (redText.get(position).equals("1"))
                    textNombre.setTextColor(Color.RED);

                textNombre.setSingleLine();
            } else {
                DebugLog.error(TAG, "ERROR nombre=null");
            }
        }

        return v;
    }

}
