package org.zalvador.filters;

/**
 * A filter on one field of a QC table: either a value the field must match (QC filter syntax,
 * for example "New Or Open" or "[CurrentUser]"), or a sort on the field.
 */
public class FieldFilter {

	private final boolean ascending;
	/**
	 * Sorts are never case sensitive for now.
	 */
	private final boolean caseSensitive = false;
	private final String fieldName;
	private final String filterValue;
	private final boolean sorted;

	/**
	 * A filter on a value, with no sort.
	 * 
	 * @param pFieldName the name of the field, for example "BG_STATUS"
	 * @param pFilterValue the value, in QC filter syntax
	 */
	public FieldFilter(String pFieldName, String pFilterValue) {
		this.fieldName = pFieldName;
		this.filterValue = pFilterValue;
		this.sorted = false;
		this.ascending = true;
	}

	/**
	 * A sort on a field, with no value.
	 * 
	 * @param pFieldName the name of the field, for example "BG_SUMMARY"
	 * @param pAscending true for an ascending sort, false for a descending one
	 */
	public FieldFilter(String pFieldName, boolean pAscending) {
		this.fieldName = pFieldName;
		this.filterValue = null;
		this.sorted = true;
		this.ascending = pAscending;
	}

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @return the filterValue, null for a sort
	 */
	public String getFilterValue() {
		return filterValue;
	}

	/**
	 * @return whether there is a value to filter on (neither null nor empty)
	 */
	public boolean hasValue() {
		return (filterValue != null) && (filterValue.length() > 0);
	}

	/**
	 * @return whether the sort is ascending (meaningless when not sorted)
	 */
	public boolean isAscending() {
		return ascending;
	}

	/**
	 * @return whether the sort is case sensitive
	 */
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * @return whether the filter sorts on its field
	 */
	public boolean isSorted() {
		return sorted;
	}

	/**
	 * For example "BG_STATUS=New Or Open" for a value, "BG_SUMMARY ASC" for a sort.
	 */
	@Override
	public String toString() {
		StringBuilder lStr = new StringBuilder(String.valueOf(fieldName));
		if (hasValue()) lStr.append("=").append(filterValue);
		if (sorted) lStr.append(ascending ? " ASC" : " DESC");
		return lStr.toString();
	}
}
