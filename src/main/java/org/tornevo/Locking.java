/*
 * Contract for records that can report, take and release a server-side lock.
 */
package org.tornevo;

public interface Locking {
	boolean isLocked();

	void lock();

	void unLock();
}
