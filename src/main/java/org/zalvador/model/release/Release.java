/*
 * Holds one release row: annotated fields carry the column values of the RELEASES table, while
 * plain lists and a parent reference link the release into a tree, with folders above and cycles
 * below. Only fields carrying the column annotation are tied to table columns; attachments, parent
 * and releaseCycles have none and are filled by whatever code builds the tree. The parent object
 * and parentId are stored separately, so setting one leaves the other unchanged.
 */
package org.zalvador.model.release;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zalvador.model.IQcModelWithAttachments;
import org.zalvador.model.QcFactoryIdentifier;
import org.zalvador.model.QcField;
import org.zalvador.model.QcTable;
import org.zalvador.model.metadata.Attachment;

/**
 * Declares the table name and a minimum server version of 9.20; ReleaseFolder declares no minimum.
 */
@QcTable(name = "RELEASES", minQCVersion = 9.20f)
public class Release implements IQcModelWithAttachments {

    /**
     * Has one constant per annotated column, spelled exactly like the column names in the field
     * annotations below, so a column can be named through the enum instead of a string literal.
     */
    public static enum FieldNameEnum {
        REL_DESCRIPTION,
        REL_END_DATE,
        REL_HAS_ATTACHMENTS,
        REL_ID,
        REL_NAME,
        REL_PARENT_ID,
        REL_START_DATE,
        REL_USER_01,
        REL_VER_STAMP;
    }

    /**
     * This list is final and created up front, so getAttachments never returns null. No setter
     * replaces it, so callers add to and remove from this same list.
     */
    private final List<Attachment> attachments = new ArrayList<Attachment>();
    @QcField(name = "REL_DESCRIPTION")
    private String description;
    @QcField(name = "REL_END_DATE")
    private Date endDate;
    @QcField(name = "REL_HAS_ATTACHMENTS")
    private Boolean hasAttachments;
    /**
     * Marked read-only for the table mapping, yet setId still assigns it freely in memory.
     */
    @QcField(name = "REL_ID", readOnly = true)
    @QcFactoryIdentifier(factoryName = "ReleaseFactory")
    private Integer id;
    @QcField(name = "REL_NAME")
    private String name;
    private ReleaseFolder parent;
    @QcField(name = "REL_PARENT_ID")
    private Integer parentId;
    /**
     * Holds the child cycles. ReleaseCycle.setParent does not add the cycle here, so the caller
     * has to keep both directions of the link consistent.
     */
    private final List<ReleaseCycle> releaseCycles = new ArrayList<ReleaseCycle>();
    @QcField(name = "REL_START_DATE")
    private Date startDate;
    @QcField(name = "REL_USER_01")
    private String user01;
    @QcField(name = "REL_VER_STAMP")
    private Integer verStamp;

    @Override
    public List<Attachment> getAttachments() {
        return this.attachments;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the endDate
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * @return the hasAttachments
     */
    public Boolean getHasAttachments() {
        return hasAttachments;
    }

    /**
     * @return the id
     */
    public Integer getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * @return the parent
     */
    public ReleaseFolder getParent() {
        return parent;
    }

    public Integer getParentId() {
        return parentId;
    }

    public List<ReleaseCycle> getReleaseCycles() {
        return this.releaseCycles;
    }

    /**
     * @return the startDate
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * @return the user01
     */
    public String getUser01() {
        return user01;
    }

    /**
     * @return the verStamp
     */
    public Integer getVerStamp() {
        return verStamp;
    }

    /**
     * @param pDescription the description to set
     */
    public void setDescription(String pDescription) {
        this.description = pDescription;
    }

    /**
     * @param pEndDate the endDate to set
     */
    public void setEndDate(Date pEndDate) {
        this.endDate = pEndDate;
    }

    /**
     * @param pHasAttachments the hasAttachments to set
     */
    public void setHasAttachments(Boolean pHasAttachments) {
        this.hasAttachments = pHasAttachments;
    }

    /**
     * @param pId the id to set
     */
    public void setId(Integer pId) {
        this.id = pId;
    }

    public void setName(String pName) {
        this.name = pName;
    }

    public void setParent(ReleaseFolder pParent) {
        this.parent = pParent;
    }

    public void setParentId(Integer pParentId) {
        this.parentId = pParentId;
    }

    /**
     * @param pStartDate the startDate to set
     */
    public void setStartDate(Date pStartDate) {
        this.startDate = pStartDate;
    }

    /**
     * @param pUser01 the user01 to set
     */
    public void setUser01(String pUser01) {
        this.user01 = pUser01;
    }

    /**
     * @param pVerStamp the verStamp to set
     */
    public void setVerStamp(Integer pVerStamp) {
        this.verStamp = pVerStamp;
    }
}
