package org.zalvador.model.defect;

/**
 * Names of the BUG columns that a {@link Bug} carries.
 */
public enum FieldNameEnum {
	BG_BUG_ID,
	BG_DESCRIPTION,
	BG_DETECTED_BY,
	BG_DETECTED_IN_RCYC,
	BG_DETECTED_IN_REL,
	BG_DETECTION_DATE,
	BG_DEV_COMMENTS,
	BG_PRIORITY,
	BG_PROJECT,
	BG_RESPONSIBLE,
	BG_SEVERITY,
	BG_STATUS,
	BG_SUBJECT,
	BG_SUMMARY,
	BG_TARGET_RCYC,
	BG_TARGET_REL,
	BG_VTS;
}
