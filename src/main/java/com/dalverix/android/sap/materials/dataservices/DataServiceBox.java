/*
 * Mutable bean whose lines and inputValues start as empty collections, so reads work before any
 * setter runs; the line helpers read straight from the current list.
 */
package com.dalverix.android.sap.materials.dataservices;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One box of a received data service page: its lines and the input values sent for its inputs.
 */
public class DataServiceBox {

	private String name;
	private String title;
	private DataServiceFormula visibleFormula;
	private boolean loadNonCachedChildPages;
	/**
	 * Replaceable through setLines; passing null makes getLineCount and getLineAt throw
	 * NullPointerException.
	 */
	private List<DataServiceLine> lines = new ArrayList<DataServiceLine>();
	/**
	 * A Hashtable, so putting a null key or value throws NullPointerException; each call is
	 * synchronized.
	 */
	private Hashtable<String, DataServiceInputValue> inputValues = new Hashtable<String, DataServiceInputValue>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public DataServiceFormula getVisibleFormula() {
		return visibleFormula;
	}

	public void setVisibleFormula(DataServiceFormula visibleFormula) {
		this.visibleFormula = visibleFormula;
	}

	public boolean isLoadNonCachedChildPages() {
		return loadNonCachedChildPages;
	}

	public void setLoadNonCachedChildPages(boolean loadNonCachedChildPages) {
		this.loadNonCachedChildPages = loadNonCachedChildPages;
	}

	public List<DataServiceLine> getLines() {
		return lines;
	}

	public void setLines(List<DataServiceLine> lines) {
		this.lines = lines;
	}

	public Hashtable<String, DataServiceInputValue> getInputValues() {
		return inputValues;
	}

	public void setInputValues(Hashtable<String, DataServiceInputValue> inputValues) {
		this.inputValues = inputValues;
	}

	public int getLineCount() {
		return lines.size();
	}

	/**
	 * Delegates to List.get, so an index outside 0 to getLineCount() - 1 throws
	 * IndexOutOfBoundsException; e.g. with 3 lines, index 3 fails.
	 */
	public DataServiceLine getLineAt(int index) {
		return lines.get(index);
	}
}
