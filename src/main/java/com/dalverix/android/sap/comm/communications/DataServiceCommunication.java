/*
 * Package-private abstract class that adds no members to WebServiceCommunication.
 */
package com.dalverix.android.sap.comm.communications;

abstract class DataServiceCommunication implements WebServiceCommunication {
}
