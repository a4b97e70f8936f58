package com.daltevel.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListAdapter;

import com.daltevel.cutout.Requests.NH_HomePresetsRequest;
import com.daltevel.cutout.Requests.NH_SettingsRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTheBackendTiles() throws Exception {
		MainActivity activity = AppHost.start();

		assertTrue(NH_SettingsRequest.getNHCacheFile(activity).exists());
		assertTrue(NH_HomePresetsRequest.getNHCacheFile(activity).exists());
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		ListAdapter adapter = grid.getAdapter();
		assertTrue(adapter.getCount() > 0);
	}
}
