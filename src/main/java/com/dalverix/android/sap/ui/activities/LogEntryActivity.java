/*
 * Shows the details of one log entry. onCreate builds a RelativeLayout root holding the inflated
 * toolbar and a scroll view with a vertical list, and takes the entry Logger holds as its
 * temporary entry. Once the application services are available, it applies the page and title-bar
 * styles from the persistence service. It then adds the timestamp, tag and message and, when there
 * is a throwable, its class, message and one line per stack frame. rebuildToolbar swaps the
 * toolbar views and reapplies the style.
 */
package com.dalverix.android.sap.ui.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.LogEntry;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.ui.meta.StyleTextView;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.android.sap.util.RGBColorUtils;
import com.dalverix.android.sap.util.ServiceConsumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogEntryActivity extends SAPActivity {

	private RelativeLayout rootLayout;
	private LinearLayout mainLayout;

	private LogEntry logEntry;

	private ScrollView scrollView;

	private Toolbar toolbar;

	/**
	 * The pattern shows date and time down to milliseconds, and the US locale keeps the digits
	 * independent of the device language.
	 */
	private SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(rootLayout);

		mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mainLayout.setGravity(Gravity.TOP);

		scrollView = new ScrollView(this);
		scrollView.setFillViewport(true);
		scrollView.addView(mainLayout);

		// buildToolbar sets the scroll view's layout params, so the scroll view must exist before
		// it is called; its top margin keeps the later-added scroll view from overlapping the
		// toolbar.
		buildToolbar();
		rootLayout.addView(scrollView);

		// The entry is taken from Logger, not from intent extras, and is dereferenced below, so it
		// must be set there before this activity starts.
		logEntry = Logger.getTempLogEntry();

		SAPApplication.getInstance().waitForServices(new ServiceConsumer() {
			@Override
			public void servicesAvailable() {
				// Styling and the action bar wait for this callback because they read from the
				// persistence service; until then the list stays empty.
				setActionBar();

				SapStyle mainTextColorStyle = SAPApplication.getInstance().getPersistenceService().getStyle("page");
				scrollView.setBackgroundColor(SAPApplication.getInstance().getPersistenceService()
						.getColor(mainTextColorStyle.getBackgroundColor()).getValue());

				final int mainTextColor = SAPApplication.getInstance().getPersistenceService()
						.getColor(mainTextColorStyle.getTextColor()).getValue();
				final String mainFont = SAPApplication.getInstance().getPersistenceService()
						.getFontStyle(mainTextColorStyle);

				StyleTextView title = new StyleTextView(LogEntryActivity.this, mainTextColor, mainFont);
				// The timestamp is used as epoch milliseconds for Date.
				title.setText(SDF.format(new Date(logEntry.getTimestamp())));
				mainLayout.addView(title);

				StyleTextView tagTextView = new StyleTextView(LogEntryActivity.this, mainTextColor, mainFont);
				tagTextView.setText(logEntry.getTag());
				mainLayout.addView(tagTextView);

				StyleTextView newLine = new StyleTextView(LogEntryActivity.this, mainTextColor, mainFont);
				newLine.setText(logEntry.getMessage());
				mainLayout.addView(newLine);

				if (logEntry.getThrowable() != null) {

					StyleTextView th = new StyleTextView(LogEntryActivity.this, mainTextColor, mainFont);
					th.setText(logEntry.getThrowable().getClass().getName() + " " + logEntry.getThrowable().getMessage());
					mainLayout.addView(th);

					// Each stack frame gets its own line with 2 px horizontal padding, in the
					// throwable's order; causes of the throwable are not listed.
					for (int i = 0; i < logEntry.getThrowable().getStackTrace().length; i++) {
						StyleTextView line = new StyleTextView(LogEntryActivity.this, mainTextColor, mainFont);
						line.setText(logEntry.getThrowable().getStackTrace()[i].toString());
						line.setPadding(2, 0, 2, 0);
						mainLayout.addView(line);
					}
				}
			}
		});

	}

	private void buildToolbar() {
		getLayoutInflater().inflate(R.layout.toolbar, rootLayout);
		getLayoutInflater().inflate(R.layout.toolbar_shadow, rootLayout);

		toolbar = (Toolbar) rootLayout.findViewById(R.id.toolbar);

		// reset position of views already generated
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// A top margin of the system action bar height makes the content start below the toolbar
		// inflated into the same RelativeLayout.
		params.setMargins(0, LayoutUtils.getSystemActionBarHeight(this), 0, 0);

		scrollView.setLayoutParams(params);
		scrollView.invalidate();
	}

	@Override
	protected void rebuildToolbar() {
		// The old toolbar and shadow are removed first, so re-inflating leaves no duplicates and
		// the lookup in buildToolbar finds the new toolbar.
		rootLayout.removeView(toolbar);
		rootLayout.removeView(findViewById(R.id.toolbar_shadow));
		buildToolbar();
		setActionBar();
	}

	private void setActionBar() {
		if (toolbar != null) {
			SapStyle titleBarStyle = SAPApplication.getInstance().getPersistenceService().getStyle("titlebar");

			int barColor = SAPApplication.getInstance().getPersistenceService()
					.getColor(titleBarStyle.getBackgroundColor()).getValue();
			toolbar.setBackgroundColor(barColor);
			setSupportActionBar(toolbar);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// The status bar uses the title-bar colour shaded by a factor of -0.25.
			getWindow().setStatusBarColor(RGBColorUtils.shadeMaterialColor(barColor, -0.25f));
		}
	}

	@Override
	protected void webServiceAbortedByUser() {
		// nothing to do in this activity
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home (up) button finishes the activity, and the item is still passed on to the
			// superclass afterwards.
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
