/*
 * Holds three strings and exposes them to ksoap2 through KvmSerializable at positions 0 (key), 1
 * (text) and 2 (default_). The serializer gets the count from getPropertyCount, then pulls names
 * and null flags from getPropertyInfo and values from getProperty. setProperty writes them back by
 * the same index during deserialization. The element name Default differs from the field default_
 * because default is a Java keyword. Reordering any one of these index mappings without the others
 * would swap values between elements.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__stTlSelect implements KvmSerializable
{
    private String key;
    private String text;
    private String default_;

    public String getKey()
    {
        return this.key;
    }

    public void setKey(String value)
    {
        this.key = value;
    }

    public String getText()
    {
        return this.text;
    }

    public void setText(String value)
    {
        this.text = value;
    }

    public String getDefault_()
    {
        return this.default_;
    }

    public void setDefault_(String value)
    {
        this.default_ = value;
    }

    /**
     * Returns the field at the given position, or null for any index outside 0 to 2.
     */
    public Object getProperty(int propertyIndex)
    {
        if (propertyIndex == 0)
        {
            return this.key;
        }
        else if ((propertyIndex-1) == 0)
        {
            return this.text;
        }
        else if ((propertyIndex-1-1) == 0)
        {
            return this.default_;
        }
        else
        {
            return null;
        }
    }

    /**
     * Sets name, type and flags only for indexes 0 to 2; any other index leaves info untouched.
     * All three are typed as strings, and the Hashtable argument is not used.
     */
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
    {
        if (propertyIndex == 0)
        {
            info.name = "Key";
            info.type = PropertyInfo.STRING_CLASS;

            // flags 0 marks a present value and 1 marks a null one.
            if (this.key != null)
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
            info.name = "Text";
            info.type = PropertyInfo.STRING_CLASS;

            if (this.text != null)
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
            info.name = "Default";
            info.type = PropertyInfo.STRING_CLASS;

            if (this.default_ != null)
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
     * Assigns by position. A null value clears the field, a non-String value throws
     * ClassCastException, and other indexes do nothing.
     */
    public void setProperty(int index, Object value)
    {
        switch (index)
        {
            case 0:
                this.key = (String)value;
                break;

            case 1:
                this.text = (String)value;
                break;

            case 2:
                this.default_ = (String)value;
                break;

            default:
                break;
        }
    }

    /**
     * Must match the branch count in the three index-based methods above.
     */
    public int getPropertyCount()
    {
        return 3;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof __lmob__stTlSelect)) {
            return false;
        }

        __lmob__stTlSelect rhs = (__lmob__stTlSelect) obj;

        // Exactly one null side means unequal. Both null passes on to the next field.
        if( (this.getKey() != null) ^ (rhs.getKey() !=null)){
            return false;
        }
        if((this.getKey() != null) && !this.getKey().equals(rhs
                .getKey())){
            return false;
        }
        if( (this.getText() != null) ^ (rhs.getText() !=null)){
            return false;
        }
        if((this.getText() != null) && !this.getText().equals(rhs
                .getText())){
            return false;
        }
        if( (this.getDefault_() != null) ^ (rhs.getDefault_() !=null)){
            return false;
        }
        if((this.getDefault_() != null) && !this.getDefault_().equals(rhs
                .getDefault_())){
            return false;
        }
        return true;
    }

    public int hashCode() {
        int prime = 31;

        // Equivalent to result = 32 * result + next hash for the later fields. For example, with
        // key null, text null and default_ null the result is 32, then 1024, then 32768.
        int result = prime + (this.getKey() == null ? 0 :
                this.getKey().hashCode()) + 1;

        result = result + (prime * result + (this.getText() == null ? 0 :
                this.getText().hashCode()));

        result = result + (prime * result + (this.getDefault_() == null ? 0 :
                this.getDefault_().hashCode()));

        return result;
    }

    public String toString() {
        // Null fields print as the word null.
        return "__lmob__stTlSelect [key = "+key+", text = "+text+", default_ = "
                +default_+"]";
    }

}
