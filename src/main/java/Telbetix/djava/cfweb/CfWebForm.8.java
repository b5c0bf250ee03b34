package Telbetix.djava.cfweb;
import Telbetix.djava.cfwebexec.CfWebRuntime;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import java.util.List;
import org.dom4j.Document;
import org.dom4j.Element;

public class CfWebForm
{
	Document iXML = null;

	CfWebComunication iCom = null;

	protected CfWebRuntime iRuntime = null;

	private boolean iNumberInTableFormat = true;

	private boolean iIsOnWeb = false;

	private boolean iAllowAllCharInGenericObject = false;

	/**
	 * Messaggio accumulato per i codici domanda duplicati.
	 */
	private String iErrorMsgDuplicateQstCode = null;

	public void analizzaSezione(Document aResponseDoc, Element aSection, boolean aIsFirstSection, String aFormId, int aSecLevel, boolean aIsStandardForm, CfWebRules aRules, boolean aCheckXPath, String aSetMode)
	{

		if (aSection == null) {
			return;
		}

		// Every section gets a Proprieta element before SectionProperties reads it.
		if (aSection.element("Proprieta") == null) {
			aSection.addElement("Proprieta").addAttribute("VI", "1");
		}

		String vSectionId = aFormId;
		if (StringUtility.isEmpty(vSectionId)) {
			vSectionId = aSection.attributeValue("Codice", "");
		} else {
			vSectionId = vSectionId + "_:_" + aSection.attributeValue("Codice", "");
		}
		// For standard forms a negative level is derived from the id depth, e.g. "F_:_S1_:_S2" has
		// two separators so level 2.
		if (aSecLevel < 0 && aIsStandardForm) {
			aSecLevel = StringUtility.countMatches(vSectionId, "_:_");
		}
		aSection.addAttribute("SecId", vSectionId);
		aSection.addAttribute("FormId", aFormId);
		aSection.addAttribute("Level", String.valueOf(aSecLevel));

		SectionProperties vSP = new SectionProperties(aSection);
		vSP.setVisibility(true);

		if (!vSP.isForm() && !vSP.isRipetibile()) {
			// SEZIONE (NON OGGETTO RIPETUTO E NON CONTENITORE FORM)

			if (XmlUtility.isLogRuntimeEnabled()) {
				XmlUtility.out("analizzata sezione " + vSectionId + " testo=" + aSection.attributeValue("Testo"));
			}

			aSection.addAttribute("NodeType", "100"); // E' LA SEZIONE
			if (aSection.element("Messaggi") == null) { // INIZIALIZZO I MESSAGGI
				aSection.addElement("Messaggi");
			}

			addIdtoQst(aSection, aFormId, vSectionId, aIsStandardForm, aCheckXPath);

			vSP.setCompilata(false); // sempre compilata a false

			if (StringUtility.equals("ZZZAUX", aSection.attributeValue("Codice"))) {
				vSP.setVisibility(false);
			}

			// Free characters in generic objects are allowed unless the parameter is exactly "T-";
			// the flag is recomputed for every plain section.
			iAllowAllCharInGenericObject = !"T-".equals(getParametro());

			// The DOM-RIS format is recognised by having SecList/Sec and no Risposte/Risposta;
			// other response formats are not applied here.
			if (aResponseDoc != null && aResponseDoc.selectSingleNode("/*/Risposte/Risposta") == null && aResponseDoc.selectSingleNode("/*/SecList/Sec") != null) { // RISPOSTA A FORMATO DOM-RIS
				setSectionResponse_SecDomRis(aSection, aResponseDoc, aSetMode);
			}

		} else if (vSP.isForm() && vSP.isRipetibile()) {
			// FORM RIPETIBILE
			aSection.addAttribute("NodeType", "130"); // CONTENITORE DI UN SUB-FORM
			// CALCOLA IL NUMERO DI OGGETTI RIPETUTI
			int vNumRip = vSP.getNumeroRipetizioni();
			String vQstCodeRepDep = null;
			// Assignment inside the condition: the dependent question code is read only when no
			// fixed repetition count is set, and it is null otherwise.
			if (vNumRip <= 0 && (vQstCodeRepDep = vSP.getNumRepQstDepend()) != null) {
				// lega la ripetizione alla domanda
				setRepDependency(vQstCodeRepDep, aSection, aFormId);

				String vResp = null;
				if (aResponseDoc != null) {
					// With a response document the count comes from its stored answer, defaulting
					// to 0; without one it is read from the form itself and a non-numeric answer
					// leaves 0 repetitions.
					vNumRip = getResponseNr(aResponseDoc, aFormId, vQstCodeRepDep, 0);
				} else {
					vResp = getRespFromForm(aFormId, vQstCodeRepDep);
					vNumRip = 0;
					try {
						// Parsing as double and truncating accepts decimal answers, so "3.0" or
						// "3.7" both give 3 repetitions.
						vNumRip = (int) Double.parseDouble(vResp);
					} catch (Exception vE) {
					}
				}
			}

			// OGGETTI RIPETUTI
			List vSecRipList = aSection.elements("Oggetto");
			Element vSubFormSecListBase = null;
			if (vNumRip > 0) {
				Document vDocSubForm = iCom.getXmlSubForm(vSP.getFormCode(), aRules);
				if (vDocSubForm != null) {
					vSubFormSecListBase = vDocSubForm.getRootElement().element("Oggetto");
				}
			}

			int vCurrRepNum = 0;
			// Existing repetitions are the Oggetto children already present; only the missing ones
			// up to vNumRip are generated, so repeated analysis does not duplicate them.
			if (!vSecRipList.isEmpty()) {
				vCurrRepNum = vSecRipList.size();
			}
			if (vSubFormSecListBase != null && vCurrRepNum < vNumRip) {
				// A negative level means levels are not tracked; it stays negative instead of
				// being incremented.
				if (aSecLevel >= 0) {
					aSecLevel++;
				}
				for (int i = vCurrRepNum; i < vNumRip; i++) {
					// Each repetition is cloned from the sub-form base so the children are
					// independent; its FormId gets the 1-based index, e.g. "S1_:_2" for the
					// second.
					Element vSubFormSecListElem = (Element) vSubFormSecListBase.clone();
					vSubFormSecListElem.addAttribute("NodeType", "131");
					vSubFormSecListElem.addAttribute("Level", String.valueOf(aSecLevel));
					String vSubFormId = vSectionId + "_:_" + (i + 1);
					vSubFormSecListElem.addAttribute("FormId", vSubFormId); // id APPARTIENE IL SUB FORM
					vSubFormSecListElem.addAttribute("BelongForm", vSP.getFormCode()); // Codice del sub form
					aSection.add(vSubFormSecListElem);
					// dentro vSubFormSecListElem ci sono tutti gli oggetti del subform
					List vSubFormSecList = vSubFormSecListElem.elements("Oggetto");
					for (int j = 0; j < vSubFormSecList.size(); j++) {
						// ricorsivamente analizza le sezioni del subform
						Element vSubSec = (Element) vSubFormSecList.get(j);
						vSubSec.addAttribute("BelongForm", vSP.getFormCode()); // Codice del sub form
						analizzaSezione(aResponseDoc, vSubSec, aIsFirstSection, vSubFormId, aSecLevel + 1, true, aRules, true, aSetMode);
					}
				}
			}
			// Surplus repetitions are detached from the end, so the first vNumRip keep their
			// answers.
			if (vCurrRepNum > vNumRip && !vSecRipList.isEmpty()) {
				for (int i = vCurrRepNum - 1; i >= vNumRip; i--) {
					((Element) vSecRipList.get(i)).detach();
				}
			}
		} else if (vSP.isForm() && !vSP.isRipetibile()) {
			// FORM
			aSection.addAttribute("NodeType", "120"); // CONTENITORE DI UN SUB-FORM che non va ripetuto
			// Non-repeated sub-forms are expanded only for the first section pass; ZZZAUX
			// auxiliary objects of the sub-form are skipped.
			if (aIsFirstSection) {
				Document vDocSubForm = iCom.getXmlSubForm(vSP.getFormCode(), aRules);
				if (vDocSubForm != null) {
					if (aSecLevel >= 0) {
						aSecLevel++;
					}
					List vSubFormSecList = vDocSubForm.selectNodes("/*/Oggetto/Oggetto[@Codice!='ZZZAUX']");
					for (int i = 0; i < vSubFormSecList.size(); i++) {
						Element vSubFormSec = ((Element) vSubFormSecList.get(i)).createCopy();

						vSubFormSec.addAttribute("BelongForm", vSP.getFormCode()); // Codice del sub form
						aSection.add(vSubFormSec);
						analizzaSezione(aResponseDoc, vSubFormSec, aIsFirstSection, vSectionId, aSecLevel, true, aRules, true, aSetMode);
					}
				}
			}
		} else if (!vSP.isForm() && vSP.isRipetibile()) {
			aSection.addAttribute("NodeType", "110"); // CONTENITORE DI N SEZIONI GENERATE DALLA RIPETIZIONE

			int vNumRip = vSP.getNumeroRipetizioni();
			String vQstCodeRepDep = null;

			if (vNumRip <= 0 && (vQstCodeRepDep = vSP.getNumRepQstDepend()) != null) {

				// lega la ripetizione alla domanda
				setRepDependency(vQstCodeRepDep, aSection, aFormId);

				String vResp = null;
				if (aResponseDoc != null) {
					vNumRip = getResponseNr(aResponseDoc, aFormId, vQstCodeRepDep, 0);
				} else {
					vResp = getRespFromForm(aFormId, vQstCodeRepDep);
					vNumRip = 0;
					try {
						vNumRip = (int) Double.parseDouble(vResp);
					} catch (Exception vE) {
						vNumRip = 0;
					}
				}
			}

			// Only children with NodeType count as repetitions; the Clone and other children are
			// ignored.
			List vSecRipList = aSection.selectNodes("Oggetto[@NodeType]");
			Element vSubSecCopy = null;
			int vCurrRepNum = vSecRipList.size();

			// aSection elemento padre delle sezioni ripetute

			if (aSection.element("Clone") == null) {
				// clone dell'oggetto ripetuto, usato come modello per generare i nuovi blocchi ripetuti
				Element vClone = (Element) aSection.createCopy("Clone");
				Element vCloneProp = vClone.element("Proprieta");
				vCloneProp.addAttribute("TACFSC", "");
				vCloneProp.addAttribute("TACFSB", "");
				vCloneProp.addAttribute("TACFSA", "");
				vCloneProp.addAttribute("Compilata", "");
				vCloneProp.addAttribute("VI", "1");
				aSection.add(vClone);
				// Domande direttamente sotto il contenitore dell'oggetto ripetuto: vengono rimosse
				List vQstList = aSection.selectNodes("Oggetto[Proprieta/@TACFDC]|Oggetto[@Parametro='CFD_CFG']");
				for (int jj = 0; jj < vQstList.size(); jj++) {
					((Element) vQstList.get(jj)).detach();
				}
			}
			// adeguo le repliche al numero di ripetizioni necessarie
			if (vNumRip > vCurrRepNum) {
				vSubSecCopy = (Element) aSection.element("Clone").createCopy("Oggetto");
				// Answers are stripped from the model once, so every new repetition starts empty
				// before setSectionResponse_SecDomRis fills it.
				clearResponse(vSubSecCopy);
				String vBelongForm = aSection.attributeValue("BelongForm", "");

				for (int i = vCurrRepNum; i < vNumRip; i++) {
					Element vSubSec = (Element) vSubSecCopy.createCopy();

					vSubSec.addAttribute("NodeType", "100");
					vSubSec.addAttribute("Level", String.valueOf(aSecLevel + 1));
					vSubSec.addAttribute("SecId", vSectionId + "_:_" + (i + 1));
					vSubSec.addAttribute("FormId", aFormId);
					vSubSec.addAttribute("BelongForm", vBelongForm);

					// Question prefix is FormId plus index, or just the index when there is no
					// FormId; e.g. no FormId, third copy gives "3".
					String vPrefix = aFormId;
					if (StringUtility.isNotEmpty(vPrefix)) {
						vPrefix = vPrefix + "_:_";
					}
					vPrefix = vPrefix + (i + 1);
					String vId = vSectionId + "_:_" + (i + 1); // SectionId

					addIdtoQst(vSubSec, vPrefix, vId, aIsStandardForm, true);

					aSection.add(vSubSec);
					// imposto le risposte
					setSectionResponse_SecDomRis(vSubSec, aResponseDoc, aSetMode);
				}

			} else if (vNumRip < vCurrRepNum) {
				// Excess repetitions are detached from the last one backwards, keeping the first
				// vNumRip.
				for (int i = vCurrRepNum - 1; i >= vNumRip; i--) {
					((Element) vSecRipList.get(i)).detach();
				}
			}

		}

	}

