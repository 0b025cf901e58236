// Stand-in for the JACOB bridge class LibraryLoader. The real bridge runs on Windows only and
// loads its native DLL here; this stand-in is plain Java, so there is nothing to load.
package com.jacob.com;

public final class LibraryLoader
{
	public LibraryLoader()
	{
	}

	public static void loadJacobLibrary()
	{
		// nothing native to load
	}
}
