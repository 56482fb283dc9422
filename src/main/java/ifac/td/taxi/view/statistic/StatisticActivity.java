/*
 * Hosts the statistics pager: a ViewPager backed by a three-page adapter, with a TabLayout that
 * takes its tabs and titles from that adapter.
 */
package ifac.td.taxi.view.statistic;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import ifac.td.taxi.R;

public class StatisticActivity extends AppCompatActivity {
    private static final int INITIAL_PAGE = 0;
    StatisticPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.statistics_container);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new StatisticPagerAdapter(getSupportFragmentManager());
        // ViewPager treats offscreen limits below 1 as 1, so neighbouring pages are still created.
        viewPager.setOffscreenPageLimit(INITIAL_PAGE);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
    }
}
