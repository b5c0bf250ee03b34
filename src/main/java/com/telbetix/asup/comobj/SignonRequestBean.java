package com.telbetix.asup.comobj;

/**
 * Richiesta di accesso: credenziali, ambiente, libreria e programma, CCSID; con connect false
 * verifica solo le credenziali.
 */
public class SignonRequestBean extends AbstractRequestBean {
	private String system;
	private String user;
	private String password;
	private String environment;
	private String library;
	private String program;
	private String ccsid;
	/**
	 * False means only the credentials are checked. As a primitive, it is always written to the
	 * JSON, false when unset.
	 */
	private boolean connect;

	public String getSystem() {
		return system;
	}

	public void setSystem(String aSystem) {
		system = aSystem;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String aUser) {
		user = aUser;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String aPassword) {
		password = aPassword;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String aEnvironment) {
		environment = aEnvironment;
	}

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String aLibrary) {
		library = aLibrary;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String aProgram) {
		program = aProgram;
	}

	public String getCcsid() {
		return ccsid;
	}

	public void setCcsid(String aCcsid) {
		ccsid = aCcsid;
	}

	public boolean isConnect() {
		return connect;
	}

	public void setConnect(boolean aConnect) {
		connect = aConnect;
	}
}
