package org.zalvador.model.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * One value a field may take, with the values below it (a cycle under its release, a node of a
 * tree list under its parent).
 */
public class FieldOption {

	/**
	 * Created empty and never replaced; getChildren returns this same list.
	 */
	private final List<FieldOption> children = new ArrayList<FieldOption>();
	private final String name;

	/**
	 * @param pName the value
	 */
	public FieldOption(String pName) {
		this.name = pName;
	}

	/**
	 * @param pChild the option to add below this one
	 */
	public void addChild(FieldOption pChild) {
		children.add(pChild);
	}

	/**
	 * @return the live list of the options below this one
	 */
	public List<FieldOption> getChildren() {
		return children;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * The name, followed by the children when there are some, for example "R1 [C1, C2]".
	 */
	@Override
	public String toString() {
		StringBuilder lStr = new StringBuilder(String.valueOf(name));
		if (!children.isEmpty()) lStr.append(" ").append(children);
		return lStr.toString();
	}
}
