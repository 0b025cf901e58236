package org.tornevo;

import com.jacob.com.ComException;

import org.tornevo.comwrapper.ObjectWrapper;
import org.tornevo.comwrapper.VarWrapper;
import org.zalvador.exception.QcException;

/**
 * A server factory of items of one table: lookup by id, creation, removal and filtered lists.
 */
public abstract class AbstractQcFactory<I extends AbstractQcItem> extends AbstractQcFilteredCollection<Integer, I> {

	/**
	 * A piece of work on one item, run by useItem while the item is locked.
	 */
	public interface ItemOperation<I> {
		void use(I item) throws QcException;
	}

	protected AbstractQcFactory(final QcProjectConnectedSession context, final ObjectWrapper objectWrapper) {
		super(context, objectWrapper);
	}

	/**
	 * The table whose customization describes this factory's items.
	 */
	protected abstract QcCustomization.TABLE_NAME getTableName();

	/**
	 * Returns null when the server has no item with this id.
	 */
	@Override
	public I getItem(final Integer pId) {
		try {
			return super.getItem(pId);
		} catch (ComException e) {
			return null;
		}
	}

	/**
	 * A new item, stored by the server on its first post.
	 */
	public I create() {
		return createWrapper(addItem(new VarWrapper()));
	}

	protected ObjectWrapper addItem(final VarWrapper pData) {
		return (ObjectWrapper) collectionContainer.invoke("AddItem", pData).getValue();
	}

	public void remove(final I pItem) {
		collectionContainer.invoke("RemoveItem", pItem.getId().intValue());
	}

	/**
	 * Locks the item, runs the operation, posts the item and unlocks it, even when the operation
	 * fails.
	 * 
	 * @throws QcException when no item has this id, or from the operation
	 */
	public void useItem(final int pId, final ItemOperation<I> pOperation) throws QcException {
		I lItem = getItem(pId);
		if (lItem == null) {
			throw new QcException(new StringBuilder("The item #").append(pId).append(" doesn't exist").toString());
		}
		lItem.lock();
		try {
			pOperation.use(lItem);
			lItem.post();
		} finally {
			lItem.unLock();
		}
	}

	public QcCustomizationField getCustomizationField(final String pFieldName) {
		return getSession().getCustomization().getFields().getField(getTableName(), pFieldName);
	}

}
