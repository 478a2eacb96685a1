/*
 * Shows one account's metered water usage: it downloads a JSON usage record over HTTPS and draws
 * the series for the selected period as a bar chart with a dashed average line. It also turns that
 * series into a per-person daily figure that moves a dial arrow and picks a coloured comment, and
 * estimates a fee from the seven-day series. onCreateView binds the views and starts two
 * background downloads. When the chart download finishes, ChartDataTask stores usageData and calls
 * updateChartView, which fills barEntries, dateLabels, totalConsumption and axisMaximum through
 * populateEntries before it builds the chart, and then calls updateEstimatedFee. Tab changes go
 * through PeriodTabSelectedListener, which is given this fragment.
 */
package hk.gov.zalnomex.amr.ui.waterusage;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;

import util.AppUtils;

import androidx.fragment.app.Fragment;

import hk.gov.zalnomex.amr.R;

import input.MemberCountInputFilter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import usage.ArrowRotateAnimation;
import usage.MemberCountClickListener;
import usage.PeriodTabSelectedListener;
import tips.HouseIconClickListener;

import components.LimitLine;
import components.XAxis;
import components.YAxis;

import animation.ChartAnimator;

import data.BarData;
import data.BarDataSet;
import data.BarEntry;

import formatter.IndexLabelFormatter;

import menu.ObjectWrapper;

import utils.ViewUtils;

/**
 * Its fields are public and updateChartView is static and takes the fragment as a parameter, so
 * listener classes built with this fragment can read and change the state that the chart refresh
 * uses.
 */
public class WaterUsageFragment extends Fragment {

    public LinearLayout memberCountLayout;
    public TabLayout tabLayout;
    public ImageView perCaptitaArrow;
    public TextView barChartTitle, waterConsumptionTitle, waterConsumptionValue, perCaptitaValue, perCaptitaPeriod,
            estimatedFeeCost, estimatedFeeCompare, dailyConsumptionComment, memberCountText;

    /**
     * Bound in onCreateView; updateChartView needs it and the other view fields to be set before
     * it runs.
     */
    public BarChart barChart = null;
    /**
     * Parsed server response, keyed by series name (M12, M6, Lmonthly, D7, H24); stays null until
     * ChartDataTask succeeds, and every reader returns early or yields zero while it is null.
     */
    public JSONObject usageData = null;
    /**
     * Rebuilt by populateEntries on each refresh, one entry per JSON element with x equal to its
     * index.
     */
    public ArrayList<BarEntry> barEntries;
    /**
     * Same length and order as barEntries; IndexLabelFormatter maps each bar's x index to the
     * label at that position.
     */
    public String[] dateLabels;

    /**
     * Top of the Y axis. populateEntries recomputes it from the largest value, and updateChartView
     * raises it if the average line would sit above it.
     */
    public float axisMaximum = 10f;
    /**
     * Height of the dashed average line, in the same unit and period as the bars of the selected
     * tab.
     */
    public float averageValue = 0.0f;

    /**
     * Household size used to scale the average line and to divide totals into per-person figures.
     */
    public int memberCount = 1;
    /**
     * Reference usage per person per day. It sets the average line and, doubled, the full sweep of
     * the arrow dial.
     */
    public float dailyBaseRate = 0.13f;
    /**
     * Per-person daily values above this get the excessive comment; values at or below
     * middleThreshold get the low comment, and values in between get the middle one.
     */
    public float excessiveThreshold = 0.14f;
    public float middleThreshold = 0.12f;
    public float totalConsumption = 0.0f;
    /**
     * Arrow angle at the end of the last animation, so the next rotation starts from where the
     * arrow is drawn now.
     */
    public float currentRotation = 0;

    public static final int initialIndex = 0;


