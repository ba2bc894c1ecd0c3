package com.altario.CircularLibrary.s2g.activities;

import static com.altario.host.Host.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ApplicationDatabaseAdapter;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.activities.CircularPageView;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.CircularLibrary.p2g.activities.Map;
import com.altario.CircularLibrary.s2g.fragments.MapFragment;
import com.altario.host.Host;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J3: find a store (current location, map, zip, city and state) and make it the user's store, and a map marker's store. */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorJobTest {

	@Test
	public void findAStoreAndMakeItMineForTheScreenThatAskedForIt() {
		Host host = new Host();
		Activity home = host.launch();
		host.click(Host.dialog().findViewById(R.id.benefit_cancel));
		// the weekly specials need a store: the alert leads to the locator
		host.click(row(home, MenuEnum.SPECIAL_ITEM));
		assertTrue(host.texts().contains(home.getString(R.string.message_selectStore)));
		Activity locator = host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(host.texts().contains("Locate"));

		// the device's location finds the stores near it, nearest first, and a second search on the visit those near a new fix;
		// the map marks the store and its info window opens it
		at(40.25, -76.88);
		host.click(locator.findViewById(R.id.store_locator_current_location_button));
		assertEquals(Arrays.asList("Riverside", "Main Street"), names(locator));
		at(40.04, -76.31);
		host.click(locator.findViewById(R.id.store_locator_current_location_button));
		assertEquals(Arrays.asList("Hilltop"), names(locator));
		host.click(locator.findViewById(R.id.nav_bar_store_locator_map_btn));
		Activity info = host.click(locator.findViewById(R.id.store_locator_mapView));
		assertTrue(info instanceof StoreInformation && host.texts().contains("Hilltop"));

		// the store's address opens it on the map, with directions from here and a call
		Activity map = host.click(info.findViewById(R.id.store_details_address_layout));
		assertTrue(map instanceof Map);
		assertNull(Host.dialog());
		host.click(map.findViewById(R.id.map_screen_get_direction));
		assertEquals("http://maps.google.com/maps?saddr=40.04,-76.31&daddr=40.0379,-76.3055", last(host).getDataString());
		host.click(map.findViewById(R.id.map_screen_store_phone));
		host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(Intent.ACTION_CALL, last(host).getAction());
		assertEquals("(717) 555-0103", last(host).getData().getSchemeSpecificPart());
		host.back();
		host.back();
		// back on the locator, Locate reports to it again: the list for a new fix, the dialog gone
		at(40.25, -76.88);
		host.click(locator.findViewById(R.id.store_locator_current_location_button));
		assertEquals(Arrays.asList("Riverside", "Main Street"), names(locator));
		assertNull(Host.dialog());

		// by zip: the stores in range, nearest first with its distance, cached in STORES
		host.click(locator.findViewById(R.id.nav_bar_store_locator_list_btn));
		search(host, locator, "17102");
		assertEquals(Arrays.asList("Riverside", "Main Street"), names(locator));
		assertEquals("1.4 mi", ((TextView) rowOf(locator, "Riverside").findViewById(R.id.storeRow_storeDistance)).getText().toString());
		// the bar over the list paints its rows only, not the room its hidden radius row leaves over the first store
		assertNull(locator.findViewById(R.id.bottomBarContainer).getBackground());
		assertEquals(2, ApplicationDatabaseAdapter.getInstance().fetchStoreList().size());
		// by city and state: each of the city's stores with its distance from the city, nearest first
		search(host, locator, "Springfield, PA");
		assertEquals(Arrays.asList("Main Street", "Riverside"), names(locator));
		assertEquals("1.4 mi", ((TextView) rowOf(locator, "Main Street").findViewById(R.id.storeRow_storeDistance)).getText().toString());
		assertEquals("2.3 mi", ((TextView) rowOf(locator, "Riverside").findViewById(R.id.storeRow_storeDistance)).getText().toString());

		// on the map the user centres Riverside and taps its info window: its page names its sister store
		host.click(locator.findViewById(R.id.nav_bar_store_locator_map_btn));
		mapOf(locator).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.26, -76.88), 15));
		info = host.click(locator.findViewById(R.id.store_locator_mapView));
		assertTrue(host.texts().contains("Riverside"));
		assertTrue(host.texts().contains(info.getString(R.string.storeDetails_sisterStore_message_format, "Main Street")));
		host.back();
		host.click(locator.findViewById(R.id.nav_bar_store_locator_list_btn));

		// Riverside shops online through its sister store, found among the cached stores (not cached twice)
		info = host.click(rowOf(locator, "Riverside"));
		assertTrue(host.texts().contains(info.getString(R.string.storeDetails_sisterStore_message_format, "Main Street")));
		assertEquals(2, ApplicationDatabaseAdapter.getInstance().fetchStoreList().size());
		assertEquals("101", ApplicationDatabaseAdapter.getInstance().fetchStore("102").getSisterStoreId());

		// made my store, it returns to the screen that asked for it
		host.click(info.findViewById(R.id.store_details_set_preferred_store_btn));
		assertTrue(host.texts().contains(info.getString(R.string.message_setPreferredStore, "Riverside")));
		assertTrue(host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE)) instanceof CircularPageView);
		assertEquals("102", ConfigurationManager.getInstance().getStateConfigValueForKey("StoreId"));
		assertEquals("1102", ConfigurationManager.getInstance().getStateConfigValueForKey("PseudoStoreId"));

		// signed in, a store found by city and state is mapped to the user
		Activity signIn = host.click(row(host.current(), MenuEnum.SIGN_IN_ITEM));
		((EditText) signIn.findViewById(R.id.signin_email_address)).setText("shopper@example.com");
		((EditText) signIn.findViewById(R.id.signin_password)).setText("password1");
		locator = host.click(row(host.click(signIn.findViewById(R.id.signin_screen_submit_button)), MenuEnum.LOCATOR_ITEM));
		search(host, locator, "Lancaster, PA");
		info = host.click(rowOf(locator, "Hilltop"));
		host.click(info.findViewById(R.id.store_details_set_preferred_store_btn));
		assertTrue(host.texts().contains("Riverside " + info.getString(R.string.message_changePreferredStore)));
		assertTrue(host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE)) instanceof Featured);
		assertEquals("103", host.server.accounts.find("shopper@example.com").store);
	}

	/** The device's position, as its network provider reports it. */
	private static void at(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(here);
	}

	/** The map that the locator's map view shows. */
	private static GoogleMap mapOf(Activity locator) {
		for (Fragment f : ((FragmentActivity) locator).getSupportFragmentManager().getFragments()) {
			if (f instanceof MapFragment) {
				return ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.store_locator_mapView)).getMap();
			}
		}
		throw new AssertionError("no map");
	}

	static void search(Host host, Activity locator, String term) {
		EditText field = (EditText) locator.findViewById(R.id.store_locator_search_edit_text);
		field.setText(term);
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		host.settle();
	}

	/** The user drags the radius bar to a step and lets go. */
	static void drag(Host host, Activity locator, int step) {
		SeekBar bar = (SeekBar) locator.findViewById(R.id.store_locator_seekBar);
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		bar.setProgress(step);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		host.settle();
	}

	static List<String> names(Activity locator) {
		ListView list = (ListView) locator.findViewById(R.id.store_locator_list);
		List<String> names = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			names.add(((Store) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	private static View rowOf(Activity locator, String name) {
		ListView list = (ListView) locator.findViewById(R.id.store_locator_list);
		return list.getChildAt(list.getHeaderViewsCount() + names(locator).indexOf(name) - list.getFirstVisiblePosition());
	}

	private static Intent last(Host host) {
		return host.external.get(host.external.size() - 1);
	}
}
