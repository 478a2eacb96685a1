package chart;

import android.graphics.Paint;

import components.AxisBase;
import utils.Transformer;
import utils.ViewPortHandler;

/**
 * What the axis renderers share: the view port, the transformer, the paints, and the axis entries.
 */
public class AxisRendererBase {

    /**
     * Must stay at least 2, since computeAxis divides by LABEL_COUNT - 1.
     */
    public static final int LABEL_COUNT = 6;

    public final ViewPortHandler viewPortHandler;
    public final Transformer transformer;
    public final AxisBase axisBase;
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint axisLinePaint = new Paint();
    public final Paint gridPaint = new Paint();
    public final Paint limitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AxisRendererBase(ViewPortHandler viewPortHandler, Transformer transformer, AxisBase axis) {
        this.viewPortHandler = viewPortHandler;
        this.transformer = transformer;
        this.axisBase = axis;
    }

    /**
     * Spreads the axis entries evenly from its minimum to its maximum.
     */
    public void computeAxis() {
        // Six entries leave five gaps: a range of 0 to 100 gives step 20 and entries 0, 20, 40,
        // 60, 80, 100. Equal minimum and maximum give six identical entries.
        float step = (axisBase.axisMaximum - axisBase.axisMinimum) / (LABEL_COUNT - 1);
        axisBase.entryCount = LABEL_COUNT;
        axisBase.entries = new float[LABEL_COUNT];
        for (int i = 0; i < LABEL_COUNT; i++) {
            axisBase.entries[i] = axisBase.axisMinimum + step * i;
        }
    }
}
