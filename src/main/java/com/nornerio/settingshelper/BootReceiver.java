package com.nornerio.settingshelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Called by Android at boot. When "activate on startup" is checked it starts SettingsHelperService
 * with the boot action, which the service turns into enabling proximity wake.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences thePrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		if(thePrefs.getBoolean("activate_on_startup", false)) {
			Intent theIntent = new Intent(context, SettingsHelperService.class);
			theIntent.setAction(Intent.ACTION_BOOT_COMPLETED);
			context.startService(theIntent);
		}
	}
}
