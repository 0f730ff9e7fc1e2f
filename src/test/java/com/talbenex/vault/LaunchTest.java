/*
 * Starts whatever activity the manifest names as the launcher, with no saved preferences. It
 * checks that this is MainActivity in first-run form: the welcome dialog showing, the confirm and
 * email fields visible, and OK closing the dialog.
 */
package com.talbenex.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as a launcher does: the manifest's launcher activity, on a first run. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherStartsLoginScreenWithWelcomeDialog() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Resolves the class from the launch intent rather than naming MainActivity, so a manifest
		// change fails the test.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		assertEquals(MainActivity.class, activity.getClass());
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome instanceof CustomDialog && welcome.isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.EditText02).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.EditText03).getVisibility());
		welcome.findViewById(R.id.OkButton).performClick();
		assertTrue(!welcome.isShowing());
	}
}
