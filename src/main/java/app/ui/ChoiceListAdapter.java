package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows single-choice items as ChoiceRowView rows in a ThemedAlertBuilder dialog.
 */
public final class ChoiceListAdapter extends BaseAdapter {
    public final ThemedAlertBuilder builder;
    public final CharSequence[] items;
    public final int checked;

    public ChoiceListAdapter(ThemedAlertBuilder builder, CharSequence[] items, int checked) {
        this.builder = builder;
        this.items = items;
        this.checked = checked;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChoiceRowView row = convertView instanceof ChoiceRowView ? (ChoiceRowView) convertView : new ChoiceRowView(builder.helper);
        row.titleView.setText(items[position]);
        // Only the initial choice; the ListView keeps the check state current after that.
        row.setChecked(position == checked);
        return row;
    }
}
