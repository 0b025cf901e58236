package org.zalvador.model.user;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A user of a QC project, known by its name, with its details and groups.
 */
public class User {

	private String address;
	private String fullname;
	/**
	 * Empty until set.
	 */
	private Collection<Group> groups = new ArrayList<Group>();
	private String mailAddress;
	private final String name;
	private String phone;

	/**
	 * @param pName the user name (the login)
	 */
	public User(String pName) {
		this.name = pName;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return the fullname
	 */
	public String getFullname() {
		return fullname;
	}

	/**
	 * @return the groups
	 */
	public Collection<Group> getGroups() {
		return groups;
	}

	/**
	 * @return the mailAddress
	 */
	public String getMailAddress() {
		return mailAddress;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param pAddress the address to set
	 */
	public void setAddress(String pAddress) {
		this.address = pAddress;
	}

	/**
	 * @param pFullname the fullname to set
	 */
	public void setFullname(String pFullname) {
		this.fullname = pFullname;
	}

	/**
	 * @param pGroups the groups to set
	 */
	public void setGroups(Collection<Group> pGroups) {
		this.groups = pGroups;
	}

	/**
	 * @param pMailAddress the mailAddress to set
	 */
	public void setMailAddress(String pMailAddress) {
		this.mailAddress = pMailAddress;
	}

	/**
	 * @param pPhone the phone to set
	 */
	public void setPhone(String pPhone) {
		this.phone = pPhone;
	}

	@Override
	public String toString() {
		return new StringBuilder("User [name=").append(name).append(", fullname=").append(fullname).append(", mailAddress=").append(mailAddress)
				.append(", phone=").append(phone).append(", address=").append(address).append(", groups=").append(groups).append("]").toString();
	}
}
