package org.zalvador.clients;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComException;
import com.jacob.com.ComFailException;
import com.jacob.com.Variant;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.tornevo.AbstractQcFactory;
import org.tornevo.AbstractQcItem;
import org.tornevo.QcAttachment;
import org.tornevo.QcBug;
import org.tornevo.QcBugFactory;
import org.tornevo.QcCustomization;
import org.tornevo.QcCustomizationField;
import org.tornevo.QcCycle;
import org.tornevo.QcCycleFactory;
import org.tornevo.QcFilter;
import org.tornevo.QcHistoryRecord;
import org.tornevo.QcLink;
import org.tornevo.QcLinkFactory;
import org.tornevo.QcProjectConnectedSession;
import org.tornevo.QcRelease;
import org.tornevo.QcReleaseFactory;
import org.tornevo.comwrapper.WrappedComException;
import org.zalvador.IQcConnection;
import org.zalvador.dcom.ComList;
import org.zalvador.dcom.FactoryList;
import org.zalvador.exception.QcException;
import org.zalvador.filters.FieldFilter;
import org.zalvador.model.defect.Bug;
import org.zalvador.model.defect.FieldNameEnum;
import org.zalvador.model.history.HistoryEntry;
import org.zalvador.model.metadata.Link;
import org.zalvador.model.permission.FieldDescription;
import org.zalvador.model.permission.FieldOption;
import org.zalvador.model.permission.PermissionEnum;
import org.zalvador.utils.LoggerFactory;

/**
 * Client that offers to QC all the getter methods related to the bug operation
 */
public class BugClient extends AbstractClient
{
	private static final Log log = LoggerFactory.getLog( BugClient.class );

	/**
	 * Returned by getPriorities when the requested field has no customization. Callers get this
	 * array itself, not a copy.
	 */
	private static final String[] DEFAULT_PRIORITIES = new String[] {"Low", "Medium", "High", "Very High", "Urgent"};

	/**
	 * Default list of predefined severities, if the retrieved list is empty.
	 */
	private static final String[] DEFAULT_SEVERITIES = new String[] {"Low", "Medium", "High", "Very High", "Urgent"};

	/**
	 * Default list of predefined statues, if the retrieved list is empty.
	 */
	private static final String[] DEFAULT_STATUSES = new String[] {"Open", "Fixed", "Closed", "New", "Rejected", "Reopen"};

	/**
	 * Direct component to the bug factory
	 */
	private ActiveXComponent bugFactory = null;

	private static final String CYCLE_SEPARATOR = " > ";

	private QcBugFactory qcBugFactory;

	/**
	 * Sets only bugFactory, so methods that go through qcBugFactory need the session constructor.
	 */
	BugClient( IQcConnection pConnection )
	{
		super( pConnection );

		bugFactory = connection.getConnection().getPropertyAsComponent( "bugFactory" );
	}

	/**
	 * Sets only qcBugFactory. getBug(int, int), getLink and removeLink go through bugFactory,
	 * which stays null here.
	 */
	public BugClient( QcProjectConnectedSession connectedSession )
	{
		super( connectedSession );
		this.qcBugFactory = connectedSession.getBugFactory();
	}

	/**
	 * Add attachments to a bug
	 * 
	 * @param pBugId
	 * @param pAttachments
	 * @param pSynchronize
	 * @throws QcException
	 */
	public void addAttachmentsToBug( int pBugId, Collection<File> pAttachments, boolean pSynchronize ) throws QcException
	{
		// getBug throws for an unknown id, so nothing is stored in that case.
		QcBug bug = getBug( pBugId );
		storeAttachments( bug, pAttachments, pSynchronize );
	}

	/**
	 * Asks the factory for the item directly, while isExistingBug runs a BG_BUG_ID filter query
	 * through getBugs.
	 */
	public boolean isExistingBug2( int pId ) throws QcException
	{
		if( qcBugFactory.getItem( pId ) != null )
		{
			return true;
		}
		return false;
	}

