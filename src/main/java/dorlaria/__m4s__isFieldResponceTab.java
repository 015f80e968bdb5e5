/*
 * Carries a Vector of __m4s__isFieldResponce records, each holding a field name, value and type,
 * and lets ksoap2 write them as repeated "item" elements and read them back. A write pass starts
 * with getPropertyCount(), which raises __reset. The next getPropertyInfo then removes this
 * instance's keys from the shared Hashtable and caches the list size under class name, identity
 * hash and "items". On reading, each parsed record is appended through setProperty(0, ...).
 * equals, hashCode and toString use getItems().
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __m4s__isFieldResponceTab implements KvmSerializable {

    /**
     * List of records; null until setItems or the first setProperty(0, ...) creates it.
     */
    private Vector items;

    /**
     * True between a getPropertyCount() call and the purge done by the next getPropertyInfo.
     */
    private boolean __reset = false;

    public __m4s__isFieldResponceTab(){
    }

    public Vector getItems() {
        return items;
    }

    public void setItems(Vector items) {
        this.items = items;
    }

    /**
     * Returns the record at index while index is below the size; past the end it returns null.
     */
    public Object getProperty(int index) {
        if (index < items.size()) {
            return items.elementAt(index);
        }
        index = index - items.size();
        return null;
    }

    /**
     * Returns the number of records, or 1 when items is null, so a null list is described as one
     * slot with flags 1. The __reset it sets forces getPropertyInfo to drop the previous pass's
     * cached count.
     */
    public int getPropertyCount() {
        __reset = true;
        int cnt = 1;
        if (items != null) {
            cnt = items.size();
        } else {
            cnt += 0;
        }
        return cnt;
    }

    /**
     * The cache key joins class name, identity hash and element name. The first lookup in a pass
     * stores the size, or 1 for a null Vector, and later lookups reuse it even if records are
     * added in between.
     */
    private int getPropertyCount(final Hashtable $cycleDetectionTable, final String $elementName, final Vector $elemValue) {
        String unqualifiedKey = "__m4s__isFieldResponceTab" + System.identityHashCode( __m4s__isFieldResponceTab.this) + $elementName;
        if ($cycleDetectionTable.containsKey(unqualifiedKey)) {
            return (Integer)$cycleDetectionTable.get(unqualifiedKey);
        }
        int count = 1;
        if ($elemValue != null) {
            count = $elemValue.size();
        } else {
            count = 1;
        }
        $cycleDetectionTable.put(unqualifiedKey, new Integer(count));
        return count;
    }

    public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) {
        // Drop the counts cached for this instance once a new serialization pass has started
        if (__reset) {
			for (final Enumeration iter = table.keys(); iter.hasMoreElements();) {
				final String key = (String) iter.nextElement();
				if (key.startsWith("__m4s__isFieldResponceTab" + System.identityHashCode(__m4s__isFieldResponceTab.this))) {
					table.remove(key);
				}
			}
			__reset = false;
		}
        // Only indexes below the cached count are described, each as an "item" of the record
        // class; with five records, index 5 leaves info unchanged.
        if (index < getPropertyCount(table, "items", items)) {
            info.name = "item";
            // A new record is built only to obtain its Class.
            info.type = new __m4s__isFieldResponce().getClass();
            info.flags = items == null ? 1 : 0;
        }
    }

    /**
     * Appends the parsed record for index 0, creating the Vector on first use; other indexes are
     * ignored.
     */
    public void setProperty(int index, Object value) {
        if (index == 0) {
            if (items == null) {
                items = new Vector();
            }
            items.addElement(value);
        }
    }

    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof __m4s__isFieldResponceTab)) {
            return false;
        }
        final __m4s__isFieldResponceTab rhs = (__m4s__isFieldResponceTab)o;
        // Exactly one null list means unequal; two null lists are equal, and two non-null lists
        // are compared element by element.
        if ((getItems() != null) ^ (rhs.getItems() != null)) {
            return false;
        }
        if ((getItems() != null) && !getItems().equals(rhs.getItems())) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int rc = 31;
        final int c = 1;

        // Null items hash to 32 and an empty Vector to 33; otherwise it is 32 plus the Vector
        // hash.
        rc += (getItems() == null ? 0 : getItems().hashCode()) + c;

        return rc;
    }

    public String toString() {
        StringBuffer out = new StringBuffer("__m4s__isFieldResponceTab [items = ");
        out.append(getItems());
        out.append("]");
        return out.toString();
    }

}
