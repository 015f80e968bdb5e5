/*
 * Holds a list of table schemas as a ksoap2 KvmSerializable array, exposing each element of items
 * as a repeated "item" property typed as __m4s__isItemTableSchema. A call to getPropertyCount sets
 * _reset. The next getPropertyInfo then clears this instance's entries from the shared hashtable
 * and caches, once, whether items was present; later indexes in the same pass reuse that answer.
 * setProperty grows the list one element at a time.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __m4s__isItemTableSchemaTab implements KvmSerializable {
    private Vector items;

    /**
     * Count saved by the last recount, or -1 when no recount has happened yet.
     */
    private int _propertyCount = -1;

    /**
     * True between a recount and the next getPropertyInfo call, which purges this object's cached
     * keys and then resets it.
     */
    private boolean _reset = false;

    public static final String XML_TYPE_NAMESPACE = "urn:sap-com:document:sap:soap:functions:mc-style";

    public static final String XML_TYPE_NAME = "_-m4s_-isItemTableSchemaTab";

    public Vector getItems() {
        return items;
    }

    public void setItems(Vector value) {
        this.items = value;
    }

    /**
     * Returns the element at that vector position. It gives null when the list is null or the
     * index is too large, and throws from elementAt for a negative index.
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
     * A recount stores items.size(), or 1 if items is null, and also arms the cache purge.
     * Example: a list of five schemas gives 5, while a null list gives 1.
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
     * The first lookup for a key stores whether dummy was non-null as a Boolean. Any later lookup
     * returns that stored value even if the field has changed since, until a reset clears it.
     */
    private boolean isSerializing(Hashtable hashtable, String value, Object dummy) {
        String key = "__m4s__isItemTableSchemaTab" + System.identityHashCode(this) + value;
        if (hashtable.containsKey(key)) {
            return ((Boolean) hashtable.get(key)).booleanValue();
        }
        boolean state = dummy != null ? true : false;
        hashtable.put(key, new Boolean(state));

        return state;
    }

    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        String key;
        // Removes each hashtable key that starts with this class name and identity hash, so no
        // presence answer from a previous pass survives.
        if (_reset) {
            Enumeration keys = hashtable.keys();
            key = "__m4s__isItemTableSchemaTab" + System.identityHashCode(this);
            while (keys.hasMoreElements()) {
                String curKey = (String) keys.nextElement();
                if (curKey.startsWith(key)) {
                    hashtable.remove(curKey);
                }
            }

            _reset = false;
        }

        // An index below items.size() (or below 1 when items was absent) gets described; any
        // larger index changes nothing in info.
        if (index < (isSerializing(hashtable, "items", items) ? items.size() : 1)) {
            info.name = "item";
            info.namespace = null;
            info.type = new __m4s__isItemTableSchema().getClass();
            // TRANSIENT is set only when the list is null.
            info.flags = items == null ? PropertyInfo.TRANSIENT : 0;
        }
    }

    /**
     * Calls with index 0 append value, creating the vector if it is still null; all other indexes
     * are ignored.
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

        if (!(obj instanceof __m4s__isItemTableSchemaTab)) {
            return false;
        }

        __m4s__isItemTableSchemaTab instance = (__m4s__isItemTableSchemaTab) obj;

        // Unequal when exactly one list is null; equal when both are null.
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
        // 31 plus the Vector hash plus 1, so a null list gives 32.
        int hashCode = 31;
        hashCode += (getItems() == null ? 0 : getItems().hashCode()) + 1;
        return hashCode;
    }

    public String toString() {

        StringBuffer buffer = new StringBuffer("__m4s__isItemTableSchemaTab");
        buffer.append(" [").append("items = ").append(getItems()).append("]");
        return buffer.toString();
    }

}
