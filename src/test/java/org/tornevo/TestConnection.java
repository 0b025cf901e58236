/*
 * Logs into a QC server and checks the session through the callbacks this class implements. login
 * fills the shared credentinals field, then hands this object to QcSession.execute as the event
 * handler, so the assertions live in loggedIn and connectedToPorject rather than in login itself.
 * loggedIn compares the reported user with the configured user name. connectedToPorject reads the
 * first attachment of one fixed bug and saves it. createTempFile is a static helper that writes a
 * small text file for attachment tests.
 */
package org.tornevo;

import java.io.File;
import java.io.PrintWriter;
import java.net.URL;

import junit.framework.Assert;

import org.tornevo.comwrapper.VarWrapper;
import org.junit.Test;
import org.zalvador.exception.QcException;
import org.zalvador.model.permission.PermissionEnum;

/**
 * The class serves as its own session callback: login passes this to QcSession.execute.
 */
public class TestConnection implements QcConnectionEvents<Object, QcException> {

	/**
	 * login fills these parameters, and loggedIn and connectedToPorject1 read them back to compare
	 * with what the session reports.
	 */
	final QcSessionParameters credentinals = new QcSessionParameters();

	/**
	 * Any checked exception is wrapped in a RuntimeException, so callers declare nothing. The file
	 * is marked for deletion when the JVM exits normally.
	 */
	public static File createTempFile() {
		try {
			File lFile = File.createTempFile("qcTestFile", ".txt");
			PrintWriter lOut = new PrintWriter(lFile);
			// The inner finally closes the writer even if print throws, so the file handle is
			// released before the outer catch wraps the error.
			try {
				lOut.print("Sample test file");
			} finally {
				lOut.flush();
				lOut.close();
			}
			lFile.deleteOnExit();
			return lFile;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void login() throws QcException {

		// Setting the qc.url system property replaces the default server URL without any change to
		// the code.
		credentinals.setUrl(System.getProperty("qc.url", "http://203.0.113.8:8080/qcbin"));
		credentinals.setUserName("admin");
		credentinals.setPassWord(null);
		credentinals.setProject("QC11");

		QcSession session = new QcSession(credentinals, true);
		// Passing this makes the session use this object's loggedIn and connectedToPorject methods
		// as its callbacks.
		session.execute(this);
	}

	@Override
	public QcSessionResult<Object> loggedIn(QcLoggedSession context) throws QcException {

		// The logged-in user reported by the session must equal the configured user name.
		Assert.assertEquals(credentinals.getUserName(), context.getCurrentUser().getName());
		// An empty version string or an empty domain list fails the test.
		Assert.assertTrue(context.getVersion().length() > 0);
		Assert.assertTrue(context.getDomainList().size() > 0);

		return QcSessionResult.getInstance();
	}

	@Override
	public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession context) throws QcException {

		QcBugFactory bugFactory = context.getBugFactory();
		// Bug 3181 must exist and have at least one attachment. Otherwise iterator().next() throws
		// NoSuchElementException.
		QcBug qcBug = bugFactory.getItem(3181);

		QcAttachmentFactory attachments = qcBug.getAttachments();
		QcAttachment next = attachments.iterator().next();
		// The returned map is not used, so only an exception from this call would fail the test.
		attachments.getAttachmentMap();
		
		// The attachment is saved without any change having been made to it.
		next.save();

		return QcSessionResult.getInstance();
	}
	
	/**
	 * This is neither an override nor a test, so it runs only if called explicitly. It depends on
	 * bugs 3181, 3183 and 3633 existing.
	 */
	public void connectedToPorject1(QcProjectConnectedSession context) throws QcException {

		QcBugFactory bugFactory = context.getBugFactory();
		QcBug bugWithHistory = bugFactory.getItem(3183);
		QcHistory bugHistory = bugWithHistory.getHistory();
		QcFilter<String, QcHistoryRecord> filter = bugHistory.getFilter();
		// The results of getOrder and getCaseSensitive are not used, and the loop below iterates
		// the filter itself as an Iterable.
		filter.getOrder("BG_BUG_ID");
		filter.getCaseSensitive("BG_BUG_ID");
		Iterable<QcHistoryRecord> results  = filter;
		for (QcHistoryRecord qcHistoryRecord : results) {
			Assert.assertNotNull(qcHistoryRecord);
		}
		
		// The second pass walks the history object directly, without going through the filter.
		for (QcHistoryRecord qcHistoryRecord : bugHistory) {
			Assert.assertNotNull(qcHistoryRecord);
		}

		// login never sets a domain, so this compares the current domain with whatever the
		// parameters object holds for it.
		Assert.assertEquals(credentinals.getDomain(), context.getCurrentDomain());
		Assert.assertEquals(credentinals.getProject(), context.getCurrentProject());
		Assert.assertNotNull(context.getBugFactory());
		Assert.assertNotNull(context.getPermission());
		Assert.assertTrue(context.getPermission().canExecuteAction(PermissionEnum.ADD_BUG));
		// The configured user is expected to be allowed to add bugs but not to delete them.
		Assert.assertFalse(context.getPermission().canExecuteAction(PermissionEnum.DELETE_BUG));

		QcHistory lHistory = bugWithHistory.getHistory();

		QcCustomizationFields customizationFields = context.getCustomization().getFields();
		Assert.assertNotNull(context.getFieldDescriptions(QcCustomization.TABLE_NAME.BUG));
		Assert.assertTrue(customizationFields.isFieldExists(QcCustomization.TABLE_NAME.BUG, "BG_STATUS"));
		Assert.assertNotNull(customizationFields.getField(QcCustomization.TABLE_NAME.BUG, "BG_STATUS"));
		Assert.assertTrue(customizationFields.getField(QcCustomization.TABLE_NAME.BUG, "BG_STATUS").getValueList()
				.size() > 0);

		Assert.assertTrue(context.getCustomization().getCustomizationUsers().getGroupsOfUser().size() > 0);

		Assert.assertNotNull(context.getCycleFactory());

		QcBug bug = bugFactory.create();
		Assert.assertNotNull(bug);
		QcBug qcBug = bugFactory.getItem(3181);

		String[] comments = qcBug.getComments().toArray();
		Assert.assertNotNull(comments);

		qcBug.getComments().addComment("\u00f9\u00ec\u00e5\u00ed \u00e1\u00e3\u00e9\u00f7\u00e4");

		QcAttachment attachment = qcBug.getAttachments().create();
		// The URL constructor throws a checked exception and the method declares only QcException,
		// so any exception here is rethrown as a RuntimeException.
		try {
			attachment.setFileName(new URL("http://www.ynet.co.il"));
			attachment.save();
			attachment.post();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		Assert.assertTrue(context.canExecuteAction(PermissionEnum.ADD_BUG));

		Assert.assertNotNull(qcBug);
		Assert.assertTrue(qcBug.hasAttachments());
		Assert.assertNotNull(qcBug.getId());

		// Every field value handed to the callback must be non-null, and each column name and
		// value is printed to standard output.
		qcBug.processFields(new AbstractQcItem.FieldProcssor<AbstractQcItem>() {
			@Override
			public void value(AbstractQcItem item, QcCustomizationField field, VarWrapper v) {
				Assert.assertNotNull(v);
				System.out.println(field.getColumnName() + ": " + v.getValue());
			}
		}, false);

		QcBug historyBug = bugFactory.getItem(3633);
		QcHistory history = historyBug.getHistory();
		for (QcHistoryRecord qcHistoryRecord : history) {
			Assert.assertNotNull(qcHistoryRecord);
		}

		// Bug 3181 is posted only after the comment, attachment and field checks above have
		// passed.
		qcBug.post();

	}

}
