package components;

/**
 * Position is a plain number code, 2 by default, unlike YAxis's enum.
 */
public class XAxis extends AxisBase {
    public float granularity = 1f;
    public boolean granularityEnabled = false;
    // 2: labels under the bars
    public int position = 2;
}
