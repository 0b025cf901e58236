package org.zalvador.model.history;

import java.util.Date;

/**
 * One change recorded in the history of a QC object: who changed which field, when, and its
 * values before and after.
 */
public class HistoryEntry {

	/**
	 * The label of the field when known, else its name.
	 */
	private String fieldName;
	private String newValue;
	private String oldValue;
	private Date timestamp;
	private String user;

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @return the newValue
	 */
	public String getNewValue() {
		return newValue;
	}

	/**
	 * @return the oldValue
	 */
	public String getOldValue() {
		return oldValue;
	}

	/**
	 * @return the timestamp
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param pFieldName the fieldName to set
	 */
	public void setFieldName(String pFieldName) {
		this.fieldName = pFieldName;
	}

	/**
	 * @param pNewValue the newValue to set
	 */
	public void setNewValue(String pNewValue) {
		this.newValue = pNewValue;
	}

	/**
	 * @param pOldValue the oldValue to set
	 */
	public void setOldValue(String pOldValue) {
		this.oldValue = pOldValue;
	}

	/**
	 * @param pTimestamp the timestamp to set
	 */
	public void setTimestamp(Date pTimestamp) {
		this.timestamp = pTimestamp;
	}

	/**
	 * @param pUser the user to set
	 */
	public void setUser(String pUser) {
		this.user = pUser;
	}
}
