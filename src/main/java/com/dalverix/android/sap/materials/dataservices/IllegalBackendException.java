package com.dalverix.android.sap.materials.dataservices;

/**
 * Thrown when a backend name does not identify exactly one backend.
 */
public class IllegalBackendException extends Exception {

	private static final long serialVersionUID = 6170328734918262291L;

	public IllegalBackendException(String message) {
		super(message);
	}
}
