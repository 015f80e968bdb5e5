/*
 * Wraps a Vector whose entries ksoap2 serializes as repeated item elements, one property per
 * entry. A call to getPropertyCount sets _reset, so the next getPropertyInfo clears this
 * instance's cached counts from the shared contextCache before caching the current size. Calls for
 * later indexes in the same pass then read that cached size. When the Vector is null it is
 * reported as one slot, which getProperty answers with null and getPropertyInfo flags with 1.
 * Deserialization fills the Vector by repeated setProperty calls at index 0.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__ttInputbase implements KvmSerializable
{
    // Local element item of type __lmob__stInputbase
    private Vector items;

    public Vector getItems()
    {
        return this.items;
    }

    public void setItems(Vector value)
    {
        this.items = value;
    }

    /**
     * Returns null when the Vector is null or the index is at or past its size. Otherwise it
     * returns the entry at that position.
     */
    public Object getProperty(int index)
    {
        if (this.items != null && index < this.items.size())
        {
            return this.items.elementAt(index);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the size, or 1 for a null Vector. For example, 5 items give 5 and null gives 1.
     */
    public int getPropertyCount()
    {
        _reset = true;

        return ((this.items != null ? this.items.size() : 1) + (0));
    }

    /**
     * Signals that the cached counts belong to an earlier pass and must be cleared.
     */
    private boolean _reset = false;
    /**
     * Caches one count per instance and pname so that the indexes of one pass all see the same
     * size.
     */
    private int getPropertyCount(Hashtable contextCache, String pname, Vector vector)
    {
        String key = "__lmob__ttInputbase" + System.identityHashCode(this) + pname;
        if (contextCache.containsKey(key))
            return ((Integer)contextCache.get(key)).intValue();

        int count = (vector != null) ? vector.size() : 1;
        contextCache.put(key, new Integer(count));
        return count;
    }

    public void getPropertyInfo(int index, Hashtable contextCache, PropertyInfo info)
    {
        if (_reset)
        {
            // Drop the counts cached for this instance
            Enumeration keys = contextCache.keys();
            String prefix = "__lmob__ttInputbase" + System.identityHashCode(this);
            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                if (key.startsWith(prefix))
                    contextCache.remove(key);
            }
            _reset = false;
        }

        // With offset 0, index is compared directly. For 5 items, indexes 0 to 4 set info and
        // index 5 leaves it untouched.
        int offset = 0;
        int relativeIndex = index - offset;

        if (relativeIndex < getPropertyCount(contextCache, "items", this.items))
        {
            info.name = "item";
            info.type = new __lmob__stInputbase().getClass();
            // flags is 1 only when the Vector is null.
            info.flags = this.items != null ? 0 : 1;
        }
    }

    /**
     * Appends value on index 0 and creates the Vector on first use; other indexes are ignored
     * without error.
     */
    public void setProperty(int index, Object value)
    {
        switch(index)
        {
            case 0:
                if (this.items == null)
                {
                    this.items = new Vector();
                }
                this.items.addElement(value);
                break;

            default:
                break;
        }
    }

    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof __lmob__ttInputbase)) {
            return false;
        }

        __lmob__ttInputbase rhs = (__lmob__ttInputbase) obj;

        if( (this.getItems() != null) ^ (rhs.getItems() !=null)){
            return false;
        }
        if((this.getItems() != null) && !this.getItems().equals(rhs
                .getItems())){
            return false;
        }
        return true;
    }

    /**
     * A null Vector hashes to 32 and an empty one to 33, since an empty List hashes to 1.
     */
    public int hashCode() {
        int prime = 31;

        return prime + (this.getItems() == null ? 0 :
                this.getItems().hashCode()) + 1;
    }

    public String toString() {
        return "__lmob__ttInputbase [items = "+items+"]";
    }

}
