/*
 * Checks proximity wake end to end: the screen toggle starts the service, which registers for the
 * proximity sensor, stores service_running and shows a notification; a near reading takes a wake
 * lock; the notification's close button undoes all of it; and a boot broadcast starts it only
 * after activate on startup is checked.
 */
package com.nornerio.settingshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class ProximityWakeTest extends AppTest {

	@Test
	public void toggleTurnsProximityWakeOnAndNotificationCloseTurnsItOff() throws Exception {
		launch();
		CompoundButton theToggle = (CompoundButton) screen.findViewById(R.id.activate);
		click(R.id.activate);
		assertNotNull(notification());
		assertTrue(shadowOf(app.getSystemService(SensorManager.class)).hasListener(service.get(), proximity));
		assertTrue(prefs().getBoolean("service_running", false));
		assertTrue(theToggle.isChecked());

		// A distance of 0 is the nearest reading the sensor can give, which should make the
		// service take one wake lock.
		shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {0f}).build());
		PowerManager.WakeLock theLock = ShadowPowerManager.getLatestWakeLock();
		assertNotNull(theLock);
		assertEquals(1, shadowOf(theLock).getTimesHeld());

		clickNotification(R.id.close);
		assertNull(notification());
		// No sensor is named here, so this checks that the service is registered for none at all.
		assertFalse(shadowOf(app.getSystemService(SensorManager.class)).hasListener(service.get()));
		assertFalse(prefs().getBoolean("service_running", true));
		assertFalse(theToggle.isChecked());
	}

	@Test
	public void bootStartsProximityWakeOnlyWhenActivateOnStartupIsChecked() throws Exception {
		launch();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcasts are delivered on the main looper, so it is idled before looking for a started
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		click(R.id.activate_on_startup);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		runStartedIntents();
		assertTrue(prefs().getBoolean("service_running", false));
		assertNotNull(notification());
	}
}
