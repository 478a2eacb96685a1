/*
 * Redraws the water usage chart each time the user picks a period tab.
 */
package usage;

import com.google.android.material.tabs.TabLayout;

import hk.gov.zalnomex.amr.ui.waterusage.WaterUsageFragment;

/**
 * Redraws the water usage of the selected period.
 */
public final class PeriodTabSelectedListener implements TabLayout.OnTabSelectedListener {

    public final WaterUsageFragment fragment;

    public PeriodTabSelectedListener(WaterUsageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // The tab itself is not passed on; the fragment redraws from its own state.
        WaterUsageFragment.updateChartView(fragment);
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Picking the tab that is already selected leaves the chart as it is.
     */
    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
