package org.zalvador.clients;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComException;
import com.jacob.com.ComFailException;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.tornevo.AbstractQcItemWithAttachments;
import org.tornevo.QcAttachment;
import org.tornevo.QcAttachmentFactory;
import org.tornevo.QcCustomization;
import org.tornevo.QcCustomizationFields;
import org.tornevo.QcProjectConnectedSession;
import org.zalvador.IQcConnection;
import org.zalvador.dcom.FactoryList;
import org.zalvador.exception.PermissionException;
import org.zalvador.exception.QcException;
import org.zalvador.model.IQcModelWithAttachments;
import org.zalvador.model.QcFactoryIdentifier;
import org.zalvador.model.QcField;
import org.zalvador.model.metadata.Attachment;
import org.zalvador.model.permission.FieldDescription;
import org.zalvador.model.permission.PermissionEnum;
import org.zalvador.utils.LoggerFactory;

/**
 * 
 * Generic Client implementation.<br>
 * Contains the connection object and a lot of useful utility methods.<br>
 * Do not used directly unless you know what you are doing : the more specific clients are recommended.<br>
 * 
 * 
 * 
 */
public abstract class  AbstractClient
{

	// bit mask flags controlling what is loaded or stored
	public enum FLAGS
	{
		/**
		 * Values are bit masks: WITH_CHILDREN is 1 and WITH_ATTACHMENTS is 2, so enum order does
		 * not follow bit order.
		 */
		NONE(0),
		WITH_ATTACHMENTS(2),
		WITH_CHILDREN(1),
		WITH_CUSTOM_FIELD(4),
		WITH_CYCLES(8),
		WITH_EMPTY_FOLDERS(16);

		int value;
		private FLAGS(int v){value = v;}

		public int getValue()
		{
			return value;
		}

		public boolean containsFlag(FLAGS pValue)
		{
			// For example a mask of 5 (1 | 4) contains WITH_CUSTOM_FIELD because 5 & 4 is 4; NONE
			// never matches because anything & 0 is 0.
			if ((pValue.getValue() & this.getValue()) != 0) return true;
			else return false;
		}
	}

	/**
	 * These int constants carry the same bit values as the enum for callers that pass plain int
	 * masks.
	 */
	public static final int NONE = 0;
	public static final int WITH_ATTACHMENTS = 2;
	public static final int WITH_CHILDREN = 1;
	public static final int WITH_CUSTOM_FIELD = 4;

	public static final String COMMENT_SEPARATOR = "<br><font color=\"#000080\"><b>________________________________________</b></font><br>";

	private static final Log log = LoggerFactory.getLog(AbstractClient.class);

	protected final QcConnectionImpl connection;

	protected QcProjectConnectedSession connectedSession;
	protected QcCustomization customization;
	protected QcCustomizationFields customizationFields;


	/**
	 * Create a new AbstractClient from a connected project session.<br>
	 * The customization and its fields are taken from the session; no {@link QcConnectionImpl} is set.
	 * 
	 * @param connectedSession the connected project session
	 */
	protected AbstractClient(QcProjectConnectedSession connectedSession)
	{
		this.connectedSession = connectedSession;
		customization = connectedSession.getCustomization();
		customizationFields = customization.getFields();
		// No connection is set here: checkConnection, checkLogin, loadFields and storeFields read
		// the session's instead.
		connection = null;
	}


	/**
	 * Create a new AbstractClient from a {@link IQcConnection} object.<br>
	 * Everything is done by method calls : there is <b>no</b> need to call any initialize() or prepare() method.<br>
	 * A new AbstractClient can be reused as many times as needed.<br>
	 * 
	 * @param pConnection the valid connection created (and closed) elsewhere.
	 */
	public AbstractClient(IQcConnection pConnection)
	{
		// Only QcConnectionImpl is accepted because the client calls isConnected, isLoggedIn,
		// isCompatibleWith and getConnection on it.
		if (!(pConnection instanceof QcConnectionImpl)) throw new IllegalArgumentException("Invalid connection implementation");
		connection = (QcConnectionImpl)pConnection;
	}
	

	/**
	 * Retrieve the descriptions for fields known by the implementation client.
	 * 
	 * @return a Map where the key is the identifier of the field and the object the description for the field.
	 * @throws QcException 
	 */
	public abstract Map<String, FieldDescription> getFieldDescriptions() throws QcException;


