/*
 * Pairs the value a callback produced once connected to a project (data) with the value it
 * produced when only logged in (loggeddata). The no-argument form holds two nulls, and hasData
 * tests only data.
 */
package org.tornevo;

public class QcSessionResult<T> {

	private final T data;
	private final T loggeddata;

	public T getLoggeddata() {
		return loggeddata;
	}

	public static <T> QcSessionResult<T> getInstance() {
		return new QcSessionResult<T>();
	}

	public static <T> QcSessionResult<T> getInstance(T t, T loggedData) {
		return new QcSessionResult<T>(t, loggedData);
	}

	public QcSessionResult() {
		this(null, null);
	}

	public QcSessionResult(T data, T loggeddata) {
		this.data = data;
		this.loggeddata = loggeddata;
	}

	public boolean hasData() {
		if (getData() != null) {
			return true;
		}
		return false;
	}

	public T getData() {
		return data;
	}
}
