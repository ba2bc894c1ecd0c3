package com.altario.CircularLibrary.p2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.altario.CircularLibrary.p2g.gui.delegates.ShoppingListItemView;

import java.util.List;

/**
 * Shows the rows of the shopping list. Each row view builds itself; the adapter keeps the
 * caller's list, so changes to that list show after notifyDataSetChanged.
 */
public class ShoppingListAdapter extends BaseAdapter {

    /**
     * One view type per kind of row, so recycled views are only reused by rows of the same kind.
     */
    public enum RowType {
        TYPE_HEADER, TYPE_PRODUCT, TYPE_COUPON, TYPE_INGREDIENT, TYPE_REWARD_BALANCES_BENEFITS, TYPE_REWARD_POINTS
    }

    private LayoutInflater inflater;
    private List<ShoppingListItemView> items;

    public ShoppingListAdapter(Context context, List<ShoppingListItemView> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ShoppingListItemView getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /** Section headers can't be selected. */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != RowType.TYPE_HEADER.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(inflater, position, convertView, parent);
    }
}
