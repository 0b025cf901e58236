// Part of the stand-in for the Quality Center server (which, with its Windows-only COM client, cannot
// run here). This class plays a factory's Filter object: field conditions (alternatives joined by
// " Or ", quoted or not, [CurrentUser] for the session's user) and a sort order with direction and
// case sensitivity, run by NewList.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class Filter {

	private final Factory factory;
	/** Keys are upper-case field names. */
	private final Map<String, String> values = new LinkedHashMap<String, String>();
	private final Map<String, Integer> orders = new LinkedHashMap<String, Integer>();
	private final Map<String, Integer> directions = new LinkedHashMap<String, Integer>();
	private final Map<String, Boolean> caseSensitive = new LinkedHashMap<String, Boolean>();

	Filter(Factory pFactory) {
		factory = pFactory;
	}

	public void setFilter(String pField, String pValue) {
		if (pValue == null || pValue.trim().isEmpty())
			values.remove(pField.toUpperCase());
		else
			values.put(pField.toUpperCase(), pValue);
	}

	public String filter(String pField) {
		String lValue = values.get(pField.toUpperCase());
		return lValue == null ? "" : lValue;
	}

	public void clear() {
		values.clear();
		orders.clear();
		directions.clear();
		caseSensitive.clear();
	}

	public boolean isClear() {
		return values.isEmpty() && orders.isEmpty();
	}

	public void setOrder(String pField, int pPosition) {
		if (pPosition > 0)
			orders.put(pField.toUpperCase(), pPosition);
		else
			orders.remove(pField.toUpperCase());
	}

	public int order(String pField) {
		Integer lPosition = orders.get(pField.toUpperCase());
		return lPosition == null ? 0 : lPosition;
	}

	public void setOrderDirection(String pField, int pDirection) {
		if (pDirection != 0 && pDirection != 1)
			throw new IllegalArgumentException("OrderDirection is 0 (ascending) or 1 (descending), not " + pDirection);
		directions.put(pField.toUpperCase(), pDirection);
	}

	public int orderDirection(String pField) {
		Integer lDirection = directions.get(pField.toUpperCase());
		return lDirection == null ? 0 : lDirection;
	}

	public void setCaseSensitive(String pField, boolean pCaseSensitive) {
		caseSensitive.put(pField.toUpperCase(), pCaseSensitive);
	}

	public boolean caseSensitive(String pField) {
		return Boolean.TRUE.equals(caseSensitive.get(pField.toUpperCase()));
	}

	/**
	 * A condition matches only when the field's text equals one of its alternatives, ignoring
	 * case. Unlike Quality Center filters, operators such as > or Not and the * wildcard are taken
	 * as literal text in this stub. CaseSensitive affects only sorting here, not matching.
	 */
	public ComList newList() {
		Map<String, List<String>> lConditions = new LinkedHashMap<String, List<String>>();
		for (Map.Entry<String, String> lEntry : values.entrySet())
			lConditions.put(lEntry.getKey(), alternatives(lEntry.getValue(), factory.connection.user()));
		List<Server.Row> lRows = new ArrayList<Server.Row>();
		for (Server.Row lRow : factory.rows()) {
			boolean lMatch = true;
			for (Map.Entry<String, List<String>> lEntry : lConditions.entrySet())
				lMatch = lMatch && lEntry.getValue().contains(Server.text(lRow.values.get(lEntry.getKey())).toLowerCase());
			if (lMatch)
				lRows.add(lRow);
		}
		final List<String> lSorted = sorted();
		Collections.sort(lRows, new Comparator<Server.Row>() {
			public int compare(Server.Row pLeft, Server.Row pRight) {
				for (String lField : lSorted) {
					int lResult = compareValues(pLeft.values.get(lField), pRight.values.get(lField), caseSensitive(lField));
					if (lResult != 0)
						return orderDirection(lField) == 1 ? -lResult : lResult;
				}
				return pLeft.id.compareTo(pRight.id);
			}
		});
		return factory.wrap(lRows);
	}

	public String text() {
		StringBuilder lText = new StringBuilder();
		for (Map.Entry<String, String> lEntry : values.entrySet()) {
			lText.append(lText.length() > 0 ? "\n" : "").append("[Filter]{TableName:").append(factory.table).append(",ColumnName:")
					.append(lEntry.getKey()).append(",LogicalFilter:").append(String.format("\\%08x\\", lEntry.getValue().length()))
					.append(lEntry.getValue()).append("}");
		}
		for (String lField : sorted()) {
			lText.append(lText.length() > 0 ? "\n" : "").append("[Sort]{TableName:").append(factory.table).append(",ColumnName:").append(lField)
					.append(",Direction:").append(orderDirection(lField) == 1 ? "DESC" : "ASC").append("}");
		}
		return lText.toString();
	}

	/** The sorted fields, by their order positions. */
	private List<String> sorted() {
		List<String> lFields = new ArrayList<String>(orders.keySet());
		Collections.sort(lFields, new Comparator<String>() {
			public int compare(String pLeft, String pRight) {
				return orders.get(pLeft).compareTo(orders.get(pRight));
			}
		});
		return lFields;
	}

	/** The lower-case alternatives of a condition: split on " Or " outside quotes, quotes removed. */
	static List<String> alternatives(String pCondition, String pUser) {
		List<String> lAlternatives = new ArrayList<String>();
		StringBuilder lCurrent = new StringBuilder();
		char lQuote = 0;
		for (int i = 0; i < pCondition.length(); i++) {
			char lChar = pCondition.charAt(i);
			if (lQuote != 0) {
				if (lChar == lQuote)
					lQuote = 0;
				else
					lCurrent.append(lChar);
			} else if ((lChar == '"' || lChar == '\'') && lCurrent.toString().trim().isEmpty()) {
				lCurrent.setLength(0);
				lQuote = lChar;
			} else if (pCondition.regionMatches(true, i, " or ", 0, 4)) {
				lAlternatives.add(lCurrent.toString());
				lCurrent.setLength(0);
				i += 3;
			} else {
				lCurrent.append(lChar);
			}
		}
		lAlternatives.add(lCurrent.toString());
		for (int i = 0; i < lAlternatives.size(); i++)
			lAlternatives.set(i, lAlternatives.get(i).trim().replaceAll("(?i)\\[CurrentUser]", Matcher.quoteReplacement(pUser)).toLowerCase());
		return lAlternatives;
	}

	static int compareValues(Object pLeft, Object pRight, boolean pCaseSensitive) {
		if (pLeft == null || pRight == null)
			return pLeft == null ? (pRight == null ? 0 : -1) : 1;
		if (pLeft instanceof Number && pRight instanceof Number)
			return Long.compare(((Number) pLeft).longValue(), ((Number) pRight).longValue());
		if (pLeft instanceof Date && pRight instanceof Date)
			return ((Date) pLeft).compareTo((Date) pRight);
		String lLeft = Server.text(pLeft);
		String lRight = Server.text(pRight);
		return pCaseSensitive ? lLeft.compareTo(lRight) : lLeft.compareToIgnoreCase(lRight);
	}
}
