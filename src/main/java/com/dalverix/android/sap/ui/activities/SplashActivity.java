/*
 * Runs the startup screen: it builds its views in code, waits for the application services, then
 * drives a chain of asynchronous steps that each continue from a callback. The chain reads the
 * managed app restrictions, optionally picks a KeyChain certificate, confirms customer ID or
 * ConfigXML URL values from a launch link, runs the license check, loads the config, collects
 * backend credentials, loads data service configs and items, and finally hands off to MainActivity
 * in showMainMenu. The shared flag finished is set once by showMainMenu; loadConfig,
 * checkAndLoadDataServiceConfigs and both loaders return early after that, so late callbacks or
 * the skip button cannot launch twice. The fields dataServiceBackends and backendIndex keep the
 * credential loop's position across dialogs, and newCustomerID and newConfigXMLURL carry link
 * values from init to the confirmation popups. EventBus registration from onStart to onStop lets
 * load events update the progress text.
 */
package com.dalverix.android.sap.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.comm.handler.LoadConfigHandler;
import com.dalverix.android.sap.comm.handler.LoadDataServicesConfigCallback;
import com.dalverix.android.sap.comm.handler.LoadDataServicesItemsCallback;
import com.dalverix.android.sap.event.LoadItemsEvent;
import com.dalverix.android.sap.event.LoadTablesEvent;
import com.dalverix.android.sap.license.LicenseCheck;
import com.dalverix.android.sap.license.LicenseCheckHandler;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.IllegalBackendException;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.materials.themes.SapTheme;
import com.dalverix.android.sap.security.ImportCertificateResult;
import com.dalverix.android.sap.security.TrustStoreCallback;
import com.dalverix.android.sap.services.SapFirebaseMessagingService;
import com.dalverix.android.sap.services.handler.GetImageHandler;
import com.dalverix.android.sap.start.URLScheme;
import com.dalverix.android.sap.ui.meta.LoginDialog.LoginDialogHandler;
import com.dalverix.android.sap.util.AndroidLicenseUtils;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.android.sap.util.DataUtils;
import com.dalverix.android.sap.util.FileStorageUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.android.sap.util.ServiceConsumer;

