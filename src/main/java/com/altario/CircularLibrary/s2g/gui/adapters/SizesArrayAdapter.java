/*
 * Lists the size names of a product, checking the row that matches the selected size and adding
 * "(In Cart)" to any size whose item key, found through the sizes map, belongs to a product
 * already in the cart. The count comes from the sizesArray field, which setSizesArray can replace
 * without changing the list the superclass holds. The selection is compared on each bind, so a
 * change made with setSelectedItem shows once rows are drawn again.
 */
package com.altario.CircularLibrary.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.CartManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SizesArrayAdapter extends ArrayAdapter<String> {

    private int resourceId;
    private ArrayList<String> sizesArray;
    /**
     * Maps each displayed size name to the item key that is compared with cart products.
     */
    private HashMap<String, String> sizes;
    private String selectedItem;

    public SizesArrayAdapter(Context context, int resourceId, ArrayList<String> sizesArray, HashMap<String, String> sizes, String selectedItem) {
        super(context, resourceId, sizesArray);
        this.sizes = sizes;
        this.selectedItem = selectedItem;
        this.resourceId = resourceId;
        this.sizesArray = sizesArray;
    }

    public String getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }

    public ArrayList<String> getSizesArray() {
        return sizesArray;
    }

    public void setSizesArray(ArrayList<String> sizesArray) {
        this.sizesArray = sizesArray;
    }

    /**
     * Counts this adapter's own field, not the superclass list, so getCount follows setSizesArray.
     */
    @Override
    public int getCount() {
        return sizesArray.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resourceId, parent, false);
        }

        String size = sizesArray.get(position);

        // A null or empty size leaves the row as inflated or as it was last bound.
        if (!DataUtils.isNullOrEmpty(size)) {
            CheckedTextView text = (CheckedTextView)row.findViewById(R.id.size_text);
            boolean flag = false;

            // Scans every product in every cart group; any match sets the flag, e.g. size "Large"
            // mapped to key K with a cart product of key K shows "Large (In Cart)".
            for (String itemKey : CartManager.getInstance().getCart().getCartProductsMap().keySet()) {
                // The map values are cast through a raw List to reach the Product elements.
                for(Product product : (List<Product>) (List) CartManager.getInstance().getCart().getCartProductsMap().get(itemKey)) {
                    if (product.getItemKey().equals(sizes.get(size))) {
                        flag = true;
                    }
                }
            }
            if (flag) {
                text.setText(size + " (In Cart)");
            } else {
                text.setText(size);
            }


            // The check is set in both branches because rows are recycled.
            if (size.equals(selectedItem)) {
                text.setChecked(true);
            } else {
                text.setChecked(false);
            }
        }

        return row;
    }


}
