package org.tornevo;

import org.zalvador.exception.QcException;

/**
 * Events that only act once the project is connected: the logged-in step yields no data.
 */
public abstract class QcConnectionEventsImpl<D, E extends Exception> implements QcConnectionEvents<D, E> {

	@Override
	public D loggedIn(QcLoggedSession loggedSession) throws QcException, E {
		return null;
	}

}
