package com.altario.CircularLibrary.s2g.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.view.inputmethod.EditorInfo;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ApplicationDatabaseAdapter;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreLocatorJobTest {

	@Test
	public void explore() throws Exception {
		Host host = new Host();
		Activity a = host.launch();
		System.out.println("SCREEN " + a.getClass().getName() + " " + host.texts());
		host.click(Host.dialog().findViewById(R.id.benefit_cancel));
		View row = find(a.findViewById(R.id.quick_menu_container), MenuEnum.SPECIAL_ITEM);
		a = host.click(row);
		System.out.println("SCREEN " + a.getClass().getName() + " " + host.texts());
		a = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		System.out.println("SCREEN " + a.getClass().getName() + " " + host.texts());

		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.04);
		here.setLongitude(-76.31);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		a = host.click(a.findViewById(R.id.store_locator_current_location_button));
		System.out.println("SCREEN loc " + a.getClass().getName() + " " + host.texts());
		a = host.click(a.findViewById(R.id.nav_bar_store_locator_map_btn));
		System.out.println("SCREEN map " + a.getClass().getName() + " " + host.texts());
		View mapView = a.findViewById(R.id.store_locator_mapView);
		System.out.println("MAPVIEW " + mapView);
		a = host.click(mapView);
		System.out.println("SCREEN mapclick " + a.getClass().getName() + " " + host.texts());
		a = host.back();
		a = host.click(a.findViewById(R.id.nav_bar_store_locator_list_btn));
		EditText search = (EditText) a.findViewById(R.id.store_locator_search_edit_text);
		search.setText("17101");
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		a = host.settle();
		System.out.println("SCREEN " + a.getClass().getName() + " " + host.texts());
		ListView list = (ListView) a.findViewById(R.id.store_locator_list);
		for (int i = 0; i < list.getChildCount(); i++) System.out.println("ROW " + i + " " + list.getChildAt(i));
		System.out.println("DB " + ApplicationDatabaseAdapter.getInstance().fetchStoreList().size());
		for (int i = 1; i < list.getCount(); i++) {
			Store s = (Store) list.getItemAtPosition(i);
			System.out.println("ITEM " + i + " " + s.getName());
		}
		a = host.click(list.getChildAt(2));
		System.out.println("SCREEN info " + a.getClass().getName() + " " + host.texts());
		System.out.println("DB " + ApplicationDatabaseAdapter.getInstance().fetchStoreList().size());
		a = host.click(a.findViewById(R.id.store_details_set_preferred_store_btn));
		System.out.println("SCREEN set " + a.getClass().getName() + " " + host.texts());
		a = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		System.out.println("SCREEN done " + a.getClass().getName() + " " + host.texts() + " store=" + ConfigurationManager.getInstance().getStateConfigValueForKey("StoreId") + "/" + ConfigurationManager.getInstance().getStateConfigValueForKey("PseudoStoreId"));
	}

	private static View find(View v, MenuEnum tag) {
		if (v.getTag() instanceof GenericMenuItem && ((GenericMenuItem) v.getTag()).getTag() == tag) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), tag);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
