/*
 * Makes ComplexResponseWrapper wrap a fresh GetTablesResponse for each new wrapper instance.
 */
package de.drarivel.sap.ws.wrapper;

import org.ksoap2.serialization.KvmSerializable;

import dorlaria.GetTablesResponse;

public class GetTablesWrapper extends ComplexResponseWrapper {

    @Override
    protected KvmSerializable newResponse() {
        return new GetTablesResponse();
    }

}
