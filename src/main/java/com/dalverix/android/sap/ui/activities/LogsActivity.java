package com.dalverix.android.sap.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.android.sap.util.ServiceConsumer;

/**
 * This <code>SAPActivity</code> provides the user with most of the log data available localy. This includes the basic info (device info, version number, etc.) as well
 * as actual log entries. The information will be loaded and rendered when the activity is ready.
 */
public class LogsActivity extends SAPActivity {

	private static final String LOG_TAG = "LogsActivity";

	private RelativeLayout rootLayout;
	private LinearLayout switchLayout;
	private LinearLayout mainLayout;
	private TextView loadingTextView;
	private ProgressBar progressBar;

	private ScrollView scrollView;
	private Toolbar toolbar;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup the root view
		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(rootLayout);

		// Setup the linear layout containing all info and logs (not in regards to the scroll view)
		mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mainLayout.setGravity(Gravity.TOP);

		// Setup the scrollview
		scrollView = new ScrollView(this);
		scrollView.setFillViewport(true);
		scrollView.addView(mainLayout);

		// Setup the layout holding the scroll view and the toolbar
		switchLayout = new LinearLayout(this);
		switchLayout.setOrientation(LinearLayout.VERTICAL);
		// buildToolbar replaces these with RelativeLayout params with the same top margin, as the
		// root is a RelativeLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, LayoutUtils.getSystemActionBarHeight(this), 0, 0);
		switchLayout.setLayoutParams(params);
		switchLayout.setGravity(Gravity.TOP);

		// Setup the action bar (which will host the back button)
		buildToolbar();
		// Services may not be ready yet; setActionBar then leaves the toolbar colour as inflated.
		setActionBar();

		// Display the current "loading" state using a textview and a progressbar
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(true);

		loadingTextView = new TextView(this);
		loadingTextView.setText(R.string.title_loading);

		// Add the elements to the layout
		mainLayout.addView(loadingTextView);
		mainLayout.addView(progressBar);
		switchLayout.addView(scrollView);
		rootLayout.addView(switchLayout);

		// Sleep shortly (to let the activity settle) and afterwards begin to load all info and logs
		SAPApplication.getInstance().waitForServices(new ServiceConsumer() {
			@Override
			public void servicesAvailable() {
				// Posted on the scroll view, so loadLogs and the AsyncTask it starts begin on the
				// UI thread.
				scrollView.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadLogs();
					}
				}, 100);
			}
		});
	}

	/**
	 * Load the info and logs in an async task (outside of the UI-Thread) and display the results.
	 */
	private void loadLogs() {

		// Load all info and logs in a separate asynctask (by accessing all local log files and building their content into a single string)
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(final Void... voids) {
				// Reading the log files runs off the UI thread; the result is rendered in
				// onPostExecute on the UI thread.
				return Logger.buildLogText(Logger.buildInfoText(LogsActivity.this));
			}

			@Override
			protected void onPostExecute(final String info) {
				// Rendering failures are only logged and the screen stays as it is.
				try {
					// Disable the "loading" display
					progressBar.setVisibility(View.GONE);
					loadingTextView.setVisibility(View.GONE);

					// Render all the retrieved info and logs into another text view
					TextView infoTextView = new TextView(LogsActivity.this);
					infoTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					// Add some padding so the text is not cut off on the sides
					int padding = LayoutUtils.convertDpToPixel(10, LogsActivity.this);
					infoTextView.setPadding(padding, padding, padding, padding);
					infoTextView.setText(info);

					mainLayout.addView(infoTextView);
				} catch (Exception e) {
					Logger.e(LOG_TAG, "Failed to display logs", e);
				}
			}
		}.execute();
	}

	/**
	 * Inflate the toolbar views into the root layout and update the position of the switch layout (which will come underneath the toolbar).
	 */
	private void buildToolbar() {
		getLayoutInflater().inflate(R.layout.toolbar, rootLayout);
		getLayoutInflater().inflate(R.layout.toolbar_shadow, rootLayout);

		toolbar = (Toolbar) rootLayout.findViewById(R.id.toolbar);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, LayoutUtils.getSystemActionBarHeight(this), 0, 0);
		// The margin of the action bar height keeps the logs below the toolbar.
		switchLayout.setLayoutParams(params);
		switchLayout.invalidate();
	}

	@Override
	protected void rebuildToolbar() {
		// Old toolbar and shadow go first so the new inflation does not add duplicates.
		rootLayout.removeView(toolbar);
		rootLayout.removeView(findViewById(R.id.toolbar_shadow));
		buildToolbar();

		setActionBar();
	}

	/**
	 * Setup the action bar (according to the current configurated style) and the back button.
	 */
	private void setActionBar() {
		if (toolbar != null) {
			setSupportActionBar(toolbar);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// Back navigation closes the screen directly.
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});

			// Guard for the call from onCreate, which may run before services are available.
			if (SAPApplication.getInstance().getPersistenceService() != null) {
				// Search for the style element for the title bar and read the background color from it
				SapStyle mainTextColorStyle = SAPApplication.getInstance().getPersistenceService().getStyle("titlebar");
				int color = SAPApplication.getInstance().getPersistenceService().getColor(mainTextColorStyle.getBackgroundColor()).getValue();

				toolbar.setBackgroundColor(color);
			}
		}
	}

	@Override
	protected void webServiceAbortedByUser() {
		// nothing to do in this activity
	}
}
