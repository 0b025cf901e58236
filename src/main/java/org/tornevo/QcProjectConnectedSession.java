/*
 * Extends the logged-in session with what belongs to an open project. This covers the current
 * domain and project, permissions and customization, item factories per table, and field
 * descriptions. It also covers users and their filters, value lists, link types, and client
 * objects for releases, cycles and users.
 */
package org.tornevo;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.zalvador.clients.CycleClient;
import org.zalvador.clients.ReleaseClient;
import org.zalvador.clients.UserClient;
import org.zalvador.exception.QcException;
import org.zalvador.filters.FieldFilter;
import org.zalvador.model.permission.FieldDescription;
import org.zalvador.model.permission.PermissionEnum;
import org.zalvador.model.user.User;

/** QualityCenter session connected to a project. */
public interface QcProjectConnectedSession extends QcLoggedSession {

	/** Current domain in which the project was loaded */
	String getCurrentDomain();

	String getCurrentProject();


	QcPermission getPermission();

	QcCustomization getCustomization();

	QcBugFactory getBugFactory();

	QcCycleFactory getCycleFactory();

	/**
	 * Descriptions are keyed by field name; QcHistoryRecord looks up a history field in the BUG
	 * table's map to show its label.
	 */
	Map<String, FieldDescription> getFieldDescriptions(QcCustomization.TABLE_NAME table) throws QcException;

	boolean canExecuteAction(PermissionEnum pPermission) throws QcException;

	QcReleaseFactory getReleaseFactory();

	QcReleaseFolderFactory getRelaseFolderFactory();

	/**
	 * QcLink uses this to reach the factory for a link target's entity type; a type with no
	 * matching constant never gets this far.
	 */
	AbstractQcFactory<? extends AbstractQcItem> getFactoryByTable(QcCustomization.TABLE_NAME table);

	ReleaseClient getReleaseClient();

	CycleClient getCycleClient();

	UserClient getUserClient();

	/** Returns a list of usernames */
	List<String> getUserList();
	
	/** Returns a list of {@link User} */
    Collection<User> getUsers();

    Map<String, Map<String, List<FieldFilter>>> getUserFilters() throws QcException;

	QcCustomizationUser getUser() throws QcException;
	QcCustomizationUser getUser(String userName) throws QcException;

	Collection<String> getValueList(String listName);

	List<String> getLinkTypes() throws QcException;

	
}
