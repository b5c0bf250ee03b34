package Telbetix.smeui.uiserverside.nodes;

import java.io.Serializable;

/**
 * Dati con cui un nodo si presenta al server: nome, alias, indirizzo, utente, sistema, ambiente e
 * modo di esecuzione.
 */
public class NodeIdentifier implements Serializable {

	/**
	 * Sent as the first object of the login, so node and server must agree on this value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fields start empty, but only setAliasName turns null into empty. The other setters keep
	 * null, and a null node name makes NodeHandler refuse the login.
	 */
	private String iNodeName = "";
	private String iAliasName = "";
	private String iNodeIP = "";
	private String iUser = "";
	private String iAS400Name = "";
	private String iEnvironmentCode = "";
	private String iEnvironment = "";
	private String iLoocupMode = "";

	public String getNodeName() {
		return iNodeName;
	}

	public void setNodeName(String aNodeName) {
		iNodeName = aNodeName;
	}

	public String getAliasName() {
		return iAliasName;
	}

	public void setAliasName(String aAliasName) {
		iAliasName = aAliasName == null ? "" : aAliasName;
	}

	public String getNodeIP() {
		return iNodeIP;
	}

	public void setNodeIP(String aNodeIP) {
		iNodeIP = aNodeIP;
	}

	public String getUser() {
		return iUser;
	}

	public void setUser(String aUser) {
		iUser = aUser;
	}

	public String getAS400Name() {
		return iAS400Name;
	}

	public void setAS400Name(String aAS400Name) {
		iAS400Name = aAS400Name;
	}

	public String getEnvironmentCode() {
		return iEnvironmentCode;
	}

	public void setEnvironmentCode(String aEnvironmentCode) {
		iEnvironmentCode = aEnvironmentCode;
	}

	public String getEnvironment() {
		return iEnvironment;
	}

	public void setEnvironment(String aEnvironment) {
		iEnvironment = aEnvironment;
	}

	public String getLoocupMode() {
		return iLoocupMode;
	}

	public void setLoocupMode(String aLoocupMode) {
		iLoocupMode = aLoocupMode;
	}

	@Override
	public String toString() {
		return iNodeName + "@" + iNodeIP;
	}
}
