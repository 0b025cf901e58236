/*
 * Runs a command-line demo that builds session parameters from up to five positional arguments,
 * with defaults, opens a session and prints each domain with its projects. In the
 * project-connected callback it creates and saves a bug, then lists the bugs still New that the
 * current user detected. That collection comes back to main through execute and getData, and its
 * size is printed last.
 */
package org.tornevo.example;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.tornevo.QcBug;
import org.tornevo.QcConnectionEventsImpl;
import org.tornevo.QcProjectConnectedSession;
import org.tornevo.QcSession;
import org.tornevo.QcSessionParameters;
import org.zalvador.clients.BugClient;
import org.zalvador.exception.QcException;
import org.zalvador.filters.FieldFilter;
import org.zalvador.model.metadata.Domain;

/**
 * Example program: lists the domains, creates a bug and lists the bugs of its user that are still
 * new.<br>
 * Arguments, all optional: server URL, user, domain, project, password (by default
 * http://127.0.0.1:8080/qcbin, admin, DEFAULT, QC11 and no password).
 */
public class QcExample {

	public static void main(String[] pArgs) throws QcException {
		// copyOf pads with nulls, so a missing argument reads as null and takes its default. With
		// two arguments, for example, domain and project fall back to DEFAULT and QC11 and the
		// password stays null; arguments past the fifth are dropped.
		String[] lArgs = Arrays.copyOf(pArgs, 5);
		QcSessionParameters lParameters = new QcSessionParameters();
		lParameters.setUrl(lArgs[0] != null ? lArgs[0] : "http://127.0.0.1:8080/qcbin");
		lParameters.setUserName(lArgs[1] != null ? lArgs[1] : "admin");
		lParameters.setDomain(lArgs[2] != null ? lArgs[2] : "DEFAULT");
		lParameters.setProject(lArgs[3] != null ? lArgs[3] : "QC11");
		// The password has no default, so a null password passes through as is.
		lParameters.setPassWord(lArgs[4]);
		// the main thread takes the single-threaded COM model
		QcSession lSession = new QcSession(lParameters, true);

		for (Domain lDomain : lSession.getDomains()) {
			System.out.println(new StringBuilder("Domain ").append(lDomain.getName()).append(": ").append(lDomain.getProjects()));
		}

		// QcConnectionEventsImpl supplies a loggedIn that returns null, so only connectedToPorject
		// produces the data read by getData.
		Collection<QcBug> lBugs = lSession.execute(new QcConnectionEventsImpl<Collection<QcBug>, QcException>() {
			@Override
			public Collection<QcBug> connectedToPorject(QcProjectConnectedSession pSession) throws QcException {
				BugClient lClient = new BugClient(pSession);
				QcBug lBug = pSession.getBugFactory().create();
				lBug.setSummary("Created by the example at " + new Date());
				lBug.setDescription("A bug of the example program");
				lBug.setStatus("New");
				lBug.setDetectedBy(pSession.getCurrentUser().getName());
				lClient.save(lBug);
				System.out.println(new StringBuilder("Created bug #").append(lBug.getId()));

				// Both filters apply together: detected by the current user and status New, the
				// same values given to the new bug above.
				Collection<QcBug> lNew = lClient.getBugs(Arrays.asList(new FieldFilter("BG_DETECTED_BY", "[CurrentUser]"),
						new FieldFilter("BG_STATUS", "New")));
				for (QcBug lEach : lNew) {
					System.out.println(new StringBuilder("  #").append(lEach.getId()).append(' ').append(lEach.getStatus()).append(' ')
							.append(lEach.getSummary()));
				}
				return lNew;
			}
		}).getData();
		// The count is of the collection the callback returned; the user named is the one from the
		// parameters.
		System.out.println(new StringBuilder().append(lBugs.size()).append(" new bug(s) detected by ").append(lParameters.getUserName()));
	}
}
