// Stand-in for the JACOB bridge class ComFailException (the real bridge runs on Windows only):
// thrown by the stand-in Dispatch when a member is unknown or the target object fails.
package com.jacob.com;

public class ComFailException extends ComException
{
	public ComFailException()
	{
		super(0, null);
	}

	public ComFailException(String pMessage)
	{
		super(pMessage);
	}

	public ComFailException(int pHr, String pMessage)
	{
		super(pHr, pMessage);
	}
}
