/*
 * Wraps one item header table as the single field of a ksoap2 KvmSerializable request. Position 0
 * is the only one handled by getProperty, getPropertyInfo and setProperty, which matches the fixed
 * count of 1. equals, hashCode and toString use only that field.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __m4s__isRequest implements KvmSerializable {
    private __m4s__isItemHeaderTab itemHeader;

    public __m4s__isItemHeaderTab getItemHeader() {
        return itemHeader;
    }

    public void setItemHeader(__m4s__isItemHeaderTab value) {
        this.itemHeader = value;
    }

    /**
     * Index 0 returns itemHeader, and every other index returns null.
     */
    public Object getProperty(int index) {
        int count = 0;

        if ( index == count++) {
            return this.itemHeader;
        }
        return null;
    }

    public int getPropertyCount() {
        return 1;
    }

    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {

        int count = 0;

        // Namespace is not set here, so it keeps whatever the caller put in info.
        if (index == count++) {
            info.name = "ItemHeader";
            // The type comes from a new instance's class, which needs __m4s__isItemHeaderTab to
            // have a no-argument constructor.
            info.type = new __m4s__isItemHeaderTab().getClass();
            // Flags become 1 when itemHeader is null and 0 otherwise.
            info.flags = 0 | ( itemHeader == null ? 1 : 0);

            return;
        }
    }

    /**
     * Index 0 casts value to __m4s__isItemHeaderTab, so any other type throws ClassCastException;
     * other indexes have no effect.
     */
    public void setProperty(int index, Object value) {

        int count = 0;

        if (index == count++) {
            this.itemHeader = (__m4s__isItemHeaderTab) value;
            return;
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof __m4s__isRequest)) {
            return false;
        }
        __m4s__isRequest instance = (__m4s__isRequest) obj;
        // Unequal if only one header is null; two null headers are equal.
        if ((getItemHeader() != null) ^ (instance.getItemHeader() != null)) {
            return false;
        }
        if (getItemHeader() != null) {
            if (!getItemHeader().equals(instance.getItemHeader())) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // A null header gives 31 + 0 + 1 = 32.
        int i = 31;
        i += (getItemHeader() == null ? 0 : getItemHeader().hashCode()) + 1;
        return i;
    }

    public String toString() {

        StringBuffer sb = new StringBuffer("__m4s__isRequest");
        sb.append(" [").append("itemHeader = ").append(getItemHeader()).append("]");
        return sb.toString();
    }

}
