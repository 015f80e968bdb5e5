/*
 * Holds a NAME and TYPE string pair for ksoap2 through KvmSerializable, with constants for its XML
 * type name and namespace. Index 0 is NAME and index 1 is TYPE in each accessor switch.
 * getPropertyCount always resets the stored count to 2, and getPropertyCount(false) returns
 * whatever was stored last.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __M4S__IS_ITEM_TABLE_COLUMN
	implements KvmSerializable
{
	private String nAME;
	private String tYPE;
	/**
	 * Stays -1 until getPropertyCount(true) first runs, then holds 2.
	 */
	private int _propertyCount = -1;
	public static final String XML_TYPE_NAME = "_-M4S_-IS_ITEM_TABLE_COLUMN";
	public static final String XML_TYPE_NAMESPACE = "urn:sap-com:document:sap:soap:functions:mc-style";

	public String getNAME()
	{
		return this.nAME;
	}

	public void setNAME(String nAME)
	{
		this.nAME = nAME;
	}

	public String getTYPE()
	{
		return this.tYPE;
	}

	public void setTYPE(String tYPE)
	{
		this.tYPE = tYPE;
	}

	@Override
	public Object getProperty(int __index)
	{
		switch (__index)
		{
			case 0:
				return this.nAME;
			case 1:
				return this.tYPE;
		}
		return null;
	}

	@Override
	public int getPropertyCount()
	{
		return getPropertyCount(true);
	}

	protected int getPropertyCount(boolean reset) {
		// When reset is true, the assignment inside the conditional both stores and returns 2.
		// Otherwise the stored value is returned, which is -1 if no reset has run.
		return reset ? this._propertyCount = 2 : this._propertyCount;
	}

	@Override
	public void getPropertyInfo(int __index, Hashtable __table, PropertyInfo __info)
	{
		switch (__index)
		{
			case 0:
				__info.name = "NAME";
				// The namespace is set to null explicitly rather than left as the caller passed
				// it.
				__info.namespace = null;
				__info.type = PropertyInfo.STRING_CLASS;
				// Flags start at 0 and OR in 1 only for a null NAME, so the result is exactly 1 or
				// 0.
				__info.flags = 0;
				__info.flags |= (this.nAME != null ? 0 : 1);
				break;
			case 1:
				__info.name = "TYPE";
				__info.namespace = null;
				__info.type = PropertyInfo.STRING_CLASS;
				__info.flags = 0;
				__info.flags |= (this.tYPE != null ? 0 : 1);
				break;
		}
	}

	@Override
	public void setProperty(int __index, Object value)
	{
		// Casts to String; indices other than 0 and 1 leave both fields unchanged.
		switch (__index)
		{
			case 0:
				this.nAME = ((String)value);
				break;
			case 1:
				this.tYPE = ((String)value);
		}
	}

	@Override
	public boolean equals(Object __input) {
		if (this == __input)
			return true;
		if (!(__input instanceof __M4S__IS_ITEM_TABLE_COLUMN))
		      return false;
		__M4S__IS_ITEM_TABLE_COLUMN __child = (__M4S__IS_ITEM_TABLE_COLUMN)__input;

		// Rejects exactly-one-null; two null NAMEs count as equal.
		if (((getNAME() != null ? 1 : 0) ^ (__child.getNAME() != null ? 1 : 0)) != 0)
			return false;
		if ((getNAME() != null) && (!getNAME().equals(__child.getNAME())))
			return false;
		if (((getTYPE() != null ? 1 : 0) ^ (__child.getTYPE() != null ? 1 : 0)) != 0)
			return false;
		if ((getTYPE() != null) && (!getTYPE().equals(__child.getTYPE())))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Both fields null give 32, then 1024.
		int __result = 31 + (getNAME() == null ? 0 : getNAME().hashCode()) + 1;

		__result += __result * 31 + (getTYPE() == null ? 0 : getTYPE().hashCode());
		return __result;
	}

	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("__M4S__IS_ITEM_TABLE_COLUMN [");
		buf.append("nAME = ").append(getNAME());
		buf.append(", ");
		buf.append("tYPE = ").append(getTYPE());
		buf.append("]");
		return buf.toString();
	}
}
