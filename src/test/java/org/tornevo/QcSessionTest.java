/*
 * Checks QcSession itself: login checks, the execute callbacks (loggedIn after login,
 * connectedToPorject once in the project), domain listing, the project configuration snapshot,
 * version checks, permissions, field descriptions, users and saved filters. It also runs
 * QcFilterParser on text with no server involved. parameters fills QcSessionParameters without a
 * domain, and inProject runs a single callback and returns the data of its result. The expected
 * values depend on the users, groups, projects and saved filters present on the server at qc.url.
 */
package org.tornevo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;
import org.zalvador.exception.QcException;
import org.zalvador.filters.FieldFilter;
import org.zalvador.filters.QcFilterParser;
import org.zalvador.model.metadata.Domain;
import org.zalvador.model.permission.FieldDescription;
import org.zalvador.model.permission.PermissionEnum;

/**
 * The session jobs, run through QcSession against the stand-in server as users other than admin.
 */
public class QcSessionTest {

	/**
	 * No domain is set. The project name is enough, as snapshotsTheProjectConfiguration finds
	 * DEFAULT on its own.
	 */
	private static QcSessionParameters parameters(String pUser, String pPassword, String pProject) {
		QcSessionParameters lParameters = new QcSessionParameters();
		lParameters.setUrl(System.getProperty("qc.url", "http://203.0.113.8:8080/qcbin"));
		lParameters.setUserName(pUser);
		lParameters.setPassWord(pPassword);
		lParameters.setProject(pProject);
		return lParameters;
	}

	/**
	 * Runs a single callback and returns getData of its result.
	 */
	private static <D> D inProject(String pUser, String pPassword, String pProject, QcConnectionEventsImpl<D, QcException> pEvents)
			throws QcException {
		return new QcSession(parameters(pUser, pPassword, pProject), true).execute(pEvents).getData();
	}

	@Test
	public void executePairsTheResultsOfEachEvent() throws QcException {
		// Records the callbacks of the first event set, in the order they run.
		final List<String> lSteps = new ArrayList<String>();
		QcConnectionEvents<String, QcException> lFirst = new QcConnectionEvents<String, QcException>() {
			@Override
			public String loggedIn(QcLoggedSession pSession) {
				lSteps.add("logged " + pSession.getCurrentUser().getName());
				return "first logged";
			}

			@Override
			public String connectedToPorject(QcProjectConnectedSession pSession) {
				lSteps.add("project " + pSession.getCurrentProject());
				return "first in " + pSession.getCurrentProject();
			}
		};
		QcConnectionEventsImpl<String, QcException> lSecond = new QcConnectionEventsImpl<String, QcException>() {
			@Override
			public String connectedToPorject(QcProjectConnectedSession pSession) {
				return null;
			}
		};
		// execute returns one result per event set, in the order given. The login ALEX and the
		// project briut_chitum come back in the server's case, as alex and Briut_chitum.
		List<QcSessionResult<? extends String>> lResults = new ArrayList<QcSessionResult<? extends String>>(
				new QcSession(parameters("ALEX", "secret", "briut_chitum"), true).execute(lFirst, lSecond));

		Assert.assertEquals("[logged alex, project Briut_chitum]", lSteps.toString());
		Assert.assertEquals("first in Briut_chitum", lResults.get(0).getData());
		Assert.assertEquals("first logged", lResults.get(0).getLoggeddata());
		// The second set returned null from connectedToPorject and did not override loggedIn, so
		// it has no data and no logged data.
		Assert.assertFalse(lResults.get(1).hasData());
		Assert.assertNull(lResults.get(1).getLoggeddata());
	}

	@Test
	public void refusesMissingOrWrongCredentials() throws QcException {
		try {
			// The checks come in order: a null user name gives QcException, a blank password gives
			// a RuntimeException, and a wrong password gives a QcLoginException that carries the
			// user name.
			new QcSession(parameters(null, "secret", "QC11"), true).getDomains();
			Assert.fail("no user name");
		} catch (QcException e) {
			Assert.assertEquals("must have a user name", e.getMessage());
		}
		try {
			new QcSession(parameters("alex", "", "QC11"), true).getDomains();
			Assert.fail("blank password");
		} catch (RuntimeException e) {
			Assert.assertEquals("blank password", e.getMessage());
		}
		try {
			new QcSession(parameters("alex", "wrong", "QC11"), true).getDomains();
			Assert.fail("wrong password");
		} catch (QcLoginException e) {
			Assert.assertEquals("alex", e.getUserName());
		}
		// the login failure left nothing behind: the next session logs in
		Assert.assertFalse(new QcSession(parameters("alex", "secret", null), true).getDomains().isEmpty());
	}

