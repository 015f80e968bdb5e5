/*
 * Holds two nullable strings, an item table and a last-changed id, and exposes them to ksoap2 as
 * properties 0 and 1, named "ItemTable" and "LastChangedId". getProperty, getPropertyInfo and
 * setProperty all use the same index order, and getPropertyCount reports 2, so adding a field
 * means editing all four. A null field is described with flags 1 and a set one with flags 0.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __m4s__isItemHeader implements KvmSerializable {

    private String itemTable = null;

    private String lastChangedId = null;

    public __m4s__isItemHeader(){
    }

    public String getItemTable() {
        return itemTable;
    }

    public void setItemTable(String itemTable) {
        this.itemTable = itemTable;
    }

    public String getLastChangedId() {
        return lastChangedId;
    }

    public void setLastChangedId(String lastChangedId) {
        this.lastChangedId = lastChangedId;
    }

    /**
     * Index 0 returns itemTable and 1 returns lastChangedId; any other id gives null.
     */
    public Object getProperty(int id) {
        int offset = 0;
        if (id == offset) {
            return itemTable;
        }
        offset++;
        if (id == offset) {
            return lastChangedId;
        }
        return null;
    }

    /**
     * Returns right after filling info for id 0 or 1; other ids leave info unchanged. The
     * Hashtable is not used.
     */
    public void getPropertyInfo(int id, Hashtable t, PropertyInfo info) {
        int offset = 0;
        if (id == offset) {
            info.name = "ItemTable";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = itemTable != null ? 0 : 1;
            return;
        }
        offset++;
        if (id == offset) {
            info.name = "LastChangedId";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = lastChangedId != null ? 0 : 1;
            return;
        }
    }

    /**
     * Casts the value to String, so a value of another type for id 0 or 1 throws
     * ClassCastException; ids beyond 1 are ignored.
     */
    public void setProperty(int id, Object value) {
        int offset = 0;
        switch(id - offset) {
            case 0:
                itemTable = (String)value;
                break;
            case 1:
                lastChangedId = (String)value;
                break;
        }
    }

    /**
     * For each field in turn, a mismatch in null-ness or in String.equals returns false; two
     * headers with both fields null are equal.
     */
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof __m4s__isItemHeader)) {
            return false;
        }
        final __m4s__isItemHeader rhs = (__m4s__isItemHeader)o;
        if ((getItemTable() != null) ^ (rhs.getItemTable() != null)) {
            return false;
        }
        if ((getItemTable() != null) && !getItemTable().equals(rhs.getItemTable())) {
            return false;
        }
        if ((getLastChangedId() != null) ^ (rhs.getLastChangedId() != null)) {
            return false;
        }
        if ((getLastChangedId() != null) && !getLastChangedId().equals(rhs.getLastChangedId())) {
            return false;
        }
        return true;
    }
    
    /**
     * Computes 31 + hash(itemTable) + 1, then adds rc * 31 plus hash(lastChangedId), which is rc =
     * 32 * rc + h.
     */
    public int hashCode() {
        int rc = 31;
        
        rc += (getItemTable() == null ? 0 : getItemTable().hashCode()) + 1;
        
        // Both null: 32 becomes 32 + 992 = 1024; large hashes wrap around in int.
        rc += rc * 31 + (getLastChangedId() == null ? 0 : getLastChangedId().hashCode());
        
        return rc;
    }
    
    public String toString() {
        StringBuffer out = new StringBuffer("__m4s__isItemHeader [itemTable = ");
        out.append(getItemTable());
        out.append(", lastChangedId = ");
        out.append(getLastChangedId());
        out.append("]");
        return out.toString();
    }

    /**
     * Must equal the number of ids handled by the property methods, 0 and 1.
     */
    public int getPropertyCount() {
        return 2;
    }

}
