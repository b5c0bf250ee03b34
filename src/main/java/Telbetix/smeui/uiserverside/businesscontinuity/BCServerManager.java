/*
 * Handles business-continuity requests on the server side for the connection to the AS400, reached
 * through the single instance that getInstance returns. manageRequest routes each request by the
 * prefix of its method: EVT events go to manageEvents, CMD commands to manageCommands and XML
 * queries to manageServices. A loss reported by the server itself goes to manageAS400LostEvent,
 * which pings the AS400, then either asks a backup node to take over or checks the session queues.
 * When that check fails it requests CMD.RELOAD through execFun, which comes back into
 * manageCommands. The lost flag, the retry counter and the per-queue event table are shared across
 * these calls, so a reload that succeeds clears the state the loss set.
 */
package Telbetix.smeui.uiserverside.businesscontinuity;

import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.LogManager.LEVEL;
import Telbetix.smec_s.utility.LogManager.LOGGER;
import Telbetix.smec_s.utility.RunProgram;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject.TYPE;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiflow.UIFlowService;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiserverside.nodes.NodeHandler;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.dom4j.Document;

/**
 * gestisce le comunicazioni del gestore del Business Continuity sul Server
 * 
 */
public class BCServerManager
{
  /**
   * Set when a server-side loss is handled. Cleared by a successful queue check or a successful
   * LOGIN/RELOAD. While it stays set, a failed LOGIN/RELOAD schedules another login attempt, and
   * with the older handling further loss events are ignored.
   */
  private boolean iAS400LostNotified = false;
  /**
   * Counts consecutive failed LOGIN/RELOAD attempts and is reset to 0 on success.
   * LoocupSession.getDelay turns it into the wait before the next automatic login retry.
   */
  private int iRetryCount = 0;
  /**
   * Created on the first getInstance call and returned by every later one.
   */
  private static BCServerManager instance;
  
  private String iLostClientSessionID;
  private String iLostQueueName;
  private String iLostCause;
  private String iLostTimestamp;

  /**
   * Creates the manager lazily on the first call, so its constructor log line is written only once
   * per instance.
   */
  public static BCServerManager getInstance()
  {
    if (instance == null)
    {
      instance = new BCServerManager();
    }
    return instance;
  }

  /**
   * Private so that instances are obtained only through getInstance.
   */
  private BCServerManager()
  {
    LogManager.info(LOGGER.SERVER, "BCServerManager - Initialize BCServerManager");
  }

  /**
   * Returns the XML or plain-text answer of the chosen handler, or null when no handler applies.
   * The prefix test is case-insensitive, so a method "evt.aslost" becomes "EVT.ASLOST" and goes to
   * manageEvents, while "FOO.X" is only logged.
   */
  public String manageRequest(MainGuiFrame aMainFrame, UIFunInputStructure aFunInpStr)
  {
    // Stays null for a null input, an empty method or an unknown prefix, so callers must accept a
    // null answer.
    String vResult = null;

    // A null input or an empty method skips dispatch entirely; the else branch only logs, with a
    // different message when the input itself is null.
    if (aFunInpStr != null && StringUtility.isNotEmptyString(aFunInpStr.getMetodo()))
    {
      if (aFunInpStr.getMetodo().toUpperCase().startsWith("EVT")) // Evento
      {
        vResult = manageEvents(aMainFrame, aFunInpStr);
      }
      else if (aFunInpStr.getMetodo().toUpperCase().startsWith("CMD")) // Comando
      {
        vResult = manageCommands(aMainFrame, aFunInpStr);
      }
      else if (aFunInpStr.getMetodo().toUpperCase().startsWith("XML")) // XML
      {
        vResult = manageServices(aMainFrame, aFunInpStr);
      }
      else
      {
        LogManager.warn(LOGGER.SERVER, "BCServerManager - Attenzione! metodo non gestito " + aFunInpStr);
      }
    }
    else
    {
      if (aFunInpStr != null)
      {
        LogManager.warn(LOGGER.SERVER, "BCServerManager - Attenzione! metodo non gestito " + aFunInpStr);
      }
      else
      {
        LogManager.warn(LOGGER.SERVER, "BCServerManager - Attenzione! funzione non definita");
      }
    }
    return vResult;
  }
  

