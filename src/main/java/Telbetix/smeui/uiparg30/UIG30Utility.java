package Telbetix.smeui.uiparg30;

import Telbetix.djava.cfweb.CfWebComunication;
import Telbetix.djava.utility.GenericXmlToG30Xml;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.Chronograph;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbeTixObjectCheck;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionObject;
import Telbetix.smeui.uiparg30.guiPanel.UISectionObject;
import Telbetix.smeui.uiparg30.test.G30TestUtility;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Classe con metodi utility per la gestione del componente.
 * 
 */
public class UIG30Utility {

	public static final boolean	DEBUG				= false;
	public static final boolean	DEBUG_FOCUS			= false;

	public static String	HELP_INFO_ELEM_NAME			= "HelpInfo";
	public static String	SERVICE						= "Service";
	public static String	FUNZIONE_METODO				= "FunMet";
	public static String	PARAMETRO					= "Param";
	public static String	TAG_NAME					= "tag";

	public static final String	EMPTYSTR				= "";
	
	public static final int KEY_1                       = 0;
    public static final int KEY_2                       = 1;
    public static final int KEY_3                       = 2;

	public static final int FORMAT_BRACKET				= 0;
	public static final int FORMAT_QUOTE				= 1;
	public static final int FORMAT_FIXED				= 2;
	
	/**
	 * Shares the value 2 with FORMAT_FIXED, so setupElement2String treats both as the DATI fixed
	 * format.
	 */
	public static final int FORMAT_SEC_FIXED			= 2;

	public static final String	BTN_PREFIX				= "BTN_";
	public static final String	SEPARATOR				= "_SEP_";
	public static final String	DEPENDENCY_LIST			= "DependencyList";
	public static final String	DEPENDENCY				= "Dependency";
	public static final String	SEC_VAR_VALUE_SEPARATOR	= "|";
	public static final String	J5_SCRIPT_CODE			= "SCP";
	public static final String	J5_SECTION_CODE			= "SEC";
	public static final String	J5_FORMAT_TYPE			= "FORJ5";
	public static final String	J5_FORMAT_TYPE_BRACKET	= "P";
	public static final String	J5_FORMAT_TYPE_APOS		= "A";
	public static final String	J5_FORMAT_TYPE_FIXED	= "F";

	private static final String	J5CFG					= "J5CFG";	
	
	public static final String LOAD_DEFAULT_VALUES = "LODEF";
	public static final String CLEAN_DEFAULT_VALUE = "N";
	
	/**
	 * Converted scripts as read from the server, keyed by the plain concatenation of type,
	 * parameter and code. The table is static and shared by every form. Hashtable synchronizes
	 * each single call, but not a get followed by a put.
	 */
	private static Hashtable<String, Document> iHashRawFormScript = new Hashtable<String, Document>();
	/**
	 * Built forms keyed by getFormKey, optionally limited to sections. Readers always receive
	 * clones of the stored documents.
	 */
	private static Hashtable<String, XmlFormType> iHashForm = new Hashtable<String, XmlFormType>();

	/**
	 * Costruisce un oggetto Document stub del servizio G30 con la sezione
	 * passata come parametro di input. E' usato per creare un XML direttamente
	 * da una sezione senza partire dallo script
	 * 
	 * @param aSection
	 *            sezione da inserire
	 * @param aTitolo1
	 *            titolo 1
	 * @param aTitolo2
	 *            titolo 2
	 * @param aFunInput
	 *            funzione di input
	 * 
	 * @return Document con la sezione inputata
	 * 
	 */
	public static Document buildXmlFormFromSectionElement(final Element aSection, final String aTitolo1,
			final String aTitolo2, final String aFunInput) {

		// aSection itself, not a copy, is inserted under the Oggetto section list.
		Document vG30Doc = getSkeletonXmlForm(aTitolo1, aTitolo2, aFunInput, false);
		// costruzione del Document del form partendo dalla sola sezione
		// passata in input
		if (vG30Doc != null) {
			Element vSectionList = vG30Doc.getRootElement().element("Oggetto");
			if (aSection != null) {
				vSectionList.content().add(aSection);
			}
		}
		return vG30Doc;

	}

	
	/**
	 * Costruisce un oggetto Document stub del servizio G30
	 * 
	 * @param aTitolo1
	 *            titolo 1
	 * @param aTitolo2
	 *            titolo 2
	 * @param aFunInputStr
	 *            funzione di input
	 * @param aAddEmptySection
	 *            inserisce la sezione vuota di default
	 * 
	 * @return Document
	 * 
     */
	public static Document getSkeletonXmlForm(String aTitolo1, String aTitolo2, String aFunInputStr, boolean aAddEmptySection) {
		return getSkeletonXmlForm(aTitolo1, aTitolo2, aFunInputStr, true, aAddEmptySection);
	}
		
	/**
	 * Costruisce un oggetto Document stub del servizio G30
	 * 
	 * @param aTitolo1
	 *            titolo 1
	 * @param aTitolo2
	 *            titolo 2
	 * @param aFunInputStr
	 *            funzione di input
	 * @param aAddSections
	 *            richiede l'aggiunta di nodi Section
	 * @param aAddEmptySection 
	 * 				Inserisce la section di default                         
	 *            
	 * @return Document
	 * 
	 */
	public static Document getSkeletonXmlForm(String aTitolo1, String aTitolo2, String aFunInputStr, boolean aAddSections, boolean aAddEmptySection) {
		
		Document vG30Doc = null;

		// Null titles or function get default values. All three go into attributes verbatim, so
		// they must not contain characters that would end an XML attribute.
		String vTitolo1 = aTitolo1 != null ? aTitolo1 : "Gestione delle configurazioni";
		String vTitolo2 = aTitolo2 != null ? aTitolo2 : "Domande di questionario";
		String vFunInp = aFunInputStr != null ? aFunInputStr : EMPTYSTR;

		StringBuffer vXMLQuestionario = new StringBuffer();
		vXMLQuestionario.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
		vXMLQuestionario.append("<Base Testo=\"Gestione delle configurazioni - Domande di questionario\">");
		vXMLQuestionario.append("<Service Titolo1=\"");
		vXMLQuestionario.append(vTitolo1);
		vXMLQuestionario.append("\" Titolo2=\"");
		vXMLQuestionario.append(vTitolo2);
		vXMLQuestionario.append("\" Funzione=\"");
		vXMLQuestionario.append(vFunInp);
		vXMLQuestionario.append("\"/>");

		vXMLQuestionario.append("<Header>");
		vXMLQuestionario.append("<Livello Caratteristiche=\"A01\"/>");
		vXMLQuestionario.append("</Header>");
		vXMLQuestionario.append("<Key>");
		vXMLQuestionario.append("<K1 Tipo=\"\" Parametro=\"\" Codice=\"\" Testo=\"\"/>");
		vXMLQuestionario.append("<K2 Tipo=\"\" Parametro=\"\" Codice=\"\" Testo=\"\"/>");
		vXMLQuestionario.append("<K3 Tipo=\"\" Parametro=\"\" Codice=\"\" Testo=\"\"/>");
		vXMLQuestionario.append("</Key>");

		// Without aAddSections there is no Oggetto section list. buildXmlFormFromSectionElement
		// needs that list, which is why the four-argument overload always adds it.
		if(aAddSections) {
			vXMLQuestionario.append("<Oggetto Tipo=\"  \" Parametro=\"CFQ_CFS\" Codice=\"\" Testo=\"Sezioni del questionario\">");
			if(aAddEmptySection) {
				vXMLQuestionario.append("<Oggetto Tipo=\"TA\" Parametro=\"CFS\" Codice=\"**\" Testo=\"Base\">");
				vXMLQuestionario.append("<Proprieta TACFSF=\"\" TACFSG=\"\" VI=\"1\"/>");
				vXMLQuestionario.append("</Oggetto>");
			}
			vXMLQuestionario.append("</Oggetto>");
		}
		
		vXMLQuestionario.append("<Proprieta TACFQA=\"\" TACFQB=\"\" TACFQF=\"\" TACFQG=\"\" TACFQI=\"T\"/>");
		vXMLQuestionario.append("</Base>");

		try {
			// A parse failure is logged and gives null.
			vG30Doc = UIXmlUtilities.parseText(new String(vXMLQuestionario));
		} catch (DocumentException exc) {
			LogManager.error(LogManager.LOGGER.G30, exc);
			vG30Doc = null;
		}

		return vG30Doc;
	}

	/**
	 * COSTRUZIONE DI UN DOCUMENTO XML IN CDATA DA UNA STRINGA
	 * 
	 * @param aConfigurazione
	 *            stringa di risposte
	 * 
	 * @return XML costruito con all'interno le risposte in CDATA
	 * 
	 */
	public static String buildResponseCDATA(final String aConfigurazione) {
    	
    	Document vDoc = buildXmlResponseCDATA(aConfigurazione);
		try {
			return UIXmlUtilities.writeToStringFromDocument(vDoc);
		} catch (IOException e) {
			LogManager.error(LogManager.LOGGER.G30, e);
		}
    	return null;
		
	}

	public static String buildResponseWIZARD(final String aConfigurazione) {

		StringBuffer vXMLRisposte = new StringBuffer();
		vXMLRisposte.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
		vXMLRisposte.append("<Base Testo=\"Risposte / Scrittura - \">");
		vXMLRisposte.append("<Service Funzione=\"\"/>");

		vXMLRisposte.append("<Header><Livello Caratteristiche=\"A01\"/>");
		vXMLRisposte.append("</Header>");
		vXMLRisposte.append("<Risposte>");
		vXMLRisposte.append("<WIZARD>");
		vXMLRisposte.append("<![CDATA[");
		if (aConfigurazione != null) {
			vXMLRisposte.append(aConfigurazione);
		}
		vXMLRisposte.append("]]>");
		vXMLRisposte.append("</WIZARD>");
		vXMLRisposte.append("</Risposte>");
		vXMLRisposte.append("</Base>");

		return vXMLRisposte.toString();
	}

	/**
	 * COSTRUZIONE DI UN DOCUMENTO XML IN FORMATO SEC_VAR_VAL DA UNA LISTA DI
	 * RISPOSTE
	 * 
	 * @param aListaRisposteRisposta
	 *            Elenco di xml delle risposte
	 * 
	 * @return stringa del documento con strutture in formato SEC_VAR_VAL
	 * 
	 */
	public static String buildResponseSEC_VAR_VAL(final List aListaRisposteRisposta) {

		// Gathers the Dom/Ris of each element as attributes of one Setup, joining repeats with
		// "|", so A1=x then A1=y gives A1="x|y". An empty list gives a SecList without Setup. A
		// first answer with a null Ris adds no attribute. A write failure returns the bare
		// skeleton.
		StringBuffer vXMLRisposte = new StringBuffer();
		vXMLRisposte.append("<?xml version=\"1.0\" encoding=\""+MainApplication.ENCODING+"\"?>");
		vXMLRisposte.append("<Base><SecList>");
		if (!aListaRisposteRisposta.isEmpty()) {
			vXMLRisposte.append("<Setup/>");
		}
		vXMLRisposte.append("</SecList></Base>");

		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXMLRisposte.toString());
		Element vSetup = (Element) vDoc.selectSingleNode("//Setup");
		if(vSetup != null) {
			Element vRisposta = null;
			for (int i = 0; i < aListaRisposteRisposta.size(); i++) {
	
				vRisposta = (Element) aListaRisposteRisposta.get(i);
	
				String vDom = vRisposta.attributeValue("Dom");
				String vRis = vRisposta.attributeValue("Ris");
	
				Attribute vRisAtr = vSetup.attribute(vDom);
				if(vRisAtr == null) {
					if (vRis != null) {
						vSetup.addAttribute(vDom, vRis);
					}
				} else {
					vSetup.addAttribute(vDom,vRisAtr.getValue() +SEC_VAR_VALUE_SEPARATOR+ vRis);
				}
			}
		}

