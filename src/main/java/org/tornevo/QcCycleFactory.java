/*
 * Factory for release cycle items. It binds to the RELEASE_CYCLES table and wraps each COM object
 * as a QcCycle that refers back to this factory.
 */
package org.tornevo;

import org.tornevo.QcCustomization.TABLE_NAME;
import org.tornevo.comwrapper.ObjectWrapper;

public class QcCycleFactory extends AbstractQcFactory<QcCycle> {

	protected QcCycleFactory(QcProjectConnectedSession context, ObjectWrapper objectWrapper) {
		super(context, objectWrapper);
	}

	@Override
	protected TABLE_NAME getTableName() {
		return QcCustomization.TABLE_NAME.RELEASE_CYCLES;
	}
	
	@Override
	protected QcCycle createWrapper(ObjectWrapper objectWrapper) {
		return new QcCycle(this, getSession(), objectWrapper);
	}

}
