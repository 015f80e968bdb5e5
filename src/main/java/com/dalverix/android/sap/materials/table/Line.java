package com.dalverix.android.sap.materials.table;

/**
 * Represents a line of a table, e.g. a title line, a data line or a sum line
 */
public interface Line {

}
