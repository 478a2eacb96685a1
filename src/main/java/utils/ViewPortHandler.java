package utils;

import android.graphics.RectF;

/**
 * The area of the chart that the values are drawn in.
 */
public class ViewPortHandler {
    /**
     * Starts at 0,0,0,0, so until it is set every value maps onto one corner.
     */
    public final RectF contentRect = new RectF();
}
