/*
 * Supplies the three statistics pages and their tab titles by position. getItem lazily fills a
 * cached array, so each fragment is created once per adapter and the same instance is returned
 * afterwards. getPageTitle reads the titles for the same positions from string resources.
 */
package ifac.td.taxi.view.statistic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ifac.td.taxi.R;
import ifac.td.taxi.app.App;
import ifac.td.taxi.view.statistic.chart.DailyStatisticFragment;
import ifac.td.taxi.view.statistic.chart.MonthlyStatisticFragment;
import ifac.td.taxi.view.statistic.chart.WeeklyStatisticFragment;

class StatisticPagerAdapter extends FragmentPagerAdapter {
    private static final int PAGE_COUNT = 3;
    private Fragment[] fragments;

    StatisticPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // The cache is created on first use; FragmentPagerAdapter calls getItem only for pages its
        // fragment manager does not already hold.
        if (fragments == null) fragments = new Fragment[PAGE_COUNT];

        switch (position) {
            case 0: if (fragments[position] == null) fragments[position] = WeeklyStatisticFragment.newInstance();
                    break;
            case 1: if (fragments[position] == null) fragments[position] = DailyStatisticFragment.newInstance();
                    break;
            case 2: if (fragments[position] == null) fragments[position] = MonthlyStatisticFragment.newInstance();
                    break;
            // Positions outside 0 to 2 return null without touching the cache; getCount keeps the
            // pager from asking for them.
            default: return null;
        }

        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Left null for positions outside 0 to 2, which gives no title.
        String retVal = null;
        switch (position) {
            case 0: retVal = App.getInstance().getString(R.string.semana);
                break;
            case 1: retVal = App.getInstance().getString(R.string.mes);
                break;
            case 2: retVal = App.getInstance().getString(R.string.año);
                break;
        }

        return retVal;
    }
}
