/*
 * Filtered collection of history records. It wraps each COM element it yields as a QcHistoryRecord
 * tied to the same session.
 */
package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;

public class QcHistory extends AbstractQcFilteredCollection<String, QcHistoryRecord> {

	protected QcHistory(QcProjectConnectedSession context, ObjectWrapper object) {
		super(context, object);
	}

	@Override
	protected QcHistoryRecord createWrapper(ObjectWrapper objectWrapper) {
		return new QcHistoryRecord(getSession(), objectWrapper);
	}

}
