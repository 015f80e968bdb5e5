/*
 * Receives the outcome of a data service request in one of four forms. A cancellation is
 * identified by message ID. Received page data comes with its title, service error, pages, local
 * line profiles, outgoing inputs and hints on which pages to load next. A failure carries a
 * message and error text, and the last form is a request for authentication.
 */
package com.dalverix.android.sap.comm.communications;

import com.dalverix.android.sap.materials.dataservices.DataServiceError;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineProfile;
import com.dalverix.android.sap.materials.dataservices.DataServicePages;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;

import java.util.Hashtable;
import java.util.List;

public interface DataServiceGetDataCallback {

	void dataServiceCanceled(String messageID);

	void dataServiceDataReceived(
			String pageTitle,
            DataServiceError dsError,
            DataServicePages dataServicePages,
            Hashtable<String, DataServiceLineProfile> localDataContainer,
			String transactionMessageID,
            String redirectHistoryBack,
            OutgoingInputs outgoingInputs,
            int outgoingInputsKey,
            String pageName,
            Boolean loadNonCachedChildPages,
            List<String> loadPageList
    );
	
	void dataServiceDataFailed(
			String messageFailed,
            String errorMessage
    );

	void dataServiceDataAuthNeeded(String messageFailed);

}