	private void setSectionResponse_SecDomRis(Element aSection, Document aXmlResp, String aSetMode)
	{
		if (aXmlResp == null) {
			return;
		}

		StringBuffer vXPath = new StringBuffer();
		String vSecId = aSection.attributeValue("SecId", "");
		Element vSectionResponse = null;
		vXPath.append(getXPathResponse(vSecId));
		vSectionResponse = (Element) aXmlResp.selectSingleNode(vXPath.toString());
		if (vSectionResponse == null) {
			return;
		}
		Element vQst = null;
		List vQstList = aSection.selectNodes("Oggetto[Proprieta/@TACFDC]");

		for (int i = 0; i < vQstList.size(); i++) {
			vQst = (Element) vQstList.get(i);

			// Question codes go straight into the XPath literal, so a code containing a quote
			// would break the lookup.
			String vXPath2 = "Dom[@Code='" + vQst.attributeValue("Codice") + "']";
			Element vQstResp = (Element) vSectionResponse.selectSingleNode(vXPath2);

			setQuestionResponse_DomRis(vQst, vQstResp, aSetMode);
		}

		// domande sotto a un oggetto contenitore
		vQstList = aSection.selectNodes("Oggetto/Oggetto[Proprieta/@TACFDC]");
		for (int i = 0; i < vQstList.size(); i++) {
			vQst = (Element) vQstList.get(i);
			Element vQstParent = (Element) vQst.getParent();

			// Questions under a container are answered as a Dom nested in the container's Dom.
			String vXPath2 = "Dom[@Code='" + vQstParent.attributeValue("Codice") + "']/Dom[@Code='" + vQst.attributeValue("Codice") + "']";
			Element vQstResp = (Element) vSectionResponse.selectSingleNode(vXPath2);

			setQuestionResponse_DomRis(vQst, vQstResp, aSetMode);
		}
	}

