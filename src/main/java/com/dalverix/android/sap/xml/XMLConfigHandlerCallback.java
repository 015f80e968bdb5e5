package com.dalverix.android.sap.xml;

/**
 * Callback interface of the config XML handler.
 * 
 * You will receive a call of all the logXYZ() methods for every output. Before displaying you should check the current loglevel of the app.
 * 
 */
public interface XMLConfigHandlerCallback {
	/**
	 * called by handler when a relevant change of the config was detected.
	 */
	public void configChanged();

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

	/**
	 * Marks the loaded content as dirty.
	 */
	public void setDirty();

	/**
	 * Callback method going to be called while parsing one of the main XML documents.
	 * 
	 * @param customerId
	 *            customerId that was found in XML document
	 */
	public void customerIdSetInXML(String customerId);
}
