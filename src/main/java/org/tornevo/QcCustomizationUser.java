/*
 * Wraps one user from the customization users collection. Each getter reads one COM property on
 * demand, and convert copies them, together with the user's groups, into a model User. Groups come
 * from the COM GroupsList method and are iterated lazily, each element wrapped as a
 * QcCustomizationUsersGroup.
 */
package org.tornevo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.tornevo.comwrapper.AbstractComIterator;
import org.tornevo.comwrapper.ObjectWrapper;
import org.zalvador.model.user.Group;
import org.zalvador.model.user.User;

public class QcCustomizationUser extends AbstractQcObject<QcProjectConnectedSession> {

	protected QcCustomizationUser(QcProjectConnectedSession context, ObjectWrapper objectWrapper) {
		super(context, objectWrapper);
	}

	public String getName() {
		return (String) object.get("Name").getValue();
	}

	public String getFullName() {
		return (String) object.get("FullName").getValue();
	}

	public String getEmail() {
		return (String) object.get("Email").getValue();
	}

	public String getPhone() {
		return (String) object.get("Phone").getValue();
	}

	public String getAddress() {
		return (String) object.get("Address").getValue();
	}

	ObjectWrapper getGroupsList() {
		return (ObjectWrapper) object.invoke("GroupsList").getValue();
	}

	/**
	 * Each setter argument here is its own COM read. The groups are read last and converted in
	 * full before the User is returned.
	 */
	public User convert() {
		User user = new User(this.getName());
		user.setFullname(this.getFullName());
		user.setMailAddress(this.getEmail());
		user.setPhone(this.getPhone());
		user.setAddress(this.getAddress());
		user.setGroups(getGroupsOfUser());
		return user;
	}

	public Collection<Group> getGroupsOfUser() {
		// Builds a new list on each call; a user in no groups yields an empty collection.
		Collection<Group> lGroups = new ArrayList<Group>();
		for (QcCustomizationUsersGroup qcCustomizationUsersGroup : getGroups())
			lGroups.add(qcCustomizationUsersGroup.convert());
		return lGroups;
	}
	public Iterable<QcCustomizationUsersGroup> getGroups() {
		return new Iterable<QcCustomizationUsersGroup>(){
			
				public Iterator<QcCustomizationUsersGroup> iterator() {
					// GroupsList is invoked anew for each iterator, so two loops over the same
					// Iterable each make a fresh COM call.
					return new AbstractComIterator<QcCustomizationUsersGroup>(getGroupsList()) {
	
						@Override
						protected QcCustomizationUsersGroup convert(ObjectWrapper objectWrapper) {
							return new QcCustomizationUsersGroup(QcCustomizationUser.this.getSession(), objectWrapper);
						}
					};
					
				}
			};
	}

}
