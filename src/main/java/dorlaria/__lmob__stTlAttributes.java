/*
 * Holds three strings (an object name, an attribute name and a value) and exposes them to ksoap2
 * SOAP serialization through the KvmSerializable index protocol. The serializer asks
 * getPropertyCount how many slots there are. It then calls getPropertyInfo together with
 * getProperty when writing, or setProperty when reading, for each index from 0 to 2, so all four
 * methods must share the same index-to-field mapping. equals and hashCode compare the same three
 * fields, and two nulls count as equal.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlAttributes implements KvmSerializable
{
    private String objectname;
    private String attributename;
    private String value;
    public String getObjectname() {
		return objectname;
	}
	public void setObjectname(String objectName) {
		this.objectname = objectName;
	}
	public String getAttributename() {
		return attributename;
	}
	public void setAttributename(String attributeName) {
		this.attributename = attributeName;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
    
    @Override
    public Object getProperty(int index)
    {
        // Indexes outside 0 to 2 fall through to null, which is the same value an unset field
        // yields.
        switch(index)
        {
            case 0:
                return objectname;
            case 1:
                return attributename;
            case 2:
                return value;
        }
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        // Must equal the number of cases in the switch statements; a larger count would make the
        // serializer ask for indexes that getPropertyInfo leaves undescribed.
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch(index)
        {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                // The wire element names are these capitalised strings, not the Java field names;
                // flags is 0 when the field holds a value and 1 when it is null.
                info.name = "Objectname";
                info.flags = objectname!=null? 0 : 1;
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Attributename";
                info.flags = attributename!=null? 0 : 1;
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Value";
                info.flags = value!=null? 0 : 1;
                break;
            default:break;
        }
    }

    @Override
    public void setProperty(int index, Object propertyValue)
    {
        switch(index)
        {
            case 0:
                // A value that is not a String throws ClassCastException here; null is accepted
                // and clears the field.
                objectname = (String)propertyValue;
                break;
            case 1:
                attributename = (String)propertyValue;
                break;
            case 2:
                value = (String)propertyValue;
                break;
            default:
                break;
        }
    }

    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof __lmob__stTlAttributes))
			return false;
		__lmob__stTlAttributes other = (__lmob__stTlAttributes) obj;

		// XOR is true when exactly one side is null, so a null mismatch is rejected before the
		// next line calls equals on a non-null value.
		if ((getObjectname() == null) ^ (other.getObjectname() == null)) {
			return false;
		}
		if (getObjectname() != null && !getObjectname().equals(other.getObjectname())) {
			return false;
		}
		
		if ((getAttributename() == null) ^ (other.getAttributename() == null)) {
			return false;
		}
		if (getAttributename() != null && !getAttributename().equals(other.getAttributename())) {
			return false;
		}
		
		if ((getValue() == null) ^ (other.getValue() == null)) {
			return false;
		}
		if (getValue() != null && !getValue().equals(other.getValue())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Each later step works out to result*32 plus the field hash, since result + result*31 =
		// 32*result; with every field null this gives 31+0+1 = 32, then 1024, then 32768, and
		// large hashes wrap around in int arithmetic.
		int result = 31 + (getObjectname() != null ? getObjectname().hashCode() : 0) + 1;
		result = result + (result * 31 + (getAttributename() != null ? getAttributename().hashCode() : 0));
		result = result + (result * 31 + (getValue() != null ? getValue().hashCode() : 0));
		return result;
	}

	@Override
	public String toString() {
		// Null fields print as the text null, because StringBuffer.append renders a null String
		// that way.
		return new StringBuffer().append("__lmob__stTlAttributes [").append("objectname = ").append(getObjectname()).append(", ").
				append("attributename = ").append(getAttributename()).append(", ").append("value = ")
				.append(getValue()).append("]").toString();
	}
}
