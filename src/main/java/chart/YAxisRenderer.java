/*
 * Draws a chart's value axis onto an Android Canvas: its text labels, its edge line, horizontal
 * grid lines, and limit lines with optional captions. Axis entries from the YAxis are written into
 * a reused positions array, then mapped to pixel y values by the Transformer. Every drawing method
 * places its text or lines against the view-port content rectangle. Grid and limit-line drawing
 * clip the canvas to that rectangle, grown slightly vertically, and restore the canvas afterwards.
 * Each drawing method sets the paint attributes it relies on before drawing.
 */
package chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;

import components.LimitLine;
import components.YAxis;
import utils.Transformer;
import utils.ViewPortHandler;
import utils.ViewUtils;

public class YAxisRenderer extends AxisRendererBase {

    public YAxis axis;
    public Path gridPath = new Path();
    public RectF clipBounds = new RectF();
    /**
     * Interleaved x,y pairs, one pair per axis entry. Only the odd slots are filled from entries,
     * and only they are read back, as pixel y values. The array is reused between calls and
     * replaced only when the entry count changes.
     */
    public float[] gridPositions = new float[2];
    public Path limitPath = new Path();
    /**
     * A single x,y pair reused for converting each limit line's value to pixels.
     */
    public float[] limitPositions = new float[2];
    public RectF limitClipBounds = new RectF();
    public Paint limitPaint;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);

        this.axis = yAxis;

        // Paints are configured only when a view-port handler is present, so limitPaint stays null
        // otherwise.
        if (this.viewPortHandler != null) {
            labelPaint.setColor(Color.BLACK);
            labelPaint.setTextSize(ViewUtils.dpToPx(10f));
            limitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            limitPaint.setColor(Color.GRAY);
            limitPaint.setStrokeWidth(1f);
            limitPaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Copies the content rectangle into the reused field and grows it by 1 px above and below. A
     * grid line lying exactly on the top or bottom edge is then not cut in half by the clip.
     */
    public RectF getClipBounds() {
        clipBounds.set(viewPortHandler.contentRect);
        clipBounds.inset(0, -1);
        return clipBounds;
    }

    /**
     * draws the axis labels to the screen
     *
     * @param canvas the canvas to draw on
     */
    public void drawLabels(Canvas canvas) {

        // A disabled axis draws no labels at all.
        if (!axis.enabled)
            return;

        float[] positions = computeGridPositions();

        labelPaint.setTypeface(null);
        labelPaint.setTextSize(axis.textSize);
        labelPaint.setColor(Color.BLACK);

        float xoff = axis.xOffset; //左右边距
        // Moves the baseline down so the text sits roughly centred on its grid line. For example,
        // a text height of 25 px gives 10 px, plus the axis yOffset.
        float yoff = ViewUtils.textHeight(labelPaint, "A") / 2.5f + axis.yOffset; //上下偏移

        YAxis.YAxisPosition pos = axis.position;
        int labelPosition = axis.labelPosition;
        float xPos;

        //labelPosition 为 1 时标签画在内容区外侧
        if (pos == YAxis.YAxisPosition.LEFT) {
            // Left axis with outside labels: the text is right-aligned, so it ends xoff px left of
            // the content area. Otherwise it starts xoff px inside the area.
            if (labelPosition == 1) {
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                xPos = viewPortHandler.contentRect.left - xoff;
            } else {
                labelPaint.setTextAlign(Paint.Align.LEFT);
                xPos = viewPortHandler.contentRect.left + xoff;
            }
        } else {
            // The right axis mirrors the left case: outside labels start beyond the right edge,
            // and inside labels end before it.
            if (labelPosition == 1) {
                labelPaint.setTextAlign(Paint.Align.LEFT);
                xPos = viewPortHandler.contentRect.right + xoff;
            } else {
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                xPos = viewPortHandler.contentRect.right - xoff;
            }
        }
        //xPos is x position
        //positions holds the y positions
        drawLabelStrings(canvas, xPos, positions, yoff);
    }
    /**
     * Draws one label per axis entry at the fixed x. The y value is read from the odd slot of
     * entry i, so positions must hold at least entryCount pairs, as computeGridPositions
     * guarantees.
     */
    public void drawLabelStrings(Canvas canvas, float fixedPosition, float[] positions, float offset) {
        // draw
        for (int i = 0; i < axis.entryCount; i++) {
            //获取标签文字
            String label = axis.getFormattedLabel(i);
            if (!axis.drawTopLabel && i >= axis.entryCount - 1) //不画顶部标签时跳过最后一个
                return;
            canvas.drawText(label, fixedPosition,
                    positions[i * 2 + 1] + offset,//y值＝positions[i*2+1]+offset 这个offset保证能显示完全
                    labelPaint);
        }
    }

    /**
     * @return a float array of current grid positions
     */
    public float[] computeGridPositions() {
        // Reallocates only when the entry count has changed. Five entries need ten slots.
        if (gridPositions.length != axis.entryCount * 2)
            gridPositions = new float[axis.entryCount * 2];

        float[] positions = gridPositions;
        // Steps over pairs: entry i/2 goes into slot i+1. The even x slots are not written here.
        for (int i = 0; i < positions.length; i += 2) {
            positions[i + 1] = axis.entries[i / 2]; //奇数位存放 y 值
        }
        transformer.valuesToPixels(positions); //计算yAxis的像素坐标
        return positions;
    }

    /**
     * Appends one horizontal segment across the full content width at the pixel y of the pair
     * starting at even index i. It does not reset p, so the caller must reset it between lines.
     */
    public Path gridLinePath(Path p, int i, float[] positions) {
        p.moveTo(viewPortHandler.contentRect.left, positions[i + 1]);
        p.lineTo(viewPortHandler.contentRect.right, positions[i + 1]);
        return p;
    }

    public void drawAxisLine(Canvas canvas) {

        // Nothing is drawn when the axis is disabled or its line is turned off.
        if (!axis.enabled || !axis.drawAxisLine)
            return;

        axisLinePaint.setColor(Color.GRAY);
        axisLinePaint.setStrokeWidth(1f);

        // The line runs the full content height along the edge on the axis's side.
        if (axis.position == YAxis.YAxisPosition.LEFT) {
            canvas.drawLine(viewPortHandler.contentRect.left, viewPortHandler.contentRect.top, viewPortHandler.contentRect.left, viewPortHandler.contentRect.bottom, axisLinePaint);
        } else {
            canvas.drawLine(viewPortHandler.contentRect.right, viewPortHandler.contentRect.top, viewPortHandler.contentRect.right, viewPortHandler.contentRect.bottom, axisLinePaint);
        }
    }

    /**
     * Draws the grid lines belonging to the axis.
     */
    public final void drawGridLines(Canvas canvas) {

        if (!axis.enabled)
            return;

        if (axis.drawGridLines) {

            // Saves the canvas state before clipping so the clip can be undone by restoreToCount
            // below.
            int clipRestoreCount = canvas.save();
            canvas.clipRect(getClipBounds());

            float[] positions = computeGridPositions();

            gridPaint.setColor(Color.GRAY);
            gridPaint.setStrokeWidth(1);
            gridPaint.setPathEffect(null);

            Path gridLinePath = gridPath;
            gridLinePath.reset();

            // Each line is drawn as its own path, and the path is reset after each one so the next
            // draw holds only one segment.
            for (int i = 0; i < positions.length; i += 2) {
                canvas.drawPath(gridLinePath(gridLinePath, i, positions), gridPaint);
                gridLinePath.reset();
            }
            canvas.restoreToCount(clipRestoreCount);
        }
    }


    /**
     * draws the LimitLines associated with this axis to the screen
     *
     * @param canvas the canvas to draw on
     */
    public void drawLimitLines(Canvas canvas) {

        ArrayList<LimitLine> limitLines = axis.limitLines;

        if (limitLines == null || limitLines.size() <= 0) // 界限线为空，直接返回
            return;

        // The pair is cleared once before the loop. After that, only the y slot is set again for
        // each line.
        float[] position = this.limitPositions;
        position[0] = 0;
        position[1] = 0;

        Path limitPath = this.limitPath;
        limitPath.reset();

        // Disabled lines are skipped. Each enabled line saves and restores the canvas on its own.
        for (int i = 0; i < limitLines.size(); i++) {
            LimitLine l = limitLines.get(i);

            if (!l.enabled) //不显示的 limit Line 跳过
                continue;

            int clipRestoreCount = canvas.save(); //恢复状态，界限线不能超出图表范围
            // The clip grows 2 px above and below, matching the 2 px stroke, so a limit line on
            // the top or bottom edge stays whole.
            limitClipBounds.set(viewPortHandler.contentRect);
            limitClipBounds.inset(0, -2f);
            canvas.clipRect(limitClipBounds);

            limitLinePaint.setStyle(Paint.Style.STROKE);
            limitLinePaint.setColor(l.lineColor);
            limitLinePaint.setStrokeWidth(2);
            limitLinePaint.setPathEffect(l.pathEffect);

            position[1] = l.limit;//返回水平线的 Y 坐标
            transformer.valuesToPixels(position);//将 Y 坐标转换为像素坐标

            //画界限线
            limitPath.moveTo(viewPortHandler.contentRect.left, position[1]);
            limitPath.lineTo(viewPortHandler.contentRect.right, position[1]);
            canvas.drawPath(limitPath, limitLinePaint);

            // Resetting the path keeps later limit lines from redrawing this line's segment.
            limitPath.reset();

            String label = l.label;

            // if drawing the limit-value label is enabled
            if (label != null && !label.equals("")) {

                limitLinePaint.setStyle(l.textStyle);
                limitLinePaint.setPathEffect(null);
                limitLinePaint.setColor(Color.BLACK);
                limitLinePaint.setTypeface(null);
                limitLinePaint.setStrokeWidth(0.5f);
                limitLinePaint.setTextSize(l.textSize);

                final float labelLineHeight = ViewUtils.textHeight(limitLinePaint, label);
                float xOffset = ViewUtils.dpToPx(4f) + l.xOffset;
                // The vertical gap is 2 px plus the caption height plus the line's own yOffset.
                float yOffset = 2f + labelLineHeight + l.yOffset;

                int labelLinePos = l.labelPosition;
                Paint.Align paintTextAlign = null;
                float shiftX = 0;
                float shiftY = 0;
                //3、4 靠右对齐；3、1 画在线的上方
                if (labelLinePos == 4 || labelLinePos == 3) {
                    paintTextAlign = Paint.Align.RIGHT;
                    shiftX = viewPortHandler.contentRect.right - xOffset;

                } else {
                    paintTextAlign = Paint.Align.LEFT;
                    shiftX = viewPortHandler.contentRect.left + xOffset;
                }
                limitLinePaint.setTextAlign(paintTextAlign);
                // Above the line (1 or 3), the baseline lands at lineY - 2 - l.yOffset. Below it,
                // the baseline is at lineY + 2 + height + l.yOffset. For example, with the line at
                // y 300, a height of 20 and a yOffset of 0, these give 298 and 322.
                if (labelLinePos == 1 || labelLinePos == 3) {
                    shiftY = position[1] - yOffset + labelLineHeight;
                } else {
                    shiftY = position[1] + yOffset;
                }
                canvas.drawText(label, shiftX, shiftY, limitLinePaint);

            }

            // Undoes this line's clip before the next limit line sets its own.
            canvas.restoreToCount(clipRestoreCount);

        }
    }
}