  /**
   * Answers XML.CLI, XML.EXS, XML.LISCMD and XML.PING. Any other XML method gets the empty default
   * response built first.
   */
  private String manageServices(MainGuiFrame aMainFrame, UIFunInputStructure aFunInpStr)
  {
    // Default answer, returned unchanged when no branch below matches, such as for XML.FOO.
    String vResult = UIXmlUtilities.buildNullResponseAsDocument("Server BC Manager response", "", aFunInpStr).asXML();

    String vMetodo = aFunInpStr.getMetodo().toUpperCase();

    if ("XML.CLI".equalsIgnoreCase(vMetodo)) // Metodo "XML.CLI": vedere il
                                             // dettaglio delle connessioni

    {
      // XML.CLI produces a 12-column grid with one row per registered node handler. The sixth
      // field of each column is a format code, and the row values below are built to match those
      // codes.
      UIGridColumn[] vColumns = new UIGridColumn[12];
      vColumns[0] = new UIGridColumn("$$COD", LangManager.getMessage("LAB.0046"), "", "15", "O", "", "", "");
      vColumns[1] = new UIGridColumn("$$IP", LangManager.getMessage("LAB.0397"), "", "15", "O", "INIP", "", "");
      vColumns[2] = new UIGridColumn("$$ACTIVE", LangManager.getMessage("LAB.0376"), "", "10", "O", "V2SI/NO", "", "");
      vColumns[3] = new UIGridColumn("$$CONN", LangManager.getMessage("LAB.0398"), "", "10", "O", "V2SI/NO", "", "");
      vColumns[4] = new UIGridColumn("$$AS400", "iSeries", "", "25", "O", "", "", "");
      vColumns[5] = new UIGridColumn("$$DATE", LangManager.getMessage("LAB.0399"), "", "15", "O", "D8*YYMD", "", "");
      vColumns[6] = new UIGridColumn("$$HOUR", LangManager.getMessage("LAB.0400"), "", "15", "O", "I12", "", "");
      vColumns[7] = new UIGridColumn("$$ENVCODE", LangManager.getMessage("LAB.0401"), "", "15", "O", "IU[$$USR]", "", "");
      vColumns[8] = new UIGridColumn("$$ENV", LangManager.getMessage("VAL.0065"), "", "15", "O", "TAB\u00a3B", "", "");
      vColumns[9] = new UIGridColumn("$$LOCMOD", LangManager.getMessage("LAB.0402"), "", "15", "O", "V2LOOMD", "", "");
      vColumns[10] = new UIGridColumn("$$ALI", LangManager.getMessage("TIT.0014"), "", "15", "O", "", "", "");
      vColumns[11] = new UIGridColumn("$$USR", LangManager.getMessage("LAB.0048"), "", "15", "O", "OJ*USRPRF", "", "");

      // The node server's handler table; its size fixes the number of rows.
      Hashtable vNodeHandlersList = MainApplication.getLoocupServer().getNodeServer().getINodeHandlersList();

      // The array is sized before the table is enumerated, and i fills it in the order the keys
      // come out of the enumeration.
      UIGridRow[] vRows = new UIGridRow[vNodeHandlersList.size()];
      NodeHandler vTmpNodeHandler = null;
      String[] vTmpRowValues = null;
      int i = 0;
      Enumeration vIterator = vNodeHandlersList.keys();
      while (vIterator.hasMoreElements())
      {
        vTmpNodeHandler = (NodeHandler)vNodeHandlersList.get(vIterator.nextElement());

        Date vConnDate = vTmpNodeHandler.getRemoteNode_ConnectedAt();

        vTmpRowValues = new String[vColumns.length];
        vTmpRowValues[0] = vTmpNodeHandler.getNodeIdentifier().getNodeName();
        vTmpRowValues[1] = vTmpNodeHandler.getNodeIdentifier().getNodeIP();
        // Active and connected are fixed to "1" for every listed node instead of being read from
        // the handler.
        vTmpRowValues[2] = "1";
        vTmpRowValues[3] = "1";
        vTmpRowValues[4] = vTmpNodeHandler.getNodeIdentifier().getAS400Name();
        // The connection date is split into a date code and an hour code with the same
        // "D8"/"*YYMD" and "I1"/"2" settings that the matching columns declare.
        vTmpRowValues[5] = TelbetixFormatUtility.dateToCode(vConnDate, "D8", "*YYMD");
        vTmpRowValues[6] = TelbetixFormatUtility.dateToHourCode(vConnDate, "I1", "2");
        vTmpRowValues[7] = vTmpNodeHandler.getNodeIdentifier().getEnvironmentCode();
        vTmpRowValues[8] = vTmpNodeHandler.getNodeIdentifier().getEnvironment();
        vTmpRowValues[9] = vTmpNodeHandler.getNodeIdentifier().getLoocupMode();
        vTmpRowValues[10] = vTmpNodeHandler.getNodeIdentifier().getAliasName();
        vTmpRowValues[11] = vTmpNodeHandler.getNodeIdentifier().getUser();

        vRows[i] = new UIGridRow("", "", "", vTmpRowValues);

        i++;
      }

      UIGridXmlObject vXmlTable = new UIGridXmlObject(vColumns, vRows);
      // The handler list is wrapped into grid XML, with the request text echoed and "Clients list"
      // as its title.
      vResult = vXmlTable.getXml("Server BC Manager response", aFunInpStr.toString(), "Clients list", "", "JA_00_24");
    }

    else if ("XML.EXS".equalsIgnoreCase(vMetodo)) // Metodo "XML.EXS": vedere il
                                                  // dettaglio delle connessioni

    {
      // Server connessione -> rispondere XML col dettaglio della linea per il
      // cliente
      Hashtable vNodeHandlersList = MainApplication.getLoocupServer().getNodeServer().getINodeHandlersList();

      // With parameter NOXML the answer is a bare "1" or "0" instead of XML. The object code is
      // upper-cased before the lookup, so a code "node1" is found only under the key "NODE1".
      if ("NOXML".equalsIgnoreCase(aFunInpStr.getParametro()))
      {
        if (StringUtility.isNotEmptyString(aFunInpStr.getCodiceOggetto1()) && vNodeHandlersList.containsKey(aFunInpStr.getCodiceOggetto1().toUpperCase()))
        {
          vResult = "1";
        }
        else
        {
          vResult = "0";
        }
      }
      else
      {
        // Without NOXML the answer is a one-row, four-column grid giving the node code, a blank
        // IP, and Si/Si when the node is registered or No/No when it is not.
        UIGridColumn[] vColumns = new UIGridColumn[4];
        vColumns[0] = new UIGridColumn("$$COD", LangManager.getMessage("LAB.0046"), "", "15", "O", "", "", "");
        vColumns[1] = new UIGridColumn("$$IP", LangManager.getMessage("LAB.0397"), "", "15", "O", "", "", "");
        vColumns[2] = new UIGridColumn("$$ACTIVE", LangManager.getMessage("LAB.0376"), "", "10", "O", "", "", "");
        vColumns[3] = new UIGridColumn("$$CONN", LangManager.getMessage("LAB.0398"), "", "10", "O", "", "", "");

        UIGridRow[] vRows = new UIGridRow[1];
        if (StringUtility.isNotEmptyString(aFunInpStr.getCodiceOggetto1()) && vNodeHandlersList.containsKey(aFunInpStr.getCodiceOggetto1().toUpperCase()))
        {
          String[] vTmpRowValues = new String[vColumns.length];

          vTmpRowValues = new String[vColumns.length];
          // Inside this branch the code is known to be non-empty, so the first column holds it
          // upper-cased.
          vTmpRowValues[0] = StringUtility.isNotEmptyString(aFunInpStr.getCodiceOggetto1()) ? aFunInpStr.getCodiceOggetto1().toUpperCase() : "";
          vTmpRowValues[1] = "";
          vTmpRowValues[2] = "Si";
          vTmpRowValues[3] = "Si";
          vRows[0] = new UIGridRow("", "", "", vTmpRowValues);
        }
        else
        {
          String[] vTmpRowValues = new String[vColumns.length];

          vTmpRowValues = new String[vColumns.length];
          // Here the code may be null or empty, in which case the first column is "".
          vTmpRowValues[0] = StringUtility.isNotEmptyString(aFunInpStr.getCodiceOggetto1()) ? aFunInpStr.getCodiceOggetto1().toUpperCase() : "";
          vTmpRowValues[1] = "";
          vTmpRowValues[2] = "No";
          vTmpRowValues[3] = "No";
          vRows[0] = new UIGridRow("", "", "", vTmpRowValues);
        }
        UIGridXmlObject vXmlTable = new UIGridXmlObject(vColumns, vRows);
        vResult = vXmlTable.getXml("Server BC Manager response", aFunInpStr.toString(), "Client status", "", "JA_00_24");
      }
    }

    else if ("XML.LISCMD".equalsIgnoreCase(vMetodo)) // Metodo "XML.LISCMD" per
                                                     // ottenere il dettaglio
                                                     // dei comandi asincroni
                                                     // da inviare ai nodi
    {
      // XML.LISCMD builds a menu tree with one leaf per registered node. Each leaf holds a fun
      // that sends CMD.<type> to that node, so a client can offer these as actions.
      Hashtable vNodeHandlersList = MainApplication.getLoocupServer().getNodeServer().getINodeHandlersList();

      Document vTree = UIXmlUtilities.buildLoocupDocument("Base", aFunInpStr);
      String vCmdType = aFunInpStr.getParamValue("CmdType");
      String vMode = aFunInpStr.getParamValue("MODE");

      // CmdType defaults to MSG. Only MSG, EXIT and RSTART change the label or parameter; any
      // other type, such as KILL, keeps the "Manda messaggio a " label, has no P(#) and still
      // targets CMD.KILL.
      if (vCmdType == null)
      {
        vCmdType = "MSG";
      }

      String vNodeCMD = "Manda messaggio a ";
      String vParam = "";

      if ("MSG".equals(vCmdType))
      {
        vParam = "P(#)";
      }
      else if ("EXIT".equals(vCmdType))
      {
        vNodeCMD = "Chiudi ";
      }
      else if ("RSTART".equals(vCmdType))
      {
        vNodeCMD = "Riavvia ";
      }

      // Without MODE the parameter gains " CLIENT(SERVER) ". With CmdType missing, MODE missing
      // and node N1, the Exec below becomes "F(INT;JA_00_24;CMD.MSG) 1(;;N1) P(#) CLIENT(SERVER)
      // TO(*REQ)".
      if (vMode == null)
      {
        vParam += " CLIENT(SERVER) ";
      }

      String vClientCode = aFunInpStr.getCodiceOggetto1();

      Enumeration vIterator = vNodeHandlersList.keys();
      while (vIterator.hasMoreElements())
      {
        NodeHandler vTmpNodeHandler = (NodeHandler)vNodeHandlersList.get(vIterator.nextElement());
        String vNodeName = vTmpNodeHandler.getNodeIdentifier().getNodeName();
        String vNodeDesc = vNodeCMD + vNodeName;

        // The requesting client's own node, matched ignoring case, gets no entry, so it is not
        // offered a command against itself.
        if (vClientCode != null && vClientCode.equalsIgnoreCase(vNodeName))
        {
          continue;
        }

        String vExec = "F(INT;JA_00_24;CMD." + vCmdType + ") 1(;;" + vNodeName + ") " + vParam + " TO(*REQ)";

        vTree.getRootElement().addElement("Oggetto")
          .addAttribute("Nome", "")
          .addAttribute("Tipo", "")
          .addAttribute("Parametro", "")
          .addAttribute("Codice", "")
          .addAttribute("Testo", vNodeDesc)
          .addAttribute("Exec", vExec)
          .addAttribute("Fld", "")
          .addAttribute("Leaf", "1");
      }

      // With no client code, or with MODE equal to SER, a blank separator leaf is added, followed
      // by one leaf that targets *ALL with the label ending "tutti".
      if (vClientCode == null || StringUtility.isEmpty(vClientCode) || "SER".equals(vMode))
      {
        vTree.getRootElement().addElement("Oggetto").addAttribute("Nome", "").
          addAttribute("Tipo", "")
          .addAttribute("Parametro", "")
          .addAttribute("Codice", "")
          .addAttribute("Testo", "")
          .addAttribute("Exec", "")
          .addAttribute("Fld", "")
          .addAttribute("Leaf", "1");

        String vExec = "F(INT;JA_00_24;CMD." + vCmdType + ") 1(;;*ALL) " + vParam + " TO(*REQ)";

        vTree.getRootElement().addElement("Oggetto").addAttribute("Nome", "")
          .addAttribute("Tipo", "")
          .addAttribute("Parametro", "")
          .addAttribute("Codice", "")
          .addAttribute("Testo", vNodeCMD + "tutti")
          .addAttribute("Exec", vExec)
          .addAttribute("Fld", "")
          .addAttribute("Leaf", "1");
      }

      // A failed serialisation is logged and returns null rather than the default response.
      try {
        vResult = UIXmlUtilities.writeToStringFromDocument(vTree);
      }
      catch (IOException e) {
        LogManager.error(LOGGER.SERVER, "BCServerManager - manageServices " + "error managing fun: " + (aFunInpStr != null ? aFunInpStr.toString() : "NULL"), e);
        vResult = null;
      }
    }
    
    else if("XML.PING".equalsIgnoreCase(vMetodo)) // Metodo "XML.PING": comunicare al nodo che il server AS400 è raggiungibile
    {
      // The reply carries no data; a node uses its arrival to learn that the server answered, and
      // only its title differs from the default.
      vResult = UIXmlUtilities.buildNullResponseAsDocument("Server BC PING response", "", aFunInpStr).asXML();      
    }
    
    return vResult;
  }

