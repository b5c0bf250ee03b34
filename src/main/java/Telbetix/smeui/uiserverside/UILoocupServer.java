/*
 * Runs a request server over two AS400 data queues in the SMEUPUIDQ library. It reads requests
 * from the inbound queue and joins multi-block messages. Each request is handed to its own worker
 * thread, which either forwards it to a client node through NodeServer, runs the XML service
 * locally or raises a GUI action. The worker writes the result back to the outbound queue in
 * blocks of at most 25000 characters, using a keyed or a plain queue. The constructor reads system
 * properties, creates the queues and, outside a web application, starts NodeServer. run is the
 * timer body that polls until close clears iActive or reads keep failing.
 */
package Telbetix.smeui.uiserverside;

import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.net.NetCommunicationException;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.LogManager.LOGGER;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiserverside.nodes.NodeServer;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.ibm.as400.access.ObjectDoesNotExistException;

import java.io.IOException;
import java.util.Hashtable;
import java.util.TimerTask;

/*
 * Server che legge da una coda dell'AS400 le richieste (GUI e XML) e scrive
 * le risposte sulla seconda coda.
 */
public class UILoocupServer extends TimerTask
{
  /**
   * Only read and written through the synchronized accessors below; nothing else in this class
   * changes it.
   */
  private boolean iAS400Connected = true;

  /**
   * Selects the kind of response queue: a keyed queue unless the keyedqueue property is exactly
   * "0". It drives queue creation in initQueue, the write path in manageRequest and the existence
   * checks.
   */
  private boolean iKeyedResponseQueue = true;

  /**
   * Must match the key length the keyed queue was created with, because each write pads or cuts
   * the key to this size.
   */
  private int iKeyedQueueKeyLength = 15;

  /**
   * Field initializers run in textual order, so this value is already set when the default queue
   * names below are built from it.
   */
  private String DEFAULT_SRV_NAME = "SERVER";

  /**
   * Default request queue name, ESTCSERVER; the constructor replaces it when a server name
   * property is given.
   */
  private String DEFAULT_STC_QUEUE_NAME = "ESTC" + DEFAULT_SRV_NAME;

  private String STC_QUEUE_NAME = DEFAULT_STC_QUEUE_NAME.toUpperCase();

  private String STC_QUEUE_DESC = "SERVER - Coda AS to Loocup server";

  /**
   * Default response queue name, ECTSSERVER; the constructor replaces it when a server name
   * property is given.
   */
  private String DEFAULT_CTS_QUEUE_NAME = "ECTS" + DEFAULT_SRV_NAME;

  private String CTS_QUEUE_NAME = DEFAULT_CTS_QUEUE_NAME.toUpperCase();

  private String CTS_QUEUE_DESC = "SERVER - Coda Loocup Server to AS";

  /**
   * run returns at once until this is true. It becomes true only after the queues exist and,
   * outside a web application, NodeServer has started.
   */
  private boolean iInitialized = false;

  /**
   * Volatile because close, called from another thread, clears it while the polling loop in run
   * reads it on each iteration.
   */
  private volatile boolean iActive = true;

  /**
   * Total write attempts for one response block, counting the first one.
   */
  private static final int MAX_ATTEMPT = 5;

  private static final long WAIT = 5000; // in ms

  /**
   * Static, so it is shared by all worker threads; each XML request rewrites it just before
   * calling requestXML.
   */
  private static int TIMEOUT = -1;

  // max numero di volte in cui si possono avere errori di lettura
  private static final int MAX_ERROR_READING_COUNT = 10;

  // Riferimento al nodeserver
  private NodeServer iNodeServer;

  /**
   * Defaults to NodeServer.DEFAULT_PORT and is only replaced by a port property that parses as an
   * integer.
   */
  private int iServerPort;

  /**
   * The constructor overwrites this with the name property, so it holds null when that property is
   * unset, and getServerName then returns null.
   */
  private String iServerName = DEFAULT_SRV_NAME;

  // Riferimento al server
  private AbstractNetServer iNetServer = null;

