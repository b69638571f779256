package com.nornerio.settingshelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test (surefire's default run leaves it out): under Robolectric it plays
 * Android's launcher, finds the manifest's launcher activity, starts it and prints each control of
 * the screen with its state. Run it by name: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/** Starts the manifest's launcher activity as Android's launcher would. */
	static Activity launch() throws ClassNotFoundException {
		Context theContext = RuntimeEnvironment.getApplication();
		Intent theIntent = theContext.getPackageManager().getLaunchIntentForPackage(theContext.getPackageName());
		Class<? extends Activity> theClass = Class.forName(theIntent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(theClass, theIntent).setup().get();
	}

	@Test
	public void start() throws Exception {
		Activity theActivity = launch();
		System.out.println("Started " + theActivity.getClass().getName() + ": " + theActivity.getTitle());
		print(theActivity.findViewById(android.R.id.content), "  ");
	}

	private static void print(View view, String indent) {
		String theLine = indent + view.getClass().getSimpleName();
		if(view.getId() > 0) {
			theLine += " " + view.getResources().getResourceEntryName(view.getId());
		}
		if(view instanceof TextView) {
			theLine += " \"" + ((TextView) view).getText() + "\"";
		}
		if(view instanceof CompoundButton) {
			theLine += ((CompoundButton) view).isChecked() ? " [checked]" : " [unchecked]";
		}
		if(view instanceof ProgressBar) {
			theLine += " " + ((ProgressBar) view).getProgress() + " of " + ((ProgressBar) view).getMax();
		}
		System.out.println(theLine);
		if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
