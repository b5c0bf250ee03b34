package Telbetix.djava.cfwebexec;

import Telbetix.djava.cfweb.CfWebComunication;
import Telbetix.djava.cfweb.CfWebForm;
import Telbetix.djava.cfweb.CfWebRules;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UISaveInfo;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeui.uiparg30.VerificaConfigurazione;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.dom4j.Document;
import org.dom4j.Element;

public class CfWebRuntime {

	protected CfWebForm iForm = null;
	protected CfWebComunication iCom = null;
	protected boolean iIsUserAddedInBuildupResponses = false;
	private UIFunInputStructure iFunInput = null;
	CfWebRules iRules = null;
	private int iXmlRespTypeOutput = -1;
	private int iXmlRespTypeInput = -1;
	private boolean iIsTableManagement = false;
	private UISaveInfo iSaveInfoCurrCfg = null;
	private String iCodiceOggetto2 = null;
	private Document iStartResponses = null;
	protected boolean isCfgChanged = false;
	private boolean iEseguiRisalitaImmagini = false;
	private boolean iSaveAut;
	private Boolean iReqDesc = null;

	public void addDefaultResponse(String aQstCode, String aResp, String aDec) {
		iForm.addDefaultResponse(aQstCode, aResp, aDec);
	}

	public String getTitolo1() {
		return iForm.getTitolo1();
	}

	public String getTitolo2() {
		return iForm.getTitolo2();
	}

	/**
	 * The fields for creation date, time and user (*DC, *IC, *UC) are set only for a new
	 * configuration. The fields for modification (*DM, *IM, *UM) are rewritten on every call.
	 */
	public void setDefaultResponses(UISaveInfo aCfgKey) {
		if (iForm.isAuxSectionDefined()) {
			// Risposte "aux" di sistema
			String vRis = TelbetixUtility.dateToCode(Calendar.getInstance(), "*YYMD");
			String vDec = TelbetixUtility.decodeObject(SessionManager.getInstance().getTransaction().getClientSessionID(), "D8", "*YYMD",
					vRis);

			if (isNewCfg())
				addDefaultResponse("*DC", vRis, vDec);
			addDefaultResponse("*DM", vRis, vDec);

			vRis = TelbetixUtility.dateToHourCode(Calendar.getInstance(), "I1", "2");
			// The hour code is expected to be at least six characters long, laid out as HHMMSS,
			// for example "143005" becomes "14:30:05".
			vDec = vRis.substring(0, 2) + ":" + vRis.substring(2, 4) + ":" + vRis.substring(4, 6);
			if (isNewCfg())
				addDefaultResponse("*IC", vRis, vDec);
			addDefaultResponse("*IM", vRis, vDec);

			if (isNewCfg())
				addDefaultResponse("*UC", getUserCode(), getUserDec());
			addDefaultResponse("*UM", getUserCode(), getUserDec());

			addDefaultResponse("*QU", iForm.getCode(), iForm.getDescription());
			// Per una configurazione esistente il codice K1
			// si prende dal salvataggio corrente

			if (!isNewCfg()) {
				if ((iSaveInfoCurrCfg != null) && iSaveInfoCurrCfg.existKey1()) {
					addDefaultResponse("CFG_K1", iSaveInfoCurrCfg.getCodice1(), "");
				}
			} else {
				if (aCfgKey != null) {
					if (aCfgKey.existKey1()) {
						addDefaultResponse("CFG_K1", aCfgKey.getCodice1(), "");
					}
				}
			}
			if (aCfgKey != null) {
				if (aCfgKey.existKey2()) {
					addDefaultResponse("CFG_K2", aCfgKey.getCodice2(), "");
				}
				if (aCfgKey.existKey3()) {
					addDefaultResponse("CFG_K3", aCfgKey.getCodice3(), "");
				}
			}
		}
		// This runs even when there is no aux section. The description is not added when the
		// output response type is 1.
		if (aCfgKey != null && StringUtility.isNotEmpty(aCfgKey.getDescrizione())) {
			if (iXmlRespTypeOutput != 1) {
				addDefaultResponse("*DE", aCfgKey.getDescrizione(), "");
				// in descrizione non ho il DEC
			}
		}
	}

