/*
 * Drives the main screen on the Robolectric device from AppTest: the three check boxes and the
 * brightness bar show stored preferences and system brightness, releasing the bar writes manual
 * brightness, and the uninstall dialog either does nothing or deactivates the device admin before
 * asking Android to uninstall the package.
 */
package com.nornerio.settingshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

	@Test
	public void showsTheStoredStateAndSystemBrightness() throws Exception {
		prefs().edit().putBoolean("service_running", true).putBoolean("policy_accepted", true).putBoolean("activate_on_startup", true).commit();
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		launch();
		assertTrue(((CompoundButton) screen.findViewById(R.id.activate)).isChecked());
		assertTrue(((CompoundButton) screen.findViewById(R.id.screenlock_check)).isChecked());
		assertTrue(((CompoundButton) screen.findViewById(R.id.activate_on_startup)).isChecked());
		// The expected number fits a percent bar over the 0 to 255 system range: 128 × 100 / 255 ≈
		// 50.2, shown as 50.
		assertEquals(50, ((SeekBar) screen.findViewById(R.id.brightness_check)).getProgress());
	}

	@Test
	public void releasingTheBrightnessBarWritesManualBrightness() throws Exception {
		launch();
		SeekBar theBar = (SeekBar) screen.findViewById(R.id.brightness_check);
		theBar.setProgress(80);
		// setProgress alone does not call onStopTrackingTouch, so the test calls the listener
		// itself to play the finger lifting off the bar.
		shadowOf(theBar).getOnSeekBarChangeListener().onStopTrackingTouch(theBar);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		// 80 on the bar comes back as 80 × 255 / 100 = 204.
		assertEquals(204, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}

	/**
	 * Opens the uninstall dialog, checks by its title that it is the app's own, presses the given
	 * button and idles the main looper so anything the click posted has run before the caller
	 * asserts.
	 */
	private void answerUninstallDialog(int button) {
		click(R.id.uninstall);
		AlertDialog theDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_name), shadowOf(theDialog).getTitle());
		theDialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void uninstallRemovesTheAdminFirstAndCancelDoesNothing() throws Exception {
		launch();
		ComponentName theAdmin = new ComponentName(app, DeviceAdminHandler.class);
		DevicePolicyManager theManager = app.getSystemService(DevicePolicyManager.class);
		shadowOf(theManager).setActiveAdmin(theAdmin);
		prefs().edit().putBoolean("policy_accepted", true).commit();
		// Proximity wake is turned on so the service shows the notification whose lock button is
		// checked at the end.
		click(R.id.activate);
		answerUninstallDialog(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(theManager.isAdminActive(theAdmin));

		// Each call clicks uninstall again, so this answers a fresh dialog.
		answerUninstallDialog(AlertDialog.BUTTON_POSITIVE);
		Intent theIntent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, theIntent.getAction());
		assertEquals("package:com.nornerio.settingshelper", theIntent.getDataString());
		assertFalse(theManager.isAdminActive(theAdmin));
		assertFalse(prefs().getBoolean("policy_accepted", true));
		// The notification is checked only after the service has handled what the uninstall
		// started.
		runStartedIntents();
		assertEquals(View.GONE, notificationView(R.id.off).getVisibility());
	}
}
