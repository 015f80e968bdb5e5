package com.dalverix.android.sap.ui.preferences;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dalverix.android.sap.ui.preferences.appcompat.EditTextPreference;
import com.dalverix.android.sap.util.SharedPrefsUtils;

/**
 * EditTextPreference which stores its value encrypted.
 */
public class EncryptedEditTextPreference extends EditTextPreference {

	public EncryptedEditTextPreference(Context context) {
		super(context);
	}

	public EncryptedEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EncryptedEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns the stored value decrypted.
	 */
	@Override
	public String getText() {
		String s = super.getText();

		if (!TextUtils.isEmpty(s))
			return SharedPrefsUtils.decrypt(s, getContext());
		return s;
	}

	@Override
	public void setText(String text) {
		// Null is stored as null without encryption. An empty string is encrypted, but getText
		// hands empty values back without decrypting.
		if (text != null)
			super.setText(SharedPrefsUtils.encrypt(text, getContext()));
		else
			super.setText(null);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// The persisted string is already encrypted, so it goes straight to the parent's setText
		// to avoid encrypting it a second time. The default value is plain and gets encrypted.
		if (restoreValue)
			super.setText(getPersistedString(null));
		else
			setText((String) defaultValue);
	}
}