  /**
   * codiceOggetto1 names the target. A non-empty value other than SERVER forwards the command to
   * that node; "" or "SERVER" runs it on this server. The answer is normally the response document
   * with any added messages, but a LOGIN/RELOAD that leaves no default session returns
   * restartProvider's result instead.
   */
  private String manageCommands(MainGuiFrame aMainFrame, UIFunInputStructure aFunInpStr)
  {
    LogManager.info(LOGGER.SERVER, "BCServerManager.manageCommands P1." + aFunInpStr.toString());
    Document vResultXmlAsDoc = UIXmlUtilities.buildNullResponseAsDocument("Client BC Manager", "CMD request result",
        aFunInpStr);

    String vMetodo = aFunInpStr.getMetodo().toUpperCase();


    // For example "NODE1" is forwarded, while "" and "server" are handled locally, because the
    // SERVER test ignores case.
    if (!StringUtility.isEmptyString(aFunInpStr.getCodiceOggetto1()) && !"SERVER".equalsIgnoreCase(aFunInpStr.getCodiceOggetto1()))
    {
      if (MainApplication.getLoocupServer().getNodeServer() != null)
      {
        // Toward a node, BACKUP does nothing, MSG sends the parameter text through
        // sendMessageToNode, and RSTART, EXIT and KILL are forwarded as a new request. Any other
        // CMD method is ignored.
        if ("CMD.BACKUP".equalsIgnoreCase(vMetodo))
        {
          // Nessuna azione verso il nodo
        }
        else if ("CMD.RSTART".equalsIgnoreCase(vMetodo))
        {
          // Only message, program, function (BC_CLIENT) and method are set on the forwarded
          // request; the caller's parameters and object codes are not copied.
          UIFunInputStructure vFunInputStr = new UIFunInputStructure();
          vFunInputStr.setMessaggio("FUN");
          vFunInputStr.setProgramma("INT");
          vFunInputStr.setFunzione("BC_CLIENT");
          vFunInputStr.setMetodo(vMetodo);

          LogManager.info(LOGGER.SERVER, "BCServerManager - requested restart to node : " + aFunInpStr.getCodiceOggetto1());
          
          MainApplication.getLoocupServer().getNodeServer().requestCommandToNode(aFunInpStr.getCodiceOggetto1(), vFunInputStr);
        }

        else if ("CMD.MSG".equalsIgnoreCase(vMetodo))
        {
          LogManager.info(LOGGER.SERVER, "BCServerManager - send message: " + aFunInpStr.getParametro() + " to node:" + aFunInpStr.getCodiceOggetto1());

          MainApplication.getLoocupServer().sendMessageToNode(aFunInpStr.getCodiceOggetto1(), aFunInpStr.getParametro());
        }

        else if ("CMD.EXIT".equalsIgnoreCase(vMetodo)) // EXIT
        {
          UIFunInputStructure vFunInputStr = new UIFunInputStructure();
          vFunInputStr.setMessaggio("FUN");
          vFunInputStr.setProgramma("INT");
          vFunInputStr.setFunzione("BC_CLIENT");
          vFunInputStr.setMetodo(vMetodo);

          LogManager.info(LOGGER.SERVER, "BCServerManager - request EXIT to node:" + aFunInpStr.getCodiceOggetto1());
          MainApplication.getLoocupServer().getNodeServer().requestCommandToNode(aFunInpStr.getCodiceOggetto1(), vFunInputStr);
        }

        else if ("CMD.KILL".equalsIgnoreCase(vMetodo))
        {
          UIFunInputStructure vFunInputStr = new UIFunInputStructure();
          vFunInputStr.setMessaggio("FUN");
          vFunInputStr.setProgramma("INT");
          vFunInputStr.setFunzione("BC_CLIENT");
          vFunInputStr.setMetodo(vMetodo);

          LogManager.info(LOGGER.SERVER, "BCServerManager - request KILL to node:" + aFunInpStr.getCodiceOggetto1());
          
          MainApplication.getLoocupServer().getNodeServer().requestCommandToNode(aFunInpStr.getCodiceOggetto1(), vFunInputStr);
        }
      }
      else
      {
        LogManager.warn(LOGGER.SERVER, "BCServerManager.manageCommands NodeServer NULLO impossibile far eseguire comandi a un client esterno. Fun="+ aFunInpStr);
      }
    }

    else
    {
      // Da me (server) a me (server) o in interactive
      // In interactive il getCodiceOggetto1 puo' valere "" oppure "SERVER"
      if("CMD.BACKUP".equalsIgnoreCase(vMetodo))
      {
        // A local BACKUP sends CMD.BACKUP to the node registered under the key BACKUP_NODE, asking
        // it to take over.
        UIFunInputStructure vFunInputStr = new UIFunInputStructure();
        vFunInputStr.setMessaggio("FUN");
        vFunInputStr.setProgramma("INT");
        vFunInputStr.setFunzione("BC_CLIENT");
        vFunInputStr.setMetodo(vMetodo);
        
        LogManager.info(LOGGER.SERVER, "requested switch to backup node");
        MainApplication.getLoocupServer().getNodeServer().requestCommandToNode("BACKUP_NODE", vFunInputStr);
      }
      else if ("CMD.RSTART".equalsIgnoreCase(vMetodo)) // Riavvio o ricarico il
                                                       // server
      {
        // A local restart runs only when codiceOggetto2 equals, ignoring case, the password held
        // by MainGuiFrame. Otherwise a message is added at level 90 in interactive mode and at
        // level 20 in any other mode.
        String vControlPassword = aFunInpStr.getCodiceOggetto2();

        if (MainGuiFrame.getPassword().equalsIgnoreCase(vControlPassword))
        {
          restartProvider();
        }
        else
        {

          LogManager.warn(LOGGER.SERVER, "BCServerManager" + " - RESTART_SERVER - Riavvio non effettuato, password di controllo non valida");
          int level = MainApplication.isInteractiverMode() ? 90 : 20;
          UIXmlUtilities.addMessage(vResultXmlAsDoc, "Riavvio non effettuato", "Riavvio non effettuato, password di controllo non valida", level, TYPE.INFORMATION);
        }
      }

      else if ("CMD.MSG".equalsIgnoreCase(vMetodo))
      {

        // Non fa nulla

      }
      else if ("CMD.EXIT".equalsIgnoreCase(vMetodo))
      {

        // Nodes are disconnected before shutdown. The GUI frame closes the application when one
        // exists; otherwise the session manager does, with the web-app flag passed along.
        LogManager.info(LOGGER.SERVER, "BCServerManager" + " - SERVER_EXIT_REQUESTED");
        // STACCA TUTTI I CLIENT
        if (MainApplication.getLoocupServer() != null && MainApplication.getLoocupServer().getNodeServer() != null)
        {
          MainApplication.getLoocupServer().getNodeServer().disconnectAllNodes();
        }

        if (MainGuiFrame.getFramePrincipale() != null)
        {
          MainGuiFrame.getFramePrincipale().exit(false);
        }
        else
        {
          SessionManager.getInstance().closeApplication(MainApplication.isWEBAPP());
        }
      }

      else if ("CMD.KILL".equalsIgnoreCase(vMetodo))
      {

        LogManager.info(LOGGER.SERVER, "BCServerManager - SERVER_KILL_REQUESTED");
        // KILL exits with status 0 straight away, without the node disconnection that EXIT
        // performs.
        SessionManager.getInstance().manageSystemExit(0);

      }
      else if ("CMD.LOGOUT".equalsIgnoreCase(vMetodo) || "CMD.LOGIN".equalsIgnoreCase(vMetodo) || "CMD.RELOAD".equalsIgnoreCase(vMetodo))
      {

        // LOGOUT, LOGIN and RELOAD share this block: nodes are disconnected, then LOGOUT and
        // RELOAD tear the default session down, and LOGIN and RELOAD reconnect it. RELOAD
        // therefore does both, in that order.
        LogManager.info(LOGGER.SERVER, "BCServerManager" + " - SERVER_" + vMetodo + "_REQUESTED" + " - P1");
        LoocupSession vSess = SessionManager.getInstance().getDefaultSession();
        LogManager.info(LOGGER.SERVER, "BCServerManager" + " - SERVER_" + vMetodo + "_REQUESTED" + " - P2" + " -  default session is: " + (vSess == null ? "NULL" : vSess.toString()));

        // STACCA TUTTI I CLIENT
        if (MainApplication.getLoocupServer() != null && MainApplication.getLoocupServer().getNodeServer() != null)
        {
          MainApplication.getLoocupServer().getNodeServer().disconnectAllNodes();
        }
        
        if("CMD.LOGOUT".equalsIgnoreCase(vMetodo) || "CMD.RELOAD".equalsIgnoreCase(vMetodo))
        {
          LogManager.info(LOGGER.SERVER, "BCServerManager" + " - SERVER_" + vMetodo + "_REQUESTED" + " - P3");
          // Each teardown step runs inside a transaction opened on the default session's client
          // ID. Exceptions are logged at debug level and ignored so that the following step still
          // runs, and the transaction is closed only if one was opened.
          try
          {
            if (vSess != null)
            {
              SessionManager.getInstance().openTransaction(vSess.getClientSessionID());
            }
            SessionManager.getInstance().closeListener_Server_A37_A38_A39();
          }
          catch (Exception e)
          {
            LogManager.log(LOGGER.SERVER, LEVEL.DEBUG, "BCServerManager" + " - IGNORED EXCEPTION - E1", e, 100);
          }
          finally
          {
            if (vSess != null)
            { 
              SessionManager.getInstance().closeTransaction();
            }
          }

          // Second step: the default session is marked invalid and its connection cleared, in its
          // own transaction, so a failure in the listener shutdown does not prevent it.
          try
          {
            if (vSess != null)
            {
              SessionManager.getInstance().openTransaction(vSess.getClientSessionID());
            }
            vSess.setIsValidSession(false);
            vSess.clearConnection();
          }
          catch (Exception e)
          {
            LogManager.log(LOGGER.SERVER, LEVEL.DEBUG, "BCServerManager" + " - IGNORED EXCEPTION - E2", e, 100);
          }
          finally
          {
            if (vSess != null)
            { 
              SessionManager.getInstance().closeTransaction();
            }
          }
        }

        if ("CMD.LOGIN".equalsIgnoreCase(vMetodo) || "CMD.RELOAD".equalsIgnoreCase(vMetodo))
        {
          // Reconnection order matters: the default session is reconnected, the queues are
          // initialised, the server is marked connected, and only then are the lost flag and retry
          // counter reset.
          LoocupSession defaultSession = null;
          try
          {
            LogManager.info(LOGGER.SERVER, "BCServerManager" + " - SERVER_" + vMetodo + "_REQUESTED" + " - P4");
            defaultSession = SessionManager.getInstance().reconnectDefaultSession();

            MainApplication.getLoocupServer().initQueue();

            MainApplication.getLoocupServer().setAS400Connected(true);

            iAS400LostNotified = false;
            iRetryCount = 0;

            defaultSession.setIsValidSession(true);

            // The success message carries the reconnected session's text at level 20.
            UIXmlUtilities.addMessage(vResultXmlAsDoc, "Sessione ricaricata correttamente", defaultSession.toString(), 20, TYPE.INFORMATION);

          }
          catch (Exception e)
          {
            // Any failure in reconnection bumps the retry counter, which lengthens the delay
            // before the next automatic attempt.
            iRetryCount++;
            LogManager.error(LOGGER.SERVER, "BCServerManager" + " - SERVER_" + vMetodo + "_FAILED", e);
          }

          // With no default session even after the attempt, the answer becomes restartProvider's
          // result (null or "") instead of the XML response.
          if(SessionManager.getInstance().getDefaultSession() == null)
          {
            LogManager.error(LOGGER.SERVER, "BCServerManager" + " - SERVER_" + vMetodo + "_FAILED: DEFAULT SESSION IS NULL! - RESTART SERVER.");
             //RESTART
            return restartProvider();
          }
          
              // The lost flag is still set only when reconnection failed before the reset. The
              // code then waits getDelay(iRetryCount) and requests CMD.LOGIN again through
              // execFun, which can bring control back into this method.
              if (iAS400LostNotified)
              {
                  try
                  {
                      // Attesa prima di ritentare il login
                      Thread.currentThread();
                      Thread.sleep(LoocupSession.getDelay(iRetryCount));
                  }
                  catch (InterruptedException e)
                  {
                      LogManager.error(LOGGER.SERVER, e);
                  }
                  execFun("INT", "BC_SERVER", "CMD.LOGIN");
              }
              
          
        }
      }
    }
    return vResultXmlAsDoc.asXML();
  }

