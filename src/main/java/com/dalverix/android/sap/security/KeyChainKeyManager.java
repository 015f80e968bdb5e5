/*
 * Supplies one fixed client identity for TLS client authentication. fromAlias first looks the
 * alias up in the app keystore from IOUtils.getKeyStore. If the alias is not a key entry there or
 * the lookup throws, it falls back to the Android KeyChain, then stores key, chain and alias in
 * final fields. During a handshake chooseClientAlias offers that alias, and getCertificateChain
 * and getPrivateKey return the stored objects whatever alias is asked for. The server-side methods
 * and getClientAliases throw UnsupportedOperationException.
 */
package com.dalverix.android.sap.security;

import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainException;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.util.IOUtils;

import java.net.Socket;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509ExtendedKeyManager;

/**
 * KeyChainKeyManager loads the identity and certificate from the app keystore or the android keychain.
 */
public class KeyChainKeyManager extends X509ExtendedKeyManager {

	/** The log tag. */
	private static final String LOG_TAG = "KeyChainKeyManager";

	private final String mClientAlias;
	private final PrivateKey mPrivateKey;
	private final X509Certificate[] mCertificateChain;

	private KeyChainKeyManager(String alias, X509Certificate[] certificateChain, PrivateKey privateKey) {
		this.mClientAlias = alias;
		this.mCertificateChain = certificateChain;
		this.mPrivateKey = privateKey;
	}

	public static KeyChainKeyManager fromAlias(Context context, String alias) throws CertificateException {
		// First try to load the alias from the regular app keystore
		try {
			if (IOUtils.getKeyStore().isKeyEntry(alias)) {
				// The key is read with a null password and cast to PrivateKey.
				PrivateKey key = (PrivateKey) IOUtils.getKeyStore().getKey(alias, null);
				Certificate[] certificateChain = IOUtils.getKeyStore().getCertificateChain(alias);
				// The chain is copied element by element because the keystore returns plain
				// Certificate objects, while a key manager must return X509Certificate.
				X509Certificate[] x509CertificateChain = new X509Certificate[certificateChain.length];
				for (int i = 0; i < certificateChain.length; i++) {
					x509CertificateChain[i] = (X509Certificate) certificateChain[i];
				}
				return new KeyChainKeyManager(alias, x509CertificateChain, key);
			}
		}
		catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
			// After logging, control falls through to the KeyChain lookup, the same path taken
			// when the alias is not a key entry.
			Logger.e(LOG_TAG, "Failed to access authentication certificate from Android app keystore");
		}

		// Fall back to access the Android keychain
		PrivateKey privateKey;
		X509Certificate[] certificateChain;
		try {
			// KeyChain calls can block while waiting on the system, so fromAlias must not run on
			// the main thread.
			privateKey = KeyChain.getPrivateKey(context, alias);
			certificateChain = KeyChain.getCertificateChain(context, alias);
		}
		catch (KeyChainException | InterruptedException e) {
			throw new CertificateException(e);
		}
		
		// KeyChain returns null rather than throwing when the alias is not available to this app.
		if (certificateChain == null || privateKey == null) {
			throw new CertificateException("Can't access certificate from keystore");
		}

		return new KeyChainKeyManager(alias, certificateChain, privateKey);
	}

	@Override
	public final String[] getClientAliases(String keyType, Principal[] issuers) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
		// Key types and issuers are not checked, so the one alias is offered even when the server
		// asked for other issuers.
		return mClientAlias;
	}

	@Override
	public final String[] getServerAliases(String keyType, Principal[] issuers) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		throw new UnsupportedOperationException();
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		return mCertificateChain;
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		return mPrivateKey;
	}
}