    /**
     * Redraws every period-dependent view for the selected tab, which selects one of five series
     * and its divisor. It must run after usageData is set. With no data, populateEntries returns
     * early and the previous entries and labels are reused.
     */
    public static void updateChartView(WaterUsageFragment fragment) {

        // Tab positions 0 to 4 map to M12, M6, Lmonthly, D7 and H24. The average line is per month
        // for the first two tabs, per day for the next two and per hour for the last.
        switch (fragment.tabLayout.getSelectedTabPosition()){
            case 0:
                fragment.barChartTitle.setText(fragment.getResources().getText(R.string.water_usage_bar_title_12_months));
                fragment.waterConsumptionTitle.setText(fragment.getResources().getText(R.string.water_usage_sum_of_water_consumption_12_months));
                fragment.populateEntries("M12");
                // 30.4166666667 is 365/12, so with the default rate one member gives 0.13 ×
                // 30.4167 ≈ 3.954 per month.
                fragment.averageValue = (fragment.dailyBaseRate * 30.4166666667f) * fragment.memberCount;
                break;
            case 1:
                fragment.barChartTitle.setText(fragment.getResources().getText(R.string.water_usage_bar_title_6_months));
                fragment.waterConsumptionTitle.setText(fragment.getResources().getText(R.string.water_usage_sum_of_water_consumption_6_months));
                fragment.populateEntries("M6");
                fragment.averageValue = (fragment.dailyBaseRate * 30.4166666667f) * fragment.memberCount;
                break;
            case 2:
                fragment.barChartTitle.setText(fragment.getResources().getText(R.string.water_usage_bar_title_1_month));
                fragment.waterConsumptionTitle.setText(fragment.getResources().getText(R.string.water_usage_sum_of_water_consumption_1_month));
                fragment.populateEntries("Lmonthly");
                fragment.averageValue = fragment.dailyBaseRate * fragment.memberCount;
                break;
            case 3:
                fragment.barChartTitle.setText(fragment.getResources().getText(R.string.water_usage_bar_title_7_days));
                fragment.waterConsumptionTitle.setText(fragment.getResources().getText(R.string.water_usage_sum_of_water_consumption_7_days));
                fragment.populateEntries("D7");
                fragment.averageValue = fragment.dailyBaseRate * fragment.memberCount;
                break;
            case 4:
                fragment.barChartTitle.setText(fragment.getResources().getText(R.string.water_usage_bar_title_a_day));
                fragment.waterConsumptionTitle.setText(fragment.getResources().getText(R.string.water_usage_sum_of_water_consumption_24_hours));
                fragment.populateEntries("H24");
                // Per-hour average; for example 0.13 / 24 ≈ 0.0054 for one member.
                fragment.averageValue = (fragment.dailyBaseRate / 24f) * fragment.memberCount;
                break;
        }

        // totalConsumption was just recomputed by populateEntries for the selected series.
        String tempString = AppUtils.round(fragment.totalConsumption) + "";
        tempString += " " + fragment.getResources().getText(R.string.water_usage_sum_of_water_consumption_values_unit);
        fragment.waterConsumptionValue.setText(Html.fromHtml(tempString));

        // The clamp keeps the per-person divisions below from dividing by zero or a negative
        // count. It runs after averageValue has already been set above.
        if (fragment.memberCount <= 0) {
            fragment.memberCount = 1;
        }

        // Turns the period total into a per-person daily figure. For example, an M12 sum of 94.9
        // for 2 members gives 94.9 / 365 / 2 = 0.13. H24 is not divided by a day count because it
        // already spans one day.
        float totalValueOfAverage = 0.0f;
        switch (fragment.tabLayout.getSelectedTabPosition()){
            case 0:
                totalValueOfAverage = fragment.sumValues("M12") / 365 / fragment.memberCount;
                break;
            case 1:
                totalValueOfAverage = fragment.sumValues("M6") / 182.5f / fragment.memberCount;
                break;
            case 2:
                totalValueOfAverage = fragment.sumValues("Lmonthly") / 30 / fragment.memberCount;
                break;
            case 3:
                totalValueOfAverage = fragment.sumValues("D7") / 7 / fragment.memberCount;
                break;
            case 4:
                totalValueOfAverage = fragment.sumValues("H24") / fragment.memberCount;
                break;
        }

        totalValueOfAverage = AppUtils.round(totalValueOfAverage);

        // Any positive rounded average shows as at least 0.01, and zero or negative shows 0.00.
        float perValue = 0.0f;
        if (totalValueOfAverage > 0) {
            perValue = Math.max(0.01f, totalValueOfAverage);
        }

        DecimalFormat df = new DecimalFormat("##0.00");
        fragment.perCaptitaValue.setText(df.format(perValue));


        // share of twice the daily base rate, capped at 1
        float perValuePercentage = Math.min(fragment.dailyBaseRate * 2f, perValue);


        // Normalised to 0..1. With the default rate the cap is 0.26, so a perValue of 0.13 gives
        // 0.5.
        perValuePercentage = perValuePercentage / (fragment.dailyBaseRate * 2f);

        // The comment is chosen on the shown per-person value, so perValue 0.13 falls between 0.12
        // and 0.14 and gets the middle text.
        if (perValue > fragment.excessiveThreshold) {
            fragment.dailyConsumptionComment.setTextColor(Color.parseColor("#fa4343"));
            fragment.dailyConsumptionComment.setText(fragment.getResources().getString(R.string.water_usage_daily_water_consumption_excessive_water_consumption));
        } else {
            if (perValue <= fragment.middleThreshold) {
                fragment.dailyConsumptionComment.setTextColor(Color.parseColor("#34c959"));
                fragment.dailyConsumptionComment.setText(fragment.getResources().getString(R.string.water_usage_daily_water_consumption_excessive_water_consumption_less));
            } else {
                fragment.dailyConsumptionComment.setTextColor(Color.parseColor("#dbb52c"));
                fragment.dailyConsumptionComment.setText(fragment.getResources().getString(R.string.water_usage_daily_water_consumption_excessive_water_consumption_middle));
            }
        }


        // Maps 0..1 to -180..0 degrees, so 0.5 gives (0.5 - 1) × 180 = -90, zero usage gives -180,
        // and anything at or above twice the base rate gives 0.
        float toDegreeReverse = (perValuePercentage - 1f) * 180f;
        Animation rotateAnimation = new ArrowRotateAnimation(fragment.currentRotation, toDegreeReverse);
        rotateAnimation.setDuration(3000);
        // Keeps the arrow at its end angle after the animation instead of snapping back.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // Start the animation
        fragment.perCaptitaArrow.startAnimation(rotateAnimation);

        fragment.currentRotation = toDegreeReverse;

        // Clearing first drops the previous data set so tab switches do not stack series.
        fragment.barChart.clear();
        // Uses the entries that populateEntries just built for the selected key.
        BarDataSet set1 = new BarDataSet(fragment.barEntries);

        set1.barBorderWidth = 0f;
        int [] cols1 = {fragment.getResources().getColor(R.color.water_usage_bar_chart_bar)};
        ArrayList<Integer> cols = new ArrayList<Integer>();
        for (int c : cols1) cols.add(c);
        set1.colors = cols;
        set1.barShadowColor = fragment.getResources().getColor(R.color.water_usage_bar_chart_bar_bg);
        BarData data = new BarData(set1);
        for (BarDataSet set : data.dataSets) {
            set.setDrawValues(true);
        }

        XAxis xAxis = fragment.barChart.getXAxis();
        xAxis.position = 2;

        // Labels are looked up by bar index, so dateLabels must have at least as many elements as
        // there are bars.
        IndexLabelFormatter labelFormatter = new IndexLabelFormatter(fragment.dateLabels);
        xAxis.granularity = 1f;
        xAxis.granularityEnabled = true;
        xAxis.valueFormatter = labelFormatter;
        // x axis starts half a bar before the first entry
        xAxis.customAxisMin = true;
        xAxis.axisMinimum = -0.5f;
        // The range is derived from the axis maximum held at this point, and the minimum has to be
        // set before it.
        xAxis.axisRange = Math.abs(xAxis.axisMaximum - -0.5f);

        ObjectWrapper valueFormatter = new ObjectWrapper(5);
        for (BarDataSet set : data.dataSets) {
            set.setValueFormatter(valueFormatter);
        }

        fragment.barChart.setData(data);


        // bars grow along Y over 5 seconds, X is shown at once
        ChartAnimator anim = fragment.barChart.animator;
        // Only the Y animator carries the chart's update listener; X jumps to 1 at once with zero
        // duration.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(anim, "phaseY", new float[]{0f, 1f});
        animatorY.setDuration(5000);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(anim, "phaseX", new float[]{0f, 1f});
        animatorX.setDuration(0);
        animatorY.addUpdateListener(anim.listener);
        animatorX.start();
        animatorY.start();

        fragment.barChart.getDescription().enabled = false;
        fragment.barChart.getLegend().enabled = false;
        fragment.barChart.setDrawBarShadow(true);
        fragment.barChart.setScaleEnabled(true);

        fragment.barChart.getAxisLeft().textSize = ViewUtils.dpToPx(10f);
        fragment.barChart.getAxisLeft().drawGridLines = false;
        fragment.barChart.getAxisLeft().drawAxisLine = false;

        // Raises the axis so the average line stays inside the plot. Below 1 it rounds up to a
        // multiple of 0.05 (0.39 × 100 / 5 = 7.8, ceil 8, giving 0.40); otherwise to a multiple of
        // 5 (3.954 / 5 ≈ 0.79, ceil 1, giving 5).
        if (fragment.axisMaximum <= fragment.averageValue) {
            if (fragment.averageValue < 1f) {
                fragment.axisMaximum = (float) (Math.ceil(Math.abs(fragment.averageValue * 100f / 5f)) * 5) / 100f;
            } else {
                fragment.axisMaximum = (float) (Math.ceil(Math.abs(fragment.averageValue / 5f)) * 5);
            }
        }

        // left axis range: 0 .. axisMaximum
        YAxis leftAxisMax = fragment.barChart.getAxisLeft();
        leftAxisMax.customAxisMax = true;
        leftAxisMax.axisMaximum = fragment.axisMaximum;
        // The left axis object is fetched twice, and the range is recomputed after each bound
        // change so it matches the final 0..axisMaximum.
        leftAxisMax.axisRange = Math.abs(fragment.axisMaximum - leftAxisMax.axisMinimum);
        YAxis leftAxisMin = fragment.barChart.getAxisLeft();
        leftAxisMin.customAxisMin = true;
        leftAxisMin.axisMinimum = 0f;
        leftAxisMin.axisRange = Math.abs(leftAxisMin.axisMaximum - 0f);
        fragment.barChart.setExtraLeftOffset(5f);
        fragment.barChart.getXAxis().drawGridLines = false;
        fragment.barChart.getXAxis().drawAxisLine = false;

        fragment.barChart.getAxisRight().drawGridLines = false;
        fragment.barChart.getAxisRight().drawAxisLine = false;
        fragment.barChart.getAxisRight().enabled = false;
        // right axis range: 0 .. axisMaximum
        YAxis rightAxisMax = fragment.barChart.getAxisRight();
        // The right axis is disabled but given the same bounds as the left one, so both agree on
        // the scale.
        rightAxisMax.customAxisMax = true;
        rightAxisMax.axisMaximum = fragment.axisMaximum;
        rightAxisMax.axisRange = Math.abs(fragment.axisMaximum - rightAxisMax.axisMinimum);
        YAxis rightAxisMin = fragment.barChart.getAxisRight();
        rightAxisMin.customAxisMin = true;
        rightAxisMin.axisMinimum = 0f;
        rightAxisMin.axisRange = Math.abs(rightAxisMin.axisMaximum - 0f);

        // Removed before adding, so repeated refreshes keep a single average line.
        fragment.barChart.getAxisLeft().limitLines.clear();

        LimitLine ll1 = new LimitLine(fragment.averageValue);

        addAverageLimitLine(fragment, ll1);

        fragment.barChart.invalidate();
    }

