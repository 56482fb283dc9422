/*
 * ArrayAdapter that shows single-line text rows with alternating grey backgrounds and a fixed row
 * height derived from the screen height. It keeps its own string list instead of the ArrayAdapter
 * storage, so addItem, clear, getCount and getView all work on that list.
 */
package ifac.td.taxi.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ifac.td.taxi.R;

import java.util.ArrayList;

public class TurnosAdapter extends ArrayAdapter<Object> {

    public static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;
    public static final int LANDSCAPE = Configuration.ORIENTATION_LANDSCAPE;

    private static final int PORTRAIT_DIVISOR = 8;
    private static final int LANDSCAPE_DIVISOR = 6;

    private final ArrayList<String> items;

    private final Activity activity;

    /**
     * heightPixels is read once in the constructor. The orientation is checked for each row, so
     * only the divisor changes, not this value.
     */
    private final int screenHeight;


    public TurnosAdapter(Activity activity) {
        super(activity, R.layout.detalle_turnos);

        items = new ArrayList<>();

        this.activity = activity;

        DisplayMetrics metrics = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        this.screenHeight = metrics.heightPixels;
    }

    /**
     * A null context counts as portrait.
     */
    private int getOrientation(Context con) {
        return con != null
                ? con.getResources().getConfiguration().orientation
                : Configuration.ORIENTATION_PORTRAIT;
    }

    public void addItem(String str) {
        items.add(str);
    }

    public void clear() {
        items.clear();
    }

    public int getCount() {
        return items.size();
    }

    /**
     * convertView is not reused; every call inflates a new row. Row height is screenHeight divided
     * by 8 in portrait or 6 in landscape, in whole pixels: a captured height of 1280 gives 160 or
     * 213.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.detalle_turnos, parent, false);

        TextView textTurnos = (TextView) v.findViewById(R.id.textTurnos);

        if (textTurnos != null) {
            textTurnos.setText(items.get(position));
            textTurnos.setSingleLine();
        }

        // Even positions are grey and odd positions light grey, so row 0 is grey.
        if (position % 2 == 0)
            v.setBackgroundResource(R.color.grey);
        else
            v.setBackgroundResource(R.color.lightGrey);


        // get the layout parameters
        ViewGroup.LayoutParams lp = v.getLayoutParams();

        int divisor = this.getOrientation(activity) == LANDSCAPE
                ? LANDSCAPE_DIVISOR
                : PORTRAIT_DIVISOR;

        // If the inflated view has no layout params, new full-width params with the computed
        // height are made.
        if (lp == null)
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.screenHeight / divisor);
        else
            lp.height = this.screenHeight / divisor;


        v.setLayoutParams(lp);


        return v;
    }

}
