/*
 * Runs one queued data-service request on the calling thread and returns its outcome as a
 * DataServiceResult rather than through a callback. It looks up the backend, builds its
 * authentication with DataServiceGetData.buildAuth, and sends the inputs through a new
 * DataServiceBase. When a response arrives, DataServiceGetData.buildResult converts it; failures
 * become a result code plus an error message. The request's offline fields are copied onto
 * whichever result object is finally returned.
 */
package com.dalverix.android.sap.comm.communications;

import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.comm.exception.KsoapIOException;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.SapBackendAuth;
import com.dalverix.android.sap.services.DataServiceBase;
import com.dalverix.android.sap.services.PersistenceService;

import java.io.IOException;

import dorlaria.__lmob__dataServiceResponse;

/**
 * Sends a queued dataService request on the calling (worker) thread.
 */
public class BackgroundDataService {

	private static final String LOG_TAG = "BackgroundDataService";

	/**
	 * Only the static entry point is meant to be used, so instances cannot be created from
	 * outside.
	 */
	private BackgroundDataService() {
	}

	/**
	 * Result codes: success with the pages or the backend's error, RESULT_FAILURE_IO for transport
	 * errors (retried later), RESULT_AUTHENTICATION_REQUIRED after a 401 or without valid
	 * credentials, RESULT_FAILURE otherwise. The request's offline settings are handed on.
	 */
	public static DataServiceResult processDataService(DataServiceRequest request) {
		PersistenceService persistenceService = SAPApplication.getInstance().getPersistenceService();
		// Backend, page and inputs are filled in first so that every failure result still
		// identifies its request; the success branch replaces this object entirely.
		DataServiceResult result = new DataServiceResult();
		result.setBackendId(request.getBackendId());
		result.setPageName(request.getPageName());
		result.setPageId(request.getPageId());
		result.setOutgoingInputs(request.getInputs());

		DataServiceBackend backend = persistenceService.getDataServiceBackendByInternalId(request.getBackendId());
		// buildAuth runs only when a backend exists. A null auth here means the credentials are
		// missing or are rejected by buildAuth's validity rule.
		SapBackendAuth auth = backend != null ? DataServiceGetData.buildAuth(persistenceService, backend) : null;
		if (backend == null) {
			result.setResultCode(DataServiceResult.RESULT_FAILURE);
			result.setErrorMessage("no backend for #" + request.getBackendId());
		} else if (auth == null) {
			result.setResultCode(DataServiceResult.RESULT_AUTHENTICATION_REQUIRED);
			result.setErrorMessage("no valid credentials for backend " + backend.getName());
		} else {
			try {
				// No BytesLoadedCallback is passed, so this path reports no download progress.
				__lmob__dataServiceResponse response = new DataServiceBase(persistenceService).getData(request.getBackendId(), auth, request.getPageName(),
						request.getPageId(), DataServiceGetData.buildInputValues(request.getInputs()), null, request.getMessageID());
				if (response == null) {
					result.setResultCode(DataServiceResult.RESULT_FAILURE);
					result.setErrorMessage("empty response");
				} else {
					// The new result already holds backend, page and inputs. An error sent by the
					// backend stays inside it even though the code is set to success.
					result = DataServiceGetData.buildResult(response, request.getBackendId(), request.getPageName(), request.getPageId(), request.getInputs());
					result.setResultCode(DataServiceResult.RESULT_SUCCESS);
				}
			} catch (KsoapIOException e) {
				Logger.e(LOG_TAG, "background request for page " + request.getPageName() + " failed with HTTP " + e.getHttpResponseCode(), e);
				// A 401 marks the stored credentials invalid, within invalidateCredentials' demo
				// and trial rules, and asks for login. Every other HTTP status is treated like a
				// transport failure and retried later.
				if (e.getHttpResponseCode() == 401) {
					DataServiceGetData.invalidateCredentials(persistenceService, backend, auth.getCredentials());
					result.setResultCode(DataServiceResult.RESULT_AUTHENTICATION_REQUIRED);
				} else {
					result.setResultCode(DataServiceResult.RESULT_FAILURE_IO);
				}
				result.setErrorMessage(e.getMessage());
			} catch (IOException e) {
				Logger.e(LOG_TAG, "background request for page " + request.getPageName() + " failed", e);
				result.setResultCode(DataServiceResult.RESULT_FAILURE_IO);
				result.setErrorMessage(e.getMessage());
			} catch (Exception e) {
				Logger.e(LOG_TAG, "background request for page " + request.getPageName() + " failed", e);
				result.setResultCode(DataServiceResult.RESULT_FAILURE);
				result.setErrorMessage(e.getMessage());
			}
		}

		// These are copied after the branches because the success branch swapped in a new result
		// object; copying them earlier would lose them on success.
		result.setOfflineId(request.getOfflineId());
		result.setType(request.getType());
		result.setParentInputsKey(request.getParentInputsKey());
		result.setOfflineReloadPages(request.getOfflineReloadPages());
		result.setOfflineFlushCacheAfterSuccess(request.isOfflineFlushCacheAfterSuccess());
		return result;
	}
}
