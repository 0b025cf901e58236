package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;

public class QcRelease extends AbstractQcItemWithAttachments {

	private final QcCycleFactory cycleFactory;

	public QcRelease(QcReleaseFactory factory, QcProjectConnectedSession context, ObjectWrapper objectWrapper) {
		super(factory, context, objectWrapper);
		// The cycle factory is built once from the release's "cycleFactory" object and shared by
		// every getReleaseCycles call.
		cycleFactory = new QcCycleFactory(getSession(), objectWrapper.getObject("cycleFactory"));
	}

	public String getName() {
		return (String) object.get("Name").getValue();
	}

	public QcCycleFactory getReleaseCycles() {
		return cycleFactory;
	}

	/**
	 * The parent goes through the session's release factory, not through the factory given to the
	 * constructor.
	 */
	public QcRelease getParent() {
		ObjectWrapper o = object.getObject("Parent");
		return getSession().getReleaseFactory().createWrapper(o);
	}
}
