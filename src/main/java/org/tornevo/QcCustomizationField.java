package org.tornevo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.tornevo.comwrapper.AbstractComIterator;
import org.tornevo.comwrapper.ObjectWrapper;
import org.zalvador.model.permission.FieldDescription;
import org.zalvador.model.permission.FieldOption;

/**
 * One customized field of a table: its label, types, value list and the groups that may see,
 * modify or, as owners only, modify it.
 */
public class QcCustomizationField extends AbstractQcObject<QcProjectConnectedSession> {

	private final QcCustomizationFields fields;

	protected QcCustomizationField(QcProjectConnectedSession context, ObjectWrapper objectWrapper, QcCustomizationFields fields) {
		super(context, objectWrapper);
		this.fields = fields;
	}

	public QcCustomizationFields getFields() {
		return fields;
	}

	public boolean isActive() {
		return (Boolean) object.get("IsActive").getValue();
	}

	public boolean isRequired() {
		return (Boolean) object.get("IsRequired").getValue();
	}

	public String getColumnName() {
		return (String) object.get("ColumnName").getValue();
	}

	public String getUserLabel() {
		return (String) object.get("UserLabel").getValue();
	}

	public String getColumnType() {
		return (String) object.get("ColumnType").getValue();
	}

	public String getType() {
		return (String) object.get("Type").getValue();
	}

	/**
	 * Builds a detached description: name, label and the value list as options. Visibility and
	 * modification rights depend on the user and are left to the caller.
	 */
	public FieldDescription convert() {
		FieldDescription lDescr = new FieldDescription();
		lDescr.setName(getColumnName());
		lDescr.setLabel(getUserLabel());
		for (String lValue : getValueList()) {
			lDescr.getOptions().add(new FieldOption(lValue));
		}
		return lDescr;
	}

	/**
	 * The names of the field's list nodes, depth first; empty when the field has no list.
	 */
	public Collection<String> getValueList() {
		Collection<String> lValues = new ArrayList<String>();
		ObjectWrapper lList = object.getObject("List");
		if (lList != null) {
			QcCustomizationListNode lRoot = new QcCustomizationList(getSession(), lList).getRootNode();
			if (lRoot != null) {
				addNodeNames(lRoot, lValues);
			}
		}
		return lValues;
	}

	private void addNodeNames(QcCustomizationListNode pNode, Collection<String> pValues) {
		for (QcCustomizationListNode lChild : pNode) {
			pValues.add(lChild.getName());
			addNodeNames(lChild, pValues);
		}
	}

	public boolean isVisibleForUser(QcCustomizationUser pUser) {
		return isAuthorized("AuthorizedVisibleForGroups", pUser);
	}

	public boolean isUserModifiable(QcCustomizationUser pUser) {
		return isAuthorized("AuthorizedModifyForGroups", pUser);
	}

	public Iterable<QcCustomizationUsersGroup> getAuthorizedOwnerSensibleForGroups() {
		return getGroups("AuthorizedOwnerSensibleForGroups");
	}

	/**
	 * True when one of the user's groups is among the groups of the named member, compared by id.
	 */
	private boolean isAuthorized(String pGroupsName, QcCustomizationUser pUser) {
		Set<Integer> lIds = new HashSet<Integer>();
		for (QcCustomizationUsersGroup lGroup : getGroups(pGroupsName)) {
			lIds.add(lGroup.getId());
		}
		for (QcCustomizationUsersGroup lGroup : pUser.getGroups()) {
			if (lIds.contains(lGroup.getId())) {
				return true;
			}
		}
		return false;
	}

	private Iterable<QcCustomizationUsersGroup> getGroups(final String pGroupsName) {
		return new Iterable<QcCustomizationUsersGroup>() {
			@Override
			public Iterator<QcCustomizationUsersGroup> iterator() {
				return new AbstractComIterator<QcCustomizationUsersGroup>(object.getObject(pGroupsName)) {
					@Override
					protected QcCustomizationUsersGroup convert(ObjectWrapper objectWrapper) {
						return new QcCustomizationUsersGroup(getSession(), objectWrapper);
					}
				};
			}
		};
	}

}
