package org.zalvador.exception;

import com.jacob.com.ComException;

/**
 * Checked exception of the library: every failure reported by the clients, whether found by the
 * library itself or raised by the COM bridge, reaches callers as a QcException.
 */
public class QcException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param pMessage the message of the error
	 */
	public QcException(String pMessage) {
		super(pMessage);
	}

	/**
	 * @param pCause the error that caused this one
	 */
	public QcException(Throwable pCause) {
		super(pCause);
	}

	/**
	 * @param pMessage the message of the error
	 * @param pCause the error that caused this one
	 */
	public QcException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}

	/**
	 * Build a readable message from a COM exception: its message, then the HRESULT in
	 * hexadecimal on its own line.<br>
	 * For example "Failed to Post\nHRESULT: 0x80020009".
	 * 
	 * @param pException the COM exception
	 * @return the message, never null
	 */
	public static String getComMessage(ComException pException) {
		StringBuilder lStr = new StringBuilder();
		if (pException.getMessage() != null) lStr.append(pException.getMessage());
		else lStr.append("COM error");
		lStr.append("\nHRESULT: 0x").append(Integer.toHexString(pException.getHResult()));
		return lStr.toString();
	}
}
