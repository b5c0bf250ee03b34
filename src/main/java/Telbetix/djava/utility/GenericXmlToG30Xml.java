package Telbetix.djava.utility;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;

/**
* Trasforma un XML 'generico' (ovvero da specifiche ad hoc) in un XML di tipo Oggetto per G30 
* Il G30Xml così creato può essere reso al G30 come parametro INIT per instanziare il G30 stesso, oppure utilizzato per altri scopi.
 */
public class GenericXmlToG30Xml
{
	
	static final boolean DEBUG = false;
	
	static final boolean DEBUG_TIME = false;
	
	public static final String PREFIX_INSTRUCTION = "::";
	public static final String INSTRUCTION_REM = PREFIX_INSTRUCTION + "REM";
	public static final String INSTRUCTION_LIS_VAL = PREFIX_INSTRUCTION + "LIS";
	public static final String INSTRUCTION_KEY = PREFIX_INSTRUCTION + "KEY";
	public static final String INSTRUCTION_BTN = PREFIX_INSTRUCTION + "BTN";
	public static final String INSTRUCTION_QST = PREFIX_INSTRUCTION + "QST";
	public static final String INSTRUCTION_SEZ_LST = PREFIX_INSTRUCTION + "SEZ";
	
	public static final String INSTRUCTION_DEFAULT = PREFIX_INSTRUCTION + "DEF";
	
	public static final String INSTRUCTION_XML_START = PREFIX_INSTRUCTION + "I.XML";
	public static final String INSTRUCTION_XML_END = PREFIX_INSTRUCTION + "I.XML.END";
	
	/**
	 * Each "start-length" string is both a public name for a field and its key in hashLimit. If a
	 * value changes here, the matching StrLimit must change too, or getString reads the wrong
	 * columns.
	 */
	public static final String SEZ_NAME = "0-40";
	public static final String SEZ_DIN = "40-2";
	public static final String SEZ_RIP = "42";
	public static final String SEZ_NRIP = "43-10";
	public static final String SEZ_QST = "53-15";
	public static final String SEZ_HIDDEN = "68";
	
	public static final String DOM_NAME = "0-40";
	public static final String DOM_OGG = "40-20"; // è la chiave che va nell'Oggetto di tipo AS/400
	
	public static final String DOM_HIDDEN = "60";
	public static final String DOM_OBB = "61";
	public static final String DOM_ALTRO = "62";
	public static final String DOM_MULT = "63";
	public static final String DOM_RISP_LUNG = "64-3";
	public static final String DOM_NUM_DEC = "67";
	public static final String DOM_PAR_PRES = "69-15";
	public static final String DOM_DEF_VAL = "85-15";
	
	public static final String DOM_DYNAMIC = "90-2";
	
	static final StrLimit LIM_SEZ_NAME = new StrLimit(0, 40);
	static final StrLimit LIM_SEZ_DIN = new StrLimit(40, 2);
	static final StrLimit LIM_SEZ_RIP = new StrLimit(42);
	static final StrLimit LIM_SEZ_NRIP = new StrLimit(43, 10);
	static final StrLimit LIM_SEZ_QST = new StrLimit(53, 15);
	static final StrLimit LIM_SEZ_HIDDEN = new StrLimit(68);

	static final StrLimit LIM_DOM_NAME = new StrLimit(0, 40);
	static final StrLimit LIM_DOM_OGG = new StrLimit(40, 20);
	static final StrLimit LIM_DOM_HIDDEN = new StrLimit(60);
	static final StrLimit LIM_DOM_OBB = new StrLimit(61);
	static final StrLimit LIM_DOM_ALTRO = new StrLimit(62);
	static final StrLimit LIM_DOM_MULT = new StrLimit(63);
	static final StrLimit LIM_DOM_RISP_LUNG = new StrLimit(64, 3);
	static final StrLimit LIM_DOM_NUM_DEC = new StrLimit(67);
	static final StrLimit LIM_DOM_PAR_PRES = new StrLimit(69, 15);
	static final StrLimit LIM_DOM_DEF_VAL = new StrLimit(85, 15);
	
	static final StrLimit LIM_VALUE_LIST_ID = new StrLimit(0, 15);
	static final StrLimit LIM_VALUE_CODE = new StrLimit(0, 16);
	static final StrLimit LIM_VALUE_DESC = new StrLimit(16, 40);
	
	/**
	 * Filled once in the static block and only read afterwards. Keys that are equal strings share
	 * a single entry, so SEZ_NAME and DOM_NAME both map to the last StrLimit put for "0-40".
	 */
	static Hashtable<String, StrLimit> hashLimit = new Hashtable<>();
	
	public static final String ID_DEFAULT_VALUE_LIST = "*DEFAULT_VALUE";
	
	public static final String OGG_VALUE_TYPE = ".V";
	
	public static final String DEFAULT_VALUE_TYPE = ".D";
	
	public static final String VALUE_LIST_ID = "0-15";
	public static final String VALUE_CODE = "0-16";
	public static final String VALUE_DESC = "16-40";
	
	static
	{
		hashLimit.put(SEZ_NAME, LIM_SEZ_NAME);
		hashLimit.put(SEZ_DIN, LIM_SEZ_DIN);
		hashLimit.put(SEZ_RIP, LIM_SEZ_RIP);
		hashLimit.put(SEZ_NRIP, LIM_SEZ_NRIP);
		hashLimit.put(SEZ_QST, LIM_SEZ_QST);
		hashLimit.put(SEZ_HIDDEN, LIM_SEZ_HIDDEN);
		
		hashLimit.put(DOM_NAME, LIM_DOM_NAME);
		hashLimit.put(DOM_OGG, LIM_DOM_OGG);
		hashLimit.put(DOM_HIDDEN, LIM_DOM_HIDDEN);
		hashLimit.put(DOM_OBB, LIM_DOM_OBB);
		hashLimit.put(DOM_ALTRO, LIM_DOM_ALTRO);
		hashLimit.put(DOM_MULT, LIM_DOM_MULT);
		hashLimit.put(DOM_RISP_LUNG, LIM_DOM_RISP_LUNG);
		hashLimit.put(DOM_NUM_DEC, LIM_DOM_NUM_DEC);
		hashLimit.put(DOM_PAR_PRES, LIM_DOM_PAR_PRES);
		hashLimit.put(DOM_DEF_VAL, LIM_DOM_DEF_VAL);
		
		hashLimit.put(VALUE_LIST_ID, LIM_VALUE_LIST_ID);
		hashLimit.put(VALUE_CODE, LIM_VALUE_CODE);
		hashLimit.put(VALUE_DESC, LIM_VALUE_DESC);
	}
	
	/**
	 * Used as an index, not as a row type. Setting the scan index to this value ends the first
	 * pass.
	 */
	public static final int ROW_SKIPPED = -1;
	
	public static final int ROW_SECTION = 0;
	
