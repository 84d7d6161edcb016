package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws an opaque diagonal gradient background with two soft glows on top.
 */
public final class GradientBackground extends Drawable
{
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final boolean dark;

    public GradientBackground(boolean dark)
    {
        this.dark = dark;
    }

    public final void drawGlow(Canvas canvas, float cx, float cy, float radius, int
            startColor)
    {
        if (radius <= 0F)
            return;
        // Fades from the given color to the same color fully transparent
        Shader shader = new RadialGradient(cx, cy, radius, new int[] { startColor,
                0x00FFFFFF & startColor }, null, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    @Override
    public final void draw(Canvas canvas)
    {
        Rect bounds = getBounds();
        float width = bounds.width();
        float height = bounds.height();
        int[] colors = dark ? new int[] { 0xFF081626, 0xFF17283C, 0xFF111C33 }
                : new int[] { 0xFFEAF7FF, 0xFFE9EDFF, 0xFFF3F9FF };
        Shader shader = new LinearGradient(0, 0, width, height, colors, null,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // The base gradient covers the whole bounds, which is why getOpacity can report OPAQUE
        // at full alpha.
        canvas.drawRect(bounds, paint);

        // Glow positions and radii scale with the bounds, so the look stays the same at any size.
        drawGlow(canvas, width * 0.95F, height * 0.12F, width * 0.85F, dark ?
                0x304591FF : 0x607CCFFF);
        drawGlow(canvas, width * 0.08F, height * 0.64F, width * 0.90F, dark ?
                0x255ACAC8 : 0x50C0ACF6);
        // Clears the shader so the paint does not keep a reference to the last gradient.
        paint.setShader(null);
    }

    @Override
    public final void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter)
    {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity()
    {
        // The gradient colours all have full alpha, so only an alpha set below 255 makes the
        // drawing translucent.
        return paint.getAlpha() == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }
}
