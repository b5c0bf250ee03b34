/*
 * Gives the shared base for access to an external server: each wrapper holds one server object,
 * and subclasses supply the real service call, initialize, destroy and ping. Two test helpers work
 * without a live connection: readExtServiceXmlTest answers from XML files saved on disk under the
 * user's folder, and pingTest describes the server's settings as XML.
 */
package Telbetix.smeui.uicommon.uiexternalservices;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 *  contiene le funzioni di Loocup per accedere ad un server esterno.
 *  getServer mi ritorna il server ed i relativi parametri 
 */
public abstract class UIAbstractExternalServerWrapper {
	
	/**
	 * Set once by the constructor and read through getServer, so the test helpers take their code,
	 * description, address and protocol from here.
	 */
	UIAbstractExternalServer iServer = null;
	
	public UIAbstractExternalServerWrapper(UIAbstractExternalServer aExtServer){
		super();
		iServer = aExtServer;
	}
		
	public UIAbstractExternalServer getServer() {
		return  iServer;
	}
	
	public abstract String readExtServiceXml(UIFunInputStructure aFunInput);
	
	/**
	 * Se esiste una struttura funzione cerco l'xml degli elementi nel file localmente
	 * @param aFunInput
	 * @return
	 */
	public String readExtServiceXmlTest(UIFunInputStructure aFunInput){
		// A null input skips every branch and returns null.
		String vResult = null;
		if(aFunInput != null){
			// A "PNG" method goes to the subclass ping instead of a file.
			if (aFunInput != null && 	"PNG".equals(aFunInput.getMetodo())) vResult= ping();
			else {
//			path del server intercettato nella sessione dell'utente
				String vFilePath= SystemUtils.USER_DIR + SystemUtils.FILE_SEPARATOR + "LOOCUP_XML"+SystemUtils.FILE_SEPARATOR+MainGuiFrame.getUser()+SystemUtils.FILE_SEPARATOR+"SRV"+SystemUtils.FILE_SEPARATOR+getServer().getCodice();
//			nome del file con programma funzione e metodo
				String vFileName= (aFunInput.getProgramma() != null? aFunInput.getProgramma():"")+"_"+(aFunInput.getFunzione() != null? aFunInput.getFunzione():"")+"_"+(aFunInput.getMetodo() != null ? aFunInput.getMetodo():"")+".xml";
				// For example, programma "P1", funzione null and metodo "GET" give "P1__GET.xml"
				// in USER_DIR/LOOCUP_XML/<user>/SRV/<server code>.
				vFilePath+=SystemUtils.FILE_SEPARATOR+vFileName;
				LogManager.logSYSOUT("UIAbstractExternalServerWrapper - TEST SERVER -  read file :"+vFilePath);
				String vErrorMessage="File not found: "+vFilePath;
				// If the read throws, its localized message replaces the "File not found" text; if
				// that message is null, no Messaggio element is added below.
				try {vResult = (FileUtility.readFileInVar(FileUtility.getFile(vFilePath)));} 
				catch (Exception exc) {vErrorMessage=exc.getLocalizedMessage();	}
				
				// A missing or unreadable file still yields valid XML: XML_EMPTY with the server
				// code and the function filled in, plus the error at level 90.
				if (vResult==null) {
					Document vDoc=UIXmlUtilities.buildDocumentFromXmlString(XML_EMPTY);
					Element vService=vDoc.getRootElement().element("Service");
					vService.addAttribute("Servizio", getServer().getCodice());
					vService.addAttribute("Funzione", aFunInput.toString());
					Element vMessaggi=vDoc.getRootElement().element("Messaggi");
					if (vErrorMessage !=null) vMessaggi.addElement("Messaggio").addAttribute("Testo", vErrorMessage).addAttribute("Livello", "90");
					
					try {
						vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
					} catch (IOException e1) {
						// If serializing the document fails, the bare template is returned without
						// the error message.
						vResult = XML_EMPTY;
					}
				}
			}
		}
		return vResult;
	}
	
	/**
	 * Template with Service and Messaggi elements, which the error path above looks up by name.
	 */
	private static String XML_EMPTY ="<?xml version='1.0' encoding='"+MainApplication.ENCODING+"'?>" +
			"<UiTelbetix Testo='Server java di test'><Service Titolo1='Server java di test' Titolo2='' Funzione='' Servizio=''/>" +
			"<Messaggi></Messaggi></UiTelbetix>";

	public String pingTest()	{
		UIAbstractExternalServer vServer = getServer();
		String vResult = null;
		// With no server, the answer is a single message at level 60.
		if (vServer == null) vResult = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>"
			+ "<UiTelbetix Testo=\"Servizi di un server esterno: Server non definito!\"><Messaggi><Messaggio Testo=\"Server non definito\" Livello=\"60\"/></Messaggi></UiTelbetix>";
		else vResult = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>"
			+ "<UiTelbetix Testo=\"Servizi di un server esterno: " + vServer.getDescrizione() + " " + vServer.getCodice() + "\">"
			+ "<Server Cod=\"" + vServer.getCodice() + "\" Des=\"" + vServer.getDescrizione() + "\" Address=\"" + vServer.getAddress()
			+ "\" Protocol=\"" + vServer.getProtocol() + "\"/>" + "</UiTelbetix>";
		return vResult;
	}
	
	/**
	 * Inizializza la risorsa del server
	 * Ritorna vero se l'operazione va a buon fine
	 * @return
	 */
	public abstract boolean initialize();
	
	public abstract void destroy();
	

	public abstract String ping();

}
