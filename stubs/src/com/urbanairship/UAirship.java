// Stand-in for Urban Airship's UAirship: takeOff keeps the application's context for the push
// stand-in (PushManager).
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {
	private static UAirship shared;
	private final Context applicationContext;

	private UAirship(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	public static void takeOff(Application application) {
		shared = new UAirship(application.getApplicationContext());
	}

	public static UAirship shared() {
		return shared;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}
}
