/*
 * Input subclass holding one string value; it reports the GPS input type and copies itself field
 * by field.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

/**
 * GPS input; its value is the selected location as text.
 */
public class GPSInput extends Input
{
	private static final long serialVersionUID = 2291647409832153372L;

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int getInputType() {
		return Input.INPUT_TYPE_GPS;
	}

	@Override
	public Input retrieveCopy() {
		GPSInput copy = new GPSInput();
		// Base Input values go first through addInputValues, then this class's own value; any new
		// field here must be copied too.
		addInputValues(copy);
		copy.setValue(value);
		return copy;
	}
}
