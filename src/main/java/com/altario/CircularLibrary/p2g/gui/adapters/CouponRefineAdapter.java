/*
 * Lists coupon facets by name, each with either a radio-style image in sort mode or a
 * checkbox-style image in filter mode, and reports each tap to a CouponsDelegate. The mode is
 * fixed by the isFromSort flag given to the constructor. In filter mode the checked state shown on
 * bind comes from each facet's isIsSelected flag, and a tap toggles only that row's holder and
 * image. In sort mode a single selection is kept as mSelectedPosition and mSelectedHolder: binding
 * a row restores its check from the position, and a tap unchecks the previous holder before
 * toggling the tapped one. Every tap sends the delegate the facet, its position and the new
 * checked state.
 */
package com.altario.CircularLibrary.p2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.CouponFacet;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.gui.delegates.CouponsDelegate;

import java.util.List;

public class CouponRefineAdapter extends ArrayAdapter<String> {

    private int mResource;
    private List<CouponFacet> mCategories;
    private CouponsDelegate mDelegate;
    private boolean mIsFromSort;
    /**
     * Holder of the row currently drawn as checked in sort mode, or null. Because rows are
     * recycled, getView keeps it in step with mSelectedPosition.
     */
    private ViewHolder mSelectedHolder;
    /**
     * -1 means no sort option is checked; any other value is the position whose row shows the
     * active image.
     */
    private int mSelectedPosition = -1;
    

    public CouponRefineAdapter(Context context, int resource, List objects, boolean isFromSort, CouponsDelegate delegate) {
        super(context, resource, objects);
        this.mResource = resource;
        this.mCategories = objects;
        this.mIsFromSort = isFromSort;
        this.mDelegate = delegate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if(convertView==null){
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mResource, parent, false);
            viewHolder.sortName = (TextView)convertView.findViewById(R.id.refine_view_refine_child_name);
            // Only the button for the current mode is looked up, so the other button field stays
            // null. mIsFromSort is set only in the constructor, so a recycled row always carries
            // the field this mode uses.
            if(mIsFromSort) {
                viewHolder.sortRadioButton = (ImageButton) convertView.findViewById(R.id.refine_view_refine_child_radio);
            } else {
                viewHolder.filterCheckButton = (ImageButton) convertView.findViewById(R.id.refine_view_refine_child_checkbox);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.sortName.setText(mCategories.get(position).getName());

        // In sort mode the checked state is tracked by position, not the facet. Binding the checked
        // position makes its holder the current selection again.
        if(mIsFromSort){
            viewHolder.isChecked = (position == mSelectedPosition);
            viewHolder.sortRadioButton.setImageResource(viewHolder.isChecked ? R.drawable.brandable_checkmark_active : R.drawable.brandable_checkmark_inactive);
            if(viewHolder.isChecked){
                mSelectedHolder = viewHolder;
            } else if(mSelectedHolder == viewHolder){
                mSelectedHolder = null;
            }
        } else {
            if(mCategories.get(position).isIsSelected()){
                viewHolder.isChecked = true;
                viewHolder.filterCheckButton.setImageResource(R.drawable.brandable_checkmark_active);
            } else {
                viewHolder.isChecked = false;
                viewHolder.filterCheckButton.setImageResource(R.drawable.brandable_checkmark_inactive);
            }
        }

        // Final copy so the listener can reach this row's holder. The listener is replaced on
        // every bind, so position always refers to the item the row shows now.
        final ViewHolder capturedHolder = viewHolder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsFromSort) {
                    // Example: with row 2 checked, tapping row 5 draws row 2 inactive, checks row
                    // 5 and sets mSelectedPosition to 5. Tapping row 5 again unchecks it and sets
                    // -1, while mSelectedHolder stays on row 5.
                    if(mSelectedHolder != null && mSelectedHolder != capturedHolder){
                        mSelectedHolder.isChecked = false;
                        mSelectedHolder.sortRadioButton.setImageResource(R.drawable.brandable_checkmark_inactive);
                    }
                    if(capturedHolder.isChecked){
                        capturedHolder.isChecked = false;
                        capturedHolder.sortRadioButton.setImageResource(R.drawable.brandable_checkmark_inactive);
                    } else {
                        capturedHolder.isChecked = true;
                        capturedHolder.sortRadioButton.setImageResource(R.drawable.brandable_checkmark_active);
                    }
                    mSelectedHolder = capturedHolder;
                    mSelectedPosition = capturedHolder.isChecked ? position : -1;
                    mDelegate.onSortSelected(mCategories.get(position), position, capturedHolder.isChecked);
                } else {
                    // A filter tap changes only the holder and its image. A later bind redraws the
                    // row from isIsSelected, which this adapter never writes.
                    if(capturedHolder.isChecked){
                        capturedHolder.isChecked = false;
                        capturedHolder.filterCheckButton.setImageResource(R.drawable.brandable_checkmark_inactive);
                    } else {
                        capturedHolder.isChecked = true;
                        capturedHolder.filterCheckButton.setImageResource(R.drawable.brandable_checkmark_active);
                    }
                    mDelegate.onFilterSelected(mCategories.get(position), position, capturedHolder.isChecked);
                }
            }
        });

        return convertView;
    }

    public class ViewHolder {
        protected TextView sortName;
        protected ImageButton sortRadioButton;
        protected ImageButton filterCheckButton;
        protected boolean isChecked;
    }

}
