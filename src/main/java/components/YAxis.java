/*
 * A vertical axis whose side is fixed when it is built, with switches for where its labels sit and
 * whether the top label is drawn.
 */
package components;

public class YAxis extends AxisBase {

    public enum YAxisPosition { LEFT, RIGHT }

    public final YAxisPosition position;
    // 1: labels outside the content area
    public int labelPosition = 1;
    public boolean drawTopLabel = true;

    public YAxis(YAxisPosition position) {
        this.position = position;
    }
}
