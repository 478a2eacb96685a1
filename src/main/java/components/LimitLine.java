package components;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * A line across the chart at a value of its axis.
 */
public class LimitLine extends ComponentBase {
    /**
     * Fixed once constructed, so moving a line to another value means a new LimitLine.
     */
    public final float limit;
    public int lineColor = Color.rgb(237, 91, 91);
    public DashPathEffect pathEffect = null;
    public String label = "";
    public Paint.Style textStyle = Paint.Style.FILL_AND_STROKE;
    // 3: label above the line, at the right
    public int labelPosition = 3;

    public LimitLine(float limit) {
        this.limit = limit;
    }
}