	@Test
	public void refusesMtaOnMainThreadOnly() throws Exception {
		// The one-argument constructor is refused on a thread named main and works on a thread
		// named worker. join makes sure the worker has finished before the list is read.
		Thread.currentThread().setName("main");
		try {
			new QcSession(parameters("admin", null, null)).getDomains();
			Assert.fail("MTA on main");
		} catch (RuntimeException e) {
			Assert.assertEquals("attempted to create MTA model in main method", e.getMessage());
		}
		final List<Collection<Domain>> lDomains = new ArrayList<Collection<Domain>>();
		Thread lWorker = new Thread("worker") {
			@Override
			public void run() {
				try {
					lDomains.add(new QcSession(parameters("admin", null, null)).getDomains());
				} catch (QcException e) {
					throw new RuntimeException(e);
				}
			}
		};
		lWorker.start();
		lWorker.join();
		Assert.assertEquals(1, lDomains.size());
	}

	@Test
	public void listsDomainsAndTheirProjects() throws QcException {
		Map<String, Domain> lDomains = new java.util.HashMap<String, Domain>();
		for (Domain lDomain : new QcSession(parameters("admin", null, null), true).getDomains()) {
			lDomains.put(lDomain.getName(), lDomain);
		}
		// Project lookup ignores case, so qc11 finds QC11. Plain is found only under LAB.
		Assert.assertNotNull(lDomains.get("DEFAULT").getProject("qc11"));
		Assert.assertNotNull(lDomains.get("DEFAULT").getProject("Briut_chitum"));
		Assert.assertNotNull(lDomains.get("LAB").getProject("Plain"));
		Assert.assertNull(lDomains.get("DEFAULT").getProject("Plain"));
	}

	@Test
	public void snapshotsTheProjectConfiguration() throws QcException {
		// getProjectConfig takes a snapshot of the project without execute. Its filter keys, with
		// their trailing space, list Public before Private.
		ProjectLevelConfig lConfig = new QcSession(parameters("alex", "secret", "QC11"), true).getProjectConfig();

		Assert.assertEquals("DEFAULT", lConfig.getDomain().getName());
		Assert.assertEquals("QC11", lConfig.getProject().getName());
		Assert.assertEquals("alex", lConfig.getCurrentUser().getName());
		Assert.assertTrue(lConfig.hasField("BG_SEVERITY"));
		Assert.assertTrue(lConfig.hasUser("viewer"));
		Assert.assertTrue(lConfig.getLinkTypes().contains("Related"));
		Assert.assertTrue(lConfig.isCanMofidyBug());
		Assert.assertEquals("[[Public] , [Private] ]", lConfig.getUserFilters().keySet().toString());
	}

	@Test
	public void comparesTheServerVersion() throws QcException {
		// The server reports version 10.0. isCompatibleWith is true when the server version is at
		// least the argument: 9.2 and 10.0 give true, 11.0 gives false.
		String lResult = new QcSession(parameters("viewer", "view", null), true).execute(
				new QcConnectionEvents<String, QcException>() {
					@Override
					public String loggedIn(QcLoggedSession pSession) {
						return pSession.getVersion() + " " + pSession.getCurrentVersion() + " " + pSession.isCompatibleWith(9.2f) + " "
								+ pSession.isCompatibleWith(10.0f) + " " + pSession.isCompatibleWith(11.0f);
					}

					@Override
					public String connectedToPorject(QcProjectConnectedSession pSession) {
						return null;
					}
				}).getData();
		Assert.assertEquals("10.0 10.0 true true false", lResult);
	}

	@Test
	public void checksActionPermissionsPerGroup() throws QcException {
		// The session and its permission object answer the same. This user may add and modify bugs
		// but not delete them; admin may delete.
		String lAlex = inProject("alex", "secret", "QC11", new QcConnectionEventsImpl<String, QcException>() {
			@Override
			public String connectedToPorject(QcProjectConnectedSession pSession) throws QcException {
				return pSession.canExecuteAction(PermissionEnum.ADD_BUG) + " " + pSession.canExecuteAction(PermissionEnum.DELETE_BUG) + " "
						+ pSession.getPermission().canExecuteAction(PermissionEnum.MODIFY_BUG) + " " + pSession.getPermission().getCurrentUser().getName();
			}
		});
		Assert.assertEquals("true false true alex", lAlex);
		boolean lAdmin = inProject("admin", null, "QC11", new QcConnectionEventsImpl<Boolean, QcException>() {
			@Override
			public Boolean connectedToPorject(QcProjectConnectedSession pSession) throws QcException {
				return pSession.canExecuteAction(PermissionEnum.DELETE_BUG);
			}
		});
		Assert.assertTrue(lAdmin);
	}

