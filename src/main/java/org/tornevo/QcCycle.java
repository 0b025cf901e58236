/*
 * Wraps a release cycle item with attachments. It reads the cycle's name from COM and wraps its
 * parent as a QcRelease.
 */
package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;

public class QcCycle extends AbstractQcItemWithAttachments {

	private final QcReleaseFactory releaseFactory;

	protected QcCycle(AbstractQcFactory<? extends AbstractQcItem> factory, QcProjectConnectedSession context,
			ObjectWrapper objectWrapper) {
		super(factory, context, objectWrapper);
		// The session's release factory is captured once, so getParent wraps the parent through
		// that shared factory.
		releaseFactory = getSession().getReleaseFactory();
	}

	public String getName() {
		return (String) object.get("Name").getValue();
	}

	public QcRelease getParent() {
		ObjectWrapper o = object.getObject("Parent");
		return releaseFactory.createWrapper(o);
	}

}
