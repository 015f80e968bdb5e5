package com.dalverix.android.sap.xml;

/**
 * Callback interface of {@link XMLBrandingHandler}.
 * 
 * You will receive a call of all the logXYZ() methods for every output. Before displaying you should check the current loglevel of the app.
 * 
 */
public interface XMLBrandingHandlerCallback {
	/**
	 * called by handler when a relevant change of the branding settings was detected while parsing the branding XML code.
	 */
	public void brandingChanged();

	/**
	 * write a message to log with debug level
	 * 
	 * @param message
	 */
	public void logDebug(String message);

	/**
	 * write a message to log with info level
	 * 
	 * @param message
	 */
	public void logInfo(String message);

	/**
	 * write a message to log with warn level
	 * 
	 * @param message
	 */
	public void logWarn(String message);

	/**
	 * write a message to log with warn level
	 * 
	 * @param message
	 * @param e
	 */
	public void logWarn(String message, Throwable e);

	/**
	 * write a message to log with error level
	 * 
	 * @param message
	 */
	public void logError(String message);

	/**
	 * write a message to log with error level
	 * 
	 * @param message
	 * @param e
	 */
	public void logError(String message, Throwable e);
}
