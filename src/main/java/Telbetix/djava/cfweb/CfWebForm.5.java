package Telbetix.djava.cfweb;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiparg30.UIG30Exception;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class CfWebForm {
	Document iXML = null;
	public String iDecimalSeparator = ".";
	private boolean iCheckMultiAssignement = false;
	private boolean iNumberInTableFormat = true;
	private int iFormType = -1;

	private boolean iAuxSecDefined = false;

	private boolean iAllowAllCharInGenericObject = false;


	@SuppressWarnings("unchecked")
	private void setQuestionResponse_Risposta(Element aQuestion,
			Element aResponse, String aSetMode) {
		boolean vSkipPostRule = false;
		String vTipoControllo = aQuestion.element("Proprieta").attributeValue(
				"TACFDM");
		boolean vNonControlloDaStruttura = "N".equals(vTipoControllo)
				|| "1".equals(vTipoControllo);
		boolean vNonControlRisposta = false;

		String vFlg = aResponse.attributeValue("Flg", "");
		// For form type 11 the TACFDM control type is ignored. The first character of Flg decides
		// it instead: '1' gives "1", and anything else, including an empty Flg, gives a single
		// space.
		if (iFormType == 11) {
			if (vFlg.length() >= 1) {
				vTipoControllo = vFlg.charAt(0) == '1' ? "1" : " ";
			} else
				vTipoControllo = " ";
		}
		boolean vAccettaAsteriscoAsterisco = "*".equals(vTipoControllo);
		@SuppressWarnings("unused")
		boolean vAccettaSoloInList = "I".equals(vTipoControllo);
		boolean vAccettaSoloEsistente = StringUtility.isEmpty(vTipoControllo);

		if (XmlUtility.isLogRuntimeEnabled()) {
			XmlUtility.out("domanda =" + aQuestion.asXML());
			XmlUtility.out("risposta=" + aResponse.asXML());
		}

		// The third character of Flg set to '1' marks the question to skip post rules. A Flg
		// shorter than three characters leaves SkipRule empty.
		if (vFlg.length() >= 3) {
			vSkipPostRule = vFlg.charAt(2) == '1';
		}
		// SkipRule is always rewritten here. When a question gets several responses through
		// setQuestionResponse_DomRis, the last response's Flg wins and replaces any Frz value set
		// there.
		aQuestion.addAttribute("SkipRule", vSkipPostRule ? "1" : "");

		Element vRisposteDomanda = aQuestion.element("Risposte");
		Element vDefault = null;
		Element vPropDom = aQuestion.element("Proprieta");
		if (vPropDom == null) {
			if (XmlUtility.isLogRuntimeEnabled()) {
				XmlUtility.out("trovata domanda senza proprieta ="
						+ aQuestion.asXML());
			}
			XmlUtility.error("Trovata domanda senza proprieta ="
					+ aQuestion.asXML());
			return;
		}
		String vTipoParam = UIG30Utility.evaluateExpression(
				vPropDom.attributeValue("TACFDC", ""), null, iXML);
		String vTipo = null;
		String vParametro = null;

		if (TelbetixUtility.isVariable(vTipoParam)) {
			String[] vTP = TelbetixUtility.getTipoParametroAsVariable(vTipoParam);
			vTipo = vTP[0];
			vParametro = vTP[1];
		} else {
			// A plain type/parameter splits after two characters: "AR123" gives type "AR" and
			// parameter "123". A value shorter than two characters gives type "  " (two spaces)
			// and an empty parameter.
			vTipo = (vTipoParam != null && vTipoParam.length() >= 2) ? vTipoParam
					.substring(0, 2)
					: "  ";
			vParametro = (vTipoParam != null && vTipoParam.length() > 2) ? vTipoParam
					.substring(2)
					: "";
		}

		boolean vIsMultipla = false;
		boolean vIsDynamic = StringUtility.isNotEmpty(vPropDom.attributeValue(
				"TACFDH", ""));
		if (iCheckMultiAssignement) {
			String vStrIsMultipla = vPropDom.attributeValue("TACFDA");
			vIsMultipla = "1".equals(vStrIsMultipla);
		}
		// A default answer (Who='DEF') is always dropped once a real response arrives. Without a
		// default, single-assignment checking drops the first existing Risposta, so the new one
		// replaces it.
		if (vRisposteDomanda != null) {
			vDefault = (Element) vRisposteDomanda
					.selectSingleNode("Risposta[@Who='DEF']");
			if (vDefault != null) {
				vRisposteDomanda.remove(vDefault);
			} else {
				if (iCheckMultiAssignement && !vIsMultipla) {
					Element vRisposta = vRisposteDomanda.element("Risposta");
					if (vRisposta != null)
						vRisposteDomanda.remove(vRisposta);
				}
			}
		}

		if (vRisposteDomanda == null)
			vRisposteDomanda = (Element) aQuestion.addElement("Risposte");

		int vLength = UIG30Utility.getResponseLength(vPropDom, 0);
		int vNumDec = UIG30Utility.getResponseNumDec(vPropDom, 0);

		Element vValuesElement = (Element) aQuestion.element("Oggetto");
		Element vNewRisp = (Element) aResponse.clone();
		String vValue = vNewRisp.attributeValue("Ris");

		// A value with search characters is stored unvalidated with Src="1" when a set mode is
		// given. Without a set mode it is discarded, unless the type is "**" or empty, in which
		// case it goes on to normal validation.
		if (!TelbetixUtility.isVariable(vTipoParam)) {
			if (TelbetixUtility.hasSearchCharacter(vTipo, vParametro, vValue)) {
				if (aSetMode != null) {
					vNewRisp.addAttribute("Src", "1");
					vRisposteDomanda.add(vNewRisp);
					return;
				} else {
					if (!"**".equals(vTipo) && !StringUtility.isEmpty(vTipo))
						return;
				}
			}
		}

		String vDec = null;
		vDec = vNewRisp.attributeValue("Dec");
		String vErrorMessage = null;
		String vErrorMessageLong = null;
		String vErrorTitle = null;
		// isValidResponse returns the decoding, or throws with the error texts. On an exception
		// vDec stays null, which selects the error branch below.
		try{
			vDec = UIG30Utility.isValidResponse(SessionManager.getInstance().getTransaction().getClientSessionID(),
				vTipo, vParametro, vValue, vDec, vLength, vNumDec,
				vTipoControllo, vValuesElement,
				vIsDynamic, aQuestion.attributeValue("Testo"));
		} catch(UIG30Exception e){
			vDec = null;
			vErrorMessage = e.getMessage();
			vErrorTitle = e.getTitolo();
			vErrorMessageLong = e.getMsgLong();
		}

		// For numeric objects the raw code is turned into a plain number, and Dec is not set. For
		// example, 5.0 becomes "5". A failed conversion stores an empty value.
		if (vDec != null) {
			if (TelbetixUtility.isNumericObject(vTipo)) {
				String vAS400Code = vNewRisp.attributeValue("Ris");
				if (vAccettaSoloEsistente || vAccettaAsteriscoAsterisco) {
					if (StringUtility.isNotEmpty(vAS400Code)) {

						try {
							Double vNumberAsDouble = TelbetixUtility.codeToDouble(
									vAS400Code, vLength, vNumDec,
									iNumberInTableFormat);
							vValue = vNumberAsDouble.toString();
							if (StringUtility.endsWith(vValue, ".0"))
								vValue = vValue.substring(0,
										vValue.length() - 2);
						} catch (Exception exc) {
							vValue = "";
						}

						// With the "*" control, "**" or a code ending in "**" is kept as typed
						// instead of the converted number.
						if (vAccettaAsteriscoAsterisco
								&& ("**".equals(vAS400Code) || StringUtility
										.endsWith(vAS400Code, "**")))
							vValue = vAS400Code;

						vNewRisp.addAttribute("Ris", vValue);
					}
				} else {
					if (vNonControlRisposta && vValue == null)
						vNewRisp.addAttribute("Ris", "");
				}
			} else
				vNewRisp.addAttribute("Dec", vDec);

			vRisposteDomanda.add(vNewRisp);
		} else
		{
			// The invalid response is attached with an Err attribute only when the question has no
			// Oggetto element. Otherwise the response is not stored at all.
			if (vErrorMessage == null)
				vErrorMessage = "Risposta non valida!";
			if (vValuesElement == null)
			{
				vNewRisp.addAttribute("Err", vErrorMessage);
				vRisposteDomanda.add(vNewRisp);
			}
			// Nothing is added when the exception carried no long message, because addErrorMessage
			// ignores a null message.
			addErrorMessage(vErrorMessageLong, vErrorTitle);
		}

	}

	/**
	 * Each Ris child of the question/response element becomes a Risposta with Dom, Ris and Flg.
	 * Each one is then run through the same validation as a single response. A Nota child is
	 * moved, not copied, onto the question.
	 */
	@SuppressWarnings("unchecked")
	private void setQuestionResponse_DomRis(Element aQuestion,
			Element aQstResp, String aSetMode) {
		if (aQstResp == null)
			return;
		if (XmlUtility.isLogRuntimeEnabled()) {
			XmlUtility.out("cfWebForm.setQuestionResponseNew domanda "
					+ aQuestion.attributeValue("QstId") + " - "
					+ aQuestion.attributeValue("Testo") + " risposta "
					+ aQstResp.asXML());
		}
		Element vNota = aQstResp.element("Nota");
		if (vNota != null) {
			aQuestion.add((Element) vNota.detach());
		}

		String vQstForz = aQstResp.attributeValue("Frz", "");
		aQuestion.addAttribute("SkipRule", vQstForz);
		List vRespList2 = aQstResp.elements("Ris");
		for (int i = 0; i < vRespList2.size(); i++) {
			Element vResp = (Element) vRespList2.get(i);
			Element vRisposta = UIXmlUtilities
					.buildElementFromString("<Risposta/>");
			vRisposta.addAttribute("Dom", aQstResp.attributeValue("Code"));
			vRisposta.addAttribute("Ris", vResp.attributeValue("Code"));
			vRisposta.addAttribute("Flg", vResp.attributeValue("Flg", ""));
			setQuestionResponse_Risposta(aQuestion, vRisposta, aSetMode);
		}
	}

	/**
	 * Each Ris child is written straight into Risposte without validation. Numeric codes are
	 * converted to plain numbers, and other codes get a decoded Dec.
	 */
	@SuppressWarnings("unchecked")
	private void setQuestionResponse_DomRis_OLD(Element aQuestion,
			Element aQstResp) {
		if (aQstResp == null)
			return;
		if (XmlUtility.isLogRuntimeEnabled()) {
			XmlUtility.out("cfWebForm.setQuestionResponseNew domanda "
					+ aQuestion.attributeValue("QstId") + " - "
					+ aQuestion.attributeValue("Testo") + " risposta "
					+ aQstResp.asXML());
		}
		Element vNota = aQstResp.element("Nota");
		if (vNota != null) {
			aQuestion.add((Element) vNota.detach());
		}

		String vQstForz = aQstResp.attributeValue("Frz", "");
		aQuestion.addAttribute("SkipRule", vQstForz);
		List vRespList = aQstResp.elements("Ris");
		if (!vRespList.isEmpty()) {
			Element vRisposteDomanda = aQuestion.element("Risposte");

			Element vPropDom = aQuestion.element("Proprieta");
			String vTipoParam = vPropDom.attributeValue("TACFDC");
			String vTipo = "**";
			if (vTipoParam != null && vTipoParam.length() >= 2)
				vTipo = vTipoParam.substring(0, 2);

			// The default answer is looked up and removed only once, before the first response is
			// added.
			Node vDefault;
			boolean vDefaultRemovedOrMissing = false;
			for (int i = 0; i < vRespList.size(); i++) {
				Element vResponse = (Element) vRespList.get(i);
				if (vRisposteDomanda == null)
					vRisposteDomanda = (Element) aQuestion
							.addElement("Risposte");
				else
					if (!vDefaultRemovedOrMissing) {
						vDefault = (Node) vRisposteDomanda
								.selectSingleNode("Risposta[@Who='DEF']");
						vDefaultRemovedOrMissing = true;
					if (vDefault != null)
						vRisposteDomanda.remove(vDefault);
				}

				String vFlg = vResponse.attributeValue("Flg", "");
				if (TelbetixUtility.isNumericObject(vTipo)) {
					Element vNumRisp = vRisposteDomanda.addElement("Risposta");
					String vAS400Code = vResponse.attributeValue("Code", "");
					int vLength = UIG30Utility.getResponseLength(vPropDom, 0);
					int vNumDec = UIG30Utility.getResponseNumDec(vPropDom, 0);
					String vValue = null;
					if (StringUtility.isNotEmpty(vAS400Code)) {
						try {
							Double vNumberAsDouble = TelbetixUtility.codeToDouble(
									vAS400Code, vLength, vNumDec,
									iNumberInTableFormat);
							vValue = vNumberAsDouble.toString();
							if (StringUtility.endsWith(vValue, ".0"))
								vValue = vValue.substring(0, vValue.length() - 2);
						} catch (Exception exc) {
							vValue = "";
						}
						vNumRisp.addAttribute("Ris", vValue);
						vNumRisp.addAttribute("Flg", vFlg);
					} else
						vNumRisp.addAttribute("Ris", "");

				} else {
					Element vNewRisp = vRisposteDomanda.addElement("Risposta");
					String vValue = vResponse.attributeValue("Code", "");
					// A value starting with "!" is blanked for typed objects. For "**" or empty
					// types it is blanked too, unless all characters are allowed in generic
					// objects.
					if (StringUtility.startsWith(vValue, "!")
							&& ((!iAllowAllCharInGenericObject && ("**".equals(vTipo) || "".equals(vTipo)))
							|| (!"**".equals(vTipo) && !"".equals(vTipo)))) {
						vNewRisp.addAttribute("Ris", "");
					} else {
						vNewRisp.addAttribute("Ris", vValue);
						if (StringUtility.isEmpty(vNewRisp
								.attributeValue("Dec"))) {
							String vDec = TelbetixUtility.decodeObject(
									SessionManager.getInstance().getTransaction().getClientSessionID(),
									vTipoParam, vValue);
							vNewRisp.addAttribute("Dec", vDec);
						}
						vNewRisp.addAttribute("Flg", vFlg);
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void setAllEmuDomResp(Element aFFormRoot) {
		if (XmlUtility.isLogRuntimeEnabled())
			XmlUtility.out("CfWebForm.setAllEmuDomResp( aFFormRoot=\n"
					+ aFFormRoot.asXML() + "\n)");
		List vRespSecList = aFFormRoot.selectNodes("SecList/*");
		// A single Setup child under SecList is unwrapped, so its children are read as the
		// sections.
		if (vRespSecList.size() == 1) {
			Element vElem = (Element) vRespSecList.get(0);
			if (vElem != null && StringUtility.equals(vElem.getName(), "Setup")) {
				vRespSecList = vElem.elements();
			}
		}
		for (int respsecindex = 0; respsecindex < vRespSecList.size(); respsecindex++) {
			Element vRespSec = null;
			try {
				vRespSec = (Element) vRespSecList.get(respsecindex);
			} catch (Exception ex) {
				continue;
			}
			String vRespSecCode = vRespSec.getName();
			StringBuffer vXPath = new StringBuffer();
			// Sections are matched by element name against any Oggetto Codice in the whole form.
			vXPath.append("//Oggetto[@Codice='");
			vXPath.append(vRespSecCode);
			vXPath.append("']");
			Element vSection = (Element) iXML.selectSingleNode(vXPath
					.toString());
			if (vSection != null) {
				List vRespDomList = vRespSec.elements();
				for (int vDomIndex = 0; vDomIndex < vRespDomList.size(); vDomIndex++) {
					Element vRespDom = null;
					try {
						vRespDom = (Element) vRespDomList.get(vDomIndex);
					} catch (Exception ex) {
						continue;
					}
					String vDomCode = vRespDom.getName();
					vXPath = new StringBuffer();
					vXPath.append("Oggetto[@Codice='");
					vXPath.append(vDomCode);
					vXPath.append("']");
					Element vDom = (Element) vSection.selectSingleNode(vXPath
							.toString());
					// A question code with no matching Oggetto is handled as a configuration
					// question.
					boolean vIsDomCfg = true;
					if (vDom != null) {
						vIsDomCfg = StringUtility.equals(vDom
								.attributeValue("Parametro"), "CFD_CFG");
					}
					if (!vIsDomCfg) {
						if (StringUtility.isNotEmpty(vRespDom.getText())) {
							setEMUDomResp(vDom, vRespDom.getText());
						}
					} else {
						List vSubRespList = vRespDom.elements();
						// An empty configuration element with attributes is read as one answer per
						// attribute. The attribute name is the sub-question code and its value is
						// the answer.
						if (vSubRespList.isEmpty()
								&& !vRespDom.attributes().isEmpty()) {
							vXPath = new StringBuffer();
							vXPath.append("Oggetto[@Parametro='CFD_CFG' and @Codice='");
							vXPath.append(vDomCode);
							vXPath.append("']");
							Element vDomCFG = (Element) vSection
									.selectSingleNode(vXPath.toString());
							if (vDomCFG != null) {
								for (int atrindex = 0; atrindex < vRespDom
										.attributeCount(); atrindex++) {
									Attribute vAtr = (Attribute) vRespDom
											.attribute(atrindex);
									vXPath = new StringBuffer();
									vXPath.append("Oggetto[@Codice='");
									vXPath.append(vAtr.getName());
									vXPath.append("']");
									vDom = (Element) vDomCFG
											.selectSingleNode(vXPath.toString());
									if (vDom == null) {
										XmlUtility
												.out("CfWebform.setEmuDomResp non trovata domanda sub domanda "
														+ vDomCode);
									} else {
										setEMUDomResp(vDom, vAtr.getValue());
									}
								}
							} else {
								XmlUtility
										.out("CfWebform.setEmuDomResp non trovata domanda "
												+ vDomCode);
							}
						} else {
							for (int rispindex = 0; rispindex < vSubRespList
									.size(); rispindex++) {
								Element vSubRisp = (Element) vSubRespList
										.get(rispindex);
								String vSubDomCode = vSubRisp.getName();
								// A child without attributes carries its answer as text. The
								// configuration object is found through a child Oggetto whose
								// Codice equals the question code.
								if (vSubRisp.attributeCount() == 0) {
									vXPath = new StringBuffer();
									vXPath
											.append("Oggetto[@Parametro='CFD_CFG' and Oggetto/@Codice='");
									vXPath.append(vDomCode);
									vXPath.append("']");
									Element vDomCFG = (Element) vSection
											.selectSingleNode(vXPath.toString());
									if (vDomCFG != null) {
										vXPath = new StringBuffer();
										vXPath.append("Oggetto[@Codice='");
										vXPath.append(vSubDomCode);
										vXPath.append("']");
										vDom = (Element) vDomCFG
												.selectSingleNode(vXPath
														.toString());
										setEMUDomResp(vDom, vSubRisp.getText());
									} else {
										XmlUtility
												.out("CfWebform.setEmuDomResp non trovata domanda "
														+ vDomCode);
									}
								} else
								{
									vXPath = new StringBuffer();
									vXPath.append("Oggetto[@Parametro='CFD_CFG' and @Codice='");
									vXPath.append(vDomCode);
									vXPath.append("']");
									Element vDomCFG = (Element) vSection
											.selectSingleNode(vXPath.toString());
									if (vDomCFG != null) {
										for (int atrindex = 0; atrindex < vSubRisp
												.attributeCount(); atrindex++) {
											Attribute vAtr = (Attribute) vSubRisp
													.attribute(atrindex);
											vXPath = new StringBuffer();
											vXPath.append("Oggetto[@Codice='");
											vXPath.append(vAtr.getName());
											vXPath.append("']");
											vDom = (Element) vDomCFG
													.selectSingleNode(vXPath
															.toString());
											setEMUDomResp(vDom, vAtr.getValue());
										}
									} else {
										XmlUtility
												.out("CfWebform.setEmuDomResp non trovata domanda "
														+ vDomCode);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Appends a new Risposta to the question; existing answers are kept. Flg and Cfg are always
	 * empty.
	 */
	private void setEMUDomResp(Element aDom, String aValue) {
		Element vRis = aDom.element("Risposte");
		if (vRis == null)
			vRis = aDom.addElement("Risposte");
		vRis = vRis.addElement("Risposta");
		vRis.addAttribute("Dom", aDom.attributeValue("Codice"));
		if (aValue == null)
			aValue = "";
		vRis.addAttribute("Ris", aValue);

		Element vProp = (Element) aDom.element("Proprieta");
		if (vProp == null)
			XmlUtility.out("trovata domanda con proprieta nulla:"
					+ aDom.asXML());
		String vTipoParam = vProp.attributeValue("TACFDC");
		String vTipo = "**";
		if (vTipoParam != null && vTipoParam.length() >= 2)
			vTipo = vTipoParam.substring(0, 2);
		if (TelbetixUtility.isNumericObject(vTipo)) {
			if (StringUtility.isNotEmpty(aValue)) {
				String vValue = null;
				int vLength = UIG30Utility.getResponseLength(vProp, 0);
				int vNumDec = UIG30Utility.getResponseNumDec(vProp, 0);
				try {
					Double vNumberAsDouble = TelbetixUtility.codeToDouble(aValue,
							vLength, vNumDec, iNumberInTableFormat);
					vValue = vNumberAsDouble.toString();
					if (StringUtility.endsWith(vValue, ".0"))
						vValue = vValue.substring(0, vValue.length() - 2);
				} catch (Exception exc) {
					vValue = "";
				}

				// Numbers are shown with the form's decimal separator: 3.5 becomes "3,5" when
				// iDecimalSeparator is ",".
				vValue = StringUtility.replace(vValue, ".", iDecimalSeparator);
				vRis.addAttribute("Ris", vValue);
			}
		} else if (TelbetixUtility.isGraphicObject(vTipoParam)
				|| TelbetixUtility.isGenericObject(vTipoParam))
		{
			if(TelbetixUtility.isColorGraphicObject(vTipoParam))
				vRis.addAttribute("Ris", TelbetixFormatUtility.codeColorNewFromOld(aValue));
		}
		else
			vRis.addAttribute("Dec", TelbetixUtility.decodeObject(SessionManager.getInstance().getTransaction().getClientSessionID(),
					vTipoParam, aValue));
		vRis.addAttribute("Flg", "");
		vRis.addAttribute("Cfg", "");
	}

	/**
	 * Marks every stored answer in the form as checked. Any exception is swallowed, so a form
	 * without a document is left unchanged.
	 */
	@SuppressWarnings("unchecked")
	public void setChecked() {
		try {
			List vRespList = iXML.selectNodes("//Risposte/Risposta");
			for (int i = 0; i < vRespList.size(); i++) {
				Element vResp = (Element) vRespList.get(i);
				vResp.addAttribute("Checked", "1");
			}
		} catch (Exception e) {
		}
	}

	public int getFormType() {
		return iFormType;
	}

	public boolean isAuxSectionDefined() {
		return iAuxSecDefined;
	}

	/**
	 * Messages are detached from aMessaggi, so they are moved into this form, not copied. A
	 * Messaggi element is created on first use.
	 */
	public void addMessages(Element aMessaggi) {
		if (iXML != null && aMessaggi != null) {
			Element vMsgList = iXML.getRootElement().element("Messaggi");
			if (vMsgList == null)
				vMsgList = iXML.getRootElement().addElement("Messaggi");

			@SuppressWarnings("unchecked")
			List vNewMsgList = aMessaggi.elements("Messaggio");
			for (int i = 0; i < vNewMsgList.size(); i++) {
				Element vNewMsg = (Element) vNewMsgList.get(i);
				vMsgList.add((Element) vNewMsg.detach());
			}
		}

	}

	/**
	 * The text is "title: message", so a null title shows as "null: ...". Level 30 is fixed for
	 * every message added here. A null message or a form without a document adds nothing.
	 */
	public void addErrorMessage(String aMessage, String aTitle) {
		if (iXML != null && aMessage != null) {
			Element vMsgList = iXML.getRootElement().element("Messaggi");
			if (vMsgList == null)
				vMsgList = iXML.getRootElement().addElement("Messaggi");
			Element vMsg = vMsgList.addElement("Messaggio");
			vMsg.addAttribute("Testo", aTitle + ": " + aMessage);
			vMsg.addAttribute("Livello", "30");
		}
	}

	/**
	 * Returns null when there is no document or the attribute is missing.
	 */
	public String getCurrSectionCode() {
		String vCurrSection = null;
		try {
			vCurrSection = iXML.getRootElement()
					.attributeValue("CurrSection");
		} catch (Exception ex) {
			vCurrSection = null;
		}
		return vCurrSection;
	}

	/**
	 * A null code is stored as an empty CurrSection. Failures, such as a missing document, are
	 * ignored.
	 */
	public void setCurrSectionCode(String aCode) {
		if (aCode == null)
			aCode = "";
		try {
			iXML.getRootElement().addAttribute("CurrSection", aCode);
		} catch (Exception e) {
		}
	}

}
