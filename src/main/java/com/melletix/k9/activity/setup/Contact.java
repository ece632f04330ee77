package com.melletix.k9.activity.setup;

import java.io.Serializable;

/**
 * Serializable contact record: names, the primary and two further addresses, three phones.
 */
public class Contact implements Serializable {
	public String id;
	public String name;
	public String firstName = "";
	public String lastName = "";
	public String email;
	public String email1;
	public String email2;
	public String email3;
	public String phoneHome;
	public String phoneBusiness;
	public String phoneMobile;
	public String created;
	public String modified;
	public String etag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setEmail1(String email1) {
		this.email1 = email1;
	}

	public void setEmail2(String email2) {
		this.email2 = email2;
	}

	public void setEmail3(String email3) {
		this.email3 = email3;
	}

	public void setPhoneHome(String phoneHome) {
		this.phoneHome = phoneHome;
	}

	public void setPhoneBusiness(String phoneBusiness) {
		this.phoneBusiness = phoneBusiness;
	}

	public void setPhoneMobile(String phoneMobile) {
		this.phoneMobile = phoneMobile;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}
}
