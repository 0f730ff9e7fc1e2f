/*
 * Shows a fixed help page of frequently asked questions. onCreate builds the page as one HTML
 * string, wraps it in a white-text div, and loads it into a WebView whose background is
 * transparent, so the layout's own background shows behind the text.
 */
package com.talbenex.vault;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

public class HelpActivity extends Activity {

	/**
	 * Points to the WebView from activity_help after setContentView has inflated it.
	 */
	WebView MainWindow;
	/**
	 * Starts empty and is added to piece by piece in onCreate. The full page is loaded only once
	 * the closing div has been added.
	 */
	String html = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		MainWindow = (WebView) findViewById(R.id.webView1);
		// Clearing the WebView's default background lets the activity's background show through,
		// which is why the text is set to white.
		MainWindow.setBackgroundColor(Color.TRANSPARENT);
		// This opening div sets the colour for every section below it and is closed just before
		// the page is loaded.
		html += "<div style=\"color: #ffffff;\">";
		// Each section follows the same pattern: an h2 question, a rule, then the answer text
		// ending in a line break.
		html += "<h2>Wiggly Input Boxes?</h2><hr /><br />";
		html += "The wiggly input boxes are there for no other reason, then to signify that the box now has focus. ";
		html += "I know some systems use this method to inform the user that a username or password is not ok, but ";
		html += "I think it's a neat and interesting way for \"spooky\" application to show the user that this box ";
		html += "is now the one that will receive your input<br />";
		html += "<br />";
		html += "<h2>Dude, Make The App Auto-Login!</h2><hr /><br />";
		html += "You already can.  Once you put in your appropriate login credentials, instead of tapping the spooky ";
		html += "skull, long hold it.  To remove the auto-login, just hit the menu button on the page listing your ";
		html += "contacts, and touch Disable Auto-Login.<br />";
		html += "<br />";
		html += "<h2>WTF?  Why Do You Need My Email Address?</h2><hr /><br />";
		html += "So that you can recover your password, if you lose it.  You may be using the application to keep your ";
		html += "correspondences private.  This is why it's password protected in the first place.  If you lose that ";
		html += "password, I'd like to be able to say that I had the forethought to build in a way to recover it. ";
		html += "However, I strongly advise you not to use an email address that is tied to your phone.  If you do, ";
		html += "any random person could just have the password sent to your email, and read it on the phone... tsk tsk.<br />";
		html += "<br />";
		html += "<h2>Woah, Woah!  What's With All The Permissions?</h2><hr /><br />";
		// The permissions named here are stated in the help text only. This class neither checks
		// nor requests them.
		html += "Each permission is necessary for the application to operate as it should (except maybe RECEIVE_BOOT_COMPLETED). ";
		html += "READ_SMS, SEND_SMS, RECEIVE_SMS... c'mon.  It's an SMS Application.  Read Contacts, I need that in order to pop up ";
		html += "your contact list, and get their name and phone number.  Otherwise, you would have to punch in each name and phone ";
		html += "number manually each time. The INTERNET permission is needed for the app to email you your lost password (see above).<br />";
		html += "<br />";
		html += "<h2>Speaking Of Resetting My Password...</h2><hr /><br />";
		html += "From the main login page (obviously, you'll need to have auto-login disabled... otherwise, why does this matter?) hit the menu ";
		html += "and choose \"Send My Password\" from the menu.  It should be emailed to the address you used when you signed up!<br />";
		html += "<br />";
		html += "<h2>How The Heck Do I Remove A Contact?</h2><hr /><br />";
		html += "As with most things in android (and I'm a big fan of this with my apps), simply long hold the contact for a list of options. ";
		html += "From there, you can remove a contact from the Ghosted List, you can open the SMS Chat Screen, or you can even send an SMS, ";
		html += "right from there.  Please note, SMS's that you send from that dialog, will NOT be shown in the text history.<br />";
		html += "<br />";
		html += "<h2>More To Come?</h2><hr /><br />";
		html += "You bet.  I'm working on implementing an option to Ghost Chat, so that none of the texts get saved that you send or receive. ";
		html += "I'm also working on an auto-responder, so that you can automatically reply to a Ghosted Contact's SMS, and I have plans to include ";
		html += "a way to send an SMS at a preset date/time. I also have plans to have emoticons show up... Ah well, all in due time.<br />";
		// Closes the wrapper div opened at the start of the page.
		html += "</div>";
		
		// The base URL makes any relative reference in the HTML resolve against the app's assets
		// folder. The MIME type and encoding tell the WebView how to read the string, and the
		// empty last argument is the history URL.
		MainWindow.loadDataWithBaseURL("file:///android_asset", html, "text/html", "utf-8", "");

	}
	
	

}