	public static final int ROW_FORM_SECTION = 100;
	
	public static final int ROW_SUB_SECTION = 110;
	
	public static final int ROW_TYPE_VALUE_LIST = 1;
	
	public static final int ROW_TYPE_VALUE = 20;
	
	public static final int ROW_QUESTION_SIMPLE = 2;
	public static final int ROW_QUESTION_CFG_DESC = 3;
	public static final int ROW_QUESTION_CFGS_MASTER_S = 5;
	public static final int ROW_QUESTION_CFGS_CHILD = 4;
	public static final int ROW_QUESTION_CFGM_MASTER_S = 8;
	public static final int ROW_QUESTION_CFGM_CHILD = 7;
	
	public static final int ROW_TYPE_REM = 9;
	
	public static final int ROW_TYPE_XML_START = 10;
	public static final int ROW_TYPE_XML_END = 11;
	
	public static final int ROW_TYPE_KEY = 12;
	
	public static final int ROW_TYPE_BTN = 13;
	
	public static final int ROW_TYPE_QST = 14; // SimpleQuestion da usare sui domini figli
	
	public static final int ROW_TYPE_DEFAULT = 15;
	
	public static final int ROW_TYPE_DEF_VALUE = 16;
	
	public static final String RESP_STRUCT_TYPE_DEFAULT = "DEFAULT";
	
	public static final String RESP_STRUCT_TYPE_TREE = "TREE";
	
	public static final String RESP_STRUCT_TYPE_TREE_ATR = "TREE_ATR";	
	
	public static final String SECTION_TREE_ELEMENT_NAME = "UISezG30";
	
	public static final String PARAM_PRES_SUBSEC = "S";
	
	public static final String PARAM_PRES_ONLYDESC = "D";
	
	public static final String DOM_TYPE_SINGLE = "01";
	
	public static final String DOM_TYPE_CHOOSE_IN_LIST = "02";
	
	public static final String DOM_TYPE_MANAGE_IN_LIST = "03";
	
	public static final String DOM_TYPE_ADD_TO_LIST = "04";
	
	public static final String DOM_TYPE_SUB_DOM = "10";
	
	private Document iSourceDoc = null;
	
	private Document iG30Doc = null;

	private Document iResponses = null;
	
	private Document iStructDoc = null;
	
	private final Vector iQstWithDefaultAsLink = new Vector();
	
	private boolean isSectionPropertiesManaged = false;
	
	private final CfdValVectorList	iCfdValVectorList = new CfdValVectorList();
	
	/****************************************************************************************************************************************
	 * <BR>Costruttore.
	 * <BR>Richiama il costruttore <code>GenericXmlToG30Xml(aXmlDoc, true)</code>.
	 ****************************************************************************************************************************************/
	public GenericXmlToG30Xml(Document aXmlDoc)
	{
		this(aXmlDoc, true);
	}
	
	/****************************************************************************************************************************************
	 * <BR>Costruttore.
	 * <BR>Richiama a sua volta il costruttore <code>GenericXmlToG30Xml(aXmlDoc, aIsOnWEB, true)</code>.
	 ****************************************************************************************************************************************/
	public GenericXmlToG30Xml(Document aXmlDoc, boolean aIsOnWEB)
	{
		this(aXmlDoc, aIsOnWEB, true);
	}

