/*
 * Holds two strings and one __lmob__ttObjects, and exposes them to ksoap2 through KvmSerializable
 * at fixed positions 0, 1 and 2. The serializer reads getPropertyCount first. For each index it
 * then asks getPropertyInfo for the element name, type and null flag, and getProperty for the
 * value. Deserialization writes values back through setProperty using the same indexes, so the
 * index order must match across all three methods or values end up under the wrong element names.
 * equals and hashCode cover all three fields, and two nulls count as equal.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlPage implements KvmSerializable
{
    private String pagename;
    private String pageid;
    private __lmob__ttObjects box;

    public String getPagename()
    {
        return this.pagename;
    }

    public void setPagename(String value)
    {
        this.pagename = value;
    }

    public String getPageid()
    {
        return this.pageid;
    }

    public void setPageid(String value)
    {
        this.pageid = value;
    }

    public __lmob__ttObjects getBox()
    {
        return this.box;
    }

    public void setBox(__lmob__ttObjects value)
    {
        this.box = value;
    }

    /**
     * Indexes 0, 1 and 2 map to pagename, pageid and box. Any other index, negative ones included,
     * falls through to null.
     */
    public Object getProperty(int propertyIndex)
    {
        if (propertyIndex == 0)
        {
            return this.pagename;
        }
        else if ((propertyIndex-1) == 0)
        {
            return this.pageid;
        }
        else if ((propertyIndex-1-1) == 0)
        {
            return this.box;
        }
        else
        {
            return null;
        }
    }

    /**
     * Fills info in place for indexes 0 to 2 and leaves it as passed for any other index. The
     * Hashtable argument is never read.
     */
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
    {
        if (propertyIndex == 0)
        {
            info.name = "Pagename";
            info.type = PropertyInfo.STRING_CLASS;

            // flags is 0 when the value is present and 1 when it is null, so each call reports
            // presence for that index only.
            if (this.pagename != null)
            {
                info.flags = 0;
            }
            else
            {
                info.flags = 1;
            }
        }
        else if ((propertyIndex-1) == 0)
        {
            info.name = "Pageid";
            info.type = PropertyInfo.STRING_CLASS;

            if (this.pageid != null)
            {
                info.flags = 0;
            }
            else
            {
                info.flags = 1;
            }
        }
        else if ((propertyIndex-1-1) == 0)
        {
            info.name = "Box";
            // The type comes from the class of a newly built instance, so every call with index 2
            // constructs one __lmob__ttObjects.
            info.type = new __lmob__ttObjects().getClass();

            if (this.box != null)
            {
                info.flags = 0;
            }
            else
            {
                info.flags = 1;
            }
        }
    }

    /**
     * A null value is stored as null, and a value of the wrong type throws ClassCastException at
     * the cast. Indexes outside 0 to 2 are ignored without effect.
     */
    public void setProperty(int index, Object value)
    {
        switch (index)
        {
            case 0:
                this.pagename = (String)value;
                break;

            case 1:
                this.pageid = (String)value;
                break;

            case 2:
                this.box = (__lmob__ttObjects)value;
                break;

            default:
                break;
        }
    }

    /**
     * Must equal the number of indexed branches in getProperty, getPropertyInfo and setProperty.
     */
    public int getPropertyCount()
    {
        return 3;
    }

    public boolean equals(Object obj)
    {
        if (this == obj){
            return true;
        }

        if (!(obj instanceof __lmob__stTlPage)) {
            return false;
        }

        __lmob__stTlPage rhs = (__lmob__stTlPage) obj;

        // The XOR is true when exactly one side is null, which rejects the pair before equals
        // could be called on a null.
        if( (this.getPagename() != null) ^ (rhs.getPagename() !=null)){
            return false;
        }
        if((this.getPagename() != null) && !this.getPagename().equals(rhs
                .getPagename())){
            return false;
        }
        if( (this.getPageid() != null) ^ (rhs.getPageid() !=null)){
            return false;
        }
        if((this.getPageid() != null) && !this.getPageid().equals(rhs
                .getPageid())){
            return false;
        }
        if( (this.getBox() != null) ^ (rhs.getBox() !=null)){
            return false;
        }
        if((this.getBox() != null) && !this.getBox().equals(rhs.getBox())){
            return false;
        }
        return true;
    }

    public int hashCode() {
        int prime = 31;

        // Each later step is result = 32 * result + next hash, because result + prime * result
        // equals 32 * result. With all fields null this gives 32, then 1024, then 32768. Larger
        // values wrap silently on int overflow.
        int result = prime + (this.getPagename() == null ? 0 :
                this.getPagename().hashCode()) + 1;

        result = result + (prime * result + (this.getPageid() == null ? 0 :
                this.getPageid().hashCode()));

        result = result + (prime * result + (this.getBox() == null ? 0 :
                this.getBox().hashCode()));

        return result;
    }

    public String toString() {
        // Null fields appear as the text null through string concatenation.
        return "__lmob__stTlPage [pagename = "+pagename+", pageid = "
                +pageid+", box = "+box+"]";
    }

}
