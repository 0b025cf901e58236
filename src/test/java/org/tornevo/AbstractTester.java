/*
 * Base for tests against a live server. Subclasses pass connection callbacks to testImpl, which
 * opens a session with fixed parameters, and use the helpers to create bugs and temporary files
 * inside those callbacks. Each bug helper fills a new bug from the session's bug factory and saves
 * it through a client before returning it.
 */
package org.tornevo;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;

import org.zalvador.clients.BugClient;
import org.zalvador.exception.QcException;

public abstract class AbstractTester {

	protected final QcSessionParameters credentinals = new QcSessionParameters();

	protected QcBug createNewBug(final QcProjectConnectedSession connection) throws QcException {
		QcBugFactory bugFactory = connection.getBugFactory();
		BugClient bugClient = new BugClient(connection);

		QcBug lBug = bugFactory.create();

		lBug.setDescription("Alex created me");
		lBug.set("BG_SEVERITY", "1-Low");

		lBug.setSummary("A bug created for a Unit Test by Alex");
		lBug.setDetectedBy("admin");
		lBug.setStatus("New");
		lBug.setDetectionDate(new Date());
		lBug.setPriority("1-Low");

		bugClient.save(lBug);
		return lBug;
	}

	protected QcBug createNewBug2(final QcProjectConnectedSession connection) throws QcException {
		QcBugFactory bugFactory = connection.getBugFactory();
		BugClient bugClient = new BugClient(connection);

		QcBug lBug = bugFactory.create();

		lBug.setSummary("Defect from Alex");
		lBug.setDescription("My Description");
		lBug.setDetectionDate(new Date());
		// Uses the first severity value the client reports for the field, so the test does not
		// depend on a particular severity list.
		lBug.set("BG_SEVERITY", bugClient.getSeverities("BG_SEVERITY")[0]);

		lBug.setDetectedBy("admin");
		lBug.setProject("QC11");

		bugClient.save(lBug);
		return lBug;
	}

	protected File createTempFile() {
		try {
			File lFile = File.createTempFile("qcTestFile", ".txt");
			PrintWriter lOut = new PrintWriter(lFile);
			try {
				lOut.print("Sample test file");
			} finally {
				lOut.flush();
				lOut.close();
			}
			// The file is written and closed before deleteOnExit, so it has its content when
			// returned and is removed when the JVM exits.
			lFile.deleteOnExit();
			return lFile;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected <D, E extends Exception> QcSessionResult<? extends D> testImpl(final QcConnectionEventsImpl<? extends D, E> connectionEventsImpl)
			throws Exception {
		// The server URL can be overridden with the qc.url system property.
		credentinals.setUrl(System.getProperty("qc.url", "http://203.0.113.8:8080/qcbin"));
		credentinals.setUserName("admin");
		credentinals.setPassWord(null);
		credentinals.setProject(getProject());
		credentinals.setDomain("DEFAULT");
		QcSession session = new QcSession(credentinals, true);
		return session.execute(connectionEventsImpl);
	}

	protected String getProject() {
		return "QC11";
	}
}
