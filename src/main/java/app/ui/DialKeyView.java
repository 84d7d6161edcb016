/*
 * Draws one dial-pad key as a custom View: the key value is centered, with an optional smaller
 * letters line below it, and its color follows the pressed state. Touch and click handling go to
 * ScaleTouchListener and RunOnceClickListener, which share one mutable boolean flag created in the
 * constructor. Accessibility services see the key as a Button.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;

import com.renmelio.call369.MainActivity;

public final class DialKeyView extends View {
    public final ThemeViews ui;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final String value;
    public final String letters;

    public DialKeyView(MainActivity activity, String value, String letters, String description, ActionRunnable2 action) {
        super(activity);
        ui = new ThemeViews(activity);
        this.value = value;
        this.letters = letters;
        setContentDescription(description);
        // The tag is built from the value, so value 5 gives the tag "dial-key-5".
        setTag("dial-key-" + value);
        ui.applyRipple(this, false, 1000);
        setSoundEffectsEnabled(false);
        setFocusable(true);
        // A one-element array lets both listeners read and write the same flag by reference.
        boolean[] handled = {false};
        setOnTouchListener(new ScaleTouchListener(handled, value));
        setOnClickListener(new RunOnceClickListener(handled, value, action));
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        // onDraw picks its colors from isPressed(), so the key must redraw on every state change,
        // or the pressed color would not appear until some other redraw.
        invalidate();
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The font scale is capped at 1.3 to keep large system font sizes inside the key; for
        // example, a scale of 2.0 is drawn as 1.3.
        float fontScale = Math.min(1.3f, getResources().getConfiguration().fontScale);
        float center = getHeight() / 2f;
        boolean pressed = isPressed();
        paint.setColor(pressed ? ui.textColor : ui.accentColor);
        paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);
        // The backspace glyph is drawn smaller, at 23dp instead of 29dp, and both sizes are
        // multiplied by the font scale.
        paint.setTextSize(value.equals("\u232B") ? ui.dp(23) * fontScale : ui.dp(29) * fontScale);
        // Ascent is negative, so subtracting (ascent + descent) / 2 moves the baseline down by
        // half the text height and centers the glyph; when letters exist, the value moves up a
        // further 7dp to make room for them.
        float valueBaseline = center - (paint.ascent() + paint.descent()) / 2f - (letters.isEmpty() ? 0 : ui.dp(7));
        canvas.drawText(value, getWidth() / 2f, valueBaseline, paint);
        if (!letters.isEmpty()) {
            paint.setTextSize(ui.dp(9) * fontScale);
            paint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            paint.setColor(ui.textColor);
            // The letters line sits 21dp below the vertical center.
            canvas.drawText(letters, getWidth() / 2f, center + ui.dp(21), paint);
        }
    }
}
