/*
 * Renders the home screen after start to target/home-screen.png and prints its tiles to standard
 * output. Native graphics mode lets the view tree draw into a real bitmap.
 */
package com.daltevel.cutout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start example (README): Robolectric is the host. Starts the stand-in backend, points the app at
 * it, launches MainActivity, lets the loads finish, saves target/home-screen.png and prints the
 * home screen's tiles.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		MainActivity activity = AppHost.start();

		View root = activity.getWindow().getDecorView();
		// Measures and lays out the decor view at exactly 1080×1920 before drawing, so the layout
		// fills the bitmap of the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("Backend: " + AppHost.backend.url());
		System.out.println("Home screen of " + activity.getString(R.string.app_name) + ":");
		ListAdapter tiles = ((GridView) activity.findViewById(R.id.gridview)).getAdapter();
		for (int i = 0; i < tiles.getCount(); i++) {
			Object item = tiles.getItem(i);
			// Adapter items of other types are skipped, so only article and preset tiles are
			// printed.
			if (item instanceof NH_GridData_Item) {
				System.out.println("  tile: " + ((NH_GridData_Item) item).getTitle() + " (" + ((NH_GridData_Item) item).getType() + ")");
			}
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