	/****************************************************************************************************************************************
	 * <BR>Costruttore.
	 * <BR>Costruisce il G30Xml a partire dalle righe di specifiche contenute nel documento.
	 * 
	 * @param  aXmlDoc        il documento con le righe di specifiche, arricchito con l'elenco delle sezioni.
	 * @param  aIsOnWEB       passato alla creazione degli elementi Oggetto.
	 * @param  aGetAllSection <code>true</code> per elaborare tutte le righe o <code>false</code> solo quelle con OK='1'.
	 ****************************************************************************************************************************************/
	public GenericXmlToG30Xml(Document aXmlDoc, boolean aIsOnWEB, boolean aGetAllSection)
	{
		if (aXmlDoc == null)
			return;

		iG30Doc = aXmlDoc;
		Element vRoot = null;
		if (iG30Doc == null)
			return;
		vRoot = iG30Doc.getRootElement();
		if (vRoot == null)
			return;

		// A root that already holds the CFQ_CFS section list is taken as converted, so the
		// document is left unchanged and no second section list is appended.
		if (vRoot.selectSingleNode("Oggetto[@Parametro='CFQ_CFS']") != null)
			return;
		
		/*
		 * <Service Titolo1="" Titolo2=""/>
		 */
		Element vService = vRoot.element("Service");
		if (vService == null)
		{
			vService = vRoot.addElement("Service");
			vService.addAttribute("Titolo1", "");
			vService.addAttribute("Titolo2", "");
		}
		// <Oggetto TOC="" TOP="CFQ_CFS" COD="" DES="Elenco sezioni">
		Element vSecList = XmlUtility.addOggElem(aXmlDoc.getRootElement(), "", "CFQ_CFS", "", LangManager.getMsgDef("LAB.0240","Elenco sezioni"), aIsOnWEB);
		
		Element vRighe = vRoot.element("Righe");
		
		if (vRighe == null) 
			return;
		
		List vListaRighe = null;
		if (aGetAllSection)
			vListaRighe = vRighe.elements("Riga");			// Tutte le righe del file di input
		else
			vListaRighe = vRighe.selectNodes("Riga[@OK='1']");	// Solo le check box cliccate
		
		Element vSec = null;
		Element vFormSec = null;
		Element vCfgDescOgg = null;
		Element vDomMaster = null;
		
		boolean vFoundDefault = false;
		
		int i = 0;
		
		// Conversione in formato array per poter utilizzare la scorciatoia di uscire dal loop agendo direttamente sull'indice
		// (così da eliminare sistemi di controllo)
		String[] vArrayRighe = new String[vListaRighe.size()];
		for (int j = 0 ; j < vListaRighe.size() ; j++)
		{
			Element vElemRiga = (Element)vListaRighe.get(j);
			vArrayRighe[j] = (String)vElemRiga.getData();
		}
		
		
	  // The scan ends either past the last row or when i is set to ROW_SKIPPED (-1), which is how
	  // the ::LIS row stops the loop without a separate flag.
	  while (i < vArrayRighe.length && i >= 0)
		{
			String vRow = vArrayRighe[i];
			
			String vNextRow = null;
			String vNext2Row = null;
			
			// Look-ahead rows are read only outside a ::DEF block. Inside a block they stay null,
			// so getDomLevel returns -1 for them.
			if (!vFoundDefault && i+1 < vArrayRighe.length)
			{
				vNextRow = vArrayRighe[i+1];
			}
			if (!vFoundDefault && i+2 < vArrayRighe.length)
			{
				vNext2Row = vArrayRighe[i+2];
			}
			
			String vCodDom = "";
			String vDescDom = "";
			int vPosDesc = -1;
			Element vDom = null;
			
			// Legge questa riga e dà la visione necessaria per l'elaborazione
			int vRowType = -1;
			// After ::DEF, every row that does not start with "::" is a default value and is
			// skipped. The next "::" instruction goes back through getRowType.
			if (vFoundDefault && !StringUtility.startsWith(vRow, PREFIX_INSTRUCTION))
			{
				if (vFoundDefault)
					vRowType = ROW_TYPE_DEF_VALUE;
			}
			else
				vRowType = getRowType(vRow, vNextRow, vNext2Row);
			switch (vRowType)
			{
				/*
				 * <Oggetto TOC="" TOP="" COD="" DES="">
				 * 		<Proprieta VI="" TACFSH="" TACFSA="" TACFSB="" TACFSC=""/>
				 */
				case ROW_SECTION:
					vFormSec = null;
					vFoundDefault = false;
					SezRow vSezRow = new SezRow(vRow);
					String vCodice = vSezRow.getCodice();
					if (StringUtility.isEmpty(vCodice) || (StringUtility.startsWith(vCodice, "====")))
					{
						i++;
						continue;
					}
					String vDescrizione = vSezRow.getDescrizione(vCodice);
					vSec = XmlUtility.addOggElem(vSecList, "", "", vCodice, vDescrizione, aIsOnWEB);
					Element vProp = vSec.addElement("Proprieta");
					String vVisible = "1";
					// A hidden section gets VI "" and a visible one gets "1". The TACFS*
					// attributes are written only when isSectionPropertiesManaged is set, and
					// nothing in this class sets it.
					vProp.addAttribute("VI", vSezRow.isHidden() ? "" : "1");
					if (isSectionPropertiesManaged)
					{
						vProp.addAttribute("TACFSH", vSezRow.getDin());
						vProp.addAttribute("TACFSA", vSezRow.getRip());
						vProp.addAttribute("TACFSB", vSezRow.getNRip());
						vProp.addAttribute("TACFSC", vSezRow.getQst());
					}
					i++;
					continue;
				// Inizio dell'elenco valori: termina la scansione delle righe
				case ROW_TYPE_VALUE_LIST:
					vFoundDefault = false;
					// Setting i to -1 breaks the while condition, so every row after ::LIS is left
					// to the value-list pass below.
					i = ROW_SKIPPED;
					continue;
				case ROW_TYPE_VALUE:
					i++;
					continue;
				case ROW_QUESTION_SIMPLE:
					vFoundDefault = false;
					QstRow vQstRow = new QstRow(vRow);
					
					vDom = XmlUtility.addOggElem(vSec, "", "", vQstRow.getCodice(), vQstRow.getDescrizione(), aIsOnWEB);
					addPropDom(vDom, vQstRow, DOM_TYPE_SINGLE, false);
					i++;
					continue;
				/*
				 * <Oggetto TOC="" TOP="CFD_CFG" COD="" DES=""/>
				 */
				case ROW_QUESTION_CFG_DESC:
					vFoundDefault = false;
					vDescDom = getString(vRow, SEZ_NAME).trim();
					vCfgDescOgg = XmlUtility.addOggElem(vSec, "", "CFD_CFG", vDescDom, vDescDom, aIsOnWEB);
					i++;
					continue;
				/*
				 * <Oggetto TOC="" TOP="CFD_CFG" COD="" DES=""/>
				 */
				case ROW_QUESTION_CFGS_MASTER_S:
					vFoundDefault = false;
					vCodDom = getString(vRow, SEZ_NAME);
					vDescDom = vCodDom;
					// The name field holds the code and the description, separated by the first
					// space. A position of 0 or -1 keeps the whole text as both code and
					// description.
					vPosDesc = vCodDom.indexOf(' ');
					if (vPosDesc > 0)
					{
						vDescDom = vCodDom.substring(vPosDesc+1).trim();
						vCodDom = vCodDom.substring(0, vPosDesc);
					}
					boolean vIsMultiple = StringUtility.equals(getString(vRow, DOM_MULT), "M");
					vDom = XmlUtility.addOggElem(vSec, "", "CFD_CFG", vCodDom, vDescDom);
					vDomMaster = XmlUtility.addOggElem(vDom, "", "", vCodDom, vDescDom);
					String vParamPres = getString(vRow, DOM_PAR_PRES);
					if (vIsMultiple)
					{
						// An empty presentation parameter defaults to "S", for multiple and single
						// masters alike.
						if (StringUtility.isEmptyString(vParamPres))
							vParamPres = PARAM_PRES_SUBSEC;
						addPropDom(vDomMaster, vRow, DOM_TYPE_MANAGE_IN_LIST, vParamPres, true);
					}
					else
					{
						if (StringUtility.isEmptyString(vParamPres))
							vParamPres = PARAM_PRES_SUBSEC;
						addPropDom(vDomMaster, vRow, DOM_TYPE_SINGLE, vParamPres, false);
					}
					i++;
					continue;
				/*
				 * <Oggetto TOC="" TOP="" COD="" DES="">
				 * <Proprieta TY="10" PP="" MU="" VI="" OK="" SF=""/>
				 * 		<Risposte>
				 * 			<Risposta Dom="" Ris="" Who="" Ogg=""/>   // solo se si setta un default
				 */
				case ROW_QUESTION_CFGS_CHILD:
					vFoundDefault = false;
					vCodDom = getString(vRow, SEZ_NAME);
					vDescDom = vCodDom;
					vPosDesc = vCodDom.indexOf(' ');
					if (vPosDesc > 0)
					{
						vDescDom = vCodDom.substring(vPosDesc+1).trim();
						vCodDom = vCodDom.substring(0, vPosDesc);
					}
					addSubDom(vDomMaster, vRow);
					i++;
					continue;
				/*
				 * <Oggetto TOC="" TOP="" COD="" DES="">
				 */
				case ROW_QUESTION_CFGM_MASTER_S:
					vFoundDefault = false;
					vCodDom = getString(vRow, SEZ_NAME);
					vDescDom = vCodDom;
					vPosDesc = vCodDom.indexOf(' ');
					if (vPosDesc > 0)
					{
						vDescDom = vCodDom.substring(vPosDesc+1).trim();
						vCodDom = vCodDom.substring(0, vPosDesc);
					}
					vDomMaster = XmlUtility.addOggElem(vCfgDescOgg, "", "", vCodDom, vDescDom, aIsOnWEB);
					vParamPres = getString(vRow, DOM_PAR_PRES);
					if (StringUtility.isEmptyString(vParamPres))
						vParamPres = PARAM_PRES_SUBSEC;
					addPropDom(vDomMaster, vRow, DOM_TYPE_MANAGE_IN_LIST, vParamPres, true);
					i++;
					continue;
				/*
				 * <Oggetto TOC="" TOP="" COD="" DES="">
				 * <Proprieta TY="10" PP="" MU="" VI="" OK="" SF=""/>
				 */
				case ROW_QUESTION_CFGM_CHILD:
					vFoundDefault = false;
					vCodDom = getString(vRow, SEZ_NAME);
					vDescDom = vCodDom;
					vPosDesc = vCodDom.indexOf(' ');
					if (vPosDesc > 0)
					{
						vDescDom = vCodDom.substring(vPosDesc+1).trim();
						vCodDom = vCodDom.substring(0, vPosDesc);
					}
					addSubDom(vDomMaster, vRow);
					i++;
					continue;
					
				// Per ora questi tag vengono ignorati...
				case ROW_TYPE_REM:
					i++;
					continue;
				case ROW_TYPE_KEY:
					vFoundDefault = false;
				case ROW_TYPE_BTN:
					vFoundDefault = false;
				case ROW_TYPE_QST:
					vFoundDefault = false;
				case ROW_TYPE_DEF_VALUE:
					i++;
					continue;
				case ROW_TYPE_DEFAULT:
					vFoundDefault = true;
					i++;
					continue;
				/*
				 * Importazione dei tag non riconosciuti (in forma XML autonoma ovvero indipendente dal resto del documento)
				 */
				case ROW_TYPE_XML_START:
					vFoundDefault = false;
					StringBuffer vXml = new StringBuffer();
					// Gathers rows up to ::I.XML.END or the end of the array. The final i++ then
					// moves past the END row.
					while (true)
					{
						i++;
						if (i >= vArrayRighe.length)
							break;
						vRow = vArrayRighe[i];
						if (StringUtility.startsWith(vRow, INSTRUCTION_XML_END))
							break;
						vXml.append(vRow);
					}
					if (vXml.length() > 0)
					{
						Document vTmpDoc = null;
						try
						{
							vTmpDoc = UIXmlUtilities.parseText(vXml.toString());
						}
						catch (Exception exc)
						{
							// If the block does not parse, it is wrapped in a single <A> root.
							// This lets several top-level elements in one ::I.XML block parse
							// together.
							vXml.insert(0, "<A>");
							vXml.append("</A>");
						}
						// This second parse runs even when the first one succeeded, which reparses
						// the same text. A failure here is only logged and vTmpDoc stays null.
						try
						{
							vTmpDoc = UIXmlUtilities.parseText(vXml.toString());
						}
						catch (Exception exc)
						{
							XmlUtility.error(exc);
						}
						if (vTmpDoc != null)
						{
							if (XmlUtility.isLogRuntimeEnabled())
								XmlUtility.out("vTmpDoc =" + vTmpDoc.asXML());
							
							// The content list also holds text nodes. The failed cast leaves them
							// null, so only elements are copied.
							List vNewElemList = vTmpDoc.getRootElement().content();
							for (int j = 0 ; j < vNewElemList.size() ; j++)
							{
								Element vNewElem = null;
								try
								{
									vNewElem = (Element)vNewElemList.get(j);
								}
								catch (Exception ex)
								{
									vNewElem = null;
								}
								if (vNewElem != null)
								{
									if (XmlUtility.isLogRuntimeEnabled())
										XmlUtility.out("vNewElem" + vNewElem.asXML());
									// Elements are cloned because each one still belongs to the
									// temporary document.
									iG30Doc.getRootElement().content().add((Element)vNewElem.clone());
								}
							}
						}
						
					}
					i++;
					continue;
				
				/*
				 * <Oggetto TOC="" TOP="" COD="" DES="">		// oggetto padre delle sezioni
				 * 		<Oggetto TOC="" TOP="" COD="" DES="">	// sezioni
				 */
				case ROW_FORM_SECTION:
					vFoundDefault = false;
					String vFormCodice = getString(vRow, SEZ_NAME);
					if (StringUtility.isEmpty(vFormCodice) || (StringUtility.startsWith(vFormCodice, "====")))
					{
						i++;
						continue;
					}
					String vFormDescrizione = vFormCodice;
					vPosDesc = vFormCodice.indexOf(' ');
					if (vPosDesc > 0)
					{
						vFormDescrizione = vFormCodice.substring(vPosDesc+1).trim();
						vFormCodice = vFormCodice.substring(0, vPosDesc);
					}
					vFormSec = XmlUtility.addOggElem(vSecList, "", "", vFormCodice, vFormDescrizione, aIsOnWEB);	// Sezione
					vFormSec.addAttribute("NodeType", "120");
					vProp = vFormSec.addElement("Proprieta");
					vVisible = "1";
					if (StringUtility.equals("H", getString(vRow, SEZ_HIDDEN)))
						vVisible = "";
					vProp.addAttribute("VI", vVisible);
					if (isSectionPropertiesManaged)
					{
						vProp.addAttribute("TACFSH", getString(vRow, SEZ_DIN));	// Parametro gestito in DIN
						vProp.addAttribute("TACFSA", getString(vRow, SEZ_RIP));	// Parametro gestito in RIP
						vProp.addAttribute("TACFSB", getString(vRow, SEZ_NRIP));	// Parametro gestito in NRIP
						vProp.addAttribute("TACFSC", getString(vRow, SEZ_QST));	// Parametro gestito in QST
					}
					i++;
					continue;
				case ROW_SUB_SECTION:
					vFoundDefault = false;
				  vSezRow = new SezRow(vRow);
					vCodice = vSezRow.getCodice();
					if (StringUtility.isEmpty(vCodice) || (StringUtility.startsWith(vCodice, "====")))
					{
						i++;
						continue;
					}
					// Drops the leading ':' that marks a sub-section, so the code is stored
					// without it.
					vCodice = vCodice.substring(1);
					vDescrizione = vSezRow.getDescrizione(vCodice);
					if (vFormSec != null)
					{
						vSec = XmlUtility.addOggElem(vFormSec, "", "", vCodice, vDescrizione, aIsOnWEB);
						// The form element's "Codice" attribute is copied to link the sub-section
						// to its form, with "" if it is absent.
						vSec.addAttribute("BelongForm", vFormSec.attributeValue("Codice", ""));
					}
					else
						vSec = XmlUtility.addOggElem(vSecList, "", "", vCodice, vDescrizione, aIsOnWEB);
					vProp = vSec.addElement("Proprieta");
					vProp.addAttribute("VI", vSezRow.isHidden() ? "" : "1");
					if (isSectionPropertiesManaged)
					{
						vProp.addAttribute("TACFSH", vSezRow.getDin());	// Parametro gestito in DIN
						vProp.addAttribute("TACFSA", vSezRow.getRip());	// Parametro gestito in RIP
						vProp.addAttribute("TACFSB", vSezRow.getNRip());	// Parametro gestito in NRIP
						vProp.addAttribute("TACFSC", vSezRow.getQst());	// Parametro gestito in QST
					}
					i++;
					continue;
				default:
				  i++;
					continue;
			}
		}
		
		Element vValuesListElem = iG30Doc.getRootElement().element("LisValori");
		
		Vector vDomVector = null;
		
		List vValuesList = null;
		
		if (vValuesListElem != null)
			vValuesList = iG30Doc.getRootElement().selectNodes("LisValori/Val");
		else
		{
			// Raccoglie le righe che seguono ::LIS fino al successivo ::REM
			boolean vValuesListFound = false;
			Vector vVectorValues = new Vector(0,1);
			for (i = 0 ; i < vListaRighe.size() ; i++)
			{
				Element vElemRiga = (Element)vListaRighe.get(i);
				String vRow = (String)vElemRiga.getData();
				if (StringUtility.startsWith(vRow, INSTRUCTION_REM))
					vValuesListFound = false;
				else if (StringUtility.startsWith(vRow, INSTRUCTION_LIS_VAL))
					vValuesListFound = true;
				else if (vValuesListFound)
					vVectorValues.addElement(vElemRiga);
			}
			
			if (vVectorValues.size() > 0)
				vValuesList = vVectorValues;
		}
		
		Hashtable vDefaultValues = new Hashtable();
		
		/**
		 * Caricamento elenchi valori (serve per eventuali loop successivi)
		 */
		if (vValuesList != null)
		{
			boolean vIsDefaultSection = false;
			String vValueListID = null;
			// Value-list pass. A row starting with *DEFAULT_VALUE opens the default section.
			// Dotted rows are values. Any other row is a list header that selects the CFD_VAL
			// elements to fill.
			for (i = 0 ; i < vValuesList.size() ; i++)
			{
				Element vElemVal = (Element)vValuesList.get(i);
				String vRow = (String)vElemVal.getData();
				if (StringUtility.startsWith(vRow, ID_DEFAULT_VALUE_LIST))
				{
					vIsDefaultSection = true;
				}
				else
				{
					if (vIsDefaultSection && vRow.startsWith("."))
					{
						// In the default section, the code at 0-16 maps to the description at
						// 16-40. These entries are later looked up by ".D" defaults.
						String vDefaultId = getString(vRow, VALUE_CODE);
						if (!StringUtility.isEmpty(vDefaultId))
						{
							String vDefaultValue = getString(vRow, VALUE_DESC);
							vDefaultValues.put(vDefaultId, vDefaultValue);
						}
					}
					else
					{
						if (!vIsDefaultSection && vRow.startsWith("."))
						{
							// Each value is added to every CFD_VAL element registered for the
							// current list id. vDomVector is null until a header row has been
							// seen, and then nothing is added.
							for (int j = 0 ; vDomVector != null && j < vDomVector.size() ; j++)
							{
								Element vDom = (Element)vDomVector.get(j);
								
								String vValueCode = getString(vRow, VALUE_CODE);
								boolean vIsEmptyCode = false;
								if (StringUtility.isEmpty(vValueCode))
								{
									// An empty code becomes a single space so the value element
									// still gets a code. That value is not stored in
									// vDefaultValues.
									vValueCode = " ";
									vIsEmptyCode = true;
								}
								
								String vValueDesc = getString(vRow, VALUE_DESC);
								if (StringUtility.isEmptyString(vValueDesc))
									vValueDesc = vValueCode;
								if (!vIsEmptyCode)
									vDefaultValues.put(OGG_VALUE_TYPE + vValueListID + "." + vValueCode, vValueDesc);
								
								XmlUtility.addValueElem(vDom, "**", "", vValueCode, vValueDesc, "1");
							}
						}
						else
						{
							vIsDefaultSection = false;
							vValueListID = getString(vRow, VALUE_LIST_ID);
							// A header row resets the default-section flag, so any later dotted
							// rows go back into value lists.
							vDomVector = iCfdValVectorList.get(vValueListID);
						}
					}
				}
			}
		}

		//
		// Assicura che l'elemento Key esista
		//
		try
		{
			// K1, K2 and K3 are created with empty attributes only when missing, so existing key
			// definitions are kept.
			Element vKey = iG30Doc.getRootElement().element("Key");
			if (vKey == null)
				vKey = iG30Doc.getRootElement().addElement("Key");

			Element vK1 = vKey.element("K1");
			if (vK1 == null)
				vK1 = vKey.addElement("K1").addAttribute("Tipo","").addAttribute("Parametro","").addAttribute("Codice","").addAttribute("Obb","");

			Element vK2 = vKey.element("K2");
			if (vK2 == null)
				vK2 = vKey.addElement("K2").addAttribute("Tipo","").addAttribute("Parametro","").addAttribute("Codice","").addAttribute("Obb","");

			Element vK3 = vKey.element("K3");
			if (vK3 == null)
				vK3 = vKey.addElement("K3").addAttribute("Tipo","").addAttribute("Parametro","").addAttribute("Codice","").addAttribute("Obb","");
		}
		catch (Exception ex)
		{
			XmlUtility.error(ex);
		}
		
		// Risolve i default che fanno riferimento a valori (.D) o a elenchi valori (.V)
		for (i = 0 ; i < iQstWithDefaultAsLink.size() ; i++)
		{
			Element vRisposta = (Element)iQstWithDefaultAsLink.elementAt(i);
			String vDefaultCode = vRisposta.attributeValue("Ris");
			// A Ris of 2 characters or fewer is only the prefix with nothing after it, and is left
			// as it is.
			if (vDefaultCode.length() > 2)
			{
				String vDefaultValue = null;
				if (StringUtility.startsWith(vDefaultCode, DEFAULT_VALUE_TYPE))
				{
					// ".Dxyz" is replaced by the default value stored under "xyz". A missing id
					// gives a null attribute value.
					vDefaultValue = (String)vDefaultValues.get(vDefaultCode.substring(2));
				}
				else
				{
					// For ".VCOL.RED", Dec takes the description stored under ".VCOL.RED", and Ris
					// becomes "RED", the text after the last dot.
					String vDefaultDesc = (String)vDefaultValues.get(vDefaultCode);
					vRisposta.addAttribute("Dec", vDefaultDesc);
					try
					{
						vDefaultValue = vDefaultCode.substring(vDefaultCode.lastIndexOf('.') + 1);
					}
					catch (Exception exc)
					{
						vDefaultValue = "";
					}
					
				}
				vRisposta.addAttribute("Ris", vDefaultValue);
			}
		}
		
}
	
