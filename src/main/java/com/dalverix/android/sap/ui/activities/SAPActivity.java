/*
 * Provides the base activity for the app's screens, which hosts shared dialogs, permission
 * requests and backend re-authentication. The dialogs use the framework's managed-dialog
 * mechanism: each show method stores its text and callback in fields and calls showDialog,
 * onCreateDialog builds the dialog for that id, and onPrepareDialog copies the stored text into it
 * before each display. When a backend rejects authentication, the auth type decides the path. The
 * login dialog runs on the UI thread while the calling worker thread waits on the communication
 * service's sync lock, and afterwards the caller is told to repeat the request or that it failed.
 * Subclasses supply the toolbar rebuild and the reaction to a user-aborted load.
 */
package com.dalverix.android.sap.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.comm.handler.LoadDataServicesCallback;
import com.dalverix.android.sap.comm.handler.SSOLoginCommunicationCallback;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.permission.PermissionRequestController;
import com.dalverix.android.sap.services.callback.LoginDialogCallback;
import com.dalverix.android.sap.ui.meta.AlertMessageDialog;
import com.dalverix.android.sap.ui.meta.LoginDialog;
import com.dalverix.android.sap.ui.meta.LoginDialog.LoginDialogHandler;
import com.dalverix.android.sap.ui.presenter.PresenterActivity;
import com.dalverix.android.sap.util.BackgroundUtils;
import com.dalverix.android.sap.util.LayoutUtils;

/**
 * Declared abstract so that each screen must implement rebuildToolbar, called on size or
 * orientation changes, and webServiceAbortedByUser, called from the loading dialog's cancel
 * button.
 */
