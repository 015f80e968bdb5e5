/*
 * Holds the height setting of an HTML view input, 30 unless set. retrieveCopy, equals and hashCode
 * each add the height to the base class's handling.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

public class HtmlViewInput extends Input
{
	/**
	 * No range check exists, so zero or negative heights are stored as given, and copies receive
	 * the value only through the setter call in retrieveCopy.
	 */
	private int htmlViewHeight = 30;

	public int getHtmlViewHeight() {
		return htmlViewHeight;
	}

	public void setHtmlViewHeight(int htmlViewHeight) {
		this.htmlViewHeight = htmlViewHeight;
	}

	@Override
	public Input retrieveCopy() {
		HtmlViewInput copy = new HtmlViewInput();
		addInputValues(copy);
		copy.setHtmlViewHeight(htmlViewHeight);
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if ((o == null) || (getClass() != o.getClass()))
			return false;
		if (!super.equals(o))
			return false;

		HtmlViewInput that = (HtmlViewInput) o;
		return htmlViewHeight == that.htmlViewHeight;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Example: a base hash of 7 and a height of 30 give 31*7+30 = 247.
		result = 31 * result + htmlViewHeight;
		return result;
	}

	@Override
	public int getInputType() {
		return Input.INPUT_TYPE_HTML;
	}
}
