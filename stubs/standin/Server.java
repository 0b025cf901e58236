// Part of the stand-in for the Quality Center server (which, with its Windows-only COM client, cannot
// run here). This class plays the server itself: one per JVM, holding the site (users, groups,
// domains, projects) and every project's customization, items, settings and the mail outbox, all
// loaded from /standin/seed.txt on first use and changed only by what clients do.
package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Server {

	/** Per table: id column, name column, parent column, parent table (the server's schema). */
	private static final String[][] SCHEMA = {
			{"BUG", "BG_BUG_ID", null, null, null},
			{"RELEASE_FOLDERS", "RF_ID", "RF_NAME", "RF_PARENT_ID", "RELEASE_FOLDERS"},
			{"RELEASES", "REL_ID", "REL_NAME", "REL_PARENT_ID", "RELEASE_FOLDERS"},
			{"RELEASE_CYCLES", "RCYC_ID", "RCYC_NAME", "RCYC_PARENT_ID", "RELEASES"},
			{"LINK", "LN_LINK_ID", null, null, null},
			{"CROS_REF", "CR_ID", null, null, null},
			{"HISTORY", "HS_ID", null, null, null}};

	/**
	 * This single instance holds every project's items, settings and outbox only in this JVM's
	 * memory, so all client changes are lost when the JVM ends and the next JVM starts again from
	 * the seed, whereas the real server keeps its projects in a database.
	 */
	private static Server instance;

	int major;
	int minor;
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Customization.Group> groups = new LinkedHashMap<String, Customization.Group>();
	/** lower-case domain name, then lower-case project name. */
	final Map<String, Map<String, Project>> domains = new LinkedHashMap<String, Map<String, Project>>();
	final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());

	static synchronized Server get() {
		if (instance == null) {
			instance = new Server();
			instance.load();
		}
		return instance;
	}

	static String[] schema(String pTable) {
		for (String[] lTable : SCHEMA) {
			if (lTable[0].equalsIgnoreCase(pTable))
				return lTable;
		}
		throw new IllegalArgumentException("Unknown table " + pTable);
	}

	static String lower(String pText) {
		return pText == null ? null : pText.toLowerCase();
	}

	/** A value as text: "" for null, an item by its name (or id), dates as yyyy-MM-dd[ HH:mm:ss]. */
	static String text(Object pValue) {
		if (pValue == null)
			return "";
		if (pValue instanceof Entity)
			pValue = ((Entity) pValue).row;
		if (pValue instanceof Row) {
			Row lRow = (Row) pValue;
			String lName = schema(lRow.table)[2];
			return lName != null ? text(lRow.values.get(lName)) : String.valueOf(lRow.id);
		}
		if (pValue instanceof Date) {
			Calendar lCal = Calendar.getInstance();
			lCal.setTime((Date) pValue);
			boolean lMidnight = lCal.get(Calendar.HOUR_OF_DAY) + lCal.get(Calendar.MINUTE) + lCal.get(Calendar.SECOND) == 0;
			return new SimpleDateFormat(lMidnight ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format((Date) pValue);
		}
		return String.valueOf(pValue);
	}

	static Date parseDate(String pText) {
		try {
			return new SimpleDateFormat(pText.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(pText);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Invalid date " + pText + " (yyyy-MM-dd[ HH:mm:ss] expected)");
		}
	}

	/** An id given as a number, a decimal string or an item. */
	static int toId(Object pId) {
		if (pId instanceof Entity)
			pId = ((Entity) pId).row.id;
		if (pId instanceof Number)
			return ((Number) pId).intValue();
		try {
			return Integer.parseInt(String.valueOf(pId).trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid id " + pId);
		}
	}

	Project project(String pDomain, String pProject) {
		Map<String, Project> lProjects = domains.get(lower(pDomain));
		Project lProject = lProjects == null ? null : lProjects.get(lower(pProject));
		if (lProject == null)
			throw new IllegalArgumentException("Project " + pDomain + "/" + pProject + " does not exist");
		return lProject;
	}

	private void load() {
		InputStream lIn = Server.class.getResourceAsStream("/standin/seed.txt");
		if (lIn == null)
			throw new IllegalStateException("Seed /standin/seed.txt not found on the classpath");
		List<String[]> lTemplates = new ArrayList<String[]>();
		Project lProject = null;
		int lNo = 0;
		try {
			BufferedReader lReader = new BufferedReader(new InputStreamReader(lIn, StandardCharsets.UTF_8));
			try {
				for (String lLine = lReader.readLine(); lLine != null; lLine = lReader.readLine()) {
					lNo++;
					lLine = lLine.trim();
					if (lLine.isEmpty() || lLine.startsWith("#"))
						continue;
					int lSpace = lLine.indexOf(' ');
					String[] lArgs = lSpace < 0 ? new String[0] : lLine.substring(lSpace + 1).split("\\|", -1);
					for (int i = 0; i < lArgs.length; i++)
						lArgs[i] = lArgs[i].trim();
					lProject = apply(lSpace < 0 ? lLine : lLine.substring(0, lSpace), lArgs, lProject, lTemplates);
				}
			} finally {
				lReader.close();
			}
			for (Map<String, Project> lProjects : domains.values()) {
				for (Project lEach : lProjects.values())
					lEach.settle();
			}
		} catch (Exception e) {
			throw new IllegalStateException("seed.txt line " + lNo + ": " + e.getMessage(), e);
		}
	}

	private Project apply(String pKeyword, String[] pArgs, Project pProject, List<String[]> pTemplates) {
		if ("version".equals(pKeyword)) {
			major = Integer.parseInt(pArgs[0]);
			minor = Integer.parseInt(pArgs[1]);
		} else if ("group".equals(pKeyword)) {
			groups.put(lower(pArgs[1]), new Customization.Group(Integer.parseInt(pArgs[0]), pArgs[1], "Y".equals(pArgs[2]), pArgs[3]));
		} else if ("user".equals(pKeyword)) {
			accounts.put(lower(pArgs[0]), new Account(pArgs));
		} else if ("project".equals(pKeyword)) {
			Project lProject = new Project(this, pArgs[0], pArgs[1]);
			Map<String, Project> lProjects = domains.get(lower(pArgs[0]));
			if (lProjects == null)
				domains.put(lower(pArgs[0]), lProjects = new LinkedHashMap<String, Project>());
			lProjects.put(lower(pArgs[1]), lProject);
			for (String[] lTemplate : pTemplates)
				lProject.define(lTemplate[0], Arrays.copyOfRange(lTemplate, 1, lTemplate.length));
			return lProject;
		} else if (pProject == null && ("list".equals(pKeyword) || "field".equals(pKeyword))) {
			String[] lTemplate = new String[pArgs.length + 1];
			lTemplate[0] = pKeyword;
			System.arraycopy(pArgs, 0, lTemplate, 1, pArgs.length);
			pTemplates.add(lTemplate);
		} else if (pProject == null) {
			throw new IllegalArgumentException(pKeyword + " outside a project");
		} else {
			pProject.define(pKeyword, pArgs);
		}
		return pProject;
	}

	/** A site user. */
	static final class Account {
		final String name;
		final String password;
		final String fullName;
		final String email;
		final String phone;
		final String address;

		Account(String[] pArgs) {
			name = pArgs[0];
			password = pArgs[1];
			fullName = pArgs[2];
			email = pArgs[3];
			phone = pArgs[4];
			address = pArgs[5];
		}
	}

	/** One stored (or not yet posted) item of a table. */
	static final class Row {
		final String table;
		Integer id;
		/** The stored values; a session's values that are not posted yet are its own (TdConnection). */
		final Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		/** For a new item: the owner columns and values (a Row value stands for that row's id). */
		Object[] scope = new Object[0];
		TdConnection lockOwner;
		boolean removed;
		/** Attachments: the stored content and its own name. */
		byte[] content;
		String attName;

		Row(String pTable) {
			table = schema(pTable)[0];
		}
	}

	/** A project: its members, customization, items, settings. */
	static final class Project {
		final Server server;
		final String domain;
		final String name;
		/** lower-case user name to groups. */
		final Map<String, List<Customization.Group>> members = new LinkedHashMap<String, List<Customization.Group>>();
		final Map<String, Customization.CList> lists = new LinkedHashMap<String, Customization.CList>();
		final Map<String, Map<String, Customization.Field>> fields = new LinkedHashMap<String, Map<String, Customization.Field>>();
		private final Map<String, TreeMap<Integer, Row>> rows = new LinkedHashMap<String, TreeMap<Integer, Row>>();
		private final Map<String, Integer> lastIds = new LinkedHashMap<String, Integer>();
		/** owner ("" public, else lower-case user) to lower-case category to name to {system, value}. */
		final Map<String, Map<String, Map<String, String[]>>> settings = new LinkedHashMap<String, Map<String, Map<String, String[]>>>();

		Project(Server pServer, String pDomain, String pName) {
			server = pServer;
			domain = pDomain;
			name = pName;
		}

		Customization.Field field(String pTable, String pColumn) {
			Map<String, Customization.Field> lFields = fields.get(lower(pTable));
			return lFields == null || pColumn == null ? null : lFields.get(lower(pColumn));
		}

		List<Customization.Group> groups(String pUser) {
			List<Customization.Group> lGroups = members.get(lower(pUser));
			return lGroups == null ? Collections.<Customization.Group>emptyList() : lGroups;
		}

		boolean allowed(String pUser, String pAction) {
			for (Customization.Group lGroup : groups(pUser)) {
				if (lGroup.actions.contains(lower(pAction)))
					return true;
			}
			return false;
		}

		void check(String pUser, String pAction) {
			if (!allowed(pUser, pAction))
				throw new IllegalStateException("User " + pUser + " lacks the permission " + pAction + " in project " + name);
		}

		synchronized List<Row> rows(String pTable) {
			TreeMap<Integer, Row> lRows = rows.get(schema(pTable)[0]);
			return lRows == null ? new ArrayList<Row>() : new ArrayList<Row>(lRows.values());
		}

		synchronized Row row(String pTable, int pId) {
			TreeMap<Integer, Row> lRows = rows.get(schema(pTable)[0]);
			return lRows == null ? null : lRows.get(pId);
		}

		/** Stores a row, giving a new one the next id of its table. */
		synchronized void store(Row pRow) {
			TreeMap<Integer, Row> lRows = rows.get(pRow.table);
			if (lRows == null)
				rows.put(pRow.table, lRows = new TreeMap<Integer, Row>());
			Integer lLast = lastIds.get(pRow.table);
			if (pRow.id == null)
				pRow.id = lLast == null ? 1 : lLast + 1;
			lastIds.put(pRow.table, lLast == null ? pRow.id : Math.max(lLast, pRow.id));
			pRow.values.put(schema(pRow.table)[1], pRow.id);
			lRows.put(pRow.id, pRow);
		}

		/** Removes a row with its attachments and, for a bug, its links and history. */
		synchronized void remove(Row pRow) {
			rows.get(pRow.table).remove(pRow.id);
			pRow.removed = true;
			for (Row lRow : rows("CROS_REF")) {
				if (pRow.table.equals(lRow.values.get("CR_ENTITY")) && pRow.id.equals(lRow.values.get("CR_REF_ID")))
					remove(lRow);
			}
			if ("BUG".equals(pRow.table)) {
				for (Row lRow : rows("LINK")) {
					if (pRow.id.equals(lRow.values.get("LN_BUG_ID")) || pRow.id.equals(lRow.values.get("LN_ENTITY_ID")))
						remove(lRow);
				}
				for (Row lRow : rows("HISTORY")) {
					if (pRow.id.equals(lRow.values.get("HS_KEY")))
						remove(lRow);
				}
			}
		}

		synchronized void releaseLocks(TdConnection pConnection) {
			for (TreeMap<Integer, Row> lRows : rows.values()) {
				for (Row lRow : lRows.values()) {
					if (lRow.lockOwner == pConnection)
						lRow.lockOwner = null;
				}
			}
		}

		/** A value converted to the column's type: Integer, Date, String or a referenced Row. */
		Object coerce(String pTable, String pColumn, Object pValue) {
			if (pValue instanceof Entity)
				pValue = ((Entity) pValue).row;
			Customization.Field lField = field(pTable, pColumn);
			if (pValue == null || lField == null || (lField.refTable != null && pValue instanceof Row))
				return pValue;
			String lText = text(pValue).trim();
			if (lText.isEmpty())
				return null;
			if (lField.refTable != null) {
				Row lRow = row(lField.refTable, toId(lText));
				if (lRow == null)
					throw new IllegalArgumentException("Field " + pColumn + ": no " + lField.refTable + " item " + lText);
				return lRow;
			}
			if ("number".equals(lField.columnType)) {
				if (pValue instanceof Number)
					return ((Number) pValue).intValue();
				try {
					return Integer.valueOf(lText);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("Field " + pColumn + " takes a number, not " + lText);
				}
			}
			if ("date".equals(lField.columnType))
				return pValue instanceof Date ? pValue : parseDate(lText);
			return text(pValue);
		}

		/** Applies one project line of the seed. */
		void define(String pKeyword, String[] pArgs) {
			if ("member".equals(pKeyword)) {
				if (!server.accounts.containsKey(lower(pArgs[0])))
					throw new IllegalArgumentException("Unknown user " + pArgs[0]);
				members.put(lower(pArgs[0]), groupList(pArgs[1]));
			} else if ("list".equals(pKeyword)) {
				Customization.CList lList = new Customization.CList(pArgs[0]);
				for (int i = 1; i < pArgs.length; i++) {
					Customization.Node lNode = lList.root;
					for (String lName : pArgs[i].split(">"))
						lNode = lNode.add(lName.trim());
				}
				lists.put(pArgs[0], lList);
			} else if ("field".equals(pKeyword)) {
				String lList = arg(pArgs, 6, "-");
				if (!lList.startsWith("@") && !"-".equals(lList) && !lists.containsKey(lList))
					throw new IllegalArgumentException("Unknown list " + lList);
				Map<String, Customization.Field> lFields = fields.get(lower(pArgs[0]));
				if (lFields == null)
					fields.put(lower(pArgs[0]), lFields = new LinkedHashMap<String, Customization.Field>());
				lFields.put(lower(pArgs[1]), new Customization.Field(pArgs[0], pArgs[1], pArgs[2], pArgs[3], pArgs[4], arg(pArgs, 5, "-"),
						lList.startsWith("@") ? schema(lList.substring(1))[0] : null, lists.get(lList),
						groupList(arg(pArgs, 7, "*")), groupList(arg(pArgs, 8, "*")), groupList(arg(pArgs, 9, "-"))));
			} else if ("nofield".equals(pKeyword)) {
				fields.get(lower(pArgs[0])).remove(lower(pArgs[1]));
			} else if ("item".equals(pKeyword)) {
				Row lRow = new Row(pArgs[0]);
				lRow.id = Integer.valueOf(pArgs[1]);
				for (int i = 2; i < pArgs.length; i++) {
					int lEq = pArgs[i].indexOf('=');
					lRow.values.put(pArgs[i].substring(0, lEq).trim().toUpperCase(), pArgs[i].substring(lEq + 1).trim());
				}
				store(lRow);
			} else if ("attachment".equals(pKeyword)) {
				Row lRow = new Row("CROS_REF");
				lRow.id = Integer.valueOf(pArgs[0]);
				lRow.values.put("CR_ENTITY", schema(pArgs[1])[0]);
				lRow.values.put("CR_REF_ID", pArgs[2]);
				lRow.values.put("CR_REF_TYPE", pArgs[3]);
				lRow.attName = pArgs[4];
				lRow.values.put("CR_REFERENCE", Entity.reference(lRow, lRow.attName));
				lRow.values.put("CR_DESCRIPTION", pArgs[5]);
				lRow.values.put("CR_USER_NAME", pArgs[6]);
				lRow.values.put("CR_VTS", pArgs[7]);
				lRow.content = arg(pArgs, 8, "").replace("\\n", "\n").getBytes(StandardCharsets.UTF_8);
				store(lRow);
			} else if ("history".equals(pKeyword)) {
				Row lRow = new Row("HISTORY");
				lRow.values.put("HS_KEY", Integer.valueOf(pArgs[0]));
				lRow.values.put("HS_CHANGE_DATE", parseDate(pArgs[1]));
				lRow.values.put("HS_CHANGER", pArgs[2]);
				lRow.values.put("HS_FIELD_NAME", pArgs[3]);
				lRow.values.put("HS_OLD_VALUE", pArgs[4].isEmpty() ? null : pArgs[4]);
				lRow.values.put("HS_NEW_VALUE", pArgs[5].isEmpty() ? null : pArgs[5]);
				store(lRow);
			} else if ("setting".equals(pKeyword)) {
				StringBuilder lValue = new StringBuilder(pArgs[4]);
				for (int i = 5; i < pArgs.length; i++)
					lValue.append('|').append(pArgs[i]);
				settings(pArgs[0].equals("public") ? "" : lower(pArgs[0]), pArgs[1]).put(pArgs[2], new String[] {pArgs[3], lValue.toString()});
			} else {
				throw new IllegalArgumentException("Unknown keyword " + pKeyword);
			}
		}

		/** The settings of one owner ("" for public) and category. */
		synchronized Map<String, String[]> settings(String pOwner, String pCategory) {
			Map<String, Map<String, String[]>> lOwner = settings.get(pOwner);
			if (lOwner == null)
				settings.put(pOwner, lOwner = new LinkedHashMap<String, Map<String, String[]>>());
			Map<String, String[]> lCategory = lOwner.get(lower(pCategory));
			if (lCategory == null)
				lOwner.put(lower(pCategory), lCategory = new LinkedHashMap<String, String[]>());
			return lCategory;
		}

		/** After the seed: values get their column types. */
		void settle() {
			for (TreeMap<Integer, Row> lRows : rows.values()) {
				for (Row lRow : lRows.values()) {
					for (Map.Entry<String, Object> lEntry : lRow.values.entrySet())
						lEntry.setValue(coerce(lRow.table, lEntry.getKey(), lEntry.getValue()));
				}
			}
		}

		private List<Customization.Group> groupList(String pNames) {
			if ("*".equals(pNames))
				return new ArrayList<Customization.Group>(server.groups.values());
			List<Customization.Group> lGroups = new ArrayList<Customization.Group>();
			for (String lName : pNames.split(",")) {
				if (lName.trim().isEmpty() || "-".equals(lName.trim()))
					continue;
				Customization.Group lGroup = server.groups.get(lower(lName.trim()));
				if (lGroup == null)
					throw new IllegalArgumentException("Unknown group " + lName);
				lGroups.add(lGroup);
			}
			return lGroups;
		}

		private static String arg(String[] pArgs, int pIndex, String pDefault) {
			return pArgs.length > pIndex && !pArgs[pIndex].isEmpty() ? pArgs[pIndex] : pDefault;
		}
	}
}
