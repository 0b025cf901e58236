/*
 * Factory for link items on the LINK table, wrapping each COM object as a QcLink.
 */
package org.tornevo;

import org.tornevo.QcCustomization.TABLE_NAME;
import org.tornevo.comwrapper.ObjectWrapper;
import org.tornevo.comwrapper.VarWrapper;

public class QcLinkFactory extends AbstractQcFactory<QcLink> {

	protected QcLinkFactory(QcProjectConnectedSession context, ObjectWrapper objectWrapper) {
		super(context, objectWrapper);
	}

	@Override
	protected TABLE_NAME getTableName() {
		return QcCustomization.TABLE_NAME.LINK;
	}
	
	@Override
	protected QcLink createWrapper(ObjectWrapper objectWrapper) {
		return new QcLink(this, getSession(), objectWrapper);
	}

	public QcLink createLink(AbstractQcItem item) {
		// The item's id goes as the single argument to addItem. The COM object it returns is
		// wrapped as a link bound to this factory.
		return createWrapper(addItem(new VarWrapper(item.getId())));
	}

}
