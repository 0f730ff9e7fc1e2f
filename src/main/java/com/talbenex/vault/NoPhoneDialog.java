package com.talbenex.vault;

import android.content.Context;

/**
 * Says that the picked contact has no phone number and so was not added. Its button closes it.
 */
public class NoPhoneDialog extends CustomDialog {

	public NoPhoneDialog(Context context) {
		// Closes through CustomDialog's button, so nophonediag needs an OkButton.
		super(context, R.layout.nophonediag);
	}

}
