/*
 * Sends a fun request over message queues and reads back its XML. The request fields of
 * UIXMLQueueService come from either a UIFunInputStructure passed to the constructor or setters
 * called directly. requestXML writes on a send queue and reads from a receive queue, both named by
 * prefix plus session ID, holding the caller's synchronisation object across the pair. Queues are
 * used only when the server code is empty and the fun is not a Loocup internal service; otherwise
 * the cleaned empty string is returned. writeOnXMLQueue only sends, and records the input in a
 * shared static field.
 */
package Telbetix.smeui.uicommon.uixmlservice;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.UIXMLQueueService;
import Telbetix.smeui.uicommon.UIXmlQueueRead;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.internalservices.UIInternalServiceManager;

/**
 * Classe che gestisce il servizio di lettura dell'XML e la
 * scrittura di parametri in input.
 *
 */
public class UIWebXmlService extends UIXMLQueueService {
	
	/**
	 * Queue names are prefix plus session ID: session "123" gives send queue "ECTS123" and receive
	 * queue "ESTC123".
	 */
	public static final String SND_QUEUE_PREFIX = "ECTS";
	public static final String RCV_QUEUE_PREFIX = "ESTC";
	
	private UIFunInputStructure iFunInpStr 	= null;
	private String				iServerCode = null;
	
	/**
	 * Wait used by the three-argument requestXML and passed on to ciclicXmlReadFromQueue.
	 */
	private static final int READ_TIMEOUT = 30;
	
	/**
	 * Static, so it is shared by all instances and overwritten by each writeOnXMLQueue.
	 */
	public static String LAST_WRITTEN_XML = null;
	
	public UIWebXmlService(){
		super();
	}
	
	/**
	 * Copies every field of the fun input into the queue service fields. The server code is kept
	 * apart because it decides whether requestXML uses the queues at all.
	 */
	public UIWebXmlService(UIFunInputStructure aFunInpStr){
		super();
		iFunInpStr = aFunInpStr;
		setTipoMessaggio("JS");
		setMessaggio(aFunInpStr.getMessaggio());
		setProgramma(aFunInpStr.getProgramma());
		setFunzione(aFunInpStr.getFunzione());
		setMetodo(aFunInpStr.getMetodo());
		setTipo1(aFunInpStr.getTipoOggetto1());
		setParametro1(aFunInpStr.getParametroOggetto1());
		setCodice1(aFunInpStr.getCodiceOggetto1());
		setTipo2(aFunInpStr.getTipoOggetto2());
		setParametro2(aFunInpStr.getParametroOggetto2());
		setCodice2(aFunInpStr.getCodiceOggetto2());
		setTipo3(aFunInpStr.getTipoOggetto3());
		setParametro3(aFunInpStr.getParametroOggetto3());
		setCodice3(aFunInpStr.getCodiceOggetto3());
		setTipo4(aFunInpStr.getTipoOggetto4());
		setParametro4(aFunInpStr.getParametroOggetto4());
		setCodice4(aFunInpStr.getCodiceOggetto4());
		setTipo5(aFunInpStr.getTipoOggetto5());
		setParametro5(aFunInpStr.getParametroOggetto5());
		setCodice5(aFunInpStr.getCodiceOggetto5());
		setTipo6(aFunInpStr.getTipoOggetto6());
		setParametro6(aFunInpStr.getParametroOggetto6());
		setCodice6(aFunInpStr.getCodiceOggetto6());
		setParametro(aFunInpStr.getParametro());
		setInput(aFunInpStr.getInput());
		this.setModoGrafico(aFunInpStr.getModoGrafico());
		this.setSetupSetup(iFunInpStr.getSetupSetup());
		iServerCode = aFunInpStr.getServer();
	}
	
	public String requestXML(Object aSynchroObj, String aKey, String aSessionID){
		return requestXML(aSynchroObj, aKey, aSessionID, READ_TIMEOUT);
	}
	
