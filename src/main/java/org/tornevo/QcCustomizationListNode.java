/*
 * Represents one node of a customization list tree. Each node is itself a collection whose items
 * are child nodes, so the tree is walked by recursing through the items.
 */
package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;

public class QcCustomizationListNode extends AbstractQcCollection<String, QcCustomizationListNode, QcProjectConnectedSession> {

	protected QcCustomizationListNode(QcProjectConnectedSession context, ObjectWrapper object, String collectionName,
			String itemName) {
		super(context, object, collectionName, itemName);
	}

	@Override
	protected QcCustomizationListNode createWrapper(ObjectWrapper objectWrapper) {
		// Children reuse this node's collection and item names, so every level below the root is
		// read through the same members.
		return new QcCustomizationListNode(getSession(), objectWrapper, collectionName, itemName);
	}
	
	public String getName() {
		return (String) collectionContainer.get("name").getValue();
	}
	
	public int getCount() {
		// Reads the node's own ChildrenCount property rather than counting the collection.
		return (Integer) collectionContainer.get("ChildrenCount").getValue();
	}
	
	public QcCustomizationList getList() {
		ObjectWrapper object = collectionContainer.getObject("List");
		return new QcCustomizationList(getSession(), object);
	}

}
