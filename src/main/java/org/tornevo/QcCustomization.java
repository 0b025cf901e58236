package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;

/**
 * The project's customization: its fields per table and its users.
 */
public class QcCustomization extends AbstractQcObject<QcProjectConnectedSession> {

	/**
	 * Constant names are the server's table names.
	 */
	public static enum TABLE_NAME {
		BUG, CROS_REF, LINK, RELEASES, RELEASE_CYCLES, RELEASE_FOLDERS
	}

	protected QcCustomization(QcProjectConnectedSession context, ObjectWrapper objectWrapper) {
		super(context, objectWrapper);
	}

	public QcCustomizationFields getFields() {
		return new QcCustomizationFields(getSession(), object.getObject("Fields"), this);
	}

	public QcCustomizationUsers getCustomizationUsers() {
		return new QcCustomizationUsers(getSession(), object.getObject("Users"));
	}

}
