package Telbetix.smeui.iotspi;

import static Telbetix.smec_s.utility.LogManager.LOGGER;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.iotspi.datastructure.Network;
import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.http.IOTSPIEndpointActivator;
import Telbetix.smeui.iotspi.interaction.IoTEventConverter;
import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;
import Telbetix.smeui.iotspi.interaction.SPIIoTEventForwarder;
import Telbetix.smeui.iotspi.interaction.SPIIoTEventJSONable;
import Telbetix.smeui.iotspi.interaction.SPIIoTNotice;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTConnectorInterface;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventInterface;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventListener;
import Telbetix.smeui.iotspi.interaction.queue.SPIIoTEventConsumerTape;
import Telbetix.smeui.iotspi.interfaces.SPIIoTFrameworkInterface;
import Telbetix.smeui.iotspi.utility.SPIIoTFrameworkStatisticalUtility;
import Telbetix.smeui.iotspi.utility.queue.FileBackedQueue;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.LoocupConnectionException;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariable;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.dom4j.Document;
import org.dom4j.Element;

public class SPIIoTFramework implements SPIIoTEventListener, SPIIoTEventForwarder, SPIIoTFrameworkInterface {

	/**
	 * Indica il tempo in millisecondi tra un impulso e l'altro all'interno del ciclo di consumazione della coda.
	 * Ciò che viene letto qui sarà il valore di riferimento per il framework. Se non presente il default
	 * sarà di 500 ms.
	 */
	static final String EVENT_PULSE = "IOTSPI_EVENT_PULSE" ;
	
	/**
	 * Indica l'azione da eseguire in fase di emissione evento se il forwarding dell'evento non è andato a buon fine.
	 */
	static final String EVENT_ERROR_MODE = "IOTSPI_EVENT_ERROR_MODE" ;

	/**
	 * Quando TRUE il framework non accoda più eventi, lasciando tuttavia in vita il thread che 
	 * si limita a consumare la coda.
	 * 
	 */
	public static boolean FREEZE_MODE = false ;

	/**
	 * File di appoggio per la coda.
	 */
	static File QUEUE_FILE = null ;
	
	
	/**
	 * Implementazione della coda "a nastro".
	 * Il nastro è backed su file, quindi non viene trattato come risorsa limitata.
	 */
	public FileBackedQueue<SPIIoTEventJSONable> iEventQueue = null ;
	
	private IOTSPIEndpointActivator iEndpointActivator = null ;
	
	
	public enum Function {
		/**
		 * Richiede l'elenco delle reti configurate per il server indicato
		 */
		NET_LIST("F(TRE;LOA37_SE;LIS.GRU ) 1(V3;LSE;%s)"), 
		/**
		 * Richiede il rilascio della struttura della sezione
		 */
		SEZ_CLS("F(EXB;LOA37_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A37.CLSSEZ)) INPUT()"),
		/**
		 * Richiede il rilascio della struttura di configurazione della sezione
		 */
		SEZ_CNF("F(EXB;LOA37_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A37.CNFSEZ)) INPUT()"),
		/**
		 * Richiede la lista delle Sotto Sezioni contenute
		 */
		SEZ_LIST("F(EXB;LOA37_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::SEZ)) INPUT()"),
		/**
		 * Richiede la lista delle Sotto contenute
		 */
		SUB_LIST("F(EXB;LOA37_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::SUB)) INPUT()"),
		/**
		 * Richiede il rilascio del messaggio corrente nella SUB specificata
		 */
		SUB_MSG("F(EXB;LOA37_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A37.MSGVAR)) INPUT()"),
		/**
		 * Richiede il rilascio della variabile di stato della SUB specificata
		 */
		SUB_VAR("F(EXB;LOA37_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A37.SUBVAR)) INPUT()"),

		/**
		 * Inoltra un evento di campo a una specifica SUB
		 */
		EVT_FWD("F(EXB;LOA37_SE;SND.MSG) 1(%s;%s;%s) 4(I3;1;%s) 5(V3;LSE;%s) 6(NP;;%s) INPUT()"), 

		;

		String iFun = null ;

		private Function(String aFunction) {
			iFun = aFunction ;
		}

		public String getFunction() {
			return iFun ;
		}

		/**
		 * @param args array di argomenti da inserire nella funzione configsqurata
		 * @return restituisce la funzione settata con iparametri forniti nell'ordine ricevuto
		 */
		public String getConfiguratedFunction(Object ...args) {
			String vRet = iFun ;
			// args is null only when null is passed explicitly. A call with no arguments gives an
			// empty array, and String.format then throws MissingFormatArgumentException for any %s
			// in the template.
			if (args != null) {
				vRet = String.format(getFunction(), args) ; 
			}
			return vRet ;
		}
	}

	/**
	 * Contiene la lista dei connettori utilizzati per appoggiare l'interazione con la 
	 * connessione industriale.
	 * 
	 */
	HashMap<String, SPIIoTConnectorInterface> iFieldConnectorList = new HashMap<String, SPIIoTConnectorInterface>() ;
	
	/**
	 * Mantiene le reti, ciascuna associata alla propria chiave (il codice di rete).
	 */
	HashMap<String, Network> iNetworkMap = new HashMap<String, Network>() ;

	/**
	 * Tabella delle risposte, ciascuna associata alla propria chiave e a un file.
	 */
	HashMap<String, File> iResponseTable = new HashMap<String, File>() ;


	private boolean iIsInitialized = false ;
	
	/**
	 * Esecutore dinamico del thread del consumatore di eventi.
	 */
	private ScheduledExecutorService iConsumerExecutor ; 
	
