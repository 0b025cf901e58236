/*
 * Runs the bug client against a live QC server, one project session per test. inProject fills
 * QcSessionParameters, calls QcSession.execute with a callback that only overrides
 * connectedToPorject, and hands the Job the connected session and a new BugClient on it. Most
 * tests first create their own bugs with newBug and their own files with file, then check the
 * client against them. Some assertions still rely on data already on the server, such as bug 1,
 * the status and priority lists, and the releases R1 and R2. The server URL comes from the qc.url
 * system property, or a fixed address when it is unset.
 */
package org.tornevo;

import com.jacob.com.ComFailException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;
import org.tornevo.comwrapper.VarWrapper;
import org.zalvador.clients.AbstractClient;
import org.zalvador.clients.BugClient;
import org.zalvador.exception.PermissionException;
import org.zalvador.exception.QcException;
import org.zalvador.filters.FieldFilter;
import org.zalvador.model.history.HistoryEntry;
import org.zalvador.model.metadata.Attachment;
import org.zalvador.model.permission.FieldDescription;
import org.zalvador.model.permission.FieldOption;
import org.zalvador.model.user.User;

/**
 * The bug jobs, each on bugs and files the test makes itself, through QcSession and BugClient.
 */
public class BugJobsTest {

	/**
	 * The body of one test, run inside a connected project session; it is declared to throw
	 * Exception so that test bodies need no try blocks of their own.
	 */
	private interface Job {
		void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception;
	}

	/**
	 * Every session here is built with the extra true argument; QcSessionTest shows the
	 * one-argument constructor refused on a thread named main.
	 */
	private void inProject(String pUser, String pPassword, String pDomain, String pProject, final Job pJob) throws Exception {
		QcSessionParameters lParameters = new QcSessionParameters();
		lParameters.setUrl(System.getProperty("qc.url", "http://203.0.113.8:8080/qcbin"));
		lParameters.setUserName(pUser);
		lParameters.setPassWord(pPassword);
		lParameters.setDomain(pDomain);
		lParameters.setProject(pProject);
		// The callback's return value is discarded, so a job reports only through its assertions.
		new QcSession(lParameters, true).execute(new QcConnectionEventsImpl<Object, Exception>() {
			@Override
			public Object connectedToPorject(QcProjectConnectedSession pSession) throws Exception {
				pJob.run(pSession, new BugClient(pSession));
				return null;
			}
		});
	}

	/**
	 * Shortcut for the admin login, with a null password, on DEFAULT/QC11, which most tests use.
	 */
	private void inQc11(Job pJob) throws Exception {
		inProject("admin", null, "DEFAULT", "QC11", pJob);
	}

	/**
	 * Creates and saves a minimal bug with status New and the current user as detector. The
	 * returned bug is still locked after save, as the first test asserts before it calls unLock.
	 */
	private static QcBug newBug(QcProjectConnectedSession pSession, String pSummary, String pDescription) throws QcException {
		QcBug lBug = pSession.getBugFactory().create();
		lBug.setSummary(pSummary);
		lBug.setDescription(pDescription);
		lBug.setStatus("New");
		lBug.setDetectedBy(pSession.getCurrentUser().getName());
		new BugClient(pSession).save(lBug);
		return lBug;
	}

	/**
	 * Writes the text with FileWriter and closes it before returning, so an upload sees the whole
	 * content. Parent directories are created as needed, and the file is marked for deletion when
	 * the JVM exits.
	 */
	private static File file(File pDir, String pName, String pText) throws IOException {
		pDir.mkdirs();
		File lFile = new File(pDir, pName);
		FileWriter lOut = new FileWriter(lFile);
		lOut.write(pText);
		lOut.close();
		lFile.deleteOnExit();
		return lFile;
	}

	/**
	 * Reads one byte at a time and casts each byte to a char, so the text round-trips only when it
	 * is single-byte; for example, "two!" gives 4 bytes and 4 chars. The stream is closed before
	 * returning.
	 */
	private static String read(InputStream pIn) throws IOException {
		StringBuilder lText = new StringBuilder();
		for (int c = pIn.read(); c != -1; c = pIn.read()) {
			lText.append((char) c);
		}
		pIn.close();
		return lText.toString();
	}

