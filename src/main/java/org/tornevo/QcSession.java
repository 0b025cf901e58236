/*
 * Runs caller-supplied event callbacks inside one COM session on the calling thread. Each execute
 * overload funnels into the collection form. That form initializes COM, creates and initializes
 * the connection, logs in and runs every loggedIn callback. It then connects to the project and
 * runs every connectedToPorject callback if the parameters carry a location, and undoes each step
 * in reverse. getDomains and getProjectConfig are ready-made callbacks built on execute. A
 * QcSession holds only its parameters and the apartment flag, so each execute opens and tears down
 * its own connection.
 */
package org.tornevo;

import com.jacob.com.ComException;
import com.jacob.com.ComThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.tornevo.comwrapper.ObjectWrapper;
import org.tornevo.comwrapper.WrappedComException;
import org.zalvador.exception.QcException;
import org.zalvador.model.metadata.Domain;
import org.zalvador.utils.DllLoader;
import org.zalvador.utils.LoggerFactory;

public class QcSession {
	private final static Log log = LoggerFactory.getLog(QcSession.class);
	static {
		// Loads the native library once, when the class is first initialized, before any COM
		// object can be created.
		DllLoader.loadLibrary();
	}

	private final QcSessionParameters credentinals;
	/**
	 * When true, execute initializes COM as a single-threaded apartment; when false, as
	 * multithreaded, which initCom refuses on threads whose name contains main.
	 */
	private final boolean sta;

	public QcSessionParameters getCredentinals() {
		return credentinals;
	}

	public QcSession(QcSessionParameters credentinals) {
		// Defaults to the multithreaded apartment, so execute on a session built this way fails on
		// a thread whose name contains main.
		this(credentinals, false);
	}

	public QcSession(QcSessionParameters credentinals, boolean sta) {
		this.credentinals = credentinals;
		this.sta = sta;
	}

	private ObjectWrapper createConnection() {
		log.trace("creating connection");
		return new ObjectWrapper("TDApiOle80.TDConnection");
	}

	public <D, E extends Exception> QcSessionResult<? extends D> execute(QcConnectionEvents<? extends D, E> connectionEvents)
			throws QcException, E {
		// Wraps the single callback set so the collection form does the work; the answer is its
		// first and only result, or null if none was produced.
		Collection<QcConnectionEvents<? extends D, E>> connectionsEvents = new HashSet<QcConnectionEvents<? extends D, E>>();
		connectionsEvents.add(connectionEvents);
		final Collection<QcSessionResult<? extends D>> r = execute(connectionsEvents);
		if (!r.isEmpty()) {
			return r.iterator().next();
		}
		return null;
	}

	public <D, E extends Exception> Collection<QcSessionResult<? extends D>> execute(QcConnectionEvents<? extends D, E>... connectionEvents)
			throws QcException, E {
		// Arrays.asList keeps argument order, which matters because project results are paired
		// with logged-in results by position.
		return execute(Arrays.asList(connectionEvents));
	}

	public Collection<Domain> getDomains() throws QcException {
		// Both callbacks return the domain list, so the data comes from the project-connected
		// context when the parameters have a location, and from the logged-in context otherwise.
		return execute(new QcConnectionEvents<Collection<Domain>, QcException>() {
			@Override
			public Collection<Domain> loggedIn(QcLoggedSession loggedSession) throws QcException {
				return loggedSession.getDomainList();
			}

			@Override
			public Collection<Domain> connectedToPorject(QcProjectConnectedSession qcProjectConnectedSession) throws QcException {
				return qcProjectConnectedSession.getDomainList();
			}

		}).getData();
	}

	public ProjectLevelConfig getProjectConfig() throws QcException {
		return execute(new QcConnectionEvents<ProjectLevelConfig, QcException>() {

			@Override
			public ProjectLevelConfig loggedIn(QcLoggedSession loggedSession) throws QcException {
				// Returning null here means that without a location the result data is null, so
				// getProjectConfig returns null unless a project connection is made.
				return null;
			}

			@Override
			public ProjectLevelConfig connectedToPorject(QcProjectConnectedSession qcProjectConnectedSession) throws QcException {
				return new ProjectLevelConfig(qcProjectConnectedSession);
			}

		}).getData();
	}

