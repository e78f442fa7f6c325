/*
 * Logs every broadcast's action, then handles three push actions: a received push is only logged
 * with its alert and notification id, an opened notification starts RootActivity, and a finished
 * registration logs the device's APID. Any other action is only logged.
 */
package com.WelteDex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.urbanairship.push.PushManager;

/**
 * Receives the push service's broadcasts: logs them, and opens the app when a notification is
 * opened.
 */
public class IntentReceiver extends BroadcastReceiver {
	static final String TAG = IntentReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "Received intent: " + action);

		if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
			// A missing notification id is logged as 0.
			Log.i(TAG, "Received push notification. Alert: " + intent.getStringExtra(PushManager.EXTRA_ALERT)
					+ " [NotificationID=" + intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, 0) + "]");
		} else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Log.i(TAG, "User clicked notification. Message: " + intent.getStringExtra(PushManager.EXTRA_ALERT));
			Intent launch = new Intent(Intent.ACTION_MAIN);
			launch.setClass(context, RootActivity.class);
			// A receiver's context is not an activity, so the launch needs a new task to start
			// from it.
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		} else if (PushManager.ACTION_REGISTRATION_FINISHED.equals(action)) {
			Log.i(TAG, "Registration complete. APID: " + intent.getStringExtra(PushManager.EXTRA_APID));
		}
	}
}
