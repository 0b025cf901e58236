// Stand-in for the JACOB bridge class ComException (the real bridge runs on Windows only): a
// failed COM call, carrying the HRESULT code given by the stand-in bridge.
package com.jacob.com;

public abstract class ComException extends JacobException
{
	protected int hr;

	public ComException(String pMessage)
	{
		super(pMessage);
	}

	public ComException(int pHr, String pMessage)
	{
		super(pMessage);
		hr = pHr;
	}

	public int getHResult()
	{
		return hr;
	}
}
