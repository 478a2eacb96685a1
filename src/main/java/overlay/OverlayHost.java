/*
 * Something that can take a view back off its overlay.
 */
package overlay;

import android.view.View;

public interface OverlayHost {
    void removeFromOverlay(View overlayView);
}
