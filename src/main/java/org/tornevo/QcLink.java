/*
 * Wraps a link item: it reads and writes the link's type and comment, and resolves the two linked
 * items. The source is always looked up as a defect. The target goes through the factory the
 * session picks for the link's entity type.
 */
package org.tornevo;

import org.tornevo.QcCustomization.TABLE_NAME;
import org.tornevo.comwrapper.ObjectWrapper;

public class QcLink extends AbstractQcItem {

	protected QcLink(AbstractQcFactory<? extends AbstractQcItem> factory, QcProjectConnectedSession context,
			ObjectWrapper objectWrapper) {
		super(factory, context, objectWrapper);
	}

	public String getCreatedBy() {
		return (String) object.get("CreatedBy").getValue();
	}

	public String getLinkType() {
		return (String) object.get("LinkType").getValue();
	}

	public void setLinkType(String type) {
		object.set("LinkType", type);
	}

	public String getComment() {
		return (String) object.get("Comment").getValue();
	}

	public void setComment(String comment) {
		object.set("Comment", comment);
	}

	public TABLE_NAME getEntityType() {
		String tableName = (String) get("LN_ENTITY_TYPE").getValue();
		try {
			// valueOf needs the exact constant name, so any other spelling lands in the catch
			// below.
			return TABLE_NAME.valueOf(tableName);
		} catch (IllegalArgumentException e) {
			// "Defect" is mapped to the BUG table
			if ("Defect".equalsIgnoreCase(tableName)) {
				return TABLE_NAME.BUG;
			}
			// Any other unknown type gives null, which getLinkedItem turns into a null target.
			return null;
		}
	}

	/**
	 * The source id comes from LN_BUG_ID, a defect whatever the target's entity type.
	 */
	public AbstractQcItem getSource() {
		return getSession().getBugFactory().getItem((Integer) get("LN_BUG_ID").getValue());
	}

	private AbstractQcItem getLinkedItem(String fieldName) {
		// The id is read before the type is checked, so this field must hold an integer even when
		// the type is unknown.
		int id = (Integer) get(fieldName).getValue();
		TABLE_NAME entityType = getEntityType();
		if (entityType != null) {
			AbstractQcFactory<? extends AbstractQcItem> factoryByTable = getSession().getFactoryByTable(entityType);
			return factoryByTable.getItem(Integer.valueOf(id));
		} else {
			return null;
		}
	}

	public AbstractQcItem getTarget() {
		return getLinkedItem("LN_ENTITY_ID");
	}
	
	public void setTargetID(int id) {
		set("LN_ENTITY_ID", id);
	}

}
