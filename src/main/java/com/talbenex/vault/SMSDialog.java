package com.talbenex.vault;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * This dialog composes one text message to a number fixed at construction. toName is used only for
 * the label.
 */
public class SMSDialog extends Dialog implements View.OnClickListener{

	Context myContext;
	Activity mActivity;
	EditText msgBox;
	Button sendButton;
	Button cancelButton;
	String phoneNum;

	public SMSDialog(Context context, Activity activity,String PhoneNum,
			  String toName) {
		super(context);
		myContext = context;
		mActivity = activity;
		phoneNum =PhoneNum;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_smsdialog);
		sendButton = (Button) findViewById(R.id.OkButton);
		sendButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);
		msgBox = (EditText) findViewById(R.id.MsgBox);
		msgBox.requestFocus();
		TextView label = (TextView) findViewById(R.id.TextView02);
		label.setText("Sending SMS To: "+toName);
	}

	@Override
	public void onClick(View v) {
		if(v == sendButton) {
                   
                   // An empty message is refused and the dialog stays open.
                   if ( msgBox.getText().toString().equals("") ) {
				CharSequence text = "No Message To Send!";
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(myContext, text, duration);
				toast.show();
			} else {
				  		                
				
		        sendSMS(phoneNum,msgBox.getText().toString());
				        
				
				// The box is cleared before dismissing. The toast reports that sending started,
				// not that it succeeded.
				msgBox.setText("");
				Toast.makeText(mActivity, "Sending SMS...", Toast.LENGTH_LONG).show();
				
				dismiss();
			}	                      
	        
	      } else {
	        dismiss();        
		}
		
	}
	private void sendSMS(String phoneNumber, String message)
	{        	
	    SmsManager sms = SmsManager.getDefault();
	    // divideMessage splits text longer than one SMS into parts sent as one multipart message.
	    // The null intents mean there is no sent or delivery callback.
	    sms.sendMultipartTextMessage(phoneNumber, null, sms.divideMessage(message), null, null);        
	}  
}
