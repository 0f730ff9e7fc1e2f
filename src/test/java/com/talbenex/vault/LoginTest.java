/*
 * Exercises MainActivity's registration, login, auto-login, help and password reset through the
 * preferences file ghost_sms. The tests write and read its keys username, password, email,
 * ghost_first_time, auto_login and reset_url directly. A test starts on a first run unless it
 * calls registered(). Each start() builds a new activity over the same preferences, so a restart
 * within a test is just another start().
 */
package com.talbenex.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ResetService;

/** The login screen's jobs, through MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ghost_sms", 0);
	}

	private void registered() {
		// commit() writes synchronously, so the activity started next sees a registered user whose
		// first run is over.
		prefs().edit().putString("username", "bob").putString("password", "pw1")
				.putString("email", "bob@mail.example").putBoolean("ghost_first_time", false).commit();
	}

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Fills user name, password, confirm and email in that order; on login the last two are left
	 * blank.
	 */
	private static MainActivity fill(MainActivity activity, String uname, String pass, String confirm, String email) {
		type(activity, R.id.editText1, uname);
		type(activity, R.id.EditText01, pass);
		type(activity, R.id.EditText02, confirm);
		type(activity, R.id.EditText03, email);
		return activity;
	}

	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// null means no activity was started.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void registerSavesLoginAndCloses() {
		MainActivity activity = fill(start(), "bob", "pw1", "pw1", "bob@mail.example");
		activity.findViewById(R.id.imageView1).performClick();

		assertEquals("bob", prefs().getString("username", null));
		assertEquals("pw1", prefs().getString("password", null));
		assertEquals("bob@mail.example", prefs().getString("email", null));
		assertFalse(prefs().getBoolean("ghost_first_time", true));
		assertEquals("Thank You. Restart To Take Effect!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void registrationChecksAndWrongPasswordSaveNothing() {
		// Each row is user name, password, confirm, email and the expected toast. Null means no
		// toast; a mark beside the blank field is then expected to animate instead.
		String[][] cases = {
				{"", "pw1", "pw1", "e@x", null},
				{"bob", "", "pw1", "e@x", null},
				{"bob", "pw1", "", "e@x", "Confirm Password Is Blank"},
				{"bob", "pw1", "pw1", "", "Email Address Is Blank"},
				{"bob", "pw1", "pw2", "e@x", "Passwords Don't Match"}};
		for (String[] c : cases) {
			// Clears earlier toasts so a case that shows none really reads null.
			ShadowToast.reset();
			MainActivity activity = fill(start(), c[0], c[1], c[2], c[3]);
			activity.findViewById(R.id.imageView1).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			if (c[4] == null) {
				int mark = c[0].isEmpty() ? R.id.ImageView01 : R.id.ImageView02;
				assertNotNull(activity.findViewById(mark).getAnimation());
			}
			assertFalse(activity.isFinishing());
			// Every rejected case must leave the preferences without a username.
			assertFalse(prefs().contains("username"));
		}

		registered();
		// Once registered, a wrong password must animate imageView3, open nothing and keep the
		// screen.
		MainActivity activity = fill(start(), "bob", "wrong", "", "");
		activity.findViewById(R.id.imageView1).performClick();
		assertNotNull(activity.findViewById(R.id.imageView3).getAnimation());
		assertNull(next(activity));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void loginOpensContacts() {
		registered();
		MainActivity activity = start();
		// With a user registered, the confirm and email fields are hidden, so the screen is in
		// login form.
		assertEquals(View.GONE, activity.findViewById(R.id.EditText02).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.EditText03).getVisibility());
		fill(activity, "bob", "pw1", "", "").findViewById(R.id.imageView1).performClick();
		assertEquals(LandingActivity.class.getName(), next(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void autoLoginByLongPressUntilDisabled() {
		registered();
		MainActivity activity = fill(start(), "bob", "pw1", "", "");
		// A long press with right details turns auto_login on and opens the contacts screen. A
		// later start then skips the login screen until the contacts screen's menu turns it off.
		activity.findViewById(R.id.imageView1).performLongClick();
		assertTrue(prefs().getBoolean("auto_login", false));
		assertEquals(LandingActivity.class.getName(), next(activity));

		MainActivity restarted = start();
		assertEquals(LandingActivity.class.getName(), next(restarted));
		assertTrue(restarted.isFinishing());

		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		shadowOf(landing).clickMenuItem(R.id.auto_login);
		assertFalse(prefs().getBoolean("auto_login", true));
		assertNull(next(start()));
	}

	@Test
	public void helpMarkOpensHelpPage() {
		MainActivity activity = start();
		activity.findViewById(R.id.imageView2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		WebView page = (WebView) help.findViewById(R.id.webView1);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Send My Password"));
	}

	@Test
	public void sendMyPasswordMailsLoginThroughResetService() throws Exception {
		File outbox = tmp.newFolder("outbox");
		// Port 0 lets the system pick a free port, which reset_url then points the app at.
		ResetService service = new ResetService(0, outbox);
		try {
			prefs().edit().putString("reset_url", "http://127.0.0.1:" + service.getPort() + "/cgi-bin/ghost_sms.pl").commit();
			shadowOf(start()).clickMenuItem(R.id.menu_password_reset);
			// Before anyone registers, the reset is expected to fail with a toast starting "Unable
			// To Send".
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable To Send"));

			registered();
			// The + in the email and the & and = in the password survive only if the app encodes
			// them in the query, since ResetService splits on & and = and decodes + as a space.
			prefs().edit().putString("email", "bob+vault@mail.example").putString("password", "p&w=1").commit();
			shadowOf(start()).clickMenuItem(R.id.menu_password_reset);
			// The mail arrives asynchronously, so this polls the outbox up to 100 times at 100 ms,
			// about ten seconds, before checking there is exactly one.
			for (int i = 0; i < 100 && outbox.list().length == 0; i++) {
				Thread.sleep(100);
			}
			File[] mails = outbox.listFiles();
			assertEquals(1, mails.length);
			String mail = new String(Files.readAllBytes(mails[0].toPath()), "UTF-8");
			assertTrue(mail, mail.startsWith("To: bob+vault@mail.example\n"));
			assertTrue(mail, mail.contains("Username: bob\n") && mail.contains("Password: p&w=1\n"));
		} finally {
			service.stop();
		}
	}
}
