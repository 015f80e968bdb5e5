/*
 * Holds the summary data for one input of a transaction: display flags, label, value description,
 * type code and a map of extra attributes. For table inputs it also builds a list of DataLine rows
 * one cell at a time. It keeps attribute maps by linked name and attaches them to cells whose
 * label matches. A linked name that has no map yet when a cell is written is not attached to that
 * cell.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.android.sap.materials.table.DataLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Klasse zum Speichern der fuer die Liste der Eckdaten in einer Transaktion relevanten Daten pro Eingabe
 */
public class TransactionSummaryInput {

	private boolean valueSet;
	private boolean visible;
	private String label;
	private String inputValueDescription;
	private int inputType;
	/**
	 * Map fuer zusaetzliche Attribute in der Reihenfolge: additionalAttributeName, additionalAttributeValue
	 */
	private HashMap<String, String> additionalAttributes;

	// nur von Tabelleneingabe befuellt
	private List<DataLine> dataLines;

	/**
	 * Hash mit zusaetzlichen Attributen fuer verlinkte Eingaben (bei Tabelleneingaben)
	 */
	private HashMap<String, HashMap<String, String>> linkedAdditionalAttributes;

	public boolean isValueSet() {
		return valueSet;
	}

	public void setValueSet(boolean valueSet) {
		this.valueSet = valueSet;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getInputValueDescription() {
		return inputValueDescription;
	}

	public void setInputValueDescription(String inputValueDescription) {
		this.inputValueDescription = inputValueDescription;
	}

	public int getInputType() {
		return inputType;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	/**
	 * All three collections start empty, so the add and get methods can use them without null
	 * checks.
	 */
	public TransactionSummaryInput() {
		additionalAttributes = new HashMap<String, String>();
		dataLines = new ArrayList<DataLine>();
		linkedAdditionalAttributes = new HashMap<String, HashMap<String, String>>();
	}

	public void addAdditionalAttribute(String name, String value) {
		additionalAttributes.put(name, value);
	}

	public HashMap<String, String> getAdditionalAttributes() {
		return additionalAttributes;
	}

	public void addTableInputDataLineValues(int line, String label, String rawValue, String value, int valueType) {
		DataLine dataLine;
		if (dataLines.size() > line) {
			dataLine = dataLines.get(line);
		} else {
			dataLine = new DataLine();
			dataLines.add(dataLine);
		}
		dataLine.addValue(label, value);
		dataLine.addRawValue(label, rawValue);
		dataLine.addInputType(label, valueType);

		// Only a label that has a map in linkedAdditionalAttributes gets extra attributes on this
		// cell.
		if (linkedAdditionalAttributes.containsKey(label)) {
			HashMap<String, String> additionalAttributes = linkedAdditionalAttributes.get(label);
			dataLine.addAdditionalAttributes(label, additionalAttributes);
		}
	}

	public List<DataLine> getDataLines() {
		return dataLines;
	}

	/**
	 * Creates the map for linkedName on first use. Later values for the same linked name collect
	 * in that one map, and a repeated attribute name overwrites its value.
	 */
	public void addAdditionalAttribute(String linkedName, String name, String value) {
		HashMap<String, String> additionalAttributes = linkedAdditionalAttributes.get(linkedName);
		if (additionalAttributes == null) {
			additionalAttributes = new HashMap<String, String>();
			linkedAdditionalAttributes.put(linkedName, additionalAttributes);
		}
		additionalAttributes.put(name, value);
	}

	/**
	 * Returns null both when linkedName has no map and when its map has no entry for name.
	 */
	public String getLinkedAdditionalAttribute(String linkedName, String name) {
		HashMap<String, String> additionalAttributes = linkedAdditionalAttributes.get(linkedName);
		if (additionalAttributes != null) {
			return additionalAttributes.get(name);
		}
		return null;
	}

	/**
	 * Returns the stored map itself, or null when nothing was added for linkedName.
	 */
	public HashMap<String, String> getLinkedAdditionalAttributes(String linkedName) {
		return linkedAdditionalAttributes.get(linkedName);
	}
}
