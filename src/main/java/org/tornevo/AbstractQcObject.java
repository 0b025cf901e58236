/*
 * Base holder pairing a session with the wrapped COM object; subclasses reach the object through
 * the protected field and the session through getSession.
 */
package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;

public class AbstractQcObject<T extends QcLoggedSession> implements QcObject<T> {

	private final T context;
	protected final ObjectWrapper object;

	protected AbstractQcObject(final T context, final ObjectWrapper objectWrapper) {
		this.context = context;
		this.object = objectWrapper;
	}

	@Override
	public T getSession() {
		return context;
	}
}
