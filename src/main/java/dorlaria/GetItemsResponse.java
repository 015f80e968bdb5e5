/*
 * Carries one Responce property of type __m4s__isResponceTab for ksoap2 deserialization and
 * serialization. Index 0 is the only property that getProperty, getPropertyInfo and setProperty
 * handle; any other index yields null or is ignored. equals, hashCode and toString use just that
 * field.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class GetItemsResponse implements KvmSerializable {

    private __m4s__isResponceTab responce;

    public __m4s__isResponceTab getResponce() {
        return responce;
    }

    public void setResponce(__m4s__isResponceTab responce) {
        this.responce = responce;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return responce;
        }
        return null;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "Responce";
                // The class of a newly built __m4s__isResponceTab is given as the declared type
                // for index 0.
                info.type = new __m4s__isResponceTab().getClass();
                // flags is 1 while responce is null and 0 once it is set.
                info.flags = responce == null ? 1 : 0;
                break;
        }
    }

    @Override
    public void setProperty(int index, Object object) {
        switch (index) {
            case 0:
                // The cast throws ClassCastException for any value that is not a
                // __m4s__isResponceTab.
                responce = (__m4s__isResponceTab) object;
                break;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GetItemsResponse)) {
            return false;
        }

        GetItemsResponse other = (GetItemsResponse) obj;

        // False when exactly one responce is null; both null counts as equal.
        if (getResponce() != null ^ other.getResponce() != null) {
            return false;
        }
        if (getResponce() != null && !getResponce().equals(other.getResponce())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // With no responce the hash is 31 + 0 + 1 = 32.
        return 31 + (getResponce() == null ? 0 : getResponce().hashCode()) + 1;
    }

    @Override
    public String toString() {
        return new StringBuffer("GetItemsResponse ").append("[").append("responce = ").append(getResponce()).append("]").toString();
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }
}
