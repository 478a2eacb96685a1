/*
 * Stand-in for the BarChart view of the MPAndroidChart library, which no registry here serves.
 * A small working View, written for this project: it draws the bars with their shadows and value
 * labels, the x labels and the left axis (through the project's chart.YAxisRenderer), and grows
 * the bars by its animator's phaseY. Only what the app calls is here.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import animation.ChartAnimator;
import chart.YAxisRenderer;
import components.ComponentBase;
import components.XAxis;
import components.YAxis;
import data.BarData;
import data.BarDataSet;
import data.BarEntry;
import utils.Transformer;
import utils.ViewPortHandler;
import utils.ViewUtils;

/**
 * Draws only the bars, value labels, x labels and left axis, and handles no touch; unlike
 * MPAndroidChart, it never draws the description, legend or right axis.
 */
public class BarChart extends View {

    /**
     * The bar width is fixed here, unlike the library, whose BarData defaults to 0.85 but lets
     * setBarWidth change it.
     */
    public static final float BAR_WIDTH = 0.85f;

    public final ChartAnimator animator = new ChartAnimator(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
        }
    });
    public final ComponentBase description = new ComponentBase();
    public final ComponentBase legend = new ComponentBase();
    public final XAxis xAxis = new XAxis();
    public final YAxis axisLeft = new YAxis(YAxis.YAxisPosition.LEFT);
    public final YAxis axisRight = new YAxis(YAxis.YAxisPosition.RIGHT);
    public final ViewPortHandler viewPortHandler = new ViewPortHandler();
    public final Transformer transformer = new Transformer(viewPortHandler);
    public final YAxisRenderer axisRendererLeft = new YAxisRenderer(viewPortHandler, axisLeft, transformer);
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public BarData data;
    public boolean drawBarShadow = false;
    public boolean scaleEnabled = true;
    public float extraLeftOffset = 0f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void setDrawBarShadow(boolean drawBarShadow) {
        this.drawBarShadow = drawBarShadow;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        // Only stored and never read, unlike the library, where it switches pinch zoom.
        this.scaleEnabled = scaleEnabled;
    }

    public void setExtraLeftOffset(float offset) {
        this.extraLeftOffset = ViewUtils.dpToPx(offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        int count = 0;
        for (BarDataSet set : data.dataSets) {
            count = Math.max(count, set.entries == null ? 0 : set.entries.size());
        }
        float labelRoom = axisLeft.enabled ? ViewUtils.dpToPx(40f) : 0f;
        viewPortHandler.contentRect.set(extraLeftOffset + labelRoom, axisLeft.textSize,
                getWidth() - ViewUtils.dpToPx(10f), getHeight() - xAxis.textSize - xAxis.yOffset);
        // Reset on each draw, so a maximum set on the axis is lost, unlike the library, which
        // keeps a custom maximum.
        xAxis.axisMaximum = count - 0.5f;
        if (!xAxis.customAxisMin) {
            xAxis.axisMinimum = -0.5f;
        }
        transformer.prepareMatrix(xAxis.axisMinimum, xAxis.axisMaximum - xAxis.axisMinimum,
                axisLeft.axisMinimum, axisLeft.axisMaximum - axisLeft.axisMinimum);
        axisRendererLeft.computeAxis();
        axisRendererLeft.drawGridLines(canvas);
        axisRendererLeft.drawAxisLine(canvas);

        textPaint.setTextSize(xAxis.textSize);
        for (BarDataSet set : data.dataSets) {
            drawBars(canvas, set);
        }
        if (xAxis.enabled && xAxis.position == 2) {
            float[] point = new float[2];
            for (int i = 0; i < count; i++) {
                point[0] = i;
                point[1] = axisLeft.axisMinimum;
                transformer.valuesToPixels(point);
                canvas.drawText(xAxis.valueFormatter.formatValue(i), point[0], point[1] + xAxis.yOffset + xAxis.textSize, textPaint);
            }
        }
        axisRendererLeft.drawLabels(canvas);
        axisRendererLeft.drawLimitLines(canvas);
    }

    private void drawBars(Canvas canvas, BarDataSet set) {
        if (set.entries == null) {
            return;
        }
        int drawn = (int) Math.ceil(set.entries.size() * animator.phaseX);
        for (int i = 0; i < drawn; i++) {
            BarEntry entry = set.entries.get(i);
            float left = entry.x - BAR_WIDTH / 2f;
            float right = entry.x + BAR_WIDTH / 2f;
            if (drawBarShadow) {
                float[] shadow = {left, axisLeft.axisMaximum, right, axisLeft.axisMinimum};
                transformer.valuesToPixels(shadow);
                barPaint.setColor(set.barShadowColor);
                canvas.drawRect(shadow[0], shadow[1], shadow[2], shadow[3], barPaint);
            }
            float[] corners = {left, entry.y * animator.phaseY, right, 0f};
            transformer.valuesToPixels(corners);
            barPaint.setColor(set.colors.get(i % set.colors.size()));
            canvas.drawRect(corners[0], corners[1], corners[2], corners[3], barPaint);
            if (set.drawValues && set.valueFormatter != null) {
                canvas.drawText(set.valueFormatter.formatValue(entry.y), (corners[0] + corners[2]) / 2f,
                        corners[1] - ViewUtils.dpToPx(4f), textPaint);
            }
        }
    }
}
