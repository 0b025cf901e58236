package org.zalvador.model.defect;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zalvador.model.IQcModelWithAttachments;
import org.zalvador.model.QcFactoryIdentifier;
import org.zalvador.model.QcField;
import org.zalvador.model.QcTable;
import org.zalvador.model.metadata.Attachment;
import org.zalvador.model.release.Release;
import org.zalvador.model.release.ReleaseCycle;

/**
 * Maps this class to the BUG table: one field per column of {@link FieldNameEnum}.
 */
@QcTable(name = "BUG")
public class Bug implements IQcModelWithAttachments {

	/**
	 * Created empty and never replaced. getAttachments returns this same list, so callers fill it
	 * in place.
	 */
	private final List<Attachment> attachments = new ArrayList<Attachment>();
	@QcField(name = "BG_DESCRIPTION")
	private String description;
	@QcField(name = "BG_DETECTED_BY")
	private String detectedBy;
	/**
	 * The cycle the bug was detected in. The server gives the cycle object: it is loaded into a
	 * ReleaseCycle and stored back as the item of the CycleFactory. Like the other release and
	 * cycle fields, it needs QC 9.20.
	 */
	@QcField(name = "BG_DETECTED_IN_RCYC", complexType = true, minQCVersion = 9.20f)
	private ReleaseCycle detectedInCycle;
	/**
	 * The release the bug was detected in. The server gives the release object: it is loaded into
	 * a Release and stored back as the item of the ReleaseFactory.
	 */
	@QcField(name = "BG_DETECTED_IN_REL", complexType = true, minQCVersion = 9.20f)
	private Release detectedInRelease;
	@QcField(name = "BG_DETECTION_DATE")
	private Date detectionDate;
	@QcField(name = "BG_DEV_COMMENTS")
	private String devComments;
	/**
	 * Marked readOnly and tied to the factory named "BugFactory". Null for a bug not posted yet.
	 */
	@QcField(name = "BG_BUG_ID", readOnly = true)
	@QcFactoryIdentifier(factoryName = "BugFactory")
	private Integer id;
	@QcField(name = "BG_PRIORITY")
	private String priority;
	@QcField(name = "BG_PROJECT")
	private String project;
	@QcField(name = "BG_RESPONSIBLE")
	private String responsible;
	@QcField(name = "BG_SEVERITY")
	private String severity;
	@QcField(name = "BG_STATUS")
	private String status;
	@QcField(name = "BG_SUBJECT")
	private String subject;
	@QcField(name = "BG_SUMMARY")
	private String summary;
	@QcField(name = "BG_TARGET_RCYC", complexType = true, minQCVersion = 9.20f)
	private ReleaseCycle targetCycle;
	@QcField(name = "BG_TARGET_REL", complexType = true, minQCVersion = 9.20f)
	private Release targetRelease;
	/**
	 * Time stamp of the last change, set by the server on every post: never stored.
	 */
	@QcField(name = "BG_VTS", readOnly = true)
	private Date vts;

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
	 * @return the detectedBy
	 */
	public String getDetectedBy() {
		return detectedBy;
	}

	/**
	 * @return the detectedInCycle
	 */
	public ReleaseCycle getDetectedInCycle() {
		return detectedInCycle;
	}

	/**
	 * @return the detectedInRelease
	 */
	public Release getDetectedInRelease() {
		return detectedInRelease;
	}

	/**
	 * @return the detectionDate
	 */
	public Date getDetectionDate() {
		return detectionDate;
	}

	/**
	 * @return the devComments
	 */
	public String getDevComments() {
		return devComments;
	}

	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * A bug has no name of its own: its summary stands for it.
	 */
	@Override
	public String getName() {
		return summary;
	}

	/**
	 * @return the priority
	 */
	public String getPriority() {
		return priority;
	}

	/**
	 * @return the project
	 */
	public String getProject() {
		return project;
	}

	/**
	 * @return the responsible
	 */
	public String getResponsible() {
		return responsible;
	}

	/**
	 * @return the severity
	 */
	public String getSeverity() {
		return severity;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * @return the targetCycle
	 */
	public ReleaseCycle getTargetCycle() {
		return targetCycle;
	}

	/**
	 * @return the targetRelease
	 */
	public Release getTargetRelease() {
		return targetRelease;
	}

	/**
	 * @return the vts
	 */
	public Date getVts() {
		return vts;
	}

	/**
	 * @param pDescription the description to set
	 */
	public void setDescription(String pDescription) {
		this.description = pDescription;
	}

	/**
	 * @param pDetectedBy the detectedBy to set
	 */
	public void setDetectedBy(String pDetectedBy) {
		this.detectedBy = pDetectedBy;
	}

	/**
	 * @param pDetectedInCycle the detectedInCycle to set
	 */
	public void setDetectedInCycle(ReleaseCycle pDetectedInCycle) {
		this.detectedInCycle = pDetectedInCycle;
	}

	/**
	 * @param pDetectedInRelease the detectedInRelease to set
	 */
	public void setDetectedInRelease(Release pDetectedInRelease) {
		this.detectedInRelease = pDetectedInRelease;
	}

	/**
	 * @param pDetectionDate the detectionDate to set
	 */
	public void setDetectionDate(Date pDetectionDate) {
		this.detectionDate = pDetectionDate;
	}

	/**
	 * @param pDevComments the devComments to set
	 */
	public void setDevComments(String pDevComments) {
		this.devComments = pDevComments;
	}

	/**
	 * @param pId the id to set
	 */
	public void setId(Integer pId) {
		this.id = pId;
	}

	/**
	 * @param pPriority the priority to set
	 */
	public void setPriority(String pPriority) {
		this.priority = pPriority;
	}

	/**
	 * @param pProject the project to set
	 */
	public void setProject(String pProject) {
		this.project = pProject;
	}

	/**
	 * @param pResponsible the responsible to set
	 */
	public void setResponsible(String pResponsible) {
		this.responsible = pResponsible;
	}

	/**
	 * @param pSeverity the severity to set
	 */
	public void setSeverity(String pSeverity) {
		this.severity = pSeverity;
	}

	/**
	 * @param pStatus the status to set
	 */
	public void setStatus(String pStatus) {
		this.status = pStatus;
	}

	/**
	 * @param pSubject the subject to set
	 */
	public void setSubject(String pSubject) {
		this.subject = pSubject;
	}

	/**
	 * @param pSummary the summary to set
	 */
	public void setSummary(String pSummary) {
		this.summary = pSummary;
	}

	/**
	 * @param pTargetCycle the targetCycle to set
	 */
	public void setTargetCycle(ReleaseCycle pTargetCycle) {
		this.targetCycle = pTargetCycle;
	}

	/**
	 * @param pTargetRelease the targetRelease to set
	 */
	public void setTargetRelease(Release pTargetRelease) {
		this.targetRelease = pTargetRelease;
	}

	/**
	 * @param pVts the vts to set
	 */
	public void setVts(Date pVts) {
		this.vts = pVts;
	}
}
