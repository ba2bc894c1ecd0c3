/*
 * Shows cart products grouped under string headers in an ExpandableListView, with one group per
 * key of the given map and that key's product list as its children. Header order is fixed at
 * construction from the map's key iteration order, and every group is expanded when its header is
 * drawn. Child rows use ProductListViewHolder, and each newly created holder is appended to the
 * holderList that the caller passes in and shares with this adapter.
 */
package com.altario.CircularLibrary.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.activities.S2GSlideMain;
import com.altario.CircularLibrary.s2g.gui.misc.ProductListViewHolder;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CartAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> headers;
    private int headerResourceId;
    private int childResourceId;
    private LayoutInflater inflater;
    private Map<String, List<Product>> productMap;
    private S2GSlideMain activity;
    private ExpandableListView expandableListView;
    /**
     * Supplied by the caller and only appended to here: it gains one entry per newly inflated
     * child row, and holders of replaced rows stay in it.
     */
    private List<Object> holderList;

    public CartAdapter(Context context, S2GSlideMain activity, Map<String, List<Product>> productMap, int headerResourceId,
                       int childResourceId, List<Object> holderList) {
        this.context = context;
        this.childResourceId = childResourceId;
        this.headerResourceId = headerResourceId;
        this.activity = activity;
        this.holderList = holderList;

        this.productMap = productMap;
        // The headers copy the key set once, so a key added to productMap later gets no group;
        // getChildrenCount and getChild look up children by these strings.
        this.headers = new LinkedList<>();

        //links the keys with the headers
        for (String header :
                this.productMap.keySet()) {
            this.headers.add(header);
        }

        //initialize the inflater
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are read from productMap under the header key each time, not copied.
        return productMap.get(headers.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return productMap.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0; since hasStableIds returns false, the list does not depend on
        // these ids.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new header view is inflated on each call and convertView is not used; the layout's
        // root must be a TextView for the cast below.
        View headerContainer = inflater.inflate(headerResourceId, parent, false);
        ((TextView)headerContainer).setText(headers.get(groupPosition));
        // parent is cast to the ExpandableListView; expanding here keeps every drawn group open,
        // so a group cannot stay collapsed.
        expandableListView = (ExpandableListView) parent;
        expandableListView.expandGroup(groupPosition);
        return headerContainer;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ProductListViewHolder viewHolder;
        //check if the view is being recycled or is new
        if (convertView == null || ((ProductListViewHolder) convertView.getTag()).animationGoing) {
            //create the new view holder, inflate the child resource in case it is new
            viewHolder = new ProductListViewHolder(activity, true);
            // A row whose holder has animationGoing set is not reused; a fresh row and holder are
            // created in its place.
            convertView = inflater.inflate(this.childResourceId, parent, false);
            convertView.setEnabled(true);
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.generic_list_selector_background));
            viewHolder.productThumbImage = (ImageView) convertView.findViewById(R.id.browse_product_row_image);
            viewHolder.productName = (TextView) convertView.findViewById(R.id.browse_product_row_name_text);
            viewHolder.productSize = (TextView) convertView.findViewById(R.id.browse_product_row_size_text);
            viewHolder.productPrice = (TextView) convertView.findViewById(R.id.browse_product_row_price_text);
            viewHolder.productItemPrice = (TextView) convertView.findViewById(R.id.browse_product_row_item_price_text);
            viewHolder.productAddToCartBtn = (Button) convertView.findViewById(R.id.browse_product_row_add_to_cart_button);
            viewHolder.productPlusBtn = (ImageButton) convertView.findViewById(R.id.browse_product_row_plus_button);
            viewHolder.productMinusBtn = (ImageButton) convertView.findViewById(R.id.browse_product_row_minus_button);
            viewHolder.productQuantityBtn = (Button) convertView.findViewById(R.id.browse_product_row_qty_button);
            viewHolder.productAddUpdateBtnProgress = (RelativeLayout) convertView.findViewById(R.id.browse_product_row_add_update_button_progress);
            viewHolder.productSizesBtn = (Button) convertView.findViewById(R.id.browse_product_row_sizes_button);
            viewHolder.productOnSaleImage = (ImageView) convertView.findViewById(R.id.browse_product_row_sale_tag);
            viewHolder.productPriceProgress = (ProgressBar) convertView.findViewById(R.id.browse_product_row_spinner);
            // Records the child index within its group only, not the group.
            viewHolder.position = childPosition;
            convertView.setTag(viewHolder);
            // Each new holder is added to the shared list at the moment it is created.
            this.holderList.add(viewHolder);
        } else {
            viewHolder = (ProductListViewHolder) convertView.getTag();
            // A recycled holder takes the new child index, because the same row may now stand for
            // a different product.
            viewHolder.position = childPosition;
        }


        // Only view references and the position are set on the holder in this method.
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report not selectable, so the list does not treat taps on them as child
        // selections.
        return false;
    }
}
