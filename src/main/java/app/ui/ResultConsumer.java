/*
 * Receives a loaded result for MainActivity and either renders it or shows an empty-state
 * placeholder, depending on kind. Kinds 0 to 2 take a List: search results, the call history under
 * the current filter, and contacts. Kind 3 opens a number and any other kind resolves one; both
 * take a String.
 */
package app.ui;

import com.renmelio.call369.MainActivity;

import java.util.List;
import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {
    public final int kind;
    public final MainActivity activity;

    public ResultConsumer(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0: {
                List list = (List) obj;
                // Only an empty result gets the placeholder; otherwise the same showCallHistory
                // renders every list kind.
                if (list.isEmpty()) {
                    activity.addEmptyState("search", "no_results", "no_data_sub", null, null);
                } else {
                    activity.showCallHistory(list);
                }
                return;
            }
            case 1: {
                List list = (List) obj;
                if (list.isEmpty()) {
                    // The favorites filter gets a star placeholder with no action. Any other
                    // filter gets a clock placeholder plus a connect action backed by
                    // ActionRunnable3 kind 8. filter must not be null, because equals is called
                    // on it.
                    activity.addEmptyState(activity.filter.equals("favorites") ? "star" : "clock", activity.filter.equals("favorites") ? "empty_favorites" : "empty_calls", activity.filter.equals("favorites") ? "empty_favorites_sub" : "empty_calls_sub", activity.filter.equals("favorites") ? null : new ActionRunnable3(activity, 8), !activity.filter.equals("favorites") ? "connect" : null);
                } else {
                    activity.showCallHistory(list);
                }
                return;
            }
            case 2: {
                List list = (List) obj;
                if (list.isEmpty()) {
                    activity.addEmptyState("contacts", "no_contacts", null, null, null);
                } else {
                    activity.showCallHistory(list);
                    // Note that the contact list was cut off
                    if (list.size() >= 250) {
                        activity.contentLayout.addView(activity.viewFactory.createText(AppUtils.localize(activity, "contacts_limit"), 12.0f, activity.viewFactory.onAccentColor, false));
                    }
                }
                return;
            }
            case 3: {
                this.activity.dialNumber((String) obj);
                return;
            }
            default: {
                this.activity.resolveNumber((String) obj);
                return;
            }
        }
    }
}
