/*
 * Carries one action as a ksoap2 KvmSerializable value: four strings, actionname, title, type and
 * target, plus a nested contact object, which the SOAP serializer reads and writes by index.
 * Indices run 0 actionname, 1 title, 2 type, 3 target, 4 contact, which differs from the field
 * declaration order. getPropertyCount, getPropertyInfo, getProperty and setProperty must keep that
 * mapping identical, and equals, hashCode and toString follow it as well.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * SAP SOAP Functions.
 * <p>Java class for __lmob__stTlAction complex type.
 */
public class __lmob__stTlAction implements KvmSerializable {
    
    private String actionname;
    /**
     * Declared second yet served as index 4, the last property; target and title likewise sit at
     * indices 3 and 1, not in declaration order.
     */
    private __lmob__stContact contact;
    private String target;
    private String title;
    private String type;

    /**
     * All five fields start null, so every index reports flag 1 until it is filled.
     */
    public __lmob__stTlAction() {
        super();
    } //__lmob__stTlAction

    /**
     * @see __lmob__stTlAction
     */
    public String getActionname() {
        return this.actionname;
    } //getActionname

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__stTlAction
     */
    public void setActionname(String value) {
        this.actionname = value;
    } //setActionname

    /**
     * @see __lmob__stTlAction
     */
    public String getTitle() {
        return this.title;
    } //getTitle

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__stTlAction
     */
    public void setTitle(String value) {
        this.title = value;
    } //setTitle

    /**
     * @see __lmob__stTlAction
     */
    public String getType() {
        return this.type;
    } //getType

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__stTlAction
     */
    public void setType(String value) {
        this.type = value;
    } //setType

    /**
     * @see __lmob__stTlAction
     */
    public String getTarget() {
        return this.target;
    } //getTarget

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__stTlAction
     */
    public void setTarget(String value) {
        this.target = value;
    } //setTarget

    /**
     * @see __lmob__stTlAction
     */
    public __lmob__stContact getContact() {
        return this.contact;
    } //getContact

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__stTlAction
     */
    public void setContact(__lmob__stContact value) {
        this.contact = value;
    } //setContact

    /**
     * Returns the field for indices 0 to 4 and null otherwise, which the caller cannot tell apart
     * from an unset field.
     */
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex) {
        case 0:
            return this.actionname;

        case 1:
            return this.title;

        case 2:
            return this.type;

        case 3:
            return this.target;

        case 4:
            return this.contact;
        }

        return null;
    }

    /**
     * Populates the name, type and flag for one index; the flag is 0 for a set field and 1 for
     * null. Indices outside 0 to 4 leave propertyInfo untouched.
     */
    public void getPropertyInfo(int propertyIndex,
        Hashtable arg1,
        PropertyInfo propertyInfo) {
        switch (propertyIndex) {
        case 0:
            propertyInfo.name = "Actionname";
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.flags = (this.actionname != null) ? 0 : 1;

            break;

        case 1:
            propertyInfo.name = "Title";
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.flags = (this.title != null) ? 0 : 1;

            break;

        case 2:
            propertyInfo.name = "Type";
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.flags = (this.type != null) ? 0 : 1;

            break;

        case 3:
            propertyInfo.name = "Target";
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.flags = (this.target != null) ? 0 : 1;

            break;

        case 4:
            propertyInfo.name = "Contact";
            // Only contact has a nested type. Its class comes from a fresh instance and equals
            // __lmob__stContact.class, so that type needs a no-argument constructor.
            propertyInfo.type = new __lmob__stContact().getClass();
            propertyInfo.flags = (this.contact != null) ? 0 : 1;

            break;
        }
    }

    /**
     * Casts and stores by index; a non-String at 0 to 3 or a non-contact at 4 throws
     * ClassCastException, null is accepted, and other indices are ignored.
     */
    public void setProperty(int propertyIndex, Object obj) {
        switch (propertyIndex) {
        case 0:
            this.actionname = (String) obj;

            break;

        case 1:
            this.title = (String) obj;

            break;

        case 2:
            this.type = (String) obj;

            break;

        case 3:
            this.target = (String) obj;

            break;

        case 4:
            this.contact = (__lmob__stContact) obj;

            break;
        }
    }

    /**
     * Checks fields in index order and stops at the first difference. The XOR line turns away a
     * one-sided null, so equals runs only when both values exist; a null argument fails instanceof
     * and yields false.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof __lmob__stTlAction))
            return false;

        if ((getActionname() != null) ^ (((__lmob__stTlAction)obj).getActionname() != null))
            return false;

        if ((getActionname() != null) &&
                !getActionname().equals(((__lmob__stTlAction)obj).getActionname()))
            return false;

        if ((getTitle() != null) ^ (((__lmob__stTlAction)obj).getTitle() != null))
            return false;

        if ((getTitle() != null) && !getTitle().equals(((__lmob__stTlAction)obj).getTitle()))
            return false;

        if ((getType() != null) ^ (((__lmob__stTlAction)obj).getType() != null))
            return false;

        if ((getType() != null) && !getType().equals(((__lmob__stTlAction)obj).getType()))
            return false;

        if ((getTarget() != null) ^ (((__lmob__stTlAction)obj).getTarget() != null))
            return false;

        if ((getTarget() != null) && !getTarget().equals(((__lmob__stTlAction)obj).getTarget()))
            return false;

        if ((getContact() != null) ^ (((__lmob__stTlAction)obj).getContact() != null))
            return false;

        if ((getContact() != null) && !getContact().equals(((__lmob__stTlAction)obj).getContact()))
            return false;

        return true;
    } //equals

    /**
     * Each step equals 32 * result plus the next hash and wraps on int overflow. For example, an
     * actionname hashing to 2016 with the rest null gives 2048, 65536, 2097152, 67108864, then
     * 2147483648, which wraps to -2147483648.
     */
    @Override
    public int hashCode() {
        int result = 31 + ((this.getActionname() == null) ? 0 : this.getActionname().hashCode()) + 1;
        result = result + (result * 31) + ((this.getTitle() == null) ? 0 : this.getTitle().hashCode());
        result = result + (result * 31) + ((this.getType() == null) ? 0 : this.getType().hashCode());
        result = result + (result * 31) + ((this.getTarget() == null) ? 0 : this.getTarget().hashCode());
        result = result + (result * 31) + ((this.getContact() == null) ? 0 : this.getContact().hashCode());

        return result;
    } //hashCode

    @Override
    public String toString() {
        // Missing fields print as "null", and contact appears through its own toString.
        StringBuffer str = new StringBuffer("__lmob__stTlAction [actionname = ");
        str.append(getActionname() + ", title = " + getTitle() + ", type = " + getType() + ", target = " +
            getTarget() + ", contact = " + getContact());
        str.append("]");

        return str.toString();
    } //toString

    /**
     * Five, matching indices 0 to 4 in the switches.
     */
    @Override
    public int getPropertyCount() {
        return 5;
    }
}