	/**
	 * Se riceve una stringa non vuota crea l'XML G30Xml di tipo Oggetto
	 * @param aXmlAsString
	 */
	public GenericXmlToG30Xml(String aXmlAsString)
	{
		// Se l'argomento è vuoto, blank, null o vuoto rende un riferimento nullo all'XML G30Xml creato
		if (StringUtility.isEmptyString(aXmlAsString))
		{
			iG30Doc = null;
			return;
		}

		iG30Doc = getXmlForm();
		Element vSecList = iG30Doc.getRootElement().element("Oggetto");
		Vector vRows = new Vector(0,1);
		
		vRows = getRows(); // Qui andrà la lettura delle righe del file, al momento simulo
		
		Element vSec = null;
		
		// Leggendo le righe si crea direttamente l'oggetto finale
		for (int i = 0 ; i < vRows.size() ; i++)
		{
			String vRow = (String)vRows.get(i);
			// The first "::" row ends the loop, so instruction rows and value lists are never read
			// here.
			if (StringUtility.startsWith(vRow, PREFIX_INSTRUCTION))
				// Se trova una linea con dei tag si ferma perché ha già letto tutto ciò che interessa
				break;
			// Dotted rows are questions under the last section. Other rows open a new section.
			if (StringUtility.startsWith(vRow, "."))
			{
				String vCodDom = getString(vRow, SEZ_NAME);
				String vDescDom = vCodDom;
				int vPosDesc = vCodDom.indexOf(' ');
				if (vPosDesc > 0)
				{
					vDescDom = vCodDom.substring(vPosDesc+1);
					vCodDom = vCodDom.substring(0, vPosDesc);
				}
				XmlUtility.addOggElem(vSec, "", "", vCodDom, vDescDom); // Domanda
			}
			else
			{
				String vCodice = getString(vRow, SEZ_NAME);
				vSec = XmlUtility.addOggElem(vSecList, "", "", vCodice, vCodice); // Sezione	
				Element vProp = vSec.addElement("Proprieta");
				String vVisible = "1";
				if (StringUtility.equals("H", getString(vRow, SEZ_HIDDEN)))
					vVisible = "";
				vProp.addAttribute("VI", vVisible);
			}
		}
		if (XmlUtility.isLogRuntimeEnabled())
			XmlUtility.out("XML creato = " + iG30Doc.asXML());
	} 
	
