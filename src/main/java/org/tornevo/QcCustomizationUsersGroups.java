/*
 * Wraps the COM groups collection, turning each element fetched through the "Groups" and "Group"
 * members into a QcCustomizationUsersGroup.
 */
package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;

public class QcCustomizationUsersGroups
		extends AbstractQcCollection<String, QcCustomizationUsersGroup, QcProjectConnectedSession> {

	QcCustomizationUsersGroups(QcProjectConnectedSession context, ObjectWrapper object) {
		super(context, object, "Groups", "Group");
	}

	@Override
	protected QcCustomizationUsersGroup createWrapper(ObjectWrapper objectWrapper) {
		return new QcCustomizationUsersGroup(getSession(), objectWrapper);
	}

}
