package utils;

/**
 * Turns chart values into pixels of the content area.
 */
public class Transformer {

    public final ViewPortHandler viewPortHandler;
    /**
     * The ranges start at 1 so values can be mapped before prepareMatrix without dividing by zero.
     */
    public float xMin, xRange = 1f, yMin, yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    public void prepareMatrix(float xMin, float xRange, float yMin, float yRange) {
        this.xMin = xMin;
        this.xRange = xRange;
        this.yMin = yMin;
        this.yRange = yRange;
    }

    /**
     * Replaces each (x, y) pair of values by its pixel position.
     */
    public void valuesToPixels(float[] points) {
        // An odd last element is left as it is.
        for (int i = 0; i + 1 < points.length; i += 2) {
            points[i] = viewPortHandler.contentRect.left + (points[i] - xMin) / xRange * viewPortHandler.contentRect.width();
            // Screen y grows downward, so values are measured up from the bottom: yMin maps to
            // bottom, and yMin + yRange maps to top.
            points[i + 1] = viewPortHandler.contentRect.bottom - (points[i + 1] - yMin) / yRange * viewPortHandler.contentRect.height();
        }
    }
}
