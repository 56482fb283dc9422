/*
 * Fills a statistics screen for chart kind 2 with a line chart of the first series and a stacked
 * bar chart of the second and third series. A ChartSubscriber created in onCreate delivers data
 * back through showChart and showSummary, the two StatisticListener callbacks. The view and its
 * line tooltip are built in onCreateView. onStart registers the subscriber and requests data once
 * per created view, and onStop unregisters it. Both callbacks choose an axis top and step by
 * rounding the data maximum up through the same bracket ladder, ending in a power of ten from
 * 50000 upward.
 */
package ifac.td.taxi.view.statistic.chart;

import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.db.chart.model.LineSet;
import com.db.chart.view.LineChartView;
import com.db.chart.view.StackBarChartView;
import com.db.chart.view.Tooltip;

import ifac.td.taxi.R;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.statistic.ChartSubscriber;
import ifac.td.taxi.view.statistic.StatisticListener;
import ifac.td.taxi.view.statistic.chart2.ChartData;

import java.text.DecimalFormat;

public class WeeklyStatisticFragment extends Fragment implements StatisticListener {

    public static WeeklyStatisticFragment newInstance() {
        return new WeeklyStatisticFragment();
    }

    /**
     * Found in the inflated layout during onCreateView and null until then, so the show callbacks
     * rely on a created view.
     */
    private LineChartView lineChart;
    private StackBarChartView barChart;

    private Tooltip tooltip;
    /**
     * Made in onCreate with this fragment as the listener it calls back; it is registered only
     * while the fragment is started.
     */
    private ChartSubscriber presenter;

    /**
     * Attaches a new tooltip to lineChart, so it must run after lineChart is found and before
     * setupTooltipAnimation, which uses the tooltip.
     */
    private void initTooltip() {
        // The cross view is given the addFlag text, matching the suffix on the line chart's y
        // labels.
        tooltip = new Tooltip(getActivity(), R.layout.linechart_three_tooltip, R.id.value);

        ( (TextView) tooltip.findViewById(R.id.cross)).setText(TDActivity.addFlag());

        tooltip.setVerticalAlignment(Tooltip.Alignment.BOTTOM_TOP);
        // 100 dp by 25 dp, converted to pixels and cut to whole pixels by the int casts.
        tooltip.setDimensions(
                (int) com.db.chart.Tools.fromDpToPx(100.0F),
                (int) com.db.chart.Tools.fromDpToPx(25.0F)
        );

        lineChart.setTooltips(tooltip);
    }

