/*
 * Reacts to each text change by cancelling the previous delayed task and scheduling a new one, so
 * only the last change within the delay runs. For the dialpad, the suggestion list is cleared. A
 * token taken from selectionCount travels with the LookupTask so its result can be matched to this
 * change.
 */
package app.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.renmelio.call369.MainActivity;

/** TextWatcher: kind 0 = dialpad number lookup, kind 1 = debounced search in the main activity, otherwise runs the target task. */
public final class SearchTextWatcher implements TextWatcher {
  public final int kind;
  public final Object target;

  public SearchTextWatcher(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
  @Override public void afterTextChanged(Editable editable) {}

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    switch (kind) {
      case 0: {
        DialpadDialog d = (DialpadDialog) target;
        MainActivity a = d.activity;
        TextView hintView = d.hintView;
        Handler handler = d.handler;
        // Incremented on every change, even ones too short to search.
        int token = ++d.selectionCount;
        LookupTask pending = d.lookup;
        if (pending != null) handler.removeCallbacks(pending);
        d.historyLayout.removeAllViews();
        String query = AppUtils.cleanNumber(d.numberField.getText().toString());
        // With fewer than three digits, not counting plus signs, no lookup is scheduled, the same
        // threshold as in CallerLookup.suggest.
        if (query.replace("+", "").length() < 3) {
          hintView.setText(AppUtils.localize(a, "dial_hint"));
        } else {
          hintView.setText(AppUtils.localize(a, "matching_local"));
          d.lookup = new LookupTask(d, query, token, 0);
          // Dialpad lookups wait 180 ms, while the main search below waits 220 ms.
          handler.postDelayed(d.lookup, 180);
        }
        break;
      }
      case 1: {
        MainActivity a = (MainActivity) target;
        Handler handler = a.mainHandler;
        ActionRunnable3 pending = a.pendingSearch;
        if (pending != null) handler.removeCallbacks(pending);
        a.pendingSearch = new ActionRunnable3(a, 14);
        handler.postDelayed(a.pendingSearch, 220);
        break;
      }
      default: {
        ((TaskRunnable) target).run();
      }
    }
  }
}
