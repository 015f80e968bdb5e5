package de.drarivel.sap.ws.wrapper;

import org.ksoap2.serialization.KvmSerializable;

import dorlaria.__lmob__dataServiceResponse;

public class ZMobileSolutionServiceResponseWrapper extends ComplexResponseWrapper {
    @Override
    protected KvmSerializable newResponse() {
        // Makes this wrapper hold a fresh data service response as its inner response.
        return new __lmob__dataServiceResponse();
    }
}
