/*
 * Wraps a logged-in COM connection object and exposes it as a project session. Properties are read
 * straight from the connection, and each call builds fresh factory and permission wrappers and
 * client objects bound to this context. The constructor asks the connection whether a project is
 * connected and, if so, loads customization, the user list and the current user. Otherwise those
 * stay null or empty, and methods that read customization need the connected form. It also reads
 * the server version once into currentVersion, which isCompatibleWith compares against. Field
 * descriptions are cached per table, and getFactoryByTable dispatches through a table-keyed map of
 * factory getters.
 */
package org.tornevo;

import com.jacob.com.ComFailException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.tornevo.comwrapper.AbstractComIterator;
import org.tornevo.comwrapper.ObjectWrapper;
import org.tornevo.comwrapper.VarWrapper;
import org.tornevo.comwrapper.WrappedComException;
import org.zalvador.clients.CycleClient;
import org.zalvador.clients.ReleaseClient;
import org.zalvador.clients.UserClient;
import org.zalvador.exception.QcException;
import org.zalvador.filters.FieldFilter;
import org.zalvador.model.metadata.Domain;
import org.zalvador.model.metadata.Project;
import org.zalvador.model.permission.FieldDescription;
import org.zalvador.model.permission.PermissionEnum;
import org.zalvador.model.user.Group;
import org.zalvador.model.user.User;
import org.zalvador.utils.LoggerFactory;

public class QcSessionContext implements QcProjectConnectedSession {

	private final ObjectWrapper connection;
	private final static Log log = LoggerFactory.getLog(QcSessionContext.class);
	/**
	 * Cache filled by getFieldDescriptions, one map per table; entries are only ever added, never
	 * removed.
	 */
	private final Map<QcCustomization.TABLE_NAME, Map<String, FieldDescription>> fieldsPerTable = new EnumMap<QcCustomization.TABLE_NAME, Map<String, FieldDescription>>(
			QcCustomization.TABLE_NAME.class);

	/**
	 * Descriptions are built once per table and cached, so later calls return the same map
	 * instance. This needs a project-connected context, because customization is null otherwise.
	 * The map is stored in the cache once it is filled, so a failure leaves nothing cached.
	 */
	@Override
	public Map<String, FieldDescription> getFieldDescriptions(final QcCustomization.TABLE_NAME table) throws QcException {
		if (!fieldsPerTable.containsKey(table)) {
			try {
				Map<String, FieldDescription> lFieldsMap = new HashMap<String, FieldDescription>();
				if (log.isDebugEnabled()) {
					log.debug("Initializing field description for " + table.name());
				}
				QcCustomizationUser user = customizationUsers.getCurrentUser();
				// Copied into a set so each field's group check is a lookup rather than a scan of
				// the list.
				Set<Group> groupsOfUser = new HashSet<Group>(user.getGroupsOfUser());
				Iterable<QcCustomizationField> lCustoFields = customization.getFields().getFields(table);
				for (QcCustomizationField lCustoField : lCustoFields) {
					// Inactive fields are left out entirely, and a later field with the same name
					// replaces an earlier one in the map.
					if (lCustoField.isActive()) {
						FieldDescription lDescr = lCustoField.convert();
						lDescr.setVisible(lCustoField.isVisibleForUser(user));
						lDescr.setReadOnly(!lCustoField.isUserModifiable(user));
						lFieldsMap.put(lDescr.getName(), lDescr);
						boolean lModifByUserOnly = false;
						// The flag becomes true as soon as any of the field's owner-sensitive
						// groups is also one of the user's groups. For example, a user in groups A
						// and B and a field listing C and B gives true at B.
						for (QcCustomizationUsersGroup qcCustomizationUsersGroup : lCustoField.getAuthorizedOwnerSensibleForGroups()) {
							if (groupsOfUser.contains(qcCustomizationUsersGroup.convert())) {
								lModifByUserOnly = true;
								break;
							}
						}
						lDescr.setModifiableByOwnerOnly(lModifByUserOnly);
					}
				}
				fieldsPerTable.put(table, lFieldsMap);
				return lFieldsMap;
			} catch (ComFailException e) {
				throw new QcException(e);
			}
		} else {
			return fieldsPerTable.get(table);
		}
	}

