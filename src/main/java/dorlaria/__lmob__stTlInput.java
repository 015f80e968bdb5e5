/*
 * Carries one input entry as four strings (the box it belongs to, its name, its type and its
 * value) for ksoap2 SOAP serialization. Indexes 0 to 3 map to those fields in the same order in
 * getProperty, getPropertyInfo and setProperty, and getPropertyCount returns 4 so the serializer
 * visits each one. The box name uses the element name Boxname, the same name __lmob__stTlBox gives
 * its own box name. equals and hashCode cover all four fields with null-safe comparisons.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlInput implements KvmSerializable {
	private String boxname;
	private String name;
	private String type;
	private String value;

	public String getBoxname() {
		return boxname;
	}

	public void setBoxname(String boxname) {
		this.boxname = boxname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public Object getProperty(int index) {
		// Any index outside 0 to 3 returns null rather than throwing.
		switch (index) {
		case 0:
			return boxname;
		case 1:
			return name;
		case 2:
			return type;
		case 3:
			return value;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 4;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Boxname";
			// flags is 0 when the field is set and 1 when it is null, decided fresh on each call,
			// so it tracks the current value.
			info.flags = boxname != null ? 0 : 1;
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Name";
			info.flags = name != null ? 0 : 1;
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Type";
			info.flags = type != null ? 0 : 1;
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Value";
			info.flags = value != null ? 0 : 1;
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int index, Object propertyValue) {
		// Each case casts to String, so a non-String value throws ClassCastException; an unknown
		// index changes no field.
		switch (index) {
		case 0:
			boxname = (String) propertyValue;
			break;
		case 1:
			name = (String) propertyValue;
			break;
		case 2:
			type = (String) propertyValue;
			break;
		case 3:
			value = (String) propertyValue;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof __lmob__stTlInput))
			return false;
		__lmob__stTlInput other = (__lmob__stTlInput) obj;

		// XOR catches the case where exactly one side is null before String.equals is reached.
		if ((getBoxname() == null) ^ (other.getBoxname() == null)) {
			return false;
		}
		if (getBoxname() != null
				&& !getBoxname().equals(other.getBoxname())) {
			return false;
		}

		if ((getName() == null) ^ (other.getName() == null)) {
			return false;
		}
		if (getName() != null && !getName().equals(other.getName())) {
			return false;
		}

		if ((getType() == null) ^ (other.getType() == null)) {
			return false;
		}
		if (getType() != null && !getType().equals(other.getType())) {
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
		// Every step multiplies the running value by 32 before adding the next hash, so field
		// order matters; with every field null the steps give 32, 1024, 32768 and 1048576.
		int result = 31 + (getBoxname() != null ? getBoxname().hashCode() : 0) + 1;
		result = result + (result * 31 + (getName() != null ? getName().hashCode() : 0));
		result = result + (result * 31 + (getType() != null ? getType().hashCode() : 0));
		result = result + (result * 31 + (getValue() != null ? getValue().hashCode() : 0));
		return result;
	}

        @Override
	public String toString() {
		// Null fields appear as the text null in the output.
		return new StringBuffer().append("__lmob__stTlInput [").append("boxname = ")
				.append(getBoxname()).append(", ").append("name = ")
				.append(getName()).append(", ").append("type = ")
				.append(getType()).append(", ").append("value = ")
				.append(getValue()).append("]").toString();
	}
}
