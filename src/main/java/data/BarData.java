/*
 * Groups the bar series of one chart, copied from the arguments into a list that can grow.
 */
package data;

import java.util.ArrayList;
import java.util.Arrays;

public class BarData {
    public final ArrayList<BarDataSet> dataSets;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }
}
