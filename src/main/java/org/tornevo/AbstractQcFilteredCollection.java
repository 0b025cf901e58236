/*
 * Specializes the collection for filtered lists bound to a project session, fixing the collection
 * name to newList and the item name to Item. The container is fetched by invoking newList as a
 * method rather than reading it as a property.
 */
package org.tornevo;

import org.tornevo.comwrapper.ObjectWrapper;

public abstract class AbstractQcFilteredCollection<P, I extends AbstractQcObject<QcProjectConnectedSession>> extends AbstractQcCollection<P, I, QcProjectConnectedSession> {

	static enum ORDER_DIRECTION {
		ASCENDING, DESCENDING
	}

	protected AbstractQcFilteredCollection(final QcProjectConnectedSession context, final ObjectWrapper objectWrapper) {
		super(context, objectWrapper, "newList", "Item");
	}

	public QcFilter<P, I> getFilter() {
		return new QcFilter<P, I>(this);
	}

	@Override
	protected ObjectWrapper getCollectionContainer() {
		return (ObjectWrapper) this.collectionContainer.invoke(this.collectionName, "").getValue();
	}

}
