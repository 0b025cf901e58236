package org.zalvador.dcom;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Variant;

/**
 * Iterates the items of a COM factory, as listed by an unfiltered NewList.
 */
public class FactoryList extends ComList
{
	public FactoryList( ActiveXComponent pFactory )
	{
		super( pFactory.invokeGetComponent( "NewList", new Variant( "" ) ) );
	}
}
