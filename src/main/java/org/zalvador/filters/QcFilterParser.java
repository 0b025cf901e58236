package org.zalvador.filters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.zalvador.utils.LoggerFactory;

/**
 * Decodes the text of a saved bug view into field filters.<br>
 * The text is a sequence of blocks, one after another (white space between them is ignored):
 * <ul>
 * <li><code>[Filter]{TableName:BUG,ColumnName:BG_STATUS,LogicalFilter:New Or Open}</code> gives
 * a filter on a value,</li>
 * <li><code>[Sort]{TableName:BUG,ColumnName:BG_BUG_ID,Direction:DESC}</code> gives a sort
 * (ascending unless the direction is DESC).</li>
 * </ul>
 * A value ends at the next <code>,</code> or <code>}</code>, unless it starts with a length
 * prefix: a backslash, 8 hex digits giving the length, a backslash, then exactly that many
 * characters, which may hold <code>,</code> or <code>}</code>; for example
 * <code>LogicalFilter:\0000000b\New Or Open</code>.<br>
 * Keys are matched ignoring case. Blocks of another kind, on another table, or without a column
 * (or without a value, for a filter) are skipped. Decoding stops at the first malformed block,
 * keeping the blocks read before it.
 */
public final class QcFilterParser {

	private static final Log log = LoggerFactory.getLog(QcFilterParser.class);

	private QcFilterParser() {
	}

	/**
	 * @param pText the text of a saved view, may be null
	 * @return the filters in the order of their blocks, never null (empty for a null or blank
	 *         text)
	 */
	public static List<FieldFilter> decodeFilter(String pText) {
		List<FieldFilter> lFilters = new ArrayList<FieldFilter>();
		if (pText == null) return lFilters;
		int lPos = 0;
		while (true) {
			int lOpen = pText.indexOf('[', lPos);
			int lClose = (lOpen < 0) ? -1 : pText.indexOf(']', lOpen);
			int lBrace = (lClose < 0) ? -1 : pText.indexOf('{', lClose);
			if (lBrace < 0) break;
			String lKind = pText.substring(lOpen + 1, lClose).trim();
			Map<String, String> lValues = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			lPos = readBlock(pText, lBrace + 1, lValues);
			if (lPos < 0) {
				log.warn(new StringBuilder("Malformed filter text, kept ").append(lFilters.size()).append(" filter(s): ").append(pText).toString());
				break;
			}
			FieldFilter lFilter = toFilter(lKind, lValues);
			if (lFilter != null) lFilters.add(lFilter);
		}
		return lFilters;
	}

	/**
	 * Read the key:value entries of a block into pValues.
	 * 
	 * @return the position after the closing brace (the end of the text when it is missing), or -1
	 *         when a length prefix goes past the end of the text
	 */
	private static int readBlock(String pText, int pStart, Map<String, String> pValues) {
		int lPos = pStart;
		while (lPos < pText.length()) {
			int lColon = pText.indexOf(':', lPos);
			int lEnd = indexOfDelimiter(pText, lPos);
			if ((lColon < 0) || ((lEnd >= 0) && (lEnd < lColon))) {
				// no key before the next delimiter: skip to it
				if (lEnd < 0) return pText.length();
				if (pText.charAt(lEnd) == '}') return lEnd + 1;
				lPos = lEnd + 1;
				continue;
			}
			String lKey = pText.substring(lPos, lColon).trim();
			int lValueStart = lColon + 1;
			while ((lValueStart < pText.length()) && Character.isWhitespace(pText.charAt(lValueStart))) lValueStart++;
			String lValue;
			int lLength = readLengthPrefix(pText, lValueStart);
			if (lLength >= 0) {
				lValueStart += 10;
				if (lValueStart + lLength > pText.length()) return -1;
				lValue = pText.substring(lValueStart, lValueStart + lLength);
				lEnd = indexOfDelimiter(pText, lValueStart + lLength);
			} else {
				lEnd = indexOfDelimiter(pText, lValueStart);
				lValue = pText.substring(lValueStart, (lEnd < 0) ? pText.length() : lEnd).trim();
			}
			pValues.put(lKey, lValue);
			if (lEnd < 0) return pText.length();
			if (pText.charAt(lEnd) == '}') return lEnd + 1;
			lPos = lEnd + 1;
		}
		return lPos;
	}

	/**
	 * @return the length given by a prefix <code>\hhhhhhhh\</code> at pPos, or -1 when there is
	 *         none
	 */
	private static int readLengthPrefix(String pText, int pPos) {
		if ((pPos + 10 > pText.length()) || (pText.charAt(pPos) != '\\') || (pText.charAt(pPos + 9) != '\\')) return -1;
		String lHex = pText.substring(pPos + 1, pPos + 9);
		for (int i = 0; i < lHex.length(); i++) {
			if (Character.digit(lHex.charAt(i), 16) < 0) return -1;
		}
		long lLength = Long.parseLong(lHex, 16);
		return (lLength > Integer.MAX_VALUE) ? -1 : (int) lLength;
	}

	/**
	 * @return the position of the next ',' or '}' from pFrom, or -1 when there is none
	 */
	private static int indexOfDelimiter(String pText, int pFrom) {
		for (int i = pFrom; i < pText.length(); i++) {
			char c = pText.charAt(i);
			if ((c == ',') || (c == '}')) return i;
		}
		return -1;
	}

	/**
	 * @return the filter of a block, or null when the block gives none
	 */
	private static FieldFilter toFilter(String pKind, Map<String, String> pValues) {
		String lTable = pValues.get("TableName");
		String lColumn = pValues.get("ColumnName");
		if ((lColumn == null) || (lColumn.length() == 0)) return null;
		if ((lTable != null) && !"BUG".equalsIgnoreCase(lTable)) return null;
		if ("Filter".equalsIgnoreCase(pKind)) {
			String lValue = pValues.get("LogicalFilter");
			if ((lValue == null) || (lValue.length() == 0)) return null;
			return new FieldFilter(lColumn, lValue);
		}
		if ("Sort".equalsIgnoreCase(pKind)) {
			return new FieldFilter(lColumn, !"DESC".equalsIgnoreCase(pValues.get("Direction")));
		}
		return null;
	}
}
