package org.zalvador.clients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.tornevo.QcCustomizationUser;
import org.tornevo.QcProjectConnectedSession;
import org.zalvador.exception.QcException;
import org.zalvador.filters.FieldFilter;
import org.zalvador.model.user.Group;

/**
 * Client for the users of the connected project, their groups and their saved filters.
 */
public class UserClient
{
	private final QcProjectConnectedSession connectedSession;

	public UserClient( QcProjectConnectedSession pConnection )
	{
		this.connectedSession = pConnection;
	}

	/**
	 * The customization users of the project.
	 */
	public List<QcCustomizationUser> getUsers()
	{
		List<QcCustomizationUser> lUsers = new ArrayList<QcCustomizationUser>();
		for( QcCustomizationUser lUser : connectedSession.getCustomization().getCustomizationUsers() )
		{
			lUsers.add( lUser );
		}
		return lUsers;
	}

	/**
	 * Whether the user exists in the site.
	 */
	public boolean isExistingUser( String pUserName )
	{
		return connectedSession.getCustomization().getCustomizationUsers().userExistsInSite( pUserName );
	}

	/**
	 * @throws QcException when the user doesn't exist
	 */
	public Collection<Group> getGroupsOfUser( String pUserName ) throws QcException
	{
		return connectedSession.getCustomization().getCustomizationUsers().getGroupsOfUser( pUserName );
	}

	/**
	 * The user names of the project.
	 */
	public List<String> getUsersOfProject()
	{
		return connectedSession.getUserList();
	}

	/**
	 * Returns null for an unknown user name.
	 */
	public QcCustomizationUser getUser( String pUserName ) throws QcException
	{
		return connectedSession.getUser( pUserName );
	}

	public Map<String, Map<String, List<FieldFilter>>> getUserFilters() throws QcException
	{
		return connectedSession.getUserFilters();
	}
}
