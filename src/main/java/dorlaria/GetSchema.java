/*
 * Stands for a request with no fields. getProperty returns null, getPropertyInfo and setProperty
 * do nothing, and any two GetSchema objects are equal with hash 1. The two XML_TYPE constants are
 * plain strings for the type name and namespace.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class GetSchema implements KvmSerializable {

    /**
     * Starts at -1 and is only changed by getPropertyCount(true).
     */
    private int _propertyCount = -1;

    public GetSchema() {
    }

    @Override
    public Object getProperty(int index) {
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Always passes true, so callers of the public method get 0.
        return getPropertyCount(true);
    }

    /**
     * With false the cached value is returned unchanged: -1 if true was never passed, 0
     * afterwards.
     */
    protected int getPropertyCount(boolean countA) {
        if (countA) {
            _propertyCount = 0; // re-scan if this countA is true
        }
        return _propertyCount;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
    }

    @Override
    public void setProperty(int index, Object object) {
    }

    @Override
    public String toString() {
        return "GetSchema []";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof GetSchema)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return 1;
    }

    public static final String XML_TYPE_NAME = "GetSchema";

    public static final String XML_TYPE_NAMESPACE = "urn:sap-com:document:sap:soap:functions:mc-style";

}
