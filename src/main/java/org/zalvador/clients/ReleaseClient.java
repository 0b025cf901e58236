package org.zalvador.clients;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.tornevo.QcCustomization;
import org.tornevo.QcFilter;
import org.tornevo.QcProjectConnectedSession;
import org.tornevo.QcRelease;
import org.tornevo.QcReleaseFolder;
import org.zalvador.exception.QcException;
import org.zalvador.model.permission.FieldDescription;

/**
 * Client for the releases and release folders of the connected project.
 */
public class ReleaseClient extends AbstractClient
{

	public ReleaseClient( QcProjectConnectedSession pConnection )
	{
		super( pConnection );
	}

	@Override
	public Map<String, FieldDescription> getFieldDescriptions() throws QcException
	{
		return connectedSession.getFieldDescriptions( QcCustomization.TABLE_NAME.RELEASES );
	}

	/**
	 * All releases of the project, in the server's order.
	 */
	public List<QcRelease> getReleases()
	{
		List<QcRelease> lReleases = new ArrayList<QcRelease>();
		for( QcRelease lRelease : connectedSession.getReleaseFactory() )
		{
			lReleases.add( lRelease );
		}
		return lReleases;
	}

	/**
	 * All release folders of the project, in the server's order.
	 */
	public List<QcReleaseFolder> getReleaseFolders()
	{
		List<QcReleaseFolder> lFolders = new ArrayList<QcReleaseFolder>();
		for( QcReleaseFolder lFolder : connectedSession.getRelaseFolderFactory() )
		{
			lFolders.add( lFolder );
		}
		return lFolders;
	}

	/**
	 * Returns the first release with this name, or null when there is none. The name passes
	 * through getEncodedString before filtering.
	 */
	public QcRelease getRelease( String pName )
	{
		QcFilter<Integer, QcRelease> lFilter = connectedSession.getReleaseFactory().getFilter();
		lFilter.addFilter( "REL_NAME", getEncodedString( pName ) );
		for( QcRelease lRelease : lFilter )
		{
			return lRelease;
		}
		return null;
	}
}
