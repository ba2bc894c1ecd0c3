package com.altario.CircularLibrary.p2g.gui.misc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.gui.adapters.ShoppingListAdapter;
import com.altario.CircularLibrary.p2g.gui.delegates.ShoppingListItemView;

/**
 * The header row of one section of the shopping list (a category, benefits, points, recipe
 * ingredients or "Checked Off"). It shows the section name and holds no item.
 */
public class ShoppingListHeaderView implements ShoppingListItemView {
    private String name;

    public ShoppingListHeaderView(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getViewType() {
        return ShoppingListAdapter.RowType.TYPE_HEADER.ordinal();
    }

    @Override
    public ShoppingListItem getItem() {
        return null;
    }

    @Override
    public View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.common_list_section_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.list_header_title)).setText(name);
        return convertView;
    }
}