  /**
   * Restarts the provider in one of three ways after closing the listeners. A desktop instance
   * relaunches its executable and then closes itself, a service runs a restart batch file, and a
   * web app reloads its default session. The method returns "" when it forces an exit because
   * there is no default session, and null otherwise.
   */
  private String restartProvider()
  {
    SessionManager.getInstance().closeListener_Server_A37_A38_A39();

    String vPath = null;
    String[] vArgs = null;
    int vResult = -1;

    // Desktop case: neither a service nor a web app.
    if (!MainApplication.SERVICE && !MainApplication.isWEBAPP())
    {
      Vector<String> vArgsVector = new Vector<String>();

      // The relaunch needs the default session's credentials; without them the process exits with
      // status -1.
      LoocupSession defaultSession = SessionManager.getInstance().getDefaultSession();
      if (defaultSession == null)
      {
        LogManager.error("BCServerManager" + " - PROBLEM RESTARTING SERVER: DEFAULT SESSION IS NULL. APPLICATION CLOSED FORCIBLY.");
        SessionManager.getInstance().manageSystemExit(-1);
        return "";
      }
      // Argument order is server, user, password and environment code, then every original
      // argument starting with "--". For ARGS {"X", "--debug"} the result is [server, user,
      // password, env, "--debug"].
      vArgsVector.addElement(defaultSession.getServer());
      vArgsVector.addElement(defaultSession.getUser());
      vArgsVector.addElement(defaultSession.getPassword());
      vArgsVector.addElement(defaultSession.getEnvironmentCode());
      for (int i = 0; i < MainApplication.ARGS.length; i++)
      {
        if (MainApplication.ARGS[i].startsWith("--")) // Soltanto parametri
                                                      // aggiuntivi
        {
          vArgsVector.addElement(MainApplication.ARGS[i]);
        }
      }

      vArgs = new String[vArgsVector.size()];
      for (int j = 0; j < vArgs.length; j++)
      {
        vArgs[j] = vArgsVector.elementAt(j);
      }
      vPath = MainApplication.LOOCUP_EXE_PATH;

      try
      {
        LogManager.warn(LOGGER.SERVER, "BCServerManager" + " - RESTART SERVER (INTERACTIVE): " + vPath + " " + vArgs);
        // Only a return value of 0 from RunProgram.run leads to the shutdown below. A failure or
        // exception leaves vResult at -1, and the current instance keeps running.
        vResult = RunProgram.run(vPath, vArgs, false);
      }
      catch (Exception vExc)
      {
        LogManager.error(LOGGER.SERVER, "BCServerManager" + " - PROBLEM RESTARTING SERVER: ", vExc);
      }
      if (vResult == 0) // Se il riavvio ha dato esito 0 chiudo
      {
        // Nodes are disconnected before this instance closes, so they are not left attached to a
        // process that is exiting.
        if (MainApplication.getLoocupServer() != null && MainApplication.getLoocupServer().getNodeServer() != null)
        {
          MainApplication.getLoocupServer().getNodeServer().disconnectAllNodes();
        }
        
        if (MainGuiFrame.getFramePrincipale() != null)
        {
          MainGuiFrame.getFramePrincipale().exit(false);
        }
        else
        {
          SessionManager.getInstance().closeApplication(true);
        }
      }
    }
    else if (MainApplication.SERVICE)
    {

      // Service case: the script is USER_DIR\ServiceRestart.bat, or
      // ServiceRestart_<SERVICE_NAME>.bat when a service name is set; for example "Prov" gives
      // ServiceRestart_Prov.bat.
      String vServerName = SystemUtils.USER_DIR + "\\ServiceRestart";
      if (MainApplication.SERVICE_NAME.length() > 0)
      {
        vServerName += "_" + MainApplication.SERVICE_NAME;
      }
      vServerName += ".bat";
      vPath = vServerName;

      vArgs = new String[0];

      // In this mode nodes are disconnected before the script runs, whether or not the script is
      // found.
      if (MainApplication.getLoocupServer() != null && MainApplication.getLoocupServer().getNodeServer() != null)
      {
        MainApplication.getLoocupServer().getNodeServer().disconnectAllNodes();
      }

      try
      {
        if (vPath != null)
        {

          File f = new File(vPath);
          String vServerName1 = System.getProperty("Telbetix.smeui.uiserverside.name");

          // Fallbacks if the file is missing. The first uses the system property name. The second
          // removes the TelbetixProvider prefix from the service name, so TelbetixProvider_X gives
          // ServiceRestart_X.bat, and any other name gives ServiceRestart.bat.
          if (!f.exists() && StringUtility.isNotEmpty(vServerName1))
          {
            vPath = SystemUtils.USER_DIR + "\\ServiceRestart_" + vServerName1 + ".bat";
            f = new File(vPath);
          }

          // Reached only when the earlier candidates do not exist. This path is passed to
          // RunProgram without a further existence check.
          if (!f.exists() && MainApplication.SERVICE_NAME.length() > 0)
          {
            vPath = SystemUtils.USER_DIR + "\\ServiceRestart";

            if (MainApplication.SERVICE_NAME.startsWith("TelbetixProvider_"))
            {
              vPath += MainApplication.SERVICE_NAME.substring("TelbetixProvider".length());
            }
            vPath += ".bat";
          }

        }
        LogManager.warn(LOGGER.SERVER, "BCServerManager" + " - RESTART SERVER (SERVICE): " + vPath);

        // The script is started, but unlike the desktop case this branch does not close the
        // current process itself.
        vResult = RunProgram.run(vPath, vArgs, false);

      }
      catch (Exception vExc)
      {
        LogManager.error(LOGGER.SERVER, "BCServerManager" + " - PROBLEM RESTARTING SERVER (SERVICE): ", vExc);
      }

    }
    else
    {
      // Web-app case: with a default session a CMD.RELOAD is requested through execFun; without
      // one the error is only logged.
      LoocupSession defaultSession = SessionManager.getInstance().getDefaultSession();
      if (defaultSession == null)
      {
        if (!MainApplication.isWEBAPP())
        {
          LogManager.error("BCServerManager - PROBLEM RESTARTING SERVER: DEFAULT SESSION IS NULL. APPLICATION CLOSED FORCIBLY.");
          SessionManager.getInstance().manageSystemExit(-1);
          return "";
        }
        LogManager.error("BCServerManager - PROBLEM RESTARTING SERVER: DEFAULT SESSION IS NULL. NO OTHER OPERATION WILL BE TRIED");
      }
      else
      {
        LogManager.warn(LOGGER.SERVER,"BCServerManager - RESTART SERVER WEABPP MODE: RELOAD ");
        execFun("INT", "BC_SERVER", "CMD.RELOAD");
      }
    }
    return null;
  }

