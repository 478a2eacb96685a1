/*
 * Holds a single wrapped object, and each method casts it to the type it needs. The constructor
 * chosen therefore decides which methods can work. Calling a method whose cast does not match the
 * wrapped object throws ClassCastException.
 */
package menu;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import java.text.DecimalFormat;
import java.util.HashMap;

import formatter.LabelFormatter;
import host.Host;
import host.HostRecord;
import overlay.OverlayHost;

public class ObjectWrapper implements OverlayHost, LabelFormatter {

    public Object wrapped;

    public ObjectWrapper(int type) {
        // 5 时作为数值格式化器，其余情况为 HashMap
        if (type != 5) {
            this.wrapped = new HashMap<>();
            return;
        }
        // Two fixed decimals with no grouping: 3.14159 gives "3.14", 0.5 gives "0.50", and 1234.5
        // gives "1234.50".
        this.wrapped = new DecimalFormat("##0.00");
    }

    public ObjectWrapper(ViewGroup viewGroup) {
        this.wrapped = viewGroup.getOverlay();
    }

    public ObjectWrapper(Host.Entry entry) {
        this.wrapped = entry;
    }

    public ObjectWrapper(Object object) {
        // Null is rejected here, unlike in the other constructors.
        if (object == null)
            throw new IllegalArgumentException("Wrapped Object can not be null.");

        this.wrapped = object;
    }

    @Override
    public final void removeFromOverlay(View overlayView) {
        ((ViewGroupOverlay) wrapped).remove(overlayView);
    }

    @Override
    public final String formatValue(float value) {
        if (value == 0.0f)
            return "";
        return ((DecimalFormat) wrapped).format(value);
    }

    public final void refresh() {
        ((HostRecord) wrapped).owner.update();
    }
}
