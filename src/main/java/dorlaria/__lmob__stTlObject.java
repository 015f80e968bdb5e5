/*
 * Bundles a title and name with four nested values of types __lmob__ttLines, __lmob__ttAction,
 * __lmob__ttInput and __lmob__ttInputbase, and maps all six fields onto ksoap2 KvmSerializable
 * indexes 0 to 5. Indexes 0 and 1 are strings. Indexes 2 to 5 are typed in getPropertyInfo by the
 * runtime class of a freshly built instance of each nested type and are cast back to that type in
 * setProperty. For fields 2 to 5, equals, hashCode and toString delegate to the nested values' own
 * methods.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlObject implements KvmSerializable {
	private String title;
	private String name;
	private __lmob__ttLines lines;
	private __lmob__ttAction actions;
	/**
	 * Two distinct nested types: inputvalues is __lmob__ttInput under the wire name Inputvalues,
	 * while inputs is __lmob__ttInputbase under Inputs.
	 */
	private __lmob__ttInput inputvalues;
	private __lmob__ttInputbase inputs;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public __lmob__ttLines getLines() {
		return lines;
	}

	public void setLines(__lmob__ttLines lines) {
		this.lines = lines;
	}

	public __lmob__ttAction getActions() {
		return actions;
	}

	public void setActions(__lmob__ttAction actions) {
		this.actions = actions;
	}

	public __lmob__ttInput getInputvalues() {
		return inputvalues;
	}

	public void setInputvalues(__lmob__ttInput inputvalues) {
		this.inputvalues = inputvalues;
	}

	public __lmob__ttInputbase getInputs() {
		return inputs;
	}

	public void setInputs(__lmob__ttInputbase inputs) {
		this.inputs = inputs;
	}

	@Override
	public Object getProperty(int index) {
		// Any index outside 0 to 5 returns null.
		switch (index) {
		case 0:
			return title;
		case 1:
			return name;
		case 2:
			return lines;
		case 3:
			return actions;
		case 4:
			return inputvalues;
		case 5:
			return inputs;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must match the six cases in each switch; the serializer visits indexes 0 to 5.
		return 6;
	}

        @Override
        public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
            switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Title";
                info.flags = title != null ? 0 : 1;
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Name";
                info.flags = name != null ? 0 : 1;
                break;
            case 2:
                // A new instance is built on every call only to read its class, so the type is set
                // even when lines is null.
                info.type = new __lmob__ttLines().getClass();
                info.name = "Lines";
                info.flags = lines != null ? 0 : 1;
                break;
            case 3:
                info.type = new __lmob__ttAction().getClass();
                info.name = "Actions";
                info.flags = actions != null ? 0 : 1;
                break;
            case 4:
                // Index 4 must stay paired with __lmob__ttInput and index 5 with
                // __lmob__ttInputbase, matching the casts in setProperty; swapping them would make
                // deserialization throw ClassCastException.
                info.type = new __lmob__ttInput().getClass();
                info.name = "Inputvalues";
                info.flags = inputvalues != null ? 0 : 1;
                break;
            case 5:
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
			title = (String) propertyValue;
			break;
		case 1:
			name = (String) propertyValue;
			break;
		case 2:
			lines = (__lmob__ttLines) propertyValue;
			break;
		case 3:
			actions = (__lmob__ttAction) propertyValue;
			break;
		case 4:
			// Each case casts to its field's exact type, so a value of the wrong type throws
			// ClassCastException; unknown indexes leave every field unchanged.
			inputvalues = (__lmob__ttInput) propertyValue;
			break;
		case 5:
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
		if (!(obj instanceof __lmob__stTlObject))
			return false;
		__lmob__stTlObject other = (__lmob__stTlObject) obj;

		// XOR is true when exactly one side is null, so a null mismatch returns false before
		// equals is called.
		if ((getTitle() == null) ^ (other.getTitle() == null)) {
			return false;
		}
		if (getTitle() != null && !getTitle().equals(other.getTitle())) {
			return false;
		}

		if ((getName() == null) ^ (other.getName() == null)) {
			return false;
		}
		if (getName() != null && !getName().equals(other.getName())) {
			return false;
		}

		if ((getLines() == null) ^ (other.getLines() == null)) {
			return false;
		}
		if (getLines() != null && !getLines().equals(other.getLines())) {
			return false;
		}

		if ((getActions() == null) ^ (other.getActions() == null)) {
			return false;
		}
		if (getActions() != null && !getActions().equals(other.getActions())) {
			return false;
		}

		if ((getInputvalues() == null) ^ (other.getInputvalues() == null)) {
			return false;
		}
		if (getInputvalues() != null && !getInputvalues().equals(other.getInputvalues())) {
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
		// Each step multiplies the running value by 32 and adds the next hash; with all six fields
		// null the value is 32^6 = 2^30 = 1073741824, which still fits in an int.
		int result = 31 + (getTitle() != null ? getTitle().hashCode() : 0) + 1;
		result = result + (result * 31 + (getName() != null ? getName().hashCode() : 0));
		result = result + (result * 31 + (getLines() != null ? getLines().hashCode() : 0));
		result = result + (result * 31 + (getActions() != null ? getActions().hashCode() : 0));
		result = result + (result * 31 + (getInputvalues() != null ? getInputvalues().hashCode() : 0));
		result = result + (result * 31 + (getInputs() != null ? getInputs().hashCode() : 0));
		return result;
	}

	@Override
	public String toString() {
		// Nested fields print through their own toString, and null fields print as the text null.
		return new StringBuffer().append("__lmob__stTlObject [").append("title = ")
				.append(getTitle()).append(", ").append("name = ")
				.append(getName()).append(", ").append("lines = ")
				.append(getLines()).append(", ").append("actions = ")
				.append(getActions()).append(", ").append("inputvalues = ")
				.append(getInputvalues()).append(", ").append("inputs = ")
				.append(getInputs()).append("]").toString();
	}

}
