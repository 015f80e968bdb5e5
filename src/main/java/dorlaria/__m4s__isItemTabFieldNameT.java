/*
 * Keeps a Vector of strings that ksoap2 reads and writes as repeated item properties of string
 * type, with the element position as the index. Counting flags a reset, and the next
 * getPropertyInfo call clears this instance's entries in the caller's Hashtable before caching a
 * fresh count there. setProperty builds the list by appending one value per call.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __m4s__isItemTabFieldNameT implements KvmSerializable
{
    private Vector items;
    
	public Vector getItems() {
		return items;
	}
	public void setItems(Vector items) {
		this.items = items;
	}
    
    // get property value by index (needed by KvmSerializable)
    public Object getProperty(int paramInt) {
    	if(items == null) {
    		return null;
    	}
    	if(paramInt < items.size()) {
    		return items.elementAt(paramInt);
    	}
    	paramInt -= items.size(); 
        return null;
    }

    public int getPropertyCount() {
		_reset=true;
		int propertyCount = 0;
		// Unset counts as one slot so that an item entry with flag 1 is still described. An empty
		// vector gives zero.
		propertyCount += (items == null ? 1 : items.size());
		return propertyCount; 
	}
    
	private int getPropertyCount(Hashtable properties, String propertyNamePrefix, Vector propertyVector){
		// The key joins the class name, the identity hash and the prefix, for example class name +
		// 4711 + items. Only the first lookup after a purge measures the vector.
		String key = "__m4s__isItemTabFieldNameT"+System.identityHashCode(this)+propertyNamePrefix;
		Integer icount = null;
		if(properties.containsKey(key))
		{
			icount = (Integer)properties.get(key);
			return(icount.intValue());
		}
		icount = new Integer(propertyVector != null ? propertyVector.size() : 1);   
		properties.put(key,icount);
		return icount.intValue();
	}
	
    private boolean _reset=false;    
    public void getPropertyInfo(int paramInt, Hashtable properties, PropertyInfo paramPropertyInfo)
    {
			// The purge relies on getPropertyCount having been called first, because only that
			// call sets the flag.
			if(_reset){
				Enumeration e = properties.keys();
				String thiskey = "__m4s__isItemTabFieldNameT"+System.identityHashCode(this);
				while(e.hasMoreElements())
				{
					String key = (String)e.nextElement();
					if(key.startsWith(thiskey))properties.remove(key);				
				}
				_reset=false;
			}
			int count = 0;
			count += getPropertyCount(properties,"items",items);
			if(paramInt<count)
			{
				paramPropertyInfo.name = "item";
				// Unlike the other tables, elements here are described as plain strings.
				paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
				paramPropertyInfo.flags = (items == null ? 1 : 0);
				return;
			}
    }

    public void setProperty(int paramInt, Object paramObject)
    {
      switch(paramInt)
      {
        case 0:
          if(items == null) {
        	  items = new Vector();
          }
          // Nothing checks the value's type here, so any object is appended.
          items.addElement(paramObject);
          break;
      }
    }

    public boolean equals(Object that)
    {
        if (this == that)
            return true;
        if (!(that instanceof __m4s__isItemTabFieldNameT))
            return false;
        __m4s__isItemTabFieldNameT thatobj = (__m4s__isItemTabFieldNameT)that;
        if ((this.getItems() != null) ^ (thatobj.getItems() != null))
            return false;
        if (this.getItems() != null && !this.getItems().equals(thatobj.getItems()))
            return false;
        return true;
    }

    public int hashCode() {
    	// All-null items give 32, otherwise 32 plus the vector's element-based hash.
    	int result = 31 + (this.getItems() == null ? 0: this.getItems().hashCode()) + 1;
        return result;
    }

    public String toString()
    {
            StringBuffer buf = new StringBuffer();
            buf.append("__m4s__isItemTabFieldNameT [items = ").append(this.getItems()).append("]");
            return buf.toString();
    }

	
}
