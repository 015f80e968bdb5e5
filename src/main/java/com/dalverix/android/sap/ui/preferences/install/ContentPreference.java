/*
 * Preference row that holds a content URI; ClientCertInstallActivity reads it with getUri when the
 * row is clicked and opens the password dialog for it.
 */
package com.dalverix.android.sap.ui.preferences.install;

import android.content.Context;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

public class ContentPreference extends Preference {

	/**
	 * Null until setUri is called.
	 */
	private Uri uri;
	
	public ContentPreference(Context context) {
		super(context);
	}

	public ContentPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContentPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

}
