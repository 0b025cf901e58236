/*
 * Extends the item wrapper with attachment access. The constructor fetches the attachments
 * sub-object once and wraps it in a factory that every later getAttachments call reuses, while
 * hasAttachments reads the flag from the server on each call.
 */
package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;

public abstract class AbstractQcItemWithAttachments extends AbstractQcItem {

	private final QcAttachmentFactory attachments;

	protected AbstractQcItemWithAttachments(final AbstractQcFactory<? extends AbstractQcItem> factory, final QcProjectConnectedSession context,
			final ObjectWrapper objectWrapper) {
		super(factory, context, objectWrapper);
		ObjectWrapper attachmentsObject = this.object.getObject("attachments");
		attachments = new QcAttachmentFactory(getSession(), attachmentsObject);

	}

	public QcAttachmentFactory getAttachments() {
		return attachments;
	}

	public boolean hasAttachments() {
		return (Boolean) object.get("hasAttachment").getValue();
	}

}
