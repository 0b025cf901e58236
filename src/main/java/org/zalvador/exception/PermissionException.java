package org.zalvador.exception;

import org.zalvador.model.permission.PermissionEnum;

/**
 * Thrown when the current user is not granted a permission (a denied and an unknown permission
 * are reported alike).
 */
public class PermissionException extends QcException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message names the permission by its constant and its key, for example
	 * "Permission denied: DELETE_BUG (ac_delete_bug)".
	 * 
	 * @param pPermission the permission that was denied
	 */
	public PermissionException(PermissionEnum pPermission) {
		super(new StringBuilder("Permission denied: ").append(pPermission.name()).append(" (").append(pPermission.getValue())
				.append(")").toString());
	}
}
