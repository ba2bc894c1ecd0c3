package com.altario.CircularLibrary.s2g.gui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.Facet;
import com.altario.CircularData.s2g.data.FacetOption;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.ProductManager;

import java.util.ArrayList;

/**
 * Facets are groups and their options are children. The checked option per facet lives in
 * ProductManager's filterCheckedItems, keyed by facet name, so each facet holds at most one
 * checked option.
 */
public class FilterExpandableListAdapter extends BaseExpandableListAdapter {

    public class ViewHolder {
    	protected TextView filterChildName;
    	protected ImageView filterChildRadioButtonImage;
    }
    
	private ArrayList<Facet> facets;
	private Context context;
	private Activity activity;
		
	public FilterExpandableListAdapter(Context context,ArrayList<Facet> facets, Activity activity) {
		this.activity = activity;
		this.context= context;
		this.facets = facets;	
	}	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null; rows read facets directly instead.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View rowView,
			ViewGroup parent) {
		
        // The hosting activity's intent must carry extras with "ActivityContent", or the check
        // below throws.
        final FilterExpandableListAdapter.ViewHolder viewHolder;
        //check if the view is being recycled or is new
        if (rowView == null) {
        	// The holder is created only when a row is inflated and is read back from the tag on
        	// reuse.
        	viewHolder = new ViewHolder();      
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.s2g_refine_child_row, parent, false);
            viewHolder.filterChildName = (TextView) rowView.findViewById(R.id.refine_view_refine_child_name);
            viewHolder.filterChildRadioButtonImage = (ImageView) rowView.findViewById(R.id.refine_view_refine_child_image);
            rowView.setTag(viewHolder);
        } else 
            viewHolder = (ViewHolder)  rowView.getTag();
                        
	    //Programmatically set facet names and options row by row 
	    viewHolder.filterChildName.setText(facets.get(groupPosition).getFacetOptions().get(childPosition).getFilterName());
	    
	    // This code set the filter checkbox if the category comes from categorySpecials screen and the filter on the view match with the category. 
	    if( activity.getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategorySpecials")){
	    	// The text after the last '=' in the Url is matched case-insensitively against the
	    	// option's query part, e.g. "...cat=Dairy" gives "Dairy". A match is stored as checked
	    	// before the checkmark is drawn, unless the facet already has a checked option.
	    	String categoryName = (String)activity.getIntent().getExtras().get("Url");
	    	// Check the option whose query part matches the value at the end of the Url
	    	if( facets.get(groupPosition).getFacetOptions().get(childPosition).getFilterQueryPart().equalsIgnoreCase(
	    			categoryName.substring(categoryName.lastIndexOf("=")+1))
	    			&& ProductManager.getInstance().getFilterCheckedItems().get(facets.get(groupPosition).getName()) == null )
	    		ProductManager.getInstance().getFilterCheckedItems().put( facets.get(groupPosition).getName(),
	    			facets.get(groupPosition).getFacetOptions().get(childPosition) );
	    	
	    }
	    
	    // This code set the responsible to change the checkbox. If the name matches change check to on.
	    if(ProductManager.getInstance().getFilterCheckedItems().get(facets.get(groupPosition).getName())!=null && 
	       ProductManager.getInstance().getFilterCheckedItems().get(facets.get(groupPosition).getName()).getFilterName().equals(viewHolder.filterChildName.getText()) ){
	        // A row is checked when its name equals the stored option's filter name for this
	        // facet.
	        viewHolder.filterChildRadioButtonImage.setImageResource(R.drawable.brandable_checkmark_active);
	        
	    }else{
	        viewHolder.filterChildRadioButtonImage.setImageResource(R.drawable.brandable_checkmark_inactive);        
	    }		
		
	    //Listener to respond to the checkbox
	    rowView.setOnClickListener(new View.OnClickListener() {           

			@Override
			public void onClick(View v) {
								
				//Set the option and notify data set
				ProductManager.getInstance().getFilterCheckedItems().put(facets.get(groupPosition).getName(), facets.get(groupPosition).getFacetOptions().get(childPosition));											
	    		// put replaces any earlier option for this facet, so options act as a radio group.
	    		// Notifying redraws every checkmark.
	    		notifyDataSetChanged();					
			}						
	    });	
	    
		return rowView;				
	}

	public int getChildrenCount(int groupPosition) {
		return facets.get(groupPosition).getFacetOptions().size();
		
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return facets.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// All groups share id 0; allowed because hasStableIds is false.
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View rowView, ViewGroup parent) {
		if (rowView == null ) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.s2g_refine_group_row, parent, false);
		}

		//Manipulate row view style
		RelativeLayout filterGroupLayout = (RelativeLayout)rowView.findViewById(R.id.refine_view_filter_group);
		filterGroupLayout.setBackgroundColor(context.getResources().getColor(R.color.refine_view_filter_group_row_bg));
		TextView filterGroupName = (TextView)rowView.findViewById(R.id.refine_view_filter_group_name);
		filterGroupName.setText(facets.get(groupPosition).getName());
		ImageView filterGroupImage = (ImageView)rowView.findViewById(R.id.refine_view_filter_group_image);
		
		// Minus icon when expanded, plus when collapsed.
		if (isExpanded)
			filterGroupImage.setImageDrawable(context.getResources().getDrawable(R.drawable.generic_generic_filter_minus));
		else
			filterGroupImage.setImageDrawable(context.getResources().getDrawable(R.drawable.generic_generic_filter_plus));	
		
		return rowView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as selectable.
		return true;
	}

}
