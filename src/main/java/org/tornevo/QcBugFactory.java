package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;

/**
 * Builds QcBug wrappers; field descriptions are looked up under the BUG table.
 */
public class QcBugFactory extends AbstractQcFactory<QcBug> {

	protected QcBugFactory(QcProjectConnectedSession context, ObjectWrapper objectWrapper) {
		super(context, objectWrapper);
	}

	@Override
	protected QcCustomization.TABLE_NAME getTableName() {
		return QcCustomization.TABLE_NAME.BUG;
	}

	@Override
	protected QcBug createWrapper(ObjectWrapper objectWrapper) {
		return new QcBug(this, getSession(), objectWrapper);
	}

}
