/*
 * Helpers that turn dp into pixels and measure the height of a piece of text.
 */
package utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

public final class ViewUtils {

    public static float dpToPx(float dp) {
        // Uses the system display density, so 5 dp becomes 10 px at a density of 2.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int textHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The height of the drawn text's bounds, which is smaller than the font's full line
        // height.
        return bounds.height();
    }
}
