/*
 * Holds a key and a value string as two ksoap2 properties: index 0 is Key and index 1 is Value.
 * getProperty, getPropertyInfo and setProperty switch on those two indexes and ignore any other.
 * equals compares both fields null-aware, and hashCode folds both into one int.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ZlsKeyvalue implements KvmSerializable {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return key;
            case 1:
                return value;
        }
        return null;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "Key";
                // Both properties are declared as plain strings through PropertyInfo.STRING_CLASS.
                info.type = PropertyInfo.STRING_CLASS;
                // flags is 1 while key is null and 0 once set; Value below follows the same rule.
                info.flags = key == null ? 1 : 0;
                break;
            case 1:
                info.name = "Value";
                info.type = PropertyInfo.STRING_CLASS;
                info.flags = value == null ? 1 : 0;
                break;
        }
    }

    @Override
    public void setProperty(int index, Object object) {
        switch (index) {
            case 0:
                // A value that is not a String throws ClassCastException here or at index 1.
                key = (String) object;
                break;
            case 1:
                value = (String) object;
                break;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ZlsKeyvalue)) {
            return false;
        }

        ZlsKeyvalue other = (ZlsKeyvalue) obj;

        // Each field is checked the same way: false when exactly one side is null, then equals
        // when both are set.
        if (getKey() != null ^ other.getKey() != null) {
            return false;
        }
        if (getKey() != null && !getKey().equals(other.getKey())) {
            return false;
        }

        if (getValue() != null ^ other.getValue() != null) {
            return false;
        }
        if (getValue() != null && !getValue().equals(other.getValue())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // For key "a" (hashCode 97) this gives 31 + 97 + 1 = 129.
        int hash = 31 + (getKey() == null ? 0 : getKey().hashCode()) + 1;
        // Works out to 32 * hash + valueHash. With both fields null: 32 + 32 * 31 + 0 = 1024.
        // Large hashes wrap in int arithmetic.
        hash = hash + (hash * 31 + (getValue() == null ? 0 : getValue().hashCode()));

        return hash;
    }

    @Override
    public int getPropertyCount() {
        // Fixed at 2, matching indexes 0 and 1 in the switch methods.
        return 2;
    }

    @Override
    public String toString() {
        return new StringBuffer("ZlsKeyvalue ").append("[").append("key = ").append(getKey()).append(", value = ").append(getValue())
                .append("]").toString();
    }
}
