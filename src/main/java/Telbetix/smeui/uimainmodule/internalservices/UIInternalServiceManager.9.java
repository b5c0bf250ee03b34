package Telbetix.smeui.uimainmodule.internalservices;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uicube.databeacon.GerarchieFacade;
import Telbetix.smeui.uidatastructure.UIXmlMessageObject;
import Telbetix.smeui.uidatastructure.UIXmlMessagesObject;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidatastructure.uitreexml.UITreeXmlObject;
import Telbetix.smeui.uidoc.UIDocEditor;
import Telbetix.smeui.uidoc.UIDocEditorDialog;
import Telbetix.smeui.uiform.wiki.UIWikiConnector;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uiobjectselection.UIObjectJ1ServiceManager;
import Telbetix.smeui.uiobjectselection.UIObjectJ6ServiceManager;
import Telbetix.smeui.uiobjectselection.UIObjectJ7ServiceManager;
import Telbetix.smeui.uiobjectselection.UIObjectJ8ServiceManager;
import Telbetix.smeui.uiobjectselection.UIObjectJ9ServiceManager;
import Telbetix.smeui.uiobjectselection.UIObjectServiceManager;
import Telbetix.smeui.uiobjectselection.UIObjectTelbetixServiceManager;
import Telbetix.smeui.uiobjectselection.UIObjectV3CLIServiceManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UISaveKey;
import Telbetix.smeui.uiutilities.UISaveKeys;
import Telbetix.smeui.uiutilities.UISavingService;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import org.dom4j.Document;
import org.dom4j.Element;

