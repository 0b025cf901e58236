/*
 * Ties permission checks to a project session and keeps the user that was current when the object
 * was built.
 */
package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;
import org.tornevo.comwrapper.WrappedComException;
import org.zalvador.exception.QcException;
import org.zalvador.model.permission.PermissionEnum;
import org.zalvador.model.user.User;

public class QcPermission extends AbstractQcObject<QcProjectConnectedSession>{

	private final User currentUser;

	public User getCurrentUser() {
		return currentUser;
	}

	protected QcPermission(QcProjectConnectedSession context, ObjectWrapper objectWrapper) {
		super(context, objectWrapper);
		// Holds the User returned at construction; getCurrentUser hands back that same reference
		// afterwards.
		currentUser = context.getCurrentUser();
	}

	protected boolean canExecuteAction(PermissionEnum pPermission) throws QcException {
		// Delegates to the session and rewraps a WrappedComException as QcException. A QcException
		// from the session passes through unchanged.
		try {
			return getSession().canExecuteAction(pPermission);
		} catch (WrappedComException e) {
			throw new QcException(e);
		}
	}
	
	
}
