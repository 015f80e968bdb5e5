/*
 * Wraps a Vector of column entries, each typed as __M4S__IS_ITEM_TABLE_COLUMN, as a repeated item
 * element for ksoap2. getPropertyCount(true) stores the size in _propertyCount and sets _reset.
 * The next getPropertyInfo clears this instance's keys from the shared Hashtable, then caches
 * whether the list was present for the rest of the pass. setProperty appends one item per call at
 * index 0.
 */
package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __M4S__IS_ITEM_TABLE_COLUMN_TAB
	implements KvmSerializable
{
	private Vector items;
	/**
	 * Stays -1 until a resetting count runs.
	 */
	private int _propertyCount = -1;
	/**
	 * Raised by a resetting count and cleared by the first getPropertyInfo after it.
	 */
	private boolean _reset = false;
	public static final String XML_TYPE_NAME = "_-M4S_-IS_ITEM_TABLE_COLUMN_TAB";
	public static final String XML_TYPE_NAMESPACE = "urn:sap-com:document:sap:soap:functions:mc-style";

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
		// A missing list is reported as one empty item
		if (this.items != null && __index < this.items.size()) {
			return this.items.elementAt(__index);
		}

		return null;
	}

	@Override
	public int getPropertyCount()
	{
		return getPropertyCount(true);
	}

	protected int getPropertyCount(boolean reset) {
		if (reset) {
			this._reset = true;
			int count = 0;
			count += (this.items != null ? this.items.size() : 1);

			// Example: 4 items store and return 4, and a null list stores 1.
			return this._propertyCount = count;
		}
		// Without a reset, this returns the last stored count, or -1 if none.
		return this._propertyCount;
	}

	// Remembers per instance whether the list was present when serialization started
	private boolean isSerializing(Hashtable __table, String elementName, Object cachedObject) {
		// The key joins the class name, identity hash and element name, so each instance has its
		// own entry.
		String key = "__M4S__IS_ITEM_TABLE_COLUMN_TAB" + System.identityHashCode(this) + elementName;
		if (__table.containsKey(key)) {
			return ((Boolean)__table.get(key)).booleanValue();
		}
		// Only the first call per pass computes this; later calls return the cached Boolean even
		// if items changes in between.
		boolean isAlreadyParsed = cachedObject != null;
		__table.put(key, new Boolean(isAlreadyParsed));
		return isAlreadyParsed;
	}

	@Override
	public void getPropertyInfo(int __index, Hashtable __table, PropertyInfo __info)
	{
		if (this._reset) {
			Enumeration keys = __table.keys();
			String prefix = "__M4S__IS_ITEM_TABLE_COLUMN_TAB" + System.identityHashCode(this);
			while (keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				if (key.startsWith(prefix))
					__table.remove(key);
			}
			this._reset = false;
		}


		// When the list is cached as present, the bound is items.size(), read live on each call;
		// when it is cached as absent, only index 0 passes. Example: 2 items accept indices 0 and
		// 1.
		if (__index < (isSerializing(__table, "items", this.items) ? this.items.size() : 1)) {
			__info.name = "item";
			__info.namespace = null;
			__info.type = new __M4S__IS_ITEM_TABLE_COLUMN().getClass();
			// A null list marks its single item as transient so it is not written.
			__info.flags = (this.items == null ? PropertyInfo.TRANSIENT : 0);
		}
	}

	@Override
	public void setProperty(int __index, Object value)
	{
		// Only index 0 is handled, and each call appends in call order.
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
		if (!(__input instanceof __M4S__IS_ITEM_TABLE_COLUMN_TAB))
		      return false;
		__M4S__IS_ITEM_TABLE_COLUMN_TAB __child = (__M4S__IS_ITEM_TABLE_COLUMN_TAB)__input;

		if (((getItems() != null ? 1 : 0) ^ (__child.getItems() != null ? 1 : 0)) != 0)
			return false;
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
		buf.append("__M4S__IS_ITEM_TABLE_COLUMN_TAB [");
		buf.append("items = ").append(getItems());
		buf.append("]");
		return buf.toString();
	}
}
