/*
 * Runs an optional setup step on a function input structure before it is used. doSetup reads Show,
 * Edit, Conf and Mod from the setup field and sends the structure to one of three modes. Mode A
 * opens a named G30 dialog and writes its answers back. Mode F calls another function and copies
 * its reply into the structure, and mode C asks the setup service to edit a configuration section
 * and writes the result back in a chosen format. A null result means the user abandoned setup;
 * doSetup stores iShow, iEdit and iAskConfirm, and doModeC reads iShow and iEdit, so calling
 * doModeC directly uses the values from the previous doSetup or the defaults.
 */
package Telbetix.smeui.uisetup;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.LoocupMessageOption;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uicommon.XmlDebug;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uiparg30.UIG30Dialog;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 
 * Gestisce il setup delle funzioni se presente in input
 * tramite l'oggetto strutturato UIFunInputStructure
 * 
 */
public class UIFunctionSetupManager {

	/**
	 * Owner window for the error dialogs and for the G30 dialog in mode A; when built from the
	 * main frame, that frame is both owner and listener.
	 */
	Window iParent = null;
	GuiEventListener iGuiEventListener = null;
	
	/**
	 * Defaults stay until the first doSetup with a setup field, and each such call overwrites all
	 * three from its SP values.
	 */
	String iShow = "Yes";
	String iEdit = "Yes";
	boolean iAskConfirm = false;
	
	/**
	 * The main frame is passed as both the owner window and the event listener.
	 */
	public UIFunctionSetupManager(MainGuiFrame aFrame) {
		iParent = aFrame;
		iGuiEventListener = aFrame;
	}
	
	public UIFunctionSetupManager(Window aParent, GuiEventListener aGuiEventListener) {
		iParent = aParent;
		iGuiEventListener = aGuiEventListener;
	}

	/**
	 * 
	 * -------- Parametro in setting
	 * 
	 * Sequenza di parametri nella forma:
	 * 
	 *  Mod(x):   x=A gestisce setup con interfaccia grafica G30
	 *            x=F esegue una funzione
	 *            x=C gestisce una configurazione
	 * 
	 *  Show, Edit e Conf regolano visualizzazione, modifica e conferma finale
	 * 
	 */
	public UIFunInputStructure doSetup(UIFunInputStructure aFunInputStr) throws FunctionSetupException {
		UIFunInputStructure vResult = null;

		// Starting from the input itself means a null input, or one with an empty setup field, is
		// returned unchanged.
		vResult = aFunInputStr;
		
		if (aFunInputStr != null && StringUtility.isNotEmptyString(aFunInputStr.getSetupFunzione()) )
		{

		    iShow = aFunInputStr.getSPValue("Show", "Yes");
		    iEdit = aFunInputStr.getSPValue("Edit", "Yes");
		    // Only "Yes" in any case turns confirmation on; a missing Conf reads as "No".
		    iAskConfirm = "Yes".equalsIgnoreCase(aFunInputStr.getSPValue("Conf", "No"));
		    
			// "Mod" is looked up first, and "MOD" only supplies the fallback, so "Mod" wins when
			// both are given.
			String vRequiredMode = aFunInputStr.getSPValue("Mod", aFunInputStr.getSPValue("MOD",null));

			if ( vRequiredMode != null )
			{
				// A mode letter other than A, F or C leaves vResult as the unchanged input, but
				// the confirmation below can still run on it.
				if ( "A".equalsIgnoreCase(vRequiredMode)) {
					vResult = doModeA(aFunInputStr);
				} else if ( "F".equalsIgnoreCase(vRequiredMode)) {
					vResult = doModeF(aFunInputStr);
				} else if ( "C".equalsIgnoreCase(vRequiredMode)) {
					vResult = doModeC(aFunInputStr);
				}
				
				// Confirmation is asked only when the mode produced a structure, so an abandoned
				// setup is never confirmed.
				if ( vResult != null && iAskConfirm ) {
					
					Element vMessaggioEl = null;
					String vText = LangManager.getMessage("MSG.0001");
					LoocupMessageOption vOptionCancel = new LoocupMessageOption("*ANNULLA", vText, "*ANNULLA");
					
					String vMsgText = vResult.toString();
					// Only the message summary is cut: a 130-character text becomes its first 100
					// characters plus "...", while the full text is still passed as the second
					// argument.
					if ( vMsgText.length() > 100 ) {
						vMsgText = vMsgText.substring(0, 100) + "...";
					}
					LoocupMessage vMessageObj = new LoocupMessage(this, LangManager.getMessage("MSG.0353", vMsgText), vResult.toString(),
							65, "CONF", new LoocupMessageOption[] { vOptionCancel });
					
					vMessaggioEl = vMessageObj.getMessageAsXml();
					
					UIMessageShower vShower = new UIMessageShower(null);
					// Attesa risposta...
					
					String vAnswer = vShower.displaySingleMessage(vMessaggioEl);
					// The only offered option is *ANNULLA, so choosing it or exiting discards the
					// result; any other answer keeps it.
					if ( "*ANNULLA".equals(vAnswer) || "*EXIT".equals(vAnswer)) {
						vResult = null;
					}
					LogManager.logSYSOUT(vAnswer);

				}
			} else {
				// Without a mode, the structure is returned unchanged and its setup field stays
				// set.
				ExtendedOptionPane.showErrorDialog(iParent, "Malformed SP value", "Error: \"Mod(x)\" parameter not defined! Ignore SP field.");
			}
		}
		return vResult;
	}

