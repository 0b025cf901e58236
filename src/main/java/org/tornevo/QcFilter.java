/*
 * Builds and runs a COM filter taken from a filtered collection. Callers set per-field filter
 * values, sort order, direction and case sensitivity, then iterate to get the matching items. Each
 * iteration asks COM for a new result list and wraps every element through the collection's
 * createWrapper. The results therefore reflect the filter as it stands when iteration starts.
 */
package org.tornevo;

import java.util.Iterator;

import org.tornevo.AbstractQcFilteredCollection.ORDER_DIRECTION;
import org.tornevo.comwrapper.AbstractComIterator;
import org.tornevo.comwrapper.ObjectWrapper;
import org.zalvador.filters.FieldFilter;

public class QcFilter<P, I extends AbstractQcObject<QcProjectConnectedSession>> implements Iterable<I> {

	private final AbstractQcFilteredCollection<P, I> filteredCollection;
	final ObjectWrapper object;
	/**
	 * The next sort position to hand out. It starts at 1 and grows by one with each sorted filter
	 * added through this object.
	 */
	private int lFilterSortIdx = 1;

	public int getlFilterSortIdx() {
		return lFilterSortIdx;
	}

	QcFilter(AbstractQcFilteredCollection<P, I> abstractQcFilteredCollection) {
		this.filteredCollection = abstractQcFilteredCollection;
		this.object = filteredCollection.collectionContainer.getObject("Filter");
	}

	public void addFilter(String pFieldName, String value) {
		addFilter(new FieldFilter(pFieldName, value));
	}

	public void clear() {
		object.invoke("clear");
	}

	public boolean isClear() {
		return (Boolean) object.invoke("isClear").getValue();
	}


	public boolean getOrderDirection(String fieldName, boolean asc) {
		// Direction is stored as an enum ordinal, so this returns true only when COM returns the
		// ASCENDING ordinal.
		return ((Integer) object.invoke("OrderDirection", fieldName).getValue()).intValue() == ORDER_DIRECTION.ASCENDING.ordinal();
	}

	public void setOrderDirection(String fieldName, boolean asc) {
		// Writes the ordinal of ASCENDING or DESCENDING as the field's direction;
		// getOrderDirection reads it back the same way.
		object.put("OrderDirection", fieldName, asc ? ORDER_DIRECTION.ASCENDING.ordinal() : ORDER_DIRECTION.DESCENDING
				.ordinal());
	}

	public int getOrder(String fieldName) {
		return ((Integer) object.invoke("order", fieldName).getValue()).intValue();
	}

	public void setOrder(String fieldName, int fieldPos) {
		object.put("order", fieldName, fieldPos);
	}

	public boolean getCaseSensitive(String fieldName) {
		return (Boolean) object.invoke("CaseSensitive", fieldName).getValue();
	}

	public void setCaseSensitive(String fieldName, boolean caseSensative) {
		object.put("CaseSensitive", fieldName, caseSensative);
	}

	public void addFilter(FieldFilter lFieldFilter) {
		String lFieldName = lFieldFilter.getFieldName();
		// A filter without a value leaves the field's filter text untouched, so it can set sorting
		// alone.
		if (lFieldFilter.hasValue())
			object.put("Filter", lFieldFilter.getFieldName(), lFieldFilter.getFilterValue());
		if (lFieldFilter.isSorted()) {
			// Sorted fields get positions in the order they are added: the first sorted filter
			// gets 1, the next gets 2, and so on.
			setOrder(lFieldName, lFilterSortIdx++);
			setOrderDirection(lFieldName, lFieldFilter.isAscending());
			setCaseSensitive(lFieldName, lFieldFilter.isCaseSensitive());
		}
	}

	private ObjectWrapper getList() {
		return (ObjectWrapper) object.invoke("newList").getValue();
	}

	@Override
	public String toString() {
		return (String) object.get("text").getValue();
	}

	public Iterator<I> iterator() {
		// getList is called for each iterator, giving a fresh COM list every time.
		return new AbstractComIterator<I>(getList()) {
			@SuppressWarnings("unchecked")
			protected I convert(ObjectWrapper objectWrapper) {
				return (I) filteredCollection.createWrapper(objectWrapper);
			}
		};
	}
}
