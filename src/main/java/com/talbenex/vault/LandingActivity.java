/*
 * Lists the saved contacts as "name - phone" rows and is where contacts are added, opened and
 * removed. onCreate loads the shared Contacts and builds listItems in the same order as its two
 * lists, so a row's position is also the contact's index. New contacts arrive either from the
 * system picker through onActivityResult or through a Handler message after the name and phone
 * have been put in Global. Either way, they are added to Contacts, saved, and appended as a row.
 * Opening a row puts its name and phone in Global and starts SMSHistory.
 */
package com.talbenex.vault;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class LandingActivity extends Activity{

	ListView mListView;
	/**
	 * The adapter works on this same list, so changes to it appear once invalidateViews is called.
	 */
	List<String> listItems = new ArrayList<String>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing);
		ImageView plusbtn = (ImageView) findViewById(R.id.imageView1);
		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setDividerHeight(10);
		
		mListView.setAdapter(new ArrayAdapter(this, R.layout.list_white_text,R.id.list_content, listItems));
		Contacts cnt = Contacts.getInstance();	
		cnt.Load(this);
		ArrayList<String> peeps = cnt.getAllNames();
		ArrayList<String> nums = cnt.getAllPhones();
		listItems.clear();
		for(int i = 0; i < peeps.size(); i++) {
			// Each row is "name - phone". Later code recovers both parts by splitting at the last
			// " - ", since a name may hold one and a number holds none.
			listItems.add(peeps.get(i) + " - " + nums.get(i));
		}
		
		mListView.invalidateViews();
		
		
		
		// The message body is ignored. The name and phone are read from Global, which must be set
		// before the message is sent. The handler reaches the manual-entry path through
		// InputDialog.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Global gbl = Global.getInstance();
				Contacts contacts = Contacts.getInstance();
				contacts.addBoth(gbl.getName(), gbl.getPhone());
				contacts.Save(LandingActivity.this);
				
				listItems.add(gbl.getName()+" - "+gbl.getPhone());
				mListView.invalidateViews();
			}
		};
		
		plusbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputDialog diag = new InputDialog(LandingActivity.this, LandingActivity.this, mHandler);
				diag.show();
			}
		});
		
	
				
				
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
		long arg3) {
			Global gbl = Global.getInstance();
			// For example, "Ann - Lee - 5551234" splits at its last " - " into "Ann - Lee" and
			// "5551234". Global then carries both values to SMSHistory.
			String[] Parts = listItems.get(position).split(" - (?!.* - )");
			gbl.setName(Parts[0]);
			gbl.setPhone(Parts[1]);
			
			Intent intent = new Intent(LandingActivity.this, SMSHistory.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int index, long arg3) {
				// These labels are matched by their text below, so a renamed label needs the same
				// change in the matching comparison.
				final CharSequence[] items = {"Send SMS", "Open", "Remove Contact"};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LandingActivity.this, R.layout.seldialog));
				builder.setTitle("Chose Your Operaton");
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				        
					if(items[item].toString().contentEquals("Send SMS")) {
						// Parts[0] is the name and Parts[1] the phone. SMSDialog takes the phone
						// first.
						String[] Parts = listItems.get(index).split(" - (?!.* - )");
						SMSDialog diag = new SMSDialog(LandingActivity.this, LandingActivity.this, Parts[1], Parts[0]);
						diag.show();
					}
					else if(items[item].toString().contentEquals("Open")) {
						// As a single tap does, this sets Global, which SMSHistory then reads.
						String[] Parts = listItems.get(index).split(" - (?!.* - )");
						Global.getInstance().setName(Parts[0]);
						Global.getInstance().setPhone(Parts[1]);
						Intent intent = new Intent(LandingActivity.this, SMSHistory.class);
						startActivity(intent);
						overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					}
					else if(items[item].toString().contentEquals("Remove Contact")) {
						
						Contacts cnt = Contacts.getInstance();
						// The rows and the contacts' two lists share one order, so both are
						// removed at the row's index.
						cnt.getAllNames().remove(index);
						cnt.getAllPhones().remove(index);
						cnt.Save(LandingActivity.this);
						listItems.remove(index);
						mListView.invalidateViews();
						
					}
				        
				    }
				});
				builder.show();
				
				
				// Consumed, so that the ordinary item click does not fire as well.
				return true;
			}
			
		});
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_landing, menu);
		return true;
	}

	
	// Called when a menu item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.auto_login:
        	// Setting auto_login to false in the private "ghost_sms" preferences
        	// turns off the long-press auto-login described in the help text.
        	SharedPreferences settings = getSharedPreferences("ghost_sms", MODE_PRIVATE);
        	SharedPreferences.Editor editor = settings.edit();
        	editor.putBoolean("auto_login", false);
        	editor.commit();
        	Toast.makeText(LandingActivity.this, "Auto-Login Now Disabled!", Toast.LENGTH_LONG).show();
          return true;
        case R.id.show_help:
        	Intent intent = new Intent(LandingActivity.this, HelpActivity.class);
        	startActivity(intent);
    		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    
    
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
    	super.onActivityResult(reqCode, resultCode, data);
    	
    	switch (reqCode) {
    	case 1001:
    		if(resultCode == Activity.RESULT_OK) {
    			Uri contactData = data.getData();
    			Cursor c = getContentResolver().query(contactData, null, null, null, null);
    			if(c.moveToFirst()) {
    				// The picked contact's row holds no number, so its _ID is kept to query that
    				// contact's phone rows.
    				String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
		    		String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		    		String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
		    		String cNumber = "";
		    		// HAS_PHONE_NUMBER is compared as the text "1" or "0". Only "1" triggers the
		    		// phone query.
		    		if(hasPhone.equalsIgnoreCase("1")) {
		    			// Only the first phone row for the contact is used, and the number
		    			// is read from its NUMBER column.
		    			Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", new String[] { id },null);
		    			phones.moveToFirst();
		    			cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		    			phones.close();
		    		}
		    		// For "0", a NoPhoneDialog is shown and nothing is stored. Any other value
		    		// goes on to be saved, with cNumber still empty unless the value was "1".
		    		if(hasPhone.equalsIgnoreCase("0")) {
		    			NoPhoneDialog diag = new NoPhoneDialog(this);
		    			diag.show();
		    		}
		    		else {
		    			// For example, "+1-555-123-4567" becomes "15551234567", which has 11
		    			// digits and starts with 1, so it is stored as "5551234567". Spaces and
		    			// parentheses are kept.
		    			cNumber=cNumber.replace("+", "").replace("-", "");
		    			// Drop a leading "1" country code from 11-digit numbers
		    			if(cNumber.length() == 11 && cNumber.startsWith("1")) {
		    				cNumber = cNumber.substring(1);
		    			}
			    		Contacts contacts = Contacts.getInstance();
			    		contacts.addBoth(name, cNumber);
			    		// Saving before adding the row keeps the file in step with the list shown.
			    		contacts.Save(this);
			    		
			    		listItems.add(name+" - "+cNumber);
			    		mListView.invalidateViews();
		    		}
    			}
    			c.close();
    		}
    		break;
    	}
    }
	
}
