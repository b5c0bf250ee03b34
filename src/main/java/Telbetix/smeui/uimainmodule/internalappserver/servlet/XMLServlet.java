/*
 * Serves HTTP requests that carry a "fun" command string: it runs the command through one of
 * several back ends and writes the resulting XML, or JSON converted from it, to the response.
 * doPost counts and times each request and hands it to exec. For non-local callers, exec checks
 * the session, timestamp and checksum, then opens a transaction on the SessionManager singleton
 * and closes it on the error branches and in the finally block of the main path. Dispatch picks a
 * back end: funs starting with "A(" go to a 5250 session, GUI_COMP components go to ExecGuiEvent,
 * IMD goes to an XML read with a file link added, and everything else goes to UIXmlProvider.
 * Before output, hideHashKey masks PROVIDER_HASH_KEY values. logExecTime reads the current
 * transaction, so it must run before that transaction is closed.
 */
package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.loa39.interaction.transformer.TransformerGridToJSON;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidisplay.UI5250Session;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.ProgramCallEvent;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.session.funstat.FunStatManager;
import Telbetix.smeui.uimainmodule.session.stat.SessionStatManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiprogramcall.UIProgramCall;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Registers itself as the UIProgramCallListener for the UIProgramCall built on the "A(" path; the
 * callback below only logs the answer.
 */
public class XMLServlet extends UIAbstractServlet implements UIProgramCallListener {

  private static final long serialVersionUID = 1L;
  private static final boolean DELAY_TEST = false;
  /**
   * Function names that get a 403 even when the fun is syntactically valid; the parsed function
   * name is matched exactly and case-sensitively, and the set holds one entry.
   */
  private final Set<String> blackList = new HashSet<String>(Arrays.asList("JA_00_15"));
  /**
   * Lock object that guards the increment of the inherited numrequest counter.
   */
  private Object synchro = new Object();

  @Override
  public void init() {
    // The counter is reset before the parent init runs; a ServletException from the parent is only
    // logged, so initialisation carries on.
    numrequest = 0;
    try {
      super.init();
    } catch (ServletException e) {
      LogManager.error(e);
    }
  }