	public boolean isTableManagement() {
		return iIsTableManagement;
	}

	public String getCodiceOggetto2Chiamata() {
		return iCodiceOggetto2;
	}

	public String getAsHTMLString__NON_USATO() {
		StringBuffer q = new StringBuffer("Classe = CfWebRuntime");
		q.append(" - Ora Log =").append(DateTimeUtility.getDataOra(true)).append("<br>");
		Field[] vFields = getClass().getDeclaredFields();
		for (int i = 0; i < vFields.length; i++) {
			Field f = vFields[i];
			try {
				q.append("i=").append(i);
				q.append(" varname=").append(f.getName()).append(" =").append(f.get(this)).append(" ")
						.append(" tipo=" + f.getType().toString());
				q.append("<br>");
			} catch (Exception e) {
				XmlUtility.error(e);
			}
		}
		q.append("<br><br>  --- dati FORM ---");

		q.append("<br>");
		if (iForm != null) {
			q.append(iForm.getAsHTMLString());
		} else {
			q.append(" FORM nullo.");
		}
		return q.toString();
	}

	public String getEIUnloadChechedEnabled() {
		return "true";
	}

	public CfWebRules getRules() {
		return iRules;
	}

	public boolean addResponseUser() {
		return iIsUserAddedInBuildupResponses;
	}

	/**
	 * Input and output response types always start equal. Only the output type decides whether *DE
	 * is written.
	 */
	public void setXmlRespType(int aXmlRespType) {
		iXmlRespTypeInput = aXmlRespType;
		iXmlRespTypeOutput = aXmlRespType;
	}

	private void setExtraInfo(Element aElem) {
		aElem.addAttribute("Language", getEILanguage());
		aElem.addAttribute("LangFolder", getEILangFolder());
		aElem.addAttribute("WebupLangFolder", getEIWebupLangFolder());
		aElem.addAttribute("FormPage", getEIPagineQuestionario());
		aElem.addAttribute("Environ", getEISiteEnvironment());
		aElem.addAttribute("SaveAsEnabled", getEISaveAsEnabled());
		aElem.addAttribute("SaveEnabled", getEISaveEnabled());
		aElem.addAttribute("DeleteEnabled", getEIDeleteEnabled());
		aElem.addAttribute("UnloadChecked", getEIUnloadChechedEnabled());
	}

	public Document getStartResponses() {
		return iStartResponses;
	}

