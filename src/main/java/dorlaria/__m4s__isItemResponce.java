/*
 * Holds an item identifier, an action string and a nested isFieldResponceTab for ksoap2's
 * index-based KvmSerializable contract. The slots are ItemId at 0, Action at 1 and Fields at 2, in
 * the same order in every accessor. The nested table is handed out as an object, so its own
 * elements are described through its own KvmSerializable methods. equals and hashCode include the
 * nested table through its equals and hashCode.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __m4s__isItemResponce implements KvmSerializable
{
    private String itemId;
    private String action;
    private __m4s__isFieldResponceTab fields;
    
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public __m4s__isFieldResponceTab getFields() {
		return fields;
	}
	public void setFields(__m4s__isFieldResponceTab fields) {
		this.fields = fields;
	}
    
    // get property value by index (needed by KvmSerializable)
    public Object getProperty(int paramInt)
    { 
           // Index 0 is matched directly, 1 through i = paramInt - 1, and 2 after the decrement.
           // Anything else returns null.
           int i = paramInt - 1;
           switch (paramInt) {
           case 0: return this.itemId;
           }
           switch (i) {
           case 0: return this.action;
           }
           i--;
           switch (i)
           {
             case 0:
               return this.fields;
           }
           return null;
    }

    public int getPropertyCount() { return 3; } // count of properties

    public void getPropertyInfo(int paramInt, Hashtable paramHashtable, PropertyInfo paramPropertyInfo)
    {
            int i = paramInt - 1;
            switch(paramInt)
            {
            case 0:
              paramPropertyInfo.name = "ItemId";
              paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
              paramPropertyInfo.flags = (itemId == null ? 1 : 0);;
              return;
            }
            switch(i)
            {
            case 0:
              paramPropertyInfo.name = "Action";
              paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
              paramPropertyInfo.flags = (action == null ? 1 : 0);;
              return;
            }
            i--;
            switch(i)
            {
             case 0:
               paramPropertyInfo.name = "Fields";
               // The type is taken from a throwaway instance, which tells the serializer to treat
               // this slot as the nested table type.
               paramPropertyInfo.type = (new __m4s__isFieldResponceTab()).getClass();
               paramPropertyInfo.flags = (fields == null ? 1 : 0);;
               return;
            }
    }

    public void setProperty(int paramInt, Object paramObject)
    {
      switch(paramInt)
      {
        case 0:
          itemId = ((String)paramObject);
          break;
        case 1:
          action = ((String)paramObject); 
          break;  
        case 2:
          // A value of another type throws ClassCastException. Indexes outside 0 to 2 are silently
          // ignored.
          fields = ((__m4s__isFieldResponceTab)paramObject); 
          break;
      }
    }
    
    public boolean equals(Object that)
    {
        if (this == that)
            return true;
        if (!(that instanceof __m4s__isItemResponce))
            return false;
        __m4s__isItemResponce thatobj = (__m4s__isItemResponce)that;
        // Exclusive-or catches the case where only one side is null, before equals is called.
        if ((this.getItemId() != null) ^ (thatobj.getItemId() != null))
            return false;
        if (this.getItemId() != null && !this.getItemId().equals(thatobj.getItemId()))
            return false;
        if ((this.getAction() != null) ^ (thatobj.getAction() != null))
            return false;
        if (this.getAction() != null && !this.getAction().equals(thatobj.getAction()))
            return false;
        if ((this.getFields() != null) ^ (thatobj.getFields() != null))
        	return false;
        if (this.getFields() != null && !this.getFields().equals(thatobj.getFields()))
        	return false;
        return true;
    }

    public int hashCode() {
        // This amounts to result = 32 * result + fieldHash per field. For example, with all fields
        // null it goes 32, 1024, 32768.
        int result = 31 + (this.getItemId() == null ? 0: this.getItemId().hashCode()) + 1;
        result = result + (31*result + (this.getAction() == null ? 0: this.getAction().hashCode()));
        result = result + (31*result + (this.getFields() != null ? this.getFields().hashCode() : 0));
        return result;
    }

    public String toString()
    {
            StringBuffer buf = new StringBuffer();
            // The nested table prints through its own toString, and null fields print as null.
            buf.append("__m4s__isItemResponce [itemId = ").append(this.getItemId()).append(", action = ").append(this.getAction()).append(", fields = ").append(this.getFields()).append("]");
            return buf.toString();
    }

	
}
