/*
 * Exercises the older client layer on the project opened by the inherited connection. Bugs and
 * links are posted through the raw COM objects (postBug, bug), then read or changed through
 * BugClient, CycleClient and ModelClient, and field reads the raw value back to show what was
 * really stored. Note has one annotated field per rule of loadFields and storeFields: Y/N
 * booleans, read-only, create-only mode and a minimum server version. Other tests cover login and
 * disconnect, a second user's permissions, and a client built from a session instead of a
 * connection.
 */
package org.zalvador.clients;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.util.Map;

import org.junit.Assert;
import org.junit.Test;
import org.tornevo.QcConnectionEventsImpl;
import org.tornevo.QcProjectConnectedSession;
import org.tornevo.QcSession;
import org.tornevo.QcSessionParameters;
import org.zalvador.IQcConnection;
import org.zalvador.QcConnectionFactory;
import org.zalvador.exception.PermissionException;
import org.zalvador.exception.QcException;
import org.zalvador.model.QcField;
import org.zalvador.model.defect.Bug;
import org.zalvador.model.metadata.Link;
import org.zalvador.model.permission.FieldDescription;
import org.zalvador.model.permission.PermissionEnum;

/**
 * Jobs 27 to 30, the legacy layer, on bugs and links each test posts itself, and the loadFields /
 * storeFields rules its clients rest on.
 */
public class LegacyLayerTest extends AbstractClientTest
{
	/**
	 * A test model on the BUG table, one field per rule.
	 */
	public static class Note
	{
		@QcField( name = "BG_SUMMARY" )
		private String summary;
		/**
		 * A Boolean field; the Y/N test shows it is stored as "Y" or "N" and read back from them.
		 */
		@QcField( name = "BG_DEV_COMMENTS" )
		private Boolean reviewed;
		/**
		 * readOnly: storeFields must leave BG_DESCRIPTION unset in every mode.
		 */
		@QcField( name = "BG_DESCRIPTION", readOnly = true )
		private String description;
		/**
		 * Stored only when storeFields is given the create mode; an update-mode store skips it.
		 */
		@QcField( name = "BG_PRIORITY", modes = QcField.ALLOWED_MODES.create )
		private String priority;
		/**
		 * minQCVersion 11: the tests expect it to be neither loaded nor stored on this server,
		 * although postBug sets it.
		 */
		@QcField( name = "BG_SEVERITY", minQCVersion = 11f )
		private String severity;

		public String getSummary()
		{
			return summary;
		}

		public void setSummary( String pSummary )
		{
			summary = pSummary;
		}

		public Boolean getReviewed()
		{
			return reviewed;
		}

		public void setReviewed( Boolean pReviewed )
		{
			reviewed = pReviewed;
		}

		public String getDescription()
		{
			return description;
		}

		public void setDescription( String pDescription )
		{
			description = pDescription;
		}

		public String getPriority()
		{
			return priority;
		}

		public void setPriority( String pPriority )
		{
			priority = pPriority;
		}

		public String getSeverity()
		{
			return severity;
		}

		public void setSeverity( String pSeverity )
		{
			severity = pSeverity;
		}
	}

	/**
	 * The least client, to reach loadFields and storeFields.
	 */
	private static class ModelClient extends AbstractClient
	{
		ModelClient( IQcConnection pConnection )
		{
			super( pConnection );
		}

		/**
		 * The session constructor is used by aClientOfASessionLoadsAndStoresFieldsToo; the other
		 * one takes a plain connection.
		 */
		ModelClient( QcProjectConnectedSession pSession )
		{
			super( pSession );
		}

		/**
		 * Gives no descriptions; this client exists only to reach the inherited loadFields,
		 * storeFields and checkPermission.
		 */
		@Override
		public Map<String, FieldDescription> getFieldDescriptions()
		{
			return null;
		}
	}