	/**
	 * Adds a new Comment to a bug in the QC project
	 * 
	 * @param pBugId id of the bug
	 * @param pComment not null
	 * @throws QcException if the Bug doesn't exist
	 */
	public void addComment( int pBugId, final String pComment ) throws QcException
	{
		// pComment is final so that the anonymous operation can capture it.
		qcBugFactory.useItem( pBugId, new AbstractQcFactory.ItemOperation<QcBug>()
		{
			@Override
			public void use( QcBug item ) throws QcException
			{
				item.getComments().addComment( pComment );

			}

		} );
	}

	/**
	 * Creates a Link in the QC project between a bug and an entity
	 * 
	 * @param pBugId1 Id of the defect at the source of the link
	 * @param pLink not null
	 * @throws QcException if the defect doesn't exist
	 */
	public QcLink createLink( int pBugId1, QcLink pLink ) throws QcException
	{
		try
		{
			QcBug bug = getBug( pBugId1 );

			AbstractQcItem target = pLink.getTarget();
			// Checked after the bug lookup, so an unknown source bug is reported before a missing
			// target.
			if( target == null )
			{
				throw new QcException( "Linked bug Id not set" );
			}

			return bug.getLinks().createLink( target );
		}
		catch( ComFailException e )
		{
			// COM failures are wrapped so that callers only have to handle QcException.
			throw new QcException( e );
		}
	}

	/**
	 * Removes existing Bug in Quality Center.
	 * 
	 * @param pDefect Existing bug.
	 * @throws QcException
	 */
	public void delete( QcBug pDefect ) throws QcException
	{
		// Checks permission for current user
		checkPermission( PermissionEnum.DELETE_BUG );

		try
		{
			if( log.isDebugEnabled() )
			{
				log.debug( "Deleting defect: " + pDefect.getDescription() );
			}

			qcBugFactory.remove( pDefect );

		}
		catch( ComFailException e )
		{
			throw new QcException( e );
		}
	}

	/**
	 * Deletes a list of QcAttachements
	 * 
	 * @param pBugId Id of the defect
	 * @param pAttachments not null
	 * @throws QcException if the bug doesn't exist
	 */
	public void deleteAttachmentsFromBug( int pBugId, List<QcAttachment> pAttachments ) throws QcException
	{
		try
		{
			// getBug throws for an unknown id, so no attachment is touched in that case.
			deleteAttachments( getBug( pBugId ), pAttachments );
		}
		catch( WrappedComException e )
		{
			throw new QcException( e );
		}
	}

	/**
	 * Gets an attachment by its Id
	 * 
	 * @param pBugId id of the bug
	 * @param pAttachmentId id of the attachment
	 * @return {@link QcAttachment}, or null if not found
	 * @throws QcException if there is an error communicating with Quality Center
	 */
	public QcAttachment getAttachmentFromId( int pBugId, int pAttachmentId ) throws QcException
	{
		return getBug( pBugId ).getAttachments().getItem( pAttachmentId );
	}

	/**
	 * Gets the list of attachment related to a bug
	 * 
	 * @param pBugId the bug id for which attachement will be retrieved
	 * @return a Collection<QcAttachment> (not null, can be empty)
	 * @throws QcException if the bug doesn't exist
	 */
	public Collection<QcAttachment> getAttachmentsOfBug( int pBugId ) throws QcException
	{
		return retrieveAttachments( getBug( pBugId ) );
	}

	/**
	 * Gets a Bug with the given id from QC
	 * 
	 * @param pId > 0
	 * @return {@link QcBug}
	 * @throws QcException if the bug doesnt exist
	 */
	public QcBug getBug( int pId ) throws QcException
	{
		return getBug( pId, true );
	}
	
