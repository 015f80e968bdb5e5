/*
 * Pairs a box name with a nested __lmob__ttInputbase value and exposes both to ksoap2
 * serialization as indexes 0 and 1. The string is typed as STRING_CLASS and the nested value by
 * its runtime class. equals and hashCode hand the second field to that nested class's own equals
 * and hashCode.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlBox implements KvmSerializable {
	private String boxname;
	private __lmob__ttInputbase inputs;

	public String getBoxname() {
		return boxname;
	}

	public void setBoxname(String boxName) {
		this.boxname = boxName;
	}

	public __lmob__ttInputbase getInputs() {
		return inputs;
	}

	public void setInputs(__lmob__ttInputbase inputs) {
		this.inputs = inputs;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return boxname;
		case 1:
			return inputs;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Boxname";
			info.flags = boxname != null ? 0 : 1;
			break;
		case 1:
			// The type comes from a fresh __lmob__ttInputbase built on every call rather than from
			// the field, so it is set even when inputs is null.
			info.type = new __lmob__ttInputbase().getClass();
			info.name = "Inputs";
			info.flags = inputs != null ? 0 : 1;
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int index, Object propertyValue) {
		switch (index) {
		case 0:
			boxname = (String) propertyValue;
			break;
		case 1:
			// Any value that is not an __lmob__ttInputbase throws ClassCastException; indexes
			// other than 0 and 1 leave both fields unchanged.
			inputs = (__lmob__ttInputbase) propertyValue;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof __lmob__stTlBox))
			return false;
		__lmob__stTlBox other = (__lmob__stTlBox) obj;

		if ((getBoxname() == null) ^ (other.getBoxname() == null)) {
			return false;
		}
		if (getBoxname() != null && !getBoxname().equals(other.getBoxname())) {
			return false;
		}

		if ((getInputs() == null) ^ (other.getInputs() == null)) {
			return false;
		}
		if (getInputs() != null && !getInputs().equals(other.getInputs())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 31 + (getBoxname() != null ? getBoxname().hashCode() : 0) + 1;
		// The same result*32 + hash step as in the sibling classes; with both fields null the
		// result is 32, then 1024.
		result = result + (result * 31 + (getInputs() != null ? getInputs().hashCode() : 0));
		return result;
	}

	@Override
	public String toString() {
		return new StringBuffer().append("__lmob__stTlBox [").append("boxname = ").append(getBoxname()).append(", ")
				.append("inputs = ").append(getInputs()).append("]").toString();
	}

}
