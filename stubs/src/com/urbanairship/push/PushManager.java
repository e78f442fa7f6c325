// Stand-in for Urban Airship's PushManager: no push service; it keeps the receiver class and,
// once push is enabled, deliver() sends a push broadcast straight to that receiver.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.urbanairship.UAirship;

public class PushManager {
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
	public static final String EXTRA_APID = "com.urbanairship.push.APID";
	public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";

	private static final PushManager shared = new PushManager();
	private boolean enabled;
	private Class<? extends BroadcastReceiver> intentReceiver;
	private final PushPreferences preferences = new PushPreferences();

	public static void enablePush() {
		// Only raises a flag, unlike the library, which also registers the device and then
		// broadcasts REGISTRATION_FINISHED with the APID; here that comes only through deliver.
		shared.enabled = true;
	}

	public static PushManager shared() {
		return shared;
	}

	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
		intentReceiver = receiver;
	}

	public PushPreferences getPreferences() {
		return preferences;
	}

	// Sends the intent (an ACTION_* with its extras) to the kept receiver through the context
	// given to UAirship.takeOff; nothing is sent before enablePush or without a receiver.
	public void deliver(Intent intent) {
		if (!enabled || intentReceiver == null)
			return;
		intent.setClass(UAirship.shared().getApplicationContext(), intentReceiver);
		UAirship.shared().getApplicationContext().sendBroadcast(intent);
	}
}