  /**
   * Handles EVT.ASLOST, EVT.ERRQUE and EVT.ASOK. codiceOggetto1 equal to SERVER, ignoring case,
   * marks the event as coming from this server; any other value is treated as a node name. Other
   * EVT methods get the empty default response.
   */
  private String manageEvents(MainGuiFrame aMainFrame, UIFunInputStructure aFunInpStr)
  {
    LogManager.info(LOGGER.SERVER,"BCserverManager.manageEvents - SERVER RECEIVE A BC EVENT: " + aFunInpStr.toString());

    Document vResultXmlAsDoc = UIXmlUtilities.buildNullResponseAsDocument("Server BC Manager response", "",
        aFunInpStr);

    String vMetodo = aFunInpStr.getMetodo().toUpperCase();

    // ASLOST and ERRQUE share this branch; they differ only for events from the server, where they
    // go to separate handlers that both end in the loss handling.
    if (vMetodo.equalsIgnoreCase("EVT.ASLOST") || vMetodo.equalsIgnoreCase("EVT.ERRQUE")) // Evento
                                                                                          // ASLOST
    {
      // codiceOggetto1 must be non-null here, since equalsIgnoreCase is called on it.
      if (!aFunInpStr.getCodiceOggetto1().equalsIgnoreCase("SERVER"))// Mi arriva
                                                                   // da un
                                                                   // client
      {
        LogManager.info(LOGGER.SERVER,"BCServerManager.manageEvents: client has detected an AS400 lost. Registered connection lost.");

        NodeHandler vTmpNodeHandler = MainApplication.getLoocupServer().getNodeServer().getNodeHandler(aFunInpStr.getCodiceOggetto1());
        if (vTmpNodeHandler != null)
        {
          // A node's report of a loss clears its recorded AS400 state: connected becomes false,
          // and system and user become null.
          vTmpNodeHandler.setRemoteNode_AS400Connected(false);
          vTmpNodeHandler.setRemoteNode_AS400System(null);
          vTmpNodeHandler.setRemoteNode_AS400User(null);
        }
      }
      else // Mi arriva dal server
      {
        if (vMetodo.equalsIgnoreCase("EVT.ASLOST"))
        {  
          LogManager.info(LOGGER.SERVER, "BCServerManager.manageEvents: server has detected an AS400 lost");
          manageAS400LostEvent(aFunInpStr);
        }
        else
        {  
          LogManager.info(LOGGER.SERVER, "BCServerManager.manageEvents: server has detected an error on communication queue");
          manageAS400ErrorOnQueueEvent(aFunInpStr);
        }
      }

      // The same confirmation message is added for ASLOST and ERRQUE, from either source.
      UIXmlUtilities.addMessage(vResultXmlAsDoc, "BCServer ASLOST event", "Result: ASLOST event receided and managed", 20, TYPE.INFORMATION);
      
    }
    // Evento EVT.ASOK: riconoscimento della connessione
    else if (vMetodo.equalsIgnoreCase("EVT.ASOK"))
    { 
      if (!aFunInpStr.getCodiceOggetto1().equalsIgnoreCase("SERVER"))// Mi arriva
                                                                   // da un
                                                                   // client
      {
        LogManager.info(LOGGER.SERVER, "BCServerManager.manageEvents: client is connected");
        NodeHandler vTmpNodeHandler = MainApplication.getLoocupServer().getNodeServer().getNodeHandler(aFunInpStr.getCodiceOggetto1());
        if (vTmpNodeHandler != null)
        {
          // Only a node currently recorded as disconnected takes the system (codiceOggetto2) and
          // user (codiceOggetto3), so repeated ASOK events do not overwrite values already stored.
          if(!vTmpNodeHandler.isRemoteNode_AS400Connected())
          {
            vTmpNodeHandler.setRemoteNode_AS400Connected(true);
            vTmpNodeHandler.setRemoteNode_AS400System(aFunInpStr.getCodiceOggetto2());
            vTmpNodeHandler.setRemoteNode_AS400User(aFunInpStr.getCodiceOggetto3());
          }
        }
      }
      else // Mi arriva dal server
      { 
        LogManager.info(LOGGER.SERVER,"BCServerManager.manageEvents: server is connected");
        // A server-side ASOK only marks the server connected; it does not clear the lost flag or
        // the per-queue event table.
        MainApplication.getLoocupServer().setAS400Connected(true);
      }
    }

    return vResultXmlAsDoc.asXML();
  }
  
