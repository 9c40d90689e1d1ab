/*
 * A dialog preference whose body is inflated from the dialog layout resource set in the
 * constructor, not built in code.
 */
package com.telrera.animalsounds;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class ExtendedDialogPreference extends DialogPreference {
	
	private static final String ASSET_WHATSNEW = "WHATSNEW";
	
	public ExtendedDialogPreference(Context oContext, AttributeSet attrs) {
		super(oContext, attrs);
		setDialogLayoutResource(R.layout.dialog);
	}

}
