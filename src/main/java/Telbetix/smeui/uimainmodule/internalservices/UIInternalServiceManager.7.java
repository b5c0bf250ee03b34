package Telbetix.smeui.uimainmodule.internalservices;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileChecker;
import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.lang.LangVariable;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidisplay.UI5250Session;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.FunExecInfo;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariable;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.notification.ProviderSendReportingController;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import org.dom4j.Document;

public class UIInternalServiceManager {
	
	private static String manageInternalUtilityService(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
		String vRet = null;

		if (aFunInput != null) {

			if ("NUL".equalsIgnoreCase(aFunInput.getMetodo())) {
				vRet = UIXmlUtilities.buildNullResponse("", "", aFunInput);
			} else if ("XML.RUN".equalsIgnoreCase(aFunInput.getMetodo()) || "XML.REA".equalsIgnoreCase(aFunInput.getMetodo())) {
				org.dom4j.Document vDoc = null;
				String vDataSrc = "";
				if (TelbetixUtility.isPathFileObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1())) {
					vDataSrc = FileUtility.validateStringAsCompletePath(aFunInput.getCodiceOggetto1());
					vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vDataSrc);
				} else if ("J1".equalsIgnoreCase(aFunInput.getTipoOggetto1()) && "FUN".equalsIgnoreCase(aFunInput.getParametroOggetto1())) {
					vDataSrc = UIXmlProvider.readXml(UIFunInputStructure.getFunInputStructure(aFunInput.getCodiceOggetto1()));
					vDoc = UIXmlUtilities.buildDocumentFromXmlString(vDataSrc);
				}
				if (vDoc != null) {
					String vComponente = null;
					if ("J1".equalsIgnoreCase(aFunInput.getTipoOggetto2()) && "GRA".equalsIgnoreCase(aFunInput.getParametroOggetto2())) {
						vComponente = aFunInput.getCodiceOggetto2();
					}
					String vFunzione = UIXmlUtilities.getFunzioneFromLoocupXmlDocument(vDoc);
					UIFunInputStructure vStruct = UIFunInputStructure.getFunInputStructure(vFunzione);
					// Vedo se ci sono modifiche nei parametri forniti
					boolean vStructModified = false;
					// controllo il programma - se è diverso lo sostituisco
					if (StringUtility.isNotEmptyString(vComponente) && !vStruct.getProgramma().equalsIgnoreCase(vComponente)) {
						vStruct.setProgramma(vComponente);
						vStructModified = true;
					}
					// controllo il parametro - se è fornito e diverso lo sostituisco
					String vParametro = aFunInput.getParametro();
					if (StringUtility.isNotEmptyString(vParametro) && !vStruct.getParametro().equalsIgnoreCase(vParametro)) {
						vStruct.setParametro(vParametro);
						vStructModified = true;
					}
					String vInput = aFunInput.getInput();
					// controllo l'input - se è fornito e diverso lo sostituisco
					if (StringUtility.isNotEmptyString(vInput) && !vStruct.getInput().equalsIgnoreCase(vInput)) {
						vStruct.setInput(vInput);
						vStructModified = true;
					}
					if (vStructModified) {
						// se ho modificato qualcosa aggiorno il documento
						UIXmlUtilities.setFunzioneToLoocupXmlDocument(vDoc, vStruct.toString());
					}
					
					if ("XML.RUN".equalsIgnoreCase(aFunInput.getMetodo())) {
						MainGuiFrame.getFramePrincipale().loadModuleFromXMLDocument(vDoc);
					} else {
						try {
							vRet = UIXmlUtilities.writeToStringFromDocument(vDoc);
						} catch (IOException e) {
							LogManager.error(e);
						}
					}
				} else {
					vRet = UIXmlUtilities.getXmlMessageASDoc(aFunInput, "Esecuzione non riuscita", "Manca il file " + vDataSrc, 60, UIMessageObject.TYPE.INFORMATION).asXML();		
				}
			} else if ("XML.INI".equalsIgnoreCase(aFunInput.getMetodo())) {
				LoocupSession vTr = SessionManager.getInstance().getTransaction();
				vRet = vTr.getXmlEnvironment();
			} else if ("XML.LIN".equalsIgnoreCase(aFunInput.getMetodo())) {
				// costriuisco risposta standard di loocup
				org.dom4j.Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
				// TODO
				// Se non è passato il parametro LIN (lingua) o NAZ (nazione)
				// ritorno le variabili linguistiche già in uso, altrimenti
				// leggo dal file di lang corrispondente
				// il problema è che in questa mappa le variabili non contengono
				// lo stato di ciò che è stato zippato, quindi il client
				// dovrebbe tenerne conto
				// mentre da file arriva tutto.
				String vLin = aFunInput.getParamInputValue("LIN");
				String vNaz = aFunInput.getParamInputValue("NAZ");
				
				if (!StringUtility.isNotEmpty(vLin) && !StringUtility.isNotEmpty(vNaz)) {
					// aggiungo il sottoelemento Variables
					org.dom4j.Element vVariables = vDoc.getRootElement().addElement("Variables");					
					TreeMap<String, LangVariable> vLangVarList = SessionManager.getInstance().getTransaction().getLangVarList();
					if (vLangVarList != null && vLangVarList.keySet() != null) {
						Set<String> vKeys = vLangVarList.keySet();
						for (String vKey : vKeys) {
							LangVariable vLangVar = vLangVarList.get(vKey);
							vVariables.addElement("Variable").addAttribute("Cod", vKey).addAttribute("Value", vLangVar.getValore());
						}
					}
					
				} else {
					File vLangFile = LangManager.getLangStringsFile(vLin, vNaz);
					org.dom4j.Document vSrcDoc = null;
					try {
						vSrcDoc = UIXmlUtilities.buildDocumentFromXmlFile(vLangFile, "UTF-8");
					}
					catch(Exception e) {
						LogManager.error(LogManager.LOGGER.ERR, "Error reading language file. Isn't valid UTF-8 file: ", e);
					};
					if (vSrcDoc != null) {
						// aggiungo il sottoelemento Variables
						org.dom4j.Element vVariables = vDoc.getRootElement().addElement("Variables");					
						java.util.List vList = vSrcDoc.selectNodes("//Oggetto");
						for (int i = 0; i < vList.size(); i++) {
							org.dom4j.Element vOgg = (org.dom4j.Element) vList.get(i);					
							// aggiungo al main ogni definizione di oggetto presente nel file linguistico
							vVariables.addElement("Variable").addAttribute("Cod", vOgg.attributeValue("Codice")).addAttribute("Value", vOgg.attributeValue("Testo"));
						}
					}
				}
				try {
					vRet = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (IOException e) {
					LogManager.error("Eccezione nella fun: " + aFunInput.toString(), e);
				}
			} else if ("FUN.LST".equalsIgnoreCase(aFunInput.getMetodo())) {
				String sessionId = aFunInput.getParamInputValue("SESID");
				LoocupSession ls = null;
				if (StringUtility.isNotEmpty(sessionId)) {
					ls = SessionManager.getInstance().getSession(sessionId);
				} else {
					ls = SessionManager.getInstance().getTransaction();
				}
				
				if (ls != null) {
					Stack<FunExecInfo> st = ls.getLastFunExecStack();
					UIGridRow[] rows = new UIGridRow[st.size()];
					int count = 0;
					for (int i=st.size()-1; i>-1; i--) {
						FunExecInfo funexecinfo = st.elementAt(i);
						rows[count] = new UIGridRow("", "", "", funexecinfo.toArray());
						count++;
					}
					UIGridXmlObject vGrid = new UIGridXmlObject(FunExecInfo.getCols(), rows);
					vRet = vGrid.getXml("", aFunInput.toString(), "", "");
				} else {
					Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
					UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1160", "Esecuzione funzione fallita: la sessione non è definita."), d);
					try {
						vRet = UIXmlUtilities.writeToStringFromDocument(d);
					} catch (IOException e) {
						LogManager.error(e);
					}
				}
			} else if ("FRM.RUN".equalsIgnoreCase(aFunInput.getMetodo())) {
				String vPath = null;
				String vOriginalPath	= FileUtility.validateStringAsCompletePath(aFunInput.getCodiceOggetto1());
				LogManager.logSYSOUT("Richiesto FRM.RUN da file " + vOriginalPath);
				File vFrmFile = new FileChecker(vOriginalPath).getFile();
				if (vFrmFile.exists()) {					
					LogManager.logSYSOUT("Il file esiste, cerco il file SIF nell'INPUT");
					String vInput = aFunInput.getInput();
					Hashtable<String, String> vParametriInput = UIFunInputStructure.buildParamVarsList(vInput);
					String vSifProvided = vParametriInput.get("Sif");
					if (vSifProvided == null) {						
						vSifProvided = vParametriInput.get("SIF");
					}
					org.dom4j.Document vProvidedSifDocument = UIXmlUtilities.buildDocumentFromXmlString(vSifProvided);
					if (vProvidedSifDocument != null) {
						LogManager.logSYSOUT("SIF trovato nell'INPUT, lo collego al file dati");
						// use the SIF file provided
						// in tal caso collego questo al programma in MAIN
						
						org.dom4j.Element vLinkEl = (org.dom4j.Element) vProvidedSifDocument.getRootElement().selectSingleNode("//Link");				
						org.dom4j.Element vLinkParentEl = vLinkEl.getParent();
						org.dom4j.Element vNewLinkEl = (org.dom4j.Element)vLinkEl.detach();
						vNewLinkEl.setText(vOriginalPath);
						vLinkParentEl.add(vNewLinkEl);
						// eseguo il file provided
						LogManager.logSYSOUT("Eseguo il SIF trovato nell'INPUT");
						MainGuiFrame.getFramePrincipale().loadModuleFromXMLDocument(vProvidedSifDocument);
					} else {
						// Devo controllare se esiste un file di indice collegato
						LogManager.logSYSOUT("Il SIF non è nell'INPUT, cerco il file SIF collegato");
						String vFileName = vFrmFile.getAbsolutePath().concat(".sif");
						File vIndexFile = new FileChecker(vFileName).getFile();
						boolean vIsTheSame = vIndexFile.exists();
						if (vIsTheSame) {
							vPath = vIndexFile.getAbsolutePath();
							LogManager.logSYSOUT("Trovato, elaboro " + vPath);						
						} else {
							// se non trovo il più specifico file collegato cerco il generico nella stessa dir
							File vGeneric = new FileChecker(vFrmFile.getParentFile() + File.separator + ".sif").getFile();
							if (vGeneric.exists()) {
								vPath = vGeneric.getAbsolutePath();
								LogManager.logSYSOUT("Non trovato il file SIF collegato, trovato il generico " + vPath);
							}
						}												
						if (vPath != null) {
							org.dom4j.Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vPath);
							if (vIsTheSame) {
								LogManager.logSYSOUT("E' un SIF collegato, lo eseguo.");
								MainGuiFrame.getFramePrincipale().loadModuleFromXMLDocument(vDoc);
							} else {
								org.dom4j.Document vCopiedDoc = null;
								if (vDoc != null) {
									vCopiedDoc = UIXmlUtilities.buildDocumentFromXmlString(vDoc.asXML());
									if (vCopiedDoc != null) {
										LogManager.logSYSOUT("E' un SIF generico, lo collego al file dati.");
										org.dom4j.Element vLinkEl = (org.dom4j.Element) vCopiedDoc.getRootElement().selectSingleNode("//Link");				
										org.dom4j.Element vLinkParentEl = vLinkEl.getParent();
										org.dom4j.Element vNewLinkEl = (org.dom4j.Element)vLinkEl.detach();
										vNewLinkEl.setText(vOriginalPath);
										vLinkParentEl.add(vNewLinkEl);
									}
								}
								if (vCopiedDoc != null) {
									MainGuiFrame.getFramePrincipale().loadModuleFromXMLDocument(vCopiedDoc);
								}
							}
						} else {
							LogManager.logSYSOUT("Non trovo ne SIF collegato, ne SIF generico quindi da elaborare ed esco.");
						}
					}
				}
			} else if ("CNS.DLG".equalsIgnoreCase(aFunInput.getMetodo()) && (MainApplication.CONSOLE_REDIR == SessionManager.REDIR_TYPE.CONSOLE)) {
				if (MainGuiFrame.CONSOLE_DIALOG.isVisible()) {
					MainGuiFrame.CONSOLE_DIALOG.hide();
				} else {
					MainGuiFrame.CONSOLE_DIALOG.show();
				}
			} else if ("CNS.LOG".equalsIgnoreCase(aFunInput.getMetodo()) && (MainApplication.CONSOLE_REDIR == SessionManager.REDIR_TYPE.CONSOLE)) {
				if (MainGuiFrame.CONSOLE_DIALOG != null) {
					File vDumpFile = MainGuiFrame.CONSOLE_DIALOG.dumpConsole();
					FileOpener.openFile(vDumpFile);
				}
			} else if ("CNS.DMP".equalsIgnoreCase(aFunInput.getMetodo()) && (MainApplication.CONSOLE_REDIR == SessionManager.REDIR_TYPE.CONSOLE)) {
				String vTipo = aFunInput.getTipoOggetto1();
				String vPar = aFunInput.getParametroOggetto1();
				String vCod = aFunInput.getCodiceOggetto1();
				File vDumpFile = null;
				if ("J1".equalsIgnoreCase(vTipo) && "PATHFILE".equalsIgnoreCase(vPar)) {
					vDumpFile = FileUtility.getFile(vCod);
					if (MainGuiFrame.CONSOLE_DIALOG != null && vDumpFile != null) {
						// copiare il contenuto del dump in vDumpFile
						File vTempFile = MainGuiFrame.CONSOLE_DIALOG.dumpConsole();
						try {
							FileUtility.copy(vTempFile, vDumpFile);
						} catch (IOException ex) {
							LogManager.error(ex);
						}
					}
				}
			} else if ("MOD.VER".equalsIgnoreCase(aFunInput.getMetodo())) {
				if (aFunInput != null) {
					String vModuleName = aFunInput.getParamValue("MOD");
					String vGraphObj = null;
					Oggetto vModObj = null;
					AbstractModulePanel vActivePanel = null;
					String vVer = "";
					if (vModuleName != null && !("".equalsIgnoreCase(vModuleName.trim()))) {
						vModObj = new Oggetto("J1", "GRA", vModuleName, "");
						vGraphObj = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1", "GRA", vModuleName);
					} else {
						vActivePanel = MainGuiFrame.getFocusedGuiFrame().getActivePanel();
						vGraphObj = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), vActivePanel.getOggettoGrafico());
						vModObj = vActivePanel.getOggettoGrafico();
					}
					
					UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] { new UIGridColumn("NAME", LangManager.getMsgDef("LAB.0046", "Nome"), "Nome", "30", "", "", "", ""),
							new UIGridColumn("VALUE", LangManager.getMsgDef("LAB.0023", "Valore"), "Valore", "30", "", "", "", "") });

					vGrid.addRow(new UIGridRow("", "", "", new String[] { "Decodifica", vGraphObj }));
					vGrid.addRow(new UIGridRow("", "", "", new String[] { "Tipo", vModObj.getTipo() }));
					vGrid.addRow(new UIGridRow("", "", "", new String[] { "Parametro", vModObj.getParametro() }));
					vGrid.addRow(new UIGridRow("", "", "", new String[] { "Codice", vModObj.getCodice() }));
					vGrid.addRow(new UIGridRow("", "", "", new String[] { "Versione", vVer }));

					vRet = vGrid.getXml("Proprietà modulo", aFunInput.toString(), "", "");
				}
			} else if ("GRI.RES".equalsIgnoreCase(aFunInput.getMetodo())) {
				long vStart = System.currentTimeMillis();
				long vKey = vStart;
				String vInput = aFunInput.getInput();				
				Hashtable<String, String> vInputTable = UIFunInputStructure.buildParamVarsList(vInput);
				String vDataFun 	= vInputTable.get("Fun");				
				String vDataFile 	= vInputTable.get("Pth");
				String vOutputFile 	= vInputTable.get("OutPth");
				if (StringUtility.isEmptyString(vOutputFile)) {
					try {
						vOutputFile = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "INT", "" + vKey + ".S01").getCanonicalPath();
					} catch(IOException ex) {
						LogManager.error(ex);
						LogManager.logSYSOUT("Eccezione in creazione di file temporaneo loocup, genero file temporaneo generico...");
					}
				}
				long vStartReadXml = System.currentTimeMillis();
				org.dom4j.Document vDoc = null;
				if (StringUtility.isNotEmptyString(vDataFun) && UIFunctionDecoder.isValidSyntaxFormat(vDataFun)) {
					String vXml = UIXmlProvider.readXml(UIFunInputStructure.getFunInputStructure(vDataFun));
					vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
				} else if (FileUtility.fileExists(vDataFile)) {
					vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vDataFile);
				}
				long vEndReadXml = System.currentTimeMillis();
				UIGridXmlObject vGrid = new UIGridXmlObject(vDoc);
				long vEndLoadGrid = System.currentTimeMillis();
				vGrid = vGrid.joinWithAdditionalColumnTables();
				long vEndJoinGrid = System.currentTimeMillis();
				vGrid.toFile(vOutputFile, false);
				long vEnd = System.currentTimeMillis();
				LogManager.logSYSOUT("Funzione di risoluzione matrice " + aFunInput + " . Tempo totale " + (vEnd - vStart) + " ms.");
				
				UIGridColumn vColArr[] = new UIGridColumn[] { 
						new UIGridColumn("INFIL", LangManager.getMsgDef("MSG.0611", "Input File"), "Input File", "256", "O", "J1PATHFILE", "", "", "", ""), 
						new UIGridColumn("OUTFIL", LangManager.getMsgDef("MSG.0771", "Output File"), "Output File", "256", "O", "J7S01", "", "", "", ""), 
						new UIGridColumn("START", LangManager.getMsgDef("MSG.0717", "Inizio"), "Inizio", "15", "O", "NR", "", "", "", ""),
						new UIGridColumn("STARTREAD", LangManager.getMsgDef("MSG.0772", "Inizio lettura"), "Inizio lettura", "15", "O", "NR", "", "", "", ""), 
						new UIGridColumn("ENDREAD", LangManager.getMsgDef("MSG.0773", "Fine lettura"), "Fine lettura", "15", "O", "NR", "", "", "", ""),
						new UIGridColumn("STARTLOAD", LangManager.getMsgDef("MSG.0774", "Inizio caricamento"), "Inizio caricamento", "15", "O", "NR", "", "", "", ""), 
						new UIGridColumn("ENDLOAD", LangManager.getMsgDef("MSG.0775", "Fine caricamento"), "Fine caricamento", "15", "O", "NR", "", "", "", ""),
						new UIGridColumn("ENDJOIN", LangManager.getMsgDef("MSG.0776", "Fine Join"), "Fine Join", "15", "O", "NR", "", "", "", ""), 
						new UIGridColumn("ENDWRITE", LangManager.getMsgDef("MSG.0777", "Fine scrittura file"), "Fine scrittura file", "15", "O", "NR", "", "", "", ""),
						new UIGridColumn("TIMETOT", LangManager.getMsgDef("MSG.0778", "Tempo Totale"), "Tempo Totale", "15", "O", "NR", "", "", "[STARTREAD]+[ENDREAD]+[STARTLOAD]+[ENDLOAD]+[ENDJOIN]+[ENDWRITE]", "")
				};
				
				UIGridXmlObject vDataGrid = new UIGridXmlObject(vColArr, true);
				vDataGrid.addRow(new UIGridRow("", "", "", new String[] { (vDataFile != null) ? vDataFile : vDataFun, vOutputFile,
						"" + 0,
						"" + (vStartReadXml - vStart), 
						"" + (vEndReadXml - vStartReadXml), 
						"" + (vEndLoadGrid - vEndReadXml), 
						"" + (vEndJoinGrid - vEndLoadGrid), 
						"" + (vEnd - vEndJoinGrid)
					} ));
				vRet = vDataGrid.getXml("Dati caricamento matrice", aFunInput.toString(), "Matrice", "Servizio JA_00_00", aFunInput.getFunzione());
				vDataGrid.toFile(FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "INT", vKey + "_DBGDTA.S01").getAbsolutePath());				
			} else if ("SAV.CCN".equalsIgnoreCase(aFunInput.getMetodo())) {
				// costriuisco risposta standard di loocup
				org.dom4j.Document vDoc = UIXmlUtilities.buildLoocupDocument("Base", aFunInput);
				try {
					// save current connection to file
					String vConName = MainGuiFrame.getLoocupConnectionManager().saveCurrentConnection(aFunInput);
					UIXmlUtilities.addMessage(vDoc, "Salvata la connessione corrente: " + vConName, "", 30, UIMessageObject.TYPE.INFORMATION);
				}
				catch(Exception exc) {
					UIXmlUtilities.addMessage(vDoc, "Impossibile salvare la connessione corrente: " + exc.getMessage(), "", 90, UIMessageObject.TYPE.INFORMATION);
				}
				try {
					vRet = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (IOException e) {
					LogManager.error(e);
				}
			}else if("EMU.CLO".equalsIgnoreCase(aFunInput.getMetodo())){
				org.dom4j.Document vDoc = UIXmlUtilities.buildLoocupDocument("Base", aFunInput);
				String vStackCode = aFunInput.getParamInputValue("STKCODE");
				String buffer = aFunInput.getInputValue("BUFF5250");
				if(StringUtility.isEmpty(buffer)){
					buffer = aFunInput.getInput();
				}
				if(StringUtility.isNotEmpty(vStackCode)){
					if(!"ALL".equalsIgnoreCase(vStackCode)){
						if(MainGuiFrame.get5250SessionManager().isActiveSessionByStackCode(vStackCode)){
							UI5250Session v5250Session = MainGuiFrame.get5250SessionManager().getSessionByStackCode(vStackCode);
							if(v5250Session != null){
								String vBuffer = v5250Session.writeBufferAndRead(buffer, false);
								if(vBuffer != null){
									// costriuisco risposta standard di loocup
									String vResponse = "<UITelbeTix><Service Fun=\""+StringUtility.escapeHTML(aFunInput.toString())+"\"/><StackCode>"+vStackCode+"</StackCode><SessionID>"+v5250Session.get5250SessionID()+"</SessionID><Buffer>"+StringUtility.stripTrailingBlanks(vBuffer)+"</Buffer></UISmeUp>";
									LogManager.logExt(LogManager.LOGGER.QUE, LogManager.LEVEL.DEBUG, "1", "JA_00_00", "EMU.CLO", vStackCode+" "+v5250Session.get5250SessionID(), "Risposta a chiusura Emulatore con nuovo buffer:"+vResponse);
									return vResponse;
								}else{
									boolean vResult = v5250Session.isFree();
									if(!vResult){
										vResult = MainGuiFrame.get5250SessionManager().free5250Session(vStackCode);
									}
									if(vResult){
										UIXmlUtilities.addMessage(0, LangManager.getMsgDef("MSG.1063","Sessione 5250 %0 chiusa",vStackCode), vDoc);
									}else{
										UIXmlUtilities.addMessage(60, LangManager.getMsgDef("MSG.1064","Sessione 5250 %0 non chiusa",vStackCode), vDoc);
									}
								}
							}else{
								UIXmlUtilities.addMessage(0, LangManager.getMsgDef("MSG.1065","Sessione 5250 %0 non attiva",vStackCode), vDoc);
							}
						}else{
							UIXmlUtilities.addMessage(0, LangManager.getMsgDef("MSG.1065","Sessione 5250 %0 non attiva",vStackCode), vDoc);
						}
					}
				}else{
					UIXmlUtilities.addMessage(60, LangManager.getMsgDef("MSG.1066","Funzione incompleta, manca parametro STKCODE"), vDoc);
				}
				try {
					vRet = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (Exception e) {
					LogManager.error(e);
				}
			}else if("EMU.KIL".equalsIgnoreCase(aFunInput.getMetodo())){
				org.dom4j.Document vDoc = UIXmlUtilities.buildLoocupDocument("Base", aFunInput);
				String vStackCode = aFunInput.getParamInputValue("STKCODE");
				aFunInput.getInputValue("BUFF5250");
				if(!StringUtility.isEmpty(vStackCode) && !"ALL".equalsIgnoreCase(vStackCode)){
					UI5250Session v5250Session = MainGuiFrame.get5250SessionManager().getSessionByStackCode(vStackCode);
					if(v5250Session != null && !v5250Session.isFree()){
						boolean vResult = false;
						String vSessionId = v5250Session.get5250SessionID();
						try {
							MainGuiFrame.get5250SessionManager().closeSession(v5250Session, true);
							vResult = true;
						} catch (Exception exc) {
							LogManager.error("chiusura sessione: " + vSessionId + ", stack code: " + vStackCode + " non riuscita!", exc);
						}
						if (vResult) {							
							UIXmlUtilities.addMessage(20, LangManager.getMsgDef("MSG.1063","Sessione 5250 %0 chiusa","sesid: " + vSessionId + ", stack code: " + vStackCode), vDoc);
						} else {
							UIXmlUtilities.addMessage(60, LangManager.getMsgDef("MSG.1064","Sessione 5250 %0 non chiusa","sesid: " + vSessionId + ", stack code: " + vStackCode), vDoc);
						}
					}else{
						UIXmlUtilities.addMessage(20, LangManager.getMsgDef("MSG.1065","Sessione 5250 %0 non attiva",vStackCode), vDoc);
					}
				}else{
					int vNumSessions = 25; // impostare MAX_SESSIONS
					for (int i=0; i<vNumSessions; ++i) {
						UI5250Session v5250Session = MainGuiFrame.get5250SessionManager().get5250Session(i);
						if(v5250Session != null && !v5250Session.isFree()){
							boolean vResult = false;
							String vSessionId = v5250Session.get5250SessionID();						
							vStackCode = v5250Session.getStackCode();
							try {
								MainGuiFrame.get5250SessionManager().closeSession(v5250Session, true);
								vResult = true;
							} catch (Exception exc) {
								LogManager.error("chiusura sessione: " + vSessionId + " stack code: " + vStackCode + " non riuscita!", exc);
							}
							if (vResult) {							
								UIXmlUtilities.addMessage(20, LangManager.getMsgDef("MSG.1063","Sessione 5250 %0 chiusa", vSessionId), vDoc);
							} else {
								UIXmlUtilities.addMessage(60, LangManager.getMsgDef("MSG.1064","Sessione 5250 %0 non chiusa", vSessionId), vDoc);
							}
						}
					}
				}
				try {
					vRet = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (Exception e) {
					LogManager.error(e);
				}
			} else if ("SND.REP".equalsIgnoreCase(aFunInput.getMetodo())) {
				ProviderSendReportingController vSR = new ProviderSendReportingController();
				vRet = vSR.getResult(aFunInput);
			} else if ("CHG.PWD".equalsIgnoreCase(aFunInput.getMetodo())) {
				Document d = UIXmlUtilities.buildLoocupDocument(null);
				String vOldPwd = aFunInput.getParamInputValue("OLD");
				String vNewPwd = aFunInput.getParamInputValue("NEW");
				String vConfNewPwd = aFunInput.getParamInputValue("CONFNEW");
				String vMsgMode = aFunInput.getParamInputValue("MSGMODE");
								
				// NON CONSIDERARE IL PARAMETRO SESID
				// QUESTA CHIAMATA FUNZIONA ANCHE SE LA SESSIONE DI TRANSACTION NON FOSSE L'ATTUALE
				// O UNA QUALSIASI ESISTENTE				
				
				if ("2".equalsIgnoreCase(vMsgMode)) {
					UIVariable vMsgModeVar = UIVariableManager.getVariable("*MSGMODE");
					if (vMsgModeVar == null || (vMsgMode != null && !"2".equalsIgnoreCase(vMsgModeVar.getValore()))) {
						UIVariableManager.setVarValue("*MSGMODE", vMsgMode);
					}
				}
				if (StringUtility.isEmpty(vOldPwd)) {
					UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1240", "Errore: inserire password vecchia!"), d);				
					try {
						vRet = UIXmlUtilities.writeToStringFromDocument(d);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				} else if (StringUtility.isEmpty(vNewPwd)) {
					UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1241", "Errore: inserire password nuova!"), d);				
					try {
						vRet = UIXmlUtilities.writeToStringFromDocument(d);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}				
				} else if (!vNewPwd.equals(vConfNewPwd)) {
					UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1242", "Errore: la password di conferma è diversa dalla nuova password!"), d);
					try {
						vRet = UIXmlUtilities.writeToStringFromDocument(d);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}				
				} else {
					// Manca controllo del codice di sicurezza...
					String vMessage = SessionManager.getInstance().getTransaction().changePassword(vOldPwd, vNewPwd);
					int vLevel = 90;
					if (vMessage == null) {
						vLevel = 30;
						vMessage = LangManager.getMsgDef("MSG.1243", "La password è stata cambiata!");
					}
					UIXmlUtilities.addMessage(vLevel, vMessage, d);
					try {
						vRet = UIXmlUtilities.writeToStringFromDocument(d);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
			} else if ("CLI.ID".equalsIgnoreCase(aFunInput.getMetodo())) {
				Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
				String idcli = aFunInput.getParamInputValue("IDCLI");
				if (idcli != null && !StringUtility.isEmpty(idcli)) {
					try {
						String clientID = MainApplication.getIDClient(idcli);
						UIXmlUtilities.addMessage(60, "decodifica IDCLI=" + clientID, d);
					} catch (Exception e) {	}
				} else {
					UIXmlUtilities.addMessage(60, "manca parametro IDCLI", d);
				}
				try {
					vRet = UIXmlUtilities.writeToStringFromDocument(d);
				} catch (IOException e) {
					e.printStackTrace();
					vRet = null;
				}
			} else if ("SET.TIM".equalsIgnoreCase(aFunInput.getMetodo())) {
				Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
				String vSesID 		= aFunInput.getParamInputValue("SESID");
				String vTimeoutStr	= aFunInput.getParamInputValue("TIMEOUT");
				int vTimeout = -1;
				try {
					vTimeout = Integer.parseInt(vTimeoutStr);
					if (vTimeout < 0) {
						throw new RuntimeException("parametro TIMEOUT mancante o non valido");				
					}
				} catch(Exception e) {
					UIXmlUtilities.addMessage(60, "parametro TIMEOUT mancante o non valido", d);
					vTimeoutStr = null;
				}
				if (vSesID != null && !StringUtility.isEmpty(vSesID) 
						&& vTimeoutStr != null && !StringUtility.isEmpty(vTimeoutStr)) {
					if ("*ALL".equalsIgnoreCase(vSesID)) {
						Collection<LoocupSession> vSessList = SessionManager.getInstance().getSessionList();
						Iterator<LoocupSession> it =  vSessList.iterator();
						while (it.hasNext()) {
							LoocupSession vSess = it.next();
							vSess.setTimeout(vTimeout);
						}
						UIXmlUtilities.addMessage(30, "Impostato timeout " + vTimeoutStr + " su tutte le sessioni", d);
					} else {
						LoocupSession vSess = SessionManager.getInstance().getSession(vSesID);
						if (vSess != null) {
							vSess.setTimeout(vTimeout);
							UIXmlUtilities.addMessage(30, "Impostato timeout " + vTimeoutStr + " su sessioni " + vSesID, d);
						} else {
							UIXmlUtilities.addMessage(60, "Sessione " + vSesID + " non valida!", d);
						}
					}
				} else {
					UIXmlUtilities.addMessage(60, "manca parametro SESID e/o TIMEOUT ", d);
				}
				try {
					vRet = UIXmlUtilities.writeToStringFromDocument(d);
				} catch (IOException e) {
					e.printStackTrace();
					vRet = null;
				}
			}				
		}
		
		return vRet;
	}
}
