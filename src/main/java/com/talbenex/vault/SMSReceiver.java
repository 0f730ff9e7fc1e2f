/*
 * Catches incoming SMS from numbers in the Contacts list and appends them to a per-contact file
 * that SMSHistory reads. Each message is checked against every stored phone; on a match it is
 * written in the sender/message format, a toast is shown, and the broadcast is aborted.
 */
package com.talbenex.vault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class SMSReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Bundle extras = intent.getExtras();
		String messages = "";
		if ( extras != null ){
			Object[] smsextra = (Object[]) extras.get( "pdus" );
			// Contacts is reloaded on each broadcast so that getAllPhones reflects the current
			// list.
			Contacts.getInstance().Load(context);
		
			boolean flag = false;
			int loc = -1;
			for ( int i = 0; i < smsextra.length; ++i ){
				SmsMessage sms = SmsMessage.createFromPdu((byte[])smsextra[i]);
				String body = sms.getMessageBody().toString();
				String address = sms.getOriginatingAddress();
				Contacts cnt = Contacts.getInstance();
				
				ArrayList<String> phones = cnt.getAllPhones();
				Log.v("Talbenex", String.valueOf(address));
				Log.v("Talbenex", body);
				for(int j = 0; j < phones.size(); j++){
					if(PhoneNumberUtils.compare(phones.get(j), address))
					{
						flag = true;
						loc = j;
					}
				}	
				if (flag){
					try {
						// The file is named after the stored contact number, not the raw sender
						// address, so it matches the file SMSHistory opens; if several numbers
						// match, the last one wins.
						FileOutputStream mos = context.openFileOutput(phones.get(loc) + ".sms", Context.MODE_APPEND);
						OutputStreamWriter mosw = new OutputStreamWriter(mos);
						mosw.write(address + "/" + body.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\n ") + "\n");
						mosw.close();
					} catch (Exception e) {
						Log.v("Talbenex", String.valueOf(e.getMessage()));
						continue; // not kept, so it is left to reach the inbox
					}
				
					messages += "SMS from " + address + ":\n";                    
					messages += body + "\n";
					Toast.makeText(context, messages, Toast.LENGTH_LONG).show();
					// Aborting stops an ordered broadcast from reaching lower-priority receivers.
					abortBroadcast();
				}
			}

		}
	}    
}