	/**
	 * Posts a bug through the raw connection.
	 * 
	 * @return its id
	 */
	private int postBug( String pSummary )
	{
		// AddItem with an empty Variant makes a new bug, which gets an ID only after Post below.
		ActiveXComponent lBug = connection.getConnection().getPropertyAsComponent( "BugFactory" ).invokeGetComponent( "AddItem", new Variant() );
		Dispatch.invoke( lBug, "Field", Dispatch.Put, new Object[] {"BG_SUMMARY", pSummary}, new int[2] );
		// The severity is set here so that fieldsNewerThanTheServerAreNeitherLoadedNorStored can
		// show that an attempt to store "5-Urgent" leaves "2-Medium".
		Dispatch.invoke( lBug, "Field", Dispatch.Put, new Object[] {"BG_SEVERITY", "2-Medium"}, new int[2] );
		lBug.invoke( "Post" );
		return lBug.getPropertyAsInt( "ID" );
	}

	private ActiveXComponent bug( int pId )
	{
		// Each call fetches a fresh component for the bug with that ID from the bug factory.
		return connection.getConnection().getPropertyAsComponent( "BugFactory" ).invokeGetComponent( "Item", new Variant( pId ) );
	}

	private static Object field( ActiveXComponent pBug, String pName )
	{
		// An unset field comes back as null here, as the assertNull checks on BG_PRIORITY and
		// BG_DESCRIPTION expect.
		return pBug.invoke( "Field", pName ).toJavaObject();
	}

	@Test
	public void connectsToTheProjectAndRefusesCallsAfterDisconnect() throws QcException
	{
		QcConnectionImpl lConnection = (QcConnectionImpl) QcConnectionFactory.createConnection( PROPERTIES.getProperty( "server" ) );
		// A connection of its own, so disconnecting it leaves the shared connection of the other
		// tests open.
		lConnection.connect( "alex", "secret", "DEFAULT", "Briut_chitum" );
		Assert.assertTrue( lConnection.isConnected() && lConnection.isLoggedIn() );
		Assert.assertEquals( "Briut_chitum", lConnection.getConnection().getPropertyAsString( "ProjectName" ) );
		BugClient lClient = new BugClient( lConnection );

		lConnection.disconnect();
		Assert.assertFalse( lConnection.isConnected() || lConnection.isLoggedIn() );
		try
		{
			// The client was built while logged in, so this shows it checks the login again on
			// each call rather than once when it is built.
			lClient.getBug( 11, AbstractClient.NONE );
			Assert.fail( "called after disconnect" );
		}
		catch( QcException e )
		{
			Assert.assertEquals( "Not logged to Quality Center", e.getMessage() );
		}
	}

	@Test
	public void getBugFillsTheModelOfAnExistingBugOnly() throws QcException
	{
		int lId = postBug( "Legacy getBug" );
		BugClient lClient = new BugClient( connection );

		Bug lBug = lClient.getBug( lId, AbstractClient.WITH_ATTACHMENTS );
		Assert.assertEquals( Integer.valueOf( lId ), lBug.getId() );
		Assert.assertEquals( "Legacy getBug", lBug.getSummary() );
		Assert.assertEquals( "2-Medium", lBug.getSeverity() );
		// postBug never sets a description, so the loaded model keeps null for it.
		Assert.assertNull( lBug.getDescription() );
		try
		{
			// ID 999999 is assumed to name no bug in the project; the message carries the ID asked
			// for.
			lClient.getBug( 999999, AbstractClient.NONE );
			Assert.fail( "unknown bug" );
		}
		catch( QcException e )
		{
			Assert.assertEquals( "The bug #999999 doesn't exist", e.getMessage() );
		}
	}

