/*
 * Wraps a Vector so that ksoap2 serializes every entry as a repeated element named item, one
 * property per entry. Calling getPropertyCount sets _reset. The next getPropertyInfo then drops
 * this instance's cached counts from the shared contextCache and caches the current size again.
 * Later indexes of the same pass reuse that cached count, so each pass should begin with
 * getPropertyCount. setProperty with index 0 appends, so deserialization builds the list one
 * element at a time.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__ttAction implements KvmSerializable
{
    // Local element item of type __lmob__stTlAction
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
     * The position maps straight onto the Vector. An index at or past its size returns null.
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
     * A null Vector counts as one slot, not zero. For example, 3 items give 3, an empty Vector
     * gives 0 and null gives 1.
     */
    public int getPropertyCount()
    {
        _reset = true;

        return ((this.items != null ? this.items.size() : 1) + (0));
    }

    /**
     * Set by getPropertyCount and cleared by the next getPropertyInfo, it marks the cached counts
     * as stale.
     */
    private boolean _reset = false;
    private int getPropertyCount(Hashtable contextCache, String pname, Vector vector)
    {
        // The key is the class name, then this instance's identityHashCode, then the property
        // name. This keeps counts of different instances apart in the shared table.
        String key = "__lmob__ttAction" + System.identityHashCode(this) + pname;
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
            String prefix = "__lmob__ttAction" + System.identityHashCode(this);
            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                if (key.startsWith(prefix))
                    contextCache.remove(key);
            }
            _reset = false;
        }

        // With offset 0 the relative index equals index. For 3 items, indexes 0 to 2 get info set
        // and index 3 leaves info unchanged.
        int offset = 0;
        int relativeIndex = index - offset;

        if (relativeIndex < getPropertyCount(contextCache, "items", this.items))
        {
            info.name = "item";
            info.type = new __lmob__stTlAction().getClass();
            // flags is 1 only in the single placeholder slot reported for a null Vector.
            info.flags = this.items != null ? 0 : 1;
        }
    }

    /**
     * Index 0 appends value and creates the Vector on first use; the value's type is not checked.
     * Other indexes are ignored.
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

        if (!(obj instanceof __lmob__ttAction)) {
            return false;
        }

        __lmob__ttAction rhs = (__lmob__ttAction) obj;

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
     * A null Vector hashes to 32, and an empty Vector hashes to 33 because the List hash of an
     * empty list is 1.
     */
    public int hashCode() {
        int prime = 31;

        return prime + (this.getItems() == null ? 0 :
                this.getItems().hashCode()) + 1;
    }

    public String toString() {
        return "__lmob__ttAction [items = "+items+"]";
    }

}
