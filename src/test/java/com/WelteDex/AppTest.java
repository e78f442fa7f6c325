/*
 * Before every test, makes sure the shared BuilderServer runs and is reset, links the device's
 * hard-coded data path to the current app's data folder, and clears the static app id. waitFor,
 * startApp and homeButtons let subclasses start the app, wait for its background work by idling
 * the main looper, and find the home row.
 */
package com.WelteDex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import builder.BuilderServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app as Android does: the device's data path leads to the app's data folder, and the builder server stand-in serves stubs/data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static BuilderServer server;

	@Before
	public void startDevice() throws Exception {
		// The stubs.data system property must name the data folder, or creating the File throws.
		if (server == null) server = BuilderServer.start(new File(System.getProperty("stubs.data")));
		server.reset();
		Path device = Paths.get("/data/data/com.WelteDex");
		Files.createDirectories(device.getParent());
		// Each test gets a fresh data folder, so a link left by the previous test is removed
		// before the new one is made.
		Files.deleteIfExists(device);
		Files.createSymbolicLink(device, Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir));
		RuntimeEnvironment.getApplication().getFilesDir().mkdirs();
		// A static field, so without this reset a value left by an earlier test would carry over.
		RootActivity.app_id = "";
		// the manifest's targetSdkVersion, which Robolectric raises to 24 (old file modes then throw)
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 10;
	}

	/** Idles the main looper until the condition holds (the app's threads post their results there). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Idling runs what background threads have posted to the main looper; the sleep gives
			// them time to progress between rounds.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Starts the launcher activity and waits until its home buttons, or an alert, are shown. */
	static RootActivity startApp() throws InterruptedException {
		ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
		final RootActivity root = controller.get();
		// the start is over when the progress dialog shown in onCreate is dismissed (the app's thread may finish before setup() returns)
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
		return root;
	}

	/** The home screen's buttons, in their order. */
	static LinearLayout homeButtons(Activity root) {
		RelativeLayout layout = (RelativeLayout) root.findViewById(R.id.RootLayout);
		return (LinearLayout) layout.getChildAt(layout.getChildCount() - 1);
	}
}
