/*
 * Makes ComplexResponseWrapper wrap a fresh GetItemsResponse for each new wrapper instance.
 */
package de.drarivel.sap.ws.wrapper;

import org.ksoap2.serialization.KvmSerializable;

import dorlaria.GetItemsResponse;

public class GetItemsWrapper extends ComplexResponseWrapper {

    @Override
    protected KvmSerializable newResponse() {
        return new GetItemsResponse();
    }
}
