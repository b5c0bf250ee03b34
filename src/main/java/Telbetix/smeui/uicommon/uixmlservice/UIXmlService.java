package Telbetix.smeui.uicommon.uixmlservice;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.UIXMLQueueService;
import Telbetix.smeui.uicommon.UIXmlQueueRead;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UICacheEngine;

/**
 * Servizio di lettura di un xml dal server tramite le code della sessione: la richiesta va sulla
 * coda ECTS+sessione e la risposta si legge dalla coda ESTC+sessione, con la chiave della
 * connessione. Le letture di alberi di menu' e strutture di form possono passare dalla cache.
 */
public class UIXmlService extends UIXMLQueueService {

	public static final String SND_QUEUE_PREFIX = "ECTS";
	public static final String RCV_QUEUE_PREFIX = "ESTC";

	/**
	 * Attesa della risposta, in secondi, quando il chiamante non la indica.
	 */
	private static final int READ_TIMEOUT = 120;

	/**
	 * Condiviso da tutte le istanze: l'ultimo input scritto con writeOnXMLQueue.
	 */
	public static String LAST_WRITTEN_XML = null;

	private UIFunInputStructure iFunInpStr = null;

	public UIXmlService() {
		super();
	}

	public UIXmlService(UIFunInputStructure aFunInpStr) {
		this(null, aFunInpStr);
	}

	/**
	 * @param aServerCode server a cui e' destinata la richiesta; se nullo vale quello della funzione
	 */
	public UIXmlService(String aServerCode, UIFunInputStructure aFunInpStr) {
		super();
		iFunInpStr = aFunInpStr;
		setTipoMessaggio("JS");
		setMessaggio(aFunInpStr.getMessaggio());
		setProgramma(aFunInpStr.getProgramma());
		setFunzione(aFunInpStr.getFunzione());
		setMetodo(aFunInpStr.getMetodo());
		// Copies the six object triples. setOggetto sends any number outside 1 to 5 to slot 6.
		for (int i = 1; i <= 6; i++) {
			setOggetto(i, aFunInpStr.getTipoOggetto(i), aFunInpStr.getParametroOggetto(i), aFunInpStr.getCodiceOggetto(i));
		}
		setParametro(aFunInpStr.getParametro());
		setInput(aFunInpStr.getInput());
		setModoGrafico(aFunInpStr.getModoGrafico());
		setSetupSetup(aFunInpStr.getSetupSetup());
	}

	private void setOggetto(int aNum, String aTipo, String aParametro, String aCodice) {
		switch (aNum) {
		case 1: setTipo1(aTipo); setParametro1(aParametro); setCodice1(aCodice); break;
		case 2: setTipo2(aTipo); setParametro2(aParametro); setCodice2(aCodice); break;
		case 3: setTipo3(aTipo); setParametro3(aParametro); setCodice3(aCodice); break;
		case 4: setTipo4(aTipo); setParametro4(aParametro); setCodice4(aCodice); break;
		case 5: setTipo5(aTipo); setParametro5(aParametro); setCodice5(aCodice); break;
		default: setTipo6(aTipo); setParametro6(aParametro); setCodice6(aCodice); break;
		}
	}

	public String requestXML(String aKey, String aSessionID) {
		return requestXML(aKey, aSessionID, false);
	}

	/**
	 * @param aNoCache true per non leggere dalla cache
	 */
	public String requestXML(String aKey, String aSessionID, boolean aNoCache) {
		return requestXML(aKey, aSessionID, aNoCache, -1L, -1, false, READ_TIMEOUT);
	}

	public String requestXML(String aKey, String aSessionID, boolean aNoCache, long aCacheLifeTime, int aCacheLevel, boolean aXmlCut) {
		return requestXML(aKey, aSessionID, aNoCache, aCacheLifeTime, aCacheLevel, aXmlCut, READ_TIMEOUT);
	}

