package Telbetix.djava.cfwebexec;

import Telbetix.djava.cfweb.CfWebComunication;
import Telbetix.djava.cfweb.CfWebForm;
import Telbetix.djava.cfweb.CfWebRule;
import Telbetix.djava.cfweb.CfWebRules;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidoc.rulesbuild.RuleParser;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionObject;
import Telbetix.smeui.uiparg30.test.G30TestUtility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.util.List;
import java.util.Vector;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class CfWebRuntime {

	public static boolean DEBUG_LOOC_UP = LogManager.isDebugMode();

	protected CfWebForm iForm = null; // interfaccia utente java
	protected CfWebComunication iCom = null; // interfaccia nativo

	protected String iLanguage = null;
	protected boolean iAuthorized = false; // stato di autorizzazione

	private boolean iIsRulesRunning = true;
	// Interfaccia al compilatore delle regole

	CfWebRules iRules = null;
	private int iXmlRespTypeOutput = -1;

	public RuleParser iRuleParser = null;

	/**
	 * Returns -1 when no pre rule ran. Otherwise it returns the engine result, or 0 for an
	 * interpreted rule. In a CFD_CFG group, the last element that ran sets the result.
	 */
	private int execQstPreRules(Element vDomanda) {
		int vActionResult = -1;

		CfWebRule vRule = null;

		String vParamOgg = vDomanda.attributeValue("Parametro");

		if (StringUtility.equalsIgnoreCase(vParamOgg, "CFD_CFG")) {
			List vSubDomList = vDomanda.elements("Oggetto");
			for (int j = 0; j < vSubDomList.size(); j++) {
				Element vDomCfg = (Element) vSubDomList.get(j);

				// se l'elemento ha l'attributo SkipRule=1 (per correzione opzioni mass-question)
				// non fare nulla
				if (skipRulesExecution(vDomCfg, RULETYPE.PRE))
					continue;
				// SkipRule=1 is checked separately from the VI property. Either one alone skips
				// the element.
				if (StringUtility.equals(vDomCfg.attributeValue("SkipRule"), "1"))
					continue;

				if (isCompiledRules()) {
					vActionResult = execCompiledRule(4, 1, vDomCfg);
				} else {
					// Exceptions from interpreted pre rules are swallowed, so one failing rule
					// does not stop the rest of the group. Unlike the other methods, iRules is not
					// null-checked here; a null iRules ends up in this same catch.
					try {
						vRule = iRules.getPreRule(vDomCfg);
						if (vRule != null) {
							vActionResult = 0;
							execRules(vDomCfg, vRule, "RUL_PRE", "D");
						}
					} catch (Exception exc) {
					}
				}
			}
		} else {
			// normale domanda, puo' essere una ripetuta: aggiorno prima le ripetizioni
			aggiornaRipetizioniXMLForm(vDomanda);
			if (!StringUtility.equals(vDomanda.attributeValue("SkipRule"), "1")
					&& !skipRulesExecution(vDomanda, RULETYPE.PRE)) {
				if (isCompiledRules()) {
					vActionResult = execCompiledRule(3, 1, vDomanda);
				} else {
					try {
						vRule = iRules.getPreRule(vDomanda);
						if (vRule != null) {
							vActionResult = 0;
							execRules(vDomanda, vRule, "RUL_PRE", "D");
						}
					} catch (Exception exc) {
					}
				}
			}
		}

		return vActionResult;
	}

	// esegue tutte le regole di post-risposta della sezione passata
	private void execSectionPostRules(Element aSection) {

		if (!iIsRulesRunning)
			return;

		if (skipRulesExecution(aSection, RULETYPE.POS))
			return;

		if (isCompiledRules()) {
			execCompiledRule(2, 2, aSection);
		} else {
			if (iRules != null) {
				CfWebRule vRule = iRules.getPosRule(aSection);

				if (vRule != null) {
					execRules(aSection, vRule, "RUL_POS", "S");
				}
			}

		}

	}

	protected void execSectionPreRules(Element aSection) {
		if (!iIsRulesRunning)
			return;

		if (skipRulesExecution(aSection, RULETYPE.PRE))
			return;

		if (isCompiledRules()) {
			execCompiledRule(2, 1, aSection);
		} else {
			if (iRules != null) {
				CfWebRule vRule = iRules.getPreRule(aSection);
				if (vRule != null) {
					execRules(aSection, vRule, "RUL_PRE", "S");
				}
			}

		}
	}

	/**
	 * Question post rules run before the section post rule, so the section rule sees the answers
	 * already adjusted by its questions.
	 */
	private void execSecAndQstPostRules(Element aSection) {
		if (!iIsRulesRunning)
			return;

		if (skipRulesExecution(aSection, RULETYPE.ALL))
			return;

		execAllQstPostRules(aSection);
		// abbiamo eseguito le post-risposta delle domande,
		// resta da eseguire quella della sezione
		if (isCompiledRules()) {
			execCompiledRule(2, 2, aSection);
		} else {
			if (iRules != null) {
				CfWebRule vRule = iRules.getPosRule(aSection);

				if (vRule != null) {
					execRules(aSection, vRule, "RUL_POS", "S");
				}
			}

		}
	}

	enum RULETYPE {
		PRE, POS, ALL;
	};

	/**
	 * @brief controlla se, in base all'attributo VI della proprieta', la sezione o
	 *        domanda passata ha un regola che dovrebbe essere saltata
	 * @param aSectionOrQuestion
	 * @param aRuleType          RULETYPE.PRE, RULETYPE.POS o RULETYPE.ALL (pre,
	 *                           post o entrambe)
	 * @return
	 */
	private boolean skipRulesExecution(Element aSectionOrQuestion, RULETYPE aRuleType) {
		// A missing Proprieta/@VI makes the cast or getValue fail. The exception is caught and
		// treated as "do not skip".
		try {
			// prendo l'attributo VI della proprieta
			String vValue = ((Attribute) aSectionOrQuestion.selectSingleNode("Proprieta/@VI")).getValue();

			if ("NORULE".equalsIgnoreCase(vValue))
				return true;
			else if ((aRuleType == RULETYPE.PRE) && "NOPRERULE".equalsIgnoreCase(vValue))
				return true;
			else if ((aRuleType == RULETYPE.POS) && "NORULEPOS".equalsIgnoreCase(vValue))
				return true;
		} catch (Exception exc) {
			return false;
		}

		return false;
	}

	// esegue tutte le regole di post-risposta delle domande della
	// sezione passata
	private void execAllQstPostRules(Element aSection) {
		if (!iIsRulesRunning || (aSection == null))
			return;

		CfWebRule vRule = null;
		List vDomList = aSection.elements("Oggetto");
		for (int i = 0; i < vDomList.size(); i++) {

			Element vDomanda = (Element) vDomList.get(i);

			execQstPostRules(vDomanda);
		}
	}

	/**
	 * Same return rule as the pre-rule method: -1 when nothing ran. Unlike the pre-rule path, a
	 * CFD_CFG check here is case-sensitive.
	 */
	private int execQstPostRules(Element vDomanda) {

		int vActionResult = -1;

		if (!iIsRulesRunning || (vDomanda == null))
			return vActionResult;

		CfWebRule vRule = null;

		String vParamOgg = vDomanda.attributeValue("Parametro");

		if (StringUtility.equals(vParamOgg, "CFD_CFG")) {
			List vSubDomList = vDomanda.elements("Oggetto");
			for (int j = 0; j < vSubDomList.size(); j++) {
				Element vDomCfg = (Element) vSubDomList.get(j);

				// se l'elemento ha l'attributo SkipRule=1 (per correzione opzioni mass-question)
				// non fare nulla
				if (skipRulesExecution(vDomCfg, RULETYPE.POS))
					continue;
				if (StringUtility.equals(vDomCfg.attributeValue("SkipRule"), "1"))
					continue;

				if (isCompiledRules()) {
					vActionResult = execCompiledRule(4, 2, vDomCfg);
				} else {
					if (iRules != null) {
						vRule = iRules.getPosRule(vDomCfg);
						if (vRule != null) {
							vActionResult = 0;
							execRules(vDomCfg, vRule, "RUL_POS", "D");

						}
					}

				}
			}
		} else {
			// normale domanda, puo' essere una ripetuta: aggiorno prima le ripetizioni
			aggiornaRipetizioniXMLForm(vDomanda);
			// se la domanda ha l'attributo SkipRule=1 (per correzione
			// delle oggetto condizioni) non fare nulla
			if (StringUtility.equals(vDomanda.attributeValue("SkipRule"), "1"))
				return vActionResult;
			if (skipRulesExecution(vDomanda, RULETYPE.POS))
				return vActionResult;

			if (isCompiledRules()) {
				vActionResult = execCompiledRule(3, 2, vDomanda);
			} else {
				if (iRules != null) {
					vRule = iRules.getPosRule(vDomanda);
					if (vRule != null) {
						vActionResult = 0;
						execRules(vDomanda, vRule, "RUL_POS", "D");
					}
				}
			}
		}

		return vActionResult;

	}

	// esegue tutte le regole della sezione passata
	public int execAllQstRules(Element aXmlSec) {

		int vActionResult = -1;

		if (aXmlSec == null || !iIsRulesRunning)
			return vActionResult;

		CfWebRule vRule = null;

		List vDomList = aXmlSec.elements("Oggetto");
		for (int i = 0; i < vDomList.size(); i++) {

			Element vDomanda = (Element) vDomList.get(i);
			String vParamOgg = vDomanda.attributeValue("Parametro");

			if (StringUtility.equals(vParamOgg, "CFD_CFG")) {
				List vSubDomList = vDomanda.elements("Oggetto");
				for (int j = 0; j < vSubDomList.size(); j++) {
					Element vDomCfg = (Element) vSubDomList.get(j);

					// se l'elemento ha l'attributo SkipRule=1 (per correzione opzioni mass-question)
					// non fare nulla
					if (skipRulesExecution(vDomCfg, RULETYPE.ALL))
						continue;
					if (StringUtility.equals(vDomCfg.attributeValue("SkipRule"), "1"))
						continue;

					if (isCompiledRules()) {

						// -1 from the compiled engine means no rule exists. The domain is
						// re-sorted only after a pre rule really ran, and before the post rule, so
						// the post rule sees values filtered for the current conditions.
						int vRes = execCompiledRule(4, 1, vDomCfg);
						if (vRes != -1) {
							vActionResult = vRes;
							iRuleParser.sortValoriDomandaVerificaRisposta(vDomCfg, null, "SORT-VALID", 2);
						}

						vRes = execCompiledRule(4, 2, vDomCfg);
						if (vRes != -1) {
							vActionResult = vRes;
						}

					} else {
						if (iRules != null) {
							vRule = iRules.getPreRule(vDomCfg);

							if (vRule != null) {
								vActionResult = 0;
								execRules(vDomCfg, vRule, "RUL_PRE", "D");

								// ripulisco valori dominio e domande dinamiche non
								// pertinenti con condiz. attuali
								iRuleParser.sortValoriDomandaVerificaRisposta(vDomCfg, null, "SORT-VALID", 2);

							} // fine if(vRule != null)
							vRule = iRules.getPosRule(vDomCfg);
							if (vRule != null) {
								vActionResult = 0;
								execRules(vDomCfg, vRule, "RUL_POS", "D");
							} // fine if(vRule != null)

						}
					}
				}
			} else {
				// normale domanda, puo' essere una ripetuta: aggiorno prima le ripetizioni
				boolean vFormStructureUpdated = aggiornaRipetizioniXMLForm(vDomanda);

				// se la domanda ha l'attributo SkipRule=1 (per correzione
				// delle oggetto condizioni) non eseguire regole
				if (!StringUtility.equals(vDomanda.attributeValue("SkipRule"), "1")
						&& !skipRulesExecution(vDomanda, RULETYPE.ALL)) {

					if (isCompiledRules()) {
						int vRes = execCompiledRule(3, 1, vDomanda);
						if (vRes != -1) {
							vActionResult = vRes;
							iRuleParser.sortValoriDomandaVerificaRisposta(vDomanda, null, "SORT-VALID", 2);
						}

						vRes = execCompiledRule(3, 2, vDomanda);
						if (vRes != -1) {
							vActionResult = vRes;
						}

					} else {
						if (iRules != null) {
							vRule = iRules.getPreRule(vDomanda);
							if (vRule != null) {
								vActionResult = 0;
								execRules(vDomanda, vRule, "RUL_PRE", "D");

								// ripulisco valori dominio e domande dinamiche non
								// pertinenti con condiz. attuali
								iRuleParser.sortValoriDomandaVerificaRisposta(vDomanda, null, "SORT-VALID", 2);
							}

							vRule = iRules.getPosRule(vDomanda);
							if (vRule != null) {
								vActionResult = 0;
								execRules(vDomanda, vRule, "RUL_POS", "D");
							}
						}
					}
				}

				// A question whose repetitions changed the form structure reports at least 0, so
				// the caller sees a change even when no rule ran.
				if (vFormStructureUpdated && vActionResult < 0) {
					vActionResult = 0;
				}
			}
		}

		return vActionResult;
	}

	public boolean executeQuestionPostRules(UIQuestionObject aQuestion) {

		Element vXmlQst = aQuestion.getXmlQuestion();
		// Aggiorniamo la struttura delle risposte
		boolean vAggiornaForm = aggiornaRipetizioniXMLForm(vXmlQst);
		if (!iIsRulesRunning || skipRulesExecution(vXmlQst, RULETYPE.POS))
			return vAggiornaForm;

		// getRule is used only to learn whether a post rule exists. The form is reported as
		// updated whenever one exists, whatever the rule actually changed.
		CfWebRule vRule = getRule(3, 2, vXmlQst);
		if (vRule != null) {
			if (isCompiledRules()) {
				execCompiledRule(3, 2, vXmlQst);
			} else
				iRuleParser.executeRulesNew(this, vXmlQst, vRule, "RUL_POS", "D");

			vAggiornaForm = true;
		}

		return vAggiornaForm;
	}

	// effettua l'aggiornamento delle ripetute
	private boolean aggiornaRipetizioniXMLForm(Element aDomanda) {

		if (aDomanda == null) {
			return false;
		}

		Element vRipDepElem = aDomanda.element("RipDepList");
		if (vRipDepElem == null)
			return false;
		List vRipDepList = vRipDepElem.elements("RipDep");
		if (vRipDepList.isEmpty()) {
			return false;
		}

		// Every RipDep re-analyses its whole section through iForm. Section codes that are not
		// found are ignored, but the method still returns true.
		for (int i = 0; i < vRipDepList.size(); i++) {
			Element vRipDep = (Element) vRipDepList.get(i);
			Element vSec = iForm.getXmlSection(vRipDep.attributeValue("SecCode"));
			if (vSec != null) {
				if (DEBUG_LOOC_UP)
					LogManager
							.log(UILoocUpRuntime.LOG_CODE,
									"aggiornaRipetizioniXMLForm - " + "sezione cod=" + vSec.attributeValue("Codice")
											+ " desc=" + vSec.attributeValue("Testo") + " id="
											+ vSec.attributeValue("SecId", ""));

				iForm.analizzaSezione(null, vSec, false, vSec.attributeValue("FormId", ""), -1, true, iRules, true,
						iSetMode);
			}
		}

		return true;
	}

	public boolean isAuthorized() {
		return iAuthorized;
	}

	/**
	 * restituisce le risposte del form in formato XML, del tipo indicato
	 * (-1 = tipo di output predefinito)
	 */
	public String getXMLRisposte(String aFu, String aK1, String aK2, String aK3, int aXmlResponseType) {
		// -1 selects the runtime's configured output type. Note that iXmlRespTypeOutput itself
		// starts at -1.
		if (aXmlResponseType == -1) {
			aXmlResponseType = iXmlRespTypeOutput;
		}
		String vResponse = iForm.getResponse(false/* aEliminaInvariati */, aXmlResponseType, MainGuiFrame.getUser());
		return vResponse;
	}

	protected boolean iIsNumberAsFixedLength = true;

	public boolean isNumberAsFixedLength() {
		return iIsNumberAsFixedLength;
	}

	private void setNumberAsFixedLength(boolean aIsNumberAsTableFormat) {
		iIsNumberAsFixedLength = aIsNumberAsTableFormat;
	}

	protected String iNumberFormat = null; // formato dei numeri da utilizzare negli
											// output

	public String getNumberFormat() {
		return iNumberFormat;
	}

	/**
	 * Returns null on success. Only a CfWebRuntimeException is turned into an error response, and
	 * the dynamic-value result is discarded.
	 */
	private CfWebEngineResponse getDynamicValueOrStruct(Element aSec) {
		CfWebEngineResponse vResult = null;
		try {
			getDynamicValue(aSec);
		} catch (CfWebRuntimeException e) {
			vResult = new CfWebEngineResponse();
			vResult.setGenericErrorState(e.getMessage(), iLanguage);
		}

		return vResult;
	}

	/**
	 * @brief Determina tutte le domande non "atomiche" della sezione per le quali va
	 *        fatto l'aggiornamento dinamico
	 * @param aSec sezione/albero da cui partire
	 * @return true se la struttura XML e' stata aggiornata, false altrimenti
	 * @throws CfWebRuntimeException
	 */
	public boolean getDynamicValue(Element aSec) throws CfWebRuntimeException {
		return getDynamicValue(aSec, null);
	}

	/**
	 * A null question code reads every dynamic question at the first level. Otherwise only the
	 * question with that Codice is read. Returns true only when some value list was replaced.
	 */
	public boolean getDynamicValue(Element aSec, String aQuestionCode) throws CfWebRuntimeException {
		boolean vXmlIsChanged = false;

		Vector vDomandeDinamiche = new Vector(0, 1); // domande per cui c'e' da leggere da nativo

		// selezione domande dinamiche (solo domande al 1° liv)
		List vListaDomande = aSec.elements("Oggetto");
		for (int i = 0; i < vListaDomande.size(); i++) {
			Element vDom = (Element) vListaDomande.get(i);
			if ("CFD_CFG".equals(vDom.attributeValue("Parametro"))) {
				// Only the first nested Oggetto of a CFD_CFG group is checked. A missing nested
				// element or a missing Proprieta child throws a NullPointerException.
				Element vSubDom = vDom.element("Oggetto");
				// guarda se c'e' qualcosa in Proprieta/@TACFDH
				if (StringUtility.isNotEmpty(vSubDom.element("Proprieta").attributeValue("TACFDH"))) {
					if (aQuestionCode == null || aQuestionCode.equals(vSubDom.attributeValue("Codice")))
						vDomandeDinamiche.addElement(vSubDom);
				}
			} else {
				if (StringUtility.isNotEmpty(vDom.element("Proprieta").attributeValue("TACFDH"))) {
					if (aQuestionCode == null || aQuestionCode.equals(vDom.attributeValue("Codice")))
						vDomandeDinamiche.addElement(vDom);
				}
			}
		}

		if (vDomandeDinamiche.size() == 0) {
			if (XmlUtility.isLogRuntimeEnabled())
				XmlUtility.out("CfWebRuntime getDynamicValue . -- Nessuna domanda dinamica -- ");
		} else {

			// The answers are built once, before any dynamic read. Every question is therefore
			// queried with the same snapshot, even after earlier questions in the loop have
			// received new values.
			String vXMLRisposte = iForm.getResponse(false/* aEliminaInvariati */, iXmlRespTypeOutput, getUserCode());
			if (XmlUtility.isLogRuntimeEnabled())
				XmlUtility.out(vXMLRisposte);
			// The response is expected to be XML. Any other text is taken as an error message from
			// the form and is reported through the exception.
			if (!vXMLRisposte.startsWith("<")) {

				if (XmlUtility.isLogRuntimeEnabled())
					XmlUtility.out("CfWebRuntime getDynamicValue . 3 - errore XML ");
				throw new CfWebRuntimeException("Errore nell'aggiornamento dinamico: restituito " + vXMLRisposte);
			}

			for (int i = 0; i < vDomandeDinamiche.size(); i++) {
				Element vQstOggCond = (Element) vDomandeDinamiche.elementAt(i);

				if ("1".equals(vQstOggCond.attributeValue("SkipOggCond"))) {
					// domanda gia' segnata da saltare
					continue;
				}
				String vParPres = vQstOggCond.element("Proprieta").attributeValue("TACFDL");

				// TACFDL is read by position: the fifth character (index 4) names the conditioning
				// object, and a blank or a string shorter than 5 means this question conditions
				// nothing. A null TACFDL makes the length call throw.
				if (vParPres.length() < 5 || vParPres.charAt(4) == ' ') {
					// nessun oggetto di condizionamento in posizione 5
					continue;
				}

				// segna da saltare le domande condizionate (posizione 6) dallo stesso
				// oggetto di condizionamento di questa domanda
				char vOggettoCondizionamento = vParPres.charAt(4);
				// The marking depends on order. A question already marked is skipped both as
				// conditioner and as conditioned, so with mutual matches the earlier one in the
				// list stays and the later one is marked.
				for (int j = 0; j < vDomandeDinamiche.size(); j++) {
					if (j == i) {
						continue;
					}
					Element vQstSoggCond = (Element) vDomandeDinamiche.elementAt(j);

					if ("1".equals(vQstSoggCond.attributeValue("SkipOggCond"))) {
						// domanda gia' segnata da saltare
						continue;
					}

					String vDomParPres = vQstSoggCond.element("Proprieta").attributeValue("TACFDL");

					// The sixth character (index 5) names the object this question is conditioned
					// by. A question is dropped from the dynamic read when it matches another
					// still-active question's conditioning character, so only the conditioning
					// question is read.
					if (vDomParPres.length() < 6 || vDomParPres.charAt(5) == ' ') {
						// nessun oggetto condizionato in posizione 6
						continue;
					}

					if (vOggettoCondizionamento == vDomParPres.charAt(5)) {
						vQstSoggCond.addAttribute("SkipOggCond", "1");
					}
				}

			}

			// scorri a rovescio per eliminare quelle che devono essere saltate
			for (int i = vDomandeDinamiche.size() - 1; i >= 0; i--) {
				Element vQst = (Element) vDomandeDinamiche.elementAt(i);
				if ("1".equals(vQst.attributeValue("SkipOggCond"))) {
					if (XmlUtility.isLogRuntimeEnabled())
						XmlUtility.out("CfWebRuntime.getDynamicValue- rimossa domanda " + vQst.attributeValue("Codice"));
					vQst.addAttribute("SkipOggCond", "");
					vDomandeDinamiche.remove(i);
				}
			}

			for (int i = 0; i < vDomandeDinamiche.size(); i++) {
				Element vQuestion = (Element) vDomandeDinamiche.elementAt(i);

				if (XmlUtility.isLogRuntimeEnabled())
					XmlUtility.out("CfWebRuntime getDynamicValue . 5 domanda = ", vQuestion.attributeValue("Tipo"), " ",
							vQuestion.attributeValue("Parametro"), " ", vQuestion.attributeValue("Codice"), " ",
							vQuestion.attributeValue("Testo"));

				// Chiediamo i dati dinamici
				String vDinValue = null;
				if (G30TestUtility.isTestModeDynamicValue()) {
					vDinValue = G30TestUtility.getXmlDynamicValue();
				} else {
					vDinValue = iCom.readDynamicValue(

							iForm.getTipo(), iForm.getParametro(), iForm.getCode(),

							// dati relativi alla domanda di cui cercare i valori
							vQuestion.attributeValue("Tipo"), vQuestion.attributeValue("Parametro"),
							vQuestion.attributeValue("Codice"),

							vXMLRisposte); // dati relativi alle risposte
				}
				// A null reply from the native side stops the whole loop with false, even when
				// earlier questions already replaced their values and the XML did change.
				if (vDinValue == null)
					return false;

				Document vDocDinValue = null;

				// esegue il parsing XML del buffer
				try {
					// A parse failure is logged and rethrown as a CfWebRuntimeException carrying a
					// localized message.
					vDocDinValue = UIXmlUtilities.parseText(vDinValue);
				} catch (Exception exc) {
					XmlUtility.error("Exception Controlled. No Dynamic Value Read.");
					XmlUtility.error(exc);
					throw new CfWebRuntimeException(
							LangManager.getMsgDef("MSG.0538", "Errore nella ricerca di valori/domande/risposte "
									+ "dinamiche: %0", exc.getMessage()));
				}

				Element vMsgList = (Element) vDocDinValue.selectSingleNode("/*/Messaggi");

				if (vMsgList != null) {
					getForm().addMessages(vMsgList);
				}

				// Messages are taken from the raw reply before liraReplace runs on it.
				XmlUtility.liraReplace(vDocDinValue);

				String vXPath = "/*/Oggetto[@Parametro='CFD_VAL']";
				Element vQstValues = (Element) vDocDinValue.selectSingleNode(vXPath);
				vXPath = "/*/Risposte";
				Element vResponses = (Element) vDocDinValue.selectSingleNode(vXPath);

				// Aggiunta dinamica di sezioni non gestita
				Element vSecList = (Element) vDocDinValue.selectSingleNode("/*/Oggetto[@Parametro='CFQ_CFS']");
				// A reply that adds sections or questions is rejected with an unchecked exception.
				// Unlike a parse error, this exception is not a CfWebRuntimeException and is not
				// turned into an error response by getDynamicValueOrStruct.
				if (vSecList != null)
					throw new RuntimeException("Aggiunta dinamica di sezione non gestita");

				// Aggiunta dinamica di domande non gestita
				Element vQstList = (Element) vDocDinValue.selectSingleNode("/*/Oggetto[@Parametro='CFQ_CFD']");
				if (vQstList != null)
					throw new RuntimeException("Aggiunta dinamica di domande non gestita");

				if (vQstValues != null) {
					// sostituisce i valori precedenti con quelli dinamici
					Element vPrevValue = (Element) vQuestion.selectSingleNode("Oggetto[@Parametro='CFD_VAL']");
					if (vPrevValue != null) {
						vQuestion.remove(vPrevValue);
					}
					addDynamicValues(vQuestion, vQstValues);
					vXmlIsChanged = true;
				}
				if (vResponses != null) {
					// aggiungi le risposte ricevute
					addDynamicResponses(vResponses, null);
				}

			}
		}
		return vXmlIsChanged;

	}

	protected String iSetMode;

}
