package com.altario.CircularLibrary.s2g.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.p2g.gui.delegates.LayoutMeasureDelegate;
import com.altario.CircularLibrary.s2g.activities.StoreInformation;
import com.altario.CircularLibrary.s2g.activities.StoreLocator;
import com.altario.CircularLibrary.s2g.gui.adapters.StoreLocatorRowAdapter;
import com.altario.CircularLibrary.s2g.gui.delegates.StoreLocatorRowDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * StoreLocatorListingFragment
 * Shows the store locator listing.
 */
public class StoreLocatorListingFragment extends Fragment implements StoreLocatorRowDelegate, LayoutMeasureDelegate
{

    private StoreLocatorRowAdapter listAdapter;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.common_store_locator_listing_fragment_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.store_locator_list);
        // The adapter starts with the manager's store list but is not attached until
        // onMeasureCompleted runs.
        listAdapter = new StoreLocatorRowAdapter(getActivity(), StoreManager.getInstance().getmStores(), this);
        ((StoreLocator) getActivity()).getStoreLocatorBar().setDelegate(this);

        return rootView;
    }

	@Override
	public void rowClicked(Store store)
	{
		// The clicked store is recorded in the manager and also passed in the bundle.
		StoreManager.getInstance().setClickedStore(store);
		Bundle bundle = new Bundle();
		bundle.putSerializable(Store.class.getCanonicalName(), store);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(getActivity(), StoreInformation.class);
		// Started by the activity with request code 1, so the result goes to the activity, not
		// this fragment.
		getActivity().startActivityForResult(intent, 1);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

    @Override
    public void onMeasureCompleted(int offset)
    {
        View headerView = new View(getActivity());
        // The spacer height equals the offset measured from the locator bar, so the first row
        // starts below the bar.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, offset);
        headerView.setLayoutParams(params);
        // The spacer is not selectable. It is added before setAdapter, which older ListView
        // versions require.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(listAdapter);
    }

	public void addStores(ArrayList<Store> stores)
	{
        // This method replaces the caller's list in place with only its non-negative-distance
        // stores, sorted.
        boolean myStoreAdded = false;
		// add store to listing.

        // Check if current store/myStore exists
        Store currentStore = StoreManager.getInstance().getmCurrentStore();

        listAdapter.clear();  // Both cases, current store or not, we need to clear

        // If there is a store, we make sure we add that store first.
        List<Store> storeList = new ArrayList<Store>();
        if (currentStore != null)
        {
            // The current store always comes first, whatever its distance.
            listAdapter.add(currentStore);
            myStoreAdded = true;
        }


        // Only keep stores with a non-negative distance
        for (Store store: stores)
        {
            // A distance of 0 is kept and only negative distances are dropped.
            if (store.getDistance() >= 0)
            {
                storeList.add(store);
            }
        }

        // replace the original store list with the new filtered one
        stores.clear();
        stores.addAll(storeList);

        // Sort the store list
        sortStoreList(stores);

		for (Store store : stores)
		{
            // Once the current store is at the top, any store with the same pseudostore id is
            // skipped so it does not appear twice.
            if (myStoreAdded)
            {
                // We have myStore added, but we may have it somewhere in the same list, so we prevent dupes
                if (!store.getPseudostoreId().equals(currentStore.getPseudostoreId()))
                    listAdapter.add(store);
            }
            else
            {
                listAdapter.add(store);
            }
		}

        listAdapter.notifyDataSetChanged();

        // Return to the top of the listview
        listView.setSelectionFromTop(0, 0);

	}

    /**
     * Sort store list by distance closest to farthest, falling back to name.
     * @return the sorted list
     */
    private  List<Store> sortStoreList(ArrayList<Store> storeList)
    {
        // Sorts in place; the returned list is the same object that was passed in.
        Collections.sort(storeList, new Comparator<Store>()
        {
            @Override
            public int compare(Store store1, Store store2)
            {
                // Distances are compared only when both are above 0. A store with a distance above 0
                // comes before one with distance 0, and stores with distance 0 are ordered by name.
                if (store1.getDistance() > 0 && store2.getDistance() > 0)
                {
                    // both stores have distance sort distance lowest to highest.
                    return  store1.getDistance() < store2.getDistance() ?  -1 :
                            store1.getDistance() > store2.getDistance() ?  1 :0;
                }
                else if (store1.getDistance() > 0)
                {
                    return -1;
                }
                else if (store2.getDistance() > 0)
                {
                    return 1;
                }
                else
                {
                    // neither store has a distance associated with it, we will sort by name as a fall back measure.
                    return store1.getName().compareTo(store2.getName());
                }
            }});

        return storeList;
    }


}