	/**
	 * Resets what the conversion produced, so the queued default links and CFD_VAL registrations
	 * do not carry over into later use.
	 */
	public void clear()
	{
		this.iG30Doc = null;
		this.iCfdValVectorList.clear();
		this.iG30Doc = null;
		this.iQstWithDefaultAsLink.clear();
		this.iResponses = null;
		this.iSourceDoc = null;
	}
	
	public Document getG30Xml()
	{
		return iG30Doc;
	}
	
	public Document getResponses()
	{
		return iResponses;
	}
	
	/**
	 * Crea un nuovo XML con la minima struttura di quello G30Xml: Service, Header e Proprieta
	 * @return Documento XML con direttamente la struttura, Service, Header e Poprieta.  
	 */
	private Document getXmlForm()
	{
		StringBuffer vForm = new StringBuffer();
		vForm.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
		vForm.append("<Base Testo=\"\">\n");
		vForm.append("\t<Service Titolo1=\"\" Titolo2=\"\" Funzione=\"\"/>\n");
		vForm.append("\t<Header>\n");
		vForm.append("\t\t<Livello Caratteristiche=\"A01\"/>\n");
		vForm.append("\t</Header>\n");
		vForm.append("\t<Proprieta TACFQA=\"2\" TACFQB=\"\" TACFQF=\"\" TACFQG=\"\" TACFQH=\"\" TACFQI=\"\" TACFQL=\"\"/>\n");
		vForm.append("</Base>\n");
		
		Document vDoc = null;
		try
		{
			vDoc = UIXmlUtilities.parseText(vForm.toString());
		}
		catch (Exception ex)
		{
			XmlUtility.error(ex);
		}
		return vDoc;
	}
	