	/**
	 * Find getter method for a field (based on the Java Beans convention).<br>
	 * 
	 * @param pClass the class to scan
	 * @param pFieldName the name of the field to scan
	 * @return the getter or null if not found
	 */
	private Method getGetter(Class<?> pClass, String pFieldName)
	{
		// A field "status" gives "getStatus"; the first public method with that name, inherited
		// ones included, is returned, so "is" getters are not found.
		String lGetterName = new StringBuilder("get").
				append(Character.toUpperCase(pFieldName.charAt(0))).
				append(pFieldName.substring(1)).
				toString();
		for (Method lMeth : pClass.getMethods())
		{
			if (lGetterName.equals(lMeth.getName())) return lMeth;
		}
		return null;
	}


	/**
	 * Retrieve the variant corresponding to the QC object corresponding to the model
	 * in parameter.<br>
	 * This method uses {@link QcField} and {@link QcFactoryIdentifier} annotations
	 * to retrieve the COM key/name of the variant.
	 * 
	 * @param pObject the model object for which the QC Variant must be retrieved
	 * @return the corresponding variant (should correspond to a QC value)
	 * @throws QcException thrown if any Jacob / QC error occurs
	 */
	private Variant getIdentifierVariant(Object pObject) throws QcException
	{
		// A null model maps to a COM null variant.
		if (pObject == null) return createNullVariant();
		Class<?> lClass = pObject.getClass();

		for (Field lField : lClass.getDeclaredFields())
		{
			if (lField.isAnnotationPresent(QcFactoryIdentifier.class) && lField.isAnnotationPresent(QcField.class))
			{
				// The factory is looked up by the name in QcFactoryIdentifier, and the getter
				// value of the annotated field is the key passed to item.
				ActiveXComponent lFactory = connection.
						getConnection().getPropertyAsComponent(lField.getAnnotation(QcFactoryIdentifier.class).factoryName());
				Method lGetter = getGetter(lClass, lField.getName());
				try
				{
					return lFactory.invoke("item", new Variant(lGetter.invoke(pObject, null)));
				}
				catch(Exception e)
				{
					log.warn(new StringBuilder("Error getting value for field ").append(lField.getName()).append(" of class ").append(lClass.getSimpleName()).toString());
				}
			}	
		}
		// Null is returned when no annotated field yields an item; failures on earlier fields are
		// only logged.
		return null;
	}


	/**
	 * Find setter method for a field (based on the Java Beans convention).<br>
	 * 
	 * @param pClass the class to scan
	 * @param pFieldName the name of the field to scan
	 * @return the setter or null if not found
	 */
	private Method getSetter(Class<?> pClass, String pFieldName)
	{
		// The first public method named "setX" is returned whatever its parameter types; with
		// overloads, the one chosen depends on getMethods order, which is unspecified.
		String lSetterName = new StringBuilder("set").
				append(Character.toUpperCase(pFieldName.charAt(0))).
				append(pFieldName.substring(1)).
				toString();
		for (Method lMeth : pClass.getMethods())
		{
			if (lSetterName.equals(lMeth.getName())) return lMeth;
		}
		return null;
	}


	/**
	 * Load a single field based on QC Field annotations
	 * 
	 * 
	 * @param pQcEntity the current QC activex entity
	 * @param pModel the model object
	 * @param pField the field in the model
	 * @throws QcException
	 */
	private void loadField(ActiveXComponent pQcEntity, Object pModel, Field pField) throws QcException
	{
		QcField lQcField = pField.getAnnotation(QcField.class);
		Variant lVariant = pQcEntity.invoke("field", new Variant(lQcField.name()));

		// get the value returned by QC
		Object lValue;
		Class<?> lFieldType = pField.getType();
		// first check if we have a subobject to fill
		if ((lVariant != null) && (!lVariant.isNull()))
		{

			if (lQcField.complexType())
			{
				// A complex field needs a public no-argument constructor; any failure while
				// creating or filling it becomes a QcException.
				ActiveXComponent lActiveValue = new ActiveXComponent(lVariant.toDispatch());
				try
				{
					lValue = lFieldType.newInstance();
					// Nested loading goes through loadFields, which checks the login again for
					// each sub-object.
					this.loadFields(lActiveValue, lValue, false);
				}
				catch (Exception e)
				{
					throw new QcException(new StringBuilder("Unable to create an instance of ").append(lFieldType.getSimpleName()).toString());
				}
			}
			else lValue = lVariant.toJavaObject();
		}
		else lValue = null;

		// in case of boolean or Boolean field, set it to true if the current value is Y
		if (Boolean.class.isAssignableFrom(lFieldType) || boolean.class.isAssignableFrom(lFieldType))
		{
			lValue = "Y".equals(lValue);
		}

		Class<?> lClass = pModel.getClass();
		// if the value is null, do not look for the setter
		if (lValue != null)
		{
			Method lMeth = getSetter(lClass, pField.getName());
			if (lMeth != null)
			{
				try
				{
					lMeth.invoke(pModel, lValue);
				}
				catch(Exception e)
				{
					log.warn(new StringBuilder("Error setting value for field ").append(pField.getName()).append(" of class ").append(lClass.getSimpleName()).
							append(" / Value was: ").append(lValue).append((lValue == null) ? "" : (new StringBuilder(" of class ").append(lValue.getClass().getSimpleName()).toString())).toString());
				}
			}
			else log.warn(new StringBuilder("No setter for field ").append(pField.getName()).append(" of class ").append(lClass.getSimpleName()).toString());
		}
	}


