/*
 * Holds three string values that are exchanged through ksoap2's KvmSerializable contract, which
 * addresses properties by a zero-based index. getPropertyCount reports three slots,
 * getPropertyInfo names and types each slot, getProperty reads a slot and setProperty writes one.
 * All four use the same order: ItemTable is 0, LastChangedId is 1 and HasMoreEntries is 2. equals,
 * hashCode and toString work on those same three values.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __m4s__isItemHeaderResponce implements KvmSerializable
{
    private String itemTable;
    private String lastChangedId;
    private String hasMoreEntries;
    
	public String getItemTable() {
		return itemTable;
	}
	public void setItemTable(String itemTable) {
		this.itemTable = itemTable;
	}
	public String getLastChangedId() {
		return lastChangedId;
	}
	public void setLastChangedId(String lastChangedId) {
		this.lastChangedId = lastChangedId;
	}
	public String getHasMoreEntries() {
		return hasMoreEntries;
	}
	public void setHasMoreEntries(String hasMoreEntries) {
		this.hasMoreEntries = hasMoreEntries;
	}
    
    // get property value by index (needed by KvmSerializable)
    public Object getProperty(int paramInt)
    { 
           // The index is matched against a shrinking offset. paramInt itself matches 0, i matches
           // when paramInt is 1, and after the decrement i matches when paramInt is 2. Any other
           // index, negative ones included, falls through to null.
           int i = paramInt - 1;
           switch (paramInt) {
           case 0: return this.itemTable;
           }
           switch (i) {
           case 0: return this.lastChangedId;
           }
           i--;
           switch (i)
           {
             case 0:
               return this.hasMoreEntries;
           }
           return null;
    }

    public int getPropertyCount() { return 3; } // count of properties

    public void getPropertyInfo(int paramInt, Hashtable paramHashtable, PropertyInfo paramPropertyInfo)
    {
            // This uses the same stepped dispatch as getProperty, so slot numbers must stay
            // aligned between the two methods. An index above 2 leaves the PropertyInfo untouched.
            int i = paramInt - 1;
            switch(paramInt)
            {
            case 0:
              paramPropertyInfo.name = "ItemTable";
              paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
              // flags is 1 while the value is null and 0 once it is set, so it reflects the
              // contents at the moment of each request.
              paramPropertyInfo.flags = (itemTable == null ? 1 : 0);;
              return;
            }
            switch(i)
            {
            case 0:
              paramPropertyInfo.name = "LastChangedId";
              paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
              paramPropertyInfo.flags = (lastChangedId == null ? 1 : 0);;
              return;
            }
            i--;
            switch(i)
            {
             case 0:
               paramPropertyInfo.name = "HasMoreEntries";
               paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
               paramPropertyInfo.flags = (hasMoreEntries == null ? 1 : 0);;
               return;
            }
    }

    public void setProperty(int paramInt, Object paramObject)
    {
      // Each value is cast to String, so a non-String argument throws ClassCastException. Indexes
      // other than 0 to 2 are ignored.
      switch(paramInt)
      {
        case 0:
          itemTable = ((String)paramObject);
          break;
        case 1:
          lastChangedId = ((String)paramObject); 
          break;  
        case 2:
          hasMoreEntries = ((String)paramObject); 
          break;
      }
    }
    
    public boolean equals(Object that)
    {
        if (this == that)
            return true;
        if (!(that instanceof __m4s__isItemHeaderResponce))
            return false;
        __m4s__isItemHeaderResponce thatobj = (__m4s__isItemHeaderResponce)that;
        // The exclusive-or is true when exactly one side is null. That settles inequality before
        // equals could be called on a null value.
        if ((this.getItemTable() != null) ^ (thatobj.getItemTable() != null))
            return false;
        if (this.getItemTable() != null && !this.getItemTable().equals(thatobj.getItemTable()))
            return false;
        if ((this.getLastChangedId() != null) ^ (thatobj.getLastChangedId() != null))
            return false;
        if (this.getLastChangedId() != null && !this.getLastChangedId().equals(thatobj.getLastChangedId()))
            return false;
        if ((this.getHasMoreEntries() != null) ^ (thatobj.getHasMoreEntries() != null))
        	return false;
        if (this.getHasMoreEntries() != null && !this.getHasMoreEntries().equals(thatobj.getHasMoreEntries()))
        	return false;
        return true;
    }

    public int hashCode() {
        // Each step amounts to result = 32 * result + fieldHash, with int wrap-around. With all
        // fields null the result runs 32, then 1024, then 32768.
        int result = 31 + (this.getItemTable() == null ? 0: this.getItemTable().hashCode()) + 1;
        result = result + (31*result + (this.getLastChangedId() == null ? 0: this.getLastChangedId().hashCode()));
        result = result + (31*result + (this.getHasMoreEntries() != null ? this.getHasMoreEntries().hashCode() : 0));
        return result;
    }

    public String toString()
    {
            StringBuffer buf = new StringBuffer();
            buf.append("__m4s__isItemHeaderResponce [itemTable = ").append(this.getItemTable()).append(", lastChangedId = ").append(this.getLastChangedId()).append(", hasMoreEntries = ").append(this.getHasMoreEntries()).append("]");
            return buf.toString();
    }

	
}
