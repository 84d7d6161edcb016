/*
 * Writes a switch's new state into the "settings" preferences and then runs the host's follow-up
 * action. Mode 0 writes community_enabled, and every other mode writes phoneblock_offline.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.CompoundButton;

public final class PrefToggleListener
        implements CompoundButton.OnCheckedChangeListener {

	public final int mode;
	public final SourcesDialogBuilder host;

	public PrefToggleListener(final SourcesDialogBuilder host, final int mode) {
		this.mode = mode;
		this.host = host;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		switch (mode) {
			case 0:
				handleCommunity(isChecked);
				break;
			default:
				handlePhoneBlock(isChecked);
		}
	}

	private void handleCommunity(boolean checked) {
		Activity activity = (Activity) host.context;
		activity.getSharedPreferences("settings", Context.MODE_PRIVATE)
				.edit()
				.putBoolean("community_enabled", checked)
				.apply();
		// host.extra must be an ActionRunnable3, or the cast throws. It runs only after apply()
		// has queued the new value.
		ActionRunnable3 action = (ActionRunnable3) host.extra;
		action.run();
	}

	private void handlePhoneBlock(boolean checked) {
		Activity activity = (Activity) host.context;
		activity.getSharedPreferences("settings", Context.MODE_PRIVATE)
				.edit()
				.putBoolean("phoneblock_offline", checked)
				.apply();
		ActionRunnable3 action = (ActionRunnable3) host.extra;
		action.run();
	}
}
