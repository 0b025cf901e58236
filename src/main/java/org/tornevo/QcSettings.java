/*
 * Reads named settings from a COM-wrapped settings object and turns them into field filters.
 * Callers select a category with open, read through getEnumItems, getValue or isSystem, and finish
 * with close; each call is forwarded to a member of the wrapped object. getEnumItems walks the
 * names in the EnumItems collection and fetches each name's value through getValue. It parses that
 * value into filters and keys the parsed list by name.
 */
package org.tornevo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.tornevo.comwrapper.AbstractComIterator;
import org.tornevo.comwrapper.ObjectWrapper;
import org.zalvador.filters.FieldFilter;
import org.zalvador.filters.QcFilterParser;

public class QcSettings extends AbstractQcObject<QcProjectConnectedSession> {

	public static enum CATEGORY {
		BugViews
	}

	protected QcSettings(QcProjectConnectedSession context, ObjectWrapper objectWrapper) {
		super(context, objectWrapper);
	}

	/**
	 * The enum constant's name is passed as text, so BugViews sends "BugViews".
	 */
	public void open(CATEGORY category) {
		object.invoke("open", category.name());
	}

	public Map<String, List<FieldFilter>> getEnumItems() {
		Map<String, List<FieldFilter>> filtersByName = new HashMap<String, List<FieldFilter>>();
		final ObjectWrapper enumItems = object.getObject("EnumItems");
		// Wrapping the COM collection in an anonymous Iterable lets the for-each loop walk it by
		// index.
		for (String lFilterName : new Iterable<String>() {
			@Override
			public Iterator<String> iterator() {
				return new AbstractComIterator<String>(enumItems) {

					@Override
					protected String convert(ObjectWrapper objectWrapper) {
						return null;
					}

					@Override
					public String next() {
						// This reads the string at internalIndex and then increments it, so the
						// next call reads the following entry.
						return (String) objectWrapper.invoke(fieldItemName, internalIndex++).getValue();
					}
				};
			}
		}) {
			// Null or blank names are skipped, and names whose value parses to no filters are left
			// out, so the map can be empty.
			if (lFilterName != null && lFilterName.length() > 0) {
				String value = getValue(lFilterName);
				List<FieldFilter> lFilters = QcFilterParser.decodeFilter(value);
				if (!lFilters.isEmpty()) {
					filtersByName.put(lFilterName, lFilters);
				}
			}
		}
		return filtersByName;
	}

	public boolean isSystem(String name) {
		// The result is unboxed, so a null value from the wrapper would throw
		// NullPointerException.
		return (Boolean) object.invoke("isSystem", name).getValue();
	}

	public void close() {
		object.invoke("close");
	}

	public String getValue(String name) {
		return (String) object.invoke("value", name).getValue();
	}
}