	@Override
	public ObjectWrapper getConnection() {
		return connection;
	}

	/**
	 * Defers building a factory until lookup, so each getFactoryByTable call gets a new factory
	 * wrapper.
	 */
	public interface FactoryGetter<T extends AbstractQcFactory<? extends AbstractQcItem>> {
		T getFactory();
	}

	private final QcSessionParameters parameters;
	private final QcCustomization customization;
	private final QcCustomizationUsers customizationUsers;

	/**
	 * Users converted once at construction; empty when no project is connected.
	 */
	private final Collection<User> usersList;

	private final User currentUser;

	@Override
	public User getCurrentUser() {
		return currentUser;
	}

	/**
	 * Filled in the constructor for three tables only. mapFactories.get returns null for any other
	 * table, and getFactoryByTable then throws NullPointerException.
	 */
	private final Map<QcCustomization.TABLE_NAME, FactoryGetter<? extends AbstractQcFactory<? extends AbstractQcItem>>> mapFactories = new EnumMap<QcCustomization.TABLE_NAME, FactoryGetter<? extends AbstractQcFactory<? extends AbstractQcItem>>>(
			QcCustomization.TABLE_NAME.class);
	/**
	 * Set by getVersion, which the constructor calls, and read by isCompatibleWith and
	 * getCurrentVersion.
	 */
	private float currentVersion;

	QcSessionContext(final ObjectWrapper pconnection, QcSessionParameters parameters) {
		connection = pconnection;
		this.parameters = parameters;

		// isProjectConnected is overridable and is called during construction; the logged-in
		// context in QcSession overrides it to return false, so this branch is skipped there.
		if (isProjectConnected()) {
			customization = createCustomization();
			customizationUsers = customization.getCustomizationUsers();
			Collection<User> c = new ArrayList<User>();
			for (QcCustomizationUser qcCustomizationUser : customizationUsers) {
				c.add(qcCustomizationUser.convert());
			}
			// The current user is looked up among the customization users by the connection's user
			// name.
			QcCustomizationUser user = customizationUsers.getUser(getCurrentUserName());
			currentUser = user.convert();
			usersList = c;
		} else {
			// Without a project, the user holds only the name and the users list is empty.
			currentUser = new User(getCurrentUserName());
			customization = null;
			customizationUsers = null;
			usersList = Collections.emptyList();
		}
		// Called for its side effect of setting currentVersion; the returned text is ignored.
		getVersion();

		mapFactories.put(QcCustomization.TABLE_NAME.BUG, new FactoryGetter<QcBugFactory>() {
			@Override
			public QcBugFactory getFactory() {
				return getBugFactory();
			}
		});

		mapFactories.put(QcCustomization.TABLE_NAME.RELEASE_FOLDERS, new FactoryGetter<QcReleaseFolderFactory>() {
			@Override
			public QcReleaseFolderFactory getFactory() {
				return getRelaseFolderFactory();
			}
		});

		mapFactories.put(QcCustomization.TABLE_NAME.RELEASES, new FactoryGetter<QcReleaseFactory>() {
			@Override
			public QcReleaseFactory getFactory() {
				return getReleaseFactory();
			}
		});
	}

	@Override
	public AbstractQcFactory<? extends AbstractQcItem> getFactoryByTable(QcCustomization.TABLE_NAME table) {
		return mapFactories.get(table).getFactory();
	}

	protected QcPermission createPermission() {
		// Each call fetches the permission object anew; nothing is cached.
		final ObjectWrapper object = connection.getObject("actionPermission");
		return new QcPermission(this, object);
	}

	protected QcCustomization createCustomization() {
		final ObjectWrapper object = connection.getObject("customization");
		return new QcCustomization(this, object);
	}

	/**
	 * Each create method fetches a named child object from the connection and wraps it with this
	 * context, so every getter call returns a new wrapper.
	 */
	protected QcBugFactory createBugFactory() {
		final ObjectWrapper object = connection.getObject("bugFactory");
		return new QcBugFactory(this, object);
	}

	protected QcCycleFactory createCycleFactory() {
		final ObjectWrapper object = connection.getObject("CycleFactory");
		return new QcCycleFactory(this, object);
	}