import java.lang.ref.WeakReference;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends SAPActivity
{
	private static final String LOG_TAG = "SplashActivity";

	/**
	 * Intent action prefix for a page call. showMainMenu matches it with startsWith, so any action
	 * that begins with "show_page" forwards all of the launching intent's extras unchanged to
	 * MainActivity.
	 */
	public static final String ACTION_SHOW_PAGE = "show_page";

	/**
	 * Root view built in code. Besides holding the children, it posts the skip timer and the
	 * status-text updates from load callbacks, because View.post runs them on the UI thread.
	 */
	private RelativeLayout mainLayout;
	/**
	 * Reassigned by rebuildToolbar, which inflates a new toolbar, so code must not keep an older
	 * reference to it.
	 */
	private Toolbar toolbar;

	private ImageView mobilityLogo;
	/**
	 * Stays empty unless the active theme has a splash logo URL. In that case init moves the
	 * default image here, above the main logo, and the downloaded theme image goes into
	 * mobilityLogo.
	 */
	private ImageView mobilityAlternateLogo;
	/**
	 * Filled only when init downloads a non-blank carrier branding logo URL; otherwise it stays
	 * empty at the bottom of the screen.
	 */
	private ImageView brandingLogo;
	/**
	 * Progress text. Each startup step sets its own string, and the two EventBus handlers
	 * overwrite it with per-backend table and item counts.
	 */
	private TextView stateTextView;
	/**
	 * Created GONE and made visible by startSkipButtonTimer 15000 ms after the license or customer
	 * ID check starts.
	 */
	private Button skipButton;

	/**
	 * Null until checkAndLoadDataServiceConfigs first fetches the list. After that it is never
	 * reset, so re-entering that method after a dialog resumes from backendIndex instead of
	 * starting over.
	 */
	private List<DataServiceBackend> dataServiceBackends;
	/**
	 * Cursor into dataServiceBackends that survives the asynchronous login and certificate
	 * dialogs. A cancel callback increments it to skip the current backend; an entered login
	 * re-enters at the same index so that backend is checked again.
	 */
	private int backendIndex;

	/**
	 * Set from the "customerid" parameter of an ACTION_VIEW link in init and reset to null at the
	 * start of each init. When non-null, init opens the confirmation popup before anything else.
	 */
	private String newCustomerID;
	/**
	 * Set from the "configxmlurl" link parameter in init after the scheme slashes are restored. It
	 * is confirmed in doConfigXMLURLConfirmationPopup, possibly after the customer ID popup.
	 */
	private String newConfigXMLURL;

	/**
	 * One-way latch set by the first showMainMenu call. Every later step checks it and returns,
	 * which stops a skipped or finished splash from loading further or starting MainActivity
	 * again.
	 */
	private boolean finished;

	@Override
	protected void onStart()
	{
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Unregistering in onStop keeps the default EventBus from holding this activity and
		// delivering text updates after it is no longer visible.
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Builds the view tree in code, then defers all startup logic into the servicesAvailable
	 * callback, because every later step reads the persistence or communication service from
	 * SAPApplication.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Clears the flag that loadConfig and checkAndLoadDataServiceConfigs test, so the client
		// certificate password or key-store setup is requested again in this run.
		setCertificatePasswordEntered(false);

		// just to be sure that everything is deleted
		CacheUtils.deleteCachedLogFile(this);
		FileStorageUtils.clearInternalTemporaryFiles(this);

        RelativeLayout.LayoutParams lp;

		mainLayout = new RelativeLayout(this);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The content view is set before the toolbar layouts are inflated into mainLayout, and
		// rebuildToolbar later removes and re-inflates these same children.
		setContentView(mainLayout);

		// load toolbar
		LayoutInflater vi = this.getLayoutInflater();
		// Passing mainLayout as the root attaches the inflated toolbar and its shadow as direct
		// children. That is why findViewById on mainLayout can find R.id.toolbar right after.
		vi.inflate(R.layout.toolbar, mainLayout);
		vi.inflate(R.layout.toolbar_shadow, mainLayout);
		toolbar = mainLayout.findViewById(R.id.toolbar);

		float scaleFactor = this.getResources().getDisplayMetrics().density;
		// getTextSize returns pixels; dividing by density gives the value that setTextSize(int)
		// later treats as sp. For example, 42 px at density 3.0 rounds to 14.
		int defaultTextSize = Math.round(new TextView(this).getTextSize() / scaleFactor);


		mainLayout.setBackgroundColor(Color.WHITE);
		mobilityAlternateLogo = new ImageView(this);
		mobilityAlternateLogo.setId(LayoutUtils.generateViewId());
		mobilityAlternateLogo.setPadding(0, 0, 0, 20);
		mobilityLogo = new ImageView(this);
		mobilityLogo.setId(LayoutUtils.generateViewId());
		mobilityLogo.setAdjustViewBounds(true);
		// 400 dp is converted to pixels, so the logo is capped at the same physical size on any
		// screen density; adjustViewBounds keeps its aspect ratio inside the cap.
		mobilityLogo.setMaxHeight(LayoutUtils.convertDpToPixel(400, this));
		mobilityLogo.setMaxWidth(LayoutUtils.convertDpToPixel(400, this));
		mobilityLogo.setScaleType(ScaleType.FIT_CENTER);
		mobilityLogo.setImageResource(R.drawable.sap_playstore_512);
		final int logoBottomPadding = getResources().getDimensionPixelSize(
				R.dimen.splash_screen_main_logo_bottom_padding);
		mobilityLogo.setPadding(0, 0, 0, logoBottomPadding);

		stateTextView = new TextView(this);
		stateTextView.setId(LayoutUtils.generateViewId());
		stateTextView.setTextSize(defaultTextSize);
		stateTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		stateTextView.setTextColor(Color.BLACK);

		skipButton = new Button(this);
		Drawable skipImage = this.getResources().getDrawable(R.drawable.arrow_right);
		skipButton.setCompoundDrawablesWithIntrinsicBounds(skipImage, null, null, null);
		skipButton.setText(R.string.skip);
		skipButton.setId(LayoutUtils.generateViewId());
		skipButton.setGravity(Gravity.CENTER);
		// Skip path: the button is disabled and the abort text shown, all communications are
		// disconnected on an AsyncTask because that call runs outside the UI thread here, and
		// showMainMenu runs at once without waiting. Pending load callbacks then see finished and
		// return.
		skipButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.d(LOG_TAG, "splash screen skipped by user - disconnecting all current communications");

				skipButton.setEnabled(false);
				stateTextView.setText(R.string.splash_screen_abort);

				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... params)
					{
						SAPApplication.getInstance().getCommunicationService().disconnectAll();
						return null;
					}
				}.execute();

				// showMainMenu sets finished, so any config, license or data service callback that
				// arrives after the skip stops at its guard.
				showMainMenu();
			}
		});
		// GONE also removes its space, so the status text sits directly under the logo until the
		// timer shows the button.
		skipButton.setVisibility(View.GONE);

		// One padding value from resources is used on all four sides of both small bottom logos.
		final int SMALL_LOGO_PADDING = getResources().getDimensionPixelSize(
				R.dimen.splash_screen_small_logo_padding);

		ImageView iSecLogo = new ImageView(this);
		iSecLogo.setId(LayoutUtils.generateViewId());
		iSecLogo.setImageResource(R.drawable.isec7_logo_large);
		iSecLogo.setPadding(SMALL_LOGO_PADDING, SMALL_LOGO_PADDING, SMALL_LOGO_PADDING, SMALL_LOGO_PADDING);

		brandingLogo = new ImageView(this);
		brandingLogo.setId(LayoutUtils.generateViewId());
		brandingLogo.setPadding(SMALL_LOGO_PADDING, SMALL_LOGO_PADDING, SMALL_LOGO_PADDING, SMALL_LOGO_PADDING);

		// layout params of the various element
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// lp is reused as a variable, but each view gets its own new LayoutParams instance,
		// because RelativeLayout rules are stored per LayoutParams object.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mobilityLogo.setLayoutParams(lp);
		mainLayout.addView(mobilityLogo);

		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// BELOW refers to the generated id set earlier; a view without an id could not serve as an
		// anchor here.
		lp.addRule(RelativeLayout.BELOW, mobilityLogo.getId());
		lp.addRule(RelativeLayout.ALIGN_TOP);
		stateTextView.setLayoutParams(lp);
		mainLayout.addView(stateTextView);

		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The skip button is anchored below the status text and shifted down by the resource top
		// margin, so the three views stack under the centred logo.
		lp.addRule(RelativeLayout.BELOW, stateTextView.getId());
		lp.addRule(RelativeLayout.ALIGN_TOP);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		final int skipTopMargin = getResources().getDimensionPixelSize(R.dimen.splash_screen_skip_button_top_margin);
		lp.setMargins(0, skipTopMargin, 0, 0);
		skipButton.setLayoutParams(lp);
		mainLayout.addView(skipButton);

		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// iSecLogo is pinned to the bottom-right corner of the screen.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		iSecLogo.setLayoutParams(lp);
		mainLayout.addView(iSecLogo);

		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, iSecLogo.getId());
		lp.addRule(RelativeLayout.LEFT_OF, iSecLogo.getId());
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// brandingLogo sits at the bottom of the screen and is centred horizontally.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		brandingLogo.setLayoutParams(lp);
		mainLayout.addView(brandingLogo);

		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the alternate logo directly above the centred main logo; it stays invisible while
		// it has no image.
		lp.addRule(RelativeLayout.ABOVE, mobilityLogo.getId());
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mobilityAlternateLogo.setLayoutParams(lp);
		mainLayout.addView(mobilityAlternateLogo);


		// Shown until the services callback below starts the startup chain.
		stateTextView.setText(R.string.splash_loading_settings);

		// The callback body runs once the application's services are available; everything after
		// it depends on the persistence and communication services, so the whole chain starts here
		// rather than in onCreate.
		SAPApplication.getInstance().waitForServices(new ServiceConsumer()
		{
			@Override
			public void servicesAvailable()
			{
				// apply the trace logging setting
				Logger.traceLogging = SAPApplication.getInstance().getPersistenceService().isTraceLoggingAllowed();

				// reset cookie sessions
				SAPApplication.getInstance().getCommunicationService().resetCookieSession();

				// Starts the startup chain: managed configuration, then init and the later steps,
				// each continuing from a callback.
				checkForConfigurationChanges();
                // Needs the persistence service for the alternate title and the title-bar colour,
                // so it runs inside the callback and not while the views are being built.
                setActionBar();

				// init Firebase Messaging token
				SapFirebaseMessagingService.initTokenIfRequired();
			}
		});
	}


	/**
	 * No-op; the splash screen has no view that reacts to data service activity.
	 */
	@Override
	protected void onDataServiceActivityStatusChanged(boolean activityStarted)
	{
		// default doing nothing
	}


	/**
	 * No-op; an abort is handled here by the skip button, which calls showMainMenu itself.
	 */
	@Override
	protected void webServiceAbortedByUser()
	{
		// default doing nothing
	}


	/**
	 * Replaces the toolbar in place and keeps its title and home-as-up state. Both are read from
	 * the current support action bar before setActionBar overwrites the title with the alternate
	 * or default app title.
	 */
	@Override
	protected void rebuildToolbar()
	{
		if (mainLayout != null)
		{
			mainLayout.removeView(toolbar);
			LayoutInflater vi = this.getLayoutInflater();
			vi.inflate(R.layout.toolbar, mainLayout);
			toolbar = mainLayout.findViewById(R.id.toolbar);

			// set title
			CharSequence title = null;
			// Stays null when no support action bar exists yet, and then nothing is reapplied.
			Boolean displayHomePressed = null;
			if (getSupportActionBar() != null)
			{
				title = getSupportActionBar().getTitle();
				displayHomePressed = (getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
			}
			this.setActionBar();

			if (title != null)
				getSupportActionBar().setTitle(title.toString());
			if (displayHomePressed != null)
				getSupportActionBar().setDisplayHomeAsUpEnabled(displayHomePressed);

			// The shadow is removed and inflated again after the new toolbar, so it comes after
			// the toolbar in mainLayout's child order, as in onCreate.
			mainLayout.removeView(findViewById(R.id.toolbar_shadow));
			vi.inflate(R.layout.toolbar_shadow, mainLayout);
		}
	}

	/**
	 * Routes to MainActivity in one of three ways: an ACTION_VIEW link, an action starting with
	 * ACTION_SHOW_PAGE, or a default launch that may carry "backend", "pagename" and "pageid"
	 * extras. After that it finishes the splash. The early returns for invalid links skip that
	 * finish, so the splash stays open until the user dismisses the error dialog.
	 */
	private void showMainMenu()
	{
		// Makes the method idempotent; the skip button, license dialogs and load callbacks can all
		// reach it, and only the first call launches.
		if (finished)
			return;
		finished = true;

		try
		{
			String activityToLaunchAction = getIntent().getAction();
			if (activityToLaunchAction != null && Intent.ACTION_VIEW.contentEquals(activityToLaunchAction))
			{
				// the intent was launched from a browser URL link, launch client directly to page defined by the link
				try
				{
					Intent launchAppIntent = new Intent(this, MainActivity.class);
					launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The filtered URL is split on "&" into name=value tokens. For
					// "backend=B1&pagename=P&x=1&x=2" this gives backend B1, pageName P and
					// paramsMap {x=1}; for every name only the first occurrence is kept.
					String filteredURL = URLScheme.filterInternalURL(getIntent().getData().toString());
					StringTokenizer tokenizer = new StringTokenizer(filteredURL, "&");
					HashMap<String, String> paramsMap = new HashMap<>();
					String backend = null;
					String pageName = null;
					String pageId = null;
					boolean isConfigURLAvailableInLink = false;
					while (tokenizer.hasMoreTokens())
					{
						String currentToken = tokenizer.nextToken();
						int pos = currentToken.indexOf("=");
						// Tokens without "=" are ignored; a token such as "a=b=c" splits at the
						// first "=", giving name "a" and value "b=c".
						if (pos != -1)
						{
							String paramName = currentToken.substring(0, pos);
							// Parameter names are matched case-insensitively, so "Backend" and
							// "BACKEND" both fill backend.
							if ("backend".equalsIgnoreCase(paramName) && backend == null)
								backend = currentToken.substring(pos + 1);
							else if ("pagename".equalsIgnoreCase(paramName) && pageName == null)
								pageName = currentToken.substring(pos + 1);
							else if ("pageid".equalsIgnoreCase(paramName) && pageId == null)
								pageId = currentToken.substring(pos + 1);
							else if("configxmlurl".equalsIgnoreCase(paramName) || "customerid".equalsIgnoreCase(paramName))
								isConfigURLAvailableInLink = true;
							else if (!paramsMap.containsKey(paramName))
								paramsMap.put(paramName, currentToken.substring(pos + 1));
						}
					}

					// An unknown backend name is only logged; the launch continues without
					// PARAM_BACKEND_ID.
					if (!TextUtils.isEmpty(backend))
					{
						try
						{
							DataServiceBackend be = SAPApplication.getInstance().getPersistenceService().getDataServiceBackendByName(backend);
							if (be != null)
							{
								launchAppIntent.putExtra("PARAM_BACKEND_ID", be.getInternalId());
								Logger.d(LOG_TAG, "launching from link: Using backend name " + backend	+ ", id " + be.getInternalId());
							}
							else
							{
								Logger.w(LOG_TAG, "Error launching from link, backend " + backend + " not found");
							}
						}
						catch (IllegalBackendException ibe)
						{
							// The message dialog finishes the activity when it is dismissed.
							Logger.e(LOG_TAG, "error launching app from link, more than one visible backend found for backend name", ibe);

							this.showMessageDialog(this.getResources().getString(R.string.start_from_link_multiple_backends),
									new DialogInterface.OnDismissListener()
									{
										@Override
										public void onDismiss(DialogInterface dialog)
										{
											SplashActivity.this.finish();
										}
									});
						}
					}
					else if (!isConfigURLAvailableInLink)
					{
						// A link without a backend and without config parameters cannot be routed.
						// The return leaves the method before the final finish(), so the splash
						// stays open until the dialog closes it.
						Logger.w(LOG_TAG, "error launching app from link, no backend name");

						this.showMessageDialog(this.getResources().getString(R.string.start_from_link_no_backend),
								new DialogInterface.OnDismissListener()
								{
									@Override
									public void onDismiss(DialogInterface dialog)
									{
										SplashActivity.this.finish();
									}
								});
						return;
					}

					if (!TextUtils.isEmpty(pageName))
					{
						launchAppIntent.putExtra("PARAM_PAGE_NAME", pageName);
						Logger.d(LOG_TAG, "launching from link: Using PageName "	+ pageName);
					}
					else if (!isConfigURLAvailableInLink)
					{
						// Same handling as a missing backend: the dialog's dismiss listener
						// finishes the activity, and the return skips the launch.
						Logger.w(LOG_TAG, "error launching app from link, no page name");

						this.showMessageDialog(this.getResources().getString(R.string.start_from_link_no_pagename),
								new DialogInterface.OnDismissListener()
								{
									@Override
									public void onDismiss(DialogInterface dialog)
									{
										SplashActivity.this.finish();
									}
								});
						return;
					}

					if (!TextUtils.isEmpty(pageId))
					{
						launchAppIntent.putExtra("PARAM_PAGE_ID", pageId);
						Logger.d(LOG_TAG, "launching from link: Using PageID "	+ pageId);
					}

					// Every unrecognised name=value pair is forwarded as a HashMap extra so
					// MainActivity can assign the values to inputs.
					if (paramsMap.size() > 0)
					{
						launchAppIntent.putExtra("PARAM_UNASSIGED_INPUTVALUES", paramsMap);
						Logger.d(LOG_TAG, "launching from link: Using input values "	+ paramsMap.toString());
					}
					startActivity(launchAppIntent);
				}
				catch (Exception ex)
				{
					// Any failure while building the link launch is logged, and control continues
					// to finish(), so the splash closes without starting MainActivity.
					Logger.e(LOG_TAG, "error launching app from link", ex);
				}
			}
			else if (activityToLaunchAction != null && activityToLaunchAction.startsWith(ACTION_SHOW_PAGE))
			{
				// the intent was launched with a page call
				Intent launchAppIntent = new Intent(this, MainActivity.class);
				// All extras of the launching intent are copied unchanged; this path does no
				// backend lookup.
				launchAppIntent.putExtras(this.getIntent().getExtras());
				launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(launchAppIntent);
			}
			else
			{
				// default case, start the main activity
				Intent launchAppIntent = new Intent(this, MainActivity.class);

				// Default launch. When the extras carry both a non-empty "backend" and a non-empty
				// "pagename", the backend is resolved and the page extras are added; otherwise
				// MainActivity starts with no routing extras.
				if (this.getIntent().getExtras() != null)
				{
					String backend = this.getIntent().getExtras().getString("backend");
					String pageName = this.getIntent().getExtras().getString("pagename");
					if (!TextUtils.isEmpty(backend) && !TextUtils.isEmpty(pageName))
					{
						// pageid is optional; it is only read after backend and pagename are both
						// present.
						String pageId = this.getIntent().getExtras().getString("pageid");
						try
						{
							DataServiceBackend be = SAPApplication.getInstance().getPersistenceService().getDataServiceBackendByName(backend);
							if (be != null)
							{
								launchAppIntent.putExtra("PARAM_BACKEND_ID", be.getInternalId());
								Logger.d(LOG_TAG, "launching from notification: Using backend name "
										+ backend + ", id "	+ be.getInternalId());

								if (!TextUtils.isEmpty(pageName))
								{
									launchAppIntent.putExtra("PARAM_PAGE_NAME", pageName);
									Logger.d(LOG_TAG, "launching from notification: Using PageName "	+ pageName);
								}

								if (!TextUtils.isEmpty(pageId))
								{
									launchAppIntent.putExtra("PARAM_PAGE_ID", pageId);
									Logger.d(LOG_TAG, "launching from notification: Using PageId " + pageId);
								}
							}
							else
							{
								Logger.w(LOG_TAG, "Error launching from notification, backend " + backend + " not found");
							}
						}
						catch (IllegalBackendException ibe)
						{
							Logger.e(LOG_TAG, "error launching app from notification, more than one visible backend found for backend name " + backend, ibe);
						}
					}
				}
				// The default launch uses no intent flags, unlike the link and page-call paths.
				startActivity(launchAppIntent);
			}
		}
		catch (NullPointerException npe)
		{
			// The NullPointerException is logged and control still reaches finish(), so the splash
			// closes even when the launch failed.
			Logger.e(LOG_TAG, "Failed to display main menu", npe);
		}

		finish();
	}

	/**
	 * Does nothing until both the toolbar and the persistence service exist. It sets the alternate
	 * app title, or R.string.app_name when that is empty, and colours the bar from the "titlebar"
	 * style's background colour resolved through the persistence service.
	 */
	private void setActionBar()
    {
        if (toolbar != null && SAPApplication.getInstance().getPersistenceService() != null)
        {
            String altTitle = SAPApplication.getInstance().getPersistenceService().getAlternateAppTitle();
            if (!TextUtils.isEmpty(altTitle))
                toolbar.setTitle(altTitle);
            else
                toolbar.setTitle(R.string.app_name);

            SapStyle titleBarStyle =  SAPApplication.getInstance()	.getPersistenceService().getStyle(
                    "titlebar");
            int backgroundColor = SAPApplication.getInstance().getPersistenceService()
                    .getColor(titleBarStyle.getBackgroundColor()).getValue();

            toolbar.setBackgroundColor(backgroundColor);

            // Installing the toolbar as the support action bar is what lets rebuildToolbar read
            // and restore its title and display options.
            setSupportActionBar(toolbar);
        }
    }

	/**
	 * Single entry into the startup chain from servicesAvailable; currently it only checks the
	 * managed app restrictions.
	 */
	private void checkForConfigurationChanges()
	{
		// checking for Android for Work config

		this.checkForAndroidForWorkConfig();
	}

	/**
	 * Suppresses lint's API-level warning for RestrictionsManager.
	 */
	@SuppressLint("NewApi")
	private void checkForAndroidForWorkConfig()
	{
		// The managed restrictions bundle set by a device policy controller; it may be null or
		// empty, and then only init(false) runs.
		RestrictionsManager restrictionsManager = (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
		Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();

		boolean configChanged = false;
		// Filled only when the alias differs from the stored one. An unchanged alias therefore
		// never opens the certificate chooser again.
		String usercertnameChangedAndNew = null;

		// Despite its name, this and customeridChangedAndNew hold any non-empty managed value,
		// changed or not; they are applied only when configChanged is true.
		String configxmlurlChangedAndNew = null;
		String customeridChangedAndNew = null;
		if (appRestrictions != null && !appRestrictions.isEmpty())
		{
			Logger.d(LOG_TAG, "Android Enterprise configuration found");
			// Logs every key together with its string value before the three known keys are
			// examined.
			Iterator<String> iterator = appRestrictions.keySet().iterator();
			while (iterator.hasNext())
			{
				String key = iterator.next();
				Logger.d(LOG_TAG, "key: " + key + " value: " + appRestrictions.getString(key));
			}

			// For configxmlurl and customerid, a non-empty value that differs from the stored
			// managed value is saved, and configChanged is set. For example, a new URL with an
			// unchanged customer ID still sets configChanged, and then both values are applied
			// below.
			if (appRestrictions.containsKey("configxmlurl"))
			{
				String configXMLURLValue = appRestrictions.getString("configxmlurl");
				if (!TextUtils.isEmpty(configXMLURLValue))
				{
					String currentStoredConfigXMLURL = SAPApplication.getInstance().getPersistenceService().getAndroidForWorkConfigUrl();
					if (!TextUtils.equals(configXMLURLValue, currentStoredConfigXMLURL))
					{
						Logger.d(LOG_TAG, "Android for Work configuration change detected, storing new ConfigXML value");
						SAPApplication.getInstance().getPersistenceService().setAndroidForWorkConfigUrl(configXMLURLValue);
						configChanged = true;
					}
					else
					{
						Logger.d(LOG_TAG, "Android for Work ConfigXML value found, no changes detected");
					}

					configxmlurlChangedAndNew = configXMLURLValue;
				}
				else
				{
					Logger.d(LOG_TAG, "configxmlurl key exists, but value is empty");
				}
			}

			if (appRestrictions.containsKey("customerid"))
			{
				String customerIDValue = appRestrictions.getString("customerid");
				if (!TextUtils.isEmpty(customerIDValue))
				{
					String currentStoredCustomerID = SAPApplication.getInstance().getPersistenceService().getAndroidForWorkCustomerId();
					if (!TextUtils.equals(customerIDValue, currentStoredCustomerID))
					{
						Logger.d(LOG_TAG, "Android for Work configuration change detected, storing new Customer ID value");
						SAPApplication.getInstance().getPersistenceService().setAndroidForWorkCustomerId(customerIDValue);
						configChanged = true;
					}
					else
					{
						Logger.d(LOG_TAG, "Android for Work Customer ID value found, no changes detected");
					}

					customeridChangedAndNew = customerIDValue;
				}
				else
				{
					Logger.d(LOG_TAG, "customerId key exists, but value is empty");
				}
			}

			// A changed usercertname is stored but does not set configChanged, so it alone does
			// not force the customer ID check in init.
			if (appRestrictions.containsKey("usercertname"))
			{
				String usercertnameValue = appRestrictions.getString("usercertname");
				if (!TextUtils.isEmpty(usercertnameValue))
				{
					String currentStoredUsercertnameValue = SAPApplication.getInstance().getPersistenceService().getAndroidForWorkUsercertname();
					if (!TextUtils.equals(usercertnameValue, currentStoredUsercertnameValue))
					{
						Logger.d(LOG_TAG, "Android for Work configuration change detected, storing new usercertname alias: " + usercertnameValue);
						SAPApplication.getInstance().getPersistenceService().setAndroidForWorkUsercertname(usercertnameValue);
						usercertnameChangedAndNew = usercertnameValue;
					}
					else
					{
						Logger.d(LOG_TAG, "Android for Work usercertname value found, no changes detected");
					}
				}
				else
				{
					Logger.d(LOG_TAG, "usercertname key exists, but value is empty");
				}
			}

			// Copies the managed values into the live config URL and license customer ID and saves
			// once. Either value is applied when non-empty, even if only the other one changed.
			if (configChanged)
			{
				// immediately apply the changes to the actual settings
				if (!TextUtils.isEmpty(configxmlurlChangedAndNew))
					SAPApplication.getInstance().getPersistenceService().setConfigUrl(configxmlurlChangedAndNew);

				if (!TextUtils.isEmpty(customeridChangedAndNew))
					SAPApplication.getInstance().getPersistenceService().setLicenseCustomerId(customeridChangedAndNew);

				SAPApplication.getInstance().getPersistenceService().saveOptions();

				Logger.d(LOG_TAG, "Android for Work configuration changes have been applied");
			}
		}

		// Both branches end in exactly one call to init: directly, or after the KeyChain chooser
		// and, when an alias is picked, after the key import.
		if (!TextUtils.isEmpty(usercertnameChangedAndNew))
		{
			// new usercertname for client authentication, let user select the
			// certificate to import
			final String changedUserCertName = usercertnameChangedAndNew;
			final boolean changesDetected = configChanged;
			this.selectCertificate(changedUserCertName, changesDetected);
		}
		else
		{
			// no action get directly to init
			init(configChanged);
		}
	}

	/**
	 * Opens the system certificate chooser with the managed alias preselected; the key types,
	 * issuers and host are null and the port is -1. The alias callback is not delivered on the
	 * main thread, so both outcomes post to the main looper before calling init or the import.
	 */
	private void selectCertificate(final String changedUserCertName, final boolean changesDetected)
	{
		KeyChain.choosePrivateKeyAlias(this,
				new KeyChainAliasCallback()
				{
					@Override
					public void alias(String alias)
					{
						// A null alias means no certificate was picked; startup continues with
						// init without storing an alias.
						if (alias == null)
						{
							// User did not pick an alias and/or no certificate is available
							Logger.w(LOG_TAG,
									"Tried to import private certificate with alias " + changedUserCertName + ", but there as either no certificate available or the user denied the request");

							new Handler(SAPApplication.getInstance().getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									init(changesDetected);
								}
							});
						}
						else
						{
							Logger.d(LOG_TAG, "Importing private certificate from key chain");
							Logger.d(LOG_TAG, "Alias: " + alias);

							new Handler(SAPApplication
									.getInstance().getMainLooper()).post(new Runnable()
									{
										@Override
										public void run()
										{
											// import private certificate from
											// key chain
											importKeyChainPrivateKey(alias, changesDetected);
										}
									});
						}
					}
				},
				null, null, null, -1, changedUserCertName);
	}


	/**
	 * Reads link parameters, sets a default font size once, starts the branding and theme logo
	 * downloads, and then picks the next step. The order is: customer ID popup, ConfigXML URL
	 * popup, customer ID check after a managed config change, the main menu directly when
	 * MainActivity is already running, and otherwise doStartUp(false).
	 */
	private void init(boolean configChanged)
	{
		Logger.d(LOG_TAG, "init with configChanged " + configChanged);

		try
		{
			// Reset on every call so values from an earlier pass do not open the confirmation
			// popups again.
			newConfigXMLURL = newCustomerID = null;
			String activityToLaunchAction = getIntent().getAction();
			if (activityToLaunchAction != null	&& Intent.ACTION_VIEW.contentEquals(activityToLaunchAction))
			{
				// the intent was launched from a browser URL link, get customer
				// ID and starter URL parameters
				String filteredURL = URLScheme.filterInternalURL(getIntent().getData().toString());
				StringTokenizer tokenizer = new StringTokenizer(filteredURL, "&");
				// Unlike showMainMenu, each matching token overwrites the value, so the last
				// customerid or configxmlurl in the link wins.
				while (tokenizer.hasMoreTokens())
				{
					String currentToken = tokenizer.nextToken();
					int pos = currentToken.indexOf("=");
					if (pos != -1)
					{
						String paramName = currentToken.substring(0, pos);
						if ("customerid".equalsIgnoreCase(paramName))
						{
							newCustomerID = currentToken.substring(pos + 1);
							Logger.d(LOG_TAG, "launching from link, Customer ID found");
						}
						else if ("configxmlurl".equalsIgnoreCase(paramName))
						{
							// restore the double slash after the protocol if
							// only a single one is present
							newConfigXMLURL = currentToken.substring(pos + 1);
							if ((newConfigXMLURL.toLowerCase(Locale.US)).startsWith("http:/") && !(newConfigXMLURL.toLowerCase(Locale.US).startsWith("http://")))
							{
								newConfigXMLURL = "http://" + newConfigXMLURL.substring(6);
							}
							else if (newConfigXMLURL.toLowerCase(Locale.US).startsWith("https:/")	&& !newConfigXMLURL.toLowerCase(Locale.US).startsWith("https://"))
							{
								newConfigXMLURL = "https://" + newConfigXMLURL.substring(7);
							}
							Logger.d(LOG_TAG, "launching from link, ConfigXML URL found: " + newConfigXMLURL);

							// check if TinyURL id is configured
							if (DataUtils.isTinyURLId(newConfigXMLURL))
							{
								// When DataUtils.isTinyURLId accepts the value, it is replaced by
								// the full URL from DataUtils.buildTinyURL.
								newConfigXMLURL = DataUtils.buildTinyURL(newConfigXMLURL);
								Logger.d(LOG_TAG, "complete URL: " + newConfigXMLURL);
							}
						}
					}
				}
			}

			// check if the font size preference is set
			if (SAPApplication.getInstance().getPersistenceService().getFontSize() == 0)
			{
				// no settings made so far, determine default value
				int defaultValue = LayoutUtils.getDefaultFontSize(this);
				// A stored font size of 0 is treated as unset. The computed default is saved, so
				// later starts skip this branch.
				SAPApplication.getInstance().getPersistenceService().setFontSize(defaultValue);
				SAPApplication.getInstance().getPersistenceService().saveOptions();
				Logger.d(LOG_TAG, "set font size to " + defaultValue);
			}
			// check if there is an branding logo to display
			if (SAPApplication.getInstance().getPersistenceService().getCarrierBrandingLogoURL() != null
					&& SAPApplication
							.getInstance().getPersistenceService().getCarrierBrandingLogoURL().trim().length() > 0)
			{
				// show branding logo
				SAPApplication.getInstance().getCommunicationService().retrieveImage(
						SAPApplication.getInstance().getPersistenceService().getCarrierBrandingLogoURL(),
						new GetImageHandler()
						{
							@Override
							public void imageReceived(String key, byte[] image)
							{
								// A null image leaves the branding logo empty; decodeByteArray
								// yields null for undecodable bytes, which also leaves no bitmap
								// shown.
								if (image != null)
								{
									Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
									brandingLogo.setImageBitmap(bitmap);
								}
							}
						});
			}

			// check if there is a logo to display on startup
			SapTheme theme = SAPApplication.getInstance().getPersistenceService().getActiveTheme();

			if (theme.getSplashScreenLogoURL() != null && theme.getSplashScreenLogoURL().trim().length() > 0)
			{
				// The default image moves to the alternate logo above, and the main logo is
				// cleared until the theme's splash image is downloaded into it.
				mobilityAlternateLogo.setAdjustViewBounds(true);
				mobilityAlternateLogo.setMaxHeight(LayoutUtils.convertDpToPixel(400, this));
				mobilityAlternateLogo.setMaxWidth(LayoutUtils.convertDpToPixel(400, this));
				mobilityAlternateLogo.setScaleType(ScaleType.FIT_CENTER);
				mobilityAlternateLogo.setImageResource(R.drawable.sap_playstore_512);

				mobilityLogo.setImageDrawable(null);

				SAPApplication.getInstance().getCommunicationService().retrieveImage(
						SAPApplication.getInstance().getPersistenceService().getActiveTheme().getSplashScreenLogoURL(),
						new GetImageHandler()
						{
							@Override
							public void imageReceived(String key, byte[] image)
							{
								if (image != null)
								{
									Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
									mobilityLogo.setImageBitmap(bitmap);
								}
							}
						});
			}
		}
		catch (NullPointerException npe)
		{
			// The exception is logged, and the step selection below still runs with whatever link
			// values were parsed before it.
			Logger.e(LOG_TAG, "Failed in init()", npe);
		}

		// newCustomerID takes precedence because its popup chains to the ConfigXML URL popup
		// itself when both came from the same link.
		if (newCustomerID != null)
		{
			// another CustomerID was found in the link, do a check popup
			this.doCustomerIDConfirmationPopup();
		}
		else if (newConfigXMLURL != null)
		{
			// another ConfigXMLURL was found in the link, do a check popup
			this.doConfigXMLURLConfirmationPopup(false);
		}
		else
		{
			// After a managed config change the ConfigXML is checked for a customer ID, with the
			// license check forced.
			if (configChanged)
			{
				checkConfigForCustomerID(true);
			}
			else if(this.isMainActivityStarted())
			{
				// When MainActivity is already running, the license and config loading are skipped
				// and the splash hands over at once.
				this.showMainMenu();
			}
			else
			{
				doStartUp(false);
			}
		}
	}

	/**
	 * Asks the user to accept the link's customer ID. Accepting stores it and forces the license
	 * check in the later steps; cancelling continues without forcing. In both cases a pending
	 * ConfigXML URL is confirmed next.
	 */
	private void doCustomerIDConfirmationPopup()
	{
		this.showConfirmationDialog(getResources().getString(R.string.load_request_customerid),
				newCustomerID,
				new ConfirmationDialogCallback()
				{
					@Override
					public void ok()
					{
						// store new customer ID
						SAPApplication.getInstance().getPersistenceService().setLicenseCustomerId(newCustomerID);
						SAPApplication.getInstance().getPersistenceService().saveOptions();

						if (newConfigXMLURL != null)
						{
							// new ConfigXML URL also found, do also a check
							// popup
							doConfigXMLURLConfirmationPopup(true);
						}
						else
						{
							doStartUp(true);
						}
					}

					@Override
					public void cancel()
					{
						Logger.d(LOG_TAG, "Customer ID load request canceled by user");

						if (newConfigXMLURL != null)
						{
							// new ConfigXML URL also found, do also a check
							// popup
							doConfigXMLURLConfirmationPopup(false);
						}
						else
						{
							doStartUp(false);
						}
					}
				});
	}

	/**
	 * forceLicenseCheck is true only when a customer ID from the same link was just accepted.
	 * Accepting the URL stores it, sets the config update time to 0 and checks the new ConfigXML
	 * for a customer ID; cancelling goes straight to doStartUp.
	 */
	private void doConfigXMLURLConfirmationPopup(final boolean forceLicenseCheck)
	{
		this.showConfirmationDialog(getResources().getString(R.string.load_request_configxmlurl),
				newConfigXMLURL,
				new ConfirmationDialogCallback()
				{
					@Override
					public void ok()
					{
						// store new config URL
						SAPApplication.getInstance().getPersistenceService().setConfigUrl(newConfigXMLURL);
						// The stored update time is reset to 0 together with the new URL and saved
						// in the same saveOptions call.
						SAPApplication.getInstance().getPersistenceService().setConfigUpdateTime(0);
						SAPApplication.getInstance().getPersistenceService().saveOptions();

						checkConfigForCustomerID(forceLicenseCheck);
					}

					@Override
					public void cancel()
					{
						Logger.d(LOG_TAG, "ConfigXML URL load request canceled by user");
						doStartUp(forceLicenseCheck);
					}
				});
	}

	/**
	 * Loads the ConfigXML only to read its customer ID before the license check. Every outcome
	 * ends in doStartUp, with the license check forced when a new ID is stored.
	 */
	private void checkConfigForCustomerID(boolean forceLicenseCheck)
	{
		// The skip button can appear during this network check as well as during the license
		// check.
		startSkipButtonTimer();

		// Copy of the parameter for the nested callbacks; the value is handed on unchanged to
		// doStartUp in every outcome except a newly found customer ID.
		final boolean alwaysForceLicenseCheck = forceLicenseCheck;

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				stateTextView.setText(R.string.splash_loading_checking_license);

				Logger.v(LOG_TAG, "checking ConfigXML for customer ID");

				final String configUrl = SAPApplication.getInstance().getPersistenceService().getConfigUrl();
				// configUrl is read once and reused, so login retries go to the same URL even if
				// settings change meanwhile.
				SAPApplication.getInstance().getCommunicationService().checkConfigForCustomerID(new LoadConfigHandler()
				{
					// Self reference for the login callbacks, so a retry after entering
					// credentials reuses this handler and its three outcomes.
					private LoadConfigHandler loadConfigHandler = this;

					@Override
					public void loadConfigFinished()
					{
						// Three cases: a non-empty ID different from the stored one is saved and
						// forces the license check; an empty ID shows a warning, and OK continues
						// with the original flag; a matching ID continues with the original flag.
						if (!TextUtils.isEmpty(this.getCustomerIdFromConfig())
								&& !this.getCustomerIdFromConfig().equals(SAPApplication.getInstance().getPersistenceService().getLicenseCustomerId()))
						{
							// new customerID found in ConfigXML, overwrite it and force license check
							SAPApplication.getInstance().getPersistenceService().setLicenseCustomerId(this.getCustomerIdFromConfig());
							SAPApplication.getInstance().getPersistenceService().saveOptions();

							doStartUp(true);
						}
						else if(TextUtils.isEmpty(this.getCustomerIdFromConfig()))
						{
							new AlertDialog.Builder(SplashActivity.this)
									.setTitle(R.string.warning)
									.setMessage(R.string.customer_id_not_found)
									.setPositiveButton(R.string.ok,
											new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													doStartUp(alwaysForceLicenseCheck);
												}
											}).create().show();
						}
						else
						{
							doStartUp(alwaysForceLicenseCheck);
						}
					}

					// A failed check is only logged; startup continues as if no customer ID had
					// been found.
					@Override
					public void loadConfigFailed(int reason)
					{
						// currently do not inform the user, just continue
						Logger.w(LOG_TAG, "checking ConfigXML for customer ID failed (reason: " + reason + ")");
						doStartUp(alwaysForceLicenseCheck);
					}

					@Override
					public void loadConfigAuthNeeded()
					{
						// The user name last used for this URL prefills the dialog; null becomes
						// "". Entered credentials are stored per URL before the same check is
						// retried.
						String lastHttpUser = SAPApplication.getInstance()
								.getPersistenceService()
								.getHttpUsername(configUrl);
						if (lastHttpUser == null)
							lastHttpUser = "";
						showHttpLoginPopupDialog(configUrl, lastHttpUser, new LoginDialogHandler()
						{
							@Override
							public void loginEntered(String username, String password)
							{
								SAPApplication.getInstance().getPersistenceService().setHttpUsername(configUrl, username);
								SAPApplication.getInstance().getPersistenceService().setHttpPassword(configUrl, password);
								SAPApplication.getInstance().getPersistenceService().saveOptions();

								SAPApplication.getInstance().getCommunicationService().checkConfigForCustomerID(loadConfigHandler,
										configUrl);
							}


							@Override
							public void loginCanceled()
							{
								Logger.d(LOG_TAG, "ConfigXML login canceled by user");
								// Cancelling the login continues the startup without the customer
								// ID check.
								doStartUp(alwaysForceLicenseCheck);
							}
						});
					}


					@Override
					public void loadConfigProxyAuthNeeded()
					{
						// Proxy credentials are global, not per URL; after saving, the same
						// ConfigXML check is repeated with the same handler.
						String lastHttpUser = SAPApplication.getInstance().getPersistenceService().getProxyUsername();
						if (lastHttpUser == null)
							lastHttpUser = "";
						showProxyLoginPopupDialog(lastHttpUser, new LoginDialogHandler()
						{
							@Override
							public void loginEntered(String username, String password)
							{
								SAPApplication.getInstance().getPersistenceService().setProxyUsername(username);
								SAPApplication.getInstance().getPersistenceService().setProxyPassword(password);
								SAPApplication.getInstance().getPersistenceService().saveOptions();

								SAPApplication.getInstance().getCommunicationService().checkConfigForCustomerID(loadConfigHandler,
										configUrl);
							}


							@Override
							public void loginCanceled()
							{
								Logger.d(LOG_TAG, "ConfigXML: proxy login canceled by user");
								doStartUp(alwaysForceLicenseCheck);
							}
						});
					}
				}, configUrl);
			}
		});
	}

	/**
	 * Runs the license check when the stored license state is 3 or 1, in demo mode, or when
	 * forced. For any other state it goes straight to the main menu, and then config and data
	 * service loading are skipped entirely.
	 */
	private void doStartUp(final boolean forceLicenseCheck)
	{
		if (SAPApplication.getInstance().getPersistenceService().getLicenseState() == 3 ||
					SAPApplication.getInstance().getPersistenceService().getLicenseState() == 1 ||
					SAPApplication.getInstance().getPersistenceService().isDemo() || forceLicenseCheck)
		{
			// May follow an earlier timer from checkConfigForCustomerID; a second timer only sets
			// the same visibility again.
			startSkipButtonTimer();

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					stateTextView.setText(R.string.splash_loading_checking_license);
					checkLicense(forceLicenseCheck);
				}
			});
		}
		else
		{
			showMainMenu();
		}
	}

	/**
	 * The delayed runnable is posted on mainLayout and never removed, so the button appears 15000
	 * ms later as long as the layout still runs it.
	 */
	private void startSkipButtonTimer()
	{
		// show skip button after 15s
		mainLayout.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				skipButton.setVisibility(View.VISIBLE);
			}
		}, 15000);
	}

	/**
	 * Check the license and continue with loading the config or show the main menu.
	 */
	protected void checkLicense(final boolean forceCheck)
	{
		// Captures the customer ID and the license state before the check. Each outcome compares
		// the state afterwards and, if it changed, sets the config update time to 0 before
		// continuing.
		String customerId = SAPApplication.getInstance().getPersistenceService().getLicenseCustomerId();
		final int currentLicenseState = SAPApplication.getInstance().getPersistenceService().getLicenseState();

		// Before each dialog the callbacks check that the activity still exists and is not
		// finishing, so no AlertDialog is built for a closed splash.
		final WeakReference<SplashActivity> activityWeakReference = new WeakReference<>(this);

		// run the license check
		new LicenseCheck(new LicenseCheckHandler()
		{
			// Both valid outcomes behave the same: reset the update time if the state changed,
			// then load the config.
			@Override
			public void licenseCheckValid(Date endsAfter)
			{
				if(currentLicenseState != SAPApplication.getInstance().getPersistenceService().getLicenseState())
					SAPApplication.getInstance().getPersistenceService().setConfigUpdateTime(0);
				loadConfig();
			}


			@Override
			public void licenseCheckValid()
			{
				if(currentLicenseState != SAPApplication.getInstance().getPersistenceService().getLicenseState())
					SAPApplication.getInstance().getPersistenceService().setConfigUpdateTime(0);
				loadConfig();
			}


			// An invalid license still loads the config for a demo within its period; otherwise a
			// warning dialog leads to the main menu.
			@Override
			public void licenseCheckInvalid()
			{
				// check if a demo license was invalidated
				boolean loadServicesData = false;
				if(currentLicenseState != SAPApplication.getInstance().getPersistenceService().getLicenseState())
					SAPApplication.getInstance().getPersistenceService().setConfigUpdateTime(0);
				// The demo period is tested as trialStart + 604800000 > now. For example, with
				// trialStart 1000 the config is still loaded while currentTimeMillis is below
				// 604801000.
				if (SAPApplication.getInstance().getPersistenceService().isDemo()
						&& SAPApplication.getInstance().getPersistenceService()
								.getTrialStart() + 604800000 > System.currentTimeMillis())
				{
					// demo license still valid
					loadServicesData = true;
				}

				if(loadServicesData)
				{
					loadConfig();
				}
				else
				{
					// invalid license
					if (activityWeakReference.get() != null && !activityWeakReference.get().isFinishing())
					{
						new AlertDialog.Builder(SplashActivity.this)
								.setTitle(R.string.warning)
								.setMessage(R.string.main_no_license)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												if(currentLicenseState != SAPApplication.getInstance().getPersistenceService().getLicenseState())
													SAPApplication.getInstance().getPersistenceService().setConfigUpdateTime(0);
												showMainMenu();
											}
										}).create().show();
					}
				}
			}


			@Override
			public void licenseCheckFailed(int reason)
			{
				// Reason -1 shows the update-failed warning before the main menu; any other reason
				// goes to the main menu without a dialog.
				if (reason == -1)
				{
					if (activityWeakReference.get() != null && !activityWeakReference.get().isFinishing())
					{
						new AlertDialog.Builder(SplashActivity.this)
								.setTitle(R.string.warning)
								.setMessage(R.string.options_update_license_failed)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												if(currentLicenseState != SAPApplication.getInstance().getPersistenceService().getLicenseState())
													SAPApplication.getInstance().getPersistenceService().setConfigUpdateTime(0);
												showMainMenu();
											}
										}).create().show();
					}
				}
				else
				{
					if(currentLicenseState != SAPApplication.getInstance().getPersistenceService().getLicenseState())
						SAPApplication.getInstance().getPersistenceService().setConfigUpdateTime(0);
					showMainMenu();
				}
			}


			// Entered proxy credentials are saved, and the whole license check restarts with the
			// same forceCheck. Cancelling falls back to an outcome chosen from the license code
			// passed in by the license check.
			@Override
			public void licenseCheckProxyAuthNeeded(final int currentLicense,
					final Date currentValidUntil)
			{
				String lastHttpUser = SAPApplication.getInstance().getPersistenceService().getProxyUsername();
				if (lastHttpUser == null)
					lastHttpUser = "";
				showProxyLoginPopupDialog(lastHttpUser, new LoginDialogHandler()
				{
					@Override
					public void loginEntered(String username, String password)
					{
						SAPApplication.getInstance().getPersistenceService().setProxyUsername(username);
						SAPApplication.getInstance().getPersistenceService().setProxyPassword(password);
						SAPApplication.getInstance().getPersistenceService().saveOptions();

						checkLicense(forceCheck);
					}


					@Override
					public void loginCanceled()
					{
						Logger.d(LOG_TAG, "License check: proxy login canceled by user");

						// Code 0 leads to the valid outcome without a date, code 1 to the valid
						// outcome with currentValidUntil.
						switch (currentLicense)
						{
							case 0:
								licenseCheckValid();
								break;
							case 1:
								licenseCheckValid(currentValidUntil);
								break;
							case 2:
								licenseCheckInvalid();
							default:
								licenseCheckFailed(-2);
						}
					}
				});
			}
		}, customerId, this, forceCheck, AndroidLicenseUtils.getLicenseRequestProperties(this, SAPApplication.getInstance().getPersistenceService())).start();
	}


	/**
	 * Loads the full config, then continues with the data services.
	 */
	private void loadConfig()
	{
		// Decides whether any config is needed, then makes sure the TLS client certificate is set
		// up, and only then loads the ConfigXML. Certificate callbacks and login dialogs re-enter
		// this method, and the finished guard stops re-entry after a skip.
		if (finished)
			return;

		String configUrl = SAPApplication.getInstance().getPersistenceService().getConfigUrl();
		// The config is loaded for a demo within its period, for a trial that is not quickstart,
		// or when data services or workflow are allowed and data services are visible.
		boolean loadConfig = (SAPApplication.getInstance().getPersistenceService().isDemo()
				&& SAPApplication.getInstance().getPersistenceService()
						.getTrialStart() + 604800000 > System.currentTimeMillis())
				|| (SAPApplication.getInstance().getPersistenceService().isTrial()
						&& !SAPApplication.getInstance().getPersistenceService().isQuickstart());

		// && binds tighter than ||, so this reads loadConfig || ((dataServicesAllowed ||
		// workflowAllowed) && dataServicesVisible). For example, workflow allowed but data
		// services invisible adds nothing.
		loadConfig = loadConfig
				|| (SAPApplication.getInstance().getPersistenceService().isDataServicesAllowed()
						|| SAPApplication.getInstance().getPersistenceService().isWorkflowAllowed())
						&& SAPApplication.getInstance().getPersistenceService().isDataServicesVisible();

		// With nothing to load, the data service steps are skipped and MainActivity starts at
		// once.
		if (!loadConfig)
		{
			showMainMenu();
		}
		else
		{
			stateTextView.setText(R.string.splash_loading_config);

			// validate the certificate if using mutual authentication
			final byte[] certificate = SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificate();
			if (SAPApplication.getInstance().getPersistenceService().getConfigUrl() != null
					&& SAPApplication.getInstance().getPersistenceService().getConfigUrl()
							.toLowerCase(Locale.ENGLISH).startsWith("https://")	&& certificate != null && certificate.length > 0 && !this.isCertificatePasswordEntered())
			{
				// After a password is entered, the trust and key store are set on the UI thread,
				// the flag is set and the dialog removed. Then loadConfig runs again, and with the
				// flag set it reaches the branches below.
				this.showCertificatePasswordDialog(new CertficatePasswordDialogCallback()
				{
					@Override
					public void passwordEntered(final String password)
					{
						SplashActivity.this.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									IOUtils.setHttpsTrustAndKeyStore(certificate, password);
									setCertificatePasswordEntered(true);
									SplashActivity.this.removeCertificatePasswordDialog();
								}
								catch (Exception ex)
								{
									Logger.e(LOG_TAG,
											"error setting trust and key store for TLS", ex);
								}

								// retry loading the config
								loadConfig();
							}
						});
					}

					@Override
					public void canceled()
					{
						SplashActivity.this.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// retry loading the config
								loadConfig();
							}
						});
					}
				});
			}
			else if (SAPApplication.getInstance().getPersistenceService().isClientAuthenticationFromKeyStore() && !this.isCertificatePasswordEntered())
			{
				try
				{
					// Key-store mode uses the alias stored by importKeyChainPrivateKey. The done
					// callback sets the flag and re-enters loadConfig, which then reaches the
					// actual load.
					IOUtils.setHttpsTrustAndKeyStore(SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificateAlias(),
							new TrustStoreCallback()
							{
								@Override
								public void done()
								{
									setCertificatePasswordEntered(true);
									loadConfig();
								}
							});
				}
				catch (Exception ex)
				{
					Logger.e(LOG_TAG, "error setting trust and key store for TLS",
							ex);
				}
			}
			else
			{
				// Normal load of the ConfigXML from configUrl. Success and failure both continue
				// to the data services unless a maintenance text is present.
				SAPApplication.getInstance().getCommunicationService().loadConfig(
						new LoadConfigHandler()
						{
							// A successful load turns the maintenance-window check off, reset on
							// every valid ConfigXML load.
							@Override
							public void loadConfigFinished()
							{
								// make sure the check is reset on a valid
								// ConfigXML load
								SAPApplication.getInstance().getPersistenceService().setIsCheckForMaintenanceWindow(false);

								// check if auto reload page interval changed
								int intervalInConfig = SAPApplication.getInstance().getPersistenceService().getAutoReloadPagesAlarmActive();
								// Only a positive configured value that differs from the stored
								// interval marks a reload interval check as needed. For example,
								// config 30 and stored 15 set the flag; config 0 never does.
								if (intervalInConfig > 0 && intervalInConfig != SAPApplication.getInstance().getPersistenceService().getAutoReloadPageInterval())
								{
									Logger.v(LOG_TAG, "detected changed auto reload page interval in ConfigXML");

									SAPApplication.getInstance().getPersistenceService().setDataServicesCheckReloadIntervalNeeded(true);
								}

								stateTextView.setText(R.string.splash_loading_data_services_config);
								checkAndLoadDataServiceConfigs();
							}


							// On failure the maintenance check is enabled. If a maintenance text
							// is stored, data services are skipped; otherwise they load with the
							// previously stored config.
							@Override
							public void loadConfigFailed(int reason)
							{
								// enable the maintenance window check
								SAPApplication.getInstance().getPersistenceService().setIsCheckForMaintenanceWindow(true);

								if (SAPApplication.getInstance().getPersistenceService().getCurrentMaintenanceText() != null)
								{
									showMainMenu();
								}
								else
								{
									stateTextView
											.setText(R.string.splash_loading_data_services_config_with_old_config);
									checkAndLoadDataServiceConfigs();
								}
							}


							@Override
							public void loadConfigAuthNeeded()
							{
								// Credentials are stored under the current config URL, then
								// loadConfig runs again. Cancelling continues with the old config
								// instead of retrying.
								final String url = SAPApplication.getInstance()
										.getPersistenceService()
										.getConfigUrl();
								String lastHttpUser = SAPApplication.getInstance()
										.getPersistenceService()
										.getHttpUsername(url);
								if (lastHttpUser == null)
									lastHttpUser = "";
								showHttpLoginPopupDialog(url, lastHttpUser,
										new LoginDialogHandler()
										{
											@Override
											public void loginEntered(String username, String password)
											{
												SAPApplication.getInstance().getPersistenceService().setHttpUsername(url, username);
												SAPApplication.getInstance().getPersistenceService().setHttpPassword(url, password);
												SAPApplication.getInstance().getPersistenceService().saveOptions();

												// reload the config
												loadConfig();
											}

											@Override
											public void loginCanceled()
											{
												Logger.d(LOG_TAG, "ConfigXML login canceled by user");

												// continue loading the
												// Data Services
												stateTextView.setText(R.string.splash_loading_data_services_config_with_old_config);
												checkAndLoadDataServiceConfigs();
											}
										});
							}


							@Override
							public void loadConfigProxyAuthNeeded()
							{
								String lastHttpUser = SAPApplication.getInstance().getPersistenceService().getProxyUsername();
								if (lastHttpUser == null)
									lastHttpUser = "";
								// Proxy credentials are saved globally, then the whole loadConfig
								// runs again, including the certificate checks.
								showProxyLoginPopupDialog(lastHttpUser, new LoginDialogHandler()
								{
									@Override
									public void loginEntered(String username, String password)
									{
										SAPApplication.getInstance().getPersistenceService().setProxyUsername(username);
										SAPApplication.getInstance().getPersistenceService().setProxyPassword(password);
										SAPApplication.getInstance().getPersistenceService().saveOptions();

										// reload the config
										loadConfig();
									}


									@Override
									public void loginCanceled()
									{
										Logger.d(LOG_TAG, "ConfigXML: proxy login canceled by user");

										// continue loading the Data Services
										stateTextView.setText(R.string.splash_loading_data_services_config_with_old_config);
										checkAndLoadDataServiceConfigs();
									}
								});
							}
						}, configUrl);
			}
		}
	}


	/**
	 * Make sure all credentials for each data service backend are available, if
	 * not show the user the login popup dialog.
	 */
	private void checkAndLoadDataServiceConfigs()
	{
		if (finished)
			return;

		// The backend list is fetched once per activity. Later calls continue the loop from
		// backendIndex, so a backend that was confirmed or cancelled is not visited again.
		if (dataServiceBackends == null)
		{
			dataServiceBackends = SAPApplication.getInstance().getPersistenceService()	.getDataServiceBackends();
			backendIndex = 0;
		}

		// Each return inside the loop leaves backendIndex at the waiting backend. Its callback
		// either re-enters at the same index or increments it first. Only when the loop completes
		// does loading start, for all backends at once (backendId null, not first request, not in
		// front of the queue).
		for (; backendIndex < dataServiceBackends.size(); backendIndex++)
		{
			// Backends after index 0 are only checked when multiple backends are allowed.
			if (backendIndex == 0 || SAPApplication.getInstance().getPersistenceService().isMultiBackendAllowed())
			{
				DataServiceBackend backend = dataServiceBackends.get(backendIndex);
				// Invisible backends need no credentials and are skipped.
				if (backend.isVisible())
				{
					SapBackendCredentials credentials = null;
					String assignedBackendId = null;

					// validate certificate if needed
					if ("certificate".equals(backend.getAuthType()))
					{
						// Certificate file mode: without a certificate, or once its password has
						// been entered, the backend is skipped with continue. Otherwise the
						// password dialog opens and the loop waits.
						if(!SAPApplication.getInstance().getPersistenceService().isClientAuthenticationFromKeyStore())
						{
							final byte[] certificate = SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificate();
							if ((certificate != null && certificate.length > 0) && !this.isCertificatePasswordEntered())
							{
								this.showCertificatePasswordDialog(new CertficatePasswordDialogCallback()
								{
									@Override
									public void passwordEntered(final String password)
									{
										SplashActivity.this.runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												try
												{
													// On success the flag is set and the loop re-enters
													// at the same index, where the flag now makes it
													// continue past this backend.
													IOUtils.setHttpsTrustAndKeyStore(certificate, password);
													setCertificatePasswordEntered(true);
													SplashActivity.this.removeCertificatePasswordDialog();
												}
												catch (Exception ex)
												{
													Logger.e(LOG_TAG, "error setting trust and key store for TLS", ex);
												}

												// retry loading the Data Services
												checkAndLoadDataServiceConfigs();
											}
										});
									}

									@Override
									public void canceled()
									{
										SplashActivity.this.runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												//don't ask again for same backend
												backendIndex++;

												// retry loading the Data Services
												checkAndLoadDataServiceConfigs();
											}
										});
									}
								});
								// Waiting for the password dialog; its callbacks call this method
								// again.
								return;
							}
							else
							{
								continue;
							}
						}
						else if(!isCertificatePasswordEntered())
						{
							// Key-store mode without completed setup: the store is prepared
							// asynchronously, and done() re-enters the loop at the same backend
							// with the flag set.
							IOUtils.setHttpsTrustAndKeyStore(SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificateAlias(),
									new TrustStoreCallback()
									{
										@Override
										public void done()
										{
											setCertificatePasswordEntered(true);

											// check the backends again
											checkAndLoadDataServiceConfigs();
										}
									});

							return;
						}
					}

					// Credential source by auth type: "oneforall" uses one shared credentials key,
					// "sso" leaves both values null so no dialog appears, "none" builds empty
					// valid credentials, and any other type uses the backend's own internal ID.
					if ("oneforall".equals(backend.getAuthType()))
					{
						// Every "oneforall" backend reads and stores credentials under this one
						// key, so a single login serves all of them.
						assignedBackendId = "com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL";
						credentials = SAPApplication.getInstance().getPersistenceService().getCredentials(
								assignedBackendId);
					}
					else if("sso".equals(backend.getAuthType()))
					{
						// An SSO backend without a matching SSO system configuration is logged and
						// skipped.
						if (SAPApplication.getInstance().getPersistenceService().getSSOConfigBySystemName(
								backend.getSSOLoginSystemName()) == null)
						{
							Logger.e(LOG_TAG, "SSO Login failed. Config_service can't be loaded. Unexpected error: No SSO system configuration is defined for "
									+ backend.getSSOLoginSystemName());
							continue;
						}

						// login will be performed in background
						// do not modify credentials null and assigedBackendId
						// null
						// to prevent manual login
					}
					else if ("none".equals(backend.getAuthType()))
					{
						assignedBackendId = backend.getInternalId();

						// no authentication is needed, create empty credentials
						// manually
						credentials = new SapBackendCredentials();
						credentials.setUsername("");
						credentials.setPassword("");
						credentials.setValid(true);
					}
					else
					{
						assignedBackendId = backend.getInternalId();
						credentials = SAPApplication.getInstance().getPersistenceService().getCredentials(
								assignedBackendId);
					}

					// The login dialog opens only for password-type backends whose stored
					// credentials exist but are invalid or have an empty or null user name or
					// password. Null credentials open no dialog. For example, a valid entry with
					// password "" opens the dialog.
					if (!("sso".equals(backend.getAuthType())) && !("none".equals(backend.getAuthType()))
									&& !("certificate".equals(backend.getAuthType()))
									&& credentials != null && (!credentials.isValid()
									|| credentials.getUsername() == null || credentials.getUsername().length() == 0
									|| credentials.getPassword() == null || credentials.getPassword().length() == 0))
					{
						final String credentialsBackendId = assignedBackendId;
						// Entered credentials are stored under credentialsBackendId (the shared
						// key for "oneforall"), and the loop re-enters at the same index to check
						// them again. Cancelling skips to the next backend.
						this.showLoginPopupDialog(backend, credentials.getUsername(),
								new LoginDialogHandler()
								{
									@Override
									public void loginEntered(String username, String password)
									{
										SAPApplication.getInstance().getPersistenceService().setCredentials(
												credentialsBackendId, username, password);

										// check the backends again
										checkAndLoadDataServiceConfigs();
									}

									@Override
									public void loginCanceled()
									{
										// continue with the next config (if
										// present) and return to
										// this method
										backendIndex++;
										checkAndLoadDataServiceConfigs();
									}
								});
						return;
					}
				}
			}
		}

		// all credential are available, first load config items, only after
		// successful async load finishes the items
		this.loadDataServiceConfigs(null, false, false);
	}

	/**
	 * Starts the configuration loading process from given backendId backend.
	 *
	 * @param backendId
	 *            backend instance id, <b>null</b> for any backend
	 * @param firstRequest
	 *            passed on to the communication service
	 * @param forceBackendInFrontOfQueue
	 *            <b>true</b> if the backend should be loaded in front of the queue
	 */
	private void loadDataServiceConfigs(final String backendId, final boolean firstRequest, boolean forceBackendInFrontOfQueue)
	{
		// Convenience overload that uses the default callback, which continues with the items when
		// the configs are done.
		this.loadDataServiceConfigs(backendId, firstRequest, forceBackendInFrontOfQueue, null);
	}

	/**
	 * Starts the configuration loading process from given backendId backend.
	 *
	 * @param backendId
	 *            backend instance id, <b>null</b> for any backend
	 * @param firstRequest
	 *            passed on to the communication service
	 * @param forceBackendInFrontOfQueue
	 *            <b>true</b> if the backend should be loaded in front of the queue
	 * @param externalCallback
	 *            an optional external callback, which replaces the default
	 *            callback that starts the loading of the items
	 */
	private void loadDataServiceConfigs(final String backendId, final boolean firstRequest,
            boolean forceBackendInFrontOfQueue, LoadDataServicesConfigCallback externalCallback)
	{
		// An externalCallback is passed when a load is repeated after authentication, so the retry
		// reports to the same callback that started it.
		if (finished)
			return;

		if (externalCallback != null)
		{
			SAPApplication.getInstance().getCommunicationService().loadDataServicesConfigs(externalCallback,
					backendId, firstRequest, forceBackendInFrontOfQueue);
		}
		else
		{
			// Text shown before any SSO or authentication message, restored before a retry.
			final String previousStateText = stateTextView.getText().toString();
			SAPApplication.getInstance().getCommunicationService().loadDataServicesConfigs(new LoadDataServicesConfigCallback()
			{
				@Override
				public void loadDataServicesConfigFinished()
				{
					// The status update is posted through mainLayout so the view changes on the UI
					// thread. The items load then starts with the same backend, first-request and
					// queue arguments.
					mainLayout.post(new Runnable()
					{
						@Override
						public void run()
						{
							stateTextView.setText(R.string.splash_loading_data_services_items);
						}
					});

					// all data services config items were loaded, now start items load
					loadDataServicesItems(backendId, firstRequest, forceBackendInFrontOfQueue, null);
				}


				// Authentication is delegated to the base activity. A repeat request retries the
				// configs for the reported url with the same callback, marked as not first and in
				// front of the queue. A failure or cancel reloads with first request true and a
				// new default callback.
				@Override
				public void loadDataServicesConfigAuthNeeded(final String url)
				{
					// Kept so the posted retry can pass this same callback object as
					// externalCallback.
					final LoadDataServicesConfigCallback loadDsConfigCallback = this;
					SplashActivity.this.handleBackendAuthenticationRequest(url, this,
							new AuthenticationCallback()
							{
								@Override
								public void repeatCommunication()
								{
									mainLayout.post(new Runnable()
									{
										@Override
										public void run()
										{
											stateTextView.setText(previousStateText);
											// The reported url is passed on as the backendId
											// argument of the retry.
											loadDataServiceConfigs(url, false, true,
													loadDsConfigCallback);
										}
									});
								}


								@Override
								public void authenticationCanceledByUser()
								{
									this.authenticationFailed();
								}


								@Override
								public void authenticationFailed()
								{
									loadDataServiceConfigs(url, true, true);
								}


								// Shows the SSO error; after it is dismissed, the text is restored
								// and the configs reload as after a failed authentication.
								@Override
								public void ssoLoginFailed(String errorMessage)
								{
									SplashActivity.this.showMessageDialog(errorMessage,
											new DialogInterface.OnDismissListener()
											{
												@Override
												public void onDismiss(DialogInterface dialog)
												{
													mainLayout.post(new Runnable()
													{
														@Override
														public void run()
														{
															stateTextView.setText(previousStateText);
															loadDataServiceConfigs(url, true, true);
														}
													});
												}
											});
								}


								// Posted so the SSO progress text is set on the UI thread.
								@Override
								public void showSSOLoggingInMessage()
								{
									mainLayout.post(new Runnable()
									{
										@Override
										public void run()
										{
											stateTextView.setText(R.string.performing_sso_login);
										}
									});
								}


								@Override
								public void hideSSOLoggingInMessage()
								{
									// not used
								}
							});
				}
			}, backendId, firstRequest, forceBackendInFrontOfQueue);
		}
	}

	/**
	 * Starts the items loading process from given backendId backend.
	 *
	 * @param backendId
	 *            backend instance id, <b>null</b> for any backend
	 * @param firstRequest
	 *            passed on to the communication service
	 * @param forceBackendInFrontOfQueue
	 *            <b>true</b> if the backend should be loaded in front of the queue
	 * @param externalCallback
	 *            an optional external callback, which replaces the default
	 *            callback that shows the main menu when finished
	 */
	private void loadDataServicesItems(final String backendId, final boolean firstRequest,
            boolean forceBackendInFrontOfQueue, LoadDataServicesItemsCallback externalCallback)
	{
		if (finished)
			return;

		// Posted even when the caller runs on the UI thread; the text change then happens on a
		// later pass of the message queue.
		mainLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				stateTextView.setText(R.string.splash_loading_data_services_items);
			}
		});

		// ensure default callback handler
		if (externalCallback == null)
		{
			// Read synchronously, so it can still hold the earlier text if the posted update above
			// has not run yet.
			final String previousStateText = stateTextView.getText().toString();
			externalCallback = new LoadDataServicesItemsCallback()
			{
				@Override
				public void loadDataServicesItemsFinished()
				{
					// all data services items were loaded, show the main menu
					showMainMenu();
				}

				@Override
				public void loadDataServicesItemsAuthNeeded(final String url)
				{
					final LoadDataServicesItemsCallback loadDsItemsCallback = this;
					SplashActivity.this.handleBackendAuthenticationRequest(url, this,
							new AuthenticationCallback()
							{
								@Override
								public void repeatCommunication()
								{
									mainLayout.post(new Runnable()
									{
										@Override
										public void run()
										{
											stateTextView.setText(previousStateText);
											// Retries only the items for the reported url, with
											// the same callback and in front of the queue.
											loadDataServicesItems(url, false, true, loadDsItemsCallback);
										}
									});
								}


								@Override
								public void authenticationCanceledByUser()
								{
									this.authenticationFailed();
								}


								@Override
								public void authenticationFailed()
								{
									// A failed or cancelled authentication restarts at the config
									// load for that url, which then loads the items again through
									// its default callback.
									loadDataServiceConfigs(url, true, true);
								}


								@Override
								public void ssoLoginFailed(String errorMessage)
								{
									SplashActivity.this.showMessageDialog(errorMessage,
											new DialogInterface.OnDismissListener()
											{
												@Override
												public void onDismiss(DialogInterface dialog)
												{
													mainLayout.post(new Runnable()
													{
														@Override
														public void run()
														{
															stateTextView.setText(previousStateText);
															loadDataServiceConfigs(url, true, true);
														}
													});
												}
											});
								}


								@Override
								public void showSSOLoggingInMessage()
								{
									mainLayout.post(new Runnable()
									{
										@Override
										public void run()
										{
											stateTextView.setText(R.string.performing_sso_login);
										}
									});
								}


								@Override
								public void hideSSOLoggingInMessage()
								{
									// not used
								}
							});
				}
			};
		}

		// The communication service reports the outcome through externalCallback, which is never
		// null at this point.
		SAPApplication.getInstance().getCommunicationService().loadDataServicesItems(externalCallback, backendId, firstRequest, forceBackendInFrontOfQueue);
	}


	/**
	 * Delivered on the main thread, so the status text can be set directly; the backend
	 * description fills the placeholder in the resource string.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LoadTablesEvent event)
	{
		if (stateTextView != null)
		{
			String message = String.format(this.getResources()
					.getString(R.string.splash_loading_data_services_item_tables), event.getBackendDescription());
			stateTextView.setText(message);
		}
	}

	/**
	 * Replaces the status text with the item table name and the item count reported by the event,
	 * in that order as format arguments.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LoadItemsEvent event)
    {
        if (stateTextView != null)
        {
            String message = String.format(this.getResources()
                        .getString(R.string.splash_loaded_data_services_items), event.getItemTableName(),
                        event.getNumberOfItems());
            stateTextView.setText(message);
        }
	}


	/**
	 * KeyChain.getPrivateKey and getCertificateChain block and may not run on the main thread, so
	 * they run in an AsyncTask. The alias is stored and key-store mode enabled only when a key and
	 * a non-empty chain are both found. onPostExecute runs init whatever the outcome, so startup
	 * always continues.
	 */
	private void importKeyChainPrivateKey(final String alias, final boolean changesDetected)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... args)
			{
				ImportCertificateResult result = new ImportCertificateResult();
				try
				{
					PrivateKey key = KeyChain.getPrivateKey(SAPApplication.getInstance(), alias);
					X509Certificate[] chain = KeyChain.getCertificateChain(SAPApplication.getInstance(), alias);

					// Returning early here still lets onPostExecute run, so init follows even
					// without a key.
					if (key == null)
					{
						Logger.w(LOG_TAG, "No private key");
						result.setErrorMessage("No private key");
						return null;
					}

					if (chain == null || chain.length == 0)
					{
						Logger.w(LOG_TAG, "No key chain");
						result.setErrorMessage("No key chain");
						return null;
					}

					// set the certificate alias
					SAPApplication.getInstance().getPersistenceService().setClientAuthenticationCertificateAlias(alias);
					SAPApplication.getInstance().getPersistenceService().setClientAuthenticationFromKeyStore(true);
				}
				catch (KeyChainException | InterruptedException ex)
				{
					Logger.e(LOG_TAG, "Error importing certificate", ex);
                    result.setErrorMessage(ex.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void arg)
			{
				// Runs on the main thread after the import attempt; it continues the startup with
				// the managed config change flag saved by checkForAndroidForWorkConfig.
				init(changesDetected);
			}
        }.execute();
    }

}