	@Test
	public void createsReadsAndDatesOwnBugs() throws Exception {
		inQc11(new Job() {
			public void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception {
				QcBug lDraft = pSession.getBugFactory().create();
				// A draft has no id yet, but it must still hash and equal itself, so it can be
				// found in a HashSet.
				Assert.assertTrue("a new item, no id yet", new HashSet<QcBug>(Arrays.asList(lDraft)).contains(lDraft));
				QcBug lBug = newBug(pSession, "Own bug to read", "read me");
				int lId = lBug.getId();
				Assert.assertTrue(lBug.isLocked());
				lBug.unLock();
				Assert.assertFalse(lBug.isLocked());
				Assert.assertEquals("Own bug to read", pClient.getBug(lId).getSummary());
				Assert.assertTrue(pClient.isExistingBug(lId) && pClient.isExistingBug2(lId));
				// Fetches two ids in one call: bug 1, which must already exist on the server, and
				// the new bug.
				Assert.assertEquals(2, pSession.getBugFactory().getItems(Arrays.asList(1, lId)).size());
				Assert.assertNotNull(pClient.getLastModificationDate(lId));

				// Id 99999 is assumed unknown. isExistingBug, isExistingBug2 and getBug(id, false)
				// answer false or null, while getLastModificationDate throws a QcException.
				Assert.assertFalse(pClient.isExistingBug(99999) || pClient.isExistingBug2(99999));
				Assert.assertNull(pClient.getBug(99999, false));
				try {
					pClient.getLastModificationDate(99999);
					Assert.fail("unknown bug");
				} catch (QcException e) {
					Assert.assertEquals("The bug #99999 doesn't exist", e.getMessage());
				}
			}
		});
	}

	@Test
	public void handsFiltersAndSortsToTheServer() throws Exception {
		inQc11(new Job() {
			public void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception {
				int lZeta = newBug(pSession, "zeta listed", "").getId();
				int lAlpha = newBug(pSession, "Alpha listed", "").getId();
				// The filter value uses QC query syntax: two quoted summaries, one in double and
				// one in single quotes, joined by Or, so only the two new bugs match.
				FieldFilter lOwn = new FieldFilter("BG_SUMMARY", "\"zeta listed\" Or 'Alpha listed'");

				List<Integer> lIds = new ArrayList<Integer>();
				for (QcBug lBug : pClient.getBugs(Collections.singletonList(lOwn))) {
					lIds.add(lBug.getId());
				}
				// With no sort filter, the bugs come back in creation order: zeta, then Alpha.
				Assert.assertEquals(Arrays.asList(lZeta, lAlpha), lIds);
				lIds.clear();
				// A FieldFilter given only a boolean adds a sort without a value. true here puts
				// Alpha before zeta.
				for (QcBug lBug : pClient.getBugs(Arrays.asList(lOwn, new FieldFilter("BG_SUMMARY", true)))) {
					lIds.add(lBug.getId());
				}
				Assert.assertEquals(Arrays.asList(lAlpha, lZeta), lIds);
				lIds.clear();
				// [CurrentUser] is left for the server to resolve to the logged-in user. Sorting
				// BG_BUG_ID with false puts the newest bug, Alpha, first.
				for (QcBug lBug : pClient.getBugs(Arrays.asList(new FieldFilter("BG_DETECTED_BY", "[CurrentUser]"), new FieldFilter("BG_BUG_ID", false)))) {
					lIds.add(lBug.getId());
				}
				Assert.assertEquals(Integer.valueOf(lAlpha), lIds.get(0));

				// Sort orders are numbered from 1 in the order the sorts are added: BG_SUMMARY is
				// 1 and BG_BUG_ID is 2, so the next index is 3. The BG_STATUS value filter takes
				// no sort position. Each sort reads back the direction it was added with.
				QcFilter<Integer, QcBug> lFilter = pSession.getBugFactory().getFilter();
				lFilter.addFilter(new FieldFilter("BG_STATUS", "Closed"));
				lFilter.addFilter(new FieldFilter("BG_SUMMARY", false));
				lFilter.addFilter(new FieldFilter("BG_BUG_ID", true));
				Assert.assertEquals("1 2 3 false false true", lFilter.getOrder("BG_SUMMARY") + " " + lFilter.getOrder("BG_BUG_ID") + " "
						+ lFilter.getlFilterSortIdx() + " " + lFilter.getCaseSensitive("BG_SUMMARY") + " "
						+ lFilter.getOrderDirection("BG_SUMMARY", true) + " " + lFilter.getOrderDirection("BG_BUG_ID", false));
				Assert.assertFalse(lFilter.isClear());
				lFilter.clear();
				Assert.assertTrue(lFilter.isClear());
			}
		});
	}

