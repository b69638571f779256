/*
 * Checks the screen-lock option, which depends on the app becoming a device admin: checking the
 * box sends Android's add-admin request, and the answer decides policy_accepted and whether the
 * notification shows its lock button.
 */
package com.nornerio.settingshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest extends AppTest {

	/** Runs proximity wake, checks the screen-lock box and answers Android's admin request. */
	private void answerAdminRequest(int result) throws Exception {
		launch();
		click(R.id.activate);
		click(R.id.screenlock_check);
		// The screen asks for admin rights with startActivityForResult, so the request is read
		// from the activities started for a result.
		Intent theRequest = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, theRequest.getAction());
		assertEquals(new ComponentName(app, DeviceAdminHandler.class), theRequest.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		if(result == Activity.RESULT_OK) {
			// Robolectric grants nothing by itself, so on acceptance the admin is made active
			// here, as Android would do before returning OK.
			shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, DeviceAdminHandler.class));
		}
		// Delivers the answer to the screen's onActivityResult, then lets the service act on
		// whatever that started.
		shadowOf(screen).receiveResult(theRequest, result, null);
		runStartedIntents();
	}

	@Test
	public void acceptedAdminShowsTheLockButtonThatLocksAndUncheckingRemovesIt() throws Exception {
		answerAdminRequest(Activity.RESULT_OK);
		assertTrue(prefs().getBoolean("policy_accepted", false));
		assertEquals(View.VISIBLE, notificationView(R.id.off).getVisibility());
		clickNotification(R.id.off);
		assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());

		click(R.id.screenlock_check);
		assertFalse(app.getSystemService(DevicePolicyManager.class).isAdminActive(new ComponentName(app, DeviceAdminHandler.class)));
		assertEquals(View.GONE, notificationView(R.id.off).getVisibility());
		// A new launch reads only stored state, so this shows the unchecked box was kept and not
		// just drawn.
		assertFalse(((CompoundButton) launch().findViewById(R.id.screenlock_check)).isChecked());
	}

	@Test
	public void refusedAdminHidesTheLockButton() throws Exception {
		answerAdminRequest(Activity.RESULT_CANCELED);
		assertFalse(prefs().getBoolean("policy_accepted", true));
		assertEquals(View.GONE, notificationView(R.id.off).getVisibility());
	}
}
