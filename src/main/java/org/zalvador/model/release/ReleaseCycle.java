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
 * Maps to RELEASE_CYCLES, with the same 9.20 minimum version as Release.
 */
@QcTable(name = "RELEASE_CYCLES", minQCVersion = 9.20f)
public class ReleaseCycle implements IQcModelWithAttachments {

    public static enum FieldNameEnum {
        RCYC_DESCRIPTION,
        RCYC_END_DATE,
        RCYC_HAS_ATTACHMENTS,
        RCYC_ID,
        RCYC_NAME,
        RCYC_PARENT_ID,
        RCYC_START_DATE,
        RCYC_USER_01,
        RCYC_VER_STAMP;
    }

    private final List<Attachment> attachments = new ArrayList<Attachment>();
    @QcField(name = "RCYC_DESCRIPTION")
    private String description;
    @QcField(name = "RCYC_END_DATE")
    private Date endDate;
    @QcField(name = "RCYC_HAS_ATTACHMENTS")
    private Boolean hasAttachments;
    /**
     * Marked readOnly and tied to the factory named "CycleFactory". It is null until a value is
     * set.
     */
    @QcField(name = "RCYC_ID", readOnly = true)
    @QcFactoryIdentifier(factoryName = "CycleFactory")
    private Integer id;
    @QcField(name = "RCYC_NAME")
    private String name;
    private Release parent;
    @QcField(name = "RCYC_PARENT_ID")
    private Integer parentId;
    @QcField(name = "RCYC_START_DATE")
    private Date startDate;
    @QcField(name = "RCYC_USER_01")
    private String user01;
    @QcField(name = "RCYC_VER_STAMP")
    private Integer verStamp;

    /**
     * Returns the same list on every call. Changes made by the caller stay on this cycle.
     */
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
    public Release getParent() {
        return parent;
    }

    public Integer getParentId() {
        return parentId;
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
     * @param pCDescription the description to set
     */
    public void setDescription(String pCDescription) {
        this.description = pCDescription;
    }

    /**
     * @param pCEndDate the endDate to set
     */
    public void setEndDate(Date pCEndDate) {
        this.endDate = pCEndDate;
    }

    /**
     * @param pCHasAttachments the hasAttachments to set
     */
    public void setHasAttachments(Boolean pCHasAttachments) {
        this.hasAttachments = pCHasAttachments;
    }

    /**
     * @param pCId the id to set
     */
    public void setId(Integer pCId) {
        this.id = pCId;
    }

    public void setName(String pCName) {
        this.name = pCName;
    }

    /**
     * @param pParent the parent to set
     */
    public void setParent(Release pParent) {
        // Does not touch parentId.
        this.parent = pParent;
    }

    public void setParentId(Integer pParentId) {
        this.parentId = pParentId;
    }

    /**
     * @param pCStartDate the startDate to set
     */
    public void setStartDate(Date pCStartDate) {
        this.startDate = pCStartDate;
    }

    /**
     * @param pCUser01 the user01 to set
     */
    public void setUser01(String pCUser01) {
        this.user01 = pCUser01;
    }

    /**
     * @param pVerStamp the verStamp to set
     */
    public void setVerStamp(Integer pVerStamp) {
        this.verStamp = pVerStamp;
    }
}
