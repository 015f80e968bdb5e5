/*
 * Holds three nullable strings, field name, value and type, and exposes them to ksoap2 as
 * properties 0, 1 and 2, named "FieldName", "Value" and "Type". getProperty, getPropertyInfo and
 * setProperty each map the same index to the same field, and getPropertyCount returns 3, so the
 * four must change together. A null field is described with flags 1 instead of 0.
 * __m4s__isFieldResponceTab declares this class as the type of its list elements.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __m4s__isFieldResponce implements KvmSerializable {

    private String field_name = null;

    private String value = null;

    private String type = null;

    public __m4s__isFieldResponce(){
    }

    public String getFieldName() {
        return field_name;
    }

    public void setFieldName(String fieldName) {
        this.field_name = fieldName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * offset climbs by one per field, so id 0 gives field_name, 1 gives value and 2 gives type;
     * any other id, negative ones included, returns null.
     */
    public Object getProperty(int id) {
        int offset = 0;
        if (id == offset) {
            return field_name;
        }
        offset++;
        if (id == offset) {
            return value;
        }
        offset++;
        if (id == offset) {
            return type;
        }
        return null;
    }

    /**
     * Walks the same offsets as getProperty and returns at the first match; an id outside 0 to 2
     * leaves info as passed in. The table argument is not read here.
     */
    public void getPropertyInfo(int id, Hashtable t, PropertyInfo info) {
        int offset = 0;
        if (id == offset) {
            info.name = "FieldName";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = field_name != null ? 0 : 1;
            return;
        }
        offset++;
        if (id == offset) {
            info.name = "Value";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = value != null ? 0 : 1;
            return;
        }
        offset++;
        if (id == offset) {
            info.name = "Type";
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = type != null ? 0 : 1;
            return;
        }
    }

    /**
     * id 0 goes to field_name, 1 to value and 2 to type; other ids are ignored. Each value is cast
     * to String, so a non-String value for ids 0 to 2 throws ClassCastException. this.value is
     * required because the parameter shadows the field.
     */
    public void setProperty(int id, Object value) {
        int offset = 0;
        switch(id - offset) {
            case 0:
                field_name = (String)value;
                break;
            case 1:
                this.value = (String)value;
                break;
            case 2:
                type = (String)value;
                break;
        }
    }

    /**
     * Checks the three fields in order, each first by null-ness through XOR and then by
     * String.equals, so two records with every field null are equal.
     */
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof __m4s__isFieldResponce)) {
            return false;
        }
        final __m4s__isFieldResponce rhs = (__m4s__isFieldResponce)o;
        if ((getFieldName() != null) ^ (rhs.getFieldName() != null)) {
            return false;
        }
        if ((getFieldName() != null) && !getFieldName().equals(rhs.getFieldName())) {
            return false;
        }
        if ((getValue() != null) ^ (rhs.getValue() != null)) {
            return false;
        }
        if ((getValue() != null) && !getValue().equals(rhs.getValue())) {
            return false;
        }
        if ((getType() != null) ^ (rhs.getType() != null)) {
            return false;
        }
        if ((getType() != null) && !getType().equals(rhs.getType())) {
            return false;
        }
        return true;
    }
    
    /**
     * rc starts as 31 + hash(fieldName) + 1. Each later line works out to rc = 32 * rc + hash,
     * because rc is added to itself.
     */
    public int hashCode() {
        int rc = 31;
        
        rc += (getFieldName() == null ? 0 : getFieldName().hashCode()) + 1;
        
        // All null: 32 becomes 32 + 32 * 31 = 1024.
        rc += rc * 31 + (getValue() == null ? 0 : getValue().hashCode());
        
        // All null: 1024 becomes 32768; large string hashes wrap silently in int arithmetic.
        rc += rc * 31 + (getType() == null ? 0 : getType().hashCode());
        
        return rc;
    }
    
    public String toString() {
        StringBuffer out = new StringBuffer("__m4s__isFieldResponce [fieldName = ");
        out.append(getFieldName());
        out.append(", value = ");
        out.append(getValue());
        out.append(", type = ");
        out.append(getType());
        out.append("]");
        return out.toString();
    }

    /**
     * Has to equal the number of ids the three property methods handle, 0 through 2.
     */
    public int getPropertyCount() {
        return 3;
    }

}