	/**
	 * Runs every event set inside one COM session. The order is: COM init, connection, login, then
	 * the logged-in events. When a location is given, it connects to the project, runs the project
	 * events, then disconnects. Once logged in, it logs out, with or without a location. The
	 * connection is then released and disposed, and COM is released. Each finally block undoes its
	 * own step, so teardown runs in reverse even on failure.
	 */
	public <D, E extends Exception> Collection<QcSessionResult<? extends D>> execute(Collection<QcConnectionEvents<? extends D, E>> connectionEvents)
			throws QcException, E {
		initCom();
		List<QcSessionResult<? extends D>> results = new ArrayList<QcSessionResult<? extends D>>();
		try {
			// If creating the connection throws, only the outermost finally runs, releasing COM.
			final ObjectWrapper connection = createConnection();
			try {
				QcSessionContext context = null;
				try {
					initConnection(connection);
					try {
						// Checked after initConnection, so a missing user name still leads to
						// releaseConnection and dispose through the finally blocks.
						if (!credentinals.hasUserName()) {
							throw new QcException("must have a user name");
						}
						try {
							login(connection);
						} catch (ComException e) {
							// Both COM failure kinds during login become QcLoginException carrying
							// the user name; logout is skipped because its try block has not been
							// entered yet.
							throw new QcLoginException(credentinals.getUserName(), e);
						} catch (WrappedComException e) {
							throw new QcLoginException(credentinals.getUserName(), e);
						}

						// Once logged in, the run logs out whatever happens next.
						try {
							log.info("logging in");
							// Overriding isProjectConnected to return false makes the constructor
							// skip customization and the user list, and build the current user
							// from the name alone.
							context = new QcSessionContext(connection, getCredentinals()) {
								@Override
								public boolean isProjectConnected() {
									return false;
								}
							};
							// Holds each event's loggedIn result in iteration order; the second
							// loop reads it back by position.
							List<D> c = new ArrayList<D>();
							for (QcConnectionEvents<? extends D, E> qcConnectionEvents : connectionEvents) {
								D r = qcConnectionEvents.loggedIn(context);
								c.add(r);
							}
							if (credentinals.hasLocation()) {
								try {
									connect(connection);
									log.info("connecting to " + credentinals.getProject());
									context = new QcSessionContext(connection, getCredentinals());
									int i = 0;
									for (QcConnectionEvents<? extends D, E> qcConnectionEvents : connectionEvents) {
										D r = qcConnectionEvents.connectedToPorject(context);
										// logged-in result of the same event, kept in step with the loop
										D loggedData = c.get(i++);
										QcSessionResult<D> instance;
										// A null project result gives an empty QcSessionResult,
										// dropping the logged-in value for that event.
										if (r == null) {
											instance = QcSessionResult.getInstance();
										} else {
											instance = QcSessionResult.getInstance(r, loggedData);
										}
										results.add(instance);
									}
									// Disconnect is skipped when a callback throws; logout and the
									// release steps still run through the enclosing finally
									// blocks.
									disconnect(connection);
									log.info("disconnecting from " + credentinals.getProject());
								} catch (WrappedComException e) {
									log.error("error on " + e);
									throw new QcException(e);
								}
							} else {
								// Without a location only one result is made, from the first
								// event's logged-in value, used as both data and logged-in data.
								// The other events' values are not returned, and an empty
								// collection makes c.get(0) throw IndexOutOfBoundsException.
								results.add(QcSessionResult.getInstance(c.get(0), c.get(0)));
							}
						} finally {
							logout(connection);
							log.info("logging out");
						}
					} catch (WrappedComException e) {
						log.error("error on " + e);
						throw new QcException(e);
					} catch (ComException e) {
						log.error("error on " + e);
						// Rethrown as WrappedComException so the enclosing catch turns it into
						// QcException, after releaseConnection has run.
						throw new WrappedComException(e);
					} finally {
						releaseConnection(connection);
						log.info("releasing connection");
					}
				} catch (WrappedComException e) {
					log.error("error on " + e);
					throw new QcException(e);
				} finally {
					// Dispose runs after releaseConnection, whatever happened inside.
					connection.dispose();
				}
			} catch (WrappedComException e) {
				log.error("error on " + e);
				throw new QcException(e);
			}
		} catch (WrappedComException e) {
			log.error("error on " + e);
			throw new QcException(e);
		} finally {
			// Pairs with initCom at the start and runs even when an exception escapes.
			releaseCom();
		}
		// Callers get a read-only view; with a location it holds one entry per event.
		return Collections.unmodifiableCollection(results);
	}

	private void releaseConnection(final ObjectWrapper connection) {
		connection.invoke("releaseConnection");
	}

	private void logout(final ObjectWrapper connection) {
		connection.invoke("logout");
	}

	protected void connect(final ObjectWrapper connection) {
		// Connects to the domain and project named in the parameters; execute calls this only when
		// they carry a location.
		connection.invoke("connect", credentinals.getDomain(), credentinals.getProject());
	}

	private void disconnect(final ObjectWrapper connection) {
		connection.invoke("disconnectProject");
	}

	protected void login(final ObjectWrapper connection) {
		// A null password passes through to the COM login. Only an empty string is rejected,
		// before any COM call, as a RuntimeException that none of execute's catch clauses take.
		if (credentinals.getPassWord() != null && credentinals.getPassWord().length() == 0) {
			throw new RuntimeException("blank password");
		}
		connection.invoke("login", credentinals.getUserName(), credentinals.getPassWord());
	}

	protected void initConnection(final ObjectWrapper connection) {
		// Uses the server URL from the parameters; execute runs this before the user name check
		// and login.
		connection.invoke("InitConnectionEx", credentinals.getUrl());
	}

	protected boolean staThread() {
		return sta;
	}

	protected void initCom() {
		String name = Thread.currentThread().getName();
		if (staThread()) {
			log.info("using STA model " + name);
			ComThread.InitSTA();
		} else {
			// Any thread whose name contains main, such as main itself, is refused the
			// multithreaded model; a session built with sta true avoids this check.
			if (name.contains("main")) {
				throw new RuntimeException("attempted to create MTA model in main method");
			}
			log.info("using MTA model " + name);
			ComThread.InitMTA();
		}
	}

	protected void releaseCom() {
		ComThread.Release();
	}

}
