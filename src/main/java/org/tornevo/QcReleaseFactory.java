/*
 * Builds release wrappers. It names the releases table for the shared factory base, and turns each
 * COM object into a QcRelease tied to this factory and its session.
 */
package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;

public class QcReleaseFactory extends AbstractQcFactory<QcRelease> {

	protected QcReleaseFactory(QcProjectConnectedSession context, ObjectWrapper objectWrapper) {
		super(context, objectWrapper);
	}

	@Override
	protected QcCustomization.TABLE_NAME getTableName() {
		return QcCustomization.TABLE_NAME.RELEASES;
	}

	@Override
	protected QcRelease createWrapper(ObjectWrapper objectWrapper) {
		return new QcRelease(this,getSession(), objectWrapper);
	}

}
