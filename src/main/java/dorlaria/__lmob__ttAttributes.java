/*
 * Wraps a Vector so that ksoap2 serializes each entry as a repeated item element, one property per
 * entry. getPropertyCount raises _reset. The following getPropertyInfo clears this instance's
 * entries in the shared contextCache and stores the current size, which later indexes of the same
 * pass then reuse. Calling getPropertyCount before each pass is what keeps that cached count
 * fresh. Deserialization calls setProperty with index 0 once per element and appends each one.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__ttAttributes implements KvmSerializable
{
    // Local element item of type __lmob__stTlAttributes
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
     * Returns the entry at that position, or null when the index is at or beyond the size.
     */
    public Object getProperty(int index)
    {
        if (index < this.items.size())
        {
            return this.items.elementAt(index);
        }
        else
        {
            return null;
        }
    }

    /**
     * Reports the Vector size, or 1 when the Vector is null. For example, 2 items give 2 and null
     * gives 1.
     */
    public int getPropertyCount()
    {
        _reset = true;

        return ((this.items != null ? this.items.size() : 1) + (0));
    }

    /**
     * Marks that the counts cached in contextCache must be discarded on the next getPropertyInfo
     * call.
     */
    private boolean _reset = false;
    /**
     * Returns the cached count for this instance and pname if there is one. Otherwise it computes
     * the size, or 1 for null, and stores it for the rest of the pass.
     */
    private int getPropertyCount(Hashtable contextCache, String pname, Vector vector)
    {
        String key = "__lmob__ttAttributes" + System.identityHashCode(this) + pname;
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
            String prefix = "__lmob__ttAttributes" + System.identityHashCode(this);
            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                if (key.startsWith(prefix))
                    contextCache.remove(key);
            }
            _reset = false;
        }

        // The offset is 0, so index is used directly. For 2 items, indexes 0 and 1 fill info and
        // index 2 leaves it untouched.
        int offset = 0;
        int relativeIndex = index - offset;

        if (relativeIndex < getPropertyCount(contextCache, "items", this.items))
        {
            info.name = "item";
            info.type = new __lmob__stTlAttributes().getClass();
            // flags 1 marks the null placeholder slot and 0 a real entry.
            info.flags = this.items != null ? 0 : 1;
        }
    }

    /**
     * Each index 0 call appends value, creating the Vector first if it is null. Other indexes have
     * no effect.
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

        if (!(obj instanceof __lmob__ttAttributes)) {
            return false;
        }

        __lmob__ttAttributes rhs = (__lmob__ttAttributes) obj;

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
        return "__lmob__ttAttributes [items = "+items+"]";
    }

}