	public String getChangedResponses() {
		boolean vDebug = false;

		String vResult = null;
		// The old-answer columns (DIF06, DIF08) are placed before the new ones (DIF05, DIF07) on
		// purpose, and the row arrays fill the values in this display order.
		UIGridColumn[] vCols = { new UIGridColumn("DIF01", LangManager.getMsgDef("MSG.0492", "Sezione"), "", 15, "", "", "", ""),
				new UIGridColumn("DIF02", LangManager.getMsgDef("MSG.0493", "Desc.Sezione"), "", 35, "", "", "", ""),
				new UIGridColumn("DIF03", LangManager.getMsgDef("MSG.0494", "Domanda"), "", 15, "", "", "", ""),
				new UIGridColumn("DIF04", LangManager.getMsgDef("MSG.0541", "Desc.Domanda"), "", 35, "", "", "", ""),
				new UIGridColumn("DIF06", LangManager.getMsgDef("MSG.0495", "Risposta vecchia"), "", 100, "", "", "", ""),
				new UIGridColumn("DIF05", LangManager.getMsgDef("MSG.0496", "Risposta nuova"), "", 100, "", "", "", ""),
				new UIGridColumn("DIF08", LangManager.getMsgDef("MSG.0497", "CFG vecchia"), "", 100, "", "", "", ""),
				new UIGridColumn("DIF07", LangManager.getMsgDef("MSG.0498", "CFG nuova"), "", 100, "", "", "", ""), };
		Vector vRowsVector = new Vector();
		UIGridRow[] vRows = null;

		// Every difference is found by detaching nodes, so the start document is cloned first and
		// iStartResponses stays intact for later calls. The steps below must run in this order,
		// because each later step relies on the earlier ones having removed the matched answers.
		if (iStartResponses != null) {
			Document vOldRespDoc = (Document) iStartResponses.clone();
			String vstr = getXMLRisposte(null, null, null, null, -1);
			Document vXmlResp = UIXmlUtilities.buildDocumentFromXmlString(vstr);
			Element vFormRoot = iForm.getFormRootElement();
			if (vXmlResp != null) {
				Element vPrevRisposte = (Element) vOldRespDoc.selectSingleNode("/*/Risposte");
				if (vXmlResp.selectSingleNode("/*/Risposte/Risposta") != null) {
					String vXPath = null;
					List vCurrRespList = vXmlResp.selectNodes("/*/Risposte/Risposta");

					if (vDebug) {
						LogManager.log(UILoocUpRuntime.LOG_CODE, "risposte totali=" + vCurrRespList.size());
					}

					// Rimuovo le risposte invariate (stessa risposta e configurazione)
					Hashtable vMultiDom = new Hashtable();
					// This step removes pairs that match on question, right-trimmed answer and Cfg
					// (Cfg is compared only when the current answer has one) from both documents.
					// After it, a lookup by question alone in the old answers finds only an answer
					// that differs.
					for (int i = vCurrRespList.size() - 1; i >= 0; i--) {
						Element vCurrResp = (Element) vCurrRespList.get(i);
						String vDomCode = vCurrResp.attributeValue("Dom", "");
						String vRisCode = StringUtility.rightTrim(vCurrResp.attributeValue("Ris", ""));
						String vCfgCode = vCurrResp.attributeValue("Cfg");
						// Cerco ora sullo storico se esiste una risposta a quella
						// domanda.

						vXPath = "Risposta[@Dom='" + vDomCode + "' and @Ris='" + vRisCode;
						if (StringUtility.isNotEmpty(vCfgCode)) {
							vXPath = vXPath + "' and @Cfg='" + vCfgCode + "']";
						} else {
							vXPath = vXPath + "']";
						}
						Element vPrevResp = (vPrevRisposte != null) ? ((Element) vPrevRisposte.selectSingleNode(vXPath)) : null;
						if (vPrevResp != null) {
							vPrevResp.detach();
							vCurrResp.detach();
						}
					}

					// selectNodes is run again after each step so that answers detached in the
					// step before are no longer listed.
					vCurrRespList = vXmlResp.selectNodes("/*/Risposte/Risposta");
					if (vDebug) {
						LogManager.log(UILoocUpRuntime.LOG_CODE, "risposte step1=" + vCurrRespList.size());
					}

					// Risposte nuove, senza risposta precedente alla stessa domanda
					for (int i = vCurrRespList.size() - 1; i >= 0; i--) {
						Element vCurrResp = (Element) vCurrRespList.get(i);
						String vDomCode = vCurrResp.attributeValue("Dom", "");
						String vRisCode = StringUtility.rightTrim(vCurrResp.attributeValue("Ris", ""));

						Element vDom = getDomByCode(vFormRoot, vDomCode);
						vXPath = "Risposta[@Dom='" + vDomCode + "']";
						Element vPrevResp = (vPrevRisposte != null) ? ((Element) vPrevRisposte.selectSingleNode(vXPath)) : null;
						if (vPrevResp == null) {
							// The values follow the column order in vCols: section, section text,
							// question, question text, old answer, new answer, old Cfg, new Cfg.
							// When the question is not found in the form, its four descriptive
							// values are left empty.
							UIGridRow vRow = new UIGridRow("", "", "", new String[] { (vDom != null) ? (getSection(vDom).attributeValue("Codice")) : "",
									(vDom != null) ? (getSection(vDom).attributeValue("Testo")) : "", vDomCode, (vDom != null) ? (vDom.attributeValue("Testo")) : "",
									"", vRisCode, "", vCurrResp.attributeValue("Cfg", "") });
							vRowsVector.addElement(vRow);

							vCurrResp.detach();
						}
					}
					vCurrRespList = vXmlResp.selectNodes("/*/Risposte/Risposta");
					if (vDebug) {
						LogManager.log(UILoocUpRuntime.LOG_CODE, "risposte step2=" + vCurrRespList.size());
					}

					// Risposte modificate; le domande a risposta multipla restano per il passo successivo
					for (int i = vCurrRespList.size() - 1; i >= 0; i--) {
						Element vCurrResp = (Element) vCurrRespList.get(i);
						String vDomCode = vCurrResp.attributeValue("Dom", "");
						String vRisCode = StringUtility.rightTrim(vCurrResp.attributeValue("Ris", ""));
						String vCfgCode = vCurrResp.attributeValue("Cfg");
						Element vDom = getDomByCode(vFormRoot, vDomCode);
						Element vProp = null;
						if (vDom != null) {
							vProp = vDom.element("Proprieta");
						}

						String vMulti = null;
						if (vProp != null) {
							vMulti = vProp.attributeValue("TACFDA");
						}

						if ("1".equals(vMulti)) {
							vMultiDom.put(vDomCode, vDom);
						} else {
							vXPath = "Risposta[@Dom='" + vDomCode + "']";
							Element vPrevResp = (vPrevRisposte != null) ? ((Element) vPrevRisposte.selectSingleNode(vXPath)) : null;
							UIGridRow vRow = new UIGridRow("", "", "",
									new String[] { (vDom != null) ? (getSection(vDom).attributeValue("Codice")) : "",
											(vDom != null) ? (getSection(vDom).attributeValue("Testo")) : "", vDomCode,
											(vDom != null) ? (vDom.attributeValue("Testo")) : "",
											(vPrevResp != null) ? (vPrevResp.attributeValue("Ris", "")) : "", vRisCode,
											(vPrevResp != null) ? (vPrevResp.attributeValue("Cfg", "")) : "", vCfgCode });

							vRowsVector.addElement(vRow);
							if (vPrevResp != null) {
								vPrevResp.detach();
							}
							vCurrResp.detach();
						}
					}

					vCurrRespList = vXmlResp.selectNodes("/*/Risposte/Risposta");
					if (vDebug) {
						LogManager.log(UILoocUpRuntime.LOG_CODE, "risposte step3=" + vCurrRespList.size());
					}

					// Whatever current answers are still left, mostly those of multi-answer
					// questions, are shown as new answers with an empty old side.
					for (int i = vCurrRespList.size() - 1; i >= 0; i--) {
						Element vCurrResp = (Element) vCurrRespList.get(i);
						String vDomCode = vCurrResp.attributeValue("Dom", "");
						String vRisCode = StringUtility.rightTrim(vCurrResp.attributeValue("Ris", ""));
						Element vDom = getDomByCode(vFormRoot, vDomCode);
						UIGridRow vRow = new UIGridRow("", "", "", new String[] { (vDom != null) ? (getSection(vDom).attributeValue("Codice")) : "",
								(vDom != null) ? (getSection(vDom).attributeValue("Testo")) : "", vDomCode,
								(vDom != null) ? (vDom.attributeValue("Testo")) : "", "", vRisCode, "", vCurrResp.attributeValue("Cfg", "") });

						vRowsVector.addElement(vRow);
						vCurrResp.detach();
					}
					// Risposte precedenti rimaste senza corrispondenza
					if (vPrevRisposte != null) {
						List vOldRespList = vPrevRisposte.elements("Risposta");
						for (int i = 0; i < vOldRespList.size(); i++) {
							Element vOldResp = (Element) vOldRespList.get(i);
							String vDomCode = vOldResp.attributeValue("Dom");

							Element vDom = getDomByCode(vFormRoot, vDomCode);
							UIGridRow vRow = new UIGridRow("", "", "",
									new String[] { (vDom != null) ? (getSection(vDom).attributeValue("Codice")) : "",
											(vDom != null) ? (getSection(vDom).attributeValue("Testo")) : "", vDomCode,
											(vDom != null) ? (vDom.attributeValue("Testo")) : "", vOldResp.attributeValue("Ris", ""), "",
											vOldResp.attributeValue("Cfg", ""), "" });

							vRowsVector.addElement(vRow);
						}
					}
				}
			}
		}
		// With no differences vRows stays null, and the grid is still built with its column
		// headers only.
		if (vRowsVector.size() > 0) {
			if (vDebug) {
				XmlUtility.error("trovate " + vRowsVector.size() + " differenze ");
			}
			vRows = new UIGridRow[vRowsVector.size()];
			for (int i = 0; i < vRows.length; i++) {
				vRows[i] = (UIGridRow) vRowsVector.elementAt(i);
			}
		}
		UIGridXmlObject vTable = new UIGridXmlObject(vCols, vRows);
		vResult = vTable.getXml("", "F(EXB;;)", "", "");

		if (vDebug) {
			FileUtility.write(vResult, new File("c:\\test\\xml_differenze.xml"));
		}

		return vResult;
	}

