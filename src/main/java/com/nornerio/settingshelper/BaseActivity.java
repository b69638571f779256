package com.nornerio.settingshelper;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base screen of the app: loads the banner ad into the layout's ad view.
 */
public class BaseActivity extends Activity {

	protected void loadAd() {
		AdView theAdView = (AdView) findViewById(R.id.adView);
		theAdView.loadAd(new AdRequest.Builder().build());
	}
}