  /**
   * Last recorded loss event per queue name. It is created lazily in manageAS400LostEvent before
   * isAS400LostNotified reads it.
   */
  Hashtable<String, AS400LostEvent> iAS400LostEvent = null;
  // Se true gli eventi gia' notificati sono riconosciuti per coda
  boolean NEW_AS400LOST_MANAGEMENT = true;
  /**
   * Handles a loss reported by the server. Duplicates are dropped, then the server is marked
   * disconnected and the default session invalid. With a backup node the AS400 is pinged first,
   * and a failed ping hands over to the backup. Otherwise, or after a good ping, the queue round
   * trip decides between clearing the loss and a backup switch or reload.
   */
  private void manageAS400LostEvent(UIFunInputStructure aFunInput)
  {
    if (iAS400LostEvent == null)
    {
      iAS400LostEvent = new Hashtable<String, AS400LostEvent>();
    }
    
    // With the per-queue handling, a repeat on the same queue within the time window is ignored;
    // the older handling ignores every loss while the global flag is set.
    if (NEW_AS400LOST_MANAGEMENT) 
    {
      if (isAS400LostNotified(aFunInput))
      {
        LogManager.info(LOGGER.SERVER, "BCServerManager.manageAS400LostEvent_EXIT02 - No action taken: event already notified.");
        return;
      }
    }
    else
    {
      if (iAS400LostNotified)
      {
        LogManager.info(LOGGER.SERVER, "BCServerManager.manageAS400LostEvent_EXIT02 - No action taken: event already notified.");
        return;
      }
    }
    
    LogManager.info(LOGGER.SERVER, "BCServerManager.manageAS400LostEvent_MNG");

    // Establish that AS400 (the server!!) is not connected

    iAS400LostNotified = true;
    // Requires a default session, since its validity flag is cleared here.
    MainApplication.getLoocupServer().setAS400Connected(false);
    SessionManager.getInstance().getDefaultSession().setIsValidSession(false);

    boolean hasBackupNode = false;
    if (MainApplication.getLoocupServer().getNodeServer() != null)
    {
      hasBackupNode = MainApplication.getLoocupServer().getNodeServer().getNodeHandler("BACKUP_NODE") != null;
    }

    UIFunInputStructure vFunInputStr = null;

    int vMaxLostPing = -1;
    int vMinSuccessPing = 3;

    vMaxLostPing = 3;

    // Without a backup node the ping test is skipped and treated as passed, so control goes
    // straight to the queue verification.
    boolean vPingTestResult = false;

    if (!hasBackupNode){
      vPingTestResult = true;
    }
    else
    {
      // With 3 required successes and 3 tolerated failures, only consecutive results count. For
      // example success, failure, success, success, success returns true after five pings.
      vPingTestResult = executePingTest(vMinSuccessPing, vMaxLostPing);
    }

    if (!vPingTestResult)  // = se l'AS400 è veramente down
    {
      // A failed ping test sends EVT.ASLOST as a BC_CLIENT request to BACKUP_NODE so that the
      // backup takes over.
      if (hasBackupNode)
      {
        LogManager.info(LOGGER.SERVER, "BCServerManager.manageAS400LostEvent ck1: AS400 lost! Switch to backup line");

        vFunInputStr = new UIFunInputStructure();
        vFunInputStr.setMessaggio("FUN");
        vFunInputStr.setProgramma("INT");
        vFunInputStr.setFunzione("BC_CLIENT");
        vFunInputStr.setMetodo("EVT.ASLOST");

        MainApplication.getLoocupServer().getNodeServer().requestCommandToNode("BACKUP_NODE", vFunInputStr);
        
      } else if ((SessionManager.getInstance().getActiveSessionCount(false) > 0) && (MainApplication.SERVICE || MainApplication.isWEBAPP()) && !UIFlowService.hasActiveFlows()) {
        LogManager.info(LOGGER.SERVER, "BCServerManager.manageAS400LostEvent ck2: AS400 lost! RELOAD DEFAULT SESSION!");
        SessionManager.getInstance().getDefaultSession().guiActionRequested("F(INT;BC_SERVER;CMD.RELOAD)");
      }
      else
      {
        LogManager.info(LOGGER.SERVER, "BCServerManager.manageAS400LostEvent ck3: AS400 lost! RESTART SERVER!");
        SessionManager.getInstance().restartProvider();
      }
    }
    else
    {
      boolean vExistMasterQueue = false;
      boolean vPingMasterQueue = false;
      boolean vReadMasterQueue = false;
      boolean vExistServerQueue = false;

      // Queue verification: a transaction is opened on the default session and the connection
      // checked. With a server session ID, both ECTS and ESTC queues must exist and PING must be
      // written to ECTS, and a fixed fun must come back through the XML service. Finally
      // checkServerQueue must pass. Any failure throws into the catch below.
      try
      {
        LoocupSession defaultSession = SessionManager.getInstance().getDefaultSession();
        String vServerSessID = defaultSession.getServerSessionID();

        // Controllare che le queue esistano
        // Aprire la queue in scrittura e leggere la eventuale risposta

        SessionManager.getInstance().openTransaction(defaultSession.getClientSessionID());
        
        AbstractNetServer.getInstance().checkConnection();

        // abilita becomes false only when the server session ID is empty; that skips the queue
        // tests and the round trip, but the server queue check still runs.
        boolean abilita = true;
        if(StringUtility.isNotEmpty(vServerSessID))
        {  
          if(abilita && !AbstractNetServer.getInstance().existQueue(null, "SMEUPUIDQ", "ECTS" + vServerSessID))
          {
            throw new RuntimeException("Queue " + "ECTS" + vServerSessID +" doesn't exist!");
          }
          if(abilita && !AbstractNetServer.getInstance().existQueue(null, "SMEUPUIDQ", "ESTC" + vServerSessID))
          {
            throw new RuntimeException("Queue " + "ESTC" + vServerSessID + " doesn't exist!");
          }
          if(abilita && !AbstractNetServer.getInstance().writeToQueue(null, "SMEUPUIDQ", "ECTS" + vServerSessID, "PING"))
          {
            throw new RuntimeException("Write PING on queue " + "ECTS" + vServerSessID + " failed!");
          }
        }
        else
        {
          abilita = false;
        }
        
        if (abilita)
        {  
          UIFunInputStructure vFun = new UIFunctionDecoder(EncodingManager.filterForbiddenChars("F(EXB;B\u00a3SER_01;XXX.YYY.BC) 1(XX;KPTNCZARLG;OSWNFCVJHSKLQWE)")).getFunInput();
  
          UIXmlService vXmlService = new UIXmlService(null, vFun);
          // The request is made on the default session's client and server IDs, with 60 as its
          // last argument.
          String vXml = vXmlService.requestXML(defaultSession.getClientSessionID(), defaultSession.getServerSessionID(), false, -1, -1, false, 60);
          
          // The reply is accepted only if it is non-empty and contains the method and first object
          // text of the fun just sent, which shows that the request made the round trip.
          if (StringUtility.isEmpty(vXml) || vXml.indexOf(";XXX.YYY.BC) 1(XX;KPTNCZARLG;OSWNFCVJHSKLQWE)") < 0)
          {
            throw new RuntimeException("Error reading from queue " + "ECTS" + vServerSessID);
          }
        }

        if (MainApplication.getLoocupServer().checkServerQueue())
        {
          // Recovery confirmed: the lost flag is cleared so that later losses are handled again,
          // the server is marked connected, and the recorded cause fields are reset.
          iAS400LostNotified = false;
          MainApplication.getLoocupServer().setAS400Connected(true);
          // Su un ripristino correttamente eseguito mi cancello la problematica
          
          iLostClientSessionID = null;
          iLostCause = null;
          iLostQueueName = null;
          iLostTimestamp = null;
          
        } else {
          throw new RuntimeException("Error checking server queues!");
        }
      }
      catch (Exception e)
      {
        // Verifica della connessione fallita
        if (hasBackupNode)
        {
          // A failed verification switches to the backup node when one exists; otherwise it
          // requests a session reload through execFun.
          LogManager.error(LOGGER.SERVER, "BCServerManager.manageAS400LostEvent ck4 - AS400 lost! Switch to backup line", e);

          vFunInputStr = new UIFunInputStructure();
          vFunInputStr.setMessaggio("FUN");
          vFunInputStr.setProgramma("INT");
          vFunInputStr.setFunzione("BC_CLIENT");
          vFunInputStr.setMetodo("EVT.ASLOST");

          MainApplication.getLoocupServer().getNodeServer().requestCommandToNode("BACKUP_NODE", vFunInputStr);
        } 
        else
        {
          LogManager.error(LOGGER.SERVER, "BCServerManager.manageAS400LostEvent ck5 - Error testing default connection: RELOAD REQUESTED", e); 
          
          // Richiedo il reload della sessione
          execFun("INT", "BC_SERVER", "CMD.RELOAD");
        }
      }
      finally
      {
        // The transaction is closed in every outcome of the verification.
        SessionManager.getInstance().closeTransaction();
      }
    }
  }
  
