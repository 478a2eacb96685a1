package components;

import java.text.DecimalFormat;
import java.util.ArrayList;

import formatter.LabelFormatter;

/**
 * The range, the labels and the lines of a chart axis.
 */
public class AxisBase extends ComponentBase {
    public LabelFormatter valueFormatter = new LabelFormatter() {
        @Override
        public String formatValue(float value) {
            // "##0.##" keeps at most two decimals, so 3.456 shows as 3.46 and 2.0 as 2.
            return new DecimalFormat("##0.##").format(value);
        }
    };
    public boolean drawGridLines = true;
    public boolean drawAxisLine = true;
    public ArrayList<LimitLine> limitLines = new ArrayList<>();
    public boolean customAxisMin = false;
    public boolean customAxisMax = false;
    public float axisMaximum = 0f;
    public float axisMinimum = 0f;
    public float axisRange = 0f;
    // the values where labels and grid lines stand
    public float[] entries = new float[0];
    public int entryCount = 0;

    /**
     * The index must be below entries.length; entries starts empty, so this throws until
     * computeAxis fills it.
     */
    public String getFormattedLabel(int index) {
        return valueFormatter.formatValue(entries[index]);
    }
}
