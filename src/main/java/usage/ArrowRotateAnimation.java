package usage;

import android.view.animation.RotateAnimation;

/**
 * Turns the per-capita arrow about its centre.
 */
public final class ArrowRotateAnimation extends RotateAnimation {

    public ArrowRotateAnimation(float fromDegrees, float toDegrees) {
        // The pivot at 0.5 of the view's own width and height is its centre.
        super(fromDegrees, toDegrees, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 0.5f);
    }
}
