/*
 * This activity is a control panel whose widgets mirror flags kept in the package-named
 * SharedPreferences. It sends commands to SettingsHelperService as startService intents carrying
 * "enable", "update", "torch" and "torch_state" extras. onResume copies "service_running",
 * "policy_accepted", "torch_state" and the system brightness into the widgets, muting each
 * listener while it sets the value so the sync sends no commands back. The service writes the
 * running and torch flags, and onSharedPreferenceChanged redraws the toggle and torch box when
 * they change. Granting or removing device admin re-sends "enable" true to a running service so
 * its notification is rebuilt.
 */
package com.nornerio.settingshelper;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, SharedPreferences.OnSharedPreferenceChangeListener,
		SeekBar.OnSeekBarChangeListener {

	private ToggleButton			mProxUnlocker;
	private CheckBox				mScreenLock;
	private CheckBox				mTorch;
	private SeekBar				mBrightness;
	private ComponentName			mDeviceAdminHandler;
	private SharedPreferences		mPrefs;
	private CheckBox				mStartupCheckbox;

	/**
	 * Matched in onActivityResult to recognise the result of the device-admin request; only
	 * sameness with the value passed to startActivityForResult matters.
	 */
	private static final int		REQUEST_CODE_ENABLE_ADMIN = 1024;
	private Button					mUninstallBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The file is named after the package, the same name the service opens, so both read and
		// write one shared set of flags.
		mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		setContentView(R.layout.activity_main);

		loadAd();

		mProxUnlocker = (ToggleButton) findViewById(R.id.activate);
		mScreenLock = (CheckBox) findViewById(R.id.screenlock_check);
		mTorch = (CheckBox) findViewById(R.id.tourch_check);
		mBrightness = (SeekBar) findViewById(R.id.brightness_check);
		mStartupCheckbox = (CheckBox) findViewById(R.id.activate_on_startup);
		mUninstallBtn = (Button) findViewById(R.id.uninstall);

		// The startup box is set before its listener is attached below, so restoring it does not
		// write the preference back.
		if(mPrefs.getBoolean("activate_on_startup", false)) {
			mStartupCheckbox.setChecked(true);
		}

		mStartupCheckbox.setOnCheckedChangeListener(this);
		mTorch.setOnCheckedChangeListener(this);
		// Lets writes made by the service, such as "service_running" and "torch_state", update the
		// widgets while this activity exists.
		mPrefs.registerOnSharedPreferenceChangeListener(this);

		// Names the admin receiver; the same component is added, removed and checked with
		// isAdminActive in the service.
		mDeviceAdminHandler = new ComponentName(this, DeviceAdminHandler.class);

		mUninstallBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setPositiveButton(R.string.uninstall, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
						dpm.removeActiveAdmin(mDeviceAdminHandler);
						SharedPreferences.Editor theEditor = mPrefs.edit();
						theEditor.putBoolean("policy_accepted", false);
						theEditor.commit();
						// The notification is rebuilt so its lock button goes with the admin.
						if(mPrefs.getBoolean("service_running", false)) {
							Intent theIntent = new Intent(MainActivity.this, SettingsHelperService.class);
							theIntent.putExtra("enable", true);
							startService(theIntent);
						}
						// ACTION_UNINSTALL_PACKAGE exists from API 14; older releases get
						// ACTION_DELETE with the same package URI.
						if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							Intent theIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
							theIntent.setData(Uri.parse("package:" + getPackageName()));
							startActivity(theIntent);
						}
						else {
							Intent theIntent = new Intent(Intent.ACTION_DELETE);
							theIntent.setData(Uri.parse("package:" + getPackageName()));
							startActivity(theIntent);
						}
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setTitle(R.string.app_name);
				builder.create().show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without clearing the listener, setChecked would call onCheckedChanged and send an enable
		// or disable command to the service.
		mProxUnlocker.setOnCheckedChangeListener(null);
		mProxUnlocker.setChecked(mPrefs.getBoolean("service_running", false));
		mProxUnlocker.setOnCheckedChangeListener(this);

		mScreenLock.setOnCheckedChangeListener(null);
		mScreenLock.setChecked(mPrefs.getBoolean("policy_accepted", false));
		mScreenLock.setOnCheckedChangeListener(this);

		mTorch.setOnCheckedChangeListener(null);
		mTorch.setChecked(mPrefs.getBoolean("torch_state", false));
		mTorch.setOnCheckedChangeListener(this);

		mBrightness.setOnSeekBarChangeListener(null);
		ContentResolver contentResolver = getContentResolver();
		try {
			int theBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
			// System brightness runs 0 to 255 and is divided by 2.55 into a percentage; for
			// example 128 / 2.55 = 50.19, truncated to 50.
			mBrightness.setProgress(Double.valueOf(theBrightness / 2.55).intValue());
		}
		catch(Settings.SettingNotFoundException e) {
			// If the brightness setting is absent the seek bar keeps its previous position.
			e.printStackTrace();
		}
		mBrightness.setOnSeekBarChangeListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Admin granted: the flag is set and a running service is sent "enable" so its
		// notification shows the lock button.
		if(requestCode == REQUEST_CODE_ENABLE_ADMIN && resultCode == RESULT_OK) {
			SharedPreferences.Editor theEditor = mPrefs.edit();
			theEditor.putBoolean("policy_accepted", true);
			theEditor.commit();
			if(mPrefs.getBoolean("service_running", false)) {
				Intent theIntent = new Intent(MainActivity.this, SettingsHelperService.class);
				theIntent.putExtra("enable", true);
				startService(theIntent);
			}
		}
		else if(requestCode == REQUEST_CODE_ENABLE_ADMIN && resultCode == RESULT_CANCELED) {
			// A cancelled request records false, and onResume, which runs after this, unchecks the
			// screen-lock box from that flag.
			SharedPreferences.Editor theEditor = mPrefs.edit();
			theEditor.putBoolean("policy_accepted", false);
			theEditor.commit();
			if(mPrefs.getBoolean("service_running", false)) {
				Intent theIntent = new Intent(MainActivity.this, SettingsHelperService.class);
				theIntent.putExtra("enable", true);
				startService(theIntent);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// One listener serves all four check widgets, so the view id selects the action.
		int checkedBtnId = buttonView.getId();
		if(checkedBtnId == R.id.activate) {
			Intent theIntent = new Intent(this, SettingsHelperService.class);
			if(!isChecked) {
				// The "enable" extra simply mirrors the toggle; the service then writes
				// "service_running", which is not written here.
				theIntent.putExtra("enable", false);
			}
			else {
				theIntent.putExtra("enable", true);
			}
			startService(theIntent);
		}
		else if(checkedBtnId == R.id.activate_on_startup) {
			SharedPreferences.Editor theEditor = mPrefs.edit();
			theEditor.putBoolean("activate_on_startup", isChecked);
			theEditor.commit();
		}
		else if(checkedBtnId == R.id.screenlock_check) {
			if(isChecked) {
				// Checking the box only opens the system prompt; "policy_accepted" is written once
				// the result reaches onActivityResult.
				Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminHandler);
				intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Enable this app for lock");
				startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
			}
			else {
				DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
				dpm.removeActiveAdmin(mDeviceAdminHandler);
				SharedPreferences.Editor theEditor = mPrefs.edit();
				theEditor.putBoolean("policy_accepted", false);
				theEditor.commit();
				if(mPrefs.getBoolean("service_running", false)) {
					Intent theIntent = new Intent(MainActivity.this, SettingsHelperService.class);
					theIntent.putExtra("enable", true);
					startService(theIntent);
				}
			}
		}
		else if(checkedBtnId == R.id.tourch_check) {
			// "update" routes to the service's command branch and "torch" selects torch handling;
			// with no "not" extra the service follows torch_state rather than toggling.
			Intent theIntent = new Intent(this, SettingsHelperService.class);
			theIntent.putExtra("update", true);
			theIntent.putExtra("torch", true);
			theIntent.putExtra("torch_state", isChecked);
			startService(theIntent);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only these two keys redraw widgets here; "policy_accepted" is picked up by onResume.
		if(key.equalsIgnoreCase("service_running")) {
			mProxUnlocker.setOnCheckedChangeListener(null);
			mProxUnlocker.setChecked(mPrefs.getBoolean("service_running", false));
			mProxUnlocker.setOnCheckedChangeListener(this);
		}
		else if(key.equalsIgnoreCase("torch_state")) {
			mTorch.setOnCheckedChangeListener(null);
			mTorch.setChecked(mPrefs.getBoolean("torch_state", false));
			mTorch.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Brightness is written only when the drag ends, not on every progress step.
		int progress = seekBar.getProgress();
		ContentResolver theCR = getContentResolver();
		// Manual mode is set first so the level written next is used instead of automatic
		// adjustment.
		Settings.System.putInt(theCR, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// Percentage is scaled back to 0 to 255 and truncated; 50 becomes 127 (127.5) and 100
		// becomes 255.
		Settings.System.putInt(theCR, Settings.System.SCREEN_BRIGHTNESS, Double.valueOf(progress * 2.55).intValue());
	}
}