	/**
	 * A question normally sits directly inside its section. When its parent has
	 * Parametro="CFD_CFG", that parent is a wrapper, so the section is one level higher.
	 */
	private Element getSection(Element aDom) {
		Element vSec = aDom.getParent();
		if ("CFD_CFG".equals(vSec.attributeValue("Parametro")))
			vSec = vSec.getParent();
		return vSec;
	}

	Hashtable iHashDom = new Hashtable();

	/**
	 * Looked-up questions are cached by code in iHashDom for the life of this object, so a form
	 * that changes afterwards is not seen through this cache.
	 */
	private Element getDomByCode(Element vFormRoot, String vDomCode) {
		Element vDom = (Element) iHashDom.get(vDomCode);
		if (vDom == null) {
			vDom = XmlUtility.getDomFromHash(vFormRoot, vDomCode);
			iHashDom.put(vDomCode, vDom);
		}
		return vDom;
	}

	/**
	 * A key counts as predefined as soon as any of K1, K2 or K3 is passed as a parameter, even
	 * when its value is empty.
	 */
	public boolean isKeyPredefined() {
		boolean vIsKeyPredefined = false;
		if (iFunInput != null) {
			String vKey1 = iFunInput.getParamValue("K1");
			String vKey2 = iFunInput.getParamValue("K2");
			String vKey3 = iFunInput.getParamValue("K3");
			vIsKeyPredefined = (vKey1 != null) || (vKey2 != null) || (vKey3 != null);
		}
		return vIsKeyPredefined;
	}

