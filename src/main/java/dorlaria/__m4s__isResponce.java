/*
 * Carries a response of three fields through ksoap2 as a KvmSerializable: a clear-cache string, an
 * item header and an item list wrapper. Positions 0, 1 and 2 map to those fields in that order in
 * getProperty, getPropertyInfo and setProperty. That mapping must stay aligned with the fixed
 * count of 3. equals, hashCode and toString go through the getters in the same order.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __m4s__isResponce implements KvmSerializable {
    private String clearCache;

    private __m4s__isItemHeaderResponce itemHeader;

    private __m4s__isItemResponceTab items;

    public String getClearCache() {
        return clearCache;
    }

    public void setClearCache(String value) {
        this.clearCache = value;
    }

    public __m4s__isItemHeaderResponce getItemHeader() {
        return itemHeader;
    }

    public void setItemHeader(__m4s__isItemHeaderResponce value) {
        this.itemHeader = value;
    }

    public __m4s__isItemResponceTab getItems() {
        return items;
    }

    public void setItems(__m4s__isItemResponceTab value) {
        this.items = value;
    }

    /**
     * count is compared before each increment, so 0 gives clearCache, 1 itemHeader and 2 items,
     * and any other index returns null.
     */
    public Object getProperty(int index) {
        int count = 0;

        if ( index == count++) {
            return this.clearCache;
        }

        if ( index == count++) {
            return this.itemHeader;
        }

        if ( index == count++) {
            return this.items;
        }
        return null;
    }

    /**
     * Fixed at 3 whatever the field values, so null fields are still listed and are only flagged
     * in getPropertyInfo.
     */
    public int getPropertyCount() {
        return 3;
    }

    /**
     * Sets name, type and flags for one position and returns at once. Namespace is left untouched,
     * and an index past 2 changes nothing.
     */
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {

        int count = 0;

        if (index == count++) {
            info.name = "ClearCache";
            info.type = PropertyInfo.STRING_CLASS;
            // Flags are 1 for a null field and 0 for a present one; the other two branches use the
            // same rule.
            info.flags = 0 | ( clearCache != null ? 0 : 1);

            return;
        }

        if (index == count++) {
            info.name = "ItemHeader";
            info.type = new __m4s__isItemHeaderResponce().getClass();
            info.flags = 0 | ( itemHeader != null ? 0 : 1);

            return;
        }

        if (index == count++) {
            info.name = "Items";
            // The type comes from the class of a new __m4s__isItemResponceTab, which therefore
            // needs a no-argument constructor.
            info.type = new __m4s__isItemResponceTab().getClass();
            info.flags = 0 | ( items != null ? 0 : 1);

            return;
        }
    }

    /**
     * Casts value to the type of the field at that position, so a mismatched type throws
     * ClassCastException. Null clears the field, and indexes past 2 are ignored.
     */
    public void setProperty(int index, Object value) {

        int count = 0;

        if (index == count++) {
            this.clearCache = (String) value;
            return;
        }
        if (index == count++) {
            this.itemHeader = (__m4s__isItemHeaderResponce) value;
            return;
        }
        if (index == count++) {
            this.items = (__m4s__isItemResponceTab) value;
            return;
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof __m4s__isResponce)) {
            return false;
        }
        __m4s__isResponce instance = (__m4s__isResponce) obj;
        // Every field pair fails on a one-sided null, passes on two nulls, and otherwise defers to
        // the field's own equals.
        if ((getClearCache() != null) ^ (instance.getClearCache() != null)) {
            return false;
        }
        if (getClearCache() != null) {
            if (!getClearCache().equals(instance.getClearCache())) {
                return false;
            }
        }
        if ((getItemHeader() != null) ^ (instance.getItemHeader() != null)) {
            return false;
        }
        if (getItemHeader() != null) {
            if (!getItemHeader().equals(instance.getItemHeader())) {
                return false;
            }
        }
        if ((getItems() != null) ^ (instance.getItems() != null)) {
            return false;
        }
        if (getItems() != null) {
            if (!getItems().equals(instance.getItems())) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // The first field adds its hash plus 1 to 31, and each later field then sets i to 32 * i +
        // h. With every field null the steps are 32, 1024 and 32768; big hashes wrap in int
        // arithmetic.
        int i = 31;
        i += (getClearCache() == null ? 0 : getClearCache().hashCode()) + 1;
        i += 31 * i + (getItemHeader() == null ? 0 : getItemHeader().hashCode());
        i += 31 * i + (getItems() == null ? 0 : getItems().hashCode());
        return i;
    }

    public String toString() {

        StringBuffer sb = new StringBuffer("__m4s__isResponce");
        sb.append(" [").append("clearCache = ").append(getClearCache()).append(", itemHeader = ").append(getItemHeader())
                .append(", items = ").append(getItems()).append("]");
        return sb.toString();
    }

}