	@Test
	public void describesFieldsForTheCurrentUser() throws QcException {
		String lAlex = inProject("alex", "secret", "QC11", new QcConnectionEventsImpl<String, QcException>() {
			@Override
			public String connectedToPorject(QcProjectConnectedSession pSession) throws QcException {
				// Combines the per-user description of BG_SEVERITY with its customization field.
				// An unknown field name gives an empty value list, not null.
				Map<String, FieldDescription> lFields = pSession.getFieldDescriptions(QcCustomization.TABLE_NAME.BUG);
				FieldDescription lSeverity = lFields.get("BG_SEVERITY");
				QcCustomizationField lField = pSession.getCustomization().getFields().getField(QcCustomization.TABLE_NAME.BUG, "BG_SEVERITY");
				return lSeverity.isVisible() + " " + lSeverity.isReadOnly() + " " + lSeverity.isModifiableByOwnerOnly() + " "
						+ lSeverity.getOptions().size() + " " + lField.getUserLabel() + " " + lField.getType() + " " + lField.isRequired() + " "
						+ lFields.get("BG_SUMMARY").isModifiableByOwnerOnly() + " " + pSession.getValueList("BG_STATUS").contains("Open") + " "
						+ pSession.getValueList("NO_SUCH_FIELD").isEmpty() + " " + pSession.getLinkTypes().contains("Related");
			}
		});
		Assert.assertEquals("true false true 5 Severity LookupList true false true true true", lAlex);
		// The same field is read-only for the viewer user.
		boolean lViewerReadOnly = inProject("viewer", "view", "QC11", new QcConnectionEventsImpl<Boolean, QcException>() {
			@Override
			public Boolean connectedToPorject(QcProjectConnectedSession pSession) throws QcException {
				return pSession.getFieldDescriptions(QcCustomization.TABLE_NAME.BUG).get("BG_SEVERITY").isReadOnly();
			}
		});
		Assert.assertTrue(lViewerReadOnly);
	}

	@Test
	public void listsUsersAndGroups() throws QcException {
		String lResult = inProject("alex", "secret", "QC11", new QcConnectionEventsImpl<String, QcException>() {
			@Override
			public String connectedToPorject(QcProjectConnectedSession pSession) throws QcException {
				// getGroupsOfUser throws for an unknown user, while getUser returns null, which
				// prints as "null". userExistsInSite ignores case, so VIEWER is found.
				QcCustomizationUsers lUsers = pSession.getCustomization().getCustomizationUsers();
				try {
					lUsers.getGroupsOfUser("nobody");
					Assert.fail("unknown user");
				} catch (QcException e) {
					Assert.assertEquals("The user [nobody] doesn't exist", e.getMessage());
				}
				return pSession.getUserList().contains("viewer") + " " + pSession.getUsers().size() + " " + pSession.getUser().getName() + " "
						+ pSession.getUser("nobody") + " " + lUsers.getGroupsOfUser("alex").iterator().next().getGroupName() + " "
						+ lUsers.userExistsInSite("VIEWER");
			}
		});
		Assert.assertEquals("true 3 alex null Developer true", lResult);
	}

	@Test
	public void decodesSavedFiltersPublicThenPrivate() throws QcException {
		// The map is keyed by visibility label, then by filter name, and holds the decoded
		// FieldFilters.
		Map<String, Map<String, List<FieldFilter>>> lFilters = inProject("admin", null, "QC11",
				new QcConnectionEventsImpl<Map<String, Map<String, List<FieldFilter>>>, QcException>() {
					@Override
					public Map<String, Map<String, List<FieldFilter>>> connectedToPorject(QcProjectConnectedSession pSession) throws QcException {
						return pSession.getUserFilters();
					}
				});
		FieldFilter lOpen = lFilters.get("[Public] ").get("Open bugs").get(0);
		Assert.assertEquals("BG_STATUS New Or Open", lOpen.getFieldName() + " " + lOpen.getFilterValue());
		Assert.assertTrue(lFilters.get("[Private] ").containsKey("My bugs"));
	}

	@Test
	public void decodesViewTextWithLengthPrefixesAndSorts() {
		// Only the [Filter] and [Sort] sections are decoded; [Other] is skipped. The length prefix
		// of LogicalFilter lets the value hold a comma and a closing brace that would otherwise
		// end the entry.
		List<FieldFilter> lFilters = QcFilterParser.decodeFilter("[Filter]{TableName:BUG,ColumnName:BG_STATUS,LogicalFilter:\\00000011\\\"a, b}\" Or Closed}\n"
				+ "[Sort]{TableName:BUG,ColumnName:BG_SUMMARY,Direction:DESC}[Other]{x:y}");
		Assert.assertEquals(2, lFilters.size());
		Assert.assertEquals("\"a, b}\" Or Closed", lFilters.get(0).getFilterValue());
		Assert.assertFalse(lFilters.get(0).isSorted());
		Assert.assertEquals("BG_SUMMARY", lFilters.get(1).getFieldName());
		// A sort entry has no value, and DESC reads as not ascending.
		Assert.assertTrue(lFilters.get(1).isSorted() && !lFilters.get(1).isAscending() && !lFilters.get(1).hasValue());
		// Both null and text without any section decode to an empty list.
		Assert.assertTrue(QcFilterParser.decodeFilter(null).isEmpty());
		Assert.assertTrue(QcFilterParser.decodeFilter("no view here").isEmpty());
	}
}
