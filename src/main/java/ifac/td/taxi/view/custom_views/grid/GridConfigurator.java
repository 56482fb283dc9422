/*
 * Fills an activity's existing grid with the same two accept and cancel buttons that
 * OkCancelButtonView builds for itself. Here the adapter is supplied by the caller, so click
 * handling comes with it.
 */
package ifac.td.taxi.view.custom_views.grid;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.GridView;

import ifac.td.taxi.R;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;

public class GridConfigurator {

    private static StateListDrawable drawableFor(Context context, int i) {
        return AppUtils.getButtonDrawable(i, context);
    }

    public static GridView setUp(TDActivity activity, SwitchableButtonAdapter adapter) {
        // The activity's layout must already be set and contain this id; otherwise findViewById
        // returns null and the next call fails.
        GridView grid = (GridView) activity.findViewById(R.id.gridviewasknif);
        adapter.useButtons = true;
        grid.setNumColumns(2);
        adapter.setItemCount(2);
        adapter.setItem(0, drawableFor(grid.getContext(), 0), R.drawable.aceptar, grid.getResources().getString(R.string.strAceptar));
        adapter.setItem(1, drawableFor(grid.getContext(), 1), R.drawable.cerrar, grid.getResources().getString(R.string.strCancelar));
        grid.setAdapter(adapter);
        return grid;
    }
}