		try {
			return UIXmlUtilities.writeToStringFromDocument(vDoc);
		} catch (IOException e) {
			LogManager.error(LogManager.LOGGER.G30, e);
		}
		return vXMLRisposte.toString();
	}
	/**
	 * COSTRUZIONE DI UN DOCUMENTO XML IN FORMATO SEC_VAR_VAL DA UNA STRINGA IN
	 * FORMATO P
	 * 
	 * @param aRisposteVarValue
	 *            stringa P con le risposte
	 * 
	 * @return xnl di risposta nella stuttura SEC_VAR_VAL
	 * 
	 */
	public static String buildResponseSEC_VAR_VAL(final String aRisposteVarValue) {
		// The default format is the quote form DOM="RIS".
		return buildResponseSEC_VAR_VAL(aRisposteVarValue, "\"");
	}
	
	public static String buildResponseSEC_VAR_VAL(final String aRisposteVarValue, final String aFormato) {

		// aFormato '"' or "A" reads DOM="RIS", and "(" or "P" reads DOM(RIS), both in strict mode.
		// Any other value leaves Setup empty. A format error returns null. The parsed Risposta
		// children are folded into Setup attributes and then removed.
		StringBuffer vXMLRisposte = new StringBuffer();
		vXMLRisposte.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
		vXMLRisposte.append("<Base><SecList>");
		vXMLRisposte.append("<Setup/>");
		vXMLRisposte.append("</SecList></Base>");

		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXMLRisposte.toString());
		
		if(StringUtility.isNotEmpty(aRisposteVarValue)) {
			// Esiste la risposta in input
			Element vSetup = (Element) vDoc.selectSingleNode("/Base/SecList/Setup");
			try {
				if ("\"".equals(aFormato) || "A".equalsIgnoreCase(aFormato)) {
					string2RisposteRisposta(EMPTYSTR, aRisposteVarValue, vSetup, "=\"", "\"", true);
				} else if ("(".equals(aFormato) || "P".equalsIgnoreCase(aFormato)) {
					string2RisposteRisposta(EMPTYSTR, aRisposteVarValue, vSetup, "(", ")", true);
				}
			} catch (Exception exc) {
				if (MainApplication.DEBUG) {
					LogManager.error(LogManager.LOGGER.G30, exc);
				}
				LogManager.error(LogManager.LOGGER.G30, "G30 Utility - Exception managed:"
						+ ( exc.getMessage()!= null ? exc.getMessage()+"\n" : "")
						+exc.toString()+ ".\n It was not possible to analyze the following responses:\n"
						+aRisposteVarValue+"\n More information in debug mode.");
				return null;
			}

			List<Element> vRisList = vSetup.selectNodes("Risposta");
			for(int i=0;i<vRisList.size();i++) {
				Element vRis = vRisList.get(i);
				String vDom = vRis.attributeValue("Dom");
				Attribute vRisAtr = vSetup.attribute(vDom);
				if(vRisAtr == null) {
					vSetup.addAttribute(vRis.attributeValue("Dom"),vRis.attributeValue("Ris"));
				} else {
					vSetup.addAttribute(vRis.attributeValue("Dom"),vRisAtr.getValue()+SEC_VAR_VALUE_SEPARATOR+vRis.attributeValue("Ris"));
				}
			}
			// Elimino dal SecList le risposte elementari
			for(int i=vRisList.size()-1;i>=0;i--) {
				Element vRis = vRisList.get(i);
				vRis.detach();				
			}
			String vResp = EMPTYSTR;
			try {
				vResp = UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException e) {
				LogManager.error(LogManager.LOGGER.G30, e);
				vResp = vXMLRisposte.toString();
			}
			return vResp;
			
		} else {
			
			return vXMLRisposte.toString();
		
		}

	}
	
	
	public static Document buildXmlResponseWIZARD(final String aConfigurazione) {

		return UIXmlUtilities.buildDocumentFromXmlString(buildResponseWIZARD(aConfigurazione));

	}

	/**
	 * Costruisce un oggetto Document con le risposte inserite.
	 * 
	 * @param aDomanda
	 *            codice di domanda
	 * @param aRisposta
	 *            codice di risposta
	 * 
	 * @return Document XML con i dati in input formattati
	 * 
	 */
	public static Document buildResponseXML(final String aDomanda, final String aRisposta) {

		Document vRespG30 = null;
		StringBuffer vXMLRisposte = new StringBuffer();
		vXMLRisposte.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
		vXMLRisposte.append("<Base Testo=\"Risposte / Scrittura - \">");
		vXMLRisposte.append("<Service Funzione=\"\"/>");

		vXMLRisposte.append("<Header><Livello Caratteristiche=\"A01\"/>");
		vXMLRisposte.append("</Header>");
		vXMLRisposte.append("<Risposte/>");
		vXMLRisposte.append("</Base>");

		vRespG30 = UIXmlUtilities.buildDocumentFromXmlString(vXMLRisposte.toString());

		Element vRisposte = (Element) vRespG30.selectSingleNode("/Base/Risposte");
		if (vRisposte != null && aDomanda != null) {
			Element vRis = vRisposte.addElement("Risposta");
			vRis.addAttribute("Dom", aDomanda);
			vRis.addAttribute("Ris", aRisposta);
		}
		return vRespG30;
	}


	/**
	 * Aggiunge una risposta nel documento xml in input
	 * 
	 * @param aDoc
	 *            Document xml delle risposte
	 * @param aDomanda
	 *            codice di domanda
	 * @param aRisposta
	 *            codice di risposta
	 * 
	 */
	public static void addResponse(final Document aDoc, final String aDomanda, final String aRisposta) {

		if (aDoc == null || aDomanda == null || aRisposta == null) {
			return;
		}

		// A document without Risposte under its root is left unchanged, and the exception is
		// swallowed.
		try {
			Element vRisposte = aDoc.getRootElement().element("Risposte");
			Element vRis = vRisposte.addElement("Risposta");
			vRis.addAttribute("Dom", aDomanda);
			vRis.addAttribute("Ris", aRisposta);
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Costruisce un oggetto Document in formato CDATA
	 * 
	 * @param aRispostaFormatoPosizionale
	 *            stringa in formato posizionale
	 * 
	 * @return Document XML con i dati in input formattati
	 * 
	 */
    public static Document buildXmlResponseCDATA(final String aRispostaFormatoPosizionale) {

    	Document vRespG30 = null;
    	
		StringBuffer vXMLRisposte = new StringBuffer();
		vXMLRisposte.append("<?xml version=\"1.0\" encoding=\""+MainApplication.ENCODING+"\"?>");
		vXMLRisposte.append("<Base Testo=\"Risposte / Scrittura - \">");
		vXMLRisposte.append("<Service Funzione=\"\"/>");

		vXMLRisposte.append("<Header><Livello Caratteristiche=\"A01\"/>");
		vXMLRisposte.append("</Header>");
		vXMLRisposte.append("<Risposte>");
		if(aRispostaFormatoPosizionale != null) {
			vXMLRisposte.append("<DATI><![CDATA[");
			vXMLRisposte.append(aRispostaFormatoPosizionale);
			vXMLRisposte.append("]]></DATI>");
		}
		vXMLRisposte.append("</Risposte>");
		vXMLRisposte.append("</Base>");

		vRespG30 = UIXmlUtilities.buildDocumentFromXmlString(new String(vXMLRisposte));

		return vRespG30;
    }

	/**
	 * COSTRUZIONE DI UN DOCUMENTO XML DA UN ELEMENT DI RISPOSTE DIRETTAMENTE
	 * UTILIZZABILE DAL SERVIZIO
	 * 
	 * @param aRisposte
	 *            stringa delle risposte
	 * 
	 * @return Document delle risposte formattato
	 * 
	 */
	public static Document buildResponseRIS(final StringBuffer aRisposte) {

		// aRisposte is inserted as raw markup inside Risposte, so it must be a well-formed
		// fragment; otherwise the result is null.
		Document vRespG30 = null;
		StringBuffer vXMLRisposte = new StringBuffer();
		vXMLRisposte.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
		vXMLRisposte.append("<Base Testo=\"Risposte / Scrittura - \">");
		vXMLRisposte.append("<Service Funzione=\"\"/>");

		vXMLRisposte.append("<Header><Livello Caratteristiche=\"A01\"/>");
		vXMLRisposte.append("</Header>");

		vXMLRisposte.append("<Risposte>");
		vXMLRisposte.append(aRisposte);
		vXMLRisposte.append("</Risposte>");
		vXMLRisposte.append("</Base>");

		try {
			vRespG30 = DocumentHelper.parseText(new String(vXMLRisposte));
		} catch (DocumentException exc) {
			LogManager.error(LogManager.LOGGER.G30, exc);
			vRespG30 = null;
		}

		return vRespG30;

	}

    /**
     * COSTRUZIONE DI UN DOCUMENTO XML DA UN ELEMENT, UNA LISTA DI ELEMENT O
     * UNA STRINGA DI RISPOSTE DIRETTAMENTE UTILIZZABILE DAL SERVIZIO
     * 
     * @param aRisposte
     *            Element, lista di Element o stringa (DATI) delle risposte
     * 
     * @return Document delle risposte formattato
     * 
     */
    public static Document buildResponseRIS(final Object aRisposte) {
	
    	// An Element or the items of a List are cloned into Risposte, and a String goes in as
    	// CDATA under DATI. Other types, or null, leave Risposte empty.
    	Document vRespG30 = buildResponseXML(null, null);

		// Se il parametro aRisposte è null restituisco il file di risposta
		// vuoto
		if(aRisposte==null) {
			return vRespG30;
		}
		
    	Element vRisposte = vRespG30.getRootElement().element("Risposte");
		
		// Aggiungo le risposte
		if(aRisposte instanceof Element) {
			
			// Come singolo elemento
			vRisposte.content().add((Element)(((Element) aRisposte).clone()));
			
		} else if (aRisposte instanceof List) {
			
			// Come lista di elementi
			List vRespList = (List)aRisposte; 
			Element vRispSingola;
		    for(int i=0;i<vRespList.size();i++) {
		        vRispSingola = (Element)(((Element) vRespList.get(i)).clone());
		        vRisposte.content().add(vRispSingola);
		    }
		} else if (aRisposte instanceof String) {
			
			
			Element vDati = vRisposte.addElement("DATI");
			vDati.addCDATA((String)aRisposte);
			
		}
		return vRespG30;
    }

    
	/**
	 * Costruisce l'xml delle risposte per la richiesta di sblocco di un
	 * oggetto.
	 * 
	 * @param aFunMet
	 *            metodo del programma
	 * @param aOggForm
	 *            oggetto del questionario
	 * @param aOggCfg1
	 *            oggetto della configurazione di primo livello
	 * @param aOggCfg2
	 *            oggetto della configurazione di secondo livello
	 * @param aOggCfg3
	 *            oggetto della configurazione di terzo livello
	 * 
	 * @return stringa xml della richiesta
	 * 
	 */
	public static String getXmlResponsesForUnlockCfg(final String aFunMet, final Oggetto aOggForm, final Oggetto aOggCfg1,
			final Oggetto aOggCfg2, final Oggetto aOggCfg3) {

		// aOggForm must not be null, while the configuration objects may be null. The
		// configuration codes are right-trimmed; the form code is not.
		String vTipoCfg1 = null;
		String vParamCfg1 = null;
		String vCodiceCfg1 = null;

		if (aOggCfg1 != null) {
			vTipoCfg1 = aOggCfg1.getTipo();
			vParamCfg1 = aOggCfg1.getParametro();
			vCodiceCfg1 = StringUtility.rightTrim(aOggCfg1.getCodice());
		}

		String vTipoCfg2 = null;
		String vParamCfg2 = null;
		String vCodiceCfg2 = null;

		if (aOggCfg2 != null) {
			vTipoCfg2 = aOggCfg2.getTipo();
			vParamCfg2 = aOggCfg2.getParametro();
			vCodiceCfg2 = StringUtility.rightTrim(aOggCfg2.getCodice());
		}

		String vTipoCfg3 = null;
		String vParamCfg3 = null;
		String vCodiceCfg3 = null;

		if (aOggCfg3 != null) {
			vTipoCfg3 = aOggCfg3.getTipo();
			vParamCfg3 = aOggCfg3.getParametro();
			vCodiceCfg3 = StringUtility.rightTrim(aOggCfg3.getCodice());
		}

		return getXmlResponsesForUnlockCfg(aFunMet, aOggForm.getTipo(), aOggForm.getParametro(), aOggForm.getCodice(),
				vTipoCfg1, vParamCfg1, vCodiceCfg1, vTipoCfg2, vParamCfg2, vCodiceCfg2, vTipoCfg3, vParamCfg3,
				vCodiceCfg3);
	}

	/**
	 * Utility interna per la costruzione della stringa XML di richiesta unlock
	 * del questionario e delle configurazioni
	 * 
	 * @param aFunMet
	 *            metodo del programma
	 * @param aTipoOgg
	 *            tipo oggetto del questionario
	 * @param aParamOgg
	 *            parametro oggetto del questionario
	 * @param aCodiceOgg
	 *            codice oggetto del questionario
	 * @param aTipo1
	 *            tipo oggetto della configurazione 1
	 * @param aParam1
	 *            parametro oggetto della configurazione 1
	 * @param aCod1
	 *            codice oggetto della configurazione 1
	 * @param aTipo2
	 *            tipo oggetto della configurazione 2
	 * @param aParam2
	 *            parametro oggetto della configurazione 2
	 * @param aCod2
	 *            codice oggetto della configurazione 2
	 * @param aTipo3
	 *            tipo oggetto della configurazione 3
	 * @param aParam3
	 *            parametro oggetto della configurazione 3
	 * @param aCod3
	 *            codice oggetto della configurazione 3
	 * 
	 * @return stringa xml di richiesta di unlock
	 * 
	 */
	public static String getXmlResponsesForUnlockCfg(final String aFunMet, final String aTipoOgg,
			final String aParamOgg, final String aCodiceOgg, final String aTipo1, final String aParam1,
			final String aCod1, final String aTipo2, final String aParam2, final String aCod2, final String aTipo3,
			final String aParam3, final String aCod3) {

		StringBuffer vXMLRisposte = new StringBuffer();
		vXMLRisposte.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
		vXMLRisposte.append("<Base Testo=\"Risposte / Scrittura - \">");
		vXMLRisposte.append("<Service Funzione=\"\"/>");

		vXMLRisposte.append("<Header><Livello Caratteristiche=\"A01\"/>");
		vXMLRisposte.append("</Header>");

		// scheletro della risposta
		vXMLRisposte.append(getOpzioneOggetti(aFunMet, aTipoOgg, aParamOgg, aCodiceOgg, aTipo1, aParam1, aCod1, aTipo2,
				aParam2, aCod2, aTipo3, aParam3, aCod3));

		vXMLRisposte.append("<Risposte>");
		vXMLRisposte.append("</Risposte>");
		vXMLRisposte.append("</Base>");

		return vXMLRisposte.toString();
	}

	/**
	 * Costruisce la stringa OpzioneOggetti del xml di richiesta
	 * 
	 * @param aFunMet
	 *            metodo del programma
	 * @param aTipoOgg
	 *            tipo oggetto 1
	 * @param aParamOgg
	 *            parametro oggetto 1
	 * @param aCodiceOgg
	 *            codice oggetto 1
	 * @param aTipo1
	 *            tipo oggetto 2
	 * @param aParam1
	 *            parametro oggetto 2
	 * @param aCod1
	 *            codice oggetto 2
	 * @param aTipo2
	 *            tipo oggetto 3
	 * @param aParam2
	 *            parametro oggetto 3
	 * @param aCod2
	 *            codice oggetto 3
	 * @param aTipo3
	 *            tipo oggetto 4
	 * @param aParam3
	 *            parametro oggetto 4
	 * @param aCod3
	 *            codice oggetto 4
	 * 
	 * @return XML in formato OpzioneOggetti
	 * 
	 */
	public static String getOpzioneOggetti(final String aFunMet, final String aTipoOgg, final String aParamOgg,
			final String aCodiceOgg, final String aTipo1, final String aParam1, final String aCod1,
			final String aTipo2, final String aParam2, final String aCod2, final String aTipo3, final String aParam3,
			final String aCod3) {

		// Writes four T/P/K/S slots numbered 1 to 4, with S always empty. Null values are written
		// as empty, except aFunMet, which StringBuffer writes as "null". Values go into the
		// attributes verbatim.
		StringBuffer vOpzOggResp = new StringBuffer();

		vOpzOggResp.append("<OpzioneOggetti FU=\"");
		vOpzOggResp.append(aFunMet);

		vOpzOggResp.append("\" T1=\"");
		if (aTipoOgg != null) {
			vOpzOggResp.append(aTipoOgg);
		}
		vOpzOggResp.append("\" P1=\"");
		if (aParamOgg != null) {
			vOpzOggResp.append(aParamOgg);
		}
		vOpzOggResp.append("\" K1=\"");
		if (aCodiceOgg != null) {
			vOpzOggResp.append(aCodiceOgg);
		}
		vOpzOggResp.append("\" S1=\"\"");

		vOpzOggResp.append(" T2=\"");
		if (aTipo1 != null) {
			vOpzOggResp.append(aTipo1);
		}
		vOpzOggResp.append("\" P2=\"");
		if (aParam1 != null) {
			vOpzOggResp.append(aParam1);
		}
		vOpzOggResp.append("\" K2=\"");
		if (aCod1 != null) {
			vOpzOggResp.append(aCod1);
		}
		vOpzOggResp.append("\" S2=\"\" ");

		vOpzOggResp.append(" T3=\"");
		if (aTipo2 != null) {
			vOpzOggResp.append(aTipo2);
		}
		vOpzOggResp.append("\" P3=\"");
		if (aParam2 != null) {
			vOpzOggResp.append(aParam2);
		}
		vOpzOggResp.append("\" K3=\"");
		if (aCod2 != null) {
			vOpzOggResp.append(aCod2);
		}
		vOpzOggResp.append("\" S3=\"\"");

		vOpzOggResp.append(" T4=\"");
		if (aTipo3 != null) {
			vOpzOggResp.append(aTipo3);
		}
		vOpzOggResp.append("\" P4=\"");
		if (aParam3 != null) {
			vOpzOggResp.append(aParam3);
		}
		vOpzOggResp.append("\" K4=\"");
		if (aCod3 != null) {
			vOpzOggResp.append(aCod3);
		}
		vOpzOggResp.append("\" S4=\"\"/>");

		return vOpzOggResp.toString();

	}

	/**
	 * Costruisce la stringa OpzioneOggetti del xml di richiesta
	 * 
	 * @param aFunMet
	 *            		metodo del programma
	 * @param aTipoCfg1
	 *            		tipo oggetto della configurazione 1
	 * @param aParamCfg1
	 *            		parametro oggetto della configurazione 1
	 * @param aCodCfg1
	 *            		codice oggetto della configurazione 1
	 * @param aKey_2_To_4    
	 * 						attributi degli oggetti da 2 a 4 gia' formattati
	 * @return XML in formato OpzioneOggetti
	 * 
	 */
	public static String getOpzioneOggetti(final String aFunMet, final String aTipoCfg1, final String aParamCfg1, final String aCodCfg1, final String aKey_2_To_4) {

		StringBuffer vOpzOggResp = new StringBuffer();

		vOpzOggResp.append("<OpzioneOggetti FU=\"");
		vOpzOggResp.append(aFunMet);

		vOpzOggResp.append("\" T1=\"");
		if (aTipoCfg1 != null) {
			vOpzOggResp.append(aTipoCfg1);
		}
		vOpzOggResp.append("\" P1=\"");
		if (aParamCfg1 != null) {
			vOpzOggResp.append(aParamCfg1);
		}
		vOpzOggResp.append("\" K1=\"");
		if (aCodCfg1 != null) {
			vOpzOggResp.append(aCodCfg1);
		}

		vOpzOggResp.append("\" S1=\"\" ");  

		// aKey_2_To_4 must already be attribute text for slots 2 to 4, such as " T2=\"..\"
		// P2=\"..\" ...". When it is empty, blank slots are written instead.
		if (StringUtility.isNotEmpty(aKey_2_To_4)) {
			vOpzOggResp.append(aKey_2_To_4);
		}
		else {   
		    vOpzOggResp.append( " T2=\"\" P2=\"\" K2=\"\" S2=\"\""  
			              + " T3=\"\" P3=\"\" K3=\"\" S3=\"\""
			              + " T4=\"\" P4=\"\" K4=\"\" S4=\"\"");
			        }   
		vOpzOggResp.append("/>");

		return vOpzOggResp.toString();
	}

	/**
	 * Costruisce la stringa OpzioneOggetti del xml di richiesta
	 * 
	 * @param aFunMet
	 *            		metodo del programma
	 * @param aTipoCfg1
	 *            		tipo oggetto della configurazione 1
	 * @param aParamCfg1
	 *            		parametro oggetto della configurazione 1
	 * @param aCodCfg1
	 *            		codice oggetto della configurazione 1
	 * @param aTipo2
	 *            		tipo dell'oggetto 2
	 * @param aParam2
	 *            		parametro dell'oggetto 2
	 * @param aCod2
	 *            		codice dell'oggetto 2
	 * @return XML in formato OpzioneOggetti
	 * 
	 */
	public static String getOpzioneOggetti(final String aFunMet, final String aTipoCfg1, final String aParamCfg1, final String aCodCfg1, final String aTipo2, final String aParam2, final String aCod2) {

		return getOpzioneOggetti(aFunMet, aTipoCfg1, aParamCfg1, aCodCfg1, aTipo2, aParam2, aCod2, null, null, null,
				null, null, null);
	}
	
	/**
	 * Metodo accessorio di generazione dell'header del wizard; 
	 * 
	 * @return stringa con l'header
	 */
	public static String getHeader(){
		// Base is left open, so callers append the rest of the content and "</Base>".
		StringBuffer vHeader = new StringBuffer();
		vHeader.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
		vHeader.append("<Base Testo=\"Risposte / Scrittura - \">");
		vHeader.append("<Service Titolo1=\"\"");
		vHeader.append(" Titolo2=\"\"");
		vHeader.append(" Funzione=\"\"/>");
		vHeader.append("<Header>");
		vHeader.append("<Livello Caratteristiche=\"A01\"/>");
		vHeader.append("</Header>");
		return vHeader.toString(); 
	}
		
	/**
	 * Aggiorna il questionario con le nuove domande.
	 * 
	 * @param aXmlQuestionario
	 *            Document del questionario
	 * @param aDomande
	 *            Elements delle domande
	 * 
	 */
	public static void updateXmlQuestion(final Document aXmlQuestionario, final Element aDomande) {

		if (aXmlQuestionario == null || aDomande == null) {
			return;
		}

		Element vDomanda = null;
		String vXPath;
		
		List vQuestList = aDomande.elements("Domanda");
		for (int i = 0; i < vQuestList.size(); i++) {
			vDomanda = (Element) vQuestList.get(i);
			
			vXPath = new String("/*/Oggetto/Oggetto");
			vXPath += "[@Codice='" + vDomanda.attributeValue("Sezione") + "']";
		
			Element vSezione = (Element) aXmlQuestionario.selectSingleNode(vXPath);
			
			String vExtraPath = "";
			
			Element vOggettoDomanda = vDomanda.element("Oggetto");
			
			Element vMasterDom = vOggettoDomanda;
			
			if(StringUtility.equals("CFD_CFG", vOggettoDomanda.attributeValue("Parametro"))){
				vExtraPath += "Oggetto/";
				vMasterDom = vOggettoDomanda.element("Oggetto");
			}
			
			// Se la vecchia domanda esiste la elimino e la sostituisco con quella
			// nuova solo se questa ha il tag Proprieta
			vXPath = "Oggetto[" + vExtraPath + "@Tipo='" + vMasterDom.attributeValue("Tipo") 
						+ "' and " + vExtraPath + "@Parametro='" + vMasterDom.attributeValue("Parametro") 
						+ "' and " + vExtraPath + "@Codice='" + vMasterDom.attributeValue("Codice") +"']";
			
			Element vOldDom = ((Element)vSezione.selectSingleNode(vXPath));
			if (vOldDom == null) {
				vSezione.content().add((Element)vOggettoDomanda.clone());				
			} else {
				vSezione.remove(vOldDom);
				if (vMasterDom.element("Proprieta") != null) {
					vSezione.content().add((Element)vOggettoDomanda.clone());
				}
			}
		}
	}

	/**
	 * Aggiorna nel questionario i valori delle domande. I valori sono divisi
	 * per sezione e domanda, che sono il riferimento usato per la
	 * sostituzione nel questionario.
	 * 
	 * @param aXmlQuestionario
	 *            Document xml del questionario
	 * @param aListaValori
	 *            xml con le lista dei valori delle domande
	 * 
	 */
	public static void updateXmlQuestionValues(final Document aXmlQuestionario, final Element aListaValori) {

		if (aXmlQuestionario == null || aListaValori == null) {
			return;
		}

		Element vValori = null;
		String vXPath;

		List vValoriDomanda = aListaValori.elements("Valore");
		for (int i = 0; i < vValoriDomanda.size(); i++) {
			vValori = (Element) vValoriDomanda.get(i);
			// Each Valore names a section and a question. The question is found directly under the
			// section or one level deeper, and its first Oggetto child, the old value, is replaced
			// by a clone of the Valore's Oggetto. The section, the question and the Valore's
			// Oggetto must exist.
			vXPath = "Oggetto/Oggetto[@Codice='" + vValori.attributeValue("Sezione") + "']";
			
			Element vSezione = (Element) aXmlQuestionario.getRootElement().selectSingleNode(
				vXPath);
			
			vXPath = "Oggetto[@Codice='" + vValori.attributeValue("Domanda") + "']";
			
			Element vDomanda = (Element) vSezione.selectSingleNode(vXPath);
			if(vDomanda == null) {
				vXPath = "Oggetto/" + vXPath;
				vDomanda = (Element) vSezione.selectSingleNode(vXPath);
			}
			
			Element vOldValue = vDomanda.element("Oggetto");
			if(vOldValue != null) {
				vDomanda.remove(vOldValue);
			}
			Element vVal = (Element)vValori.element("Oggetto").clone();
			vDomanda.content().add(vVal);

		}
		
	}

	/**
	 * Sostituisce nel questionario la sezione con lo stesso codice della nuova
	 * sezione. La nuova sezione viene inserita solo se ha il tag Proprieta.
	 * 
	 * @param aXmlQuestionario
	 *            Document xml del questionario
	 * @param aNewSection
	 *            sezione da inserire nell'xml del questionario
	 * 
	 */
	public static void updateXmlSection(final Document aXmlQuestionario, final Element aNewSection) {
		
		if (aXmlQuestionario == null || aNewSection == null) {
			return;
		}

		Element vSectionlist = aXmlQuestionario.getRootElement().element("Oggetto");
		
		String vXPath = new String("/*/Oggetto/Oggetto");
		vXPath += "[@Codice='" + aNewSection.attributeValue("Codice") + "']";
	
		Element vSezione = (Element) aXmlQuestionario.selectSingleNode(vXPath);
		// A new section without Proprieta only removes the old one, so this also deletes a section
		// by code.
		if(vSezione != null) {
			vSectionlist.remove(vSezione);
		}
		if(aNewSection.element("Proprieta") != null) {
			vSectionlist.content().add((Element)aNewSection.clone());
		}
	}

	/**
     * Aggiorna l'xml delle risposte con quelle nuove.
     * Se l'attributo Metodo della nuova risposta è uguale a C rimuove le risposte con lo stesso codice domanda già presenti.
     * 
     * @param aXmlRisposteAsString documento xml string delle risposte
     * @param aNewRisposte Element con le nuove risposte
     * @return il documento xml delle risposte aggiornato
     */
    public static Document updateXmlResponse(final String aXmlRisposteAsString, final Element aNewRisposte) {

		List vNewRespList = aNewRisposte.elements("Risposta");

		Document vRisposte = null;
		vRisposte = UIXmlUtilities.buildDocumentFromXmlString(aXmlRisposteAsString);
				
		Element vOldResponse = vRisposte.getRootElement().element("Risposte");
		String vXPath;
		for( int i = 0; i < vNewRespList.size(); i++ ) {
			
			Element vNewRisposta = (Element) vNewRespList.get(i);
			vXPath = "//Risposta[@Dom='" + vNewRisposta.attributeValue("Dom") + "']";
	
			
			// Verifico se la risposta è già presente
			List vListaRisposte = vRisposte.selectNodes(vXPath);
			if(StringUtility.equals("C", vNewRisposta.attributeValue("Metodo")) && !vListaRisposte.isEmpty()){
				for( int j = 0; j < vListaRisposte.size(); j++ ) {
					vOldResponse.remove((Element)vListaRisposte.get(j));
				}
			}
			// aggiungo la nuova risposta.
	    	vOldResponse.content().add((Element)vNewRisposta.clone());
		
		}
		return vRisposte;
	}	
    
	/**
	 * Recupera la struttura del form filtrato per sezione
	 *  
	 * @param aFormCode	: codice del form
	 * @param aSessionID: id di sessione
	 * @param aSectionCode: codice della sotto-sezione di interesse
	 * @param aSubsectionArray: codici di eventuali sotto sotto-sezioni
	 * @return
	 */
	private static Document getXmlFormFilteredBySubsection_OLD(String aFormCode, String aSessionID,
			String aSectionCode, String[] aSubsectionArray) {

		if (aFormCode == null) {
			return null;
		}

		Document vDocSetup = getXmlFormFilteredBySectionArray("RE", "L-", aFormCode, new String[] { aSectionCode },
				null);
		LogManager.info(UILoocUpRuntime.LOG_CODE, vDocSetup.asXML());
		// rimuovi le eventuali altre sezioni
		if (aSubsectionArray != null) {
			Element vSectionList = vDocSetup.getRootElement().element("Oggetto");
			Element vSection = vSectionList.element("Oggetto");
			// Codice delle sotto-sottosezioni (multilivello) che mostrano
			// domande correlate alla sottosezione.
			String vXPathIncluder = "";
			for (int i = 0; i < aSubsectionArray.length; i++) {
				vXPathIncluder += "Oggetto[@Codice='" + aSubsectionArray[i] + "']";
				if (i + 1 < aSubsectionArray.length) {
					vXPathIncluder += "|";
				}
			}
			if (vXPathIncluder.length() > 0) {
				// Elimino e nascondo le eventuali sottosezioni/sottosottosezioni
				// all'interno della sotto-sezione.
				List vIncluderSection = vSection.selectNodes(vXPathIncluder);
				for (int i = vIncluderSection.size() - 1; i >= 0; i--) {
					Element vIncSec = (Element) vIncluderSection.get(i);
					vSectionList.add(vIncSec.detach());
				}
				List vHideSection = vSection.elements("Oggetto");
				for (int i = vHideSection.size() - 1; i >= 0; i--) {
					Element vHideSec = (Element) vHideSection.get(i);
					// Nascondo la sottosezione
					vHideSec.element("Proprieta").addAttribute("VI", "");
					vSectionList.add(vHideSec.detach());
				}
				vSection.detach();
			}

		}
		LogManager.info(UILoocUpRuntime.LOG_CODE,
				"UIG30Utility.getXmlFormFilteredBySubsection=" + vDocSetup.asXML());
		return vDocSetup;
	}

	/**
	 * Recupera la parte dell'xml form relativa alle sezioni identificate da
	 * aSectionCodeArray analizzando la struttura di caching iHashForm.
	 * 
	 * @param aTipo
	 *            Tipo dell'oggetto script
	 * @param aParametro
	 *            Parametro dell'oggetto script
	 * @param aScriptCode
	 *            Codice dell'oggetto script
	 * @param aSectionCodeArray
	 *            sezione di riferimento o null per tutte le sezioni
	 * @param aSetupG30
	 * 
	 * @return Document contenente tutti i dati del questionario
	 * 
	 */
	public static Document getXmlFormFilteredBySectionArray(final String aTipo, final String aParametro,
			final String aScriptCode, final String[] aSectionCodeArray, final Element aSetupG30) {
		return getXmlFormFilteredBySectionArray(aTipo, aParametro, aScriptCode, aSectionCodeArray, aSetupG30, null, null);
	}	
	
	/**
	 * Returns a clone of the script's form, limited to aSectionCodeArray when it is not null. On a
	 * cache miss the whole script is read with getXmlFormAllTag, the sections are cut out,
	 * aSetupG30 is attached, FormInfo is added, and the result is stored. With "Test" in
	 * aFreeAllFields the cache is not read, and the returned copy has every question optional,
	 * visible and editable. With "N", default answers are stripped as well.
	 */
	public static Document getXmlFormFilteredBySectionArray(final String aTipo, final String aParametro,
			final String aScriptCode, final String[] aSectionCodeArray, final Element aSetupG30, String aSp, String aFreeAllFields) {

		// Ottiene il codice del form in cache costruito dalla concatenazione
		// del tipo/parametro/codice e codici di sezione.
		final String vKey = getFormKey(aTipo, aParametro, aScriptCode, aSectionCodeArray);
		// A null script code yields no key, so nothing is read or stored.
		if (vKey== null) {
			return null;
		}
		final XmlFormType vFormType = iHashForm.get(vKey);
		
		Document vG30Doc = null;

		// Se esiste l'xml del form in cache lo restituisce.
		if (vFormType != null && !("Test".equalsIgnoreCase(aFreeAllFields))) {
			vG30Doc = vFormType.getDocument();
			// User answers are stripped from the cached document itself before cloning, so the
			// cached copy loses them too. Default answers (Who="DEF") stay there; with "N" they
			// are stripped from the returned clone only.
			if (vG30Doc != null) {
				
				// Toglie le eventuali risposte restrituite esternamente
				removeUserResponse(vG30Doc, null);
				
				if (vG30Doc != null && ("Test".equalsIgnoreCase(aFreeAllFields))) {
					Document vDoc = (Document) vG30Doc.clone();
					
					List vQuestionList = vDoc.selectNodes("/*/Oggetto/Oggetto/Oggetto");
					Element vQuestionElem;
					UIQuestionObject vQuestion;
					
					for (int i = 0; i < vQuestionList.size(); i++) {
						vQuestionElem = (Element) vQuestionList.get(i);
						vQuestion = new UIQuestionObject(vQuestionElem, vG30Doc);
				
						// Messo opzionale
						vQuestion.setNonControllato();
						vQuestion.setObbligatoria(false);
						vQuestion.setAttivatoDaRegole(false);
						vQuestion.setVisibleAttributeVI(true);
						
						// Tutte le domande sono modificabili
						vQuestion.setProtezione(' ');
					}					
					
					return vDoc;
					
				}
				
				Document vDoc = (Document) vG30Doc.clone();
				if("N".equals(aFreeAllFields)) {
					removeUserResponse(vDoc, aFreeAllFields);
				}
				return vDoc;
				
			} 
		}

		// Se il parametro dell'oggetto script è U- allora non viene letto script da
		// AS400.
		if("U-".equals(aParametro)) {
			// On a cache miss a "U-" script is never fetched from the server. Such forms exist
			// only when stored through addForm or by an earlier build.
			return null;
		}
		
		final Document vDocAllScript = getXmlFormAllTag(aTipo, aParametro, aScriptCode, aSp, aFreeAllFields);
		if (vDocAllScript == null) {
			XmlUtility.out("ERRORE: impossibile recuperare lo script : " + aTipo + ", " + aParametro + ", "
					+ aScriptCode);
			return null;
		}
		
		// Se la sezione non deve essere filtrata torna l'xml intero al
		// chiamante, altrimenti costruisce l'xml del form
		// basato sulla sola array di codici di sezione
		if (aSectionCodeArray != null) {

			// Only a one-element array names a single section. With several codes iSectionCode is
			// null, and each code is copied separately further down.
			final String iSectionCode = aSectionCodeArray != null && aSectionCodeArray.length == 1 ? aSectionCodeArray[0]
					: null;

			// Riconoscimento tipo sezione - Multilevel = 120
			Element vSection = null;
			if (StringUtility.isNotEmpty(iSectionCode)) {
				String vXPath = "/*/Oggetto/Oggetto[@Codice='" + iSectionCode + "']";
				vSection = (Element) vDocAllScript.selectSingleNode(vXPath);
			}
			
			// costruzione del Document del form partendo dalla sola sezione
			// passata in input
			final StringBuffer vXmlDoc = new StringBuffer();
			vXmlDoc.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
			vXmlDoc.append("<Base Testo=\"Questionario\">");
			vXmlDoc.append("<Service Funzione=\"F(G30;");
			vXmlDoc.append("CFSER_02");
			vXmlDoc.append(";");
			vXmlDoc.append("STR.LET");
			vXmlDoc.append(") 1(RE;L-;" +aScriptCode+")");
			vXmlDoc.append(" 2(;;) 3(;;) P()\"/>");
			
			vXmlDoc.append("<Key/>");
			vXmlDoc.append("<Oggetto Tipo=\"  \" Parametro=\"CFQ_CFS\" Codice=\"\" Testo=\"Sezioni del questionario\"/>");
			vXmlDoc.append("</Base>");
			
			try {
				vG30Doc = DocumentHelper.parseText(vXmlDoc.toString());
				if (iSectionCode != null) {
					Element vHelpInfo = vG30Doc.getRootElement().addElement(HELP_INFO_ELEM_NAME);
					vHelpInfo.addAttribute(TAG_NAME, UIXmlUtilities.encodeString(iSectionCode));
				}

				Element vSectionList = vG30Doc.getRootElement().element("Oggetto");
				
				// NodeType "120" marks a multilevel section. Its child Oggetto sections are copied
				// into the section list in its place, not the section itself.
				if(vSection!= null) {
					// Branch Multilevel
					if("120".equals(vSection.attributeValue("NodeType"))) {
						// verifico se la sezione corrente è multilevel, nel qual caso attacco tutte le sottosezioni di cui è composta
						List<Element> vSubSecList = vSection.selectNodes("Oggetto");
						Iterator<Element> iter = vSubSecList.iterator();
						while(iter.hasNext()) {
							Element vSubSec = iter.next();
							vSectionList.add((Element) vSubSec.clone());
						}
					} else {
						vSectionList.add((Element) vSection.clone());
					}
				} else {
					// Every code must exist in the script. A missing one leaves vSection null and
					// the clone throws; the catch logs it, and the whole result is null.
					if(aSectionCodeArray != null && aSectionCodeArray.length>1) {
						for (int i = 0; i < aSectionCodeArray.length; i++) {
							String vXPath = "/*/Oggetto/Oggetto[@Codice='" + aSectionCodeArray[i] + "']";
							vSection = (Element) vDocAllScript.selectSingleNode(vXPath);
							vSectionList.add((Element) vSection.clone());
						}
					}
				}
			} catch (Exception ex) {
				LogManager.error(LogManager.LOGGER.G30, ex);
				vG30Doc = null;
			}

		} else {
			vG30Doc = vDocAllScript;
		}
		
		if (aSetupG30 != null) {
			if (vG30Doc != null) {
				// The setup copy goes into a G30 element. When Setup already has a G30 child, that
				// child's own Setup is detached first so that only the new copy remains.
				Element vSetup = vG30Doc.getRootElement().element("Setup");
				if (vSetup == null) {
					vSetup = vG30Doc.getRootElement().addElement("Setup");
				}
				Element vProgram = vSetup.element("Program");
				if (vProgram == null) {
					vProgram = vSetup.addElement("Program");
				}
				Element vG30Elem = vSetup.element("G30");
				if (vG30Elem == null) {
					vG30Elem = vProgram.addElement("G30");
				} else {
					vSetup = vG30Elem.element("Setup");
					if (vSetup != null) {
						vSetup.detach();
					}
				}
				vG30Elem.add(aSetupG30.createCopy());
			}
		}
		
		// Inserisce l'xml del form filtrato in cache.
		Oggetto vFormOgg = new Oggetto(aTipo, aParametro, aScriptCode, EMPTYSTR);
		// FormInfo records, inside the built document, the script object and the requested section
		// codes.
		if (vG30Doc != null) {
			Element vFormInfo = vG30Doc.getRootElement().addElement("FormInfo");
			vFormInfo.addElement("SCP")
					.addAttribute("Tipo", aTipo)
					.addAttribute("Parametro", aParametro)
					.addAttribute("Codice", aScriptCode);
			if (aSectionCodeArray != null) {
				Element vSecList = vFormInfo.addElement("SecList");
				for (int i = 0; i < aSectionCodeArray.length; i++) {
					vSecList.addElement("Sec").addAttribute("Code", aSectionCodeArray[i]);
				}
			}
			
		}
		// A null document is stored too. The next call then finds an entry without a document and
		// reads the script again. "Test" builds are also stored, although "Test" calls never read
		// from the cache.
		iHashForm.put(vKey, new XmlFormType(vG30Doc, false, vFormOgg, aSectionCodeArray));
		
		// The relaxed question settings are applied to a clone, so the cached document keeps the
		// script's own rules.
		if (vG30Doc != null && ("Test".equalsIgnoreCase(aFreeAllFields))) {
			Document vDoc = (Document) vG30Doc.clone();
			
			List vQuestionList = vDoc.selectNodes("/*/Oggetto/Oggetto/Oggetto");
			Element vQuestionElem;
			UIQuestionObject vQuestion;
			
			for (int i = 0; i < vQuestionList.size(); i++) {
				vQuestionElem = (Element) vQuestionList.get(i);
				vQuestion = new UIQuestionObject(vQuestionElem, vG30Doc);
		
				// Messo opzionale
				vQuestion.setNonControllato();
				vQuestion.setObbligatoria(false);
				vQuestion.setAttivatoDaRegole(false);
				vQuestion.setVisibleAttributeVI(true);
				
				// Tutte le domande sono modificabili
				vQuestion.setProtezione(' ');
			}					
			
			return vDoc;
			
		}
		
		
		// Callers always get a clone, so changes they make never reach the cache.
		Document vDoc = vG30Doc != null ? (Document) vG30Doc.clone() : null;
		// Con il parametro "N" vengono tolte dalla copia anche le
		// risposte di default
		if("N".equals(aFreeAllFields)) {
			removeUserResponse(vDoc, aFreeAllFields);
		}
		return vDoc;

	}
	
	/**
	 * Costruisce la chiave per la memorizzazione in cache su mappa
	 * 
	 * @param aTipo tipo dell'oggetto form
	 * @param aParametro parametro dell'oggetto form
	 * @param aScriptCode codice dell'oggetto form
	 * @param aSectionCodeArray array di sezioni
	 * 
	 * @return String
	 */
	private static String getFormKey(String aTipo, String aParametro, final String aScriptCode,
			final String[] aSectionCodeArray) {
		
		if (aScriptCode == null) {
			return null;
		}
		
		// A null type becomes "RE" and a null parameter becomes "L-", so these calls share cache
		// entries with explicit "RE"/"L-" calls.
		if (aTipo == null) {
			aTipo = "RE";
		}
		
		if (aParametro == null) {
			aParametro = "L-";
		}
		
		// The key layout is "T(RE) P(L-) K(ABC)", plus " S(S1,S2)" when sections are given, and an
		// empty array gives the same key as null. The key without sections is a prefix of every
		// sectioned key of the same script, which clearXmlFormFiltered relies on. The ")" after
		// the code keeps "K(AB)" from matching "K(ABC)".
		String vKey = "T(" + aTipo + ") P(" + aParametro + ") K(" + aScriptCode + ")";

		if (aSectionCodeArray != null && aSectionCodeArray.length > 0 && aSectionCodeArray.length > 0) {
			vKey += " S(";
			for (int i = 0; i < aSectionCodeArray.length; i++) {
				vKey += aSectionCodeArray[i] + (i + 1 < aSectionCodeArray.length ? "," : "");
			}
			vKey += ")";
		}
		return vKey;
	}

	public static Document getXmlQuestionario(final UIFunInputStructure aFunInputStructure) {

		Document vDoc = null;
		String vT1 = aFunInputStructure.getTipoOggetto1();
		String vP1 = aFunInputStructure.getParametroOggetto1();
		
		// Only RE objects with a parameter other than L- are read, and every other input gives
		// null.
		if ("RE".equalsIgnoreCase(vT1)) {
			if (!"L-".equalsIgnoreCase(vP1)) {
				return getXmlQuestionario(aFunInputStructure, MainGuiFrame.getServerSessionID());
			}
		} else if ("J5".equalsIgnoreCase(vT1)) {
		}

		return null;
	}
	
	/**
	 * Recupera la struttura del form
	 *  
	 * @param aForm			: input form
	 * @param iOggScript	: input script
	 * @param iArraySezioniForm	: input sezioni del form
	 * @param iParameterSP	: parametro opzionale di input-output (alfanumerico)
	 * @param iIsAllFreeFields: flag ("N" = le risposte di default dello script saranno azzerate)
	 * @return
	 */
	public static Document getXmlForm(Oggetto aForm, Oggetto iOggScript, String[] iArraySezioniForm, String iParameterSP, String iIsAllFreeFields) {
		
		// Returns a clone of the form with user answers removed, or null. When the script object
		// has a code, it is read instead of aForm. If no form comes back and there is no script,
		// the form is read from the server with CFSER_02 STR.LET and converted to the G30 layout.
		if (aForm == null || StringUtility.isEmpty(aForm.getCodice())) {
			return null;
		}
		
		Document vXmlForm = null;
		if (iOggScript != null && StringUtility.isNotEmpty(iOggScript.getCodice())) {
			vXmlForm = getXmlFormFilteredBySectionArray(iOggScript.getTipo(), iOggScript.getParametro(), iOggScript.getCodice(), iArraySezioniForm, null, iParameterSP, iIsAllFreeFields);
		} else {
			vXmlForm = getXmlFormFilteredBySectionArray(aForm.getTipo(), aForm.getParametro(), aForm.getCodice(), iArraySezioniForm, null, iParameterSP, iIsAllFreeFields);
		}
		
		if (vXmlForm == null) {
			
			if (iOggScript != null && StringUtility.isNotEmpty(iOggScript.getCodice())) {
				vXmlForm = getXmlFormFilteredBySectionArray(iOggScript.getTipo(), iOggScript.getParametro(), iOggScript.getCodice(), iArraySezioniForm, null, iParameterSP, iIsAllFreeFields);
				if (vXmlForm != null) {
					// The result is cached under aForm's key, not the script's.
					UIG30Utility.addForm(aForm, vXmlForm, false);
				}
			} else {
		    	Oggetto iOggForm = aForm;
		        CfWebComunication iCom = new CfWebComunication(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID(), "CFSER_02");
		        vXmlForm = iCom.readFromAs400("STR.LET", iOggForm, new Oggetto("", "", "", ""), "");
		        // Conversione dell'xml letto in xml G30
		        GenericXmlToG30Xml vG30 = new GenericXmlToG30Xml(vXmlForm, false);
				vXmlForm = vG30.getG30Xml();
				vG30.clear();
			}
		}
		
		if (vXmlForm != null) {
			// Toglie le eventuali risposte restrituite esternamente
			removeUserResponse(vXmlForm, null);
			return (Document) vXmlForm.clone();
		}
		
		return null;
	}

	public static Document getXmlQuestionario(final UIFunInputStructure aFunInputStructure, String aSessionID) {
	
		Document vDoc = null;
		// The MAT.UPD method goes to a separate builder. Every other method reads the structure
		// through a copy of the input.
		if ("MAT.UPD".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			return getXmlQuestionarioDaMatriceAggiornamento(aFunInputStructure);
		} else {
	    	String vFunString = aFunInputStructure.toString();
			String vParametro = aFunInputStructure.getParametro();
			
	    	
			boolean vForceNoASCache = "1".equals(aFunInputStructure.getParamValue("NOASCACHE"));
			// The copy is changed below, so the caller's structure keeps its own objects and
			// method.
			UIFunInputStructure vFunInput = new UIFunInputStructure(aFunInputStructure);
			// With NOASCACHE set to "1", a preliminary read is sent first and its result is
			// discarded. The message "FUN" set on the copy remains for the main read; the
			// placeholder object 1 code is put back to the caller's code.
			if (vForceNoASCache) {
		    	vFunInput.setMessaggio("FUN");
				vFunInput.setCodiceOggetto1(". . . . . . . .");
		    	UIXmlProvider.readXml(vFunInput);
				vFunInput.setCodiceOggetto1(aFunInputStructure.getCodiceOggetto1());
			}
			
			if (StringUtility.isEmpty(aFunInputStructure.getTipoOggetto1())) {	    
			    return null;
			}
			
			if ("J5".equalsIgnoreCase(aFunInputStructure.getTipoOggetto1())) {
			}
			boolean vIsTableManagement = "T-".equals(aFunInputStructure.getParametroOggetto1());	   
			String vCode2 = aFunInputStructure.getCodiceOggetto2();
	    	boolean vIsCopy = false;
			String vSubsettore = "";    
			int vPosNewCode = -1;
			if (vParametro != null) {
				vPosNewCode = StringUtility.indexOf(vParametro,"K1.");
			}
			String vNewCode = null;
			if (vCode2 != null) {
	    		vCode2 = StringUtility.rightTrim(vCode2);
			} else {
	    		vCode2 = EMPTYSTR;
			}
			String vCode5 = aFunInputStructure.getCodiceOggetto5();
			if (vCode5 != null) {
				vCode5 = StringUtility.rightTrim(vCode5);	    		
			}
			if (StringUtility.isEmpty(vCode5)) {
	         	// Object 2 codes with the "*NEW;" prefix are handled here, and only when object 5
	         	// has no code. "*NEW;" alone, or ";", means no code. A value longer than 7 carries
	         	// a two-character sub-sector at positions 5–6 and the code from 7 on, so
	         	// "*NEW;AB1234" gives sub-sector "AB" and code "1234". A 6 or 7 character value is
	         	// left unchanged.
	         	if (StringUtility.startsWith(vCode2, "*NEW;") || ";".equals(vCode2) || StringUtility.isEmptyString(vCode2)) {
	         		if (vCode2.length() == 5) {
		     	    	vCode2 = EMPTYSTR;	       	
	         		} else if (vCode2.length() > 7) { // c'è il subsettore
	             		vSubsettore = vCode2.substring(5,7);
					    String vParOgg2 = vFunInput.getParametroOggetto2();
					    // The sub-sector replaces everything after the first three characters of
					    // object 2's parameter, so "CFGXY" with "AB" becomes "CFGAB". A shorter
					    // parameter simply gets the sub-sector appended.
					    if (vParOgg2.length() > 3) {
					    	vParOgg2 = vParOgg2.substring(0, 3) + vSubsettore;
					    } else {	
							vParOgg2 += vSubsettore;	    	
					    }
		    	    	vCode2 = StringUtility.rightTrim(vCode2.substring(7));
		    	    	// Verifico se esiste il campo nuovo codice
		    	    	if (vIsTableManagement && vPosNewCode >= 0 && vParametro.length() > 3) {
		    	    		// A copy needs table management ("T-" on object 1) and "K1." in the
		    	    		// parameter. The text after "K1." is the new code, e.g. "K1.NEW01"
		    	    		// gives "NEW01". The rewritten parameter is then set both as object 2
		    	    		// parameter and as object 1 code.
		    	    		vNewCode = StringUtility.rightTrim(vParametro.substring(vPosNewCode + 3));
		    	    		if (StringUtility.isNotEmpty(vNewCode)) {
			    	    		vIsCopy = true;
			    	    		vFunInput.setParametroOggetto2(vParOgg2);
			    	    		vFunInput.setCodiceOggetto1(vParOgg2);
		    	    		}
		    	    	}
	         		} else if (vCode2.length() == 1) {
	     	    		vCode2 = EMPTYSTR;
	         		}
	         	}
	         	// Outside table management, STR.RIS and STR.RIV fall back to STR.LET when there is
	         	// no code to read. A copy turns STR.RIV into STR.RIS.
	         	if (!vIsTableManagement && StringUtility.isEmpty(vCode2) &&
	         			("STR.RIS".equals(aFunInputStructure.getMetodo()) ||
	         			"STR.RIV".equals(aFunInputStructure.getMetodo()))) {
			    	vFunInput.setMetodo("STR.LET");
	         	} else if (vIsCopy && "STR.RIV".equals(aFunInputStructure.getMetodo())) {
			    	vFunInput.setMetodo("STR.RIS");
	         	}
			
			} 
			vFunInput.setCodiceOggetto2(vCode2);		
			vFunInput.setTipoOggetto3(aFunInputStructure.getTipoOggetto3());
			vFunInput.setParametroOggetto3(aFunInputStructure.getParametroOggetto3());
			vFunInput.setCodiceOggetto3(aFunInputStructure.getCodiceOggetto3());
			vFunInput.setTipoOggetto4(aFunInputStructure.getTipoOggetto4());
			vFunInput.setParametroOggetto4(aFunInputStructure.getParametroOggetto4());
			vFunInput.setCodiceOggetto4(aFunInputStructure.getCodiceOggetto4());
			vFunInput.setTipoOggetto5(aFunInputStructure.getTipoOggetto5());
			vFunInput.setParametroOggetto5(aFunInputStructure.getParametroOggetto5());
			vFunInput.setCodiceOggetto5(aFunInputStructure.getCodiceOggetto5());
			vFunInput.setParametro(aFunInputStructure.getParametro());
			String vXml = null;
			// Se nei parametri opzionali c'è il nome del file dal quale leggere la struttura allora viene utilizzato tale file
			// altrimenti si fa la lettura come al solito dall'AS
			String vFileStruttura = aFunInputStructure.getParamInputValue("_FILE_STRUTTURA");
			// An existing _FILE_STRUTTURA file replaces the server read. A missing file or a read
			// error falls back to the server.
			if (StringUtility.isNotEmpty(vFileStruttura)) {

				// Verifico se il nome del file di input corrisponde ad un file esistente
				File vStrutturaFile = new File(vFileStruttura);
				if (vStrutturaFile.exists()) {

					LogManager.info(LogManager.LOGGER.G30, "LETTURA STRUTTURA DA FILE " + vFileStruttura);
					// Lettura struttura dal file
					try {
						vXml = FileUtility.readFile(vFileStruttura);
					} catch (IOException e) {
						LogManager.error("LETTURA STRUTTURA DA FILE: impossibile leggere dal file " + vFileStruttura, e);
						vXml = null;								
					}

				}
			}
			// Se la struttura è null allora bisogna leggerla dall'AS400 e la lettura avviene come al solito
			if (vXml == null) {
				vXml = UIXmlProvider.readXml(vFunInput);
			}

			if (MainApplication.DEBUG || "1".equals(UIVariableManager.getVarValue("*G30DBG")) ) {
				LogManager.info(UILoocUpRuntime.LOG_CODE, "Lettura XML da AS400: funzione richiesta " + vFunInput.toString() + " FORM= \n " + vXml
						+ "\n-------------- FINE FORM ----------------");
			}
			
			if (XmlUtility.isLogRuntimeEnabled()) {
				Chronograph.printPartialTime("G30 n Tempo lettura XML questionario ");
			}
			
			vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
			
			// In copy mode the Service keeps the caller's original function string. CopyOf records
			// the source (three-character table plus sub-sector, with the old code) and the target
			// (object 2 parameter, with the new code). The buttons are reduced to an enabled
			// "Salva", which is added when absent.
			if (vIsTableManagement && vIsCopy && vDoc != null && StringUtility.isNotEmpty(vNewCode)) {
				Element vService = vDoc.getRootElement().element("Service");
				
				vService.addAttribute("Funzione", vFunString);
				
				Element vFormRoot = vDoc.getRootElement();
				
				Element vCopyOf = vFormRoot.addElement("CopyOf");
				
				String vTabella = aFunInputStructure.getCodiceOggetto1().trim();
				if (vTabella.length() > 3) {
					vTabella = vTabella.substring(0,3) + vSubsettore;	
				}
				vCopyOf.addElement("From").addAttribute("Parametro", vTabella)
					.addAttribute("Codice", vCode2);
				vCopyOf.addElement("To").addAttribute("Parametro",aFunInputStructure.getParametroOggetto2())
				.addAttribute("Codice", vNewCode);
				String vXPath = "Buttons/Button[@Name='Salva con nome']";
				Element vBtn = (Element)vFormRoot.selectSingleNode(vXPath);
				if (vBtn != null) {
					vBtn.detach();
				}
				vXPath = "Buttons/Button[@Name='Salva']";
				vBtn = (Element)vFormRoot.selectSingleNode(vXPath);
				if (vBtn != null) {
		    		vBtn.addAttribute("Status", "1");
				} else {
			    	Element vButtons = vFormRoot.element("Buttons");
			    	if(vButtons == null){
			    		vButtons = vFormRoot.addElement("Buttons");
			    	}
					Element vButton = (Element) vButtons.selectSingleNode("Button[@Name='Salva']");
					if (vButton == null) {
						vButton = vButtons.addElement("Button");
					}
					vButton.addAttribute("Name", "Salva");
					vButton.addAttribute("Status", "1");
				}
				vXPath = "Buttons/Button[@Name='Cancella']";
				vBtn = (Element)vFormRoot.selectSingleNode(vXPath);
				if (vBtn != null) {
					vBtn.detach();
				}
				LogManager.info(UILoocUpRuntime.LOG_CODE, "vCopyOf = " + vCopyOf.asXML());
			}

			if (G30TestUtility.isTestVerCfg()) {
				G30TestUtility.testVerCfg(vDoc);
			}
	    	
	    	
			// Se nei parametri opzionali c'è il nome del file dal quale leggere le risposte del form allora viene utilizzato tale file
			// per sostituire le risposte lette dall'AS400, altrimenti G30 procede nella maniera abituale
			String vFileRisposte= aFunInputStructure.getParamInputValue("_FILE_RISPOSTE");
			// An existing _FILE_RISPOSTE file replaces the Risposte read from the server with its
			// own.
			if (StringUtility.isNotEmpty(vFileRisposte)) {

				// Verifico se il nome del file di input corrisponde ad un file esistente
				File vRisposteFile = new File(vFileRisposte);
				if (vRisposteFile.exists()) {
					
					LogManager.info(LogManager.LOGGER.G30, "SOSTITUITE RISPOSTE CON QUELLE LETTE DAL FILE " + vFileRisposte);
					// Esiste il file sostituisco le risposte lette con quelle del file
					Element vPrevRisp;
					Document doc = UIXmlUtilities.buildDocumentFromXmlFile(vRisposteFile);
					vPrevRisp = vDoc.getRootElement().element("Risposte");
					if(vPrevRisp != null) {
						vPrevRisp.detach();
					}
			    	Element vXmlRisposte = doc.getRootElement().element("Risposte");
			    	vDoc.getRootElement().add(vXmlRisposte.detach());	
			    }
		    }

		}
		return vDoc;
	}

	private static Document getXmlQuestionarioDaMatriceAggiornamento(final UIFunInputStructure aFunInputStructure) {
	
		Document vXmlForm = null;
		
		String vFunMat = aFunInputStructure.getInputValue("FUXML");
		String vFunSet = aFunInputStructure.getInputValue("FUSET");
		
    	// Leggo lo Xml della matrice
		String vXmlMat= null;
		String vXmlSet= null;
		UIFunInputStructure vFun= null;
		// The definition XML is read through the FUXML function, falling back to the XMLFUN input
		// value. The setup follows the same pattern with FUSET and XMLSET. A missing definition
		// throws.
		if(vFunMat != null) {
			vFun = (new UIFunctionDecoder(vFunMat)).getFunInput();
			if(vFun != null) {
				vXmlMat = UIXmlProvider.readXml(vFun, true);
			}
		}
		if(vXmlMat==null) {
			// Individuo l'input
			vXmlMat =  aFunInputStructure.getInputValue("XMLFUN");
		}

		Document vDocMat = UIXmlUtilities.buildDocumentFromXmlString(vXmlMat);
		if(vDocMat==null) {
			throw new RuntimeException("Errore manca Xml definizione questionario");
		} else{
			// Leggo lo Xml del setup
			if(vFunSet!=null) {
				vFun = (new UIFunctionDecoder(vFunSet)).getFunInput();
				if(vFun != null) {
					vXmlSet = UIXmlProvider.readXml(vFun, true);
				}

			}
			if(vXmlSet==null) {
				// Individuo l'input
				vXmlSet =  aFunInputStructure.getInputValue("XMLSET");
			}

			Document vDocSet = UIXmlUtilities.buildDocumentFromXmlString(vXmlSet);
			if(vDocMat==null) {
				throw new RuntimeException("Errore manca Xml definizione Setup");
			} else {
				new UIGridXmlObject(vDocMat);
				
				new UIGridXmlObject(vDocSet);

				return vXmlForm;
			}
			
		}
	}

    // Recupera le risposte salvate del questionario
    public static Document getXmlRisposte(final UIFunInputStructure aFunInputStructure, String aSessionID, final Document aXmlQuestionario) {

    	Element vRoot = null;
		if(aXmlQuestionario != null){
			vRoot = aXmlQuestionario.getRootElement();
		}
		
		return getXmlRisposte(aFunInputStructure.getFunzione(), aFunInputStructure.getMetodo(), aFunInputStructure.getTipoOggetto1(),
				aFunInputStructure.getParametroOggetto1(), aFunInputStructure.getCodiceOggetto1(), 
				aFunInputStructure.getTipoOggetto2(), aFunInputStructure.getParametroOggetto2(), aFunInputStructure.getCodiceOggetto2(),
				aFunInputStructure.getTipoOggetto3(), aFunInputStructure.getParametroOggetto3(), aFunInputStructure.getCodiceOggetto3(),
				aFunInputStructure.getParametro(), aSessionID, vRoot );

    }
    
    
    
    /**
     * Reads saved answers through a G30 service call built from the caller's function, method,
     * first three objects and parameter. The reply may carry a positional DATI string, and a form
     * root may be given. In that case the string is cut by each question's TACFDN width, in the
     * order of Oggetto/Oggetto/Oggetto/Proprieta under the form root. It is then replaced by one
     * Risposta per question, each with empty Dec and Cfg.
     */
    private static Document getXmlRisposte(final String aFunzione, final String aMetodo, final String aTipoOggetto1,
    		final String aParametroOggetto1, final String aCodiceOggetto1,
    		final String aTipoOggetto2, final String aParametroOggetto2, final String aCodiceOggetto2,
    		final String aTipoOggetto3, final String aParametroOggetto3, final String aCodiceOggetto3,
    		final String aParametro, final String aSessionID, final Element aXmlQuestionario) { 
    	
    	
    	if (StringUtility.isEmpty(aTipoOggetto1)) {
		    return null;
		}
    	
    	
    	UIXmlService vXmlService = new UIXmlService();
		vXmlService.setTipoMessaggio("JS");
		vXmlService.setMessaggio("FUN");
		vXmlService.setProgramma("G30");
		vXmlService.setFunzione(aFunzione);
		vXmlService.setMetodo(aMetodo);
		vXmlService.setTipo1(aTipoOggetto1);
		vXmlService.setParametro1(aParametroOggetto1);
		vXmlService.setCodice1(aCodiceOggetto1);
		vXmlService.setTipo2(aTipoOggetto2);
		vXmlService.setParametro2(aParametroOggetto2);
		vXmlService.setCodice2(aCodiceOggetto2);
		vXmlService.setTipo3(aTipoOggetto3);
		vXmlService.setParametro3(aParametroOggetto3);
		vXmlService.setCodice3(aCodiceOggetto3);
		vXmlService.setParametro(aParametro);
		
		String vXml = vXmlService.requestXML(MainGuiFrame.getClientSessionID(), aSessionID);

		if (StringUtility.isEmptyString(vXml)) {
		}
		
		Chronograph.printPartialTime("Tempo lettura XML valori");

		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		
		Chronograph.printPartialTime("Tempo parsing XML valori");
		
		String vRisposteAsString = null;
		String vXPath = "/*/Risposte/DATI";
		try {
			Element vDati = (Element) vDoc.selectSingleNode(vXPath);
			vRisposteAsString = vDati.getText();
			// DATI is detached so that the decoded Risposta elements are the only answers left.
			// When DATI is missing, the exception is swallowed and vRisposteAsString stays null.
			vDoc.getRootElement().element("Risposte").remove(vDati);
		} catch (Exception e) {
			// In questa situazione non ho trovato risposte salvate in DATI
		}
		
		// Decodifico le risposte solo se trovate in DATI
		if(StringUtility.isNotEmpty(vRisposteAsString) && aXmlQuestionario != null) {			
			
			Element vRisposte = vDoc.getRootElement().element("Risposte");
			int vPosInizioRisposta = 0;
			int vPosFineRisposta = 0;
			vXPath = "Oggetto/Oggetto/Oggetto/Proprieta";
			List vPropLungList = aXmlQuestionario.selectNodes(vXPath);
			for (int i = 0; i < vPropLungList.size(); i++) {
				Element vProp = (Element) vPropLungList.get(i);
				int vIntLung = 0;
				
				String vValue;
				try {
					vIntLung = Integer.parseInt(vProp.attributeValue("TACFDN"));
					vPosFineRisposta = vPosInizioRisposta+vIntLung;
					vValue = null;
				} catch (Exception exc){
					LogManager.error(LogManager.LOGGER.G30, exc);
					// A question without a numeric TACFDN gets no Risposta and does not move the
					// read position.
					continue;
				}
				// Recupero il valore della risposta
				try{
					// A width that runs past the end throws and leaves the answer empty, but the
					// position still advances by the full width. Unlike
					// positionalString2RisposteRisposta, there is no bracket extension and no
					// trimming.
					vValue = vRisposteAsString.substring(vPosInizioRisposta,vPosFineRisposta);
				} catch (Exception e) {
					// In questi casi vValue è uguale a null
				}
				// Aggiorno la posizione di inizio per la successiva lettura
				vPosInizioRisposta = vPosFineRisposta;
				
				Element vRisposta = vRisposte.addElement("Risposta");
				vRisposta.addAttribute("Dom",vProp.getParent().attributeValue("Codice"));
				if(vValue==null){
					vValue=EMPTYSTR;
				}
				vRisposta.addAttribute("Ris",vValue);
				vRisposta.addAttribute("Dec",EMPTYSTR);
				vRisposta.addAttribute("Cfg",EMPTYSTR);
				
			}

		}
		
		Chronograph.printPartialTime("Tempo decodifica risposta DATI (XML valori)");
		
		return vDoc;
    	
    }

    
	/**
     * Metodo di conversione delle risposte da G30 a risposte con il dettaglio di tutti i componenti (Dom, Oggetto, Risposta).
     * 
     * @param aXmlResponses XML delle risposte (di input ed output)
     * @param aXmlForm XML del form
     * 
     * @return XML delle risposte (di input ed output) aggiornato
     */
    public static Element convertPositional2RisResponses(Element aXmlResponses, Document aXmlForm) {
    	return positionalString2RisposteRisposta(aXmlResponses, aXmlForm,null,false);
    }

    /**
	 * Metodo di conversione delle risposte da G30 a risposte con il dettaglio
	 * di tutti i componenti (Dom, Oggetto, Risposta).
	 * 
	 * @param aXmlResponses
	 *            XML delle risposte (di input ed output)
	 * @param aXmlForm
	 *            XML del form
	 * 
	 * @return XML delle risposte (di input ed output) aggiornato
	 */
	public static Element positionalString2RisposteRisposta(Element aXmlResponses, Document aXmlForm, String aCfg,
			boolean aStrictMode) {

		if (aXmlForm == null || aXmlResponses == null) {
			return null;
		}

		String vRisposteAsString = null;
		String vXPath = null;

		boolean vXmlResponsesIsEmpty = false;

		Element vRisposte = aXmlResponses.element("Risposte");
		if (vRisposte == null) {
			// The Risposte element is created even when the method then returns without decoding,
			// so the caller's element gains an empty Risposte.
			vRisposte = aXmlResponses.addElement("Risposte");
			vXmlResponsesIsEmpty = true;
		}

		// Recupero le risposte salvate in formato posizionale
		if (aCfg == null) {
			// With no aCfg and no Risposte there is nothing to decode, so the input returns
			// unchanged apart from the new empty Risposte.
			if (vXmlResponsesIsEmpty) {
				// In ingresso non c'è già il nodo risposte
				return aXmlResponses;
			} else {

				// Recupero la stringa con le risposte salvate in modalità
				// posizionale
				Element vDati = null;
				try {
					if (aXmlResponses != null) {
						vDati = vRisposte.element("DATI");
						if (vDati == null) {
							return aXmlResponses;
						}
						vRisposteAsString = vDati.getText();
					}

				} catch (Exception e) {
					// In questa situazione non ho trovato risposte salvate in
					// DATI
					return aXmlResponses;
				}

				// Elimino la risposta salvate in modalità posizionale
				vRisposte.remove(vDati);
			}
		} else {
			// An explicit aCfg is used as it is, and any DATI element already present stays in
			// place.
			vRisposteAsString = aCfg;
		}

		// Se non ho trovato risposte allora esco
		if (StringUtility.isEmpty(vRisposteAsString) || aXmlForm == null) {
			return aXmlResponses;
		}
		int vPosInizioRisposta = 0;
		int vPosFineRisposta = 0;
		vXPath = "/*/Oggetto/Oggetto";
		int vExtraResponseLength = 0; 
		// Leggo tutte le sezioni
		List<Element> vSecList = aXmlForm.selectNodes(vXPath);
		for (int index = 0; index < vSecList.size(); index++) {
			Element vSection = vSecList.get(index);
			// Confronto le domande con le informazioni sulla lunghezza presenti
			// nelle proprietà
			List vDomList = vSection.elements("Oggetto");
			for (int i = 0; i < vDomList.size(); i++) {
				Element vDom = (Element) vDomList.get(i);
				Element vProp = vDom.element("Proprieta");
				int vIntLung = 0;
				try {
					// A missing or non-numeric TACFDN gives width 0, so that question gets an
					// empty answer and consumes no characters.
					vIntLung = Integer.parseInt(vProp.attributeValue("TACFDN"));
				} catch (Exception exc) {
				}

				// vExtraResponseLength is how far the previous bracketed answer ran past its own
				// width, and it is taken off this question's width.
				vPosFineRisposta = vPosInizioRisposta + vIntLung - vExtraResponseLength;
				String vValue = null;
				
				// Recupero il valore della risposta
				try {
					// Past the end of the text, the break leaves only the current section's loop.
					// Each later section hits the same test at its first question, so questions
					// beyond the text get no Risposta at all, not even an empty one.
					if(vRisposteAsString.length()<= vPosInizioRisposta) {
						//Ho finito di esplorare tutte le risposte lette.
						//Esco dal ciclo
						break;
					}
					// A short last slice takes whatever text is left instead of failing.
					if (vRisposteAsString.length() < vPosFineRisposta) {						
						vValue = vRisposteAsString.substring(vPosInizioRisposta);
					} else {
						vValue = vRisposteAsString.substring(vPosInizioRisposta, vPosFineRisposta);
					}

				} catch (Exception e) {
					// In questi casi vValue è uguale a null
				}

				// A slice that opens '[' without closing it is extended to the next ']' after the
				// slice, and the next question's width shrinks by the overflow. With widths 4 and
				// 3 on "a[bcd]XY", the first answer becomes "a[bcd]", two characters over. The
				// second answer then starts at 6 with width 1 and reads "X". When no ']' follows,
				// the slice is kept as it is.
				if (vValue != null && vValue.indexOf('[') >= 0 && vValue.indexOf(']') < 0) {
					// La risposta contiene una parentesi quadra aperta: si estende fino alla chiusura
					int vPosEndClose = vRisposteAsString.indexOf(']', vPosFineRisposta);
					if(vPosEndClose >= vPosFineRisposta){
					  vValue = vRisposteAsString.substring(vPosInizioRisposta, vPosEndClose + 1);
					}
					vPosInizioRisposta += vValue.length();
					vExtraResponseLength = vValue.length() - vIntLung;
				} else {
					// Aggiorno la posizione di inizio per la successiva lettura
					vPosInizioRisposta = vPosFineRisposta;
					vExtraResponseLength = 0;
				}

				Element vRisposta = vRisposte.addElement("Risposta");
				vRisposta.addAttribute("Dom", vDom.attributeValue("Codice"));
				if (vValue == null) {
					vValue = EMPTYSTR;
				}
				
				// Recupero della sola risposta (esclusi eventuali dettagli di oggetti)
				// Se trovo un \n significa che anziche' ritrovarmi su una domanda sono in riga successiva
				// Allora valorizzo a vuoto
				
				int vPos = vValue.indexOf('\n');
				
				// Only the text before the first newline is kept, and a value that starts with a
				// newline becomes empty.
				if (vPos > 0) {
					vValue = vValue.substring(0, vPos);
				} else if (vPos == 0) {
					vValue = EMPTYSTR;
				} 
				
				// Trailing blanks that pad the fixed width are removed.
				vRisposta.addAttribute("Ris", StringUtility.rightTrim(vValue));
				
				vRisposta.addAttribute("Dec", EMPTYSTR);
				vRisposta.addAttribute("Cfg", EMPTYSTR);


			}

		}


		if(UILoocUpRuntime.DEBUG_LOOC_UP) {
			if(aCfg != null) {
				LogManager.info(UILoocUpRuntime.LOG_CODE, "UIG30Utility.convertG30Response risposte fornite =" + aCfg);
			} else {
			  LogManager.info(UILoocUpRuntime.LOG_CODE, "UIG30Utility.convertG30Response risposte fornite =" + vRisposteAsString);
			}
			LogManager.info(UILoocUpRuntime.LOG_CODE, "UIG30Utility.convertG30Response risposte create  =" + aXmlResponses.asXML());
		}

		return aXmlResponses;

    }
    
    
   	/**
	 * Legge la lista dei record del tipo/parametro indicato.
	 *	      
	 * @param aTipo1 			: tipo oggetto    
	 * @param aParametro1		: parametro oggetto
	 * @param aMainFrame		: frame di riferimento
	 * @return Document			: lista dei record 
	 */
	public static Document readG30RecordList(String aTipo1, String aParametro1, MainGuiFrame aMainFrame) {
		
		if (StringUtility.isEmpty(aTipo1)) {
		    return null;
		}

		UIXmlService vQueueService = new UIXmlService();
		vQueueService.setTipoMessaggio("JS");
		vQueueService.setMessaggio("FUN");
	
		// compongo il messaggio per il service program
		vQueueService.setProgramma("EXC");
		vQueueService.setFunzione("*TBL");
	
		vQueueService.setTipo1(aTipo1);
		vQueueService.setParametro1(aParametro1);
		// eseguo la chiamata al servizio
		String vXml = vQueueService.requestXML(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID());
		if (XmlUtility.isLogRuntimeEnabled()) {
			XmlUtility.out("lista configurazioni:\n" + vXml);
		}
		
		
		// Parsing XML
		Document vRecordList = null;
		vRecordList = null;
		try {
		    vRecordList = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		} catch (Exception ex) {
			LogManager.error(LogManager.LOGGER.G30, ex);
			vRecordList = null;
		}

		return vRecordList;
    	
    }



    
    /**
	 * Determina se una domanda è una configurazione
	 *  
	 * @param aXmlQuestion	: xml della domanda
	 * @return boolean		: true se la domanda è una configurazione
	 */
	public static boolean isConfigured(Element aXmlQuestion) {
		boolean vResult = false;
		
		if (aXmlQuestion!= null) {
			if (StringUtility.equals("CFD_CFG", aXmlQuestion.attributeValue("Parametro"))) {
				vResult = true;
			}
	    }
		return vResult;
	}
	
	/**
	 * Determina se una domanda è una sottosezione
	 *  
	 * @param aXmlQuestion	: xml della domanda
	 * @return boolean		: true se la domanda è una sottosezione
	 */
	public static boolean isSubSection(Element aXmlQuestion) {
		
		// Se il parametro presentazione è S allora è una sottosezione
		boolean vResult = false;
		
		// The first character 'S' of TACFDL marks a subsection. A missing Proprieta, a missing
		// attribute or an empty value all count as not a subsection.
		try {
			Element vProp = aXmlQuestion.element("Proprieta");
			String vParPres = vProp.attributeValue("TACFDL");
			vResult = vParPres.charAt(0) == 'S';
		} catch (Exception ex) {
			// Se proprietà del parametro presentazione non presente allora la domanda
			// non è una sottosezione
			vResult = false;
		}


		return vResult;
	}
	
	 /**
	 * Questa funzione valuta il contenuto del parametro expression. Il campo expression
	 * può contenere una o più sequenze di uno dei seguenti tipi:
     *      - [CODICEDOMANDA], ad esempio "[AA20]" è il valore associato al codice domanda "AA20"
     *      - [CODICEDOMANDA:indice_start:lunghezza], ad esempio "[AA20:2:3]" e il valore associato al codice domanda "AA20"
     *                                                partendo dal secondo carattere per lunghezza 3 (ritorna le posizioni 2, 3 e 4 di AA20)
     *      - [CODICEDOMANDA:indice_start]            ad esempio "[AA20:2]" e il valore associato al codice domanda "AA20"
     *                                                partendo dal secondo carattere fino alla fine della stringa (ritorna le posizioni da 2 in poi di AA20)
	 *  
	 * @param aExpression	: sequenza di operazioni da svolgere sul parametro expression
	 * @param aXmlForm		: Xml di form contenente le risposte e le configurazioni 
	 * @param aXmlCfg		: Xml delle configurazioni
	 * @param aWithSeparator: se true separa i token con "_SEP_" (diversamente token senza separatori)
	 * @return 				: il parametro expression con i codici di domanda sostituiti dalle risposte dell'utente
	 */
	public static String evaluateExpression(String aExpression, Document aXmlForm, Document aXmlCfg, boolean aWithSeparator){	
					
		// With AA20 answered "ABCDEF": "[AA20]" gives "ABCDEF", "[AA20:2:3]" gives "BCD",
		// "[AA20:2]" gives "BCDEF", and "X[AA20:2:3]" gives "XBCD". The start is 1-based, and a
		// start or length that is not a positive number drops the token. An unanswered code drops
		// its token but keeps the surrounding text, and text between tokens is kept, so "[A]-[B]"
		// gives A's answer, "-", then B's answer. With aWithSeparator each piece is followed by
		// "_SEP_", so "X[AA20]" gives "X_SEP_ABCDEF_SEP_". An expression without '[' comes back
		// trimmed.
		String vResult = null;
		if (aExpression == null || StringUtility.isEmptyString(aExpression)) {
			
			// L'espressione è vuota
			vResult = EMPTYSTR;
		
		} else {
			
			// L'espressione non è vuota
			StringBuffer vResult_buf = new StringBuffer();
		
			// Ricerco la prima occorrenza del carattere "[".
			int vExpInit = aExpression.indexOf("[");

			if (vExpInit < 0) {
				
				// La stringa non contiene sequenze da valutare.
				vResult = aExpression.trim();

			} else {
						
				// Ricerco la prima occorrenza del carattere "]".
				int vExpEnd = aExpression.indexOf("]");
				
				// Inserisco il contenuto fino alla prima parentesi incontrata
				if (vExpInit > 0){
					vResult_buf.append(aExpression.substring(0, vExpInit));
					// Separatore
					if (aWithSeparator) {
						vResult_buf.append(SEPARATOR);
					}
				}
				
				// Ciclo sulle occorrenze delle parentesi "["  e valuto le sequenze
				while(vExpInit >= 0){

					String vCodDom = null;
					// An unclosed '[' takes the rest of the expression as the code, and the loop
					// ends after it.
					if (vExpEnd < 0) {
						vCodDom = aExpression.substring(vExpInit + 1);
					} else {
						vCodDom = aExpression.substring(vExpInit + 1, vExpEnd);
					}
					// Ricerca eventuale indice start e lunghezza
					int vPosEnd = vCodDom.indexOf(":");
								
					String vStart = null;
					String vLength = null;
					if(vPosEnd>0){
						vStart = vCodDom.substring(vCodDom.indexOf(":") + 1);
						vCodDom = vCodDom.substring(0, vPosEnd);
						if(vStart.indexOf(":")>0){
							vLength = vStart.substring(vStart.indexOf(":") + 1);
							vStart = vStart.substring(0, vStart.indexOf(":"));
						}
					}
					
					String vUserResp = null; 

					// Without aXmlCfg the answer is read from the form, from the question Oggetto
					// with that Codice or the one wrapping an Oggetto with it. The first
					// Risposte/Risposta/@Ris found wins. A null form throws inside the try and
					// counts as no answer.
					if(aXmlCfg == null){

						StringBuffer vXPath = new StringBuffer("/*/Oggetto/Oggetto/");
						vXPath.append("Oggetto[@Codice='");
						vXPath.append(vCodDom);
						vXPath.append("' or Oggetto/@Codice='");
						vXPath.append(vCodDom);
						vXPath.append("']");
						vXPath.append("/Risposte/Risposta/@Ris");
						try {
							Attribute vAtr = (Attribute) aXmlForm.selectSingleNode(vXPath.toString());
							if (vAtr != null) {
								vUserResp = vAtr.getValue();
							} else {
								vUserResp = null;
							}
						} catch (Exception ex) {
							vUserResp = null;
						}

					} else if(vCodDom != null) {
						// With aXmlCfg the answer is the Ris of the first Risposta with that Dom,
						// or an empty string when the attribute is missing.
						StringBuffer vXPath = new StringBuffer("/*/Risposte/Risposta");
						vXPath.append("[@Dom='");
						vXPath.append(vCodDom);
						vXPath.append("']");
						vUserResp = null;
						try {
							Element vRis = (Element) aXmlCfg.selectSingleNode(vXPath.toString());
							if (vRis != null) {
								vUserResp = vRis.attributeValue("Ris", EMPTYSTR);
							}
						} catch (Exception ex) {
							if (MainApplication.DEBUG) {
								LogManager.error(LogManager.LOGGER.G30, "Eccezione controllata : XPath =" + vXPath.toString());
							}
						}
					}
					
					if (vUserResp != null) {

						if(vStart == null){
							
							// TOKEN [.....]
							// Al posto del codice domanda va la sua risposta dell'utente
							
							vResult_buf.append(vUserResp);
							// Separatore
							if (aWithSeparator) {
								vResult_buf.append(SEPARATOR);
							}
						
						} else if(vStart != null && vLength != null ){

							int vPosStart = -1;
							try {
								vPosStart = Integer.parseInt(vStart);
							} catch (NumberFormatException e1) {
							// do nothing
							}
							int vLengthStr = -1;
							try {
								vLengthStr = Integer.parseInt(vLength);
							} catch (NumberFormatException e1) {
							// do nothing 
							}
							if (vPosStart > 0 && vLengthStr > 0){
								
								// TOKEN CODICEDOMANDA[indice_start:lunghezza]
								// Si ritorna una sottostringa della risposta partendo dal carattere 'vPosStart -1' di 'vLengthStr' lunghezza
								// In caso di eccesso di dimensione si considera fino all'ultimo carattere della stringa
								try {
									// A length past the end of the answer throws, and the rest of
									// the answer from the start position is taken instead (nothing
									// when the start is past the end).
									vResult_buf.append(vUserResp.substring(vPosStart-1, vPosStart-1+vLengthStr));
									// Separatore
									if (aWithSeparator) {
										vResult_buf.append(SEPARATOR);
									}
								} catch (StringIndexOutOfBoundsException exc) {
									vResult_buf.append(vUserResp.substring(Math.min(vPosStart-1, vUserResp.length())));
									// Separatore
									if (aWithSeparator) {
										vResult_buf.append(SEPARATOR);
									}
								}
							
							} else {
								// Nulla
							}
						} else if(vStart != null) {

							int vPosStart = -1;
							try {
								vPosStart = Integer.parseInt(vStart);
							} catch (NumberFormatException e1) {
							// do nothing
							}	
							if (vPosStart > 0){
								
								// TOKEN CODICEDOMANDA[indice_start]
								// Si ritorna una sottostringa della risposta partendo dal carattere 'vPosStart-1' fino all'ultimo carattere della stringa
								vResult_buf.append(vUserResp.substring(Math.min(vPosStart-1, vUserResp.length())));
								// Separatore
								if (aWithSeparator) {
									vResult_buf.append(SEPARATOR);
								}
							
							} else {
								// Nulla
							}
						}
					}

					if (vExpEnd < 0) {
						break;
					}
					int vNextExp = aExpression.indexOf("[", vExpEnd);
					if (vNextExp >= 0 ) {
						if( vNextExp > vExpEnd + 1){
							// Il prossimo token non è consecutivo, viene aggiunta la stringa del testo
							vResult_buf.append(aExpression.substring(vExpEnd+1, vNextExp));
							// Separatore
							if (aWithSeparator) {
								vResult_buf.append(SEPARATOR);
							}
						}else{							
							// Il prossimo token è consecutivo, il testo viene passato al prossimo token
						}
						vExpInit = vNextExp;
						vExpEnd = aExpression.indexOf("]",vExpInit);
					} else {
						// Non ho trovato una prossima parentesi "[". La stringa di testo trovata dall'ultima "]" viene inserita al risultato
						if (vExpEnd +1 < aExpression.length() && vExpEnd != -1) {
							vResult_buf.append(aExpression.substring(vExpEnd + 1));
							// Separatore
							if (aWithSeparator) {
								vResult_buf.append(SEPARATOR);
							}
						}
						break;
					}
				}
				vResult = new String(vResult_buf);
				
			}
		}
		return vResult;
	}

	public static boolean isG30Debug() {
		return MainApplication.DEBUG;
	}
	
   public static String configuraParametroServizio(String aServizio, String aFunzioneMetodo, String aParametro,
    	Object aParent, GuiEventListener aGuiEventListenr, boolean aReturnResponseAsXml) { 
    	return configuraParametroServizio(aServizio, aFunzioneMetodo, aParametro, aParent, aGuiEventListenr, aReturnResponseAsXml, null);
    }
   
   /**
    * Builds and shows a form for a service parameter. Its questions come from the EXB LOSER_01 PAR
    * rows, each Fld holding up to six "|"-separated fields. In order these are text, parameter
    * type, length, decimals, a "1" flag passed to addDomPropElem, and question code. The result is
    * null when the service returns no rows. Otherwise it is the dialog's answer: as XML when
    * aReturnResponseAsXml is set, else as DATI text or as "CODE(VALUE) " pairs.
    */
   public static String configuraParametroServizio(String aServizio, String aFunzioneMetodo, String aParametro,
    	Object aParent, GuiEventListener aGuiEventListenr, boolean aReturnResponseAsXml, String aCodiceForm) {
    	
    	// Estrae i quesiti
	    UIXmlService vXmlService = new UIXmlService();
		vXmlService.setTipoMessaggio("JS");
		vXmlService.setMessaggio("FUN");
		vXmlService.setProgramma("EXB");
		vXmlService.setFunzione("LOSER_01");
		vXmlService.setMetodo("PAR");
		vXmlService.setTipo1("V3");
		vXmlService.setParametro1("ASE");
		vXmlService.setCodice1(aServizio);
		vXmlService.setTipo2("**");
		vXmlService.setParametro2(EMPTYSTR);
		vXmlService.setCodice2(aFunzioneMetodo);
		String vXmlStr = vXmlService.requestXML(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID());
		Document vDocP = UIXmlUtilities.buildDocumentFromXmlString(vXmlStr);
		
    	if(vDocP == null) {
    		return null;
    	}
		List vQstPList = vDocP.selectNodes("/*/Righe/Riga");
		if(vQstPList.isEmpty()) {
			return null;
		}
		
		// Costruisce lo scheletro del form dinamicamente
    	Document vDocG30 = getSkeletonXmlForm("Parametro servizio "+aServizio+", metodo "+aFunzioneMetodo,"",null,true);
    	Element vSec = (Element)vDocG30.selectSingleNode("/*/Oggetto/Oggetto");
		
    	boolean vIsPosizionale = false;
    	boolean vIsJ5Cfg = false;
    	String vJ5Ogg = null;
		for(int i=0;i<vQstPList.size();i++) {
			Element vElemRiga = (Element)vQstPList.get(i);
			String vFld = vElemRiga.attributeValue("Fld",EMPTYSTR);
			
			// Separa i campi vuoti consecutivi perché il tokenizer non li salterebbe
			while(vFld.indexOf("||")>=0) {
				// StringTokenizer drops empty fields, so a blank is put inside every "||". The
				// loop repeats because one pass over "|||" leaves "| ||", and only a second pass
				// gives "| | |".
				vFld = StringUtility.replace(vFld, "||", "| |");
			}
			// Dati della domanda separati da |
			StringTokenizer vTok = new StringTokenizer(vFld,"|");
			// A row with more than six fields overruns this array, and a row with fewer leaves the
			// trailing entries null.
			String[] vQstAtr = new String[6];
			int j=0;
			while(vTok.hasMoreTokens()) {
				vQstAtr[j] = vTok.nextToken();
				j++;
			}
			// A row without a code is positional and is named "QST_" plus its index. The flag is
			// reset for every row, so the last row decides positional mode for the whole form.
			vIsPosizionale = StringUtility.isEmpty(vQstAtr[5]);
			if(vIsPosizionale) {
				vQstAtr[5] = "QST_"+i;
			} else if(J5CFG.equals(vQstAtr[5]) && i==0) {
				// L'input è la parte di risposte di un setup J5
				vIsJ5Cfg = true;
				// "J5CFG" counts only on the first row, and its type field names the J5 object.
				// The first two characters of that field are dropped when the engine is built.
				vJ5Ogg = vQstAtr[1];
			}

			Element vQst = XmlUtility.addOggElem(vSec, EMPTYSTR, EMPTYSTR, vQstAtr[5], vQstAtr[0]);
			int vLength = 0;
			try {
				vLength = Integer.parseInt(vQstAtr[2]);
			} catch (Exception exc) {
				vLength = 0;
			}
			int vNumDec = 0;
			try {
				vNumDec = Integer.parseInt(vQstAtr[3]);
			} catch (Exception exc) {
				vNumDec = 0;				
			}
			String vTipoParam = vQstAtr[1];
			// A type starting with "V " loads a value list. "**" or an empty type becomes "**"
			// plus the service, cut to 12 characters.
			if(vTipoParam != null && StringUtility.startsWith(vTipoParam,"V ")){
				// Se tipo parametro è V allora recupero la lista dei valori
				String vMatValPar = getMatValPar(aServizio,aFunzioneMetodo,vTipoParam);
				addListVal(vQst, vMatValPar);
			} else if ("**".equals(vTipoParam) || StringUtility.isEmpty(vTipoParam)) {
				vTipoParam = "**"+aServizio;
				if(vTipoParam.length() > 12) {
					vTipoParam = vTipoParam.substring(0,12);
				}
			}
			XmlUtility.addDomPropElem(vQst, "01", EMPTYSTR, false, "1".equals(vQstAtr[4]), false, vTipoParam, vLength , vNumDec , true);
		}
		
		// Aggiunge le eventuali risposte dei campi
		int vXmlRespType = vIsPosizionale ? 1 : 3;
		// The dialog's answer layout is 1 for positional forms and 3 otherwise.
		Document vDocXmlResp = null;
		if(StringUtility.isNotEmpty(aParametro)) {
			if(vIsPosizionale) {
				vDocXmlResp = buildXmlResponseCDATA(aParametro);
			} else {
				vDocXmlResp = buildResponseXML(null, null);
				Element vRisposte = (Element)vDocXmlResp.selectSingleNode("/*/Risposte");
				try {
					string2RisposteRisposta("**", aParametro, vRisposte,"(",")",false);
				} catch (Exception exc) {
					LogManager.error(LogManager.LOGGER.G30, exc);
				}
			}
		}

		// Aggiunge l'informazione relativa al servizio
		Element vHelpInfo = vDocG30.getRootElement().addElement(HELP_INFO_ELEM_NAME);		
		vHelpInfo.addAttribute(SERVICE, UIXmlUtilities.encodeString(aServizio));
		vHelpInfo.addAttribute(FUNZIONE_METODO, UIXmlUtilities.encodeString(aFunzioneMetodo));
		vHelpInfo.addAttribute(PARAMETRO, UIXmlUtilities.encodeString(aParametro));		
		
		UIG30Dialog vDlg = null;
		UIDialogSetupEngine vEngine = null;
		String vFormCode = null;
		String vContesto = aServizio + "-" + aFunzioneMetodo;
		if (StringUtility.isEmpty(aCodiceForm)) {
			if (StringUtility.isNotEmpty(aFunzioneMetodo)) {
		    	vFormCode = aFunzioneMetodo;
			} else {
				vFormCode = aServizio;
			}
	
			// Mantiene al massimo gli ultimi 8 caratteri
			int vLength = vFormCode.length();
			// Without aCodiceForm, the form code is the method (or the service when the method is
			// empty), keeping at most its last 8 characters, so "ABCDEFGHIJ" becomes "CDEFGHIJ".
			// The 15-character cut further down therefore only affects an explicit aCodiceForm,
			// while the context is always cut to its first 15 characters.
			if (vLength > 8) {
				vFormCode = vFormCode.substring(vLength - 8);
			}
		} else {
			vFormCode = aCodiceForm;
		}
		String vResult = null;
		boolean vUsaSetupEngine = !vIsPosizionale;
		

		// Compatta i valori nel caso fossero troppo lunghi
		if (vFormCode != null && vFormCode.length() > 15) {
			vFormCode = vFormCode.substring(0, 15);
		}
		if (vContesto != null && vContesto.length() > 15) {
			vContesto = vContesto.substring(0, 15);
		}
		Oggetto vForm = new Oggetto("RE", "U-", vFormCode, EMPTYSTR);

		// Positional forms use a plain dialog, while a J5 setup or named questions go through the
		// setup engine.
		if(!vIsJ5Cfg && !vUsaSetupEngine) {
		
			// Crea il dialog specifico per l'acquisizione dei dati
			
			// 1. Se non ci sono risposte legge la struttura di impostazione salvata per il form e il contesto
			
			if (vDocXmlResp==null){
				// Without a given parameter, the last saved answers for this form, context and
				// user are loaded. After the dialog, the result is saved back with ACT.SAS under
				// the same keys.
				UIFunInputStructure vFunInput = new UIFunInputStructure();
				vFunInput.setCompServFunMetodo("INT","JA_00_01",
						"ACT.GET");
				vFunInput.setOggetto(1, vForm);
				// Contesto legato al metodo
				vFunInput.setOggetto(2, EMPTYSTR, EMPTYSTR, vContesto);
				// Profilo utente
				vFunInput.setOggetto(3, "OJ", "*USRPRF",
						MainGuiFrame.getUser());
				// Contesto globale
				vFunInput.setOggetto(4, EMPTYSTR,EMPTYSTR,"**");
				String vSetup = UIDialogSetupEngine.execAction(vFunInput); // Struttura xml con i valori di impostazione
				vDocXmlResp = UIXmlUtilities.buildDocumentFromXmlString(vSetup);
			}
			
			// A parent that is not a Frame is cast to Dialog, so it must be one of the two. A null
			// parent takes the Frame constructor.
			if (aParent != null && (!(aParent instanceof Frame))) {
				vDlg = new UIG30Dialog((Dialog)aParent, vDocG30, vDocXmlResp, 0, vXmlRespType, new Dimension(600,400),aGuiEventListenr, vFormCode, vEngine);
			} else {
				vDlg = new UIG30Dialog((Frame)aParent, vDocG30, vDocXmlResp, 0, vXmlRespType, new Dimension(600,400),aGuiEventListenr, vFormCode, vEngine);			
			}
			if (aReturnResponseAsXml) {
				vResult = vDlg.getResult(3);
			} else {
				vResult = vDlg.getResult();
			}
			
			// 2. Salva/aggiorna la struttura di riferimento
			String vF = "F(INT;JA_00_01;ACT.SAS) 1(RE;U-;"+vFormCode+") 2(;;"+vContesto+") 3(OJ;*USRPRF;"+MainGuiFrame.getUser()+") 4(;;**)";
			UIFunctionDecoder vFunDec = new UIFunctionDecoder(vF);
	        UIFunInputStructure vFunInput = vFunDec.getFunInput();
	        
			// Inserisco nella funzione la struttura da salvare come input
			
			vFunInput.setInput(vResult);
			
			// Aggiorna la struttura
	    	String vExecResult = UIDialogSetupEngine.execAction(vFunInput);
			if(MainApplication.DEBUG) {
				LogManager.info(UILoocUpRuntime.LOG_CODE, "Risultato salvataggio:"+vExecResult);
			}
		} else {
			
			if(vIsJ5Cfg) {
				// Crea il setup engine di G30
		    	UIFunInputStructure vFun = new UIFunInputStructure();
		    	vFun.setCompServFunMetodo("G30", "JA_00_01", "GES.EDT");
		    	vFun.setOggetto(1, "J5",vJ5Ogg.substring(2), EMPTYSTR);
		    	vFun.setInput(aParametro);
				if(aParent != null && (!(aParent instanceof Frame))) {
		    		vEngine = new UIDialogSetupEngine((Dialog)aParent,vFun);		    		
		    	} else {
		    		vEngine = new UIDialogSetupEngine((Frame)aParent,vFun);
		    	}
			
			} else if (vUsaSetupEngine) {
				if(aParent != null && (!(aParent instanceof Frame))) {
					vEngine = new UIDialogSetupEngine((Dialog)aParent, "GES.EDT", aGuiEventListenr, vForm, vContesto, "**", vDocG30, vDocXmlResp, vXmlRespType);
				} else {
					vEngine = new UIDialogSetupEngine((Frame)aParent, "GES.EDT", aGuiEventListenr, vForm, vContesto, "**", vDocG30, vDocXmlResp, vXmlRespType);
				}
			}
			vResult = vEngine.getResult();
			int vExitMode = vEngine.getExitMode();
			// Exit mode 0 makes the result null, so nothing is converted below.
			if(vExitMode == 0) {
				vResult = null;
			}
			if(MainApplication.DEBUG) {
				try {
					LogManager.log(UILoocUpRuntime.LOG_CODE, "lettura Configurazione di default per setup");
					LogManager.log(UILoocUpRuntime.LOG_CODE, vResult);
			    	vDocXmlResp = UIXmlUtilities.parseText(vResult);
				} catch (DocumentException e) {
					if(MainApplication.DEBUG) {
						LogManager.error(LogManager.LOGGER.G30, e);
					}
					vDocXmlResp = null;
				}
			}
		}

		// The XML result is turned back into the caller's format: DATI text for positional forms,
		// NAME(VALUE) pairs otherwise.
		if(vResult != null && !aReturnResponseAsXml) {
		
			// Ricostruisce la stringa parametro (di risposte) partendo dalle risposte salvate nella struttura
			Document vDocResp = UIXmlUtilities.buildDocumentFromXmlString(vResult);
			if(vIsPosizionale) {
				Element vRespElem = (Element)vDocResp.selectSingleNode("/*/Risposte/DATI");
				if(vRespElem != null) {
					vResult = (String)vRespElem.getData();
				}
			} else if(vIsJ5Cfg) {
				// Restituisce la lista di attributi nel formato NOME(VALORE)
				vResult = EMPTYSTR;
				Element vSetupNode = (Element)vDocResp.selectSingleNode("/Base/SecList/Setup");
				Iterator<Attribute> vAttrIter = vSetupNode.attributeIterator();
				while(vAttrIter.hasNext()){
					Attribute vAttr = vAttrIter.next();
					// Each pair is followed by a blank, e.g. "A1(x) B2(y) ".
					vResult += vAttr.getName()+"("+vAttr.getValue()+") ";
				}
			} else {
				List vDomList = vDocResp.selectNodes("//Dom");
				if(vDomList.isEmpty()) {
					
					List vRespList = vDocResp.selectNodes("/*/Risposte/Risposta");
					if(vRespList.isEmpty()) {
						vResult = EMPTYSTR;
					} else {
						vResult = EMPTYSTR;						
						for(int j=0;j<vRespList.size();j++) {
							Element vRespElem = (Element)vRespList.get(j);
							vResult += vRespElem.attributeValue("Dom","")+"("+vRespElem.attributeValue("Ris","")+") ";
						}
					}
				} else {
					vResult = EMPTYSTR;
					for(int j=0;j<vDomList.size();j++) {
						Element vDomElem = (Element)vDomList.get(j);
						Element vRis = vDomElem.element("Ris");
						if(vRis != null) {
							vResult += vDomElem.attributeValue("Code","")+"("+vRis.attributeValue("Code","")+") ";
						}
					}
				}
			}
		}
		
		return vResult;
    }
    
	private static void addListVal(Element aQst, String aXmlMatValPar) {
		Document vXmlMat = UIXmlUtilities.buildDocumentFromXmlString(aXmlMatValPar);
		if(vXmlMat == null) {
			return;
		}
		List vLisVal = vXmlMat.selectNodes("/*/Righe/Riga");
		if(vLisVal.isEmpty()) {
			return;
		} else {
			Element vLisValElem =  aQst.addElement("Oggetto");
		    vLisValElem
			.addAttribute("Tipo", EMPTYSTR)
			.addAttribute("Parametro", "CFD_VAL")
			.addAttribute("Codice", EMPTYSTR)
			.addAttribute("Testo", EMPTYSTR);
			Iterator iter = vLisVal.iterator();
			while (iter.hasNext()) {
				Element vElement = (Element) iter.next();
				
				String vFld = vElement.attributeValue("Fld");
				// Separa i campi vuoti consecutivi perché il tokenizer non li salterebbe
				if (vFld!=null) {
					while(vFld.indexOf("||")>=0) {
						vFld = StringUtility.replace(vFld, "||", "| |");
					}
				}
				
				// A leading "|" gets a blank in front so that an empty code is not lost. "|Text"
				// then gives the tokens " " and "Text".
				if (vFld!=null && StringUtility.startsWith(vFld, "|")) {
					vFld = " "+vFld;
				}
				StringTokenizer vTok = new StringTokenizer(vFld,"|");
				// Dati del valore separati da |
				String[] vValAtr = new String[2];
				// A row with more than two fields overruns vValAtr.
				int j=0;
				while(vTok.hasMoreTokens()) {
					vValAtr[j] = vTok.nextToken();
					j++;
				}

				// Rows with neither code nor text are skipped.
				if(StringUtility.isNotEmpty(vValAtr[0]) || StringUtility.isNotEmpty(vValAtr[1])) {
			    	vLisValElem
					     .addElement("Oggetto")
					     .addAttribute("Tipo", EMPTYSTR)
					     .addAttribute("Parametro", EMPTYSTR)
					     .addAttribute("Codice", vValAtr[0] != null ?  vValAtr[0] : EMPTYSTR)
					     .addAttribute("Testo", vValAtr[1] != null ?  vValAtr[1] : EMPTYSTR);		    	
				}
			}
		}
	}

	private static String getMatValPar(String aServizio, String aFunzioneMetodo, String aTipoParametro) {
    	
    	UIXmlService vXmlService = new UIXmlService();
		vXmlService.setTipoMessaggio("JS");
		vXmlService.setMessaggio("FUN");
		vXmlService.setProgramma("EXB");
		vXmlService.setFunzione("LOSER_01");
		vXmlService.setMetodo("VAL");
		vXmlService.setTipo1("V3");
		vXmlService.setParametro1("ASE");
		vXmlService.setCodice1(aServizio);
		vXmlService.setTipo2("**");
		vXmlService.setParametro2(EMPTYSTR);
		vXmlService.setCodice2(aFunzioneMetodo);
		vXmlService.setTipo3("**");
		vXmlService.setParametro3(EMPTYSTR);
		// The first two characters of the type, the "V " prefix, are dropped, so "V ABC" gives
		// "ABC". For shorter types code 3 stays unset.
		if(aTipoParametro != null && aTipoParametro.length() > 2)
		vXmlService.setCodice3(aTipoParametro.substring(2));
		
		return vXmlService.requestXML(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID());
    }
	
	/**
	 * Restituisce l'xml delle risposte partendo dalla stringa 'aCfg' e richiedendo una struttura di tipo aFormato
	 * 
	 * @param aSectionCode	codice della sezione di funzione
	 * @param aCfg	stringa in input di tipo aformato come in esempio "(" riporta le risposte in formato L1(89) L2(22)
	 * @param aRisposte	xml di Risposte 
	 * @param aDelimInit	delimitatore iniziale risposta (es. "(" in formato sec_var_val) 
	 * @param aDelimEnd	delimitatore finale risposta (es. ")" in formato sec_var_val)
	 * @param aStrictMode	se =true, il programma ritorna una eccezione se il formato analizzato non è quello standard (aFormato) della risposta
	 */
    public static void string2RisposteRisposta(String aSectionCode, String aCfg, Element aRisposte, 
    		String aDelimInit, String aDelimEnd, boolean aStrictMode) throws Exception {
    	string2RisposteRisposta(aSectionCode, aCfg, aRisposte,
    		aDelimInit, aDelimEnd, aStrictMode, null);
    }
	/**
	 * Restituisce l'xml delle risposte partendo dalla stringa 'aCfg' e richiedendo una struttura di tipo aFormato
	 * 
	 * @param aSectionCode	codice della sezione di funzione
	 * @param aCfg	stringa in input di tipo aformato come in esempio "(" riporta le risposte in formato L1(89) L2(22)
	 * @param aRisposte	xml di Risposte 
	 * @param aDelimInit	delimitatore iniziale risposta (es. "(" in formato sec_var_val) 
	 * @param aDelimEnd	delimitatore finale risposta (es. ")" in formato sec_var_val)
	 * @param aStrictMode	se =true, il programma ritorna una eccezione se il formato analizzato non è quello standard (aFormato) della risposta
	 * @param aXmlForm	xml del form originale (usato per riconoscere le domande a risposta multipla)
     */
    public static void string2RisposteRisposta(String aSectionCode, String aCfg, Element aRisposte, 
    		String aDelimInit, String aDelimEnd, boolean aStrictMode, Document aXmlForm) throws Exception, RuntimeException {


		// Parses answers written as DOM(RIS) pairs, or as DOM="RIS" when aDelimInit is "=\"" and
		// aDelimEnd is "\"", and appends one Risposta per answer to aRisposte in input order. With
		// "(" and ")", "A1(x) B2(y)" gives Dom A1 with Ris x, then Dom B2 with Ris y. vInDom marks
		// where the current question code starts and vFinDom its opening delimiter. vInRis and
		// vFinRis bound the answer, and each round searches for the next delimiter from vFinRis.
		// aCfg must not be null.
		int vInDom = 0;
		int vFinDom = 0;
		int vInRis = 0;
		int vFinRis = 0;
		if (StringUtility.isNotEmpty(aCfg)) {
			// The appended blank means the last answer ends with a separator like every other one.
			// In "A1(x) B2(y) " the second answer closes at index 10, the scan from 11 finds no
			// further code, and the loop ends.
			aCfg += " ";
		}
		// Any opening delimiter other than "(" is treated as the apostrophe format, which turns on
		// the &quot; decoding below.
		String vFormatoJ5 = UIG30Utility.J5_FORMAT_TYPE_BRACKET;
		if ("(".equals(aDelimInit)) {
			vFormatoJ5 = UIG30Utility.J5_FORMAT_TYPE_BRACKET;
		} else {
			vFormatoJ5 = UIG30Utility.J5_FORMAT_TYPE_APOS;
		}
		
		String vDom = null;
		String vRis = null;
		while (true) {
			vDom = null;
			vRis = null;

			vFinDom = aCfg.indexOf(aDelimInit, vFinRis);
			// A question needs at least one character of code before its delimiter, so a delimiter
			// at index 0, or no delimiter at all, ends the parse. In strict mode, non-blank text
			// left after the last answer is reported as a missing answer end.
			if (vFinDom > 0) {
				vDom = aCfg.substring(vInDom, vFinDom);
			} else {
				if(aStrictMode && vFinRis > 0 && vFinRis+1 < aCfg.length() ) {
					String vExtraChar = aCfg.substring(vFinRis).trim();
					if(StringUtility.isNotEmpty(vExtraChar)){
						// Errore nel formato della risposta
						throw new Exception("Decodifica formato non riuscita. Manca fine risposta");	                   
					}
				}
				return;
			}

			vInRis = vFinDom + aDelimInit.length();
			vFinRis = -1;
			// In bracket mode nested brackets are balanced, so "A1(f(x)) B2(y)" gives A1 the
			// answer "f(x)". Each "(" raises the depth, and the ")" that would take it below 0
			// closes the answer. Other formats stop at the first closing delimiter.
			if("(".equals(aDelimInit)) {
				// Cerca la parentesi di chiusura tenendo conto di quelle annidate
				int vBracketOpen = 0;
				for(int i=vInRis; i< aCfg.length() ; i++) {
					if(aCfg.charAt(i) == ')') {
						vBracketOpen--;
					}
					if(vBracketOpen <0) {
						vFinRis = i;
						break;
					}					
					if(aCfg.charAt(i) == '(') {
						vBracketOpen++;
					}
				}
			} else {
				vFinRis = aCfg.indexOf(aDelimEnd, vInRis);
			}
			
			// In bracket mode vFinRis is either -1 or the index of a ')'. It can equal the
			// position of the next '(' only when both searches return -1. The backward scan then
			// has nothing to walk, and the parse ends, throwing in strict mode.
			if (vFinRis == aCfg.indexOf(aDelimInit, vInRis)) {
				
				// Controllo se ripartendo a ritroso dalla vFinRis ho trovato spazio
				boolean vfound = false;
				for(int i=vFinRis-1; i>0  && aCfg.charAt(i) != aDelimEnd.charAt(0) && aCfg.charAt(i) != aDelimEnd.charAt(0);i--) {
					if( (aCfg.charAt(i)!= ' ' && aCfg.charAt(i-1) == ' ')) {
						vfound = true;
						vInDom = i;
						vFinRis = i-1;
						break;
					}
				}
				if(!vfound) {
					// Errore nel formato della risposta
				    if(aStrictMode) {
					    throw new Exception("Decodifica formato non riuscita. Manca inizio domanda");	                   
				    } else {
				    	return;
				    }
				}
				continue;
			} else if (vFinRis == -1) {
				// An opening delimiter without a closing one throws in strict mode. Otherwise the
				// answers already parsed are kept and the rest of the text is ignored.
				if(aStrictMode) {
				    throw new Exception("Decodifica formato non riuscita. Manca fine risposta");	                   
				} else {
					return;
				}
			} else {
				vRis = aCfg.substring(vInRis, vFinRis);
			}
			
			// Nel formato apostrofo le virgolette della risposta sono codificate come &quot;
			if (J5_FORMAT_TYPE_APOS.equals(vFormatoJ5)) {
				vRis = StringUtility.replace(vRis, "&quot;", "\"");
			}

			boolean vIsMultipla = false;
			String vTP = null; 
			// A value holding "|" after its first character is split into several Risposta
			// elements only when aXmlForm marks the question as multiple (TACFDA "1"). The
			// question is looked up as any Oggetto with that Codice, then one level nested. Its
			// TACFDC gives the type from the first two characters and the parameter from the rest,
			// so "TAXYZ" gives "TA" and "XYZ". Without aXmlForm the value stays whole, separators
			// included.
			if (vRis.indexOf(SEC_VAR_VALUE_SEPARATOR) > 0 && aXmlForm != null) {
				Element vPropDomElement = (Element) aXmlForm.selectSingleNode("//Oggetto[@Codice='"+vDom+"']/Proprieta");
					if (vPropDomElement == null) {
						vPropDomElement = (Element) aXmlForm.selectSingleNode("//Oggetto/Oggetto[@Codice='"+vDom+"']/Proprieta");
					}
					if (vPropDomElement != null) {
						vIsMultipla = "1".equals(vPropDomElement.attributeValue("TACFDA"));
						vTP = vPropDomElement.attributeValue("TACFDC"); 
					}
				} 
			if (vIsMultipla) {
				String vTipo = (vTP!=null && vTP.length()>=2 ? vTP.substring(0, 2) : EMPTYSTR);
				String vParam = (vTP!=null && vTP.length()>2 ? vTP.substring(2) : EMPTYSTR);
				splitFlatMultiResponseToRisposteRisposta(vDom, vTipo, vParam, vRis, aRisposte);
			} 
			if (!vIsMultipla) {
				// Aggiungo a xml di risposta un nodo risposta con la risposta (singola).
				aRisposte.addElement("Risposta").addAttribute("Dom", vDom).addAttribute("Ris", vRis);
			}
			
			boolean vfound = false;
			// When the character right after the closing delimiter is not blank, the next code
			// starts there, as in "A1(x)B2(y)". Otherwise the scan skips blanks up to the first
			// non-blank that follows a blank.
			if(vFinRis+2 < aCfg.length() && aCfg.charAt(vFinRis+1) != ' '){
				vfound = true;
				vInDom = vFinRis+1;
			} else {
				// Ricerco la prossima domanda
				for(int i=vFinRis+1; i<aCfg.length(); i++) {
					if(aCfg.charAt(i-1) == ' ' && aCfg.charAt(i)!= ' ') {
						vfound = true;
						vInDom = i;
						vFinRis = i-1;
						break;
					}
				}
			}
			if(!vfound) {
				break;
			}
		}
		
		// Strict mode rejects non-blank text left after the last answer that could not be read as
		// another question.
		if(aStrictMode && vFinRis > 0 && vFinRis+2 < aCfg.length() ) {
			String vExtraChar = aCfg.substring(vFinRis+2).trim();
			if(StringUtility.isNotEmpty(vExtraChar)){
				throw new Exception("Decodifica formato non riuscita. Manca domanda successiva.");
			}
		}
	}
    
    public static void splitFlatMultiResponseToRisposteRisposta(String aDomCode, String aTipo, String aParam, String aRisposta, Element aRisposte) {
    	// Splits "|"-joined multiple answers into one Risposta each, all with the same Dom. For a
    	// wizard object the format follows the ';' in aParam, P by default. In P, "A(1)|B(2)" plus
    	// the appended "|" splits on ")|" into "A(1" and "B(2", and ")" is put back on each piece.
    	// Format A splits on '"|' and puts '" ' back, F splits on "|" and puts back nothing.
    	// Simple types split on "|" and add nothing back. Empty pieces are skipped.
    	String vDelimEnd = null;
    	String regexMultiResp = null;
    	if (TelbetixUtility.isWizardObject(aTipo, aParam)) {
			int posFormato = aParam.indexOf(";");
			String vFormato = posFormato>0? aParam.substring(posFormato+1):"P" ;
			
			if ("A".equals(vFormato)){
				regexMultiResp = "[\"][|]";
				vDelimEnd = "\" ";
			} else if ("F".equals(vFormato)) {
				regexMultiResp = "[|]";
				vDelimEnd = "";
			} else { // P default
				regexMultiResp = "[)][|]";
				vDelimEnd = ")";
			}
		} else { // tipo semplice
			regexMultiResp = "[|]";
		}
    	// Aggiunge il separatore finale così anche l'ultima risposta perde il delimitatore, che viene poi riaggiunto
    	aRisposta += "|";
		String vTok[] = aRisposta.split(regexMultiResp);
		for(int i=0; i<vTok.length; i++) {
			if (vTok[i].length()>0) {
				String vRisTok = vTok[i] + (vDelimEnd != null ? vDelimEnd: "");
				aRisposte.addElement("Risposta").addAttribute("Dom", aDomCode).addAttribute("Ris", vRisTok);
			}
		}
    }
    /**
     * Metodo per generare un xml equivalente partendo da una lista di attributi
     * @param aQuestions
     * @param aValues
     * @return
     */
    public static Document getXmlFormFromString(String [] aQuestions, String [] aValues){
    	Document vResult = getSkeletonXmlForm(EMPTYSTR,EMPTYSTR,null,false,false);

    	if(aQuestions == null || aQuestions.length == 0){
    		return vResult;
    	}

    	Element vRoot = vResult.getRootElement();

    	Element vRighe = vRoot.addElement("Righe");
    	for(int i=0;i<aQuestions.length;i++){
    		if(!StringUtility.isEmpty(aQuestions[i])){
    			Element vRiga = vRighe.addElement("Riga");
    			vRiga.addCDATA(aQuestions[i]);
    		}
    	}
    	
    	Element vValori = vRoot.addElement("LisValori");
    	for(int i=0; aValues!=null && i<aValues.length;i++){
    		if(!StringUtility.isEmpty(aValues[i])){
    			Element vVal = vValori.addElement("Val");
    			vVal.addCDATA(aValues[i]);
    		}
    	}
    	
    	
    	GenericXmlToG30Xml vG30Converter = new GenericXmlToG30Xml(vResult);
		vResult = vG30Converter.getG30Xml();
		vG30Converter.clear();
		vRighe.detach();
    	return vResult;
    }
    
    /**
     * Utility per la visualizzazione di messaggi di segnalazioni di errori/dati.
     * 
	 * @param aComponent	componente visuale parent del messaggio
	 * @param aMessaggio	testo messaggio
	 * @param aTitolo		titolo messaggio
	 * @param aMsgType		tipo di messaggio
     */
	public static void showMessage(Component aComponent, String aMessaggio, String aTitolo, int aMsgType){
		showMessage(aComponent, aMessaggio, EMPTYSTR, aTitolo, aMsgType);
	}
	
    /**
	 * Utility per la visualizzazione di messaggi di segnalazioni di errori/dati.
	 * 
	 * @param aComponent	componente visuale parent del messaggio
	 * @param aMessaggio	testo messaggio
	 * @param aMessaggioLungo	testo messaggio aggiuntivo
	 * @param aTitolo		titolo messaggio
	 * @param aMsgType		tipo di messaggio (0 errore, 2 avviso, altrimenti informazione)
     */
	public static void showMessage(Component aComponent, String aMessaggio, String aMessaggioLungo, String aTitolo, int aMsgType){
		
	 		int vLivello = 30;
	 		switch (aMsgType) {
			case JOptionPane.ERROR_MESSAGE: 
				vLivello = 90;
				break; 
			case JOptionPane.WARNING_MESSAGE: 
				vLivello = 65;
				break;
			default:
				break;
			}
	 		
	 		LoocupMessage vMessageObj = new LoocupMessage(aComponent,aMessaggio,aMessaggioLungo, vLivello, "INFO");
		    UIMessageShower vShower = new UIMessageShower(null);
		    vShower.displaySingleMessage(vMessageObj.getMessageAsXml(), aTitolo);
	}
	
	public static Element convertWizardResponses(Element aXmlResponses, Document aXmlForm) {
		
		// The WIZARD text holds "DOM=VALUE" pairs separated by ';', where a value with "|" carries
		// several answers. Text without any '=' answers the first question of the form, or its
		// inner Oggetto for CFD_CFG. The result is null when the inputs or Risposte are missing.
		if (aXmlForm == null || aXmlResponses == null) {
			return null;
		}

		Element vXmlResponse = aXmlResponses.element("Risposte");
		if (vXmlResponse== null) {
			return null;
		}
		
		try {
			Element vWizardElem = vXmlResponse.element("WIZARD");
			String vConfigurazione = vWizardElem.getText();
			String[] vDomRespArray = vConfigurazione.split(";");	
			
			Element vQuestion = null;
			Element vProprieta = null;
			
			boolean vIsWizardMonoQuestion = vConfigurazione.indexOf('=')<0;
			boolean vIsSubSection = false;
			if (vIsWizardMonoQuestion) {
				
				vQuestion = (Element) aXmlForm.selectSingleNode("/*/Oggetto/Oggetto/Oggetto");
				if ("CFD_CFG".equals(vQuestion.attributeValue("Parametro"))) {
					vQuestion = vQuestion.element("Oggetto");
				}
				vProprieta = vQuestion.element("Proprieta");
				String vParPres = vProprieta.attributeValue("TACFDL");
				vIsSubSection = vParPres != null && vParPres.length()>0 && vParPres.charAt(0) == 'S';
				
			}

			for (int i = 0; i < vDomRespArray.length; i++) {
				String[] vDomResp = vDomRespArray[i].split("=");
				if (vDomResp != null && vDomResp.length == 2) { 
					Element vRisposta = vXmlResponse.addElement("Risposta");
					vQuestion = XmlUtility.getDomanda(aXmlForm.getRootElement(), vDomResp[0]);
					LogManager.info(UILoocUpRuntime.LOG_CODE, "UIG30Utility.getXmlResponseWIZARD: xml domanda=" + vQuestion.asXML());
					vRisposta.addAttribute("Dom", vDomResp[0]);
					vProprieta = vQuestion.element("Proprieta");
					String vParPres = vProprieta.attributeValue("TACFDL");
					vIsSubSection = vParPres != null && (vParPres.length()>0 && vParPres.charAt(0) == 'S');
					
					// Risposte multiple
					String[] vResponses = vDomResp[1].split("[|]");
					if (vResponses.length > 1) {
						// Sotto sezione
						if (vIsSubSection) {
							// For a subsection (TACFDL starting with "S") every value becomes a
							// child Risposta, and the parent Ris is empty. Otherwise the first
							// value is the Ris and the others become children, so "A1=x|y" gives
							// Ris "x" with a child "y".
							vRisposta.addAttribute("Ris", EMPTYSTR);
							for (int j = 0; j < vResponses.length; j++) {
								Element vSubRisp = vRisposta.addElement("Risposta");
								vSubRisp.addAttribute("Ris", vResponses[j]);
							}
						} else {
							vRisposta.addAttribute("Ris", vResponses[0]);
							for (int j = 1; j < vResponses.length; j++) {
								Element vSubRisp = vRisposta.addElement("Risposta");
								vSubRisp.addAttribute("Ris", vResponses[j]);
							}
						}
					} else {
						vRisposta.addAttribute("Ris", vResponses[0]);
					}
					
				} else if (vDomResp != null && vDomResp.length == 1 && vIsWizardMonoQuestion) {
					
					Element vRisposta = vXmlResponse.addElement("Risposta");
					vRisposta.addAttribute("Dom", vQuestion.attributeValue("Codice"));					
					String[] vResponses = vDomResp[0].split("[|]");
					if (vResponses.length > 1) {
						// Sotto sezione
						if (vIsSubSection) {
							vRisposta.addAttribute("Ris", EMPTYSTR);
							for (int j = 0; j < vResponses.length; j++) {
								Element vSubRisp = vRisposta.addElement("Risposta");
								vSubRisp.addAttribute("Ris", vResponses[j]);
							}
						} else {
							vRisposta.addAttribute("Ris", vResponses[0]);
							for (int j = 1; j < vResponses.length; j++) {
								Element vSubRisp = vRisposta.addElement("Risposta");
								vSubRisp.addAttribute("Ris", vResponses[j]);
							}
						}
					} else {
						vRisposta.addAttribute("Ris", vResponses[0]);
					}
				
				}
			}
			vWizardElem.detach();
		} catch (Exception exc) {
			if (MainApplication.DEBUG) {
				LogManager.error(LogManager.LOGGER.G30, exc);
			} else {
				LogManager.error(LogManager.LOGGER.G30, "Exception controlled UIG30Utility.convertWizardResponses:" 
					+ exc.getLocalizedMessage());
			}
			// On failure aXmlResponses is still returned with whatever was added so far, and
			// WIZARD is not detached.
			vXmlResponse = null;
		}
		
		LogManager.error(LogManager.LOGGER.G30, "Conversione XML WIZARD=" + aXmlResponses.asXML());
			 
		return aXmlResponses;
	}

	public static String convertMultiLevelCfg2FlatCfg(String aXmlCfg) {
		
		StringBuffer vXMLRisposte = new StringBuffer();
		vXMLRisposte
				.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
		vXMLRisposte.append("<Base><SecList>");
		vXMLRisposte.append("<Setup ");
		UIXmlUtilities.buildDocumentFromXmlString(vXMLRisposte.toString());
		// The configuration is written in quote format straight into the Setup tag as attributes,
		// e.g. A1="x" B2="y". The quote format turns '"' in values into &quot;.
		if(StringUtility.isNotEmpty(aXmlCfg)) {
			Document vMultiLevelCfg = UIXmlUtilities.buildDocumentFromXmlString(aXmlCfg);
			String vSetupStr = setupDoc2String(vMultiLevelCfg, FORMAT_QUOTE);
			vXMLRisposte.append(vSetupStr);
		}
		vXMLRisposte.append("/>");
		vXMLRisposte.append("</SecList></Base>");

		return vXMLRisposte.toString();
	}
	
	/**
	 * Verifica se la configurazione non contiene risposte
	 * 
	 * @param aXmlCfg xml della configurazione
	 * @return boolean true se la configurazione è vuota
	 */
	public static boolean isEmptyCfg(Document aXmlCfg) {
		
		// Se non ho la configurazione torna subito
		if(aXmlCfg == null) {
			return true;
		}
		
		// Checked in order: a SecList with any child element, then Risposte holding any Risposta,
		// non-blank DATI text, or non-blank WIZARD text. No SecList and no Risposte counts as
		// empty.
		boolean vIsEmpty = false;
		Element vRoot = aXmlCfg.getRootElement();
		
		Element vSecList = vRoot.element("SecList");
		if(vSecList != null) {
			vIsEmpty = vSecList.elements().isEmpty();
			
		} else {
			
			Element vRisposte = vRoot.element("Risposte");
			
			if (vRisposte == null) {
				
				vIsEmpty = true;

			} else {
				
				// Cerco l'elemento <Risposta>
				Element vRisposta = vRisposte.element("Risposta");
				if (vRisposta != null) {
					vIsEmpty = false;
				} else {

					Element vDati = vRisposte.element("DATI");
					
					if(vDati != null){
						
						vIsEmpty = StringUtility.isEmpty(vDati.getText());
					} else {
						
						Element vWizard = vRisposte.element("WIZARD");
						if (vWizard != null) {
							vIsEmpty = StringUtility.isEmpty(vWizard.getText());
						} else {
							vIsEmpty = true;
						}
					}					
				}
			}
		}
		return vIsEmpty;
	}
	
	public static boolean isExternalDefined(Oggetto aForm) {
		
		if (aForm == null) {
			return false;
		}
		
		boolean vIsExternalDefined = false;
		try {
			String vKey = UIG30Utility.getFormKey(aForm.getTipo(), aForm.getParametro(), aForm.getCodice(), null);
			vIsExternalDefined = iHashForm.get(vKey).isExternalDefined();
		} catch (Exception exc) {
			vIsExternalDefined = false;
		}	
		return vIsExternalDefined;
	}

	public static boolean clearXmlForm (String aTipo, String aParametro, String aCodice) {

		if (StringUtility.isEmpty(aTipo) || StringUtility.isEmpty(aParametro) || StringUtility.isEmpty(aCodice)) {
			return false;
		}

		// The raw script key is the plain concatenation, without separators. Built forms are
		// cleared only when a raw script was cached under that key.
		String vKey = aTipo+aParametro+aCodice;
		Object vDoc = iHashRawFormScript.remove(vKey);
		if (vDoc == null) {
			return false;
		}

		clearXmlFormFiltered(aTipo, aParametro, aCodice, null);
		return true;
	}
	
	private static boolean clearXmlFormFiltered (String aTipo, String aParametro, String aCodice, String[] aSecList) {

		if (StringUtility.isEmpty(aTipo) || StringUtility.isEmpty(aParametro) || StringUtility.isEmpty(aCodice)) {
			return false;
		}
		boolean vResult = false;
		
		String vKey = getFormKey(aTipo, aParametro, aCodice, null);
		
		if (aSecList == null) {
			
			Enumeration<String> vKeys = iHashForm.keys();
			while(vKeys.hasMoreElements()){
				String vCurrKey = vKeys.nextElement();
				// Hashtable enumerations are not fail-fast, so removing entries during this scan
				// does not throw.
				if (vCurrKey.startsWith(vKey)) {
					iHashForm.remove(vCurrKey);
					vResult = true;
				}
			}
		} else {
				vKey = getFormKey(aTipo, aParametro, aCodice, aSecList);
				Object vDoc = iHashForm.remove(vKey);
				if (vDoc != null) {
					vResult = true;
				}
		}
		
		return vResult;
	}
	
	private static void logXmlResponse(Document vDoc) {
		List vRespList = vDoc.selectNodes("//Risposta");
		XmlUtility.out("   Risposte presenti:"+vRespList.size());
		Iterator<Element> iterator = vRespList.iterator();
		while (iterator.hasNext()) {
			Element vRespElement = iterator.next();
			// Each Risposta is expected two levels below its question, as
			// question/Risposte/Risposta.
			String vDomCode = vRespElement.getParent().getParent().attributeValue("Codice");
			String vDomDec = vRespElement.getParent().getParent().attributeValue("Testo");
			XmlUtility.out("vDomCode", vDomCode,"vDomDec", vDomDec, "Risposta", vRespElement.asXML()); 
		}
	}
	
	public static void clearFormCache() {
		
		// Ripulisce le strutture di cache
		iHashRawFormScript = new Hashtable<String, Document>();
		// New tables replace the old ones. Enumerations obtained earlier from getFormCacheKeys or
		// getFormCacheElements keep walking the discarded tables.
		iHashForm = new Hashtable<String, XmlFormType>();
	}
	
	public static Enumeration<String> getFormCacheKeys() {
		return iHashForm.keys();
	}
	
	public static Enumeration<XmlFormType> getFormCacheElements() {
		return iHashForm.elements();
	}

	public static void addForm(Oggetto formOgg, Document xmlForm, boolean aIsExternalDefined) {
		if (formOgg == null || StringUtility.isEmpty(formOgg.getCodice())) {
			return;
		}
		String vKey = UIG30Utility.getFormKey(formOgg.getTipo(), formOgg.getParametro(), formOgg.getCodice(), null);
		iHashForm.put(vKey, new XmlFormType(xmlForm, aIsExternalDefined, formOgg, null));
	}

	
	/**
	 * Converte un xml della configurazione o delle risposte in stringa
	 * 
	 * @param aConfigurazione	xml delle configurazioni o delle risposte
	 * @param aFormato (P - parentesi; A - apostrofo; F - fisso)
	 * @return	stringa della configurazione
	 */
	public static String configurazioneDoc2String(Document aConfigurazione, String aFormato) {
		// An unknown format letter falls back to FORMAT_BRACKET.
		int vFormato = FORMAT_BRACKET;		
		if("P".equalsIgnoreCase(aFormato)) {
			vFormato = FORMAT_BRACKET;
		} else if("A".equalsIgnoreCase(aFormato)) {
			vFormato = FORMAT_QUOTE;
		} else if("F".equalsIgnoreCase(aFormato)) {
			vFormato = FORMAT_FIXED;
		}
			
		return setupDoc2String(aConfigurazione, vFormato);
	}
	
	public static String configurazioneDoc2String(Document aConfigurazione, int aFormato) {
		
		return setupDoc2String(aConfigurazione, aFormato);
	}
	/**
	 * Esempio di xml in formato SecList/Setup
	 * <SecList>
	 *   <Setup DOM1="..." DOM2="..." ... />
	 * </SecList>
	 * 
	 * @param aSetupDoc
	 * @param aFormato
	 * @return
	 */
	public static String setupDoc2String(Document aSetupDoc, int aFormato) {

		String vResult = null;
		if (aSetupDoc == null) {
			return null;
		}
		
		// Looks for SecList first, then Setup, then Risposte, anywhere in the document. The result
		// is null when none of them exists.
		boolean vNotFound = false;
		// Cerca il nodo SecList
		try {
			Element vSetup = (Element)aSetupDoc.selectSingleNode("//SecList");
			if(vSetup != null) {
				vResult = setupElement2String(vSetup, aFormato);
			} else {
				vNotFound = true;
			}
		} catch (Exception e) {
		}
		// Cerca il nodo Setup con tag singolare senza SecList
		if(vNotFound) {
			try {
				Element vSetup = (Element)aSetupDoc.selectSingleNode("//Setup");
				if(vSetup != null) {
					vResult = setupElement2String(vSetup, aFormato);
				} else {
					vNotFound = true;
				}
			} catch (Exception e) {
			}			
		}

		// Cerca il nodo Risposte 
		if(vNotFound) {
			try {
				Element vSetup = (Element)aSetupDoc.selectSingleNode("//Risposte");
				if(vSetup != null) {
					vResult = setupElement2String(vSetup, aFormato);
				} else {
					vNotFound = true;
				}
			} catch (Exception e) {
			}			
		}
		
		return vResult;
	}	

	/**
	 * Traduce in formato stringa una struttura di setup dall'albero degli elementi e attributi
	 * 
	 * @param aSetupElement
	 * @param aFormato
	 * @return
	 */
	public static String setupElement2String(Element aSetupElement, int aFormato) {

		// Writes answers as "CODE(VALUE)" pairs, or as CODE="VALUE" with FORMAT_QUOTE, where '"'
		// inside values becomes &quot;. FORMAT_SEC_FIXED returns the DATI text as it is. The
		// sources are tried in this order: Dom/Ris elements under a SecList, SecList/Setup
		// attributes, Risposta elements, and finally the attributes of the element or of its first
		// child.
		String vResult = null;
		if (aSetupElement == null) {
			return null;
		}

		String vDelimSx = "(";
		String vDelimDx = ")";
		if(aFormato == FORMAT_QUOTE) {
			vDelimSx = "=\"";
			vDelimDx = "\"";
		} else if (aFormato == FORMAT_SEC_FIXED) {
			Element vRis = (Element)aSetupElement.selectSingleNode("./DATI");
			if(vRis != null && vRis.getData() != null) {
				return (String)vRis.getData();
			} else {
				return null;
			}
		}
			
		// Utilizza formato DOM/RIS/CODE
		Element vSecList = (Element)aSetupElement.selectSingleNode("//SecList");
		// The "//" paths search the whole document that holds aSetupElement, not just the part
		// below it. The same holds for "//Dom" and "//Risposta" further down.
		List vDomList = null;
		
		if(vSecList != null) {
			vDomList = vSecList.selectNodes("//Dom");
			if(vDomList.size()>0) {
				vResult = EMPTYSTR;
				// Several Ris under one Dom are joined with "|", so Dom A1 with Ris x and y gives
				// " A1(x|y)". Each Dom is preceded by a blank.
				for(int i=0;i<vDomList.size();i++) {
					Element vDom = (Element)vDomList.get(i);
					List vRisList = vDom.elements("Ris");
					for(int j=0;j<vRisList.size();j++) {
						if(j==0) {
							if (aFormato == FORMAT_QUOTE) {
								vResult += " " + vDom.attributeValue("Code") + vDelimSx;
							} else {
								vResult += " " + vDom.attributeValue("Code") + vDelimSx;
							}
						}
						Element vRis = (Element)vRisList.get(j);
						String vRisCode = vRis.attributeValue("Code");
						if(aFormato == FORMAT_QUOTE) {
							vRisCode = StringUtility.replace(vRisCode,"\"","&quot;");
						}						
						if(j+1 == vRisList.size()) {
							vResult += vRisCode + vDelimDx;
						} else {
							vResult += vRisCode  + SEC_VAR_VALUE_SEPARATOR;
						}
					}
				}
			} else if(vSecList.element("Setup")!= null) {
				Element vSetup = vSecList.element("Setup");
				if(vSetup!=null) {
					List vAttrList = vSetup.attributes();
					vResult = EMPTYSTR;
					Attribute element;
					String vName;
					String vValue;
					
					Iterator iter = vAttrList.iterator();
					while (iter.hasNext()) {
						element = (Attribute) iter.next();
						vName = element.getName();
						vValue = element.getValue();
						if (aFormato == FORMAT_QUOTE) {
							vValue = StringUtility.replace(vValue,"\"","&quot;");
							vResult += vName + vDelimSx + vValue + vDelimDx +" ";
						} else {
							// Each Setup attribute pair is followed by a blank.
							vResult += vName + vDelimSx + vValue + vDelimDx + " ";
						}
					}
				}
			}
		} else {
			vDomList = aSetupElement.selectNodes("//Risposta");
			if(vDomList.size()>0) {
				// The LinkedHashMap keeps the first-seen order of questions, and repeated Dom
				// values are appended with "|". A1=x, A1=y, B2=z gives "A1(x|y) B2(z)".
				LinkedHashMap<String,String> vAnalizedDom = new LinkedHashMap<String,String>();
				for(int i=0;i<vDomList.size();i++) {
					Element vRis = (Element)vDomList.get(i);
					if(vRis != null) {
						String vDomCode = vRis.attributeValue("Dom");
						if(vAnalizedDom.get(vDomCode) == null) {
							
							String vValue = vRis.attributeValue("Ris");
							if(aFormato == FORMAT_QUOTE) {
								vValue = StringUtility.replace(vValue,"\"","&quot;");
							}						
				
							vAnalizedDom.put(vDomCode, vValue);
							
						} else {
							// Risposta multipla: accoda al valore precedente
							String vPrevRis = vAnalizedDom.get(vDomCode);
							String vValue = vRis.attributeValue("Ris");
							if(aFormato == FORMAT_QUOTE) {
								vValue = StringUtility.replace(vValue,"\"","&quot;");
							}						
				
							vAnalizedDom.put(vDomCode, vPrevRis + SEC_VAR_VALUE_SEPARATOR + vValue);

						}
					}
				}
				vResult = EMPTYSTR;
				Set<String> vEnum = vAnalizedDom.keySet();
				for (String vDomCode : vEnum) {
					String vRisCode = vAnalizedDom.get(vDomCode);
					if(StringUtility.isEmpty(vResult)) {
						vResult += vDomCode + vDelimSx + vRisCode + vDelimDx;
					} else {
						vResult += " " + vDomCode + vDelimSx + vRisCode + vDelimDx;
					}
				}

			} else {
				List vChild = aSetupElement.elements();
				vResult = EMPTYSTR;
				if(vChild.size()==0) {
					List vAttributeList = aSetupElement.attributes();
					for(int i=0; i<vAttributeList.size(); i++) {
						Attribute vAtr = (Attribute)vAttributeList.get(i);
						String vDomCode = vAtr.getName();
						String vRisCode = vAtr.getValue();
						if(aFormato == FORMAT_QUOTE) {
							vRisCode = StringUtility.replace(vRisCode,"\"","&quot;");
							vResult += " " + vDomCode + vDelimSx + vRisCode + vDelimDx;
						} else {
							vResult += " " + vDomCode + vDelimSx + vRisCode + vDelimDx;
						}
					}
				} else {
					List vAttributeList = ((Element)vChild.get(0)).attributes();
					for(int i=0; i<vAttributeList.size(); i++) {
						Attribute vAtr = (Attribute)vAttributeList.get(i);
						String vDomCode = vAtr.getName();
						String vRisCode = vAtr.getValue();
						if(aFormato == FORMAT_QUOTE) {
							vRisCode = StringUtility.replace(vRisCode,"\"","&quot;");
							vResult += " " + vDomCode + vDelimSx + vRisCode + vDelimDx;
						} else {
							vResult += " " + vDomCode + vDelimSx + vRisCode + vDelimDx;
						}
					}
				}
			}
		}
		return vResult;
	}	
		
	/**
	 * Recupera la struttura del form in formato TAG/VALUE 
	 *  
	 * @param aTipo				: tipo oggetto script
	 * @param aParametro		: parametro oggetto script
	 * @param aScriptCode		: codice oggetto script
	 * @param aSP				: parametro di input-output opzionale (alfanumerico)
	 * @param aFreeAllFields	: con "Test" lo script viene sempre riletto e non memorizzato in cache
	 * @return Documento G30 dello script
	 */
	public static Document getXmlFormAllTag(String aTipo, String aParametro, String aScriptCode, String aSP, String aFreeAllFields) {		
		
		 // The object's existence is checked first, so a missing object gives null without
		 // touching the cache.
		 if(!TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), aTipo, aParametro, aScriptCode)) {
			return null;
		 }
		 Document vDoc = iHashRawFormScript.get(aTipo+aParametro+aScriptCode);
		 
		 // "Test" forces a fresh read, and the result of that read is not cached.
		 if(vDoc == null || "Test".equalsIgnoreCase(aFreeAllFields)) {
    	
		    UIXmlService vXmlService = new UIXmlService();
			vXmlService.setTipoMessaggio("JS");
			vXmlService.setMessaggio("FUN");
			vXmlService.setProgramma("G30");
			vXmlService.setFunzione("CFSER_02");
	    	vXmlService.setMetodo("STR.LET");
	    	vXmlService.setTipo1("RE");
	    	vXmlService.setParametro1(aParametro);
	    	vXmlService.setCodice1(aScriptCode);
	    	vXmlService.setTipo2(EMPTYSTR);    	
	    	vXmlService.setParametro2(EMPTYSTR);
	    	vXmlService.setCodice2(EMPTYSTR);
	    	vXmlService.setTipo3(EMPTYSTR);    	
	    	vXmlService.setParametro3(EMPTYSTR);
	    	vXmlService.setCodice3(EMPTYSTR);
	    	
	    	vXmlService.setTipo4(EMPTYSTR);
	    	vXmlService.setParametro4(EMPTYSTR);
	    	vXmlService.setCodice4(EMPTYSTR);
	    	
	    	vXmlService.setTipo5(EMPTYSTR);
	    	vXmlService.setParametro5(EMPTYSTR);
	    	vXmlService.setCodice5(EMPTYSTR);
	    	
	    	
	    	vXmlService.setParametro(EMPTYSTR);
	    	vXmlService.setInput(aSP != null ? aSP : EMPTYSTR);
	    	
	    	String vScript = vXmlService.requestXML(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID(), true);
	    	// Document rappresenta lo script dell'oggetto
	    	vDoc = UIXmlUtilities.buildDocumentFromXmlString(vScript,true);
	    	
	    	if (vDoc == null) {
	    		XmlUtility.out("ERRORE nella lettura dell'XML del questionario. UIG30Utility.readScriptForm:", aTipo, aParametro, aScriptCode, vScript);
	    		return null;
	    	}
	    	if (G30TestUtility.isDebugMode() || MainApplication.DEBUG || UILoocUpRuntime.DEBUG_LOOC_UP) {
	    		XmlUtility.out("UIG30Utility.readScriptForm:", aTipo, aParametro, aScriptCode, vScript);
	    	}
	    	GenericXmlToG30Xml vConverter = new GenericXmlToG30Xml(vDoc, false, true);
    		vDoc = vConverter.getG30Xml();
    		vConverter.clear();

    		if(vDoc != null) {
    			if (G30TestUtility.isDebugMode() || MainApplication.DEBUG || UILoocUpRuntime.DEBUG_LOOC_UP) {
        			XmlUtility.out("UIG30Utility.readScriptForm - Dopo conversione da script letto da AS400 in XML del G30");
            		logXmlResponse(vDoc);
    			}    			

    			// Pulisce il DOM dai Rows e Values perchè non servono più
    	    	List vRowList = vDoc.selectNodes("/*/Righe");
    	    	// Righe and LisValori are only needed by the conversion and are dropped before
    	    	// caching.
    	    	if(vRowList != null) {
    	    		Iterator<Element> iterator = vRowList.iterator();
    	    		while(iterator.hasNext()) {
    	    			Element vRow = iterator.next();
    	    			vRow.detach();
    	    		}	    		
    	    	}
    	    	List vValueList = vDoc.selectNodes("/*/LisValori");
    	    	if(vValueList != null) {
    	    		Iterator<Element> iterator = vValueList.iterator();
    	    		while(iterator.hasNext()) {
    	    			Element vValue = iterator.next();
    	    			vValue.detach();
    	    		}	    		
    	    	}    	    	

	    		if (G30TestUtility.isDebugMode() || MainApplication.DEBUG || UILoocUpRuntime.DEBUG_LOOC_UP) {
	    			XmlUtility.out("UIG30Utility.readScriptForm - Dopo conversione da script letto da AS400 in XML del G30: \n", vDoc.asXML());
	    		}
	    		
	    		if(!("Test".equalsIgnoreCase(aFreeAllFields))) {
	    			iHashRawFormScript.put("RE"+aParametro+aScriptCode, vDoc);
		    	}
    		}
			
		 }
		 // A clone is returned, so callers never change the cached script.
		 return vDoc != null ? (Document) vDoc.clone() : null;

	}
	
	
	public static void removeUserResponse(Document aXmlForm, String aCleanMode ) {
		
		// Removes every Risposte/Risposta anywhere in the form, except answers with Who="DEF",
		// which stay unless aCleanMode is "N". A null form is ignored.
		if (aXmlForm == null) {
			return;
		}
		
		List risposte = aXmlForm.selectNodes("//Risposte/Risposta");
		if (risposte == null) {
			return;
		}  
		
		Element vRis;
		for (int i = risposte.size() - 1; i >= 0; i--) {
			vRis = (Element) risposte.get(i);
			 
			// Le risposte di default (Who="DEF") restano, salvo con il parametro "N"
			if ("N".equals(aCleanMode) || !"DEF".equals(vRis.attributeValue("Who"))) {
				vRis.detach();
			}
		}
	}
	
	public static String isValidResponse(String aConnectionKey, String aTipo, String aParametro, String aCodice, String aDec,
			 int aNumDigit, int aNumDecimals, String aTypeControlModeAsString, final Element aValuesElement, boolean aIsDynamic, final String aTestoDomanda) throws UIG30Exception {
		
		 // Without a value list the object is checked generically; otherwise it is checked against
		 // the list.
		 if (aValuesElement == null) {
			 return isValidResponseAsGenericObject(aConnectionKey, aTipo, aParametro, aCodice, aDec, aNumDigit, aNumDecimals, aTypeControlModeAsString, aTestoDomanda);
		 }

		 return isValidResponseInList(aTipo, aCodice, aDec, aTypeControlModeAsString, aValuesElement, aIsDynamic, aTestoDomanda);
	}

	/**
	 * Controlla che la risposta sia presente nella lista dei valori della domanda
	 * 
	 * @param aTipo	tipo oggetto della risposta
	 * @param aCodice	codice della risposta
	 * @param aDec	descrizione della risposta
	 * @param aTypeControlModeAsString	tipo di controllo della risposta
	 * @param aValuesElement	lista dei valori
	 * @param aIsDynamic	true se la domanda è dinamica
	 * @param aTestoDomanda	testo della domanda
	 * @return	descrizione della risposta
	 * @throws UIG30Exception	 
	 */
	public static String isValidResponseInList(String aTipo, String aCodice, String aDec, String aTypeControlModeAsString,
			   Element aValuesElement, boolean aIsDynamic, final String aTestoDomanda) throws UIG30Exception {
		
		if (aValuesElement == null) {
			throw new UIG30Exception(LangManager.getMessage("MSG.0404", aCodice), LangManager.getMessage("MSG.0106", aTestoDomanda) + "\n" + LangManager.getMessage("MSG.0404", aCodice),
																LangManager.getMessage("MSG.0002"));
		}

		// The control mode decides the check. An empty mode or "S" checks the code against the
		// visible (VI='1') list values. "I" rejects a code that is in that list, "*" accepts only
		// "**", and "N" or "1" accept anything with an empty description. Any other mode returns
		// null.
		String vResult = null;

		if (!StringUtility.isEmpty(aTypeControlModeAsString) && !"S".equals(aTypeControlModeAsString)) {

			if ("I".equals(aTypeControlModeAsString)){ // Interrotto
				Element vVal = (Element) aValuesElement.selectSingleNode("Oggetto[@Codice='" + aCodice + "' and @VI='1']");
				if (vVal != null) {
					throw new UIG30Exception(LangManager.getMessage("MSG.0402"), LangManager.getMessage("MSG.0106", aTestoDomanda) + "\n" + LangManager.getMessage("MSG.0402"),
														LangManager.getMessage("MSG.0002"));
				} else {
					// Se non è presente tra i valori
					vResult = EMPTYSTR;
				}
			} else if ("*".equals(aTypeControlModeAsString)) {
				if (!"**".equals(aCodice)) {
					throw new UIG30Exception(LangManager.getMessage("MSG.0401"), LangManager.getMessage("MSG.0106", aTestoDomanda) + "\n" + LangManager.getMessage("MSG.0401"),
														LangManager.getMessage("MSG.0002"));
				} else {
					vResult = EMPTYSTR;
				}
			} else if ("N".equals(aTypeControlModeAsString) || "1".equals(aTypeControlModeAsString)) {
				vResult = EMPTYSTR;
			}
		} else if (aValuesElement.element("Oggetto") == null && aIsDynamic) {
			
			
			// A dynamic question without values accepts any answer and returns aDec, or an empty
			// string.
			if(StringUtility.isNotEmpty(aDec)){
				vResult = aDec;
			}else{
				vResult = EMPTYSTR;
			}
			
		} else {
			// Se aCodice e' vuota inserisce un <space> per la ricerca
			boolean vCodeIsEmpty = false;  
			// An empty code is looked up as a blank. If no value matches, the result is empty
			// rather than an error.
			if (StringUtility.isEmpty(aCodice)) {
				aCodice = " ";
				vCodeIsEmpty = true;
			}
			
			// Numeric objects compare by value, so "1.0" matches a list code "1". Both the list
			// codes and the answer must parse as numbers.
			if (TelbetixUtility.isNumericObject(aTipo)) {
				
				List vValuesList = aValuesElement.selectNodes("Oggetto[@VI='1']");
				boolean vIsValid = false;
				for (int i = 0; i < vValuesList.size(); i++) {
					Element vValue = (Element) vValuesList.get(i);
					BigDecimal val = new BigDecimal(vValue.attributeValue("Codice"));
					BigDecimal ris = new BigDecimal(aCodice);
					if (val.compareTo(ris)== 0 ) {
						vIsValid = true;
						break;
					}
				}
				if (!vIsValid) {
					throw new UIG30Exception(LangManager.getMessage("MSG.0404", aCodice), LangManager.getMessage("MSG.0106", aTestoDomanda) + "\n" + LangManager.getMessage("MSG.0404", aCodice),
							LangManager.getMessage("MSG.0002"));			
				}			
				vResult = aCodice;
				
				return vResult;
			}

			Element vVal = (Element) aValuesElement.selectSingleNode("Oggetto[@Codice='" + aCodice + "' and @VI='1']");
			if (vVal != null) {
				vResult = vVal.attributeValue("Testo", EMPTYSTR);
			} else {			 
				if (vCodeIsEmpty) {
					vResult = EMPTYSTR;					
				} else if (!TelbetixUtility.isVariable(aCodice)) { 			
						throw new UIG30Exception(LangManager.getMessage("MSG.0404", aCodice), LangManager.getMessage("MSG.0106", aTestoDomanda) + "\n" + LangManager.getMessage("MSG.0404", aCodice),
													LangManager.getMessage("MSG.0002"));			
				} else { // E' una variabile
					vResult = aCodice;
				}				
			}
		}
		return vResult;
	}

	
	public static String isValidResponseAsGenericObject(String aConnectionKey, String aTipo, String aParametro, String aCodice, String aDec,
			int aNumDigit, int aNumDecimals, String aTypeControlModeAsString, final String aTestoDomanda) throws UIG30Exception {
		
		String vResult = null;
		TelbeTixObjectCheck vCheck = TelbetixUtility.isValidObject(aConnectionKey, aTipo, aParametro, aCodice, aNumDigit, aNumDecimals, aTypeControlModeAsString);
		
		// A valid object returns aDec, or its decoded description when aDec is empty. An invalid
		// one throws: with MSG.0402 in mode "I", else with the check's own message when there is
		// one, else with MSG.0401.
		if(vCheck.isValidObject()) {
			if (StringUtility.isEmpty(aDec)) {
			   vResult = TelbetixUtility.decodeObject(aConnectionKey, aTipo, aParametro, aCodice);
			} else if(StringUtility.isNotEmpty(aDec)){
			   vResult = aDec;
			} else {	
			  vResult = EMPTYSTR;
			}	
		} else if ("I".equals(aTypeControlModeAsString)){ // Interrotto

			throw new UIG30Exception(LangManager.getMessage("MSG.0402"), 
					LangManager.getMessage("MSG.0106", aTestoDomanda) + "\n" + LangManager.getMessage("MSG.0402"), 
						LangManager.getMessage("MSG.0002"));
		
		}
		else { 						
			if(vCheck.getErrorMessage() != null) {
				throw new UIG30Exception(vCheck.getErrorMessage(), 
						LangManager.getMessage("MSG.0106", aTestoDomanda) + "\n" + vCheck.getErrorMessage(), 
							LangManager.getMessage("MSG.0002"));				
			}			
			throw new UIG30Exception(LangManager.getMessage("MSG.0401"), 
									LangManager.getMessage("MSG.0106", aTestoDomanda) + "\n" + LangManager.getMessage("MSG.0401"), 
										LangManager.getMessage("MSG.0002"));
						
		}		

		return vResult;
	}


	public static UIFunInputStructure g30ParamToFun() {
		return new UIFunInputStructure();
	}
	
	public static int getResponseLength(Element propDom, int aDefault) {
		
		// aDefault is kept when propDom is null or TACFDN is missing or not numeric.
		int responseLength = aDefault;
		if (propDom!= null)  {
			try {
				responseLength = Integer.parseInt(propDom.attributeValue("TACFDN"));
			} catch (Exception exc){
				// gli passo aDefault
				responseLength = aDefault;
			}
		}
		return responseLength;		
	}
	
	public static int getResponseNumDec(Element propDom, int aDefault) {
		
		int responseNumDec = aDefault;
		if (propDom!= null)  {
			try {
		    	responseNumDec = Integer.parseInt(propDom.attributeValue("TACFDO"));
			} catch (Exception exc){
				// gli passo aDefault
				responseNumDec = aDefault;
		}
		}
		return responseNumDec;		
	}
	
	public static String[] splitMultipleResponse(String aMultipleResponse) {
		
		if (aMultipleResponse==null) {
			return null;
		}
		
		// The bracket is needed because a bare "|" is an empty alternation that matches between
		// every pair of characters. split also drops trailing empty answers, so "a|b|" gives "a"
		// and "b".
		String vRegex = "[|]";
		
		return aMultipleResponse.split(vRegex);
	
	}	
	
	public static boolean existSection(String aScriptCode, String aSectionCode) {
		
		UIG30SectionSelected ss = identifySection(aSectionCode, null, aScriptCode);

		return (ss != null && ss.getXmlSectionSelected() != null && ss.getException() == null);
		
	}
	
	public static UIG30SectionSelected identifySection(String aSectionCode, Document aXmlFormAllTag, String aScriptCode) {
		
		// Recupera l'xml relativo alla sezione di cui si è richiesta la visualizzazione.
		//
		// Individuo la sezione cercando l'oggetto
		// identificato con il Codice della sezione stessa.
		UIG30SectionSelected ss = new UIG30SectionSelected();
		
		Element vSection = null;
		
		// The section is taken from aXmlFormAllTag when it is found there; otherwise the RE L-
		// script is read. Failures come back as an exception inside the result rather than being
		// thrown. The filtered form is then fetched by code through the cache, whatever document
		// was passed.
		if(StringUtility.isNotEmpty(aSectionCode) && aXmlFormAllTag != null) {
			final String vXPath = "/*/Oggetto/Oggetto[@Codice='" + aSectionCode + "']";
			vSection = (Element) aXmlFormAllTag.selectSingleNode(vXPath);
		}
		
		if(vSection == null) {
			Document vXmlFormAllTag = null;
			if (aXmlFormAllTag != null) {
				vXmlFormAllTag = aXmlFormAllTag;
			} else {
				vXmlFormAllTag = UIG30Utility.getXmlFormAllTag("RE", "L-", aScriptCode, null, null);
			}
			if (vXmlFormAllTag == null) {
				ss.setException(new UIG30Exception(LangManager.getMessage("MSG.0384", aScriptCode), 
						LangManager.getMessage("MSG.0002")));
				return ss;
			}	
			ss.setXmlFormAllTag(vXmlFormAllTag);
			final String vXPath = "/*/Oggetto/Oggetto[@Codice='" + aSectionCode + "']";
			vSection = (Element) vXmlFormAllTag.selectSingleNode(vXPath);
			if (vSection == null) {
				if(MainApplication.DEBUG && vXmlFormAllTag != null) {
					LogManager.info(UILoocUpRuntime.LOG_CODE, "UISectionSelector XML FORM =\n"+vXmlFormAllTag.asXML());
				}
				ss.setException(new UIG30Exception(LangManager.getMessage("MSG.0271", aSectionCode), 
						LangManager.getMessage("MSG.0002")));
				return ss;
			}
		}
			
		// Riconoscimento tipo sezione - Multilevel = 120
		String[] vSectionCodeArray = new String[] { aSectionCode };
		if("120".equals(vSection.attributeValue("NodeType"))) {
			
			ss.setMultiSectionFormTag(true);			

		} else {

			ss.setMultiSectionFormTag(false);			

		}
				
		Element vSetupG30 = null;
		ss.setXmlSectionSelected(UIG30Utility.getXmlFormFilteredBySectionArray("RE", "L-",
													aScriptCode, vSectionCodeArray, vSetupG30));
		
		return ss;
		
	}
	
    
	/**
	 * Questa funzione valuta il contenuto del parametro expression. Il campo expression
	 * può contenere una o più sequenze di uno dei seguenti tipi:
     *      - [CODICEDOMANDA], ad esempio "[AA20]" è il valore associato al codice domanda "AA20"
     *      - [CODICEDOMANDA:indice_start:lunghezza], ad esempio "[AA20:2:3]" e il valore associato al codice domanda "AA20"
     *                                                partendo dal secondo carattere per lunghezza 3 (ritorna le posizioni 2, 3 e 4 di AA20)
     *      - [CODICEDOMANDA:indice_start]            ad esempio "[AA20:2]" e il valore associato al codice domanda "AA20"
     *                                                partendo dal secondo carattere fino alla fine della stringa (ritorna le posizioni da 2 in poi di AA20)
     * 
	 * @param aExpression
	 * @param aCurrSection
	 * @param aXmlForm
	 * @return
	 */
	public static String evaluateExpression(String aExpression, UISectionObject aCurrSection, Document aXmlForm){	
		
		// Uses the same token syntax as the other overload, without separators. Answers come from
		// aCurrSection when it is given; otherwise they come from aXmlForm through getVarValue,
		// where a quoted code is a constant. Some codes make the whole result empty, discarding
		// text already built.
		String vResult = null;
		if (aExpression == null || StringUtility.isEmptyString(aExpression)) {
			
			// L'espressione è vuota
			vResult = EMPTYSTR;
		
		} else {
		
			// L'espressione non è vuota
			StringBuffer vResult_buf = new StringBuffer();
		
			// Ricerco la prima occorrenza del carattere "[".
			int vExpInit = aExpression.indexOf("[");
			if (vExpInit < 0) {
				
				// La stringa non contiene sequenze da valutare.
				vResult = aExpression.trim();

			} else {
				
				// When neither aCurrSection nor aXmlForm is given, an expression with tokens
				// yields an empty string.
				if (aCurrSection == null && aXmlForm == null) {
					return EMPTYSTR;
				}
				
				// Ricerco la prima occorrenza del carattere "]".
				int vExpEnd = aExpression.indexOf("]");
				
				// Inserisco il contenuto fino alla prima parentesi incontrata
				if (vExpInit > 0){
					vResult_buf.append(aExpression.substring(0, vExpInit));
				}
				
				// Ciclo sulle occorrenze delle parentesi "["  e valuto le sequenze 
				while(vExpInit >= 0){

					String vCodDom = null;
					if (vExpEnd < 0) {
						vCodDom = aExpression.substring(vExpInit + 1);
					} else {
						vCodDom = aExpression.substring(vExpInit + 1, vExpEnd);
					}
					// Ricerca eventuale indice start e lunghezza
					int vPosEnd = vCodDom.indexOf(":");
								
					String vStart = null;
					String vLength = null;
					if(vPosEnd>0) {
						vStart = vCodDom.substring(vCodDom.indexOf(":") + 1);
						vCodDom = vCodDom.substring(0, vPosEnd);
						if(vStart.indexOf(':')>0){
							vLength = vStart.substring(vStart.indexOf(':') + 1);
							vStart = vStart.substring(0, vStart.indexOf(':'));
						}
					}
					
					String vTable = null;
					int vPosTable = vCodDom.indexOf(".T");
					// ".T" or ".E" is recognised only before a ':' (vPosEnd is -1 without one).
					// Either then empties the whole result.
					if(vPosTable >0 &&  vPosTable < vPosEnd) {
						vTable = vCodDom.substring(vPosTable + 2, vPosEnd);
					}
					// I riferimenti a tabelle (.T) non vengono valutati
					if(vTable != null) {
						return EMPTYSTR;
					}
					
					String vE = null;
					int vPosE = vCodDom.indexOf(".E");
					if(vPosE >0 &&  vPosE < vPosEnd) {
						vE = vCodDom.substring(vPosE + 2, vPosEnd);
					}
					if(vE != null) {
						return EMPTYSTR;
					}
					
					// Se il codice corrisponde ad un oggetto TA esistente il testo di output è vuoto
					// altrimenti viene trattato come mera stringa
					if (StringUtility.startsWith(vCodDom, "TA")) {
						// A code starting with "TA", at least five characters long, whose
						// remainder exists as an OG TA object also empties the whole result.
						// Otherwise the code is looked up as a question.
						if (vCodDom.length() >= 5) {
							boolean vExistObject = TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(),"OG", "TA",vCodDom.substring(2));
							if(vExistObject) {
								return EMPTYSTR;
							}
						}
					}
					String vUserResp = null;
					
					if (aCurrSection != null) {
						try {
							vUserResp = aCurrSection.getResponse(vCodDom);
						} catch (Exception e) {
							vUserResp = null;
						}
					} else {
						vUserResp = getVarValue(aXmlForm.getRootElement(), vCodDom);
					}
					if (vUserResp != null){
					
						if(vStart != null && vLength != null ){

							int vPosStart = -1;
							try {
								vPosStart = Integer.parseInt(vStart);
							} catch (NumberFormatException e1) {
							// do nothing
							}
							int vLengthStr = -1;
							try {
								vLengthStr = Integer.parseInt(vLength);
							} catch (NumberFormatException e1) {
							// do nothing 
							}
							if (vPosStart > 0 && vLengthStr > 0){
								
								// TOKEN CODICEDOMANDA[indice_start:lunghezza]
								// Si ritorna una sottostringa della risposta partendo dal carattere 'vPosStart -1' di 'vLengthStr' lunghezza
								// In caso di eccesso di dimensione si considera fino all'ultimo carattere della stringa
								try {
									vResult_buf.append(vUserResp.substring(vPosStart-1, vPosStart-1+vLengthStr));
								} catch (StringIndexOutOfBoundsException exc) {
									vResult_buf.append(vUserResp.substring(Math.min(vPosStart-1, vUserResp.length())));
								}							
							} else {
								// Nulla
							}
						} else if(vStart != null) {

							int vPosStart = -1;
							try {
								vPosStart = Integer.parseInt(vStart);
							} catch (NumberFormatException e1) {
							// do nothing
							}	
							if (vPosStart > 0){
								
								// TOKEN CODICEDOMANDA[indice_start]
								// Si ritorna una sottostringa della risposta partendo dal carattere 'vPosStart-1' fino all'ultimo carattere della stringa
								vResult_buf.append(vUserResp.substring(Math.min(vPosStart-1, vUserResp.length())));
							} else {
								// Nulla
							}
						} else {
							
							// TOKEN [.....]
							// Al posto del codice domanda va la sua risposta dell'utente
							vResult_buf.append(vUserResp);
						}
					}
					if (vExpEnd < 0) {
						break;
					}
					int vNextExp = aExpression.indexOf("[", vExpEnd);
					if (vNextExp >= 0 ) {
						if( vNextExp > vExpEnd + 1){
							// Il prossimo token non è consecutivo, viene aggiunta la stringa del testo
							vResult_buf.append(aExpression.substring(vExpEnd+1, vNextExp));
						}else{
							// Il prossimo token è consecutivo, il testo viene passato al prossimo token
						}
						vExpInit = vNextExp;
						vExpEnd = aExpression.indexOf("]",vExpInit);
					} else {
						// Non ho trovato una prossima parentesi "[". La stringa di testo trovata dall'ultima "]" viene inserita al risultato
						if (vExpEnd +1 < aExpression.length() && vExpEnd != -1) {
							vResult_buf.append(aExpression.substring(vExpEnd + 1));
						}
						break;
					}
				}
				if(isDebugMode()) {
					XmlUtility.out("UILoocUpRuntime.evaluateExpression() vResult =" + vResult_buf);
				}
				vResult = new String(vResult_buf);
			}
		
		}
		return vResult;
	}
	
	/**
	 * Cerca il valore associato al codice domanda. Un codice tra apici viene
	 * restituito come costante senza gli apici.
	 * @param aRootElement
	 * @param aCodDom
	 * @return
	 */
	private static String getVarValue(Element aRootElement, String aCodDom) {
		String vResult = null;
		
		if (aCodDom.startsWith("'")) {
			vResult = aCodDom.substring(1,aCodDom.length()-1);
		} else {
			Element vDomanda = (Element) aRootElement.selectSingleNode("/*/Oggetto/Oggetto/Oggetto[@Codice='"+aCodDom+"']");
			String vXPath;
			if (vDomanda == null) {
				return null;
			}
			
			Element vProp = vDomanda.element("Proprieta"); 
			vProp.attributeValue("TACFDC");		
			vProp.attributeValue("TACFDN");
			vProp.attributeValue("TACFDO");
			
			vXPath= "Risposte/Risposta[position()=1]";
			Element vRisposta = (Element) vDomanda.selectSingleNode(vXPath);	
			if (vRisposta != null) {
				vResult = vRisposta.attributeValue("Ris");
			}
		}
		return vResult;
	}

	/**
	 * Restituisce true se G30 è in modalità debug
	 * @return
	 */
	public static boolean isDebugMode() {
		return MainApplication.DEBUG || G30TestUtility.isDebugMode();
	}
	
	private static void ricostruisciStruttura(String aXml) {
		
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(aXml);
		
		vDoc.getRootElement().selectNodes("Oggetto/Oggetto/Oggetto");
		
	}
    
}
