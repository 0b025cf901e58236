package org.zalvador.model.metadata;

/**
 * A project of a QC domain, known by its name.
 */
public class Project {

	private final String name;

	/**
	 * @param pName the name of the project
	 */
	public Project(String pName) {
		this.name = pName;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return new StringBuilder("Project [name=").append(name).append("]").toString();
	}
}
