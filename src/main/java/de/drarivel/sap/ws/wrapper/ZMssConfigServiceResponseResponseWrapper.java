package de.drarivel.sap.ws.wrapper;

import org.ksoap2.serialization.KvmSerializable;

import dorlaria.__lmob__configServiceResponse;

public class ZMssConfigServiceResponseResponseWrapper extends ComplexResponseWrapper {
    @Override
    protected KvmSerializable newResponse() {
        // Makes this wrapper hold a fresh config service response as its inner response.
        return new __lmob__configServiceResponse();
    }
}
