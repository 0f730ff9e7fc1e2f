/*
 * Untitled dialog that offers two ways to add a contact. One picks from the system contacts, and
 * its result returns to the given activity's onActivityResult under request code 1001. The other
 * opens PhoneNumDialog and hands it the handler. In both cases this dialog then dismisses itself.
 */
package com.talbenex.vault;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class InputDialog extends Dialog implements android.view.View.OnClickListener {
	Context myContext;
	Activity mActivity;
	Handler myHandler;
	Button contactsButton, phoneButton;
	public static String choice = "";
	public InputDialog(Context context, Activity activity, Handler handler) {
		super(context);
		myContext = context;
		mActivity = activity;
		myHandler = handler;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.seldialog);
		contactsButton = (Button) findViewById(R.id.contactsButton);
		contactsButton.setOnClickListener(this);
		phoneButton = (Button) findViewById(R.id.phoneButton);
		phoneButton.setOnClickListener(this);
	}
	
	/**
	 * Any view other than contactsButton is handled as the phone button, since only these two
	 * buttons register this listener.
	 */
	public void onClick(View v) {
		
		if(v == contactsButton) {

			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			mActivity.startActivityForResult(intent, 1001);
			dismiss();
		}
		else {
			PhoneNumDialog diag = new PhoneNumDialog(myContext, mActivity);
			diag.show();
			diag.AddHandler(myHandler);
			dismiss();
		}
	}

}