    /**
     * Styles the line black and dashed (10 on, 10 off, phase 2) and attaches it to the left axis,
     * whose range was set to include it.
     */
    private static void addAverageLimitLine(WaterUsageFragment waterUsageFragment, LimitLine averageLine) {
        averageLine.lineColor = Color.BLACK;
        averageLine.pathEffect = new DashPathEffect(new float[] { 10f, 10f }, 2f);

        YAxis leftYAxis = waterUsageFragment.barChart.getAxisLeft();
        leftYAxis.limitLines.add(averageLine);
    }


    /**
     * Estimates a fee from the D7 series and writes it and a comparison text; it returns before
     * touching any view when usageData is null.
     */
    public final void updateEstimatedFee() {
        float sevenDayTotal = 0.0f;
        try {
            if (usageData == null) return;

            JSONArray d7 = usageData.getJSONArray("D7");

            // A JSON error mid-loop stops summing and keeps the partial total, which still feeds
            // the fee.
            for (int i = 0; i < d7.length(); ++i) {
                JSONObject res = d7.getJSONObject(i);
                sevenDayTotal += (float) res.getDouble("value");
            }

        } catch (JSONException ignored) { }

        // charged units for the period, after the first 12 free units
        float unit = sevenDayTotal / 7f * 121.64f - 12f;

        // Tiered charge: 4.16 per unit up to 31, 6.45 per unit for 31 to 50, then 9.05 per unit.
        // For example, a seven-day total of 7 gives 1 × 121.64 - 12 = 109.64 units, and 128.96 +
        // 122.55 + 9.05 × 59.64 ≈ 791.25.
        float estimatedFee = 0.0f;
        float class1Rate = 4.16f;
        float class2Rate = 6.45f;
        // Small usage lands here: a seven-day total of 0.7 gives 12.164 - 12 = 0.164 units,
        // charged 4.16 × 0.164 ≈ 0.68.
        if (unit <= 0) {
            estimatedFee = 0.0f;
        } else if (unit <= 31) {
            estimatedFee = class1Rate * unit;
        } else if (unit <= 50) {
            estimatedFee = (class1Rate * 31f) + (class2Rate * (unit - 31f));
        } else {
            estimatedFee = (class1Rate * 31f) + (class2Rate * 19f) + 9.05f * (unit - 50f);
        }

        estimatedFee = AppUtils.round(estimatedFee);

        float whiteForumUnitCost = 191.0f;
        // The difference from the fixed 191.0 figure; a fee above 191 makes it negative.
        float unitDiffer = whiteForumUnitCost - estimatedFee;

        unitDiffer = AppUtils.round(unitDiffer);


        // Set text in the fee value
        switch (AppUtils.language){
            // English puts the unit before the amount, and every other language setting puts it
            // after.
            case "en":
                estimatedFeeCost.setText(getResources().getString(R.string.water_usage_estimated_fee_unit)+ " " +estimatedFee);
                break;
            case "zh_CN":
                estimatedFeeCost.setText(estimatedFee + " " + getResources().getString(R.string.water_usage_estimated_fee_unit));
                break;
            case "zh_HK":
                estimatedFeeCost.setText(estimatedFee + " " + getResources().getString(R.string.water_usage_estimated_fee_unit));
                break;
            default:
                estimatedFeeCost.setText(estimatedFee + " " + getResources().getString(R.string.water_usage_estimated_fee_unit));
                break;
        }

        // Set text in the compare value
        String tempText = "";
        // Only when the fee exceeds 191 is the negative-comparison string loaded; the sign is
        // flipped and its ___ placeholder is filled with the amount.
        if (unitDiffer < 0) {
            unitDiffer = unitDiffer * -1;
            tempText += getResources().getString(R.string.water_usage_estimated_fee_comparision_neg);
        }
        tempText = tempText.replace("___", unitDiffer + "");
        estimatedFeeCompare.setText(Html.fromHtml(tempText));
    }

