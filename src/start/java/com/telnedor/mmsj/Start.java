package com.telnedor.mmsj;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android's launcher does, and prints its log. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Opens the activity of the manifest's MAIN/LAUNCHER entry through create, start and resume. */
	public static Activity launch() throws ClassNotFoundException {
		// This gives null when the manifest has no MAIN/LAUNCHER activity for this package, and
		// the next line then throws NullPointerException.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.telnedor.mmsj");
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// The launcher intent is handed on, so the activity's getIntent() returns it, as on a
		// device.
		return Robolectric.buildActivity(activity, intent).create().start().resume().get();
	}

	@Test
	public void start() throws ClassNotFoundException {
		// Set before launch, so lines logged during create, start and resume are printed too.
		ShadowLog.stream = System.out;
		Activity running = launch();
		System.out.println("Running: " + running.getClass().getName());
	}
}
