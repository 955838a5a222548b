/*
 * Keeps one process-wide instance that watches the accelerometer and, on a shake, opens the
 * address dialog on the activity last passed to setActivity. startShakeListener creates the
 * instance if needed and registers for sensor events only when the demo_mode_allow resource is
 * true. setActivity and stopShakeListener do nothing until an instance exists. Each sensor event
 * updates a filtered change in total acceleration, and a large enough value calls the stored
 * OnShakeListener.
 */
package com.zalverel.listener;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.ml.MassisPost.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.dialog.ShakeSensorDialogFragment;
import com.zalverel.utils.Utils;

public class ShakeSensorListener{


	private static ShakeSensorListener gShakeListener = null;

	private static final String SHAKE_SENSOR_DIALOG = "ShakeSensorDialog";

	private Activity mActivity;
	private SensorManager mSensorManager;
	/**
	 * Prevents a second registration; stopListen clears it so a later start registers again.
	 */
	private boolean bRegistered = false;

	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	
	/**
	 * Time of the last reported shake, used to space out callbacks.
	 */
	private long lastAccelTime = 0;

	private OnShakeListener mListener = null;

	/**
	 * 	listener interface
	 */
	public interface OnShakeListener {
		/** Called when shaked **/
		public void onShaked();
	}

	/**
	 * 	get ShakeListener
	 * @return ShakeListener - return Global variable
	 */
	public static ShakeSensorListener getShakeListener() {
		if (gShakeListener == null)
			gShakeListener = new ShakeSensorListener();
		return gShakeListener;
	}
	
	/**
	 * 	set Activity instance for ShakeListener
	 * @param activity - set this activity
	 */
	public static void setActivity(Activity activity) {
		if (gShakeListener != null)
			gShakeListener.setLocalActivity(activity);
	}

	/**
	 * 	stop shake listener
	 */
	public static void stopShakeListener() {
		if (gShakeListener != null)
			gShakeListener.stopListen();
	}
	
	/**
	 * 	start shake listener
	 */
	public static void startShakeListener() {
		if(!BaseApplication.getContext().getResources().getBoolean(R.bool.demo_mode_allow))  {
			return;
		}
		if (gShakeListener == null)
			gShakeListener = new ShakeSensorListener();
		gShakeListener.startListen(new OnShakeListener() {
			@Override
			public void onShaked() {

				// Shakes are ignored while Utils.restartedRegistered is set.
				if (Utils.restartedRegistered) return;

				// A null address lets the dialog fall back to the root_url preference.
				gShakeListener.showDialog(null);
			}
		});
	}

	public void showDialog(String url) {
		if (mActivity == null) return;
		if (mActivity.isDestroyed()) return;
		// The tag check keeps a second shake from stacking another dialog over one already shown.
		if (mActivity.getFragmentManager().findFragmentByTag(SHAKE_SENSOR_DIALOG) == null) {
			DialogFragment dialog = new ShakeSensorDialogFragment();
			Bundle b = new Bundle();
			b.putString(ShakeSensorDialogFragment.ADDRESS, url);
			dialog.setArguments(b);
			dialog.show(this.mActivity.getFragmentManager(), SHAKE_SENSOR_DIALOG);
		}
	}

	private final SensorEventListener mSensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			// Magnitude of the acceleration vector. At rest it stays near gravity, so the change
			// from one event to the next is about 0.
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			// Each event keeps 90% of the previous value and adds the new change. For example, a
			// jump from 9.8 to 30 gives a delta of 20.2, which takes a near-zero mAccel past the
			// threshold of 15.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter

			if (Math.abs(mAccel) > 15) {
				long curTime = System.currentTimeMillis();
				// While the value stays above 15, callbacks fire at most once every 5 ms.
				if(curTime - lastAccelTime >= 5){
					if (mListener != null)
						mListener.onShaked();
					lastAccelTime = curTime;
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * 	Constructor
	 */
	private ShakeSensorListener() {
		mSensorManager = (SensorManager) BaseApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * 	set Activity
	 */
	private void setLocalActivity(Activity activity) {
		this.mActivity = activity;
	}
	
	/**
	 * 	register the accelerometer and set listener
	 */
	private void startListen(OnShakeListener listener) {
		final SensorManager sensorManager = (SensorManager) BaseApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
		this.mSensorManager = sensorManager;
		// A second start while registered keeps the first listener and drops the one passed in.
		if(bRegistered)
			return;
		
		// If registration fails, nothing is stored and bRegistered stays false, so a later start
		// tries again.
		if (sensorManager.registerListener(mSensorListener, sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME)) {
			mAccel = 0.0f;
			// Readings start at gravity, so the first event's change is measured from a device at
			// rest rather than from 0.
			mAccelCurrent = SensorManager.GRAVITY_EARTH;
			mAccelLast = SensorManager.GRAVITY_EARTH;
			this.mListener = listener;
			bRegistered = true;
		}
	}

	/**
	 * 	unset listener
	 */
	private void stopListen() {
		mListener = null;
		// Clearing mListener as well means shakes reported after this call reach no one until
		// startShakeListener supplies a new listener.
		mSensorManager.unregisterListener(mSensorListener);
		bRegistered = false;
	}

}
