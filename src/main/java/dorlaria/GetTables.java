/*
 * Represents a call with no fields: it reports 0 properties, returns null for any index and
 * ignores set and info calls. Every GetTables equals every other one and hashes to 1, and toString
 * is a fixed string.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class GetTables implements KvmSerializable {

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Any GetTables passes, including a subclass, since there are no fields to compare.
        if (!(obj instanceof GetTables)) {
            return false;
        }

        return true;
    }

    @Override
    public Object getProperty(int index) {
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 0;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {

    }

    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public void setProperty(int index, Object object) {

    }

    @Override
    public String toString() {
        return "GetTables []";
    }
}
