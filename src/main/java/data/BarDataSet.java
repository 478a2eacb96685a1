/*
 * One bar series: its entries, its colour list, its shadow colour, its border width, and whether
 * and how each bar's value is written as text.
 */
package data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import formatter.LabelFormatter;

/**
 * The bars of one series and how they are drawn.
 */
public class BarDataSet {
    /**
     * Stored as passed and not copied, so later changes to the caller's list are seen here.
     */
    public final List<BarEntry> entries;
    /**
     * Starts with one colour, in a list that can be changed or added to.
     */
    public List<Integer> colors = new ArrayList<>(Collections.singletonList(Color.rgb(140, 234, 255)));
    public int barShadowColor = Color.rgb(215, 215, 215);
    public float barBorderWidth = 0f;
    public boolean drawValues = false;
    /**
     * Stays null until setValueFormatter is called.
     */
    public LabelFormatter valueFormatter;

    public BarDataSet(List<BarEntry> entries) {
        this.entries = entries;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setValueFormatter(LabelFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
