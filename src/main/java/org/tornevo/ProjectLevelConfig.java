/*
 * Takes a one-time snapshot of project settings from a connected session: domains, the current
 * domain and project, the current user, bug field descriptions, users, link types, the modify-bug
 * permission and user filters. All reads happen in the constructor, so later session changes are
 * not reflected. The getters answer from the stored values, and lookups by name go through the
 * maps built there.
 */
package org.tornevo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zalvador.exception.QcException;
import org.zalvador.filters.FieldFilter;
import org.zalvador.model.metadata.Domain;
import org.zalvador.model.metadata.Project;
import org.zalvador.model.permission.FieldDescription;
import org.zalvador.model.permission.PermissionEnum;
import org.zalvador.model.user.User;

public class ProjectLevelConfig {

	private final Map<String, Domain> domains;

	private final Domain domain;

	private final Project project;

	private final Map<String, FieldDescription> fields;

	private final Map<String, User> users;

	private final Collection<String> linkTypes;

	private final User currentUser;

	private final boolean canMofidyBug;

	private final Map<String, Map<String, List<FieldFilter>>> userFilters;

	ProjectLevelConfig(final QcProjectConnectedSession session) throws QcException {
		List<Domain> domainList = session.getDomainList();
		// Domains are keyed by name; if two share a name, the later one replaces the earlier.
		domains = new HashMap<String, Domain>(domainList.size());
		for (Domain d : domainList) {
			domains.put(d.getName(), d);
		}
		// The session's current domain must be present in the domain list, since the project
		// lookup on the next line runs against the result.
		domain = domains.get(session.getCurrentDomain());
		project = domain.getProject(session.getCurrentProject());

		currentUser = session.getCurrentUser();

		// Only the bug table's field descriptions are loaded, keyed by name for
		// getFieldDescription and hasField.
		fields = session.getFieldDescriptions(QcCustomization.TABLE_NAME.BUG);

		Collection<User> userList = session.getUsers();
		users = new HashMap<String, User>(userList.size());
		// Keyed by user name as for domains; getUser and hasUser answer from this map.
		for (User user : userList) {
			users.put(user.getName(), user);
		}

		linkTypes = session.getLinkTypes();
		canMofidyBug = session.canExecuteAction(PermissionEnum.MODIFY_BUG);
		userFilters = session.getUserFilters();
	}

	public Domain getDomain() {
		return domain;
	}

	public Project getProject() {
		return project;
	}

	public Map<String, FieldDescription> getFields() {
		return fields;
	}

	public Map<String, User> getUsers() {
		return users;
	}

	public Collection<String> getLinkTypes() {
		return linkTypes;
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public User getUser(final String name) {
		return users.get(name);
	}

	public boolean hasUser(final String name) {
		return users.containsKey(name);
	}

	public FieldDescription getFieldDescription(final String name) {
		return fields.get(name);
	}

	public Collection<FieldDescription> getFieldDescriptions() {
		return fields.values();
	}

	public boolean hasField(final String name) {
		return fields.containsKey(name);
	}

	public boolean isCanMofidyBug() {
		return canMofidyBug;
	}

	public Map<String, Map<String, List<FieldFilter>>> getUserFilters() {
		return userFilters;
	}

	public Collection<Domain> getDomains() {
		// Returns a fresh list, unlike the other getters, which hand out the stored collections
		// themselves.
		return new ArrayList<Domain>(domains.values());
	}

	@Override
	public String toString() {
		return new StringBuilder("ProjectLevelConfig [canMofidyBug=").append(canMofidyBug).append(", currentUser=").append(currentUser).append(", domain=")
				.append(domain).append(", fields=").append(fields).append(", linkTypes=").append(linkTypes).append(", project=").append(project)
				.append(", userFilters=").append(userFilters).append(", users=").append(users).append("]").toString();
	}
}
