// Part of the stand-in for the Quality Center server (which, with its Windows-only COM client, cannot
// run here). This class plays every item factory (BugFactory, ReleaseFactory, ReleaseFolderFactory,
// CycleFactory, AttachmentFactory, BugLinkFactory, History): the stored items of one table within a
// scope (the owner columns and values), with lookup by id, new items, removal and filters.
package standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Factory {

	final TdConnection connection;
	final String table;
	/** Owner columns and values, in pairs; a Row value stands for that row's id. */
	private final Object[] scope;

	Factory(TdConnection pConnection, String pTable, Object... pScope) {
		connection = pConnection;
		table = Server.schema(pTable)[0];
		scope = pScope;
		pConnection.project();
	}

	public ComList newList(String pFilter) {
		return wrap(rows());
	}

	public Entity item(Object pId) {
		int lId = Server.toId(pId);
		Server.Row lRow = connection.project().row(table, lId);
		if (lRow == null || !inScope(lRow))
			throw new IllegalArgumentException("No " + table + " item with ID " + lId);
		return new Entity(connection, lRow);
	}

	public Entity addItem(Object pData) {
		Server.Project lProject = connection.project();
		if ("HISTORY".equals(table))
			throw new IllegalStateException("History records are written by the server only");
		Server.Row lRow = new Server.Row(table);
		lRow.scope = scope;
		for (int i = 0; i < scope.length; i += 2)
			lRow.values.put((String) scope[i], value(scope[i + 1]));
		// links of a bug's link factory point at bugs
		if ("LINK".equals(table))
			lRow.values.put("LN_ENTITY_TYPE", "BUG");
		if (pData == null)
			return new Entity(connection, lRow);
		if (!"LINK".equals(table))
			throw new IllegalArgumentException("AddItem on " + table + " takes no data");
		// a link from the owner bug to the bug given by its id, stored at once
		Server.Row lTarget = lProject.row("BUG", Server.toId(pData));
		if (lTarget == null)
			throw new IllegalArgumentException("No BUG item with ID " + pData + " to link to");
		if (lRow.values.get("LN_BUG_ID") == null)
			throw new IllegalStateException("The source bug is not posted yet");
		lRow.values.put("LN_ENTITY_ID", lTarget.id);
		Customization.Field lType = lProject.field("LINK", "LN_LINK_TYPE");
		if (lType != null && lType.list != null && !lType.list.root.children.isEmpty())
			lRow.values.put("LN_LINK_TYPE", lType.list.root.children.get(0).name);
		lRow.values.put("LN_CREATED_BY", connection.user());
		lRow.values.put("LN_CREATION_DATE", new Date());
		lProject.store(lRow);
		return new Entity(connection, lRow);
	}

	public void removeItem(Object pId) {
		Entity lItem = item(pId);
		if ("BUG".equals(table))
			lItem.project().check(connection.user(), "ac_delete_bug");
		if (lItem.row.lockOwner != null && lItem.row.lockOwner != connection)
			throw new IllegalStateException(table + " item " + lItem.row.id + " is locked by " + lItem.row.lockOwner.userName());
		lItem.project().remove(lItem.row);
	}

	public Filter filter() {
		return new Filter(this);
	}

	public int count() {
		return rows().size();
	}

	/** The stored items in scope, by id. */
	List<Server.Row> rows() {
		List<Server.Row> lRows = new ArrayList<Server.Row>();
		for (Server.Row lRow : connection.project().rows(table)) {
			if (inScope(lRow))
				lRows.add(lRow);
		}
		return lRows;
	}

	ComList wrap(List<Server.Row> pRows) {
		List<Entity> lItems = new ArrayList<Entity>();
		for (Server.Row lRow : pRows)
			lItems.add(new Entity(connection, lRow));
		return new ComList(lItems);
	}

	private boolean inScope(Server.Row pRow) {
		for (int i = 0; i < scope.length; i += 2) {
			Object lValue = value(scope[i + 1]);
			if (lValue == null || !lValue.equals(pRow.values.get((String) scope[i])))
				return false;
		}
		return true;
	}

	static Object value(Object pScopeValue) {
		return pScopeValue instanceof Server.Row ? ((Server.Row) pScopeValue).id : pScopeValue;
	}
}
