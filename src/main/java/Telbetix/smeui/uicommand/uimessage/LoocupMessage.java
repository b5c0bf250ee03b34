package Telbetix.smeui.uicommand.uimessage;

import Telbetix.smeui.uiutilities.UIXmlUtilities;

import org.dom4j.Element;

/**
 * Messaggio con sorgente, testo breve, testo completo, livello (0-99), tipo e scelte, reso come
 * elemento "Messaggio" del XML di risposta.
 */
public class LoocupMessage {

	private Object iSource;
	private String iTesto;
	private String iTestoCompleto;
	private int iLivello;
	private String iTipo;
	private LoocupMessageOption[] iOptions;

	/** Messaggio informativo vuoto, da completare con i setter. */
	public LoocupMessage() {
		// Empty texts, level 0 and INFO type.
		this(null, "", "", 0);
	}

	public LoocupMessage(Object aSource, String aTesto, String aTestoCompleto, int aLivello) {
		this(aSource, aTesto, aTestoCompleto, aLivello, UIMessageObject.TYPE.INFORMATION.getTypeString(), null);
	}

	public LoocupMessage(Object aSource, String aTesto, String aTestoCompleto, int aLivello, String aTipo) {
		this(aSource, aTesto, aTestoCompleto, aLivello, aTipo, null);
	}

	public LoocupMessage(Object aSource, String aTesto, String aTestoCompleto, int aLivello, String aTipo, LoocupMessageOption[] aOptions) {
		iSource = aSource;
		iTesto = aTesto;
		iTestoCompleto = aTestoCompleto;
		iLivello = aLivello;
		iTipo = aTipo;
		iOptions = aOptions;
	}

	public Object getSource() {
		return iSource;
	}

	public void setSource(Object aSource) {
		iSource = aSource;
	}

	public String getTesto() {
		return iTesto;
	}

	public void setTesto(String aTesto) {
		iTesto = aTesto;
	}

	public int getLivello() {
		return iLivello;
	}

	public void setLivello(int aLivello) {
		iLivello = aLivello;
	}

	/** Elemento "Messaggio"; le scelte diventano bottoni J1/KEY della sua UIPopup. */
	public Element getMessageAsXml() {
		// Null texts are written as empty strings. The Tipo code is mapped to a TYPE, and unknown
		// or null codes map to INFORMATION.
		Element vEl = UIXmlUtilities.buildMessageElement(iTesto == null ? "" : iTesto, iTestoCompleto == null ? "" : iTestoCompleto,
				iLivello, UIMessageObject.getType(iTipo));
		// The raw Tipo is also written, trimmed, only when not blank.
		if (iTipo != null && iTipo.trim().length() > 0)
			vEl.addAttribute("Tipo", iTipo.trim());
		// Only the class name of the source goes into the XML.
		if (iSource != null)
			vEl.addAttribute("Source", iSource.getClass().getName());
		if (iOptions != null && iOptions.length > 0) {
			Element vPopup = vEl.addElement("UIPopup");
			// Null options are skipped. An array holding only nulls still produces an empty
			// UIPopup.
			for (LoocupMessageOption vOption : iOptions)
				if (vOption != null)
					vPopup.add(vOption.getOptionAsXml());
		}
		return vEl;
	}

	public String toXmlString() {
		return getMessageAsXml().asXML();
	}
}
