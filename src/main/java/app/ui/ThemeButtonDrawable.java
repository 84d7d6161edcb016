/*
 * Paints a rounded button background from a Theme palette, with a separate path for the palette
 * named glass. onStateChange records pressed, focused and enabled and redraws only when one of
 * them changes. draw then tints the fill toward the accent when pressed, thickens the stroke and
 * colors it with the accent when focused, and fades a disabled selectable button. The scale
 * argument is both the edge inset and the base stroke width, and it multiplies the corner radius.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class ThemeButtonDrawable extends Drawable {
  public final boolean dark;

  public final boolean selectable;

  public final Theme palette;

  public final float radius;

  public final float inset;

  /**
   * These view-state flags are changed only in onStateChange.
   */
  public boolean pressed;

  public boolean focused;

  /**
   * Starts true, so a drawable that never receives a state draws at full strength.
   */
  public boolean enabledState = true;

  public int alpha = 255;

  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public final RectF bounds = new RectF();

  /**
   * For example, scale 3 with radiusDp 12 gives a 3px inset on each side and a 36px corner radius.
   */
  public ThemeButtonDrawable(float scale, int radiusDp, boolean dark, Theme palette, boolean selectable) {

    this.inset = scale;
    this.radius = radiusDp * scale;
    this.dark = dark;
    this.palette = palette;
    this.selectable = selectable;
  }

  @Override
  public final void draw(Canvas canvas) {
    String themeName = palette.name;
    int midtone = palette.highlightAlt;
    boolean darkPalette = palette.dark;
    int highlight = palette.highlight;
    int background = palette.surface;
    int accent = palette.accent;
    if (themeName.equals("glass")) {
      Rect drawBounds = getBounds();
      bounds.set(drawBounds.left + inset, drawBounds.top + inset, drawBounds.right - inset,
              drawBounds.bottom - inset);
      // Nothing is drawn when the inset leaves no area, e.g. bounds 2px wide with an inset of 1.5
      // on both sides.
      if (bounds.width() <= 0 || bounds.height() <= 0) return;
      // The corner is capped at half the shorter side, e.g. a 36px radius on a 40px-tall button
      // becomes 20, which gives a pill shape.
      float corner = Math.min(radius, Math.min(bounds.width(), bounds.height()) / 2f);
      // A disabled selectable glass button uses 140/255 of the alpha, so 255 becomes 140;
      // non-selectable buttons ignore the enabled flag.
      int alpha = this.alpha * (enabledState || !selectable ? 255 : 140) / 255;

      // In light mode the glow is the surface blended toward white, by 0.10 on dark palettes and
      // 0.60 on others.
      int glow = dark ? highlight : Theme.blend(background, Color.WHITE, darkPalette ? .10f : .60f);
      int base = dark ? midtone : background;
      if (pressed) {
        glow = Theme.blend(glow, accent, .12f);
        base = Theme.blend(base, accent, .10f);
      }
      paint.setStyle(Paint.Style.FILL);
      paint.setAlpha(alpha);
      // Diagonal three-stop fill: glow at both corners and the base color at 70% along the
      // diagonal.
      paint.setShader(new LinearGradient(
          bounds.left,
          bounds.top,
          bounds.right,
          bounds.bottom,
          new int[] {
            Theme.withAlpha(glow, dark ? 250 : 238),
            Theme.withAlpha(base, dark ? 245 : 225),
            Theme.withAlpha(glow, dark ? 250 : 236)
          },
          new float[] {0f, .70f, 1f},
          Shader.TileMode.CLAMP));
      canvas.drawRoundRect(bounds, corner, corner, paint);
      // The top-left sheen is clipped to the rounded shape, and save/restore remove the clip
      // before the stroke is drawn.
      Path clip = new Path();
      clip.addRoundRect(bounds, corner, corner, Path.Direction.CW);
      canvas.save();
      canvas.clipPath(clip);
      // The radius is floored at 1 because RadialGradient rejects a radius that is not positive.
      paint.setShader(new RadialGradient(
          bounds.left + bounds.width() * .14f,
          bounds.top,
          Math.max(bounds.width() * .80f, 1f),
          new int[] {Theme.withAlpha(Color.WHITE, darkPalette ? 30 : 90), Color.TRANSPARENT},
          null,
          Shader.TileMode.CLAMP));
      canvas.drawRect(bounds, paint);
      canvas.restore();
      paint.setStyle(Paint.Style.STROKE);
      // The stroke is 1.2 times the inset normally and 2 times when focused.
      paint.setStrokeWidth(inset * (focused ? 2f : 1.2f));
      paint.setShader(new LinearGradient(
          bounds.left,
          bounds.top,
          bounds.right,
          bounds.bottom,
          new int[] {
            Theme.withAlpha(Color.WHITE, darkPalette ? 140 : 250),
            Theme.withAlpha(accent, darkPalette ? 40 : 70),
            Theme.withAlpha(Color.WHITE, darkPalette ? 70 : 220)
          },
          null,
          Shader.TileMode.CLAMP));
      canvas.drawRoundRect(bounds, corner, corner, paint);
      // A focused button gets a solid accent ring over the gradient stroke.
      if (focused) {
        paint.setShader(null);
        paint.setColor(accent);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(bounds, corner, corner, paint);
      }
      // Resets the shared Paint so later draws don't inherit the stroke, shader or alpha.
      paint.setShader(null);
      paint.setAlpha(255);
      paint.setStyle(Paint.Style.FILL);
      return;
    }
    Rect drawBounds = getBounds();
    bounds.set(drawBounds.left + inset, drawBounds.top + inset, drawBounds.right - inset,
            drawBounds.bottom - inset);
    float corner = Math.min(radius, Math.min(bounds.width(), bounds.height()) / 2f);
    int topFill = dark ? highlight : Theme.blend(background, Color.WHITE, darkPalette ? .025f : 0);
    int bottomFill = dark ? midtone : background;
    // Unlike the glass path, the pressed tint here applies only to selectable buttons, at 0.13 on
    // both ends.
    if (pressed && selectable) {
      topFill = Theme.blend(topFill, accent, .13f);
      bottomFill = Theme.blend(bottomFill, accent, .13f);
    }
    paint.setStyle(Paint.Style.FILL);
    // A disabled selectable button draws at 112/255 of the alpha, e.g. 255 becomes 112.
    paint.setAlpha(alpha * (enabledState || !selectable ? 255 : 112) / 255);
    paint.setShader(new LinearGradient(0, bounds.top, 0, bounds.bottom, topFill, bottomFill,
        Shader.TileMode.CLAMP));
    canvas.drawRoundRect(bounds, corner, corner, paint);
    paint.setShader(null);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(inset * (focused ? 2 : 1));
    // The stroke is the accent when focused; otherwise it is a midtone-highlight mix in dark mode,
    // or the palette's accentStrong in light mode.
    paint.setColor(focused ? accent : dark ? Theme.blend(midtone, highlight, .5f)
        : palette.accentStrong);
    paint.setAlpha(alpha * (enabledState || !selectable ? 255 : 112) / 255);
    canvas.drawRoundRect(bounds, corner, corner, paint);
    paint.setStyle(Paint.Style.FILL);
  }

  @Override
  public final void setAlpha(int alpha) {
    this.alpha = alpha;
    invalidateSelf();
  }

  @Override
  public final boolean isStateful() {
    // Only selectable buttons report themselves as stateful, so only they are set up to react to
    // presses and focus.
    return selectable;
  }

  @Override
  public final void getOutline(Outline outline) {
    Rect bounds = getBounds();
    // The outline sits 1px inside the bounds at 20% alpha and uses the uncapped radius.
    outline.setRoundRect(bounds.left + 1, bounds.top + 1, bounds.right - 1, bounds.bottom - 1,
      radius);
    outline.setAlpha(.20f);
  }

  @Override
  public final boolean onStateChange(int[] states) {
    boolean pressed = false;
    boolean focused = false;
    boolean enabled = false;
    // Each flag is true only if its attribute appears in the array, so a state set without
    // state_enabled counts as disabled.
    for (int state : states) {
      pressed |= state == android.R.attr.state_pressed;
      focused |= state == android.R.attr.state_focused;
      enabled |= state == android.R.attr.state_enabled;
    }
    // Returns false when nothing changed, so the view does not redraw.
    if (this.pressed == pressed && this.focused == focused && this.enabledState == enabled)
      return false;
    this.pressed = pressed;
    this.focused = focused;
    this.enabledState = enabled;
    invalidateSelf();
    return true;
  }

  @Override
  public final int getOpacity() {
    // Translucent, because the rounded corners and the alpha leave pixels partly or fully
    // transparent.
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public final void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
    invalidateSelf();
  }
}
