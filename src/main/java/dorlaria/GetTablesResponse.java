/*
 * Carries one ItemTables property of type __m4s__isItemTableNameTab for ksoap2. getProperty,
 * getPropertyInfo and setProperty switch on index 0, the only property. Other indexes return null
 * or are ignored. equals, hashCode and toString depend on itemTables alone.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class GetTablesResponse implements KvmSerializable {

    private __m4s__isItemTableNameTab itemTables;

    public GetTablesResponse() {
    }

    public __m4s__isItemTableNameTab getItemTables() {
        return itemTables;
    }

    public void setItemTables(__m4s__isItemTableNameTab itemTables) {
        this.itemTables = itemTables;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return itemTables;
        }
        return null;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "ItemTables";
                // The class of a newly built __m4s__isItemTableNameTab becomes the declared type
                // for index 0.
                info.type = new __m4s__isItemTableNameTab().getClass();
                // flags is 1 while itemTables is null and 0 once it is set.
                info.flags = itemTables == null ? 1 : 0;
                break;
        }
    }

    @Override
    public void setProperty(int index, Object object) {
        switch (index) {
            case 0:
                // The cast throws ClassCastException for a value that is not a
                // __m4s__isItemTableNameTab.
                itemTables = (__m4s__isItemTableNameTab) object;
                break;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GetTablesResponse)) {
            return false;
        }

        GetTablesResponse other = (GetTablesResponse) obj;

        // False when exactly one side has itemTables; both null counts as equal.
        if (getItemTables() != null ^ other.getItemTables() != null) {
            return false;
        }
        if (getItemTables() != null && !getItemTables().equals(other.getItemTables())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // With no itemTables the hash is 31 + 0 + 1 = 32.
        return 31 + (getItemTables() == null ? 0 : getItemTables().hashCode()) + 1;
    }

    @Override
    public String toString() {
        return new StringBuffer("GetTablesResponse ").append("[").append("itemTables = ").append(getItemTables()).append("]").toString();
    }

    @Override
    public int getPropertyCount() {
        // Fixed at 1, matching the single index handled by the switch methods.
        return 1;
    }
}
