package Telbetix.smeui.uidoc.rulesbuild;

import Telbetix.smec_s.businnesObj.attributi.Attributo;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Ambiente delle regole di un questionario: l'xml del questionario (form, sezioni, domande e
 * attributi) su cui si risolvono le variabili delle regole.
 * <ul>
 * <li>tipo 1: sezione (codice della sezione)</li>
 * <li>tipo 2: domanda (codice della domanda)</li>
 * <li>tipo 3: attributo di sezione (S.ATTRIBUTO)</li>
 * <li>tipo 4: attributo di domanda (D.ATTRIBUTO)</li>
 * <li>tipo 5: attributo del valore di una domanda (V.DOMANDA.ATTRIBUTO)</li>
 * </ul>
 * L'xml è il dizionario delle regole (/UIDoc/Variabili con quattro blocchi Domande: sezioni,
 * attributi di sezione, domande, attributi di domanda, ognuno con Domanda Cod, Des e Ogg = tipo di
 * 2 caratteri seguito dal parametro) oppure l'xml del questionario (Oggetto form/sezioni/domande,
 * oggetto delle risposte in Proprieta/@TACFDC).
 */
public class RuleEnviroment {

	public static final int VAR_UNKNOWN = 0;
	public static final int VAR_SECTION = 1;
	public static final int VAR_QUESTION = 2;
	public static final int VAR_SECTION_ATTRIBUTE = 3;
	public static final int VAR_QUESTION_ATTRIBUTE = 4;
	public static final int VAR_VALUE_ATTRIBUTE = 5;

	private String iXml = null;
	private Document iDoc = null;
	private String iConnectionKey = null;

	public RuleEnviroment(String aXml) {
		this(aXml, null);
	}

	public RuleEnviroment(String aXml, String aConnectionKey) {
		iXml = aXml;
		iConnectionKey = aConnectionKey;
		// A blank or unparsable xml leaves no document. Every lookup then returns null or
		// VAR_UNKNOWN, and attributes fall back to free objects.
		if (aXml != null && aXml.trim().length() > 0) {
			try {
				iDoc = UIXmlUtilities.buildDocumentFromXmlString(aXml);
			} catch (Exception exc) {
				LogManager.error(exc);
				iDoc = null;
			}
		}
	}

	public String getXml() {
		return iXml;
	}

	public Document getDocument() {
		return iDoc;
	}

	public String getConnectionKey() {
		return iConnectionKey;
	}

	public void setNumberFormatASTableFormat(boolean aNumberFormatASTableFormat) {
	}

	/**
	 * @return la voce del dizionario (Domanda del blocco aBlock, 1..4) con il codice dato
	 */
	private Element getDictionaryElement(int aBlock, String aCode) {
		// Codes containing an apostrophe are not looked up, because the code is placed inside a
		// quoted XPath literal.
		if (iDoc == null || aCode == null || aCode.indexOf('\'') >= 0)
			return null;
		// position() counts from 1: block 1 is sections, 2 section attributes, 3 questions, 4
		// question attributes.
		return (Element) iDoc.selectSingleNode("/UIDoc/Variabili/Domande[position()=" + aBlock + "]/Domanda[@Cod='" + aCode + "']");
	}

	private RuleEnvObject getDictionaryObject(int aVarType, int aBlock, String aCode) {
		Element vElem = getDictionaryElement(aBlock, aCode);
		if (vElem == null)
			return null;
		String[] vTP = splitTipoParametro(vElem.attributeValue("Ogg"));
		return new RuleEnvObject(aVarType, aCode, vElem.attributeValue("Des"), vTP[0], vTP[1]);
	}

	private Element getSectionElement(String aCode) {
		if (iDoc == null || aCode == null || aCode.indexOf('\'') >= 0)
			return null;
		// Sections are direct children of the form Oggetto, while questions are Oggetto elements
		// at any depth below a section.
		return (Element) iDoc.selectSingleNode("/*/Oggetto/Oggetto[@Codice='" + aCode + "']");
	}

	private Element getQuestionElement(String aCode) {
		if (iDoc == null || aCode == null || aCode.indexOf('\'') >= 0)
			return null;
		return (Element) iDoc.selectSingleNode("/*/Oggetto/Oggetto//Oggetto[@Codice='" + aCode + "']");
	}

	private Element getAttributeElement(String aCode) {
		if (iDoc == null || aCode == null || aCode.indexOf('\'') >= 0)
			return null;
		// Attributes are searched anywhere in the document, and the first match wins.
		return (Element) iDoc.selectSingleNode("//Attributo[@Codice='" + aCode + "']");
	}