  /**
   * The order matters: the queue names and the key mode must be settled before initQueue runs, and
   * iNetServer must be fetched before it. NodeServer is started last.
   */
  public UILoocupServer()
  {
    // ************************************************************************
    iServerName = System.getProperty("Telbetix.smeui.uiserverside.name");
    // Without a name property the default ESTCSERVER and ECTSSERVER names and the default
    // descriptions stay in place.
    if (StringUtility.isNotEmptyString(iServerName))
    {
      iServerName = iServerName.toUpperCase();
      // Only the first six characters are used, so with the four-letter prefix each name is at
      // most ten characters. For example, a name of "production" becomes PRODUCTION, giving the
      // queues ESTCPRODUC and ECTSPRODUC, while "sales" gives ESTCSALES and ECTSSALES.
      if (iServerName.length() > 6)
      {
        STC_QUEUE_NAME = "ESTC" + iServerName.substring(0, 6);
        CTS_QUEUE_NAME = "ECTS" + iServerName.substring(0, 6);
      }
      else
      {
        STC_QUEUE_NAME = "ESTC" + iServerName;
        CTS_QUEUE_NAME = "ECTS" + iServerName;
      }

      STC_QUEUE_DESC = "Server " + iServerName + " - AS to Loocup Server";
      CTS_QUEUE_DESC = "Server " + iServerName + " - Loocup Server to AS";
    }

    // ************************************************************************
    // leggo da properties la porta del server, se settata
    iServerPort = NodeServer.DEFAULT_PORT;
    // A value that is present but not numeric, such as "abc", falls back to the default port
    // instead of failing the constructor.
    String vPassedServerPort = System.getProperty("Telbetix.smeui.uiserverside.port");
    if (StringUtility.isNotEmptyString(vPassedServerPort))
    {
      try
      {
        iServerPort = Integer.parseInt(vPassedServerPort);
      }
      catch (NumberFormatException exc)
      {
        iServerPort = NodeServer.DEFAULT_PORT;
      }
    }

    // ************************************************************************
    LogManager.getLogger(LOGGER.SERVER, true);
    LogManager.info(LOGGER.SERVER, "*****************************************************************");
    LogManager.info(LOGGER.SERVER, "Server initialization");

    String vKeyedQueueProp = System.getProperty("Telbetix.smeui.uiserverside.keyedqueue");
    // Only the literal "0" turns the keyed queue off. Values such as "false", "no" or an absent
    // property all keep the keyed mode.
    if (StringUtility.isNotEmptyString(vKeyedQueueProp)
        && vKeyedQueueProp.equals("0"))
    {
      iKeyedResponseQueue = false;
    }
    else
    {
      iKeyedResponseQueue = true;
    }

    // This length is used when the keyed queue is created, and writes pad or cut the key to the
    // same length.
    String vKeyLengthProp = System.getProperty("Telbetix.smeui.uiserverside.keylength");
    // An absent or non-numeric property both give a key length of 15.
    if (StringUtility.isNotEmptyString(vKeyLengthProp))
    {
      try
      {
        iKeyedQueueKeyLength = Integer.parseInt(vKeyLengthProp);
      }
      catch (NumberFormatException vExc)
      {
        iKeyedQueueKeyLength = 15;
      }
    }
    else
    {
      iKeyedQueueKeyLength = 15;
    }
    
    // Must be set before initQueue, since every queue operation goes through this net server.
    iNetServer = SessionManager.getInstance().getDefaultSession().getNetServer();

    // creo le code sull'AS
    initQueue();

    // inizializzazione nodeserver se non in applicazione web
    if (MainApplication.isWEBAPP())
    {
      // In a web application iNodeServer stays null. Requests that name a client are then handled
      // locally, because of the iNodeServer check in manageRequest, and the node delegation
      // methods only log a warning.
      LogManager.info(LOGGER.SERVER, "UILoocupServer: inizializzazione completata senza attivazione NodeServer");
      iInitialized = true;
    }
    else
    {
      try
      {
        LogManager.info(LOGGER.SERVER, "UILoocupServer: inizializzazione NodeServer");

        // NodeServer receives this instance and the port. It is started as a thread, which close
        // later interrupts.
        iNodeServer = new NodeServer(this, iServerPort);
        iNodeServer.start();

        iInitialized = true;
      }
      catch (IOException exc)
      {
        // The IOException is wrapped so that the constructor fails. The queues created by
        // initQueue before this point are not removed here.
        LogManager.error(LOGGER.SERVER, "Error during initialization", exc);
        iInitialized = false;

        throw new RuntimeException("Cannot start TelbetixProvider as a server.  " + exc.getMessage(), exc);
      }
    }
  }

