// Part of the stand-in for the Quality Center server (which, with its Windows-only COM client, cannot
// run here). This class plays every item the factories hand out (bug, release, release folder,
// cycle, link, attachment, history record) as seen by one session: fields, locking, post (with
// history), and the members of each kind of item.
package standin;

import com.jacob.com.Variant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Entity {

	final TdConnection connection;
	final Server.Row row;

	Entity(TdConnection pConnection, Server.Row pRow) {
		connection = pConnection;
		row = pRow;
	}

	public Integer id() {
		return row.id;
	}

	public Object field(String pName) {
		Object lValue = value(pName);
		return lValue instanceof Server.Row ? new Entity(connection, (Server.Row) lValue) : lValue;
	}

	public void setField(String pName, Object pValue) {
		Object lValue = project().coerce(row.table, pName, pValue);
		if (pName.equalsIgnoreCase(Server.schema(row.table)[1])) {
			if (lValue == null ? row.id == null : lValue.equals(row.id))
				return;
			throw new IllegalArgumentException("The field " + pName + " is read-only");
		}
		connection.changes(row).put(pName.toUpperCase(), lValue);
	}

	public boolean isLocked() {
		return row.lockOwner != null;
	}

	/**
	 * LockObject in the real OTA API returns a Boolean that tells whether the lock was taken; this
	 * stub returns nothing and throws IllegalStateException when another session holds the lock.
	 */
	public void lockObject() {
		project();
		checkLock();
		row.lockOwner = connection;
	}

	public void unLockObject() {
		checkLock();
		row.lockOwner = null;
	}

	/** Stores this session's values of the item, a new item with its id; a refused post stores nothing. */
	public void post() {
		Server.Project lProject = project();
		String lUser = connection.user();
		if (row.removed)
			throw new IllegalStateException(row.table + " item " + row.id + " was removed");
		checkLock();
		boolean lNew = row.id == null;
		if ("BUG".equals(row.table))
			lProject.check(lUser, lNew ? "ac_add_bug" : "ac_modify_bug");
		Map<String, Object> lChanges = connection.changes(row);
		Date lNow = new Date();
		for (int i = 0; lNew && i < row.scope.length; i += 2) {
			Object lOwner = Factory.value(row.scope[i + 1]);
			if (lOwner == null)
				throw new IllegalStateException("The owner of the new " + row.table + " item is not posted yet");
			lChanges.put((String) row.scope[i], lOwner);
		}
		if ("CROS_REF".equals(row.table)) {
			if (lNew) {
				String lFile = fileName();
				boolean lIsFile = type() == 1;
				row.content = lIsFile ? read() : new byte[0];
				row.attName = lIsFile ? new File(lFile).getName() : lFile;
				lChanges.put("CR_USER_NAME", lUser);
			}
			lChanges.put("CR_VTS", lNow);
		}
		if ("BUG".equals(row.table)) {
			if (!lNew)
				writeHistory(lProject, lUser, lNow, lChanges);
			lChanges.put("BG_VTS", lNow);
		}
		row.values.putAll(lChanges);
		connection.unposted.remove(row);
		if (lNew && "CROS_REF".equals(row.table))
			row.values.put("CR_REFERENCE", reference(row, row.attName));
		if (lNew)
			lProject.store(row);
	}

	public boolean hasLinkage() {
		if (!"BUG".equals(row.table) || row.id == null)
			return false;
		for (Server.Row lLink : project().rows("LINK")) {
			if (row.id.equals(lLink.values.get("LN_BUG_ID")) || row.id.equals(lLink.values.get("LN_ENTITY_ID")))
				return true;
		}
		return false;
	}

	public Factory bugLinkFactory() {
		require("BUG");
		return new Factory(connection, "LINK", "LN_BUG_ID", row);
	}

	public Factory attachments() {
		return new Factory(connection, "CROS_REF", "CR_ENTITY", row.table, "CR_REF_ID", row);
	}

	public boolean hasAttachment() {
		return attachments().count() > 0;
	}

	// releases, release folders, cycles

	public String name() {
		return Server.text(value(column(2)));
	}

	public Entity parent() {
		Object lParentId = value(column(3));
		Server.Row lParent = lParentId == null ? null : project().row(Server.schema(row.table)[4], Server.toId(lParentId));
		return lParent == null ? null : new Entity(connection, lParent);
	}

	public Factory cycleFactory() {
		require("RELEASES");
		return new Factory(connection, "RELEASE_CYCLES", "RCYC_PARENT_ID", row);
	}

	public Factory releaseFactory() {
		require("RELEASE_FOLDERS");
		return new Factory(connection, "RELEASES", "REL_PARENT_ID", row);
	}

	// bugs

	public Factory history() {
		require("BUG");
		return new Factory(connection, "HISTORY", "HS_KEY", row);
	}

	/**
	 * Similarity in this stub is the share of the distinct words of summary and description that
	 * two bugs have in common: 2 shared words out of 5 distinct words gives 2*100/5 = 40, kept
	 * when pRatio is 40 or less.
	 */
	public ComList findSimilarBugs(int pRatio) {
		require("BUG");
		Set<String> lWords = words(row);
		List<Entity> lSimilar = new ArrayList<Entity>();
		final Map<Entity, Integer> lScores = new HashMap<Entity, Integer>();
		for (Server.Row lOther : project().rows("BUG")) {
			Set<String> lTheirs = words(lOther);
			Set<String> lUnion = new HashSet<String>(lWords);
			lUnion.addAll(lTheirs);
			Set<String> lCommon = new HashSet<String>(lWords);
			lCommon.retainAll(lTheirs);
			int lScore = lUnion.isEmpty() ? 0 : lCommon.size() * 100 / lUnion.size();
			if (lOther != row && lScore > 0 && lScore >= pRatio) {
				Entity lBug = new Entity(connection, lOther);
				lSimilar.add(lBug);
				lScores.put(lBug, lScore);
			}
		}
		Collections.sort(lSimilar, new Comparator<Entity>() {
			public int compare(Entity pLeft, Entity pRight) {
				return lScores.get(pRight).compareTo(lScores.get(pLeft));
			}
		});
		return new ComList(lSimilar);
	}

	/**
	 * Unlike Quality Center, which sends the mail to the recipients, this stub sends nothing: it
	 * only adds the message text to the server's outbox list, and pOption only shows up in that
	 * text.
	 */
	public void mail(String pSendTo, String pSendCc, int pOption, String pSubject, String pComment) {
		require("BUG");
		if (row.id == null)
			throw new IllegalStateException("A new bug cannot be mailed before it is posted");
		List<String> lTo = recipients(pSendTo);
		if (lTo.isEmpty())
			throw new IllegalArgumentException("The mail has no recipient");
		project().server.outbox.add("From: " + connection.user() + "\nTo: " + String.join("; ", lTo) + "\nCc: "
				+ String.join("; ", recipients(pSendCc)) + "\nSubject: " + pSubject + "\nBug: " + row.id + " "
				+ Server.text(row.values.get("BG_SUMMARY")) + "\nOption: " + pOption + "\n\n" + (pComment == null ? "" : pComment));
	}

	// links

	public String createdBy() {
		require("LINK");
		return string("LN_CREATED_BY");
	}

	public String linkType() {
		require("LINK");
		return string("LN_LINK_TYPE");
	}

	public void setLinkType(String pType) {
		require("LINK");
		setField("LN_LINK_TYPE", pType);
	}

	public String comment() {
		require("LINK");
		return string("LN_COMMENT");
	}

	public void setComment(String pComment) {
		require("LINK");
		setField("LN_COMMENT", pComment);
	}

	// attachments

	/**
	 * This session's file name: the path it set, else for a posted file its own local copy of the
	 * server's content (written on first need), for a URL the URL.
	 */
	public String fileName() {
		require("CROS_REF");
		String lName = connection.fileNames.get(row);
		if (lName != null || row.id == null)
			return lName;
		if (type() == 2)
			return row.attName;
		load(true, null);
		return connection.fileNames.get(row);
	}

	public void setFileName(String pFileName) {
		require("CROS_REF");
		connection.fileNames.put(row, pFileName);
	}

	public int type() {
		require("CROS_REF");
		return "URL".equalsIgnoreCase(Server.text(value("CR_REF_TYPE"))) ? 2 : 1;
	}

	public void setType(int pType) {
		require("CROS_REF");
		if (pType != 1 && pType != 2)
			throw new IllegalArgumentException("Type is 1 (file) or 2 (URL), not " + pType);
		connection.changes(row).put("CR_REF_TYPE", pType == 2 ? "URL" : "File");
	}

	/** Mode 1: the attachment's own name (file name or URL); else the server name ENTITY_ID_name. */
	public String name(int pMode) {
		require("CROS_REF");
		String lName = row.attName;
		String lFile = lName == null ? fileName() : null;
		if (lFile != null)
			lName = type() == 2 ? lFile : new File(lFile).getName();
		return pMode == 1 || lName == null ? lName : reference(row, lName);
	}

	/** The server name of an attachment named pName: the reference that CR_REFERENCE holds. */
	static String reference(Server.Row pRow, String pName) {
		return pRow.values.get("CR_ENTITY") + "_" + Server.text(pRow.values.get("CR_REF_ID")) + "_" + pName;
	}

	public String description() {
		require("CROS_REF");
		return string("CR_DESCRIPTION");
	}

	public void setDescription(String pDescription) {
		require("CROS_REF");
		setField("CR_DESCRIPTION", pDescription);
	}

	public Date lastModified() {
		require("CROS_REF");
		return (Date) value("CR_VTS");
	}

	public int fileSize() {
		require("CROS_REF");
		return row.content == null ? 0 : row.content.length;
	}

	/**
	 * Downloads the server's content into this session's FileName (its local copy when it set none),
	 * which is written into pPath.
	 */
	public void load(boolean pSynchronous, Variant pPath) {
		require("CROS_REF");
		if (row.id == null || type() != 1)
			throw new IllegalStateException("Only a posted file attachment can be loaded");
		String lName = connection.fileNames.get(row);
		if (lName == null)
			connection.fileNames.put(row, lName = localFile().getPath());
		File lFile = new File(lName).getAbsoluteFile();
		try {
			lFile.getParentFile().mkdirs();
			Files.write(lFile.toPath(), row.content);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write " + lFile + ": " + e.getMessage());
		}
		if (pPath != null && (pPath.getvt() & Variant.VariantByref) != 0)
			pPath.putStringRef(lName);
	}

	/** Uploads the content again from this session's FileName (a file attachment), or takes FileName as the URL. */
	public void save(boolean pSynchronous) {
		require("CROS_REF");
		if (type() == 1) {
			row.content = read();
		} else if (row.id != null && fileName() != null) {
			row.attName = fileName();
			row.values.put("CR_REFERENCE", reference(row, row.attName));
		}
		if (row.id != null)
			row.values.put("CR_VTS", new Date());
	}

	// history records

	public Date changeDate() {
		require("HISTORY");
		return (Date) row.values.get("HS_CHANGE_DATE");
	}

	public String changer() {
		require("HISTORY");
		return Server.text(row.values.get("HS_CHANGER"));
	}

	public String fieldName() {
		require("HISTORY");
		return Server.text(row.values.get("HS_FIELD_NAME"));
	}

	public String newValue() {
		require("HISTORY");
		return (String) row.values.get("HS_NEW_VALUE");
	}

	public String oldValue() {
		require("HISTORY");
		return (String) row.values.get("HS_OLD_VALUE");
	}

	Server.Project project() {
		return connection.project();
	}

	/** One history record per field whose text this post changes. */
	private void writeHistory(Server.Project pProject, String pUser, Date pNow, Map<String, Object> pChanges) {
		for (Map.Entry<String, Object> lChange : pChanges.entrySet()) {
			String lName = lChange.getKey();
			String lOld = Server.text(row.values.get(lName));
			String lNew = Server.text(lChange.getValue());
			if (lOld.equals(lNew) || "BG_VTS".equalsIgnoreCase(lName))
				continue;
			Server.Row lRecord = new Server.Row("HISTORY");
			lRecord.values.put("HS_KEY", row.id);
			lRecord.values.put("HS_CHANGE_DATE", pNow);
			lRecord.values.put("HS_CHANGER", pUser);
			lRecord.values.put("HS_FIELD_NAME", lName.toUpperCase());
			// a field with no value, before or after, gives an empty value, as an item's field does
			lRecord.values.put("HS_OLD_VALUE", lOld.isEmpty() ? null : lOld);
			lRecord.values.put("HS_NEW_VALUE", lNew.isEmpty() ? null : lNew);
			pProject.store(lRecord);
		}
	}

	private void checkLock() {
		if (row.lockOwner != null && row.lockOwner != connection)
			throw new IllegalStateException(row.table + " item " + row.id + " is locked by " + row.lockOwner.userName());
	}

	private void require(String pTable) {
		if (!row.table.equals(pTable))
			throw new IllegalStateException("This member is not supported by " + row.table + " items");
	}

	private String column(int pIndex) {
		String lColumn = Server.schema(row.table)[pIndex];
		if (lColumn == null)
			throw new IllegalStateException("This member is not supported by " + row.table + " items");
		return lColumn;
	}

	/** A column's value as this session sees it: its own value not posted yet, else the stored one. */
	private Object value(String pColumn) {
		Map<String, Object> lChanges = connection.unposted.get(row);
		return lChanges != null && lChanges.containsKey(pColumn) ? lChanges.get(pColumn) : row.values.get(pColumn);
	}

	private String string(String pColumn) {
		Object lValue = value(pColumn);
		return lValue == null ? null : Server.text(lValue);
	}

	private byte[] read() {
		String lName = fileName();
		if (lName == null || !new File(lName).isFile())
			throw new IllegalStateException("Cannot read the attachment file " + lName);
		try {
			return Files.readAllBytes(new File(lName).toPath());
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + lName + ": " + e.getMessage());
		}
	}

	/** This session's local copy of a posted file attachment. */
	private File localFile() {
		Server.Project lProject = project();
		return new File(connection.localFolder(), lProject.domain + "_" + lProject.name + File.separator + "CROS_REF_" + row.id
				+ File.separator + row.attName);
	}

	private List<String> recipients(String pNames) {
		List<String> lRecipients = new ArrayList<String>();
		for (String lName : pNames == null ? new String[0] : pNames.split(";")) {
			if (lName.trim().isEmpty())
				continue;
			Server.Account lAccount = project().server.accounts.get(Server.lower(lName.trim()));
			if (lAccount == null)
				throw new IllegalArgumentException("Unknown mail recipient " + lName.trim());
			lRecipients.add(lAccount.name + " <" + lAccount.email + ">");
		}
		return lRecipients;
	}

	private static Set<String> words(Server.Row pRow) {
		String lText = Server.text(pRow.values.get("BG_SUMMARY")) + " " + Server.text(pRow.values.get("BG_DESCRIPTION"));
		Set<String> lWords = new HashSet<String>();
		for (String lWord : lText.replaceAll("<[^>]*>", " ").toLowerCase().split("[^\\p{L}\\p{N}]+")) {
			if (!lWord.isEmpty())
				lWords.add(lWord);
		}
		return lWords;
	}
}