	/**
	 * Gets a Bug with the given id from QC
	 * 
	 * @param pId > 0
	 * @return {@link QcBug}
	 * @param mustExists throw exception when bug is not found 
	 * @throws QcException if the bug doesnt exist
	 */
	public QcBug getBug( int pId, boolean mustExists ) throws QcException
	{
		// With mustExists false, an unknown id gives null instead of an exception. COM errors are
		// always wrapped.
		QcBug item;
		try
		{
			item = qcBugFactory.getItem( pId );
			if(item == null && mustExists){
				throw new QcException( "The bug #" + pId + " doesn't exist" );
			}
			return item;
		}
		catch( WrappedComException e )
		{
			throw new QcException("Error getting Bug #" + pId, e);
		}
	
	}

	/**
	 * Check if the bug (by its Id) exists in Quality Center
	 * 
	 * @param pId bug id
	 * @return <code>true</code> if bug exists in Quality Center, <code>false</code> otherwise
	 * @throws QcException if error occurs while checking
	 */
	public boolean isExistingBug( int pId ) throws QcException
	{
		// Create a filter on bug id
		FieldFilter lFilter = new FieldFilter( "BG_BUG_ID", String.valueOf( pId ) );
		// Call getBugs method for this filter
		return getBugs(Collections.singletonList(lFilter)).isEmpty() == false;
	}
	
	/**
	 * Builds a model Bug through the COM bugFactory. The value of containsFlag(WITH_ATTACHMENTS, pFlag)
	 * is passed to loadFields as its third argument.
	 */
	public Bug getBug( int pId, int pFlag ) throws QcException
	{
		checkLogin();
		try
		{
			// getBugComponent turns the COM error of an unknown id into the "doesn't exist" message.
			ActiveXComponent lBug = getBugComponent( pId );

			Bug lModelBug = new Bug();
			loadFields( lBug, lModelBug, containsFlag( WITH_ATTACHMENTS, pFlag ) );
			return lModelBug;
		}
		catch( ComException e )
		{
			throw new QcException( "Error getting Bug #" + pId, e );
		}
	}
	/**
	 * Retrieve all bugs in Quality Center
	 */
	public Collection<QcBug> getBugs( ) throws QcException{
		// A null filter list means no field filters: every bug, ordered by BG_BUG_ID.
		return getBugs( null );
	}
	/**
	 * Retrieve selected bugs from Quality Center
	 */
	public Collection<QcBug> getBugs( Collection<FieldFilter> pFilterList ) throws QcException
	{
		try
		{
			if( log.isDebugEnabled() )
			{
				log.debug( "Getting list of Bugs" );
			}
			// Becomes true only when one of the caller's filters is on BG_BUG_ID and is itself
			// sorted. The caller's ordering is then left alone.
			boolean lFilteredById = false;
			QcFilter<Integer, QcBug> lFilter = qcBugFactory.getFilter();
			if( pFilterList != null && !pFilterList.isEmpty() )
			{
				if( log.isDebugEnabled() )
				{
					log.debug( "Filter(s) applied:" );
				}
				for( FieldFilter lFieldFilter : pFilterList )
				{
					if( log.isDebugEnabled() )
					{
						log.debug( "+ " + lFieldFilter );
					}
					lFilter.addFilter( lFieldFilter );
					final String lFieldName = lFieldFilter.getFieldName();
					if( lFieldFilter.isSorted() )
						lFilteredById = lFilteredById || "BG_BUG_ID".equalsIgnoreCase( lFieldName );
				}
			}
			if( !lFilteredById )
			{ // Add internal sorting by bug id
				// BG_BUG_ID is added as the next sort key after the existing ones. If
				// getlFilterSortIdx() returns 2, the bug id becomes sort key 3.
				lFilter.setOrder( "BG_BUG_ID", lFilter.getlFilterSortIdx() + 1 );
				lFilter.setOrderDirection( "BG_BUG_ID", true );
			}

			// Results are copied into a list while the extra sort key is in effect.
			Collection<QcBug> lBugList = new ArrayList<>();

			for (QcBug bugItem : lFilter){
				lBugList.add(bugItem);
			}
			if( !lFilteredById )
			{ // Reset the internal sorting by bug id
				// Runs only after the loop has fetched everything. BG_BUG_ID is then put back as
				// sort key 1.
				lFilter.setOrder( "BG_BUG_ID", 1 );
				lFilter.setOrderDirection( "BG_BUG_ID", true );
			}
			return lBugList;
		}
		catch( ComException e )
		{
			throw new QcException( "Error getting Bugs", e );
		}
	}

