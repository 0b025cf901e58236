package org.tornevo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.tornevo.comwrapper.AbstractComIterator;
import org.tornevo.comwrapper.ObjectWrapper;
import org.tornevo.comwrapper.VarWrapper;
import org.zalvador.clients.AbstractClient;
import org.zalvador.exception.QcException;
import org.zalvador.model.user.User;

/**
 * A defect. Its values are read and written through the BUG columns of the server item.
 */
public class QcBug extends AbstractQcItemWithAttachments {

	/**
	 * The status a bug takes when it is accepted, as named in the BG_STATUS list.
	 */
	private static final String ACCEPTED_STATUS = "Open";

	/**
	 * The mail option that sends the bug's attachments along.
	 */
	private static final int MAIL_ATTACHMENTS = 1;

	protected QcBug(AbstractQcFactory<? extends AbstractQcItem> factory, QcProjectConnectedSession context, ObjectWrapper objectWrapper) {
		super(factory, context, objectWrapper);
	}

	public String getSummary() {
		return (String) get("BG_SUMMARY").getValue();
	}

	public void setSummary(String pSummary) {
		set("BG_SUMMARY", pSummary);
	}

	public String getDescription() {
		return (String) get("BG_DESCRIPTION").getValue();
	}

	public void setDescription(String pDescription) {
		set("BG_DESCRIPTION", pDescription);
	}

	public String getStatus() {
		return (String) get("BG_STATUS").getValue();
	}

	public void setStatus(String pStatus) {
		set("BG_STATUS", pStatus);
	}

	public void setDetectedBy(String pUserName) {
		set("BG_DETECTED_BY", pUserName);
	}

	public void setDetectionDate(Date pDate) {
		set("BG_DETECTION_DATE", pDate);
	}

	public void setPriority(String pPriority) {
		set("BG_PRIORITY", pPriority);
	}

	public void setProject(String pProject) {
		set("BG_PROJECT", pProject);
	}

	/**
	 * The server stamps BG_VTS on every post.
	 */
	public Date getLastModificationDate() {
		return (Date) get("BG_VTS").getValue();
	}

	public void setTargetRelease(QcRelease pRelease) {
		set("BG_TARGET_REL", pRelease);
	}

	/**
	 * Returns null when no target release is set.
	 */
	public QcRelease getTargetRelease() {
		ObjectWrapper lRelease = (ObjectWrapper) get("BG_TARGET_REL").getValue();
		if (lRelease == null) {
			return null;
		}
		return getSession().getReleaseFactory().createWrapper(lRelease);
	}

	public Comments getComments() {
		return new Comments();
	}

	/**
	 * The comments, kept in BG_DEV_COMMENTS and joined by AbstractClient.COMMENT_SEPARATOR.
	 */
	public class Comments {

		public String[] toArray() {
			String lText = (String) get("BG_DEV_COMMENTS").getValue();
			if (lText == null || lText.length() == 0) {
				return new String[0];
			}
			return lText.split(Pattern.quote(AbstractClient.COMMENT_SEPARATOR));
		}

		/**
		 * Appends the comment to the field; the bug must be posted to store it.
		 */
		public void addComment(String pComment) {
			String lText = (String) get("BG_DEV_COMMENTS").getValue();
			StringBuilder lComments = new StringBuilder();
			if (lText != null && lText.length() > 0) {
				lComments.append(lText).append(AbstractClient.COMMENT_SEPARATOR);
			}
			set("BG_DEV_COMMENTS", lComments.append(pComment).toString());
		}
	}

	public QcHistory getHistory() {
		return new QcHistory(getSession(), object.getObject("History"));
	}

	/**
	 * Bugs whose text the server finds alike to this one by at least the given percentage.
	 */
	public Iterable<QcBug> findSimilarBugs(final int pSimilarityRatio) {
		final ObjectWrapper lList = (ObjectWrapper) object.invoke("FindSimilarBugs", pSimilarityRatio).getValue();
		return new Iterable<QcBug>() {
			@Override
			public Iterator<QcBug> iterator() {
				return new AbstractComIterator<QcBug>(lList) {
					@Override
					protected QcBug convert(ObjectWrapper objectWrapper) {
						return new QcBug(getFactory(), getSession(), objectWrapper);
					}
				};
			}
		};
	}

	/**
	 * Moves the bug to the accepted status of the BG_STATUS list; post stores it.
	 * 
	 * @throws QcException when the status list has no accepted status
	 */
	public void accept() throws QcException {
		for (String lStatus : getFactory().getCustomizationField("BG_STATUS").getValueList()) {
			if (ACCEPTED_STATUS.equalsIgnoreCase(lStatus)) {
				setStatus(lStatus);
				return;
			}
		}
		throw new QcException(new StringBuilder("No status ").append(ACCEPTED_STATUS).append(" in the status list").toString());
	}

	/**
	 * A mail about this bug, handed to the server to send.
	 */
	public class Mail {

		private final String subject;
		private final String text;
		private final Collection<User> recipients = new ArrayList<User>();

		public Mail(String pSubject, String pText) {
			this.subject = pSubject;
			this.text = pText;
		}

		public void addRecipient(User pUser) {
			recipients.add(pUser);
		}

		/**
		 * @param pWithAttachments whether the bug's attachments go with the mail
		 */
		public void send(boolean pWithAttachments) {
			StringBuilder lTo = new StringBuilder();
			for (User lUser : recipients) {
				if (lTo.length() > 0) {
					lTo.append(';');
				}
				lTo.append(lUser.getName());
			}
			object.invoke("Mail", new VarWrapper(lTo.toString()), new VarWrapper(""), new VarWrapper(pWithAttachments ? MAIL_ATTACHMENTS : 0),
					new VarWrapper(subject), new VarWrapper(text));
		}
	}

}