	protected QcReleaseFactory createRelaseFactory() {
		final ObjectWrapper object = connection.getObject("ReleaseFactory");
		return new QcReleaseFactory(this, object);
	}

	protected QcReleaseFolderFactory createRelaseFolderFactory() {
		final ObjectWrapper object = connection.getObject("ReleaseFolderFactory");
		return new QcReleaseFolderFactory(this, object);
	}

	@Override
	public String getCurrentDomain() {
		return (String) connection.get("domainName").getValue();
	}

	public boolean isProjectConnected() {
		return (Boolean) connection.get("ProjectConnected").getValue();
	}

	public boolean isLoggedIn() {
		return (Boolean) connection.get("loggedIn").getValue();
	}

	public boolean isConnected() {
		return (Boolean) connection.get("connected").getValue();
	}

	public String getCurrentUserName() {
		return (String) connection.get("userName").getValue();
	}

	@Override
	public String getCurrentProject() {
		return (String) connection.invoke("projectName").getValue();
	}

	@Override
	public Collection<Project> getVisibleProjects(final String forDomain) {
		Collection<Project> c = new ArrayList<Project>();
		// Fetches the project list of the given domain and wraps each element's text as a Project.
		final ObjectWrapper object = connection.getObject("visibleProjects", forDomain);
		ObjectWrapper.getCollection(object, new ObjectWrapper.LoopCallBack() {
			@Override
			public void callback(final ObjectWrapper src, final VarWrapper varWrapper) {
				final Project p = new Project(varWrapper.toString());
				c.add(p);
			}

		});
		return c;
	}

	@Override
	public List<Domain> getDomainList() {
		final List<Domain> domains = new ArrayList<Domain>();
		// Each visible domain triggers a further visibleProjects call, so there is one more COM
		// call per domain; the returned list is read-only.
		connection.getCollection("visibleDomains", new ObjectWrapper.LoopCallBack() {
			@Override
			public void callback(final ObjectWrapper wrapper, final VarWrapper varWrapper) {
				final String d = (String) varWrapper.getValue();
				Collection<Project> visibleProjects = getVisibleProjects(d);
				Domain domain = new Domain(d, visibleProjects);
				domains.add(domain);
			}
		});
		return Collections.unmodifiableList(domains);
	}

	@Override
	public String getVersion() {
		final ObjectWrapper productInfo = connection.getObject("ProductInfo");
		// Both wrappers start at zero and are passed as the arguments that QcVersion fills with
		// the major and minor numbers.
		final VarWrapper lMajor = new VarWrapper(Integer.valueOf(0));
		final VarWrapper lMinor = new VarWrapper(Integer.valueOf(0));
		productInfo.invoke("QcVersion", lMajor, lMinor);
		// The float is parsed from the two values joined by a dot. With major 12 and minor 5 the
		// field becomes 12.5 and the method returns "12.5".
		currentVersion = new Float(lMajor + "." + lMinor);
		return lMajor.getValue() + "." + lMinor.getValue();
	}

	@Override
	public QcPermission getPermission() {
		return createPermission();
	}

	@Override
	public QcCustomization getCustomization() {
		return customization;
	}

	@Override
	public QcBugFactory getBugFactory() {
		return createBugFactory();
	}

	@Override
	public QcCycleFactory getCycleFactory() {
		return createCycleFactory();
	}

	@Override
	public QcReleaseFactory getReleaseFactory() {
		return createRelaseFactory();
	}

	@Override
	public QcReleaseFolderFactory getRelaseFolderFactory() {
		return createRelaseFolderFactory();
	}

	@Override
	public boolean isCompatibleWith(final float pVersion) {
		// Compatible means the requested version is no higher than the server's. With
		// currentVersion 12.5, requests for 12.0 and 12.5 give true, and 12.6 gives false.
		if (pVersion <= currentVersion) {
			return true;
		}
		return false;
	}

	@Override
	public float getCurrentVersion() {
		return currentVersion;
	}

