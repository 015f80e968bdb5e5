/*
 * Groups an attributes object, an error string, an errorDetail object and a page object into a
 * ksoap2 KvmSerializable value, which the SOAP serializer reads and fills by index. The index
 * order is 0 attributes, 1 error, 2 errorDetail, 3 page in getPropertyCount, getPropertyInfo,
 * getProperty and setProperty, and that mapping must stay identical in all four. equals, hashCode
 * and toString cover the same fields in the same order.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * SAP SOAP Functions.
 * <p>Java class for __lmob__dataServiceResponse complex type.
 */
public class __lmob__dataServiceResponse implements KvmSerializable {
    
    private __lmob__ttAttributes attributes;
    private String error;
    private __lmob__bapirettab errorDetail;
    private __lmob__ttPage page;

    /**
     * Starts with all four fields null, so getPropertyInfo gives flag 1 for every index.
     */
    public __lmob__dataServiceResponse() {
        super();
    } //__lmob__dataServiceResponse

    /**
     * @see __lmob__dataServiceResponse
     */
    public __lmob__ttAttributes getAttributes() {
        return this.attributes;
    } //getAttributes

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__dataServiceResponse
     */
    public void setAttributes(__lmob__ttAttributes value) {
        this.attributes = value;
    } //setAttributes

    /**
     * @see __lmob__dataServiceResponse
     */
    public String getError() {
        return this.error;
    } //getError

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__dataServiceResponse
     */
    public void setError(String value) {
        this.error = value;
    } //setError

    /**
     * @see __lmob__dataServiceResponse
     */
    public __lmob__bapirettab getErrorDetail() {
        return this.errorDetail;
    } //getErrorDetail

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__dataServiceResponse
     */
    public void setErrorDetail(__lmob__bapirettab value) {
        this.errorDetail = value;
    } //setErrorDetail

    /**
     * @see __lmob__dataServiceResponse
     */
    public __lmob__ttPage getPage() {
        return this.page;
    } //getPage

    /**
     * Sets the value.
     *
     * @param value
     * @see __lmob__dataServiceResponse
     */
    public void setPage(__lmob__ttPage value) {
        this.page = value;
    } //setPage

    /**
     * Maps an index to its field; it returns null both for indices outside 0 to 3 and for fields
     * not yet set.
     */
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex) {
        case 0:
            return this.attributes;

        case 1:
            return this.error;

        case 2:
            return this.errorDetail;

        case 3:
            return this.page;
        }

        return null;
    }

    /**
     * Fills the name, type and flag for one index, and leaves propertyInfo unchanged for
     * out-of-range indices. The flag reads 0 when the field is non-null and 1 when it is null.
     */
    public void getPropertyInfo(int propertyIndex,
        Hashtable arg1,
        PropertyInfo propertyInfo) {
        switch (propertyIndex) {
        case 0:
            propertyInfo.name = "Attributes";
            // Indices 0, 2 and 3 take their type from a newly built instance's getClass, which
            // equals the class literal of that type, so each of those types needs a no-argument
            // constructor.
            propertyInfo.type = new __lmob__ttAttributes().getClass();
            propertyInfo.flags = (this.attributes != null) ? 0 : 1;

            break;

        case 1:
            propertyInfo.name = "Error";
            // error is the one plain String property here, so it uses ksoap2's String class
            // constant.
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.flags = (this.error != null) ? 0 : 1;

            break;

        case 2:
            propertyInfo.name = "ErrorDetail";
            propertyInfo.type = new __lmob__bapirettab().getClass();
            propertyInfo.flags = (this.errorDetail != null) ? 0 : 1;

            break;

        case 3:
            propertyInfo.name = "Page";
            propertyInfo.type = new __lmob__ttPage().getClass();
            propertyInfo.flags = (this.page != null) ? 0 : 1;

            break;
        }
    }

    /**
     * Casts, then assigns; a mismatched type at any index throws ClassCastException, null is
     * stored without complaint, and an index outside 0 to 3 does nothing.
     */
    public void setProperty(int propertyIndex, Object obj) {
        switch (propertyIndex) {
        case 0:
            this.attributes = (__lmob__ttAttributes) obj;

            break;

        case 1:
            this.error = (String) obj;

            break;

        case 2:
            this.errorDetail = (__lmob__bapirettab) obj;

            break;

        case 3:
            this.page = (__lmob__ttPage) obj;

            break;
        }
    }

    /**
     * Stops at the first field that differs. A field pair matches when both sides are null or
     * equal, and the XOR check rejects a one-sided null before equals is called on it.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof __lmob__dataServiceResponse))
            return false;

        if ((getAttributes() != null) ^ (((__lmob__dataServiceResponse)obj).getAttributes() != null))
            return false;

        if ((getAttributes() != null) &&
                !getAttributes().equals(((__lmob__dataServiceResponse)obj).getAttributes()))
            return false;

        if ((getError() != null) ^ (((__lmob__dataServiceResponse)obj).getError() != null))
            return false;

        if ((getError() != null) && !getError().equals(((__lmob__dataServiceResponse)obj).getError()))
            return false;

        if ((getErrorDetail() != null) ^ (((__lmob__dataServiceResponse)obj).getErrorDetail() != null))
            return false;

        if ((getErrorDetail() != null) &&
                !getErrorDetail().equals(((__lmob__dataServiceResponse)obj).getErrorDetail()))
            return false;

        if ((getPage() != null) ^ (((__lmob__dataServiceResponse)obj).getPage() != null))
            return false;

        if ((getPage() != null) && !getPage().equals(((__lmob__dataServiceResponse)obj).getPage()))
            return false;

        return true;
    } //equals

    /**
     * Each line computes 32 * result plus the field hash, wrapping on overflow. With only error
     * set to "b" (hash 98), the value goes 32, then 1024 + 98 = 1122, then 35904, then 1148928.
     */
    @Override
    public int hashCode() {
        int result = 31 + ((this.getAttributes() == null) ? 0 : this.getAttributes().hashCode()) + 1;
        result = result + (result * 31) + ((this.getError() == null) ? 0 : this.getError().hashCode());
        result = result + (result * 31) + ((this.getErrorDetail() == null) ? 0 : this.getErrorDetail().hashCode());
        result = result + (result * 31) + ((this.getPage() == null) ? 0 : this.getPage().hashCode());

        return result;
    } //hashCode

    /**
     * Unset fields print as "null", and nested objects print through their own toString.
     */
    @Override
    public String toString() {
        StringBuffer str = new StringBuffer("__lmob__dataServiceResponse [attributes = ");
        str.append(getAttributes() + ", error = " + getError() + ", errorDetail = " + getErrorDetail() +
            ", page = " + getPage());
        str.append("]");

        return str.toString();
    } //toString

    /**
     * Four, matching indices 0 to 3 in the switches.
     */
    @Override
    public int getPropertyCount() {
        return 4;
    }
}
