package Telbetix.djava.cfwebexec;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Risposta del motore di navigazione del form: il tipo (vista di sezione, messaggio d'errore o di
 * uscita, pagina di uscita, riepilogo) e l'XML da mostrare.
 */
public class CfWebEngineResponse {
	/** Risposta vuota. */
	public static final int RES_EMPTY = 0;
	/** Errore: la finestra va chiusa. */
	public static final int RES_ERROR_CLOSE = 1;
	/** Vista di una sezione. */
	public static final int RES_SECTION_VIEW = 2;
	/** Messaggio di fine compilazione. */
	public static final int RES_EXIT_MESSAGE = 3;
	/** Messaggio e chiusura all'uscita. */
	public static final int RES_CLOSE_ON_EXIT_MESSAGE = 4;
	/** Pagina da aprire all'uscita. */
	public static final int RES_URL_EXIT = 5;
	/** Riepilogo finale. */
	public static final int RES_RIEPILOGO = 6;
	/** Errore generico. */
	public static final int RES_GENERIC_ERROR = 7;

	private int iResType = RES_EMPTY;
	private Element iXML = null;
	/**
	 * The message-state setters leave this value alone, so it outlives a change of response type.
	 */
	private String iAS400Message = null;
	private String iUrlExitButton = null;

	public CfWebEngineResponse() {
	}

	/** Risposta vuota con i riferimenti di sezione, form, messaggio e lingua. */
	public CfWebEngineResponse(String aSectionCode, String aFormCode, String aMessage, String aLanguage) {
		// Only the Risposta root is built here and no type is set, so the response stays
		// RES_EMPTY.
		iXML = DocumentHelper.createElement("Risposta");
		iXML.addAttribute("SecId", aSectionCode);
		iXML.addAttribute("FormId", aFormCode);
		// A null or empty message adds no Messaggi element.
		if (aMessage != null && aMessage.length() > 0)
			addMessage("Info", aMessage, aLanguage);
	}

	public int getResType() {
		return iResType;
	}

	public Element getXML() {
		return iXML;
	}

	/**
	 * Empty string when there is no XML, as after the no-argument constructor.
	 */
	public String getXMLAsString() {
		return iXML == null ? "" : iXML.asXML();
	}

	/** La risposta mostra la sezione indicata. */
	public void setSectionViewState(Element aSection) {
		// The given element itself becomes the response XML, so later changes to either one show
		// in both.
		iResType = RES_SECTION_VIEW;
		iXML = aSection;
	}

	/** La risposta mostra la sezione data come testo XML. */
	public void setSectionViewState(String aSectionXml) {
		iResType = RES_SECTION_VIEW;
		try {
			Document vDoc = DocumentHelper.parseText(aSectionXml);
			iXML = vDoc.getRootElement();
		} catch (Exception exc) {
			// A parse error replaces the section view with RES_GENERIC_ERROR, which carries the
			// parser's message.
			setGenericErrorState(exc.getMessage(), null);
		}
	}

	public void setErrorClose(String aMessage, String aLanguage) {
		setMessageState(RES_ERROR_CLOSE, "Terminale", aMessage, aLanguage);
	}

	public void setExitMessage(String aMessage, String aLanguage) {
		setMessageState(RES_EXIT_MESSAGE, "Info", aMessage, aLanguage);
	}

	public void setCloseOnExitMessageState(String aMessage, String aLanguage) {
		setMessageState(RES_CLOSE_ON_EXIT_MESSAGE, "Terminale", aMessage, aLanguage);
	}

	public void setGenericErrorState(String aMessage, String aLanguage) {
		setMessageState(RES_GENERIC_ERROR, "Terminale", aMessage, aLanguage);
	}

	/** Risposta (XML) restituita dal server. */
	public void setAS400Message(String aMessage) {
		iAS400Message = aMessage;
	}

	public String getAS400Message() {
		return iAS400Message;
	}

	/** All'uscita si apre la pagina indicata. */
	public void setUrlExitButton(String aUrl) {
		// Only the type and the URL change; the XML of the previous state is kept.
		iResType = RES_URL_EXIT;
		iUrlExitButton = aUrl;
	}

	/** La risposta e' il riepilogo finale del form. */
	public void setRiepilogoPerLoocUp() {
		iResType = RES_RIEPILOGO;
		// With no XML the type still changes, but no Riepilogo attribute is written.
		if (iXML != null)
			iXML.addAttribute("Riepilogo", "1");
	}

	private void setMessageState(int aResType, String aTipo, String aMessage, String aLanguage) {
		iResType = aResType;
		// Every message state drops the previous XML, so section content and the SecId and FormId
		// attributes are lost.
		iXML = DocumentHelper.createElement("Risposta");
		addMessage(aTipo, aMessage, aLanguage);
	}

	private void addMessage(String aTipo, String aMessage, String aLanguage) {
		// Each call adds its own Messaggi element holding exactly one Messaggio.
		Element vMsg = iXML.addElement("Messaggi").addElement("Messaggio");
		vMsg.addAttribute("Tipo", aTipo);
		// Terminale messages get level 90 and all others get level 10.
		vMsg.addAttribute("Livello", "Terminale".equals(aTipo) ? "90" : "10");
		vMsg.addAttribute("Testo", aMessage == null ? "" : aMessage);
		// With no language given, the Lingua attribute is left out.
		if (aLanguage != null)
			vMsg.addAttribute("Lingua", aLanguage);
	}
}
