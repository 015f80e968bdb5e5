package com.dalverix.android.sap.security;

import com.dalverix.android.sap.security.provider.crypto.SHA1PRNG_SecureRandomImpl;

import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * SecureRandom backed directly by SHA1PRNG_SecureRandomImpl instead of a provider lookup.
 */
public class CryptoSecureRandom extends SecureRandom {

	protected CryptoSecureRandom(SecureRandomSpi secureRandomSpi) {
		// No provider is attached, so getProvider() returns null.
		super(secureRandomSpi, null);
	}

	/**
	 * Get a secure random generator for SHA1PRNG.
	 * 
	 * @return secure random generator
	 */
	public static SecureRandom getSHA1PRNGInstance() {
		return new CryptoSecureRandom(new SHA1PRNG_SecureRandomImpl());
	}

}