    /**
     * Adds up the value field of the named series. It returns 0 with no data or a missing key, and
     * a partial sum if an element is malformed.
     */
    public final float sumValues(String key) {
        float sum = 0.0f;
        try {
            if (usageData == null) return 0.0f;

            JSONArray values = usageData.getJSONArray(key);

            for (int i = 0; i < values.length(); ++i) {
                JSONObject res = values.getJSONObject(i);
                sum += (float) res.getDouble("value");
            }
        } catch (JSONException ignored) {

        }
        return sum;
    }

    /**
     * True only when an active network exists and reports itself connected; it needs an attached
     * activity.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager cm =  (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Percent-encodes a query value as UTF-8 so reserved characters do not break the URL, and
     * falls back to the raw value if that encoding is rejected.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view, wires the listeners and starts the downloads; no chart is drawn until
        // ChartDataTask completes.
        View root = inflater.inflate(R.layout.fragment_waterusage, container, false);

        root.findViewById(R.id.btn_icon_house).setOnClickListener(new HouseIconClickListener(this));
        tabLayout = root.findViewById(R.id.tab_date_period);
        // preselect the fourth tab
        tabLayout.getTabAt(3).select();
        PeriodTabSelectedListener tabSelectedListener = new PeriodTabSelectedListener(this);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        barChartTitle = root.findViewById(R.id.barChart_title);
        waterConsumptionTitle = root.findViewById(R.id.water_consumption_title);
        waterConsumptionValue = root.findViewById(R.id.water_consumption_value);
        perCaptitaValue = root.findViewById(R.id.per_captita_value);
        perCaptitaPeriod = root.findViewById(R.id.per_captita_period);
        estimatedFeeCost = root.findViewById(R.id.water_usage_estimated_fee_cost);
        estimatedFeeCompare = root.findViewById(R.id.water_usage_estimated_fee_cost_compare);
        dailyConsumptionComment = root.findViewById(R.id.water_usage_daily_water_consumption_comment);
        perCaptitaArrow = root.findViewById(R.id.icon_water_per_cap_arrow);

        memberCountText = root.findViewById(R.id.edittxt_num_of_member);

        // init views
        barChart = root.findViewById(R.id.barChart);
        memberCountLayout = root.findViewById(R.id.layout_edittxt_num_of_member);

        // Starts from the shared app-wide member count; MemberCountInputFilter limits what can be
        // typed into the field.
        memberCount = AppUtils.memberCount;
        memberCountText.setFilters(new InputFilter[]{ new MemberCountInputFilter()});

        memberCountText.setText(memberCount + "");

        memberCountLayout.setOnClickListener(new MemberCountClickListener(this));


        if (isNetworkAvailable()) {

            String requestURL = "https://meter-portal.example/mobileconnector/handlerIOSChart1.ashx?username={USERNAME}&password={PASSWORD}";
            // Both placeholders are replaced with encoded values taken from AppUtils.
            requestURL = requestURL.replace("{USERNAME}", encodeQueryValue(AppUtils.userName)).replace("{PASSWORD}", encodeQueryValue(AppUtils.encodedPassword));
            new ChartDataTask().execute(requestURL);
        }


        // Each download shows its own modal progress dialog.
        if (isNetworkAvailable()) {

            String requestURL = "https://meter-portal.example/mobileconnector/handlerIOS6.ashx?username={USERNAME}&password={PASSWORD}";
            requestURL = requestURL.replace("{USERNAME}", encodeQueryValue(AppUtils.userName)).replace("{PASSWORD}", encodeQueryValue(AppUtils.encodedPassword));
            new SixMonthDataTask().execute(requestURL);
        }

        TextView usage_estimated_fee_remark_text_view  = root.findViewById(R.id.water_usage_estimated_fee_remark);
        usage_estimated_fee_remark_text_view.setText(Html.fromHtml(getResources().getString(R.string.water_usage_estimated_fee_remark)));

        return root;
    }


    /**
     * Fetches a second response whose JSON is parsed but not stored or shown.
     */
    public final class SixMonthDataTask extends AsyncTask<String, String, String> {

