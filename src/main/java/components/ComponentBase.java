package components;

import utils.ViewUtils;

/**
 * What every part of the chart has: whether it is shown, its offsets and its text size.
 */
public class ComponentBase {
    public boolean enabled = true;
    /**
     * Pixel values, converted from dp once when each component is built.
     */
    public float xOffset = ViewUtils.dpToPx(5f);
    public float yOffset = ViewUtils.dpToPx(5f);
    public float textSize = ViewUtils.dpToPx(10f);
}
