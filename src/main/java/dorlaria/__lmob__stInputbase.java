/*
 * Describes one input as a ksoap2 KvmSerializable value: strings inputname, label and type, an
 * Integer sortorder and a nested items object, which the SOAP serializer reads and writes through
 * numeric indices. The index order is 0 inputname, 1 label, 2 sortorder, 3 type, 4 items, which is
 * not the order in which the fields are declared. getPropertyCount, getPropertyInfo, getProperty
 * and setProperty must agree on it, and equals, hashCode and toString follow the index order
 * rather than the declaration order.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * SAP SOAP Functions.
 * <p>Java class for __lmob__stInputbase complex type.
 */
public class __lmob__stInputbase implements KvmSerializable {
    
    private String inputname;
    /**
     * Declared second but exposed as index 4; the switches, not the declaration order, decide its
     * index.
     */
    private __lmob__ttSelect items;
    private String label;
    private Integer sortorder;
    private String type;

    /**
     * Leaves all five fields null, so each index reports flag 1 until it is set.
     */
    public __lmob__stInputbase() {
        super();
    } //__lmob__stInputbase

    /**
     * @see __lmob__stInputbase
     */
    public String getInputname() {
        return this.inputname;
    } //getInputname

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__stInputbase
     */
    public void setInputname(String value) {
        this.inputname = value;
    } //setInputname

    /**
     * @see __lmob__stInputbase
     */
    public String getLabel() {
        return this.label;
    } //getLabel

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__stInputbase
     */
    public void setLabel(String value) {
        this.label = value;
    } //setLabel

    /**
     * @see __lmob__stInputbase
     */
    public Integer getSortorder() {
        return this.sortorder;
    } //getSortorder

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__stInputbase
     */
    public void setSortorder(Integer value) {
        this.sortorder = value;
    } //setSortorder

    /**
     * @see __lmob__stInputbase
     */
    public String getType() {
        return this.type;
    } //getType

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__stInputbase
     */
    public void setType(String value) {
        this.type = value;
    } //setType

    /**
     * @see __lmob__stInputbase
     */
    public __lmob__ttSelect getItems() {
        return this.items;
    } //getItems

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__stInputbase
     */
    public void setItems(__lmob__ttSelect value) {
        this.items = value;
    } //setItems

    /**
     * Returns the field at an index in the 0 to 4 range, or null outside it; an unset field is
     * also null.
     */
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex) {
        case 0:
            return this.inputname;

        case 1:
            return this.label;

        case 2:
            return this.sortorder;

        case 3:
            return this.type;

        case 4:
            return this.items;
        }

        return null;
    }

    /**
     * Sets the name, type and flag for one index, and leaves propertyInfo unchanged outside 0 to
     * 4. The flag is 0 for a non-null field and 1 for null.
     */
    public void getPropertyInfo(int propertyIndex,
        Hashtable arg1,
        PropertyInfo propertyInfo) {
        switch (propertyIndex) {
        case 0:
            propertyInfo.name = "Inputname";
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.flags = (this.inputname != null) ? 0 : 1;

            break;

        case 1:
            propertyInfo.name = "Label";
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.flags = (this.label != null) ? 0 : 1;

            break;

        case 2:
            propertyInfo.name = "Sortorder";
            // sortorder is a boxed Integer, so it can be null, and it is described by ksoap2's
            // Integer class constant.
            propertyInfo.type = PropertyInfo.INTEGER_CLASS;
            propertyInfo.flags = (this.sortorder != null) ? 0 : 1;

            break;

        case 3:
            propertyInfo.name = "Type";
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.flags = (this.type != null) ? 0 : 1;

            break;

        case 4:
            propertyInfo.name = "Items";
            // A new instance is made only to get its class, equal to __lmob__ttSelect.class, which
            // needs that type's no-argument constructor.
            propertyInfo.type = new __lmob__ttSelect().getClass();
            propertyInfo.flags = (this.items != null) ? 0 : 1;

            break;
        }
    }

    /**
     * Casts and assigns by index. Index 2 requires an Integer, index 4 the nested items type and
     * the rest a String, or ClassCastException is thrown; null passes, and an index outside 0 to 4
     * is ignored.
     */
    public void setProperty(int propertyIndex, Object obj) {
        switch (propertyIndex) {
        case 0:
            this.inputname = (String) obj;

            break;

        case 1:
            this.label = (String) obj;

            break;

        case 2:
            this.sortorder = (Integer) obj;

            break;

        case 3:
            this.type = (String) obj;

            break;

        case 4:
            this.items = (__lmob__ttSelect) obj;

            break;
        }
    }

    /**
     * Walks the fields in index order and returns false at the first one that differs. The XOR
     * line rejects a one-sided null, so equals is reached only with both sides non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof __lmob__stInputbase))
            return false;

        if ((getInputname() != null) ^ (((__lmob__stInputbase)obj).getInputname() != null))
            return false;

        if ((getInputname() != null) &&
                !getInputname().equals(((__lmob__stInputbase)obj).getInputname()))
            return false;

        if ((getLabel() != null) ^ (((__lmob__stInputbase)obj).getLabel() != null))
            return false;

        if ((getLabel() != null) && !getLabel().equals(((__lmob__stInputbase)obj).getLabel()))
            return false;

        if ((getSortorder() != null) ^ (((__lmob__stInputbase)obj).getSortorder() != null))
            return false;

        if ((getSortorder() != null) && !getSortorder().equals(((__lmob__stInputbase)obj).getSortorder()))
            return false;

        if ((getType() != null) ^ (((__lmob__stInputbase)obj).getType() != null))
            return false;

        if ((getType() != null) && !getType().equals(((__lmob__stInputbase)obj).getType()))
            return false;

        if ((getItems() != null) ^ (((__lmob__stInputbase)obj).getItems() != null))
            return false;

        if ((getItems() != null) && !getItems().equals(((__lmob__stInputbase)obj).getItems()))
            return false;

        return true;
    } //equals

    /**
     * Every step is 32 * result plus a hash, and Integer's hash is its value. For example,
     * sortorder 5 with the rest null gives 32, 1024, 32768 + 5 = 32773, 1048736, 33559552.
     */
    @Override
    public int hashCode() {
        int result = 31 + ((this.getInputname() == null) ? 0 : this.getInputname().hashCode()) + 1;
        result = result + (result * 31) + ((this.getLabel() == null) ? 0 : this.getLabel().hashCode());
        result = result + (result * 31) + ((this.getSortorder() == null) ? 0 : this.getSortorder().hashCode());
        result = result + (result * 31) + ((this.getType() == null) ? 0 : this.getType().hashCode());
        result = result + (result * 31) + ((this.getItems() == null) ? 0 : this.getItems().hashCode());

        return result;
    } //hashCode

    @Override
    public String toString() {
        // Null fields come out as "null" in the text.
        StringBuffer str = new StringBuffer("__lmob__stInputbase [inputname = ");
        str.append(getInputname() + ", label = " + getLabel() + ", sortorder = " + getSortorder() +
            ", type = " + getType() + ", items = " + getItems());
        str.append("]");

        return str.toString();
    } //toString

    /**
     * Five, one for each index from 0 to 4.
     */
    @Override
    public int getPropertyCount() {
        return 5;
    }
}