  /**
   * Returns true only for a repeat loss on a queue already recorded within 300000 ms (5 minutes).
   * An event without a queue, or the first event on a queue, returns false, and only the first one
   * is stored. The stored event is not replaced, so the window runs from it: with a stored event
   * at t=0, an event at t=200000 returns true, while events at t=400000 and t=450000 both return
   * false.
   */
  private boolean isAS400LostNotified(UIFunInputStructure aFunInput)
  {
    AS400LostEvent vEvent = new AS400LostEvent(aFunInput);
    String vQueue = vEvent.getQueue();
    if (vQueue == null)
    {
      return false;
    }
    
    AS400LostEvent vManagedEvent = (AS400LostEvent)iAS400LostEvent.get(vQueue);
    if (vManagedEvent == null)
    {
      iAS400LostEvent.put(vQueue, vEvent);
      return false;
    }
    
    if (vEvent.getNotificationTimestamp() - vManagedEvent.getNotificationTimestamp() > 300000) { // 5 min.
      return false;
    }
    
    return true;
  }
  
  /**
   * A queue error is treated exactly like an AS400 loss, sharing the same duplicate table and the
   * same recovery.
   */
  private void manageAS400ErrorOnQueueEvent(UIFunInputStructure aFunInput)
  {
    // Route the call on AS400 lost management method
    manageAS400LostEvent(aFunInput);
  }
  
