/*
 * Carries one Request property of type __m4s__isRequest for ksoap2 serialization. getProperty,
 * getPropertyInfo and setProperty all switch on index 0, the only property. Any other index
 * returns null or is ignored. equals and hashCode use just that field.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class GetItems implements KvmSerializable {

    private __m4s__isRequest request;

    public __m4s__isRequest getRequest() {
        return request;
    }

    public void setRequest(__m4s__isRequest request) {
        this.request = request;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return request;
        }
        return null;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "Request";
                // A new instance is built only to read its class, which becomes the declared type
                // for index 0.
                info.type = new __m4s__isRequest().getClass();
                // flags is 1 while request is null and 0 once it is set.
                info.flags = request == null ? 1 : 0;
                break;
        }
    }

    @Override
    public void setProperty(int index, Object object) {
        switch (index) {
            case 0:
                // The cast throws ClassCastException for a value that is not a __m4s__isRequest;
                // null is accepted.
                request = (__m4s__isRequest) object;
                break;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GetItems)) {
            return false;
        }

        GetItems other = (GetItems) obj;
        // False when exactly one request is null; two null requests count as equal.
        if (getRequest() != null ^ other.getRequest() != null) {
            return false;
        }
        if (getRequest() != null && !getRequest().equals(other.getRequest())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // A null request hashes to 31 + 0 + 1 = 32.
        int hash = 31 + (getRequest() == null ? 0 : getRequest().hashCode()) + 1;

        return hash;
    }

    @Override
    public String toString() {
        return new StringBuffer("GetItems ").append("[").append("request = ").append(getRequest()).append("]").toString();
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }
}