	/**
	 * Return the field descriptions of a Bug, without BG_SUBJECT. When the project is compatible with version 9.2,
	 * the options of the release and cycle fields are filled with the releases and cycles of the project.
	 * 
	 * @return Optional values for field description (refer the enum's)
	 * @throws QcException if error occurs
	 */
	@Override
	public Map<String, FieldDescription> getFieldDescriptions() throws QcException
	{
		// A copy of the session's map is returned, so the session keeps every field: BG_SUBJECT is
		// removed from the copy only. For 9.2 projects the option lists of four descriptions, which
		// the session shares, are replaced.
		final Map<String, FieldDescription> lMap = new HashMap<String, FieldDescription>( connectedSession.getFieldDescriptions( QcCustomization.TABLE_NAME.BUG ) );
		lMap.remove( "BG_SUBJECT" );
		if (connectedSession.isCompatibleWith(9.2f)){
		QcReleaseFactory releaseFactory = connectedSession.getReleaseFactory();
		FieldDescription lDetectRelDescr = lMap.get( FieldNameEnum.BG_DETECTED_IN_REL.name() );
		lDetectRelDescr.getOptions().clear();
		FieldDescription lTargetRelDescr = lMap.get( FieldNameEnum.BG_TARGET_REL.name() );
		lTargetRelDescr.getOptions().clear();
		FieldDescription lDetectInCyRelDescr = lMap.get( FieldNameEnum.BG_DETECTED_IN_RCYC.name() );
		lDetectInCyRelDescr.getOptions().clear();
		FieldDescription lTargetInCyRelDescr = lMap.get( FieldNameEnum.BG_TARGET_RCYC.name() );
		lTargetInCyRelDescr.getOptions().clear();
		// Each release option goes into all four lists. Its cycles go only into the two cycle
		// lists and also become children of that release option. The same FieldOption instances
		// are shared between the lists.
		for( QcRelease qcRelease : releaseFactory )
		{

			final String lRelName = qcRelease.getName();
			FieldOption lRelOpt = new FieldOption( lRelName );
			lDetectRelDescr.getOptions().add( lRelOpt );
			lTargetRelDescr.getOptions().add( lRelOpt );
			lDetectInCyRelDescr.getOptions().add( lRelOpt );
			lTargetInCyRelDescr.getOptions().add( lRelOpt );
			QcCycleFactory releaseCycles = qcRelease.getReleaseCycles();
			for( QcCycle lCycle : releaseCycles )
			{
				final FieldOption lCycleRel = new FieldOption( lCycle.getName() );
				lRelOpt.addChild( lCycleRel );
				lDetectInCyRelDescr.getOptions().add( lCycleRel );
				lTargetInCyRelDescr.getOptions().add( lCycleRel );
			}
		}
		return lMap;
		}
		else return lMap;
		
	}
	public List<HistoryEntry> getHistory( int pBugId ) throws QcException{
		// Each history record is converted in the order the bug's history gives.
		QcBug qcbug = qcBugFactory.getItem( pBugId );

		List<HistoryEntry> lEntries = new ArrayList<>();
		for( QcHistoryRecord lRecord : qcbug.getHistory() ){
			lEntries.add( lRecord.convert() );
		}
		return lEntries;
		
	}
	/**
	 * Get the last modification date
	 * 
	 * @param pBugId
	 * @return last modification date
	 * @throws QcException
	 */
	public Date getLastModificationDate(int pBugId) throws QcException
	{
		// Throws for an unknown id, like getBug.
		return getBug( pBugId ).getLastModificationDate();
	}
	

