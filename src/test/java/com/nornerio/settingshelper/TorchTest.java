/*
 * Checks that the torch can be switched from the screen's check box and from the notification,
 * with the box, torch_state and the camera kept in step, and that the camera is released when
 * switched off or when the service is destroyed.
 */
package com.nornerio.settingshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TorchTest extends AppTest {

	private Camera camera() {
		// mCamera is private to the service, so it is read by reflection; it holds the service's
		// current camera.
		return ReflectionHelpers.getField(service.get(), "mCamera");
	}

	@Test
	public void checkboxAndNotificationSwitchTheTorch() throws Exception {
		launch();
		CompoundButton theBox = (CompoundButton) screen.findViewById(R.id.tourch_check);
		click(R.id.tourch_check);
		Camera theCamera = camera();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, theCamera.getParameters().getFlashMode());
		assertTrue(prefs().getBoolean("torch_state", false));

		click(R.id.tourch_check);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, theCamera.getParameters().getFlashMode());
		assertTrue(shadowOf(theCamera).isReleased());
		assertFalse(prefs().getBoolean("torch_state", true));

		// Proximity wake is turned on so that the notification with the flash button exists.
		click(R.id.activate);
		clickNotification(R.id.flash);
		// Read afresh in case switching on opened a new camera.
		theCamera = camera();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, theCamera.getParameters().getFlashMode());
		assertTrue(theBox.isChecked());
		clickNotification(R.id.flash);
		assertTrue(shadowOf(theCamera).isReleased());
		assertFalse(theBox.isChecked());

		// Closing the notification stops the service, and Android then destroys it.
		clickNotification(R.id.flash);
		theCamera = camera();
		clickNotification(R.id.close);
		service.destroy();
		assertTrue(shadowOf(theCamera).isReleased());
		assertFalse(theBox.isChecked());
	}
}
