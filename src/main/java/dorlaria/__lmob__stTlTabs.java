/*
 * Holds two strings and exposes them to ksoap2 through KvmSerializable at positions 0 (pagename)
 * and 1 (label). Serialization reads getPropertyCount, then getPropertyInfo and getProperty for
 * each index. setProperty restores values by the same index. All four methods must agree on this
 * two-slot order.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlTabs implements KvmSerializable
{
    private String pagename;
    private String label;

    public String getPagename()
    {
        return this.pagename;
    }

    public void setPagename(String value)
    {
        this.pagename = value;
    }

    public String getLabel()
    {
        return this.label;
    }

    public void setLabel(String value)
    {
        this.label = value;
    }

    /**
     * Index 0 gives pagename and 1 gives label. Anything else, negative included, returns null.
     */
    public Object getProperty(int propertyIndex)
    {
        if (propertyIndex == 0)
        {
            return this.pagename;
        }
        else if ((propertyIndex-1) == 0)
        {
            return this.label;
        }
        else
        {
            return null;
        }
    }

    /**
     * Fills info for indexes 0 and 1 only; other indexes leave it unchanged. The Hashtable
     * argument is ignored.
     */
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
    {
        if (propertyIndex == 0)
        {
            info.name = "Pagename";
            info.type = PropertyInfo.STRING_CLASS;

            // flags is 0 for a present value and 1 for null.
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
            info.name = "Label";
            info.type = PropertyInfo.STRING_CLASS;

            if (this.label != null)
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
     * A non-String value throws ClassCastException. Indexes other than 0 and 1 are ignored.
     */
    public void setProperty(int index, Object value)
    {
        switch (index)
        {
            case 0:
                this.pagename = (String)value;
                break;

            case 1:
                this.label = (String)value;
                break;

            default:
                break;
        }
    }

    /**
     * Matches the two indexed branches in the methods above.
     */
    public int getPropertyCount()
    {
        return 2;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof __lmob__stTlTabs)) {
            return false;
        }

        __lmob__stTlTabs rhs = (__lmob__stTlTabs) obj;

        // Rejects the pair when only one side is null. Two nulls are treated as equal.
        if( (this.getPagename() != null) ^ (rhs.getPagename() !=null)){
            return false;
        }
        if((this.getPagename() != null) && !this.getPagename().equals(rhs
                .getPagename())){
            return false;
        }
        if( (this.getLabel() != null) ^ (rhs.getLabel() !=null)){
            return false;
        }
        if((this.getLabel() != null) && !this.getLabel().equals(rhs
                .getLabel())){
            return false;
        }
        return true;
    }

    public int hashCode() {
        int prime = 31;

        // With both fields null the hash is 32, then 32 * 32 = 1024, since result + 31 * result
        // equals 32 * result.
        int result = prime + (this.getPagename() == null ? 0 :
                this.getPagename().hashCode()) + 1;

        result = result + (prime * result + (this.getLabel() == null ? 0 :
                this.getLabel().hashCode()));

        return result;
    }

    public String toString() {
        return "__lmob__stTlTabs [pagename = "+pagename+", label = "
                +label+"]";
    }

}