	/**
	 * Check whether the server's version is at least the given one, through the connection or else
	 * the session.
	 * 
	 * @param pVersion the version a field needs
	 * @return whether the server is compatible
	 */
	private boolean isCompatibleWith(float pVersion)
	{
		return connection != null ? connection.isCompatibleWith(pVersion) : connectedSession.isCompatibleWith(pVersion);
	}


	/**
	 * Check whether the current session may execute an action.<br>
	 * 
	 * @param pPermission the permission to check
	 * @return whether the operation is permitted
	 * @throws QcException thrown if a COM exception is encountered
	 */
	protected boolean canExecuteAction(PermissionEnum pPermission) throws QcException
	{
		try
		{
			if (connectedSession != null) return connectedSession.canExecuteAction(pPermission);
			// a client of a legacy connection asks the connection's own action permissions
			ActiveXComponent lConnection = connection.getConnection();
			return lConnection.getPropertyAsComponent("actionPermission").invoke("actionEnabled", new Variant(pPermission.getValue()),
					new Variant(lConnection.getPropertyAsString("userName"))).getBoolean();
		}
		catch(ComFailException e)  // JACOB
		{
			// COM failures from the permission check reach callers as QcException.
			throw new QcException(e);
		}
	}


	/**
	 * Check if the {@link org.zalvador.IQcConnection} object is connected to a Quality Center server.
	 * 
	 * @throws QcException thrown if the object is not connected
	 */
	protected void checkConnection() throws QcException
	{
		boolean lConnected = connection != null ? connection.isConnected() : (Boolean) connectedSession.getConnection().get("Connected").getValue();
		if (!lConnected) throw new QcException("Not connected to Quality Center");
	}


	/**
	 * Check if the {@link org.zalvador.IQcConnection} object is logged into a Quality Center project.
	 * At that point, it is connected as well.
	 * 
	 * @throws QcException thrown if the object is not logged to a project
	 */
	protected void checkLogin() throws QcException
	{
		boolean lLoggedIn = connection != null ? connection.isLoggedIn() : (Boolean) connectedSession.getConnection().get("ProjectConnected").getValue();
		if (!lLoggedIn) throw new QcException("Not logged to Quality Center");
	}


	/**
	 * Check if current user has a specific permission.<br>
	 * If permission is not found, it means user is "read-only". 
	 * 
	 * @param pPermission the permission to check
	 * @throws PermissionException thrown if permission if denied
	 * @throws QcException thrown if a COM exception occurs
	 */
	protected void checkPermission(PermissionEnum pPermission) throws PermissionException, QcException
	{
		// A denied or unknown permission both raise PermissionException.
		if (!canExecuteAction(pPermission)) throw new PermissionException(pPermission);
	}


	/**
	 * Utility method to check if an integer concatenated flags contains a specified flag value.<br>
	 * Flags are usually defined as bit masks to be concatenated : the valid numbers for flags
	 * are therefore 0,1,2,4,8, etc. up to the max integer value (Integer.MAX_VALUE).
	 * A flag value is considered to be to contained by the concatenation if the AND bit operation of the
	 * two numbers does not return 0 (zero).<br>
	 * 
	 * 
	 * @param pFlag the value to check (0 means absence an returns false)
	 * @param pValue the concatenation of flag values
	 * @return true if it contains the flag, false otherwise
	 */
	protected boolean containsFlag(int pFlag, int pValue)
	{
		// For example flag 2 in a value of 6 gives 6 & 2 = 2, so true; a flag of 0 always gives
		// false.
		if ((pValue & pFlag) != 0) return true;
		else return false;
	}


