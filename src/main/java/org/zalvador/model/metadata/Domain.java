package org.zalvador.model.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A QC domain with the projects visible in it.
 */
public class Domain {

	private final String name;
	/**
	 * A copy of the projects given at construction, handed out read-only.
	 */
	private final Collection<Project> projects;

	/**
	 * @param pName the name of the domain
	 * @param pProjects the projects of the domain
	 */
	public Domain(String pName, Collection<Project> pProjects) {
		this.name = pName;
		this.projects = Collections.unmodifiableCollection(new ArrayList<Project>(pProjects));
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Find a project of the domain by its name, ignoring case (QC matches project names that
	 * way).
	 * 
	 * @param pName the name of the project
	 * @return the project, or null when the domain has none of that name
	 */
	public Project getProject(String pName) {
		for (Project lProject : projects) {
			if (lProject.getName() != null && lProject.getName().equalsIgnoreCase(pName)) return lProject;
		}
		return null;
	}

	/**
	 * @return the projects, read-only
	 */
	public Collection<Project> getProjects() {
		return projects;
	}

	@Override
	public String toString() {
		return new StringBuilder("Domain [name=").append(name).append(", projects=").append(projects).append("]").toString();
	}
}
