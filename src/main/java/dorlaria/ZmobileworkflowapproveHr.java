/*
 * Holds an action string, a key-value table and two workflow strings, and exposes them to ksoap2
 * through KvmSerializable so a SOAP serializer can read and write them by index. Indices 0 to 3
 * map to action, data, workflowId and workflowType in that order in getProperty, getPropertyInfo
 * and setProperty, and getPropertyCount returns 4 to match. Changing one switch without the others
 * would shift every later field. The data field is a ZtableKeyvalue, so its items are serialized
 * by that class. equals, hashCode and toString cover the same four fields.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ZmobileworkflowapproveHr
	implements KvmSerializable
{
	private String action;
	private ZtableKeyvalue data;
	private String workflowId;
	private String workflowType;

	public String getAction()
	{
		return this.action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public ZtableKeyvalue getData()
	{
		return this.data;
	}

	public void setData(ZtableKeyvalue data)
	{
		this.data = data;
	}

	public String getWorkflowId()
	{
		return this.workflowId;
	}

	public void setWorkflowId(String workflowId)
	{
		this.workflowId = workflowId;
	}

	public String getWorkflowType()
	{
		return this.workflowType;
	}

	public void setWorkflowType(String workflowType)
	{
		this.workflowType = workflowType;
	}

	@Override
	public Object getProperty(int __index)
	{
		// Any index outside 0 to 3 falls through to null rather than throwing.
		switch (__index)
		{
			case 0:
				return this.action;
			case 1:
				return this.data;
			case 2:
				return this.workflowId;
			case 3:
				return this.workflowType;
		}
		return null;
	}

	@Override
	public int getPropertyCount()
	{
		return 4;
	}

	@Override
	public void getPropertyInfo(int __index, Hashtable __table, PropertyInfo __info)
	{
		switch (__index)
		{
			case 0:
				__info.name = "Action";
				__info.type = PropertyInfo.STRING_CLASS;
				// The flag is computed from the field's current value on each call: 1 while the
				// field is null, 0 once it holds a value.
				__info.flags = this.action != null ? 0 : 1;
				break;
			case 1:
				__info.name = "Data";
				// The type comes from a fresh instance rather than the field, so the serializer
				// gets the ZtableKeyvalue class even when data is null.
				__info.type = new ZtableKeyvalue().getClass();
				__info.flags = this.data != null ? 0 : 1;
				break;
			case 2:
				__info.name = "WorkflowId";
				__info.type = PropertyInfo.STRING_CLASS;
				__info.flags = this.workflowId != null ? 0 : 1;
				break;
			case 3:
				__info.name = "WorkflowType";
				__info.type = PropertyInfo.STRING_CLASS;
				__info.flags = this.workflowType != null ? 0 : 1;
				break;
		}
	}

	@Override
	public void setProperty(int __index, Object value)
	{
		// Each cast throws ClassCastException if the value has another type; indices outside 0 to
		// 3 change nothing.
		switch (__index)
		{
			case 0:
				this.action = ((String)value);
				break;
			case 1:
				this.data = ((ZtableKeyvalue)value);
				break;
			case 2:
				this.workflowId = ((String)value);
				break;
			case 3:
				this.workflowType = ((String)value);
		}
	}

	@Override
	public boolean equals(Object __input) {
		if (this == __input)
			return true;
		if (!(__input instanceof ZmobileworkflowapproveHr))
		      return false;
		ZmobileworkflowapproveHr __child = (ZmobileworkflowapproveHr)__input;

		// The XOR is nonzero when exactly one side is null, which rejects that case before equals
		// is called; two nulls count as equal.
		if (((getAction() != null ? 1 : 0) ^ (__child.getAction() != null ? 1 : 0)) != 0)
			return false;
		if ((getAction() != null) && (!getAction().equals(__child.getAction())))
			return false;
		if (((getData() != null ? 1 : 0) ^ (__child.getData() != null ? 1 : 0)) != 0)
			return false;
		if ((getData() != null) && (!getData().equals(__child.getData())))
			return false;
		if (((getWorkflowId() != null ? 1 : 0) ^ (__child.getWorkflowId() != null ? 1 : 0)) != 0)
			return false;
		if ((getWorkflowId() != null) && (!getWorkflowId().equals(__child.getWorkflowId())))
			return false;
		if (((getWorkflowType() != null ? 1 : 0) ^ (__child.getWorkflowType() != null ? 1 : 0)) != 0)
			return false;
		if ((getWorkflowType() != null) && (!getWorkflowType().equals(__child.getWorkflowType())))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// This starts at 32 for a null action, and each later line is result*32 plus the field
		// hash. With all fields null that gives 32, 1024, 32768, then 1048576; larger sums wrap
		// silently on int overflow.
		int __result = 31 + (getAction() == null ? 0 : getAction().hashCode()) + 1;

		__result += __result * 31 + (getData() == null ? 0 : getData().hashCode());
		__result += __result * 31 + (getWorkflowId() == null ? 0 : getWorkflowId().hashCode());
		__result += __result * 31 + (getWorkflowType() == null ? 0 : getWorkflowType().hashCode());
		return __result;
	}

	@Override
	public String toString()
	{
		// A null field is appended as the text null.
		StringBuffer buf = new StringBuffer();
		buf.append("ZmobileworkflowapproveHr [");
		buf.append("action = ").append(getAction());
		buf.append(", ");
		buf.append("data = ").append(getData());
		buf.append(", ");
		buf.append("workflowId = ").append(getWorkflowId());
		buf.append(", ");
		buf.append("workflowType = ").append(getWorkflowType());
		buf.append("]");
		return buf.toString();
	}
}