  @Override
  protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse)
      throws ServletException, IOException {
    long t0 = System.currentTimeMillis();
    // The container can call doPost concurrently on this single instance, so the increment is done
    // under the lock.
    synchronized (synchro) {
      numrequest++;

    }
    long vActualRequest = numrequest;
    System.out.println("XmlServlet inizio, richiesta HTTP n. " + vActualRequest);
    
    // exec returns the number it was passed; that number tags the closing "delta" log line.
    int currRequest = exec(aRequest, aResponse, numrequest);
    logExt(LogManager.LEVEL.INFO, "", "", "delta: " + (System.currentTimeMillis() - t0), null,
        currRequest);

    System.out.println("XmlServlet fine, richiesta HTTP n. " + vActualRequest + ". Tempo= " + (System.currentTimeMillis() - t0));
  }

  /**
   * Returns currRequest unchanged on each path. Failures are reported through the response status:
   * 403 for a missing, empty or blacklisted fun, and 400 for a RuntimeException raised inside the
   * main try block.
   */
  protected int exec(HttpServletRequest aRequest, HttpServletResponse aResponse, int currRequest)
      throws ServletException, IOException {
    long t0 = System.currentTimeMillis();
    logRequest(aRequest, getLogParam(LOG_PARAM.attributes, LOG_PARAM.remote, LOG_PARAM.headers,
        LOG_PARAM.parameters), currRequest);

    String codConn = getCodCon(aRequest);
    /* verifico Sessione */
    if (!isValidSession(aResponse, codConn, getHash(aRequest))) {
      return currRequest;
    }

    // A request counts as local only when the connection code is the default or a remote session
    // ID and the caller's address equals the server's local address. Local requests skip the
    // timestamp and checksum checks and never open a transaction.
    boolean isLocalRequest = ((SessionManager.getInstance().getDefaultSessionID()
        .equalsIgnoreCase(codConn) || SessionManager.getInstance().isRemoteSessionID(codConn))
        && (aRequest.getLocalAddr().equals(aRequest.getRemoteAddr())));

    if (codConn != null && !isLocalRequest) {
      LoocupSession ls = SessionManager.getInstance().getSession(codConn);
      // A remote-resource session is swapped for the default session ID before the transaction
      // opens, so the rest of the request runs under the default session.
      if(ls.isLoocupRemoteResourceSession()) {
        codConn = SessionManager.getInstance().getDefaultSessionID();
      }
      SessionManager.getInstance().openTransaction(codConn);

    }

    String fun = getFun(aRequest);

    boolean vIsDebugFun = isTest(fun);
    
    /* verifico ts e checksum */
    if (!isLocalRequest) {
      // Both checks must pass. The checksum is verified over the string from getParametersValue,
      // and each early return closes the transaction opened above.
      if (!(verifyTimeStamp(getTimestamp(aRequest), aResponse)
          && verifyChecksum(getHash(aRequest), getParametersValue(aRequest), aResponse))) {
        if (codConn != null && !isLocalRequest) {
          SessionManager.getInstance().closeTransaction();
        }
        return currRequest;
      }
    }

    /* Se la richiesta non è locale devo verificare l'esistenza della valida sessione */
    if (!isLocalRequest && !vIsDebugFun) {
      // Funs recognised by isTest skip this second session check.
      if (!isValidSession(aResponse, codConn, getHash(aRequest))) {
        if (codConn != null && !isLocalRequest) {
          SessionManager.getInstance().closeTransaction();
        }
        return currRequest;
      }
    }

    /* testo se la richiesta e' una PING */
    if ("PING".equalsIgnoreCase(fun)) {
      /* creo una fun di sessione che la risolve poi Loocup */
      fun = "F(INT;JA_00_46;PING.SES) P(CodCon(" + codConn + "))";
    }

    // A missing fun is rejected with 403 after the transaction is closed.
    if (fun == null) {
      logWarn("Manca la fun da eseguire");
      if (codConn != null && !isLocalRequest) {
        SessionManager.getInstance().closeTransaction();
      }
      aResponse.setContentType("text/html;charset=" + java.nio.charset.Charset.defaultCharset().name()); //$NON-NLS-1$;
      aResponse.sendError(HttpServletResponse.SC_FORBIDDEN,
          LangManager.getMsgDef("MSG.0909", "Manca la fun da eseguire!"));
      return currRequest;
    } else if (UIFunctionDecoder.isValidSyntaxFormat(fun)) {
      // Syntax is valid at this point; the parsed function name is then checked against the
      // blacklist.
      logExt(LogManager.LEVEL.INFO, "", "", "fun :" + fun, null, currRequest);

      /*
       * Controllo se il servizio è presente in blacklist ovvero disabilitato
       */
      if (isServiceInBlacklist(UIFunInputStructure.getFunInputStructure(fun, false).getFunzione())) {
        logWarn("Servizio non richiamabile da XMLService: " + fun);
        aResponse.setContentType(
            "text/html;charset=" + java.nio.charset.Charset.defaultCharset().name()); //$NON-NLS-1$;
        aResponse.sendError(HttpServletResponse.SC_FORBIDDEN,
            "Servizio non richiamabile da XMLService");
        return currRequest;
      }

      UIFunInputStructure funinput = null;
      // An empty but non-null fun goes to the else branch further down and gets the same 403 as a
      // missing fun.
      if (StringUtility.isNotEmptyString(fun)) {
        logExt(LogManager.LEVEL.DEBUG, "", "", "Fun: " + fun, null, currRequest);
        ServletOutputStream vOut = null;
        try {
          // Parses the fun again, this time keeping the result, which drives dispatch and can be
          // rewritten. For LOA32_SE with object type J5 and a parameter starting "Q-", the target
          // becomes INT/JA_00_53/STR.CFG.
          funinput = UIFunInputStructure.getFunInputStructure(fun, false);

          /*
           * nel caso di conversione da excel invece della fun standard JA_00_53, se è stato
           * richiamato LOA32_SE restituisco la GRID di configurazione
           */
          if ("LOA32_SE".equalsIgnoreCase(funinput.getFunzione())
              && "J5".equalsIgnoreCase(funinput.getTipoOggetto1())
              && StringUtility.startsWith(funinput.getParametroOggetto1(), "Q-"))
          funinput.setCompServFunMetodo("INT", "JA_00_53", "STR.CFG");

          String vXml = null;

          // For "A(" funs, the event decoder is parented to the main frame when not on Linux and
          // the frame exists, and to this servlet otherwise. The event is then cast to
          // ProgramCallEvent, so the decoder must return that type for these funs.
          if (fun.startsWith("A(")) {
            FunctionToGuiEventDecoder vDecoder;
            if (!MainApplication.IS_OS_LINUX && MainGuiFrame.getFramePrincipale() != null) {
              vDecoder = new FunctionToGuiEventDecoder(MainGuiFrame.getFramePrincipale());
            } else {
              vDecoder = new FunctionToGuiEventDecoder(this);
            }

            GenericGuiEvent vEvt = vDecoder.getGuiEvent(funinput);
            logExt(LogManager.LEVEL.INFO, "", "", "Fun executed: " + fun, null, currRequest);
            UIProgramCall pg =
                new UIProgramCall(MainGuiFrame.getFramePrincipale(), this, (ProgramCallEvent) vEvt);
            // The current transaction's 5250 session manager supplies a session for the call, and
            // that session produces the XML.
            UI5250Session v5250Session = SessionManager.getInstance().getTransaction()
                .getUi5250SessionManager().requestActionForWeb(
                    MainGuiFrame.getFramePrincipale(), funinput, pg, vEvt, true);

            vXml = v5250Session.requestActionFromWeb(funinput, true);

          } else if (isGuiEventFun(funinput)) {
            vXml = execGuiEvent(funinput, codConn);
          } else if ("IMD".equals(funinput.getProgramma())) {
            // For IMD, the Codice attribute of the Oggetto element is resolved as a file path. A
            // Links/Link element with its absolute path is added, and Oggetto is removed.
            vXml = UIXmlProvider.readXml(funinput);
            boolean error = false;
            try {
              Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);

              Element vPath = vDoc.getRootElement().element("Oggetto");
              File file = FileUtility.getFile(vPath.attributeValue("Codice"));
              Element vLinks = vDoc.getRootElement().addElement("Links");
              vLinks.addElement("Link").addAttribute("URL", file.getAbsolutePath());
              vPath.detach();

              vXml = UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (Exception e) {
              // Any failure here, for example an XML without an Oggetto element, switches to a
              // fresh document that links to an image URL instead.
              error = true;
            }

            if (error) {
              Document vDoc = UIXmlUtilities.buildLoocupDocument(funinput);
              Element vLinks = vDoc.getRootElement().addElement("Links");
              String vUrl = TelbetixImageUtility.getImageUrl("VO", "COD_VER", "000004", "");
              vLinks.addElement("Link").addAttribute("URL", vUrl);
              vXml = UIXmlUtilities.writeToStringFromDocument(vDoc);

            }

          } else {
            vXml = UIXmlProvider.readXml(funinput);
          }

          // A null result is replaced by an empty null response for GUI event funs. For all other
          // funs it throws, and the catch below turns that into a 400.
          if (vXml == null) {
            if (isGuiEventFun(funinput)) {
              vXml = UIXmlUtilities.buildNullResponse("", "", funinput);
            } else {
              throw new RuntimeException("ERROR null response from: " + fun);
            }
          }
          // A plain substring test avoids parsing XML that holds no hash key; only a hit triggers
          // the DOM-based masking.
          int vPos = vXml.indexOf("PROVIDER_HASH_KEY");
          if (vPos > 0) {
            vXml = hideHashKey(vXml, currRequest);
          }
          // The XML content type is set before the optional JSON conversion, which receives the
          // response object too.
          aResponse.setContentType(
              "application/xml;charset=" + java.nio.charset.Charset.defaultCharset().name());

          String vOutputFormat = getOutputFormat(aRequest);
          if ("json".equalsIgnoreCase(vOutputFormat)) {
            logExt(LogManager.LEVEL.INFO, "", "", "Richiesta conversione JSON.", null, currRequest);
            vXml = new TransformerGridToJSON().post(vXml, aResponse, null);
          }

          // The body is written only after the XML is fully built, so any earlier failure can
          // still send an error status.
          vOut = aResponse.getOutputStream();
          vOut.println(vXml);
          logExt(LogManager.LEVEL.INFO, "", "", "Esito OK. Xml: " + vXml, null, currRequest);
          // Runs before the finally block because logExecTime reads SessionManager's current
          // transaction, which closeTransaction would end.
          logExecTime(System.currentTimeMillis() - t0, currRequest, fun == null ? "" : fun, vXml,
              t0);
          vOut.flush();
        } catch (RuntimeException e) {
          // The message is logged with the session ID, the stack trace goes to the response
          // writer, and the request ends with 400.
          logExt(LogManager.LEVEL.ERR, "", "SessID=" + (codConn != null ? codConn : "NULL"),
              e.getMessage(), e, currRequest);
          aResponse.setContentType("text/html;charset="
              + java.nio.charset.Charset.defaultCharset().name());
          e.printStackTrace(aResponse.getWriter());
          aResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
          return currRequest;
        } finally {
          // This cleanup covers both the success path and the RuntimeException path: the stream is
          // closed and the non-local transaction ends.
          if (vOut != null)
            vOut.close();
          if (codConn != null && !isLocalRequest) {
            SessionManager.getInstance().closeTransaction();
          }
        }
      } else {
        if (codConn != null && !isLocalRequest) {
          SessionManager.getInstance().closeTransaction();
        }

        logExt(LogManager.LEVEL.WARN, "", "", "Manca la fun da eseguire", null, currRequest);
        aResponse.setContentType(
            "text/html;charset=" + java.nio.charset.Charset.defaultCharset().name()); //$NON-NLS-1$;
        aResponse.sendError(HttpServletResponse.SC_FORBIDDEN,
            LangManager.getMsgDef("MSG.0909", "Manca la fun da eseguire!"));
      }
    } else {
      // A syntactically invalid fun gets an empty line in the body rather than an error status.
      logExt(LogManager.LEVEL.WARN, "", "", "Fun non valida: " + fun, null, currRequest);
      ServletOutputStream vOut = aResponse.getOutputStream();
      vOut.println("");
      vOut.flush();
    }
    return currRequest;
  }

  /**
   * Pattern for generated IdFun values: two digits each for month, day, 12-hour hour, minutes and
   * seconds, ten characters in all.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat("MMddhhmmss");

  /**
   * Builds an attribute list that starts with XMLSIZE, the XML length or 0 for null, and then adds
   * an IdFun/NumSes pair. It logs the list with the elapsed time and a possibly truncated fun,
   * then updates the global and per-session statistics.
   */
  private void logExecTime(long delta, int currRequest, String aFun, String aXml, long t0) {

    StringBuilder vAttrList = new StringBuilder("XMLSIZE=\"")
        .append((aXml == null) ? 0 : aXml.length()).append("\"");

    String idFun = null;
    if (aXml != null) {
      // Given ` IdFun="X1" NumSes="7"/>`, NumSes follows, so the search runs to "/>" and captures
      // ` IdFun="X1" NumSes="7"`. Without NumSes, the search stops at the next space after the
      // IdFun start, which captures only ` IdFun="X1"`.
      int pIdFun = aXml.indexOf(" IdFun=\"");
      if (pIdFun > 0) {

        String searchStr = "/>";
        if (aXml.indexOf(" NumSes=\"", pIdFun) < 0) {
          searchStr = " ";
        }
        int vFinFun = aXml.indexOf(searchStr, pIdFun + 1);
        if (vFinFun > pIdFun) {
          idFun = aXml.substring(pIdFun, vFinFun);
          if (idFun != null)
            vAttrList.append(" ").append(idFun.trim());
        }
      }
    }

    // When the XML carries no IdFun, one is generated as "G" plus the start time in the sdf
    // pattern. NumSes is set to the server session ID, or empty when that is null.
    if (idFun == null) {
      String vServerSesId = SessionManager.getInstance().getTransaction().getServerSessionID();
      idFun = " IdFun=\"G" + sdf.format(new Date(t0)) + "\" NumSes=\""
          + (vServerSesId == null ? "" : vServerSesId) + "\"";
      vAttrList.append(" ").append(idFun);
    }

    String vRequestCount = StringUtility.toSizedString(currRequest, 10);

    // Server mode logs at most 100 characters of the fun and other modes at most 1024; a
    // 250-character fun in server mode is logged as its first 100.
    int vFunMaxLength = MainApplication.SERVER ? 100 : 1024;

    String vFun = aFun.length() > vFunMaxLength ? aFun.substring(0, vFunMaxLength) : aFun;
    /*
     * Il log del tempo di esecuzione viene scritto a livello INFO.
     */
    LogManager.logExt(LogManager.LOGGER.TXMLSRVLT, LogManager.LEVEL.INFO, "SR", vRequestCount, ""
        + delta, vAttrList.toString(), vFun);

    // The same elapsed time feeds both the global and the per-session counters. The truncated fun
    // and the resolved idFun go into the per-call record.
    FunStatManager.getInstance().incrementNumManagedServlet(delta);
    SessionStatManager.getInstance().incrementNumManagedServlet(SessionManager.getInstance().getTransaction(), delta);

    FunStatManager.getInstance().addSrvltExecInfo(vFun, SessionManager.getInstance().getTransaction(),
        (aXml == null) ? 0 : aXml.length(), delta, vRequestCount, idFun);

  }

  /**
   * Returns the input unchanged when it cannot be parsed or holds no matching element; only a
   * modified document is serialised again.
   */
  private String hideHashKey(String vXml, int currRequest) throws IOException {
    Document vDocRis = null;
    try {
      vDocRis = UIXmlUtilities.buildDocumentFromXmlString(vXml);
    } catch (Exception e) {
      logExt(LogManager.LEVEL.WARN, "", "", "XML non convertibile in documento", e, currRequest);
    }

    if (vDocRis != null) {
      // First form: an Oggetto whose Codice is the marker has its Testo replaced by a fixed run of
      // x characters.
      Element vElem =
          (Element) vDocRis.selectSingleNode("//Oggetto[@Codice=\"PROVIDER_HASH_KEY\"]");
      boolean docModified = false;

      if (vElem != null) {
        vElem.addAttribute("Testo", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
        docModified = true;

      } else {
        // Second form: only the first Riga whose Fld contains the marker is changed. Every
        // pipe-separated token except the marker becomes x characters of the same length, so
        // "PROVIDER_HASH_KEY|ab12|z" becomes "PROVIDER_HASH_KEY|xxxx|x".
        vElem = (Element) vDocRis.selectSingleNode("//Riga[contains(@Fld, \"PROVIDER_HASH_KEY\")]");

        if (vElem != null) {
          String vFld = vElem.attributeValue("Fld");

          String[] vTok = vFld.split("[|]");
          StringBuilder b = new StringBuilder();
          for (int i = 0; i < vTok.length; i++) {
            if ("PROVIDER_HASH_KEY".equalsIgnoreCase(vTok[i])) {
              b.append(vTok[i]);
            } else {
              b.append(StringUtility.toSizedString("x", vTok[i].length(), true, 'x'));
            }
            if (i + 1 < vTok.length) {
              b.append('|');
            }
          }
          vElem.addAttribute("Fld", b.toString());

          docModified = true;
        }
      }

      if (docModified) {
        vXml = UIXmlUtilities.writeToStringFromDocument(vDocRis);
      }
    } else {
      logInfo(vXml);
    }
    return vXml;
  }

  /**
   * For a non-default session that has a device, DV(device) is added to the setup unless a DV( is
   * already there. Example: with device "PRT1", an empty setup becomes "DV(PRT1)" and "X(1)"
   * becomes "X(1) DV(PRT1)".
   */
  private String execGuiEvent(UIFunInputStructure funinput, String codConn) throws IOException {

    LoocupSession ls = SessionManager.getInstance().getTransaction();
    if ((!ls.isDefaultConnection() && StringUtility.isEmpty(funinput.getSetupSetup())
        || (funinput.getSetupSetup().indexOf("DV(") < 0)) && ls != null
        && !ls.isDefaultConnection() && StringUtility.isNotEmpty(ls.getDevice())) {

      if (StringUtility.isEmpty(funinput.getSetupSetup())) {
        funinput.setSetupSetup("DV(" + ls.getDevice() + ")");
      } else {
        funinput.setSetupSetup(funinput.getSetupSetup() + " DV(" + ls.getDevice() + ")");
      }
    }

    ExecGuiEvent event = new ExecGuiEvent("XMLServlet");
    String vXml = null;
    try {
      vXml = event.execGuiEvent(funinput, codConn);
    } catch (RuntimeException e) {
      // A HeadlessException, thrown directly or as the cause, is turned into a null response that
      // carries an INFORMATION message with severity 90 and the stack trace text. Any other
      // RuntimeException is rethrown to the catch in exec.
      if (e instanceof HeadlessException
          || (e.getCause() != null && e.getCause() instanceof HeadlessException)) {
        // Eccezione di tipo headless, creo un messaggio su XML
        if (funinput != null) {
          // il messaggio lo aggiunge a un 'null response'
          Document xmlDoc = UIXmlUtilities
              .buildDocumentFromXmlString(UIXmlUtilities.buildNullResponse("", "", funinput));
          UIXmlUtilities.addMessage(xmlDoc, "HEADLESS EXCEPTION:" + e.getMessage(),
              UIXmlUtilities.exceptionToString(e), 90, UIMessageObject.TYPE.INFORMATION);

          vXml = UIXmlUtilities.writeToStringFromDocument(xmlDoc);
        } else {
          throw e;
        }

      } else {
        throw e;
      }
    }

    return vXml;

  }

  /**
   * Component codes that isGuiEventFun routes to execGuiEvent; names are compared case-sensitively
   * through valueOf.
   */
  enum GUI_COMP {
    G53, EXC, REP, FLU 
  };

  private boolean isGuiEventFun(UIFunInputStructure funinput) {
    String componente = funinput.getProgramma();

    try {
      // valueOf throws for an unknown name or a null program, and the catch maps both cases to
      // false.
      if (GUI_COMP.valueOf(componente) != null) {
        return true;
      }
    } catch (Exception e) {
      return false;
    }

    return false;
  }

  /**
   * Exact, case-sensitive membership test against blackList.
   */
  private boolean isServiceInBlacklist(String service) {
    return blackList.contains(service);
  }

  @Override
  protected boolean isTest(String aFun) {
    try {
      String getParam = aFun;
      if (UIResourceUtility.decodeURLUTF8("F(EXB;B%C2%A3SER_01;CON.PRO) 1(TA;B%C2%A3AMO;B%C2%A3WSME)")
          .equalsIgnoreCase(getParam)) {
        return true;
      }
      if (UIResourceUtility.decodeURLUTF8("F(EXB;JA_00_20;LIS.VAR) 1(TA;B%C2%A3AMO;B%C2%A3WSME)")
          .equalsIgnoreCase(getParam)) {
        return true;
      }
      if (UIResourceUtility.decodeURLUTF8("F(EXB;LOSER_05;LIS.MVA) 1(;;${*ENV}$) 2(;;)")
          .equalsIgnoreCase(getParam)) {
        return true;
      }
      if (UIResourceUtility.decodeURLUTF8("F(EXB;JA_00_05;LIS.ALL) 1(J1;PATHDIR;${*APPDATA}$"
          + File.separator + "Loocup" + File.separator + "LOG)").equalsIgnoreCase(getParam)) {
        return true;
      }
      if (UIResourceUtility.decodeURLUTF8("F(EXB;JA_00_05;LIS.ALL) 1(J1;PATHDIR;${*TMP}$"
          + File.separator + "Loocup)").equalsIgnoreCase(getParam)) {
        return true;
      }
      if (UIResourceUtility.decodeURLUTF8("F(EXB;JA_00_05;LIS.ALL) 1(J1;PATHDIR;${USER.DIR}$)")
          .equalsIgnoreCase(getParam)) {
        return true;
      }
      if (UIResourceUtility.decodeURLUTF8(
          "F%28FRM%3BB%C2%A3SER_22%3BDOC.CON%29+1%28MB%3BDOC%3BLOCREP_INT%29+P%28Lin%28IT%29%29+SP%28Mod%28F%29+Fun%28A%28EMU%3BB%C2%A3DOCU_SP%3BPDF%29+P%28Lin%28IT%29+%29%29%29")
          .equalsIgnoreCase(getParam)) {
        return true;
      }

      if (UIResourceUtility.decodeURLUTF8(
          "F%28G53%3BB%C2%A3SER_43%3BSTR.SIM%29+1%28MB%3BSCP_G53%3BESE_B01%29+P%28Opn%28Yes%29%29")
          .equalsIgnoreCase(getParam)) {
        return true;
      }
      if (UIResourceUtility
          .decodeURLUTF8("A(B%C2%A3GES0%3BGES.STD%3B02)%201(Q3%3BE5%3BE%2F*JOB)")
          .equalsIgnoreCase(getParam)) {
        return true;
      }
      if (UIResourceUtility
          .decodeURLUTF8("A(BRFUENTX%3BGES.STD%3B02)%201(CN%3BCLI%3B100001)")
          .equalsIgnoreCase(getParam)) {
        return true;
      }

      if (UIResourceUtility.decodeURLUTF8("A(B%C2%A3FUN4%3B%3B)%20P(CALL%20UPCL%20SQL)")
          .equalsIgnoreCase(getParam)) {
        return true;
      }
    } catch (Exception e) {
      logWarn("isDebugFun(" + aFun + ")", e);
    }

    return false;

  }

  @Override
  protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse)
      throws ServletException, IOException {
    // GET requests get exactly the same handling as POST.
    doPost(aRequest, aResponse);
  }

  @Override
  protected UIGridXmlObject getInnerOAVTable() {
    String vServletCode = getServletDefinition().getName();
    String vServletName = getServletDefinition().getServicePath();
    String vIp = UIVariableManager.getVarValue("*IP");
    String vPort = String.valueOf(InternalAppServerManager.getInstance().getHttpPort());

    UIGridXmlObject vRetGrid = UIXmlUtilities.createOAVTable();
    vRetGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0046", "Nome"), //$NON-NLS-1$
        "", vServletCode, vServletName, "", "J/01", "", "")); //$NON-NLS-1$ //$NON-NLS-2$

    vRetGrid
        .addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1027", "URL"), //$NON-NLS-1$
            "J1URL", //$NON-NLS-1$
            InternalAppServerManager.getInstance().getProtocol() + vIp
                + (StringUtility.isNotEmptyString(vPort) ? ":" + vPort : "") + vServletName,
            vServletCode, "", "J/02", "", "")); //$NON-NLS-1$ //$NON-NLS-2$

    return vRetGrid;

  }

  @Override
  String getParametersValue(HttpServletRequest aRequest) {
    StringBuilder b = new StringBuilder();
    b.append(getCodCon(aRequest)).append(getFun(aRequest)).append(getTimestamp(aRequest));
    return b.toString();
  }

  @Override
  String[] getParametersList() {
    // Names of the request parameters that make up the checksummed value, in concatenation order.
    return new String[] {"codcon", "fun", "timestamp"};
  }

  @Override
  public void returnedAnswerFromProgramCall(String aAnswer) {
    LogManager.info(LogManager.LOGGER.SERVICEPROVIDER,
        "returnedAnswerFromProgramCall(" + (aAnswer == null ? "NULL" : aAnswer) + " )");
  }


}
