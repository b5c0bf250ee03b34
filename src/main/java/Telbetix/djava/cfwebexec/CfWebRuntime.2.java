package Telbetix.djava.cfwebexec;

import Telbetix.djava.cfweb.CfWebComunication;
import Telbetix.djava.cfweb.CfWebFilledForm;
import Telbetix.djava.cfweb.CfWebForm;
import Telbetix.djava.cfweb.CfWebSection;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.Chronograph;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import org.dom4j.Document;
import org.dom4j.Element;

// Runtime of the form-navigation engine: builds the filled form, handles the
// temporary sections and moves between the sections running their rules.
public class CfWebRuntime {
	protected CfWebFilledForm iFilledForm = null;
	protected CfWebComunication iCom = null;
	protected Stack<CfWebForm> iSecondaryWebStack = null;
	private UIFunInputStructure iFunInput = null;
	private int iXmlRespTypeInput = -1;
	private String iCodiceOggetto2 = null;

	public boolean buildFilledForm(Document aXML, CfWebForm aForm, UIFunInputStructure aFunInput) {
		boolean vIsValidFilledForm = false;
		Oggetto vCfgKey1 = null;
		Oggetto vCfgKey2 = null;
		Oggetto vCfgKey3 = null;
		Oggetto vIDOj = null;
		String vCodOggToCopy = null;
		// Without an explicit input the function is decoded from the Funzione attribute of
		// Service; any failure leaves it null and the method returns false.
		if (aFunInput == null) {
			try {
				String vFunInputStr = null;
				vFunInputStr = aXML.getRootElement().element("Service").attributeValue("Funzione");
				UIFunctionDecoder vFunInpDec = new UIFunctionDecoder(vFunInputStr);
				aFunInput = vFunInpDec.getFunInput();
			} catch (Exception e) {
			}
		}
		if (aFunInput == null) {
			return false;
		}
		Oggetto vFormOgg = null;

		// The form object from aForm wins; otherwise it is built from object 1 of the function
		// input.
		if (aForm != null && aForm.getFormOgg() != null)
			vFormOgg = aForm.getFormOgg();
		else {
			String vQstParam = aFunInput.getParametroOggetto1();
			vFormOgg = new Oggetto(aFunInput.getTipoOggetto1(), vQstParam, aFunInput.getCodiceOggetto1(), "");
		}

		// In table management only key 1 is set; keys 2 and 3 and the IDOJ object stay null.
		if (isTableManagement()) {
			int vPos = -1;
			// An exact "*NEW;" means a new record with an empty code; "*NEW;" followed by more
			// text means a new record copied from the code that follows.
			if (StringUtility.equals(iCodiceOggetto2, "*NEW;")) {
				vCfgKey1 = new Oggetto(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2(), "", "");
			} else {
				if (iCodiceOggetto2 != null)
					vPos = iCodiceOggetto2.indexOf("*NEW;");
				if (vPos >= 0) {
					// Skips 7 characters from the position of "*NEW;", so the code to copy starts
					// two characters after the marker: for "*NEW;AB123" it is "123".
					vCodOggToCopy = iCodiceOggetto2.substring(vPos + 7);
					vCfgKey1 = new Oggetto(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2(),
							vCodOggToCopy, "");
				} else {
					vCfgKey1 = new Oggetto(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2(),
							aFunInput.getCodiceOggetto2(), "");
				}
			}
		} else {
			if (StringUtility.isNotEmpty(aFunInput.getTipoOggetto2()))
				vCfgKey1 = new Oggetto(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2(),
						aFunInput.getCodiceOggetto2(), "");
			if (StringUtility.isNotEmpty(aFunInput.getTipoOggetto3()))
				vCfgKey2 = new Oggetto(aFunInput.getTipoOggetto3(), aFunInput.getParametroOggetto3(),
						aFunInput.getCodiceOggetto3(), "");
			if (StringUtility.isNotEmpty(aFunInput.getTipoOggetto4()))
				vCfgKey3 = new Oggetto(aFunInput.getTipoOggetto4(), aFunInput.getParametroOggetto4(),
						aFunInput.getCodiceOggetto4(), "");
			if (StringUtility.isNotEmpty(aFunInput.getTipoOggetto5()))
				vIDOj = new Oggetto(aFunInput.getTipoOggetto5(), aFunInput.getParametroOggetto5(),
						aFunInput.getCodiceOggetto5(), "");
		}
		setFilledForm(new CfWebFilledForm(iCom, iPathFormPages, WEBUP1_SITE_ENVIRONMENT));
		iFilledForm.setFormOgg(vFormOgg);
		iFilledForm.setFFormKey1(vCfgKey1);
		iFilledForm.setFFormKey2(vCfgKey2);
		iFilledForm.setFFormKey3(vCfgKey3);
		iFilledForm.setCfgIDOJ(vIDOj);
		iFilledForm.setUser(null);
		// If the XML does not give a valid filled form, it is either released (STR.RIV) or reread
		// from the key, but only when key 1 has a non-blank code.
		vIsValidFilledForm = iFilledForm.setXML(aXML, iXmlRespTypeInput, iAddAuxSection);
		if (vIsValidFilledForm == false) {
			// la configurazione non è valida: con STR.RIV la libero, altrimenti provo a rileggerla
			if ("STR.RIV".equals(aFunInput.getMetodo())) {
				iCom.liberaCfg(vFormOgg, vCfgKey1, vCfgKey2, vCfgKey3, vIDOj);
			} else {
				// Response types other than 0, 1 and 3 get no reread and the method returns false.
				switch (iXmlRespTypeInput) {
				case 0:
					if ((vCfgKey1 != null) && StringUtility.isNotEmpty(StringUtility.rightTrim(vCfgKey1.getCodice())))
						vIsValidFilledForm = iFilledForm.readDocument("REC.LEV", iXmlRespTypeInput);
					break;
				case 1:
					if ((vCfgKey1 != null) && StringUtility.isNotEmpty(StringUtility.rightTrim(vCfgKey1.getCodice()))) {
						String vMetodo = "REC.LEV";
						if (vCodOggToCopy != null)
							vMetodo = "REC.LET";
						vIsValidFilledForm = iFilledForm.readDocument(vMetodo, iXmlRespTypeInput);
						if (vCodOggToCopy != null) {
							// When copying, the record was read under the source code with
							// REC.LET; the key is then set to the parameter from its fourth
							// character on, so the form is saved under the new code.
							vCfgKey1.setCodice(aFunInput.getParametro().substring(3));
							iFilledForm.setFFormKey1(vCfgKey1);
						}
					}
					break;
				case 3:
					if ((vCfgKey1 != null) && StringUtility.isNotEmpty(StringUtility.rightTrim(vCfgKey1.getCodice())))
						vIsValidFilledForm = iFilledForm.readDocument("REC.LEV", iXmlRespTypeInput);
					break;
				}

			}
		}
		return vIsValidFilledForm;
	}

