package org.zalvador.utils;

import com.jacob.com.LibraryLoader;

import org.apache.commons.logging.Log;

/**
 * Loads the native library of the COM bridge.
 */
public final class DllLoader {

	private static final Log log = LoggerFactory.getLog(DllLoader.class);

	private DllLoader() {
	}

	/**
	 * Load the native library through JACOB's own loader, which picks the library matching the
	 * JVM (32 or 64 bit) and honours the jacob.dll.path and jacob.dll.name system properties.
	 */
	public static void loadLibrary() {
		if (log.isDebugEnabled()) log.debug("Loading the JACOB native library");
		LibraryLoader.loadJacobLibrary();
	}
}
