/*
 * Checks whether a path exists, first probing the host named in a network path (one starting with
 * // or \\) by opening a socket to the SMB port. Hosts that fail the probe go into a static list
 * shared by every FileChecker in the process, and later checks skip them unless a recheck is
 * forced. The constructor normalises the path and extracts the server, then existPath or checkPath
 * test the host before the file. Results can be appended to an optional RandomAccessFile log. main
 * runs a timing test over a list of paths.
 */
package Telbetix.smec_s.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class FileChecker {

    /**
     * Result codes; checkPath returns FILE_EXISTS, SERVER_NOT_EXISTS or FILE_NOT_EXISTS.
     */
    public static int FILE_EXISTS = 0;
    public static int SERVER_EXISTS = 1;
    public static int SERVER_NOT_EXISTS = 2;
    public static int FILE_NOT_EXISTS = 3;
    /**
     * TCP port used for the host reachability probe.
     */
    public static int SMB_DEFAULT_PORT = 445;
    /**
     * When true, isSmbHostAvailable reports every host as reachable without opening a socket.
     */
    private static boolean DISABLE_SMB_TEST = false;
    
    /**
     * Tengo un elenco di server già testatti che non sono esistiti. Per questi, quindi, non effettuo più il test di "esistenza"
     * laddove non sia l'utente a forzarne la ripetizione.
     */
    public static ArrayList NONEXISTENT_SERVER_LIST = new ArrayList();
    
    /**
     * Absolute form of the path once the constructor has run; stays null if a null path was given.
     */
    String iPath = null;
    /**
     * Host taken from a leading // or \\ prefix, or null for a local path, in which case no probe
     * is made.
     */
    String iServer = null;
    RandomAccessFile iLogFile = null;
    /**
     * Force flag used by existPath; checkPath takes its own flag instead.
     */
    boolean iForceRecheck = false;
    /**
     * Static, so the first-use message of the failed-server list is printed once per process, not
     * once per instance.
     */
    private static boolean IS_FIRST_FORCE_SERVER_RECHECKER = true;

    public FileChecker(String aPath) {
        this(aPath,false);
    }

    public FileChecker(String aPath, boolean aForceRecheck) {
        this(aPath, null, aForceRecheck);
    }

    public FileChecker(String aPath, RandomAccessFile aLog) {
        this(aPath, aLog,false);
    }
    
    public FileChecker(String aPath, RandomAccessFile aLog, boolean aForceRecheck) {
        if (aPath != null) {
            // Only leading blanks are removed before the path is resolved.
            aPath = StringUtility.leftTrim(aPath);
        }
        iPath = aPath;
        iForceRecheck = aForceRecheck;
        File vFile = null;

        try {
            // A null path makes File throw NullPointerException, caught below, leaving iServer
            // null.
            vFile = new File(iPath);
            iPath = vFile.getAbsolutePath();
            // Forward-slash form is tried first, then the backslash form.
            iServer = getServerFromPath(iPath, "//", "/");
            if (iServer == null) {
                iServer = getServerFromPath(iPath, "\\\\", "\\");
            }
            iLogFile = aLog;
            if (iLogFile != null) {
                try {
                    // Moving to the end makes later writes append to the log instead of
                    // overwriting it.
                    iLogFile.seek(iLogFile.length());
                } catch (IOException ex) {
                    LogManager.error(ex);
                }
            }
        }catch (NullPointerException vEx){
            LogManager.logSYSOUT("FileChecker: NullPointerException su percorso "+iPath);
        }
    }

    public File getFile(){
        File vRet = null;
        // Uses a non-forced check, so a host already in the failed list yields null without a new
        // probe.
        int vCheckPath = checkPath(false);
        // A File is still returned when the file itself is missing; only an unreachable host or a
        // null path give null.
        if (vCheckPath != SERVER_NOT_EXISTS){
            if (iPath!=null){
                vRet = new File(iPath);
            }
        }
        return vRet;
    }
    
    public String getCheckedServer() {
        return iServer;
    }

    public String getCheckedPath() {
        return iPath;
    }

    /**
     * Returns the text between the starter and the next ender, or null unless the path begins with
     * the starter. For example \\srv\share\a.txt with starter \\ and ender \ gives srv, and \\srv
     * with no further separator gives srv as well.
     */
    private String getServerFromPath(String aPath, String aStarter, String aEnder) {
        String vRet = null;

        if (aPath != null) {
            int vStarterIndex = aPath.indexOf(aStarter);
            if (vStarterIndex == 0) {
                String vStart = new String(aPath.substring(vStarterIndex + aStarter.length()));
                int vEnderIndex = vStart.indexOf(aEnder);
                if (vEnderIndex > -1) {
                    vRet = vStart.substring(0, vEnderIndex);
                } else {
                    vRet = vStart;
                }
            }
        }
        return vRet;
    }

    /**
     * Writes the text as given, in the platform default encoding, to the file if one is supplied,
     * and optionally to the console; null text writes nothing.
     */
    public static void println(RandomAccessFile aFile, String aOut, boolean aAlsoConsole) {
        if (aOut != null) {
            String vOut = aOut;
            if (aFile != null) {
                try {
                    aFile.write(vOut.getBytes());
                } catch (IOException ex) {
                    LogManager.error(ex);
                }
            }
            if (aAlsoConsole) {
                LogManager.logSYSOUT(vOut);
            }
        }
    }
    
    private void addServerToList(String aServer){
        if (IS_FIRST_FORCE_SERVER_RECHECKER){
            println(iLogFile,"Primo accesso alla lista dei server non trovati.",true);
            IS_FIRST_FORCE_SERVER_RECHECKER = false;
        }
        NONEXISTENT_SERVER_LIST.add(aServer);
    }

    /**
     * Returns false for a null or empty server, and for a listed server unless aForceRecheck is
     * set, without touching the network in either case. Otherwise it opens and closes a socket on
     * port 445.
     */
    private boolean isSmbHostAvailable(String aServer,boolean aForceRecheck) {
        if (DISABLE_SMB_TEST){
            // The flag is true here, so this returns true.
            return DISABLE_SMB_TEST;
        }
        boolean vRet = false;
        boolean vNotExistInList = NONEXISTENT_SERVER_LIST.contains(aServer);
        if ( (aServer != null) && (!"".equalsIgnoreCase(aServer)) && ((!vNotExistInList)||(aForceRecheck)) ) {

            try {
                int vTestPort = SMB_DEFAULT_PORT;
                Socket vSocket = new Socket(aServer, vTestPort);
                vRet = vSocket.isConnected();
                vSocket.close();
                // A forced recheck that now succeeds takes the server off the failed list.
                if (NONEXISTENT_SERVER_LIST.contains(aServer)&&(aForceRecheck)){
                    NONEXISTENT_SERVER_LIST.remove(aServer);
                }
            } catch (UnknownHostException ex) {
                addServerToList(aServer);
                println(iLogFile,"Test macchina "+aServer+": FALLITO",true);
            } catch (BindException ex) {
                // A BindException concerns the local socket, not the remote host, so the host is
                // counted as reachable.
                vRet = true;

            } catch (IOException ex) {
                // Refused or failed connections list the server so that later unforced checks skip
                // it.
                addServerToList(aServer);
                println(iLogFile,"Test macchina "+aServer+": FALLITO",true);

            }
        } else if (NONEXISTENT_SERVER_LIST.contains(aServer)){
        }
        return vRet;
    }
    
    public int existPath() {
        return checkPath(iForceRecheck);
    }

    /**
     * Returns SERVER_NOT_EXISTS as soon as the host probe fails, without calling File.exists on
     * the remote path. Local paths go straight to the file test. Every branch sets vRet, so the
     * initial -1 is never returned.
     */
    public int checkPath(boolean aForceServerRecheck) {
        int vRet = -1;
        boolean vTestUrl = false;

        if (iServer == null) {
            vTestUrl = true;
        } else {
            vTestUrl = isSmbHostAvailable(iServer,aForceServerRecheck);
        }

        if (vTestUrl == false) {
            vRet = SERVER_NOT_EXISTS;
        } else {
            try{
                    if (new File(iPath).exists()){
                        vRet = FILE_EXISTS;
                    } else {
                        vRet = FILE_NOT_EXISTS;
                    }
            }catch (NullPointerException vEx){
                LogManager.logSYSOUT("FileChecker: NullPointerException su percorso "+iPath);
                vRet = FILE_NOT_EXISTS;
            }
        }
        return vRet;
    }

    /**
     * args[0] names a text file with one path per line, and optional args[1] names a log file. Two
     * passes run with vForceRecheck false, so servers that failed in pass 0 are skipped without a
     * probe in pass 1.
     */
    public static void main(String[] args) {
        boolean vForceRecheck = false;
        long vCicleWait = 10000;
        long vTotalissimoStart = System.currentTimeMillis();
        int j = 0;
        if (args.length > 0) {
            for (j = 0; j < 2; j++) {
                try {
                    println(null,"Passata di test "+j,true);
                    File vTestFile = new File(args[0]);
                    if (vTestFile.exists()) {
                        BufferedReader vReader = null;
                        try {
                            RandomAccessFile vLogFile = null;                            
                            if (args.length > 1) {
                                // The log is opened and closed again on each pass.
                                vLogFile = new RandomAccessFile(args[1], "rw");
                                println(vLogFile,"********************Inizio Test con test SMB "+(DISABLE_SMB_TEST?" disattivato":" attivato"),true);
                            }

                            vReader = new BufferedReader(new FileReader(vTestFile));
                            String vLine = vReader.readLine();
                            long vStartTest = System.currentTimeMillis();
                            int i = 0;
                            for (i = 0; vLine != null; i++) {
                                long vStart = System.currentTimeMillis();
                                vLine.trim();
                                // Each line is trimmed and checked separately, and its elapsed
                                // time is measured.
                                FileChecker vTester = new FileChecker(vLine.trim(), vLogFile, vForceRecheck);
                                int vExit = vTester.existPath();
                                long vEnd = System.currentTimeMillis();
                                long vDelta = vEnd - vStart;
                                String vOut = "Server\t" + vTester.getCheckedServer()
                                        + "\t" + (vExit == SERVER_NOT_EXISTS ? "NON esiste" : "esiste") + "\t"
                                        + "File\t" + vTester.getCheckedPath() + "\t"
                                        + (vExit == FILE_EXISTS ? "esiste" : "NON esiste\t" + "Tempo test " + vLine + "= " + vDelta + " ms.");
                                println(vLogFile, vOut, true);

                                vLine = vReader.readLine();
                            }
                            long vEndTest = System.currentTimeMillis();
                            println(vLogFile,"Tempo passata "+j+" di test "+i+" path= "+(vEndTest-vStartTest)+" ms.",true);                    
                            vReader.close();
                            if (vLogFile != null) {
                                vLogFile.close();
                            }
                        } catch (FileNotFoundException ex) {
                            LogManager.error(ex);
                        } catch (IOException ex) {
                            LogManager.error(ex);
                        }
                    }
                    // The wait runs only between the two passes, not after the last one.
                    if (j!=1){
                    Thread.sleep(vCicleWait);
                    }
                } catch (InterruptedException ex) {
                    LogManager.error(ex);
                }
            }
        } else {
            LogManager.logSYSOUT("Mi serve un file da cui leggere la lista");
        }
        long vTotalissimoEnd = System.currentTimeMillis();
        // After both passes j is 2, so the reported wait is 1 × 10000 = 10000 ms.
        println(null,"Totalissimo con ForceRecheck a "+vForceRecheck+"= "+(vTotalissimoEnd-vTotalissimoStart)+" ms. di cui "+(j-1)*vCicleWait+" di attesa",true);
    }
    
    /**
     * Returns a snapshot array of the failed servers; later changes to the list do not alter it.
     */
    public static String[] getNonExistentServerListContent() {
        String[] vRet = null;
        if (NONEXISTENT_SERVER_LIST != null) {
            vRet = (String[]) NONEXISTENT_SERVER_LIST.toArray(new String[NONEXISTENT_SERVER_LIST.size()]);
        }
        return vRet;
    }
    
    public static void cleanNonExistentServerList() {
        if (NONEXISTENT_SERVER_LIST != null) {
            NONEXISTENT_SERVER_LIST.clear();
        }
    }
    
    /**
     * Clearing the list means hosts recorded under the previous setting are probed again.
     */
    public static void setDISABLE_SMB_TEST(boolean aDisable){
        DISABLE_SMB_TEST = aDisable;
        cleanNonExistentServerList();
    }

}