	/**
	 * Invio richiesta XML
	 * 
	 * @param		aSynchroObj		Oggetto di sincronizzazione
	 * @param 		aKey			Chiave richiesta
	 * @param 		aSessionID		ID di sessione
	 * @param		aWait			Timeout di lettura
	 * 
	 * @return		XML di risposta alla richista
	 */
	public String requestXML(Object aSynchroObj, String aKey, String aSessionID, int aWait){
		
		// With no connection, nothing is sent; the method logs and returns null.
		if(AbstractNetServer.getInstance().isConnected()) {
			
			// The no-argument constructor leaves iFunInpStr null, so the structure is built here
			// from the setter-filled fields. It is built once, on the first call, and reused
			// afterwards, with iServerCode still null in that case.
			if (iFunInpStr == null) {
				iFunInpStr = new UIFunInputStructure();
				iFunInpStr.setServer(iServerCode);
				iFunInpStr.setMessaggio(getMessaggio());
				iFunInpStr.setProgramma(getProgramma());
				iFunInpStr.setFunzione(getFunzione());
				iFunInpStr.setMetodo(getMetodo());
				iFunInpStr.setTipoOggetto1(getTipo1());
				iFunInpStr.setParametroOggetto1(getParametro1());
				iFunInpStr.setCodiceOggetto1(getCodice1());
				iFunInpStr.setTipoOggetto2(getTipo2());
				iFunInpStr.setParametroOggetto2(getParametro2());
				iFunInpStr.setCodiceOggetto2(getCodice2());
				iFunInpStr.setTipoOggetto3(getTipo3());
				iFunInpStr.setParametroOggetto3(getParametro3());
				iFunInpStr.setCodiceOggetto3(getCodice3());
				iFunInpStr.setTipoOggetto4(getTipo4());
				iFunInpStr.setParametroOggetto4(getParametro4());
				iFunInpStr.setCodiceOggetto4(getCodice4());
				iFunInpStr.setTipoOggetto5(getTipo5());
				iFunInpStr.setParametroOggetto5(getParametro5());
				iFunInpStr.setCodiceOggetto5(getCodice5());
				iFunInpStr.setTipoOggetto6(getTipo6());
				iFunInpStr.setParametroOggetto6(getParametro6());
				iFunInpStr.setCodiceOggetto6(getCodice6());
				iFunInpStr.setParametro(getParametro());
				iFunInpStr.setInput(getInput());
				this.setModoGrafico(getModoGrafico());
				this.setSetupSetup(getSetupSetup());
			}
			
			
			String vXml = "";
			UIXmlQueueRead vXmlQueueRead = null;
			
			// Any other case skips the queues, and vXml stays "".
			if (StringUtility.isEmptyString(iServerCode) && !UIInternalServiceManager.isLoocupInternalService(iFunInpStr)) {
				String vSndQueueName = SND_QUEUE_PREFIX+aSessionID;
				String vRcvQueueName = RCV_QUEUE_PREFIX+aSessionID;
				
				// The write and its matching read happen inside one block on the caller's object.
				// Other requests synchronising on the same object cannot interleave between them.
				synchronized (aSynchroObj) {
					writeOnQueueWithBlocks(aKey, vSndQueueName, true);					
					vXmlQueueRead = ciclicXmlReadFromQueue(aKey, vRcvQueueName, aWait);
					// A null read result becomes a null vXml before cleaning.
					vXml = vXmlQueueRead != null ? vXmlQueueRead.getXml() : null;
				}
			}
			
			return XmlUtility.removeControlCharacters(vXml);
		}
		LogManager.logSYSOUT("Error in method requestXML in class UIXmlservice: there isn't a valid connection");
		return null;
	}
	
	/**
	 * Scrittura di un XML sulla coda dei messaggi.
	 * 
	 * @param		aKey			Chiave di scrittura della coda
	 * @param		aSessionID		ID di sessione
	 */
	public void writeOnXMLQueue(String aKey, String aSessionID){
		/*
		 * Scrivo sulla coda di messaggi.
		 */
		if(AbstractNetServer.getInstance().isConnected()){			
 			// Writes without waiting for an answer. Afterwards a null or empty input is stored as
 			// "".
 			writeOnQueueWithBlocks(aKey, SND_QUEUE_PREFIX+aSessionID);
			/*
			 * memorizzo l'xml di invio
			 */
			LAST_WRITTEN_XML = StringUtility.isEmptyString(getInput()) ? "" : getInput();
		}

	}
	
	public UIFunInputStructure getFunInpStructure(){
		return iFunInpStr;
	}
	
	/**
	 * Shows the fun input when one exists, otherwise the inherited text.
	 */
	@Override
	public String toString(){
		if(getFunInpStructure()!= null )
			return getFunInpStructure().toString();
		return super.toString();
	}

}
