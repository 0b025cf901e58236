/*
 * Wraps a COM customization list and exposes its name and the tree of nodes under it.
 */
package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;

public class QcCustomizationList extends AbstractQcObject<QcProjectConnectedSession> {

	protected QcCustomizationList(QcProjectConnectedSession context, ObjectWrapper objectWrapper) {
		super(context, objectWrapper);
	}
	
	public QcCustomizationListNode getRootNode() {
		ObjectWrapper rootNode = object.getObject("rootNode");
		// A list without a root object yields null. Otherwise the root becomes a node whose
		// children are reached through the "Children" and "Child" members.
		if (rootNode != null ) {
			return new QcCustomizationListNode(getSession(), rootNode, "Children", "Child");
		}
		return null;
	}
	
	public String getName() {
		return (String) object.get("name").getValue();
	}

}
