/*
 * Opens the statistics screen from the given Context with a plain intent and no checks or flags;
 * Navigator calls it only after ruling out a null Context.
 */
package ifac.td.taxi.navigation.action;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import ifac.td.taxi.navigation.NavigationAction;
import ifac.td.taxi.view.statistic.StatisticActivity;

public class StatisticNavigation implements NavigationAction {

    @Override
    public void navigate(@NonNull Context context) {
        Intent intent = new Intent(context, StatisticActivity.class);
        context.startActivity(intent);
    }
}
