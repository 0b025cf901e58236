/*
 * Looks up release cycles through the session's cycle factory and wraps COM failures in
 * QcException. A cycle is found by name only inside a release that is first resolved by name.
 */
package org.zalvador.clients;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComFailException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.tornevo.QcCycle;
import org.tornevo.QcCycleFactory;
import org.tornevo.QcFilter;
import org.tornevo.QcProjectConnectedSession;
import org.tornevo.QcRelease;
import org.zalvador.IQcConnection;
import org.zalvador.exception.QcException;
import org.zalvador.model.permission.FieldDescription;
import org.zalvador.model.release.ReleaseCycle;

public class CycleClient extends AbstractClient
{

	
	private ActiveXComponent cycleFactory;
	private QcCycleFactory qcCycleFactory;
	
	/**
	 * This constructor leaves qcCycleFactory null, so both cycle lookups need the session
	 * constructor.
	 */
	CycleClient( IQcConnection pConnection )
	{
		super( pConnection );
	}

	public CycleClient( QcProjectConnectedSession pConnection )
	{
		super(pConnection);
		qcCycleFactory = pConnection.getCycleFactory();
	}

	@Override
	public Map<String, FieldDescription> getFieldDescriptions() throws QcException
	{
		return connection.getFieldDescriptionClient().getFieldDescriptions(ReleaseCycle.class);
	}
	
	public QcCycle getReleaseCycle( String pName, String pReleaseName ) throws QcException
	{
		try
		{
			// A missing parent release gives null instead of an exception, and no cycle filter is
			// built.
			QcRelease lParentRelease = connectedSession.getReleaseClient().getRelease( pReleaseName );
			if( lParentRelease == null )
			{
				return null;
			}

			QcFilter<Integer, QcCycle> lFilter = qcCycleFactory.getFilter();
			lFilter.addFilter( "RCYC_NAME", getEncodedString( pName ) );
			// Filtering on the parent id keeps same-named cycles of other releases out of the
			// result.
			lFilter.addFilter( "RCYC_PARENT_ID", String.valueOf( lParentRelease.getId() ) );

			// Return the first matching cycle
			for( QcCycle qcCycle : lFilter )
			{
				// The first match is returned; an empty filter ends the loop and null is returned.
				return qcCycle;
			}
		}
		catch( ComFailException e )
		{
			throw new QcException( e );
		}
		return null;
	}
	
	public Collection<QcCycle> getReleaseCycles() throws QcException
	{
		try
		{
			Collection<QcCycle> lReleaseCycles = new ArrayList<>();
			for( QcCycle lCycle : qcCycleFactory )
			{
				lReleaseCycles.add(lCycle );
			}
			return lReleaseCycles;
		}
		catch( ComFailException e )
		{
			throw new QcException( e );
		}
	}
}