	/**
	 * Estrae dalla riga la porzione indicata dal limite (posizione iniziale a e lunghezza b),
	 * togliendo i punti iniziali se parte dal primo carattere e gli spazi finali.
	 * @param aRow
	 * @param aLimit chiave del limite (ad esempio "0-40")
	 * @return la porzione estratta, oppure stringa vuota in caso di errore
	 */
	private String getString(String aRow, String aLimit)
	{
		String vSubstring = null;	
		StrLimit vStrLimit = null; 
		try
		{
			if (StringUtility.isEmptyString(aRow))
				return "";
			vStrLimit = hashLimit.get(aLimit);
			if (aRow.length() >= vStrLimit.iStart + vStrLimit.iLength)
				vSubstring = aRow.substring(vStrLimit.iStart, vStrLimit.iStart + vStrLimit.iLength);
			else
				vSubstring = aRow.substring(vStrLimit.iStart);
		}
		catch (Exception ex)
		{
			return "";
		}
		// Leading dots are removed only for fields that start at position 0. ".Nome   ..." read
		// with "0-40" therefore gives "Nome", while fields in the middle of the row keep their
		// dots.
		if (vStrLimit.iStart == 0 && StringUtility.isNotEmpty(vSubstring))
		{
			int vPos = 0;
			for (int i = 0 ; i < vSubstring.length() ; i++)
			{
				if (vSubstring.charAt(i) == '.')
					vPos++;
				else
					break;
			}
			vSubstring = vSubstring.substring(vPos);
		}
		vSubstring = StringUtility.rightTrim(vSubstring);
		return vSubstring;
		
	}

	public static void main(String[] args)
	{
		
		String text = "aasawrwqerwqe<b>qwerqwewerdas<b>dsfdsf]]>dsfsdf";
		String[] parts = StringUtility.cutXMLCDATA(text, 10);
		for (int i = 0; i < parts.length; i++) {
			LogManager.log(UILoocUpRuntime.LOG_CODE, parts[i] + " lungo=" + parts[i].length());
		}
			
		SessionManager.getInstance().manageSystemExit(1);
		
		char[] row = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa".toCharArray();
		StringBuffer vStr = new StringBuffer();
		StrLimit limit = LIM_DOM_PAR_PRES;
		if (row != null && row.length >= limit.iStart + limit.iLength)
		{
			for (int i = limit.iStart ; i < limit.iStart + limit.iLength ; i++)
			{
				if (row[i] == ' ')
					break;
				vStr.append(row[i]);
			}
		}
		else if (row != null && row.length > 0)
		{
			for (int i = limit.iStart ; i < row.length ; i++)
			{
				if (row[i] == ' ')
					break;
				vStr.append(row[i]);
			}
		}
	}
	
	private Vector getRows()
	{
		Vector v = new Vector();
		v.add("Cliente                                 1");
		v.add(".Nome                                   **             11  015");
		v.add(".Cognome                                **             11  015");
		v.add(".DataNascita                            D8*DMYY        11  008");
		v.add(".Note                                   **             1   030");
		
		v.add("Contatti                                1");
		v.add(".NomeC                                  **             11  015");
		v.add(".CognomeC                               **             11  015 ");
		v.add(".DataNascitaC                           D8DMYY         11  008");
		v.add(".NoteC                                  **             1   030");

		return v;
	}
	
