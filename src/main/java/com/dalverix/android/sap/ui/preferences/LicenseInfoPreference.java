/*
 * Shows license details (app info, license state, last check and an optional message) in a custom
 * preference row. Each setter stores its string in a field and, once onBindView has looked up the
 * row's TextViews, also pushes it straight to the view. Before binding, only the field changes,
 * and onBindView copies the stored strings in later. The message view is hidden whenever the
 * message is null or empty.
 */
package com.dalverix.android.sap.ui.preferences;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.android.sap.R;

/**
 * Preference for holding license data
 */
public class LicenseInfoPreference extends Preference {
	/**
	 * These view references stay null until onBindView runs, so every setter checks for null
	 * before touching them.
	 */
	private TextView appInfoView;
	private TextView licenseStateView;
	private TextView lastCheckView;
	private TextView messageView;

	private String appInfo;
	private String licenseState;
	private String lastCheck;
	private String message;

	public LicenseInfoPreference(Context context) {
		super(context);
	}

	public LicenseInfoPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LicenseInfoPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The layout is set before the parent inflates the row, so the parent's onCreateView
		// builds the license layout instead of the default preference layout.
		setLayoutResource(R.layout.preferences_license_info);
		View p = super.onCreateView(parent);
		p.setVisibility(View.VISIBLE);
		return p;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		appInfoView = (TextView) view.findViewById(R.id.app_info);
		appInfoView.setText(appInfo);

		licenseStateView = (TextView) view.findViewById(R.id.license_state);
		licenseStateView.setText(licenseState);

		lastCheckView = (TextView) view.findViewById(R.id.last_check);
		lastCheckView.setText(lastCheck);

		messageView = (TextView) view.findViewById(R.id.license_message);
		// A null or empty message collapses the view with GONE so it takes no space, and any old
		// text is cleared as well.
		if (!TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		} else {
			messageView.setVisibility(View.GONE);
			messageView.setText("");
		}
	}

	public String getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(String appInfo) {
		this.appInfo = appInfo;
		if (appInfoView != null)
			appInfoView.setText(appInfo);
	}

	public String getLicenseState() {
		return licenseState;
	}

	public void setLicenseState(String licenseState) {
		this.licenseState = licenseState;
		if (licenseStateView != null)
			licenseStateView.setText(licenseState);
	}

	public String getLastCheck() {
		return lastCheck;
	}

	public void setLastCheck(String lastCheck) {
		this.lastCheck = lastCheck;
		if (lastCheckView != null)
			lastCheckView.setText(lastCheck);
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Applies the same visibility rule as onBindView, at once if the row is already bound.
	 */
	public void setMessage(String message) {
		this.message = message;
		if (messageView != null) {
			if (!TextUtils.isEmpty(message)) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
				messageView.setText("");
			}
		}
	}
}
