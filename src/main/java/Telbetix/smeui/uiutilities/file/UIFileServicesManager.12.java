package Telbetix.smeui.uiutilities.file;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.PatternFilenameFilter;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.LoocupMessageOption;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import Telbetix.smeui.uiutilities.LoocupFolderUtility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import org.dom4j.Document;
import org.dom4j.Element;

public class UIFileServicesManager {

    public enum STATE {ERROR, OK}
    ;
    protected UIFunInputStructure iFunInput = null;

    protected String manageList(UIFunInputStructure aFunInput) {
        String vT1 = aFunInput.getTipoOggetto1();
        String vP1 = aFunInput.getParametroOggetto1();
        String vK1 = aFunInput.getCodiceOggetto1();

        if ("LIS.TST".equals(aFunInput.getMetodo())) {
            boolean vUseCanoncalPath = "1".equals(iFunInput.getParamValue("CNAME"));
            return elencoFilesTest(vK1, vUseCanoncalPath, "TRE".equals(iFunInput.getProgramma()));
        }

        vK1 = UIVariableManager.resolveRemoteVariables(vK1);

        if (!TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), vT1, vP1, vK1, 4)) {
            boolean vAskCreateIfMissing = "1".equals(aFunInput.getParamValue("ASKCRE", ""));
            String vResult = null;
            if (vAskCreateIfMissing && StringUtility.isNotEmpty(vK1)) {

                Document vDoc = UIXmlUtilities.buildLoocupDocument("UiTelbeTix", aFunInput);

                UIFunInputStructure vFunInput = new UIFunInputStructure();
                vFunInput.setCompServFunMetodo("INT", "JA_00_05", "NEW");
                vFunInput.setOggetto(1, vT1, vP1, vK1);

                String DOMANDA_1 = LangManager.getMsgDef("MSG.1145", "Si");
                String DOMANDA_2 = LangManager.getMsgDef("SGO.0189", "No");
                String DOMANDA_3 = LangManager.getMessage("MSG.0001");

                String DOMANDA_1_EXEC = "*ENTER";
                String DOMANDA_2_EXEC = "*F03";
                String DOMANDA_3_EXEC = "*F12";

                LoocupMessageOption vOptionOk = new LoocupMessageOption(DOMANDA_1_EXEC, DOMANDA_1, vFunInput.toString());
                LoocupMessageOption vOptionExit = new LoocupMessageOption(DOMANDA_2_EXEC, DOMANDA_2, DOMANDA_2_EXEC);
                LoocupMessageOption vOptionAnnulla = new LoocupMessageOption(DOMANDA_3_EXEC, DOMANDA_3, DOMANDA_3_EXEC);

                File f = new File(vK1);
                LoocupMessage vMessageObj = new LoocupMessage(this, LangManager.getMessage("MSG.0316", f.getName()),
                        LangManager.getMessage("MSG.0316", vK1), 80, "QUEST", new LoocupMessageOption[]{vOptionOk, vOptionExit, vOptionAnnulla});

                 vDoc.getRootElement().addElement("Messaggi").add(vMessageObj.getMessageAsXml());
                try {
                    vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
                } catch (IOException e) {
                    LogManager.error(e);
                }

                if (MainApplication.DEBUG) {
                    LogManager.log(MainGuiFrame.LOG_CODE, "UIFileServicemanager: \n\t"
                            + "funzione =" + aFunInput.toString() + " \n\t"
                            + " restituito=" + vResult);
                }

            } else {
                int vDefaultLevel = getDefaultMessageLevel(aFunInput);
                vResult = getXmlMessage(aFunInput, LangManager.getMessage("MSG.0312"), "", vDefaultLevel, STATE.ERROR);
            }

            Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResult);
            Element vUIPopup = vDoc.getRootElement().element("UIPopup");
            if (vUIPopup == null) {
                vUIPopup = vDoc.getRootElement().addElement("UIPopup");
            }

            Element e = UIXmlUtilities.oggettoToXmlElement("", "J1",
                    "KEY", "*F06", LangManager.getMsgDef("MSG.0833", "La cartella non esiste. Premi qui per crearla..."),
                    "F(INT;JA_00_05;NEW) 1(J1;PATHDIR;" + vK1 + ") NOTIFY(*SUB)",
                    true, "", false, true, new Oggetto("VO", "COD_VER", "000111", ""));
            vUIPopup.add(e);
            try {
                vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (IOException e1) {
                LogManager.error(e1);
            }

            return vResult;

        } else {

            if ("YES".equalsIgnoreCase(aFunInput.getParamValue("SECCHK"))
                    && !UIResourceUtility.isPathAuthorized(vK1)) {
                return getXmlMessage(iFunInput, LangManager.getMsgDef("MSG.0808", "Non sei autorizzato ad accedere alla risorsa %0", vK1),
                        "", 30, STATE.ERROR);
            }
        }

        File[] vSelFiles = null;
        PatternFilenameFilter vFExtFilter = null;
        int vDepth = 0;
        try {
           vDepth = Integer.parseInt(aFunInput.getParamValue("Depth", "0"));
        } catch (NumberFormatException vEx) {
            LogManager.error(vEx);
        }
        String vFiltro = aFunInput.getParamValue("Filt");
        String vExclude = aFunInput.getParamValue("EXCL");
        String vFiltroSuCartelle = aFunInput.getParamValue("DirFilt");
        

        if ("LIS.IMG".equals(aFunInput.getMetodo()) && (StringUtility.isEmpty(vFiltro) || vFiltro.equals("*"))) {
            vFiltro = "*.png;*.gif;*.jpg;*.jpeg";
        }
        File vBaseFile = FileUtility.getFile(vK1);
        if (vBaseFile != null && vBaseFile.isDirectory()) {


            if ("LIS.RIC".equals(aFunInput.getMetodo()) && StringUtility.isNotEmpty(vFiltroSuCartelle)) {
                vFExtFilter = new PatternFilenameFilter(vFiltroSuCartelle, true);
            } else if (StringUtility.isNotEmpty(vFiltro) || StringUtility.isNotEmpty(vExclude)) {
                if (StringUtility.isEmpty(vFiltro)) {
                    vFiltro = "*";
                }
                vFExtFilter = new PatternFilenameFilter(vFiltro, vExclude, true, vDepth < 1);
            }
            if (vFExtFilter != null) {
                vSelFiles = vBaseFile.listFiles(vFExtFilter);
            } else {
                vSelFiles = vBaseFile.listFiles();
            }
        }
        if (vSelFiles == null) {
            vSelFiles = new File[0];
        }
         boolean vShowHiddenFiles = "SI".equalsIgnoreCase(aFunInput.getParamValue("SYS"))
                || "1".equalsIgnoreCase(aFunInput.getParamValue("SYS"));
        Boolean vExcludeRoot = "1".equalsIgnoreCase(aFunInput.getParamValue("NOROT"));
        boolean vXmlAsMatrix = !"TRE".equals(aFunInput.getProgramma());
        boolean vShowAttribute = "1".equals(aFunInput.getParamValue("ShwAt"));
        boolean vShowDimension = "1".equals(aFunInput.getParamValue("ShwDi", "1"));
        boolean vShowDesc = "1".equals(aFunInput.getParamValue("ShwDesc", "1")) || "YES".equalsIgnoreCase(aFunInput.getParamValue("ShwDesc", "YES"));

        // visibility code passed to the list builders: 0 = all, 1 = files, 2 = folders
        if ((isListaConDettaglio() && !aFunInput.getMetodo().equals("LIS.RIC") && !aFunInput.getMetodo().equals("LIS.DOC"))
                || (aFunInput.getMetodo().equals("LIS.DOC") && vXmlAsMatrix)
                || ("LIS.ALL.OLD".equals(aFunInput.getMetodo()))) {

            if (aFunInput.getMetodo().equals("LIS") || aFunInput.getMetodo().equals("LIS.ALL")) {
                return elencoFilesConDettaglio(vSelFiles, 0, null, vShowAttribute, vShowDimension, vDepth, vFExtFilter, vShowDesc);
            } else if (aFunInput.getMetodo().equals("LIS.DIR")) {
                return elencoFilesConDettaglio(vSelFiles, 2, null, vShowAttribute, vShowDimension, vDepth, vFExtFilter, vShowDesc);
            } else if (iFunInput.getMetodo().equals("LIS.DOC")) {
                String aT2 = aFunInput.getTipoOggetto2();
                String aP2 = aFunInput.getParametroOggetto2();
                String aK2 = aFunInput.getCodiceOggetto2();
                return elencoFilesInMatrice(vSelFiles, 0, new Oggetto(aT2,aP2,aK2, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), aT2,aP2,aK2)), isListaConDettaglio(), "*NO",vShowAttribute, vShowDimension, vDepth, vFExtFilter, vShowDesc);
            } else if (iFunInput.getMetodo().equals("LIS.FIL")) {
                return elencoFilesConDettaglio(vSelFiles, 1, null, vShowAttribute, vShowDimension, vDepth, vFExtFilter, vShowDesc);
            } else if (aFunInput.getMetodo().equals("LIS.IMG")) {
                return elencoImmaginiConDettaglio(vSelFiles, 1, vShowAttribute, vShowDimension);
            }

        } else {
            String vIconType = aFunInput.getParamValue("ICOTYP");

            if (aFunInput.getMetodo().equals("LIS") || aFunInput.getMetodo().equals("LIS.ALL")) {
                return elencoSemplice(vSelFiles, 0, vXmlAsMatrix, !vExcludeRoot, iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1(), vIconType);
            } else if (aFunInput.getMetodo().equals("LIS.DIR")) {
                return elencoSemplice(vSelFiles, 2, vXmlAsMatrix, !vExcludeRoot, iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1(), vIconType);
            } else if (iFunInput.getMetodo().equals("LIS.DOC")) {
                return elencoSemplice(vSelFiles, 0, vXmlAsMatrix, false, iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1(), vIconType);
            } else if (iFunInput.getMetodo().equals("LIS.FIL")) {
                return elencoSemplice(vSelFiles, 1, vXmlAsMatrix, false, iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1(), vIconType);
            } else if (aFunInput.getMetodo().equals("LIS.IMG")) {
                return elencoSempliceImmagini(vSelFiles);
            } else if (aFunInput.getMetodo().equals("LIS.TRE")) {
                return elencoSemplice(vSelFiles, 1, vXmlAsMatrix, false, iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1(), vIconType);
            } else if (aFunInput.getMetodo().equals("LIS.NAM")) {
                boolean vWithEmpty = "1".equalsIgnoreCase(iFunInput.getParamValue("WITHEMPTY", "1")) || "YES".equalsIgnoreCase(iFunInput.getParamValue("WITHEMPTY", "YES"));
                return elencoNomi(vSelFiles, 1, vXmlAsMatrix, vWithEmpty);
            } else if (aFunInput.getMetodo().equals("LIS.TIP")) {
                return elencoTipi(vSelFiles);
            } else if (aFunInput.getMetodo().equals("LIS.RIC")) {
                String vGetFiles = aFunInput.getParamValue("GetFi");
                String vGetDirs = aFunInput.getParamValue("GetDi");
                String vStartLevel = aFunInput.getParamValue("LEVEL", "L0");
                String vDepthStr = aFunInput.getParamValue("Depth", "1");
                try {
                    if (vDepthStr != null) {
                        vDepth = Integer.parseInt(vDepthStr);
                    }
                } catch (Exception exc) {
                    vDepth = 1;
                }
                boolean vIncludeDirs = true;
                boolean vIncludeFiles = false;
                if ("0".equals(vGetDirs)) {
                    vIncludeDirs = false;
                }
                if ("1".equals(vGetFiles)) {
                    vIncludeFiles = true;
                }
                return elencoRicorsivo(vSelFiles, vDepth, vIncludeDirs, vIncludeFiles, vStartLevel, vExcludeRoot, vIconType);
            }
        }
        throw new IllegalArgumentException(LangManager.getMessage("MSG.0123") + ": " + aFunInput.toString());
    }

    protected String elencoFilesTest(String vK1, boolean aCanonical, boolean aAlbero) {
        Document vDoc = UIXmlUtilities.buildLoocupDocument("UiTelbetix", iFunInput);
        File f = new File(vK1);
        if (f.isDirectory()) {
            File[] lf = f.listFiles();

            if (aAlbero) {
                Element b = vDoc.getRootElement().addElement("Oggetto");
                for (int i = 0; i < lf.length; i++) {
                    Element c = b.addElement("Oggetto");
                    c.addAttribute("Tipo", "J1");
                    c.addAttribute("Parametro", lf[i].isFile() ? "PATHFILE" : "PATHDIR");
                    if (aCanonical) {
                        try {
                            c.addAttribute("Codice", lf[i].getCanonicalPath());
                        } catch (IOException e) {
                            LogManager.error(e);
                        }
                    } else {
                        c.addAttribute("Codice", lf[i].getAbsolutePath());
                    }
                    c.addAttribute("Testo", lf[i].getName());
                }
            } else {

                UIGridColumn[] vColonne = buildColsFileList("J1");
                Element g = vDoc.getRootElement().addElement("Griglia");
                for (int i = 0; i < vColonne.length; i++) {
                    g.add(UIXmlUtilities.buildElementFromString(vColonne[i].getXml()));
                }
                Element b = vDoc.getRootElement().addElement("Righe");

                for (int i = 0; i < lf.length; i++) {
                    Element c = b.addElement("Riga");
                    StringBuffer fld = new StringBuffer();
                    if (aCanonical) {
                        try {
                            fld.append(lf[i].getCanonicalPath());
                        } catch (IOException e) {
                            LogManager.error(e);
                        }
                    } else {
                        fld.append(lf[i].getAbsolutePath());
                    }
                    String vName = lf[i].getName();
                    fld.append('|');
                    fld.append(vName);
                    fld.append('|');
                    if (lf[i].isDirectory()) {
                        fld.append("|PATHDIR");
                        fld.append("|");
                        fld.append("|");
                    } else {
                        int vIndex = vName.lastIndexOf('.');
                        fld.append(vIndex > 0 ? vName.substring(vIndex) : "");
                        fld.append("|PATHFILE");
                        fld.append("|");
                        fld.append(lf[i].length());
                        fld.append("|");
                    }
                    Date vDate = new Date(lf[i].lastModified());
                    fld.append(getDefaultDateTimeFormat().format(vDate));
                    fld.append('|');
                    fld.append(TelbetixFormatUtility.dateToCode(vDate, "D8", "*YYMD"));
                    fld.append('|');
                    GregorianCalendar vCalendar = new GregorianCalendar();
                    vCalendar.setTime(vDate);
                    fld.append(TelbetixFormatUtility.dateToHourCode(vCalendar, "I1", "2"));
                    fld.append('|');
                    fld.append('|');
                    String vDescr = "";
                    try {
                        vDescr = FileUtility.getFileDescription(lf[i]);
                    } catch (Exception exc) {
                        if (MainApplication.DEBUG) {
                            LogManager.error("Exception controlled:");
                            LogManager.error(exc);
                        } else {
                            LogManager.error("Exception controlled:" + (exc.getMessage() != null ? exc.getMessage() + "\n" : "") + exc.toString() + "\n More information in debug mode.");

                        }
                        vDescr = "";
                    }
                    fld.append(vDescr);

                    c.addAttribute("Fld", fld.toString());
                }
            }
        }
        try {
            return UIXmlUtilities.writeToStringFromDocument(vDoc);
        } catch (IOException e) {
            LogManager.error(e);
        }
        return null;
    }

    protected File createTelbeTixOggFolder(String aT1, String aP1, String aK1, String aSubFolder) throws Exception {
        String vPath = getTelbeTixOggFolderPath(aT1, aP1, aK1, aSubFolder);
        if (vPath == null) {
            throw new RuntimeException("Impossibile creare la cartella dell'oggetto " + aT1 + ", " + aP1 + ", " + aK1);
        }
        File f = FileUtility.getFile(vPath);
        FileUtility.forceMkdir(f);
        return f;
    }

    protected String getTelbeTixOggFolderPath(String aT1, String aP1, String aK1, String aSubFolder) {
        ArrayList<String> a = new ArrayList<String>();
        a.add(aT1 + aP1);
        a.add(aK1);
        if (aSubFolder != null) {
            String[] t = aSubFolder.split(";");
            for (int i = 0; i < t.length; i++) {
                a.add(t[i]);
            }
        }
        String[] s = new String[a.size()];
        s = a.toArray(s);

        return LoocupFolderUtility.getFolderURL(s);
    }

    protected int getDefaultMessageLevel(UIFunInputStructure aFunInput) {
        String vDefaultMessageLevelStr = aFunInput.getParamValue("MSGDL", "20");
        int vDefaultMessageLevel = 30;
        try {
            vDefaultMessageLevel = Integer.parseInt(vDefaultMessageLevelStr);
        } catch (Exception e) {
        }
        return vDefaultMessageLevel;
    }

    protected String manageFileProperties() {
        int vPropNameIndex=0;
        int vPropTypeIndex=1;
        int vPropValueIndex=2;
        File vFile = FileUtility.getFile(iFunInput.getCodiceOggetto1());
        UIGridColumn[] vColumns = new UIGridColumn[3];
        vColumns[vPropNameIndex] = new UIGridColumn("C01", LangManager.getMessage("LAB.0022"), "", 256, "", "", "", "");
        vColumns[vPropTypeIndex] = new UIGridColumn("C02", LangManager.getMessage("VAL.0001"), "", 20, "H", "OG", "", "");
        vColumns[vPropValueIndex] = new UIGridColumn("C03", LangManager.getMessage("LAB.0023"), "", 256, "", "[C02]", "", "");
        Vector<UIGridRow> vRows = new Vector<UIGridRow>();
        String[] vValues = new String[3];
        if (vFile != null) {
            String vName = "";
            vName = vFile.getName();
            vValues = new String[]{LangManager.getMessage("LAB.0046"), "", vName};
            vRows.add(new UIGridRow("", "", "", vValues));
            vValues = new String[]{LangManager.getMessage("LAB.0167"), "J1PATHDIR", vFile.getParent()};
            vRows.add(new UIGridRow("", "", "", vValues));
            vValues = new String[3];
            vValues[vPropNameIndex] = LangManager.getMessage("VAL.0031");
            vValues[vPropTypeIndex] = "";
            try {
                vValues[vPropValueIndex] = FileUtility.getFileDescription(vFile);
            } catch (Exception e) {
                if (MainApplication.DEBUG) {
                    LogManager.error("Exception controlled:");
                    LogManager.error(e);
                } else {
                    LogManager.error("Exception controlled:" + (e.getMessage() != null ? e.getMessage() + "\n" : "") + e.toString() + "\n More information in debug mode.");
                }
                vValues[vPropValueIndex] = "";
            }
            vRows.add(new UIGridRow("", "", "", vValues));
            vValues = new String[]{LangManager.getMessage("LAB.0168"), "NR", String.valueOf(vFile.length())};
            vRows.add(new UIGridRow("", "", "", vValues));
            Date vDate = new Date(vFile.lastModified());
            Calendar vCd = new GregorianCalendar();
            vCd.setTime(vDate);
            String vYear = String.valueOf(vCd.get(Calendar.YEAR));
            String vMonth = String.valueOf(vCd.get(Calendar.MONTH) + 1);
            if (vMonth.length() == 1) {
                vMonth = "0" + vMonth;
            }
            String vDay = String.valueOf(vCd.get(Calendar.DAY_OF_MONTH));
            if (vDay.length() == 1) {
                vDay = "0" + vDay;
            }
            vValues = new String[]{LangManager.getMessage("LAB.0169"), "D8*YYMD", vYear + vMonth + vDay};
            vRows.add(new UIGridRow("", "", "", vValues));

            String vCanRead = vFile.canRead() ? "R " : "";
            String vCanWrite = vFile.canWrite() ? "| W " : "";
            String vHidden = vFile.isHidden() ? "| H" : "";
            vValues = new String[]{LangManager.getMessage("LAB.0172"), "", vCanRead + vCanWrite + vHidden};
            vRows.add(new UIGridRow("", "", "", vValues));

            int vIndex = vName.lastIndexOf('.');
            vValues = (vIndex == -1) ? new String[]{LangManager.getMessage("LAB.0170"), ""} : new String[]{LangManager.getMessage("LAB.0170"), "", vName.substring(vIndex).toLowerCase()};
            vRows.add(new UIGridRow("", "", "", vValues));
            vValues = new String[]{LangManager.getMessage("VAL.0001"), "", LangManager.getMessage("LAB.0165")};
            vRows.add(new UIGridRow("", "", "", vValues));
            try {
                vValues = new String[]{LangManager.getMessage("LAB.0165"), "J1PATHFILE", vFile.getCanonicalPath()};
                vRows.add(new UIGridRow("", "", "", vValues));
            } catch (IOException e) {
                LogManager.error(e);
            }
        }
        UIGridRow[] vR = new UIGridRow[vRows.size()];
        for (int j = 0; j < vRows.size(); j++) {
            vR[j] = vRows.get(j);
        }
        UIGridXmlObject vXmlTable = new UIGridXmlObject(vColumns, vR);
        return vXmlTable.getXml("FileList", iFunInput.toString(), "Risultato funzione su file", "Lista file selezionati");
    }
}