	@Test
	public void getLinkAndRemoveLinkTakeTheLinkBetweenTheTwoBugsOnly() throws QcException
	{
		int lSource = postBug( "Legacy link source" );
		int lTarget = postBug( "Legacy link target" );
		int lOther = postBug( "Legacy link other" );
		ActiveXComponent lLinks = bug( lSource ).getPropertyAsComponent( "BugLinkFactory" );
		// Both links start at the source: one to the target and one to the third bug.
		lLinks.invoke( "AddItem", lTarget );
		lLinks.invoke( "AddItem", lOther );
		BugClient lClient = new BugClient( connection );

		// no link from the target to the source: none found, none removed
		Assert.assertNull( lClient.getLink( lTarget, lSource ) );
		// Removing in the wrong direction must not throw and must not delete the source-to-target
		// link, which the next lookup still finds.
		lClient.removeLink( lTarget, lSource );
		Link lLink = lClient.getLink( lSource, lTarget );
		Assert.assertEquals( Integer.valueOf( lSource ), lLink.getBugId() );
		Assert.assertEquals( Integer.valueOf( lTarget ), lLink.getEntityId() );
		Assert.assertEquals( "admin", lLink.getCreatedBy() );

		lClient.removeLink( lSource, lTarget );
		Assert.assertNull( lClient.getLink( lSource, lTarget ) );
		// Removing one link leaves the source's other link in place.
		Assert.assertEquals( Integer.valueOf( lOther ), lClient.getLink( lSource, lOther ).getEntityId() );
	}

	@Test
	public void readsValueListsAndFieldDescriptionsOfTheCustomization() throws QcException
	{
		BugClient lClient = new BugClient( connection );
		// the first level of the tree only
		Assert.assertArrayEquals( new String[] {"Client", "Server"}, lClient.getSeverities_old( "BG_SUBJECT" ) );
		// no such field: the defaults
		Assert.assertArrayEquals( new String[] {"Low", "Medium", "High", "Very High", "Urgent"}, lClient.getSeverities_old( "BG_NONE" ) );

		Map<String, FieldDescription> lCycleFields = new CycleClient( connection ).getFieldDescriptions();
		// Nine described fields are expected for cycles in this project's customization.
		Assert.assertEquals( 9, lCycleFields.size() );
		Assert.assertEquals( "Name", lCycleFields.get( "RCYC_NAME" ).getLabel() );
		Map<String, FieldDescription> lBugFields = connection.getFieldDescriptionClient().getFieldDescriptions( Bug.class );
		Assert.assertEquals( "[Client, Login, Reports, Server, Database, Mail]", lBugFields.get( "BG_SUBJECT" ).getOptions().toString() );
		// BG_USER_01 is left out of the map because the field is inactive, not because it is
		// unknown.
		Assert.assertFalse( "inactive", lBugFields.containsKey( "BG_USER_01" ) );
	}

	@Test
	public void booleansAreStoredAndLoadedAsYOrN() throws QcException
	{
		ActiveXComponent lBug = bug( postBug( "Legacy Y/N" ) );
		ModelClient lClient = new ModelClient( connection );
		Note lNote = new Note();
		lNote.setReviewed( Boolean.TRUE );
		lClient.storeFields( lBug, lNote, false );
		Assert.assertEquals( "Y", field( lBug, "BG_DEV_COMMENTS" ) );

		Note lLoaded = new Note();
		// lLoaded is reused for the second load, so getting FALSE back shows that loadFields
		// overwrites an earlier TRUE rather than keeping it.
		lClient.loadFields( lBug, lLoaded, false );
		Assert.assertEquals( Boolean.TRUE, lLoaded.getReviewed() );
		lNote.setReviewed( Boolean.FALSE );
		lClient.storeFields( lBug, lNote, false );
		Assert.assertEquals( "N", field( lBug, "BG_DEV_COMMENTS" ) );
		lClient.loadFields( lBug, lLoaded, false );
		Assert.assertEquals( Boolean.FALSE, lLoaded.getReviewed() );
	}

