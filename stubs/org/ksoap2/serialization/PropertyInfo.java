/* Replacement of ksoap2's PropertyInfo, written for this project: name, namespace, type and flags of one property. */
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class STRING_CLASS = String.class;

    public static final Class INTEGER_CLASS = Integer.class;

    /** A property with this flag is not written. */
    public static final int TRANSIENT = 1;

    public String name;

    public String namespace;

    public Object type;

    public int flags;
}
