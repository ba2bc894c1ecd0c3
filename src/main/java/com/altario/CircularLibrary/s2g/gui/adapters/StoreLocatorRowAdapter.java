/*
 * Renders each Store in a list as a row with name, address, city line, distance, an S2G logo and a
 * marker for the current store, and passes row taps to a StoreLocatorRowDelegate. getView inflates
 * a new row or reuses one, keeping its child views in a ViewHolder stored as the row's tag, then
 * fills every field from the Store at that position. Rows are recycled, so each field is set on
 * both branches of its condition and nothing is left over from a previous store. The row's view id
 * is set to its position so onClick can look the Store back up and hand it to the delegate.
 */
package com.altario.CircularLibrary.s2g.gui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.s2g.gui.delegates.StoreLocatorRowDelegate;
import com.altario.CircularLibrary.util.DisplayUtils;

import java.util.List;

public class StoreLocatorRowAdapter extends ArrayAdapter<Store> implements
		OnClickListener {
	private final Context context;

	private LayoutInflater inflater;

	private StoreLocatorRowDelegate delegate;

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups; it is attached
	 * with setTag and read back with getTag.
	 */
	private class ViewHolder {
		TextView storeName;

		TextView storeAddress;

		TextView storeCityState;

		TextView storeDistance;

		ImageView storePreferredIcon;

		RelativeLayout storeS2gLogo;

		RelativeLayout row;
	}

	public StoreLocatorRowAdapter(Activity context, List<Store> objects, StoreLocatorRowDelegate delegate) {
		super(context, R.layout.common_store_row, objects);
		this.context = context;
		this.delegate = delegate;
		// Built once here and reused for every row inflation in getView.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			// Passing false for attachToRoot leaves adding the row to the ListView; the parent
			// only supplies the layout params.
			convertView = inflater.inflate(R.layout.common_store_row, parent,
					false);
			holder = new ViewHolder();
			holder.storeName = (TextView) convertView
					.findViewById(R.id.storeRow_storeName);
			holder.storeAddress = (TextView) convertView
					.findViewById(R.id.storeRow_storeAddress);
			holder.storeCityState = (TextView) convertView
					.findViewById(R.id.storeRow_storeCityState);
			holder.storeDistance = (TextView) convertView
					.findViewById(R.id.storeRow_storeDistance);
			holder.storePreferredIcon = (ImageView) convertView
					.findViewById(R.id.storeRow_storePreferredIcon);
			holder.storeS2gLogo = (RelativeLayout) convertView
					.findViewById(R.id.storeRow_storeS2GLogo);
			holder.row = (RelativeLayout) convertView
					.findViewById(R.id.storeRow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Store temp = getItem(position);

		// A null or empty name or address hides its view with GONE, so the lines below move up.
		if (!DataUtils.isNullOrEmpty(temp.getName())) {
			holder.storeName.setText(temp.getName());
			holder.storeName.setVisibility(View.VISIBLE);
		} else
			holder.storeName.setVisibility(View.GONE);

		if (!DataUtils.isNullOrEmpty(temp.getAddress())) {
			holder.storeAddress.setText(temp.getAddress().trim());
			holder.storeAddress.setVisibility(View.VISIBLE);
		} else
			holder.storeAddress.setVisibility(View.GONE);

		// Builds "city, state zip" when the FeatureShowAdminAreaInAddress feature is on, otherwise
		// "city, zip"; for example Austin, TX and 78701 give "Austin, TX 78701" or "Austin,
		// 78701".
		StringBuilder cityState = new StringBuilder();
		cityState.append(temp.getCity()).append(", ");
		if(ConfigurationManager.getInstance().isFeatureEnabled("FeatureShowAdminAreaInAddress"))
			cityState.append(temp.getState()).append(" ");
		cityState.append(temp.getZipCode());

		if (!DataUtils.isNullOrEmpty(cityState.toString())) {
			holder.storeCityState.setText(cityState);
		} else
			holder.storeCityState.setText(cityState);

		// A distance of zero or less shows an empty label instead of a formatted distance.
		if (temp.getDistance() <= 0.0) {
			holder.storeDistance.setText("");
		} else {
			holder.storeDistance.setText(DisplayUtils
					.formatCityDistanceForDisplay(temp.getDistance()));
		}

		// The S2G logo shows only for S2G stores (or their sister stores) while S2G is not disabled
		if ((temp.hasS2G() || temp.hasSisterStore()) && ConfigurationManager.getInstance().getAppConfigValueForKey("DisableS2G")
						.equalsIgnoreCase(Boolean.toString(false))) {
			holder.storeS2gLogo.setVisibility(View.VISIBLE);
		} else {
			holder.storeS2gLogo.setVisibility(View.GONE);
		}

		// The store whose pseudostore id matches the current store gets the preferred icon and
		// background. Other rows use INVISIBLE rather than GONE, so the icon's space stays and
		// every row keeps the same layout.
		if (StoreManager.getInstance().getmCurrentStore() != null && temp.getPseudostoreId().equals(StoreManager.getInstance().getmCurrentStore().getPseudostoreId())) {
			holder.storePreferredIcon.setVisibility(View.VISIBLE);
			holder.row.setBackgroundResource(R.drawable.generic_preferred_store_row_background);
		} else {
			holder.storePreferredIcon.setVisibility(View.INVISIBLE);
			holder.row.setBackgroundResource(R.drawable.generic_store_row_background);
		}

		// The position stored as the view id is what onClick uses to find the tapped Store.
		convertView.setId(position);
		convertView.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Maps the clicked row's id, which getView set to its position, back to the Store and
		// passes that Store to the delegate.
		delegate.rowClicked(getItem(v.getId()));
	}
}
