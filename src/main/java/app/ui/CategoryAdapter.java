package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class CategoryAdapter extends BaseAdapter {
    public final ScreenContext context;
    public final ArrayList items;

    public CategoryAdapter(ScreenContext screen, ArrayList list) {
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
        // The position is used as the item id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ThemeViews theme = context.theme;
        String str = ((SenderEntry) items.get(i)).name;
        // A fresh TextView is made on every call and the convertView is never reused.
        TextView textViewCreateText = theme.createText(str, 16.0f, theme.accentColor, false);
        // Direction 1 is View.TEXT_DIRECTION_FIRST_STRONG, so mixed-script names lay out by their
        // first strong character.
        textViewCreateText.setTextDirection(1);
        textViewCreateText.setPadding(theme.dp(8.0f), theme.dp(14.0f), theme.dp(8.0f), theme.dp(14.0f));
        textViewCreateText.setMinHeight(theme.dp(52.0f));
        return textViewCreateText;
    }
}
