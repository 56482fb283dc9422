/*
 * Fills a statistics screen for chart kind 4 with a line chart of the first series and a stacked
 * bar chart of the second and third series. A ChartSubscriber created in onCreate delivers data
 * through the StatisticListener callbacks showChart and showSummary. onCreateView inflates the
 * charts and builds the line tooltip, and onStart registers the subscriber and makes one request
 * per created view, which onStop's unregister balances. Each callback rounds the data maximum up
 * through a ladder of brackets to pick an axis top and step. The bar ladder has three more
 * brackets than the line ladder, up to 300000.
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

public class MonthlyStatisticFragment extends Fragment implements StatisticListener {

    public static MonthlyStatisticFragment newInstance() {
        return new MonthlyStatisticFragment();
    }

    /**
     * Assigned from the layout in onCreateView; the show callbacks use them directly, so they need
     * a created view.
     */
    private LineChartView lineChart;
    private StackBarChartView barChart;

    private Tooltip tooltip;
    /**
     * Built in onCreate with this fragment as the listener it calls back, and registered only
     * between onStart and onStop.
     */
    private ChartSubscriber presenter;

    /**
     * Creates the tooltip and hands it to lineChart, so lineChart must already be found;
     * setupTooltipAnimation depends on the tooltip this sets.
     */
    private void initTooltip() {
        // The tooltip's cross view shows the addFlag text, the same suffix the line chart's y
        // labels carry.
        tooltip = new Tooltip(getActivity(), R.layout.linechart_three_tooltip, R.id.value);

        ( (TextView) tooltip.findViewById(R.id.cross)).setText(TDActivity.addFlag());

        tooltip.setVerticalAlignment(Tooltip.Alignment.BOTTOM_TOP);
        // Converts 100 dp wide and 25 dp high to pixels, with the int casts dropping any fraction.
        tooltip.setDimensions(
                (int) com.db.chart.Tools.fromDpToPx(100.0F),
                (int) com.db.chart.Tools.fromDpToPx(25.0F)
        );

        lineChart.setTooltips(tooltip);
    }

    private void setupTooltipAnimation() {
        // On versions before Ice Cream Sandwich the tooltip keeps no animations and no pivot
        // because of this early return.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return;

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0F);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0F);
        PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0F);
        // Fades and scales in to full size over 200 ms; the exit set below reverses all three
        // properties to 0 over the same 200 ms.
        tooltip.setEnterAnimation(pvhX, pvhY, pvhZ).setDuration(200L);

        pvhX = PropertyValuesHolder.ofFloat(View.ALPHA, 0);
        pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0);
        pvhZ = PropertyValuesHolder.ofFloat(View.SCALE_X, 0);
        tooltip.setExitAnimation(pvhX, pvhY, pvhZ).setDuration(200L);

        // Pivot Y reuses the second size passed in initTooltip, Tools.fromDpToPx(25.0F). Pivot X is
        // half of Tools.fromDpToPx(65).
        tooltip.setPivotX(com.db.chart.Tools.fromDpToPx(65) / 2);
        tooltip.setPivotY(com.db.chart.Tools.fromDpToPx(25.0F));
    }

    /**
     * Cleared on each view creation and set after the first request, so a later onStart on the
     * same view only registers again.
     */
    private boolean dataRequested = false;

    /**
     * Requests chart kind 4 through the subscriber.
     */
    private void requestData()
    {
        presenter.setChartKind(4);
    }

    /**
     * Adds 99 and divides before multiplying, which rounds up to a multiple of 100: 101 becomes
     * 200, 100 stays 100, 0 stays 0. The other roundUpTo methods use the same pattern with their
     * own step.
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

    int roundUpTo20000(int max)
    {
        return ((max + 19999) / 20000) * 20000;
    }

    private int roundUpTo30000(int max) { return ((max + 29999) / 30000) * 30000; }

    int roundUpTo50000(int max)
    {
        return ((max + 49999) / 50000) * 50000;
    }

    /**
     * Used only by showSummary; for example 150000 becomes (150000 + 99999) / 100000 = 2, times
     * 100000 = 200000.
     */
    private int roundUpTo100000(int max)
    {
        return ((max + 99999) / 100000) * 100000;
    }

    private int roundUpTo200000(int max)
    {
        return ((max + 199999) / 200000) * 200000;
    }

    private int roundUpTo300000(int max)
    {
        return ((max + 299999) / 300000) * 300000;
    }

    private int roundUpTo500(int max)
    {
        return ((max + 499) / 500) * 500;
    }

    /**
     * Gives 10 to the power of the digit count of |max|, which is above max: 60000 has 5 digits
     * and gives 100000, 300000 has 6 and gives 1000000, and 0 counts as one digit and gives 10.
     */
    private int roundUpToPowerOfTen(int max)
    {
        int n = (max == 0) ? 1 : (int) Math.floor(Math.log10( Math.abs( max))) + 1;

        // From max 1000000000 upward, 10^10 is outside int range and the cast clamps it to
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
        // The first bracket whose limit is above the maximum decides both values. For example 37
        // is under 100 and gives a top of 100 with step 10, and 450 is under 500 and gives 500
        // with step 50.
        int nMaxFromData = chartData.getMaxValue();

        // Also takes 0 and negatives; a maximum of 0 rounds to an axis top of 0, which later skips
        // setAxisBorderValues.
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
            // Anything from 1000 to 9999 rounds to 10000 with step 1000, so 1200 is drawn against
            // a 10000 axis.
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
            // The line ladder stops at 50000, so a line maximum of 150000 gets 1000000 with step
            // 100000, whereas showSummary gives the same bar maximum 200000 with step 20000.
            nMaxValueAxis = roundUpToPowerOfTen( nMaxFromData );
            nStepCount = nMaxValueAxis / 10;
        }

        // The first series becomes a single line set over the chart's labels, styled before being
        // added.
        LineSet l = new LineSet(chartData.getLabels(), chartData.getFirstSeries());
        l.setColor(Color.parseColor("#b3b5bb")).setDotsColor(Color.parseColor("#ffc755")).setThickness(4.0F);
        lineChart.addData(l);

        Paint grid = new Paint();
        grid.setColor(Color.parseColor("#e7e7e7"));
        grid.setStyle(Paint.Style.STROKE);
        grid.setAntiAlias(true);
        grid.setStrokeWidth(com.db.chart.Tools.fromDpToPx(0.7F));

        // White labels with hidden axis lines; "##" prints whole numbers only and appends the
        // addFlag text.
        lineChart.setBorderSpacing(com.db.chart.Tools.fromDpToPx(15.0F))
                .setYLabels(com.db.chart.view.AxisController.LabelPosition.OUTSIDE)
                .setLabelsColor(Color.parseColor("#ffffff"))
                .setLabelsFormat(new DecimalFormat( "##" + TDActivity.addFlag()))
                .setXAxis(false)
                .setYAxis(false);

        // A top of 0 or below leaves the axis bounds to the library.
        if ( nMaxValueAxis > 0.0f ) {
            lineChart.setAxisBorderValues( 0, nMaxValueAxis, nStepCount );
        }
        lineChart.show();
    }

    @Override
    public void showSummary(ChartData chartData) {
        int nSteps = 10;
        int nMaxValueAxis;

        // The bars are stacked, so the axis must reach the combined height; for example 300 plus
        // 250 gives 550, which is under 1000, so the top is 1000 with step 100.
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
        else if ( maxFromData < 100000 )

        {
            nMaxValueAxis = roundUpTo100000( maxFromData );
            nSteps = 10000;
        }
        else if ( maxFromData < 200000 )
        {
            nMaxValueAxis = roundUpTo200000( maxFromData );
            nSteps = 20000;
        }
        else if ( maxFromData < 300000 )
        {
            nMaxValueAxis = roundUpTo300000( maxFromData );
            nSteps = 30000;
        }
        else
        {
            // Reached at 300000 or more, where the power of ten gives ten steps; for example
            // 300000 gives 1000000 with step 100000.
            nMaxValueAxis = roundUpToPowerOfTen( maxFromData );
            nSteps = nMaxValueAxis / 10;
        }

        // Second series first in blue, then the third in gray, stacked per label by the bar view.
        com.db.chart.model.BarSet set = new com.db.chart.model.BarSet( chartData.getLabels(), chartData.getSecondSeries());

        set.setColor(Color.parseColor("#758cbb"));

        barChart.addData(set);

        set = new com.db.chart.model.BarSet(chartData.getLabels(), chartData.getThirdSeries());

        set.setColor(Color.parseColor("#b3b5bb"));

        barChart.addData(set);

        barChart.setBarSpacing(com.db.chart.Tools.fromDpToPx(15.0F));
        // The bar chart's value labels take the distance_unit2 string as their suffix.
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
        // onCreate runs once per instance, so this one subscriber serves every view the fragment
        // inflates.
        presenter = new ChartSubscriber(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics,container, false);

        lineChart = (LineChartView) view.findViewById(R.id.linechart);
        barChart = (StackBarChartView) view.findViewById(R.id.barchart);
        // Must follow the view lookups and keep this order, since each call reads a field set by
        // the step before it.
        initTooltip();
        setupTooltipAnimation();

        // A new view starts with empty charts, so the next onStart requests data again.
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
