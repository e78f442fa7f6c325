/*
 * Takes each accelerometer reading's magnitude less standard gravity and calls the registered
 * OnShakeListener when it passes the threshold and no shake was reported in the last half second.
 * Without a listener, readings are ignored and the last-shake time stays unchanged.
 */
package com.WelteDex;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake: the acceleration beyond gravity goes over
 * SHAKE_THRESHOLD. Readings within SHAKE_DEBOUNCE ms of the last shake belong to it.
 */
public class ShakeEventListener implements SensorEventListener {

	private static final float SHAKE_THRESHOLD = 5f; // m/s^2 beyond gravity
	private static final long SHAKE_DEBOUNCE = 500; // ms

	private OnShakeListener mShakeListener;
	private long mLastShake = 0;

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void onSensorChanged(SensorEvent se) {
		float x = se.values[0];
		float y = se.values[1];
		float z = se.values[2];
		// Example: a reading of (0, 0, 15) gives 15 minus about 9.81, near 5.19, which is above 5
		// and counts.
		float a = (float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		if (a > SHAKE_THRESHOLD && mShakeListener != null) {
			long now = System.currentTimeMillis();
			// Zero means no shake yet; after a shake at 1000 ms, readings up to 1500 ms are
			// dropped and one at 1600 ms is reported.
			if (mLastShake == 0 || now - mLastShake > SHAKE_DEBOUNCE) {
				mLastShake = now;
				mShakeListener.onShake();
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