	@Test
	public void deletesOnlyWithThePermission() throws Exception {
		// A user without the delete permission gets a PermissionException, and the bug is still
		// there afterwards. Admin, in the second session, can delete.
		inProject("alex", "secret", "DEFAULT", "QC11", new Job() {
			public void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception {
				QcBug lBug = newBug(pSession, "Alex keeps this one", "");
				try {
					pClient.delete(lBug);
					Assert.fail("alex may not delete");
				} catch (PermissionException e) {
					Assert.assertTrue(pClient.isExistingBug2(lBug.getId()));
				}
			}
		});
		inQc11(new Job() {
			public void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception {
				QcBug lBug = newBug(pSession, "Admin deletes this one", "");
				pClient.delete(lBug);
				Assert.assertFalse(pClient.isExistingBug2(lBug.getId()));
			}
		});
	}

	@Test
	public void keepsCommentsInOneField() throws Exception {
		inQc11(new Job() {
			public void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception {
				int lId = newBug(pSession, "Commented", "").getId();
				// A bug with no comments yields an empty collection, not null.
				Assert.assertEquals(0, pClient.getBug(lId).getComments().toArray().length);
				pClient.addComment(lId, "first, with a comma");
				pClient.addComment(lId, "second");
				QcBug lBug = pClient.getBug(lId);
				Assert.assertEquals(Arrays.asList("first, with a comma", "second"), Arrays.asList(lBug.getComments().toArray()));
				// All comments live in the single BG_DEV_COMMENTS field, joined by
				// COMMENT_SEPARATOR. The comment that contains a comma still comes back as one
				// entry.
				Assert.assertEquals("first, with a comma" + AbstractClient.COMMENT_SEPARATOR + "second", lBug.get("BG_DEV_COMMENTS").getValue());
				try {
					// For an unknown id the message says item, not bug, unlike the
					// getLastModificationDate message above.
					pClient.addComment(99999, "lost");
					Assert.fail("unknown bug");
				} catch (QcException e) {
					Assert.assertEquals("The item #99999 doesn't exist", e.getMessage());
				}
			}
		});
	}

	@Test
	public void storesReplacesAndRemovesAttachments() throws Exception {
		// nanoTime gives each run its own temp directory, so files from earlier runs do not clash.
		final File lDir = new File(System.getProperty("java.io.tmpdir"), "bugjobs-" + System.nanoTime());
		inQc11(new Job() {
			public void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception {
				int lId = newBug(pSession, "With files", "").getId();
				// Two files with different names, one in subdirectory a and one at the top level,
				// are uploaded with false, which leaves existing attachments alone.
				File lFirst = file(new File(lDir, "a"), "notes.txt", "one");
				File lOther = file(lDir, "other.txt", "other");
				pClient.addAttachmentsToBug(lId, Arrays.asList(lFirst, lOther), false);
				Assert.assertEquals(2, pClient.getAttachmentsOfBug(lId).size());

				// same name from another path: the old one is replaced; other.txt is not listed: removed
				pClient.addAttachmentsToBug(lId, Collections.singleton(file(new File(lDir, "b"), "notes.txt", "two!")), true);
				// After the call with true, only the new notes.txt remains.
				Collection<QcAttachment> lAttachments = pClient.getAttachmentsOfBug(lId);
				Assert.assertEquals(1, lAttachments.size());
				QcAttachment lNotes = pClient.getAttachmentFromId(lId, lAttachments.iterator().next().getId());
				// A file size of 4 matches the 4 bytes of "two!", so the replacing upload, not the
				// first one, was kept.
				Assert.assertEquals("notes.txt " + Attachment.Type.FILE + " 4", lNotes.getName() + " " + lNotes.getType() + " " + lNotes.getFileSize());
				Assert.assertEquals("two!", read(lNotes.load()));

				// A URL attachment is made through the bug's attachment factory and stored by
				// post; a save right after post returns false, as asserted.
				QcAttachment lLink = pClient.getBug(lId).getAttachments().create(new URL("http://example.invalid/spec"));
				lLink.post();
				Assert.assertFalse(lLink.save());
				Assert.assertEquals(Attachment.Type.URL, pClient.getAttachmentFromId(lId, lLink.getId()).getType());

				// The listing is copied into a list of its own before it is passed to the delete
				// call.
				pClient.deleteAttachmentsFromBug(lId, new ArrayList<QcAttachment>(pClient.getAttachmentsOfBug(lId)));
				Assert.assertTrue(pClient.getAttachmentsOfBug(lId).isEmpty());
				try {
					// A directory is rejected with a QcException instead of being uploaded.
					pClient.addAttachmentsToBug(lId, Collections.singleton(lDir), false);
					Assert.fail("a directory");
				} catch (QcException e) {
					Assert.assertEquals("Cannot upload a directory", e.getMessage());
				}
			}
		});
	}

