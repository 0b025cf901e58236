package org.zalvador.clients;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComException;
import com.jacob.com.ComThread;
import com.jacob.com.Variant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.zalvador.IQcConnection;
import org.zalvador.dcom.ComList;
import org.zalvador.exception.QcException;
import org.zalvador.model.QcTable;
import org.zalvador.model.permission.FieldDescription;
import org.zalvador.model.permission.FieldOption;
import org.zalvador.utils.LoggerFactory;

/**
 * Legacy connection: one COM connection to a server, logged into one project between connect and
 * disconnect, on the thread that connected.
 */
public class QcConnectionImpl implements IQcConnection
{
	private static final Log log = LoggerFactory.getLog( QcConnectionImpl.class );

	private final String server;

	/**
	 * The COM connection; null before connect and after disconnect.
	 */
	private ActiveXComponent connection;

	private float version;

	public QcConnectionImpl( String pServer )
	{
		this.server = pServer;
	}

	/**
	 * Open the connection, log in and connect to the project.
	 * 
	 * @throws QcException when the server refuses any step
	 */
	public void connect( String pUser, String pPassword, String pDomain, String pProject ) throws QcException
	{
		ComThread.InitSTA();
		try
		{
			connection = new ActiveXComponent( "TDApiOle80.TDConnection" );
			connection.invoke( "InitConnectionEx", server );
			connection.invoke( "Login", new Variant( pUser ), new Variant( pPassword ) );
			connection.invoke( "Connect", new Variant( pDomain ), new Variant( pProject ) );
			// the server writes its version into the two by-reference variants
			Variant lMajor = new Variant( Integer.valueOf( 0 ), true );
			Variant lMinor = new Variant( Integer.valueOf( 0 ), true );
			connection.getPropertyAsComponent( "ProductInfo" ).invoke( "QcVersion", lMajor, lMinor );
			version = Float.parseFloat( new StringBuilder().append( lMajor.getIntRef() ).append( '.' ).append( lMinor.getIntRef() ).toString() );
			if( log.isDebugEnabled() ) log.debug( new StringBuilder( "Connected to " ).append( pProject ).append( " on " ).append( server ).toString() );
		}
		catch( ComException e )
		{
			disconnect();
			throw new QcException( new StringBuilder( "Unable to connect to " ).append( server ).append( ":\n" ).append( QcException.getComMessage( e ) ).toString(), e );
		}
	}

	/**
	 * Leave the project, log out and release the connection. Does nothing when not connected.
	 */
	public void disconnect()
	{
		if( connection == null ) return;
		try
		{
			if( connection.getPropertyAsBoolean( "ProjectConnected" ) ) connection.invoke( "DisconnectProject" );
			if( connection.getPropertyAsBoolean( "LoggedIn" ) ) connection.invoke( "Logout" );
			connection.invoke( "ReleaseConnection" );
		}
		finally
		{
			connection.safeRelease();
			connection = null;
			ComThread.Release();
		}
	}

	public ActiveXComponent getConnection()
	{
		return connection;
	}

	public boolean isConnected()
	{
		return connection != null && connection.getPropertyAsBoolean( "Connected" );
	}

	/**
	 * Whether a project is connected; it is connected to the server as well then.
	 */
	public boolean isLoggedIn()
	{
		return isConnected() && connection.getPropertyAsBoolean( "ProjectConnected" );
	}

	/**
	 * True when the given version is not newer than the server's.
	 */
	public boolean isCompatibleWith( float pVersion )
	{
		return pVersion <= version;
	}

	public FieldDescriptionClient getFieldDescriptionClient()
	{
		return new FieldDescriptionClient();
	}

	/**
	 * Reads the descriptions of the active customized fields of a model's table.
	 */
	public class FieldDescriptionClient
	{
		/**
		 * @param pModel a model class whose {@link QcTable} names the table
		 * @return the descriptions keyed by column name, with the value lists as options
		 * @throws QcException thrown if a COM exception occurs
		 */
		public Map<String, FieldDescription> getFieldDescriptions( Class<?> pModel ) throws QcException
		{
			String lTable = pModel.getAnnotation( QcTable.class ).name();
			Map<String, FieldDescription> lDescriptions = new HashMap<String, FieldDescription>();
			try
			{
				ActiveXComponent lFields = connection.getPropertyAsComponent( "Customization" ).getPropertyAsComponent( "Fields" );
				for( ActiveXComponent lField : new ComList( lFields.invokeGetComponent( "Fields", new Variant( lTable ) ) ) )
				{
					if( lField.getPropertyAsBoolean( "IsActive" ) )
					{
						FieldDescription lDescr = new FieldDescription();
						lDescr.setName( lField.getPropertyAsString( "ColumnName" ) );
						lDescr.setLabel( lField.getPropertyAsString( "UserLabel" ) );
						ActiveXComponent lList = lField.getPropertyAsComponent( "List" );
						if( lList.m_pDispatch != 0 ) addOptions( lList.getPropertyAsComponent( "RootNode" ), lDescr.getOptions() );
						lDescriptions.put( lDescr.getName(), lDescr );
					}
				}
				return lDescriptions;
			}
			catch( ComException e )
			{
				throw new QcException( new StringBuilder( "Error reading the fields of " ).append( lTable ).append( ":\n" ).append( QcException.getComMessage( e ) ).toString(), e );
			}
		}

		private void addOptions( ActiveXComponent pNode, List<FieldOption> pOptions )
		{
			for( ActiveXComponent lChild : new ComList( pNode.getPropertyAsComponent( "Children" ) ) )
			{
				pOptions.add( new FieldOption( lChild.getPropertyAsString( "Name" ) ) );
				addOptions( lChild, pOptions );
			}
		}
	}
}