	/**
	 * Converte l'id di sezione nell'XPath della risposta di sezione.
	 */
	public static String getXPathResponse(String aSecId)
	{
		StringBuffer vXPath = new StringBuffer("/*/SecList");
		if (aSecId.indexOf("_:_") > 0) {
			String[] vToken = aSecId.split("_:_");
			for (int i = 0; i < vToken.length; i++) {
				int vPosition = -1;
				try {
					vPosition = Integer.parseInt(vToken[i]);
				} catch (Exception e) {
					vPosition = -1;
				}
				// Numeric tokens are repetition indexes (1-based, as built in analizzaSezione with
				// i + 1) and become positional steps; any token that fails to parse as an int is
				// matched by code instead.
				if (vPosition >= 0) {
					vXPath.append("/Sec[position()=");
					vXPath.append(vToken[i]);
					vXPath.append("]");
				} else {
					vXPath.append("/Sec[@Code='");
					vXPath.append(vToken[i]);
					vXPath.append("']");
				}
			}
		} else {
			vXPath.append("/Sec[@Code='" + aSecId + "']");
		}

		return vXPath.toString();
	}

	private void addIdtoQst(Element aSection, String aFormId, String aSectionId, boolean aIsStandardForm, boolean aCheckXPath)
	{
		Object vPrevXPath;
		String vBR = "\n";
		StringBuffer vXPath = new StringBuffer();

		vXPath.append(XmlUtility.getXPathFromCode(aSectionId, aIsStandardForm));

		List vQstList;
		// DOMANDE DIRETTAMENTE SOTTO A...
		vQstList = aSection.selectNodes("Oggetto[Proprieta/@TACFDC]");
		for (int i = 0; i < vQstList.size(); i++) {
			Element vQst = (Element) vQstList.get(i);
			XmlUtility.addVIaddNullOggToValueList(vQst);

			StringBuffer vQstXPath = new StringBuffer();
			vQstXPath.append(vXPath);
			vQstXPath.append("/Oggetto[@Codice='");
			vQstXPath.append(vQst.attributeValue("Codice"));
			vQstXPath.append("']");

			String vQstId = null;
			if (aIsStandardForm) {
				vQstId = aSectionId + "_:_" + vQst.attributeValue("Codice");
			} else {
				vQstId = vQst.attributeValue("Codice");
			}
			vQst.addAttribute("QstId", vQstId);
			vQst.addAttribute("FormId", aFormId);
			vPrevXPath = null;
			if (StringUtility.isEmpty(aFormId)) {
				vPrevXPath = XmlUtility.addXPathQst(vQst.attributeValue("Codice"), vQstXPath.toString());
			} else {
				vPrevXPath = XmlUtility.addXPathQst(aFormId + "_:_" + vQst.attributeValue("Codice"), vQstXPath.toString());
			}
			// A clash is reported only when the code was already registered under a different
			// XPath and that earlier XPath still resolves in the current form document;
			// re-registering the same path is not a duplicate.
			if (aCheckXPath && vPrevXPath != null && !vPrevXPath.equals(vQstXPath.toString()) && iXML.getRootElement().selectSingleNode((String) vPrevXPath) != null) {
				String vQstCode = vQst.attributeValue("Codice");

				// Messages accumulate across calls: the header is fetched only the first time,
				// then each clash appends one line separated by a newline.
				String vMsg = iErrorMsgDuplicateQstCode;
				if (vMsg == null) {
					vMsg = LangManager.getMessage("MSG.0328");
				}
				Element vParent = (Element) vQst.getParent();
				// When the parent carries TACFDN the question sits inside a replica, so the
				// message names the replica's container instead.
				if (vParent.selectSingleNode("Proprieta[@TACFDN]") != null) {
					// domanda sotto replica
					vParent = (Element) vParent.getParent();
				}
				try {
					Element vPrevQst = XmlUtility.getDomanda(iXML.getRootElement(), vQstCode);
					if (vPrevQst != null) {
						Element vPrevParent = (Element) vPrevQst.getParent();
						if (vPrevParent.selectSingleNode("Proprieta[@TACFDN]") != null) {
							// domanda sotto replica
							vPrevParent = (Element) vPrevParent.getParent();
						}
						vMsg += vBR + LangManager.getMessage("MSG.0329", vQst.attributeValue("Testo", "").trim(), vQstCode, vParent.attributeValue("Testo", "").trim(), vPrevParent.attributeValue("Testo", "").trim());
						iErrorMsgDuplicateQstCode = vMsg;
					}
				} catch (Exception exc) {
					XmlUtility.error(exc);
				}
			}
		}

		// DOMANDE SOTTO A 'CFD_CFG' direttamente sotto a ...
		vXPath.append("/Oggetto[@Parametro='CFD_CFG']/");

		vQstList = aSection.selectNodes("Oggetto[@Parametro='CFD_CFG']");
		for (int i = 0; i < vQstList.size(); i++) {
			XmlUtility.addVIaddNullOggToValueList((Element) vQstList.get(i));
		}

		//DOMANDA
		for (int j = 0; j < vQstList.size(); j++) {
			Element vQstCfg = (Element) vQstList.get(j);
			List vSubQstList = vQstCfg.selectNodes("Oggetto[Proprieta/@TACFDC]");

			for (int i = 0; i < vSubQstList.size(); i++) {
				Element vQst = (Element) vSubQstList.get(i);

				StringBuffer vQstXPath = new StringBuffer();
				vQstXPath.append(vXPath);
				vQstXPath.append("Oggetto[@Codice='");
				vQstXPath.append(vQst.attributeValue("Codice"));
				vQstXPath.append("']");

				String vQstId = null;
				if (aIsStandardForm) {
					vQstId = aSectionId + "_:_" + vQst.attributeValue("Codice");
				} else {
					vQstId = vQst.attributeValue("Codice");
				}
				vQst.addAttribute("QstId", vQstId);
				vQst.addAttribute("FormId", aFormId);
				vPrevXPath = null;
				if (StringUtility.isEmpty(aFormId)) {
					vPrevXPath = XmlUtility.addXPathQst(vQst.attributeValue("Codice"), vQstXPath.toString());
				} else {
					vPrevXPath = XmlUtility.addXPathQst(aFormId + "_:_" + vQst.attributeValue("Codice"), vQstXPath.toString());
				}
				if (aCheckXPath && vPrevXPath != null && !vPrevXPath.equals(vQstXPath.toString()) && iXML.getRootElement().selectSingleNode((String) vPrevXPath) != null) {
					String vQstCode = vQst.attributeValue("Codice");

					String vMsg = iErrorMsgDuplicateQstCode;
					if (vMsg == null) {
						vMsg = LangManager.getMessage("MSG.0328");
					}
					Element vParent = (Element) vQst.getParent();
					if (vParent.selectSingleNode("Proprieta[@TACFDN]") != null) {
						// domanda sotto replica
						vParent = (Element) vParent.getParent();
					}
					try {
						Element vPrevQst = XmlUtility.getDomanda(iXML.getRootElement(), vQstCode);
						if (vPrevQst != null) {
							Element vPrevParent = (Element) vPrevQst.getParent();
							if (vPrevParent.selectSingleNode("Proprieta[@TACFDN]") != null) {
								// domanda sotto replica
								vPrevParent = (Element) vPrevParent.getParent();
							}
							vMsg += vBR + LangManager.getMessage("MSG.0329", vQst.attributeValue("Testo", "").trim(), vQstCode, vParent.attributeValue("Testo", "").trim(), vPrevParent.attributeValue("Testo", "").trim());
							iErrorMsgDuplicateQstCode = vMsg;
						}
					} catch (Exception exc) {
						XmlUtility.error(exc);
					}
				}
			}

		}
	}

