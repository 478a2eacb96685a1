/*
 * Exercises the water-usage screen inside MainHome: the chart and period tabs, the consumption and
 * per-capita figures, the comment and arrow, the fee estimate, the member-count dialog, and the
 * drawn chart. Two tests log in through MeterPortal first. The rest open the screen without it,
 * replace the fragment's usageData with seven days of a fixed daily value, and call the static
 * updateChartView and updateEstimatedFee to redraw. MeterPortal is stopped after every test.
 */
package hk.gov.zalnomex.amr.ui.waterusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import data.BarDataSet;
import hk.gov.zalnomex.amr.MainHome;
import hk.gov.zalnomex.amr.MainHomeTest;
import hk.gov.zalnomex.amr.MeterPortalJobsTest;
import hk.gov.zalnomex.amr.R;
import meterportal.MeterPortal;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class WaterUsageFragmentTest {

    MainHome home;

    @After
    public void stopStandIn() {
        MeterPortal.stop();
    }

    WaterUsageFragment open() throws Exception {
        home = MainHomeTest.open(R.id.navigation_waterusage);
        MeterPortalJobsTest.awaitRequests();
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The fragment is the first child of the nav host fragment's child manager, not of
        // MainHome's own manager.
        return (WaterUsageFragment) host.getChildFragmentManager().getFragments().get(0);
    }

    /** The screen without a server, fed with seven days of the given daily usage. */
    WaterUsageFragment openWithSevenDays(double daily) throws Exception {
        WaterUsageFragment fragment = open();
        StringBuilder d7 = new StringBuilder();
        // Builds entries dated 01/12 to 07/12 in the form {"date":"0N/12","value":daily}. With
        // daily 0.1, the first entry is {"date":"01/12","value":0.1}.
        for (int i = 0; i < 7; i++) {
            d7.append(i == 0 ? "" : ",").append("{\"date\":\"0").append(i + 1).append("/12\",\"value\":").append(daily).append("}");
        }
        // Replaces whatever open loaded with a D7 array only.
        fragment.usageData = new JSONObject("{\"D7\":[" + d7 + "]}");
        // Redraws the chart and then the fee estimate from the new data.
        WaterUsageFragment.updateChartView(fragment);
        fragment.updateEstimatedFee();
        return fragment;
    }

    static List<Float> bars(WaterUsageFragment fragment) {
        List<Float> values = new ArrayList<>();
        for (data.BarEntry entry : fragment.barChart.data.dataSets.get(0).entries) {
            values.add(entry.y);
        }
        return values;
    }

    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Searches depth-first, returning the first EditText found in child order, or null if the
        // tree has none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void opensOnTheSevenDaysOfTheStandInsData() throws Exception {
        MeterPortal.start();
        MeterPortalJobsTest.login("alice", "secret123");

        WaterUsageFragment fragment = open();

        // Tab 3 is the seven-day tab, selected on open.
        assertEquals(3, fragment.tabLayout.getSelectedTabPosition());
        assertEquals(home.getString(R.string.water_usage_bar_title_7_days), fragment.barChartTitle.getText().toString());
        assertEquals(7, bars(fragment).size());
        for (float value : bars(fragment)) {
            assertEquals(0.43f, value, 0.0001f);
        }
        // Seven days of 0.43 sum to 3.01, and 3.01 over 7 days gives the per-capita 0.43 shown
        // with two decimals.
        assertEquals("3.01 " + home.getString(R.string.water_usage_sum_of_water_consumption_values_unit),
                fragment.waterConsumptionValue.getText().toString());
        assertEquals("0.43", fragment.perCaptitaValue.getText().toString());
        assertEquals("188.98 " + home.getString(R.string.water_usage_estimated_fee_unit), fragment.estimatedFeeCost.getText().toString());
    }

    @Test
    public void aTabSwitchShowsItsPeriod() throws Exception {
        MeterPortal.start();
        MeterPortalJobsTest.login("alice", "secret123");
        WaterUsageFragment fragment = open();

        // Tab 4 switches to one day of 24 hourly bars; tab 0 later switches to 12 months.
        fragment.tabLayout.getTabAt(4).select();

        assertEquals(home.getString(R.string.water_usage_bar_title_a_day), fragment.barChartTitle.getText().toString());
        assertEquals(home.getString(R.string.water_usage_sum_of_water_consumption_24_hours), fragment.waterConsumptionTitle.getText().toString());
        assertEquals(24, bars(fragment).size());
        assertEquals("0.43 " + home.getString(R.string.water_usage_sum_of_water_consumption_values_unit),
                fragment.waterConsumptionValue.getText().toString());
        // The one-day axis tops out at 0.05, and the average is 0.13 spread over 24 hours, about
        // 0.0054.
        assertEquals(0.05f, fragment.barChart.getAxisLeft().axisMaximum, 0.0001f);
        assertEquals(0.13f / 24f, fragment.averageValue, 0.0001f);

        fragment.tabLayout.getTabAt(0).select();

        assertEquals(12, bars(fragment).size());
        assertEquals(home.getString(R.string.water_usage_bar_title_12_months), fragment.barChartTitle.getText().toString());
    }

    @Test
    public void theCommentFollowsThePerCapitaThresholds() throws Exception {
        // Each row holds the daily value, per-capita text, comment string, colour and arrow angle.
        // The angles fit -180 + 180 × value / 0.26: for example, 0.12 gives -180 + 83.08 = -96.92.
        // Since 0.5 is past 0.26, it sits at 0.
        Object[][] cases = {
                {0.12, "0.12", R.string.water_usage_daily_water_consumption_excessive_water_consumption_less, "#34c959", -96.92f},
                {0.14, "0.14", R.string.water_usage_daily_water_consumption_excessive_water_consumption_middle, "#dbb52c", -83.08f},
                {0.15, "0.15", R.string.water_usage_daily_water_consumption_excessive_water_consumption, "#fa4343", -76.15f},
                {0.5, "0.50", R.string.water_usage_daily_water_consumption_excessive_water_consumption, "#fa4343", 0f},
        };
        for (Object[] c : cases) {
            WaterUsageFragment fragment = openWithSevenDays((Double) c[0]);
            assertEquals(c[1], fragment.perCaptitaValue.getText().toString());
            assertEquals(home.getString((Integer) c[2]), fragment.dailyConsumptionComment.getText().toString());
            assertEquals(Color.parseColor((String) c[3]), fragment.dailyConsumptionComment.getCurrentTextColor());
            // the arrow turns from -180 degrees (no usage) to 0 (twice the daily base rate or more)
            assertEquals((Float) c[4], fragment.currentRotation, 0.01f);
        }
    }

    @Test
    public void theFeeFollowsItsTiers() throws Exception {
        // Pairs of daily usage and expected fee. The fee is printed as a float, so no fee shows as
        // "0.0".
        double[][] cases = {{0.05, 0.0}, {0.2, 51.28}, {0.4, 165.44}, {0.6, 350.92}};
        for (double[] c : cases) {
            WaterUsageFragment fragment = openWithSevenDays(c[0]);
            assertEquals((float) c[1] + " " + home.getString(R.string.water_usage_estimated_fee_unit),
                    fragment.estimatedFeeCost.getText().toString());
        }
        WaterUsageFragment fragment = openWithSevenDays(0.6);
        // At 0.6 per day, the comparison text fills its ___ placeholder with 159.92 and is read
        // with its markup removed; at 0.4 it stays empty.
        String more = home.getString(R.string.water_usage_estimated_fee_comparision_neg).replace("___", "159.92");
        assertEquals(android.text.Html.fromHtml(more).toString(), fragment.estimatedFeeCompare.getText().toString());
        assertEquals("", openWithSevenDays(0.4).estimatedFeeCompare.getText().toString());
    }

    @Test
    public void theMemberCountIsAskedKeptAndRedrawnWithoutRecreatingMainHome() throws Exception {
        WaterUsageFragment fragment = openWithSevenDays(0.43);

        fragment.memberCountLayout.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = editText(dialog.getWindow().getDecorView());
        // The field is expected to take digits only and at most two of them. "x" and the append
        // that would make "425" are both refused whole, leaving "4"; appending "2" then makes 42.
        input.setText("4");
        input.append("x");
        input.append("25");
        assertEquals("4", input.getText().toString());
        input.append("2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming saves the count under NUM_OF_MEMBER, sets AppUtils.memberCount and divides
        // the per-capita figure: 0.43 / 42 ≈ 0.0102, shown as 0.01.
        assertEquals(42, home.getSharedPreferences("WSD_USER_PREFERENCE", Context.MODE_PRIVATE).getInt("NUM_OF_MEMBER", 0));
        assertEquals(42, AppUtils.memberCount);
        assertEquals("42", fragment.memberCountText.getText().toString());
        assertEquals("0.01", fragment.perCaptitaValue.getText().toString());
        // The same view is still in MainHome, so the redraw happened without recreating it.
        assertSame(fragment.memberCountText, home.findViewById(R.id.edittxt_num_of_member));

        fragment.memberCountLayout.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // An empty entry is confirmed, and the per-capita figure returns to 0.43, the value for
        // one member.
        editText(dialog.getWindow().getDecorView()).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.43", fragment.perCaptitaValue.getText().toString());
    }

    @Test
    public void theChartDrawsTheBarsAndTheAverageLine() throws Exception {
        WaterUsageFragment fragment = openWithSevenDays(0.1);
        // The last day is lowered to 0.05, so one bar differs in height.
        fragment.usageData.getJSONArray("D7").getJSONObject(6).put("value", 0.05);
        WaterUsageFragment.updateChartView(fragment);
        // Advances the main looper six seconds so delayed work posted for the chart has run before
        // it is laid out at 800 by 400 and drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        fragment.barChart.layout(0, 0, 800, 400);

        final List<RectF> rects = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        final List<RectF> dashedLines = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        // Records rectangles with their paint colours, texts, and the bounds of paths drawn with a
        // path effect, which here is the dashed average line. Nothing is actually drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                rects.add(new RectF(left, top, right, bottom));
                colors.add(paint.getColor());
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                if (paint.getPathEffect() != null) {
                    RectF bounds = new RectF();
                    path.computeBounds(bounds, true);
                    dashedLines.add(bounds);
                }
            }
        };
        fragment.barChart.draw(canvas);

        RectF content = fragment.barChart.viewPortHandler.contentRect;
        float axisMaximum = fragment.barChart.getAxisLeft().axisMaximum;
        int barColor = home.getColor(R.color.water_usage_bar_chart_bar);
        int shadowColor = home.getColor(R.color.water_usage_bar_chart_bar_bg);
        // Two rectangles per day, in day order: a full-height background, then the bar.
        assertEquals(14, rects.size());
        for (int i = 0; i < 7; i++) {
            RectF shadow = rects.get(2 * i);
            RectF bar = rects.get(2 * i + 1);
            assertEquals(shadowColor, (int) colors.get(2 * i));
            assertEquals(barColor, (int) colors.get(2 * i + 1));
            assertEquals(content.top, shadow.top, 0.01f);
            // Each bar is centred in its seventh of the content width: i = 0 at left + width / 14,
            // and i = 6 at left + 13 × width / 14.
            assertEquals(content.left + (i + 0.5f) / 7f * content.width(), bar.centerX(), 0.01f);
            float value = i == 6 ? 0.05f : 0.1f;
            // Bar height scales the value against axisMaximum, so a value at half the maximum
            // reaches halfway up.
            assertEquals(content.bottom - value / axisMaximum * content.height(), bar.top, 0.01f);
            assertEquals(content.bottom, bar.bottom, 0.01f);
        }
        assertTrue(texts.containsAll(java.util.Arrays.asList("0.10", "0.05", "01/12", "07/12")));
        assertEquals(1, dashedLines.size());
        // The single dashed line spans the content width at the height of averageValue.
        assertEquals(content.bottom - fragment.averageValue / axisMaximum * content.height(), dashedLines.get(0).top, 0.01f);
        assertEquals(content.left, dashedLines.get(0).left, 0.01f);
        assertEquals(content.right, dashedLines.get(0).right, 0.01f);
    }
}
