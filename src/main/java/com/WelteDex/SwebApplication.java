/*
 * Sets up process-wide services when the application starts: ACRA crash reporting is initialised
 * only in the process whose name equals the package name, while the Urban Airship take-off, push
 * enabling and routing of push intents to IntentReceiver run in every process of the app.
 */
package com.WelteDex;

import android.app.ActivityManager;
import android.app.Application;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.List;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "ACRA_FORM_KEY_PLACEHOLDER")

public class SwebApplication extends Application {

	@Override
	public void onCreate() {
		// The following line triggers the initialization of ACRA
		if(isProcess(getPackageName()))
			ACRA.init(this);

        UAirship.takeOff(this);
        PushManager.enablePush();
        PushManager.shared().setIntentReceiver(IntentReceiver.class);

        PushManager.shared().getPreferences();

		super.onCreate();
	}
	
    /**
     * Scans the running processes for one with this process's pid and the given name; returns
     * false when none matches.
     */
    private boolean isProcess(String processName) {
    	boolean result=false;
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
	    for (ActivityManager.RunningAppProcessInfo info : l) {
	         if (info.pid == android.os.Process.myPid() && processName.equals(info.processName)) {
	        	 result=true;
	             break;
	         }
	    }
	    return result;
	}

}
