/*
 * Wraps a Vector that ksoap2 serializes as repeated item elements, one property per entry.
 * getPropertyCount sets _reset, and the next getPropertyInfo clears this instance's cached counts
 * in contextCache and caches the current size for the rest of the pass. A null Vector is treated
 * as one slot. For that slot getProperty returns null and getPropertyInfo sets flags to 1, so the
 * two stay consistent. Deserialization appends through setProperty with index 0.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__ttInput implements KvmSerializable
{
    // Local element item of type __lmob__stTlInput
    private Vector items;

    /**
     * The generic return type is not enforced: setItems and setProperty store whatever Vector or
     * objects they are given.
     */
    public Vector<__lmob__stTlInput> getItems()
    {
        return this.items;
    }

    public void setItems(Vector value)
    {
        this.items = value;
    }

    /**
     * When the Vector is null, or the index is at or past its size, the result is null. This
     * covers index 0 of the single slot counted for a null Vector.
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
     * 3 items give 3, an empty Vector gives 0 and null gives 1.
     */
    public int getPropertyCount()
    {
        _reset = true;

        return ((this.items != null ? this.items.size() : 1) + (0));
    }

    /**
     * Raised by getPropertyCount and lowered by getPropertyInfo once it has cleared this
     * instance's cached counts.
     */
    private boolean _reset = false;
    /**
     * Looks up the count under class name, identityHashCode and pname. On a miss it stores the
     * size, or 1 for null.
     */
    private int getPropertyCount(Hashtable contextCache, String pname, Vector vector)
    {
        String key = "__lmob__ttInput" + System.identityHashCode(this) + pname;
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
            String prefix = "__lmob__ttInput" + System.identityHashCode(this);
            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                if (key.startsWith(prefix))
                    contextCache.remove(key);
            }
            _reset = false;
        }

        // The offset is 0, so index is compared directly with the cached count; indexes at or past
        // it leave info unchanged.
        int offset = 0;
        int relativeIndex = index - offset;

        if (relativeIndex < getPropertyCount(contextCache, "items", this.items))
        {
            info.name = "item";
            info.type = new __lmob__stTlInput().getClass();
            // 0 for a real entry, 1 for the null placeholder slot.
            info.flags = this.items != null ? 0 : 1;
        }
    }

    /**
     * Index 0 appends value after creating the Vector if needed. Any other index does nothing.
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

        if (!(obj instanceof __lmob__ttInput)) {
            return false;
        }

        __lmob__ttInput rhs = (__lmob__ttInput) obj;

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
     * A null Vector hashes to 32; an empty Vector hashes to 33 because an empty List hashes to 1.
     */
    public int hashCode() {
        int prime = 31;

        return prime + (this.getItems() == null ? 0 :
                this.getItems().hashCode()) + 1;
    }

    public String toString() {
        return "__lmob__ttInput [items = "+items+"]";
    }

}
