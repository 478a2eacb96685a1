package formatter;

/**
 * Turns a chart value into its label.
 */
public interface LabelFormatter {
    /**
     * A single method, so an anonymous class or a lambda can implement it.
     */
    String formatValue(float value);
}
