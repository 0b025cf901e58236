// Stand-in for the JACOB bridge class JacobException (the real bridge runs on Windows only):
// the base of all bridge errors, a plain RuntimeException.
package com.jacob.com;

public class JacobException extends RuntimeException
{
	public JacobException()
	{
		super();
	}

	public JacobException(String pMessage)
	{
		super(pMessage);
	}
}
