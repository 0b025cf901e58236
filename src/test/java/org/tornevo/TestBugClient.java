/*
 * Integration tests for bug access that run against a live project session. Each test passes a
 * QcConnectionEventsImpl callback to testImpl, which supplies the QcProjectConnectedSession to
 * connectedToPorject. The callback builds a BugClient or uses the session's bug factory, then
 * asserts on or logs what comes back. Most callbacks return QcSessionResult.getInstance(), while
 * testShowManyBugs returns null. showBugs is the shared logging helper for bug lists.
 */
package org.tornevo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.junit.Assert;
import org.junit.Test;
import org.zalvador.clients.BugClient;
import org.zalvador.exception.QcException;
import org.zalvador.filters.FieldFilter;
import org.zalvador.utils.LoggerFactory;

public class TestBugClient extends AbstractTester {

	private static final Log log = LoggerFactory.getLog(TestBugClient.class);

	@Test
	public void attachements() throws Exception {

		log.info("Testing Bug attachments");

		testImpl(new QcConnectionEventsImpl<Object, IOException>() {
			@Override
			public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession qcProjectConnectedSession)
					throws QcException, IOException {
				BugClient lClient = new BugClient(qcProjectConnectedSession);

				QcBug lBug = createNewBug(qcProjectConnectedSession);
				Collection<QcAttachment> lAttList = lClient.getAttachmentsOfBug(lBug.getId());
				File createTempFile = createTempFile();
				QcAttachment lAtt = lBug.getAttachments().create(createTempFile);
				lAtt.setDescription("Temporary file");
				Collection<File> lList = new ArrayList<File>();
				lList.add(createTempFile);

				log.info("Adding new attachment...");
				lClient.addAttachmentsToBug(lBug.getId(), lList, true);

				// The count is read back from the server after each add instead of using any
				// earlier list.
				lAttList = new ArrayList<QcAttachment>(lClient.getAttachmentsOfBug(lBug.getId().intValue()));
				Assert.assertTrue(lAttList.size() == 1);
				log.info("Updating attachment...");

				lClient.addAttachmentsToBug(lBug.getId(), lList, true);

				lAttList = lClient.getAttachmentsOfBug(lBug.getId());
				Assert.assertTrue(lAttList.size() == 1);

				log.info("Adding new attachment...");

				lAttList = new ArrayList<QcAttachment>();

				File t = createTempFile();
				lAtt = lBug.getAttachments().create(t);
				lAtt.setDescription("Temporary file");
				lAttList.add(lAtt);

				// Passing false here is what the test expects to append rather than keep a single
				// attachment, so the next assertion looks for 2.
				lClient.addAttachmentsToBug(lBug.getId(), Collections.singleton(t), false);

				lAttList = lClient.getAttachmentsOfBug(lBug.getId());
				Assert.assertTrue(lAttList.size() == 2);

				return QcSessionResult.getInstance();
			}
		});
	}

	@Test
	public void testProjets() throws QcException, Exception {

		log.info("Test save Bug");
		testImpl(new QcConnectionEventsImpl<Object, Exception>() {
			@Override
			public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession qcProjectConnectedSession)
					throws QcException {
				QcBugFactory bugFactory = qcProjectConnectedSession.getBugFactory();

				QcCustomizationField customizationField = bugFactory.getCustomizationField("BG_PROJECT");

				Collection<String> valueList = customizationField.getValueList();
				log.debug(valueList);

				return QcSessionResult.getInstance();
			}
		});
	}

	@Test
	public void testShowBugs() throws QcException, Exception {

		log.info("Test Bugs");
		testImpl(new QcConnectionEventsImpl<Object, Exception>() {
			@Override
			public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession qcProjectConnectedSession)
					throws QcException {

				BugClient bugClient = new BugClient(qcProjectConnectedSession);
				Collection<QcBug> lBugs = bugClient.getBugs();
				Assert.assertNotNull(lBugs);
				// The project must already hold at least one bug for this test to pass.
				Assert.assertFalse(lBugs.isEmpty());

				showBugs(lBugs);

				return QcSessionResult.getInstance();
			}
		});
	}

	@Test
	public void testShowManyBugs() throws QcException, Exception {

		log.info("Test Bugs");
		testImpl(new QcConnectionEventsImpl<Object, Exception>() {
			@Override
			public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession qcProjectConnectedSession)
					throws QcException {
				// This asks for bug ids 1 and 2, and the test expects both to exist so exactly 2
				// items come back.
				Collection<Integer> c = new ArrayList<Integer>();
				c.add(1);
				c.add(2);
				Collection<QcBug> items = qcProjectConnectedSession.getBugFactory().getItems(c);
				Assert.assertNotNull(items);
				Assert.assertFalse(items.isEmpty());
				Assert.assertEquals(2, items.size());
				showBugs(items);
				return null;
			}

		});
	}

	@Test
	public void tesBugsWithFilter() throws QcException, Exception {

		log.info("Test Bugs");
		testImpl(new QcConnectionEventsImpl<Object, Exception>() {
			@Override
			public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession qcProjectConnectedSession)
					throws QcException {
				BugClient bugClient = new BugClient(qcProjectConnectedSession);
				// Bug 1 must be Closed and the filters must match it, with "[CurrentUser]" passed
				// through as a literal value. Otherwise no bug is returned and the non-empty
				// assertion fails.
				Collection<FieldFilter> lFilters = new ArrayList<FieldFilter>();
				lFilters.add(new FieldFilter("BG_BUG_ID", "1"));
				lFilters.add(new FieldFilter("BG_STATUS", "Closed"));
				lFilters.add(new FieldFilter("BG_DETECTED_BY", "[CurrentUser]"));

				Collection<QcBug> lBugs = bugClient.getBugs(lFilters);
				Assert.assertNotNull(lBugs);
				Assert.assertFalse(lBugs.isEmpty());
				showBugs(lBugs);
				return QcSessionResult.getInstance();
			}
		});
	}

	public void templateMethod() throws QcException, Exception {
		testImpl(new QcConnectionEventsImpl<Object, Exception>() {
			@Override
			public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession qcProjectConnectedSession)
					throws QcException {
				BugClient bugClient = new BugClient(qcProjectConnectedSession);
				return QcSessionResult.getInstance();
			}
		});
	}

	@Test
	public void severities() throws QcException, Exception {
		testImpl(new QcConnectionEventsImpl<Object, Exception>() {
			@Override
			public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession qcProjectConnectedSession)
					throws QcException {
				BugClient bugClient = new BugClient(qcProjectConnectedSession);
				String[] lSeverities = bugClient.getSeverities();
				Assert.assertFalse(lSeverities.length == 0);
				StringBuilder lStr = new StringBuilder();
				// The separator starts empty and becomes a comma after the first item, so
				// ["Low","High"] is logged as "Low,High".
				String lSep = "";
				for (String lSev : lSeverities) {
					lStr.append(lSep);
					lStr.append(lSev);
					lSep = ",";
				}
				log.info("Severities: " + lStr);
				return QcSessionResult.getInstance();
			}
		});
	}

	@Test
	public void testLinkDirection() throws QcException, Exception {
		testImpl(new QcConnectionEventsImpl<Object, Exception>() {
			@Override
			public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession qcProjectConnectedSession)
					throws QcException, Exception {
				BugClient bugClient = new BugClient(qcProjectConnectedSession);

				Collection<QcLink> lLinks = bugClient.getLinks(1);
				StringBuilder lStr = new StringBuilder("Bug #1");
				// A TreeSet removes duplicates and sorts the ids, so targets 5, 3 and 5 are
				// visited as 3 and then 5.
				Set<Integer> lSet = new TreeSet<Integer>();
				for (QcLink lLink : lLinks) {
					lStr.append("\n\t* Source=" + lLink.getSource() + " / Target=" + lLink.getTarget());
					lSet.add(lLink.getTarget().getId());
				}
				log.info(lStr);
				for (int lId : lSet) {
					lLinks = bugClient.getLinks(lId);
					lStr = new StringBuilder("Bug #" + lId);
					for (QcLink lLink : lLinks) {
						lStr.append("\n\t* Source=" + lLink.getSource() + " / Target=" + lLink.getTarget());
						Integer id = lLink.getTarget().getId();
						Assert.assertNotNull(id);
					}
					log.info(lStr);
				}
				return QcSessionResult.getInstance();
			}
		});
	}

	public void showBugs(Collection<QcBug> pBugs) {
		log.info(pBugs.size() + " Bugs found");
		// The per-bug lines are built only when debug logging is on, which avoids calling
		// getSummary for each bug otherwise.
		if (log.isDebugEnabled()) {
			for (QcBug lBug : pBugs) {
				log.debug("[" + lBug.getId() + "] " + lBug.getSummary());
			}
		}
	}

}
