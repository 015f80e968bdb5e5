/*
 * Contract for running a web-service request on a data service and cancelling it.
 */
package com.dalverix.android.sap.comm.communications;

import com.dalverix.android.sap.services.DataServiceBase;

public interface WebServiceCommunication {
	public void doWebServiceRequest(DataServiceBase dataService);

	public void setCanceled();
}
