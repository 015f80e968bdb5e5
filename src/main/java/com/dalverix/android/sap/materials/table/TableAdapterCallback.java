/*
 * Services a table adapter asks its owner for: the table definition and input, header, detail
 * header and two line styles, colors and font sizes, sort and expand settings, read-only state,
 * and calls for content changes, editing a data line and re-layout.
 */
package com.dalverix.android.sap.materials.table;

import com.dalverix.android.sap.materials.dataservices.inputs.TableInput;
import com.dalverix.android.sap.materials.themes.SapStyle;

public interface TableAdapterCallback {

	UiDefinition getUiDefinition();

	TableInput getTableInput();

	SapStyle getHeaderStyle();

	SapStyle getDetailHeaderStyle();

	SapStyle getLine1Style();

	SapStyle getLine2Style();

	int getColor(String style);

	float getFontSize(SapStyle sapStyle);

	boolean isAllowSort();

	String getSortingLabel(String dataSourceKey);

	boolean isAllowExpandCollapseAll();

	boolean isExpandDetails();

	void onContentChanged();

	void edit(DataLine dataLine);

	boolean isReadOnly();

	void reLayout();
}
