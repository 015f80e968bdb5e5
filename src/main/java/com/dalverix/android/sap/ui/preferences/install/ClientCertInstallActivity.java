/*
 * Installs a PKCS#12 client certificate that the user picks. onCreate builds an empty preference
 * screen and calls handleIntent once read access is granted; from Android Q on, no permission is
 * checked. handleIntent chooses by the intent: the SD-card action lists matching files as
 * FilePreference rows, a file view intent adds one row, and a content view intent opens the
 * password dialog at once. After the user enters a password, a background thread reads the bytes,
 * and installCertificate loads them, stores the alias and chain names, and sets the HTTPS key
 * material. It then posts a success or failure dialog back to the UI thread, and the OK button of
 * either dialog finishes the activity.
 */
package com.dalverix.android.sap.ui.preferences.install;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.permission.PermissionRequestController;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.ui.preferences.SAPPreferenceActivity;
import com.dalverix.android.sap.util.FileStorageUtils;
import com.dalverix.android.sap.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

public class ClientCertInstallActivity extends SAPPreferenceActivity {

	/**
	 * Intent action that makes handleIntent scan external storage instead of reading the intent's
	 * data.
	 */
	public static final String ACTION_READ_SD_CARD = "com.dalverix.android.sap.ACTION_READ_SD_CARD";

	/**
	 * Set only when the user confirms the success dialog.
	 */
	public static final int RESULT_CERTIFICATE_INSTALLED = 1;

	private static final String LOG_TAG = "ClientCertInstallActivity";

	private static final String SCHEME_FILE = "file";

