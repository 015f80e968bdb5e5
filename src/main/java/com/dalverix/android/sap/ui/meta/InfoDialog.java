/*
 * Builds an information dialog entirely in code: a header row with the launcher icon, app name and
 * version, optional contact links, the device model and a rights line, all at the caller's text
 * size. The three contact text views use the dialog itself as click listener. onClick tells them
 * apart by identity and hands the action to ShareService. The links are created every time but
 * attached only when layoutFullWidth is true.
 */
package com.dalverix.android.sap.ui.meta;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.ShareService;

public class InfoDialog extends Dialog implements View.OnClickListener {

	private static final String LOG_TAG = "InfoDialog";

	/**
	 * Kept as fields so onClick can compare the clicked view against them.
	 */
	private TextView isec7SiteLink;
	private TextView isec7EmailLink;
	private TextView isec7PhoneLink;

	/**
	 * Builds the info dialog with app, version, contact and device details.
	 */
	public InfoDialog(Context context, float textSize, boolean layoutFullWidth) {
		super(context);

		setTitle(R.string.info_title);

		int padding = context.getResources().getDimensionPixelSize(R.dimen.info_dialog_border_padding);
		int childPadding = context.getResources().getDimensionPixelSize(R.dimen.info_dialog_element_padding);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		content.setGravity(Gravity.TOP);
		content.setPadding(padding,padding,padding,padding);

		// The root is installed before its children are added; they still show because the dialog
		// holds this same layout object.
		setContentView(content);

		LinearLayout icontitleLayout = new LinearLayout(context);
		icontitleLayout.setOrientation(LinearLayout.HORIZONTAL);
		icontitleLayout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		icontitleLayout.setGravity(Gravity.START);

		content.addView(icontitleLayout);

		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.mipmap.ic_launcher);
		imageView.setPadding(childPadding, childPadding,childPadding, childPadding);
		icontitleLayout.addView(imageView);

		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		titleLayout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		titleLayout.setGravity(Gravity.CENTER);

		icontitleLayout.addView(titleLayout);

		TextView appName = new TextView(context);
		appName.setText(R.string.app_name);
		appName.setPadding(childPadding, 0, childPadding, 0);
		appName.setTextSize(textSize);
		titleLayout.addView(appName);

		// Stays empty if the package lookup fails, leaving the version line blank.
		String versionStr = "";

		try {
			versionStr = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.w(LOG_TAG, "get application version failed", e);
		}
		
		TextView version = new TextView(context);
		version.setText(versionStr);
		version.setPadding(childPadding, 0, childPadding, 0);
		version.setTextSize(textSize);
		titleLayout.addView(version);

		isec7SiteLink = new TextView(context);
		isec7SiteLink.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		isec7SiteLink.setText("www.vendor.example");
		isec7SiteLink.setTextColor(context.getResources().getColor(R.color.holo_blue));
		isec7SiteLink.setOnClickListener(this);
		isec7SiteLink.setPadding(childPadding, childPadding, childPadding, childPadding);
		isec7SiteLink.setTextSize(textSize);

		isec7EmailLink = new TextView(context);
		isec7EmailLink.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		isec7EmailLink.setTextColor(context.getResources().getColor(R.color.holo_blue));
		isec7EmailLink.setText("sales@vendor.example");
		isec7EmailLink.setOnClickListener(this);
		isec7EmailLink.setPadding(childPadding, childPadding, childPadding, childPadding);
		isec7EmailLink.setTextSize(textSize);

		TextView phoneNumberText = new TextView(context);
		phoneNumberText.setText(R.string.info_phone_number);
		phoneNumberText.setPadding(childPadding, childPadding, childPadding, childPadding);
		phoneNumberText.setTextSize(textSize);

		isec7PhoneLink = new TextView(context);
		isec7PhoneLink.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		isec7PhoneLink.setTextColor(context.getResources().getColor(R.color.holo_blue));
		isec7PhoneLink.setText("+49 40 555000 0");
		isec7PhoneLink.setOnClickListener(this);
		isec7PhoneLink.setPadding(childPadding, childPadding, childPadding, childPadding);
		isec7PhoneLink.setTextSize(textSize);

		TextView isec7GroupText = new TextView(context);
		isec7GroupText.setText(R.string.info_isec7_group);
		isec7GroupText.setPadding(childPadding, childPadding, childPadding, childPadding);
		isec7GroupText.setTextSize(textSize);

		// Without full width the link views exist and listen for clicks, but they are never added,
		// so they cannot be clicked.
		if(layoutFullWidth) {
			content.addView(isec7SiteLink);
			content.addView(isec7EmailLink);
			content.addView(phoneNumberText);
			content.addView(isec7PhoneLink);
			content.addView(isec7GroupText);
		}

		TextView deviceType = new TextView(context);
		// Starts as the version text. The model below replaces it, and the view is added only when
		// the model is not empty.
		deviceType.setText(versionStr);

		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The manufacturer is prefixed unless the model already starts with it, ignoring case, and
		// the first letter is then upper-cased. "maker" and "M1" give "Maker M1", while "maker"
		// and "Maker M1" stay "Maker M1".
		if (!model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			model = manufacturer + " " + model;
		}

		// The model can be empty only when both build strings are empty, because an empty
		// manufacturer counts as a prefix and leaves the model unchanged.
		if (!TextUtils.isEmpty(model)) {
			char firstChar = Character.toUpperCase(model.charAt(0));
			model = firstChar + model.substring(1);

			deviceType.setText(model);
			deviceType.setPadding(childPadding, 0, childPadding, 0);
			deviceType.setTextSize(textSize);
			content.addView(deviceType);
		}

		TextView rights = new TextView(context);
		rights.setText("\u00A92009-2022 Vendor Example Corp");
		rights.setPadding(childPadding, childPadding, childPadding, childPadding);
		rights.setTextSize(textSize);
		content.addView(rights);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched by reference, and a click on any other view does nothing.
		if (v == isec7SiteLink) {
			ShareService.openURL("http://www.vendor.example", getContext());
		} else if (v == isec7EmailLink) {
			// The subject and body come from the application's resources, and the body gets two
			// trailing newlines.
			Resources res = SAPApplication.getInstance().getResources();
			ShareService.sendEmail("sales@vendor.example", getContext(), res.getString(R.string.email_subject), res.getString(R.string.email_text_moreinfo) + "\n\n");
		} else if(v == isec7PhoneLink) {
      ShareService.call("tel:+49405550000", getContext());
		}
	}

}
