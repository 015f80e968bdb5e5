package dorlaria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __m4s__isResponceTab implements KvmSerializable
{
	private Vector items;
	private boolean _reset = false;
	/**
	 * Метод возвращает все записи в векторе.
	 * @return элементы типа __m4s__isResponce для разбора.
	 */
	public Vector getItems() {
		return items;
	}

	/**
	 * Метод устанавливает все записи в векторе.
	 * @param items элементы типа __m4s__isResponce
	 */
	public void setItems(Vector items) {
		this.items = items;
	}

	@Override
	public Object getProperty(int index) {
		if (this.items == null) return null;
		if (index < items.size()) {
			return this.items.elementAt(index);
		} else {
			index -= items.size();

			return null;
		}
	}

	@Override
	public int getPropertyCount() {
		int result = 0;

		// Marks the cached counts as stale, so the next getPropertyInfo call drops this instance's
		// entries from the shared table.
		_reset = true;

		result += (this.items != null) ? this.items.size() : 1;

		return result;
	}
	/**
	 * Метод возвращает количество свойств, кэшируя его в таблице.
	 * @param resentTable Hashtable
	 * @param item String
	 * @param value Vector
	 * @return int
	 */
	private int getPropertyCount(Hashtable resentTable, String item, Vector value)
	{
		// The key joins the class name, the identity hash and the field name, so the reset at the
		// prefix removes only this object's entries.
		String key = "__m4s__isResponceTab" + System.identityHashCode(this) + item;

		if (resentTable.containsKey(key))
		{
			return (Integer) resentTable.get(key);
		}

		// A null vector still counts as one slot, matching getPropertyCount().
		int size = (value != null) ? value.size() : 1;
		resentTable.put(key, new Integer(size));

		return size;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		// Сброс кэшированных количеств этого экземпляра после нового вызова getPropertyCount()
		if (_reset)
		{
			Enumeration keys = properties.keys();
			String pre = "__m4s__isResponceTab" + Integer.toString(System.identityHashCode(this));

			while (keys.hasMoreElements())
			{
				String tempKey = (String) keys.nextElement();

				if (tempKey.startsWith(pre))
				{
					properties.remove(tempKey);
				}
			}

			_reset = false;
		}

		if (index < getPropertyCount(properties, "items", this.items))
		{
			info.name = "item";
			info.type =  new __m4s__isResponce().getClass();
			// Flag 1 is set only when the vector is null.
			info.flags = (this.items != null) ? 0 : 1;
			return;
		}
	}
	/**
	 * Метод добавляет элемент в вектор при индексе 0.
	 */
	@Override
	public void setProperty(int index, Object value)
	{
		// Each value set at index 0 is appended, so repeated items build the list in arrival
		// order; other indexes are ignored.
		if (index == 0) {
			if (this.items == null) {
				this.items = new Vector();
			}
			this.items.addElement(value);
			return;
		}
	}
	/**
	 * Метод сравнения по элементам.
	 */
	@Override
	public boolean equals(Object obj)
	{
	      if (this == obj) return true;

	      if (!(obj instanceof __m4s__isResponceTab)) return false;

	      __m4s__isResponceTab other = (__m4s__isResponceTab) obj;

	      // Unequal when exactly one side has a null vector.
	      if ((this.getItems() != null) ^ (other.getItems() != null)) return false;

	      if ((this.getItems() != null) && (this.getItems().equals(other.getItems()) == false)) return false;

	      return true;
	}
	/**
	 * Метод контрольная сумма.
	 */
	@Override
	public int hashCode()
	{
	    int i = 31;
	    int hash = 1;

	    // With null items this gives 31 * 1 + 0 + 1 = 32.
	    hash = i * hash + ((getItems() == null) ? 0 : getItems().hashCode());
	    return hash + 1;
	}
	/**
	 * Метод элементы класса.
	 */
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		buf.append("__m4s__isResponceTab [");
		buf.append("items = ");
		buf.append(this.getItems());
		buf.append("]");

		return buf.toString();
	}
}
