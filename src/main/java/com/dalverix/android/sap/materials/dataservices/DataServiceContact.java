/*
 * Serializable value object for a contact: twenty-three string fields with plain getters and
 * setters, and equality built on them. The private values method packs every field into one array
 * in a fixed order, and equals and hashCode both work on that array, so the two always agree. Any
 * field added to the class must also be added to values, or two contacts differing only in that
 * field would compare equal.
 */
package com.dalverix.android.sap.materials.dataservices;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Contact data of a line action, with business and private address.
 */
public class DataServiceContact implements Serializable {

	/**
	 * Fixed so Java serialization does not compute a new id from the class shape; changing it
	 * makes previously serialized contacts fail to deserialize.
	 */
	private static final long serialVersionUID = 5133786911216209531L;

	private String label;
	private String lastname;
	private String firstname;
	private String companyname;
	private String contactId;
	private String accountName;
	private String accountId;
	private String street;
	private String postalCode;
	private String city;
	private String region;
	private String country;
	private String phone;
	private String mobile;
	private String mail;
	private String employeeId;
	private String privateStreet;
	private String privatePostalCode;
	private String privateCity;
	private String privateRegion;
	private String privateCountry;
	private String privatePhone;
	private String privateMail;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getPrivateStreet() {
		return privateStreet;
	}

	public void setPrivateStreet(String privateStreet) {
		this.privateStreet = privateStreet;
	}

	public String getPrivatePostalCode() {
		return privatePostalCode;
	}

	public void setPrivatePostalCode(String privatePostalCode) {
		this.privatePostalCode = privatePostalCode;
	}

	public String getPrivateCity() {
		return privateCity;
	}

	public void setPrivateCity(String privateCity) {
		this.privateCity = privateCity;
	}

	public String getPrivateRegion() {
		return privateRegion;
	}

	public void setPrivateRegion(String privateRegion) {
		this.privateRegion = privateRegion;
	}

	public String getPrivateCountry() {
		return privateCountry;
	}

	public void setPrivateCountry(String privateCountry) {
		this.privateCountry = privateCountry;
	}

	public String getPrivatePhone() {
		return privatePhone;
	}

	public void setPrivatePhone(String privatePhone) {
		this.privatePhone = privatePhone;
	}

	public String getPrivateMail() {
		return privateMail;
	}

	public void setPrivateMail(String privateMail) {
		this.privateMail = privateMail;
	}

	/**
	 * Two contacts are equal when all their fields are, so actions and lines carrying them compare by value.
	 */
	@Override
	public boolean equals(Object obj) {
		// The same instance is equal at once, without building arrays.
		if (this == obj)
			return true;
		// Uses getClass rather than instanceof, so a subclass instance never equals a plain
		// DataServiceContact, which keeps equals symmetric.
		if (obj == null || getClass() != obj.getClass())
			return false;
		// Arrays.equals compares element by element with String.equals and treats two nulls as
		// equal, so contacts with the same unset fields match.
		return Arrays.equals(values(), ((DataServiceContact) obj).values());
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode over the same array as equals, so equal contacts hash alike; since
		// fields are mutable, changing one after the contact is put in a hash-based set or map
		// makes it unreachable there.
		return Arrays.hashCode(values());
	}

	/**
	 * Builds a new array on each call, and position matters: a contact with only label "A" and one
	 * with only lastname "A" differ, because "A" sits at index 0 in one array and index 1 in the
	 * other.
	 */
	private String[] values() {
		return new String[] {label, lastname, firstname, companyname, contactId, accountName, accountId,
				street, postalCode, city, region, country, phone, mobile, mail, employeeId,
				privateStreet, privatePostalCode, privateCity, privateRegion, privateCountry, privatePhone, privateMail};
	}
}
