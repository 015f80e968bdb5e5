/*
 * Wraps a list of strings as a ksoap2 KvmSerializable array whose elements are written as repeated
 * "item" properties of string type. getPropertyCount raises _reset. The next getPropertyInfo then
 * purges this instance's keys from the shared hashtable and caches the element count once under a
 * per-instance key, so later indexes in the same pass reuse it. setProperty rebuilds the list one
 * element at a time, and equals, hashCode and toString look only at items.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __m4s__isItemTableNameTab implements KvmSerializable {
    private Vector items;

    /**
     * Raised by getPropertyCount and lowered after getPropertyInfo has removed this object's
     * cached count.
     */
    private boolean _reset = false;

    public Vector getItems() {
        return items;
    }

    public void setItems(Vector value) {
        this.items = value;
    }

    public Object getProperty(int index) {
        if (items == null) {
            return null;
        }
        if (index < items.size()) {
            return items.elementAt(index);
        } else {
            items.size();
            return null;
        }
    }

    /**
     * Returns items.size(), or 1 for a null list. No count is stored between calls here.
     */
    public int getPropertyCount() {
        int count = 1;
        this._reset = true;

        count = items != null ? items.size() : count;

        return count;
    }

    /**
     * The count is cached as an Integer under the class name, identity hash and field name. The
     * first call stores dummy.size(), or 1 when dummy is null. Example: with two strings it caches
     * 2, so indexes 0 and 1 receive info and index 2 does not.
     */
    private int getPropertyCount(Hashtable hashtable, String value, Vector dummy) {
        String key = "__m4s__isItemTableNameTab" + System.identityHashCode(this) + value;
        if (hashtable.containsKey(key)) {
            return ((Integer) hashtable.get(key)).intValue();
        }
        int count = dummy != null ? dummy.size() : 1;
        hashtable.put(key, new Integer(count));
        return count;
    }

    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        String key;
        // This local copy hides the field of the same name; the field itself is cleared once the
        // purge is done.
        boolean _reset = this._reset;
        if (_reset) {
            Enumeration keys = hashtable.keys();
            key = "__m4s__isItemTableNameTab" + System.identityHashCode(this);
            while (keys.hasMoreElements()) {
                String curKey = (String) keys.nextElement();
                if (curKey.startsWith(key)) {
                    hashtable.remove(curKey);
                }
            }

            this._reset = false;
        }

        if (index < getPropertyCount(hashtable, "items", items)) {
            info.name = "item";
            info.type = PropertyInfo.STRING_CLASS;
            // The flag is 1 for a null list and 0 for a present one.
            info.flags = items == null ? 1 : 0;
        }
    }

    /**
     * Each call with index 0 appends a string and creates the vector first when needed; calls with
     * other indexes are dropped.
     */
    public void setProperty(int index, Object value) {
        if (index == 0) {
            if (items == null) {
                items = new Vector();
            }
            items.addElement(value);
        }
    }

    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        if (!(obj instanceof __m4s__isItemTableNameTab)) {
            return false;
        }

        __m4s__isItemTableNameTab instance = (__m4s__isItemTableNameTab) obj;

        if ((getItems() != null) ^ (instance.getItems() != null)) {
            return false;
        }
        if (getItems() != null) {
                if (!getItems().equals(instance.getItems()))
                {
                    return false;
                }
        }
        return true;
    }

    public int hashCode() {
                // A null list yields 32; any other list yields its Vector hash plus 32.
                return 31 + (getItems() == null ? 0 : getItems().hashCode()) + 1;
    }

    public String toString() {

        StringBuffer buffer = new StringBuffer("__m4s__isItemTableNameTab");
        buffer.append(" [").append("items = ").append(getItems()).append("]");
        return buffer.toString();
    }

}