	/**
	 * Generate and return a null variant.<br>
	 * 
	 * @return a null variant
	 */
	protected Variant createNullVariant()
	{
		Variant lVariant = new Variant();
		// The no-argument Variant is empty; putNull turns it into a COM null.
		lVariant.putNull();
		return lVariant;
	}


	/**
	 * Delete a collection of attachments from a QC object.<br>
	 * 
	 * @param pQcEntity the parent object on the QC server
	 * @param pAttachmentList the attachment list to delete
	 * @throws QcException  
	 */
	protected void deleteAttachments(AbstractQcItemWithAttachments pQcEntity, Collection<QcAttachment> pAttachmentList) throws QcException
	{
		try
		{
			// An empty collection does nothing; otherwise each attachment is removed from the
			// entity's factory in iteration order.
			if (!pAttachmentList.isEmpty())
			{
				if(log.isDebugEnabled()) log.debug(new StringBuilder("Deleting ").append(pAttachmentList.size()).
						append(" attachement(s)").toString());
				
				for(QcAttachment qcAttachment : pAttachmentList) {
					pQcEntity.getAttachments().remove(qcAttachment);
					log.debug(new StringBuilder("Removing ").append(qcAttachment.getName()).toString());
				}
			}
		}
		catch(ComException e)
		{
			throw new QcException(new StringBuilder("Error uploading attachments:\n").
					append(QcException.getComMessage(e)).toString(), e);
		}
	}


	/**
	 * Utility method to check, return a name with quotes.<br>
	 * If quotes are not present and the name contains spaces, quotes will be added.<br>.
	 * 
	 * @param pString the name
	 * @return an encoded name
	 */
	protected String getEncodedString(String pString)
	{
		// if already encoded, good to go
		if (pString.startsWith("'")) return pString;

		// check if contains spaces
		return pString.indexOf(' ')!=-1 ? new StringBuilder("'").append(pString).append("'").toString() : pString;
	}
	

	/**
	 * Fill a domain object with field values taken from the QC object (test, run, etc.).<br>
	 * 
	 * @param pQcEntity the QC object (variable should end with COM like Dispatch, ActiveX component, etc.
	 * @param pModel the model with start filed with field descriptions
	 * @param pWithAttachments whether the attachment list of the model should be cleared
	 * @throws QcException unexpected or COM/Jacob native exception
	 */
	protected void loadFields(ActiveXComponent pQcEntity, Object pModel, boolean pWithAttachments) throws QcException
	{
		checkLogin();
		try
		{
			Class<?> lClass = pModel.getClass();
			// Only fields annotated with QcField whose minimum QC version is supported by the
			// connection are loaded.
			for (Field lField : lClass.getDeclaredFields())
			{
				// do not check the field if it's not linked to a QC object
					// check if the current QC version is compatible with the field
				if (lField.isAnnotationPresent(QcField.class) &&
					isCompatibleWith(lField.getAnnotation(QcField.class).minQCVersion()))
				{
					loadField(pQcEntity, pModel, lField);
				}
			}
			// reset attachments if needed
			if (pWithAttachments && (pModel instanceof IQcModelWithAttachments))
			{
				IQcModelWithAttachments lModAtt = (IQcModelWithAttachments)pModel;
				lModAtt.getAttachments().clear();
			}
		}
		catch(ComException e)
		{
			throw new QcException(new StringBuilder("Load error:").append(QcException.getComMessage(e)).toString(), e);
		}
	}


	/**
	 * Download a collection of attachments for a QC object.<br>
	 * 
	 * @param pQcEntity the parent object on the QC server
	 * @return the attachment list
	 * @throws QcException  
	 */
	protected Collection<QcAttachment> retrieveAttachments(AbstractQcItemWithAttachments pQcEntity) throws QcException
	{
		//  if no attachment, immediately return
		if (!pQcEntity.hasAttachments())
		{
			if (log.isDebugEnabled()) log.debug("No attachment");
			// With no attachments an empty immutable list is returned; otherwise a new list
			// holding every attachment from the factory.
			return Collections.emptyList();
		}

		List<QcAttachment> lAttachments = new ArrayList<QcAttachment>();
		if (log.isDebugEnabled()) log.debug("Downloading attachments");
		QcAttachmentFactory attachments = pQcEntity.getAttachments();
		for(QcAttachment qcAttachment : attachments) {
			lAttachments.add(qcAttachment);
		}
		return lAttachments;
	}
	