public class UIInternalServiceManager
	{

	private static String manageSaving(UIFunInputStructure vStructure, MainGuiFrame frame, Document inputXmlDoc)
		{
		//Recupera le informazioni per parametrizzare il salvataggio
		String contentToSave = "";
		Element fileKey = null;
		//Se il Document di input non è null la funzione viene ricavata dall'evento costruito sul Document
		UISavingService vService = new UISavingService();
		if (inputXmlDoc != null)
			{
			FunctionToGuiEventDecoder vDecoder = new FunctionToGuiEventDecoder(new Object());
			GenericGuiEvent vEvt = vDecoder.getGuiEvent(inputXmlDoc);
			vStructure = vEvt.getFunInputStructure();
			}

		//In ogni caso si ha la stessa funzione di appoggio
		String parameter = vStructure.getParametro();
		Hashtable<String, String> vTable = UIFunInputStructure.buildParamVarsList(parameter);
		//Recupera i principali parametri utili per il salvataggio...
		String vControlName = vTable.get("CNT");
		String saveCondition = vTable.get("CND");
		if (inputXmlDoc != null)
			{
			Element vContenuto = inputXmlDoc.getRootElement().element("Contenuto");
			//Costruisce l'elemento chiave a partire dall'elemento Key del Document
			UISaveKeys vKeys = new UISaveKeys(inputXmlDoc.getRootElement().element("Key"));
			fileKey = vKeys.toXmlElement();
			if (vContenuto != null)
				{
				contentToSave = vContenuto.getText();
				}
			}
		else
			{
			contentToSave = vStructure.getInput();
			//Costruzione automatica dell'elemento chiave: una chiave viene aggiunta se almeno
			//uno dei suoi parametri è presente
			String vK1T = vTable.get("KT1");
			String vK1P = vTable.get("KP1");
			String vK1K = vTable.get("KK1");
			String vK1D = vTable.get("KD1");
			String vK2T = vTable.get("KT2");
			String vK2P = vTable.get("KP2");
			String vK2K = vTable.get("KK2");
			String vK2D = vTable.get("KD2");
			String vK3T = vTable.get("KT3");
			String vK3P = vTable.get("KP3");
			String vK3K = vTable.get("KK3");
			String vK3D = vTable.get("KD3");

			String vK4T = vTable.get("KT4");
			String vK4P = vTable.get("KP4");
			String vK4K = vTable.get("KK4");
			String vK4D = vTable.get("KD4");

			String vK5T = vTable.get("KT5");
			String vK5P = vTable.get("KP5");
			String vK5K = vTable.get("KK5");
			String vK5D = vTable.get("KD5");

			String vK6T = vTable.get("KT6");
			String vK6P = vTable.get("KP6");
			String vK6K = vTable.get("KK6");
			String vK6D = vTable.get("KD6");
			ArrayList<UISaveKey> vKeyList = new ArrayList<UISaveKey>();
			if (vK1T != null || vK1P != null || vK1K != null || vK1D != null)
				vKeyList.add(new UISaveKey(vK1T, vK1P, vK1K, vK1D, 1));
			if (vK2T != null || vK2P != null || vK2K != null || vK2D != null)
				vKeyList.add(new UISaveKey(vK2T, vK2P, vK2K, vK2D, 2));
			if (vK3T != null || vK3P != null || vK3K != null || vK3D != null)
				vKeyList.add(new UISaveKey(vK3T, vK3P, vK3K, vK3D, 3));
			if (vK4T != null || vK4P != null || vK4K != null || vK4D != null)
				vKeyList.add(new UISaveKey(vK4T, vK4P, vK4K, vK4D, 4));
			if (vK5T != null || vK5P != null || vK5K != null || vK5D != null)
				vKeyList.add(new UISaveKey(vK5T, vK5P, vK5K, vK5D, 5));
			if (vK6T != null || vK6P != null || vK6K != null || vK6D != null)
				vKeyList.add(new UISaveKey(vK6T, vK6P, vK6K, vK6D, 6));
			UISaveKeys vKeys = new UISaveKeys(vKeyList.toArray(new UISaveKey[vKeyList.size()]));
			fileKey = vKeys.toXmlElement();
			}
		//Massimo due archivi...
		ArrayList<Oggetto> vObjList = new ArrayList<Oggetto>(2);
		for (int i = 1; i < 3; i++)
			vObjList.add(new Oggetto(vStructure.getTipoOggetto(i), vStructure.getParametroOggetto(i),
					vStructure.getCodiceOggetto(i), vStructure.getTipoOggetto(i)));
		int vSavingConditionInt = 1;
		if ("0".equalsIgnoreCase(saveCondition))
			vSavingConditionInt = 0;
		else if ("1".equalsIgnoreCase(saveCondition))
			vSavingConditionInt = 1;
		else if ("2".equalsIgnoreCase(saveCondition))
			vSavingConditionInt = 2;
		else if ("3".equalsIgnoreCase(saveCondition))
			vSavingConditionInt = 3;
		vService.save(frame, vControlName, fileKey, contentToSave, vSavingConditionInt, true,
				vObjList.toArray(new Oggetto[vObjList.size()]), true);
		return null;
		}

	/**
	 * Richiama un contenuto tramite il servizio di editing e restituisce il risultato dell'editing.
	 * Se non è presente un XML di input viene costruito un editor vuoto sul contenuto della funzione,
	 * altrimenti si edita il Document ricevuto.
	 * 
	 * @param funInputStructure
	 * @param frame
	 * @param inputXmlDoc
	 * @return
	 */
	private static String manageEditing(UIFunInputStructure funInputStructure, MainGuiFrame frame, Document inputXmlDoc)
		{
		String editingResult = null;
		if (funInputStructure != null && !"CLO".equalsIgnoreCase(funInputStructure.getMetodo()))
			{
			boolean dependentMode = false;
			//Conditio sine qua non è che l'XML di input sia non nullo...
			if (inputXmlDoc != null && dependentMode)
				{
				funInputStructure.setProgramma("EDT");
				funInputStructure.setFunzione("");
				String functionInXml = inputXmlDoc.getRootElement().element("Service").attributeValue("Funzione");
				UIFunInputStructure structInXml = UIFunctionDecoder.getFunInputStructure(functionInXml);
				if (structInXml != null)
					{
					structInXml.setProgramma("EDT");
					structInXml.setModoGrafico("DLG");
					inputXmlDoc.getRootElement().element("Service").addAttribute("Funzione", structInXml.toString());
					}
				//Richiamo "interno" di editing...
				UIInternalServiceAgent vAgent = new UIInternalServiceAgent();
				GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(vAgent).getGuiEvent(inputXmlDoc);
				vEvt.setStaticXML(inputXmlDoc);
				vAgent.setFrame(frame);
				vAgent.setEvent(vEvt);
				vAgent.run();
				editingResult = vAgent.getResult();
				}
			else
				{
				//Se l'xml è nullo l'esecuzione avviene indipendente, e si fa così...
				Document newDocument = null;
				if (inputXmlDoc == null)
					{
					//Crea un contenuto privo di struttura da editare
					String content = funInputStructure.getInput();
					//Titolo
					String title = funInputStructure.getParamValue("Title", "Editor");
					//Dimensione del box di editing
					String sizeType = funInputStructure.getParamValue("Size", "4");
					String control = funInputStructure.getCodiceOggetto(6);
					//Possibilità di editing...
					String editString = funInputStructure.getParamValue("Edit");
					boolean notEdit = "No".equalsIgnoreCase(editString);
					newDocument = UIDocEditor.getEmptyEditor(control, content, title, sizeType);
					//Cancella il bottone di salvataggio...
					Element button = (Element) newDocument.selectSingleNode("/*/Button");
					if (button != null && !notEdit)
						button.detach();
					}
				else
					newDocument = inputXmlDoc;
				UIDocEditor vEditor = new UIDocEditor(frame, funInputStructure, newDocument, false);
				//Imposto i parametri generali...
				if (newDocument != null)
					{
					FunctionToGuiEventDecoder vDecoder = new FunctionToGuiEventDecoder(new Object());
					GenericGuiEvent vEvt = vDecoder.getGuiEvent(newDocument);
					vEditor.setGuiEvent(vEvt);
					}
				UIDocEditorDialog vDlg = new UIDocEditorDialog(vEditor);
				vDlg.getSize();
				FrameUtilites.centraFinestra(vDlg);
				vDlg.setVisible(true);
				Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vDlg.getFileToSaveTo());
				if (vDoc != null)
					editingResult = vDoc.asXML();
				else
					editingResult = "*NONE";
				}
			}
		LogManager.logSYSOUT("Risultato dell'editing: " + editingResult);
		return editingResult;
		}

	private static String manageStringService(UIFunInputStructure aFunInput, MainGuiFrame frame, Document inputXmlDoc)
		{
		String vResult = null;
		if ("STR.T64".equals(aFunInput.getMetodo()))
			{
			String vValueToConvert = aFunInput.getParamInputValue("VAL", "");
			LogManager
					.logSYSOUT("Chiamo utility java per codifica base 64. Inviato: " + vValueToConvert);
			byte[] vRetValue = StringUtility.encodeByteArrayToBase64(vValueToConvert.getBytes());
			LogManager.logSYSOUT("Chiamato utility java per codifica base 64. Ricevuto: " + vRetValue);
			UIGridXmlObject vRetGrid = new UIGridXmlObject(
					new UIGridColumn[]
						{ new UIGridColumn("Val", LangManager.getMsgDef("MSG.0612", "valore Base64"),
								"valore Base64", "1000", "O", "", "", "") });
			vRetGrid.addRow(new UIGridRow("", "", "", new String[]
				{ new String(vRetValue) }));
			vResult = vRetGrid.getXml("Codifica base 64", aFunInput.toString(), "Codifica base 64",
					"Servizio interno", aFunInput.getProgramma());
			}
		else if ("FIL.T64".equals(aFunInput.getMetodo()))
			{
			String vValueToConvert = aFunInput.getParamInputValue("FILE");
			LogManager.logSYSOUT(
					"Chiamo utility java per codifica base 64 da file. Percorso: " + vValueToConvert);
			byte[] vRetValue = new byte[0];
			try
				{
				vRetValue = StringUtility
						.encodeByteArrayToBase64(FileUtility.readFileAsByteArray(new File(vValueToConvert)));
				}
			catch (IOException ex)
				{
				LogManager.logSYSOUT(ex);
				}
			UIGridXmlObject vRetGrid = new UIGridXmlObject(
					new UIGridColumn[]
						{ new UIGridColumn("Val", LangManager.getMsgDef("MSG.0612", "valore Base64"),
								"valore Base64", "1000", "O", "", "", "") });
			vRetGrid.addRow(new UIGridRow("", "", "", new String[]
				{ new String(vRetValue) }));
			vResult = vRetGrid.getXml("Codifica base 64", aFunInput.toString(), "Codifica base 64",
					"Servizio interno", aFunInput.getProgramma());
			}
		return vResult;
		}

	/**
	 * Esegue la consultazione di un oggetto tramite il service manager relativo al tipo oggetto...
	 * 
	 * @param aFunInput
	 * @param frame
	 * @param inputXmlDoc
	 * @return
	 */
	private static String manageServiceOggetto(UIFunInputStructure aFunInput, MainGuiFrame frame, Document inputXmlDoc)
		{
		String vRet = null;
		UIObjectServiceManager vServiceManager = null;
		UIFunInputStructure vFunInput = null;
		if ("J1".equalsIgnoreCase(aFunInput.getTipoOggetto1()))
			vServiceManager = new UIObjectJ1ServiceManager();
		else if ("J6".equalsIgnoreCase(aFunInput.getTipoOggetto1()))
			vServiceManager = new UIObjectJ6ServiceManager();
		else if ("J7".equalsIgnoreCase(aFunInput.getTipoOggetto1()))
			vServiceManager = new UIObjectJ7ServiceManager();
		else if ("J8".equalsIgnoreCase(aFunInput.getTipoOggetto1()))
			vServiceManager = new UIObjectJ8ServiceManager();
		else if ("J9".equalsIgnoreCase(aFunInput.getTipoOggetto1()))
			vServiceManager = new UIObjectJ9ServiceManager();
		//Cliente...
		else if ("V3".equalsIgnoreCase(aFunInput.getTipoOggetto1())
				&& "CLI".equalsIgnoreCase(aFunInput.getParametroOggetto1()))
			vServiceManager = new UIObjectV3CLIServiceManager();
		//Negli altri casi si usa la classe service manager di Telbetix con una funzione interna...
		else
			{
			vServiceManager = new UIObjectTelbetixServiceManager();
			vFunInput = UIFunctionDecoder.getFunInputStructure("F(EXB;B£SER_09;OAV.DET)");
			vFunInput.setOggetto(1, aFunInput.getOggetto(1));
			vFunInput.setParametro("LII(I) LIF(U99)");
			vServiceManager.setFunInput(vFunInput);
			}
		//Se la classe per la gestione esiste...
		if (vServiceManager != null)
			{
			vServiceManager.setMainFrame(frame);
			if (vFunInput == null)
				vServiceManager.setFunInput(aFunInput);
			vRet = vServiceManager.requestService();
			}
		return vRet;
		}

	private static String manageServiceHierarchy(UIFunInputStructure aFunInputStructure)
		{
		String vInternalFunAsString = aFunInputStructure.getCodiceOggetto1();
		String vResult = null;
		UITreeXmlObject vTreeXmlObject = null;
		if (null == vInternalFunAsString || vInternalFunAsString.trim().isEmpty())
			{

			//se il parametro funzione manca viene restituito l'albero con il messaggio di errore
			} else
			{
				UIFunInputStructure vInternalFun = UIFunctionDecoder.getFunInputStructure(vInternalFunAsString);
				String vXmlMatrice = UIXmlProvider.readXml(vInternalFun);
				Document vDocMatrice = UIXmlUtilities.buildDocumentFromXmlString(vXmlMatrice);
				UIGridXmlObject vGridXmlObject = new UIGridXmlObject(vDocMatrice);
				if ("HIE.PAT".equals(aFunInputStructure.getMetodo()))
				{
					vTreeXmlObject = new GerarchieFacade().createTreeAsUITreeXmlObjectOfPaths(vGridXmlObject);
					vTreeXmlObject.setTitolo2("Categorie");
				} else if ("HIE".equals(aFunInputStructure.getMetodo()))
					{
						vTreeXmlObject = new GerarchieFacade().createTreeAsUITreeXmlObject(vGridXmlObject);
						vTreeXmlObject.setTitolo2("Tabelle");
					} else if ("MAT".equals(aFunInputStructure.getMetodo()))
					{
						UIGridXmlObject vNewGridXmlObject = vGridXmlObject.joinWithAdditionalColumnTables();
						return vNewGridXmlObject.getXml();
					}
			}
		if (null == vTreeXmlObject)
			{
				vTreeXmlObject = new UITreeXmlObject();
				UIXmlMessagesObject vMessagesObject = new UIXmlMessagesObject();
				UIXmlMessageObject vMessage = new UIXmlMessageObject();
				vMessage.setLivello("30");
				vMessage.setText(
						"Errore nel richiamo del servizio: \"".concat(aFunInputStructure.getFunzione()).concat("\""));
				vMessagesObject.getMessages().add(vMessage);
				vTreeXmlObject.setUIXmlMessagesObject(vMessagesObject);
			}
		vTreeXmlObject.setTitolo1("Gerarchie");
		vTreeXmlObject.setFun(aFunInputStructure.toString());
		vTreeXmlObject.setServizio(aFunInputStructure.getFunzione());
		return vTreeXmlObject.getXml();
		}

	/**
	 * Questo metodo richiama il connettore alla wiki delegando alla relativa classe.
	 * 
	 * @param aFunInput
	 * @param frame
	 * @param inputXmlDoc
	 * @return
	 */
	private static String manageWikiOperation(UIFunInputStructure aFunInput, MainGuiFrame frame, Document inputXmlDoc)
		{
		String vRet = UIWikiConnector.executeFunction(aFunInput, frame);
		if (vRet != null)
			{
			Document vGridDoc = UIXmlUtilities.buildDocumentFromXmlString(vRet);
			if (vGridDoc != null)
				{
				UIGridXmlObject vGrid = new UIGridXmlObject(vGridDoc);
				//Ricostruisce l'XML...
				if (vGrid != null)
					vRet = vGrid.getXml("", aFunInput.toString(), "Servizio interfaccia Wiki", "");
				}
			}
		return vRet;
		}

	}