	@Test
	public void linksBugsAndWalksTheLinks() throws Exception {
		inQc11(new Job() {
			public void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception {
				// Builds the chain source, target, further, so the link walk below has two levels.
				QcBug lSource = newBug(pSession, "Link source", "");
				QcBug lTarget = newBug(pSession, "Link target", "");
				QcBug lFurther = newBug(pSession, "Linked further", "");
				// The draft from the source's link factory works as a template. createLink returns
				// a new link. The same draft is then given another target and reused for the
				// target-to-further link.
				QcLink lDraft = lSource.getLinks().create();
				lDraft.setTargetID(lTarget.getId());
				QcLink lLink = pClient.createLink(lSource.getId(), lDraft);
				// The type and comment are set on the returned link and stored by post.
				lLink.setLinkType("Blocks");
				lLink.setComment("blocks it");
				lLink.post();
				lDraft.setTargetID(lFurther.getId());
				pClient.createLink(lTarget.getId(), lDraft);

				QcLink lRead = pClient.getLinks(lSource.getId()).iterator().next();
				// The source and target of a link read back separately compare equal to the bugs
				// created above.
				Assert.assertEquals(lSource, lRead.getSource());
				Assert.assertEquals(lTarget, lRead.getTarget());
				Assert.assertEquals("BUG Blocks blocks it admin", lRead.getEntityType() + " " + lRead.getLinkType() + " " + lRead.getComment() + " "
						+ lRead.getCreatedBy());
				Assert.assertTrue(pClient.getLinkTypes().contains("Blocks"));

				final List<Integer> lVisited = new ArrayList<Integer>();
				// The processor records every linked item and returns true each time. The order,
				// target then further, shows that the walk goes on into the target's own link.
				lSource.recurseLinks(lSource.new AbstractLinkProcessor() {
					@Override
					public boolean process(QcLink pLink, AbstractQcItem pLinked) {
						lVisited.add(pLinked.getId());
						return true;
					}
				});
				Assert.assertEquals(Arrays.asList(lTarget.getId(), lFurther.getId()), lVisited);

				// A target id that does not exist makes createLink fail with this message.
				lDraft.setTargetID(99999);
				try {
					pClient.createLink(lSource.getId(), lDraft);
					Assert.fail("no target");
				} catch (QcException e) {
					Assert.assertEquals("Linked bug Id not set", e.getMessage());
				}
			}
		});
	}

	@Test
	public void linkToAnotherEntityHasItsBugAsSource() throws Exception {
		// Setting LN_ENTITY_TYPE to RELEASES points the link at a release, not a bug. The
		// read-back target is a QcRelease, while the source is still the bug.
		inProject("admin", null, "DEFAULT", "Briut_chitum", new Job() {
			public void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception {
				QcBug lBug = newBug(pSession, "Linked to a release", "");
				QcLink lLink = lBug.getLinks().create();
				lLink.set("LN_ENTITY_TYPE", "RELEASES");
				lLink.setTargetID(1001);
				lLink.post();
				QcLink lRead = pClient.getLinks(lBug.getId()).iterator().next();
				Assert.assertEquals("R1", ((QcRelease) lRead.getTarget()).getName());
				Assert.assertEquals(lBug, lRead.getSource());
			}
		});
	}

