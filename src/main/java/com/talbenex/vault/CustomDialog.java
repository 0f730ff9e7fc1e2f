package com.talbenex.vault;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Welcomes a first-time user and says how to register. Its button closes it.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	Button okButton;

	public CustomDialog(Context context) {
		this(context, R.layout.diag);
	}

	/**
	 * The layout must hold a Button with id OkButton.
	 */
	protected CustomDialog(Context context, int layout) {
		super(context);
		// Must come before setContentView: Android throws when a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		okButton = (Button) findViewById(R.id.OkButton);
		okButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		dismiss();
	}

}
