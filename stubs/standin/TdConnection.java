// Part of the stand-in for the Quality Center server (which, with its Windows-only COM client, cannot
// run here). This class plays TDApiOle80.TDConnection: one client session that connects to the
// server (on this machine only), logs a site user in, connects to a project and hands out the
// project's factories, customization, permissions and settings.
package standin;

import com.jacob.com.Variant;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TdConnection {

	private final Server server = Server.get();
	private boolean connected;
	private Server.Account account;
	private Server.Project project;
	/** The values this session set on items and did not post yet: only a post stores them. */
	final Map<Server.Row, Map<String, Object>> unposted = new HashMap<Server.Row, Map<String, Object>>();
	/** This session's attachment file names: the paths it set, or its local copies of the content. */
	final Map<Server.Row, String> fileNames = new HashMap<Server.Row, String>();
	private File localFolder;

	public void initConnectionEx(String pUrl) {
		String lHost = null;
		try {
			lHost = new URI(pUrl.trim()).getHost();
		} catch (Exception e) {
			// no host: refused below
		}
		if (lHost == null || !(lHost.equalsIgnoreCase("localhost") || lHost.matches("127(\\.\\d{1,3}){3}")
				|| lHost.matches("\\[?(::1|0:0:0:0:0:0:0:1)]?")))
			throw new IllegalStateException("Failed to connect to server " + pUrl + ": the server runs on this machine (localhost) only");
		connected = true;
	}

	public void login(String pUser, String pPassword) {
		if (!connected)
			throw new IllegalStateException("Not connected to a server");
		Server.Account lAccount = server.accounts.get(Server.lower(pUser));
		String lPassword = pPassword == null ? "" : pPassword;
		if (lAccount == null || !lAccount.password.equals(lPassword))
			throw new IllegalStateException("Failed to login: invalid user name or password for " + pUser);
		logout();
		account = lAccount;
	}

	public void connect(String pDomain, String pProject) {
		if (account == null)
			throw new IllegalStateException("Not logged in");
		Server.Project lProject = server.project(pDomain == null ? "DEFAULT" : pDomain, pProject);
		if (!lProject.members.containsKey(Server.lower(account.name)))
			throw new IllegalStateException("User " + account.name + " is not a user of project " + lProject.name);
		disconnectProject();
		project = lProject;
	}

	public void disconnectProject() {
		if (project != null)
			project.releaseLocks(this);
		project = null;
		unposted.clear();
	}

	public void logout() {
		disconnectProject();
		account = null;
	}

	public void releaseConnection() {
		logout();
		connected = false;
	}

	public boolean connected() {
		return connected;
	}

	public boolean loggedIn() {
		return account != null;
	}

	public boolean projectConnected() {
		return project != null;
	}

	public String domainName() {
		return project == null ? null : project.domain;
	}

	public String projectName() {
		return project == null ? null : project.name;
	}

	public String userName() {
		return account == null ? null : account.name;
	}

	public ComList visibleDomains() {
		List<String> lDomains = new ArrayList<String>();
		for (Map<String, Server.Project> lProjects : server.domains.values()) {
			for (Server.Project lProject : lProjects.values()) {
				if (lProject.members.containsKey(Server.lower(user()))) {
					lDomains.add(lProject.domain);
					break;
				}
			}
		}
		return new ComList(lDomains);
	}

	public ComList visibleProjects(String pDomain) {
		Map<String, Server.Project> lProjects = server.domains.get(Server.lower(pDomain == null ? "DEFAULT" : pDomain));
		if (lProjects == null)
			throw new IllegalArgumentException("Domain " + pDomain + " does not exist");
		List<String> lNames = new ArrayList<String>();
		for (Server.Project lProject : lProjects.values()) {
			if (lProject.members.containsKey(Server.lower(user())))
				lNames.add(lProject.name);
		}
		return new ComList(lNames);
	}

	public ProductInfo productInfo() {
		return new ProductInfo(server);
	}

	public ActionPermission actionPermission() {
		return new ActionPermission(project());
	}

	public Customization customization() {
		return new Customization(project());
	}

	public Factory bugFactory() {
		return new Factory(this, "BUG");
	}

	public Factory releaseFactory() {
		return new Factory(this, "RELEASES");
	}

	public Factory releaseFolderFactory() {
		return new Factory(this, "RELEASE_FOLDERS");
	}

	public Factory cycleFactory() {
		return new Factory(this, "RELEASE_CYCLES");
	}

	public ComList usersList() {
		List<String> lNames = new ArrayList<String>();
		for (String lName : project().members.keySet())
			lNames.add(server.accounts.get(lName).name);
		return new ComList(lNames);
	}

	public Settings commonSettings() {
		return new Settings(project(), "");
	}

	public Settings userSettings() {
		return new Settings(project(), Server.lower(user()));
	}

	/** The values this session set on pRow and did not post yet. */
	Map<String, Object> changes(Server.Row pRow) {
		Map<String, Object> lChanges = unposted.get(pRow);
		if (lChanges == null)
			unposted.put(pRow, lChanges = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER));
		return lChanges;
	}

	/** This session's folder for its local copies of attachments, made on first use. */
	File localFolder() {
		try {
			if (localFolder == null)
				localFolder = Files.createTempDirectory("qc-standin").toFile();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot make a local folder: " + e.getMessage());
		}
		return localFolder;
	}

	/** The connected project; fails when there is none. */
	Server.Project project() {
		if (project == null)
			throw new IllegalStateException("Not connected to a project");
		return project;
	}

	/** The logged-in user's name; fails when nobody is logged in. */
	String user() {
		if (account == null)
			throw new IllegalStateException("Not logged in");
		return account.name;
	}

	/** ProductInfo: the server's version. */
	public static final class ProductInfo {
		private final Server server;

		ProductInfo(Server pServer) {
			server = pServer;
		}

		public void qcVersion(Variant pMajor, Variant pMinor) {
			pMajor.putIntRef(server.major);
			pMinor.putIntRef(server.minor);
		}
	}

	/** ActionPermission: actions granted by a user's groups in the project. */
	public static final class ActionPermission {
		private final Server.Project project;

		ActionPermission(Server.Project pProject) {
			project = pProject;
		}

		public boolean actionEnabled(String pAction, String pUser) {
			return project.allowed(pUser, pAction);
		}
	}
}
