package org.zalvador.dcom;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Variant;

import java.util.Iterator;

/**
 * Iterates a COM collection through its Count and 1-based Item members. The size is read once, at
 * construction.
 */
public class ComList implements Iterable<ActiveXComponent>
{
	private final ActiveXComponent collection;
	private final int size;

	public ComList( ActiveXComponent pCollection )
	{
		this.collection = pCollection;
		this.size = pCollection.getPropertyAsInt( "Count" );
	}

	public int size()
	{
		return size;
	}

	@Override
	public Iterator<ActiveXComponent> iterator()
	{
		return new Iterator<ActiveXComponent>()
		{
			private int index = 1;

			@Override
			public boolean hasNext()
			{
				return index <= size;
			}

			@Override
			public ActiveXComponent next()
			{
				return collection.invokeGetComponent( "Item", new Variant( index++ ) );
			}
		};
	}
}
