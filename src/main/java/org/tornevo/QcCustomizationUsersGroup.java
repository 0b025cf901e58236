/*
 * Wraps one user group read from COM and copies its id, name and system flag into a model Group.
 */
package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;
import org.zalvador.model.user.Group;

public class QcCustomizationUsersGroup extends AbstractQcObject<QcProjectConnectedSession> {

	QcCustomizationUsersGroup(QcProjectConnectedSession context, ObjectWrapper objectWrapper) {
		super(context, objectWrapper);
	}
	
	public Group convert () {
		Group lGroup = new Group();
		lGroup.setGroupId(getId());
		lGroup.setGroupName(getName());
		lGroup.setIsSystem(isSystem());
		return lGroup;
	}

	public int getId() {
		// The Id property is cast to Integer and unboxed, so COM must return an integer value
		// here.
		return (Integer) object.get("Id").getValue();
	}

	public String getName() {
		return (String) object.get("Name").getValue();
	}

	public boolean isSystem() {
		return (Boolean) object.get("isSystem").getValue();
	}

}