	/**
	 * -------- Funzione ESECuzione
	 * 
	 * La funzione da eseguire e' indicata in Fun (o FUN); la sua risposta
	 * aggiorna parametro, input, funzione e oggetti della struttura
	 */
	private UIFunInputStructure doModeF(UIFunInputStructure aFunInputStr) {
		String vFunctionToCall = null;

	    // "Fun" is tried first, and "FUN" only when "Fun" is empty.
	    vFunctionToCall = aFunInputStr.getSPValue("Fun", null);
	    
		if ( StringUtility.isEmptyString(vFunctionToCall))
		{
		    vFunctionToCall = aFunInputStr.getSPValue("FUN", null);
		}
		
		// With no function name, the structure comes back untouched, setup field included.
		if ( StringUtility.isNotEmpty(vFunctionToCall))
		{
			// 1. recupero le informazioni della funzione da eseguire
			// 2. Leggo la funzione

			UIFunctionDecoder vDecoder = new UIFunctionDecoder(vFunctionToCall);
			
			UIFunInputStructure vSetupFunInpStr = vDecoder.getFunInput(); 
			
			// The field is cleared before the structure is serialized as the called function's
			// input, so it stays cleared even when decoding yields nothing or the reply is null or
			// fails to parse.
			aFunInputStr.setSetupFunzione("");
			if (vSetupFunInpStr != null) {
				vSetupFunInpStr.setInput(aFunInputStr.toString());

				String vXml = UIXmlProvider.readXml(vSetupFunInpStr);

				if (vXml != null) {
					// 3. Processing della risposta

					try {

						Document vDocResp = DocumentHelper.parseText(vXml);

						// Verifico risposta grafica

						Element vResNode = (Element) vDocResp.selectSingleNode("/*/Risposte");
						// A Risposte node under the root marks a dialog-style reply; any other
						// reply is read as a grid with DES, COD and VAL columns.
						if (vResNode != null) { // E' una risposta grafica g30 (dialog)

							Element vParNode = null;
							vParNode = (Element) vDocResp.selectSingleNode("/*/Risposte/Risposta[@Dom='PAR']");

							// A PAR answer of *NULL in any case abandons setup; any other PAR
							// value replaces the parameter, and a missing PAR empties it.
							if (vParNode != null) {
								String vParameter = vParNode.attributeValue("Ris", "");
								if ("*NULL".equalsIgnoreCase(vParameter)) {
									aFunInputStr = null; // Abbandono setup

								} else {
									aFunInputStr.setParametro(vParameter);
								}
							} else {
								aFunInputStr.setParametro("");
							}

							if (aFunInputStr != null) {
								Element vInpNode = (Element) vDocResp
										.selectSingleNode("/*/Risposte/Risposta[@Dom='INP']");
								if (vInpNode != null) {

									// attributeValue is given "" as its default, so an answer node
									// without Ris writes an empty string.
									String vInput = vInpNode.attributeValue("Ris", "");
									if (vInput != null) {
										aFunInputStr.setInput(vInput);
									}
								}

								Element vMETNode = (Element) vDocResp
										.selectSingleNode("/*/Risposte/Risposta[@Dom='MET']");
								if (vMETNode != null) {

									String vMET = vMETNode.attributeValue("Ris", "");
									if (vMET != null) {
										aFunInputStr.setFunzione(vMET);
									}
								}
								
								
								// MET and FUN both set the function; FUN is applied second, so it
								// wins when both are present.
								Element vFUNNode = (Element) vDocResp
										.selectSingleNode("/*/Risposte/Risposta[@Dom='FUN']");
								if (vFUNNode != null) {

									String vFUN = vFUNNode.attributeValue("Ris", "");
									if (vFUN != null) {
										aFunInputStr.setFunzione(vFUN);
									}
								}
								
								
								// Each of T1..T6, P1..P6 and K1..K6 sets the type, parameter or
								// code of object 1 to 6, and only when its answer is present.
								Element vT1Node = (Element) vDocResp
										.selectSingleNode("/*/Risposte/Risposta[@Dom='T1']");
								if (vT1Node != null) {

									String vT1 = vT1Node.attributeValue("Ris", "");
									if (vT1 != null) {
										aFunInputStr.setTipoOggetto1(vT1);
									}
								}

								
								Element vP1Node = (Element) vDocResp
										.selectSingleNode("/*/Risposte/Risposta[@Dom='P1']");
								if (vP1Node != null) {

									String vP1 = vP1Node.attributeValue("Ris", "");
									if (vP1 != null) {
										aFunInputStr.setParametroOggetto1(vP1);
									}
								}

								Element vK1Node = (Element) vDocResp.selectSingleNode("/*/Risposte/Risposta[@Dom='K1']");
								if (vK1Node != null) {

									String vK1 = vK1Node.attributeValue("Ris", "");
									if (vK1 != null) {
										aFunInputStr.setCodiceOggetto1(vK1);
									}
								}

								Element vT2Node = (Element) vDocResp
										.selectSingleNode("/*/Risposte/Risposta[@Dom='T2']");
								if (vT2Node != null) {

									String vT2 = vT2Node.attributeValue("Ris", "");
									if (vT2 != null) {
										aFunInputStr.setTipoOggetto2(vT2);
									}
								}

								
								Element vP2Node = (Element) vDocResp
										.selectSingleNode("/*/Risposte/Risposta[@Dom='P2']");
								if (vP2Node != null) {

									String vP2 = vP2Node.attributeValue("Ris", "");
									if (vP2 != null) {
										aFunInputStr.setParametroOggetto2(vP2);
									}
								}

								Element vK2Node = (Element) vDocResp.selectSingleNode("/*/Risposte/Risposta[@Dom='K2']");
								if (vK2Node != null) {

									String vK2 = vK2Node.attributeValue("Ris", "");
									if (vK2 != null) {
										aFunInputStr.setCodiceOggetto2(vK2);
									}
								}

								
								Element vT3Node = (Element) vDocResp
										.selectSingleNode("/*/Risposte/Risposta[@Dom='T3']");
								if (vT3Node != null) {

									String vT3 = vT3Node.attributeValue("Ris", "");
									if (vT3 != null) {
										aFunInputStr.setTipoOggetto3(vT3);
									}
								}

								
								Element vP3Node = (Element) vDocResp
										.selectSingleNode("/*/Risposte/Risposta[@Dom='P3']");
								if (vP3Node != null) {

									String vP3 = vP3Node.attributeValue("Ris", "");
									if (vP3 != null) {
										aFunInputStr.setParametroOggetto3(vP3);
									}
								}

								Element vK3Node = (Element) vDocResp.selectSingleNode("/*/Risposte/Risposta[@Dom='K3']");
								if (vK3Node != null) {

									String vK3 = vK3Node.attributeValue("Ris", "");
									if (vK3 != null) {
										aFunInputStr.setCodiceOggetto3(vK3);
									}
								}

								
								Element vT4Node = (Element) vDocResp
										.selectSingleNode("/*/Risposte/Risposta[@Dom='T4']");
								if (vT4Node != null) {

									String vT4 = vT4Node.attributeValue("Ris", "");
									if (vT4 != null) {
										aFunInputStr.setTipoOggetto4(vT4);
									}
								}

								
								Element vP4Node = (Element) vDocResp
										.selectSingleNode("/*/Risposte/Risposta[@Dom='P4']");
								if (vP4Node != null) {

									String vP4 = vP4Node.attributeValue("Ris", "");
									if (vP4 != null) {
										aFunInputStr.setParametroOggetto4(vP4);
									}
								}

								Element vK4Node = (Element) vDocResp.selectSingleNode("/*/Risposte/Risposta[@Dom='K4']");
								if (vK4Node != null) {

									String vK4 = vK4Node.attributeValue("Ris", "");
									if (vK4 != null) {
										aFunInputStr.setCodiceOggetto4(vK4);
									}
								}
								
								
								Element vT5Node = (Element) vDocResp
										.selectSingleNode("/*/Risposte/Risposta[@Dom='T5']");
								if (vT5Node != null) {

									String vT5 = vT5Node.attributeValue("Ris", "");
									if (vT5 != null) {
										aFunInputStr.setTipoOggetto5(vT5);
									}
								}

								
								Element vP5Node = (Element) vDocResp
										.selectSingleNode("/*/Risposte/Risposta[@Dom='P5']");
								if (vP5Node != null) {

									String vP5 = vP5Node.attributeValue("Ris", "");
									if (vP5 != null) {
										aFunInputStr.setParametroOggetto5(vP5);
									}
								}

								Element vK5Node = (Element) vDocResp.selectSingleNode("/*/Risposte/Risposta[@Dom='K5']");
								if (vK5Node != null) {

									String vK5 = vK5Node.attributeValue("Ris", "");
									if (vK5 != null) {
										aFunInputStr.setCodiceOggetto5(vK5);
									}
								}

								
								Element vT6Node = (Element) vDocResp
										.selectSingleNode("/*/Risposte/Risposta[@Dom='T6']");
								if (vT6Node != null) {

									String vT6 = vT6Node.attributeValue("Ris", "");
									if (vT6 != null) {
										aFunInputStr.setTipoOggetto6(vT6);
									}
								}

								
								Element vP6Node = (Element) vDocResp
										.selectSingleNode("/*/Risposte/Risposta[@Dom='P6']");
								if (vP6Node != null) {

									String vP6 = vP6Node.attributeValue("Ris", "");
									if (vP6 != null) {
										aFunInputStr.setParametroOggetto6(vP6);
									}
								}

								Element vK6Node = (Element) vDocResp.selectSingleNode("/*/Risposte/Risposta[@Dom='K6']");
								if (vK6Node != null) {

									String vK6 = vK6Node.attributeValue("Ris", "");
									if (vK6 != null) {
										aFunInputStr.setCodiceOggetto6(vK6);
									}
								}								
							}

						} else { // Risposta a dataList o simili

							String vEsito = UIXmlUtilities.getEsito(vDocResp);
							
							// An esito of F12 in the grid reply abandons setup, so null is
							// returned.
							if ( "F12".equalsIgnoreCase(vEsito) ) {
								// ABBANDONA SETUP
								aFunInputStr = null;
								
							} else {

							UIGridXmlObject vResponseGrid = new UIGridXmlObject(vDocResp);

							String vParametro = "";
							String vInput = "";

							// PAR rows are merged into the structure's existing variables instead
							// of replacing them.
							Hashtable<String, String> vParamVarList = aFunInputStr.getParamVarList();

							for (int vI = 0; vI < vResponseGrid.getRowsCount(); vI++) {

								  String vDes = vResponseGrid.getValueForCell(vI, "DES");
								  String vCod = vResponseGrid.getValueForCell(vI, "COD");
								  String vVal = vResponseGrid.getValueForCell(vI, "VAL");
								
								// FUN rows use COD T1..K6 to pick the object field; rows with any
								// other COD are ignored.
								if (vDes.equalsIgnoreCase("FUN")) {
								  
								  if ( "T1".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setTipoOggetto1(vVal);
								  } else if ( "P1".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setParametroOggetto1(vVal);
								  } else  if ( "K1".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setCodiceOggetto1(vVal);
								  }  else if ( "T2".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setTipoOggetto2(vVal);
								  } else  if ( "P2".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setParametroOggetto2(vVal);
								  } else  if ( "K2".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setCodiceOggetto2(vVal);
								  } else  if ( "T3".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setTipoOggetto3(vVal);
								  } else  if ( "P3".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setParametroOggetto3(vVal);
								  } else  if ( "K3".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setCodiceOggetto3(vVal);
								  }	else  if ( "T4".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setTipoOggetto4(vVal);
								  } else  if ( "P4".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setParametroOggetto4(vVal);
								  } else  if ( "K4".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setCodiceOggetto4(vVal);
								  }	else  if ( "T5".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setTipoOggetto5(vVal);
								  } else  if ( "P5".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setParametroOggetto5(vVal);
								  } else  if ( "K5".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setCodiceOggetto5(vVal);
								  }	else  if ( "T6".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setTipoOggetto6(vVal);
								  } else  if ( "P6".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setParametroOggetto6(vVal);
								  } else  if ( "K6".equalsIgnoreCase(vCod)) {
									  aFunInputStr.setCodiceOggetto6(vVal);
								  }
								  
								  
								} else if (vDes.equalsIgnoreCase("PAR")) {
									
									// A later row with the same COD overwrites an earlier one.
									vParamVarList.put(vCod, vVal);
									
								} else if (vDes.equalsIgnoreCase("INP")) {

									String vInpVar = vResponseGrid.getValueForCell(vI, "COD");
									String vInpValue = vResponseGrid.getValueForCell(vI, "VAL");
									
									// INP rows build "COD(VAL) " pairs, each followed by a space;
									// rows A=1 and B=2 give "A(1) B(2) ".
									vInput += vInpVar + "(" + vInpValue + ") ";
								} 
							}

							if ( vParamVarList.size()>0) {
								aFunInputStr.setParamVarList(vParamVarList);
							}
							
							// The input is replaced only when at least one INP row was read.
							if (! StringUtility.isEmptyString(vInput)) {
								aFunInputStr.setInput(vInput);
							}
							}
						}
					} catch (Exception vExc) {
						
						// Any failure while parsing or applying the reply shows the error and the
						// raw XML, then empties the parameter.
						ExtendedOptionPane.showErrorDialog(
								iParent, "SP error", 
								"SP error: invalid function response for Mod(F)!. Ignore SP field. Error: " + vExc.getMessage());
						
						new XmlDebug().showXml(vXml);
						aFunInputStr.setParametro("");
					}
				}
			}
		}

		return aFunInputStr;
	}
	
