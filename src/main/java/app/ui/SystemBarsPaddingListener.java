/*
 * Pads a view by the window insets it receives, with the inset types chosen by mode. Modes 0, 1, 3
 * and 4 use only the system bars, while mode 2 and any other value also include the keyboard (IME)
 * insets, which keeps content above an open keyboard. Every path returns the insets unchanged, so
 * child views still receive them.
 */
package app.ui;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

public final class SystemBarsPaddingListener
        implements View.OnApplyWindowInsetsListener {

	public final int mode;

	public SystemBarsPaddingListener(final int mode) {
		this.mode = mode;
	}

	@Override
	public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
		switch (mode) {
			case 0:
				return applyScenePadding(view, insets);
			case 1:
				return applyCodecPadding(view, insets);
			case 2:
				return applySearchPadding(view, insets);
			case 3:
				return applyRoomPadding(view, insets);
			case 4:
				return applyAudioCallPadding(view, insets);
			default:
				return applyImePadding(view, insets);
		}
	}

	private static WindowInsets applyScenePadding(
			View root, WindowInsets insets) {
		Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
		root.setPadding(bars.left, bars.top, bars.right, bars.bottom);
		return insets;
	}

	private static WindowInsets applyCodecPadding(
			View root, WindowInsets insets) {
		Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
		root.setPadding(bars.left, bars.top, bars.right, bars.bottom);
		return insets;
	}

	private static WindowInsets applySearchPadding(
			View content, WindowInsets insets) {
		// Combining the two types gives the larger value on each side. At the bottom, an open
		// keyboard's height replaces the navigation bar height: for example, bars of 48 and a
		// keyboard of 800 give 800.
		Insets inset = insets.getInsets(
				WindowInsets.Type.systemBars() | WindowInsets.Type.ime());
		content.setPadding(
				inset.left, inset.top, inset.right, inset.bottom);
		return insets;
	}

	private static WindowInsets applyRoomPadding(
			View root, WindowInsets insets) {
		Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
		root.setPadding(bars.left, bars.top, bars.right, bars.bottom);
		return insets;
	}

	private static WindowInsets applyAudioCallPadding(
			View root, WindowInsets insets) {
		Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
		root.setPadding(bars.left, bars.top, bars.right, bars.bottom);
		return insets;
	}

	private static WindowInsets applyImePadding(
			View content, WindowInsets insets) {
		Insets inset = insets.getInsets(
				WindowInsets.Type.systemBars()
						| WindowInsets.Type.ime());
		content.setPadding(
				inset.left, inset.top, inset.right, inset.bottom);
		return insets;
	}
}
