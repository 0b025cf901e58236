package org.zalvador.utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Single entry point of the library to commons-logging.
 */
public final class LoggerFactory {

	private LoggerFactory() {
	}

	/**
	 * @param pClass the class that logs
	 * @return the commons-logging log of that class
	 */
	public static Log getLog(Class<?> pClass) {
		return LogFactory.getLog(pClass);
	}
}