	/**
	 * Store a collection of files as attachments of a QC object.<br>
	 * 
	 * @param pQcEntity the parent object on the QC server
	 * @param pFiles attachment files to store 
	 * @param removeOthers whether or not to remove older attachments
	 * @return the stored attachments
	 * @throws QcException
	 */
	public Collection<QcAttachment> storeAttachments(AbstractQcItemWithAttachments pQcEntity, Collection<File> pFiles, boolean removeOthers) throws QcException {
		
		Collection<QcAttachment> lStored = new ArrayList<QcAttachment>();
		
		QcAttachmentFactory attachments = pQcEntity.getAttachments();
		// Existing attachments are matched by file name only, not by path.
		Map<String, QcAttachment> attachmentMap = attachments.getAttachmentMap();
		
		for(File file : pFiles) {
			String name = file.getName();
			QcAttachment qcAttachment;
			if(attachmentMap.containsKey(name)) {
				qcAttachment = attachmentMap.get(name);
				try {
					// The canonical path is compared case-insensitively with the stored file name;
					// a match re-saves the same attachment, otherwise the old one is replaced by a
					// new upload.
					if(file.getCanonicalPath().equalsIgnoreCase(qcAttachment.getFileName())) {
						// the same file name: save the file again 
						qcAttachment.save();
					} else {
						// we have to upload a new file in place of the old one
						attachments.remove(qcAttachment);
						qcAttachment = attachments.create(file);
					}
				} catch (IOException e) {
					throw new QcException(e);
				}
				// keep only the files to delete, subject to confirmation later
				attachmentMap.remove(name);
			} else {
				qcAttachment = createAttachment(pQcEntity, file);
			}
			// Every attachment, reused, replaced or new, is posted before it is returned.
			qcAttachment.post();
			lStored.add(qcAttachment);
		}
		
		if(removeOthers) {
			Collection<QcAttachment> values = attachmentMap.values();
			for(QcAttachment qcAttachment : values) {
				attachments.remove(qcAttachment);
			}
		}
		
		return lStored;
	}
	
	/**
	 * Create an attachment on a file
	 * @param pQcEntity the parent object on the QC server
	 * @param pFile a File
	 * @return the new QCAttachment
	 * @throws QcException
	 */
	protected QcAttachment createAttachment(AbstractQcItemWithAttachments pQcEntity, File pFile) throws QcException {
		return pQcEntity.getAttachments().create(pFile);
	}

	/**
	 * Create an attachment for an URL
	 * @param pQcEntity the parent object on the QC server
	 * @param pUrl an URL
	 * @return the new QCAttachment
	 * @throws QcException
	 */
	protected QcAttachment createAttachment(AbstractQcItemWithAttachments pQcEntity, URL pUrl) throws QcException
	{
		return pQcEntity.getAttachments().create(pUrl);
	}


