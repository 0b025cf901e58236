package org.zalvador;

import org.zalvador.clients.QcConnectionImpl;

/**
 * Entry point of the legacy layer.
 */
public final class QcConnectionFactory
{
	private QcConnectionFactory()
	{
	}

	/**
	 * Create a connection to a server; it is opened by its connect method.
	 * 
	 * @param pServer the server URL, e.g. http://host:8080/qcbin
	 * @return a connection, not yet connected
	 */
	public static IQcConnection createConnection( String pServer )
	{
		return new QcConnectionImpl( pServer );
	}
}