	/**
	 * Riferimento al thread che sta polando la coda.
	 */
	private Thread iConsumerThread = null ;

	/**
	 * Millisecondi tra un impulso e l'altro del thread di consumo della coda.
	 */
	long iEventRateMillisPeriod = 500l ;
	
	/**
	 * Modalità con cui emettere l'evento se se ne ha la necessità (per esempio se è in errore).
	 */
	String iEventErrorMode = null ;
	
	
	/**
	 * Sessione utente usata per tutti gli accessi alla funzione per evadere i vari comandi di ambiente
	 */
	LoocupSession iSession = null ;
	
	// **************************** PARTE RELATIVA ALL'ANALISI STATISTICA DELL'INTERO FRAMEWORK *****************
	// **************************** PARTE RELATIVA ALL'ANALISI STATISTICA DELL'INTERO FRAMEWORK *****************
	// **************************** PARTE RELATIVA ALL'ANALISI STATISTICA DELL'INTERO FRAMEWORK *****************
	
	
	/**
	 * Utility per l'accumulo di tutti i valori statistici relativi al framework.
	 */
	SPIIoTFrameworkStatisticalUtility iStatisticalUtility = null ;

	/**
	 * Esecutore dinamico del thread dell'emessione statistica del framework.
	 */
	private ScheduledExecutorService iStatisticalPrinterExecutor = null ; 
	
	/**
	 * Riferimento al thread che emette le statistiche.
	 */
	private Thread iStatisticalPrinterThread = null ;

	/**
	 * Intervallo in minuti tra un'emissione delle statistiche e la successiva.
	 */
	long iStatisticalPrintDelay = 10l ;

	/**
	 * Periodo di accumulo statistico del framework espresso in minuti.
	 * Pari cioè alla durata di ogni suddivisione.
	 */
	long iStatisticalPeriod = 60l ;
	