	private static final String SCHEME_CONTENT = "content";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getResources().getString(R.string.cert_install_title));

		PreferenceScreen rootPreferenceScreen = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(rootPreferenceScreen);

		// If permission is denied, the failure dialog is shown, and its OK button finishes the
		// activity without trying to read anything.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			handleIntent();
		} else {
			requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
					getString(R.string.grant_read_external_storage_permission_for_certificate),
					false,
					new PermissionRequestController.PermissionRequestCallback() {
						@Override
						public void onPermissionResult(boolean granted) {
							if (granted) {
								Logger.d(LOG_TAG, "permission granted for reading certificate file");
								handleIntent();
							} else {
								Logger.w(LOG_TAG, "permission denied for reading certificate file");
								showFailureDialog(getString(R.string.permission_denied_certificate));
							}
						}
					}
			);
		}
	}

	private void handleIntent() {
		String action = getIntent().getAction();
		// A null action falls through to the unsupported-action branch.
		if (action != null && ACTION_READ_SD_CARD.contentEquals(action)) {
			readSDCard();
		} else if (action != null && Intent.ACTION_VIEW.contentEquals(action)) {
			String scheme = getIntent().getScheme();

			// For a file URI only a row is added; the password dialog opens when the user taps it.
			if (scheme != null && SCHEME_FILE.contentEquals(scheme)) {
				Uri data = getIntent().getData();
				if (data != null && data.getPath() != null) {
					String path = data.getPath();
					File file = new File(path);

					FilePreference sdPreference = new FilePreference(this);
					sdPreference.setTitle(file.getName());
					sdPreference.setFile(file);

					PreferenceScreen preferenceScreen = getPreferenceScreen();
					preferenceScreen.addPreference(sdPreference);
				} else {
					Logger.e(LOG_TAG, "error installing certificate file: no data received");

					// Going through runOnUiThread keeps the dialog on the main thread, whichever
					// thread the permission callback ran on.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showFailureDialog(getResources().getString(R.string.cert_installation_error_no_data_received));
						}
					});
				}
			} else if (scheme != null && SCHEME_CONTENT.contentEquals(scheme)) {
				Uri data = getIntent().getData();
				if (data != null && data.getPath() != null) {
					// For a content URI no row is added; the password dialog opens at once and
					// shows a generic resource string in place of a file name.
					openContentUri(data, getResources().getString(R.string.cert_pkcs12_file));
				} else {
					Logger.e(LOG_TAG, "error installing certificate attachment: no data received");

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showFailureDialog(getResources().getString(R.string.cert_installation_error_no_data_received));
						}
					});
				}
			} else {
				Logger.e(LOG_TAG, "error installing certificate: unsupported scheme");

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showFailureDialog(getResources().getString(R.string.cert_installation_error_unsupported_scheme));
					}
				});
			}

		} else {
			Logger.e(LOG_TAG, "error installing certificate: unsupported action");

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showFailureDialog(getResources().getString(R.string.cert_installation_error_unsupported_action));
				}
			});
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Rows of any other type only reach the superclass.
		if (preference instanceof FilePreference) {
			File file = ((FilePreference) preference).getFile();
			openFile(file);
		} else if (preference instanceof ContentPreference) {
			Uri uri = ((ContentPreference) preference).getUri();
			openContentUri(uri, preference.getTitle().toString());
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	private void readSDCard() {
		try {

			// Any exception from the scan is only logged, including one caused by a null array,
			// and the screen is left empty with no dialog.
			File[] files = FileStorageUtils.findFilesOnExternalStorage(FileStorageUtils.getExternalStorageMountPoints(), "p12");

			// When no file is found, a non-selectable info row takes the place of the list.
			if (files.length > 0) {
				addFiles(files);
			} else {
				PreferenceScreen preferenceScreen = getPreferenceScreen();
				Preference noContent = new Preference(this);
				noContent.setTitle(R.string.cert_install_no_certificates_found);
				noContent.setSummary(R.string.cert_install_sd_card_inserted);
				noContent.setSelectable(false);
				preferenceScreen.addPreference(noContent);
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG, "error loading p12 certificates from SD card", e);
		}
	}

	private void addFiles(File[] files) {
		if (files != null) {
			PreferenceScreen preferenceScreen = getPreferenceScreen();

			// One row per file, in array order, titled by file name only, so files with the same
			// name in different folders look identical.
			for (int i = 0; i < files.length; i++) {
				FilePreference newPreference = new FilePreference(this);
				newPreference.setTitle(files[i].getName());
				newPreference.setFile(files[i]);

				preferenceScreen.addPreference(newPreference);
			}
		}
	}

	/**
	 * Shows the password prompt for a local file. The file is read on a separate thread so that
	 * file input and output stay off the main thread.
	 */
	private void openFile(final File p12File) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.cert_install));
		String message = getResources().getString(R.string.cert_enter_password);
		message += "\n\n" + p12File.getName();
		alert.setMessage(message);

		LinearLayout eintrag = new LinearLayout(this);
		eintrag.setOrientation(LinearLayout.VERTICAL);
		int dialogPadding = getResources().getDimensionPixelSize(R.dimen.message_dialog_padding);
		eintrag.setPadding(dialogPadding, 0, dialogPadding, 0);

		final EditText passwordEt = new EditText(this);
		passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
		eintrag.addView(passwordEt);

		alert.setView(eintrag);

		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The password is read on the UI thread before the worker starts, and is then
				// captured as a final string.
				final String password = passwordEt.getText().toString();

				Thread th = new Thread() {
					public void run() {
						byte[] certBytes = null;

						FileInputStream fis = null;
						try {

							fis = new FileInputStream(p12File);
							// Reads the whole file into memory, because the key store is later
							// loaded from a byte array.
							certBytes = IOUtils.streamToBytes(fis);
						} catch (Exception e) {
							Logger.e(LOG_TAG, "error reading certificate file", e);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showFailureDialog(getResources().getString(R.string.cert_installation_error_reading));
								}
							});
						} finally {
							try {
								if (fis != null) {
									fis.close();
								}
							} catch (Exception e) {
								Logger.e(LOG_TAG, "error reading certificate file", e);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showFailureDialog(getResources().getString(R.string.cert_installation_error_reading));
									}
								});
							}
						}

						// Null bytes mean the read failed, and its failure dialog has already been
						// posted.
						if (certBytes != null) {
							installCertificate(certBytes, password);
						}
					}
				};

				th.start();
			}
		});

		alert.setNegativeButton(android.R.string.cancel, null);

		alert.show();
	}

	private void openContentUri(final Uri p12ContentUri, String title) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.cert_install));
		String message = getResources().getString(R.string.cert_enter_password);
		message += "\n\n" + title;
		alert.setMessage(message);

		LinearLayout eintrag = new LinearLayout(this);
		eintrag.setOrientation(LinearLayout.VERTICAL);
		eintrag.setPadding(5, 0, 5, 0);

		final EditText passwordEt = new EditText(this);
		passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
		eintrag.addView(passwordEt);

		alert.setView(eintrag);

		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				final String password = passwordEt.getText().toString();

				Thread th = new Thread() {
					public void run() {
						byte[] certBytes = null;

						InputStream fis = null;
						try {

							// Opens the content URI through the content resolver, because such a
							// URI has no file path to open directly.
							fis = getContentResolver().openInputStream(p12ContentUri);
							certBytes = IOUtils.streamToBytes(fis);
						} catch (Exception e) {
							Logger.e(LOG_TAG, "error reading certificate attachment", e);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showFailureDialog(getResources().getString(R.string.cert_installation_error_reading));
								}
							});
						} finally {
							try {
								if (fis != null) {
									fis.close();
								}
							} catch (Exception e) {
								Logger.e(LOG_TAG, "error reading certificate attachment", e);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showFailureDialog(getResources().getString(R.string.cert_installation_error_reading));
									}
								});
							}
						}

						// Installs only if the read succeeded; the read-failure dialog has already
						// been posted otherwise.
						if (certBytes != null) {
							installCertificate(certBytes, password);
						}
					}
				};

				th.start();
			}
		});

		alert.setNegativeButton(android.R.string.cancel, null);

		alert.show();
	}

	/**
	 * Runs on the worker thread, so each dialog it shows is posted with runOnUiThread.
	 */
	private void installCertificate(byte[] certBytes, String password) {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");

			ByteArrayInputStream is = null;
			try {
				is = new ByteArrayInputStream(certBytes);
				// A wrong password makes load throw an IOException. That reaches the final catch
				// and shows the general error message.
				ks.load(is, password.toCharArray());
			} finally {
				if (is != null) {
					is.close();
				}
			}

			Enumeration aliases = ks.aliases();
			// Only the first alias is used. An empty store makes nextElement throw, which ends up
			// in the general error dialog.
			String keyAlias = (String) aliases.nextElement();

			// For an alias that is not a key entry this is null, and certs.length then throws into
			// the general catch.
			Certificate[] certs = ks.getCertificateChain(keyAlias);

			final List<String> certificateChainSubjectNames = new ArrayList<String>();
			for (int i = 0; i < certs.length; i++) {
				Certificate certificate = certs[i];

				if (certificate instanceof X509Certificate) {
					X509Certificate x509Certificate = (X509Certificate) certificate;
					String name = x509Certificate.getSubjectX500Principal().getName();

					// Example: the subject "CN=Test User,O=Org,C=DE" splits on commas. The first
					// token with key cn gives "Test User". A certificate without a CN adds
					// nothing, so the list can be shorter than the chain.
					StringTokenizer st = new StringTokenizer(name, ",");
					while (st.hasMoreTokens()) {
						String nextToken = st.nextToken();
						if (nextToken.contains("=")) {
							String key = nextToken.substring(0, nextToken.indexOf("=")).trim();
							if (key.equalsIgnoreCase("cn")) {
								certificateChainSubjectNames.add(nextToken.substring(nextToken.indexOf("=") + 1).trim());
								break;
							}
						}
					}
				} else {
					// Non-X.509 entries contribute only their type name, such as "X.509".
					certificateChainSubjectNames.add(certificate.getType());
				}
			}

			// The alias is saved together with the chain names, once the chain has been read.
			SAPApplication.getInstance().getPersistenceService().setClientAuthenticationCertificateAlias(keyAlias);
			SAPApplication.getInstance().getPersistenceService().setClientAuthenticationCertificateChain(certificateChainSubjectNames);

			// since certificate could be successfully loaded, set the trust and key store for the app
			try {
				// A failure here is only logged. The alias and chain are already saved, the
				// success dialog still follows, and the password flag stays unset.
				IOUtils.setHttpsTrustAndKeyStore(certBytes, password);
				SAPActivity.setCertificatePasswordEntered(true);
			} catch (IOException | GeneralSecurityException e) {
				Logger.e(LOG_TAG, "error setting trust and key store for TLS", e);
			}

			// The reload flag is set only if at least one visible backend uses the "certificate"
			// authentication type.
			boolean dataServiceBackendWithCertificateVisible = isDataServiceBackendWithCertificateAuthVisible();

			if (dataServiceBackendWithCertificateVisible) {
				SAPApplication
					.getInstance()
					.getPersistenceService()
					.setDataServiceConfigsReloadNeeded(true);
			}

			// Builds bullet lines separated by newlines: the names "A" and "B" become "• A" and "•
			// B" on two lines.
			final StringBuffer dialogList = new StringBuffer();
			for (int i = 0; i < certificateChainSubjectNames.size(); i++) {
				if (i > 0) {
					dialogList.append("\n");
				}
				dialogList.append("• ").append(certificateChainSubjectNames.get(i));
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showSuccessDialog(dialogList.toString());
				}
			});

		} catch (KeyStoreException e) {
			// Thrown by getInstance or aliases when the key store cannot be created or read.
			Logger.e(LOG_TAG, "error loading key store", e);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showFailureDialog(getResources().getString(R.string.cert_installation_error_keystore));
				}
			});
		} catch (CertificateException e) {
			// Thrown by load when certificates in the file cannot be loaded.
			Logger.e(LOG_TAG, "error accessing certificate", e);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showFailureDialog(getResources().getString(R.string.cert_installation_error_certificate));
				}
			});
		} catch (Exception e) {
			// Catches the wrong-password IOException and the runtime errors from an empty store or
			// a missing chain.
			Logger.e(LOG_TAG, "error installing certificate", e);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showFailureDialog(getResources().getString(R.string.cert_installation_error_general));
				}
			});
		}
	}

	private void showSuccessDialog(String dialogList) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.setTitle(getResources().getString(R.string.cert_installed));
		alertDialog.setMessage(dialogList);

		alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The result is set before finish so that the calling activity receives it.
				setResult(RESULT_CERTIFICATE_INSTALLED);
				finish();
			}

		});
		alertDialog.show();
	}

	private void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setTitle(getResources().getString(R.string.cert_installation_error));
		alertDialog.setMessage(message);

		alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Finishes without setResult, so the caller gets RESULT_CANCELED unless a result
				// was set earlier.
				finish();
			}
		});
		alertDialog.show();
	}

	/**
	 * Returns true at the first match; an empty backend list gives false.
	 */
	private boolean isDataServiceBackendWithCertificateAuthVisible() {
		List<DataServiceBackend> dataServiceBackends = SAPApplication.getInstance().getPersistenceService().getDataServiceBackends();
		for (int i = 0; i < dataServiceBackends.size(); i++) {
			if ("certificate".equals(dataServiceBackends.get(i).getAuthType()) && dataServiceBackends.get(i).isVisible()) {
				return true;
			}
		}
		return false;
	}

}
