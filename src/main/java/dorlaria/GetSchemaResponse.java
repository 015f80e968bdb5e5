/*
 * Carries one Tables property of type __m4s__isItemTableSchemaTab for ksoap2. getProperty,
 * getPropertyInfo and setProperty handle only index 0; any other index yields null or is ignored.
 * The property count is served through a cached field that the public getPropertyCount resets to 1
 * on every call. equals, hashCode and toString depend on the tables field alone.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class GetSchemaResponse implements KvmSerializable {

    /**
     * Starts at -1 and is only changed by getPropertyCount(true).
     */
    private int _propertyCount = -1;
    private __m4s__isItemTableSchemaTab tables;

    public GetSchemaResponse() {
    }

    public __m4s__isItemTableSchemaTab getTables() {
        return tables;
    }

    public void setTables(__m4s__isItemTableSchemaTab tables) {
        this.tables = tables;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return tables;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return getPropertyCount(true);
    }

    /**
     * The public getPropertyCount passes true, which sets the count to 1 and returns it. With
     * false the cached value comes back unchanged, which is -1 if true was never passed.
     */
    protected int getPropertyCount(boolean countA) {
        if (countA) {
            _propertyCount = 1; // re-scan if this countA is true
        }
        return _propertyCount;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "Tables";
                // No namespace is given for the Tables element.
                info.namespace = null;
                info.type = new __m4s__isItemTableSchemaTab().getClass();
                info.flags = 0;
                // flags starts at 0 and ORs in 1 only while tables is null, so the result is 1 or
                // 0.
                info.flags = info.flags | (tables == null ? 1 : 0);
                break;
        }
    }

    @Override
    public void setProperty(int index, Object object) {
        switch (index) {
            case 0:
                // The cast throws ClassCastException for a value that is not a
                // __m4s__isItemTableSchemaTab.
                tables = (__m4s__isItemTableSchemaTab) object;
                break;
        }
    }

    @Override
    public String toString() {
        return new StringBuffer("GetSchemaResponse ").append("[").append("tables = ").append(getTables()).append("]").toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof GetSchemaResponse)) {
            return false;
        }
        GetSchemaResponse other = (GetSchemaResponse) obj;

        // False when exactly one side has tables; both null counts as equal.
        if (getTables() != null ^ other.getTables() != null) {
            return false;
        }
        if (getTables() != null && !getTables().equals(other.getTables())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // With no tables the hash is 31 + 0 + 1 = 32.
        int hash = 31 + (getTables() == null ? 0 : getTables().hashCode()) + 1;

        return hash;
    }

    public static final String XML_TYPE_NAME = "GetSchemaResponse";

    public static final String XML_TYPE_NAMESPACE = "urn:sap-com:document:sap:soap:functions:mc-style";

}
