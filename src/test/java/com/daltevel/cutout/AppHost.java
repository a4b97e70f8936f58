package com.daltevel.cutout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_JsonSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.RequestProgressManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.StandInBackend;

/**
 * Does the host's part for the tests: starts the stand-in backend, points the app at it through its
 * settings only (the backend URL preference, the JVM's HTTP proxy for the settings server), binds
 * the spice service as Android would, launches activities and waits for the loads.
 */
final class AppHost {

	static StandInBackend backend;

	private AppHost() {
	}

	/** Starts the stand-in once per JVM and points the app at the given site ("" for the main blog). */
	static Application pointAt(String site) throws Exception {
		if (backend == null) {
			backend = StandInBackend.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(NH_BackendSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("backendUrl", backend.url() + site).commit();
		bindSpiceService(app);
		return app;
	}

	static void bindSpiceService(Application app) {
		NH_JsonSpiceService service = Robolectric.setupService(NH_JsonSpiceService.class);
		Intent intent = new Intent(app, NH_JsonSpiceService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, NH_JsonSpiceService.class), service.onBind(intent));
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	/** Launches MainActivity against the main blog and waits until its first loads are done. */
	static MainActivity start() throws Exception {
		pointAt("");
		return launch();
	}

	static MainActivity launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		settle(activity);
		return activity;
	}

	/** Runs the main looper until no request is pending and the image loader had its turn. */
	static void settle(MainActivity activity) {
		SpiceManager spiceManager = activity.getSpiceManager();
		waitFor(() -> spiceManager.getRequestToLaunchCount() == 0 && requestsInService(spiceManager) == 0);
		idle(300);
	}

	/**
	 * The requests that the bound service has not finished yet. SpiceManager's own pending count
	 * is not used: RoboSpice 1.4.11 keeps a request there for good when an equal request is merged
	 * into it just as it finishes (the article detail asks for its HTML again when the article
	 * changed).
	 */
	private static int requestsInService(SpiceManager spiceManager) {
		Object service = ReflectionHelpers.getField(spiceManager, "spiceService");
		if (service == null) {
			return 0;
		}
		Object processor = ReflectionHelpers.getField(service, "requestProcessor");
		RequestProgressManager progress = ReflectionHelpers.getField(processor, "requestProgressManager");
		return progress.getPendingRequestCount();
	}

	static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		idle(50);
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			idle(20);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
