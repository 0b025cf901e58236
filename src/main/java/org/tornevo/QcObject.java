/*
 * Lets a wrapper report the session type it belongs to.
 */
package org.tornevo;

public interface QcObject<T extends QcLoggedSession> {

	T getSession();
	
}