	/**
	 * Store a set of attachments for a QC object (test, run, etc.) and synchronizes the parent if present.<br>
	 * In case of attachments retrieved from the QC (Hash the QC Ref Id attribute), they will be updated.<br>
	 * This method ensures that the local list is synchronized with the server.<br>
	 * <br/> 
	 * The process is done following two process:<br>
	 * <ul>
	 * 	<li>In case we are updating/synchronizing, we first check every attachment of the attachment factory
	 * 		against the list of attachment. In case it is already present, the attachment object is updated:
	 * 		fields are updated/created and the actual attached file replaces the older one. If any new attachment
	 * 		is not present, it is deleted in QC and removed from the list of attachments to be uploaded.</li>
	 * 	<li>For each new attachment (after the synchronizing operation), we first create a new attachment
	 * 		on the QC object. Then, if the attachment has a counterpart (identified by the QC Reference Id attribute)
	 * 		on the object, it is updated. Else, it is added to the parent object. Then all fields are saved
	 * 		to the corresponding attachment.</li>
	 * </ul>
	 * @param pQcEntity the parent object on the QC server
	 * @param pAttachmentList the attachment list with the contained file
	 * @param pSynchronize whether or not to use synchronize mode (check v/s local collection)
	 * @throws QcException unexpected unmanageable QC issue (should never happen)
	 */
	protected void storeAttachments(ActiveXComponent pQcEntity, List<Attachment> pAttachmentList, boolean pSynchronize) throws QcException
	{
		try
		{
			// An empty list returns before the factory is read, so even in synchronize mode no
			// server attachment is removed.
			if (pAttachmentList.isEmpty()) return;
			if (log.isDebugEnabled()) log.debug("Uploading attachments");

			// map of new attachments for easy retrieval
			Map<String, Attachment> lNewAttachmentsMap = new HashMap<String, Attachment>();
			// Entries are keyed by name, so of two attachments with the same name only the last
			// one in the list is kept.
			for (Attachment lAtt : pAttachmentList) lNewAttachmentsMap.put(lAtt.getName(), lAtt);

			ActiveXComponent lAttachFactory = pQcEntity.getPropertyAsComponent("attachments"); //$NON-NLS-1$
			FactoryList lFactoryList = new FactoryList(lAttachFactory);

			// first pass : remove or update the existing attachments
			if (log.isDebugEnabled()) log.debug("First pass: delete/update existing attachments");
			if (pSynchronize)
			{
				for (ActiveXComponent lAttach : lFactoryList)
				{
					String lName = lAttach.invoke("name",new Variant(1)).getString(); //$NON-NLS-1$
					// In synchronize mode every server attachment whose name is absent from the
					// list is removed from the server.
					if (!lNewAttachmentsMap.containsKey(lName))
					{
						log.info(new StringBuilder("Removing attachment ").append(lName).toString()); //$NON-NLS-1$
						lAttachFactory.invoke("removeItem", lAttach.getPropertyAsInt("id")); //$NON-NLS-1$ //$NON-NLS-2$
					}
					else
					{
						// if the new attachment has a file, copy it to the object
						Attachment lAtt = lNewAttachmentsMap.remove(lName);
						if (lAtt.getContent() != null)
						{
							lAttach.setProperty("FileName", lAtt.getContent().getCanonicalPath()); //$NON-NLS-1$
							if (log.isDebugEnabled()) log.debug(new StringBuilder("Updating ").append(lAtt.getContent().getCanonicalPath()).toString()); //$NON-NLS-1$

							// the file upload is done inside the save() method
							if (lAtt.getContent().isDirectory()) throw new QcException("Cannot upload a directory"); //$NON-NLS-1$
							lAttach.invoke("save", new Variant(true));  //$NON-NLS-1$
						}							
						// finally, update the business metadata
						storeFields(lAttach, lAtt, false, QcField.ALLOWED_MODES.update);
					}
				}
			}
			else
			{
				if (log.isDebugEnabled()) log.debug("Skipped");

			}

			// second pass : add new attachments
			if (log.isDebugEnabled()) log.debug("Second pass: upload new attachments");
			// Only list entries that the first pass did not match by name are left here, so a
			// matched attachment is never added a second time.
			for (Attachment lNewAtt : lNewAttachmentsMap.values())
			{
				Attachment.Type lAttType = lNewAtt.getType();
				ActiveXComponent lAttach;
				// A missing or non-positive reference id means the attachment is created with
				// addItem; any positive id is fetched with item and updated in place.
				boolean lIsNew = (lNewAtt.getRefId()==null) || (lNewAtt.getRefId().intValue()<=0); 
				if (lIsNew)
				{
					lAttach = lAttachFactory.invokeGetComponent("addItem", createNullVariant()); //$NON-NLS-1$
				}
				else lAttach = lAttachFactory.invokeGetComponent("item",new Variant(lNewAtt.getRefId())); //$NON-NLS-1$

				// in case of URL, just fill the file name
				if (Attachment.Type.URL.equals(lAttType))
				{
					lAttach.setProperty("FileName", lNewAtt.getUrl()); //$NON-NLS-1$
					lAttach.setProperty("Type", Attachment.Type.URL.getQcType()); //$NON-NLS-1$
				}
				else if (lNewAtt.getContent() != null)
				{
					if (lNewAtt.getContent().isDirectory()) throw new QcException("Cannot upload a directory"); //$NON-NLS-1$
					if (lIsNew)
					{
						lAttach.setProperty("FileName", lNewAtt.getContent().getCanonicalPath()); //$NON-NLS-1$
						lAttach.setProperty("Type", Attachment.Type.FILE.getQcType()); //$NON-NLS-1$
					}
					else
					{
						// when updating and overwriting a file, do it directly through the Java API
						String lFileName = lAttach.getPropertyAsString("FileName"); //$NON-NLS-1$
						File lNewFile = new File(lFileName);
						lNewFile.getParentFile().mkdirs();
						BufferedInputStream lIn = new BufferedInputStream(new FileInputStream(lNewAtt.getContent()));
						BufferedOutputStream lOut = null;
						try
						{
							lOut = new BufferedOutputStream(new FileOutputStream(lNewFile));
							int i;
							while ((i = lIn.read()) != -1) lOut.write(i);
						}
						finally
						{
							lIn.close();
							if (lOut != null)
							{
								lOut.flush();
								lOut.close();
							}
						}
						if (log.isDebugEnabled()) log.debug(new StringBuilder("Uploading ").append(lNewAtt.getContent().getCanonicalPath()).toString()); //$NON-NLS-1$

						// the copied file is uploaded by save()
						lAttach.invoke("save",true); 
					}

				}
				else if (lIsNew) throw new QcException("File not set"); //$NON-NLS-1$

				storeFields(lAttach, lNewAtt, false);
			}

			if (log.isDebugEnabled()) log.debug("Attachments uploaded"); //$NON-NLS-1$
		}
		catch(IOException e)
		{
			throw new QcException(new StringBuilder("Error reading attachment: ").append(e.getMessage()).toString(), e);
		}
		catch(ComException e)
		{
			throw new QcException(new StringBuilder("Error uploading attachments:\n").append(QcException.getComMessage(e)).toString(), e);
		}
	}


