/*
 * Holds the preference key names used across the app, plus static helpers that turn a string into
 * Base64 AES ciphertext and back. Both directions rebuild the same AES key from a fixed seed
 * through derivePRNGKey. Both also use the UTF-8 bytes of the device's ANDROID_ID as the IV;
 * getUniqueInstallationId fetches that id once and caches it. So a stored value decrypts only with
 * the same seed and the same ANDROID_ID. Checked crypto and encoding exceptions are caught, logged
 * and turned into an empty string rather than thrown.
 */
package com.dalverix.android.sap.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.security.CryptoSecureRandom;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.kobjects.base64.Base64;

/**
 * Static-only holder of keys and crypto helpers; the private constructor keeps it from being
 * instantiated.
 */
public final class SharedPrefsUtils {

	private static final String TAG = "SharedPrefs";

	// constants to encrypt passwords
	private static final String SEC_KEY_MSG =
			"<SECRET_KEY_SEED>";

	/**
	 * Algorithm name used by encrypt and passed by decrypt(String, Context) to the private
	 * decrypt; changing it on one side alone would leave stored values unreadable.
	 */
	private static final String CIPER_ALGORITHM_PRNG = "AES";

	/**
	 * Cached ANDROID_ID, filled lazily under the class lock in getUniqueInstallationId and reused
	 * for the life of the process.
	 */
	private static String androidID;

	/**
	 * Preference key names; the constants ending in _PREFIX hold only a leading part that ends in
	 * an underscore, not a complete key.
	 */
	public static final String PREF_ACTIVE_CALENDARS = "PREF_ACTIVE_CALENDARS";
	public static final String KEY_SCHEDULE_EXACT_ALARM_DIALOG_SHOWN =
			"KEY_SCHEDULE_EXACT_ALARM_DIALOG_SHOWN";
	public static final String PREF_CLIENT_AUTH_CERTIFICATE_ALIAS = "client_auth_certificate_alias";
	public static final String PREF_CLIENT_AUTH_CERTIFICATE_CHAIN = "client_auth_certificate_chain";
	public static final String PREF_KEY_URL_CONFIG_XML = "configxml";
	public static final String PREF_KEY_URL_CONFIG_VERSION_HASH = "configxmlversionhash";
	public static final String PREF_KEY_BACKEND_VISIBLE_PREFIX = "backend_visible_";
	public static final String PREF_KEY_BACKEND_VALID_PREFIX = "backend_valid_";
	public static final String PREF_KEY_BACKEND_USERNAME_PREFIX = "backend_username_";
	public static final String PREF_KEY_BACKEND_PSW_PREFIX = "backend_password_";
	public static final String PREF_KEY_LAST_PASSWORD_WARNING = "last_password_warning";
	public static final String PREF_KEY_ENABLE_UPLOAD = "enable_upload";
	public static final String PREF_KEY_ENABLE_DOWNLOAD = "enable_download";
	public static final String PREF_KEY_CERTIFICATE_FROM_KEYSTORE = "certificate_from_keystore";
	public static final String PREF_KEY_TRUSTED_CERTIFICATES_SWITCH = "switch_to_system_settings";
	public static final String PREF_KEY_INSTALL_FROM_KEYSTORE = "install_certificate_from_keystore";
	public static final String PREF_KEY_INSTALL_FROM_SD = "install_certificate_from_sd";
	public static final String PREF_KEY_DELETE_CERTIFICATE = "delete_certificate";
	public static final String PREF_KEY_INSTALLED_CERTIFICATE = "installed_certificate";
	public static final String PREF_KEY_APP_RESTRICTIONS_CERTNAME = "app_restriction_certname";
	public static final String PREF_KEY_APP_RESTRICTIONS_CUSTOMER_ID =
			"app_restriction_customer_id";
	public static final String PREF_KEY_APP_RESTRICTIONS_URL_CONFIG_XML =
			"app_restriction_configxml";
	public static final String PREF_KEY_USER_HAS_REQUESTED_TRIAL = "user_has_requested_trial";
	public static final String PREF_KEY_PROXY_HOST = "proxy_host";
	public static final String PREF_KEY_PROXY_PORT = "proxy_port";
	public static final String PREF_KEY_PROXY_AUTH_USER = "proxy_auth_user";
	public static final String PREF_KEY_PROXY_AUTH_PSW = "proxy_auth_pass";
	public static final String PREF_KEY_PROXY_USE_SYSTEM_SETTINGS = "proxy_use_system_settings";
	public static final String PREF_KEY_EXTENDED_LOGGING = "extended_logging";
	public static final String PREF_KEY_CUSTOMER_ID = "customer_id";
	public static final String PREF_KEY_AUTO_RELOAD_PAGES_ALARM_ACTIVE =
			"auto_reload_pages_alarm_active";
	public static final String PREF_KEY_USER_RELOAD_INTERVAL = "user_reload_interval";
	public static final String PREF_KEY_USER_TIME_TO_LIVE = "user_time_to_live";
	public static final String PREF_KEY_CLEAR_CACHE = "clear_cache";
	public static final String PREF_KEY_QUEUE_SINGLE_STEP = "queue_single_step";
	public static final String PREF_KEY_START_BACKEND = "start_backend";
	public static final String PREF_KEY_START_PAGE = "start_page";
	public static final String PREF_KEY_ALLOW_PSW_STORAGE = "allow_password_storage";
	public static final String PREF_KEY_FONT_SIZE = "font_size";
	public static final String PREF_KEY_LOCAL_CALENDAR_ENABLED = "local_calendar_enabled";
	public static final String PREF_KEY_THEME = "theme";
	public static final String PREF_KEY_ICON_BADGE = "app_icon_badge";
	public static final String PREF_KEY_ALTERNATE_APP_TITLE = "alternate_app_title";
	public static final String PREF_PUSH_TOKEN = "PREF_PUSH_TOKEN";
	public static final String PREF_KEY_FILTER_DUPLICATE_APPOINTMENTS =
			"filter_duplicate_appointments";

