/*
 * Renders one row per Category, showing its name and, only for lists opened from specials, its
 * product count in brackets. Rows are recycled, so both text fields are set on every bind.
 */
package com.altario.CircularLibrary.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularLibrary.R;

import java.util.ArrayList;

public class CategoryListArrayAdapter extends ArrayAdapter<Category> {
    private ArrayList<Category> categories;
    private int resourceId;
    private boolean fromSpecials;

    public CategoryListArrayAdapter(Context context, int resourceId, ArrayList<Category> categories, boolean fromSpecials) {
        super(context, resourceId, categories);
        this.categories = categories;
        this.resourceId = resourceId;
        this.fromSpecials = fromSpecials;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A passed-in row is reused as is; a row is inflated only when none is given.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resourceId, parent, false);

        }

        Category category = categories.get(position);

        // The name is cleared when it is empty.
        TextView categoryName = (TextView) row.findViewById(R.id.category_row_category_name);
        if (!DataUtils.isNullOrEmpty(category.getCategoryName())) {
            categoryName.setText(category.getCategoryName());
        } else {
            categoryName.setText("");
        }

        TextView categoryCount = (TextView) row.findViewById(R.id.category_row_category_count);
        // Example: a count of 12 with fromSpecials gives "(12)"; a zero count or fromSpecials
        // false gives an empty string, which also clears a count left on a recycled row.
        if (category.getProductCount() > 0 && fromSpecials ) {
            categoryCount.setText("(" + Integer.toString(category.getProductCount()) + ")");
        } else {
            categoryCount.setText("");
        }



        return row;
    }
}