	/**
	 * Fill the fields of the QC object (test, run, defect, etc.) with a domain object.<br>
	 * The object is locked, posted and unlocked.<br>
	 * 
	 * @param pQcEntity the QC implementation file
	 * @param pModel the model with start field with field descriptions
	 * @param pWithAttachments not used
	 * @throws QcException unexpected or COM/Jacob native exception
	 */
	protected void storeFields(ActiveXComponent pQcEntity, Object pModel, boolean pWithAttachments) throws QcException {
		storeFields(pQcEntity, pModel, pWithAttachments, null);
	}
	
	/**
	 * Fill the fields of the QC object (test, run, defect, etc.) with a domain object and a particular mode.<br>
	 * The object is locked, posted and unlocked.<br>
	 * 
	 * @param pQcEntity the QC implementation file
	 * @param pModel the model with start field with field descriptions
	 * @param pWithAttachments not used
	 * @param mode - the mode in which the fields shall be posted
	 * @throws QcException unexpected or COM/Jacob native exception
	 */
	protected void storeFields(ActiveXComponent pQcEntity,
			Object pModel,
			boolean pWithAttachments,
			QcField.ALLOWED_MODES mode) throws QcException
			{
		checkLogin();

		// An entity that is already locked is refused before lockObject is tried.
		if (pQcEntity.getPropertyAsBoolean("isLocked")) //$NON-NLS-1$
		{
			throw new QcException("The entity is locked"); //$NON-NLS-1$
		}

		try
		{
			if (log.isDebugEnabled()) log.debug("Trying to acquire lock");
			// The lock is taken before any field is written, and the finally block below releases
			// it even when a field or post throws.
			pQcEntity.invoke("lockObject"); //$NON-NLS-1$
			try
			{
				// fill fields
				Class<?> lClass = pModel.getClass();

				Field[] lDeclaredFields = lClass.getDeclaredFields();
				for (Field lField : lDeclaredFields)
				{
					QcField lQcField = lField.getAnnotation(QcField.class);
					if(lQcField != null) {
						log.debug("about to process field " + lQcField.toString());
					}
					// check the field
					if ((lQcField!=null) && (!lQcField.readOnly()) && (isCompatibleWith(lQcField.minQCVersion())))
					{
						boolean isOK;
						// A null mode writes every writable, version-compatible field; otherwise
						// the field's modes must list the given mode.
						if(mode == null) {
							isOK = true;
						} else {
							isOK = false;
							for(int modeIndex = 0; modeIndex < lQcField.modes().length; ++modeIndex) {
								if(mode == lQcField.modes()[modeIndex]) {
									isOK = true;
									break;
								}
							}
						}
						if(isOK) {
							String lQcFieldName = lQcField.name();
							log.debug("process field " + lQcFieldName);
							Method lMeth = this.getGetter(lClass, lField.getName());
							if (lMeth != null)
							{
								try
								{
									Object lObj = lMeth.invoke(pModel, (Object[])null);
									if (lObj != null)
									{
										if (lQcField.complexType())
										{
											// Complex values are resolved to the QC item through
											// their identifier field; if none resolves, the field
											// is skipped with a warning.
											Variant lVariant = getIdentifierVariant(lObj);
											if (lVariant != null) {
												Dispatch.invokev(pQcEntity, "Field", Dispatch.Put, //$NON-NLS-1$
														new Variant[] {new Variant(lQcFieldName), lVariant }, new int[2]);
											}
											else log.warn(new StringBuilder("Unable to set value for field ").append(lQcFieldName).toString());
										}
										else
										{
											// Booleans are written as "Y" or "N", the same
											// encoding loadField reads back.
											if (lObj instanceof Boolean) lObj = ((Boolean)lObj).booleanValue()?"Y":"N"; //$NON-NLS-1$ //$NON-NLS-2$
											Dispatch.invoke(pQcEntity, "Field", Dispatch.Put, //$NON-NLS-1$
													new Object[] {lQcFieldName, lObj }, new int[2]);
										}
									} else { // setting to null
										Dispatch.invoke(pQcEntity, "Field", Dispatch.Put, //$NON-NLS-1$
												new Object[] {lQcFieldName, lObj }, new int[2]);
									}
								}
								catch(ComException e)
								{
									throw new QcException(new StringBuilder("Error filling field ").append(lQcFieldName).append(":\n").
											append(QcException.getComMessage(e)).toString(), e);
								}
								catch(Exception e)
								{
									log.warn(new StringBuilder("Error getting value for field ").append(lField.getName()).append(" of class ").append(lClass.getSimpleName()).toString());
								}
							}
							else log.warn(new StringBuilder("No setter for field ").append(lField.getName()).append(" of class ").append(lClass.getSimpleName()).toString());
						}
					}
				}

				if(pModel instanceof IQcModelWithAttachments) {
					((IQcModelWithAttachments)pModel).getAttachments().isEmpty();
				}

				if (log.isDebugEnabled()) log.debug("Posting changes"); //$NON-NLS-1$
				pQcEntity.invoke("post"); //$NON-NLS-1$
			}
			finally
			{
				if (log.isDebugEnabled()) log.debug("Unlocking object"); //$NON-NLS-1$
				pQcEntity.invoke("unLockObject"); //$NON-NLS-1$
			}
		}
		catch(ComException e)
		{
			throw new QcException(e);
		}
			}

	
    protected Attachment toAttachment(ActiveXComponent pAttachment, boolean pWithContent) throws QcException {

        try {
        	Attachment lQCAttachment = new Attachment();
        	if(log.isDebugEnabled()) log.debug(new StringBuilder("Downloading attachment ").append(pAttachment.getPropertyAsString("fileName")).toString());
            lQCAttachment.setLastModified(pAttachment.getProperty("lastModified").getJavaDate());
            lQCAttachment.setSize(pAttachment.getPropertyAsInt("fileSize"));
            lQCAttachment.setName(pAttachment.invoke("name",1).getString());
            
            // load audit fields
            loadFields(pAttachment, lQCAttachment, false);
            // The type is only known after loadFields has filled the model, so the URL check must
            // come after it.
            if (Attachment.Type.URL.equals(lQCAttachment.getType())) {
            	lQCAttachment.setUrl(pAttachment.getPropertyAsString("FileName"));
            } else if(pWithContent) {
            	// The content file is the path that FileName reports; load is called after the
            	// File object is built.
            	File lFile = new File(pAttachment.invoke("FileName").getString());
            	lQCAttachment.setContent(lFile);
            	// This variant is passed by reference so the load call can write into it; its
            	// value is not read afterward.
            	Variant lDwlPath = new Variant("", true);
            	pAttachment.invoke("load", new Variant(true), lDwlPath);
            }
            if(log.isDebugEnabled()) log.debug(new StringBuilder("Attachment file name : ").append(pAttachment.getPropertyAsString("fileName")).toString());
			return lQCAttachment;
		} catch (ComException e) {
			e.printStackTrace();
			throw new QcException(e);
		}
    }
}
