/*
 * Holds a list of index entries as a ksoap2 KvmSerializable array, where each element of items is
 * exposed as a repeated "item" property typed as __m4s__isItemTabIndexes. getPropertyCount must
 * run before getPropertyInfo because it raises _reset. The next getPropertyInfo call then removes
 * this instance's cached entries from the shared hashtable and caches, once, whether items was
 * present. setProperty builds the list one element at a time, and equals, hashCode and toString
 * all read through getItems.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __m4s__isItemTabIndexesTab implements KvmSerializable {
    private Vector items;

    /**
     * Last count worked out by getPropertyCount(boolean); it stays -1 until a recount runs.
     */
    private int _propertyCount = -1;

    /**
     * Raised by every recount and lowered by getPropertyInfo once it has purged this object's
     * keys, so a presence answer cached in an earlier pass is not reused.
     */
    private boolean _reset = false;

    public static final String XML_TYPE_NAMESPACE = "urn:sap-com:document:sap:soap:functions:mc-style";

    public static final String XML_TYPE_NAME = "_-m4s_-isItemTabIndexesTab";

    public Vector getItems() {
        return items;
    }

    public void setItems(Vector value) {
        this.items = value;
    }

    /**
     * The index maps straight to a vector position. A null list, or an index at or past size,
     * gives null, and a negative index makes elementAt throw.
     */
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

    public int getPropertyCount() {
        return getPropertyCount(true);
    }

    /**
     * A recount returns items.size(), or 1 when items is null, so a null list still reports one
     * slot. With recount false the stored value comes back, which is -1 if no recount ever ran.
     * Example: three items give 3 and an empty vector gives 0.
     */
    protected int getPropertyCount(boolean recount) {
        if (recount) {
            _propertyCount = 1;
            _reset = true;

            _propertyCount = items != null ? items.size() : _propertyCount;
        }
        return _propertyCount;
    }

    /**
     * The key joins the class name, this object's identity hash and the field name. The first call
     * stores whether dummy was non-null, and later calls return that stored answer until a reset
     * purges it.
     */
    private boolean isSerializing(Hashtable hashtable, String value, Object dummy) {
        String key = "__m4s__isItemTabIndexesTab" + System.identityHashCode(this) + value;
        if (hashtable.containsKey(key)) {
            return ((Boolean) hashtable.get(key)).booleanValue();
        }
        boolean state = dummy != null ? true : false;
        hashtable.put(key, new Boolean(state));

        return state;
    }

    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        String key;
        // Drops every key that starts with the class name plus identity hash, which covers each
        // key isSerializing stored for this object.
        if (_reset) {
            Enumeration keys = hashtable.keys();
            key = "__m4s__isItemTabIndexesTab" + System.identityHashCode(this);
            while (keys.hasMoreElements()) {
                String curKey = (String) keys.nextElement();
                if (curKey.startsWith(key)) {
                    hashtable.remove(curKey);
                }
            }

            _reset = false;
        }

        // The bound is items.size() when items was present at caching time, and 1 otherwise; an
        // index past the bound leaves info untouched.
        if (index < (isSerializing(hashtable, "items", items) ? items.size() : 1)) {
            info.name = "item";
            info.namespace = null;
            info.type = new __m4s__isItemTabIndexes().getClass();
            // A null list is marked TRANSIENT; a present list gets no flags.
            info.flags = items == null ? PropertyInfo.TRANSIENT : 0;
        }
    }

    /**
     * Only index 0 is handled: each such call appends value and creates the vector on first use,
     * while any other index is ignored.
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

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof __m4s__isItemTabIndexesTab)) {
            return false;
        }

        __m4s__isItemTabIndexesTab instance = (__m4s__isItemTabIndexesTab) obj;

        // The XOR is true when exactly one side is null; two null lists count as equal.
        if ((getItems() != null)^(instance.getItems() != null)) {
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
        // A null list gives 31 + 0 + 1 = 32; otherwise the result is the Vector's own hash plus
        // 32, which may wrap in int arithmetic.
        int hashCode = 31;
        hashCode += (getItems() == null ? 0 : getItems().hashCode()) + 1;
        return hashCode;
    }

    public String toString() {

        StringBuffer buffer = new StringBuffer("__m4s__isItemTabIndexesTab");
        buffer.append(" [").append("items = ").append(getItems()).append("]");
        return buffer.toString();
    }

}
