/*
 * Wraps a Vector whose entries ksoap2 serializes one per property as repeated item elements.
 * getPropertyCount sets _reset. The next getPropertyInfo then removes this instance's counts from
 * the shared contextCache and caches the current size under a key made of the class name,
 * identityHashCode and property name. Subsequent indexes reuse that count, so a pass must start
 * with getPropertyCount to see the current size. setProperty with index 0 appends, which is how
 * incoming elements accumulate.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__ttBox implements KvmSerializable
{
    // Local element item of type __lmob__stTlBox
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
     * Maps position to Vector entry and returns null for an index at or past the size.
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
     * A null Vector is reported as a single slot, so 4 items give 4, an empty Vector gives 0 and
     * null gives 1.
     */
    public int getPropertyCount()
    {
        _reset = true;

        return ((this.items != null ? this.items.size() : 1) + (0));
    }

    /**
     * True between a getPropertyCount call and the next getPropertyInfo call, when cached counts
     * are out of date.
     */
    private boolean _reset = false;
    /**
     * Memoizes the count per instance and property in contextCache, computing the size (or 1 for
     * null) only on a miss.
     */
    private int getPropertyCount(Hashtable contextCache, String pname, Vector vector)
    {
        String key = "__lmob__ttBox" + System.identityHashCode(this) + pname;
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
            String prefix = "__lmob__ttBox" + System.identityHashCode(this);
            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                if (key.startsWith(prefix))
                    contextCache.remove(key);
            }
            _reset = false;
        }

        // The relative index equals index because the offset is 0. With 4 items, indexes 0 to 3
        // set info and index 4 leaves it as passed.
        int offset = 0;
        int relativeIndex = index - offset;

        if (relativeIndex < getPropertyCount(contextCache, "items", this.items))
        {
            info.name = "item";
            info.type = new __lmob__stTlBox().getClass();
            // flags is 1 only for the placeholder slot of a null Vector.
            info.flags = this.items != null ? 0 : 1;
        }
    }

    /**
     * Appends on index 0, creating the Vector lazily. The value is stored without a type check,
     * and other indexes are ignored.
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

        if (!(obj instanceof __lmob__ttBox)) {
            return false;
        }

        __lmob__ttBox rhs = (__lmob__ttBox) obj;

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
     * A null Vector hashes to 32 and an empty Vector to 33, since the hash of an empty List is 1.
     */
    public int hashCode() {
        int prime = 31;

        return prime + (this.getItems() == null ? 0 :
                this.getItems().hashCode()) + 1;
    }

    public String toString() {
        return "__lmob__ttBox [items = "+items+"]";
    }

}
