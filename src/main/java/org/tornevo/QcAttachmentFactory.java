/*
 * Creates and lists attachment wrappers for the cross-reference table. The create overloads start
 * from the inherited create and then attach a file or URL before returning the new wrapper.
 */
package org.tornevo;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.tornevo.comwrapper.ObjectWrapper;
import org.zalvador.exception.QcException;

public class QcAttachmentFactory extends AbstractQcFactory<QcAttachment> {

	protected QcAttachmentFactory(final QcProjectConnectedSession context, final ObjectWrapper objectWrapper) {
		super(context, objectWrapper);
	}

	@Override
	protected QcAttachment createWrapper(final ObjectWrapper wrapper) {
		return new QcAttachment(this, getSession(), wrapper);
	}

	@Override
	protected QcCustomization.TABLE_NAME getTableName() {
		return QcCustomization.TABLE_NAME.CROS_REF;
	}

	public QcAttachment create(final File fileName) throws QcException {
		QcAttachment attach = create();
		attach.setFile(fileName);
		return attach;
	}

	public Map<String, QcAttachment> getAttachmentMap() {
		Map<String, QcAttachment> attachments = new HashMap<String, QcAttachment>();
		// Keyed by attachment name; when two attachments share a name, the one iterated later
		// replaces the earlier.
		for (QcAttachment qcAttachment : this) {
			attachments.put(qcAttachment.getName(), qcAttachment);
		}
		return attachments;
	}

	public QcAttachment create(final URL fileName) throws QcException {
		QcAttachment attach = create();
		attach.setFileName(fileName);
		return attach;
	}

}
