/*
 * Describes one line entry with seven fields: link page name and id, display text, style, a nested
 * __lmob__ttAction value, and two further strings for the new-entry marker and profile name, all
 * exchanged through ksoap2 KvmSerializable. Index 4 is the only complex slot. getPropertyInfo
 * types it with the runtime class of __lmob__ttAction, and setProperty casts incoming values to
 * that class. The index order 0 to 6 is shared by the three switch methods and getPropertyCount,
 * and equals and hashCode walk the same seven fields in the same order.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlLine implements KvmSerializable
{
    private String linkpagename;
    private String linkpageid;
    private String text;
    private String style;
    private __lmob__ttAction actions;
    /**
     * Held as a String, not a boolean, so whatever text arrives is stored unchanged and compared
     * with String.equals.
     */
    private String lineisnewentry;
    private String lineprofilename;
	public String getLinkpagename() {
		return linkpagename;
	}
	public void setLinkpagename(String linkPageName) {
		this.linkpagename = linkPageName;
	}
	public String getLinkpageid() {
		return linkpageid;
	}
	public void setLinkpageid(String linkPageId) {
		this.linkpageid = linkPageId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public __lmob__ttAction getActions() {
		return actions;
	}
	public void setActions(__lmob__ttAction actions) {
		this.actions = actions;
	}
	public String getLineisnewentry() {
		return lineisnewentry;
	}
	public void setLineisnewentry(String lineisnewentry) {
		this.lineisnewentry = lineisnewentry;
	}
	public String getLineprofilename() {
		return lineprofilename;
	}
	public void setLineprofilename(String lineprofilename) {
		this.lineprofilename = lineprofilename;
	}
	
    @Override
    public Object getProperty(int index)
    {
        // An index outside 0 to 6 returns null.
        switch(index)
        {
            case 0:
                return linkpagename;
            case 1:
                return linkpageid;
            case 2:
                return text;
            case 3:
                return style;
            case 4:
                return actions;
            case 5:
                return lineisnewentry;
            case 6:
                return lineprofilename;                
        }
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        // Must stay equal to the seven cases below; adding a field means extending all three
        // switch statements and this count together.
        return 7;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch(index)
        {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Linkpagename";
                info.flags = linkpagename!=null? 0 : 1;
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Linkpageid";
                info.flags = linkpageid!=null? 0 : 1;
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Text";
                info.flags = text!=null? 0 : 1;
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Style";
                info.flags = style!=null? 0 : 1;
                break;
            case 4:
                // The type comes from a new __lmob__ttAction built on each call, so it is filled
                // in even when actions is null.
                info.type = new __lmob__ttAction().getClass();
                info.name = "Actions";
                info.flags = actions!=null? 0 : 1;
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Lineisnewentry";
                // flags is 0 when the field is set and 1 when it is null, matching the other six
                // slots.
                info.flags = lineisnewentry!=null? 0 : 1;
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Lineprofilename";
                info.flags = lineprofilename!=null? 0 : 1;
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
                linkpagename = (String)propertyValue;
                break;
            case 1:
                linkpageid = (String)propertyValue;
                break;
            case 2:
                text = (String)propertyValue;
                break;
            case 3:
                style = (String)propertyValue;
                break;
            case 4:
                // A value that is not an __lmob__ttAction throws ClassCastException; the six
                // string cases below and above cast to String the same way.
                actions = (__lmob__ttAction)propertyValue;
                break;
            case 5:
                lineisnewentry = (String)propertyValue;
                break;
            case 6:
                lineprofilename = (String)propertyValue;
                break; 
           // Unknown indexes are ignored, so no field changes.
           default:
                break;
        }
    }

    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof __lmob__stTlLine))
			return false;
		__lmob__stTlLine other = (__lmob__stTlLine) obj;

		// XOR is true when exactly one side is null, which rejects a null mismatch before equals
		// is called on the non-null value.
		if ((getLinkpagename() == null) ^ (other.getLinkpagename() == null)) {
			return false;
		}
		// The extra parentheses do not change the test; it matches the shape of the other six
		// field checks.
		if ((getLinkpagename() != null && !getLinkpagename().equals(other.getLinkpagename()))) {
			return false;
		}

		if ((getLinkpageid() == null) ^ (other.getLinkpageid() == null)) {
			return false;
		}
		if (getLinkpageid() != null && !getLinkpageid().equals(other.getLinkpageid())) {
			return false;
		}

		if ((getText() == null) ^ (other.getText() == null)) {
			return false;
		}
		if (getText() != null && !getText().equals(other.getText())) {
			return false;
		}

		if ((getStyle() == null) ^ (other.getStyle() == null)) {
			return false;
		}
		if (getStyle() != null && !getStyle().equals(other.getStyle())) {
			return false;
		}

		if ((getActions() == null) ^ (other.getActions() == null)) {
			return false;
		}
		// Equality of the nested actions depends on __lmob__ttAction.equals, not on this class.
		if (getActions() != null && !getActions().equals(other.getActions())) {
			return false;
		}

		if ((getLineisnewentry() == null) ^ (other.getLineisnewentry() == null)) {
			return false;
		}
		if (getLineisnewentry() != null && !getLineisnewentry().equals(other.getLineisnewentry())) {
			return false;
		}

		if ((getLineprofilename() == null) ^ (other.getLineprofilename() == null)) {
			return false;
		}
		if (getLineprofilename() != null && !getLineprofilename().equals(other.getLineprofilename())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// The running value is multiplied by 32 before each later field hash is added; with all
		// seven fields null the value is 32^7 = 2^35, which wraps in 32-bit int arithmetic to 0,
		// so an all-null line hashes to 0.
		int result = 31 + (getLinkpagename() != null ? getLinkpagename().hashCode() : 0) + 1;
		result = result + (result * 31 + (getLinkpageid() != null ? getLinkpageid().hashCode() : 0));
		result = result + (result * 31 + (getText() != null ? getText().hashCode() : 0));
		result = result + (result * 31 + (getStyle() != null ? getStyle().hashCode() : 0));
		// The actions contribution comes from __lmob__ttAction.hashCode, which keeps hashCode
		// consistent with the equals check above only as far as that class keeps its own pair
		// consistent.
		result = result + (result * 31 + (getActions() != null ? getActions().hashCode() : 0));
		result = result + (result * 31 + (getLineisnewentry() != null ? getLineisnewentry().hashCode() : 0));
		result = result + (result * 31 + (getLineprofilename() != null ? getLineprofilename().hashCode() : 0));
		return result;
	}

	@Override
	public String toString() {
		// The actions part is rendered by __lmob__ttAction.toString, and null fields print as the
		// text null.
		return new StringBuffer().append("__lmob__stTlLine [")
				.append("linkpagename = ").append(getLinkpagename()).append(", ").append("linkpageid = ").append(getLinkpageid()).append(", ")
				.append("text = ").append(getText()).append(", ").append("style = ").append(getStyle()).append(", ")
				.append("actions = ").append(getActions()).append(", ").append("lineisnewentry = ").append(getLineisnewentry()).append(", ")
				.append("lineprofilename = ").append(getLineprofilename()).append("]").toString();
	}

}
