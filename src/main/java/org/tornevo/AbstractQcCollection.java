/*
 * Wraps a server-side collection object behind a Java Iterable of typed item wrappers. The
 * container object is given at construction. size reads its Count property, and a lookup by key
 * fetches the named item member. Iteration first fetches the named collection sub-object and feeds
 * it to a COM iterator. Each raw object, however it was found, passes through the subclass's
 * createWrapper, which alone decides the item type.
 */
package org.tornevo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.tornevo.comwrapper.AbstractComIterator;
import org.tornevo.comwrapper.ObjectWrapper;
import org.tornevo.comwrapper.VarWrapper;

public abstract class AbstractQcCollection<P, I extends QcObject<T>, T extends QcLoggedSession> implements QcObject<T>, Iterable<I> {

	private final T context;
	protected final String collectionName;
	protected final String itemName;
	protected final ObjectWrapper collectionContainer;

	protected AbstractQcCollection(final T context, final ObjectWrapper object, final String collectionName, final String itemName) {
		this.context = context;
		this.collectionName = collectionName;
		this.itemName = itemName;
		this.collectionContainer = object;
	}

	public int size() {
		return (Integer) collectionContainer.get("Count").getValue();
	}

	protected ObjectWrapper createCollection(final ObjectWrapper objectWrapper) {
		return objectWrapper.getObject(collectionName);
	}

	@Override
	public T getSession() {
		return context;
	}

	/**
	 * Returns one wrapper per key in the keys' iteration order, with one remote lookup per key;
	 * repeated keys give repeated wrappers and an empty input gives an empty list.
	 */
	protected Collection<I> getItems(final Collection<P> keys) {
		final Collection<I> items = new ArrayList<I>(keys.size());
		for (final P key : keys) {
			items.add(getItem(key));
		}
		return items;
	}

	protected I getItem(final P key) {
		final ObjectWrapper object = collectionContainer.getObject(itemName, new VarWrapper(key).toString());

		return createWrapper(object);
	}

	@Override
	public Iterator<I> iterator() {
		return createComIterator();
	}

	protected Iterator<I> createComIterator() {
		ObjectWrapper container = getCollectionContainer();
		return new AbstractComIterator<I>(container) {
			@Override
			protected I convert(final ObjectWrapper objectWrapper) {
				return AbstractQcCollection.this.createWrapper(objectWrapper);
			}
		};
	}

	protected ObjectWrapper getCollectionContainer() {
		return collectionContainer.getObject(this.collectionName);
	}

	protected abstract I createWrapper(ObjectWrapper objectWrapper);
}
