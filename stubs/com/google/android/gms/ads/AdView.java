/*
 * Stand-in for the ad SDK's banner view. No ad network can be reached here, so it loads nothing
 * and shows no ad; it only lets the app's layout and BaseActivity run.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