	/**
	 * Invio della richiesta e lettura della risposta.
	 * 
	 * @param aKey           codice della connessione (chiave dei messaggi)
	 * @param aSessionID     ID di sessione del server (suffisso delle code)
	 * @param aNoCache       true per ignorare la cache
	 * @param aCacheLifeTime durata in cache (ms) della risposta; se negativa vale la politica della cache
	 * @param aCacheLevel    livello di cache della risposta
	 * @param aXmlCut        spezza l'input in blocchi senza tagliare i tag
	 * @param aTimeOut       attesa massima di ogni blocco di risposta, in secondi (-1 = senza limite)
	 * @return l'xml di risposta, null se non c'e' connessione o non arriva risposta
	 */
	public String requestXML(String aKey, String aSessionID, boolean aNoCache, long aCacheLifeTime, int aCacheLevel, boolean aXmlCut, int aTimeOut) {
		// Without a connection neither the cache nor the queues are used.
		if (!AbstractNetServer.getInstance().isConnected()) {
			LogManager.logSYSOUT("Error in method requestXML in class UIXmlService: there isn't a valid connection");
			return null;
		}
		String[] vRequestData = new String[] { getMessaggio(), getProgramma(), getFunzione(), getMetodo() };
		// Chiave di cache: [1] servizio, [2] componente, [3] metodo, come vuole la politica della cache
		String[] vCacheKey = new String[] { getMessaggio(), getFunzione(), getProgramma(), getMetodo(), getHeader(), getInput(), aSessionID };
		if (!aNoCache) {
			String vCached = UICacheEngine.getElement(vCacheKey, vRequestData);
			// A cache hit returns before the lock, with no queue traffic.
			if (vCached != null) {
				return vCached;
			}
		}

		String vXml = null;
		// One lock per session id. Write and read happen as one step, so two requests on the same
		// session cannot interleave.
		UIXmlServiceLock vLock = UIXmlServiceLockManager.getInstance().getLock(aSessionID);
		vLock.lock();
		try {
			// Set on every call because the flag lives on this instance and is used by the block
			// writer.
			setXmlCut(aXmlCut);
			writeOnQueueWithBlocks(aKey, SND_QUEUE_PREFIX + aSessionID, true);
			LAST_WRITTEN_XML = getInput();
			// The timeout applies to each block; -1 waits without limit.
			UIXmlQueueRead vRead = ciclicXmlReadFromQueue(aKey, RCV_QUEUE_PREFIX + aSessionID, aTimeOut);
			vXml = vRead != null ? vRead.getXml() : null;
		} finally {
			// Released in finally, so a failed read does not block later requests on the same
			// session.
			vLock.unlock();
		}
		if (vXml != null) {
			// Control characters are stripped before caching, so cached answers and fresh answers
			// are the same text.
			vXml = XmlUtility.removeControlCharacters(vXml);
		}

		if (vXml != null && !aNoCache) {
			// A negative lifetime leaves the choice to the cache policy; zero is passed on as
			// given.
			if (aCacheLifeTime >= 0) {
				UICacheEngine.addElement(vCacheKey, aCacheLifeTime, aCacheLevel, vXml, vRequestData);
			} else {
				UICacheEngine.addElement(vCacheKey, vXml, vRequestData);
			}
		}
		return vXml;
	}

	/**
	 * Scrittura della richiesta senza attesa di risposta.
	 */
	public void writeOnXMLQueue(String aKey, String aSessionID) {
		// Does nothing, without logging, when there is no connection.
		if (AbstractNetServer.getInstance().isConnected()) {
			writeOnQueueWithBlocks(aKey, SND_QUEUE_PREFIX + aSessionID);
			LAST_WRITTEN_XML = StringUtility.isEmptyString(getInput()) ? "" : getInput();
		}
	}

	public UIFunInputStructure getFunInpStructure() {
		return iFunInpStr;
	}
}
