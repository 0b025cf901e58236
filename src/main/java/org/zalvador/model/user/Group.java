package org.zalvador.model.user;

/**
 * A group of users of a QC project. Two groups are equal when they have the same id.
 */
public class Group {

	private int groupId;
	private String groupName;
	private boolean isSystem;

	/**
	 * @return the groupId
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * @return the groupName
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @return whether it is a system group of QC (like TDAdmin)
	 */
	public boolean isSystem() {
		return isSystem;
	}

	/**
	 * @param pGroupId the groupId to set
	 */
	public void setGroupId(int pGroupId) {
		this.groupId = pGroupId;
	}

	/**
	 * @param pGroupName the groupName to set
	 */
	public void setGroupName(String pGroupName) {
		this.groupName = pGroupName;
	}

	/**
	 * @param pIsSystem the isSystem to set
	 */
	public void setIsSystem(boolean pIsSystem) {
		this.isSystem = pIsSystem;
	}

	@Override
	public boolean equals(Object pOther) {
		if (this == pOther) return true;
		if (!(pOther instanceof Group)) return false;
		return groupId == ((Group) pOther).groupId;
	}

	@Override
	public int hashCode() {
		return groupId;
	}

	@Override
	public String toString() {
		return new StringBuilder("Group [groupId=").append(groupId).append(", groupName=").append(groupName).append(", isSystem=")
				.append(isSystem).append("]").toString();
	}
}
