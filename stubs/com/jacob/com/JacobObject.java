// Stand-in for the JACOB bridge class JacobObject. The real bridge runs on Windows only and
// frees native COM memory here; this one holds no native memory, so safeRelease does nothing.
package com.jacob.com;

public class JacobObject
{
	public JacobObject()
	{
	}

	public void safeRelease()
	{
	}
}
