/*
 * Wraps the COM users collection, keyed by user name. It resolves users and their groups, either
 * for a named user or for the session's current user. Lookups go through the inherited getItem
 * with the "User" member name.
 */
package org.tornevo;

import com.jacob.com.ComFailException;

import java.util.Collection;

import org.tornevo.comwrapper.ObjectWrapper;
import org.zalvador.exception.QcException;
import org.zalvador.model.user.Group;

public class QcCustomizationUsers extends AbstractQcCollection<String, QcCustomizationUser, QcProjectConnectedSession> {

	QcCustomizationUsers(QcProjectConnectedSession context, ObjectWrapper objectWrapper) {
		super(context, objectWrapper, "Users", "User");
	}

	@Override
	protected QcCustomizationUser createWrapper(ObjectWrapper objectWrapper) {
		return new QcCustomizationUser(getSession(), objectWrapper);
	}

	/** Check whether specific user exists in the site. */
	public boolean userExistsInSite(final String pUsername) {
		return (Boolean) collectionContainer.invoke("UserExistsInSite", pUsername).getValue();
	}
	
	public QcCustomizationUser getCurrentUser() {
		// The session's current user name is the lookup key, so it must match a key of this
		// collection.
		return getItem(getSession().getCurrentUser().getName());
	}

	public QcCustomizationUser getUser(String userName) {
		return getItem(userName);
	}

	public Collection<Group> getGroupsOfUser() throws QcException {
		return getGroupsOfUser(getSession().getCurrentUser().getName());
	}

	public Collection<Group> getGroupsOfUser(String pUserName) throws QcException {
		// The site-level existence check runs before the lookup, so an unknown name ends in a
		// QcException naming the user rather than reaching getItem.
		boolean lExists = userExistsInSite(pUserName);
		try {
			if (!lExists)
				throw new QcException(new StringBuilder("The user [").append(pUserName).append("] doesn't exist").toString());
			QcCustomizationUser user = getUser(pUserName);
			return user.getGroupsOfUser();
		} catch (ComFailException e) {
			throw new QcException("Error checking user", e);
		}
	}
	

}