	@Test
	public void acceptsAndRecordsHistoryWithLabels() throws Exception {
		inQc11(new Job() {
			public void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception {
				QcBug lBug = newBug(pSession, "Accept me", "");
				pClient.getFieldDescriptions();
				// accept moves the new bug from New to Open.
				lBug.accept();
				Assert.assertEquals("Open", lBug.getStatus());
				lBug.set("BG_USER_01", "undescribed");
				lBug.set("BG_SUBJECT", "Mail");
				lBug.post();
				List<String> lChanges = new ArrayList<String>();
				// The history names customized fields by their label (Status, Subject) and
				// BG_USER_01 by its column name. A field with no earlier value shows an old value
				// of null.
				for (HistoryEntry lEntry : pClient.getHistory(lBug.getId())) {
					lChanges.add(lEntry.getFieldName() + ":" + lEntry.getOldValue() + ">" + lEntry.getNewValue() + " by " + lEntry.getUser());
				}
				Assert.assertTrue(lChanges.toString(), lChanges.contains("Status:New>Open by admin"));
				// no value before: null
				Assert.assertTrue(lChanges.toString(), lChanges.contains("BG_USER_01:null>undescribed by admin"));
				Assert.assertTrue(lChanges.toString(), lChanges.contains("Subject:null>Mail by admin"));
				int lFiltered = 0;
				// The history filter of the bug must yield as many records as the client's history
				// entries.
				for (QcHistoryRecord lRecord : lBug.getHistory().getFilter()) {
					lFiltered++;
				}
				Assert.assertEquals(lChanges.size(), lFiltered);
			}
		});
	}

	@Test
	public void givesValueListsOrTheirDefaults() throws Exception {
		inQc11(new Job() {
			public void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception {
				// These value lists belong to QC11, whose priorities carry a number prefix, so
				// index 4 is 5-Urgent.
				Assert.assertEquals("[New, Open, Fixed, Closed, Rejected, Reopen]", Arrays.toString(pClient.getStatuses()));
				Assert.assertEquals("5-Urgent", pClient.getPriorities()[4]);
				Assert.assertTrue(Arrays.asList(pClient.getFieldList()).contains("BG_TARGET_RCYC"));
				try {
					// An empty field name is refused before any lookup.
					pClient.getPriorities("");
					Assert.fail("no field name");
				} catch (QcException e) {
					Assert.assertEquals("must specify the field name for priorities", e.getMessage());
				}
			}
		});
		// The LAB/Plain project orders its statuses differently and has priorities without a
		// number prefix, while its severities keep one.
		inProject("admin", null, "LAB", "Plain", new Job() {
			public void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception {
				Assert.assertEquals("[Open, Fixed, Closed, New, Rejected, Reopen]", Arrays.toString(pClient.getStatuses()));
				Assert.assertEquals("[Low, Medium, High, Very High, Urgent]", Arrays.toString(pClient.getPriorities()));
				Assert.assertEquals("1-Low", pClient.getSeverities()[0]);
			}
		});
	}

	@Test
	public void describesFieldsWithReleasesAndCycles() throws Exception {
		inProject("admin", null, "DEFAULT", "Briut_chitum", new Job() {
			public void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception {
				// The descriptions of the second project leave out BG_SUBJECT.
				Map<String, FieldDescription> lFields = pClient.getFieldDescriptions();
				Assert.assertFalse(lFields.containsKey("BG_SUBJECT"));
				List<String> lReleases = new ArrayList<String>();
				for (FieldOption lOption : lFields.get("BG_TARGET_REL").getOptions()) {
					lReleases.add(lOption.getName());
				}
				Assert.assertTrue(lReleases.toString(), lReleases.containsAll(Arrays.asList("R1", "R2")));
				// Cycle options appear twice: nested as children of their release (R1 holding R1
				// Sprint 1) and flat right after it.
				FieldOption lR1 = lFields.get("BG_TARGET_RCYC").getOptions().get(0);
				Assert.assertEquals("R1 R1 Sprint 1", lR1.getName() + " " + lR1.getChildren().get(0).getName());
				Assert.assertEquals("R1 Sprint 1", lFields.get("BG_TARGET_RCYC").getOptions().get(1).getName());
			}
		});
	}

