/*
 * Keeps a category name and an ordered list of Input objects that only grows through addInput.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the Inputs which can be persisted.
 */
public class PersistableInputs {
	
	private String categoryName;	
	private List<Input> inputs = new ArrayList<Input>();

	public int getInputSize() {
		return inputs.size();
	}

	/**
	 * Valid indexes run from 0 to getInputSize() - 1 in insertion order.
	 */
	public Input getInputAt(int index) {
		return inputs.get(index);
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	
	/**
	 * No null or duplicate check, so adding the same input twice stores it twice.
	 */
	public void addInput(Input input) {
		inputs.add(input);
	}

}
