package org.tornevo;

/**
 * Where and as whom a session logs in. A project makes the session connect to it; the domain
 * defaults to "DEFAULT", the server's default domain.
 */
public class QcSessionParameters {

	private String url;
	private String userName;
	private String passWord;
	private String domain = "DEFAULT";
	private String project;

	public String getUrl() {
		return url;
	}

	public void setUrl(String pUrl) {
		this.url = pUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String pUserName) {
		this.userName = pUserName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String pPassWord) {
		this.passWord = pPassWord;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String pDomain) {
		this.domain = pDomain;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String pProject) {
		this.project = pProject;
	}

	public boolean hasUserName() {
		return userName != null && userName.length() > 0;
	}

	/**
	 * True when a project is set, which switches QcSession.execute to project mode.
	 */
	public boolean hasLocation() {
		return project != null && project.length() > 0;
	}
}
