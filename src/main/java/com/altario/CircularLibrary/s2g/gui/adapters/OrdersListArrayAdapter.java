/*
 * Fills each list row with one order's number, fulfillment type, fulfillment date and time, and
 * total. getView reuses the recycled row when one is passed in, otherwise inflates the layout
 * given to the constructor. It then reads the order at that position from the list shared with the
 * superclass and writes its fields into the row's text views.
 */
package com.altario.CircularLibrary.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.Order;
import com.altario.CircularLibrary.R;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Rows of the placed orders of one status: order number, fulfillment type, fulfillment date and
 * time, and order total.
 */
public class OrdersListArrayAdapter extends ArrayAdapter<Order> {
    /**
     * Same list handed to the superclass, so the positions passed to getView match the adapter's
     * count.
     */
    private ArrayList<Order> orders;
    private int resourceId;

    public OrdersListArrayAdapter(Context context, int resourceId, ArrayList<Order> orders) {
        super(context, resourceId, orders);
        this.orders = orders;
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A null convertView means no recycled row. Inflating with attachToRoot false leaves
        // adding the row to the ListView.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resourceId, parent, false);
        }

        Order order = orders.get(position);

        TextView orderId = (TextView) row.findViewById(R.id.order_row_id);
        // Localized order-number label, a space, then the id.
        orderId.setText(getContext().getString(R.string.mcOrderDetails_orderNo) + " " + order.getOrderID());

        TextView fulfillmentType = (TextView) row.findViewById(R.id.order_row_fulfillment_type);
        fulfillmentType.setText(order.getFulfillmentType());

        // An order without a fulfillment time shows an empty date.
        TextView fulfillmentDateTime = (TextView) row.findViewById(R.id.order_row_fulfillment_date_time);
        // Checked first because both formatting calls read the same date, and a null would reach
        // DataUtils twice.
        if (order.getFulfillmentDateTime() != null) {
            fulfillmentDateTime.setText(DataUtils.getDateStringFromDate(order.getFulfillmentDateTime(), DateFormat.SHORT) + " "
                    + DataUtils.getTimeStringFromDate(order.getFulfillmentDateTime(), DateFormat.SHORT));
        } else {
            // Clearing the text matters because a recycled row may still hold the date of an
            // earlier order.
            fulfillmentDateTime.setText("");
        }

        TextView orderTotal = (TextView) row.findViewById(R.id.order_row_total);
        orderTotal.setText(order.getOrderTotal());

        return row;
    }
}
