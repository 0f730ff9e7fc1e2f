/*
 * Drives the contacts screen as a user would. Each test writes contacts.lst into the app's private
 * files and builds LandingActivity. It then taps rows, long-presses them or uses the plus button,
 * and checks the rows shown, the text saved back, the dialogs opened and the next started
 * activity. Entries are kept one per line as name/phone and shown as "name - phone". Global
 * carries the tapped contact to the chat screen.
 */
package com.talbenex.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ContactsProvider;
import stubs.SmsService;

/** The contacts screen's jobs, through LandingActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() {
		// Contacts.getInstance() keeps its lists beyond one activity, so both are emptied here;
		// otherwise entries from an earlier test, or from before a simulated restart, would show
		// up instead of what is loaded from the file.
		Contacts.getInstance().getAllNames().clear();
		Contacts.getInstance().getAllPhones().clear();
	}

	private LandingActivity start(String contactsFile) throws Exception {
		// Overwrites contacts.lst in UTF-8 before the activity exists, so its load sees exactly
		// this text; an empty string gives an empty list.
		try (FileOutputStream out = context.openFileOutput("contacts.lst", Context.MODE_PRIVATE)) {
			out.write(contactsFile.getBytes("UTF-8"));
		}
		return Robolectric.buildActivity(LandingActivity.class).setup().get();
	}

	private static List<String> rows(LandingActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = list.getAdapter().getItem(i).toString();
		}
		return Arrays.asList(rows);
	}

	private String saved() throws Exception {
		return new String(Files.readAllBytes(context.getFileStreamPath("contacts.lst").toPath()), "UTF-8");
	}

	private static void tap(LandingActivity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		list.performItemClick(null, row, row);
	}

	/** Long-presses a row and picks one of its options; returns whether the long press was consumed. */
	private static boolean option(LandingActivity activity, int row, int item) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// Calls the long-click listener directly, so its return value can be checked. The tests
		// expect an options dialog whose item 0 opens the SMS dialog, item 1 the chat, and item 2
		// removes the entry.
		boolean consumed = list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(options).clickOnItem(item);
		return consumed;
	}

	private static String openedWith(Activity activity) {
		// Takes the next started intent off the recorded queue. The short class name is relative
		// to the package, hence ".SMSHistory", and Global's name and phone show which contact was
		// handed over.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Global gbl = Global.getInstance();
		return intent.getComponent().getShortClassName() + " " + gbl.getName() + " " + gbl.getPhone();
	}

	private static Dialog plus(LandingActivity activity, int button) {
		activity.findViewById(R.id.imageView1).performClick();
		// The plus button opens a chooser dialog; the button clicked in it opens the next dialog,
		// which is then the latest one returned.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void addByNumber(LandingActivity activity, String name, String number) {
		Dialog dialog = plus(activity, R.id.phoneButton);
		((EditText) dialog.findViewById(R.id.NameBox)).setText(name);
		((EditText) dialog.findViewById(R.id.PhoneBox)).setText(number);
		dialog.findViewById(R.id.OkButton).performClick();
		// Runs whatever the OK click posted to the main looper before the caller reads rows,
		// toasts or the file.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsKeptContactsAfterRestart() throws Exception {
		// The line without a slash is expected to be skipped. After the lists are cleared, a
		// rebuilt activity must show the same two rows, so they come back from the file.
		assertEquals(Arrays.asList("Ann - 5551110000", "Bob - 5552220000"), rows(start("Ann/5551110000\ndamaged\nBob/5552220000\n")));
		freshProcess();
		LandingActivity restarted = Robolectric.buildActivity(LandingActivity.class).setup().get();
		assertEquals(Arrays.asList("Ann - 5551110000", "Bob - 5552220000"), rows(restarted));
	}

	@Test
	public void addByNumberSavesAndLists() throws Exception {
		LandingActivity activity = start("");
		// Expected: dashes are stripped from the number, a blank name becomes None, and a blank
		// number only shows a toast and adds nothing.
		addByNumber(activity, "Bob", "555-123-4567");
		addByNumber(activity, "", "5559870000");
		addByNumber(activity, "Eve", "");
		assertEquals("The Number Box Is Blank!", ShadowToast.getTextOfLatestToast());

		assertEquals(Arrays.asList("Bob - 5551234567", "None - 5559870000"), rows(activity));
		assertEquals("Bob/5551234567\nNone/5559870000\n", saved());
	}

	@Test
	public void addFromPhoneContacts() throws Exception {
		// Registers the in-memory provider under the contacts authority so the screen's queries
		// after the picker reach it.
		ContactsProvider provider = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		LandingActivity activity = start("");
		plus(activity, R.id.contactsButton);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// Carol's first number, +1-555-123-4567, is expected to be saved as 5551234567 and her
		// second ignored; Dave has no number, which should raise NoPhoneDialog and save nothing.
		Intent carol = new Intent().setData(provider.addContact("Carol", "+1-555-123-4567", "5550000000"));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, carol);
		Intent dave = new Intent().setData(provider.addContact("Dave"));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, dave);

		assertTrue(ShadowDialog.getLatestDialog() instanceof NoPhoneDialog);
		assertEquals(Arrays.asList("Carol - 5551234567"), rows(activity));
		assertEquals("Carol/5551234567\n", saved());
	}

	@Test
	public void longPressSendsSmsOrRemoves() throws Exception {
		LandingActivity activity = start("Ann/5551110000\nBob/5552220000\n");
		option(activity, 0, 0);
		SMSDialog sms = (SMSDialog) ShadowDialog.getLatestDialog();
		assertEquals("5551110000", sms.phoneNum);

		option(activity, 0, 2);
		assertEquals(Arrays.asList("Bob - 5552220000"), rows(activity));
		assertEquals("Bob/5552220000\n", saved());
	}

	@Test
	public void nameWithDashSplitsAtLastDash() throws Exception {
		SmsService.install();
		// The name itself contains " - ", so the row reads "Ann - Work - 5551110000". Both the tap
		// and the SMS option must split at the last dash. SmsService lets SmsManager send.
		LandingActivity activity = start("Ann - Work/5551110000\n");
		tap(activity, 0);
		assertEquals(".SMSHistory Ann - Work 5551110000", openedWith(activity));

		option(activity, 0, 0);
		Dialog sms = ShadowDialog.getLatestDialog();
		((EditText) sms.findViewById(R.id.MsgBox)).setText("hi");
		sms.findViewById(R.id.OkButton).performClick();
		assertEquals("5551110000", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
	}

	@Test
	public void tapAndOpenOpenChosenChatAndLongPressIsConsumed() throws Exception {
		LandingActivity activity = start("Ann/5551110000\nBob/5552220000\n");
		// Tapping and option 1 both open the chat for their row's contact; the long-press listener
		// must also report the press as consumed.
		tap(activity, 0);
		assertEquals(".SMSHistory Ann 5551110000", openedWith(activity));
		assertTrue(option(activity, 1, 1));
		assertEquals(".SMSHistory Bob 5552220000", openedWith(activity));
	}

	@Test
	public void removeKeepsNamesAndPhonesPaired() throws Exception {
		// Two entries share the name A. Removing row 3 and then row 2 (A/3) must drop entries by
		// position, keeping A/1, with names and phones still matched.
		LandingActivity activity = start("A/1\nB/2\nA/3\nAnn - Work/4\n");
		option(activity, 3, 2);
		option(activity, 2, 2);
		assertEquals(Arrays.asList("A - 1", "B - 2"), rows(activity));
		assertEquals("A/1\nB/2\n", saved());
	}

	@Test
	public void nameWithSlashLoadsWhole() throws Exception {
		LandingActivity activity = start("");
		// Saved as Mom/Dad/5551234567; after a restart the load must split at the last slash and
		// keep Mom/Dad whole.
		addByNumber(activity, "Mom/Dad", "5551234567");
		freshProcess();
		assertEquals(Arrays.asList("Mom/Dad - 5551234567"), rows(Robolectric.buildActivity(LandingActivity.class).setup().get()));
	}
}