	@Test
	public void fieldsNewerThanTheServerAreNeitherLoadedNorStored() throws QcException
	{
		ActiveXComponent lBug = bug( postBug( "Legacy QC 11 field" ) );
		ModelClient lClient = new ModelClient( connection );
		Note lNote = new Note();
		// The summary loads but severity stays null, though the bug holds "2-Medium", because the
		// field's minQCVersion is above the server's version.
		lClient.loadFields( lBug, lNote, false );
		Assert.assertEquals( "Legacy QC 11 field", lNote.getSummary() );
		Assert.assertNull( lNote.getSeverity() );

		lNote.setSeverity( "5-Urgent" );
		lClient.storeFields( lBug, lNote, false );
		Assert.assertEquals( "2-Medium", field( lBug, "BG_SEVERITY" ) );
	}

	@Test
	public void storeFieldsSkipsReadOnlyFieldsAndFieldsOutsideTheMode() throws QcException
	{
		ActiveXComponent lBug = bug( postBug( "Legacy modes" ) );
		ModelClient lClient = new ModelClient( connection );
		Note lNote = new Note();
		lNote.setSummary( "Legacy modes, updated" );
		lNote.setDescription( "read-only" );
		lNote.setPriority( "1-Low" );

		// With update, the summary is stored, the create-only priority is skipped and stays null,
		// and the read-only description is skipped.
		lClient.storeFields( lBug, lNote, false, QcField.ALLOWED_MODES.update );
		Assert.assertEquals( "Legacy modes, updated", field( lBug, "BG_SUMMARY" ) );
		Assert.assertNull( field( lBug, "BG_PRIORITY" ) );
		// The same model stored in create mode now writes the priority, while the description
		// stays unset.
		lClient.storeFields( lBug, lNote, false, QcField.ALLOWED_MODES.create );
		Assert.assertEquals( "1-Low", field( lBug, "BG_PRIORITY" ) );
		Assert.assertNull( field( lBug, "BG_DESCRIPTION" ) );
	}

	@Test
	public void aClientOfASessionLoadsAndStoresFieldsToo() throws QcException
	{
		// final because the anonymous callback uses it; the bug comes from the test's own
		// connection, but the session's client still reads and writes it.
		final ActiveXComponent lBug = bug( postBug( "Session fields" ) );
		QcSessionParameters lParameters = new QcSessionParameters();
		lParameters.setUrl( PROPERTIES.getProperty( "server" ) );
		lParameters.setUserName( "admin" );
		lParameters.setProject( PROPERTIES.getProperty( "project" ) );
		new QcSession( lParameters, true ).execute( new QcConnectionEventsImpl<Object, QcException>()
		{
			@Override
			public Object connectedToPorject( QcProjectConnectedSession pSession ) throws QcException
			{
				ModelClient lClient = new ModelClient( pSession );
				Note lNote = new Note();
				lClient.loadFields( lBug, lNote, false );
				Assert.assertEquals( "Session fields", lNote.getSummary() );
				Assert.assertNull( "newer than the server", lNote.getSeverity() );
				lNote.setSummary( "Session fields, stored" );
				lClient.storeFields( lBug, lNote, false );
				return null;
			}
		} );
		// Read after execute returns, so the value stored inside the session is visible through
		// the outer connection.
		Assert.assertEquals( "Session fields, stored", field( lBug, "BG_SUMMARY" ) );
	}

	@Test
	public void aClientOfAConnectionChecksThePermissionsOfItsUser() throws QcException
	{
		// Returns normally for the shared connection's user; only the viewer below must be
		// refused.
		new ModelClient( connection ).checkPermission( PermissionEnum.DELETE_BUG );
		QcConnectionImpl lViewer = (QcConnectionImpl) QcConnectionFactory.createConnection( PROPERTIES.getProperty( "server" ) );
		// The viewer logs in to the QC11 project, not to the project of the other tests.
		lViewer.connect( "viewer", "view", "DEFAULT", "QC11" );
		try
		{
			new ModelClient( lViewer ).checkPermission( PermissionEnum.DELETE_BUG );
			Assert.fail( "a viewer deletes no bug" );
		}
		catch( PermissionException e )
		{
			// refused
		}
		finally
		{
			// Runs also when Assert.fail throws its AssertionError, which the PermissionException
			// catch does not take, so the viewer is always logged out.
			lViewer.disconnect();
		}
	}
}
