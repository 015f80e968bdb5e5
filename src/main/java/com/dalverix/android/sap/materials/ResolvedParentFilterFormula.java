package com.dalverix.android.sap.materials;

import java.util.List;

/**
 * A parent filter formula turned into an SQL selection with its arguments.
 */
public class ResolvedParentFilterFormula {

	private String selection;
	private List<String> selectionArgs;

	public String getSelection() {
		return selection;
	}

	public void setSelection(String selection) {
		this.selection = selection;
	}

	public List<String> getSelectionArgs() {
		return selectionArgs;
	}

	public void setSelectionArgs(List<String> selectionArgs) {
		this.selectionArgs = selectionArgs;
	}
}