	/**
	 * Determina il tipo della riga in base alle istruzioni e al livello di dominio della riga e delle due successive
	 * @param aRow
	 * @param aNextRow
	 * @param aNext2Row
	 * @return il tipo di riga (ROW_...), -1 se non riconosciuto
	 */
	private int getRowType(String aRow, String aNextRow, String aNext2Row)
	{
		// Determinare il tipo di riga
		int vLevelRow = getDomLevel(aRow);
		int vLevelNextRow = getDomLevel(aNextRow);
		int vLevelNext2Row = getDomLevel(aNext2Row);
		
		int vRowType = -1;

		// Instructions are tested before dot levels. A row starting with "::" therefore never
		// counts as a section or question, because it has level 0.
		if (StringUtility.startsWith(aRow, INSTRUCTION_XML_START))
			vRowType = ROW_TYPE_XML_START;			// Riga di nuovi tag (da importare in forma autonoma)
		else if (StringUtility.startsWith(aRow, INSTRUCTION_REM))
			vRowType = ROW_TYPE_REM;				// Riga di commento
		else if (StringUtility.startsWith(aRow, INSTRUCTION_KEY))
			vRowType = ROW_TYPE_KEY;
		else if (StringUtility.startsWith(aRow, INSTRUCTION_BTN))
			vRowType = ROW_TYPE_BTN;				// Riga di istruzione di come interpretare i tasti
		else if (StringUtility.startsWith(aRow, INSTRUCTION_QST))
			vRowType = ROW_TYPE_QST;				// Riga di istruzione delle caratteristiche da impostare su un Oggetto figlio (domanda)
		else if (StringUtility.startsWith(aRow, INSTRUCTION_LIS_VAL))
			vRowType = ROW_TYPE_VALUE_LIST;			// Inizio dell'elenco valori
		else if (StringUtility.startsWith(aRow, INSTRUCTION_DEFAULT))
			vRowType = ROW_TYPE_DEFAULT;			// Inizio dei valori di default
		
		else if (vLevelRow == 1 && vLevelNextRow == 2 && vLevelNext2Row == 3)		// Qui controlla tra configuratore di testi (tipo FIF.G30) con le domande show (divise)
			vRowType = ROW_QUESTION_CFG_DESC;
		else if (vLevelRow == 1 && vLevelNextRow == 2 && vLevelNext2Row != 3)		// Controlla tra configuratore in lista-N (tipo ACM.G30/COM.G30)
			vRowType = ROW_QUESTION_CFGS_MASTER_S;
		else if (vLevelRow == 1 && vLevelNextRow != 2)		// E' una semplice domanda, quindi non può avere figli e come tale non può nemmeno essere CFG
			vRowType = ROW_QUESTION_SIMPLE;
		
		
		// Domande figlio di una CFGS
		else if (vLevelRow == 2 && vLevelNextRow != 3)		// Domande figlie MULTI del configuratore in lista-N
			vRowType = ROW_QUESTION_CFGS_CHILD;
		else if (vLevelRow == 2 && vLevelNextRow == 3)		// E' una domanda di una CFGM, ovvero CFGS ma non finale in quanto ha ancora una domanda figlia
			vRowType = ROW_QUESTION_CFGM_MASTER_S;

		// Domande di una CFGM
		else if (vLevelRow == 3)
			vRowType = ROW_QUESTION_CFGM_CHILD;
		
		// Sezione di tipo Form
		else if (vLevelRow == 0)
		{
			vRowType = ROW_SECTION;
			// At the last row aNextRow is null and its level is -1, so the level test
			// short-circuits before aNextRow.length() is called.
			if (vLevelNextRow == 0 && aNextRow.length() >= 2 &&
					aNextRow.charAt(0) == ':' && aNextRow.charAt(1) != ':')
				vRowType = ROW_FORM_SECTION;
			else if (aRow.length() >= 2 && aRow.charAt(0) == ':' && aRow.charAt(1) != ':')
				vRowType = ROW_SUB_SECTION;
		}

		return vRowType;
	}
	
	/**
	 * Counts the leading dots, for example "..Nome" gives 2. A null string gives -1, which no
	 * branch of getRowType matches as a level.
	 */
	private int getDomLevel(String aStr)
	{
		int vLevel = -1;
		if (aStr != null)
		{
			vLevel = 0;
			for (int i = 0 ; i < aStr.length() ; i++)
			{
				if ('.' == aStr.charAt(i))
					vLevel++;
				else
					break;
			}
	}
		return vLevel;
	}
	
	/**
	 * Creates a child question next to the master, with type "10" and the presentation parameter
	 * read from the row.
	 */
	public void addSubDom(Element aDomMaster, String aRow)
	{
		String vCodDom = getString(aRow, SEZ_NAME);
		String vDescDom = vCodDom;
		int vPosDesc = vCodDom.indexOf(' ');
		if (vPosDesc > 0)
		{
			vDescDom = vCodDom.substring(vPosDesc+1);
			vCodDom = vCodDom.substring(0, vPosDesc);
		}
		// The child question is added to the master's parent, so it becomes a sibling of the
		// master and not a nested element.
		Element vDom = XmlUtility.addOggElem(aDomMaster.getParent(), "", "", vCodDom, vDescDom); // Dom figlia
		String vParamPres = getString(aRow, DOM_PAR_PRES);
		addPropDom(vDom, aRow, DOM_TYPE_SUB_DOM, vParamPres, false);
	}
	
