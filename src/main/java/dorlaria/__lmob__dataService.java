/*
 * Bundles an input-values object with three strings, messageId, pageid and pagename, as a ksoap2
 * KvmSerializable value that the SOAP serializer walks by index. The index order is 0 inputvalues,
 * 1 messageId, 2 pageid, 3 pagename. getPropertyCount, getPropertyInfo, getProperty and
 * setProperty share that order and must stay aligned; equals, hashCode and toString use the same
 * four fields in the same order.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * SAP SOAP Functions.
 * <p>Java class for __lmob__dataService complex type.
 */
public class __lmob__dataService implements KvmSerializable {
    
    /**
     * Index 0, the only property with a nested type; the three strings after it are indices 1 to
     * 3.
     */
    private __lmob__ttInput inputvalues;
    private String messageId;
    private String pageid;
    private String pagename;

    public __lmob__dataService() {
        super();
    } //__lmob__dataService

    /**
     * @see __lmob__dataService
     */
    public __lmob__ttInput getInputvalues() {
        return this.inputvalues;
    } //getInputvalues

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__dataService
     */
    public void setInputvalues(__lmob__ttInput value) {
        this.inputvalues = value;
    } //setInputvalues

    /**
     * @see __lmob__dataService
     */
    public String getMessageId() {
        return this.messageId;
    } //getMessageId

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__dataService
     */
    public void setMessageId(String value) {
        this.messageId = value;
    } //setMessageId

    /**
     * @see __lmob__dataService
     */
    public String getPageid() {
        return this.pageid;
    } //getPageid

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__dataService
     */
    public void setPageid(String value) {
        this.pageid = value;
    } //setPageid

    /**
     * @see __lmob__dataService
     */
    public String getPagename() {
        return this.pagename;
    } //getPagename

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__dataService
     */
    public void setPagename(String value) {
        this.pagename = value;
    } //setPagename

    /**
     * Returns the field for an index, or null for an index outside 0 to 3; an unset field also
     * returns null, so the two cases look alike to the caller.
     */
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex) {
        case 0:
            return this.inputvalues;

        case 1:
            return this.messageId;

        case 2:
            return this.pageid;

        case 3:
            return this.pagename;
        }

        return null;
    }

    /**
     * Describes one property in the supplied PropertyInfo, and leaves it as it was for an index
     * outside 0 to 3. The flag is 0 for a set field and 1 for a null one.
     */
    public void getPropertyInfo(int propertyIndex,
        Hashtable arg1,
        PropertyInfo propertyInfo) {
        switch (propertyIndex) {
        case 0:
            propertyInfo.name = "Inputvalues";
            // The fresh instance serves only to obtain the class, equal to __lmob__ttInput.class,
            // and needs that type's no-argument constructor to succeed.
            propertyInfo.type = new __lmob__ttInput().getClass();
            propertyInfo.flags = (this.inputvalues != null) ? 0 : 1;

            break;

        case 1:
            propertyInfo.name = "MessageId";
            // All three string properties use ksoap2's String class constant as their type.
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.flags = (this.messageId != null) ? 0 : 1;

            break;

        case 2:
            propertyInfo.name = "Pageid";
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.flags = (this.pageid != null) ? 0 : 1;

            break;

        case 3:
            propertyInfo.name = "Pagename";
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.flags = (this.pagename != null) ? 0 : 1;

            break;
        }
    }

    /**
     * Assigns by index after a cast, so a non-String value at index 1 to 3 throws
     * ClassCastException; null is stored as is and unknown indices are ignored.
     */
    public void setProperty(int propertyIndex, Object obj) {
        switch (propertyIndex) {
        case 0:
            this.inputvalues = (__lmob__ttInput) obj;

            break;

        case 1:
            this.messageId = (String) obj;

            break;

        case 2:
            this.pageid = (String) obj;

            break;

        case 3:
            this.pagename = (String) obj;

            break;
        }
    }

    /**
     * Compares field by field and returns false at the first mismatch. The XOR test catches
     * one-sided nulls before equals runs, and a null or foreign argument fails the instanceof
     * test.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof __lmob__dataService))
            return false;

        if ((getInputvalues() != null) ^ (((__lmob__dataService)obj).getInputvalues() != null))
            return false;

        if ((getInputvalues() != null) &&
                !getInputvalues().equals(((__lmob__dataService)obj).getInputvalues()))
            return false;

        if ((getMessageId() != null) ^ (((__lmob__dataService)obj).getMessageId() != null))
            return false;

        if ((getMessageId() != null) && !getMessageId().equals(((__lmob__dataService)obj).getMessageId()))
            return false;

        if ((getPageid() != null) ^ (((__lmob__dataService)obj).getPageid() != null))
            return false;

        if ((getPageid() != null) && !getPageid().equals(((__lmob__dataService)obj).getPageid()))
            return false;

        if ((getPagename() != null) ^ (((__lmob__dataService)obj).getPagename() != null))
            return false;

        if ((getPagename() != null) && !getPagename().equals(((__lmob__dataService)obj).getPagename()))
            return false;

        return true;
    } //equals

    /**
     * Each step is 32 * result plus the next hash. For example, messageId "a" (hash 97) with the
     * other fields null gives 32, then 32 * 32 + 97 = 1121, then 35872, then 1147904.
     */
    @Override
    public int hashCode() {
        int result = 31 + ((this.getInputvalues() == null) ? 0 : this.getInputvalues().hashCode()) + 1;
        result = result + (result * 31) + ((this.getMessageId() == null) ? 0 : this.getMessageId().hashCode());
        result = result + (result * 31) + ((this.getPageid() == null) ? 0 : this.getPageid().hashCode());
        result = result + (result * 31) + ((this.getPagename() == null) ? 0 : this.getPagename().hashCode());

        return result;
    } //hashCode

    @Override
    public String toString() {
        StringBuffer str = new StringBuffer("__lmob__dataService [inputvalues = ");
        str.append(getInputvalues() + ", messageId = " + getMessageId() + ", pageid = " + getPageid() +
            ", pagename = " + getPagename());
        str.append("]");

        return str.toString();
    } //toString

    /**
     * Has to be one more than the highest index handled by the switches, here 4.
     */
    @Override
    public int getPropertyCount() {
        return 4;
    }
}