  /**
   * Builds "F(comp;serv;method)", with null parts left empty; ("INT", "BC_SERVER", "CMD.RELOAD")
   * gives "F(INT;BC_SERVER;CMD.RELOAD)". It then runs the fun through the GUI frame inside a
   * transaction on the default session, through the default session itself, or through the
   * anonymous thread below.
   */
  void execFun(final String aComponente, final String aServizio, final String aFunMetodo) {
    StringBuilder b = new StringBuilder("F(");
    b.append(aComponente == null ? "" : aComponente)
      .append(";")
      .append(aServizio == null ? "" : aServizio)
      .append(";")
      .append(aFunMetodo == null ? "" : aFunMetodo)
      .append(")");

    if (MainGuiFrame.getFramePrincipale() != null) {
      String vDefaultSessID = SessionManager.getInstance().getDefaultSessionID();
      LogManager.info(LOGGER.SERVER, "BCServerManager.execFun P1 - Fun=" + b.toString() + " DefaultSessionID= " + vDefaultSessID);
      // The transaction scopes the GUI action to the default session and is closed right after.
      SessionManager.getInstance().openTransaction(vDefaultSessID);
      MainGuiFrame.getFramePrincipale().guiActionRequested(b.toString());
      SessionManager.getInstance().closeTransaction();
    } else if (SessionManager.getInstance().getDefaultSession() != null) {
      LogManager.info(LOGGER.SERVER, "BCServerManager.execFun P2a - Fun=" + b.toString() + " DefaultSessionID= " + SessionManager.getInstance().getDefaultSessionID());
      SessionManager.getInstance().getDefaultSession().guiActionRequested(b.toString());
    }
    else {
      // Final so that the anonymous thread can use the decoded fun.
      final UIFunInputStructure vFinFun = UIFunctionDecoder.getFunInputStructure(b.toString());
      Thread t = new Thread() {

        public void run()
        {
          LoocupSession ls = null;
          try {
            // The default session is read again inside run. If it is still null, the fun is
            // handled directly by manageRequest with no frame, so a BC_SERVER fun reaches this
            // manager again.
            ls = SessionManager.getInstance().getDefaultSession();
            if (ls != null)
            {
              SessionManager.getInstance().openTransaction(ls.getClientSessionID());
              LogManager.info(LOGGER.SERVER, "BCServerManager.execFun P2 - Fun=" + vFinFun + " DefaultSessionID= " + ls.getClientSessionID());
              UIXmlService vService = new UIXmlService(vFinFun);
              vService.requestXML(ls.getClientSessionID(),
                  ls.getServerSessionID());
            }
            else
            {
              LogManager.warn(LOGGER.SERVER, "BCServerManager.execFun P3 - Fun=" + vFinFun + " DefaultSessionID= is NULL");
              manageRequest(null, vFinFun);
            }
          }
          catch (Exception e) {
            LogManager.error("BCServerManager.execFun - Errore durante l'esecuzione della fun " + vFinFun.toString(), e);
          }
          finally
          {
            if (ls != null)
            {
              SessionManager.getInstance().closeTransaction();
            }
          }
        }
      };
      // run executes the body on the calling thread, so execFun returns only after the fun has
      // been processed.
      t.run();
    }
  }

  // Ping ripetuto dell'AS400: true dopo aMinSuccessPing successi consecutivi,
  // false dopo aMaxLostPing fallimenti consecutivi (-1 = nessun limite)
  public boolean executePingTest(int aMinSuccessPing, int aMaxLostPing)
  {
    // Pings every 10 s until aMinSuccessPing consecutive successes (result true) or aMaxLostPing
    // consecutive failures (result false). With aMaxLostPing at -1 and the AS400 down, the loop
    // keeps going until a run of successes. An interrupted sleep is ignored and the loop
    // continues.
    long vSleepTime = 10000;

    int vPingCounter = 0;
    int vFailedPing = 0;
    int vSuccessPing = 0;

    boolean vPingTestResult = false;

    while (true)
    {
      vPingCounter++;
      LogManager.info(LOGGER.SERVER, "BCServerManager - ping primary AS400. Test number: " + vPingCounter);
    
      // Each attempt pings on behalf of the default session, with 3000 passed as the second
      // argument.
      boolean vResult = AbstractNetServer.getInstance().pingServer(SessionManager.getInstance().getDefaultSessionID(), 3000);

      if (vResult)
      {
        // A success resets the failure count and a failure resets the success count, so only
        // unbroken runs reach either limit.
        vFailedPing = 0;
        vSuccessPing++;

        LogManager.info(LOGGER.SERVER, "BCServerManager - AS400 pinged.");

        if (vSuccessPing >= aMinSuccessPing)
        {
          LogManager.info(LOGGER.SERVER, "BCServerManager - AS400 pinged for " + aMinSuccessPing + " times. Ignore BC event.");
          vPingTestResult = true;
          break;
        }
      }
      else
      {
        vFailedPing++;
        vSuccessPing = 0;

        LogManager.info(LOGGER.SERVER, "BCServerManager - ping to AS400 failed!");

        if (aMaxLostPing != -1)
        {
          if (vFailedPing >= aMaxLostPing)
          {
            LogManager.info(LOGGER.SERVER, "BCServerManager - AS400 not pinged. Notify ASLOST event to server.");
            vPingTestResult = false;
            break;
          }
        }
      }

      try
      {
        Thread.currentThread();
        Thread.sleep(vSleepTime);
      }
      catch (InterruptedException e)
      {
      }
    }

    return vPingTestResult;
  }
  
  
  /**
   * Exposes the lost flag so other classes can tell whether a loss is still being handled.
   */
  public boolean getAs400LostNotified(){
    return iAS400LostNotified;
  }

}
