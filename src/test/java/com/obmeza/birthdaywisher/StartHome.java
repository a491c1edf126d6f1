/*
 * Launches the app as a launcher would, from the package's launch intent with its activity loaded
 * by class name, and prints the action bar title, the two buttons' labels with whether each is
 * shown, and whether the birthday list is shown. Nothing is asserted: it fails only if launching
 * throws or the launcher activity is not Home.
 */
package com.obmeza.birthdaywisher;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: launches the app as the launcher does and prints what its main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartHome {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obmeza.birthdaywisher");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Home home = (Home) Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Launcher activity: " + launcher.getSimpleName());
		System.out.println("Title: " + home.getSupportActionBar().getTitle());
		for (int id : new int[] { R.id.fb_bt, R.id.add_bt }) {
			Button button = (Button) home.findViewById(id);
			System.out.println("Button: " + button.getText() + (button.isShown() ? "" : " (hidden)"));
		}
		System.out.println("Birthdays listed: " + home.findViewById(R.id.bdayList).isShown());
	}
}