        /**
         * Created with the fragment's activity when the task is constructed, so the task must be
         * built while the fragment is attached.
         */
        public ProgressDialog progressDialog = new ProgressDialog(getActivity());
        /**
         * Stays empty if the request fails, and onPostExecute treats empty as a connection error.
         */
        public String response = "";

        @Override
        public final void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.message_loading_data));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public final String doInBackground(String... urls) {
            try {

                String requestURL = urls[0];
                URL url = new URL(requestURL);
                HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
                connection.setConnectTimeout(10000);

                InputStream is = connection.getInputStream();
                BufferedInputStream in = new BufferedInputStream(is);
                byte[] contents = new byte[50];

                int bytesRead=0;
                int realbytesRead = 0;
                String strFileContents;
                // The buffer starts at 50 bytes and doubles when full, so a 120-byte body grows it
                // 50 → 100 → 200 before it is trimmed to 120.
                while((bytesRead=in.read()) != -1) {
                    realbytesRead++;
                    if(realbytesRead > contents.length) {
                        contents = Arrays.copyOf(contents, Math.max(contents.length << 1, realbytesRead));
                    }
                    contents[realbytesRead - 1] = (byte) bytesRead;
                }

                byte[] tempByte = new byte[realbytesRead];
                if(realbytesRead>0){
                    System.arraycopy(contents, 0, tempByte, 0, realbytesRead);
                }
                strFileContents = new String(tempByte);


                response = strFileContents;

            } catch (SocketTimeoutException ignored) { }
            catch (IOException e) {
                e.getMessage();
            }
            return response;
        }

        @Override
        public final void onProgressUpdate(String... values) {
            // Cancels the task if connectivity is lost when progress is published.
            if (!isNetworkAvailable()) cancel(true);
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing()) progressDialog.dismiss();

            try {
                // Any exception in this handler also ends in the same error toast.
                if (result.compareTo("") == 0) {
                    Toast.makeText(getContext(), getResources().getString(R.string.message_server_connection_error), Toast.LENGTH_SHORT).show();
                } else {

                    try {

                        // the response is only parsed, nothing is shown from it
                        new JSONObject(result);

                    }
                    catch (JSONException e) {
                        e.getMessage();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), getResources().getString(R.string.message_server_connection_error), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Fetches the chart JSON, reading it the same byte-by-byte way as SixMonthDataTask, and on
     * success drives the whole screen refresh.
     */
    public final class ChartDataTask extends AsyncTask<String, String, String> {

        public ProgressDialog progressDialog = new ProgressDialog(getActivity());
        public String response = "";

        @Override
        public final void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.message_loading_data));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public final String doInBackground(String... urls) {
            try {

                String requestURL = urls[0];
                URL url = new URL(requestURL);
                HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
                connection.setConnectTimeout(10000);

                InputStream is = connection.getInputStream();
                BufferedInputStream in = new BufferedInputStream(is);
                byte[] contents = new byte[50];

                int bytesRead=0;
                int realbytesRead = 0;
                String strFileContents;
                while((bytesRead=in.read()) != -1) {
                    realbytesRead++;
                    if(realbytesRead > contents.length) {
                        contents = Arrays.copyOf(contents, Math.max(contents.length << 1, realbytesRead));
                    }
                    contents[realbytesRead - 1] = (byte) bytesRead;
                }

                byte[] tempByte = new byte[realbytesRead];
                if(realbytesRead>0){
                    System.arraycopy(contents, 0, tempByte, 0, realbytesRead);
                }
                strFileContents = new String(tempByte);


                response = strFileContents;

            } catch (SocketTimeoutException ignored) { }
            catch (IOException e) {
                e.getMessage();
            }
            return response;
        }

        @Override
        public final void onProgressUpdate(String... values) { }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing()) progressDialog.dismiss();

            try {
                if (result.compareTo("") == 0) {
                    Toast.makeText(getContext(), getResources().getString(R.string.message_server_connection_error), Toast.LENGTH_SHORT).show();
                } else {

                    // usageData must be set before both calls below, because each one reads it;
                    // invalid JSON throws here and is reported by the outer catch.
                    usageData = new JSONObject(result);

                    updateChartView(WaterUsageFragment.this);
                    // Runs after the chart refresh, and uses the D7 series whatever tab is
                    // selected.
                    updateEstimatedFee();
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), getResources().getString(R.string.message_server_connection_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rebuilds labels, bar entries, the period total and the axis top for one series. It leaves
     * every field untouched when usageData is null or the key is missing.
     */
    public final void populateEntries(String key) {
        try {
            if (usageData == null) return;

            JSONArray values = usageData.getJSONArray(key);
            // Sized to the full series, so an exception partway leaves trailing null labels and
            // fewer entries.
            dateLabels = new String[values.length()];
            barEntries = new ArrayList<>();
            totalConsumption = 0f;

            String dateLabelText = "date";
            // Hourly data carries its label in Time; every other series uses date.
            if (key.compareTo("H24") == 0) dateLabelText = "Time";

            float topValue = 0.0f;
            for (int i = 0; i < values.length(); ++i) {
                JSONObject res = values.getJSONObject(i);
                float value = (float) res.getDouble("value");
                dateLabels[i] = res.getString(dateLabelText);

                // Exact zeros draw as empty bars, while anything else at or below 0.01, including
                // negatives, is drawn at 0.01 so it stays visible.
                if (value == 0.0f) {
                    barEntries.add(new BarEntry(i+0f, 0.0f));
                } else {
                    if (value <= 0.01f) {
                        barEntries.add(new BarEntry(i+0f, 0.01f));
                    } else {
                        barEntries.add(new BarEntry(i+0f, value));
                    }
                }


                // The peak and the total use the raw value, not the value clamped for drawing.
                topValue = Math.max(topValue, value);
                totalConsumption += value;
            }

            // Peaks below 1 round up to a multiple of 0.05 (0.37 × 100 / 5 = 7.4, ceil 8, giving
            // 0.40); larger peaks round up to a multiple of 5 (12.3 / 5 = 2.46, ceil 3, giving
            // 15). A zero peak gives 0.
            int topValueInt = (int) topValue;
            if (topValueInt == 0) {
                axisMaximum = (float) (Math.ceil(Math.abs(topValue * 100f / 5f)) * 5) / 100f;
            } else {
                axisMaximum = (float) (Math.ceil(Math.abs(topValue / 5f)) * 5);
            }

            axisMaximum = AppUtils.round(axisMaximum);

        } catch (JSONException ignored) { }
    }

}
