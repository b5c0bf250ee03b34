package Telbetix.smeui.uiutilities.file;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.PatternFilenameFilter;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiobjectfield.UIObjectSelector;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import org.dom4j.Document;
import org.dom4j.Element;

public class UIFileServicesManager {

    public enum STATE {
        ERROR,
        OK
    }

    protected MainGuiFrame iMainFrame = null;
    protected UIFunInputStructure iFunInput = null;

    protected String manageURLCopyToLocal(String aP1, String aK1, String aK2, String aOverwriteOverwrite, String aProg, boolean aSetVar, boolean aSilent) throws MalformedURLException, Exception {
        String vResult = null;
        URL vFrom = new URL(aK1);
        if (StringUtility.isEmpty(aK2)) {

            if (MainApplication.isMessagesDisabled()) {
                vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMsgDef("MSG.0960", "ERRORE: Parametri funzione incompleti!"), 80, STATE.ERROR);
                vResult = addOggettoV2SI_NO(vResult, false);
                throw new Exception(vResult);
            }

            UIObjectSelector vObjSelector = new UIObjectSelector(iMainFrame, iMainFrame, MainGuiFrame.getServerSessionID(), "J1", aP1, true, true, null, true, true);
            FrameUtilites.centraFinestra(vObjSelector, 650, 200);
            vObjSelector.setVisible(true);
            Oggetto vFileTo = vObjSelector.getSelectedObject();
            if (vFileTo != null)
                aK2 = vFileTo.getCodice();

            if (StringUtility.isEmpty(aK2))
                return getXmlMessage(20,
                        LangManager.getMessage("MSG.0373"),
                        STATE.OK);
        }
        //	So far we checked TO's path
        File vTo = FileUtility.getFile(aK2 != null ? aK2.trim() : "");
        String vExternalForm = vFrom.toExternalForm();
        int vLastSlash = vExternalForm.lastIndexOf("/");
        int vLastDot = vExternalForm.lastIndexOf(".");
        String vParent = vLastSlash > -1 ? vExternalForm.substring(0, vLastSlash) : vExternalForm;
        String vName = vLastSlash > -1 ? vExternalForm.substring(vLastSlash + 1) : vExternalForm;
        String vExt = vLastDot > -1 ? vExternalForm.substring(vLastDot + 1) : vExternalForm;
        try {
            //	If destination does not exist create path and no ask for overwrite
            //	If it is a dir, takes last part of URL as name
            boolean aAskOverwrite = "".equals(aOverwriteOverwrite);
            if (!vTo.exists()) {
                FileUtility.forceMkdir(vTo.getParentFile());
                aAskOverwrite = false;
            } else if (vTo.isDirectory()) {
                String vFullPath = aK2 + File.separator + vName;
                vTo = FileUtility.getFile(vFullPath);
            }
            boolean vCopy = true;
            if (vTo.exists() && aAskOverwrite) {
                int vRes = ExtendedOptionPane.showConfirmDialog(iMainFrame, LangManager.getMessage("MSG.0372", vTo.getCanonicalPath()), LangManager.getMessage("MSG.0127"), 0);
                if (1 == vRes)
                    vCopy = false;
            }
            if (vCopy) {
                if (vTo.exists() && "1".equals(aOverwriteOverwrite)) {
                    vTo.delete();
                }
                copyUrlToLocal(vFrom, vTo);
                vResult = getXmlMessage(20,
                        LangManager.getMessage("MSG.0070"),
                        STATE.OK);
                if (aSetVar) {
                    vResult = setCopyURLVars(vResult, vFrom, vTo, true, "OK", LangManager.getMessage("MSG.0070"));
                }

            } else {
                vResult = getXmlMessage(20,
                        LangManager.getMessage("MSG.0373"),
                        STATE.OK);
                if (aSetVar) {
                    vResult = setCopyURLVars(vResult, vFrom, null, true, "CANCEL", LangManager.getMessage("MSG.0373"));
                }
            }
        } catch (Exception e) {
            vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), e.getLocalizedMessage(), aSilent ? 20 : 80, UIMessageObject.TYPE.INFORMATION, aSilent ? null : "ERRORE");
            if (aSetVar) {
                vResult = setCopyURLVars(vResult, vFrom, null, true, "ERROR", LangManager.getMessage("MSG.0071") + ". " + e.getLocalizedMessage());
            }
        }
        return vResult;
    }

    /*
     **		aFrom		: full path of source file or of source dir
     **		aTo			: full path of the destination file
     */
    protected String setCopyVars(String aResult, File aFrom, File aTo, boolean aIsFile, String aEsito, String aMessaggio) {
        Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(aResult);
        Element vVars = vDoc.getRootElement().addElement("Variables");
        UIXmlUtilities.addSchVar(vVars, "CPYESI", aEsito);
        UIXmlUtilities.addSchVar(vVars, "CPYESID", aMessaggio);
        UIXmlUtilities.addSchVar(vVars, "CPYTYPE", aIsFile ? "PATHFILE" : "PATHDIR");
        if ("OK".equals(aEsito)) {
            UIXmlUtilities.addSchVar(vVars, "CPYFILESIZE", (aFrom == null ? "" : "" + aFrom.length()));
            UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEDIR", (aFrom == null ? "" : aFrom.getParent()));
            UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEEXT", (aFrom == null ? "" : FileUtility.getFileExtension(aFrom, false)));
            UIXmlUtilities.addSchVar(vVars, "CPYSRCFILENAME", (aFrom == null ? "" : aFrom.getName()));
            UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEPATH", (aFrom == null ? "" : aFrom.getAbsolutePath()));

            UIXmlUtilities.addSchVar(vVars, "CPYDSTFILEDIR", aTo.getParent());
            UIXmlUtilities.addSchVar(vVars, "CPYDSTFILEEXT", FileUtility.getFileExtension(aTo, false));
            UIXmlUtilities.addSchVar(vVars, "CPYDSTFILENAME", aTo.getName());
            UIXmlUtilities.addSchVar(vVars, "CPYDSTFILEPATH", aTo.getAbsolutePath());

        } else {
            try {
                UIXmlUtilities.addSchVar(vVars, "CPYFILESIZE", (aFrom == null ? "" : "" + aFrom.length()));
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, "CPYFILESIZE", "");
            }

            try {
                UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEDIR", (aFrom == null ? "" : aFrom.getParent()));
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEDIR", "");
            }
            try {
                UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEEXT", (aFrom == null ? "" : FileUtility.getFileExtension(aFrom, false)));
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEEXT", "");
            }

            try {
                UIXmlUtilities.addSchVar(vVars, "CPYSRCFILENAME", (aFrom == null ? "" : aFrom.getName()));
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, "CPYSRCFILENAME", "");
            }

            try {
                UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEPATH", (aFrom == null ? "" : aFrom.getAbsolutePath()));
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEPATH", "");
            }

            UIXmlUtilities.addSchVar(vVars, "CPYDSTFILEDIR", "");
            UIXmlUtilities.addSchVar(vVars, "CPYDSTFILEEXT", "");
            UIXmlUtilities.addSchVar(vVars, "CPYDSTFILENAME", "");
            UIXmlUtilities.addSchVar(vVars, "CPYDSTFILEPATH", "");

        }
        try {
            return UIXmlUtilities.writeToStringFromDocument(vDoc);
        } catch (Exception exc) {
            LogManager.error(exc);
            return null;
        }
    }

    /*
     **		aFrom		: source URL
     **		aTo			: full path of the destination file
     */
    protected String setCopyURLVars(String aResult, URL aFrom, File aTo, boolean aIsFile, String aEsito, String aMessaggio) {
        Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(aResult);
        Element vVars = vDoc.getRootElement().addElement("Variables");
        UIXmlUtilities.addSchVar(vVars, "CPYESI", aEsito);
        UIXmlUtilities.addSchVar(vVars, "CPYESID", aMessaggio);
        UIXmlUtilities.addSchVar(vVars, "CPYTYPE", aIsFile ? "PATHFILE" : "PATHDIR");

        String vExternalForm = aFrom.toExternalForm();
        int vLastSlash = vExternalForm.lastIndexOf("/");
        int vLastDot = vExternalForm.lastIndexOf(".");
        String vParent = vLastSlash > -1 ? vExternalForm.substring(0, vLastSlash) : vExternalForm;
        String vName = vLastSlash > -1 ? vExternalForm.substring(vLastSlash + 1) : vExternalForm;
        String vExt = vLastDot > -1 ? vExternalForm.substring(vLastDot + 1) : vExternalForm;
        String vNameNoExt = (vLastSlash > -1) && (vLastDot > -1) && (vLastSlash < vLastDot) ? vExternalForm.substring(vLastSlash + 1, vLastDot) : vExternalForm;

        if ("OK".equals(aEsito)) {
            UIXmlUtilities.addSchVar(vVars, "CPYFILESIZE", "" + aTo.length());
            UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEDIR", vParent);
            UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEEXT", vExt);
            UIXmlUtilities.addSchVar(vVars, "CPYSRCFILENAME", vName);
            UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEPATH", vExternalForm);

            UIXmlUtilities.addSchVar(vVars, "CPYDSTFILEDIR", aTo.getParent());
            UIXmlUtilities.addSchVar(vVars, "CPYDSTFILEEXT", FileUtility.getFileExtension(aTo, false));
            UIXmlUtilities.addSchVar(vVars, "CPYDSTFILENAME", aTo.getName());
            UIXmlUtilities.addSchVar(vVars, "CPYDSTFILEPATH", aTo.getAbsolutePath());

        } else {
            try {
                UIXmlUtilities.addSchVar(vVars, "CPYFILESIZE", "" + aTo.length());
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, "CPYFILESIZE", "");
            }

            try {
                UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEDIR", vParent);
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEDIR", "");
            }
            try {
                UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEEXT", vExt);
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEEXT", "");
            }

            try {
                UIXmlUtilities.addSchVar(vVars, "CPYSRCFILENAME", vName);
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, "CPYSRCFILENAME", "");
            }

            try {
                UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEPATH", vExternalForm);
            } catch (Exception exc) {
                UIXmlUtilities.addSchVar(vVars, "CPYSRCFILEPATH", "");
            }

            UIXmlUtilities.addSchVar(vVars, "CPYDSTFILEDIR", "");
            UIXmlUtilities.addSchVar(vVars, "CPYDSTFILEEXT", "");
            UIXmlUtilities.addSchVar(vVars, "CPYDSTFILENAME", "");
            UIXmlUtilities.addSchVar(vVars, "CPYDSTFILEPATH", "");


        }
        try {
            return UIXmlUtilities.writeToStringFromDocument(vDoc);
        } catch (Exception exc) {
            LogManager.error(exc);
            return null;
        }
    }

    protected String manageDelete(String aPath, String aFunzMetodo) {
        String vResult = null;
        String vConfDel = iFunInput.getParamValue("CONFDEL", "1");
        boolean vConfirmDelete = "1".equals(vConfDel);
        boolean vConfirmSkip = "2".equals(vConfDel);
        int vMsgLevel = "0".equals(vConfDel) ? 20 : 65;
        if (aPath == null || aPath.trim().length() == 0) {
            vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMessage("MSG.0315"), vMsgLevel, STATE.ERROR);
        } else {
            String vResolvedPath = UIVariableManager.resolveRemoteVariables(aPath);
            File vPath = FileUtility.getFile(vResolvedPath);

            if ("YES".equalsIgnoreCase(iFunInput.getParamValue("SECCHK")) && !UIResourceUtility.isPathAuthorized(vResolvedPath)) {
                String vMsg = null;
                if (SystemUtils.IS_OS_WINDOWS) {
                    vMsg = LangManager.getMsgDef("MSG.0808", "Non sei autorizzato ad accedere alla risorsa %0", vResolvedPath);
                } else {
                    vMsg = LangManager.getMsgDef("XXX.0000", "Non sei autorizzato ad accedere alla risorsa %0, oppure il server non e' configurato correttamente.", vResolvedPath);
                }
                return getXmlMessage(iFunInput, vMsg, "", 30, STATE.ERROR);
            }

            if (StringUtility.isEmpty(vResolvedPath) || !FileUtility.fileExists(vPath)) {
                vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMessage("MSG.0315") + vResolvedPath, vMsgLevel, STATE.ERROR);
                return vResult;
            } else {
                // Paths under the application's working directory cannot be deleted
                String vUserDir = System.getProperty("user.dir");
                if (StringUtility.startsWith(vPath.getAbsolutePath(), vUserDir, true)) {
                    String vMsg = null;
                    if (SystemUtils.IS_OS_WINDOWS) {
                        vMsg = LangManager.getMsgDef("MSG.0808", "Non sei autorizzato ad accedere alla risorsa %0", vUserDir);
                    } else {
                        vMsg = LangManager.getMsgDef("XXX.0000", "Non sei autorizzato ad accedere alla risorsa %0, oppure il server non e' configurato correttamente.", vUserDir);
                    }
                    return getXmlMessage(iFunInput, vMsg, "", 30, STATE.ERROR);
                } else if (vConfirmDelete) {
                    // Ask for confirmation; the confirmed request comes back with CONFDEL=2
                    UIFunInputStructure vFunInputOk = iFunInput.cloneIt();
                    vFunInputOk.setParamValue("CONFDEL", "2");
                    return UIXmlUtilities.getXmlYesNoCancelOption(iFunInput, LangManager.getMessage("MSG.0033"), "", vFunInputOk);
                }
                Document vDocResult = UIXmlUtilities.buildLoocupDocument("UiTelbetix", iFunInput);
                boolean vDeleteOK = false;
                try {
                    vDeleteOK = execDelete(vResolvedPath, aFunzMetodo, vDocResult);
                } catch (RuntimeException exc) {
                    LogManager.log(MainGuiFrame.LOG_CODE, exc.toString(), exc);
                    vDeleteOK = false;
                }
                if (vDeleteOK) {
                    vResult = getXmlMessage(20,
                            LangManager.getMessage("MSG.0070"),
                            STATE.OK);

                } else {
                    Element vMessaggi = (Element) vDocResult.selectSingleNode("/*/Messaggi");
                    if (vMessaggi == null) {
                        vMessaggi = vDocResult.getRootElement().addElement("Messaggi");
                    }

                    Element vEsito = vMessaggi.element("Esito");
                    if (vEsito == null) {
                        vEsito = vMessaggi.addElement("Esito");
                    }
                    vEsito.addAttribute("Stato", "ERRORE");
                    try {
                        vResult = UIXmlUtilities.writeToStringFromDocument(vDocResult);
                    } catch (IOException exc) {
                        vResult = getXmlMessage(vMsgLevel, LangManager.getMessage("MSG.0071"), STATE.ERROR);
                    }
                }
            }
        }
        return vResult;
    }

    /*
     ** Deletes a file or a directory, adding error messages to aResultDoc
     */
    protected boolean execDelete(String aK1, String aFunzMetodo, Document aResultDoc) throws RuntimeException {
        boolean vDelete = true;
        int vMsgLevel = "0".equals(iFunInput.getParamValue("CONFDEL")) ? 20 : 65;

        File vPath = FileUtility.getFile(aK1);
        String vFiltro = iFunInput.getParamValue("Filt");
        String vExclude = iFunInput.getParamValue("EXCL");
        PatternFilenameFilter vFExtFilter = null;
        if (vFiltro != null || vExclude != null) {
            vFExtFilter = new PatternFilenameFilter(vFiltro, vExclude);
        }
        if (vPath.isDirectory()) {
            File[] files = null;
            if (vFExtFilter != null) {
                files = vPath.listFiles(vFExtFilter);
            } else {
                files = vPath.listFiles();
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory() && "DEL.ALL".equals(aFunzMetodo)) { // Delete all contents, even if the directory is not empty
                    vDelete = vDelete && execDelete(files[i].getAbsolutePath(), aFunzMetodo, aResultDoc);
                } else {
                    files[i].setWritable(true, false);
                    vDelete = files[i].delete();
                    if (!vDelete) {
                        if (files[i].isDirectory()) {
                            String vMsg = LangManager.getMessage("MSG.0060", files[i].getAbsolutePath());
                            UIXmlUtilities.addMessage(vMsgLevel, vMsg, aResultDoc);
                            throw new RuntimeException(vMsg);
                        } else {
                            String vMsg = LangManager.getMessage("MSG.0317", files[i].getAbsolutePath());
                            UIXmlUtilities.addMessage(vMsgLevel, vMsg, aResultDoc);
                            throw new RuntimeException(vMsg);
                        }
                    }
                }
            }
            if (vFExtFilter == null) {
                vPath.setWritable(true, false);
                vDelete = vPath.delete();
                if (!vDelete) {
                    String vMsg = LangManager.getMessage("MSG.0445", vPath.getAbsolutePath());
                    UIXmlUtilities.addMessage(vMsgLevel, vMsg, aResultDoc);
                    throw new RuntimeException(vMsg);
                }
            }
        } else {
            vPath.setWritable(true, false);
            vDelete = vPath.delete();
            if (!vDelete) {
                if (MainApplication.DEBUG) {
                    LogManager.log(MainGuiFrame.LOG_CODE, "Cannot Delete: " + vPath);
                }
                String vMsg = LangManager.getMessage("MSG.0317", vPath.getAbsolutePath());
                UIXmlUtilities.addMessage(vMsgLevel, vMsg, aResultDoc);
                throw new RuntimeException(vMsg);
            } else {
                if (MainApplication.DEBUG) {
                    LogManager.log(MainGuiFrame.LOG_CODE, "Deleted file: " + vPath);
                }
            }
        }

        return vDelete;
    }


}
