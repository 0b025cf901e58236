package org.tornevo;

import java.util.Date;
import java.util.Objects;

import org.tornevo.QcCustomization.TABLE_NAME;
import org.tornevo.comwrapper.ObjectWrapper;
import org.zalvador.exception.QcException;
import org.zalvador.model.history.HistoryEntry;
import org.zalvador.model.permission.FieldDescription;

public class QcHistoryRecord extends AbstractQcObject<QcProjectConnectedSession> {

	protected QcHistoryRecord(QcProjectConnectedSession context, ObjectWrapper objectWrapper) {
		super(context, objectWrapper);
	}

	public Date getChangeDate() {
		return (Date) object.get("changeDate").getValue();
	}

	public String getChanger() {
		return (String) object.get("Changer").getValue();
	}

	public String getFieldName() {
		return (String) object.get("FieldName").getValue();
	}

	public String getNewValue() {
		// The value may be of any COM type and is turned into text; a field with no value gives null.
		return Objects.toString(object.get("NewValue").getValue(), null);
	}

	public String getOldValue() {
		return Objects.toString(object.get("OldValue").getValue(), null);
	}

	/**
	 * Builds a detached entry. Values are read before the field label is resolved.
	 */
	public HistoryEntry convert() throws QcException {
		HistoryEntry lEntry = new HistoryEntry();
		lEntry.setTimestamp(getChangeDate());
		lEntry.setUser(getChanger());
		lEntry.setOldValue(getOldValue());
		lEntry.setNewValue(getNewValue());
		String fieldName = getFieldName();
		// We assume that the history is applied only on defects ! If you need this for folders, it needs modifications.
		FieldDescription fieldDescription = getSession().getFieldDescriptions(TABLE_NAME.BUG).get(fieldName);
		// Falls back to the raw field name when BUG has no description for it.
		if (fieldDescription != null) {
			lEntry.setFieldName(fieldDescription.getLabel());
		} else {
			lEntry.setFieldName(fieldName);
		}
		return lEntry;
	}
}
