/*
 * Describes one table index for ksoap2's KvmSerializable contract. It holds a name, a hash string
 * and a nested isItemTabFieldNameT list of column names, in slots 0, 1 and 2. getPropertyCount
 * records the slot count in _propertyCount as a side effect, and the protected overload can read
 * it back without resetting it. getPropertyInfo fully resets namespace and flags for each slot it
 * describes, and setProperty fills the slots by the same indexes. equals, hashCode and toString
 * cover all three values, with the column list included through its own methods.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __m4s__isItemTabIndexes implements KvmSerializable
{
	/**
	 * This is the XML type name and namespace of this structure, exposed as public constants.
	 */
	public static final String XML_TYPE_NAME = "_-m4s_-isItemTabIndexes";
	public static final String XML_TYPE_NAMESPACE = "urn:sap-com:document:sap:soap:functions:mc-style";
	/**
	 * This stays -1 until getPropertyCount(true) first runs, and then holds 3.
	 */
	private int _propertyCount=-1;
	
    private String tableIndexName;
    private String tableIndexColumnsHash;
    private __m4s__isItemTabFieldNameT tableIndexColumns;
    
	public String getTableIndexName() {
		return tableIndexName;
	}
	public void setTableIndexName(String tableIndexName) {
		this.tableIndexName = tableIndexName;
	}
	public String getTableIndexColumnsHash() {
		return tableIndexColumnsHash;
	}
	public void setTableIndexColumnsHash(String tableIndexColumnsHash) {
		this.tableIndexColumnsHash = tableIndexColumnsHash;
	}
	public __m4s__isItemTabFieldNameT getTableIndexColumns() {
		return tableIndexColumns;
	}
	public void setTableIndexColumns(__m4s__isItemTabFieldNameT tableIndexColumns) {
		this.tableIndexColumns = tableIndexColumns;
	}
    
    // get property value by index (needed by KvmSerializable)
    public Object getProperty(int paramInt)
    { 
           // Slot 0 matches paramInt directly, slot 1 matches i = paramInt - 1, and slot 2 matches
           // after the decrement. Any other index yields null.
           int i = paramInt - 1;
           switch (paramInt) {
           case 0: return this.tableIndexName;
           }
           switch (i) {
           case 0: return this.tableIndexColumnsHash;
           }
           i--;
           switch (i)
           {
             case 0:
               return this.tableIndexColumns;
           }
           return null;
    }

    public int getPropertyCount() { return getPropertyCount(true); } // count of properties

    protected int getPropertyCount(boolean defaultValue) { 
    	// With true, 3 is stored and returned. With false, the stored value is returned, which is
    	// -1 if no true call has happened yet.
    	return defaultValue ? (_propertyCount = 3) : _propertyCount; // count of properties
    }
    
    public void getPropertyInfo(int paramInt, Hashtable paramHashtable, PropertyInfo paramPropertyInfo)
    {
            int i = paramInt - 1;
            switch(paramInt)
            {
            case 0:
              paramPropertyInfo.name = "TableIndexName";
              // namespace and flags are assigned before the OR, so nothing already held by the
              // passed PropertyInfo carries into this slot. The result is 1 for a null value and 0
              // otherwise.
              paramPropertyInfo.namespace = null;
              paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
              paramPropertyInfo.flags = 0;
              paramPropertyInfo.flags|= (tableIndexName != null ? 0 : 1);;
              return;
            }
            switch(i)
            {
            case 0:
              paramPropertyInfo.name = "TableIndexColumnsHash";
              paramPropertyInfo.namespace = null;
              paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
              paramPropertyInfo.flags = 0;
              paramPropertyInfo.flags|= (tableIndexColumnsHash != null ? 0 : 1);;
              return;
            }
            i--;
            switch(i)
            {
             case 0:
               paramPropertyInfo.name = "TableIndexColumns";
               paramPropertyInfo.namespace = null;
               // The column list slot is typed from a new isItemTabFieldNameT instance, so it is
               // serialized as that nested list type.
               paramPropertyInfo.type = (new __m4s__isItemTabFieldNameT()).getClass();
               paramPropertyInfo.flags = 0;
               paramPropertyInfo.flags|= (tableIndexColumns != null ? 0 : 1);;
               return;
            }
    }

    public void setProperty(int paramInt, Object paramObject)
    {
      switch(paramInt)
      {
        case 0:
          tableIndexName = ((String)paramObject);
          break;
        case 1:
          tableIndexColumnsHash = ((String)paramObject); 
          break;  
        case 2:
          // The casts throw ClassCastException on a mismatched type. Indexes outside 0 to 2 change
          // nothing.
          tableIndexColumns = ((__m4s__isItemTabFieldNameT)paramObject); 
          break;
      }
    }
    
    public boolean equals(Object that)
    {
        if (this == that)
            return true;
        if (!(that instanceof __m4s__isItemTabIndexes))
            return false;
        __m4s__isItemTabIndexes thatobj = (__m4s__isItemTabIndexes)that;
        // Exclusive-or rejects a pair where only one side is null, and the following line compares
        // only when both are set.
        if ((this.getTableIndexName() != null) ^ (thatobj.getTableIndexName() != null))
            return false;
        if (this.getTableIndexName() != null && !this.getTableIndexName().equals(thatobj.getTableIndexName()))
            return false;
        if ((this.getTableIndexColumnsHash() != null) ^ (thatobj.getTableIndexColumnsHash() != null))
            return false;
        if (this.getTableIndexColumnsHash() != null && !this.getTableIndexColumnsHash().equals(thatobj.getTableIndexColumnsHash()))
            return false;
        if ((this.getTableIndexColumns() != null) ^ (thatobj.getTableIndexColumns() != null))
        	return false;
        if (this.getTableIndexColumns() != null && !this.getTableIndexColumns().equals(thatobj.getTableIndexColumns()))
        	return false;
        return true;
    }

    public int hashCode() {
        // Each field step equals result = 32 * result + fieldHash with int overflow. All-null
        // fields give 32, 1024 and then 32768.
        int result = 31 + (this.getTableIndexName() == null ? 0: this.getTableIndexName().hashCode()) + 1;
        result = result + (31*result + (this.getTableIndexColumnsHash() == null ? 0: this.getTableIndexColumnsHash().hashCode()));
        result = result + (31*result + (this.getTableIndexColumns() != null ? this.getTableIndexColumns().hashCode() : 0));
        return result;
    }

    public String toString()
    {
            StringBuffer buf = new StringBuffer();
            // A null field appends as null, and the column list prints via its own toString.
            buf.append("__m4s__isItemTabIndexes [tableIndexName = ").append(this.getTableIndexName()).append(", tableIndexColumnsHash = ").append(this.getTableIndexColumnsHash()).append(", tableIndexColumns = ").append(this.getTableIndexColumns()).append("]");
            return buf.toString();
    }

	
}