	private SharedPrefsUtils() {
	}

	/**
	 * Encodes cleartext as UTF-8, encrypts it with the seed-derived key and the installation-id
	 * IV, and returns Base64 text that decrypt(String, Context) reverses; a null cleartext is
	 * treated as zero bytes, so it still yields ciphertext rather than null.
	 */
	public static String encrypt(String cleartext, Context context) {

		try {
			// The fixed seed string is the raw key material; decrypt uses the same bytes, so both
			// sides derive an identical key.
			byte[] rawKey = SEC_KEY_MSG.getBytes("UTF-8");
			byte[] result;
			if (cleartext != null) {
				result = cleartext.getBytes("UTF-8");
			} else {
				result = new byte[0];
			}
			SecretKey key = derivePRNGKey(rawKey);
			Cipher cipher = Cipher.getInstance(CIPER_ALGORITHM_PRNG);
			// The IV is the UTF-8 bytes of the ANDROID_ID string, so ciphertext written under one
			// id will not decrypt under a different one.
			String uniqueInstallationId = getUniqueInstallationId(context);
			IvParameterSpec iv = new IvParameterSpec(uniqueInstallationId.getBytes("UTF-8"));

			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			result = cipher.doFinal(result);

			// Base64 turns the binary ciphertext into text that can be stored as a preference
			// string.
			return Base64.encode(result);
		} catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException ex) {
			Logger.e(TAG, "error encrypting value", ex);
			// Any caught failure is logged and reported as an empty string instead of an
			// exception.
			return "";
		}
	}

	/**
	 * Derives a PRNG based key from a given raw key.
	 * <p>
	 * !!! Please note that this method is deprecated and should not be used anymore !!!
	 *
	 * @param rawKey to derive the key from
	 * @return a deterministic key which is based on SecureRandom seeded by the given raw key
	 * @throws NoSuchAlgorithmException forwarded from KeyGenerator.getInstance()
	 */
	@Deprecated
	private static SecretKey derivePRNGKey(byte[] rawKey) throws NoSuchAlgorithmException {

		KeyGenerator kgen = KeyGenerator.getInstance("AES");

		SecureRandom sr;

		// A SHA1PRNG instance from CryptoSecureRandom is the randomness source, so the seed set
		// next controls the generated key.
		sr = CryptoSecureRandom.getSHA1PRNGInstance();

		sr.setSeed(rawKey);
		// Draws a 256-bit AES key from the seeded generator.
		kgen.init(256, sr);
		SecretKey key = kgen.generateKey();
		byte[] keyBytes = key.getEncoded();

		// The encoded bytes are rewrapped as an AES SecretKeySpec, which is the key object both
		// Cipher.init calls receive.
		key = new SecretKeySpec(keyBytes, "AES");
		return key;
	}

	/**
	 * Reverses encrypt(String, Context): it Base64-decodes the text, derives the same key and IV,
	 * and decrypts to a UTF-8 string; null input is treated as zero bytes.
	 */
	public static String decrypt(String encrypted, Context context) {
		// Starts empty, so a caught failure returns an empty string rather than null.
		String myResult = "";
		try {
			byte[] rawKey = SEC_KEY_MSG.getBytes("UTF-8");
			byte[] enc;
			if (encrypted != null) {
				enc = Base64.decode(encrypted);
			} else {
				enc = new byte[0];
			}
			SecretKey key = derivePRNGKey(rawKey);
			String uniqueInstallationId = getUniqueInstallationId(context);
			IvParameterSpec iv = new IvParameterSpec(uniqueInstallationId.getBytes("UTF-8"));

			myResult = decrypt(enc, CIPER_ALGORITHM_PRNG, key, iv);
		} catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException ex) {
			Logger.e(TAG, "error decrypting value", ex);
		}
		return myResult;
	}

	/**
	 * Runs the cipher in DECRYPT_MODE with the given algorithm, key and IV and decodes the
	 * plaintext bytes as UTF-8, leaving every exception to the caller.
	 */
	private static String decrypt(byte[] enc, String algorithm, SecretKey key,
	                              AlgorithmParameterSpec iv)
			throws NoSuchPaddingException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		return new String(cipher.doFinal(enc), "UTF-8");
	}

	/**
	 * Synchronized so concurrent first calls do not race on the static cache; the lookup repeats
	 * while the cached value is null or empty, so an empty result from Settings is retried on the
	 * next call.
	 */
	private static synchronized String getUniqueInstallationId(Context context) {
		if (TextUtils.isEmpty(androidID)) {
			androidID =
					Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
		}

		return androidID;
	}
}
