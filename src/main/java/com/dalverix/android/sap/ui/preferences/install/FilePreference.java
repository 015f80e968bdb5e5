/*
 * Preference row that holds a File; ClientCertInstallActivity sets it when listing certificate
 * files and reads it back on click to open the password dialog.
 */
package com.dalverix.android.sap.ui.preferences.install;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import java.io.File;

public class FilePreference extends Preference {

	/**
	 * Null until setFile is called.
	 */
	private File file;

	public FilePreference(Context context) {
		super(context);
	}

	public FilePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

}