  // creo le code di lettura e di risposta
  public void initQueue()
  {
    LogManager.debug(LOGGER.SERVER, "Queue " + STC_QUEUE_NAME + " doesn't exist. Create it.");

    // The request queue is always a plain, non-keyed queue. A false return aborts construction
    // with a RuntimeException.
    boolean vCreated = iNetServer.createQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", STC_QUEUE_NAME, STC_QUEUE_DESC);
    if (!vCreated) // creo la coda
    {
      throw new RuntimeException("ERRORE impossibile creare la coda " + STC_QUEUE_NAME + " nella libreria " + "SMEUPUIDQ");
    }

    // With the flag set, requests left over from an earlier run are discarded before polling
    // begins; passing null gives no key to restrict the clearing.
    if (MainApplication.CLEAR_SERVER_QUEUE)
    {
      iNetServer.clearQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", STC_QUEUE_NAME, null); // svuoto la coda
      LogManager.info(LOGGER.SERVER, "Queue " + STC_QUEUE_NAME + " cleared");
    }
    LogManager.info(LOGGER.SERVER, "Queue " + STC_QUEUE_NAME + " created and connected.");

    LogManager.info(LOGGER.SERVER, "Connecting to queue " + "SMEUPUIDQ" + "/" + CTS_QUEUE_NAME);

    // The response queue is created keyed or plain to match iKeyedResponseQueue, since
    // manageRequest writes with the matching method.
    if (!iKeyedResponseQueue)
    {
      LogManager.debug(LOGGER.SERVER, "Queue " + CTS_QUEUE_NAME + " don't exist. Create it.");

      // non esiste la queue devo crearla...
      if (!iNetServer.createQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", CTS_QUEUE_NAME, CTS_QUEUE_DESC))
      {
        throw new RuntimeException("ERRORE impossibile creare la coda " + CTS_QUEUE_NAME + " nella libreria " + "SMEUPUIDQ");
      }
      LogManager.info(LOGGER.SERVER, "Queue " + CTS_QUEUE_NAME + " created and connected.");
    }
    else
    {
      LogManager.debug(LOGGER.SERVER, "Keyed Queue " + CTS_QUEUE_NAME + " don't exist. Create it.");

      // non esiste la queue devo crearla...
      if (!iNetServer.createKeyedQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", CTS_QUEUE_NAME, iKeyedQueueKeyLength, CTS_QUEUE_DESC))
      {
        // Key length iKeyedQueueKeyLength is fixed at creation; later writes size every key to it.
        throw new RuntimeException("ERRORE impossibile creare la coda con chiave " + CTS_QUEUE_NAME + " nella libreria " + "SMEUPUIDQ");
      }
      LogManager.info(LOGGER.SERVER, "Keyed Queue " + CTS_QUEUE_NAME + " created and connected.");
    }

    // Svuoto la coda di risposta del server
    if (MainApplication.CLEAR_SERVER_QUEUE)
    {
      // Clears stale responses so callers do not pick up answers meant for earlier requests.
      iNetServer.clearQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", CTS_QUEUE_NAME, null); // svuoto la coda
      LogManager.info(LOGGER.SERVER, "Queue " + CTS_QUEUE_NAME + " cleared");
    }
  }

  public synchronized int getServerPort()
  {
    return iServerPort;
  }

  /**
   * Reports this machine's IP address, which is independent of the port stored above.
   */
  public synchronized String getServerAddress()
  {
    return SystemUtils.getIP();
  }

  /**
   * Collects the input text of the request being read across its CONT blocks. run resets it at the
   * top of each loop, and it is copied into a final local before the worker starts, so the next
   * read does not change what a worker sees.
   */
  String iInput = "";

  /**
   * Incremented on every read in readFromQueue, empty reads included, so it is a running read
   * count rather than a request index.
   */
  private int numRequest = 0;

  /**
   * The action for the timertask to execute at each tick.
   */
  public void run()
  {
    // non inizializzato...
    if (!iInitialized)
      return;

    // se non è una web app attendo prima di partire
    if (!MainApplication.isWEBAPP())
    {
      try
      {
        // Outside a web application every call to run waits one minute before its first read.
        Thread.sleep(60000); // prima di accettare richieste attendo un minuto
        LogManager.info(LOGGER.SERVER, "Starting server thread after 60 sec delay");
      }
      catch (InterruptedException e)
      {
        LogManager.error(e);
      }
    }

    // Only a warning; with iActive false the loop below does not run and the method ends.
    if (!iActive)
    {
      LogManager.warn(LOGGER.SERVER, "Server thread is not active!");
    }

    // contatore degli errori in lettura dalla coda. Se supera
    // MAX_ERROR_READING_COUNT disattivo il server.
    int vReadingErrorCount = 0;
    // Becomes false only when a read fails because the queue object does not exist. The next
    // iteration then takes the else branch and stops the server.
    boolean vServerQueueExists = true;

    while (iActive)
    {
      iInput = "";

      // se supero MAX_ERROR_READING_COUNT disattivo
      if (vReadingErrorCount > MAX_ERROR_READING_COUNT)
      {
        // The check is strictly greater than, so the server stops after the eleventh read error in
        // a row. The counter is reset only when a read returns a request; empty reads leave it
        // unchanged.
        iActive = false;

        LogManager.error(LOGGER.SERVER, "I try to read " + MAX_ERROR_READING_COUNT + " times from queue. Loocup Server will become inactive.");
        SessionManager.getInstance().notifyConnectionLost(SessionManager.getInstance().getDefaultSessionID(), STC_QUEUE_NAME, null);

        break; // esco dal while
      }

      // in caso di errore di lettura ritento al prossimo giro
      if (vServerQueueExists)
      {
        try
        {
          // While the default session is invalid the loop polls every 100 ms without reading and
          // without counting an error.
          if (!SessionManager.getInstance().getDefaultSession().isValidSession())
          {
            Thread.sleep(100); // attendiamo un po', ma non troppo
            continue; // se non c'è una connessione valida, non continuo
          }

          // leggo da coda del server
          deltaTot = 0;

          // Returns null when an empty record is read. Otherwise it returns the last block, with
          // the whole input joined in iInput and the time between blocks summed in deltaTot.
          UIServerRequest vReq = readFromQueue();
          LogManager.log(LOGGER.SERVER,"fine lettura da coda");

          if (vReq != null)
          {
            if (iInput != null && iInput.length() > 0)
            {
              // This divides characters by milliseconds with integer division, so 50000 characters
              // in 20 ms logs 2500. deltaTot only sums the gaps between blocks, so a single-block
              // request leaves it at 0 and takes the "non disp." branch.
              if (deltaTot > 0)
                LogManager.log(LOGGER.SERVER, "Lettura di: " + iInput.length() + " byte impiegati: " + deltaTot + "ms bitrate=" + iInput.length() / deltaTot + "Kb/s");
              else
                LogManager.log(LOGGER.SERVER, "Lettura di: " + iInput.length() + " byte impiegati: non disp." + "ms bitrate= non disp. Kb/s");
            }
            else
            {
              LogManager.log(LOGGER.SERVER, "Lettura di: 0 byte. impiegati: " + deltaTot + "ms ");
            }

            // A successful read ends any run of errors, so only consecutive failures lead to the
            // shutdown above.
            vReadingErrorCount = 0;

            // Copied into finals because the anonymous thread can only capture final locals, and
            // iInput and numRequest change on the next iteration.
            final UIServerRequest vFinalReq = vReq;

            final String vFinalInput = iInput;

            final int vFinalNumRequest = numRequest;

            // gestisco la richiesta in un thread separato
            Thread vReadThread = new Thread()
            {
              public void run()
              {
                manageRequest(vFinalReq, vFinalInput, vFinalNumRequest);
              }
            };

            // The loop goes straight back to reading without waiting for the worker, so several
            // requests can be processed at the same time.
            vReadThread.start();
          }
        }
        catch (NetCommunicationException e)
        {
          // A missing queue object is treated as permanent and stops the server on the next
          // iteration. Any other network error only increments the counter.
          if (e.getCause() instanceof ObjectDoesNotExistException)
          {
            vServerQueueExists = false;

            LogManager.error(LOGGER.SERVER, "Unrecoverable error! The server queue does not exist.", e);
          }
          else
          {
            ++vReadingErrorCount;

            LogManager.warn(LOGGER.SERVER, "Warning! Error number " + vReadingErrorCount, e);
          }

          try
          {
            // After any network error the loop pauses one second before retrying.
            Thread.currentThread().sleep(1000);
          }
          catch (InterruptedException e1)
          {
            LogManager.error("Sospendo lettura per 1 secondo", e1);
          }
        }
        catch (InterruptedException exc)
        {}
        catch (Throwable e)
        {
          // Any other failure, runtime errors included, also counts toward the limit, but without
          // the one-second pause.
          ++vReadingErrorCount;

          LogManager.warn(LOGGER.SERVER, "Warning! Error number " + vReadingErrorCount, e);
        }
      }
      else
      {
        // la coda non esiste, interrompo l'esecuzione del server
        iActive = false;

        LogManager.error(LOGGER.SERVER, "Error. The server queue " + STC_QUEUE_NAME + " does not exist. Loocup Server will become inactive.");
        // Tells the session manager the request queue is lost before the loop ends.
        SessionManager.getInstance().notifyConnectionLost(SessionManager.getInstance().getDefaultSessionID(), STC_QUEUE_NAME, null);

        break;
      }
    }
  }

  /**
   * Milliseconds summed over the gaps between consecutive block reads of one request. run resets
   * it before each read and reads it after.
   */
  private long deltaTot = 0;


  /**
   * Legge dalla coda fino a che non trova un blocco diverso da CONT, accodando
   * in iInput gli input dei blocchi letti.
   * 
   * @return la richiesta letta, null se dalla coda non arriva nulla
   */
  private UIServerRequest readFromQueue() throws NetCommunicationException
  {
    // The loop runs until a block whose continuation flag is not CONT arrives, or an empty record
    // is read.
    String vData = "";
    UIServerRequest vReq = null;

    // lettura con misura delle tempistiche
    long t0 = -1;
    while (true)
    {
      long delta = -1;
      // legge da coda
      vData = iNetServer.readFromQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", STC_QUEUE_NAME, -1);

      // t0 starts at -1, so the first read only records a time and has no delta. Later reads
      // measure from the t0 set just before parsing the previous block. For example, if the next
      // block arrives 30 ms after the previous parse started, delta is 30 and deltaTot grows by
      // 30.
      if (t0 > 0)
      {
        delta = System.currentTimeMillis() - t0;
        deltaTot = deltaTot + delta;
      }
      else
        t0 = System.currentTimeMillis();

      // Counts every read, including the final empty one that ends with null.
      numRequest++;

      if (vData != null && vData.length() > 0)
      {
        try
        {
          if (delta >= 0)
          {
            LogManager.debug(LOGGER.SERVER, "RECEIVED ON SERVER QUEUE " + STC_QUEUE_NAME + " DATA: " + (vData != null ? vData.length() : 0) + " delta: " + delta + "ms");
          }
          else
          {
            LogManager.debug(LOGGER.SERVER, "RECEIVED ON SERVER QUEUE " + STC_QUEUE_NAME + " DATA: " + (vData != null ? vData.length() : 0) + " delta: non disponibile ms");

          }
        }
        catch (Exception e)
        {}
        t0 = System.currentTimeMillis();

        // Parses the raw record into the header fields, the continuation flag and the input text.
        vReq = new UIServerRequest(vData);

        delta = System.currentTimeMillis() - t0;

        if (delta > 0)
        {
          LogManager.debug(LOGGER.SERVER, "parsing data " + delta + "ms");
        }

        // controllo se ho il flag di CONTINUO
        if (vReq.getMsgCont().equalsIgnoreCase("CONT"))
        {
          // Middle blocks are appended without trimming so their spacing is kept; only the final
          // block's input is trimmed before it is appended.
          iInput = iInput + vReq.getInput(); // lo aggiungo e continuo a
                                              // leggere
        }
        // altrimenti esco dal ciclo
        else
          break;
      }
      else
      {
        // Input already collected from earlier CONT blocks stays in iInput, and run clears it on
        // its next iteration, so a request cut short this way is dropped.
        vReq = null;
        return vReq;
      }
    }

    // blocco finale: concateno eventuali contenuti letti prima
    iInput = iInput + vReq.getInput().trim();

    // The returned request carries the header fields of the last block only; the joined input is
    // in iInput.
    return vReq;
  }


  /**
   * Builds the function input from the request and replaces placeholders with values from the
   * input. It then routes the request, splits the result into blocks and writes each block to the
   * response queue, retrying failed writes. The transaction stays open only while the result is
   * being built.
   */
  private void manageRequest(UIServerRequest aReq, String aInput, int aNumRequest)
  {
    {
      long t00 = System.currentTimeMillis();

      String[] vParts = null;
      int vResponseLength = 0;

        // This call is outside the try, so the finally below only guards the work that comes after
        // it.
        SessionManager.getInstance().openTransaction(SessionManager.getInstance().getDefaultSessionID());

        UIFunInputStructure vFunInpStr = new UIFunInputStructure();
        try
        {
          // creo la struttura input
          vFunInpStr = new UIFunInputStructure();
          // The request's header fields are copied one to one, including six object slots, each
          // with a type, a parameter and a code.
          vFunInpStr.setMessaggio(aReq.getMessaggio());
          vFunInpStr.setProgramma(aReq.getProgramma());
          vFunInpStr.setFunzione(aReq.getFunzione());
          vFunInpStr.setMetodo(aReq.getMetodo());
          vFunInpStr.setTipoOggetto1(aReq.getTipo1());
          vFunInpStr.setParametroOggetto1(aReq.getParametro1());
          vFunInpStr.setCodiceOggetto1(aReq.getCodice1());
          vFunInpStr.setTipoOggetto2(aReq.getTipo2());
          vFunInpStr.setParametroOggetto2(aReq.getParametro2());
          vFunInpStr.setCodiceOggetto2(aReq.getCodice2());
          vFunInpStr.setTipoOggetto3(aReq.getTipo3());
          vFunInpStr.setParametroOggetto3(aReq.getParametro3());
          vFunInpStr.setCodiceOggetto3(aReq.getCodice3());
          vFunInpStr.setTipoOggetto4(aReq.getTipo4());
          vFunInpStr.setParametroOggetto4(aReq.getParametro4());
          vFunInpStr.setCodiceOggetto4(aReq.getCodice4());
          vFunInpStr.setTipoOggetto5(aReq.getTipo5());
          vFunInpStr.setParametroOggetto5(aReq.getParametro5());
          vFunInpStr.setCodiceOggetto5(aReq.getCodice5());
          vFunInpStr.setTipoOggetto6(aReq.getTipo6());
          vFunInpStr.setParametroOggetto6(aReq.getParametro6());
          vFunInpStr.setCodiceOggetto6(aReq.getCodice6());
          vFunInpStr.setParametro(aReq.getParametro());
          vFunInpStr.setServer(aReq.getServer());
          vFunInpStr.setClient(aReq.getClient());
          vFunInpStr.setSetupFunzione(aReq.getSetupRichiesto());
          vFunInpStr.setModoGrafico(aReq.getModoGrafico());
          // aInput is the text joined from all blocks of the request, not just the last block's
          // input.
          vFunInpStr.setInput(aInput); // richiesta input attesa

          // cerco se e' stato richiesto l'IXP, che decide come spezzare la
          // risposta
          String vIXP = "";

          // leggo il parametro e riconosco solo il field IXP
          String vPar = aReq.getParametro();
          // Only the IXP entry of the parameter string is used here. It chooses how the result is
          // split, and only the value "1" selects the XML-aware cut.
          if (vPar != null)
          {
            Hashtable<String, String> vParamTable = UIFunInputStructure.buildParamVarsList(vPar);

            String vIXPDraft = vParamTable != null ? vParamTable.get("IXP") : null;
            if (vIXPDraft != null)
              vIXP = vIXPDraft;
          }

          // input
          String vInput = aInput;
          // For each object slot from 1 to 6, a type of "[Tn]", a parameter of "[Pn]" or a code of
          // "[Kn]" (any case) is replaced by the Tn, Pn or Kn value from the input, or by "" when
          // that key is absent. For example, if type 2 is "[t2]" and the input has T2 set to CLI,
          // type 2 becomes CLI.
          if (vInput != null)
          {
            Hashtable<String, String> vInputTable = UIFunInputStructure.buildParamVarsList(vInput);
            String vPariteticaParString = "";
            String vParVal;
            for (int vI = 1; vI < 7; vI++)
            {

              vPariteticaParString = "" + vI;
              if (("[T" + vPariteticaParString + "]").equalsIgnoreCase(vFunInpStr.getTipoOggetto(vI)))
              {
                vParVal = vInputTable.containsKey("T" + vPariteticaParString) ? vInputTable.get("T" + vPariteticaParString) : "";
                // Variables are resolved only when the value contains any, otherwise the value is
                // used as read.
                if (UIVariableManager.hasVariablesInside(vParVal))
                  vParVal = UIVariableManager.resolveVariables(vParVal);

                vFunInpStr.setTipoOggetto(vI, vParVal);
              }

              if (("[P" + vPariteticaParString + "]").equalsIgnoreCase(vFunInpStr.getParametroOggetto(vI)))
              {
                vParVal = vInputTable.containsKey("P" + vPariteticaParString) ? vInputTable.get("P" + vPariteticaParString) : "";
                if (UIVariableManager.hasVariablesInside(vParVal))
                  vParVal = UIVariableManager.resolveVariables(vParVal);

                vFunInpStr.setParametroOggetto(vI, vParVal);
              }
              if (("[K" + vPariteticaParString + "]").equalsIgnoreCase(vFunInpStr.getCodiceOggetto(vI)))
              {
                vParVal = vInputTable.containsKey("K" + vPariteticaParString) ? vInputTable.get("K" + vPariteticaParString) : "";
                if (UIVariableManager.hasVariablesInside(vParVal))
                  vParVal = UIVariableManager.resolveVariables(vParVal);

                vFunInpStr.setCodiceOggetto(vI, vParVal);
              }
            }
          }

          LogManager.info(LOGGER.SERVER, "RECEIVED ON SERVER QUEUE " + STC_QUEUE_NAME + " FUN: " + vFunInpStr.toString(false, 1024));

          String vResult = "";

          // se la richiesta indica un client passo la richiesta direttamente
          // al nodo associato
          String vClientCode = vFunInpStr.getClient();
          // A request goes to a node only when its client code is non-empty, is not SERVER and a
          // NodeServer exists. Everything else, including every request in a web application, is
          // handled locally.
          if (!"SERVER".equalsIgnoreCase(vClientCode) && !StringUtility.isEmptyString(vClientCode) && iNodeServer != null)
          {
            // gli passo la richiesta al nodo associato
            if (vFunInpStr.getProgramma().equalsIgnoreCase("XML"))
            {
              // An empty or null answer from the node is replaced by a null response, so the
              // caller on the queue always receives a record.
              vResult = iNodeServer.requestXmlToNode(vClientCode, vFunInpStr);
              if (vResult == null || StringUtility.isEmptyString(vResult))
              {
                vResult = UIXmlUtilities.buildNullResponse("", "", vFunInpStr); // qui mando null oggetto
              }
            }
            else
            {
              // The command is forwarded without a result, and a null response is returned right
              // away as the acknowledgement.
              iNodeServer.requestCommandToNode(vClientCode, vFunInpStr);

              vResult = UIXmlUtilities.buildNullResponse("", "", vFunInpStr); // qui mando null oggetto
            }
          }
          else
          {
            // Se e' programma=XML eseguo request xml
            if (vFunInpStr.getProgramma().equalsIgnoreCase("XML"))
            {
              UIXmlService vService = new UIXmlService(vFunInpStr);
              // Each XML request sets the shared timeout to 300 when the transaction has an AS400
              // connection, and to -1 otherwise.
              if (SessionManager.getInstance().getTransaction().isAS400Connection())
                TIMEOUT = 300;
              else
                TIMEOUT = -1;

              String vServerSesId = SessionManager.getInstance().getDefaultSession().getServerSessionID();

              // Outside the Telbetix environment, the default session ID is used in place of the
              // server session ID.
              if (!MainApplication.IS_TELBETIX_ENV)
              {
                vServerSesId = SessionManager.getInstance().getDefaultSessionID();
              }

              vResult = vService.requestXML(SessionManager.getInstance().getDefaultSessionID(), vServerSesId, false, -1L,
                  -1, false, TIMEOUT);

              // A null result is turned into an error response, so the caller still gets an
              // answer.
              if (vResult == null)
              {
                String vMsg = "Service did not respond within timeout time";

                vResult = UIXmlUtilities.buildErrorResponse(vFunInpStr, vMsg, null, 8192);
              }
            }
            else
            {
              // The client is cleared before the function is passed as a string to the GUI action.
              // A null response is then written back as the reply.
              vFunInpStr.setClient("");
              SessionManager.getInstance().getDefaultSession().guiActionRequested(vFunInpStr.toString());

              // qui mando null oggetto
              vResult = UIXmlUtilities.buildNullResponse("", "", vFunInpStr, 8192);
            }
          }

          // The length is counted in characters before splitting. With a limit of 25000 per block,
          // a 60000-character result needs at least three blocks.
          vResponseLength = vResult != null ? vResult.length() : 0;

          // spezzo la risposta in blocchi di max 25000 caratteri da mettere
          // in coda; con IXP=1 il taglio tiene conto dell'XML
          if ("1".equalsIgnoreCase(vIXP.trim()))
            vParts = StringUtility.cutXML(vResult, 25000);
          else
            vParts = StringUtility.cut(vResult, 25000);

          if (vParts.length > 1)
          {
            LogManager.debug(LOGGER.SERVER, "Split response in " + vParts.length + " blocks");
          }
        }
        finally
        {
          // The transaction is always closed, even when building the result throws. In that case
          // the exception leaves this method before any block is written.
          LogManager.info(LOGGER.SERVER, "closeTransaction");
          SessionManager.getInstance().closeTransaction();
        }

        // Covers building the result, from before the transaction opened until now; the write time
        // is logged separately below.
        LogManager.info(LOGGER.SERVER, "T. EXEC FUN: " + (System.currentTimeMillis() - t00) + " ms. fun: " + vFunInpStr.toString(false, 1024));

        UIServerResponse vResponse = null;

        boolean vErrorState = false;

        long t0 = System.currentTimeMillis();

        // Blocks are written in order. The first block that fails every attempt stops the loop, so
        // the blocks after it are never sent.
        for (int i = 0; i < vParts.length && !vErrorState; i++)
        {
          vResponse = new UIServerResponse();

          // l'ultimo blocco e' FINE, gli altri CONT
          boolean vRightTrim = false;
          // The last block is marked FINE and right-trimmed, and every earlier block is marked
          // CONT, which is the same convention readFromQueue expects. A single-block result is
          // sent as FINE.
          if (i == vParts.length - 1)
          {
            vResponse.setMesCont("FINE");
            vRightTrim = true;
          }
          else
          {
            vResponse.setMesCont("CONT");
          }
          vResponse.setData(vParts[i], vRightTrim);

          // scrive nella coda CTS sull'AS400
          boolean vWriteResult = false;
          int vAttempt = 0;
          String vSizedQueueKey = null;
          // The retry loop has no pause between attempts; each pass rebuilds the record string and
          // writes it again.
          while (true)
          {
            String vResponseAsString = vResponse.toString();

            if (!iKeyedResponseQueue)
            {
              try
              {
                vWriteResult = iNetServer.writeToQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", CTS_QUEUE_NAME, vResponseAsString);

                LogManager.debug(LOGGER.SERVER, "WRITTEN ON SERVER QUEUE " + CTS_QUEUE_NAME + " : " + vResponseAsString);
              }
              catch (NetCommunicationException e)
              {
                LogManager.error(LOGGER.SERVER, "cannot write on queue " + CTS_QUEUE_NAME + (vAttempt > 0 ? " attempt:" + (vAttempt + 1) : ""), e);

                vWriteResult = false;
              }
            }
            else
            {
              // senza chiave non posso scrivere sulla coda con chiave
              String vQueueKey = aReq.getCodice6();
              // The key comes from the request as received, not from the function structure, so
              // placeholder replacement does not change it. An empty key writes nothing and counts
              // as success, so every block of such a request is skipped with a warning and is
              // never retried.
              if (StringUtility.isNotEmptyString(vQueueKey))
              {
                // The key comes from the sixth object code of the request and is padded or cut to
                // the key length of the queue.
                vSizedQueueKey = StringUtility.toSizedString(vQueueKey, iKeyedQueueKeyLength, false);

                try
                {
                  vWriteResult = iNetServer.writeToKeyedQueue(SessionManager.getInstance().getDefaultSessionID(), vSizedQueueKey, "SMEUPUIDQ", CTS_QUEUE_NAME, vResponseAsString);

                  LogManager.debug(LOGGER.SERVER, "WRITTEN ON SERVER QUEUE " + CTS_QUEUE_NAME + " : " + vResponseAsString + " key: " + vQueueKey + (vAttempt > 0 ? " attempt:" + (vAttempt + 1) : ""));
                }
                catch (NetCommunicationException e)
                {
                  LogManager.error(LOGGER.SERVER, "cannot write on keyed queue " + CTS_QUEUE_NAME + " key: " + vQueueKey + (vAttempt > 0 ? " attempt:" + (vAttempt + 1) : ""), e);

                  vWriteResult = false;
                }
              }
              else
              {
                LogManager.warn(LOGGER.SERVER, "Cannot write on keyed queue " + CTS_QUEUE_NAME + " beacuse the key is empty! Check the request.");
                vWriteResult = true; // esco senza ritentare
              }
            }

            // risultato negativo
            if (vWriteResult == false)
            {
              // The pre-increment gives five attempts in total. After the fifth failure vAttempt
              // equals 5, the comparison fails and the write is abandoned.
              if (++vAttempt < MAX_ATTEMPT)
                continue;

              // massimo numero di tentativi raggiunto, segnalo eccezione,
              // esco
              LogManager.error(LOGGER.SERVER, "Problem writing response on " + CTS_QUEUE_NAME + " queue. Write process aborted");
              try
              {
                // A plain queue is cleared as a whole. A keyed queue is cleared by passing the
                // sized key of this request instead of null.
                if (!iKeyedResponseQueue)
                {
                  // cerco di svuotare la coda
                  iNetServer.clearQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", CTS_QUEUE_NAME, null);
                  // log operazione
                  LogManager.error(LOGGER.SERVER, "Problem writing response on " + CTS_QUEUE_NAME + ". Cleared queue.");
                }
                else
                {
                  iNetServer.clearQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", CTS_QUEUE_NAME, vSizedQueueKey);
                  // log operazione
                  LogManager.error(LOGGER.SERVER, "Problem writing response on " + CTS_QUEUE_NAME + ". Cleared keyed queue.");

                }
              }
              catch (Exception vExc)
              {
                LogManager.error(LOGGER.SERVER, "Error cleaning queue " + CTS_QUEUE_NAME, vExc);
              }
              // Stops the block loop and, after the summary log, reports the connection as lost.
              vErrorState = true;
              break;
            }
            else
            // risultato positivo
            {
              break;
            }
          }
        }

        // Measures only the writing of the blocks. The bitrate divides characters by milliseconds
        // with integer division, and is logged as not computable when either value is zero.
        long delta = System.currentTimeMillis() - t0;
        String bitrate = "non calcolabile.";

        if (vResponseLength > 0 && delta > 0)
        {
          bitrate = vResponseLength / delta + "kb/s";
        }

        LogManager.info(LOGGER.SERVER, "WRITTEN ON SERVER QUEUE " + CTS_QUEUE_NAME + " : " + vResponseLength + " bytes, in: " + (vParts != null ? vParts.length : 0) + " blocchi. impiegati: " + delta
            + "ms bitrate: " + bitrate);

        if (vErrorState)
          SessionManager.getInstance().notifyConnectionLost(SessionManager.getInstance().getDefaultSessionID(), STC_QUEUE_NAME, null);
    }
  }


  /**
   * The queues are deleted on close only when PRESERVE_QUEUE_SERVER is false.
   */
  public boolean close()
  {
    // le code vengono eliminate solo se non vanno preservate
    return close(!MainApplication.PRESERVE_QUEUE_SERVER);
  }

  /**
   * Termina il thread del server.
   */
  private boolean close(boolean aDestroyQueue)
  {
    LogManager.info(LOGGER.SERVER, "UILoocupServer - Server thread close requested");

    // The polling loop ends at its next check of this flag; a read already in progress is not
    // interrupted here.
    iActive = false;

    try
    {
      // An error while interrupting the NodeServer thread is only logged, and the socket is still
      // closed afterwards.
      if (iNodeServer != null)
        iNodeServer.interrupt();
    }
    catch (Exception e)
    {
      LogManager.log(LOGGER.SERVER, "Eccezione gestita nell'interruzione del thread UILoocupServer", e);
    }

    try
    {
      if (iNodeServer != null)
        iNodeServer.closeSocketServer();
    }
    catch (Exception e)
    {
      // A failure to close the socket returns false before the queues are reached, so they are
      // kept in that case.
      LogManager.error(e);

      return false;
    }

    LogManager.info(LOGGER.SERVER, "UILoocupServer - NodeServer thread stopped");

    LogManager.info(LOGGER.SERVER, "UILoocupServer - Server thread stopped");

    // elimino le code su AS400
    try
    {
      // Each queue is deleted in its own try, so a failure on the request queue does not prevent
      // deleting the response queue.
      if (aDestroyQueue)
      {
        iNetServer.deleteQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", STC_QUEUE_NAME);
        LogManager.info(LOGGER.SERVER, "UILoocupServer - Deleted queue: " + STC_QUEUE_NAME + " lib:" + "SMEUPUIDQ");
      }
    }
    catch (Exception e)
    {
      LogManager.log(LOGGER.SERVER, "Eccezione gestita nella eliminazione della coda " + STC_QUEUE_NAME, e);
    }
    try
    {
      if (aDestroyQueue)
      {
        iNetServer.deleteQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", CTS_QUEUE_NAME);
        LogManager.info(LOGGER.SERVER, "UILoocupServer - Deleted queue: " + CTS_QUEUE_NAME + " lib=" + "SMEUPUIDQ");
      }
    }
    catch (Exception e)
    {
      LogManager.log(LOGGER.SERVER, "Eccezione gestita nella eliminazione della coda " + CTS_QUEUE_NAME, e);
    }

    // Returns true even when a queue deletion failed, since those exceptions are only logged.
    return true;
  }

  /**
   * Invia un messaggio al nodo associato al client.
   */
  public void sendMessageToNode(String aClientCode, String aMessage)
  {
    // Without a NodeServer, as in a web application, the message is dropped with a warning.
    if (iNodeServer != null)
      iNodeServer.sendMessageToNode(aClientCode, aMessage);
    else
      LogManager.warn(LOGGER.SERVER, "sendMessageToNode - NodeServer nullo: impossibile inviare a " + aClientCode + " messaggio " + aMessage);
  }

  public String requestXmlToNode(String aClientCode, UIFunInputStructure aFunInpStr)
  {
    if (iNodeServer != null)
      return iNodeServer.requestXmlToNode(aClientCode, aFunInpStr);
    else
      LogManager.warn(LOGGER.SERVER, "requestXmlToNode - NodeServer nullo: impossibile richiedere xml a " + aClientCode + " fun " + aFunInpStr);

    // Callers get null both when no NodeServer exists and when the node itself returns null.
    return null;
  }

  public void requestCommandToNode(String aClientCode, UIFunInputStructure aFunInpStr)
  {
    // Without a NodeServer the command is dropped and only a warning is logged.
    if (iNodeServer != null)
      iNodeServer.requestCommandToNode(aClientCode, aFunInpStr);
    else
      LogManager.warn(LOGGER.SERVER, "requestCommandToNode - NodeServer nullo: impossibile richiedere a " + aClientCode + " fun " + aFunInpStr);
  }

  public NodeServer getNodeServer()
  {
    return iNodeServer;
  }

  public void setNodeServer(NodeServer nodeServer)
  {
    // Replaces the reference used by request routing and by close; passing null sends later client
    // requests down the local path.
    iNodeServer = nodeServer;
  }

  public synchronized boolean isAS400Connected()
  {
    return iAS400Connected;
  }

  public synchronized void setAS400Connected(boolean aConnected)
  {
    iAS400Connected = aConnected;
  }

  public synchronized String getServerName()
  {
    return iServerName;
  }
  
  
  /**
   * Checks the response queue with the method matching its kind. The request queue is checked only
   * if the response queue exists, so true means both queues are present.
   */
  public boolean checkServerQueue()
  {
     boolean vIsServerQueueOK = false;

     if (iKeyedResponseQueue) 
     {
       vIsServerQueueOK = iNetServer.existKeyedQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", CTS_QUEUE_NAME); 
     }
     else
     {
       vIsServerQueueOK = iNetServer.existQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", CTS_QUEUE_NAME); 
     }

      if (vIsServerQueueOK)
        vIsServerQueueOK = iNetServer.existQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", STC_QUEUE_NAME);


     return vIsServerQueueOK;
  }
  
  /**
   * The response queue always gets an entry. The request queue gets one only when the response
   * queue exists, so a missing entry means it was not checked, not that it is absent.
   */
  public Hashtable<String, Boolean> checkServerQueueList()
  {
    Hashtable<String, Boolean> vRet = new Hashtable<String, Boolean>();
     boolean vIsServerQueueOK = false;

     if (iKeyedResponseQueue) 
     {
       vIsServerQueueOK = iNetServer.existKeyedQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", CTS_QUEUE_NAME); 
       vRet.put(CTS_QUEUE_NAME,vIsServerQueueOK);
     }
     else
     {
       vIsServerQueueOK = iNetServer.existQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", CTS_QUEUE_NAME); 
       vRet.put(CTS_QUEUE_NAME,vIsServerQueueOK);
        
     }

      if (vIsServerQueueOK)
      {
        vIsServerQueueOK = iNetServer.existQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", STC_QUEUE_NAME);
        vRet.put(STC_QUEUE_NAME,vIsServerQueueOK);
      }

     return vRet;
  }
}
