/*
 * Holds one row of the RELEASE_FOLDERS table, the level above Release in the tree: annotated
 * fields map to columns, and the releases list gathers the Release objects placed under this
 * folder. Unlike Release, it keeps only a parentId and no parent object, so the parent folder is
 * known here only by its id.
 */
package org.zalvador.model.release;

import java.util.ArrayList;
import java.util.List;

import org.zalvador.model.IQcModelWithAttachments;
import org.zalvador.model.QcField;
import org.zalvador.model.QcTable;
import org.zalvador.model.metadata.Attachment;

@QcTable(name = "RELEASE_FOLDERS")
public class ReleaseFolder implements IQcModelWithAttachments {

    /**
     * Lists column names for this table; RF_PATH is listed, but no field here is annotated with
     * it.
     */
    public static enum FieldNameEnum {
        RF_DESCRIPTION,
        RF_HAS_ATTACHMENTS,
        RF_ID,
        RF_NAME,
        RF_PARENT_ID,
        RF_PATH,
        RF_USER_01,
        RF_VER_STAMP;
    }

    private final List<Attachment> attachments = new ArrayList<Attachment>();
    @QcField(name = "RF_DESCRIPTION")
    private String description;
    /**
     * This flag and verStamp are marked read-only here, whereas Release leaves both writable;
     * their setters still change them in memory.
     */
    @QcField(name = "RF_HAS_ATTACHMENTS", readOnly = true)
    private Boolean hasAttachments;
    /**
     * Unlike the ids of Release and ReleaseCycle, this id carries no factory identifier
     * annotation.
     */
    @QcField(name = "RF_ID", readOnly = true)
    private Integer id;
    @QcField(name = "RF_NAME")
    private String name;
    @QcField(name = "RF_PARENT_ID")
    private Integer parentId;
    /**
     * Final and never null. Release.setParent does not add to this list, so callers keep it and
     * each Release's parent in step.
     */
    private final List<Release> releases = new ArrayList<Release>();
    @QcField(name = "RF_USER_01")
    private String user01;
    @QcField(name = "RF_VER_STAMP", readOnly = true)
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

    public Integer getParentId() {
        return parentId;
    }

    public List<Release> getReleases() {
        return this.releases;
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

    public void setParentId(Integer pParentId) {
        this.parentId = pParentId;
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
