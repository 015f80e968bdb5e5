package com.dalverix.android.sap.services.callback;

import com.dalverix.android.sap.comm.handler.LoadDataServicesCallback;
import com.dalverix.android.sap.materials.dataservices.DataServiceFile;
import com.dalverix.android.sap.ui.activities.SAPActivity;

/**
 * Receives progress, result, failure and SSO authentication requests while a data service file is
 * loaded.
 */
public interface LoadDataServiceFileCallback {
	
	/**
	 * The argument is the loaded file object itself, not an id.
	 */
	public void fileLoaded(DataServiceFile fileId);
	
	public void fileLoadFailed();

	public void percentageLoaded(double percentage);
	
	/**
	 * if the service says the there is an SSO problem this
	 * method will be called
	 * 
	 * @param hostName
	 *            host of the resource to be loaded
	 * @param callback
	 *            callback to inform the service, that the used has been
	 *            authenticated.
	 */
	public void fileAuthNeeded(final String hostName, final LoadDataServicesCallback callback,
			final SAPActivity.AuthenticationCallback authCallback);
	
	/**
	 *  shows a message, that a resource is loading, and preventing further interaction with the app (by a modal dialog)
	 */
	public void showSSOLoggingInMessage();

	/**
	 * removes the message, that a resource is loading
	 */
	public void hideSSOLoggingInMessage();
	
}
