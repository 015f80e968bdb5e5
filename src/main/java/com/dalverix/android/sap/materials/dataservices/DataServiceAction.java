/*
 * Describes one user action on data, such as calling, mailing, mapping or opening a link. It is
 * given by a type string, a target, a title, an optional contact and a link page name and id. It
 * is Serializable and has value equality over all six fields, so equal actions collapse in hashed
 * collections. isAvailableForAllOS is its only logic beyond accessors.
 */
package com.dalverix.android.sap.materials.dataservices;

import java.io.Serializable;

public class DataServiceAction implements Serializable {
	
	/**
	 * These are the allowed values of type, though nothing here checks that type holds one of
	 * them.
	 */
	public static final String CALL = "call";

	public static final String MAP = "map";

	public static final String ROUTE = "route";

	public static final String ADDTOCONTACTS = "addtocontacts";

	public static final String EMAIL = "email";

	public static final String URL = "url";

	public static final String CLIPBOARD = "clipboard";

	public static final String LINK = "link";

	/**
	 * Kept fixed so serialized actions still read back after compatible changes to the class.
	 */
	private static final long serialVersionUID = -8238395669131127313L;

	
	private DataServiceContact contact;

	private String target;

	/**
	 * Type of the action, one of the constants above.
	 */
	private String type;

	private String title;

	private String linkPageName;
	private String linkPageId;

	public DataServiceAction() {
	}

	/**
	 * Title comes before type in these parameters, though the fields are declared the other way
	 * round.
	 */
	public DataServiceAction(DataServiceContact contact, String target,
			String title, String type, String linkPageName, String linkPageId) {
		this.contact = contact;
		this.target = target;
		this.type = type;
		this.title = title;
		this.linkPageName = linkPageName;
		this.linkPageId = linkPageId;
	}

	public DataServiceContact getContact() {
		return contact;
	}

	public void setContact(DataServiceContact contact) {
		this.contact = contact;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Only ROUTE is treated as limited to some platforms; a null or unknown type counts as
	 * available, since ROUTE.equals(null) is false.
	 */
	public boolean isAvailableForAllOS() {
		if (ROUTE.equals(type)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @return the linkPageName
	 */
	public String getLinkPageName() {
		return linkPageName;
	}

	/**
	 * @param linkPageName the linkPageName to set
	 */
	public void setLinkPageName(String linkPageName) {
		this.linkPageName = linkPageName;
	}

	/**
	 * @return the linkPageId
	 */
	public String getLinkPageId() {
		return linkPageId;
	}

	/**
	 * @param linkPageId the linkPageId to set
	 */
	public void setLinkPageId(String linkPageId) {
		this.linkPageId = linkPageId;
	}

	/**
	 * Hashes the same six fields that equals compares, with null counting as 0, so equal actions
	 * hash alike. Changing any of them while the object is a HashSet member or HashMap key makes
	 * it unfindable.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((contact == null) ? 0 : contact.hashCode());
		result = prime * result
				+ ((linkPageId == null) ? 0 : linkPageId.hashCode());
		result = prime * result
				+ ((linkPageName == null) ? 0 : linkPageName.hashCode());
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes rather than using instanceof means a subclass instance never equals a
		// plain DataServiceAction.
		if (getClass() != obj.getClass())
			return false;
		DataServiceAction other = (DataServiceAction) obj;
		if (contact == null) {
			if (other.contact != null)
				return false;
		} else if (!contact.equals(other.contact))
			return false;
		if (linkPageId == null) {
			if (other.linkPageId != null)
				return false;
		} else if (!linkPageId.equals(other.linkPageId))
			return false;
		if (linkPageName == null) {
			if (other.linkPageName != null)
				return false;
		} else if (!linkPageName.equals(other.linkPageName))
			return false;
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

}
