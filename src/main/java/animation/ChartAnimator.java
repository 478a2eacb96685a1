package animation;

import android.animation.ValueAnimator;

/**
 * The phases of the chart's animation; ObjectAnimator sets them by name.
 */
public class ChartAnimator {
    public final ValueAnimator.AnimatorUpdateListener listener;
    public float phaseX = 1f;
    public float phaseY = 1f;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        // Keeps the listener so the animators driving the phases can report each frame.
        this.listener = listener;
    }

    /**
     * ObjectAnimator finds these setters by name, so renaming them breaks animating phaseX and
     * phaseY.
     */
    public void setPhaseX(float phaseX) {
        this.phaseX = phaseX;
    }

    public void setPhaseY(float phaseY) {
        this.phaseY = phaseY;
    }
}
