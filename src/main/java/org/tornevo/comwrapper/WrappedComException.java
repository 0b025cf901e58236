/*
 * Unchecked exception for COM failures; op in ComOperation and ComAction wraps any caught
 * exception in it, keeping the cause.
 */
package org.tornevo.comwrapper;

public class WrappedComException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WrappedComException(final String message, final Throwable cause) {
		super( message, cause );
	}

	public WrappedComException(final String message) {
		super( message );
	}

	public WrappedComException(final Throwable cause) {
		super( cause );
	}

}
