/*
 * Binds each product of an order to one row showing its name, unit price, quantity and line total.
 * A row layout is inflated only when the list offers no view to reuse, and its text views are
 * cached in a holder kept as the row's tag. Each optional field is set back to visible before it
 * is filled, so a recycled row that was hidden for an earlier product shows again. Fields whose
 * data is null or empty are hidden with GONE instead.
 */
package com.altario.CircularLibrary.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularLibrary.R;

import java.util.ArrayList;

public class OrderDetailsListAdapter extends ArrayAdapter<Product> {

    /**
     * Layout resource inflated for every new row; it must contain the four order_details_row ids
     * looked up in getView.
     */
    private int resource;
    /**
     * Same list handed to the superclass; rows are read from it by position, so changes to it show
     * on the next bind.
     */
    private ArrayList<Product> products;

    public OrderDetailsListAdapter(Context context, int resource, ArrayList<Product> products) {
        super(context, resource, products);
        this.resource = resource;
        this.products = products;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, parent, false);

            holder.productName = (TextView)convertView.findViewById(R.id.order_details_row_product_name);
            holder.productPrice = (TextView)convertView.findViewById(R.id.order_details_row_product_price);
            holder.productQuantity = (TextView)convertView.findViewById(R.id.order_details_row_product_quantity);
            holder.productLineTotal = (TextView)convertView.findViewById(R.id.order_details_row_product_line_total);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Position comes from the list view and stays below getCount, which the superclass takes
        // from this same list.
        final Product product = products.get(position);

        holder.productName.setVisibility(View.VISIBLE);
        // The brand prefixes the name only when both are present, e.g. brand "Acme" and name
        // "Milk" give "Acme Milk"; a brand with an empty name hides the field entirely.
        if (!DataUtils.isNullOrEmpty(product.getName()) && !DataUtils.isNullOrEmpty(product.getBrand())) {
            holder.productName.setText(product.getBrand() + " " + product.getName());
        } else if (!DataUtils.isNullOrEmpty(product.getName())) {
            holder.productName.setText(product.getName());
        } else {
            holder.productName.setVisibility(View.GONE);
        }

        holder.productPrice.setVisibility(View.VISIBLE);
        if (!DataUtils.isNullOrEmpty(product.getCurrentPrice())) {
            // The price is inserted into a format string resource fetched through DataUtils'
            // application context rather than this adapter's own context.
            holder.productPrice.setText(String.format(DataUtils.getApplicationContext().getString(R.string.mcOrderDetails_productItemPrice), product.getCurrentPrice()));
        } else {
            holder.productPrice.setVisibility(View.GONE);
        }

        // Quantity is always shown, so unlike the other fields it needs no visibility reset for
        // recycled rows.
        holder.productQuantity.setText(String.format(DataUtils.getApplicationContext().getString(R.string.mcOrderDetails_productQty),
                                                     Integer.toString(product.getQuantity())));

        holder.productLineTotal.setVisibility(View.VISIBLE);
        if (!DataUtils.isNullOrEmpty(product.getLineTotal())) {
            holder.productLineTotal.setText(product.getLineTotal());
        } else {
            holder.productLineTotal.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row rather than on every bind.
     */
    private class ViewHolder {
        private TextView productName;
        private TextView productPrice;
        private TextView productQuantity;
        private TextView productLineTotal;
    }


}
