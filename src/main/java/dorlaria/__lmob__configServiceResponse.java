/*
 * Carries an attributes object, a box object, a tabs object and an Integer version as a ksoap2
 * KvmSerializable value, so the SOAP serializer can read and write it by numeric index.
 * getPropertyCount, getPropertyInfo, getProperty and setProperty share one index order: 0
 * attributes, 1 box, 2 tabs, 3 version. A change to one switch must be mirrored in the others, or
 * names get paired with the wrong values. The typed accessors reach the same four fields, and
 * equals, hashCode and toString visit them in that same order.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * SAP SOAP Functions.
 * <p>Java class for __lmob__configServiceResponse complex type.
 */
public class __lmob__configServiceResponse implements KvmSerializable {
    
    private __lmob__ttAttributes attributes;
    private __lmob__ttBox box;
    private __lmob__ttTabs tabs;
    private Integer version;

    /**
     * Leaves all four fields null, so getPropertyInfo reports flag 1 for each index until a setter
     * or setProperty fills it.
     */
    public __lmob__configServiceResponse() {
        super();
    } //__lmob__configServiceResponse

    /**
     * @see __lmob__configServiceResponse
     */
    public __lmob__ttAttributes getAttributes() {
        return this.attributes;
    } //getAttributes

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__configServiceResponse
     */
    public void setAttributes(__lmob__ttAttributes value) {
        this.attributes = value;
    } //setAttributes

    /**
     * @see __lmob__configServiceResponse
     */
    public __lmob__ttBox getBox() {
        return this.box;
    } //getBox

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__configServiceResponse
     */
    public void setBox(__lmob__ttBox value) {
        this.box = value;
    } //setBox

    /**
     * @see __lmob__configServiceResponse
     */
    public __lmob__ttTabs getTabs() {
        return this.tabs;
    } //getTabs

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__configServiceResponse
     */
    public void setTabs(__lmob__ttTabs value) {
        this.tabs = value;
    } //setTabs

    /**
     * @see __lmob__configServiceResponse
     */
    public Integer getVersion() {
        return this.version;
    } //getVersion

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__configServiceResponse
     */
    public void setVersion(Integer value) {
        this.version = value;
    } //setVersion

    /**
     * Looks up the field for an index; anything outside 0 to 3, negative values included, falls
     * past the switch and returns null.
     */
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex) {
        case 0:
            return this.attributes;

        case 1:
            return this.box;

        case 2:
            return this.tabs;

        case 3:
            return this.version;
        }

        return null;
    }

    /**
     * Writes the name, Java type and flag for one index into the caller's PropertyInfo, and leaves
     * it untouched for an index outside 0 to 3. The flag is 0 when the field holds a value and 1
     * when it is null, so it follows the object's state at the moment of the call.
     */
    public void getPropertyInfo(int propertyIndex,
        Hashtable arg1,
        PropertyInfo propertyInfo) {
        switch (propertyIndex) {
        case 0:
            propertyInfo.name = "Attributes";
            // Constructs an instance just to read its class, which is the same Class object as
            // __lmob__ttAttributes.class; this depends on that type having an accessible
            // no-argument constructor.
            propertyInfo.type = new __lmob__ttAttributes().getClass();
            propertyInfo.flags = (this.attributes != null) ? 0 : 1;

            break;

        case 1:
            propertyInfo.name = "Box";
            propertyInfo.type = new __lmob__ttBox().getClass();
            propertyInfo.flags = (this.box != null) ? 0 : 1;

            break;

        case 2:
            propertyInfo.name = "Tabs";
            propertyInfo.type = new __lmob__ttTabs().getClass();
            propertyInfo.flags = (this.tabs != null) ? 0 : 1;

            break;

        case 3:
            propertyInfo.name = "Version";
            propertyInfo.type = PropertyInfo.INTEGER_CLASS;
            propertyInfo.flags = (this.version != null) ? 0 : 1;

            break;
        }
    }

    /**
     * Casts and stores a value by index; a value of the wrong type throws ClassCastException, null
     * passes every cast, and an index outside 0 to 3 changes nothing.
     */
    public void setProperty(int propertyIndex, Object obj) {
        switch (propertyIndex) {
        case 0:
            this.attributes = (__lmob__ttAttributes) obj;

            break;

        case 1:
            this.box = (__lmob__ttBox) obj;

            break;

        case 2:
            this.tabs = (__lmob__ttTabs) obj;

            break;

        case 3:
            this.version = (Integer) obj;

            break;
        }
    }

    /**
     * A field pair matches when both sides are null or the first equals the second; the XOR check
     * rejects a pair where only one side is null, so equals is never invoked on null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof __lmob__configServiceResponse))
            return false;

        if ((getAttributes() != null) ^ (((__lmob__configServiceResponse)obj).getAttributes() != null))
            return false;

        if ((getAttributes() != null) && !getAttributes().equals(((__lmob__configServiceResponse)obj).getAttributes()))
            return false;

        if ((getBox() != null) ^ (((__lmob__configServiceResponse)obj).getBox() != null))
            return false;

        if ((getBox() != null) && !getBox().equals(((__lmob__configServiceResponse)obj).getBox()))
            return false;

        if ((getTabs() != null) ^ (((__lmob__configServiceResponse)obj).getTabs() != null))
            return false;

        if ((getTabs() != null) && !getTabs().equals(((__lmob__configServiceResponse)obj).getTabs()))
            return false;

        if ((getVersion() != null) ^ (((__lmob__configServiceResponse)obj).getVersion() != null))
            return false;

        if ((getVersion() != null) && !getVersion().equals(((__lmob__configServiceResponse)obj).getVersion()))
            return false;

        return true;
    } //equals

    /**
     * Because result + result * 31 equals 32 * result, each step multiplies by 32 and adds the
     * next hash, wrapping on int overflow; with all fields null the value goes 32, 1024, 32768,
     * 1048576.
     */
    @Override
    public int hashCode() {
        int result = 31 + ((this.getAttributes() == null) ? 0 : this.getAttributes().hashCode()) + 1;
        result = result + (result * 31) + ((this.getBox() == null) ? 0 : this.getBox().hashCode());
        result = result + (result * 31) + ((this.getTabs() == null) ? 0 : this.getTabs().hashCode());
        result = result + (result * 31) + ((this.getVersion() == null) ? 0 : this.getVersion().hashCode());

        return result;
    } //hashCode

    @Override
    public String toString() {
        StringBuffer str = new StringBuffer("__lmob__configServiceResponse [attributes = ");
        str.append(getAttributes() + ", box = " + getBox() + ", tabs = " + getTabs() + ", version = " +
            getVersion());
        str.append("]");

        return str.toString();
    } //toString

    @Override
    public int getPropertyCount() {
        return 4;
    }
}
