/*
 * Holds a box name string and an Integer version for ksoap2 through KvmSerializable. Index 0 is
 * Boxname and index 1 is VersionIm in every switch, and getPropertyCount returns 2 to match.
 * equals, hashCode and toString use both fields.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class __lmob__configService
	implements KvmSerializable
{
	private String boxname;
	private Integer versionIm;

	public String getBoxname()
	{
		return this.boxname;
	}

	public void setBoxname(String boxname)
	{
		this.boxname = boxname;
	}

	public Integer getVersionIm()
	{
		return this.versionIm;
	}

	public void setVersionIm(Integer versionIm)
	{
		this.versionIm = versionIm;
	}

	@Override
	public Object getProperty(int __index)
	{
		switch (__index)
		{
			case 0:
				return this.boxname;
			case 1:
				// The Integer is returned as is, null included.
				return this.versionIm;
		}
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
				__info.name = "Boxname";
				__info.type = PropertyInfo.STRING_CLASS;
				__info.flags = this.boxname != null ? 0 : 1;
				break;
			case 1:
				__info.name = "VersionIm";
				// Typed as ksoap2's integer class to match the Integer field.
				__info.type = PropertyInfo.INTEGER_CLASS;
				// The flag is 1 only while versionIm is null.
				__info.flags = this.versionIm != null ? 0 : 1;
				break;
		}
	}

	@Override
	public void setProperty(int __index, Object value)
	{
		switch (__index)
		{
			case 0:
				this.boxname = ((String)value);
				break;
			case 1:
				// Passing a value of another type, such as a String, throws ClassCastException.
				this.versionIm = ((Integer)value);
		}
	}

	@Override
	public boolean equals(Object __input) {
		if (this == __input)
			return true;
		if (!(__input instanceof __lmob__configService))
		      return false;
		__lmob__configService __child = (__lmob__configService)__input;

		// This rejects the case where one box name is null and the other is not.
		if (((getBoxname() != null ? 1 : 0) ^ (__child.getBoxname() != null ? 1 : 0)) != 0)
			return false;
		if ((getBoxname() != null) && (!getBoxname().equals(__child.getBoxname())))
			return false;
		if (((getVersionIm() != null ? 1 : 0) ^ (__child.getVersionIm() != null ? 1 : 0)) != 0)
			return false;
		if ((getVersionIm() != null) && (!getVersionIm().equals(__child.getVersionIm())))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Both fields null give 32, then 1024. Integer's hash is its own value, so version 5 with
		// a null box name gives 32 + 32*31 + 5 = 1029.
		int __result = 31 + (getBoxname() == null ? 0 : getBoxname().hashCode()) + 1;

		__result += __result * 31 + (getVersionIm() == null ? 0 : getVersionIm().hashCode());
		return __result;
	}

	@Override
	public String toString()
	{
		// A null version prints as null.
		StringBuffer buf = new StringBuffer();
		buf.append("__lmob__configService [");
		buf.append("boxname = ").append(getBoxname());
		buf.append(", ");
		buf.append("versionIm = ").append(getVersionIm());
		buf.append("]");
		return buf.toString();
	}
}
