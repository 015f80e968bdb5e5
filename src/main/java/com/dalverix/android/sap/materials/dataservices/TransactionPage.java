/*
 * Groups the summary inputs and boxes of one transaction page, each kept by name in its own
 * Hashtable. The attribute and table-row methods pass their data on to the input stored under a
 * given name. Call addInput before these methods, because they do nothing when no input is stored
 * under that name.
 */
package com.dalverix.android.sap.materials.dataservices;

import java.util.Hashtable;

/**
 * Diese Klasse bildet eine Transaktions-Seite mit anzuzeigenden Eckdaten ab
 */
public class TransactionPage {

	/**
	 * Anzuzeigende Eingaben, nach Namen
	 */
	private Hashtable<String, TransactionSummaryInput> inputs;

	/**
	 * Anzuzeigende Boxen, nach Namen
	 */
	private Hashtable<String, TransactionSummaryBox> boxes;

	public TransactionPage() {
		inputs = new Hashtable<String, TransactionSummaryInput>();
		boxes = new Hashtable<String, TransactionSummaryBox>();
	}

	public TransactionSummaryInput getInput(String inputName) {
		return inputs.get(inputName);
	}

	public TransactionSummaryBox getBox(String boxName) {
		return boxes.get(boxName);
	}

	/**
	 * Hashtable.put replaces an earlier box with the same name and throws NullPointerException for
	 * a null name or box. The same applies to addInput.
	 */
	public void addBox(String name, TransactionSummaryBox box) {
		boxes.put(name, box);
	}

	public void addInput(String name, TransactionSummaryInput input) {
		inputs.put(name, input);
	}

	public void addAdditionalAttribute(String inputName, String attributeName, String attributeValue) {
		TransactionSummaryInput input = inputs.get(inputName);
		if (input != null)
			input.addAdditionalAttribute(attributeName, attributeValue);
	}

	/**
	 * Stores an attribute for the column linkedName of a table input. The attribute reaches only
	 * the cells that are written after this call.
	 */
	public void addAdditionalAttribute(String inputName, String linkedName, String attributeName,
			String attributeValue) {
		TransactionSummaryInput input = inputs.get(inputName);
		if (input != null)
			input.addAdditionalAttribute(linkedName, attributeName, attributeValue);
	}

	/**
	 * line is the row index as used by TransactionSummaryInput.addTableInputDataLineValues. An
	 * unknown inputName drops the cell without any error.
	 */
	public void addTableInputDataLineValues(String inputName, int line, String label, String rawValue, String value,
			int inputType) {
		TransactionSummaryInput input = inputs.get(inputName);
		if (input != null)
			input.addTableInputDataLineValues(line, label, rawValue, value, inputType);
	}

}
