package Telbetix.smeui.uiutilities.file;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiresource.utility.MappingPath;
import Telbetix.smeui.uiresource.utility.MappingPathException;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.p7m.P7MUtility;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.bouncycastle.cms.CMSException;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Dispatches file-system "fun" requests to per-method handlers and returns the reply as an XML
 * string. Each call overwrites the three fields below, so one instance must not serve two requests
 * at once.
 */
public class UIFileServicesManager {
    protected UIFunInputStructure iFunInput = null;
	private UIFunInputStructure iOriginalFun = null;//la fun prima di rimpiazzare le variabili
	private UIFunInputStructure iOriginalFunPathUnreplaced;//la fun prima di rimpiazzare le variabili sia di Telbetix sia i path NON corrispondono a quello della macchian su Linux

    /**
     * Order matters: variables are resolved before decoding, object codes are normalised as paths,
     * then the installation-folder guard runs, then the method is dispatched. Silent mode is
     * applied to the result last.
     */
    public String requestService(UIFunInputStructure aFunInput) {
		long t0 = System.currentTimeMillis();
        iOriginalFun = aFunInput;
        // Variables are resolved on the text of the whole fun, so they are resolved before the
        // method and object codes are read.
        String vFunStr = UIVariableManager.resolveVariables(aFunInput.toString()); // elaboro subito le variabili

        // Utilizzato il parametro MainApplication.SERVER per capire se risolvere le variabili remote
        if (MainApplication.SERVER) {
            // Remote variables are resolved only when running as server, on the string where local
            // variables are already resolved.
            vFunStr = UIVariableManager.resolveRemoteVariables(vFunStr);
        }
        UIFunctionDecoder vFunDec = new UIFunctionDecoder(vFunStr);
        // On Linux the decoded input is kept apart from iFunInput so that needPathReplace can test
        // the object 1 code as it was before path normalisation. It is a second decode call, so
        // the two fields should be different objects, but that depends on UIFunctionDecoder.
        if (SystemUtils.IS_OS_LINUX)
            iOriginalFunPathUnreplaced = vFunDec.getFunInput();//servono gli oggetti prima della sostituzione spora perchè servono alla fine se c'è necessità di riconvertire in path originale
        iFunInput = vFunDec.getFunInput();
        // A valid Telbetix URL in object 1 or 2 bypasses path normalisation, the installation-folder
        // guard and the whole dispatch, and goes to remote resource handling with the raw,
        // unresolved input.
        if ((StringUtility.isNotEmpty(iFunInput.getCodiceOggetto1()) && UIResourceUtility.isValidTelbetixUrl(iFunInput.getCodiceOggetto1()))||
                (StringUtility.isNotEmpty(iFunInput.getCodiceOggetto2()) && UIResourceUtility.isValidTelbetixUrl(iFunInput.getCodiceOggetto2())) )// se c'è un URL nel codicogetto1 oppure 2 invoco comunque la gestione della risorsa remota
            return manageRemoteResource(aFunInput);
        // Path normalisation can throw a RuntimeException. It is turned into a level 90 message in
        // a lookup document instead of being propagated.
        try {
	        if(StringUtility.isNotEmpty(iFunInput.getCodiceOggetto1())) {
                if (TelbetixUtility.isPathDirObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1()) || TelbetixUtility.isPathFileObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1())
                        || TelbetixUtility.isWellKnowFileObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1())
                        || TelbetixUtility.isWellKnowFolderObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1()))
		            iFunInput.setCodiceOggetto1(FileUtility.validateStringAsCompletePath(iFunInput.getCodiceOggetto1(), true));
                else if (TelbetixUtility.isGenericObject(iFunInput.getOggetto(1)))
		            iFunInput.setCodiceOggetto1(FileUtility.validateStringAsPath(iFunInput.getCodiceOggetto1()));
	        }
	        if(StringUtility.isNotEmpty(iFunInput.getCodiceOggetto2())) {
                if (TelbetixUtility.isPathDirObject(iFunInput.getTipoOggetto2(), iFunInput.getParametroOggetto2()) || TelbetixUtility.isPathFileObject(iFunInput.getTipoOggetto2(), iFunInput.getParametroOggetto2())
                        || TelbetixUtility.isWellKnowFileObject(iFunInput.getTipoOggetto2(), iFunInput.getParametroOggetto2())
                        || TelbetixUtility.isWellKnowFolderObject(iFunInput.getTipoOggetto2(), iFunInput.getParametroOggetto2()))
		            iFunInput.setCodiceOggetto2(FileUtility.validateStringAsCompletePath(iFunInput.getCodiceOggetto2(), true));
                else if (TelbetixUtility.isGenericObject(iFunInput.getOggetto(2)) && !iFunInput.getMetodo().equalsIgnoreCase("OAV") &&  !iFunInput.getMetodo().equalsIgnoreCase("OAV.ROT"))
		            iFunInput.setCodiceOggetto2(FileUtility.validateStringAsPath(iFunInput.getCodiceOggetto2()));
	        }
	        if(StringUtility.isNotEmpty(iFunInput.getCodiceOggetto3())) {
                if (TelbetixUtility.isPathDirObject(iFunInput.getTipoOggetto3(), iFunInput.getParametroOggetto3()) || TelbetixUtility.isPathFileObject(iFunInput.getTipoOggetto3(), iFunInput.getParametroOggetto3())
                        || TelbetixUtility.isWellKnowFileObject(iFunInput.getTipoOggetto3(), iFunInput.getParametroOggetto3())
                        || TelbetixUtility.isWellKnowFolderObject(iFunInput.getTipoOggetto3(), iFunInput.getParametroOggetto3()))
		            iFunInput.setCodiceOggetto3(FileUtility.validateStringAsCompletePath(iFunInput.getCodiceOggetto3(), true));
                else if (TelbetixUtility.isGenericObject(iFunInput.getOggetto(3)))
		            iFunInput.setCodiceOggetto3(FileUtility.validateStringAsPath(iFunInput.getCodiceOggetto3()));
			}
        }catch (RuntimeException e) {
            Document vDoc = UIXmlUtilities.buildLoocupDocument(iFunInput);
            UIXmlUtilities.addMessage(90, e.getMessage(), vDoc);
            try {
                // If even the error document cannot be serialised, an empty string is returned
                // instead of null.
                return UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (IOException ex) {
                LogManager.error("Errore nell'esecuzione della fun: " + aFunInput.toString(), ex);
                return "";
            }
        }
        String vResult=null;
        String vMetodo = iFunInput.getMetodo();
        String vParOgg1 = StringUtility.rightTrim(iFunInput.getParametroOggetto1());
        String vCodOgg1 = StringUtility.rightTrim(iFunInput.getCodiceOggetto1());
        String vCodOgg2 = StringUtility.rightTrim(iFunInput.getCodiceOggetto2());
        // This guard runs after normalisation, so it compares the completed paths. A non-null
        // result is a refusal and stops the dispatch.
        vResult = blockOperationOnInstallationFolder();
        if(vResult != null) {
            return vResult;
        }
        //-- DOC
        if ("LIS.DOC".equals(vMetodo)) {
            vResult = manageDocList(iFunInput);
        } else //-- VALIDAZIONE XSD
            if ("VAL.XSD".equals(vMetodo)) {
                vResult = manageValidXsd(iFunInput);
        } else //-- LISTA DELL'OGGETTO
            if (vMetodo.startsWith("LIS")) {
                vResult = manageList(iFunInput);
                // Only list results get the Linux-to-Windows path mapping. Other methods return
                // paths unchanged.
                MappingPath m = needPathReplace();
                if (m != null) {
                    vResult=  replacePath(vResult, m);
                }
        } else //-- RICERCA IN FOLDER
            if ("SRC.FLD".equals(vMetodo)) {
                vResult = manageSearchInFolder(iFunInput);
        } else //-- COPIA DI UN FILE
            if (vMetodo.equalsIgnoreCase("CPY")) {
                try {
                    // The URL test and the split on ";" read iOriginalFun, the raw request before
                    // variable resolution, not the normalised iFunInput.
                    if (TelbetixUtility.isURLObject(iOriginalFun.getTipoOggetto1(), iOriginalFun.getParametroOggetto1()))//Se è una copia da Url
                        vResult = manageCopy(iFunInput);
                    else
                        if (iOriginalFun.getCodiceOggetto1().indexOf(";")>0) {//indica che ci sono più files da copiare
                            String[] vCodes = iOriginalFun.getCodiceOggetto1().split("[;]");
                            //Nel caso in cui ci siano più files da copiare arriva un'unica fun: scomponiamo i vari files e per ognuno viene richiamato il manageCopy sulla fun attuale
                            for (int i = 0; i < vCodes.length; i++) {
                                // Each part is resolved and completed on its own, because the
                                // whole list was never normalised as a path.
                                File src = FileUtility.getFile(FileUtility.validateStringAsCompletePath(UIVariableManager.resolveVariables(vCodes[i])));
                                if (src.exists()) {
                                    // Codes that do not exist are skipped silently. vResult keeps
                                    // only the reply of the last file copied; earlier replies are
                                    // dropped. If no part exists, vResult stays null.
                                    iFunInput.setCodiceOggetto1(src.getCanonicalPath());
                                    //eseguo
                                    vResult = manageCopy(iFunInput);
                                }
                            }
                        }
                        else
                            vResult = manageCopy(iFunInput);
                } catch (Exception e) {
					LogManager.error(e);
					vResult = e.getMessage();
                }
        } else //-- COPIA DI UN FILE CON CHECK
            if (vMetodo.equalsIgnoreCase("CPY.CHE")) {
                try {
                    vResult = manageCopy(iFunInput);
                } catch (Exception e) {
					LogManager.error(e);
					vResult = e.getMessage();
                }
                // The file-system indexes are rebuilt even when the copy threw.
                TelbetixImageUtility.buildFileSystemIndexes();
        } else //-- RIFERISCE IL CONTENUTO DELLA CHE
            if (vMetodo.equalsIgnoreCase("RFR.CHE")) {
                TelbetixImageUtility.buildFileSystemIndexes();
            }
            //-- CANCELLAZIONE DI UN FILE
        else {
            if (vMetodo.equalsIgnoreCase("DEL.DOC")) {
                try {
                    vResult = manageDeleteDoc(iFunInput);
                } catch (Exception e) {
					LogManager.error(e);
                    vResult = e.getMessage();
                }
            } else
                //-- CANCELLAZIONE DI UN FILE CON CHECK
                if (vMetodo.equalsIgnoreCase("DEL.CHE")) {
                    vResult = manageDelete(vCodOgg1, vMetodo);
                    TelbetixImageUtility.buildFileSystemIndexes();
            } else
                //-- CANCELLAZIONE DI UN FILE
                if (StringUtility.startsWith(vMetodo, "DEL")) {
                    vResult = manageDelete(vCodOgg1, vMetodo);
            } else
                //-- CREAZIONE DI UN FILE
                if (vMetodo.startsWith("NEW")) {
                    // NEW, WRI, ZIP and the SIL flag read aFunInput, the undecoded input, so they
                    // see none of the path normalisation.
                    vResult = manageNew(aFunInput);
            } else
                //-- ESPORTAZIONE DI UN FILE NEL FILESYSTEM
                if (vMetodo.startsWith("WRI")) {
                    try {
                        vResult = manageFileWrite(aFunInput);
                    } catch (Exception e) {
						LogManager.error(e);
						vResult = e.getMessage();
                    }
                } else
                    //-- APPENDE TUTTO SUL FILE che è specificato nelle proprietà
                    if (vMetodo.startsWith("APP")) {
                        // The "NewFolder" default is also applied after the lookup, so an empty
                        // NAME value is replaced as well as a missing one.
                        String vNewFolder = iFunInput.getParamValue("NAME", "NewFolder");
                        if (StringUtility.isEmpty(vNewFolder)) {
                            vNewFolder = "NewFolder";
                        }
                        vResult = manageFileAppend(vParOgg1, vCodOgg1, vNewFolder);
                } else
                    //-- COPIA/MOVIMENTA UN DOCUMENTO NEL REPOSITORY
                    if ("ADD.DOC".equalsIgnoreCase(vMetodo) || "CPY.DOC".equalsIgnoreCase(vMetodo)
                            || "MOV.DOC".equalsIgnoreCase(vMetodo)) {
                        try {
                            vResult = manageCopyOrMoveDoc(iFunInput);
                        } catch (Exception e) {
                            vResult = e.getMessage();
                        }
                } else
                    //-- MOVIMENTA UN FILE (MOVE)
                    if (vMetodo.startsWith("MOV")) {
                        try {
                            vResult = manageMov(iFunInput);
                        } catch (Exception e) {
                            vResult = e.getMessage();
                        }
                } else
                    //----- RENAME di un file o una directory ---------
                    if (vMetodo.startsWith("REN")) {
                        try {
                            vResult = manageRen(iFunInput);
                        } catch (Exception e) {
                            vResult = e.getMessage();
                        }
                } else //--ZIP
                    if (vMetodo.startsWith("ZIP")) {
                        boolean vSilent = "1".equalsIgnoreCase(aFunInput.getParamValue("SIL"));
                        vResult = manageZip(vCodOgg1, aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2(),
                                vCodOgg2, vSilent);
                } else//-- OPEN DI UN FILE CON L'APPLICAZIONE ASSOCIATA
                    if (vMetodo.equals("OPN")) {
                        vResult = manageOpen(vCodOgg1,false);
                } else
                    //-- OPEN DI UN FILE CON IL DESKTOP
                    if (vMetodo.equals("OPN.DSK")) {
                        vResult = manageOpen(vCodOgg1,true);
                } else//-- PROPRIETA' DI UN FILE
                    if (vMetodo.equalsIgnoreCase("PRO")) {
                        vResult = manageFileProperties();
                } else
                    //-- OAV
                    if (vMetodo.equalsIgnoreCase("OAV")) {
                        vResult = getOAV(false, iFunInput.getCodiceOggetto2());
                } else
                    if (vMetodo.equalsIgnoreCase("OAV.ROT")) {
                        vResult = getOAV(true, iFunInput.getCodiceOggetto2());
                } else
                //---FIND
                if (vMetodo.equalsIgnoreCase("FND")) {
                    vResult = manageFileCheck(iFunInput.getTipoOggetto1(), vParOgg1, vCodOgg1,
                            iFunInput.getParamValue("MSGTYPE"));
                } else
                //---CHECK
                if (vMetodo.equalsIgnoreCase("CHK")) {
                    vResult = manageFileCheckWithVar(vParOgg1, vCodOgg1);
                } else
                //---SRC
                if (vMetodo.equalsIgnoreCase("SRC")) {
                    vResult = manageFileSearch(vParOgg1, vCodOgg1, vCodOgg2);
                } else
                //-----READ di una risorsa con possibilità del riconoscimento del	Content
                if (vMetodo.startsWith("REA")) {
                    if ("REA.CSV".equals(iFunInput.getMetodo())) {
                        // These three REA variants return at once and skip both silent-mode
                        // handling and timing, because their output cannot be parsed as XML.
                        return manageFileReadCsv(iFunInput);// ritorno subito questa stringa, poichè inparsabile in UIFunDocument
                    }
                    if ("REA.LOG".equals(iFunInput.getMetodo())) {
                        return manageFileReadLog(iFunInput);// ritorno subito questa stringa, poichè inparsabile in UIFunDocument
                    }
                    if ("REA.XML".equals(iFunInput.getMetodo())) {
                        return manageFileReadXml(iFunInput);// ritorno subito questa stringa, poichè inparsabile in UIFunDocument
                    }
                    vResult = manageFileRead(iFunInput);

                } else
                //--- GETPATH per il servizio TELBETIX FIL PAR
                if (vMetodo.equalsIgnoreCase("FIL.PAR")) {
                    vResult = getParent();
                } else
                //--- GET
                if (vMetodo.equalsIgnoreCase("GET")) {
                    vResult = manageGet(iFunInput);
                } else
                //---GET.CNT per i CDT
                if (vMetodo.equalsIgnoreCase("GET.CNT")) {
                    vResult = manageGet(iFunInput,true);
               } else
                   //---GET.B64 per l'ESCAPE in Base64 in forma tabellare dell'oggetto1
                   if (vMetodo.equalsIgnoreCase("GET.B64")) {
                       try {
                           vResult = manageGetToBase64ASGrid(iFunInput);
                       } catch (Exception e) {
						   LogManager.error(e);
                           vResult = e.getMessage();
                       }
               } else
                   //---PUT.B64 per la copia della stringa Base64 in forma grid nell'oggetto2
                   if (vMetodo.equalsIgnoreCase("PUT.B64")) {
                       try {
                           vResult = manageCopy(iFunInput);
                       } catch (Exception e) {
						   LogManager.error(e);
                           vResult = e.getMessage();
                       }
               } else
                   //---WIK.UPL per la WIKI
                   if (vMetodo.equalsIgnoreCase("WIK.UPL")) {
                       vResult = manageWikiFile(iFunInput);
               }      //---EDT
                   else if (vMetodo.equalsIgnoreCase("EDT")) {
                       vResult = manageFileEdit(iFunInput);
                   }      //---UZP (UnZipPer)
                   else if (vMetodo.equalsIgnoreCase("UZP")) {
                       vResult = manageUnzip(iFunInput);
                   }      //---MRG (Merge)
                   else if (vMetodo.equalsIgnoreCase("MRG")) {
                       vResult = manageMerge(iFunInput);
                   }      //---CHG.FMT (ChangeFormat)
                   else if (vMetodo.equalsIgnoreCase("CHG.FMT")) {
                       vResult = manageChangeFormat(iFunInput);
                   }      //---SPL (Split su file di testo)
                   else if (vMetodo.equalsIgnoreCase("SPL")) {
                       vResult = manageSplit(iFunInput);
                   }      //---EXE (Esegue un file .exe, .bat, .sh)
                   else if ("EXE".equals(vMetodo)) {
                       vResult = manageExe(iFunInput);

                   }      //---MD5 (ritorna la certificazione MD5 di un file - query).
                   else if ("MD5".equals(vMetodo)) {
                       vResult = manageMD5Check(iFunInput);

                   } else if ("P7M.CNT".equals(vMetodo)) {
                       //estrae il file interno al formato P7M dopo aver controllato che il file
                       // sia effettivamente in formato P7M
                       vResult = manageP7MExtractContent(iFunInput);
                   } else if ("P7M.GET".equals(vMetodo)) {
                       vResult = getP7MContent(iFunInput);
                   } else if ("U16.TU8".equals(vMetodo)) {
                       //converte il file da UTF-16 a UTF-8
                       vResult = manageUTF16_to_U8_conversion(iFunInput);
                   } else {
                       // An unknown method returns null and logs an error. Silent mode and timing
                       // are skipped.
                       LogManager.error("Attenzione: " + vMetodo + " non trovato. Fun richiesta: "+iFunInput);
                       return vResult;
                   }

        }

        // Silent mode lowers to level 20 every message above level 30 that is of type INFO or has
        // no type. It also turns every ERRORE outcome into OK, so a batch import can continue.
        // Other message types keep their level.
        if ("1".equalsIgnoreCase(iFunInput.getParamValue("SIL"))) {// gestione modalità silenziosa: declassando errori e alert è possibile continuare con l'importazione
            try {

                // A null or non-XML result ends up in the catch below, and vResult is returned
                // unchanged.
                Document doc = UIXmlUtilities.buildDocumentFromXmlString(vResult);
                List<Element> msgList =  doc.selectNodes("//Messaggio[@Livello>30]");
                if (!msgList.isEmpty()) {
                    for (Element e : msgList) {
                        String vTipo =  e.attributeValue("Tipo");
                        if (vTipo != null
                                && !"INFO".equalsIgnoreCase(vTipo)) {
                            continue;
                        }
                        e.addAttribute("Livello", "20");
                    }
                }
                List<Element> esitoList = doc.selectNodes("//Esito[@Stato='ERRORE']");
                if (!esitoList.isEmpty()) {
                    for (Element e : esitoList) {
                        e.addAttribute("Stato", "OK");
                    }
                }
                // The document is serialised again only if something was changed, so results with
                // nothing to change keep their original text.
                if (!msgList.isEmpty() || !esitoList.isEmpty()) {
                    vResult = UIXmlUtilities.writeToStringFromDocument(doc);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
		long t1 = System.currentTimeMillis();
		// The fun text is cut to 64000 characters so the log line stays bounded.
		LogManager.log(MainGuiFrame.LOG_CODE, 2, "Impiegati " + (t1 - t0) + " ms per eseguire la funzione: "+iFunInput.toString(false, 64000));
        return vResult;
    }
    

    /**
     * Rewrites the Codice attribute of every Oggetto and the Fld attribute of every Righe/Riga by
     * replacing the Linux prefix of m with its Windows prefix and turning every "/" into "\". For
     * example, with mapping /mnt/share to S:, the path /mnt/share/a/b.txt becomes S:\a\b.txt.
     */
    private String replacePath(String aResult, MappingPath m) {
        if (aResult == null) {
            return null;
        }
        //Sostituisco i path Linux con i corrispondenti path Windows
        Document d = UIXmlUtilities.buildDocumentFromXmlString(aResult);
        // A result that cannot be parsed is returned as it is.
        if (d == null) {
            return aResult;
        }
        // The Oggetto selection starts with "//", so it matches at any depth. The Riga selection
        // only matches direct children of the root.
        List listaOggetti = d.getRootElement().selectNodes("//Oggetto[@Codice!='']");
        if( listaOggetti.size()>0) {
            for (int i = 0; i < listaOggetti.size(); i++) {
                Element e=(Element) (listaOggetti.get(i));
                String pathLinux=e.attributeValue("Codice");
                String pathWindows=StringUtility.replace(pathLinux, m.getLinuxPath(),m.getWindowsPath());
                pathWindows=pathWindows.replace('/','\\');
                e.addAttribute("Codice", pathWindows);
            }
        }
        List listaRighe = d.getRootElement().selectNodes("Righe/Riga");
        if( listaRighe.size()>0) {
            for (int i = 0; i < listaRighe.size(); i++) {
                Element riga=(Element) (listaRighe.get(i));
                // A Riga with no Fld attribute gives a null here, and that null is passed to
                // StringUtility.replace.
                String pathLinux=riga.attributeValue("Fld");
                String pathWindows=StringUtility.replace(pathLinux, m.getLinuxPath(),m.getWindowsPath());
                pathWindows=pathWindows.replace('/','\\');
                riga.addAttribute("Fld", pathWindows);
            }
        }
        String vResult=null;
        try {
            // If serialisation fails, null is returned, not the original text.
            vResult = UIXmlUtilities.writeToStringFromDocument(d);
        }catch (IOException e){
			LogManager.error(e);
        }
        return vResult;

    }

    /**
     * Returns a mapping only on Linux, and only when the original object 1 code is not already an
     * absolute Linux path. A missing mapping or a mapping error gives null, which means no
     * rewrite.
     */
    private MappingPath needPathReplace() {
        //controllo se serve una traslazione di path
        if(SystemUtils.IS_OS_LINUX ) {
            //devo riconvertire i path nelle liste perchè il client potrebbe essere su Linux, e il server su Windows e quindi i Drive definiti sul Linux non vengono riconosciuti dal Windows (questa verifica serve per fare in modo che il client linux anche se chiama remoto riceva msg Linux)
            if (iOriginalFunPathUnreplaced.getCodiceOggetto1()!=null && FileUtility.isAbsoluteLinuxPath(iOriginalFunPathUnreplaced.getCodiceOggetto1()))//non serve nessuna conversione
                return null;
            else {
                try {
                    return UIResourceUtility.getMappingPath(iOriginalFunPathUnreplaced.getCodiceOggetto1());
                } catch (MappingPathException e) {
					LogManager.error(e);
                }
                return null;
            }
        }
        else
            return null;
    }

    /**
     * BLOCCO LE OPERAZIONI DI CANCELLA COPIA SPOSTA O SCRIVI SU FILE DENTRO LA CARTELLA DI INSTALLAZIONE
     * @return
     */
    private String blockOperationOnInstallationFolder() {
        // Blocks delete, copy, move and write methods whose object 1 or object 2 path starts with
        // the working directory, comparing both in lower case.
        if(iFunInput == null) return null;
        
        String vMetodo = iFunInput.getMetodo();
        String vUserDir = System.getProperty("user.dir").toLowerCase();
        String vK1 = iFunInput.getCodiceOggetto1().toLowerCase();
        String vK2 = iFunInput.getCodiceOggetto2().toLowerCase();
        
        // Methods are matched exactly against this list. Other DEL, CPY, MOV and WRI variants
        // reach the dispatch without this check.
        if(  ("DEL".equalsIgnoreCase(vMetodo)
           || "DEL.ALL".equalsIgnoreCase(vMetodo)
           || "DEL.CHE".equalsIgnoreCase(vMetodo)
           || "DEL.DOC".equalsIgnoreCase(vMetodo)
           || "CPY".equalsIgnoreCase(vMetodo)
           || "CPY.CHE".equalsIgnoreCase(vMetodo)
           || "CPY.DOC".equalsIgnoreCase(vMetodo)
           || "MOV.DOC".equalsIgnoreCase(vMetodo)
           || "MOV".equalsIgnoreCase(vMetodo)
           || "WRI".equalsIgnoreCase(vMetodo)
           )
        && (vK1.startsWith(vUserDir) || vK2.startsWith(vUserDir))
        ) {
            Document vDoc = UIXmlUtilities.buildLoocupDocument(iFunInput);
            UIXmlUtilities.addMessage(60, LangManager.getMsgDef("MSG.1284", "Attenzione! Funzione non valida: sta operando nella cartella di installazione!"), vDoc);
            try {
                return UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (IOException e) {
                e.printStackTrace();
                return "Attenzione! Funzione non valida: sta operando nella cartella di installazione!";
            }
           }
        return null;
    }

    /**
     * Converte il file dell'oggetto 1 da UTF-16 a UTF-8 scrivendolo nel file dell'oggetto 2
     * @return
     */
    private String manageUTF16_to_U8_conversion(UIFunInputStructure aFun) {
        Document d = UIXmlUtilities.buildLoocupDocument(aFun);
        File vSrc = new File (aFun.getCodiceOggetto1());
        File vDest = new File (aFun.getCodiceOggetto2());
        String vErrorMessage = null;
        try {
            if(FileUtility.convertU16_to_U8(vSrc, vDest))
                UIXmlUtilities.addMessage(20, "OK", d);
            UIXmlUtilities.addOggetto(d.getRootElement(), "J1", "PATHFILE", vDest.getAbsolutePath(), "");
        } catch (IOException e) {
			vErrorMessage = e.getMessage();
			LogManager.error(e);
        }
        try {
            if (vErrorMessage != null) {
                UIXmlUtilities.addMessage(90, vErrorMessage, d);
            }
            return UIXmlUtilities.writeToStringFromDocument(d);
        } catch (IOException e) {
		    LogManager.error(e);
		}
        // Returns null only when the reply document cannot be serialised.
        return null;
    }

    /**
     * Extracts the signed content of the P7M file in object 1. If object 2 names a destination,
     * the content is written there and the reply is the lookup document; otherwise the raw content
     * is returned as a string.
     */
    private String manageP7MExtractContent(UIFunInputStructure aFunInput) {
        Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
        String vPathP7mFile = aFunInput.getCodiceOggetto1();
        if (StringUtility.isEmpty(vPathP7mFile)) {
            return addMessage(90, LangManager.getMsgDef("MSG.1285", "Funzione incompleta. Manca oggetto 1."), d);
        }
        File sourceFile = new File(vPathP7mFile);
        if (!sourceFile.exists()) {
            return addMessage(90, LangManager.getMsgDef("MSG.1286", "Il file %0 non esiste."
                    , vPathP7mFile), d);
        }
        byte[] data = null;
        try {
            data = P7MUtility.extractContentFromP7mFile(sourceFile);
        } catch (FileNotFoundException e) {
			LogManager.error(e);
            return addMessage(90, LangManager.getMsgDef("MSG.1287",
                    "Il file %0 non esiste: %1.", vPathP7mFile, e.getMessage()), d);
        } catch (CMSException e) {
			LogManager.error(e);
            return addMessage(90, LangManager.getMsgDef("MSG.1288",
                    "Il file %0 non è un formato P7M valido: %1.", vPathP7mFile, e.getMessage()), d);
        }
        String vDestFilePath = aFunInput.getCodiceOggetto2();
        if (data != null && data.length > 0 && vDestFilePath != null) {
            File destFile = new File(vDestFilePath);
            // An existing destination file is never overwritten. The reply is the same, with no
            // message, whether the file was written or not.
            if (destFile != null && !destFile.exists()) {
                FileUtility.writeBytes(destFile, data, false);
            }
            try {
                return UIXmlUtilities.writeToStringFromDocument(d);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        // The content becomes text through the platform default charset. This line is also reached
        // when data is empty.
        return new String(data);
    }

}
