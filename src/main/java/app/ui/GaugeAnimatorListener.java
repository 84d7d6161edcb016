/*
 * Copies each animated value into the shield view's sweep angle and requests a redraw, so the arc
 * drawn in onDraw grows frame by frame.
 */
package app.ui;

import android.animation.ValueAnimator;

public final class GaugeAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final ShieldView view;

    public GaugeAnimatorListener(ShieldView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        view.sweepAngle = (Float) valueAnimator.getAnimatedValue();
        view.invalidate();
    }
}
