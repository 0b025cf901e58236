/*
 * Wraps a release item with attachments, giving its name, its own cycle factory and its parent
 * release folder.
 */
package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;

public class QcRelease extends AbstractQcItemWithAttachments {

	private final QcCycleFactory cycleFactory;

	public QcRelease(QcReleaseFactory factory, QcProjectConnectedSession context, ObjectWrapper objectWrapper) {
		super(factory, context, objectWrapper);
		// Each release builds its own cycle factory once from its "cycleFactory" object.
		// getReleaseCycles returns that same instance on every call, scoped to this release rather
		// than to the session's cycle factory.
		cycleFactory = new QcCycleFactory(getSession(), objectWrapper.getObject("cycleFactory"));
	}

	public String getName() {
		return (String) object.get("Name").getValue();
	}

	public QcCycleFactory getReleaseCycles() {
		return cycleFactory;
	}

	/**
	 * The parent, a release folder, goes through the session's release folder factory.
	 */
	public QcReleaseFolder getParent() {
		ObjectWrapper o = object.getObject("Parent");
		return getSession().getRelaseFolderFactory().createWrapper(o);
	}
}
