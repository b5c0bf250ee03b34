package Telbetix.smeui.uiparg30;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;

import org.dom4j.Document;

/**
 * Elemento della cache dei questionari di UIG30Utility: xml del form, oggetto del form, codici
 * delle sezioni a cui è filtrato e indicazione se è definito esternamente.
 */
public class XmlFormType {

	private Document iDocument = null;
	private boolean iIsExternalDefined = false;
	private Oggetto iOggForm = null;
	private String[] iSectionCodeArray = null;

	/**
	 * Values are stored as given, with no copy or check. getSectionCodeArray returns this same
	 * array, so changing it changes the cached entry.
	 */
	public XmlFormType(Document aDocument, boolean aIsExternalDefined, Oggetto aOggForm, String[] aSectionCodeArray) {
		iDocument = aDocument;
		iIsExternalDefined = aIsExternalDefined;
		iOggForm = aOggForm;
		iSectionCodeArray = aSectionCodeArray;
	}

	public Document getDocument() {
		return iDocument;
	}

	public boolean isExternalDefined() {
		return iIsExternalDefined;
	}

	public Oggetto getOggForm() {
		return iOggForm;
	}

	public String[] getSectionCodeArray() {
		return iSectionCodeArray;
	}
}