	/**
	 * Returns the first Link in the QC project which points on the specified id
	 * 
	 * @param pBugId1 Id of the defect at the source of the link
	 * @param pBugId2 Id of the defect at the end of the link (target)
	 * @return {@link Link}
	 * @throws QcException if either pBugId1 or pBugId2 are invalid
	 */
	public Link getLink( int pBugId1, int pBugId2 ) throws QcException
	{
		checkLogin();
		try
		{
			// Uses bugFactory. The result is the first link whose LN_ENTITY_ID equals pBugId2, or
			// null when no link matches.
			ActiveXComponent lBug1 = bugFactory.invokeGetComponent( "item", new Variant( pBugId1 ) );
			ActiveXComponent lLinkFactory = lBug1.getPropertyAsComponent( "bugLinkFactory" );

			FactoryList lList = new FactoryList( lLinkFactory );
			for( ActiveXComponent lQcLink : lList )
			{
				// Check the target Id of all the links of the bug
				if( lQcLink.invoke( "field", "LN_ENTITY_ID" ).getInt() == pBugId2 )
				{
					// Target Id found, we create the corresponding Link to return it
					Link lLink = new Link();
					loadFields( lQcLink, lLink, false );
					return lLink;
				}
			}
		}
		catch( ComException e )
		{
			throw new QcException( "Error getting link", e );
		}
		return null;
	}

	/**
	 * Returns all the Links in the QC project of the specified bug
	 * 
	 * @param pBugId Id of the defect at the source of the links
	 * @throws QcException if an error occurs
	 */
	public Collection<QcLink> getLinks( int pBugId ) throws QcException
	{
		QcBug lBug1 = qcBugFactory.getItem( pBugId );
		QcLinkFactory lLinkFactory = lBug1.getLinks();

		Collection<QcLink> lLinks = new ArrayList<>();
		for( QcLink lQcLink : lLinkFactory )
		{
			lLinks.add( lQcLink );
		}
		return lLinks;
	}

	/**
	 * Get list of values available for the link type field from QC Repository
	 * 
	 * @return List
	 * @throws QcException if error occurs
	 */
	public List<String> getLinkTypes() throws QcException
	{
		// The result is an unmodifiable copy. It is empty when LN_LINK_TYPE has no customization.
		if( customizationFields.isFieldExists( QcCustomization.TABLE_NAME.LINK, "LN_LINK_TYPE" ) )
		{
			QcCustomizationField field = customizationFields.getField( QcCustomization.TABLE_NAME.LINK, "LN_LINK_TYPE" );
			return Collections.unmodifiableList( new ArrayList<String>(field.getValueList() ) );
		}
		return Collections.emptyList();
	}

	/**
	 * Gets the field list for the bugs of QC
	 * 
	 * @return Array of String
	 * @throws QcException if an error occurs
	 */
	public String[] getFieldList() throws QcException
	{
		// Names come from FieldNameEnum in declaration order, without asking the server.
		FieldNameEnum[] bugFields = FieldNameEnum.values();
		String[] fieldNames = new String[bugFields.length];

		for( int i = 0; i < fieldNames.length; i++ )
		{
			fieldNames[i] = bugFields[i].name();
		}
		return fieldNames;
	}

	/**
	 * Gets the list of priorities from the Quality Center
	 * 
	 * @return String[]
	 * @throws QcException if an error occurs
	 */
	public String[] getPriorities() throws QcException
	{
		return getPriorities( "BG_PRIORITY" );
	}

