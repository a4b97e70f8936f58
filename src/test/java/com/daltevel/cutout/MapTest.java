/*
 * Checks the map screen opened from the drawer. It covers one pin per location with coordinates, a
 * pin colour per pin type, a tap that opens the article, redrawing from the cache, and clearing on
 * an empty answer. Pins are read as the TextView children of the MapView, each starting with its
 * title and a line break. Their colours are read as the hue of their ColorDrawable background.
 */
package com.daltevel.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltevel.cutout.Requests.NH_LocationsRequest;
import com.daltevel.cutout.Results.NH_LocationsResult;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;
import com.google.android.gms.maps.MapView;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Test
	public void theMapShowsAPinPerLocationAndItsInfoWindowOpensTheArticle() throws Exception {
		MainActivity activity = AppHost.start();
		BrowseTest.openFromDrawer(activity, "Karte");

		List<TextView> pins = pins(activity);
		// ten articles of the stand-in have a location, one of them without coordinates
		assertEquals(9, pins.size());
		// Hues are compared within one degree: 300 is magenta, 120 is green and 0 is red.
		assertEquals(300f, hue(pin(pins, "Rheinstraße")), 1f);
		assertEquals(120f, hue(pin(pins, "Stadttheater")), 1f);
		assertEquals(0f, hue(pin(pins, "Lindenplatz")), 1f);

		pin(pins, "Stadttheater").performClick();
		AppHost.settle(activity);

		Fragment detail = BrowseTest.shown(activity);
		assertTrue(detail instanceof NH_SubFragment_Detail);
		assertEquals("103", detail.getArguments().getString(NH_FragmentUtil.ARGS_ENTITY_ID));
		assertEquals("Stadttheater zeigt »Der Besuch der alten Dame«", ((TextView) detail.getView().findViewById(R.id.textView_Title)).getText().toString());
	}

	@Test
	public void reopenedTheMapDrawsTheCachedLocationsAndSkipsTheOneWithoutCoordinates() throws Exception {
		MainActivity activity = AppHost.start();
		BrowseTest.openFromDrawer(activity, "Karte");
		File cache = NH_LocationsRequest.getNHCacheFile(activity);
		NH_LocationsResult cached = new ObjectMapper().readValue(cache, NH_LocationsResult.class);
		for (NH_LocationsResult.ContentItem location : cached.items()) {
			// Clears the pin type of one cached location, so the reopened map shows which colour a
			// location without a type gets.
			location.pintype = location.title.equals("Rheinstraße") ? null : location.pintype;
		}
		// Writes the changed answer back over the cache file before leaving the map, so the next
		// open finds it there.
		new ObjectMapper().writeValue(cache, cached);
		activity.onBackPressed();
		AppHost.settle(activity);

		int requests = AppHost.backend.requests().size();
		BrowseTest.openFromDrawer(activity, "Karte");
		// asked with the cached timestamp, the stand-in answers "no changes": these pins come from the cache
		String request = SyncTest.find(AppHost.backend.requests().subList(requests, AppHost.backend.requests().size()), "ynaa=nh_locations");
		assertTrue(request != null && !request.contains("nh_ts=-1"));
		assertEquals(9, pins(activity).size());
		// a location without a pin type gets the red pin
		assertEquals(0f, hue(pin(pins(activity), "Rheinstraße")), 1f);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void anAnswerWithNoLocationsLeftClearsThePins() throws Exception {
		MainActivity activity = AppHost.start();
		BrowseTest.openFromDrawer(activity, "Karte");
		// The listener class is not reachable from here, so reflection finds it. Its constructor
		// takes the enclosing fragment, which is given the shown map fragment below.
		Constructor<?> listener = Class.forName(NH_Fragment_Map.class.getName() + "$LocationsRequestListener").getDeclaredConstructor(NH_Fragment_Map.class);
		listener.setAccessible(true);
		// An answer with error code 0, changes set, and an empty items list.
		NH_LocationsResult none = new ObjectMapper().readValue("{\"locations\": {\"error\": {\"error_code\": 0}, \"changes\": \"1\", \"ts\": \"1\", \"items\": []}}", NH_LocationsResult.class);
		((RequestListener<NH_LocationsResult>) listener.newInstance(BrowseTest.shown(activity))).onRequestSuccess(none);
		// The pins drawn earlier must be removed, not merely left without additions.
		assertEquals(0, pins(activity).size());
	}

	private static List<TextView> pins(MainActivity activity) {
		ViewGroup map = (ViewGroup) BrowseTest.shown(activity).getView();
		// The shown fragment's root view must be the MapView itself, whose direct children are the
		// pins.
		assertTrue(map instanceof MapView);
		List<TextView> pins = new ArrayList<TextView>();
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i) instanceof TextView) {
				pins.add((TextView) map.getChildAt(i));
			}
		}
		return pins;
	}

	private static TextView pin(List<TextView> pins, String title) {
		for (TextView pin : pins) {
			// Matching the title plus a line break keeps a title from matching a longer one that
			// starts with it.
			if (pin.getText().toString().startsWith(title + "\n")) {
				return pin;
			}
		}
		// Fails the test instead of returning null when no pin has the title.
		throw new AssertionError("no pin " + title);
	}

	private static float hue(TextView pin) {
		float[] hsv = new float[3];
		// The pin background must be a ColorDrawable. hsv[0] is the hue in degrees, from 0 to 360.
		Color.colorToHSV(((ColorDrawable) pin.getBackground()).getColor(), hsv);
		return hsv[0];
	}
}
