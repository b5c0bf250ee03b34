package Telbetix.smeui.uiutilities.file;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.LoocupMessageOption;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.List;
import org.dom4j.Document;
import org.dom4j.Element;

public class UIFileServicesManager {

	public enum STATE {ERROR, OK}

	
	protected UIFunInputStructure iFunInput = null;
	
	
	private String manageFileWrite(UIFunInputStructure aFunInput) throws Exception{
		String vFileContent = aFunInput.getParamInputValue("FILECONTENT");
		if (vFileContent != null){
			String vResult = null;
			String vFileEncoding = aFunInput.getInputValue("Encod");
			if (vFileEncoding == null) vFileEncoding = aFunInput.getInputValue("ENC","UTF-8");
			String vCharset = aFunInput.getInputValue("CHARSET", MainApplication.ENCODING);
			boolean aSilent = true;
			boolean aSetVar = false;
			File vFrom = null;
			String vMD5checksum = aFunInput.getInputValue("MD5");
			try {
				vResult = manageFileCopy(null,null, "PATHFILE", aFunInput.getCodiceOggetto1(), aFunInput.getParamValue("OVERW"), null, false, true, false, vFileContent, vCharset, vMD5checksum);
			} catch (Exception e) {

				// qui quando presente il parametro FILECONTENT
				
				vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), e.getLocalizedMessage(), aSilent ? 20 : 80, UIMessageObject.TYPE.INFORMATION, aSilent ? null : "ERRORE");
				vResult = addOggettoV2SI_NO(vResult, false);
				if(aSetVar) vResult = setCopyVars(vResult, vFrom, null, true, "ERROR", LangManager.getMessage("MSG.0071") + ". " + e.getLocalizedMessage() );
				throw new Exception(vResult, e);
			}
			return vResult;
		}
		
		
		Document vDoc = UIXmlUtilities.buildLoocupDocument("UITelbeTix", aFunInput, 256);
		
		String vTxtTagContent = aFunInput.getInputValue("Txt");
		String vTxtToWrite = aFunInput.getInput();
		if (vTxtTagContent == null) vTxtTagContent = aFunInput.getInputValue("TXT");
		if (vTxtTagContent !=null) vTxtToWrite = vTxtTagContent;

		if (vTxtToWrite == null) vTxtToWrite = "";
		

		String vPathFile = null;

		if (TelbetixUtility.isPathFileObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()) ||
				TelbetixUtility.isWellKnowFileObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()) ){
			vPathFile = FileUtility.validateStringAsCompletePath(aFunInput.getCodiceOggetto1());
		}else if (TelbetixUtility.isPathDirObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()) ||
				TelbetixUtility.isWellKnowFolderObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1())){
			String vName = aFunInput.getCodiceOggetto2();
			if (StringUtility.isEmpty(vName)) vName = "NewFile.txt";
			vPathFile = FileUtility.validateStringAsCompletePath(aFunInput.getCodiceOggetto1() + File.separator + vName);
		}else{
			return getXmlMessage(65, LangManager.getMsgDef("MSG.0859", "Errore: oggetti non definiti o di tipo incompatibile con la funzione richiesta"), STATE.ERROR);
		}

		File f = FileUtility.getFile(vPathFile);
		String vOverwrite = aFunInput.getParamValue("OVERW", "Yes");
		
		boolean vAppend = false;
		if (f.exists()){
			if ("No".equals(vOverwrite)){
				return getXmlMessage(65, LangManager.getMsgDef("MSG.0860", "Errore: il file è già definito."), STATE.ERROR);
			}else if ("Empty".equals(vOverwrite)){
				if (f.length() > 0) return getXmlMessage(65, LangManager.getMsgDef("MSG.0861", "Errore: il file non è vuoto.") , STATE.ERROR);
			}else if ("Ask".equals(vOverwrite)){
			//costruisco la domanda
				
				//preparo il comando corretto 
				UIFunInputStructure vFunInput = new UIFunInputStructure();
				vFunInput.setCompServFunMetodo("INT", "JA_00_05", "WRI");
				vFunInput.setOggetto(1,"J1","PATHFILE",vPathFile);
				vFunInput.setInput(aFunInput.getInput());
				vFunInput.setParametro(aFunInput.getParametro());
				// Imposto sempre il parametro OVERW uguale a 'Yes' per effettuare la sovrascrizione del file
				// in quanto è stato l'utente a scegliere di fare questa operazione
				vFunInput.setParamValue("OVERW", "Yes");
				
				String DOMANDA_1 = LangManager.getMsgDef("MSG.1145","Si");
				String DOMANDA_2 = LangManager.getMsgDef("SGO.0189","No");
				String DOMANDA_3 = LangManager.getMessage("MSG.0001");
				String DOMANDA_1_EXEC = "*ENTER";
				String DOMANDA_2_EXEC = "*F03";
				String DOMANDA_3_EXEC = "*F12";
				
				
				//creo le opzioni
				LoocupMessageOption vOptionOk = new LoocupMessageOption(DOMANDA_1_EXEC, DOMANDA_1,vFunInput.toString()) ;
				LoocupMessageOption vOptionExit = new LoocupMessageOption(DOMANDA_2_EXEC, DOMANDA_2, DOMANDA_2_EXEC) ;
				LoocupMessageOption vOptionAnnulla = new LoocupMessageOption(DOMANDA_3_EXEC, DOMANDA_3, DOMANDA_3_EXEC) ;
				//creo il messaggio
				LoocupMessage vMessageObj = new LoocupMessage(this, LangManager.getMessage("MSG.0316",f.getName()), LangManager.getMessage("MSG.0316",vPathFile), 80, "QUEST", new LoocupMessageOption[] {vOptionOk, vOptionExit,vOptionAnnulla});
				vDoc.getRootElement().addElement("Messaggi").add(vMessageObj.getMessageAsXml());
				String vResult = null;
				try {
					vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (IOException e) {
					LogManager.error( e );
				}
				
				if (MainApplication.DEBUG) LogManager.log(MainGuiFrame.LOG_CODE, "UIFileServicemanager: \n\tfunzione ="+aFunInput.toString()+" \n\t restituito="+vResult);
				return vResult;
			}else if ("Append".equals(vOverwrite)){
				vAppend = true;
			}
		}
		
		String vEncoding = aFunInput.getParamValue("ENC",MainApplication.ENCODING);

		return createFile(vPathFile, vTxtToWrite, vEncoding, vAppend);
		
	}

	
	protected String manageNew(UIFunInputStructure aFunInput) {
		String vResult = null;
		String vMetodo = aFunInput.getMetodo();
		String vCodOgg1 = aFunInput.getCodiceOggetto1();
		String vParOgg1 = aFunInput.getParametroOggetto1();
		String vCleanedCodOgg1 = null;
		
		if (vMetodo.equalsIgnoreCase("NEW")){
			vCleanedCodOgg1 = FileUtility.validateStringAsCompletePath(vCodOgg1);
		}else{
			if (vMetodo.equalsIgnoreCase("NEW.FIL")) vParOgg1 = "PATHFILE";
			else vParOgg1 = "PATHDIR";
			if (StringUtility.isNotEmptyString(aFunInput.getCodiceOggetto2())){
				vCleanedCodOgg1 = FileUtility.validateStringAsCompletePath(aFunInput.getCodiceOggetto2() + File.separator + vCodOgg1);
			}else{
				vCleanedCodOgg1 = FileUtility.validateStringAsCompletePath(vCodOgg1);
			}
			
		}
		
		String vSecurityCheck = aFunInput.getParamValue("SECCHK");
		
		if (TelbetixUtility.isPathFileObject("J1",vParOgg1) ||
				TelbetixUtility.isWellKnowFileObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()) )
			vResult = manageFileNew(vCleanedCodOgg1, aFunInput);
		else
			vResult = createFolder(vCleanedCodOgg1, "YES".equalsIgnoreCase(vSecurityCheck));
		return vResult;
	}
	
	protected String manageFileNew(String aCleanedCodOgg1, UIFunInputStructure aFunInput) {
		String vResult = null;

		// creo l'elemento contenuto con l'xml -> descrizione dei dati da scrivere all'interno del file
		String vInput = aFunInput.getInput();
		Hashtable <String, String> vParametriInput = UIFunInputStructure.buildParamVarsList(vInput);
		
		/////// ANALISI PARAMETRI
		//// contenuto
		String vData = null;
		String vDataFromInput = vParametriInput.get("Data");
		String vFunFromInput = vParametriInput.get("Fun");
		
		String vOvrFromInput = vParametriInput.get("Ovr");
		String vOutMode = vParametriInput.get("Out");
		if  (vOutMode == null) vOutMode = vParametriInput.get("OUT");
		if  (vOvrFromInput == null) vOvrFromInput = vParametriInput.get("OVR");
		
		String vFileEncoding = vParametriInput.get("Enc");
		if  (vFileEncoding == null) vFileEncoding = vParametriInput.get("ENC");
		
		
		String vResolveVar = vParametriInput.get("VarSol");
		boolean vResolveString = "Yes".equalsIgnoreCase(vResolveVar);
		
		boolean vWriteContent = true;
		
		if (vDataFromInput != null){
			vData = vDataFromInput;
		}else{
			UIFunInputStructure vDataFun =  null;
			if (vFunFromInput != null)  vDataFun = UIFunInputStructure.getFunInputStructure(vFunFromInput);
			Document vDataDoc = null;

			if  (vDataFun != null){
					String vXmlDataString = UIXmlProvider.readXml(vDataFun);//Legge l'xml dalla fonte dati
					vDataDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlDataString);
					Element vContenuto = null;
					if (vDataDoc != null){
						vContenuto = vDataDoc.getRootElement().element("Contenuto");
						String vDataStr = UIXmlUtilities.getCDataFromElement(vContenuto);
						
						String vCDataString = UIXmlUtilities.getCDataFromElement(vDataDoc.getRootElement());
						if ( vCDataString != null && (! "".equalsIgnoreCase(vCDataString))) vData = vCDataString;
						else vData = "";
					
						
						if ("SIF".equalsIgnoreCase(vOutMode)){
							if (vContenuto != null) vContenuto.detach();
							vDataDoc.getRootElement().addElement("Contenuto").addElement("Link").addText(new File(aCleanedCodOgg1).getAbsolutePath());
							File vFile = new File(aCleanedCodOgg1+"."+ "S02".toLowerCase());
							if (StringUtility.isEmptyString(vFileEncoding))	UIXmlUtilities.buildXmlFileFromDocument(vDataDoc, vFile);
							else UIXmlUtilities.buildXmlFileFromDocument(vDataDoc, vFile, vFileEncoding);
							if (!FileUtility.fileExists(vFile)){
								vResult = getXmlMessage(80, LangManager.getMessage("MSG.0374",vFile.getAbsolutePath()), STATE.ERROR);
							}
						}else if ("SXF".equalsIgnoreCase(vOutMode)){
							if (vFileEncoding == null) vFileEncoding = MainApplication.ENCODING;
							String vFileName = aCleanedCodOgg1;
							File vFile = new File(vFileName.toLowerCase());
							if (StringUtility.isEmptyString(vFileEncoding))	UIXmlUtilities.buildXmlFileFromDocument(vDataDoc, vFile);
							else UIXmlUtilities.buildXmlFileFromDocument(vDataDoc, vFile, vFileEncoding);
							if (!FileUtility.fileExists(vFile)){
								LoocupMessageOption[] vOptions = {new LoocupMessageOption("*ENTER", "Controlla cartella", "F(EXD;*SCO;) 1(J1;PATHDIR;"+vFile.getParentFile().getAbsolutePath()+")"),};
								LoocupMessage vMsg = new LoocupMessage(this, LangManager.getMessage("MSG.0374",vFileName),"Controllare accesso in scrittura alla percorso della cartella", 80, "CONF",vOptions );
								vResult = getXmlMessage(new LoocupMessage[] {vMsg});
							}							
						}else if ("CSV".equalsIgnoreCase(vOutMode)){
							if (vFileEncoding == null) vFileEncoding = MainApplication.ENCODING;					
							String vFileName = aCleanedCodOgg1;
							File vFile = new File(vFileName.toLowerCase());
							if(!vFile.exists()){
								try {
									vFile.createNewFile();
								} catch (IOException e) {
          							Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
									return UIXmlUtilities.getMessageFromException(e, d, aFunInput);
								}
							}
							
				            FileOutputStream fout = null;
				            FileChannel fc = null;
				            Charset charset = Charset.defaultCharset();
				            try{
								fout = new FileOutputStream(vFile);
								fc = fout.getChannel();
					            // Griglia
					            List<Element> colonne = vDataDoc.getRootElement().element("Griglia").elements("Colonna");
					            StringBuilder header = new StringBuilder("\"");
					            for(int i = 0;i < colonne.size();i++){
					            	Element colonna = colonne.get(i);
					            	String vDesc = colonna.attributeValue("Des");
					            	if(vDesc == null || vDesc.trim().length() <= 0)
					            		vDesc = colonna.attributeValue("Cod");
					            	header.append(StringUtility.replace(vDesc, "\"", "\"\"")).append("\"");
					            	if(i + 1 < colonne.size())
					            		header.append(";\"");
					            }
					            header.append("\r\n");
					            fc.write(ByteBuffer.wrap(header.toString().getBytes(charset)));
					            
								// Righe
					            List<Element> righe = vDataDoc.getRootElement().element("Righe").elements("Riga");
					            for(int i = 0;i < righe.size();i++){
					            	Element riga = righe.get(i);
					            	String fld = riga.attributeValue("Fld");
					            	if(fld.length() > 0){
					            		StringBuilder b = new StringBuilder("\"");
					            		for(int j = 0;j < fld.length();j++){
					            			char c = fld.charAt(j);
					            			if(c == '|'){
					            				b.append("\";\"");
					            			}
					            			else if(c == '"'){
					            				b.append(c).append(c);
					            			}
					            			else{
					            				b.append(c);
					            			}
					            		}
					            		b.append("\"\r\n");
							            fc.write(ByteBuffer.wrap(b.toString().getBytes(charset)));
					            	}
					            }

					            // Ritorno l'oggetto con path del CSV appena creato e J1
          						Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
          						UIXmlUtilities.addOggetto(d.getRootElement(), "J1", "PATHFILE", vFile.getAbsolutePath(), "");
          						return UIXmlUtilities.writeToStringFromDocument(d);
				            }catch(Exception e){
          						Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
          						return UIXmlUtilities.getMessageFromException(e, d, aFunInput);
				            }finally{
				            	if(fc != null) try{ fc.close(); }catch(IOException e){ e.printStackTrace(); }
				            	if(fout != null) try{ fout.close(); }catch(IOException e){ e.printStackTrace(); }
				            }
						}						
					}
				}
		}
		if (! "SXF".equalsIgnoreCase(vOutMode) && (! "CNT".equalsIgnoreCase(vOvrFromInput))){
			if (vData != null && (! "".equalsIgnoreCase(vData.trim()))){
				vResult = createFile(aCleanedCodOgg1, vData, vFileEncoding, false);
			} 
			else if ("1".equalsIgnoreCase(aFunInput.getParamValue("Ept", ""))){
				vResult = createFile(aCleanedCodOgg1, null, vFileEncoding, false);
			}
		}	
		return vResult;
	}


	protected String createFile(String aK1, String aContent, String aEncoding, boolean aAppend) {
		String vResult = null;
		File vFile = FileUtility.getFile(aK1);
		try {
			if(!FileUtility.fileExists(vFile.getParentFile())){
				vFile.getParentFile().mkdirs();
			}
			boolean vIsNew = vFile.createNewFile();
			if(aContent != null){
				String vEncoding = aEncoding;
				if(vEncoding == null) vEncoding = MainApplication.ENCODING;
				String vContent = aContent;
				if("UTF-8".equalsIgnoreCase(vEncoding) && (vIsNew || !aAppend)){
					vContent = "\uFEFF"+aContent;
				}
				FileUtility.writeNoExceptionCatch(vContent, vFile, vEncoding, aAppend);
			}
			vResult = getXmlMessage(20, LangManager.getMessage("MSG.0070"), STATE.OK);
		} catch (IOException e) {
			LogManager.error( e );
			vResult = getXmlMessage(80, LangManager.getMessage("MSG.0071") + ": " + e.getLocalizedMessage() , STATE.ERROR);
		}
		return vResult;
	}

	protected String createFolder(String aK1, boolean aSecurityCheck) {
		String vResult = null;
		String vK1 = UIVariableManager.resolveRemoteVariables(aK1);
		if(aSecurityCheck && !UIResourceUtility.isPathAuthorized(vK1)){ //messaggio di errore
			vResult = getXmlMessage(iFunInput, LangManager.getMsgDef("MSG.0808", "Non sei autorizzato ad accedere alla risorsa %0",vK1),"",30, STATE.ERROR);
			return vResult;
		}
		File vFile = FileUtility.getFile(vK1);

		boolean vExistFolder = false, vIsFile = false, vParentCanWrite = true;
		try{
			vExistFolder = FileUtility.fileExists(vFile);
			if(vExistFolder) vIsFile = vFile.isFile();
			if(!vExistFolder && !vIsFile) vParentCanWrite = vFile.getParentFile().canWrite();
		}catch(Exception e){ }

		if(vIsFile){
			vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0323", vK1),"",30, STATE.ERROR);
		}
		else if(vExistFolder){
			vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0314", vK1),"",30, STATE.ERROR);
		}
		else if(vFile.mkdirs()){
			vResult = getXmlMessage(20, LangManager.getMessage("MSG.0070"), STATE.OK);
		}
		else if(!vParentCanWrite){
			vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0324", vK1),"",30, STATE.ERROR);
		}
		else{
			vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0322", vK1),"",30, STATE.ERROR);
		}
		return vResult;
	}

}
