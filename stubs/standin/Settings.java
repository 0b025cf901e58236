// Part of the stand-in for the Quality Center server (which, with its Windows-only COM client, cannot
// run here). This class plays the settings objects (TDConnection.CommonSettings and UserSettings):
// named values in categories such as the saved bug views, public for the project or private to
// the logged-in user.
package standin;

import java.util.ArrayList;
import java.util.Map;

public class Settings {

	private final Server.Project project;
	/** "" for the public settings, else the owner's lower-case name. */
	private final String owner;
	private Map<String, String[]> category;

	Settings(Server.Project pProject, String pOwner) {
		project = pProject;
		owner = pOwner;
	}

	public void open(String pCategory) {
		category = project.settings(owner, pCategory);
	}

	public ComList enumItems() {
		return new ComList(new ArrayList<String>(opened().keySet()));
	}

	public String value(String pName) {
		return setting(pName)[1];
	}

	public boolean isSystem(String pName) {
		return "Y".equals(setting(pName)[0]);
	}

	public void close() {
		category = null;
	}

	private Map<String, String[]> opened() {
		if (category == null)
			throw new IllegalStateException("No settings category is open");
		return category;
	}

	private String[] setting(String pName) {
		String[] lSetting = opened().get(pName);
		if (lSetting == null)
			throw new IllegalArgumentException("No setting named " + pName);
		return lSetting;
	}
}
