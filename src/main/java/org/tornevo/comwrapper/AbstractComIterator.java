/*
 * Iterates a COM collection through an ObjectWrapper. The constructor reads the count property
 * once. Each next() invokes the item method with a 1-based index and passes the result to the
 * subclass's convert. The property and method names default to Count and Item.
 */
package org.tornevo.comwrapper;

import java.util.Iterator;

public abstract class AbstractComIterator<T> implements Iterator<T> 
{

    protected final String fieldSizeName;
    protected final String fieldItemName;
    protected final ObjectWrapper objectWrapper;
    /**
     * Indices start at 1, and hasNext stays true while internalIndex <= size, so a count of 3
     * yields indices 1, 2 and 3.
     */
    protected int internalIndex = 1;
    /**
     * Fixed by the constructor's call to getSize, so later changes in the collection's count are
     * not seen by hasNext.
     */
    private final int size;

    public AbstractComIterator(final ObjectWrapper collection){
    	this(collection, "Item", "Count");
    }

    public AbstractComIterator(final ObjectWrapper collection, final String fieldItemName, String fieldSizeName){
    	this.objectWrapper = collection;
    	this.fieldSizeName = fieldSizeName;
    	this.fieldItemName = fieldItemName;
        this.size = getSize();
    }

    public boolean hasNext() {
        if (internalIndex <= size) {
            return true;
        } 
        return false;
    }

    public int getSize() {        
        // The count must convert to an Integer; a count that converts to any other type throws
        // ClassCastException here.
        return ((Integer)objectWrapper.get(fieldSizeName).getValue()).intValue();
    }
    
	public T next() {
    	return convert(findItem(internalIndex++));
	}

    abstract protected T convert(ObjectWrapper item);
    
	protected ObjectWrapper findItem(int index) 
	{
        return (ObjectWrapper) objectWrapper.invoke(fieldItemName, index).getValue();
    }

    public void remove() {
        throw new UnsupportedOperationException("no remove in com");    
    }

}
