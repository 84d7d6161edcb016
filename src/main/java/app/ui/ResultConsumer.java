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

    public ResultConsumer(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0: {
                List list = (List) obj;
                MainActivity mainActivity = this.activity;
                // Only an empty result gets the placeholder; otherwise the same showCallHistory
                // renders every list kind.
                if (list.isEmpty()) {
                    mainActivity.addEmptyState("search", "no_results", "no_data_sub", null, null);
                } else {
                    mainActivity.showCallHistory(list);
                }
                return;
            }
            case 1: {
                List list = (List) obj;
                boolean isEmpty = list.isEmpty();
                MainActivity mainActivity = this.activity;
                if (isEmpty) {
                    // The favorites filter gets a star placeholder with no action. Any other
                    // filter gets a clock placeholder plus a connect action backed by
                    // ActionRunnable3 kind 8. filter must not be null, because equals is called
                    // on it.
                    mainActivity.addEmptyState(mainActivity.filter.equals("favorites") ? "star" : "clock", mainActivity.filter.equals("favorites") ? "empty_favorites" : "empty_calls", mainActivity.filter.equals("favorites") ? "empty_favorites_sub" : "empty_calls_sub", mainActivity.filter.equals("favorites") ? null : new ActionRunnable3(mainActivity, 8), !mainActivity.filter.equals("favorites") ? "connect" : null);
                } else {
                    mainActivity.showCallHistory(list);
                }
                return;
            }
            case 2: {
                List list = (List) obj;
                MainActivity mainActivity = this.activity;
                if (list.isEmpty()) {
                    mainActivity.addEmptyState("contacts", "no_contacts", null, null, null);
                } else {
                    mainActivity.showCallHistory(list);
                    // Note that the contact list was cut off
                    if (list.size() >= 250) {
                        mainActivity.contentLayout.addView(mainActivity.viewFactory.createText(AppUtils.localize(mainActivity, "contacts_limit"), 12.0f, mainActivity.viewFactory.onAccentColor, false));
                    }
                }
                return;
            }
            case 3: {
                String str = (String) obj;
                this.activity.dialNumber(str);
                return;
            }
            default: {
                String str = (String) obj;
                this.activity.resolveNumber(str);
                return;
            }
        }
    }
}