	protected boolean iIsNewCfg_ = false;
	protected CfWebForm iForm = null;
	protected String iPathFormPages = null;
	protected String iLanguage = null;
	private static final String WEBUP1_SITE_ENVIRONMENT = null;
	protected Stack<CfWebForm> iWebStack = null;
	protected String iDecimalSeparator = ".";
	// abilita l'esecuzione delle regole
	private boolean iIsRulesRunning = true;
	boolean iCfgSaved = false;
	boolean iAddAuxSection = false;
	private String iBaseSectionCode = null;

	/**
	 * restituisce l'azione di conferma
	 * 
	 * @return il codice dell'azione di conferma
	 */
	public String getOkAction() {
		String vOkAction = getSetupValue("AZIOK");

		// bottone conferma non impostato, quindi cerco di imporstarlo in base alla
		// funzione
		if (StringUtility.isEmpty(vOkAction) && (iFunInput != null)) {
			String vMetodo = iFunInput.getMetodo();
			if ("ACT.NEW".equals(vMetodo) || "01".equals(vMetodo)) {
				vOkAction = "SAS";
			} else {
				if ("ACT.EDT".equals(vMetodo) || "02".equals(vMetodo)) {
					vOkAction = "SAV";
				} else {
					if ("ACT.CPY".equals(vMetodo) || "03".equals(vMetodo)) {
						vOkAction = "SAS";
					} else {
						if ("ACT.DEL".equals(vMetodo) || "04".equals(vMetodo)) {
							vOkAction = "DEL";
						} else if ("ACT.VIS".equals(vMetodo) || "05".equals(vMetodo)) {
							vOkAction = "OK";
						}
					}
				}
			}
		}
		// il set up non c'è neanche in base alla funzione la determino
		if (StringUtility.isEmpty(vOkAction)) {
			if (!isBtnDeleteEnabled()) {
				if (!isBtnSaveAsEnabled()) {
					if (!isBtnSaveEnabled()) {
						vOkAction = "OK";
					} else {
						vOkAction = "SAV";
					}
				} else {
					if (!isBtnSaveEnabled()) {
						vOkAction = "SAS";
					} else {
						vOkAction = "OK";
					}
				}
			} else {
				if (!isBtnSaveAsEnabled()) {
					if (!isBtnSaveEnabled()) {
						vOkAction = "DEL";
					} else {
						vOkAction = "OK";
					}
				} else {
					vOkAction = "OK";
				}
			}
		}

		return vOkAction;
	}

