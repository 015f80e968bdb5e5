/*
 * Shows the logo layout and, on each resume, sends the host a title: the persistence service's
 * alternate app title when it is non-empty, otherwise the app_name string.
 */
package com.dalverix.android.sap.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;

public class LogoFragment extends Fragment {
	private static final String LOG_TAG = "LogoFragment";

	private OnFragmentInteractionListener callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate the layout for this fragment
		return inflater.inflate(R.layout.logo, container, false);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// The exception is rethrown naming the host, so a host that lacks the listener fails
			// at attach time rather than on the first callback.
			callback = (OnFragmentInteractionListener)context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A NullPointerException here, such as from a missing persistence service, is only logged
		// as a warning and the title is left unchanged.
		try {
			String alternateAppTitle = SAPApplication.getInstance().getPersistenceService().getAlternateAppTitle();

			if (!TextUtils.isEmpty(alternateAppTitle)) {
				callback.onTitleChanged(alternateAppTitle);
			} else {
				callback.onTitleChanged(getString(R.string.app_name));
			}
		} catch (NullPointerException e) {
			Logger.w(LOG_TAG, "onResume failed", e);
		}
	}
}
