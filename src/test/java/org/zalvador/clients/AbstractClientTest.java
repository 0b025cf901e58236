package org.zalvador.clients;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.zalvador.QcConnectionFactory;
import org.zalvador.exception.QcException;
import org.zalvador.utils.LoggerFactory;

/**
 * Base for tests that talk to a live server. Connection settings are read once per test class from
 * connection.properties in the ".zalvador" folder of the user's home directory.
 */
public abstract class AbstractClientTest
{
	private static final Log log = LoggerFactory.getLog( AbstractClientTest.class );
	/**
	 * Initialize the connection Properties from the file
	 * of the home directory.
	 */
	protected static final Properties PROPERTIES = new Properties();

	protected QcConnectionImpl connection;

	@BeforeClass
	public static final void initProperties() throws IOException, QcException
	{
		if( log.isDebugEnabled() )
		{
			log.debug( "Initializing connection PROPERTIES..." );
		}

		File lFile = new File( System.getProperty( "user.home" ) + "/.zalvador", "connection.properties" ).getCanonicalFile();
		// The folder is created first so that createNewFile below can succeed on a first run.
		lFile.getParentFile().mkdirs();

		// No file found, we create it and throw an exception to
		// make to see that something need to be written in
		// 'connection.properties' file and avoid to run all
		// the unit tests each times for nothing...
		if( !lFile.exists() )
		{
			lFile.createNewFile();
			String lMsg = "The connection PROPERTIES has not been set. Please fills it here:\n" + lFile;

			log.fatal( lMsg );

			// On a first run the new file is filled from default_connection.properties on the
			// classpath. The exception then stops the class before any test tries to log in with
			// unset values.
			BufferedInputStream lIn = new BufferedInputStream( AbstractClientTest.class.getClassLoader()
				.getResourceAsStream( "default_connection.properties" ) );
			BufferedOutputStream lOut = new BufferedOutputStream( new FileOutputStream( lFile ) );
			int lValue;
			while( ( lValue = lIn.read() ) != -1 )
			{
				lOut.write( lValue );
			}
			lOut.flush();
			lOut.close();
			lIn.close();

			throw new QcException( lMsg );
		}

		InputStream lIn = new BufferedInputStream( new FileInputStream( lFile ) );
		try
		{
			PROPERTIES.load( lIn );
		}
		finally
		{
			lIn.close();
		}
	}

	@Before
	public void login() throws QcException
	{
		// Each test gets its own connection from the keys server, user, password, domain and
		// project. A key that is absent is passed on as null.
		connection = (QcConnectionImpl) QcConnectionFactory.createConnection( PROPERTIES.getProperty( "server" ) );
		connection.connect( PROPERTIES.getProperty( "user" ), PROPERTIES.getProperty( "password" ), PROPERTIES.getProperty( "domain" ), PROPERTIES.getProperty( "project" ) );	
	}

	@After
	public void logout() throws QcException
	{
		// JUnit makes a new instance for every test, so connection is still null when login failed
		// inside createConnection.
		if( connection != null )
		{
			connection.disconnect();
		}
	}

	/**
	 * Sleep the thread for the specified amount of time
	 * 
	 * @param pSeconds int
	 */
	protected void sleep( int pSeconds )
	{
		try
		{
			if( log.isDebugEnabled() )
			{
				log.debug( "Waiting " + pSeconds + " s" );
			}

			// Valid for 0 to 2147483 seconds, the largest count whose milliseconds fit in an int;
			// 5 gives 5000 ms.
			Thread.sleep( pSeconds * 1000 );
		}
		catch( InterruptedException e )
		{
		}
	}
}
