/*
 * Carries a reply made of a key-value table and an error string to and from ksoap2 through
 * KvmSerializable. Index 0 is data and index 1 is error in getProperty, getPropertyInfo and
 * setProperty, and getPropertyCount returns 2 to match. The table's own items are serialized by
 * ZtableKeyvalue.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ZmobileworkflowapproveHrResponse
	implements KvmSerializable
{
	private ZtableKeyvalue data;
	private String error;

	public ZtableKeyvalue getData()
	{
		return this.data;
	}

	public void setData(ZtableKeyvalue data)
	{
		this.data = data;
	}

	public String getError()
	{
		return this.error;
	}

	public void setError(String error)
	{
		this.error = error;
	}

	@Override
	public Object getProperty(int __index)
	{
		switch (__index)
		{
			case 0:
				return this.data;
			case 1:
				return this.error;
		}
		// Indices other than 0 and 1 yield null.
		return null;
	}

	@Override
	public int getPropertyCount()
	{
		return 2;
	}

	@Override
	public void getPropertyInfo(int __index, Hashtable __table, PropertyInfo __info)
	{
		switch (__index)
		{
			case 0:
				__info.name = "Data";
				__info.type = new ZtableKeyvalue().getClass();
				// The flag is 1 only while data is null and is recomputed on each call.
				__info.flags = this.data != null ? 0 : 1;
				break;
			case 1:
				__info.name = "Error";
				__info.type = PropertyInfo.STRING_CLASS;
				__info.flags = this.error != null ? 0 : 1;
				break;
		}
	}

	@Override
	public void setProperty(int __index, Object value)
	{
		switch (__index)
		{
			case 0:
				// A value of any other type throws ClassCastException here; indices other than 0
				// and 1 are ignored.
				this.data = ((ZtableKeyvalue)value);
				break;
			case 1:
				this.error = ((String)value);
		}
	}

	@Override
	public boolean equals(Object __input) {
		if (this == __input)
			return true;
		if (!(__input instanceof ZmobileworkflowapproveHrResponse))
		      return false;
		ZmobileworkflowapproveHrResponse __child = (ZmobileworkflowapproveHrResponse)__input;

		// This rejects the case where exactly one side is null; both null passes on to the next
		// field.
		if (((getData() != null ? 1 : 0) ^ (__child.getData() != null ? 1 : 0)) != 0)
			return false;
		if ((getData() != null) && (!getData().equals(__child.getData())))
			return false;
		if (((getError() != null ? 1 : 0) ^ (__child.getError() != null ? 1 : 0)) != 0)
			return false;
		if ((getError() != null) && (!getError().equals(__child.getError())))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// With both fields null: 31 + 0 + 1 = 32, then 32 + 32*31 + 0 = 1024.
		int __result = 31 + (getData() == null ? 0 : getData().hashCode()) + 1;

		__result += __result * 31 + (getError() == null ? 0 : getError().hashCode());
		return __result;
	}

	@Override
	public String toString()
	{
		// Null fields print as null.
		StringBuffer buf = new StringBuffer();
		buf.append("ZmobileworkflowapproveHrResponse [");
		buf.append("data = ").append(getData());
		buf.append(", ");
		buf.append("error = ").append(getError());
		buf.append("]");
		return buf.toString();
	}
}
