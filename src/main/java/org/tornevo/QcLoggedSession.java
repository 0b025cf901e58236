/*
 * Declares what a logged-in session offers before any project is chosen: version checks, the
 * current user, domains and their visible projects, the underlying connection and the server URL.
 * QcProjectConnectedSession extends it with project-level access.
 */
package org.tornevo;

import java.util.Collection;
import java.util.List;

import org.tornevo.comwrapper.ObjectWrapper;
import org.zalvador.model.metadata.Domain;
import org.zalvador.model.metadata.Project;
import org.zalvador.model.user.User;

public interface QcLoggedSession {

	float getCurrentVersion();

	User getCurrentUser();

	Collection<Project> getVisibleProjects(final String domainName);

	List<Domain> getDomainList();

	String getVersion();

	boolean isCompatibleWith(float minimumVersion);

	ObjectWrapper getConnection();

	String getServerUrl();

}
