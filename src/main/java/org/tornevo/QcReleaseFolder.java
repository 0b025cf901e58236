package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;

/**
 * A release folder item; its child releases are reached through a factory scoped to this folder.
 */
public class QcReleaseFolder extends AbstractQcItemWithAttachments {

	protected QcReleaseFolder(AbstractQcFactory<? extends AbstractQcItem> factory, QcProjectConnectedSession context,
			ObjectWrapper objectWrapper) {
		super(factory, context, objectWrapper);
	}

	/**
	 * Returns the parent of this releases folder in the hierarchy.
	 */
	public QcReleaseFolder getParent() {
		// The parent is wrapped through the session's release folder factory.
		ObjectWrapper parentObject = object.getObject("Parent");
		return getSession().getRelaseFolderFactory().createWrapper(parentObject);
	}

	public String getName() {
		return (String) object.get("name").getValue();
	}

	/**
	 * Returns the factory for the child releases of this folder.
	 */
	public QcReleaseFactory getReleases() {
		// A new factory is bound to this folder's own ReleaseFactory object, so it only sees this
		// folder's children.
		ObjectWrapper releaseFactoryObject = object.getObject("ReleaseFactory");
		return new QcReleaseFactory(getSession(), releaseFactoryObject);
	}

}
