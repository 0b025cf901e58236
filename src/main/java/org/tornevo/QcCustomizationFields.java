/*
 * Wraps the COM customization field collection so fields can be checked, fetched one at a time, or
 * walked per table. Each field becomes a QcCustomizationField that points back to this collection.
 * Table names go to COM as the enum constant's name. The collection and item member names come
 * from the constructor's "Fields" and "Field".
 */
package org.tornevo;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.tornevo.QcCustomization.TABLE_NAME;
import org.tornevo.comwrapper.AbstractComIterator;
import org.tornevo.comwrapper.ObjectWrapper;
import org.zalvador.utils.LoggerFactory;

public class QcCustomizationFields extends AbstractQcCollection<String, QcCustomizationField, QcProjectConnectedSession> {

	private final QcCustomization customization;
	private static final Log LOG = LoggerFactory.getLog(QcCustomizationFields.class);

	QcCustomizationFields(QcProjectConnectedSession context, ObjectWrapper object, QcCustomization customization) {
		super(context, object, "Fields", "Field");
		this.customization = customization;
	}

	public QcCustomization getCustomization() {
		return customization;
	}

	public boolean isFieldExists(final TABLE_NAME tableName, final String fieldName) {
		// Asks COM directly, passing the table enum's constant name as the table argument.
		return (Boolean) collectionContainer.invoke("FieldExists", tableName.name(), fieldName).getValue();
	}

	@Override
	protected QcCustomizationField createWrapper(ObjectWrapper objectWrapper) {
		QcCustomizationField qcCustomizationField = new QcCustomizationField(getSession(), objectWrapper, this);
		// Reading the column name costs another COM read, so it happens only when trace logging is
		// on.
		if (LOG.isTraceEnabled())
			LOG.trace(new StringBuilder("getting cusotmization field ").append(
					qcCustomizationField.getColumnName()).toString());
		return qcCustomizationField;
	}

	public QcCustomizationField getField(final TABLE_NAME tableName, String fieldName) {
		// An unknown field returns null without calling the item lookup, at the cost of one extra
		// COM round trip for each field that does exist.
		if (isFieldExists(tableName, fieldName)) {
			return createWrapper((ObjectWrapper) collectionContainer.invoke(itemName, tableName.name(), fieldName).getValue());
		} else
			return null;
	}

	public Iterable<QcCustomizationField> getFields(final TABLE_NAME tableName) {
		// The per-table container is fetched once here. Each iterator made later walks that same
		// container and wraps each element through createWrapper.
		final ObjectWrapper container = (ObjectWrapper) collectionContainer.invoke(collectionName, tableName.name())
				.getValue();
		return new Iterable<QcCustomizationField>() {
			public Iterator<QcCustomizationField> iterator() {
				return new AbstractComIterator<QcCustomizationField>(container) {
					protected QcCustomizationField convert(ObjectWrapper objectWrapper) {
						return QcCustomizationFields.this.createWrapper(objectWrapper);
					}};
			}};
	}

}
