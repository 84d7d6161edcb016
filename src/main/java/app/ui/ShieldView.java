/*
 * Draws a shield emblem on a 100-unit square scaled to fit the view. onSizeChanged builds the
 * radial background gradient. onAttachedToWindow animates sweepAngle from 40 to 285 over 1200 ms
 * through GaugeAnimatorListener, but only when motion is enabled. onDetachedFromWindow cancels
 * that animation. onDraw paints the glow, two rings, the swept arc, the shield outline with its
 * check mark, and a small dot.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

/**
 * The animated shield drawn on the decorative blocking gauge.
 */
public final class ShieldView extends View {
    public final ThemeViews theme;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public final RectF bounds = new RectF();
    public RadialGradient gradient;
    public ValueAnimator animator;
    /**
     * 285 is also the end value of the animation, so with motion off the arc is drawn complete at
     * once.
     */
    public float sweepAngle = 285;

    public ShieldView(Activity activity) {
        super(activity);
    theme = new ThemeViews(activity);
    // Decorative only, so it is hidden from accessibility services.
    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Returning early leaves animator null, which onDetachedFromWindow checks for.
    if (!FeedbackSounds.motionEnabled(getContext())) return;
    animator = ValueAnimator.ofFloat(40, 285);
    animator.setDuration(1200);
    animator.addUpdateListener(new GaugeAnimatorListener(this));
    animator.start();
    }

    @Override
    public final void onDetachedFromWindow() {
    if (animator != null) animator.cancel();
    super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // For example, a 300x200 view gives scale 2, and the translate below shifts the 200x200
    // drawing 50 px right to centre it.
    float scale = Math.min(getWidth(), getHeight()) / 100f;
    canvas.save();
    paint.setStyle(Paint.Style.FILL);
    paint.setShader(gradient);
    canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    // The shader is cleared so the strokes that follow use plain colours rather than the gradient.
    paint.setShader(null);
    canvas.translate((getWidth() - 100 * scale) / 2f, (getHeight() - 100 * scale) / 2f);
    canvas.scale(scale, scale);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(0.8f);
    paint.setColor(theme.trackColor);
    canvas.drawCircle(50, 50, 43, paint);
    canvas.drawCircle(50, 50, 36, paint);
    paint.setColor(theme.textColor);
    paint.setStrokeWidth(2f);
    bounds.set(7, 7, 93, 93);
    // Angles run clockwise from three o'clock, so -105 starts 15 degrees left of top. A full 285
    // sweep ends at 180, nine o'clock.
    canvas.drawArc(bounds, -105, sweepAngle, false, paint);
    path.reset();
    path.moveTo(50, 25);
    path.lineTo(69, 33);
    path.lineTo(69, 51);
    path.cubicTo(69, 63, 59, 72, 50, 77);
    path.cubicTo(40, 72, 31, 63, 31, 51);
    path.lineTo(31, 33);
    path.close();
    paint.setStrokeWidth(2.4f);
    canvas.drawPath(path, paint);
    canvas.drawLine(41, 49, 48, 56, paint);
    canvas.drawLine(48, 56, 60, 42, paint);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(81, 21, 2.5f, paint);
    canvas.restore();
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    // Math.max keeps the radius at least 1, since RadialGradient rejects a radius that is not
    // positive, as with a zero-size view.
    float radius = Math.max(1, Math.min(width, height) / 2f);
    // Null positions spread the three colours evenly, fading from alpha 35 at the centre through 8
    // to 0 at the edge.
    gradient = new RadialGradient(width / 2f, height / 2f, radius,
        new int[] {
            Theme.withAlpha(theme.textColor, 35),
            Theme.withAlpha(theme.textColor, 8),
            Theme.withAlpha(theme.textColor, 0)
        },
        null,
        Shader.TileMode.CLAMP);
    }
}