	public String getKey1Predefined() {
		String vKey = null;
		if (iFunInput != null) {
			vKey = iFunInput.getParamValue("K1");
		}
		return vKey;
	}

	public String getKey2Predefined() {
		String vKey = null;
		if (iFunInput != null) {
			vKey = iFunInput.getParamValue("K2");
		}
		return vKey;
	}

	public String getKey3Predefined() {
		String vKey = null;
		if (iFunInput != null) {
			vKey = iFunInput.getParamValue("K3");
		}
		return vKey;
	}

	/**
	 * The form exits after saving only when the Exit parameter is exactly "ASP".
	 */
	public boolean getExitAfterSavePredefined() {
		boolean vExitAfterSavePredefined = false;
		if (iFunInput != null) {
			vExitAfterSavePredefined = ("ASP".equals(iFunInput.getParamValue("Exit")));
		}
		return vExitAfterSavePredefined;
	}

	public boolean isCfgChanged() {
		return isCfgChanged;
	}

	public void setEseguiRisalitaImmagini(boolean iEseguiRisalitaImmagini) {
		this.iEseguiRisalitaImmagini = iEseguiRisalitaImmagini;
	}

	public boolean isEseguiRisalitaImmagini() {
		return iEseguiRisalitaImmagini;
	}

	public String getAziEnter() {
		return getSetupValue("AZIENTER", "EXT");
	}

