/*
 * Serializable holder for a problem report the user sends: short and long error descriptions,
 * company, user info, mail address and a map of global UI variables. HEADER_INFO_MESSAGE is a
 * static, HTML-formatted Italian notice for the report window. It explains that a report also
 * sends the application's operation log and all temporary files. It also explains that ANNULLA
 * cancels, INVIA sends directly to the vendor's servers, and SALVA builds a package to attach to a
 * mail.
 */
package Telbetix.smeui.uiutilities.notification;

import Telbetix.smeui.uimainmodule.variables.UIVariable;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class SendReporting implements Serializable{

	private static final long serialVersionUID = 1L;
	private String shortErrorDescription;
	private String longErrorDescription;
	private String company;
	private String userInfo;
	private String userMail;
	/**
	 * Lines are broken with HTML br tags, so it is meant for a component that renders HTML. Being
	 * static, it is not part of the serialized state.
	 */
	private final static String HEADER_INFO_MESSAGE = "Con questa finestra è possibile inviare una segnalazione a ExampleSoft. <br>" +
													  "Se viene inviata una segnalazione, verranno anche inviati <br>" +
													  "dati che comprendono il log delle operazioni effettuate dall''applicazione in uso <br>" +
													  "ed anche tutti i file temporanei. <br>" +
													  "Qualora non si volessero inviare le informazioni, premere il bottone \"ANNULLA\". <br>" +
													  "Per inviare i dati direttamente ai server di ExampleSoft, immettere i dati richiesti e premere il bottone \"INVIA\". <br>" +
													  "Se invece si vuole inviare una mail, premere il bottone \"SALVA\" e attendere la creazione del pacchetto che potrà in seguito essere utilizzato come allegato.";
	/**
	 * Serializing a report also serializes this map, so every value in it must be serializable.
	 */
	private Map<String, UIVariable> globalVariables;
	
	public String getShortErrorDescription() {
		return shortErrorDescription;
	}
	
	public void setShortErrorDescription(String shortErrorDescription) {
		this.shortErrorDescription = shortErrorDescription;
	}
	
	public String getLongErrorDescription() {
		return longErrorDescription;
	}
	
	public void setLongErrorDescription(String longErrorDescription) {
		this.longErrorDescription = longErrorDescription;
	}
	
	public String getCompany() {
		return company;
	}
	
	public void setCompany(String company) {
		this.company = company;
	}
	
	public String getUserInfo() {
		return userInfo;
	}
	
	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	public String getUserMail() {
		return userMail;
	}

	public void setUserMail(String userMail) {
		this.userMail = userMail;
	}
	
	@Override
	public String toString() {
		// One-line debug text; null fields print as "null".
		return "shortErrorDescription: " + shortErrorDescription +
			   " company: " + company + 
			   " userInfo: " + userInfo +
			   " userMail: " + userMail +
			   " headerInfoMessage: " + 
			   " longErrorDescription: " + longErrorDescription;
	}

	public Map<String, UIVariable> getGlobalVariables() {
		return globalVariables;
	}

	/**
	 * Accepts only a TreeMap, so the stored map is sorted by key; the reference is kept, not
	 * copied.
	 */
	public void setGlobalVariables(TreeMap<String, UIVariable> treeMap) {
		this.globalVariables = treeMap;
	}
	
	public static String getHeaderInfoMessage() {
		return HEADER_INFO_MESSAGE;
	}
}
