package com.nornerio.settingshelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;

/**
 * What the tests share: a device with a proximity sensor, the helper service that Android would
 * hand the app's intents to, and the main screen started from the launcher.
 */
abstract class AppTest {

	Application app;
	Sensor proximity;
	ServiceController<SettingsHelperService> service;
	Activity screen;

	@Before
	public void startDevice() {
		app = RuntimeEnvironment.getApplication();
		proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(proximity);
		service = Robolectric.buildService(SettingsHelperService.class).create();
	}

	Activity launch() throws Exception {
		return screen = Launcher.launch();
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	/** Hands the service each intent that the app has started it with, as Android would. */
	void runStartedIntents() {
		Intent theIntent;
		while((theIntent = shadowOf(app).getNextStartedService()) != null) {
			service.withIntent(theIntent).startCommand(0, 1);
		}
	}

	/** Clicks a control of the screen and runs what that started in the service. */
	void click(int id) {
		screen.findViewById(id).performClick();
		runStartedIntents();
	}

	Notification notification() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.id.notification);
	}

	View notificationView(int id) {
		return notification().contentView.apply(app, null).findViewById(id);
	}

	/** Clicks a button of the notification and runs what that started in the service. */
	void clickNotification(int id) {
		notificationView(id).performClick();
		runStartedIntents();
	}
}
