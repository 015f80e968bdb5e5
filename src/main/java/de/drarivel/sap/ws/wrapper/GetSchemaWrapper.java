/*
 * Makes ComplexResponseWrapper wrap a fresh GetSchemaResponse for each new wrapper instance.
 */
package de.drarivel.sap.ws.wrapper;

import org.ksoap2.serialization.KvmSerializable;

import dorlaria.GetSchemaResponse;

public class GetSchemaWrapper extends ComplexResponseWrapper {

    @Override
    protected KvmSerializable newResponse() {
        return new GetSchemaResponse();
    }

}
