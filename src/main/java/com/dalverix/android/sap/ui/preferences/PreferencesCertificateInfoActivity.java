/*
 * Lists the stored client authentication certificate chain on a preference screen built in code
 * rather than from XML. Each string in the chain list from the persistence service becomes the
 * title of one row, in list order.
 */
package com.dalverix.android.sap.ui.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;

import java.util.List;

/**
 * Activity for showing certificate info (if certificate available)
 */
public class PreferencesCertificateInfoActivity extends SAPPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(this.getResources().getString(R.string.cert_info_title));

		setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
		PreferenceScreen root = getPreferenceScreen();

		// An empty list leaves the screen with no rows.
		List<String> details = SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificateChain();

		for (int i = 0; i < details.size(); i++) {
			Preference p = new Preference(this);
			p.setTitle(details.get(i));
			root.addPreference(p);
		}
	}
}