	/**
	 * Creates a separate session cloned from the default session's server, user, password,
	 * environment and CCSID. It is used only for framework commands and never for remote
	 * resources.
	 */
	public LoocupSession initSession() throws LoocupConnectionException {
		LoocupSession vDftSession = SessionManager.getInstance().getDefaultSession() ;

		LoocupSession vSession = SessionManager.getInstance().createSession(vDftSession.getServer(),
				vDftSession.getUser(), 
				vDftSession.getPassword(), 
				vDftSession.getEnvironmentCode(),
				false, null) ;
		
		// Questa sessione non può essere usata per accedere a risorse remote del server.
		vSession.setLoocupRemoteResourceSession(false) ;				

		// Apro la transazione per la sessione corrente appena creata
		// Altrimenti accederei alla sessione principale di default
		SessionManager.getInstance().openTransaction(vSession.getClientSessionID()) ;
		try {

		// Recupero il CCSID della sessione principale.
		vSession.setCCSID(vDftSession.getCCSID()) ;
		// The timeout is set before connecting, so it already applies to the connection attempt.
		vSession.setTimeout(5) ;
		vSession.connect(false) ;
		vSession.initEnvironment(true);

		} finally {
		// Devo chiudere la transazione impostata all'inizio della creazione.
		SessionManager.getInstance().closeTransaction();
		}

		LogManager.info(LOGGER.IOTSPI, "Creata sessione dedicata per framework IOTSPI: " + vSession.getServerSessionID()) ;
		
		return vSession ;
	}
		
	
	/**
	 * Fornisce l'init della struttura interna.
	 * @return false se l'inizializzazione delle reti fallisce
	 */
	public boolean init() {
		// Tento di istanziare la coda su file.
		// Quest'ultimo è locato nella APPDATA dell'utenteLoocup
		try {
			LogManager.log(LOGGER.IOTSPI, "Istanzio coda su file ") ;
			File vDir = new File(FileUtility.getLoocupAPPDATAFolder(), "IOTSPI") ;
			if (!vDir.exists()) {
				vDir.mkdirs();
			}
			// The queue file name combines system, user, environment and the server-side name
			// property. Different combinations therefore never share a queue file, and the same
			// combination reopens the events left from a previous run.
			QUEUE_FILE = FileUtility.getFile(vDir, MainGuiFrame.getSystem() + "-" + MainGuiFrame.getUser() + "-" + MainGuiFrame.getEnvironmentCode() + "-" + System.getProperty("Telbetix.smeui.uiserverside.name") + ".queue") ;
			LogManager.log(LOGGER.IOTSPI, "Percorso coda su file " + QUEUE_FILE.getAbsolutePath()) ;
			// Existing file content is loaded here, so events queued before a restart are consumed
			// again.
			iEventQueue = new FileBackedQueue<SPIIoTEventJSONable>(QUEUE_FILE, new IoTEventConverter()) ;
			int vQueueSize = iEventQueue.size() ;
			LogManager.log(LOGGER.IOTSPI, "Istanziata coda con "+vQueueSize+" elementi già presenti su file " + QUEUE_FILE.getAbsolutePath()) ;
			if (vQueueSize > 0) {
				if (MainApplication.DEBUG) {
					StringBuffer vContent = iEventQueue.printQueue() ;
					LogManager.log(LOGGER.IOTSPI, "Contenuto: "+ vContent) ;
					
				}
			}
		} catch (IOException ex) {
			// If the file cannot be opened, init stops and reports failure.
			ex.printStackTrace();
			return false ;
		}

		
		// Periodo tra un impulso e l'altro di thread
		String vEventRateMillisPeriodString = UIVariableManager.getVarValue(EVENT_PULSE, "500") ;
		try {
			long vEventRateMillisPeriod = Long.parseLong(vEventRateMillisPeriodString) ;
			// A zero or negative value keeps the current period (500 ms by default). A non-numeric
			// value is caught below and also keeps it.
			iEventRateMillisPeriod = (vEventRateMillisPeriod > 0 ? vEventRateMillisPeriod : iEventRateMillisPeriod) ;
		} catch (NumberFormatException vEx) {
			vEx.printStackTrace();
		}

		
		// Leggo la modalità di gestione dell'errore sull'evento
		iEventErrorMode = UIVariableManager.getVarValue(EVENT_ERROR_MODE, "") ;

		// RETURN VALUE **************************************
		boolean vRet = true ;
		// RETURN VALUE **************************************
		
		// Controllo se sono configurate reti sul server di riferimento
		
		// Prendo le variabili A37
		ArrayList<UIVariable> vVarList = UIVariableManager.selectVarList("A37_") ;
		
		String vServerCode = "" ;
		// Uso il server corrente solo se non ci sono variabili A37 di rete (al più la sola A37_ES).
		if (MainApplication.getLoocupServer() != null && (vVarList.size() == 0 || (vVarList.size() == 1 && "A37_ES".equalsIgnoreCase(vVarList.get(0).getCodVariabile())))) { 
			// Prendo il codice server
			vServerCode = MainApplication.getLoocupServer().getServerName() ;
			if (vServerCode == null) {
				vServerCode = "" ;
			}
		} 

		
		// The period is converted from minutes to milliseconds: 60 * 60 * 1000 = 3,600,000 ms per
		// bucket.
		iStatisticalUtility = SPIIoTFrameworkStatisticalUtility.getInstance(iStatisticalPeriod * 60 * 1000) ;
		
		
		try {
			iEndpointActivator = IOTSPIEndpointActivator.getInstance() ;
			
			String vFun = Function.NET_LIST.getConfiguratedFunction(vServerCode) ;
			UIFunInputStructure vStruct = UIFunInputStructure.getFunInputStructure(vFun) ;
			String vList = UIXmlProvider.readXml(vStruct) ;
			Document vNetworksDocument = UIXmlUtilities.buildDocumentFromXmlString(vList) ;
			// Copied into a new list, so the loops below never touch the document's own element
			// list.
			ArrayList<Element> vNetworksList = vNetworksDocument != null ? new ArrayList<Element>(vNetworksDocument.getRootElement().elements("Oggetto")) : null ;
			boolean vOneNetworkAtLeast = false ;
			if (vNetworksList != null) {
				String[] vGrpList = new String[vNetworksList.size()] ;
				int vI = 0 ;
				for (Iterator<Element> iterator = vNetworksList.iterator(); iterator.hasNext();) {
					Element vElement = iterator.next();
					vGrpList[vI] = vElement.attributeValue("Codice", "") ;
					vI++ ;
				}
				LogManager.info(LOGGER.IOTSPI, "Lista gruppi SPIIoTFramework:"+StringUtility.arrayToString(vGrpList, ",")) ;
				Iterator<Element> vNetworksIter = vNetworksList.iterator() ;
				while(vNetworksIter.hasNext()) {
					Element vNetworkXmlElement = vNetworksIter.next() ;
					Oggetto vNetworkDataObj = UIXmlUtilities.oggettoFromXmlElement(vNetworkXmlElement) ;
					if (vNetworkDataObj != null) {
						vNetworkDataObj.getTipo() ;
						vNetworkDataObj.getParametro() ;
						String vCodice = vNetworkDataObj.getCodice() ;
						String vDesc = vNetworkDataObj.getDescrizione() ;
						
						LogManager.log(LOGGER.IOTSPI, "Trovata rete " + vCodice + " - " + vDesc) ;

						
						// Controllo se il network è nella lista delle variabili A37 impostate.
						// Se non ricado nell'esclusione delle reti solo se la lista è maggiore di zero.
						// Se sono vuote tutte le variabili è perchè viene avviata la prima inizializzazione di ambiente.
						boolean vIsInList = false ;
						if (vVarList.size() > 0) {
							Iterator<UIVariable> vIterVar = vVarList.iterator() ;
							while (vIterVar.hasNext() && !vIsInList) {
								UIVariable vSingleVar = vIterVar.next() ;
								// The comparison ignores case. Network code NET1 matches a
								// variable named A37_NET1 or a37_net1.
								if ("A37_".concat(vCodice).toLowerCase().equalsIgnoreCase(vSingleVar.getCodVariabile())) {
									// Trovata variabile A37 che corrisponde al Network.
									vIsInList = true ;
								}
							}
						}
						// Controllo preliminare di esistenza della variabile per il network.
						if (!vIsInList && vVarList.size() >= 1 ) {
							continue ;
						}
						
						Network vNetwork = new Network() ;

						// Set before the network initialises, so a network whose init fails still
						// causes the dedicated session to be created.
						vOneNetworkAtLeast = true ;
						
						boolean vAddStatus = vNetwork.init(this, vCodice, vDesc) ;
						if (vAddStatus) {
							// Only networks whose init succeeded are registered. The map key is
							// the network code.
							getNetworkMap().put(vCodice, vNetwork) ;
						}
					}
				}
			
				
				SPIIoTEventConsumerTape vConsumer = null ;
				// La sessione dedicata viene creata solo se c'è almeno una rete.
				if (vOneNetworkAtLeast) {
					try {
						// A failed session creation is logged but does not stop init. getSession
						// retries later.
						iSession = initSession();
					} catch (LoocupConnectionException ex) {
						LogManager.error(LOGGER.IOTSPI, "Sessione dedicata per il framework non creata") ;
						LogManager.error(LOGGER.IOTSPI, ex.getMessage()) ;
					}
				}

				// Istanzio il consumatore di eventi puntando sulla coda
				vConsumer = new SPIIoTEventConsumerTape(iEventQueue) ;
				vConsumer.setFrameWork(this) ;
				// A single-thread executor consumes the queue strictly one pulse at a time, so
				// events leave the queue in sequence.
				iConsumerExecutor = Executors.newSingleThreadScheduledExecutor() ;
				iConsumerThread = new Thread(vConsumer, getClass().getName() + "-spiiot-event-thread") ;
				// The Thread object is never started. The executor calls its run() on the
				// executor's own single thread. With a fixed delay, the next pulse begins
				// iEventRateMillisPeriod ms after the previous one ends, so a slow server call
				// stretches the interval instead of overlapping runs.
				iConsumerExecutor.scheduleWithFixedDelay(iConsumerThread, 0, iEventRateMillisPeriod, TimeUnit.MILLISECONDS) ;
				LogManager.info(LOGGER.IOTSPI, "Thread di consumo degli eventi avviato con IOTSPI_EVENT_PULSE= "+iEventRateMillisPeriod+" ms.") ;

				// Istanzio il printer delle statistiche del framework
				SPIIoTStatisticalPrinter vPrinter = new SPIIoTStatisticalPrinter() ;
				iStatisticalPrinterExecutor = Executors.newSingleThreadScheduledExecutor() ;
				iStatisticalPrinterThread = new Thread(vPrinter, getClass().getName() + "-spiiot-statistical-printer-thread") ;
				iStatisticalPrinterExecutor.scheduleWithFixedDelay(iStatisticalPrinterThread, 0, iStatisticalPrintDelay, TimeUnit.MINUTES) ;
				LogManager.info(LOGGER.IOTSPI, "Thread di emissione statistiche del Framework IOTSPI avviato con delay "+iStatisticalPrintDelay+" min. e periodo "+iStatisticalPeriod) ;
			}
		} catch (Exception e) {
			// Any failure reading or parsing the network list aborts init, and iIsInitialized
			// stays false.
			LogManager.error(e) ;
			return false ;
		}
			
		iIsInitialized = vRet ;
		return vRet ;
	}
	