	/**
	 * restituisce il separatore delle migliaia
	 * 
	 * @return il separatore delle migliaia
	 */
	public String getThousandSeparator() {
		// Falls back to "." only on exception; a missing TSep attribute gives null.
		String vTSep = ".";
		try {
			vTSep = getXmlForm().element("Service").attributeValue("TSep");
		} catch (Exception exc) {
			vTSep = ".";
		}
		return vTSep;
	}

	public String getDecimalSeparator() {
		// Falls back to "," only on exception; a missing DSep attribute gives null.
		String vDSep = ",";
		try {
			vDSep = getXmlForm().element("Service").attributeValue("DSep");
		} catch (Exception exc) {
			vDSep = ",";
		}
		return vDSep;
	}

	public CfWebEngineResponse gesDomCfgNewWindow(String aCodDom, String aRowIndex, Hashtable aListaRisposte) {
		CfWebEngineResponse vResponse = new CfWebEngineResponse();
		if (aCodDom == null) {
			vResponse.setErrorClose(LangManager.getMsgDef("MSG.0515", "Codice domanda non valido!"), iLanguage);
		} else {
			String vCurrSectionCode = null;
			try {
				// The current-section key is removed from the answer map so it is not treated as
				// an answer.
				vCurrSectionCode = (String) aListaRisposte.remove("_WTX_CURR_SEC_CODE_");
			} catch (Exception exc) {
				XmlUtility.error(exc);
				vCurrSectionCode = null;
			}
			Element vDomCfg = iForm.getQstCfg(vCurrSectionCode, aCodDom);
			if (vDomCfg == null) {
				vResponse.setErrorClose(
						LangManager.getMsgDef("MSG.0516", "Il codice %0 non identifica nessuna domanda", aCodDom),
						iLanguage);
				return vResponse;
			}
			List vListaDomande = vDomCfg.elements("Oggetto");
			// esistono piu' domande solo se ii domanda e' una matrice
			Element vDomMaster = (Element) vListaDomande.get(0);
			String vNewSectionCode = "TMP_" + vDomMaster.attributeValue("Codice");
			Element vNewSection = iForm.addTempSection("TA", "CFS", vNewSectionCode,
					vDomMaster.attributeValue("Testo", ""));
			// Ho appena aggiunto al form un elemento temporale e quindi
			// devo cancellare i messaggi temporali
			iForm.clearAllMsgT();
			// imposto la proprieta della sezione
			Element vProp = vNewSection.addElement("Proprieta");
			vProp.addAttribute("VI", "1");
			String vParPres = vDomMaster.element("Proprieta").attributeValue("TACFDL", "");

			// scrivo le eventuali info di servizio
			Element vWebOption = getWebOptionElement();
			// abilito il separatore decimale
			vWebOption.addAttribute("DecimalSeparator", iDecimalSeparator);
			setExtraInfo(vWebOption);
			vWebOption.addAttribute("UnloadChecked", "false");
			for (int i = 0; i < vListaDomande.size(); i++) {
				Element vNewElem = (Element) ((Element) vListaDomande.get(i)).clone();

				// tolgo la domanda se i < 1 e aDomCfg.Matrice = S (tolgo sempre la master)
				if (i == 0 && StringUtility.isNotEmpty(vParPres) && vParPres.charAt(0) == 'S') {
				} else {
					// imposto le proprieta a tutte le domande
					vNewElem.element("Proprieta").addAttribute("TACFDD", "01");
					vNewElem.element("Proprieta").addAttribute("TACFDA", "");
					// The TMP_ prefix on Codice and CodiceL keeps the copied questions apart from
					// the originals still in the form.
					vNewElem.addAttribute("Codice", "TMP_" + vNewElem.attributeValue("Codice"));
					vNewElem.addAttribute("CodiceL", "TMP_" + vNewElem.attributeValue("CodiceL"));
					// creo una nuova riga
					if (StringUtility.isEmptyString(aRowIndex) || StringUtility.equals("newRow", aRowIndex)) {
						if (vNewElem.element("Risposte") != null)
							vNewElem.remove(vNewElem.element("Risposte"));
					} else {
						int vRowIndex = 0;
						try {
							// The last character of aRowIndex is dropped before parsing, so "3x"
							// selects row 3; any parse or structure failure is swallowed and
							// leaves all answers in place.
							String vStrRowIndex = aRowIndex.substring(0, aRowIndex.length() - 1);
							vRowIndex = Integer.parseInt(vStrRowIndex);
							List vListaRisposte = vNewElem.element("Risposte").elements("Risposta");
							// Keeps only the answer row whose 1-based position equals vRowIndex,
							// removing the others from last to first so earlier indexes stay valid
							// while the list shrinks.
							for (int j = vListaRisposte.size() - 1; j >= 0; j--) {
								if (j + 1 != vRowIndex)
									vNewElem.element("Risposte").remove((Element) vListaRisposte.get(j));
							}
						} catch (Exception e) {
						}
					}
					vNewSection.add(vNewElem);
				}
			}
			iForm.setCurrSectionCode(vNewSectionCode);
			// salvo il codice della sezione di base
			iBaseSectionCode = vCurrSectionCode;
			iForm.setWebOptButtonType("GesDomCfgNewWindow");
			// ora reinetro la sezione
			// rendo invisibile l' albero in quanto modifico la struttura del form
			boolean vIsNavioTreeVisible = iForm.isNavioTreeVisible();
			// rendo invisibile l' albero
			if (vIsNavioTreeVisible)
				iForm.setNavioTreeVisible(false);

			vResponse.setSectionViewState(getXmlAsString());
			// reimposto l' albero
			if (vIsNavioTreeVisible)
				iForm.setNavioTreeVisible(true);

			// The current section and button type are restored and the temporary section removed
			// right after serialization, so the form is left as it was before the call.
			iForm.setCurrSectionCode(vCurrSectionCode);
			if (XmlUtility.isLogRuntimeEnabled())
				XmlUtility.out("CfWebRuntime.gestioneDomCfgNewWindow \n  sezione temporanea  = \n",
						vResponse.getXMLAsString() + "\n ------- fine sez temp ---------");

			// cancello la sezione temporanea
			iForm.removeTempSection(vNewSectionCode);
			// UnloadChecked is forced to false only for the serialized temporary view, then reset
			// to the configured value.
			vWebOption.addAttribute("UnloadChecked", getEIUnloadChechedEnabled());
			iForm.setWebOptButtonType("");
		}
		return vResponse;
	}