	void setRepDependency(String aQstCode, Element aSection, String aFormId)
	{
		Element vQst = getXmlQuestionFromForm(iXML, aFormId, aQstCode);
		if (vQst != null) {
			if (XmlUtility.isLogRuntimeEnabled()) {
				XmlUtility.out("setRepDependency(aQstCode=" + aQstCode + " aSection code=" + aSection.attributeValue("Codice") + " aFormId=" + aFormId);
			}
			Element vRipDepList = (Element) vQst.element("RipDepList");
			if (vRipDepList == null) {
				vRipDepList = vQst.addElement("RipDepList");
			}
			String vSectionCode = aFormId;
			if (StringUtility.isNotEmpty(vSectionCode)) {
				vSectionCode = vSectionCode + "_:_" + aSection.attributeValue("Codice", "");
			} else {
				vSectionCode = aSection.attributeValue("Codice", "");
			}

			if (vRipDepList.selectSingleNode("RipDep[@SecCode='" + vSectionCode + "']") == null) {
				vRipDepList.addElement("RipDep").addAttribute("SecCode", vSectionCode);
			}
		}
	}

	public Element getXmlQuestionFromForm(Document aFormDoc, String aFormId, String aQstCode)
	{
		String vXPath = null;
		Element vQstSection = null;
		if (StringUtility.isNotEmpty(aFormId)) {
			// cerco prima FormId
			vXPath = XmlUtility.getXPathFromCode(aFormId);
			vQstSection = (Element) aFormDoc.selectSingleNode(vXPath);
		}
		Element vQst = null;
		if (vQstSection != null) {
			// The leading two characters of the generated path are dropped so it can be searched
			// as a descendant of the found section.
			vXPath = "descendant::" + XmlUtility.getXPathFromCode(aQstCode, true, 3).substring(2);
			vQst = (Element) vQstSection.selectSingleNode(vXPath);
		} else {
			// prova con la ricerca della domanda
			vXPath = XmlUtility.getXPathFromCode(aQstCode, true, 2);
			vQst = (Element) aFormDoc.selectSingleNode(vXPath);
		}
		return vQst;
	}