	/**
	 * Provvedo al distacco di tutte le reti e all'arresto dei thread del framework.
	 */
	public boolean stop() {
		boolean vRet = false ;
		// Networks are unplugged first. This also prints the closing statistics and disconnects
		// the session before the executors stop, so a consumer pulse may still run meanwhile.
		boolean vUnplugged = unplugAll() ;
		
		boolean vStoppedStatisticalPrinter = false ;
		try {
			vStoppedStatisticalPrinter = stopStatisticalPrinter() ;
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

		
		boolean vStoppedExecutor = false ;
		try {
			vStoppedExecutor = stopConsumerExecutor() ;
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		
		
		// The statistics printer's result does not affect the returned value.
		vRet = vUnplugged && vStoppedExecutor ;
		return vRet ;
	}


	public String fieldEventPerformed( SPIIoTEvent aEvent) {
		return fieldEventPerformed((SPIIoTEventInterface) aEvent) ;
	}

	
	@Override
	public String fieldEventPerformed( SPIIoTEventInterface aEvent) {
		// Preparo l'evento interpretando se la classe è SPIIoTEvent o SUB
		String vRet = null ;
		// SPIIoTEvent instances are wrapped in a new SPIIoTEventJSONable. Any other implementation
		// is cast directly, so it must already be an SPIIoTEventJSONable or a ClassCastException
		// is thrown.
		SPIIoTEventJSONable vEvt = (aEvent instanceof SPIIoTEvent ? new SPIIoTEventJSONable((SPIIoTEvent)aEvent) : (SPIIoTEventJSONable) aEvent) ;

		String vJSonEvent = null ;
		try {
			// If serialisation fails, vJSonEvent stays null. The event is still queued, and only
			// the log text shows null.
			vJSonEvent = vEvt.toJSON() ;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
				
		
		// Accodo l'evento alla coda dedicata.
		if (!FREEZE_MODE) {
			
			// Coda: è l'unica struttura a noi visibile ed esposta
			iEventQueue.add(vEvt) ;
			int vQueueSize = iEventQueue.size() ;

			// Statistica: conteggio degli eventi in arrivo
			iStatisticalUtility.setQueueSize(vQueueSize) ;
			iStatisticalUtility.addIncomingEvent() ;
			
			String vText = "Inserito evento in coda [" + vQueueSize + "]: " + vJSonEvent ;
			LogManager.info(LogManager.LOGGER.IOTSPI, vText) ;
		} else {
			LogManager.info(LogManager.LOGGER.IOTSPI, "FREEZE_MODE abilitato: l'evento non verrà immesso in coda. "+vJSonEvent) ;
		}
		
		// Always null. Callers get no result from queueing.
		return vRet ;
	}
	
	
	
	@Override
	public SPIIoTConnectorInterface getFieldConnector(String aId) {
		return getFieldConnectorList().get(aId) ;
	}

	
	
	@Override
	public SPIIoTConnectorInterface addFieldConnector(String aId, String aGeneratorClass) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		SPIIoTConnectorInterface vEventGenerator = null ; 
		// An existing connector with the same id is replaced in the map. The new instance gets
		// this framework as its event listener.
		if (StringUtility.isNotEmptyString(aGeneratorClass) && StringUtility.isNotEmptyString(aId)) {
			Class vGeneratorClass = Class.forName(aGeneratorClass) ;
			// Requires a public no-argument constructor. Reflection exceptions propagate to the
			// caller.
			vEventGenerator = (SPIIoTConnectorInterface) vGeneratorClass.newInstance() ;
			getFieldConnectorList().put(aId, vEventGenerator) ;
			vEventGenerator.addEventListener(this) ;
			return vEventGenerator ;
		} else {
			throw new RuntimeException("Errore: ID o classe non specificati.") ;
		}
	}
	
	
	
	public HashMap<String, SPIIoTConnectorInterface> getFieldConnectorList() {
		return iFieldConnectorList;
	}
	public void setFieldConnectorList(HashMap<String, SPIIoTConnectorInterface> aFieldConnectorList) {
		iFieldConnectorList = aFieldConnectorList;
	}
	
	public HashMap<String, Network> getNetworkMap() {
		return iNetworkMap;
	}
	
	
	
	// ********************************************************************************************************
	// ************** CODICE PER INOLTRARE L'ACCESSO ALLE FUNZIONI ALL'INTERNO DEL SERVER **********************
	// ********************************************************************************************************
	
	
	/**
	 * Inoltra l'evento dalla SEZIONE/SOTTOSEZIONE specificata
	 * @param aSourceTipo tipo della SEZ/SUB sorgente
	 * @param aSourcePar parametro della SEZ/SUB sorgente
	 * @param aSourceCod codice della SEZ/SUB sorgente
	 * @param aTimestamp timestamp dell'evento. Se null viene resituita la fun con riferimeto temporale nella chiave vuoto
	 * @param aQuality entità qualitativa dell'evento. Se null viene resituita la fun con qualità vuota
	 * @param aEventDataTable tabella contenente i dati dell'evento. Se null non viene impostato l'INPUT.
	 * @return la risposta del server oppure NULL se la funzione non ha una sintassi valida
	 */
	@Override
	public synchronized String forwardEventToDestination(String aSourceTipo, String aSourcePar, String aSourceCod, Long aTimestamp, Integer aQuality, HashMap<String, String> aEventDataTable) {
		String vRet = null ;
		String vTimestampString = (aTimestamp == null ? "" : aTimestamp.toString()) ;
		String vQualityString = (aQuality == null ? "" : aQuality.toString()) ;
		
		// The arguments fill the %s placeholders in order: 1(tipo;par;cod), 4(I3;1;timestamp),
		// 5(V3;LSE;server-side name property), 6(NP;;quality). A null timestamp or quality becomes
		// an empty string here, not the text "null".
		String vFun = Function.EVT_FWD.getConfiguratedFunction(aSourceTipo, aSourcePar, aSourceCod, vTimestampString, System.getProperty("Telbetix.smeui.uiserverside.name"), vQualityString) ;
		if (UIFunctionDecoder.isValidSyntaxFormat(vFun)) {
			UIFunInputStructure vStruct = UIFunInputStructure.getFunInputStructure(vFun) ;
			//Se la tabella è a null non ci curiamo minimamente della variabile di input.
			if (aEventDataTable != null) {
				Iterator<String> vKeys = aEventDataTable.keySet().iterator() ;
				String vInputToAs400 = "" ;
				while (vKeys.hasNext()) {
					String vKey = vKeys.next() ;
					String vValue = aEventDataTable.get(vKey) ;
					// Il valore va trattato per neutralizzare la presenza di linee di Query F() 1() 2()...
					vValue = escapeEventDataValue(vValue) ;
					
					// Pairs are joined with single spaces and no trailing space. For example,
					// {A="1", B="x(y)"} yields A(1) B(_$_STXT_$_x(y)_$_ETXT_$_). The order follows
					// HashMap iteration, not insertion.
					vInputToAs400 = vInputToAs400.concat(vKey+"("+vValue+")") ;
					if (vKeys.hasNext()) {
						vInputToAs400 = vInputToAs400.concat(" ") ;
					}
				}
				
				// The whole key list is wrapped once, giving MSG(A(1) B(...)).
				vInputToAs400 = "MSG("+vInputToAs400+")" ;
				LogManager.debug(LOGGER.IOTSPI, "Preparato INPUT("+vInputToAs400+") per SUB "+aSourceCod) ;
				vStruct.setInput(vInputToAs400) ;
			}
			LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: richiedo "+vStruct) ;
			
			long vPreFun = System.currentTimeMillis() ;
			vRet = UIXmlProvider.readXml(vStruct) ;
			long vPostFun = System.currentTimeMillis() ;
			
			// Registro il tempo impiegato dal server
			getStatisticalUtility().setEventProcessTime(vPostFun - vPreFun)  ;
			
			LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: "+(vPostFun - vPreFun)+" ms. per risposta a "+vStruct) ;
		}

		return vRet ;
	}

	
	// ********************************************************************************************************
	// ************** CODICE PER LA GESTIONE DELLA TABELLA DI PARSING DELLE RISPOSTE **********************
	// ********************************************************************************************************

	public HashMap<String, File> getResponseTable() {
		return iResponseTable;
	}
	
	public File getResponse(String aKey) {
		return getResponseTable().get(aKey) ;
	}
	
	public File addResponse(String aKey, File aResponseFile) {
		return getResponseTable().put(aKey, aResponseFile) ;
	}
	
	// ********************************************************************************************************
	// ************** CODICI PER UNPLUG DELLA STRUTTURA DI ELEMENTI **********************
	// ********************************************************************************************************
	
	/**
	 * Ferma il thread di acquisizione dati della Sez indicata.
	 * @param aSez
	 * @return true se il connettore è stato staccato o non esiste
	 */
	public boolean unplugSez(SezInterface aSez) {
		boolean vRet = false ;
		if (aSez != null) {
			// Connectors are looked up by the section id, so each section has at most one
			// connector.
			SPIIoTConnectorInterface vConnector = getFieldConnector(aSez.getId()) ;
			if (vConnector != null) {
				try {
					LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework.unplugSez: "+aSez.getId()) ;
					vRet = vConnector.unplug() ;
				} catch (Throwable vEx) {
					LogManager.error(LOGGER.IOTSPI, "SPIIoTFramework.unplugSez: errore: "+vEx.getMessage()) ;
				}
			} else {
				LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework.unplugSez: "+aSez.getId()+", connettore nullo") ;
				// A section with no connector counts as unplugged.
				vRet = true ;
			}
		}
		return vRet ;
	}

	/**
	 * Interrompe l'acquisizione dati della rete richiesta.
	 * @param aNet
	 * @return true se tutte le sezioni della rete sono state staccate
	 */
	public boolean unplugNetwork(Network aNet) {
		// Null returns false. A network with no structure returns true.
		boolean vRet = false ;
		if (aNet != null) {
			vRet = true ;
			HashMap<String, SezInterface> vStructure = getSezMap(aNet.getId()) ;
			if (vStructure != null) {
				Iterator<String> vKeysEnum = vStructure.keySet().iterator() ;
				while (vKeysEnum.hasNext()) {
					String vKey = vKeysEnum.next() ;
					SezInterface vSez = vStructure.get(vKey) ;
					boolean vUnplugStatus = unplugSez(vSez) ;
					// All sections are attempted even after one fails. The result is true only if
					// every one succeeded.
					vRet = vRet && vUnplugStatus ;
				}
			}
		}
		return vRet ;
	}

	/**
	 * Richiede l'unplug di tutta la struttura.
	 * @return true se tutti i thread sono stati interrotti correttamente.
	 */
	public boolean unplugAll() {
		boolean vRet = true ;
		HashMap<String, Network> vNetworkMap = getNetworkMap() ;
		Iterator<String> vKeysEnum = vNetworkMap.keySet().iterator() ;
		while (vKeysEnum.hasNext()) {
			String vKey = vKeysEnum.next() ;
			Network vNetwork = vNetworkMap.get(vKey) ;
			vNetwork.getName();
			vNetwork.getId();
			boolean vUnplugStatus = unplugNetwork(vNetwork) ;
			vRet = vRet && vUnplugStatus ;
		}
		
		LogManager.info(LOGGER.IOTSPI, "Stampo statistiche di chiusura si SPIIoTFramework") ;
		// Requires iStatisticalUtility, which init assigns before reading the network list.
		printGlobalStatistic() ;
		
		// Esco dalla sessione.
		if (iSession != null) {
			iSession.disconnect();
		}
		
		return vRet ;
	}
	

	public void printGlobalStatistic() {
		LinkedHashMap<Date, Long> vIncoming = iStatisticalUtility.getIncomingEventResume() ;
		LinkedHashMap<Date, Long> vConsumed = iStatisticalUtility.getConsumedEventResume() ;
		LinkedHashMap<Date, Long> vOutgoing = iStatisticalUtility.getOutgoingEventResume() ;
		LinkedHashMap<Date, Long> vError = iStatisticalUtility.getErrorEventResume() ;
		LinkedHashMap<Date, Long> vMaxQueueSize = iStatisticalUtility.getMaxQueueSizeResume() ;
		LinkedHashMap<Date, Long> vMaxAs400Time = iStatisticalUtility.getMaxEventProcessTimeResume() ;
		Long vIncomingTotals = iStatisticalUtility.getTotalIncomingEvents() ;
		Long vConsumedTotals = iStatisticalUtility.getTotalConsumedEvents() ;
		Long vOutgoingTotals = iStatisticalUtility.getTotalOutgoingEvents() ;
		Long vErrorTotals = iStatisticalUtility.getTotalErrorEvents() ;
		Long vGlobalMaxQueueSize = iStatisticalUtility.getGlobalMaxQueueSize() ;
		Long vGlobalMaxAs400Time = iStatisticalUtility.getMaxEventProcessTime() ;
		
		LogManager.info(LOGGER.IOTSPI, "/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*") ;
		LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: report totale eventi arrivati : "+ vIncoming) ;
		LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: totale eventi arrivati : "+ vIncomingTotals) ;
		LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: report totale eventi consumati: " + vConsumed) ;
		LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: totale eventi consumati: " + vConsumedTotals) ;
		LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: report totale eventi usciti   : "+ vOutgoing);
		LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: totale eventi usciti   : "+ vOutgoingTotals);
		LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: report totale eventi in errore: " + vError) ;
		LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: totale eventi errati   : "+ vErrorTotals);
		LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: report dimensioni massime coda eventi : " + vMaxQueueSize) ;
		LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: massimo valore riscontrato in coda eventi: " + vGlobalMaxQueueSize) ;
		LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: report massimo tempo di comunicazione con server : "+vMaxAs400Time) ;
		// Integer division: 1500 ms prints as 1.
		LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: massimo tempo di comunicazione con server: "+(vGlobalMaxAs400Time/1000));
		LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: eventi presenti nella coda alla chiusura : "+iEventQueue.size()) ;
		LogManager.info(LOGGER.IOTSPI, "/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*") ;
	}
	
	
	public HashMap<String, SezInterface> getSezMap(String aNetworkId) {
		HashMap<String, SezInterface> vRet = null ;
		
		HashMap<String, Network> vNetworkMap = getNetworkMap() ;
		
		Network vNet = vNetworkMap.get(aNetworkId) ;
		if (vNet != null) {
			vRet = vNet.getNetworkStructure() ;
		}
		return vRet ;
	}

	public HashMap<String, SubInterface> getSubMap(String aNetworkId, String aSezId) {
		HashMap<String, SubInterface> vRet = null ;
		HashMap<String, SezInterface> vSezTable = getSezMap(aNetworkId) ; 
		if (vSezTable != null) {
			SezInterface vSez = vSezTable.get(aSezId) ;
			if (vSez != null) {
				vRet = vSez.getSubTable() ;
			}
		}
		return vRet ;
	}

	public Network getNetwork(String aNetworkId) {
		Network vRet = null ;
		HashMap<String, Network> vNetworkTable = getNetworkMap() ; 
		if (vNetworkTable != null) {
			vRet = vNetworkTable.get(aNetworkId) ;
		}
		return vRet ;
	}

	public SezInterface getSez(String aNetworkId, String aSezId) {
		SezInterface vRet = null ;
		HashMap<String, SezInterface> vSezTable = getSezMap(aNetworkId) ; 
		if (vSezTable != null) {
			vRet = vSezTable.get(aSezId) ;
		}
		return vRet ;
	}

	public SubInterface getSub(String aNetworkId, String aSezId, String aSubId) {
		SubInterface vRet = null ;
		HashMap<String, SubInterface> vSubTable = getSubMap(aNetworkId, aSezId) ; 
		if (vSubTable != null) {
			vRet = vSubTable.get(aSubId) ;
		}
		return vRet ;
	}

	/**
	 * Indica se il framework è inizializzato o meno.
	 */
	public boolean isInitialized() {
		return iIsInitialized ;
	}
	
	protected boolean stopConsumerExecutor() throws InterruptedException {
		boolean vRet = false ;
		if (iConsumerExecutor != null) { 
			iConsumerExecutor.shutdownNow() ;
			// Waits up to 5 seconds after shutdownNow. On timeout the field stays set, the thread
			// object is interrupted, and false is returned, so a later call tries again.
			if (iConsumerExecutor.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
				iConsumerExecutor = null ;
				vRet = true ;
			} else {
				iConsumerThread.interrupt() ;
			}
		} else {
			vRet = true ;
		}
		return vRet ;
	}


	protected boolean stopStatisticalPrinter() throws InterruptedException {
		boolean vRet = false ;
		if (iStatisticalPrinterExecutor != null) { 
			iStatisticalPrinterExecutor.shutdownNow() ;
			// Same rule as the consumer: 5 seconds, and the field is cleared only on clean
			// termination.
			if (iStatisticalPrinterExecutor.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
				iStatisticalPrinterExecutor = null ;
				vRet = true ;
			} else {
				iStatisticalPrinterThread.interrupt() ;
			}
		} else {
			vRet = true ;
		}
		return vRet ;
	}
	
	/**
	 * Lists networks, sections and subs indented with tabs on CRLF lines. Null entries are
	 * skipped.
	 */
	protected String printOut() {
		String vRet = "IOTSPI ************** " ;
		
		
		HashMap<String, Network> vMap = getNetworkMap() ;
		Iterator<String> vKeyIter = vMap.keySet().iterator() ;
		while(vKeyIter.hasNext()) {
			String vNetKey = vKeyIter.next() ;
			Network vNet = vMap.get(vNetKey) ;
			if (vNet != null) {
				vRet = vRet + "\r\nNet " + vNet.getName() ;
				HashMap<String, SezInterface> vSezMap = vNet.getNetworkStructure() ;
				Iterator<String> vSezKeyIter = vSezMap.keySet().iterator() ;
				while (vSezKeyIter.hasNext()) {
					String vSezKey = vSezKeyIter.next() ;
					SezInterface vSez = vSezMap.get(vSezKey) ;
					if (vSez != null) {
						vRet = vRet + "\r\n\tSez " + vSez.getName() ;
						HashMap<String, SubInterface> vSubMap = vSez.getSubTable() ;
						Iterator<String> vSubKeyIter = vSubMap.keySet().iterator() ;
						while(vSubKeyIter.hasNext()) {
							String vSubKey = vSubKeyIter.next() ;
							SubInterface vSub = vSubMap.get(vSubKey) ;
							if (vSub != null) {
								vRet = vRet + "\r\n\t\tSub " + vSub.getName() ;
							}
						}
					}
				}
			}
		}
		
		return vRet ;
	}
	
	@Override
	public boolean isServerAlive() {
		// Liveness is checked on the default session, not on the dedicated one.
		return SessionManager.getInstance().getDefaultSession().checkSession() ;
	}

	public LoocupSession getSession() {
		LoocupSession vRet = null ;
		// The cached session is returned only while the session manager still considers it valid.
		// Otherwise a new one is created, and the result is null if creation fails and no previous
		// session existed.
		if (iSession != null && SessionManager.getInstance().isValidSession(iSession.getClientSessionID())) {
			vRet = iSession ;
		} else {
			LogManager.debug(LogManager.LOGGER.IOTSPI, "Sessione dedicata per il framework scaduta o nulla") ;
			try {
				iSession = initSession();
			} catch (LoocupConnectionException ex) {
				LogManager.error(LOGGER.IOTSPI, ex.getMessage()) ;
			}
			vRet = iSession ;	
		}
		
		return vRet ;
	}
	

	/**
	 * Il valore degli elementi interni di una variabile di riferimento per gli eventi va
	 * sostanzialmente preparato per poter esser utilizzato in funzioni PC/400.
	 * La situazione di maggior impatto è la presenza delle parentesi tonde 
	 * @param aValue valore sorgente
	 * @return stringa da usare come variabile interna negli eventi
	 */
	public String escapeEventDataValue(String aValue) {
		String vRet = aValue ;
		if (aValue != null) {
			if (aValue.indexOf("(") > -1 || aValue.indexOf(")") > -1) {
				// Only values containing a round bracket are wrapped in the start/end text
				// markers. Values without brackets, and null, pass through unchanged.
				vRet = "_$_STXT_$_".concat(aValue).concat("_$_ETXT_$_") ;
			}
		}
		return vRet ;
	}


	public long getEventRateMillisPeriod() {
		return iEventRateMillisPeriod;
	}

	public void setEventRateMillisPeriod(long aEventRateMillisPeriod) {
		iEventRateMillisPeriod = aEventRateMillisPeriod;
	}

	public String getEventErrorMode() {
		return iEventErrorMode;
	}

	public void setEventErrorMode(String aEventErrorMode) {
		iEventErrorMode = aEventErrorMode;
	}

	public void freezeFrameWork() {
		LogManager.info(LOGGER.IOTSPI, "Abilito la modalità FREEZE del framework") ;
		// Set before the dump, so no event can be appended while the file is being copied.
		FREEZE_MODE = true ;
		try {
			String vDumpPath = dumpQueue() ;
			LogManager.info(LOGGER.IOTSPI, "Dump coda effettuato: " + vDumpPath) ;
		} catch (IOException ex) {
			LogManager.info(LOGGER.IOTSPI, "Impossibile effettuare dump coda: " + ex.getMessage()) ;
		}
	}
	
	
	
	/**
	 * Esegue una copia della coda corrente su disco
	 */
	private String dumpQueue() throws IOException {
		String vRet = null ;
		// For example, X.queue is copied to X_<current millis>.queue in the same folder.
		File vDumpFile = new File(QUEUE_FILE.getParentFile(), 
				FileUtility.getFileNameNoExtension(QUEUE_FILE).concat("_").concat(System.currentTimeMillis()+".").concat(FileUtility.getFileExtension(QUEUE_FILE, false))) ;
		if (FileUtility.copy(QUEUE_FILE, vDumpFile)) {
			vRet = vDumpFile.getAbsolutePath() ;
		}
		// Null when the copy reports failure.
		return vRet ;
	}


	/**
	 * Forza la rilettura della coda di eventi da file.
	 */
	public boolean reloadEventQueue() {
		// Rereads the queue from its backing file, replacing what is held in memory.
		return iEventQueue.reloadFile() ;
	}
	
	public SPIIoTFrameworkStatisticalUtility getStatisticalUtility() {
		return iStatisticalUtility ;
	}
	
	/**
	 * E' un processo che emette regolarmente qualche riga di statistica del processo.
	 *
	 */
	public class SPIIoTStatisticalPrinter implements Runnable {

		
		@Override
		public void run() {
			
			LinkedHashMap<Date, Long[]> vMap = iStatisticalUtility.getTotalSituation() ;
			// The first key in LinkedHashMap insertion order, which is the first period recorded.
			Date vDate = vMap.keySet().iterator().hasNext() ? vMap.keySet().iterator().next() : null ;
			Long[] vValues = vMap.get(vDate) ;
			if (vValues == null) {
				// Slots in order: incoming, consumed, outgoing, errors, max queue size, max server
				// time in ms.
				vValues = new Long[]{0l, 0l, 0l, 0l, 0l, 0l} ;
			}
			
			String[] vRow = new String[] {
				vDate.toString(), 
				Long.toString(vValues[0]),
				Long.toString(vValues[1]),
				Long.toString(vValues[2]),
				Long.toString(vValues[3]),
				Long.toString(vValues[4]),
				Double.toString(new Long(vValues[5]).doubleValue() / (new Long(1000l)).doubleValue()).replace('.', ',')
			} ;
			
			LogManager.info(LOGGER.IOTSPI, "///////////////////////////////////////////////////////") ;
			LogManager.info(LOGGER.IOTSPI, vDate.toString()) ;
			LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: report eventi arrivati : " + vValues[0]) ;
			LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: report eventi consumati: " + vValues[1]) ;
			LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: report eventi usciti   : "+ vValues[2]) ;
			LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: report eventi in errore: " + vValues[3]) ;
			LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: report dimensione massima coda : " + vValues[4]) ;
			LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: dimensioni attuali coda: " + iEventQueue.size()) ;
			LogManager.info(LOGGER.IOTSPI, "SPIIoTFramework: tempo massimo AS400: " + Double.toString(new Long(vValues[5]).doubleValue() / (new Long(1000l)).doubleValue()).replace('.', ',')) ;
			LogManager.info(LOGGER.IOTSPI, "///////////////////////////////////////////////////////") ;
			
			// Ora controllo se ho superato il limite di storicizzazione
			iStatisticalUtility.manageHistory() ;
		}
		
	}


	public IOTSPIEndpointActivator getEndpointActivator() {
		return iEndpointActivator;
	}

	public String fieldNoticePerformed(SPIIoTNotice aNotice) {
		return null;
	}

}
