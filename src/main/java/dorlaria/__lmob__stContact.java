/*
 * Holds a contact for ksoap2: its twelve String fields sit at fixed indices 0 to 11, and
 * getProperty, getPropertyInfo and setProperty switch over those same indices to read, describe
 * and write them. Only getters exist, so values arrive through setProperty.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Contact of a line action. Index order: Firstname, Lastname, ContactId, AccountName,
 * AccountId, Street, PostalCode, City, Phone, Mobile, Mail, Country.
 */
public class __lmob__stContact implements KvmSerializable {
	/**
	 * Declaration order matches the index order used by every switch below; a new field needs a
	 * case in each and a higher count.
	 */
	private String firstname;
	private String lastname;
	private String contactId;
	private String accountName;
	private String accountId;
	private String street;
	private String postalCode;
	private String city;
	private String phone;
	private String mobile;
	private String mail;
	private String country;

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getContactId() {
		return contactId;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getStreet() {
		return street;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getCity() {
		return city;
	}

	public String getPhone() {
		return phone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMail() {
		return mail;
	}

	public String getCountry() {
		return country;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return firstname;
		case 1:
			return lastname;
		case 2:
			return contactId;
		case 3:
			return accountName;
		case 4:
			return accountId;
		case 5:
			return street;
		case 6:
			return postalCode;
		case 7:
			return city;
		case 8:
			return phone;
		case 9:
			return mobile;
		case 10:
			return mail;
		case 11:
			return country;
		}
		// Any index outside 0 to 11 returns null, the same as an unset field.
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must match the handled indices: with 12, the last valid index is 11.
		return 12;
	}

	/**
	 * Writes the SOAP element name and type for the index into info; the properties table is not
	 * read.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Firstname";
			// Flags is 1 while the field is null and 0 once it is set, so it follows the current
			// value rather than a fixed schema.
			info.flags = firstname != null ? 0 : 1;
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Lastname";
			info.flags = lastname != null ? 0 : 1;
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ContactId";
			info.flags = contactId != null ? 0 : 1;
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AccountName";
			info.flags = accountName != null ? 0 : 1;
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AccountId";
			info.flags = accountId != null ? 0 : 1;
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Street";
			info.flags = street != null ? 0 : 1;
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "PostalCode";
			info.flags = postalCode != null ? 0 : 1;
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "City";
			info.flags = city != null ? 0 : 1;
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Phone";
			info.flags = phone != null ? 0 : 1;
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Mobile";
			info.flags = mobile != null ? 0 : 1;
			break;
		case 10:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Mail";
			info.flags = mail != null ? 0 : 1;
			break;
		case 11:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Country";
			info.flags = country != null ? 0 : 1;
			break;
		// An unknown index leaves info as passed in.
		default:
			break;
		}
	}

	/**
	 * Every field is a String, so a non-String value throws ClassCastException; null clears the
	 * field.
	 */
	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			firstname = (String) value;
			break;
		case 1:
			lastname = (String) value;
			break;
		case 2:
			contactId = (String) value;
			break;
		case 3:
			accountName = (String) value;
			break;
		case 4:
			accountId = (String) value;
			break;
		case 5:
			street = (String) value;
			break;
		case 6:
			postalCode = (String) value;
			break;
		case 7:
			city = (String) value;
			break;
		case 8:
			phone = (String) value;
			break;
		case 9:
			mobile = (String) value;
			break;
		case 10:
			mail = (String) value;
			break;
		case 11:
			country = (String) value;
			break;
		// Unknown indices are ignored.
		default:
			break;
		}
	}
}
