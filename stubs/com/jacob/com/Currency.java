// Stand-in for the JACOB bridge class Currency (the real bridge runs on Windows only): a COM
// currency value held as a plain long.
package com.jacob.com;

public class Currency
{
	private final long value;

	public Currency(long pValue)
	{
		value = pValue;
	}

	public long longValue()
	{
		return value;
	}
}
