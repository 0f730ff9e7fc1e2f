/*
 * Shows and extends the stored SMS conversation with the phone number held by Global. onCreate
 * reads that number's private .sms file and splits each record into a sender and a text. It then
 * builds HTML bubbles into msg and loads them into a WebView that scrolls to the bottom on each
 * redraw. The keyboard's send action sends the text as an SMS, appends it to the same file in the
 * format the reader expects, and adds a bubble to msg before reloading the page.
 */
package com.talbenex.vault;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class SMSHistory extends Activity {

	WebView MainWindow;
	EditText sendBox;
	/**
	 * Holds the whole conversation as HTML; onCreate builds it and the send handler appends to it
	 * before reloading the WebView.
	 */
	String msg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smshistory);
		
		final Global gbl = Global.getInstance();
		
		ArrayList<String>Users = new ArrayList<String>();
		ArrayList<String> Messages = new ArrayList<String>();
		MainWindow = (WebView) findViewById(R.id.webView1);
		getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		sendBox =  (EditText) findViewById(R.id.editText1);
		// The file is named after the current number; because existence is checked first, a
		// conversation with no file simply renders empty.
		File file = getFileStreamPath(gbl.getPhone() + ".sms");
		if(file.exists()){
			try {
				InputStream instream = openFileInput(gbl.getPhone() + ".sms");
				if ( instream != null ) {
		        	 InputStreamReader inputstreamreader = new InputStreamReader(instream);
		        	 BufferedReader buffreader = new BufferedReader(inputstreamreader);
		        	 String line;
		             while (( line = buffreader.readLine()) != null ) {
		            	 // Each line is "sender/message"; the message itself may contain '/'
		            	 // Further lines of a multi-line message start with a space
		            	 String[] Parts = line.split("/", 2);
		            	 // Example: the lines "Me/hi" and " there" give one message, "hi\nthere";
		            	 // a continuation line that comes before any record has nothing to join
		            	 // and is dropped.
		            	 if (line.startsWith(" ") || Parts.length < 2) {
		            		 if (!Messages.isEmpty()) {
		            			 int last = Messages.size() - 1;
		            			 String rest = line.startsWith(" ") ? line.substring(1) : line;
		            			 Messages.set(last, Messages.get(last) + "\n" + rest);
		            		 }
		            		 continue;
		            	 }
		            	 Users.add(Parts[0]);
		            	 Messages.add(Parts[1]);
		             }
		             buffreader.close();
				}
		    }
		  catch (FileNotFoundException e) {
		     Toast.makeText(SMSHistory.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
		     // Returning here ends onCreate, so the rendering and listeners below are not set up.
		     return;
		    } 
		  catch (IOException e) {
			  Toast.makeText(SMSHistory.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
			 }
		}
		
		msg = "";
		for(int i = 0; i < Users.size(); i++){
			if(Users.get(i).contentEquals("Me")){
				msg+="<div align=\"right\" style=\"border-bottom: 1px solid #2efe64; color: #0080FF; padding-left: 3px; padding-top: 3px;\">";
				msg+="<b>Me:</b><br />" + TextUtils.htmlEncode(Messages.get(i)) + "</div><br />";
			}
			else{
				Contacts cnt = Contacts.getInstance();
				String thename = cnt.getName(Users.get(i));
				msg += "<div align=\"left\" style=\"border-bottom: 1px solid #0080FF; color: #2efe64; padding-left: 3px; padding-top: 3px; padding-bottom: 3px;\">";
				// String.valueOf turns a null name into the text "null"; both the name and the
				// message are HTML-escaped before they are joined into markup.
				msg += "<b>" + TextUtils.htmlEncode(String.valueOf(thename)) + ":</b><br />" + TextUtils.htmlEncode(Messages.get(i)) + "</div>" + "<br />";
			}
		}
		
		MainWindow.setBackgroundColor(Color.TRANSPARENT); 
		if(!msg.contentEquals(""))
			MainWindow.loadDataWithBaseURL("file:///android_asset", msg, "text/html", "utf-8", "");
		MainWindow.setPictureListener( new WebView.PictureListener(){
			@Override
			@Deprecated
			public void onNewPicture(WebView view, Picture picture){
		        // pageDown(true) jumps to the end of the page, so each new render shows the newest
		        // message.
		        MainWindow.pageDown(true);
			}
		});
		
		sendBox.setOnTouchListener(new View.OnTouchListener() {
			   @Override
			   public boolean onTouch(View arg0, MotionEvent arg1) {
			      SMSHistory.this.getWindow().setSoftInputMode(
			        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			      // Returning false lets the EditText handle the touch normally once the keyboard
			      // mode has been switched to visible.
			      return false;
			   }
			});
		sendBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {		
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		    {
		        // Only the send action with non-empty text does anything; other actions are still
		        // reported as handled below.
		        if (actionId == EditorInfo.IME_ACTION_SEND && sendBox.getText().length() > 0)
		        {	     
		        	// The SMS goes out before the file write, so if the write fails the message is
		        	// still sent but leaves no record.
		        	sendSMS(gbl.getPhone().toString(), sendBox.getText().toString());
		        	try {
		     			FileOutputStream mos = openFileOutput(gbl.getPhone().toString() + ".sms", Context.MODE_APPEND);
		     			OutputStreamWriter mosw = new OutputStreamWriter(mos);
		   				// CRLF and lone CR become LF, and each LF is followed by a space so
		   				// continuation lines start with ' '; for example, "a\r\nb" is stored as
		   				// "Me/a\n b\n".
		   				mosw.write("Me/" + sendBox.getText().toString().replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\n ") + "\n");
		     			mosw.close();
		     		} catch (Exception e) {
		     			Log.v("Talbenex", String.valueOf(e.getMessage()));
		     		}
		        	// The bubble is added to msg instead of re-reading the file, which keeps the
		        	// view in step without parsing again.
		        	msg+="<div align=\"right\" style=\"border-bottom: 1px solid #2efe64; color: #0080FF; padding-left: 3px; padding-top: 3px;\">";
		        	msg+="<b>Me:</b><br />" + TextUtils.htmlEncode(sendBox.getText().toString()) + "</div><br />";
		        	sendBox.setText("");
		        	sendBox.requestFocus();
		        	MainWindow.loadDataWithBaseURL("file:///android_asset", msg, "text/html", "utf-8", "");
		        }
		        return true; // pretend we've processed it
		    } 
		});

	}
	//This sends the message
	private void sendSMS(String phoneNumber, String message)
    {
        SmsManager sms = SmsManager.getDefault();
        // divideMessage splits long text into SMS-sized parts; the null sent and delivery intents
        // mean no status is reported back.
        sms.sendMultipartTextMessage(phoneNumber, null, sms.divideMessage(message), null, null);        
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.smshistory, menu);
		return true;
	}
}
