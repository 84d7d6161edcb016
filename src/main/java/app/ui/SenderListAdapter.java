/*
 * Adapter over a list of SenderEntry items. Each row is a new TextView showing the entry's name in
 * the theme's accent colour at size 16. The list is held by reference, so changes the caller makes
 * to it appear after the adapter is notified.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class SenderListAdapter extends BaseAdapter {
    public final ScreenContext context;
    public final ArrayList items;

    public SenderListAdapter(ScreenContext screen, ArrayList list) {
        context = screen;
        items = list;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position serves as the row id, so ids are not stable when items move.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view is ignored, and a new label is built on every call.
        ThemeViews theme = context.theme;
        String name = ((SenderEntry) items.get(i)).name;
        TextView label = theme.createText(name, 16.0f, theme.accentColor, false);
        // With first-strong direction, mixed-script names lay out by their
        // first strong character.
        label.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
        // 8dp side padding, 14dp vertical padding and a 52dp minimum height size each row.
        label.setPadding(theme.dp(8.0f), theme.dp(14.0f), theme.dp(8.0f), theme.dp(14.0f));
        label.setMinHeight(theme.dp(52.0f));
        return label;
    }
}
