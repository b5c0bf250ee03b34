/*
 * Runs a listening service process and supplies the shared static logging and tracing used by the
 * rest of the program. main strips --cfg options from the arguments and builds a SystemManager,
 * which opens the service (19000) and command (19001) server sockets and redirects System.out to
 * the server log. main then starts a CommandServer thread and finally loops forever, accepting
 * service connections and handing each one to a new Server thread. println and traceln format
 * lines as free text or CSV, caching the format and separator in static fields on first use. On
 * OS/400 they also append to lazily opened RandomAccessFile handles; exit traces the code and then
 * terminates the JVM unless termination has been disabled.
 */
package Telbetix.smens;

import Telbetix.smens.operation.OperationGeneric;
import Telbetix.smens.utility.FileUtility;
import Telbetix.smens.utility.RuntimeStreamGobbler;
import Telbetix.smens.utility.SmeNSUtility;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.access.ObjectDoesNotExistException;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

    /**
     * Acts as the CommunicationServerAgent handed to each Server and to the CommandServer, which
     * can query its system name and mode. Sockets, log handles and format caches are static, so
     * they are shared by every instance in the JVM.
     */
    public class SystemManager implements CommunicationServerAgent {
      /**
       * Unicode byte order mark, placed before the session trace header when the JVM's
       * file.encoding is UTF-8.
       */
      public static String BOM_PREFIX = "\ufeff";

/**
 * When true, exit(int, String) still logs and traces but returns instead of calling System.exit.
 * It is read and written through the synchronized static methods near the end of the class.
 */
public static boolean SYSTEM_EXIT_DISABLED = false;

/**
 * Leads every CSV println line, is a field of every trace record and forms part of the per-session
 * trace file name; "NOSID" remains until some other code assigns it.
 */
public static String SESSION_ID = "NOSID";

 /**
  * Filled from ConfigurationManager.getLogFormat() on the first println or traceln and reused
  * afterwards. A value starting with "CSV" selects CSV output; any other value gives free-text
  * lines.
  */
 public static String LOG_FORMAT = null;
 /**
  * Caches whatever follows "CSV" in LOG_FORMAT, and only its first character is used. For example,
  * "CSV|x" caches "|x" and the separator becomes "|".
  */
 public static String LOG_FORMAT_SEP = null;

 /**
  * The constructors open this port for startServiceServer's accept loop; COMMAND_PORT is given to
  * the CommandServer. Both sockets use a backlog of 100.
  */
 public static final int SERVICE_PORT = 19000;
 public static final int COMMAND_PORT = 19001;
 public static final int CONF_PORT = 19002;
 public static final int CONF_COMMAND_PORT = 19003;
 public static final int BUFF_SIZE = 65536; // 64 KBytes
 public static final int DATA_OFFSET = 1;
 public static final String DAEMON = "DAEMON";
 public static final String SEND_TEXT = "TESTO";
 public static final String SEND_FILE = "FILE";

 // Valore dell'argomento che indica un parametro non valorizzato
 public static final String NULL_ARG = "NONE";
 public static final String NULL_ARG_SHORT = "N";

 /**
  * Loop condition of startServiceServer. It is tested only between accept calls, so clearing it
  * takes effect after the next accepted connection or accept error.
  */
 public static boolean STAY_ALIVE = true;
 /**
  * Appended to every println line and every trace record so output can be matched to a build.
  */
 public static final String VERSION = "_v01082019";

 /**
  * Set from the third positional command-line argument and read through isDebugging; debugln does
  * not consult it.
  */
 public static boolean iDebug = false;
 public static int EXIT_CODE = 0;
 // Prefisso (nome host) per distinguere i log dei servizi locali (client e server)
 public static String LOCAL_NAME = "";

 /**
  * Levels written into trace records. A record at level ERR reaches the OS/400 trace files even
  * when no tracesmens.yes flag file exists.
  */
 public static String TRACE_LEVEL_INFO = "INF";
 public static String TRACE_LEVEL_DEBUG = "DBG";
 public static String TRACE_LEVEL_ERROR = "ERR";
 /**
  * Status values; traceln substitutes TRACE_STATUS_PROCESS when it is given a null status.
  */
 public static String TRACE_STATUS_PARA = "PARA";
 public static String TRACE_STATUS_INIT = "INIT";
 public static String TRACE_STATUS_PROCESS = "PROCESS";
 public static String TRACE_STATUS_CLOSE = "CLOSE";

 /**
  * Field separator for trace records. In CSV mode, traceln and tracelnMonoFile overwrite it with
  * the CSV separator; otherwise it stays ";".
  */
 public static String TRACE_LINE_SEPARATOR = ";";
 public static String DATAQUE_OUT = null;

 public static String ENCODING_FONT = "Cp1252";
 /**
  * Part of the OS/400 log and trace file names; it is empty when the user.name property is
  * missing.
  */
 public static String USER_NAME = System.getProperty("user.name", "");

 /**
  * Charset for the OS/400 log file bytes; null means the platform default charset.
  */
 public static String ENCODING_FILE = null;
 /**
  * Each raw File is paired with the RandomAccessFile below it. Handles open lazily on first use
  * and stay open, and the raw File lets println detect that controlLogSize replaced the file on
  * disk.
  */
 static File iASRawLogFile = null;
 static RandomAccessFile iASLogFile = null;
 static File iASRawTraceFile = null;
 static RandomAccessFile iASTraceFile = null;
 static File iASRawTraceMonoFile = null;
 static RandomAccessFile iASTraceMonoFile = null;
 /**
  * Set true by closeAll and reset to false by both constructors.
  */
 public static boolean iCloseAll = false;

 /**
  * Built at class load with a trailing separator; main overwrites DEFAULT_MAIN_PC_DIR from
  * Info.getMainPath(). DEFAULT_MAIN_AS_DIR roots the OS/400 flag files and the log and trace
  * directories.
  */
 public static String DEFAULT_MAIN_PC_DIR = Info.getMainPath()+File.separator;
 public static String DEFAULT_MAIN_AS_DIR = Info.getMainPath()+File.separator;

 /**
  * Both paths are filled by connectLog, so they reflect LOCAL_NAME as it was when connectLog ran.
  */
 private String iServerLogFilePath = "";
 private String iClientLogFilePath = "";
 File iLogFile = null;
 String iSys = null;
 String iMode = null;

 /**
  * Opened by the constructors before any service thread starts; closeAll closes only the service
  * socket.
  */
 static ServerSocket iServiceServerSock = null;
 static ServerSocket iCommandServerSock = null;
 public static CommandServer iCommServ = null;
 /**
  * Keyed by Server.getIP(), so registering a second Server from the same IP replaces the first
  * entry.
  */
 static Hashtable<String,Server> iServerHash = new Hashtable<String,Server>();

          /**
           * A BindException means the port is already taken. The process then ends with status 9
           * through System.exit directly, which bypasses SYSTEM_EXIT_DISABLED. Any other
           * IOException is logged and null is returned.
           */
          public static ServerSocket createServerSocket(int aPort, int aBacklog) {
                  ServerSocket vSS = null;
                  try {
                        vSS = new ServerSocket(aPort, aBacklog);
                  } catch(BindException e) {
                           debugln("E' già presente un server SmeNS? - "+e.toString());
                           System.exit(9);
                  } catch(IOException exc) {
                           debugln("Problemi di IOException nella creazione del ServerSocket: " + exc.toString());
                  }
                  return vSS;
          }


          /**
           * Opens the log paths and sockets but leaves LOCAL_NAME, iMode and System.out untouched.
           * Log names therefore carry no host prefix unless LOCAL_NAME was set beforehand.
           */
          public SystemManager() {
                  iCloseAll = false;
                  connectLog();
                  String vServerLogPath = getServerLog();
                  controlLogSize(vServerLogPath);

                  iSys = System.getProperty("os.name");

                  // I socket sono aperti qui, i thread di servizio partono in seguito
                  iServiceServerSock = createServerSocket(SERVICE_PORT, 100);

                  iCommandServerSock = createServerSocket(COMMAND_PORT, 100);
          }

          /**
           * LOCAL_NAME is set first because getServerLog and getClientLog embed it. The sockets
           * open before the log is redirected, so a bind conflict is reported on the console
           * before the process exits.
           */
          public SystemManager(String aSys, String aMode, boolean aDebug) {
                  iCloseAll = false;
                  iDebug = aDebug;

                  try {
                         InetAddress vAddr = InetAddress.getLocalHost();
                         // For host "srv01", LOCAL_NAME becomes "srv01_" and the server log
                         // becomes "srv01_smensServer.log".
                         LOCAL_NAME = vAddr.getHostName()+"_";
                  } catch (Exception ex) {ex.printStackTrace();}


                  // I socket sono aperti qui, i thread di servizio partono in seguito
                  iServiceServerSock = createServerSocket(SERVICE_PORT, 100);
                  iCommandServerSock = createServerSocket(COMMAND_PORT, 100);

                  connectLog();
                  String vServerLogPath = getServerLog();

                  controlLogSize(vServerLogPath);

                  // After this, System.out appends to the server log file, so println output and
                  // anything else printed to standard output ends up in that file.
                  if (!System.getProperty("os.name").equalsIgnoreCase("OS/400"))
                    try {
                          System.setOut( new PrintStream( new FileOutputStream(
                                                                 vServerLogPath,true) ) );
                    } catch(IOException exc) {
                           debugln("Problemi nel reperimento del file di log: " + vServerLogPath);
                    }
                   else
                    try {
                          System.setOut( new PrintStream( new FileOutputStream(
                                                                 vServerLogPath,true) ) );
                   } catch(IOException exc) {
                          debugln("Problemi nel reperimento del file di log: " + vServerLogPath);
                   }

                  // Startup banner, written after the redirection so it lands in the server log.
                  GregorianCalendar vGc = new GregorianCalendar(Locale.ITALIAN);
                  println("\r\nAvvio del Server SmeNS: "+vGc.getTime());

                  iSys = System.getProperty("os.name");
                  iMode = aMode;

                  File vFileToOpen = null;
                  // Three relative locations are checked in order, and the first default.pdf found
                  // is the one opened.
                  if (FileUtility.getFile("./bin/default.pdf").exists()) {
                     vFileToOpen = FileUtility.getFile("./bin/default.pdf");
                  } else if (FileUtility.getFile("./smens/bin/default.pdf").exists()) {
                      String vText = "";
                      vFileToOpen = FileUtility.getFile("./smens/bin/default.pdf");
                 } else if (FileUtility.getFile("./Telbetix/smens/bin/default.pdf").exists()) {
                      vFileToOpen = FileUtility.getFile("./Telbetix/smens/bin/default.pdf");
                 }
                  String vShell = null;

                  // For names other than Windows 95 and 98 the command becomes: cmd.exe /C start
                  // "" "<absolute path>". The empty quoted title keeps start from treating the
                  // quoted path as a window title.
                  if (!(System.getProperty("os.name").equalsIgnoreCase("Windows 98")|
                              System.getProperty("os.name").equalsIgnoreCase("Windows 95"))) {
                       String vOpenTag = "";
                       vOpenTag = "start \"\" ";
                       vShell = "cmd.exe /C "+vOpenTag+"\"";
                   }


                   // Both gobbler threads drain the child's stderr and stdout so the child cannot
                   // block on a full pipe. waitFor holds the constructor until cmd.exe ends.
                   if (vFileToOpen!=null) {
                       vShell += vFileToOpen.getAbsolutePath()+"\"";

                       try {
                           Process proc = Runtime.getRuntime().exec(vShell);
                           // any error messages?
                           RuntimeStreamGobbler errorGobbler = new RuntimeStreamGobbler(proc.getErrorStream(), "ERROR");

                           // any output?
                           RuntimeStreamGobbler outputGobbler = new RuntimeStreamGobbler(proc.getInputStream(), "OUTPUT");

                           // kick them off
                           errorGobbler.start();
                           outputGobbler.start();

                           proc.waitFor();
                       } catch (Exception ex) {ex.printStackTrace();}
                   }

           }


          /**
           * Compares the os.name property with "OS/400", ignoring case.
           */
          public static boolean isAS400() {
                  return System.getProperty("os.name").equalsIgnoreCase("OS/400");
          } // METHOD
          
          /**
           * Returns at once when warnings are disabled in the configuration. Otherwise it signs on
           * with the configured system, user and decoded password, with GUI prompts turned off so
           * a failed sign-on cannot open a dialog. The text is sent as an informational message
           * only if validateSignon succeeds, and connections are disconnected only on that path.
           */
          public static void warningMessage(String aText) throws InterruptedException, ErrorCompletingRequestException, ObjectDoesNotExistException, AS400SecurityException, IOException {
                  if (!ConfigurationManager.getIsWarningEnabled()) return;
                  AS400 vAS = new AS400(ConfigurationManager.getSystem(),ConfigurationManager.getSystemUser(),ConfigurationManager.getDecodedSystemPassword());
                  try {vAS.setGuiAvailable(false);} catch (PropertyVetoException e1) {
                        println("Errore su disabilitazione Gui As400: "+e1.toString());
                  }
                    if (vAS.validateSignon()) {
                        MessageQueue vQueue = new MessageQueue(vAS);
                        vQueue.sendInformational(aText);
                        vQueue.close();
                        vAS.disconnectAllServices();
                   }
           } // METODO
           
        /**
         * The configured maximum is in thousands of bytes: "500" gives 500000. A 600000-byte log
         * is deleted and recreated with a single "Ripulito <date>" line, while zero or a negative
         * value turns the check off.
         */
        public static void controlLogSize(String aFilePath) {
                // Se il log supera la lunghezza massima (in KByte) viene cancellato e ricreato con la marca di pulizia
                File vLogFile = FileUtility.getFile(aFilePath);                 
                long vLength = vLogFile.length();
                try {
                            String vLogSizeConfigString = ConfigurationManager.getMaxLog();
                            long vMaxLog  = Long.parseLong(vLogSizeConfigString)*1000;
                            // The echo goes to System.out, which is the server log itself once the
                            // main constructor has redirected it.
                            if (ConfigurationManager.getIsConsoleEmit()) System.out.println("Confronto lunghezza log e massima consentita: "+vLength+" : "+vMaxLog);
                            if ((vMaxLog>0)&&(vLength>vMaxLog)){
                            if(vLogFile.delete()){
                              try {
                                  File vAFile = FileUtility.getFile(aFilePath);
                                  RandomAccessFile vInputLogFile = new RandomAccessFile(vAFile,"rw");
                                  vInputLogFile.writeChars("Ripulito ".concat( Calendar.getInstance().getTime().toString() ).concat ("\t\n"));
                              } catch(FileNotFoundException e) {
                                  e.getMessage();
                              } catch(IOException ex) {
                                    ex.getMessage();
                                    }
                            }
                             }
                      } catch(NumberFormatException e){
                          // Lunghezza massima non definita: non si interrompe il processo
                          println("Non definito parametro lunghezza massima log file, ignoro");
                        }
        } // END controlLogSize()

        
        /**
         * Uses the number of days configured in ConfigurationManager.getMailFolderLifeTime().
         */
        public static File[] controlMailAging(File aMailFolder) {
                return controlMailAging(aMailFolder, ConfigurationManager.getMailFolderLifeTime());
        } // METHOD        
        
        /**
         * Returns the files that MailAgingFileFilter accepts, without deleting them. A null,
         * missing or non-directory folder, or a negative lifetime, yields an empty array.
         */
        public static File[] controlMailAging(File aMailFolder, int aAgingDelta) {
              File[] vMailsToDelete=new File[0];
              if ((aMailFolder !=null)&&(aMailFolder.exists())&&(aMailFolder.isDirectory())) {
                  // il parametro è in giorni da conservare: in millisecondi vale val*24*3600*1000
                  long vMailLifeTime = aAgingDelta*24L*3600L*1000L;
                  if (vMailLifeTime>=0) {
                      File vMailFolder = aMailFolder;
                      println("Controllo MailFolder con MailFolderLife "+aAgingDelta+" giorni= "+vMailLifeTime+" ms");
                      vMailsToDelete = vMailFolder.listFiles(new MailAgingFileFilter(vMailLifeTime));
                  }
               } 
                return vMailsToDelete;
       } // METHOD   

       public static String getServerLog() {
       	 String vRet = null; 
     	 // Inside Loocup the log goes under the application data folder, with directories created
     	 // as needed; otherwise under ../log, or /TELBETIX/log on OS/400 with a lowercase name.
     	 if (Info.isInLoocup()) {
       	     String vDirPath = FileUtility.getAppDataPath();
        		  System.out.println("Serverlog: identificato Appdata come "+vDirPath);
                   File vLogFile = SmeNSUtility.getFileWithMkDirs(vDirPath+File.separator+"log"+ File.separator + "smensServer.log");
                   vRet = vLogFile.getAbsolutePath();

       	  }
       	  else {	 
       	// The starting value is always replaced by one of the three branches below. On Windows and
       	// other systems the result is, for example, "../log/srv01_smensServer.log".
       	String vRetPath = "../log/"+LOCAL_NAME+"smensServer.log";
                String vFileName = "smensServer.log";
                // OS/400 uses a fixed absolute directory and an all-lowercase name without the
                // host prefix.
                if (System.getProperty("os.name").equalsIgnoreCase("OS/400")) {
                        vRetPath = "/TELBETIX/log";
                        vFileName = "smensserver.log"; 
                }
                else if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
                        vRetPath = "../log";
                        vFileName = LOCAL_NAME+"smensServer.log";
                }
                else { // LINUX
                	vRetPath = "../log";
                	vFileName = LOCAL_NAME+"smensServer.log";
                }
                 // Creates the relative or absolute log directory so the FileOutputStream in the
                 // constructor can create the file.
                 File vDir = FileUtility.getFile(vRetPath);
                 if ((vDir!=null)&&(!vDir.exists()))
                         vDir.mkdirs();
                 vRet = vRetPath+File.separator+vFileName;
   	  }
          return vRet;
   } // METHOD

   /**
    * Mirrors getServerLog for the client log. On OS/400 the name keeps its mixed case, and every
    * other system gets "../log" with the LOCAL_NAME prefix.
    */
   public static String getClientLog() {
     	 String vRet = null; 

     	 if (Info.isInLoocup()) {
       	     String vDirPath = FileUtility.getAppDataPath();
        		  System.out.println("Clientlog: identificato Appdata come "+vDirPath);
                   File vLogFile = SmeNSUtility.getFileWithMkDirs(vDirPath+File.separator+"log"+ File.separator + "smensClient.log");
                   vRet = vLogFile.getAbsolutePath();

       	  }
       	  else {	 
     	  
     	  	 String vRetPath = "../log/"+LOCAL_NAME+"smensClient.log";
                String vFileName = "smensClient.log";
                if (System.getProperty("os.name").equalsIgnoreCase("OS/400")){
                        vRetPath = "/TELBETIX/log";
                        vFileName = "smensClient.log";
                }
                else if (!System.getProperty("os.name").equalsIgnoreCase("Windows 95") &&
                                !System.getProperty("os.name").equalsIgnoreCase("Windows 98") &&
                                !System.getProperty("os.name").equalsIgnoreCase("Windows NT") &&
                                !System.getProperty("os.name").equalsIgnoreCase("Windows 2000") ) {
                    vRetPath = "../log";
                    vFileName = LOCAL_NAME+"smensClient.log";
                }
                else {
                	 vRetPath = "../log";
                     vFileName = LOCAL_NAME+"smensClient.log";
                } 
                File vDir = FileUtility.getFile(vRetPath);
                if ((vDir!=null)&&(!vDir.exists()))
                        vDir.mkdirs();
                vRet = vRetPath+File.separator+vFileName;
        
       	  }
       return vRet;
      }

      /**
       * Must run after LOCAL_NAME is set; the three-argument constructor resolves the host name
       * before calling it.
       */
      public void connectLog() {
                // i percorsi dipendono da LOCAL_NAME
                iServerLogFilePath = getServerLog();
                iClientLogFilePath = getClientLog();
      }

      public static boolean isDebugging() {
            return iDebug;
      }


      public static void println(String aOut) {
              println(aOut,null);
      }

      /**
       * With LOG_FORMAT "CSV," and SESSION_ID "S1", the line is "S1,<date>,VERSION,text". Any
       * other format gives "<date> - VERSION --- text". aAlternativeLogFile matters only on
       * OS/400, and only on the call that first opens the log handle.
       */
      public static void println(final String aOut, final File aAlternativeLogFile) {
              String vLogFormat = "FREE";
              if (LOG_FORMAT!=null) {
                  vLogFormat=LOG_FORMAT;
              } else {
                    LOG_FORMAT = ConfigurationManager.getLogFormat();
                    vLogFormat=LOG_FORMAT;
              }
              String vPrintedString = "";
              if (vLogFormat.startsWith("CSV")) {
                  // il carattere che segue "CSV" nel formato è il separatore
                  String vCsvSeparator = ";";
                  String vCsvProposedString = null;
                  if (LOG_FORMAT_SEP!=null) {
                      vCsvProposedString = LOG_FORMAT_SEP;
                  } else {
                        vCsvProposedString = vLogFormat.substring("CSV".length());
                        LOG_FORMAT_SEP=vCsvProposedString;

                  }
                  // A bare "CSV" leaves an empty remainder, so the default ";" is kept.
                  if (vCsvProposedString.length()>0) {
                      vCsvProposedString = vCsvProposedString.substring(0,1);
                      if ((vCsvProposedString==null) ||
                          ("".equalsIgnoreCase(vCsvProposedString))) {vCsvProposedString = ";";}
                      vCsvSeparator = vCsvProposedString;
                  }
                  vPrintedString = SESSION_ID+vCsvSeparator+GregorianCalendar.getInstance()
                                                                    .getTime().toString()+
                                                                    vCsvSeparator+VERSION+vCsvSeparator+aOut;

              }
                else {
                    vPrintedString = (GregorianCalendar.getInstance()
                                                                .getTime().toString()+
                                                                " - "+VERSION+
                                                                " --- "+aOut);
                 }

              // Console emit adds a second System.out line, so on systems other than OS/400 the
              // line is printed twice.
              if (ConfigurationManager.getIsConsoleEmit()) { 
            	  System.out.println( vPrintedString );
              }
              // On OS/400 nothing is printed to System.out, and the file is written only while a
              // logsmens.yes flag file exists in either directory. The check runs on every call.
              if (! System.getProperty("os.name").equalsIgnoreCase("OS/400")) System.out.println( vPrintedString );
              else
                      if ( System.getProperty("os.name").equalsIgnoreCase("OS/400") &&
                           ((FileUtility.getFile(DEFAULT_MAIN_AS_DIR+"Telbetix/smens/"+"logsmens.yes").exists())
                     ||(FileUtility.getFile(DEFAULT_MAIN_AS_DIR+"Telbetix/log/"+"logsmens.yes").exists()))
                        )  {
                  // The default file is <user>_smensserver.log under the log directory, or the
                  // caller's alternative file. A FileNotFoundException leaves the handle null, so
                  // the line is dropped and the next call tries again.
                  if (getASLogFile() == null) {
                                try {
                                         if (aAlternativeLogFile==null) {
                                            File vLogDirFile = FileUtility.getFile(DEFAULT_MAIN_AS_DIR+"Telbetix"+File.separator+"log");
                                            if (!vLogDirFile.exists()) vLogDirFile.mkdirs();
                                            setASLogFile(new File(vLogDirFile.getAbsolutePath()+File.separator+USER_NAME+"_"+"smensserver.log"));
                                        } else {
                                            setASLogFile(aAlternativeLogFile);
                          }
                                } catch (FileNotFoundException nf) {
                                }
                            }
                  try {
                                  if (getASLogFile()!=null) {
                                    // The size check runs before every write; when it deletes and
                                    // recreates the file by name, the handle is reopened on the new
                                    // file.
                                    controlLogSize(getASRawLogFile().getAbsolutePath());
                                    if (getASRawLogFile().length()<getASLogFile().length()) {
                                        RandomAccessFile vOldLogFile = getASLogFile();
                                        setASLogFile(getASRawLogFile());
                                        vOldLogFile.close();
                                    }
                                    // Seeking to the current length makes every write append,
                                    // since a "rw" handle starts at offset 0.
                                    getASLogFile().seek(getASLogFile().length());
                                    // Each line ends in CRLF and is encoded with ENCODING_FILE
                                    // when it is set, otherwise with the platform default charset.
                                    if (SystemManager.ENCODING_FILE==null) getASLogFile().write((vPrintedString+"\r\n").getBytes());
                                    else getASLogFile().write((vPrintedString+"\r\n").getBytes(SystemManager.ENCODING_FILE));
                                  }
                  } catch (IOException ex) {
                  }
              } // END OS400
      }

      /**
       * Identical to println; it writes whatever the value of iDebug.
       */
      public static void debugln(String aOut) {
              println(aOut);
      }


      /**
       * Starts the Client thread, then calls works on the caller's thread. Because the method is
       * synchronized on this instance, concurrent sends run one at a time.
       */
      public synchronized void send(OperationGeneric aOperation) {
           Client vClient = startClient(aOperation);
               vClient.works();
      } //synchronized send()

      public void addServer(Server aServer) {
          iServerHash.put(aServer.getIP(), aServer);
      }



      /**
       * A null argument is ignored.
       */
      public static void stopServer(Server aServ) {
        if (aServ!=null)
          aServ.stop();
      }



      /**
       * Closes the client before stopping it; a null argument is ignored.
       */
      public static void stopClient(Client aClient) {
           Client vKilling = aClient;
           if (vKilling!=null) {
              vKilling.close();
              vKilling.stop();
           }
      }

      /**
       * Never returns while STAY_ALIVE holds. Each accepted socket goes to a new Server thread
       * with this instance as its agent, and an IOException is logged before the loop continues.
       */
      public void startServiceServer() {
                int vCount = 0;
                while(STAY_ALIVE) {
                        vCount++;
                        // The counter advances on every accepted connection and every accept
                        // error, so the marker line appears every 10000 iterations.
                        if ((vCount % 10000==0)) println("Contatore ");
                        try {
                                new Server( iServiceServerSock.accept(), this ).start();
                        } catch(IOException exc) {debugln(exc.toString());}

                } // WHILE
      } // startServiceServer() METHOD


      /**
       * main calls this before startServiceServer, because that method blocks and nothing after it
       * would run.
       */
      public void startCommandServer() {
                iCommServ = new CommandServer(this,iCommandServerSock);
                iCommServ.start();
      } // startCommandServer() METHOD

      private synchronized Client startClient(OperationGeneric aOper) {
               Client vClient = new Client(aOper);
               vClient.start();
               return vClient;
      }

      public SystemManager getApplication() { return this; }
      public static CommandServer getCommandServer() {return iCommServ;}
      public static ServerSocket getServiceServerSocket() {return iServiceServerSock;}

      @Override
      public String getSystem() {return iSys;}
      @Override
      public String getMode() {return iMode;}

      @Override
      public void notification(CommunicationEvent evt) {
                if ((evt.getEvent()==1) || (evt.getEvent()==0))
                        {
                }
                if ((evt.getEvent()==3) || (evt.getEvent()==2))
                        {
                }
      }


           /**
            * Closes and unregisters every Server in the map, then closes the service socket; the
            * command socket is left open.
            */
           public static void closeAll() {
                   String vKey=null;
                   iCloseAll = true;
                Enumeration vEnum = iServerHash.elements();
                for (; vEnum.hasMoreElements(); ) {
                           Server vKilling = (Server)vEnum.nextElement();
                           vKey = vKilling.getIP();
                           debugln("Chiudo Server su: "+vKey);

                           vKilling.close();
                           iServerHash.remove(vKey);
                }
                try {
                    iServiceServerSock.close();
                } catch (IOException exc) {
                        println("Eccoci: "+exc.toString());
                }
            } // closeAll() METHOD


      /**
       * aPar must be non-null; it is trimmed and compared with NULL_ARG ignoring case, so " none "
       * gives true.
       */
      public static boolean isNullParameter(String aPar) {
            return (aPar.trim().equalsIgnoreCase(NULL_ARG));
      }

      public static void exit(int aExitCode) {
          exit(aExitCode, null);
      } // METHOD

      /**
       * Traccia la chiusura con il relativo codice e, se consentito, termina la JVM.
       * I codici non multipli di 10 sono tracciati come errore.
       */
      public static void exit(int aExitCode, String aExitLog ) {
          println("ExitCode= "+aExitCode+(aExitLog!=null?" : "+aExitLog:""));
          String vMessageLevel = TRACE_LEVEL_INFO;
          // exit(20) is traced at INF and exit(9) at ERR, because 9 % 10 is 9.
          if (aExitCode%10!=0) vMessageLevel = TRACE_LEVEL_ERROR;
          traceln("SMENS"
                           , TRACE_STATUS_CLOSE, vMessageLevel, aExitCode+"", ExitCode.getExitMessage(aExitCode));
          // When exit is disabled, control returns to the caller, which keeps running after the
          // CLOSE record has been traced.
          if (!isDisabledSystemExit()) {
              println("Chiamo System.exit("+aExitCode+")");
              System.exit(aExitCode);
          }
      } // METHOD


      public static void main(String args[])  {
          String vPath = Info.getMainPath();
          println("Percorso di riferimento: "+vPath);
          traceln("SMENS"
                   , TRACE_STATUS_INIT, TRACE_LEVEL_INFO, "Percorso di riferimento: "+vPath );
          // Guarantees a trailing separator: "/opt/app" becomes "/opt/app/", while a path already
          // ending in the separator is kept as is.
          if ((vPath!=null) && (vPath.lastIndexOf(File.separator)!=vPath.length()-1))  DEFAULT_MAIN_PC_DIR = vPath+File.separator;
          else if (vPath!=null) DEFAULT_MAIN_PC_DIR = vPath;

          // The count covers the raw arguments, including --cfg ones. With "PC --cfg/x DAEMON" the
          // check passes with only two positionals, and the missing third one is handled by the
          // catch below.
          if (args.length<3) {
              println("Usage: java Telbetix.smens.SystemManager <System (AS o PC)> <Modalità (DAEMON)> <DEBUG/NODEBUG>");
              System.exit(9);
          }
          Vector vArgV = new Vector(0, 1);
          // gli argomenti --cfg<percorso> vengono estratti, gli altri restano posizionali
          for (int i=0; i<args.length; i++) {
              String vCfg = "";
              // The prefix match ignores case, and the remainder becomes the configuration path:
              // "--cfg/etc/app.cfg" gives "/etc/app.cfg". An empty remainder or NONE is ignored,
              // and when several are given the last valid one wins.
              if (args[i].toLowerCase().startsWith("--cfg")) {
                      vCfg=args[i].substring("--cfg".length());
                      if (!"".equalsIgnoreCase(vCfg)
                            && !NULL_ARG.equalsIgnoreCase(vCfg)) {
                          ConfigurationManager.CONFIGURATION_PATH = vCfg;
                      }
              }
              else {
                      vArgV.addElement(args[i]);
              }
          }
          String vSys = (String)vArgV.elementAt(0);
          String vMode = (String)vArgV.elementAt(1);
          boolean vDebug = false;
          try {
              // Only "DEBUG", in any case, enables debugging. Vector.elementAt throws
              // ArrayIndexOutOfBoundsException when the third positional is absent, which leaves
              // debugging off.
              vDebug = ((String)vArgV.elementAt(2)).equalsIgnoreCase("DEBUG");
          } catch (ArrayIndexOutOfBoundsException e) {
              vDebug = false;
          }
          // The constructor opens the sockets and the log; the command thread starts before the
          // blocking service loop.
          SystemManager vAppl = new SystemManager(vSys, vMode, vDebug);
          vAppl.startCommandServer();
          vAppl.startServiceServer(); // STA A LUNGO SU ACCEPT
      }

      /**
       * These three methods synchronize on the class, so exit sees the latest setting made through
       * them.
       */
      public synchronized static void enableSystemExit() {
          SYSTEM_EXIT_DISABLED = false;
      }

      public synchronized static void disableSystemExit() {
          SYSTEM_EXIT_DISABLED = true;
      }

      public synchronized static boolean isDisabledSystemExit() {
          return SYSTEM_EXIT_DISABLED;
      }

      /**
       * Field order is type, status, level, exit code, timestamp, data, session, version. For
       * example: "SMENS;CLOSE;INF;0;<yyyy.MM.dd.HH.mm.ss.SSS>;text;NOSID;VERSION". The formatter
       * is created on each call.
       */
      private static String getTraceLine(String aTraceType, String aStatus, String aLevel,
                                         String aExitCode, String aDati, String aSeparator) {
          Date vDate = GregorianCalendar.getInstance().getTime();
          SimpleDateFormat vDateFormatter = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss.SSS");
          return aTraceType + aSeparator  +
                                                    aStatus + aSeparator  +
                                                    aLevel + aSeparator +
                                                    aExitCode + aSeparator +
                                                    vDateFormatter.format( vDate ) + aSeparator  +
                                                    aDati + aSeparator  +
                                                    SESSION_ID + aSeparator  + VERSION;
      } // getTraceLine()

      /**
       * Supplies an empty exit code and no alternative file.
       */
      public static void traceln(String aTraceType, String aStatus, String aLevel,
                                                 String aDati) {
            traceln(aTraceType, aStatus, aLevel, aDati, (File)null);
      } // traceln()

      public static void traceln(String aTraceType, String aStatus, String aLevel,
                                                 String aExitCode, String aDati) {
            traceln(aTraceType, aStatus, aLevel, aExitCode,
                           aDati, null);
      } // traceln()

      /**
       * Supplies an empty exit code so the record keeps all eight fields.
       */
      public static void traceln(String aTraceType, String aStatus, String aLevel,
                                     String aDati, File aAlternativeLogFile) {
          traceln(aTraceType, aStatus, aLevel,"", aDati, aAlternativeLogFile);
      } // traceln()


          /**
           * Writes the record to System.out or to the per-session OS/400 trace file, then always
           * passes the same arguments to tracelnMonoFile.
           */
          public static void traceln(String aTraceType, String aStatus, String aLevel,
                                                 String aExitCode, String aDati, File aAlternativeLogFile){
                String vLogFormat = "FREE";
                if (LOG_FORMAT != null) {
                      vLogFormat=LOG_FORMAT;
                } else {
                      LOG_FORMAT = ConfigurationManager.getLogFormat();
                      vLogFormat=LOG_FORMAT;
                }
                String vPrintedString = "";
                if (vLogFormat.startsWith("CSV")) {
                    String vCsvSeparator = ";";
                    String vCsvProposedString = null;
                    if (LOG_FORMAT_SEP != null) {
                        vCsvProposedString = LOG_FORMAT_SEP;
                    } else {
                          vCsvProposedString = vLogFormat.substring("CSV".length());
                          LOG_FORMAT_SEP=vCsvProposedString;
                    }
                    if (vCsvProposedString.length()>0) {
                        vCsvProposedString = vCsvProposedString.substring(0,1);
                        if ((vCsvProposedString==null) ||
                            ("".equalsIgnoreCase(vCsvProposedString))) {vCsvProposedString = ";";}
                        vCsvSeparator = vCsvProposedString;
                    }
                          // Only CSV mode changes the global separator, and the change also
                          // affects the escaping and headers of later calls.
                          TRACE_LINE_SEPARATOR = vCsvSeparator;
                }
               // Il separatore di riga presente in stato e dati viene sostituito con "_"
                String vStatus = aStatus;
                // Separator characters inside status and data become "_" so the field count stays
                // fixed: "a;b" becomes "a_b". Type, level and exit code are not escaped.
                if (aStatus!=null) {
                        if (aStatus.indexOf(TRACE_LINE_SEPARATOR)>-1)
                                 vStatus = SmeNSUtility.replacePattern(aStatus, TRACE_LINE_SEPARATOR, "_");
                } else vStatus =  TRACE_STATUS_PROCESS;
                String vDati = aDati;
                if (aDati!=null) {
                         if (aDati.indexOf(TRACE_LINE_SEPARATOR)>-1)
                                 vDati = SmeNSUtility.replacePattern(aDati, TRACE_LINE_SEPARATOR, "_");
                } else vDati = "";

                vPrintedString = getTraceLine(aTraceType, vStatus, aLevel, aExitCode, vDati,TRACE_LINE_SEPARATOR );


                // Elsewhere the record goes to System.out. On OS/400 it is written when a
                // tracesmens.yes flag exists or the level is ERR.
                if (! System.getProperty("os.name").equalsIgnoreCase("OS/400")) System.out.println( vPrintedString );
                else {
                       if ((System.getProperty("os.name").equalsIgnoreCase("OS/400"))&&
                       ((FileUtility.getFile(DEFAULT_MAIN_AS_DIR+"Telbetix/smens/tracesmens.yes").exists())
                        ||(FileUtility.getFile(DEFAULT_MAIN_AS_DIR+"Telbetix/trace/tracesmens.yes").exists()))
                          ||(TRACE_LEVEL_ERROR.equalsIgnoreCase(aLevel))
                           )  {

                        // The first open uses trace/<user>/<SESSION_ID>_<user>.log and writes the
                        // column header at offset 0. An alternative file is used as given, without
                        // a header.
                        if (getASTraceFile()==null) {
                            try {
                                 if (aAlternativeLogFile==null) {
                                    File vTraceDirFile = FileUtility.getFile(SystemManager.DEFAULT_MAIN_AS_DIR+"Telbetix"
                                                                                 +File.separator+"trace"+File.separator+USER_NAME);
                                    if (!vTraceDirFile.exists()) vTraceDirFile.mkdirs();
                                    setASTraceFile(new File(vTraceDirFile.getAbsolutePath()+File.separator+SESSION_ID+"_"+USER_NAME+".log"));
                                     try {
                          String vBOMString = "";
                          if ("UTF-8".equalsIgnoreCase(System.getProperty("file.encoding"))) {
                                vBOMString = BOM_PREFIX;
                          }
                                      String vHeader = vBOMString+"ORIGINE"+TRACE_LINE_SEPARATOR +"STATO"+TRACE_LINE_SEPARATOR +"LIVELLO"+TRACE_LINE_SEPARATOR +"USCITA"+TRACE_LINE_SEPARATOR +"ISTANTE"+TRACE_LINE_SEPARATOR +"DATI"+TRACE_LINE_SEPARATOR+"IDSESSIONE"+TRACE_LINE_SEPARATOR+"VERSIONE";
                                      getASTraceFile().seek(0);
                                      getASTraceFile().write((vHeader+"\r\n").getBytes());
                                     } catch (IOException iex) {
                                          if(!isAS400())  iex.printStackTrace();
                                     }
                                  } else {
                                      setASTraceFile(aAlternativeLogFile);
                                  }
                            } catch (FileNotFoundException nf) {
                            }
                        } // End getASTraceFile(null)
                      try {
                              if (getASTraceFile()!=null) {
                                  // Seeks to the end so each record is appended after the header
                                  // and earlier records.
                                  getASTraceFile().seek(getASTraceFile().length());
                                  getASTraceFile().write((vPrintedString+"\r\n").getBytes());
                              }
                            } catch (IOException ex) {
                            }
                        } // END if OS400
                }
                // On systems other than OS/400 the mono-file call prints the same record to
                // System.out again.
                tracelnMonoFile(aTraceType, aStatus, aLevel, aExitCode, aDati, aAlternativeLogFile);
          } // method


                // Traccia su un unico file per utente, indipendente dalla sessione
                public static void tracelnMonoFile(String aTraceType, String aStatus, String aLevel,
                                                 String aExitCode, String aDati, File aAlternativeLogFile){
                // The formatting and escaping duplicate traceln. The difference is the target: one
                // file per user under trace/, named <user>_g53trace.log and shared by all
                // sessions.
                String vLogFormat = "FREE";
                if (LOG_FORMAT != null) {
                      vLogFormat=LOG_FORMAT;
                } else {
                      LOG_FORMAT = ConfigurationManager.getLogFormat();
                      vLogFormat=LOG_FORMAT;
                }
                String vPrintedString = "";
                if (vLogFormat.startsWith("CSV")) {
                    String vCsvSeparator = ";";
                    String vCsvProposedString = null;
                    if (LOG_FORMAT_SEP != null) {
                        vCsvProposedString = LOG_FORMAT_SEP;
                    } else {
                          vCsvProposedString = vLogFormat.substring("CSV".length());
                          LOG_FORMAT_SEP=vCsvProposedString;
                    }
                    if (vCsvProposedString.length()>0) {
                        vCsvProposedString = vCsvProposedString.substring(0,1);
                        if ((vCsvProposedString==null) ||
                            ("".equalsIgnoreCase(vCsvProposedString))) {vCsvProposedString = ";";}
                        vCsvSeparator = vCsvProposedString;
                    }
                          TRACE_LINE_SEPARATOR = vCsvSeparator;
                }
               // Il separatore di riga presente in stato e dati viene sostituito con "_"
                String vStatus = aStatus;
                if (aStatus!=null) {
                        if (aStatus.indexOf(TRACE_LINE_SEPARATOR)>-1)
                                 vStatus = SmeNSUtility.replacePattern(aStatus, TRACE_LINE_SEPARATOR, "_");
                } else vStatus =  TRACE_STATUS_PROCESS;
                String vDati = aDati;
                if (aDati!=null) {
                         if (aDati.indexOf(TRACE_LINE_SEPARATOR)>-1)
                                 vDati = SmeNSUtility.replacePattern(aDati, TRACE_LINE_SEPARATOR, "_");
                } else vDati = "";

                vPrintedString = getTraceLine(aTraceType, vStatus, aLevel, aExitCode, vDati,TRACE_LINE_SEPARATOR );


                if (! System.getProperty("os.name").equalsIgnoreCase("OS/400")) System.out.println( vPrintedString );
                else {
                       if ((System.getProperty("os.name").equalsIgnoreCase("OS/400"))&&
                       ((FileUtility.getFile(DEFAULT_MAIN_AS_DIR+"Telbetix/smens/tracesmens.yes").exists())
                        ||(FileUtility.getFile(DEFAULT_MAIN_AS_DIR+"Telbetix/trace/tracesmens.yes").exists()))
                          ||(TRACE_LEVEL_ERROR.equalsIgnoreCase(aLevel))
                           )  {

                        if (getASTraceMonoFile()==null) {
                            try {
                                 if (aAlternativeLogFile==null) {
                                    File vTraceDirFile = FileUtility.getFile(SystemManager.DEFAULT_MAIN_AS_DIR+"Telbetix"
                                                                                 +File.separator+"trace");
                                    if (!vTraceDirFile.exists()) vTraceDirFile.mkdirs();
                                      // The header is written at offset 0 when the handle is first
                                      // opened in this process, and unlike the session file it has
                                      // no byte order mark.
                                      setASTraceMonoFile(new File(vTraceDirFile.getAbsolutePath()+File.separator+USER_NAME+"_"+"g53trace.log"));
                                      try {
                                      String vHeader = "ORIGINE"+TRACE_LINE_SEPARATOR +"STATO"+TRACE_LINE_SEPARATOR +"LIVELLO"+TRACE_LINE_SEPARATOR +"USCITA"+TRACE_LINE_SEPARATOR +"ISTANTE"+TRACE_LINE_SEPARATOR +"DATI"+TRACE_LINE_SEPARATOR+"IDSESSIONE"+TRACE_LINE_SEPARATOR+"VERSIONE";
                                      getASTraceMonoFile().seek(0);
                                      getASTraceMonoFile().write((vHeader+"\r\n").getBytes());
                                     } catch (IOException iex) {
                                          if(!isAS400())  iex.printStackTrace();
                                     }
                                  } else {
                                      setASTraceMonoFile(aAlternativeLogFile);
                                  }
                            } catch (FileNotFoundException nf) {
                            }
                        } // End getASTraceMonoFile(null)
                      try {
                              if (getASTraceMonoFile()!=null) {
                                  // Appends at the current end of the shared per-user file.
                                  getASTraceMonoFile().seek(getASTraceMonoFile().length());
                                    getASTraceMonoFile().write((vPrintedString+"\r\n").getBytes());
                              }
                            } catch (IOException ex) {
                            }
                        } // END if OS400
                }
                } // method

           /**
            * @return Returns the iASRawLogFile.
            */
           public static File getASRawLogFile() {
              return iASRawLogFile;
           }
           /**
            * @param aASRawLogFile The iASRawLogFile to set.
            */
           private static void setASRawLogFile(File aASRawLogFile) {
              iASRawLogFile = aASRawLogFile;
           }
           /**
            * @return Returns the iASLogFile.
            */
           public static RandomAccessFile getASLogFile() {
              return iASLogFile;
           }
           /**
            * @param aASLogFile The iASLogFile to set.
            */
           private static void setASLogFile(File aASLogFile) throws FileNotFoundException {
              // The size check runs before opening, so an oversized log is reset at open time. The
              // raw File is kept for the length comparison in println.
              controlLogSize(aASLogFile.getAbsolutePath());
              setASRawLogFile(aASLogFile);
              iASLogFile = new RandomAccessFile(getASRawLogFile(),"rw");
           }
            /**
             * @return Returns the iASRawTraceFile.
             */
            public static File getASRawTraceFile() {
                            return iASRawTraceFile;
            }
            /**
             * @param aASRawTraceFile The iASRawTraceFile to set.
             */
           private static void setASRawTraceFile(File aASRawTraceFile) {
               iASRawTraceFile = aASRawTraceFile;
           }
           /**
            * @return Returns the iASTraceFile.
            */
           public static RandomAccessFile getASTraceFile() {
              return iASTraceFile;
           }
           /**
            * @param aASTraceFile The iASTraceFile to set.
            */
           private static void setASTraceFile(File aASTraceFile) throws FileNotFoundException {
              setASRawTraceFile(aASTraceFile);
              // "rw" creates the file if it is absent; FileNotFoundException reaches the caller
              // when it cannot be opened.
              iASTraceFile = new RandomAccessFile(getASRawTraceFile(),"rw");
           }

           /** 
            * @return Returns the iASRawTraceMonoFile.
            */
           public static File getASRawTraceMonoFile() {
                            return iASRawTraceMonoFile;
            }
            /**
             * @param aASRawTraceMonoFile The iASRawTraceMonoFile to set.
             */
           private static void setASRawTraceMonoFile(File aASRawTraceMonoFile) {
               iASRawTraceMonoFile = aASRawTraceMonoFile;
           }
           /**
            * @return Returns the iASTraceMonoFile.
            */
           public static RandomAccessFile getASTraceMonoFile() {
              return iASTraceMonoFile;
           }
           /**
            * @param aASTraceMonoFile The iASTraceMonoFile to set.
            */
           private static void setASTraceMonoFile(File aASTraceMonoFile) throws FileNotFoundException {
              setASRawTraceMonoFile(aASTraceMonoFile);
              // Like setASTraceFile, the raw File is stored first and the handle is opened on it.
              iASTraceMonoFile = new RandomAccessFile(getASRawTraceMonoFile(),"rw");
           }
           
          // Copia aSrc nella sottocartella (con il nome del file di trace) accanto al file di trace
          public static File saveTraceRelatedInfo(File aSrc, File aLogFile, String aDestFileName) {
                        File vDestFile = null;
                 // Returns null when aSrc is missing, when no session trace file has been opened
                 // yet, or when the subdirectory cannot be made.
                 if ((aSrc!=null) && (aSrc.exists())) {
                                  File vTraceFile = getASRawTraceFile();
                                 if (vTraceFile!=null) {
                                                 File vTraceFileDir = vTraceFile.getParentFile();
                                                 // For the trace file ".../trace/u1/S1_u1.log", the
                                                 // copy goes to ".../trace/u1/S1_u1/<aDestFileName>".
                                                 String vNewSubDirName = FileUtility.getFileNameNoExtension(vTraceFile);
                                                 File vTraceSubDir = FileUtility.getFile(vTraceFileDir,vNewSubDirName);
                                                 if (vTraceSubDir!=null) {
                                                         // mkdirs returns false for a directory that already
                                                         // exists, so failure is reported only when the path
                                                         // is still missing or is not a directory.
                                                         if ((!vTraceSubDir.mkdirs()) && ((!vTraceSubDir.exists()) || (!vTraceSubDir.isDirectory()))) {
                                                                        println("Problemi a portare in trace il file dei dati relativo alla lista attachment "+aSrc.getAbsolutePath(), aLogFile);
                                                                        traceln("SMENS", SystemManager.TRACE_STATUS_PROCESS, SystemManager.TRACE_LEVEL_ERROR
                                                                                         ,"Problemi a portare in trace il file dei dati relativo alla lista attachment "+aSrc.getAbsolutePath());
                                                         } else {
                                                                         vDestFile = new File(vTraceSubDir,aDestFileName);
                                                        FileUtility.copy(aSrc, vDestFile);
                                                         }
                                                 }
                                 }
                }
                return vDestFile;
        }
    
}