	/**
	 * Gets the list of priorities from the Quality Center for one field
	 * 
	 * @param fieldName name of the field (BG_PRIORITY)
	 * @return String[]
	 * @throws QcException if an error occurs
	 */
	public String[] getPriorities( String fieldName ) throws QcException
	{
		// Null or empty names are rejected before any server call.
		if( fieldName == null || fieldName.length() == 0 )
		{
			throw new QcException( "must specify the field name for priorities" );
		}

		try
		{
			if( log.isDebugEnabled() )
			{
				log.debug( "Getting priorities for field " + fieldName );
			}
			if( customizationFields.isFieldExists( QcCustomization.TABLE_NAME.BUG, fieldName ) )
			{
				if( log.isDebugEnabled() )
				{
					log.debug( "Customization found for " + fieldName );
				}
				QcCustomizationField lCustoField = customizationFields.getField( QcCustomization.TABLE_NAME.BUG, fieldName );
				// The customized values are used when they exist, otherwise the defaults below.
				return lCustoField.getValueList().toArray( new String[0] );
			}
			log.warn( "Using default priorities" );
			return DEFAULT_PRIORITIES;
		}
		catch( ComException e )
		{
			throw new QcException( "Error getting severities", e );
		}
	}

	/**
	 * Gets the list of severities from the Quality Center
	 * 
	 * @return String[]
	 * @throws QcException if an error occurs
	 */
	public String[] getSeverities() throws QcException
	{
		return getSeverities( "BG_SEVERITY" );
	}

	/**
	 * Gets the list of severities from the Quality Center for one field
	 * 
	 * @param fieldName name of the field (BG_SEVERITY)
	 * @return String[]
	 * @throws QcException if an error occurs
	 */
	public String[] getSeverities( String fieldName ) throws QcException
	{
		// Values come from the bug factory's customization field, with no fallback to
		// DEFAULT_SEVERITIES.
		QcCustomizationField customizationField = qcBugFactory.getCustomizationField( fieldName );

		return customizationField.getValueList().toArray( new String[0] );
		
	}
	public String[] getSeverities_old( String fieldName ) throws QcException
	{
		if( fieldName == null || fieldName.length() == 0 )
		{
			throw new QcException( "must specify the field name for sevrity" );
		}

		checkLogin();
		try
		{

			if( log.isDebugEnabled() )
			{
				log.debug( "Getting severities for field " + fieldName );
			}
			// Reads through COM: customization, then fields, then the field's list root node. Only
			// the names of the root's direct children are collected.
			ActiveXComponent lCustoFields = connection.getConnection().getPropertyAsComponent( "customization" ).getPropertyAsComponent( "fields" );
			if( lCustoFields.invoke( "fieldExists", new Variant[] {new Variant( "BUG" ), new Variant( fieldName )} ).getBoolean() )
			{
				if( log.isDebugEnabled() )
				{
					log.debug( "Customization found for " + fieldName );
				}
				ActiveXComponent lCustoField = lCustoFields.invokeGetComponent( "field", new Variant[] {new Variant( "BUG" ), new Variant( fieldName )} );
				ComList lList = new ComList( lCustoField.getPropertyAsComponent( "list" ).getPropertyAsComponent( "rootNode" )
					.getPropertyAsComponent( "Children" ) );
				List<String> lSeverities = new ArrayList<String>( lList.size() );
				for( ActiveXComponent lItem : lList )
				{
					lSeverities.add( lItem.getPropertyAsString( "name" ) );
				}
				return lSeverities.toArray( new String[lSeverities.size()] );
			}
			// Used when the field has no customization on the BUG table.
			return DEFAULT_SEVERITIES;
		}
		catch( ComException e )
		{
			throw new QcException( "Error getting severities", e );
		}
	}

	/**
	 * Gets similar bugs with the bug id passed in parameter
	 * 
	 * @param pBugId
	 * @return Collection<QcBug> (not null, can be empty)
	 * @throws QcException
	 */
	public Collection<QcBug> getSimilarBugs( int pBugId ) throws QcException
	{
		// The default similarity factor is 10.
		return getSimilarBugs( pBugId, 10 );
	}

