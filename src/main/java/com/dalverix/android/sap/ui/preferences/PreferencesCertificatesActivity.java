/*
 * Manages the client authentication certificate through a preference screen. A certificate comes
 * either from a file-install activity, whose result is handled in onActivityResult, or from the
 * system key chain. For the key chain, the chosen alias is checked in a background task and then
 * stored with the key-store flag set. Deleting either clears the stored certificate, alias, chain
 * and flag after confirmation, or resets just the alias and flag for a key-chain certificate.
 * After each change, setClientAuthAlias refreshes the installed-certificate row's summary, and an
 * action preference opens the system security settings.
 */
package com.dalverix.android.sap.ui.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.view.View;
import android.widget.Toast;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.security.ImportCertificateResult;
import com.dalverix.android.sap.ui.preferences.install.ClientCertInstallActivity;
import com.dalverix.android.sap.util.IOUtils;

import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Preference class for handling device certificates
 */
public class PreferencesCertificatesActivity extends SAPPreferenceActivity implements ActionPreference.OnActionInvokedListener {
	private static final String LOG_TAG = PreferencesCertificatesActivity.class.getSimpleName();

	/**
	 * These request codes tell the two started activities apart in onActivityResult; only the
	 * install code is acted on.
	 */
	private static final int REQUEST_CODE_INSTALL_CLIENT_CERT = 1;
	private static final int REQUEST_CODE_MANAGE_TRUSTED_CERTIFICATES = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencescertificates);
		((ActionPreference) findPreference("switch_to_system_settings")).setOnActionInvokedListener(this);

		// Shows the current alias, or the not-installed text, as soon as the screen opens.
		setClientAuthAlias();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if ("installed_certificate".equals(preference.getKey())) {
			// Display the installed certificate, if any.
			if (SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificateChain().size() > 0) {
				Intent intent = new Intent(this, PreferencesCertificateInfoActivity.class);
				startActivity(intent);
			}
		} else if ("install_certificate_from_sd".equals(preference.getKey())) {
			// Start the ClientCertInstallActivity to install a certificate from the SD card.
			Intent intent = new Intent(this, ClientCertInstallActivity.class);
			intent.setAction("com.dalverix.android.sap.ACTION_READ_SD_CARD");
			startActivityForResult(intent, REQUEST_CODE_INSTALL_CLIENT_CERT);
		} else if ("delete_certificate".equals(preference.getKey())) {
			// Delete the installed authentication certificate, if any.
			if (SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificateChain().size() > 0) {
				deleteClientAuthCertificate();
			} else if (SAPApplication.getInstance().getPersistenceService().isClientAuthenticationFromKeyStore()) {
				// Reset the alias if the certificate came from the key store
				SAPApplication.getInstance().getPersistenceService().setClientAuthenticationCertificateAlias(null);
				SAPApplication.getInstance().getPersistenceService().setClientAuthenticationFromKeyStore(false);
				setClientAuthAlias();
			}
		} else if ("install_certificate_from_keystore".equals(preference.getKey())) {
			// Open key chain to select key
			KeyChainAliasCallback keyChainAliasCallback = new KeyChainAliasCallback() {
				@Override
				public void alias(final String alias) {
					Logger.d(LOG_TAG, "Importing private key from key chain");
					Logger.d(LOG_TAG, "Alias: " + alias);

					// A null alias means no key was chosen, so nothing is stored or changed.
					if (alias == null)
						return;

					// import certificate on main looper
					Handler mainHandler = new Handler(SAPApplication.getInstance().getMainLooper());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							importKeyChainPrivateKey(alias);
						}
					});
				}
			};
			// The null filters and port -1 let the user choose among all available aliases with
			// nothing preselected.
			KeyChain.choosePrivateKeyAlias(this, keyChainAliasCallback, null, null, null, -1, null);
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	private void importKeyChainPrivateKey(final String alias) {
		// KeyChain.getPrivateKey and getCertificateChain block, so they run in doInBackground.
		// Only the alias is stored afterwards; the key and chain themselves are not kept.
		new AsyncTask<Void, Void, ImportCertificateResult>() {
			@Override
			protected ImportCertificateResult doInBackground(Void... params) {
				ImportCertificateResult result = new ImportCertificateResult();
				try {
					PrivateKey privateKey = KeyChain.getPrivateKey(SAPApplication.getInstance(), alias);
					X509Certificate[] chain = KeyChain.getCertificateChain(SAPApplication.getInstance(), alias);
					// Each check that fails sets an error message and returns before
					// setSuccess(true) is reached.
					if (privateKey == null) {
						Logger.w(LOG_TAG, "No private key");
						result.setErrorMessage("No private key");
						return result;
					}

					if (chain == null || chain.length == 0) {
						Logger.w(LOG_TAG, "No key chain");
						result.setErrorMessage("No key chain");
						return result;
					}

					result.setAlias(alias);
					result.setSuccess(true);
				} catch (KeyChainException | InterruptedException e) {
					Logger.e(LOG_TAG, "Error importing certificate", e);
					result.setErrorMessage(e.getMessage());
				}
				return result;
			}

			@Override
			protected void onPostExecute(ImportCertificateResult result) {
				// Persistence and UI updates happen in onPostExecute, on the main thread, and only
				// for a successful result.
				if (result.isSuccess()) {
					// Store the alias of the key chain entry.
					SAPApplication.getInstance().getPersistenceService().setClientAuthenticationCertificateAlias(alias);
					SAPApplication.getInstance().getPersistenceService().setClientAuthenticationFromKeyStore(true);

					// Display alias in hint text of preference
					setClientAuthAlias();
				} else {
					// The error text from the result is inserted into a formatted resource string.
					new AlertDialog.Builder(PreferencesCertificatesActivity.this)
							.setTitle(R.string.error)
							.setMessage(SAPApplication.getInstance().getString(R.string.pref_certificates_error_message, result.getErrorMessage()))
							.setPositiveButton(R.string.ok, null).create().show();
				}
			}
		}.execute();
	}

	@Override
	public void onBindDialogView(View arg0) {
	}

	@Override
	public void onActionInvoked(ActionPreference actionPreference, View view) {
		// Started with a request code, but onActivityResult ignores this code. If the settings
		// screen cannot be started, the exception ends in a message dialog.
		if ("switch_to_system_settings".equals(actionPreference.getKey())) {
			// Switch to the system security settings.
			try {
				Intent intent = new Intent("android.settings.SECURITY_SETTINGS");
				startActivityForResult(intent, REQUEST_CODE_MANAGE_TRUSTED_CERTIFICATES);
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error opening system security settings", e);
				showMessageDialog(this.getResources().getString(R.string.options_certificates_error_switching_settings));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// If the certificate was installed, update the UI by showing the certificate alias.
		if (requestCode == REQUEST_CODE_INSTALL_CLIENT_CERT && resultCode == ClientCertInstallActivity.RESULT_CERTIFICATE_INSTALLED) {
			SAPApplication.getInstance().getPersistenceService().setClientAuthenticationFromKeyStore(false);
			setClientAuthAlias();
		}
	}

	/**
	 * Sets the summary of the installed client certificate alias.
	 */
	private void setClientAuthAlias() {
		// The summary mirrors the stored alias, so it has to be refreshed after every change to
		// the alias.
		String currentSubject = SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificateAlias();
		if (currentSubject != null) {
			findPreference("installed_certificate").setSummary(currentSubject);
		} else {
			findPreference("installed_certificate").setSummary(this.getResources().getString(R.string.options_certificates_not_installed));
		}
	}

	/**
	 * Deletes the client authentication certificate.
	 */
	private void deleteClientAuthCertificate() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setTitle(this.getResources().getString(R.string.options_certificate_attention));
		alertDialog.setMessage(this.getResources().getString(R.string.options_certificate_delete_certificate_warning));
		alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// remove certificate from keystore
				String alias = SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificateAlias();
				// Only a key entry under the alias is removed from the app's key store. A key
				// store error is just logged, and the stored data is still cleared below.
				if (alias != null && IOUtils.getKeyStore() != null) {
					try {
						if (IOUtils.getKeyStore().isKeyEntry(alias))
							IOUtils.getKeyStore().deleteEntry(alias);
					} catch (KeyStoreException e) {
						Logger.e(LOG_TAG, "Failed to remove private certificate from keystore");
					}
				}

				// All four stored values are cleared whether or not the key store step succeeded,
				// so the stored certificate data is reset even when the key entry could not be
				// removed.
				SAPApplication.getInstance().getPersistenceService().setClientAuthenticationCertificate(null);
				SAPApplication.getInstance().getPersistenceService().setClientAuthenticationCertificateAlias(null);
				SAPApplication.getInstance().getPersistenceService().setClientAuthenticationCertificateChain(null);
				SAPApplication.getInstance().getPersistenceService().setClientAuthenticationFromKeyStore(false);

				setClientAuthAlias();

				Toast.makeText(PreferencesCertificatesActivity.this, PreferencesCertificatesActivity.this.getResources().getString(R.string.options_certificate_deleted), Toast.LENGTH_SHORT).show();
			}
		});
		alertDialog.setNegativeButton(android.R.string.cancel, null);
		alertDialog.show();
	}
}
