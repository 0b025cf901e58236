// Part of the stand-in for the Quality Center server (which, with its Windows-only COM client, cannot
// run here). This class plays the server's list objects (the COM "List" collections): a fixed
// sequence of strings or objects read by Count and a 1-based Item.
package standin;

import java.util.ArrayList;
import java.util.List;

public class ComList {

	private final List<Object> items;

	ComList(List<?> pItems) {
		items = new ArrayList<Object>(pItems);
	}

	public int count() {
		return items.size();
	}

	public Object item(int pIndex) {
		if (pIndex < 1 || pIndex > items.size())
			throw new IllegalArgumentException("Index " + pIndex + " out of range 1.." + items.size());
		return items.get(pIndex - 1);
	}
}