	/**
	 * Gets similar bugs with the bug id passed in parameter
	 * 
	 * @param pBugId
	 * @param pSimilarityFactor between 0 and 100
	 * @return Collection<QcBug> (not null, can be empty)
	 * @throws QcException
	 */
	public Collection<QcBug> getSimilarBugs( int pBugId, int pSimilarityFactor ) throws QcException
	{
		// The bounds 0 and 100 are both allowed. The check runs before the bug is fetched, and a
		// bad value gives IllegalArgumentException, not QcException.
		if( pSimilarityFactor < 0 || pSimilarityFactor > 100 )
		{
			throw new IllegalArgumentException( "The factor should be between 0 and 100" );
		}
		QcBug bug = getBug( pBugId );

		Iterable<QcBug> findSimilarBugs = bug.findSimilarBugs( pSimilarityFactor );
		Collection<QcBug> lBugs = new ArrayList<>();
		for( QcBug qcBug : findSimilarBugs )
		{
			lBugs.add( qcBug );
		}
		return lBugs;
	}

	/**
	 * Gets the list of statuses from the Quality Center
	 * 
	 * @return String[]
	 * @throws QcException if an error occurs
	 */
	public String[] getStatuses() throws QcException
	{
		try
		{
			if( log.isDebugEnabled() )
			{
				log.debug( "Getting statuses" );
			}
			// The server list is used when BG_STATUS is customized, otherwise DEFAULT_STATUSES.
			if( customizationFields.isFieldExists( QcCustomization.TABLE_NAME.BUG, "BG_STATUS" ) )
			{
				QcCustomizationField lCustoField = customizationFields.getField( QcCustomization.TABLE_NAME.BUG, "BG_STATUS" );
				return lCustoField.getValueList().toArray( new String[0] );
			}
			log.warn( "Using default statuses" );
			return DEFAULT_STATUSES;

		}
		catch( ComException e )
		{
			throw new QcException( "Error getting statuses", e );
		}
	}

	/**
	 * Removes the link between 2 bugs in the QC project
	 * 
	 * @param pBugId1 Id of the defect at the source of the link
	 * @param pBugId2 Id of the defect at the end of the link (target)
	 * @throws QcException if either pBugId1 or pBugId2 are invalid
	 */
	public void removeLink( int pBugId1, int pBugId2 ) throws QcException
	{
		checkLogin();
		try
		{

			ActiveXComponent lBug1 = bugFactory.invokeGetComponent( "item", new Variant( pBugId1 ) );
			ActiveXComponent lLinkFactory = lBug1.getPropertyAsComponent( "bugLinkFactory" );

			// getLink fetches the source bug again and returns only the first link to pBugId2.
			// When there is no such link, nothing is removed.
			Link lLink = getLink( pBugId1, pBugId2 );
			if( lLink != null )
			{
				lLinkFactory.invoke( "removeItem", new Variant( lLink.getLinkId() ) );
			}

		}
		catch( ComFailException e )
		{
			throw new QcException( e );
		}
	}

	/**
	 * Saves a bug in the QC project
	 * 
	 * @param pBug
	 * @throws QcException
	 */
	public void save( QcBug pBug ) throws QcException
	{
		try
		{
			if( log.isDebugEnabled() )
			{
				log.debug( "Saving Bug: " + pBug.getDescription() );
			}

			// The bug is locked before post. A failure in either call is reported with the bug's
			// id.
			pBug.lock();
			pBug.post();

			if( log.isDebugEnabled() )
			{
				log.debug( "Bug saved with ID #" + pBug.getId() );
			}
		}
		catch( ComException e )
		{
			throw new QcException( "Error during save of Bug #" + pBug.getId(), e );
		}
	}

	private ActiveXComponent getBugComponent( int pId ) throws QcException
	{
		try
		{
			return bugFactory.invokeGetComponent( "item", new Variant( pId ) );
		}
		catch( ComException e )
		{
			throw new QcException( "The bug #" + pId + " doesn't exist", e );
		}
	}
}
