/*
 * Covers the chat screen, sending from it and from the SMS dialog, and incoming messages, with Ann
 * as the only kept contact. Before each test Global points at Ann, so SMSHistory opens her chat.
 * The last sent message is cleared, so a null lastSent() means nothing was sent. Her chat is kept
 * in the file named by her number plus .sms, one message per line as sender/text.
 */
package com.talbenex.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubs.SmsService;

/** The SMS jobs: the chat, sending from it and from the dialog, and receiving into the vault. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

	private static final String ANN = "5551110000";
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void annIsKept() throws Exception {
		write("contacts.lst", "Ann/" + ANN + "\n");
		Contacts.getInstance().getAllNames().clear();
		Contacts.getInstance().getAllPhones().clear();
		Global.getInstance().setName("Ann");
		Global.getInstance().setPhone(ANN);
		SmsService.install();
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
	}

	private void write(String file, String text) throws Exception {
		try (FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	private String chatFile() throws Exception {
		File file = context.getFileStreamPath(ANN + ".sms");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
	}

	private static String shown(SMSHistory chat) {
		WebView page = (WebView) chat.findViewById(R.id.webView1);
		return shadowOf(page).getLastLoadDataWithBaseURL() == null ? null : shadowOf(page).getLastLoadDataWithBaseURL().data;
	}

	private static ShadowSmsManager.TextMultipartParams lastSent() {
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}

	/** A GSM SMS-DELIVER PDU from a national number, its text in the 7-bit default alphabet. */
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {0x00, 0x04, (byte) from.length(), (byte) 0x81}, 0, 4);
		// Pads an odd digit count with F so the digits fill whole bytes, e.g. 11100 becomes
		// 11100F.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each byte holds two digits with the second in front, so the pair 12 is written as
			// 0x21.
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		// The last byte is the text length in characters.
		out.write(new byte[] {0x00, 0x00, 0x62, 0x21, 0x21, 0x51, 0x00, 0x00, 0x00, (byte) text.length()}, 0, 10);
		int bits = 0, acc = 0;
		for (char c : text.toCharArray()) {
			// Packs 7-bit characters end to end: each is ORed in above the bits still pending, and
			// every full byte is written out. For "hi", h leaves 7 bits pending; i brings 14, one
			// byte is written and 6 bits remain.
			acc |= c << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) {
				out.write(acc & 0xff);
			}
		}
		// Writes the remaining bits, 6 in the "hi" example, as one last byte.
		if (bits > 0) {
			out.write(acc);
		}
		return out.toByteArray();
	}

	/** Broadcasts an incoming SMS as the phone does; returns whether it reached the inbox after the app. */
	private boolean receive(String from, String text) {
		boolean[] inbox = {false};
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// An ordered broadcast reaches receivers one at a time, and any of them can abort it. If
		// this receiver is missed, a receiver ahead of it stopped the message before the inbox.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				inbox[0] = true;
			}
		}, filter, Context.RECEIVER_EXPORTED);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu(from, text)}).putExtra("format", "3gpp");
		context.sendOrderedBroadcast(sms, null);
		// Runs the main looper so the broadcast is delivered before the flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		return inbox[0];
	}

	@Test
	public void chatShowsKeptConversation() throws Exception {
		Contacts.getInstance().Load(context);
		// With no chat file, nothing is expected to load into the page.
		assertNull(shown(Robolectric.buildActivity(SMSHistory.class).setup().get()));

		// Lines split at the first slash, so "see a/b" stays whole. A line starting with a space
		// continues the previous message after a line break. Ann's number shows as her name once
		// Contacts has loaded.
		write(ANN + ".sms", "Me/hello\n" + ANN + "/see a/b\n" + ANN + "/two\n lines\n");
		String page = shown(Robolectric.buildActivity(SMSHistory.class).setup().get());
		assertTrue(page, page.contains("<b>Me:</b><br />hello</div>"));
		assertTrue(page, page.contains("<b>Ann:</b><br />see a/b</div>"));
		assertTrue(page, page.contains("<b>Ann:</b><br />two\nlines</div>"));
	}

	@Test
	public void sendFromChat() throws Exception {
		SMSHistory chat = Robolectric.buildActivity(SMSHistory.class).setup().get();
		EditText box = (EditText) chat.findViewById(R.id.editText1);
		// Sending with an empty box must neither send nor create the chat file.
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertNull(lastSent());
		assertNull(chatFile());

		box.setText("on my way");
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals(ANN, lastSent().getDestinationAddress());
		assertEquals(Arrays.asList("on my way"), lastSent().getParts());
		assertEquals("Me/on my way\n", chatFile());
		assertTrue(shown(chat).contains("<b>Me:</b><br />on my way</div>"));

		// 200 characters exceed one SMS, so SmsManager is expected to split them into two parts
		// that join back to the text.
		String longer = "x".repeat(200);
		box.setText(longer);
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals(2, lastSent().getParts().size());
		assertEquals(longer, String.join("", lastSent().getParts()));
	}

	@Test
	public void sendFromDialog() {
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		SMSDialog dialog = new SMSDialog(landing, landing, ANN, "Ann");
		dialog.show();
		dialog.findViewById(R.id.OkButton).performClick();
		assertEquals("No Message To Send!", ShadowToast.getTextOfLatestToast());
		assertNull(lastSent());

		((EditText) dialog.findViewById(R.id.MsgBox)).setText("hi");
		dialog.findViewById(R.id.OkButton).performClick();
		assertEquals(ANN, lastSent().getDestinationAddress());
		assertEquals(Arrays.asList("hi"), lastSent().getParts());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void receiveFromContactIntoVaultWithNoScreenOpen() throws Exception {
		File chat = context.getFileStreamPath(ANN + ".sms");
		// A directory at the chat file's path makes writing it fail, and then the message is
		// expected to go on to the inbox.
		chat.mkdir();
		assertTrue(receive(ANN, "Kept in the inbox when the vault can't write"));
		chat.delete();

		// Once writable, a message from Ann is kept as number/text in her chat file, shown in a
		// toast and kept out of the inbox.
		assertFalse(receive(ANN, "Hello vault"));
		assertEquals(ANN + "/Hello vault\n", chatFile());
		assertEquals("SMS from " + ANN + ":\nHello vault\n", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void receiveFromOtherNumberIsLeftAlone() throws Exception {
		// Messages from numbers not in the contacts, including a five-digit one, must reach the
		// inbox and leave no chat file.
		assertTrue(receive("5559990000", "Hello inbox"));
		assertTrue(receive("11100", "Short code"));
		assertNull(chatFile());
		assertFalse(context.getFileStreamPath("5559990000.sms").exists());
	}
}
