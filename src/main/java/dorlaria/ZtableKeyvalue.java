/*
 * Wraps a Vector as a repeated item element for ksoap2, with each entry typed as ZlsKeyvalue.
 * getPropertyCount reports the list size and sets _reset. The next getPropertyInfo then removes
 * this instance's keys from the shared Hashtable, so the count is cached afresh for that pass.
 * setProperty builds the list by appending one item per call.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ZtableKeyvalue
	implements KvmSerializable
{
	private Vector items;
	/**
	 * Set by getPropertyCount and cleared by the first getPropertyInfo after it; the table
	 * clearing only happens in that order.
	 */
	private boolean _reset = false;

	public Vector getItems()
	{
		return this.items;
	}

	public void setItems(Vector items)
	{
		this.items = items;
	}

	@Override
	public Object getProperty(int __index)
	{
		// A missing list is reported as one optional, empty item
		if (this.items != null && __index < this.items.size()) {
			return this.items.elementAt(__index);
		}

		return null;
	}

	@Override
	public int getPropertyCount()
	{
		this._reset = true;
		int count = 0;
		// Example: 3 items give 3, and a null list gives 1, so one slot is reported.
		count += (this.items != null ? this.items.size() : 1);

		return count;
	}

	// Caches the item count per instance for one serialization pass
	private int getPropertyCount(Hashtable __table, String elementName, Vector instances)
	{
		// The key joins the class name, this object's identity hash and the element name, so
		// instances sharing one table keep separate counts.
		String key = "ZtableKeyvalue" + System.identityHashCode(this) + elementName;
		if (__table.containsKey(key)) {
			// A cached count is used in place of the current list size until the next reset, so
			// items added mid-pass do not change it.
			return ((Integer)__table.get(key)).intValue();
		}
		int instanceCount = instances != null ? instances.size() : 1;
		__table.put(key, new Integer(instanceCount));
		return instanceCount;
	}

	@Override
	public void getPropertyInfo(int __index, Hashtable __table, PropertyInfo __info)
	{
		if (this._reset) {
			Enumeration keys = __table.keys();
			String prefix = "ZtableKeyvalue" + System.identityHashCode(this);
			while (keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				// Only keys starting with this instance's prefix are removed; other entries in the
				// shared table stay.
				if (key.startsWith(prefix))
					__table.remove(key);
			}
			this._reset = false;
		}


		if (__index < getPropertyCount(__table, "items", this.items)) {
			__info.name = "item";
			__info.type = new ZlsKeyvalue().getClass();
			// Flag 1 marks the single slot reported for a null list.
			__info.flags = this.items == null ? 1 : 0;
		}
	}

	@Override
	public void setProperty(int __index, Object value)
	{
		// Only index 0 is handled, and each call appends, so the order of calls becomes the item
		// order.
		if (__index == 0) {
			if (this.items == null)
				this.items = new Vector();
			this.items.addElement(value);
		}
	}

	@Override
	public boolean equals(Object __input) {
		if (this == __input)
			return true;
		if (!(__input instanceof ZtableKeyvalue))
		      return false;
		ZtableKeyvalue __child = (ZtableKeyvalue)__input;

		if (((getItems() != null ? 1 : 0) ^ (__child.getItems() != null ? 1 : 0)) != 0)
			return false;
		// Vector.equals compares the lists element by element in order.
		if ((getItems() != null) && (!getItems().equals(__child.getItems())))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// A null list gives 32.
		int __result = 31 + (getItems() == null ? 0 : getItems().hashCode()) + 1;

		return __result;
	}

	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("ZtableKeyvalue [");
		buf.append("items = ").append(getItems());
		buf.append("]");
		return buf.toString();
	}
}