	/**
	 * Builds the Proprieta of a question from a fixed-column row, for example: name 0-40, object
	 * 40-20, flags at 60-63, answer length 64-3, decimals 67, presentation 69-15, default 85-15.
	 */
	public void addPropDom(Element aDom, String aRow, String aDomType, String aParamPres, boolean aIsMultiple)
	{
		String vDomType = DOM_TYPE_SINGLE; // Domanda da Matrice
		if (!StringUtility.isEmptyString(aDomType))
			vDomType = aDomType;

		String vParamPres = "";
		if (!StringUtility.isEmptyString(aParamPres))
			vParamPres = aParamPres;
		
		boolean vIsMultiple = StringUtility.equals(getString(aRow, DOM_MULT), "M");
		
		String vMult = vIsMultiple ? "1" : "";
		// A multiple question cannot be single ("01"), so it becomes add-to-list ("04"). Other
		// types such as "03" or "10" are kept.
		if (aIsMultiple || vIsMultiple)
		{
			vMult = "1";
			// Se è single si forza il tipo da Puntuale a InList (dato che non può esserci un puntuale multiplo)
			if (StringUtility.equals(vDomType, DOM_TYPE_SINGLE))
				vDomType = DOM_TYPE_ADD_TO_LIST;
		}
		
		String vObb = StringUtility.equals(getString(aRow, DOM_OBB), "O") ? "1" : "";
		
		String vAltro = getString(aRow, DOM_ALTRO);
		
		String vVisible = StringUtility.equals(getString(aRow, DOM_HIDDEN), "H") ? "" : "1";
		String vTipoParamOgg = getString(aRow, DOM_OGG);
		String vCodValueList = "";
		// An empty object type becomes "**". A ".V" type names a value list: ".VCOL" gives list
		// "COL" and object "**".
		if (StringUtility.isEmptyString(vTipoParamOgg))
			vTipoParamOgg = "**";
		else if (StringUtility.startsWith(vTipoParamOgg, OGG_VALUE_TYPE))
		{
			vCodValueList = vTipoParamOgg.substring(OGG_VALUE_TYPE.length());
			vTipoParamOgg = "**";
		}
		
		String vRespLength = getString(aRow, DOM_RISP_LUNG);
		int vLengthRespLength = 1;
		
		// La lunghezza attesa del campo è quella indicata nel limite DOM_RISP_LUNG
		String vManageSizeTag = DOM_RISP_LUNG;
		String vTmp = null;
		// The expected width comes from the DOM_RISP_LUNG key itself: "64-3" gives 3. If the text
		// after '-' is not a number, the width is 1.
		if (vManageSizeTag.indexOf("-") > 0)
		{
			vTmp = vManageSizeTag.substring(vManageSizeTag.indexOf("-") + 1);
			try
			{
				vLengthRespLength = Integer.parseInt(vTmp);	
			}
			catch (Exception ex)
			{
				vLengthRespLength = 1;
			}
			
		}
		// se la lunghezza è troppo corta va allineata
		if (vRespLength == null)
			vRespLength = "";
		else
			vRespLength = vRespLength.trim();
		// A length shorter than 3 characters is made into a number, with blank or non-numeric text
		// taken as 0. It is then formatted to width 3 with no decimals, so "15" is sized to 3
		// characters.
		if (vRespLength.length() < vLengthRespLength)
		{
			if (StringUtility.isEmptyString(vRespLength))
				vRespLength = "0";
			Double vRespLengthDouble = null;
			try
			{
				vRespLengthDouble = new Double(vRespLength);
			}
			catch (Exception ex)
			{
				vRespLengthDouble = new Double(0.0);
			}
			vRespLength = StringUtility.toSizedString(vRespLengthDouble, vLengthRespLength, 0);
		}
		
		String vDynamic = "";
		
		XmlUtility.addDomPropElem(aDom, vDomType, vParamPres, vMult, vObb, vAltro,
				vTipoParamOgg, vRespLength, getString(aRow, DOM_NUM_DEC), vVisible, vDynamic);
		
		// The CFD_VAL element is registered under its list code so the value-list pass can add the
		// values to it.
		if (StringUtility.isNotEmpty(vCodValueList))
		{
			Element vCfdValElement = XmlUtility.addOggElem(aDom, "", "CFD_VAL", vCodValueList, "Elenco valori");	
			iCfdValVectorList.add(vCodValueList, vCfdValElement);
		}
		
		String vDefaultValue = getString(aRow, DOM_DEF_VAL);
		if (StringUtility.isNotEmpty(vDefaultValue))
		{
			Element vRisposte = aDom.element("Risposte");
			if (vRisposte == null)
				vRisposte = aDom.addElement("Risposte");
			
			Element vRisposta = vRisposte.addElement("Risposta");
			vRisposta.addAttribute("Dom", aDom.attributeValue("Codice"));
			vRisposta.addAttribute("Ris", vDefaultValue);
			vRisposta.addAttribute("Who", "DEF");
			vRisposta.addAttribute("Ogg", vTipoParamOgg);
			// I default che rimandano a valori vengono risolti al termine della lettura degli elenchi valori
			if (StringUtility.startsWith(vDefaultValue, DEFAULT_VALUE_TYPE) ||
					StringUtility.startsWith(vDefaultValue, OGG_VALUE_TYPE))
				iQstWithDefaultAsLink.addElement(vRisposta);
		}
	}
	/**
	 * Same rules as the row-based overload, but the fields are read through QstRow. The
	 * presentation parameter is passed without the PARAM_PRES_SUBSEC fallback.
	 */
	public void addPropDom(Element aDom, QstRow aRow, String aDomType, boolean aIsMultiple)
	{
		String vDomType = DOM_TYPE_SINGLE; // Domanda da Matrice
		if (!StringUtility.isEmptyString(aDomType))
			vDomType = aDomType;
		
		String vMultAttribute = "";
		boolean vIsMultipla = aRow.isMultipla();
		if (aIsMultiple || vIsMultipla)
		{
			if (StringUtility.equals(vDomType, DOM_TYPE_SINGLE))
				vDomType = DOM_TYPE_ADD_TO_LIST;
			vMultAttribute = "1";
		}
		
		String vObb = aRow.isMandatory();
		String vAltro = aRow.getFieldControlMode();
		String vVisible = aRow.isVisible();
		String vTipoParamOgg = aRow.getDomOgg();
		String vCodValueList = "";
		if (StringUtility.isEmptyString(vTipoParamOgg))
			vTipoParamOgg = "**";
		else if (StringUtility.startsWith(vTipoParamOgg, OGG_VALUE_TYPE))
		{
			// Le liste valori richiedono ** come parametro
			vCodValueList = vTipoParamOgg.substring(OGG_VALUE_TYPE.length());
			vTipoParamOgg = "**";
		}
		
		String vRespLength = aRow.getLength();
		String vDynamic = "";
		
		XmlUtility.addDomPropElem(aDom, vDomType, aRow.get(LIM_DOM_PAR_PRES, true), vMultAttribute, vObb, vAltro,
				vTipoParamOgg, vRespLength, aRow.get(LIM_DOM_NUM_DEC, true), vVisible, vDynamic);
		
		if (StringUtility.isNotEmpty(vCodValueList))
		{
			Element vCfdValElement = XmlUtility.addOggElem(aDom, "", "CFD_VAL", vCodValueList, "Elenco valori");	
			iCfdValVectorList.add(vCodValueList, vCfdValElement);
		}
		
		String vDefaultValue = aRow.get(LIM_DOM_DEF_VAL);
		if (StringUtility.isNotEmpty(vDefaultValue))
		{
			Element vRisposte = aDom.element("Risposte");
			if (vRisposte == null)
				vRisposte = aDom.addElement("Risposte");
			
			Element vRisposta = vRisposte.addElement("Risposta");
			vRisposta.addAttribute("Dom", aDom.attributeValue("Codice"));
			vRisposta.addAttribute("Ris", vDefaultValue);
			vRisposta.addAttribute("Who", "DEF");
			vRisposta.addAttribute("Ogg", vTipoParamOgg);
			// I default che rimandano a valori vengono risolti al termine della lettura degli elenchi valori
			if (StringUtility.startsWith(vDefaultValue, DEFAULT_VALUE_TYPE) ||
					StringUtility.startsWith(vDefaultValue, OGG_VALUE_TYPE))
				iQstWithDefaultAsLink.addElement(vRisposta);
		}
	}
	
}