public abstract class SAPActivity extends PresenterActivity
		implements PermissionRequestController, ActivityCompat.OnRequestPermissionsResultCallback {

	private final static String LOG_TAG = "SAPActivity";
	private static final String WIFI_MAC_ADDRESS_HASH_SUFFIX = "com.dalverix.mfs";

	/**
	 * Static, so one count is shared by every instance in the process and survives the recreation
	 * of an activity instance.
	 */
	private static int mainActivitiesStarted = 0;

	/**
	 * True while more started calls than stopped calls have been recorded.
	 */
	public static boolean isMainActivityStarted() {
		return mainActivitiesStarted > 0;
	}

	/**
	 * Each true call needs a matching false call to keep the count right. For example, two true
	 * calls and one false call leave 1, so isMainActivityStarted still returns true.
	 */
	public static void setMainActivityStarted(boolean started) {
		if (started) {
			mainActivitiesStarted++;
		} else {
			mainActivitiesStarted--;
		}
	}

	/**
	 * A process-wide flag that this class only stores; it is changed only through the setter
	 * below.
	 */
	private static boolean certificatePasswordEntered = false;

	public static boolean isCertificatePasswordEntered() {
		return certificatePasswordEntered;
	}

	public static void setCertificatePasswordEntered(boolean certificatePasswordEntered) {
		SAPActivity.certificatePasswordEntered = certificatePasswordEntered;
	}

	/**
	 * Ids passed to showDialog and removeDialog and matched in onCreateDialog. The framework
	 * caches one dialog per id until removeDialog is called. Only the loading and SSO progress ids
	 * are public, so subclasses can show those two directly.
	 */
	public static final int DIALOG_LOADING_DATA = -2;
	public static final int DIALOG_PERFORMING_SSO_LOGIN = -3;
	private static final int DIALOG_MESSAGE = -11;
	private static final int DIALOG_LOGIN = -12;
	private static final int DIALOG_CERTIFICATE_PASSWORD = -13;
	private static final int DIALOG_CONFIRMATION = -14;
	private static final int DIALOG_DISCARD = -15;

	/**
	 * True from onStop until the next onResume, so callers can tell whether the activity is
	 * currently stopped.
	 */
	private boolean isInRiskOfStateLoss;
	/**
	 * Created lazily and reused by all three login popups; each call overwrites its handler,
	 * message and username.
	 */
	private LoginDialog loginDialog;
	private AlertMessageDialog alertMessageDialog;
	/**
	 * Written by showMessageDialog and read in onPrepareDialog, because the cached message dialog
	 * is reused for every message.
	 */
	private String alertMessageText;
	private DialogInterface.OnDismissListener alertMessageOnDismissListener;
	private CertficatePasswordDialogCallback certificatePasswordDialogCallback;
	/**
	 * Shared by the confirmation and discard dialogs; the most recent show call's title, text and
	 * callback win.
	 */
	private String confirmationTitle;
	private String confirmationText;
	private ConfirmationDialogCallback confirmationDialogCallback;
	/**
	 * Baselines used by onConfigurationChanged to detect a real change in smallest width or
	 * orientation.
	 */
	private int lastSmallestScreenWidth;
	private int lastOrientation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requests a 32-bit RGBA window surface before the superclass setup runs.
		getWindow().setFormat(PixelFormat.RGBA_8888);

		super.onCreate(savedInstanceState);

		// Records the starting configuration so that the first later change can be compared
		// against it.
		lastOrientation = getResources().getConfiguration().orientation;
		lastSmallestScreenWidth = getResources().getConfiguration().smallestScreenWidthDp;
	}

	@Override
	protected void onResume() {
		isInRiskOfStateLoss = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Tells subclasses that data-service activity has stopped whenever the activity leaves the
		// foreground; the default hook does nothing.
		onDataServiceActivityStatusChanged(false);
		super.onPause();
	}

	@Override
	protected void onStop() {
		isInRiskOfStateLoss = true;
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A rebuild runs at most once per change, even when width and orientation both change. For
		// example, rotating from ORIENTATION_PORTRAIT to ORIENTATION_LANDSCAPE updates
		// lastOrientation and rebuilds. Exceptions from the subclass rebuild are logged and not
		// rethrown.
		try {
			boolean needRebuild = false;
			if (newConfig.smallestScreenWidthDp != lastSmallestScreenWidth) {
				lastSmallestScreenWidth = newConfig.smallestScreenWidthDp;
				needRebuild = true;
			}
			if (newConfig.orientation != lastOrientation) {
				lastOrientation = newConfig.orientation;
				needRebuild = true;
			}
			if (needRebuild) {
				rebuildToolbar();
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Failed to process onConfigurationChanged", e);
		}
	}

	/**
	 * Holds the callback of the single outstanding request; a newer request replaces it.
	 */
	private PermissionRequestCallback permissionsRequestCallback;
	/**
	 * Request code used to recognise this class's own results in onRequestPermissionsResult.
	 */
	private static final int PERMISSIONS_REQUEST = 42;

	@Override
	public void requestPermission(String permission, String explanation, boolean alwaysShow, PermissionRequestCallback callback) {
		// The explanation is shown first only when it is non-empty and either alwaysShow is set or
		// the system says a rationale is due. The system prompt is then issued from the dismiss
		// listener, so it appears only after the user closes the explanation. The dialog is posted
		// to the UI thread so this method can be called from any thread.
		if (!TextUtils.isEmpty(explanation) && (alwaysShow || ActivityCompat.shouldShowRequestPermissionRationale(this, permission))) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMessageDialog(explanation, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							// The callback is stored only when the request is actually issued, so
							// it belongs to this request.
							SAPActivity.this.permissionsRequestCallback = callback;
							ActivityCompat.requestPermissions(SAPActivity.this, new String[]{permission}, PERMISSIONS_REQUEST);
						}
					});
				}
			});
		} else {
			permissionsRequestCallback = callback;
			ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSIONS_REQUEST);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSIONS_REQUEST) {
			// Only the first entry is checked because exactly one permission is requested. An
			// empty result array counts as denied.
			boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (permissionsRequestCallback != null) {
				permissionsRequestCallback.onPermissionResult(granted);
				// Cleared so that a later result cannot reach a callback that has already been
				// answered.
				permissionsRequestCallback = null;
			}
		}
	}

	public void showMessageDialog(String message) {
		showMessageDialog(message, null);
	}

	public void showMessageDialog(String message, DialogInterface.OnDismissListener onDismissListener) {
		// Both values are stored before showDialog, because onPrepareDialog reads them. A
		// finishing activity shows nothing, and a BadTokenException from an invalid window is
		// logged instead of thrown.
		alertMessageText = message;
		alertMessageOnDismissListener = onDismissListener;
		if (!isFinishing()) {
			try {
				showDialog(DIALOG_MESSAGE);
			} catch (WindowManager.BadTokenException e) {
				Logger.w(LOG_TAG, "Failed to display dialog", e);
			}
		}
	}

	/**
	 * Reuses or creates the login dialog, sizing its font from the persistence service, or from
	 * the default when that service is absent. The title depends on the auth type: "username" and
	 * "none" give the login title plus the backend description, "oneforall" gives its own title,
	 * and "sso" gives the SSO title plus the SSO configuration name. Any other type keeps the
	 * previous message.
	 */
	public void showLoginPopupDialog(DataServiceBackend backend, String defaultUsername,
									 LoginDialogHandler handler) {
		if (loginDialog == null) {
			if (SAPApplication.getInstance().getPersistenceService() != null) {
				loginDialog = new LoginDialog(this,
						SAPApplication.getInstance().getPersistenceService().getFontSize());
			} else { // PersistenceService is null
				loginDialog = new LoginDialog(this,
						LayoutUtils.getDefaultFontSize(this));
			}
		}
		loginDialog.setHandler(handler);
		if ("username".equals(backend.getAuthType())
				|| "none".equals(backend.getAuthType())) {
			loginDialog.setMessage(getResources().getString(R.string.login_title) + ": "
					+ backend.getDescription());
		} else if ("oneforall".equals(backend.getAuthType())) {
			loginDialog.setMessage(getResources().getString(
					R.string.login_title_oneforall));
		} else {
			// Expects an SSO configuration to exist for the backend's SSO system name, because its
			// name is read without a null check.
			if ("sso".equals(backend.getAuthType())) {
				SSOLoginConfiguration ssoCfg = SAPApplication.getInstance().getPersistenceService()
						.getSSOConfigBySystemName(backend.getSSOLoginSystemName());
				loginDialog.setMessage(getResources().getString(R.string.login_title_sso)
						+ ": " + ssoCfg.getName());
			}
		}
		loginDialog.setUsername(defaultUsername);

		// The handler and texts are still updated when the activity is finishing; only the display
		// is skipped.
		if (!isFinishing()) {
			showDialog(DIALOG_LOGIN);
		}
	}

	/**
	 * Blocks the calling thread until the user submits or cancels the login dialog. It throws
	 * IllegalStateException on the main thread, because the dialog needs that thread while the
	 * caller waits.
	 */
	public void showModalLoginPopupDialog(final DataServiceBackend backend,
										  final String defaultUsername, final LoginDialogCallback callback) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new IllegalStateException("may not be called from UI thread!");
		} else {
			// The lock is held while posting, so a notify from the UI thread cannot come before wait.
			synchronized (SAPApplication.getInstance().getCommunicationService().getSyncLock()) {
			// The dialog is created and shown on the UI thread; this thread only waits.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						// A finishing activity shows no dialog, so the login counts as cancelled.
						callback.loginCanceled();
						synchronized (SAPApplication.getInstance().getCommunicationService().getSyncLock()) {
							SAPApplication.getInstance().getCommunicationService().getSyncLock().notify();
						}
						return;
					}
					// Each handler calls the caller's callback before notifying. As a result, any
					// work that callback does, such as saving credentials, is finished when the
					// waiting thread resumes.
					showLoginPopupDialog(backend, defaultUsername, new LoginDialogHandler() {
						@Override
						public void loginEntered(String username, String password) {
							callback.loginEntered(username, password);
							// release CommunicationService
							synchronized (SAPApplication.getInstance().getCommunicationService().getSyncLock()) {
								SAPApplication.getInstance().getCommunicationService().getSyncLock().notify();
							}
						}

						@Override
						public void loginCanceled() {
							callback.loginCanceled();
							// release CommunicationService
							synchronized (SAPApplication.getInstance().getCommunicationService().getSyncLock()) {
								SAPApplication.getInstance().getCommunicationService().getSyncLock().notify();
							}
						}
					});
				}
			});
			// block CommunicationService
			synchronized (SAPApplication.getInstance().getCommunicationService().getSyncLock()) {
				// wait releases the lock until a notify arrives. On interruption, the interrupt
				// flag is restored and the method returns without waiting for the dialog's answer.
				try {
					SAPApplication.getInstance().getCommunicationService().getSyncLock().wait();
				} catch (InterruptedException e) {
					Logger.w(LOG_TAG, "CommunicationService syncLog interrupted");
					Thread.currentThread().interrupt();
				}
			}
			}
		}
	}

	/**
	 * Same dialog setup as showLoginPopupDialog, but with a fixed "ConfigXML:" title prefix and no
	 * check for a finishing activity.
	 */
	public void showHttpLoginPopupDialog(String hostname, String defaultUsername,
										 LoginDialogHandler handler) {
		if (loginDialog == null) {
			if (SAPApplication.getInstance().getPersistenceService() != null) {
				loginDialog = new LoginDialog(this,
						SAPApplication.getInstance().getPersistenceService().getFontSize());
			} else { // PersistenceService is null
				loginDialog = new LoginDialog(this,
						LayoutUtils.getDefaultFontSize(this));
			}
		}
		loginDialog.setHandler(handler);
		loginDialog.setMessage("ConfigXML: " + getResources().getString(R.string.login_title));
		loginDialog.setUsername(defaultUsername);

		showDialog(DIALOG_LOGIN);
	}

	/**
	 * Prefills the username field with the proxy host and uses a "Proxy:" title prefix.
	 */
	public void showProxyLoginPopupDialog(String proxyHost, LoginDialogHandler handler) {
		if (loginDialog == null) {
			if (SAPApplication.getInstance().getPersistenceService() != null) {
				loginDialog = new LoginDialog(this, SAPApplication.getInstance().getPersistenceService().getFontSize());
			} else { // PersistenceService is null
				loginDialog = new LoginDialog(this, LayoutUtils.getDefaultFontSize(this));
			}
		}
		loginDialog.setHandler(handler);
		loginDialog.setMessage("Proxy: " + getResources().getString(R.string.login_title));
		loginDialog.setUsername(proxyHost);

		showDialog(DIALOG_LOGIN);
	}

	/**
	 * Stores the title, text and callback for onPrepareDialog, then shows the dialog with OK and
	 * Cancel buttons.
	 */
	public void showConfirmationDialog(String title, String text, ConfirmationDialogCallback callback) {
		confirmationTitle = title;
		confirmationText = text;
		confirmationDialogCallback = callback;

		showDialog(DIALOG_CONFIRMATION);
	}

	/**
	 * Uses the same fields as the confirmation dialog and differs only in its positive button,
	 * which carries the discard label.
	 */
	public void showDiscardDialog(String title, String text, ConfirmationDialogCallback callback) {
		confirmationTitle = title;
		confirmationText = text;
		confirmationDialogCallback = callback;

		showDialog(DIALOG_DISCARD);
	}

	/**
	 * removeDialog drops the cached instance, so the next show builds a new one. With the callback
	 * cleared, a late click finds null and does nothing.
	 */
	public void removeConfirmationDialog() {
		removeDialog(DIALOG_CONFIRMATION);
		confirmationDialogCallback = null;
	}

	public void showCertificatePasswordDialog(CertficatePasswordDialogCallback callback) {
		certificatePasswordDialogCallback = callback;

		showDialog(DIALOG_CERTIFICATE_PASSWORD);
	}

	/**
	 * Same pattern as removeConfirmationDialog: the cached dialog is dropped and any late click is
	 * ignored.
	 */
	public void removeCertificatePasswordDialog() {
		removeDialog(DIALOG_CERTIFICATE_PASSWORD);
		certificatePasswordDialogCallback = null;
	}

	/**
	 * Looks up the backend and fails immediately in three cases: demo mode, trial mode without
	 * quickstart, or no backend for the id. Otherwise it branches on the auth type. "username" and
	 * "oneforall" prompt for credentials, "sso" goes to the SSO cookie flow, and any other type
	 * reports failure.
	 */
	public void handleBackendAuthenticationRequest(String backendId,
												   final LoadDataServicesCallback loadDSHandler, final AuthenticationCallback callback) {
		final DataServiceBackend backend = SAPApplication.getInstance().getPersistenceService()
				.getDataServiceBackendByInternalId(backendId);

		if (SAPApplication.getInstance().getPersistenceService().isDemo()
				|| (SAPApplication.getInstance().getPersistenceService().isTrial()
						&& !SAPApplication.getInstance().getPersistenceService().isQuickstart())
				|| backend == null) {
			if (backend == null) {
				Logger.w(LOG_TAG,
						"unexpected error: authentication failed, but no backend can be found for id: #"
								+ backendId);
			} else {
				Logger.w(LOG_TAG, "unexpected error: authentication failed in demo mode!");
			}
			callback.authenticationFailed();
			return;
		}
		if ("username".equals(backend.getAuthType())
				|| "oneforall".equals(backend.getAuthType())) {
			// Basic-Auth user credentials are invalid or missing!
			final String myBackendId = ("oneforall".equals(backend.getAuthType())
					? "com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL"
					: backendId);

			final SapBackendCredentials credentials = SAPApplication.getInstance().getPersistenceService()
					.getCredentials(myBackendId);

			// Blocks this worker thread until the dialog is answered; the chosen callback method
			// then runs before the thread continues.
			showModalLoginPopupDialog(backend, credentials.getUsername(), new LoginDialogCallback() {

				@Override
				public void loginCanceled() {
					Logger.d(LOG_TAG, "login request for backend " + backend.getDescription()
							+ " canceled by user");
					callback.authenticationCanceledByUser();
				}

				@Override
				public void loginEntered(String username, String password) {
					// When the username changes, the data-service configuration stored for the old
					// username is removed before the new credentials are saved. TextUtils.equals
					// treats two nulls as equal.
					if (!TextUtils.equals(credentials.getUsername(), username)) {
						SAPApplication.getInstance().getPersistenceService().removeDataServiceConfig(myBackendId,
								credentials.getUsername());
					}
					SAPApplication.getInstance().getPersistenceService().setCredentials(myBackendId, username, password);
					// Asks the caller to resend the rejected request with the credentials just
					// saved.
					callback.repeatCommunication();
				}
			});
		} else if ("sso".equals(backend.getAuthType())) {
			// 401 response from server - SSO cookie missing/invalid/expired.
			Logger.w(LOG_TAG, "401 response from server: SSO cookie missing/invalid/expired");
			handleInvalidSSOCookie(backend, loadDSHandler, callback);
		} else if ("none".equals(backend.getAuthType())) {
			Logger.w(LOG_TAG, "authentication is missing, but backend has authtype NONE");
			callback.authenticationFailed();
		} else {
			Logger.w(LOG_TAG, "authentication is missing, but backend has unknown auth type: "
					+ backend.getAuthType());
			callback.authenticationFailed();
		}
	}

	/**
	 * The flag on loadDSHandler tells the two cases apart. If no SSO login has succeeded yet, a
	 * new login is started. If one has already succeeded, the backend has rejected a fresh cookie,
	 * and the call reports failure.
	 */
	public void handleInvalidSSOCookie(final DataServiceBackend backend,
									   final LoadDataServicesCallback loadDSHandler, final AuthenticationCallback callback) {
		// Check if the SSO login with current systemID has been successfully
		// completed
		if (!loadDSHandler.hasSSOLoginSuccessfullyCompleted()) {
			// SSO login not yet completed
			final SSOLoginConfiguration ssoConfig = SAPApplication.getInstance().getPersistenceService()
					.getSSOConfigBySystemName(backend.getSSOLoginSystemName());
			if (ssoConfig == null) {
				// Unexpected error: No SSO system defined
				Logger.e(LOG_TAG, "SSO Login failed. Unexpected error: No SSO system configuration is defined for "
						+ backend.getSSOLoginSystemName());
				callback.ssoLoginFailed(getString(
						R.string.sso_error_no_system_defined)
						+ " " + getString(R.string.global_please_contact_your_administrator));
			} else {
				Logger.d(LOG_TAG, "starting new SSO login");
				// Credential type "none" means the SSO login runs without asking the user for
				// anything.
				if ("none".equals(ssoConfig.getCredentialType())) {
					handleSSOLogin(backend, loadDSHandler, callback);
				} else {
					SapBackendCredentials ssoCredentials = SAPApplication.getInstance().getPersistenceService()
							.getSSOCredentials(ssoConfig);
					// show login dialog, if the user credentials are not yet defined
					if (!ssoCredentials.isValid()) {
						// Blocks until the user answers; the callbacks only update the stored SSO
						// credentials. The credentials are read again afterwards so the check
						// below sees what was entered. After a cancel they stay invalid, which
						// leads to the invalid-credentials failure.
						this.showModalLoginPopupDialog(backend,
								ssoCredentials.getUsername(), new LoginDialogCallback() {
									@Override
									public void loginEntered(String username, String password) {
										SAPApplication.getInstance().getPersistenceService().setSSOCredentials(
												ssoConfig, username, password);
										Logger.d(LOG_TAG, "proceeding with SSO login using updated user credentials");
									}

									@Override
									public void loginCanceled() {
										Logger.d(LOG_TAG, "SSO login cancelled by user.");
									}
								});
						ssoCredentials = SAPApplication.getInstance().getPersistenceService()
								.getSSOCredentials(ssoConfig);
					}
					if (ssoCredentials.isValid()) {
						handleSSOLogin(backend, loadDSHandler, callback);
					} else {
						callback.ssoLoginFailed(getString(R.string.sso_error_invalid_user_credentials));
					}
				}
			}
		} else {
			// SSO login completed before, but the SAP backend rejects the SSO cookie
			StringBuffer errorMsg = new StringBuffer(
					getString(R.string.sso_error_rejected_by_backend));
			if (backend != null) {
				errorMsg.append(" ");
				errorMsg.append(backend.getDescription());
			}
			errorMsg.append(".");
			callback.ssoLoginFailed(errorMsg.toString());
		}
	}

	/**
	 * Shows the SSO progress indicator through the callback, then starts the cookie login. Its
	 * outcome arrives on the handler below, and every outcome hides the indicator before going
	 * further.
	 */
	private void handleSSOLogin(final DataServiceBackend backend,
								final LoadDataServicesCallback loadDSHandler, final AuthenticationCallback callback) {
		Logger.d(LOG_TAG, "SSO login ready");

		callback.showSSOLoggingInMessage();
		SSOLoginCommunicationCallback ssoLoginHandler = new SSOLoginCommunicationCallback() {
			@Override
			public void ssoLoginSucceeded() {
				// SSO login success -> repeat the SAP backend request
				callback.hideSSOLoggingInMessage();
				Logger.d(LOG_TAG, "repeating backend connection with new SSO cookie");

				// Marks the login as done, so that a later authentication failure is reported as a
				// rejected cookie instead of starting another SSO login.
				loadDSHandler.setSSOLoginSuccessfullyCompleted(true);

				callback.repeatCommunication();
			}

			@Override
			public void ssoLoginInvalidAuth() {
				// SSO login failed - invalid authentication
				callback.hideSSOLoggingInMessage();
				final SAPActivity container = SAPActivity.this;
				final SSOLoginConfiguration ssoCfg = SAPApplication.getInstance().getPersistenceService()
						.getSSOConfigBySystemName(backend.getSSOLoginSystemName());
				if ("none".equals(ssoCfg.getCredentialType())) {
					Logger.e(LOG_TAG, "SSO login unexpectedly failed with invalid authentication.");
					ssoLoginFailed(container.getString(R.string.sso_error_invalid_authentication));
				} else {
					final SapBackendCredentials ssoCredentials = SAPApplication.getInstance().getPersistenceService()
							.getSSOCredentials(ssoCfg);
					// The stored credentials are invalidated before prompting. The prompt blocks
					// the thread this callback runs on, so this callback must not run on the UI
					// thread.
					SAPApplication.getInstance().getPersistenceService().invalidateSSOCredentials(ssoCredentials, ssoCfg);
					// The same handler is passed to the repeated cookie login. Another
					// invalid-auth result therefore prompts again, until the login succeeds, fails
					// or the user cancels.
					final SSOLoginCommunicationCallback ssoLoginHandler = this;
					container.showModalLoginPopupDialog(backend,
							ssoCredentials.getUsername(), new LoginDialogCallback() {
								@Override
								public void loginEntered(String username, String password) {
									// The progress indicator is shown again because it was hidden
									// at the start of this callback.
									callback.showSSOLoggingInMessage();
									SAPApplication.getInstance().getPersistenceService()
											.setSSOCredentials(ssoCfg, username, password);
									Logger.d(LOG_TAG, "repeating SSO login with updated user credentials");
									SAPApplication.getInstance().getCommunicationService()
											.doSSOCookieLogin(backend.getSSOLoginSystemName(), ssoLoginHandler);
								}

								@Override
								public void loginCanceled() {
									Logger.d(LOG_TAG, "SSO login cancelled by user.");
									String msg = container.getString(R.string.sso_error_invalid_user_credentials);
									// Cancelling goes through ssoLoginFailed, which hides the
									// progress indicator and reports the failure to the caller.
									ssoLoginFailed(msg);
								}
							});
				}
			}

			@Override
			public void ssoLoginFailed(String errorMessage) {
				// SSO login failed
				callback.hideSSOLoggingInMessage();
				callback.ssoLoginFailed(errorMessage);
			}
		};
		SAPApplication.getInstance().getCommunicationService().doSSOCookieLogin(backend.getSSOLoginSystemName(),
				ssoLoginHandler);
	}

	/**
	 * The framework calls this once per id and keeps the result until removeDialog, so per-call
	 * text must be applied in onPrepareDialog instead.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// because View.findViewById() is called, we have to surround the
		// following code with try-catch block to avoid NullPointerException
		try {
			switch (id) {
				case DIALOG_MESSAGE: {
					// Built once and reused for every message. The font size defaults to 20 when
					// no persistence service exists.
					if (alertMessageDialog == null) {
						float fontSize = 20.0f;
						if (SAPApplication.getInstance().getPersistenceService() != null) {
							fontSize = SAPApplication.getInstance().getPersistenceService().getFontSize();
						}
						alertMessageDialog = new AlertMessageDialog(this, fontSize, "");
					}
					return alertMessageDialog;
				}
				case DIALOG_DISCARD: {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// A one-space title and message make AlertDialog create its title and message
					// views at build time, so onPrepareDialog can replace their text later.
					builder.setTitle(" ");
					builder.setMessage(" ");

					DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							// The callback is read at click time, so it is the one stored by the
							// latest show call. It runs on a new thread, so its work stays off the
							// UI thread. Any button other than the positive one counts as cancel.
							final ConfirmationDialogCallback callback = confirmationDialogCallback;
							if (which == Dialog.BUTTON_POSITIVE) {
								if (callback != null) {
									new Thread() {
										@Override
										public void run() {
											callback.ok();
										}

										;
									}.start();
								}
							} else {
								if (callback != null) {
									new Thread() {
										@Override
										public void run() {
											callback.cancel();
										}

										;
									}.start();
								}
							}
						}
					};
					builder.setPositiveButton(R.string.discard, clickListener);
					builder.setNegativeButton(android.R.string.cancel, clickListener);

					return builder.create();
				}
				case DIALOG_CONFIRMATION: {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(" ");
					builder.setMessage(" ");

					// Click handling identical to the discard dialog's: the latest callback runs
					// on a new thread, and only the positive button means ok.
					DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							final ConfirmationDialogCallback callback = confirmationDialogCallback;
							if (which == Dialog.BUTTON_POSITIVE) {
								if (callback != null) {
									new Thread() {
										@Override
										public void run() {
											callback.ok();
										}

										;
									}.start();
								}
							} else {
								if (callback != null) {
									new Thread() {
										@Override
										public void run() {
											callback.cancel();
										}

										;
									}.start();
								}
							}
						}
					};
					builder.setPositiveButton(android.R.string.ok, clickListener);
					builder.setNegativeButton(android.R.string.cancel, clickListener);

					return builder.create();
				}
				case DIALOG_CERTIFICATE_PASSWORD: {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setTitle(getResources().getString(R.string.dialog_cert_password));
					builder.setMessage(getResources().getString(R.string.dialog_cert_enter_password));

					int vPadding = getResources().getDimensionPixelSize(
							R.dimen.login_dialog_vpadding);
					int hPadding = getResources().getDimensionPixelSize(
							R.dimen.login_dialog_hpadding);

					LinearLayout linearLayout = new LinearLayout(this);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					linearLayout.setPadding(hPadding, vPadding, hPadding, vPadding);

					final EditText input = new EditText(this);
					input.setTextSize(SAPApplication.getInstance().getPersistenceService().getFontSize());
					// Combines the password input type with a transformation method so the typed
					// characters are masked.
					input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					input.setTransformationMethod(PasswordTransformationMethod.getInstance());
					linearLayout.addView(input);

					builder.setView(linearLayout);

					DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							// The keyboard is hidden and the password text is read on the UI
							// thread, before the callback is handed to a background thread.
							final CertficatePasswordDialogCallback callback = certificatePasswordDialogCallback;
							if (which == Dialog.BUTTON_POSITIVE) {
								if (callback != null) {
									hideKeyboard();
									final String password = input.getText().toString();
									new Thread() {
										@Override
										public void run() {
											callback
													.passwordEntered(password);
										}

										;
									}.start();
								}
							} else {
								if (callback != null) {
									hideKeyboard();
									new Thread() {
										@Override
										public void run() {
											callback
													.canceled();
										}

										;
									}.start();
								}
							}
						}
					};
					builder.setPositiveButton(android.R.string.ok, clickListener);
					builder.setNegativeButton(android.R.string.cancel, clickListener);

					return builder.create();
				}
				case DIALOG_LOADING_DATA: {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.dialog_progress_cancel,
							(ViewGroup) findViewById(R.id.dialogCancelProgressRoot));

					((TextView) layout.findViewById(R.id.dialogCancelLabel))
							.setText(R.string.loading_data_services_data);
					((Button) layout.findViewById(R.id.dialogCancelButton))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Disconnects the web service if the communication service
									// exists, then drops the dialog so the next show builds a new
									// one, and finally notifies the subclass.
									if (SAPApplication.getInstance().getCommunicationService() != null) {
										Logger.d(LOG_TAG,
												"communication canceled by user - disconnecting web service");
										SAPApplication.getInstance().getCommunicationService().disconnectWebService();
									}
									removeDialog(DIALOG_LOADING_DATA);
									webServiceAbortedByUser();
								}
							});
					builder.setView(layout);

					Dialog dialog = builder.create();
					// Not cancelable, so the back key cannot close it; only the cancel button or
					// code can.
					dialog.setCancelable(false);

					return dialog;
				}
				case DIALOG_PERFORMING_SSO_LOGIN: {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.dialog_progress,
							(ViewGroup) findViewById(R.id.dialogProgressRoot));

					((TextView) layout.findViewById(R.id.dialogProgressLabel))
							.setText(R.string.performing_sso_login);

					builder.setView(layout);

					Dialog dialog = builder.create();
					// Has no button and cannot be cancelled by the user, so it closes only from
					// code.
					dialog.setCancelable(false);

					return dialog;
				}
				case DIALOG_LOGIN: {
					// Returns the instance set up by the last login-popup call; it is null if none
					// has run yet.
					return loginDialog;
				}
				default: {
					return super.onCreateDialog(id);
				}
			}
		} catch (NullPointerException e) {
			Logger.w(LOG_TAG, "Failed to create dialog", e);
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every display of a cached dialog, so the current stored text always replaces
		// the previous one. A null or empty title falls back to the default confirmation title.
		switch (id) {
			case DIALOG_DISCARD:
			case DIALOG_CONFIRMATION: {
				if (!TextUtils.isEmpty(confirmationTitle)) {
					dialog.setTitle(confirmationTitle);
				} else {
					dialog.setTitle(getString(R.string.confirmation_default_title));
				}
				((AlertDialog) dialog).setMessage(confirmationText);
				break;
			}
			case DIALOG_MESSAGE: {
				alertMessageDialog.setMessage(alertMessageText);
				// The listener is replaced on every display, so a null listener removes the one
				// left from an earlier message.
				alertMessageDialog.setOnDismissListener(alertMessageOnDismissListener);
				break;
			}
			default: {
				super.onPrepareDialog(id, dialog);
				break;
			}
		}
	}

	/**
	 * Hides the on-screen keyboard, usually called after the user has entered a
	 * value.
	 */
	private void hideKeyboard() {
		// hide the on-screen (soft) keyboard if available
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Keeps the background reload alarm in line with the settings. If reload is available and the
	 * configured interval is positive but differs from the active one, the alarm is rescheduled.
	 * For example, active 0 and configured 15 sets the alarm to 15 and stores 15. If reload is
	 * unavailable, or the interval is 0 or less, while the active value is above 0, the alarm is
	 * cancelled and 0 is stored. The check-needed flag is cleared in every case.
	 */
	protected void checkAndHandleAutoReloadPagesAlarm() {
		int activeInterval = SAPApplication.getInstance().getPersistenceService().getAutoReloadPagesAlarmActive();
		int newInterval = SAPApplication.getInstance().getPersistenceService().getAutoReloadPageInterval();
		if (SAPApplication.getInstance().getPersistenceService().autoReloadPagesAvailable() && newInterval > 0) {
			if (activeInterval != newInterval) {
				// configuration has changed, set new alarm interval
				BackgroundUtils.setReloadPagesBackgroundAlarm(newInterval);
				SAPApplication.getInstance().getPersistenceService().setAutoReloadPagesAlarmActive(newInterval);
			}
		} else if (activeInterval > 0) {
			// auto reload page times are not available or turned off,
			// but the alarm job is still active
			BackgroundUtils.cancelReloadPagesBackgroundAlarm();
			SAPApplication.getInstance().getPersistenceService().setAutoReloadPagesAlarmActive(0);
		}
		SAPApplication.getInstance().getPersistenceService().setDataServicesCheckReloadIntervalNeeded(false);
	}

	protected void refreshAutoReloadPages() {
		BackgroundUtils.refreshReloadPages();
	}

	public boolean isInRiskOfStateLoss() {
		return isInRiskOfStateLoss;
	}

	/**
	 * Hook called from onPause with false; subclasses override it to react to a change in
	 * data-service activity.
	 */
	protected void onDataServiceActivityStatusChanged(boolean activity) {
		// default implementation does nothing
	}

	/**
	 * Results of handleBackendAuthenticationRequest. The show and hide SSO message calls bracket
	 * each SSO login attempt, and repeatCommunication follows newly saved credentials or a
	 * successful SSO login.
	 */
	public interface AuthenticationCallback {

		void ssoLoginFailed(String errorMessage);

		void repeatCommunication();

		void authenticationFailed();

		void authenticationCanceledByUser();

		void showSSOLoggingInMessage();

		void hideSSOLoggingInMessage();

	}

	protected abstract void rebuildToolbar();

	protected abstract void webServiceAbortedByUser();

	/**
	 * Both methods are called on a new background thread, not on the UI thread.
	 */
	public interface ConfirmationDialogCallback {

		void ok();

		void cancel();

	}

	/**
	 * Called on a new background thread after the keyboard is hidden; passwordEntered receives the
	 * text read on the UI thread.
	 */
	public interface CertficatePasswordDialogCallback {

		void passwordEntered(String password);

		void canceled();

	}
}