	public void setSaveAuto(boolean aSaveAut) {
		iSaveAut = aSaveAut;
	}

	public boolean isSaveAuto() {
		return iSaveAut;
	}

	public void setRequestDescription(boolean aReqDesc) {
		iReqDesc = aReqDesc;
	}

	/**
	 * A null result means the option was never set, which is different from false.
	 */
	public Boolean isRequestDescription() {
		return iReqDesc;
	}

	// Restituisce l'elemento risposta della domanda *DE, creandolo se manca
	public Element getResponseDecElem() {
		Element vQstDec = (Element) getXmlForm().selectSingleNode("/*/Oggetto/Oggetto[@Codice='ZZZAUX']/Oggetto[@Codice='*DE']");
		if (vQstDec == null)
			return null;
		Element vResponseDec = (Element) vQstDec.selectSingleNode("Risposte/Risposta");
		if (vResponseDec == null) {
			vResponseDec = vQstDec.addElement("Risposte").addElement("Risposta");
		}
		return vResponseDec;
	}

	/**
	 * The result is false as soon as one present key has a Mod other than "3". Keys that are
	 * missing count as not editable, so a form without a Key element gives true.
	 */
	public boolean isAllKeyNotEditable() {
		boolean vAllKeyNotEditable = true;
		Element vKeys = getXmlForm().element("Key");
		if (vKeys != null) {
			Element vKey1 = vKeys.element("K1");
			if (vKey1 != null && !"3".equals(vKey1.attributeValue("Mod"))) {
				vAllKeyNotEditable = false;
			} else {
				Element vKey2 = vKeys.element("K2");
				if (vKey2 != null && !"3".equals(vKey2.attributeValue("Mod"))) {
					vAllKeyNotEditable = false;
				} else {
					Element vKey3 = vKeys.element("K3");
					if (vKey3 != null && !"3".equals(vKey3.attributeValue("Mod"))) {
						vAllKeyNotEditable = false;
					}
				}
			}
		}
		return vAllKeyNotEditable;
	}

	private Document controlResponse__(String aResponse) throws CfWebRuntimeException {
		// G 30 - Controllo risposta globale - fase REC.CTR
		String vF = "F(G30;" + getSetupValue("CTRPGM", "CFSER_02") + ";" + getSetupValue("CTRMET", "REC.CTR") + ") 1(" + getForm().getTipo() + ";"
				+ getForm().getParametro() + ";" + getForm().getCode() + ") 2(;;) 3(;;) 4(;;) 5(;;)";
		UIFunctionDecoder vFunDec = new UIFunctionDecoder(vF);
		UIFunInputStructure vFun = vFunDec.getFunInput();
		vFun.setInput(aResponse);
		Document vControl = iCom.readFromAs400(vFun);
		return vControl;
	}

	public VerificaConfigurazione verCfg(String aMode) {
		return null;
	}

	public UIFunInputStructure getFunInput() {
		return iFunInput;
	}

	private static boolean iAddNullElem = true;

	private static boolean iIsLogComEnabled = false;

	private static boolean iIsLogRuntimeEnabled = false;

	public static String iLogCode = null;

}
