/*
 * Base wrapper for a server record reached through a COM object, adding identity, locking, field
 * access and link traversal to the session-bound object. Field reads and writes go through the
 * object's Field member keyed by column name, and post sends the record to the server. Equality
 * and hashing use only the runtime class and ID. This lets the link processor's visited set
 * recognise the same record when it is reached along different link paths.
 */
package org.tornevo;

import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.tornevo.comwrapper.ObjectWrapper;
import org.tornevo.comwrapper.VarWrapper;
import org.zalvador.exception.QcException;
import org.zalvador.utils.LoggerFactory;

public class AbstractQcItem extends AbstractQcObject<QcProjectConnectedSession> implements Locking, Identifieble {

	protected static final Log LOG = LoggerFactory.getLog(AbstractQcItemWithAttachments.class);

	public boolean hasLinkage() {
		return (Boolean) this.object.get("HasLinkage").getValue();
	}

	public QcLinkFactory getLinks() {
		final ObjectWrapper linkFactoryObject = this.object.getObject("BugLinkFactory");
		return new QcLinkFactory(getSession(), linkFactoryObject);
	}

	public AbstractQcFactory<? extends AbstractQcItem> getFactory() {
		return factory;
	}

	private final AbstractQcFactory<? extends AbstractQcItem> factory;

	public AbstractQcItem(final AbstractQcFactory<? extends AbstractQcItem> factory, final QcProjectConnectedSession context,
			final ObjectWrapper objectWrapper) {
		super(context, objectWrapper);
		this.factory = factory;
	}

	@Override
	public Integer getId() {
		return (Integer) object.get("ID").getValue();
	}

	@Override
	public boolean isLocked() {
		return (Boolean) object.get("isLocked").getValue();
	}

	@Override
	public void lock() {
		// Checks the lock state first, so a second lock call only logs a warning instead of
		// invoking lockObject again.
		if (!isLocked()) {
			LOG.debug("locking item");
			object.invoke("lockObject");
		} else {
			LOG.warn("object is allready locked");
		}
	}

	@Override
	public void unLock() {
		if (isLocked()) {
			LOG.debug("unlocking item");
			object.invoke("unLockObject");
		} else {
			LOG.warn("object is not locked");
		}
	}

	public VarWrapper get(final String fieldName) {
		return object.invoke("Field", fieldName);
	}

	public void post() throws QcException {
		LOG.debug("save item");
		object.invoke("post");

	}

	public void set(final String fieldName, final AbstractQcItem o) {
		set(fieldName, o != null ? o.object : null);

	}

	public void set(final String fieldName) {
		object.put("Field", fieldName);

	}

	/**
	 * A null object clears the field by writing it with no value, as the single-argument set does.
	 */
	void set(final String fieldName, final ObjectWrapper o) {
		if (o != null)
			object.put("Field", fieldName, o);
		else
			object.put("Field", fieldName);
	}

	public void set(final String fieldName, final Date o) {
		object.put("Field", fieldName, o);
	}

	public void set(final String fieldName, final String o) {
		object.put("Field", fieldName, o);
	}

	public void set(final String fieldName, final int o) {
		object.put("Field", fieldName, o);
	}

	public void set(final String fieldName, final boolean o) {
		// Booleans are stored as the text Y or N, so true writes Y.
		object.put("Field", fieldName, o ? "Y" : "N");
	}

	@Override
	public boolean isNew() {
		// A null ID and a negative ID both mark the record as not yet saved.
		if (getId() == null || getId() < 0) {
			return true;
		}
		return false;
	}

	public interface FieldProcssor<I extends AbstractQcItem> {
		void value(I item, QcCustomizationField field, VarWrapper value);
	}

	public void processFields(final FieldProcssor<AbstractQcItem> fieldProcssor) {
		processFields(fieldProcssor, true);
	}

	public void processFields(final FieldProcssor<AbstractQcItem> fieldProcssor, final boolean includeNulls) {
		QcCustomization customization = getSession().getCustomization();
		QcCustomizationFields fields = customization.getFields();
		// The field list comes from the project customization for the table named by this item's
		// factory.
		for (QcCustomizationField qcCustomizationField : fields.getFields(factory.getTableName())) {
			VarWrapper varWrapper = get(qcCustomizationField.getColumnName());
			// With includeNulls true every field is passed on; with false, fields whose value is
			// null are skipped.
			if (includeNulls || (!includeNulls && !varWrapper.isNull())) {
				fieldProcssor.value(this, qcCustomizationField, varWrapper);
			}
		}
	}

	public abstract class AbstractLinkProcessor {
		/**
		 * Seeded with the starting item, so links pointing back to it are never processed.
		 */
		private final Set<AbstractQcItem> visited = new HashSet<AbstractQcItem>();

		public AbstractLinkProcessor() {
			visited.add(AbstractQcItem.this);
		}

		/**
		 * Returns false for an item already seen, which stops recursion along cycles; otherwise it
		 * marks the item as seen and returns the result of process.
		 */
		public boolean processLink(final QcLink link, final AbstractQcItem linked) {
			if (!visited.contains(linked)) {
				visited.add(linked);
				return process(link, linked);
			}
			return false;
		}

		public abstract boolean process(QcLink link, AbstractQcItem linked);
	}

	public void recurseLinks(final AbstractLinkProcessor linkProcessor) {
		final QcLinkFactory links = getLinks();
		recurseLinks(links, linkProcessor);
	}

	private void recurseLinks(final QcLinkFactory links, final AbstractLinkProcessor linkProcessor) {
		for (final QcLink qcLink : links) {
			AbstractQcItem target = qcLink.getTarget();
			// Descends into the target's links only when the processor returns true, so process
			// decides how deep the walk goes.
			if (linkProcessor.processLink(qcLink, target)) {
				recurseLinks(target.getLinks(), linkProcessor);
			}
		}

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With ID 7 this gives 31 + 7 = 38; a null ID gives 31.
		result = prime * result + Objects.hashCode(getId());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AbstractQcItem other = (AbstractQcItem) obj;
		if (!Objects.equals(this.getId(), other.getId())) {
			return false;
		}
		return true;
	}

}
