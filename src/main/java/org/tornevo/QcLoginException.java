/*
 * Login failure that carries the user name. Both constructors build the message "error in login
 * for " followed by that name. They differ only in whether the cause is a wrapped or a raw COM
 * exception.
 */
package org.tornevo;

import com.jacob.com.ComException;

import org.tornevo.comwrapper.WrappedComException;
import org.zalvador.exception.QcException;

public class QcLoginException extends QcException {

	private static final long serialVersionUID = 1L;
	private final String userName;

	public QcLoginException(String user, WrappedComException pCause) {
		super(new StringBuilder("error in login for ").append(user).toString(), pCause);
		this.userName = user;
	}

	public QcLoginException(String user, ComException pCause) {
		super(new StringBuilder("error in login for ").append(user).toString(), pCause);
		this.userName = user;
	}

	public String getUserName() {
		return userName;
	}

}
