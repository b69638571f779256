package com.nornerio.settingshelper;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin. Once the user makes it active, SettingsHelperService may call
 * DevicePolicyManager.lockNow(), the force-lock policy that res/xml/device_admin.xml asks for.
 */
public class DeviceAdminHandler extends DeviceAdminReceiver {
}
