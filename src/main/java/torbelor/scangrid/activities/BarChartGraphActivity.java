/*
 * Shows a bar chart and a pie chart filled from fixed, in-code lists of yearly values, with the
 * action bar's up arrow returning to the previous screen. All setup happens once in onCreate, and
 * the two charts share nothing beyond the layout.
 */
package torbelor.scangrid.activities;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

import torbelor.scangrid.R;

public class BarChartGraphActivity extends AppCompatActivity {

    PieChart pieChart;
    RadarChart radarChart;
    BarChart barChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_chart_graph);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        barChart = findViewById(R.id.barchart);
        // Each BarEntry takes the year as its x value and the count as its y value, so bars sit at
        // x = 2014 through 2020, one per year.
        ArrayList<BarEntry> bardvalue = new ArrayList<>();
        bardvalue.add(new BarEntry(2014,420));
        bardvalue.add(new BarEntry(2015,475));
        bardvalue.add(new BarEntry(2016,508));
        bardvalue.add(new BarEntry(2017,660));
        bardvalue.add(new BarEntry(2018,550));
        bardvalue.add(new BarEntry(2019,630));
        bardvalue.add(new BarEntry(2020,470));

        BarDataSet barDataSet = new BarDataSet(bardvalue,"Visitors");
        barDataSet.setColors(ColorTemplate.MATERIAL_COLORS);
        barDataSet.setValueTextColor(Color.BLACK);
        barDataSet.setValueTextSize(16f);
        BarData barData = new BarData(barDataSet);

        // Fitting bars adds half a bar width at each end of the x axis so the first and last bars
        // are not cut off.
        barChart.setFitBars(true);
        barChart.setData(barData);
        barChart.getDescription().setText("Bar Chart Example");
        // Bars grow upward over 2000 milliseconds.
        barChart.animateY(2000);

        pieChart = findViewById(R.id.piechart);
        // Slices are sized by their share of the total: these seven values sum to 4146, so the
        // 2016 slice of 750 takes about 18 percent of the circle.
        ArrayList<PieEntry> NoOfEmp = new ArrayList<>();
        NoOfEmp.add(new PieEntry(508, "2014"));
        NoOfEmp.add(new PieEntry(600, "2015"));
        NoOfEmp.add(new PieEntry(750, "2016"));
        NoOfEmp.add(new PieEntry(600, "2017"));
        NoOfEmp.add(new PieEntry(670, "2018"));
        NoOfEmp.add(new PieEntry(510, "2019"));
        NoOfEmp.add(new PieEntry(508, "2020"));

        PieDataSet pieDataSet = new PieDataSet(NoOfEmp, "Visitors");
        pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        pieDataSet.setValueTextColor(Color.BLACK);
        pieDataSet.setValueTextSize(16f);

        PieData pieData = new PieData(pieDataSet);

        pieChart.setData(pieData);
        // The description label is turned off and the centre text serves as the chart's title
        // instead.
        pieChart.getDescription().setEnabled(false);
        pieChart.setCenterText("Visitors");
        pieChart.animate();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like a back press; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

}