    private void setupTooltipAnimation() {
        // The early return on versions before Ice Cream Sandwich leaves the tooltip with no
        // animations and no pivot.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return;

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0F);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0F);
        PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0F);
        // Enter brings alpha and both scales to 1 in 200 ms; exit below takes them back to 0 in
        // 200 ms.
        tooltip.setEnterAnimation(pvhX, pvhY, pvhZ).setDuration(200L);

        pvhX = PropertyValuesHolder.ofFloat(View.ALPHA, 0);
        pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0);
        pvhZ = PropertyValuesHolder.ofFloat(View.SCALE_X, 0);
        tooltip.setExitAnimation(pvhX, pvhY, pvhZ).setDuration(200L);

        // Pivot Y is 25 dp, the tooltip height from initTooltip, and pivot X is half of 65 dp, so
        // the scaling centers on a point on the bottom edge 32.5 dp from the left.
        tooltip.setPivotX(com.db.chart.Tools.fromDpToPx(65) / 2);
        tooltip.setPivotY(com.db.chart.Tools.fromDpToPx(25.0F));
    }

    /**
     * False after each view creation and true once data was requested, so a restart of the same
     * view skips the request but still registers.
     */
    private boolean dataRequested = false;

    private void requestData()
    {
        // Requests chart kind 2 through the subscriber.
        presenter.setChartKind(2);
    }

    /**
     * Adding 99 before the integer division rounds up to a multiple of 100: 101 becomes 200, 100
     * stays 100 and 0 stays 0. The other roundUpTo methods share this pattern with their own step.
     */
    int roundUpTo100(int max)
    {
        return ((max + 99) / 100) * 100;
    }

    private int roundUpTo200(int max)
    {
        return ((max + 199) / 200) * 200;
    }

    int roundUpTo10(int max)
    {
        return ((max + 9) / 10) * 10;
    }

    int roundUpTo1000(int max)
    {
        return ((max + 999) / 1000) * 1000;
    }

    int roundUpTo10000(int max)
    {
        return ((max + 9999) / 10000) * 10000;
    }

    private int roundUpTo20000(int max)
    {
        return ((max + 19999) / 20000) * 20000;
    }

    private int roundUpTo30000(int max)
    {
        return ((max + 29999) / 30000) * 30000;
    }

    private int roundUpTo50000(int max)
    {
        return ((max + 49999) / 50000) * 50000;
    }

    private int roundUpTo500(int max)
    {
        return ((max + 499) / 500) * 500;
    }

    /**
     * Returns 10 to the digit count of |max|, a value above max: 75000 has 5 digits and gives
     * 100000, and 0 counts as one digit and gives 10.
     */
    private int roundUpToPowerOfTen(int max)
    {
        int n = (max == 0) ? 1 : (int) Math.floor(Math.log10( Math.abs( max))) + 1;

        // From 1000000000 upward, 10^10 does not fit an int and the cast clamps it to
        // Integer.MAX_VALUE.
        n = (int) Math.pow( 10, n);

        return n;
    }

    @Override
    public void showChart(ChartData chartData) {
        // set step count and max value of axis

        // 1: round it up to next 10
        // 2: if max is still less then 100
        //        divide 100 by 10 -> 10 steps
        //
        // 3: if max is still less then 200
        //        divide 200 by 10 -> 20 steps
        //
        // 4: if max is still less then 500
        //        divide 500 by 10 -> 50 steps
        //

        int nMaxValueAxis = 0;
        int nStepCount = 10;
        // The first bracket whose limit is above the maximum decides the axis top and step; for
        // example 180 gives 200 with step 20, and 25000 gives 30000 with step 3000.
        int nMaxFromData = chartData.getMaxValue();

        // Also catches 0 and negatives; 0 rounds to a top of 0, which skips setAxisBorderValues
        // below.
        if ( nMaxFromData < 10 )
        {
            nMaxValueAxis = roundUpTo10( nMaxFromData );
            nStepCount = 1;
        }
        else if ( nMaxFromData < 100 )
        {
            nMaxValueAxis = roundUpTo100( nMaxFromData );
            nStepCount = 10;
        }
        else if ( nMaxFromData < 200 )
        {
            nMaxValueAxis = roundUpTo200( nMaxFromData );
            nStepCount = 20;
        }
        else if ( nMaxFromData < 500 )
        {
            nMaxValueAxis = roundUpTo500( nMaxFromData );
            nStepCount = 50;
        }
        else if ( nMaxFromData < 1000 )
        {
            nMaxValueAxis = roundUpTo1000( nMaxFromData );
            nStepCount = 100;
        }
        else if ( nMaxFromData < 10000 )
        {
            // A maximum between 1000 and 9999 always rounds to 10000 with step 1000, so 1200 is
            // drawn against 10000.
            nMaxValueAxis = roundUpTo10000( nMaxFromData );
            nStepCount = 1000;
        }
        else if ( nMaxFromData < 20000 )
        {
            nMaxValueAxis = roundUpTo20000( nMaxFromData );
            nStepCount = 2000;
        }
        else if ( nMaxFromData < 30000 )
        {
            nMaxValueAxis = roundUpTo30000( nMaxFromData );
            nStepCount = 3000;
        }
        else if ( nMaxFromData < 50000 )
        {
            nMaxValueAxis = roundUpTo50000( nMaxFromData );
            nStepCount = 5000;
        }
        else
        {
            // Only maxima of 50000 or more get here, so the top is at least 100000 with a step of
            // a tenth of it.
            nMaxValueAxis = roundUpToPowerOfTen( nMaxFromData );
            nStepCount = nMaxValueAxis / 10;
        }

        // The first series becomes one line set over the chart's labels, styled before being
        // added.
        LineSet l = new LineSet(chartData.getLabels(), chartData.getFirstSeries());
        l.setColor(Color.parseColor("#b3b5bb")).setDotsColor(Color.parseColor("#ffc755")).setThickness(4.0F);
        lineChart.addData(l);

        Paint grid = new Paint();
        grid.setColor(Color.parseColor("#e7e7e7"));
        grid.setStyle(Paint.Style.STROKE);
        grid.setAntiAlias(true);
        grid.setStrokeWidth(com.db.chart.Tools.fromDpToPx(0.7F));

        // White labels, hidden axis lines and y labels outside; "##" shows whole numbers only,
        // followed by the addFlag suffix.
        lineChart.setBorderSpacing(com.db.chart.Tools.fromDpToPx(15.0F))
                .setYLabels(com.db.chart.view.AxisController.LabelPosition.OUTSIDE)
                .setLabelsColor(Color.parseColor("#ffffff"))
                .setLabelsFormat(new DecimalFormat( "##" + TDActivity.addFlag()))
                .setXAxis(false)
                .setYAxis(false);

        // An axis top of 0 or below leaves the bounds to the library.
        if ( nMaxValueAxis > 0.0f ) {
            lineChart.setAxisBorderValues( 0, nMaxValueAxis, nStepCount );
        }
        lineChart.show();
    }

    @Override
    public void showSummary(ChartData chartData) {
        int nSteps = 10;
        int nMaxValueAxis;

        // The stacked bars need room for both series together; for example 6 plus 3 gives 9, which
        // rounds to 10 with step 1.
        int maxFromData = chartData.getMaxDriven() + chartData.getMaxFree();

        if ( maxFromData < 10 )
        {
            nMaxValueAxis = roundUpTo10( maxFromData );
            nSteps = 1;
        }
        else if ( maxFromData < 100 )
        {
            nMaxValueAxis = roundUpTo100( maxFromData );
            nSteps = 10;
        }
        else if ( maxFromData < 200 )
        {
            nMaxValueAxis = roundUpTo200( maxFromData );
            nSteps = 20;
        }
        else if ( maxFromData < 500 )
        {
            nMaxValueAxis = roundUpTo500( maxFromData );
            nSteps = 50;
        }
        else if ( maxFromData < 1000 )
        {
            nMaxValueAxis = roundUpTo1000( maxFromData );
            nSteps = 100;
        }
        else if ( maxFromData < 10000 )
        {
            nMaxValueAxis = roundUpTo10000( maxFromData );
            nSteps = 1000;
        }
        else if ( maxFromData < 20000 )
        {
            nMaxValueAxis = roundUpTo20000( maxFromData );
            nSteps = 2000;
        }
        else if ( maxFromData < 30000 )
        {
            nMaxValueAxis = roundUpTo30000( maxFromData );
            nSteps = 3000;
        }
        else if ( maxFromData < 50000 )
        {
            nMaxValueAxis = roundUpTo50000( maxFromData );
            nSteps = 5000;
        }
        else
        {
            nMaxValueAxis = roundUpToPowerOfTen( maxFromData );
            nSteps = nMaxValueAxis / 10;
        }

        // The second series is added first in blue and the third after it in gray, and the bar
        // view stacks them per label.
        com.db.chart.model.BarSet set = new com.db.chart.model.BarSet( chartData.getLabels(), chartData.getSecondSeries());

        set.setColor(Color.parseColor("#758cbb"));

        barChart.addData(set);

        set = new com.db.chart.model.BarSet(chartData.getLabels(), chartData.getThirdSeries());

        set.setColor(Color.parseColor("#b3b5bb"));

        barChart.addData(set);

        barChart.setBarSpacing(com.db.chart.Tools.fromDpToPx(15.0F));
        // Value labels carry the distance_unit2 string as their suffix.
        barChart.setXAxis(false)
                .setYAxis(false)
                .setXLabels(com.db.chart.view.AxisController.LabelPosition.OUTSIDE)
                .setYLabels(com.db.chart.view.AxisController.LabelPosition.OUTSIDE)
                .setLabelsColor(Color.parseColor("#ffffff"))
                .setLabelsFormat(new DecimalFormat("##" + getString(R.string.distance_unit2)))
                .setAxisColor(Color.parseColor("#86705c"));

        if ( nMaxValueAxis > 0.0f ) {
            barChart.setAxisBorderValues( 0, nMaxValueAxis, nSteps);
        }

        barChart.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per fragment instance, so one subscriber outlives any number of
        // views.
        presenter = new ChartSubscriber(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics,container, false);

        lineChart = (LineChartView) view.findViewById(R.id.linechart);
        barChart = (StackBarChartView) view.findViewById(R.id.barchart);
        // Kept after the lookups and in this order, since each call reads a field the step before
        // it sets.
        initTooltip();
        setupTooltipAnimation();

        // A new view starts with empty charts, so the next onStart must request data again.
        dataRequested = false;

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers on every start; the request below happens only on the first start after the
        // view was created.
        presenter.register();

        if (!dataRequested) {
            requestData();
            dataRequested = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Balances the register call made in onStart.
        presenter.unregister();
    }
}
