/*
 * Package-private line type whose values are read by data source key; DataLine implements it.
 */
package com.dalverix.android.sap.materials.table;

interface LineValue extends Line {

	String getValue(String dataSourceKey);

}
