/*
 * The service carries out commands sent as intents by MainActivity, by its own notification
 * buttons and by boot-completed intents, which are treated as "enable". Enable and disable start
 * or stop proximity listening and post or cancel an ongoing notification. With "update", "torch"
 * switches the camera flash, "reboot" ends the process and anything else locks the screen through
 * device admin. State is shared through the package-named preferences, where this service writes
 * "service_running" and "torch_state" for the activity to observe. The torch counts as on while
 * mCamera holds an open camera, and onDestroy releases the sensor and camera and resets both
 * flags.
 */
package com.nornerio.settingshelper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

public class SettingsHelperService extends Service implements SensorEventListener {

	private Sensor				mProximitySensor;
	private SharedPreferences	mPrefs;
	private Camera				mCamera;
	/**
	 * One id is used to post and to cancel the notification, so each repost replaces the previous
	 * one.
	 */
	private int					mId	= R.id.notification;
	private ComponentName		mDeviceAdminHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mProximitySensor = ((SensorManager) getSystemService(SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		mDeviceAdminHandler = new ComponentName(this, DeviceAdminHandler.class);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String theAction = intent.getAction();
		if(theAction != null && theAction.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
			// Forcing "enable" sends a boot intent down the same path as the activity's toggle.
			intent.putExtra("enable", true);
		}
		boolean theUpdate = intent.getBooleanExtra("update", false);
		if(!theUpdate) {
			boolean theEnable = intent.getBooleanExtra("enable", false);
			SensorManager theManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			if(theEnable) {
				// The notification is rebuilt on every enable, which is how admin changes made in
				// the activity reach its lock button.
				setupNotification();
				theManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_UI);
				SharedPreferences.Editor theEditor = mPrefs.edit();
				theEditor.putBoolean("service_running", true);
				theEditor.commit();
			}
			else {
				// Disable path; onDestroy, which follows the stop, also writes "service_running"
				// false.
				theManager.unregisterListener(this);
				NotificationManager theNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				theNotificationManager.cancel(mId);
				stopSelf();
				SharedPreferences.Editor theEditor = mPrefs.edit();
				theEditor.putBoolean("service_running", false);
				theEditor.commit();
			}
		}
		else {
			if(intent.getBooleanExtra("torch", false)) {
				// tstate starts false, so every path that does not switch the torch on records it
				// as off.
				boolean tstate = false;
				boolean isChecked = intent.getBooleanExtra("torch_state", false);
				boolean fromNotification = intent.getBooleanExtra("not", false);
				// A notification press toggles on whether a camera is held and ignores its
				// torch_state extra.
				if(fromNotification) {
					if(mCamera != null) {
						// if on then off
						Camera.Parameters theParams = mCamera.getParameters();
						theParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						mCamera.setParameters(theParams);
						mCamera.release();
						mCamera = null;
					}
					else {
						// is off, then on
						tstate = true;
						mCamera = Camera.open();
						Camera.Parameters theParams = mCamera.getParameters();
						theParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						mCamera.setParameters(theParams);
					}
				}
				else {
					// The checkbox path follows the requested state and reuses an already-open
					// camera instead of opening a second one.
					if(isChecked) {
						tstate = true;
						// if not then turn it on
						if(mCamera == null) {
							mCamera = Camera.open();
						}
						Camera.Parameters theParams = mCamera.getParameters();
						theParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						mCamera.setParameters(theParams);
					}
					else {
						if(mCamera != null) {
							// if camera is not null that means it was on
							// and
							// now we must put off and release
							Camera.Parameters theParams = mCamera.getParameters();
							theParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							mCamera.setParameters(theParams);
							mCamera.release();
							mCamera = null;
						}
					}
				}
				// For example a notification press with no camera held opens one, stores true, and
				// the activity's listener ticks the torch box.
				SharedPreferences.Editor theEditor = mPrefs.edit();
				theEditor.putBoolean("torch_state", tstate);
				theEditor.commit();
			}
			else if(intent.getBooleanExtra("reboot", false)) {
				// Ends the process at once with status 2.
				System.exit(2);
			}
			else {
				// Reached by the notification's off button, which sends "update" without "torch"
				// or "reboot"; that button is shown only while the admin is active.
				DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
				dpm.lockNow();
			}
		}
		// After being killed the service is not restarted without a new command.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Commands arrive only through startService; binding is not offered.
		return null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try
		{
			// wake the screen on every proximity reading
			PowerManager.WakeLock theLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
					PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "tag");
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it
			// lit for a while after the immediate release.
			theLock.acquire();
			theLock.release();
		}
		catch(Exception e)
		{
		}
	}

	@Override
	public void onDestroy() {
		SensorManager theManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		theManager.unregisterListener(this);
		// A held camera means the torch is on; it is put off and released with the service.
		if(mCamera != null) {
			Camera.Parameters theParams = mCamera.getParameters();
			theParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(theParams);
			mCamera.release();
			mCamera = null;
		}
		SharedPreferences.Editor theEditor = mPrefs.edit();
		// This lets the activity toggle and torch checkbox show "off" whenever the service is
		// destroyed.
		theEditor.putBoolean("service_running", false);
		theEditor.putBoolean("torch_state", false);
		theEditor.commit();
		super.onDestroy();
	}

	private void setupNotification() {
		// The notification uses a custom layout whose close, off, title, icon and flash views each
		// get their own PendingIntent below.
		RemoteViews notView = new RemoteViews(getPackageName(), R.layout.not);
		NotificationCompat.Builder theBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContent(notView);
		theBuilder.setAutoCancel(false);
		theBuilder.setOngoing(true);
		// add close intent
		Intent closeIntent = new Intent(this, SettingsHelperService.class);
		closeIntent.putExtra("enable", false);
		// "update" false routes to the enable branch, where "enable" false stops the service.
		closeIntent.putExtra("update", false);
		// Distinct request codes 1 to 4 keep these PendingIntents apart, since intents to one
		// component that differ only in extras would match and FLAG_UPDATE_CURRENT would overwrite
		// one with another.
		PendingIntent closePI = PendingIntent.getService(this, 1, closeIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		notView.setOnClickPendingIntent(R.id.close, closePI);
		// add off intent
		Intent offIntent = new Intent(this, SettingsHelperService.class);
		// "update" with no "torch" or "reboot" falls through to lockNow.
		offIntent.putExtra("update", true);
		PendingIntent offPI = PendingIntent.getService(this, 2, offIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		notView.setOnClickPendingIntent(R.id.off, offPI);
		// check admin policy and toggle button visibility
		DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		if(dpm.isAdminActive(mDeviceAdminHandler)) {
			notView.setViewVisibility(R.id.off, View.VISIBLE);
		}
		else {
			notView.setViewVisibility(R.id.off, View.GONE);
		}
		// add main activity pending intent
		Intent mainIntent = new Intent(this, MainActivity.class);
		PendingIntent mainPI = PendingIntent.getActivity(this, 3, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notView.setOnClickPendingIntent(R.id.title, mainPI);
		notView.setOnClickPendingIntent(R.id.icon, mainPI);
		// notification torch intent
		Intent torchIntent = new Intent(this, SettingsHelperService.class);
		torchIntent.putExtra("torch", true);
		torchIntent.putExtra("update", true);
		torchIntent.putExtra("not", true);
		// This torch_state value is ignored because "not" makes the service toggle.
		torchIntent.putExtra("torch_state", true);
		PendingIntent torchPI = PendingIntent.getService(this, 4, torchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notView.setOnClickPendingIntent(R.id.flash, torchPI);
		NotificationManager theNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		theNotificationManager.notify(mId, theBuilder.build());
	}
}
