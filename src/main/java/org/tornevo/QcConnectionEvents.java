package org.tornevo;

import org.zalvador.exception.QcException;

/**
 * Callbacks of one QcSession run: loggedIn after login, connectedToPorject once the project is
 * connected. Each returns the data of its step.
 */
public interface QcConnectionEvents<D, E extends Exception> {

	D loggedIn(QcLoggedSession loggedSession) throws QcException, E;

	D connectedToPorject(QcProjectConnectedSession qcProjectConnectedSession) throws QcException, E;

}