	@Override
	public boolean canExecuteAction(final PermissionEnum pPermission) throws QcException {
		try {
			// Asks the permission object whether the given action code is enabled for the current
			// user name; the object is fetched on each call.
			final ObjectWrapper lActionPermission = connection.getObject("actionPermission");
			return (Boolean) lActionPermission.invoke("actionEnabled", pPermission.getValue(), getCurrentUserName()).getValue();
		} catch (ComFailException e) {
			throw new QcException(e);
		}
	}

	@Override
	public ReleaseClient getReleaseClient() {
		// Each client getter builds a new client bound to this context.
		return new ReleaseClient(this);
	}

	@Override
	public CycleClient getCycleClient() {
		return new CycleClient(this);
	}

	@Override
	public UserClient getUserClient() {
		return new UserClient(this);
	}

	@Override
	public List<String> getUserList() {
		ObjectWrapper object = connection.getObject("UsersList");
		List<String> c = new ArrayList<String>();

		// next is overridden to read the item at internalIndex directly and advance the index,
		// without going through convert; hasNext comes from the base iterator.
		AbstractComIterator<String> abstractComIterator = new AbstractComIterator<String>(object) {
			@Override
			protected String convert(ObjectWrapper objectWrapper) {
				return (String) objectWrapper.getAsVariant().getValue();
			}

			@Override
			public String next() {
				return (String) objectWrapper.invoke(fieldItemName, internalIndex++).getValue();
			}
		};

		while (abstractComIterator.hasNext()) {
			c.add(abstractComIterator.next());
		}

		return c;
	}

	@Override
	public Map<String, Map<String, List<FieldFilter>>> getUserFilters() throws QcException {
		Map<String, Map<String, List<FieldFilter>>> lMap = new LinkedHashMap<String, Map<String, List<FieldFilter>>>();
		// Reads the shared settings first and the user's own second; the LinkedHashMap keeps that
		// order in the result.
		for (String[] lSettings : new String[][] { { "CommonSettings", "Public" }, { "UserSettings", "Private" } }) {
			final String propertyName = lSettings[0];
			ObjectWrapper o = connection.getObject(propertyName);
			QcSettings qcSettings = new QcSettings(this, o);
			qcSettings.open(QcSettings.CATEGORY.BugViews);
			Map<String, List<FieldFilter>> lFilters = qcSettings.getEnumItems();
			// Keys are "[Public] " and "[Private] ", each with a trailing space, and each maps to
			// the bug view filters of that settings object.
			lMap.put("[" + lSettings[1] + "] ", lFilters);
		}

		return lMap;
	}

	@Override
	public String getServerUrl() {
		return parameters.getUrl();
	}

	@Override
	public Collection<User> getUsers() {
		return usersList;
	}

	@Override
	public QcCustomizationUser getUser() throws QcException {
		return getUser(getCurrentUserName());
	}

	@Override
	public QcCustomizationUser getUser(final String pUsername) throws QcException {
		if (log.isDebugEnabled()) {
			log.debug("Getting user " + pUsername);
		}
		try {
			// customization is null on a context without a project, so this needs a project
			// connection. A user the COM layer cannot find gives null rather than an exception.
			return customization.getCustomizationUsers().getUser(pUsername);
		} catch (WrappedComException | ComFailException e) {
			if (log.isDebugEnabled()) {
				log.debug("User [" + pUsername + "] not found");
			}
			return null;
		}
	}

	@Override
	public Collection<String> getValueList(String name) {
		// Looks only in the BUG table; an unknown field gives an empty list.
		QcCustomizationField field = customization.getFields().getField(QcCustomization.TABLE_NAME.BUG, name);
		if (field != null) {
			return field.getValueList();
		}
		return Collections.emptyList();
	}

	@Override
	public List<String> getLinkTypes() throws QcException {
		QcCustomizationFields lCustoFields = customization.getFields();

		// Checks for the field first, so a project without the link type field gets an empty list;
		// otherwise a read-only copy of its values is returned.
		if (lCustoFields.isFieldExists(QcCustomization.TABLE_NAME.LINK, "LN_LINK_TYPE")) {
			QcCustomizationField field = lCustoFields.getField(QcCustomization.TABLE_NAME.LINK, "LN_LINK_TYPE");
			return Collections.unmodifiableList(new ArrayList<String>(field.getValueList()));
		}
		return Collections.emptyList();
	}
}