	/**
	 * @return il tipo di variabile (vedi costanti VAR_...)
	 */
	public int getVariableType(String aVar) {
		if (aVar == null || aVar.trim().length() == 0)
			return VAR_UNKNOWN;
		String vVar = aVar.trim();
		int vFirst = vVar.indexOf('.');
		int vLast = vVar.lastIndexOf('.');
		// Two or more dots mean a value attribute, e.g. "V.D01.COLORE". Dotted names are
		// classified by their shape alone, without any lookup.
		if (vFirst >= 0 && vFirst != vLast)
			return VAR_VALUE_ATTRIBUTE;
		if (vFirst >= 0)
			return vVar.toUpperCase().startsWith("S.") ? VAR_SECTION_ATTRIBUTE : VAR_QUESTION_ATTRIBUTE;
		// Questions are checked before sections, so a code found as both is a question.
		if (getQuestionElement(vVar) != null || getDictionaryElement(3, vVar) != null)
			return VAR_QUESTION;
		if (getSectionElement(vVar) != null || getDictionaryElement(1, vVar) != null)
			return VAR_SECTION;
		return VAR_UNKNOWN;
	}

	private static String[] splitTipoParametro(String aTipoParametro) {
		if (aTipoParametro == null || aTipoParametro.trim().length() == 0)
			return new String[] { "", "" };
		String vTP = aTipoParametro.trim();
		// Tipo is the first two characters and parametro the trimmed rest: "ARART01" gives "AR"
		// and "ART01", while "AR" gives "AR" and "".
		if (vTP.length() <= 2)
			return new String[] { vTP, "" };
		return new String[] { vTP.substring(0, 2), vTP.substring(2).trim() };
	}

	/**
	 * @return la domanda (tipo 2), null se non esiste
	 */
	public RuleEnvObject getQuestion(String aCode) {
		// The form is searched first, then dictionary block 3. A question without Proprieta has
		// empty tipo and parametro.
		Element vQst = getQuestionElement(aCode == null ? null : aCode.trim());
		if (vQst == null)
			return getDictionaryObject(VAR_QUESTION, 3, aCode == null ? null : aCode.trim());
		Element vProp = vQst.element("Proprieta");
		String[] vTP = splitTipoParametro(vProp == null ? null : vProp.attributeValue("TACFDC"));
		return new RuleEnvObject(VAR_QUESTION, vQst.attributeValue("Codice"), vQst.attributeValue("Testo"), vTP[0], vTP[1]);
	}

	/**
	 * @return la sezione (tipo 1), null se non esiste
	 */
	public RuleEnvObject getSection(String aCode) {
		Element vSec = getSectionElement(aCode == null ? null : aCode.trim());
		if (vSec == null)
			return getDictionaryObject(VAR_SECTION, 1, aCode == null ? null : aCode.trim());
		// Sections taken from the form carry no tipo or parametro.
		return new RuleEnvObject(VAR_SECTION, vSec.attributeValue("Codice"), vSec.attributeValue("Testo"), "", "");
	}

	private RuleEnvObject getAttribute(int aVarType, String aAttCode) {
		// Dictionary block 2 is used for section attributes and block 4 for question and value
		// attributes, then the form's Attributo. The result is never null, because the last
		// fallback uses the code as the description.
		RuleEnvObject vDict = getDictionaryObject(aVarType, aVarType == VAR_SECTION_ATTRIBUTE ? 2 : 4, aAttCode);
		if (vDict != null)
			return vDict;
		Element vAtt = getAttributeElement(aAttCode);
		if (vAtt == null)
			return new RuleEnvObject(aVarType, aAttCode, aAttCode, "", "");
		return new RuleEnvObject(aVarType, aAttCode, vAtt.attributeValue("Testo", aAttCode), vAtt.attributeValue("Tipo", ""),
				vAtt.attributeValue("Parametro", ""));
	}

	/**
	 * @return l'attributo di domanda (tipo 4); se non descritto nell'ambiente ha oggetto libero
	 */
	public RuleEnvObject getAttributeForQuestion(String aAttCode) {
		return getAttribute(VAR_QUESTION_ATTRIBUTE, aAttCode);
	}

	/**
	 * @return l'attributo di sezione (tipo 3); se non descritto nell'ambiente ha oggetto libero
	 */
	public RuleEnvObject getAttributeForSection(String aAttCode) {
		return getAttribute(VAR_SECTION_ATTRIBUTE, aAttCode);
	}

	/**
	 * @return l'attributo dei valori della domanda, con tipo e parametro delle risposte della domanda
	 */
	public Attributo getAttributeForValue(String aQuestionCode, String aAttCode) {
		RuleEnvObject vQst = getQuestion(aQuestionCode);
		RuleEnvObject vAtt = getAttribute(VAR_VALUE_ATTRIBUTE, aAttCode);
		// An unknown question gives empty tipo and parametro, and the attribute always exists
		// thanks to the fallback.
		return new Attributo(vQst == null ? "" : vQst.getTipo(), vQst == null ? "" : vQst.getParametro(), aAttCode, vAtt.getDescrizione());
	}
}
