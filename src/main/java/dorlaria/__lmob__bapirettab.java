/*
 * Wraps a Vector as a repeated item element for ksoap2, with each entry typed as __lmob__bapiret2.
 * getPropertyCount reports the list size and sets _reset. The next getPropertyInfo clears this
 * instance's cached keys from the shared Hashtable before caching the count again. setProperty
 * grows the list one appended item at a time.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__bapirettab
	implements KvmSerializable
{
	private Vector items;
	/**
	 * Raised by getPropertyCount and lowered by the first getPropertyInfo after it, so each pass
	 * starts with a fresh cache.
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
		// Example: 2 items give 2, and a null list gives 1.
		count += (this.items != null ? this.items.size() : 1);

		return count;
	}

	// Caches the item count per instance for one serialization pass
	private int getPropertyCount(Hashtable __table, String elementName, Vector instances)
	{
		// The identity hash in the key keeps counts for different instances apart in one shared
		// table.
		String key = "__lmob__bapirettab" + System.identityHashCode(this) + elementName;
		if (__table.containsKey(key)) {
			// Once cached, the count holds for the whole pass regardless of later list changes.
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
			String prefix = "__lmob__bapirettab" + System.identityHashCode(this);
			while (keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				// Only entries under this instance's prefix are dropped.
				if (key.startsWith(prefix))
					__table.remove(key);
			}
			this._reset = false;
		}


		if (__index < getPropertyCount(__table, "items", this.items)) {
			__info.name = "item";
			__info.type = new __lmob__bapiret2().getClass();
			// Flag 1 appears only on the slot reported for a null list.
			__info.flags = this.items == null ? 1 : 0;
		}
	}

	@Override
	public void setProperty(int __index, Object value)
	{
		// Each call at index 0 appends; other indices are ignored.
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
		if (!(__input instanceof __lmob__bapirettab))
		      return false;
		__lmob__bapirettab __child = (__lmob__bapirettab)__input;

		if (((getItems() != null ? 1 : 0) ^ (__child.getItems() != null ? 1 : 0)) != 0)
			return false;
		// Lists must hold equal elements in the same order.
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
		buf.append("__lmob__bapirettab [");
		buf.append("items = ").append(getItems());
		buf.append("]");
		return buf.toString();
	}
}
