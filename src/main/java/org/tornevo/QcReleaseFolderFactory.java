/*
 * Builds release folder wrappers. It names the release folders table for the shared factory base,
 * and turns each COM object into a QcReleaseFolder tied to this factory and its session.
 */
package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;

public class QcReleaseFolderFactory extends AbstractQcFactory<QcReleaseFolder> {

	protected QcReleaseFolderFactory(QcProjectConnectedSession context, ObjectWrapper objectWrapper) {
		super(context, objectWrapper);
	}

	@Override
	protected QcCustomization.TABLE_NAME getTableName() {
		return QcCustomization.TABLE_NAME.RELEASE_FOLDERS;
	}

	@Override
	protected QcReleaseFolder createWrapper(ObjectWrapper objectWrapper) {
		return new QcReleaseFolder(this,getSession(), objectWrapper);
	}

}
