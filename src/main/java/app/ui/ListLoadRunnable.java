/*
 * Loads a list in two stages. Action 0 runs the Callable on the calling thread, then posts either
 * a new instance with action 1 that carries the result, or a UiUpdateRunnable on failure. Action 1
 * runs on the UI thread and drops stale results by comparing requestId with the activity's
 * refreshCount. For a current result, it removes the given view and passes the list to the
 * consumer.
 */
package app.ui;

import android.widget.TextView;

import com.renmelio.call369.MainActivity;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/** Hosts several straightforward Runnable call sites, distinguished by an action code. */
public final class ListLoadRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final Consumer consumer;
    public final Object input;
    public final int requestId;
    public final TextView view;

    public ListLoadRunnable(MainActivity activity, Callable input, int requestId, TextView view, Consumer consumer) {
        // This constructor builds the loading stage, so input holds the Callable.
        action = 0;
        this.activity = activity;
        this.input = input;
        this.requestId = requestId;
        this.view = view;
        this.consumer = consumer;
    }

    public ListLoadRunnable(MainActivity activity, int requestId, TextView view, Consumer consumer, List input) {
        // This constructor builds the delivery stage, so input holds the finished list.
        action = 1;
        this.activity = activity;
        this.requestId = requestId;
        this.view = view;
        this.consumer = consumer;
        this.input = input;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> {
                try {
                    List result = (List) ((Callable) input).call();
                    activity.runOnUiThread(new ListLoadRunnable(activity, requestId, view, consumer, result));
                } catch (Exception error) {
                    activity.runOnUiThread(new UiUpdateRunnable(activity, requestId, view, 1));
                }
            }
            default -> {
                List result = (List) input;
                // If refreshCount has moved on, for example request 3 arriving when the count is
                // 4, the result is discarded and the view stays in place; a destroyed activity
                // also discards it.
                boolean current = !activity.isDestroyed() && requestId == activity.refreshCount;
                if (current) {
                    activity.contentLayout.removeView(view);
                    consumer.accept(result);
                }
            }
        }
    }
}
