package org.zalvador.model.metadata;

import java.io.File;
import java.util.Date;

import org.zalvador.model.QcField;
import org.zalvador.model.QcTable;

/**
 * Maps this class to the CROS_REF table: an attachment of a QC object, either a file (its content
 * is a local file) or a URL.<br>
 * Only the annotated fields are moved by loadFields/storeFields; name, content, url, size and
 * lastModified are read and written by the clients through the attachment's own members.
 */
@QcTable(name = "CROS_REF")
public class Attachment {

	/**
	 * Kind of attachment, with the code QC gives it (the attachment's Type property).
	 */
	public static enum Type {
		FILE(1),
		URL(2);

		private final int qcType;

		private Type(int pQcType) {
			this.qcType = pQcType;
		}

		/**
		 * @param pQcType a QC code (1 file, 2 URL)
		 * @return the type of that code, or null for a code of another kind of attachment
		 */
		public static Type getTypeFrom(int pQcType) {
			for (Type lType : values()) {
				if (lType.qcType == pQcType) return lType;
			}
			return null;
		}

		/**
		 * @return the QC code of the type
		 */
		public int getQcType() {
			return qcType;
		}
	}

	/**
	 * The local file holding the content of a FILE attachment.
	 */
	private File content;
	@QcField(name = "CR_DESCRIPTION")
	private String description;
	private Date lastModified;
	private String name;
	/**
	 * The QC reference id of the attachment, given by the server: null (or not positive) for an
	 * attachment that is not on the server yet.
	 */
	@QcField(name = "CR_REFERENCE", readOnly = true)
	private Integer refId;
	private int size;
	/**
	 * Loaded from CR_REF_TYPE, which the server may give as a code (1, 2) or as a text ("File",
	 * "URL"): see setType. Never stored: the clients write the Type property themselves.
	 */
	@QcField(name = "CR_REF_TYPE", readOnly = true)
	private Type type;
	private String url;
	/**
	 * Audit field: the user who attached it.
	 */
	@QcField(name = "CR_USER_NAME", readOnly = true)
	private String userName;
	/**
	 * Audit field: the time stamp of the last change.
	 */
	@QcField(name = "CR_VTS", readOnly = true)
	private Date vts;

	/**
	 * @return the content
	 */
	public File getContent() {
		return content;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the lastModified
	 */
	public Date getLastModified() {
		return lastModified;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the refId
	 */
	public Integer getRefId() {
		return refId;
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return size;
	}

	/**
	 * @return the type, null when unknown
	 */
	public Type getType() {
		return type;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @return the vts
	 */
	public Date getVts() {
		return vts;
	}

	/**
	 * @param pContent the content to set
	 */
	public void setContent(File pContent) {
		this.content = pContent;
	}

	/**
	 * @param pDescription the description to set
	 */
	public void setDescription(String pDescription) {
		this.description = pDescription;
	}

	/**
	 * @param pLastModified the lastModified to set
	 */
	public void setLastModified(Date pLastModified) {
		this.lastModified = pLastModified;
	}

	/**
	 * @param pName the name to set
	 */
	public void setName(String pName) {
		this.name = pName;
	}

	/**
	 * @param pRefId the refId to set
	 */
	public void setRefId(Integer pRefId) {
		this.refId = pRefId;
	}

	/**
	 * @param pSize the size to set
	 */
	public void setSize(int pSize) {
		this.size = pSize;
	}

	/**
	 * @param pType the type as the CR_REF_TYPE column gives it, "File" or "URL" (case ignored)
	 */
	public void setType(String pType) {
		this.type = Type.valueOf(pType.toUpperCase());
	}

	/**
	 * @param pUrl the url to set
	 */
	public void setUrl(String pUrl) {
		this.url = pUrl;
	}

	/**
	 * @param pUserName the userName to set
	 */
	public void setUserName(String pUserName) {
		this.userName = pUserName;
	}

	/**
	 * @param pVts the vts to set
	 */
	public void setVts(Date pVts) {
		this.vts = pVts;
	}
}