	@Test
	public void findsSimilarBugs() throws Exception {
		inQc11(new Job() {
			public void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception {
				// Two nearly identical bugs. The search at factor 60 finds the second one and
				// leaves out the queried bug itself and bug 1.
				int lOne = newBug(pSession, "Printer jams on duplex pages", "the printer jams").getId();
				int lTwo = newBug(pSession, "Printer jams on duplex", "printer jams").getId();
				List<Integer> lIds = new ArrayList<Integer>();
				for (QcBug lBug : pClient.getSimilarBugs(lOne, 60)) {
					lIds.add(lBug.getId());
				}
				Assert.assertTrue(lIds.contains(lTwo) && !lIds.contains(lOne) && !lIds.contains(1));
				try {
					// The factor must lie in 0..100, so 101 raises IllegalArgumentException.
					pClient.getSimilarBugs(lOne, 101);
					Assert.fail("factor 101");
				} catch (IllegalArgumentException e) {
					Assert.assertEquals("The factor should be between 0 and 100", e.getMessage());
				}
			}
		});
	}

	@Test
	public void mailsABugToUsers() throws Exception {
		inQc11(new Job() {
			public void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception {
				QcBug lBug = newBug(pSession, "Mail me", "");
				// Recipients build up on the same Mail: the second send still carries alex and
				// viewer plus the unknown user. The unknown user fails in the COM layer with a
				// ComFailException that names it.
				QcBug.Mail lMail = lBug.new Mail("Please look", "at this bug");
				lMail.addRecipient(new User("alex"));
				lMail.addRecipient(new User("viewer"));
				lMail.send(true);
				lMail.addRecipient(new User("nobody"));
				try {
					lMail.send(false);
					Assert.fail("unknown recipient");
				} catch (ComFailException e) {
					Assert.assertTrue(e.getMessage(), e.getMessage().contains("nobody"));
				}
			}
		});
	}

	@Test
	public void walksCustomizedFields() throws Exception {
		inQc11(new Job() {
			public void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception {
				QcBug lBug = newBug(pSession, "Walk my fields", "");
				// A local processor that records the column name of each field it is handed.
				class Columns implements AbstractQcItem.FieldProcssor<AbstractQcItem> {
					final List<String> names = new ArrayList<String>();

					public void value(AbstractQcItem pItem, QcCustomizationField pField, VarWrapper pValue) {
						names.add(pField.getColumnName());
					}
				}
				Columns lSetColumns = new Columns();
				Columns lAllColumns = new Columns();
				// With false, only fields that hold a value are visited, so the unset
				// BG_TARGET_REL is missing. The one-argument form visits every field.
				lBug.processFields(lSetColumns, false);
				lBug.processFields(lAllColumns);
				List<String> lSet = lSetColumns.names;
				List<String> lAll = lAllColumns.names;
				Assert.assertTrue(lSet.contains("BG_SUMMARY") && !lSet.contains("BG_TARGET_REL"));
				Assert.assertTrue(lAll.containsAll(lSet) && lAll.contains("BG_TARGET_REL"));
			}
		});
	}

	@Test
	public void setsTheTargetReleaseOfOwnBug() throws Exception {
		inProject("admin", null, "DEFAULT", "Briut_chitum", new Job() {
			public void run(QcProjectConnectedSession pSession, BugClient pClient) throws Exception {
				QcBug lBug = newBug(pSession, "Target me", "");
				// A new bug has no target release. One is looked up by name through the release
				// client, set, posted and read back in a fresh fetch.
				Assert.assertNull(lBug.getTargetRelease());
				lBug.setTargetRelease(pSession.getReleaseClient().getRelease("R2"));
				lBug.post();
				Assert.assertEquals("R2", pClient.getBug(lBug.getId()).getTargetRelease().getName());
			}
		});
	}
}