	/**
	 * -------- Configurazione
	 * 
	 * Nom (o NOM) indica script/sezione, con formato di output opzionale dopo ';'.
	 * Out (o OUT) = INP scrive il risultato nell'input, altrimenti nel parametro.
	 */
	public UIFunInputStructure doModeC(UIFunInputStructure aFunInputStr) {

		UIFunInputStructure vStruct = null;

		// The SP variables come from the whole setup field, which is also passed on below as
		// PARAMSP.
		Hashtable<String, String> vSPVarsList = UIFunInputStructure.buildParamVarsList(aFunInputStr
				.getSetupFunzione());

		String vScript = vSPVarsList.get("Nom");
		if (vScript == null) {
			vScript = vSPVarsList.get("NOM");
		}
		
		String vSectionCode = null;
		String vOutMode = null;
		
		vOutMode = vSPVarsList.get("Out");
		if (vOutMode == null) {
			vOutMode = vSPVarsList.get("OUT");
		}
		// Out of INP in any case sends the result to the input; any other value, or none, sends it
		// to the parameter.
		boolean vUseInput = "INP".equalsIgnoreCase(vOutMode);
		
		// Formato di output (default P)
		String vFormato = "P";
		
		int vCfgSepIndex;
		vCfgSepIndex = (vScript != null ? vScript.indexOf("/") : -1);

		// Nom has the form script/section;format: "CFG/SEC1;X" gives section SEC1 and format X,
		// and "CFG/SEC1;" keeps format P. Without a slash the section stays null.
		if (vScript != null && vCfgSepIndex > -1) {
			vSectionCode = vScript.substring(vCfgSepIndex + 1);
			
			// Estrazione formato di output dopo ';'
			
			int vPosFormato = vSectionCode.indexOf(';');
			
			// A ';' right after the slash (position 0) is not taken as a separator, so "CFG/;X"
			// gives section ";X" and format P.
			if ( vPosFormato > 0 ) {
				// Prevede formato di output
				
				if ( vPosFormato+1 < vSectionCode.length() ) {
					vFormato = vSectionCode.substring(vPosFormato+1);				
				} 
				vSectionCode = vSectionCode.substring(0, vPosFormato);
			}
		
		}

		String vConfigurazione = null;
		
		Hashtable<String, String> vBuildParameterVarsList = UIFunInputStructure.buildParamVarsList(aFunInputStr
				.getParametro());
		
		if (vBuildParameterVarsList.size() > 0) {
			
			Enumeration<String> vKeys = vBuildParameterVarsList.keys();

			Document vXmlResp = UIG30Utility.buildResponseXML(null, null);
			
			while (vKeys.hasMoreElements()) {

				String vKey = vKeys.nextElement();
				String vValue = vBuildParameterVarsList.get(vKey);
				UIG30Utility.addResponse(vXmlResp, vKey, vValue);
			}
			
			// If serializing fails, the error is logged and no configuration is kept.
			try {
				vConfigurazione = UIXmlUtilities.writeToStringFromDocument(vXmlResp);
			} catch (IOException e) {
				LogManager.error(e);
				vConfigurazione = null;
			}

		}
		
		String vG30Resp = null;
		String vP = null;
		
		String vDescAmbiente = MainGuiFrame.getDescAmbiente();
		String vFunAmbiente = aFunInputStr.getFunzione();
		String vUtente = MainGuiFrame.getUser();
			
		vStruct = new UIFunInputStructure();

		// With Show=No and Edit=Test the string becomes "XMLRS(8) EXEC_MODE(...) MODSET(Test)
		// Show(No) Edit(Test)". Edit=No adds MODSET(R), and Edit=Yes adds no MODSET.
		String vFunParam = "XMLRS(8)";

		if ("No".equalsIgnoreCase(iShow)) {
			vFunParam += " EXEC_MODE(" + UIFunInputStructure.GRAPH_MODE_BCH + ")";
		}

		if ("No".equalsIgnoreCase(iEdit)) {
			vFunParam += " MODSET(R)";
		} else if ("Test".equalsIgnoreCase(iEdit)) {
			vFunParam += " MODSET(" + iEdit + ")";
		}

		if (iShow != null) {
			vFunParam += " Show(" + iShow +")";
		}

		if (iEdit != null) {
			vFunParam += " Edit(" + iEdit +")";
		}

		
		
		vStruct.setMessaggio("FUN");
		vStruct.setProgramma("INT");
		// The request calls the setup service method GES.EDT, with the script as object 1 of type
		// J5.
		vStruct.setFunzione(SetupUtility.SETUP_SERVICE);
		vStruct.setMetodo("GES.EDT");

		vStruct.setOggetto(1, new Oggetto("J5", vScript, "", ""));

		// The section code is added as SECLS even when null.
		vFunParam += " PARAMSP(" + UIDialogSetupEngine.encodeParameter(aFunInputStr.getSetupFunzione()) +")";
		vStruct.setParametro(vFunParam + " SECLS(" + vSectionCode + ")");

		vStruct.setSetupSetup("CGr(G30)");

		// The configuration sent for editing comes from the same place the result will be written
		// to, as chosen by Out.
		if (vUseInput) {
			vConfigurazione = aFunInputStr.getInput();
		} else {
			vConfigurazione = aFunInputStr.getParametro();
		}

		if (vConfigurazione != null) {
			vStruct.setInput(vConfigurazione);
		}

		vG30Resp = UIXmlProvider.readXml(vStruct);

		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vG30Resp);

