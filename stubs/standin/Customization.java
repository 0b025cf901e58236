// Part of the stand-in for the Quality Center server (which, with its Windows-only COM client, cannot
// run here). This class plays the project customization (TDConnection.Customization): fields per
// table with their value lists (trees of nodes) and group rights, and the project users with their
// groups.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Customization {

	private final Server.Project project;

	Customization(Server.Project pProject) {
		project = pProject;
	}

	public Fields fields() {
		return new Fields(project);
	}

	public Users users() {
		return new Users(project);
	}

	/** CustomizationFields. */
	public static final class Fields {
		private final Server.Project project;

		Fields(Server.Project pProject) {
			project = pProject;
		}

		public boolean fieldExists(String pTable, String pName) {
			return project.field(pTable, pName) != null;
		}

		public Field field(String pTable, String pName) {
			Field lField = project.field(pTable, pName);
			if (lField == null)
				throw new IllegalArgumentException("The field " + pTable + "." + pName + " does not exist");
			return lField;
		}

		public ComList fields(String pTable) {
			if (!project.fields.containsKey(Server.lower(pTable)))
				throw new IllegalArgumentException("Unknown table " + pTable);
			return new ComList(new ArrayList<Field>(project.fields.get(Server.lower(pTable)).values()));
		}
	}

	/** CustomizationField: one column of a table. */
	public static final class Field {
		final String table;
		final String column;
		final String label;
		final String type;
		final String columnType;
		final boolean required;
		final boolean active;
		/** For a reference column: the table it points into. */
		final String refTable;
		final CList list;
		final List<Group> visible;
		final List<Group> modify;
		final List<Group> ownerSensitive;

		Field(String pTable, String pColumn, String pLabel, String pType, String pColumnType, String pFlags, String pRefTable, CList pList,
				List<Group> pVisible, List<Group> pModify, List<Group> pOwnerSensitive) {
			table = pTable.toUpperCase();
			column = pColumn.toUpperCase();
			label = pLabel;
			type = pType;
			columnType = pColumnType.toLowerCase();
			required = pFlags.contains("required");
			active = !pFlags.contains("inactive");
			refTable = pRefTable;
			list = pList;
			visible = pVisible;
			modify = pModify;
			ownerSensitive = pOwnerSensitive;
		}

		public boolean isActive() {
			return active;
		}

		public String columnName() {
			return column;
		}

		public String userLabel() {
			return label;
		}

		public String type() {
			return type;
		}

		public String columnType() {
			return columnType;
		}

		public boolean isRequired() {
			return required;
		}

		public String tableName() {
			return table;
		}

		public CList list() {
			return list;
		}

		public ComList authorizedVisibleForGroups() {
			return new ComList(visible);
		}

		public ComList authorizedModifyForGroups() {
			return new ComList(modify);
		}

		public ComList authorizedOwnerSensibleForGroups() {
			return new ComList(ownerSensitive);
		}
	}

	/** CustomizationList: a named tree of values. */
	public static final class CList {
		final String name;
		final Node root;

		CList(String pName) {
			name = pName;
			root = new Node(pName, this);
		}

		public String name() {
			return name;
		}

		public Node rootNode() {
			return root;
		}
	}

	/** CustomizationListNode. */
	public static final class Node {
		final String name;
		final CList list;
		final List<Node> children = new ArrayList<Node>();

		Node(String pName, CList pList) {
			name = pName;
			list = pList;
		}

		/** The child of that name, added when missing. */
		Node add(String pName) {
			for (Node lChild : children) {
				if (lChild.name.equals(pName))
					return lChild;
			}
			Node lChild = new Node(pName, list);
			children.add(lChild);
			return lChild;
		}

		public String name() {
			return name;
		}

		public int childrenCount() {
			return children.size();
		}

		public ComList children() {
			return new ComList(children);
		}

		public Node child(String pName) {
			for (Node lChild : children) {
				if (lChild.name.equalsIgnoreCase(pName))
					return lChild;
			}
			throw new IllegalArgumentException("The node " + name + " has no child " + pName);
		}

		public CList list() {
			return list;
		}
	}

	/** CustomizationUsers: the users of the project. */
	public static final class Users {
		private final Server.Project project;

		Users(Server.Project pProject) {
			project = pProject;
		}

		public ComList users() {
			List<User> lUsers = new ArrayList<User>();
			for (String lName : project.members.keySet())
				lUsers.add(new User(project.server.accounts.get(lName), project));
			return new ComList(lUsers);
		}

		public User user(String pName) {
			if (!project.members.containsKey(Server.lower(pName)))
				throw new IllegalArgumentException("The user " + pName + " is not a user of project " + project.name);
			return new User(project.server.accounts.get(Server.lower(pName)), project);
		}

		public boolean userExistsInSite(String pName) {
			return project.server.accounts.containsKey(Server.lower(pName));
		}

		public int count() {
			return project.members.size();
		}
	}

	/** CustomizationUser: a site user as seen in one project. */
	public static final class User {
		private final Server.Account account;
		private final Server.Project project;

		User(Server.Account pAccount, Server.Project pProject) {
			account = pAccount;
			project = pProject;
		}

		public String name() {
			return account.name;
		}

		public String fullName() {
			return account.fullName;
		}

		public String email() {
			return account.email;
		}

		public String phone() {
			return account.phone;
		}

		public String address() {
			return account.address;
		}

		public ComList groupsList() {
			return new ComList(project.groups(account.name));
		}
	}

	/** A user group with the actions it grants. */
	public static final class Group {
		final int id;
		final String name;
		final boolean system;
		final Set<String> actions = new HashSet<String>();

		Group(int pId, String pName, boolean pSystem, String pActions) {
			id = pId;
			name = pName;
			system = pSystem;
			if (!pActions.trim().isEmpty())
				actions.addAll(Arrays.asList(pActions.trim().toLowerCase().split("[\\s,]+")));
		}

		public int id() {
			return id;
		}

		public String name() {
			return name;
		}

		public boolean isSystem() {
			return system;
		}
	}
}
