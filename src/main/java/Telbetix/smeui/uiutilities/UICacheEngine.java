/*
 * Keeps a disk cache of response strings, one subdirectory per request key under a per-user cache
 * folder, alongside per-user XML answer files for the cache and setup settings. initialize fixes
 * the folder and the enabled flag. addElement serializes a string into the key's directory under a
 * file name that encodes lifetime and level; getElement reads it back once isValidElement has
 * checked its age. clearCache sweeps the folder by policy, and isCachingEnabled decides which
 * requests take part at all. getLevelCache reads the configured level from the user's
 * Cache_Main.xml, which the INVALID sweep and the status bar both use; initDefaultCacheForUser
 * seeds those XML files and configure rewrites them through a dialog.
 */
package Telbetix.smeui.uiutilities;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiparg30.UIG30Dialog;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.GregorianCalendar;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class UICacheEngine {

    /**
     * Relative folder holding the default XML files that initDefaultCacheForUser copies into each
     * user's work folder.
     */
    public static final String CACHE_CONFIG_PATH = "LOOCUP_SET" + SystemUtils.FILE_SEPARATOR + "CAH" + SystemUtils.FILE_SEPARATOR;
    /**
     * The per-user XML answer files live in CACHE_WORK_PATH followed by the user name.
     */
    public static final String CACHE_WORK_PATH = FileUtility.getLoocupAPPDATAPath() + "WRK" + SystemUtils.FILE_SEPARATOR + "CAH" + SystemUtils.FILE_SEPARATOR;
    /**
     * Folder of the question XML files that configure loads for the dialog.
     */
    public static final String G30_QUESTION_PATH = UIDialogSetupEngine.PATH_CONFIGURATORI_SETUP + SystemUtils.FILE_SEPARATOR;

    public static final String CACHE_PATH = "LOOCUP_CAH";
    public static final String CACHE_FILENAME = "Cache_Main.xml";
    public static final String SETUP_FILENAME = "Setup_Main.xml";

    protected static boolean DEBUG = false;
    /**
     * Computed once when the class is initialised: ./LOOCUP_CAH/<environment>/<user>, with both
     * parts passed through validateStringAsPath; the three-argument initialize replaces it.
     */
    protected static String iCacheDir = "." + File.separator + CACHE_PATH + File.separator + FileUtility.validateStringAsPath(MainGuiFrame.getDescAmbiente()) + File.separator + FileUtility.validateStringAsPath(MainGuiFrame.getUser());
    /**
     * Set when the cache folder cannot be used; once true, setEnabled forces caching off, and
     * nothing here sets it back to false.
     */
    protected static boolean iInitializeErrorState = false;
    protected static boolean iCacheEnabled = false;
    /**
     * 24 * 3600 * 1000 = 86,400,000 milliseconds.
     */
    protected static long DEFAULT_LIFE_TIME = 24L * 3600L * 1000L; //1 giorno

    /**
     * Policy names for clearCache, compared ignoring case; any other value makes clearCache do
     * nothing.
     */
    public static final String CLEAR_ALL = "ALL";
    public static final String CLEAR_INVALID = "INVALID";
    public static final String CLEAR_STARTUP = "STARTUP";
    /**
     * Type names for configure; any value other than "cache" selects the setup file.
     */
    public static final String CONFIG_CACHE = "cache";
    public static final String CONFIG_MAIN = "main";
    /**
     * Name suffix matched by the STARTUP policy of clearCache.
     */
    public static final String DELETE_ON_STARTUP_INDICATOR = "-X";

    /**
     * Joins iCacheDir to the hash-named key directories.
     */
    private static final String FILE_SEPARATOR = File.separator;

    /**
     * Re-checks the current iCacheDir and keeps the current default lifetime.
     */
    public static void initialize(boolean aState) {
        initialize(aState, iCacheDir, DEFAULT_LIFE_TIME);
    }

    /**
     * Runs the same folder checks as the three-argument initialize but leaves iCacheDir and
     * DEFAULT_LIFE_TIME unchanged.
     */
    public static void initialize_OLD(boolean aState) {
        if (DEBUG) LogManager.logSYSOUT("Metodo initialize di UICacheEngine, iCacheDir=" + iCacheDir);
        File vCacheDir = FileUtility.getFile(iCacheDir);
        if (FileUtility.fileExists(vCacheDir)) {
            if (!vCacheDir.isDirectory()) {
                LogManager.logSYSOUT("Non posso creare la directory di cache perchè esiste un file con lo stesso nome");
                iInitializeErrorState = true;
            }
        } else {

            // mkdirs also creates missing parents, so the whole environment/user chain is built in
            // one call.
            if (!vCacheDir.mkdirs()) {
                LogManager.logSYSOUT("Non è possibile creare la directory di cache " + vCacheDir.getAbsolutePath());
                iCacheEnabled = false;
                iInitializeErrorState = true;
                return;
            }
        }
        iCacheEnabled = aState;
    }

    /**
     * Stores the path before any check, so buildDirName and clearCache use it even when creation
     * fails.
     */
    public static void initialize(boolean aState, String aPathCacheFolder, long aDefaultLifeTimeInMillis) {
        iCacheDir = aPathCacheFolder;

        if (DEBUG) LogManager.logSYSOUT("Metodo initialize di UICacheEngine, iCacheDir=" + iCacheDir);
        File vCacheDir = FileUtility.getFile(iCacheDir);
        if (FileUtility.fileExists(vCacheDir)) {
            if (!vCacheDir.isDirectory()) {
                LogManager.logSYSOUT("Non posso creare la directory di cache perchè esiste un file con lo stesso nome");
                iInitializeErrorState = true;
            }
        } else {

            if (!vCacheDir.mkdirs()) {
                LogManager.logSYSOUT("Non è possibile creare la directory di cache " + vCacheDir.getAbsolutePath());
                iCacheEnabled = false;
                iInitializeErrorState = true;
                return;
            }
        }
        iCacheEnabled = aState;
        // Reached only on the non-returning paths; when mkdirs fails, the early return keeps the
        // previous lifetime.
        DEFAULT_LIFE_TIME = aDefaultLifeTimeInMillis;
    }

    /**
     * Delegates with the current iCacheDir, then sets the lifetime whether or not the folder check
     * succeeded.
     */
    public static void initialize(boolean aState, long aDefaultLifeTimeInMillis) {
        initialize(aState);
        DEFAULT_LIFE_TIME = aDefaultLifeTimeInMillis;
    }

    public static void setDefaultLifeTime(long aDefaultLifeTimeInMillis) {
        DEFAULT_LIFE_TIME = aDefaultLifeTimeInMillis;
    }

    /**
     * Needs at least three fields; each is trimmed and null becomes "". Example: {"fun", " TRE ",
     * "*mnu"} gives true; {"FUN", "G30", "CFSER_02"} gives false because the fourth field stays
     * null and equalsIgnoreCase(null) is false.
     */
    private static boolean evaluateGeneralCachingCondition(String[] aRequestData) {
        // Condizioni base per cachare un tree:   FUN-TRE-*MNU oppure FUN-TRE-*FUN
        boolean vExitCondition = false;
        if (aRequestData != null && aRequestData.length > 2) {
            String vPar1 = (aRequestData[0] != null ? aRequestData[0].trim() : "");
            String vPar2 = (aRequestData[1] != null ? aRequestData[1].trim() : "");
            String vPar3 = (aRequestData[2] != null ? aRequestData[2].trim() : "");
            String vPar4 = null;            
            // The fourth field is read only when present; it is needed only by the G30 pattern.
            if (aRequestData.length > 3) {
                vPar4 = (aRequestData[3] != null ? aRequestData[3].trim() : "");
            }
            vExitCondition = 
                    ("FUN".equalsIgnoreCase(vPar1) && "TRE".equalsIgnoreCase(vPar2) && ("*MNU".equalsIgnoreCase(vPar3) || "*FUN".equalsIgnoreCase(vPar3))) ||
                    ("FUN".equalsIgnoreCase(vPar1) && "G30".equalsIgnoreCase(vPar2) && "CFSER_02".equalsIgnoreCase(vPar3) && "STR.LET".equalsIgnoreCase(vPar4)) ;
        } else {
            vExitCondition = false;
        }
        return vExitCondition;
    }

    public static boolean isEnabled() {
        return iCacheEnabled;
    }

    /**
     * Gate used by addElement and getElement: both the request pattern and the global enabled flag
     * must hold.
     */
    public static boolean isCachingEnabled(String[] aRequestData) {
        boolean vCond1 = evaluateGeneralCachingCondition(aRequestData);
        if (vCond1) {
            // Verifica se cachatura attiva
            return isEnabled();
        } else {
            return false;
        }
    }

    public static void setEnabled(boolean aState) {
        if (iInitializeErrorState) {
            iCacheEnabled = false;
        } else {
            iCacheEnabled = aState;
        }
    }

    /**
     * Lifetime and level come from a UICachePolicy built on the same key; the overload checks the
     * caching gate again.
     */
    public static void addElement(String[] aFunInp, String aText, String[] aRequestData) {
        if (isCachingEnabled(aRequestData)) {
            UICachePolicy vUICachePolicy = new UICachePolicy(aFunInp);
            long vTime = vUICachePolicy.setTime();
            int vLevel = vUICachePolicy.setLevel();
            addElement(aFunInp, vTime, vLevel, aText, aRequestData);
        }
    }

    /**
     * Each key directory holds a single entry, so existing files are deleted before writing;
     * isValidElement depends on finding exactly one. Example: lifetime 3600000 and level 2 give
     * the file name "3600000-2".
     */
    public static void addElement(String[] aFunInp, long aLifeTime, int aLevel, String aText, String[] aRequestData) {
        if (isCachingEnabled(aRequestData)) {
            File vDir = FileUtility.getFile(buildDirName(aFunInp));
            // mkdir creates only the key directory; buildDirName has just made sure the user
            // folder exists.
            if (!FileUtility.fileExists(vDir)) {
                vDir.mkdir();
            } else {
                File[] vTmp = vDir.listFiles();
                for (int i = 0; i < vTmp.length; i++) {
                    vTmp[i].delete();
                }
            }

            File vCacheFile = FileUtility.getFile(buildCacheFileFullName(aFunInp, aLifeTime, aLevel));
            ObjectOutputStream vOut;
            try {
                // Java serialization of the String, so getElement must read it back with
                // readObject.
                vOut = new ObjectOutputStream(new FileOutputStream(vCacheFile));
                vOut.writeObject(aText);
                vOut.flush();
                vOut.close();
            } catch (IOException exc) {
                LogManager.logSYSOUT("Errore in CacheEngine.addElement: impossibile scrivere sul file di cache: ");
                LogManager.logSYSOUT(exc.getMessage());
            }
        }
    }

    /**
     * Returns null when caching is off for this request, when the entry is missing or expired, or
     * when reading fails; otherwise returns the string written by addElement.
     */
    public static String getElement(String[] aFunInp, String[] aRequestData) {
        if (!isCachingEnabled(aRequestData)) {
            return null;
        }

        if (isValidElement(aFunInp)) {
            File vDir = FileUtility.getFile(buildDirName(aFunInp));
            if (!FileUtility.fileExists(vDir)) {
                vDir.mkdir();
            }
            // isValidElement has just confirmed exactly one file, and that file is read here.
            File[] vFile = vDir.listFiles();
            try {
                ObjectInputStream vIn = new ObjectInputStream(new FileInputStream(vFile[0]));
                String vResponse = (String) vIn.readObject();
                vIn.close();
                return vResponse;
            } catch (IOException exc) {
                LogManager.logSYSOUT("Errore I/O nella lettura del file di cache");
                return null;
            } catch (ClassNotFoundException exc) {
                LogManager.logSYSOUT("Errore di class cast nella lettura del file di cache");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Validity comes from the file name and its modification time. The last two characters are cut
     * and the rest is parsed as the lifetime in milliseconds, which assumes a one-digit level.
     * Example: "86400000-3" gives 86400000; a file modified 90,000,000 ms ago is deleted and the
     * method returns false.
     */
    public static boolean isValidElement(String[] aFunInp) {
        File vDir = FileUtility.getFile(buildDirName(aFunInp));
        if (FileUtility.fileExists(vDir) && vDir.isDirectory()) {
            File[] vFile = vDir.listFiles();
            // More than one file counts as invalid, but the files stay until the next addElement
            // clears the directory.
            if (vFile.length > 1) {
                LogManager.logSYSOUT("Errore logico: ci sono più file in una directory di secondo livello. Vedi di correggere.");
                return false;
            } else if (vFile.length == 1) {
                String vCacheFileName = vFile[0].getName();
                vCacheFileName = vCacheFileName.substring(0, vCacheFileName.length() - 2); //Escludo gli ultimi due caratteri ("-" e livello)
                long vLifeTime = 0;
                try {
                    vLifeTime = Long.parseLong(vCacheFileName);
                } catch (NumberFormatException exc) {
                    LogManager.logSYSOUT("Errore nel parsing del nome del file");
                    // An unparsable name removes the entry, so the next addElement starts from an
                    // empty directory.
                    vFile[0].delete();
                    return false;
                }
                long vFileTimeCreation = vFile[0].lastModified();
                long vNow = new GregorianCalendar().getTime().getTime();
                // Strictly greater, so a file whose age equals its lifetime is still valid.
                if (vNow - vFileTimeCreation > vLifeTime) {
                    // File scaduto
                    if (DEBUG) {
                        LogManager.logSYSOUT("File scaduto");
                    }
                    vFile[0].delete();
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Key fields are concatenated and hashed to a decimal directory name. Keys with equal
     * concatenations share a directory; for example, {"AB", "C"} and {"A", "BC"} both give "ABC".
     * A null field is appended as "null".
     */
    private static String buildDirName(String[] aFunInp) {
        String vTmp = "";
        int vMaxFunInputField = aFunInp.length;
        for (int i = 0; i < vMaxFunInputField; i++) {
            vTmp += aFunInp[i];
        }
        String vCacheDirName = Integer.toString(vTmp.hashCode());

        //Serve perché il "-" carattere è riservato alla indicazione del delete o meno alla uscita del programma
        if (vCacheDirName.startsWith("-")) {
            vCacheDirName = vCacheDirName.replace('-', 'A');
        }

        if (DEBUG) {
            LogManager.logSYSOUT("Metodo buildDirName di UICacheEngine, iCacheDir=" + iCacheDir);
        }
        File vCacheDirUser = FileUtility.getFile(iCacheDir);

        //Verifica se la directory utente (cartella principale delle cache di un'utente specifico) esiste perché non dovrebbe crearla da questo punto
        if (!FileUtility.fileExists(vCacheDirUser)) {
            vCacheDirUser.mkdir();
        }

        //Ritorna la directory 
        if (DEBUG) {
            LogManager.logSYSOUT("Metodo buildDirName di UICacheEngine, iCacheDir + FILE_SEPARATOR + vCacheDirName=" + iCacheDir + FILE_SEPARATOR + vCacheDirName);
        }
        return iCacheDir + FILE_SEPARATOR + vCacheDirName;
    }

    /**
     * Builds the name as lifetime + "-" + level + flag; the flag here is always empty.
     */
    private static String buildCacheFileFullName(String[] aFunInp, long aLifeTime, int aLevel) {
        String vDir = buildDirName(aFunInp);

        String vServizio = aFunInp.length > 1 ? aFunInp[1] : "";
        String vProgramma = aFunInp.length > 2 ? aFunInp[2] : "";
        String vFunzione = aFunInp.length > 3 ? aFunInp[3] : "";
        String vDeleteOnExitFlag = "";

        return vDir + FILE_SEPARATOR + aLifeTime + "-" + aLevel + vDeleteOnExitFlag;
    }

    /**
     * A null aPolicy throws NullPointerException at the first equalsIgnoreCase call.
     */
    public static void clearCache(String aPolicy) {

        if (aPolicy.equalsIgnoreCase(CLEAR_ALL) || aPolicy.equalsIgnoreCase(CLEAR_INVALID) || aPolicy.equalsIgnoreCase(CLEAR_STARTUP)) {
            File vRootAsFile = FileUtility.getFile(iCacheDir);
            if (DEBUG) {
                LogManager.logSYSOUT("Metodo clearCache di UICacheEngine, iCacheDir=" + iCacheDir);
            }
            // listFiles returns null when the root is missing or is not a directory; the ALL and
            // STARTUP branches check for this.
            File[] vDirsInRoot = vRootAsFile.listFiles();

            if (aPolicy.equalsIgnoreCase(CLEAR_ALL)) {
                // Devo vuotare la cache di default: cancello tutti i file in tutte le cartelle
                if (vDirsInRoot != null) {
                    for (int i = 0; i < vDirsInRoot.length; i++) {
                        File[] vCacheFiles = vDirsInRoot[i].listFiles();
                        if (vCacheFiles != null) {
                            for (int j = 0; j < vCacheFiles.length; j++) {
                                vCacheFiles[j].delete();
                            }
                        }
                        // File.delete removes a directory only when it is empty, which is why the
                        // files are deleted first.
                        vDirsInRoot[i].delete();
                    }
                }
            } else if (aPolicy.equalsIgnoreCase(CLEAR_STARTUP)) {
                // Devo vuotare i file salvati con "-X" in tutte le cartelle
                if (vDirsInRoot != null) {
                    for (int i = 0; i < vDirsInRoot.length; i++) {
                        File[] vCacheFiles = vDirsInRoot[i].listFiles();
                        if (vCacheFiles != null) {
                            for (int j = 0; j < vCacheFiles.length; j++) {
                                if (vCacheFiles[j].getName().endsWith(DELETE_ON_STARTUP_INDICATOR)) {
                                    vCacheFiles[j].delete();
                                }
                            }
                        }
                        // Only directories that this pass left empty are actually removed.
                        vDirsInRoot[i].delete();
                    }
                }
            } else {
                // Cancello i file la cui vita è scaduta
                for (int i = 0; i < vDirsInRoot.length; i++) {
                    if (vDirsInRoot[i].isDirectory()) {
                        File[] vFilesInDir = vDirsInRoot[i].listFiles();
                        for (int j = 0; j < vFilesInDir.length; j++) {

                            if (vFilesInDir[j].isDirectory()) {
                                vFilesInDir[j].delete();

                            } else {
                                String vFileName = vFilesInDir[j].getName();

                                // Splits at the first "-": "3600000-2" gives time "3600000" and
                                // level "2".
                                String vFileNameTime = vFileName.substring(0, vFileName.indexOf("-"));

                                if (DEBUG) {
                                    LogManager.logSYSOUT("vFileNameTime=" + vFileNameTime);
                                }

                                String vFileNameLevel = vFileName.substring(vFileName.indexOf("-") + 1);

                                if (DEBUG) {
                                    LogManager.logSYSOUT("vFileNameLevel=" + vFileNameLevel);
                                }

                                long vMaxLife = 0;
                                try {
                                    vMaxLife = Long.parseLong(vFileNameTime);
                                } catch (NumberFormatException exc) {
                                    vFilesInDir[j].delete();
                                    continue;
                                }
                                long vFileTimeCreation = vFilesInDir[j].lastModified();
                                long vNow = new GregorianCalendar().getTime().getTime();

                                // This parse has no try block, so a non-numeric level propagates
                                // NumberFormatException out of clearCache.
                                int vLevel = Integer.parseInt(vFileNameLevel);
                                // Re-reads the user's Cache_Main.xml for each file examined.
                                int vMainLevel = UICacheEngine.getLevelCache();

                                if (DEBUG) {
                                    LogManager.logSYSOUT("****************************");
                                    LogManager.logSYSOUT("vNow = " + vNow);
                                    LogManager.logSYSOUT("vFileTimeCreation = " + vFileTimeCreation);
                                    LogManager.logSYSOUT("vMaxLife = " + vMaxLife);
                                    LogManager.logSYSOUT("vLevel = " + vLevel);
                                    LogManager.logSYSOUT("vMainLevel = " + vMainLevel);
                                    LogManager.logSYSOUT("****************************");
                                }

                                // Deletes a file when it is expired or when its level is at most
                                // the configured level. With L3 configured, a fresh level-2 file
                                // is deleted and a level-5 file stays until it expires.
                                if (vNow - vFileTimeCreation > vMaxLife || vLevel <= vMainLevel) {
                                    // File scaduto
                                    vFilesInDir[j].delete();

                                }
                            }

                        }
                    } else {
                        vDirsInRoot[i].delete();
                    }
                }
            }
        } // fine se policy valida
    } //fine clearCache() 

    /**
     * Picks the question file by type and loads the default answers, then builds a modal
     * UIG30Dialog and writes its result, or the defaults, back to the user's answer file of the
     * same name.
     */
    public static void configure(String aTypeConfiguration) {
        String vQuestionXmlFileName = "";

        if (aTypeConfiguration.equalsIgnoreCase(CONFIG_CACHE)) {
            vQuestionXmlFileName = CACHE_FILENAME;
        } else {
            vQuestionXmlFileName = SETUP_FILENAME;
        }

        File vQuestionMainFile = FileUtility.getFile(G30_QUESTION_PATH + vQuestionXmlFileName);
        File vDefaultAnswerMainDir = FileUtility.getFile(CACHE_WORK_PATH + MainGuiFrame.getUser());
        File vDefaultAnswerMainFile = null;
        Document vDefaultAnswerMainDoc = null;

        // The first time, there is no answer file yet, so an in-memory starting document is used.
        // Otherwise defaults are read from the user's answer file in the work directory.
        if (!FileUtility.fileExists(vDefaultAnswerMainDir)) {
            // mkdir creates only the user folder, so CACHE_WORK_PATH itself must already exist.
            vDefaultAnswerMainDir.mkdir();
            vDefaultAnswerMainDoc = UIXmlUtilities.buildDocumentFromXmlString("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?><Base Testo=\"Risposte / Scrittura - \"><Service Funzione=\"null\"/><Header><Livello Caratteristiche=\"A01\"/></Header><Risposte></Risposte></Base>"); //document vuoto per apertura G30 per la prima volta
        } else {
            vDefaultAnswerMainFile = FileUtility.getFile(CACHE_WORK_PATH + MainGuiFrame.getUser() + "/" + vQuestionXmlFileName);
            vDefaultAnswerMainDoc = UIXmlUtilities.buildDocumentFromXmlFile(vDefaultAnswerMainFile.getAbsolutePath());
        }

        Document vQuestionMainDoc = UIXmlUtilities.buildDocumentFromXmlFile(vQuestionMainFile.getAbsolutePath());
        UIG30Dialog vG30Dialog = new UIG30Dialog(new MainGuiFrame(), vQuestionMainDoc, vDefaultAnswerMainDoc, 0, 0, null);
        vG30Dialog.setModal(true);

        FileWriter vAnswerMainFile = null;
        try {
            // Opening the FileWriter truncates the answer file; if opening fails, the null writer
            // makes the BufferedWriter constructor throw NullPointerException.
            vAnswerMainFile = new FileWriter(CACHE_WORK_PATH + MainGuiFrame.getUser() + "/" + vQuestionXmlFileName);
        } catch (java.io.IOException ex) {
            LogManager.error(ex);
        }

        BufferedWriter vBufferedWriterMain = new BufferedWriter(vAnswerMainFile);
        PrintWriter vPrintWriter = new PrintWriter(vBufferedWriterMain);

        // A non-null result is parsed and written as XML; otherwise the defaults are written back,
        // so the answer file exists after a normal return.
        if (vG30Dialog.getResult() != null) {
            vPrintWriter.println(UIXmlUtilities.buildDocumentFromXmlString(vG30Dialog.getResult()).asXML());
        } else {
            vPrintWriter.println(vDefaultAnswerMainDoc.asXML());
        }
        vPrintWriter.close();
    } //fine configure()

    /**
     * Shows the level label while caching is on and blanks it while caching is off.
     */
    public static void manageLabelCache(MainGuiFrame aMainGuiFrame) {
        if (UICacheEngine.isEnabled()) {
            UICacheEngine.setStatusText(aMainGuiFrame);
        } else {
            UICacheEngine.resetStatusText(aMainGuiFrame);
        }
    }

    /**
     * Takes the Ris attribute of the first Risposta under Base/Risposte, drops its first character
     * and parses the rest, so "L3" gives 3. When the user file is missing, a built-in document
     * with L0 gives 0.
     */
    public static int getLevelCache() {
        String vCacheFileName = UICacheEngine.CACHE_WORK_PATH + MainGuiFrame.getUser() + "/" + UICacheEngine.CACHE_FILENAME;
        File vCacheFile = FileUtility.getFile(vCacheFileName);
        Document vDocCache = null;

        if (FileUtility.fileExists(vCacheFile)) {
            vDocCache = UIXmlUtilities.buildDocumentFromXmlFile(vCacheFileName);
        } else {
            vDocCache = UIXmlUtilities.buildDocumentFromXmlString("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Base Testo=\"Risposte / Scrittura - \"><Service Funzione=\"null\"/><Header><Livello Caratteristiche=\"A01\"/></Header><Risposte><Risposta Dom=\"LEVCAC\" Ris=\"L0\"/></Risposte></Base>"); //document minimo inizializzazione cache (Livello = L0)
        }

        // selectSingleNode returns the first match, so the level answer must be the first Risposta
        // in the file.
        Node vNodeLevelCache = vDocCache.selectSingleNode("Base/Risposte/Risposta");
        String vLevelCache = ((Element) vNodeLevelCache).attributeValue("Ris");

        return Integer.parseInt(vLevelCache.substring(1).trim());
    }

    /**
     * The level from getLevelCache picks the label colour; 1, 6 and any unlisted value, including
     * 0, show red.
     */
    public static void setStatusText(MainGuiFrame aMainGuiFrame) {
        int vLevel = getLevelCache();
        aMainGuiFrame.setTextStatusBarLabel(" Cache Level " + vLevel);
        switch (vLevel) {
            case 1:
                aMainGuiFrame.setForeColorStatusBarLabel(Color.red);
                break;
            case 2:
                aMainGuiFrame.setForeColorStatusBarLabel(Color.green);
                break;
            case 3:
                aMainGuiFrame.setForeColorStatusBarLabel(Color.blue);
                break;
            case 4:
                aMainGuiFrame.setForeColorStatusBarLabel(Color.black);
                break;
            case 5:
                aMainGuiFrame.setForeColorStatusBarLabel(Color.cyan);
                break;
            case 6:
                aMainGuiFrame.setForeColorStatusBarLabel(Color.red);
                break;
            case 7:
                aMainGuiFrame.setForeColorStatusBarLabel(Color.magenta);
                break;
            case 8:
                aMainGuiFrame.setForeColorStatusBarLabel(Color.orange);
                break;
            case 9:
                aMainGuiFrame.setForeColorStatusBarLabel(Color.pink);
                break;
            default:
                aMainGuiFrame.setForeColorStatusBarLabel(Color.red);
                break;
        }
    }

    /**
     * Only the text is replaced; the colour set by setStatusText stays.
     */
    public static void resetStatusText(MainGuiFrame aMainGuiFrame) {
        aMainGuiFrame.setTextStatusBarLabel("     ");
    }

    /**
     * Both defaults are read up front, but only missing user files are created, so existing user
     * settings are never overwritten here.
     */
    public static void initDefaultCacheForUser() {
        String vCacheMain_Default = readDefaultCacheFile(CACHE_CONFIG_PATH + "Cache_Main_Default.xml");   //default cache_Main.xml file
        String vSetupMain_Default = readDefaultCacheFile(CACHE_CONFIG_PATH + "Setup_Main_Default.xml");         //default Setup_Main.xml file

        File vTempFile = FileUtility.getFile(CACHE_WORK_PATH + MainGuiFrame.getUser());
        if (!FileUtility.fileExists(vTempFile)) {  //directory utente non esistente: creo default cache directory per quell'utente
            vTempFile.mkdirs();                                                             //directory utente
        }

        vTempFile = FileUtility.getFile(CACHE_WORK_PATH + MainGuiFrame.getUser() + SystemUtils.FILE_SEPARATOR + CACHE_FILENAME);
        if (!FileUtility.fileExists(vTempFile)) { //cache_Main.xml file non esistente
            createDefaultCacheAndMainFile((CACHE_WORK_PATH + MainGuiFrame.getUser() + SystemUtils.FILE_SEPARATOR + CACHE_FILENAME), vCacheMain_Default);
        }

        vTempFile = FileUtility.getFile(CACHE_WORK_PATH + MainGuiFrame.getUser() + SystemUtils.FILE_SEPARATOR + SETUP_FILENAME);
        if (!FileUtility.fileExists(vTempFile)) { //Setup_Main.xml file non esistente
            createDefaultCacheAndMainFile((CACHE_WORK_PATH + MainGuiFrame.getUser() + SystemUtils.FILE_SEPARATOR + SETUP_FILENAME), vSetupMain_Default);
        }
    } //fine initDefaultCacheForUser()

    /**
     * Overwrites aFileName; println adds one more line break after content that already ends in
     * "\n" from readDefaultCacheFile.
     */
    public static void createDefaultCacheAndMainFile(String aFileName, String aContent) {
        FileWriter vFileWriter = null;
        try {
            vFileWriter = new FileWriter(aFileName);
        } catch (java.io.IOException ex) {
            LogManager.error(ex);
        }
        BufferedWriter vBufferedWriter = new BufferedWriter(vFileWriter);
        PrintWriter vPrintWriter = new PrintWriter(vBufferedWriter);
        vPrintWriter.println(aContent);
        vPrintWriter.close();
    }

    /**
     * A missing file is logged and yields "", so the created file then holds only a line break.
     * Every line read is ended with "\n" whatever its original ending.
     */
    public static String readDefaultCacheFile(String aFileName) {
        String vAppend = new String();
        try {
            FileReader vFileReader = new FileReader(aFileName);
            BufferedReader vBufferedReader = new BufferedReader(vFileReader);
            String vLine = new String();
            // The loop ends at the first null, which readLine also returns after an IOException.
            for (vLine = readLine(vBufferedReader); vLine != null; vLine = readLine(vBufferedReader)) {
                vAppend += vLine + "\n";
            }

        } catch (FileNotFoundException ex) {
            LogManager.logSYSOUT("File " + aFileName + " non trovato.");
        }

        return vAppend;
    } //fine readDefaultCacheFile()

    /**
     * Returns null at end of stream or when reading fails, after logging the exception.
     */
    public static String readLine(BufferedReader aBufferedReader) {
        String vReturn = new String();
        try {
            vReturn = aBufferedReader.readLine();
        } catch (java.io.IOException ex) {
            LogManager.error(ex);
        }
        return vReturn;
    }

}