		vP = "";
		// Conversione della configurazione nel formato di output richiesto
		vP = UIG30Utility.configurazioneDoc2String(vDoc, vFormato);

		// A null reply or an empty configuration abandons setup; on success the setup field is
		// cleared so the setup does not run again.
		if (vG30Resp != null && !UIG30Utility.isEmptyCfg(vDoc)) {

			if (vUseInput) {
				aFunInputStr.setInput(vP);
			} else {
				aFunInputStr.setParametro(vP);
			}

			aFunInputStr.setSetupFunzione("");
		} else {
			aFunInputStr = null;
		}

		return aFunInputStr;

	}

	/**
	 * Opens the G30 dialog named by G30(name) and writes its answers as Dom(Ris) pairs into the
	 * input or the parameter. Without a G30 key, or when the dialog returns no result, the
	 * structure is returned unchanged with its setup field still set. Only the exact key "Out" is
	 * checked here, not "OUT".
	 */
	private UIFunInputStructure doModeA(UIFunInputStructure aFunInputStr) {
		
		// ---- Parametro in setting

		// G30(nome): apre la dialog G30 indicata
		// Out: destinazione della risposta

		
		Hashtable<String, String> vBuildParamVarsList = UIFunInputStructure.buildParamVarsList(aFunInputStr.getSetupFunzione());
		
		if (vBuildParamVarsList.containsKey("G30"))	{
			
			String vG30Name = vBuildParamVarsList.get("G30");
			
			UIG30Dialog vG30Dlg = null;
			
			// A dialog owner must be passed as a Dialog so the G30 dialog is owned by it.
			if (iParent instanceof Dialog) {
				vG30Dlg = new UIG30Dialog((Dialog) iParent, vG30Name,  (String[]) null, null);
			} else {
				// A frame owner, the main frame included, is passed on; without a frame or a dialog
				// (the completion of an external request passes no owner) the dialog opens on its own.
				vG30Dlg = new UIG30Dialog(iParent instanceof Frame ? (Frame) iParent : null, vG30Name, (String[]) null, null);
			}
				
			String vResult = vG30Dlg.getResult();
			
			if (vResult != null) {
				
				String vG30ResponseAsPString = "";
				try {
					Document vResDoc = DocumentHelper.parseText(vResult);
					
					List<Element> vResponses = vResDoc.getRootElement().selectNodes("Risposte/Risposta");

					Iterator<Element> vIter;
					Element vElement;
					vIter = vResponses.iterator();
					while (vIter.hasNext()) {
						vElement = vIter.next();
						// Pairs are joined with no separator, so answers A=1 and B=2 give
						// "A(1)B(2)"; a missing attribute is written as "null".
						vG30ResponseAsPString += vElement.attributeValue("Dom") + "(" + vElement.attributeValue("Ris") + ")";
					}
				} catch (DocumentException e) {
				}
				
				// A result that fails to parse is not reported, so an empty string is written and
				// the setup field is still cleared.
				aFunInputStr.setSetupFunzione("");
				
				// Verifica Out: INP scrive la risposta nell'input, altrimenti nel parametro (come doModeC)
				
				if ( vBuildParamVarsList.containsKey("Out") && "INP".equalsIgnoreCase(vBuildParamVarsList.get("Out"))) {
					aFunInputStr.setInput(vG30ResponseAsPString);
				} else {
					aFunInputStr.setParametro(vG30ResponseAsPString);
				}
			}
		}

		return aFunInputStr;
	}


}