	private void clearResponse(Element aSection)
	{
		List vRespList = aSection.selectNodes("descendant::Oggetto/Risposte/Risposta");
		for (int i = 0; i < vRespList.size(); i++) {
			Element vResp = (Element) vRespList.get(i);
			vResp.detach();
		}
	}

	public String getRespFromForm(String aFormId, String aQstCode)
	{
		String vResp = null;
		try {
			Element vFormRoot = iXML.getRootElement();
			if (StringUtility.isNotEmpty(aFormId)) {
				String v = XmlUtility.getXPathFromCode(aFormId);
				vFormRoot = (Element) iXML.selectSingleNode(v);
				v = "descendant::Oggetto[@Codice='" + aQstCode + "']";
				Element aQst = (Element) vFormRoot.selectSingleNode(v);
				// Any missing section, question or answer throws and is caught, so the method
				// returns "" rather than null in that case.
				Element vR = (Element) aQst.selectSingleNode("Risposte/Risposta");
				vResp = vR.attributeValue("Ris");
			} else {
				vResp = iRuntime.iRuleParser.getVarValue(vFormRoot, aQstCode, null);
			}
		} catch (Exception exc) {
			vResp = "";
		}
		return vResp;
	}

	private int getResponseNr(Document aResponseDoc, String aFormId, String aQstCode, int aDefaultValue)
	{
		int vResponseNr = aDefaultValue;
		Element vXmlRisposta = null;
		String vXPath = "";
		Element vQst = getXmlQuestionFromForm(iXML, aFormId, aQstCode);
		if (vQst == null) {
			XmlUtility.error("errore:" + iXML);
			XmlUtility.error("errore:" + aFormId);
			XmlUtility.error("errore:" + aQstCode);
			return aDefaultValue;
		}
		String vSecId = null;
		// Assumes the question lies inside a NodeType 100 section; the answer path is built from
		// that section's SecId.
		Element vSec = (Element) vQst.selectSingleNode("ancestor::Oggetto[@NodeType='100']");
		vSecId = vSec.attributeValue("SecId", "");

		vXPath = getXPathResponse(vSecId);
		// Questions inside a CFD_CFG container have their answer one Dom level deeper.
		if ("CFD_CFG".equals(vQst.getParent().attributeValue("Parametro", ""))) {
			vXPath += "/Dom";
		}
		vXPath += "/Dom[@Code='" + vQst.attributeValue("Codice", "") + "']/Ris";

		vXmlRisposta = (Element) aResponseDoc.selectSingleNode(vXPath);
		String vRespStr = null;

		if (vXmlRisposta != null) {
			vRespStr = vXmlRisposta.attributeValue("Code", "");
			try {
				// An unparsable or non-integer answer keeps the default value.
				vResponseNr = Integer.parseInt(XmlUtility.getResponseAsDouble(vQst, vRespStr, iNumberInTableFormat));
			} catch (Exception vE) {
			}
		}

		return vResponseNr;
	}

	public void setQuestionNote(Element aDomanda, String aTestoNota)
	{
		setNota(aDomanda, aTestoNota, iIsOnWeb);
	}
}