	protected void setIsNewCfg(boolean b) {
		iIsNewCfg_ = b;
	}

	public boolean isNewCfg() {
		return iIsNewCfg_;
	}

	public CfWebEngineResponse goToSection(HttpServletRequest aRequest, Hashtable aListaRisposte, String aCodeSecToGo,
			String aDirection) {
		if (XmlUtility.isLogRuntimeEnabled())
			XmlUtility.out("CfWebRuntime.goToSection", aCodeSecToGo);
		boolean vForward = StringUtility.equals(aDirection, "forward");
		CfWebEngineResponse vResponse = goTo(aListaRisposte, aCodeSecToGo, vForward);
		return vResponse;
	}

	public CfWebEngineResponse forwardNoRule(Hashtable aListaRisposte) {
		return forward(aListaRisposte, true, false);
	}

	public CfWebEngineResponse forward(HttpServletRequest aRequest, Hashtable aListaRisposte) {
		return forward(aListaRisposte, false, false);
	}

	/**
	 * aSkipAllRule turns off every rule run; exceptions from post and pre rules are ignored so
	 * that navigation goes on.
	 */
	private CfWebEngineResponse forward(Hashtable aListaRisposte, boolean aSkipAllRule, boolean aReturnElement) {
		Element vWebOption = null;
		Chronograph.printPartialTime(" --- forward -- ");
		if (XmlUtility.isLogRuntimeEnabled()) {
			XmlUtility.out("CfWebRuntime.forward");
			vWebOption = getWebOptionElement();
			vWebOption.addAttribute("QueueCode",
					"ConnectionKey=" + SessionManager.getInstance().getTransaction().getClientSessionID()
							+ "-  sessionKey=" + SessionManager.getInstance().getTransaction().getServerSessionID());

		}
		String vCurrSectionCode = (String) aListaRisposte.get("_WTX_CURR_SEC_CODE_");

		// aggiorno la sezione corrente
		if (XmlUtility.isLogRuntimeEnabled())
			XmlUtility.out("\n forward Form prima aggiornamento sezione= " + vCurrSectionCode + " XML FORM \n"
					+ getXmlAsString());
		CfWebEngineResponse vResponse = null;
		Element vCurrSection = iForm.getXmlSection(vCurrSectionCode);
		CfWebSection vWebSec = new CfWebSection(vCurrSection, iCom);
		// disabilito l'esecuzione delle regole se webup1
		if (iIsRulesRunning && !aSkipAllRule && (WEBUP1_SITE_ENVIRONMENT == null))
		{
			// eseguo le regole delle domande
			execAllQstRules(vCurrSection);
			// aggiorno i valori dinamici
			try {
				getDynamicValue(vCurrSection);
			} catch (Exception exc) {
				if (XmlUtility.isLogRuntimeEnabled())
					XmlUtility.error(exc);
			}

			// controllo se ci sono messaggi e se sono di tipo terminale mando la sezione al
			// server
			String vXPath = "//Messaggi/Messaggio[@Tipo='Terminale' or @Livello>=90]";

			// A terminal message anywhere in the form stops the move forward and sends back the
			// current section unchanged.
			Element vErrorMsg = (Element) getXmlForm().selectSingleNode(vXPath);
			if (vErrorMsg != null) // ci sono i messagi terminali
			{
				CfWebEngineResponse vErrResponse = new CfWebEngineResponse();
				vErrResponse.setSectionViewState(vCurrSection);
				return vErrResponse;
			}
			// Terminal messages in the section itself are copied to the form-level Messaggi and
			// removed from the section.
			vErrorMsg = (Element) vCurrSection.selectSingleNode(vXPath);
			if (vErrorMsg != null) // ci sono i messaggi
			{
				List vMesgList = vCurrSection.selectNodes("Messaggi/Messaggio");
				Element vMessaggi = getXmlForm().element("Messaggi");
				if (vMessaggi == null) {
					vMessaggi = getXmlForm().addElement("Messaggi");
				}
				Iterator iter = vMesgList.iterator();
				Element vMsg = null;
				while (iter.hasNext()) {
					vMsg = (Element) iter.next();
					vMessaggi.add((Element) vMsg.clone());
				}
				vCurrSection.element("Messaggi").detach();
			}
		}
		// L' elemento messaggi deve essere messo a vuoto altrimenti poi devo fare un
		// controllo piu' lungo
		// per capire se sono stati acnche aggiunti messaggi dopo l' esecuzione delle
		// regole
		// Messaggi/Msg[@Tipo='T'] = variabile di lavoro per dichiarare un messaggio
		// terminale
		// Messaggi/Msg[ number(@Livello) >= 90 ] = anche i messaggi con livello >= 90
		// sono messaggi terminali
		iForm.clearAllMsgT();

		// inserisco la sezione in stack
		if (!"1".equals(vCurrSection.attributeValue("IsTempSection", ""))) { // non inserisco la sezione se è temporanea
			if (XmlUtility.isLogRuntimeEnabled())
				XmlUtility.out("CfWebRuntime.forward - aggiunta sezione allo stack " + vCurrSectionCode);

			// A clone is pushed, so later changes to the form do not alter the saved state.
			iWebStack.push(iForm.cloneCfWebForm(vCurrSectionCode));
		}
		Chronograph.printPartialTime("pulitura messaggi e inserimento in stack");
		if (iIsRulesRunning && !aSkipAllRule) {
			try {
				execSectionPostRules(vCurrSection);
			}
			catch (Exception vRpg) {
			}
		}
		if (XmlUtility.isLogRuntimeEnabled())
			Chronograph.printPartialTime("Execute post rule");

		// controllo se ci sono messaggi terminali
		vResponse = checkTermMsg(vCurrSectionCode, aReturnElement);
		// A null response from checkTermMsg means there are no terminal messages after the post
		// rules, so it is safe to advance.
		if (vResponse == null) {
			// imposto la sezione come compilata, in quanto tutte le risposte sono corrette
			vWebSec.setCompiled("1");

			// --------------------------------------
			// CONTROLLO SE STO EDITANDO L' ULTIMA SEZIONE
			// --------------------------------------
			if (XmlUtility.isLogRuntimeEnabled())
				Chronograph.printPartialTime("Execute pre rules");
			Element vSection = iForm.getXmlNextSection(vCurrSection);

			getXmlForm();
			getWebOptionElement();
			// A missing next section, or the ZZZZZZ code, means the end of the form: form post
			// rules run and the summary is shown.
			if ((vSection != null)
					&& (StringUtility.equals("ZZZZZZ", vSection.attributeValue("Codice")) == false)) {
				iCfgSaved = false;
				iForm.setSaved(false);
				vResponse = getDynamicValueOrStruct(vSection);
				if (vResponse != null) {
					if (XmlUtility.isLogRuntimeEnabled())
						XmlUtility.out("errore nella definizione dei valori dinamici");
				} else {
					if (iIsRulesRunning && !aSkipAllRule) {
						try {
							execSectionPreRules(vSection);
						} catch (Exception vRpg) {
						}
					}
					// ora controllo se la sezione è visibile
					while ((vSection != null)
							&& StringUtility.isEmpty(vSection.element("Proprieta").attributeValue("VI", "")))
					{
						if (iIsRulesRunning && !aSkipAllRule) {
							try {
								execAllQstRules(vSection);
							} catch (Exception vRpg) {
							}
						}
						// sezione non visibile, vado alla successiva che deve essere
						// controllata e messa
						// come compilata
						vSection = iForm.getXmlNextSection(vSection);
						if (iIsRulesRunning && !aSkipAllRule) {
							{
								try {
									execSectionPreRules(vSection);
									// eseguo solo le regole delle domande
									execAllQstRules(vSection);
								} catch (Exception vRpg) {
								}
							}
						}
					}
					// A form waiting on the secondary stack gives its last section as the answers
					// of the next section.
					if (iSecondaryWebStack.size() > 0) {
						CfWebForm vNextForm = iSecondaryWebStack.pop();
						String vNextSectionCode = vNextForm.getLastSectionCode();
						Element vNextSec = vNextForm.getXmlSection(vNextSectionCode);
						if (vNextSec != null)
							iForm.setNextResponse(vNextSec, WEBUP1_SITE_ENVIRONMENT);
					}
					if (iIsRulesRunning && !aSkipAllRule)
						execAllQstRules(vSection);
					// If the skip loop runs past the last section vSection is null and this line
					// fails.
					vCurrSectionCode = vSection.attributeValue("SecId");
					iForm.setCurrSectionCode(vCurrSectionCode);
					// segnalo se è l'ultima sezione
					if (iForm.isLastSection(vSection))
						vSection.addAttribute("IsLastSection", "1");
					vResponse = new CfWebEngineResponse();
					vResponse.setSectionViewState(vSection);
				}
			} else {
				executeFormPostRule();
				vResponse = checkTermMsg("ZZZZZZ", aReturnElement);
				if (vResponse == null) {
					// risposta vuota
					vResponse = new CfWebEngineResponse();
				}
				iForm.isEndSummaryCurrSection(true);
				iForm.setCurrSectionCode("ZZZZZZ");
				if (vSection != null)
					vSection.addAttribute("IsLastSection", "1");
				vResponse.setRiepilogoPerLoocUp();
			}
		}
		return vResponse;
	}

}
