/*
 * Adapts a generated response object for ksoap2: the constructor asks the subclass for one
 * response through newResponse, and later count, info and set calls are delegated to it.
 */
package de.drarivel.sap.ws.wrapper;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

abstract class ComplexResponseWrapper implements KvmSerializable {

    private KvmSerializable response;

    /**
     * newResponse runs inside this constructor, before the subclass's field initialisers, so it
     * must not rely on subclass fields.
     */
    public ComplexResponseWrapper() {
        response = newResponse();
    }

    /**
     * Ignores index and returns the wrapped response itself, not one of its fields.
     */
    public Object getProperty(int index) {
        return response;
    }

    public int getPropertyCount() {
        return response.getPropertyCount();
    }

    public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) {
        response.getPropertyInfo(index, table, info);
    }

    public void setProperty(int index, Object value) {
        response.setProperty(index, value);
    }

    protected abstract KvmSerializable newResponse();
}
