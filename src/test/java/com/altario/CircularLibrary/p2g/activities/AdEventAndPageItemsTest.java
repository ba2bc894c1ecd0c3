package com.altario.CircularLibrary.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.business.SpecialsListManager;
import com.altario.CircularLibrary.p2g.gui.adapters.ProductListArrayAdapter;
import com.altario.access.webservice.p2g.handlers.CircularItemsJSONParser;
import com.altario.host.Host;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J23 (an ad's app event opens its products or recipe), and the rules that the circular's page items rest on. Apart
 * from CircularJobsTest: the managers keep the context of the first test that makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdEventAndPageItemsTest {

	@Test
	public void adEventsOpenTheCampaignsProductsOrTheRecipe() {
		Host host = new Host();
		host.launch();
		if (Host.dialog() != null) {
			host.click(Host.dialog().findViewById(R.id.benefit_cancel));
		}
		// the ad SDK hands the screen an app event: a product campaign lists its products from the server
		((P2GSlideMain) host.current()).onAppEvent("app_event", "TargetScreen_key=product&acid_key=spring&ad_origin=home");
		host.settle();
		assertTrue(host.current() instanceof AdLandingPageProducts);
		ListView list = (ListView) host.current().findViewById(R.id.ad_landing_page_list);
		assertEquals(2, list.getCount());
		assertTrue(host.texts().contains("Bananas") && host.texts().contains("Whole Milk"));
		assertTrue(list.getChildAt(1).findViewById(R.id.productRow_productName).getWidth() > 0);
		host.click(list.getChildAt(1));
		assertTrue(host.current() instanceof ProductDetails);
		assertTrue(host.texts().contains("One gallon of whole milk."));
		host.back();

		// an unknown campaign (its target implied by the campaign id) shows the app's message
		((P2GSlideMain) host.current()).onAppEvent("app_event", "acid_key=nosuch");
		host.settle();
		assertTrue(host.texts().contains(host.current().getString(R.string.message_getAdProductsFailed)));
		host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		host.back();
		host.back();

		// a recipe event on the home opens the recipe's details
		((P2GSlideMain) host.current()).onAppEvent("app_event", "TargetScreen_key=recipe&TargetID_key=201");
		host.settle();
		assertTrue(host.current() instanceof RecipeDetails);
		assertTrue(host.texts().contains("Lemon Chicken"));
	}

	@Test
	public void pageItemsTakeTypeChildrenAreaAndDates() throws Exception {
		SimpleDateFormat international = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
		String future = international.format(new Date(System.currentTimeMillis() + 86400000L));
		String past = international.format(new Date(System.currentTimeMillis() - 86400000L));
		CircularItemsJSONParser parser = new CircularItemsJSONParser(SpecialsListManager.getInstance());
		parser.setResponseCode(200);
		parser.parse(new JSONObject("{\"Id\":\"77\",\"Items\":["
				+ "{\"Id\":1,\"ItemType\":\"ProductItem\",\"Title\":\"A parent\",\"ChildItems\":[{\"Id\":2,\"ItemType\":\"ProductItem\",\"Title\":\"B child\"},"
				+ "{\"Id\":3,\"ItemType\":\"DigitalCoupon\",\"Title\":\"C child\"}]},"
				+ "{\"Id\":4,\"ItemType\":\"informationitem\",\"Title\":\"D note\",\"ChildItems\":[]},"
				+ "{\"Id\":5,\"ItemType\":\"ProductItem\",\"Title\":\"E later\",\"PriceString\":\"$1\",\"AreaCoordinates\":{\"Left\":300,\"Top\":400,\"Right\":10,\"Bottom\":20},"
				+ "\"InternationalStartDate\":\"" + future + "\",\"InternationalEndDate\":\"" + future + "\"},"
				+ "{\"Id\":6,\"ItemType\":\"ProductItem\",\"Title\":\"F over\",\"PriceString\":\"$2\",\"InternationalStartDate\":\"" + past
				+ "\",\"InternationalEndDate\":\"" + past + "\"}]}"));

		// children replace their parent; the type comes from ItemType
		List<Product> items = SpecialsListManager.getInstance().getCircularMap().get("77");
		assertEquals(5, items.size());
		String[] names = { "B child", "C child", "D note", "E later", "F over" };
		int[] types = { 2, 4, 3, 2, 2 };
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], items.get(i).getName());
			assertEquals(types[i], items.get(i).getItemType().intValue());
		}
		// a reversed area is put in order
		assertEquals(10, items.get(3).getAreaCoordinates().getLeft());
		assertEquals(20, items.get(3).getAreaCoordinates().getTop());
		assertEquals(400, items.get(3).getAreaCoordinates().getBottom());

		// an item not yet started shows the preview label and its price; an ended one shows the expired offer
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProductListArrayAdapter adapter = new ProductListArrayAdapter(activity, items, null);
		View later = adapter.getView(3, null, new ListView(activity));
		View over = adapter.getView(4, null, new ListView(activity));
		assertEquals(View.VISIBLE, later.findViewById(R.id.productRow_preview_label).getVisibility());
		assertEquals("$1", ((TextView) later.findViewById(R.id.productRow_productPrice)).getText().toString());
		assertEquals(View.INVISIBLE, over.findViewById(R.id.productRow_preview_label).getVisibility());
		assertEquals(activity.getString(R.string.retailerConfig_expiredOfferMessage), ((TextView) over.findViewById(R.id.productRow_productPrice)).getText().toString());
	}
}
