package formatter;

/**
 * Labels value i with the i-th label, and an index outside the labels with nothing.
 */
public final class IndexLabelFormatter implements LabelFormatter {

    public final String[] labels;

    public IndexLabelFormatter(String[] labels) {
        this.labels = labels;
    }

    @Override
    public final String formatValue(float value) {
        // Rounds to the nearest index: 2.4 and 1.6 both give labels[2], and -0.6 gives "".
        int index = Math.round(value);
        return index >= 0 && index < labels.length ? labels[index] : "";
    }
}
