package com.talbenex.vault;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * This dialog collects a phone number and an optional name. On OK it stores them in the Global
 * singleton and signals the registered handler.
 */
public class PhoneNumDialog extends Dialog implements View.OnClickListener{

	Context myContext;
	Activity mActivity;
	EditText numberBox;
    EditText nameBox;
	Button okButton;
	Button cancelButton;
	public static String choice="";
	private Handler clientHandler = null;
	

	
	public PhoneNumDialog(Context context, Activity activity) {
	        super(context);
	        myContext= context;
	        mActivity = activity;
                requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.inputdiag);
	        okButton = (Button) findViewById(R.id.OkButton);
	        okButton.setOnClickListener(this);
	        cancelButton = (Button) findViewById(R.id.cancelButton);
	        cancelButton.setOnClickListener(this);
                numberBox = (EditText) findViewById(R.id.PhoneBox);
                numberBox.requestFocus();
                
                nameBox = (EditText) findViewById(R.id.NameBox);
	}
	
	/**
	 * This must be called before a valid OK press, because onClick sends to clientHandler without
	 * a null check.
	 */
	public void AddHandler(Handler client)
	{
		clientHandler = client;	
	}
	
	public void onClick(View v) {
		  String pnum;
                  // "None" is stored when the name box is left empty.
                  String thename = "None";
	      if(v == okButton) {
                   	if ( numberBox.getText().toString().equals("") ) {
				CharSequence text = "The Number Box Is Blank!";
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(myContext, text, duration);
				toast.show();
			} else if ( Pattern.matches("[a-zA-Z]+",numberBox.getText().toString()) 
					|| numberBox.getText().length()<7) {
				CharSequence text = "This Doesn't Appear To Be A Valid Telephone Number!";
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(myContext, text, duration);
				toast.show();
			
                        } else {
                              // Only dashes are removed, so "555-1234" becomes "5551234". Spaces
                              // and parentheses stay.
                              pnum = numberBox.getText().toString().replace("-", "");
                              if ( !nameBox.getText().toString().equals("") ) {
                                    thename = nameBox.getText().toString();
                              }
                              // Use Singleton
                              Global gbl = Global.getInstance();
                              gbl.setName(thename);
                              gbl.setPhone(pnum);
	                      
	                      // The message carries no data. The receiver is expected to read the name
	                      // and number from Global.
	                      clientHandler.sendMessage( clientHandler.obtainMessage());

                              dismiss();
			}	                      
	        
	      } else {
                        dismiss();
		        
		    }
		  }
		}
