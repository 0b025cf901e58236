// Stand-in for the JACOB bridge class ComThread. The real bridge runs on Windows only and
// initializes COM apartments for the calling thread; here there is no COM, so it only records
// whether the current thread was initialized.
package com.jacob.com;

public abstract class ComThread
{
	private static final ThreadLocal<Boolean> initialized = new ThreadLocal<Boolean>();

	public ComThread()
	{
	}

	public static synchronized void InitSTA()
	{
		initialized.set(Boolean.TRUE);
	}

	public static synchronized void InitMTA()
	{
		initialized.set(Boolean.TRUE);
	}

	public static synchronized void Release()
	{
		initialized.remove();
	}
}
