/*
 * Describes a file input made of a string value, two integer size settings and a list of file type
 * strings. retrieveCopy gives the copy its own list holding the same entries. equalsServerData
 * compares the size settings and the type list in order, leaving value out. equals and hashCode
 * are not overridden here.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import java.util.ArrayList;
import java.util.List;

public class FileInput extends Input
{
	private String value;
	private int fileMaxSizeLimit;
	private int fileMaxSizeWarning;

	/**
	 * Created once per instance and reachable only through getFileTypes, which returns this same
	 * list; with no setter, callers change the types by mutating it.
	 */
	private List<String> fileTypes = new ArrayList<String>();	

	public int getFileMaxSizeWarning() {
		return fileMaxSizeWarning;
	}

	public void setFileMaxSizeWarning(int fileMaxSizeWarning) {
		this.fileMaxSizeWarning = fileMaxSizeWarning;
	}

	public int getFileMaxSizeLimit() {
		return fileMaxSizeLimit;
	}

	public void setFileMaxSizeLimit(int fileMaxSizeLimit) {
		this.fileMaxSizeLimit = fileMaxSizeLimit;
	}

	public List<String> getFileTypes() {
		return fileTypes;
	}
	
	@Override
	public int getInputType() {
		return Input.INPUT_TYPE_FILE;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public Input retrieveCopy() {
		FileInput copy = new FileInput();
		addInputValues(copy);
		copy.setFileMaxSizeWarning(fileMaxSizeWarning);
		copy.setFileMaxSizeLimit(fileMaxSizeLimit);	
		copy.setValue(value);
		// getFileTypes on the fresh copy returns the copy's own empty list, so addAll fills a
		// separate list and later edits to either one do not reach the other.
		copy.getFileTypes().addAll(fileTypes);
		return copy;
	}

	@Override
	public boolean equalsServerData(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		FileInput other = (FileInput) obj;
		if (fileMaxSizeWarning != other.getFileMaxSizeWarning())
			return false;
		if (fileMaxSizeLimit != other.getFileMaxSizeLimit())
			return false;
		// The size check runs first so the index loop cannot go past the other list; the loop is
		// order-sensitive, so the same types in a different order compare unequal.
		if (fileTypes.size() != other.getFileTypes().size())
			return false;
		for (int i = 0; i < fileTypes.size(); i++) {
			if (!fileTypes.get(i).equals(other.getFileTypes().get(i)))
				return false;
		}
		return true;
	}
}
