/*
 * Describes one table's schema as a four-field ksoap2 KvmSerializable structure: a name string, a
 * column schema hash string, a column table object and an index table object. Positions 0 to 3 map
 * to those fields in the same order in getProperty, getPropertyInfo and setProperty, so changing
 * one of these methods means changing all three. The index field nests __m4s__isItemTabIndexesTab,
 * and this type is in turn the element type of __m4s__isItemTableSchemaTab. equals, hashCode and
 * toString walk the four fields in the same order.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __m4s__isItemTableSchema implements KvmSerializable {
    private String tablename;

    private String tableColumnsSchemaHash;

    private __M4S__IS_ITEM_TABLE_COLUMN_TAB tableColumns;

    private __m4s__isItemTabIndexesTab tableIndexes;

    /**
     * Holds the fixed count 4 once getPropertyCount has run, and -1 before that.
     */
    private int _propertyCount = -1;

    public static final String XML_TYPE_NAMESPACE = "urn:sap-com:document:sap:soap:functions:mc-style";

    public static final String XML_TYPE_NAME = "_-m4s_-isItemTableSchema";

    public String getTablename() {
        return tablename;
    }

    public void setTablename(String value) {
        this.tablename = value;
    }

    public String getTableColumnsSchemaHash() {
        return tableColumnsSchemaHash;
    }

    public void setTableColumnsSchemaHash(String value) {
        this.tableColumnsSchemaHash = value;
    }

    public __M4S__IS_ITEM_TABLE_COLUMN_TAB getTableColumns() {
        return tableColumns;
    }

    public void setTableColumns(__M4S__IS_ITEM_TABLE_COLUMN_TAB value) {
        this.tableColumns = value;
    }

    public __m4s__isItemTabIndexesTab getTableIndexes() {
        return tableIndexes;
    }

    public void setTableIndexes(__m4s__isItemTabIndexesTab value) {
        this.tableIndexes = value;
    }

    /**
     * Each test compares index with count and only then increments count. So index 0 returns
     * tablename, 1 the hash, 2 tableColumns and 3 tableIndexes, and any other index falls through
     * to null.
     */
    public Object getProperty(int index) {
        int count = 0;

        if ( index == count++) {
            return this.tablename;
        }

        if ( index == count++) {
            return this.tableColumnsSchemaHash;
        }

        if ( index == count++) {
            return this.tableColumns;
        }

        if ( index == count++) {
            return this.tableIndexes;
        }
        return null;
    }

    public int getPropertyCount() {
        return getPropertyCount(true);
    }

    /**
     * The count never depends on field values. With recount false it returns whatever was stored,
     * which is -1 if nothing was.
     */
    protected int getPropertyCount(boolean recount) {
        if (recount) {
            _propertyCount = 4;
        }
        return _propertyCount;
    }

    /**
     * Fills in name, an empty namespace, type and flags for one position. Each branch returns at
     * once, and an index outside 0 to 3 leaves info as it was.
     */
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {

        int count = 0;

        if (index == count++) {
            info.name = "Tablename";
            info.namespace = null;
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = 0;
            // Flag bit 1 is set when the field is null and left clear otherwise; the three
            // branches below follow the same rule.
            info.flags |= tablename != null ? 0 : 1;

            return;
        }

        if (index == count++) {
            info.name = "TableColumnsSchemaHash";
            info.namespace = null;
            info.type = PropertyInfo.STRING_CLASS;
            info.flags = 0;
            info.flags |= tableColumnsSchemaHash != null ? 0 : 1;

            return;
        }

        if (index == count++) {
            info.name = "TableColumns";
            info.namespace = null;
            // The type is taken from a fresh instance's class, so that class needs a no-argument
            // constructor.
            info.type = new __M4S__IS_ITEM_TABLE_COLUMN_TAB().getClass();
            info.flags = 0;
            info.flags |= tableColumns != null ? 0 : 1;

            return;
        }

        if (index == count++) {
            info.name = "TableIndexes";
            info.namespace = null;
            info.type = new __m4s__isItemTabIndexesTab().getClass();
            info.flags = 0;
            info.flags |= tableIndexes != null ? 0 : 1;

            return;
        }
    }

    /**
     * Casts value to the field type at that position, so a value of the wrong type throws
     * ClassCastException. A null value clears the field, and unknown indexes are ignored.
     */
    public void setProperty(int index, Object value) {

        int count = 0;

        if (index == count++) {
            this.tablename = (String) value;
            return;
        }
        if (index == count++) {
            this.tableColumnsSchemaHash = (String) value;
            return;
        }
        if (index == count++) {
            this.tableColumns = (__M4S__IS_ITEM_TABLE_COLUMN_TAB) value;
            return;
        }
        if (index == count++) {
            this.tableIndexes = (__m4s__isItemTabIndexesTab) value;
            return;
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof __m4s__isItemTableSchema)) {
            return false;
        }
        __m4s__isItemTableSchema instance = (__m4s__isItemTableSchema) obj;
        // Each field pair is first checked by XOR for a one-sided null and then compared with
        // equals; two nulls count as a match.
        if ((getTablename() != null) ^ (instance.getTablename() != null)) {
            return false;
        }
        if (getTablename() != null) {
            if (!getTablename().equals(instance.getTablename())) {
                return false;
            }
        }
        if ((getTableColumnsSchemaHash() != null) ^ (instance.getTableColumnsSchemaHash() != null)) {
            return false;
        }
        if (getTableColumnsSchemaHash() != null) {
            if (!getTableColumnsSchemaHash().equals(instance.getTableColumnsSchemaHash())) {
                return false;
            }
        }
        if ((getTableColumns() != null) ^ (instance.getTableColumns() != null)) {
            return false;
        }
        if (getTableColumns() != null) {
            if (!getTableColumns().equals(instance.getTableColumns())) {
                return false;
            }
        }
        if ((getTableIndexes() != null) ^ (instance.getTableIndexes() != null)) {
            return false;
        }
        if (getTableIndexes() != null) {
            if (!getTableIndexes().equals(instance.getTableIndexes())) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // After the first step, each field applies i = i + 31 * i + h, which equals 32 * i + h.
        // With all fields null this gives 32, then 1024, 32768 and 1048576; larger values wrap
        // silently.
        int i = 31;
        i += (getTablename() == null ? 0 : getTablename().hashCode()) + 1;
        i += 31 * i + (getTableColumnsSchemaHash() == null ? 0 : getTableColumnsSchemaHash().hashCode());
        i += 31 * i + (getTableColumns() == null ? 0 : getTableColumns().hashCode());
        i += 31 * i + (getTableIndexes() == null ? 0 : getTableIndexes().hashCode());
        return i;
    }

    public String toString() {

        StringBuffer sb = new StringBuffer("__m4s__isItemTableSchema");
        sb.append(" [").append("tablename = ").append(getTablename()).append(", tableColumnsSchemaHash = ")
                .append(getTableColumnsSchemaHash()).append(", tableColumns = ").append(getTableColumns())
                .append(", tableIndexes = ").append(getTableIndexes()).append("]");
        return sb.toString();
    }

}
