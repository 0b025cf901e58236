package org.zalvador.model.metadata;

import java.util.Date;

import org.zalvador.model.QcField;
import org.zalvador.model.QcTable;

/**
 * Maps this class to the LINK table: a link from a bug (LN_BUG_ID) to an entity (LN_ENTITY_ID of
 * type LN_ENTITY_TYPE).
 */
@QcTable(name = "LINK")
public class Link {

	@QcField(name = "LN_BUG_ID")
	private Integer bugId;
	@QcField(name = "LN_COMMENT")
	private String comment;
	@QcField(name = "LN_CREATED_BY")
	private String createdBy;
	@QcField(name = "LN_CREATION_DATE")
	private Date creationDate;
	@QcField(name = "LN_ENTITY_ID")
	private Integer entityId;
	@QcField(name = "LN_ENTITY_TYPE")
	private String entityType;
	/**
	 * The id of the link itself, given by the server: never stored.
	 */
	@QcField(name = "LN_LINK_ID", readOnly = true)
	private Integer linkId;
	@QcField(name = "LN_LINK_TYPE")
	private String linkType;

	/**
	 * @return the id of the bug at the source of the link
	 */
	public Integer getBugId() {
		return bugId;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @return the createdBy
	 */
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * @return the creationDate
	 */
	public Date getCreationDate() {
		return creationDate;
	}

	/**
	 * @return the id of the entity at the end of the link (target)
	 */
	public Integer getEntityId() {
		return entityId;
	}

	/**
	 * @return the entityType
	 */
	public String getEntityType() {
		return entityType;
	}

	/**
	 * @return the linkId
	 */
	public Integer getLinkId() {
		return linkId;
	}

	/**
	 * @return the linkType
	 */
	public String getLinkType() {
		return linkType;
	}

	/**
	 * @param pBugId the bugId to set
	 */
	public void setBugId(Integer pBugId) {
		this.bugId = pBugId;
	}

	/**
	 * @param pComment the comment to set
	 */
	public void setComment(String pComment) {
		this.comment = pComment;
	}

	/**
	 * @param pCreatedBy the createdBy to set
	 */
	public void setCreatedBy(String pCreatedBy) {
		this.createdBy = pCreatedBy;
	}

	/**
	 * @param pCreationDate the creationDate to set
	 */
	public void setCreationDate(Date pCreationDate) {
		this.creationDate = pCreationDate;
	}

	/**
	 * @param pEntityId the entityId to set
	 */
	public void setEntityId(Integer pEntityId) {
		this.entityId = pEntityId;
	}

	/**
	 * @param pEntityType the entityType to set
	 */
	public void setEntityType(String pEntityType) {
		this.entityType = pEntityType;
	}

	/**
	 * @param pLinkId the linkId to set
	 */
	public void setLinkId(Integer pLinkId) {
		this.linkId = pLinkId;
	}

	/**
	 * @param pLinkType the linkType to set
	 */
	public void setLinkType(String pLinkType) {
		this.linkType = pLinkType;
	}
}
