/*
 * A TextView that reports Button as its accessibility class, so accessibility services treat it as
 * a button.
 */
package app.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

public final class ButtonTextView extends TextView {
    public ButtonTextView(Context context) {
        super(context);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }
}
