/*
 * Connects to the server, fills a UIXmlService request (message type JS, function DSP, method LET,
 * object OJ *FILE), asks for its XML and times the call. A non-empty answer is written to a local
 * file, then the session is disconnected and the program exits.
 */
package Telbetix.smeui.uicommon.uixmlservice;

import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.TimeInterval;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.io.FileWriter;
import java.io.IOException;

public class Prova {

	public static void main(String[] args) {
		
		AbstractNetServer.getInstance().connect(MainGuiFrame.getClientSessionID(), "host.example", 
				"USER", "PASSWORD", "", "*LIBL", "JAJAC0", false, -1);
		
		LogManager.logSYSOUT("Instanzia oggetto");
		UIXmlService vGest = new UIXmlService();
		vGest.setTipoMessaggio("JS");
		vGest.setMessaggio("EXT");
		vGest.setFunzione("DSP");
		vGest.setMetodo("LET");
		vGest.setTipo1("OJ");
		vGest.setParametro1("*FILE");
		vGest.setCodice1("BRAR01GV");
		
		LogManager.logSYSOUT("Lettura ID di sessione");
		// requestXML needs both the client session ID and the server one, so the server ID is read
		// only after connect has run.
		String vServerSessionID = AbstractNetServer.getInstance().getServerSessionID(MainGuiFrame.getClientSessionID());
		
		String vXml;
		LogManager.logSYSOUT("Inizio lettura xml");
		TimeInterval vTime = new TimeInterval();
		vTime.start();
		vXml = vGest.requestXML(MainGuiFrame.getClientSessionID(), vServerSessionID);
		long vT = vTime.getElapsedTime();
		// The elapsed value is divided by 1000.0 as a floating-point division, so 2500 prints as
		// 2.5.
		LogManager.logSYSOUT("Letto!: impiegato "+(vT/1000.0)+" sec");

		try{
			// A null or empty answer skips the file write.
			if(!StringUtility.isEmptyString(vXml)){
				FileWriter vWri = new FileWriter("C:/Windows/desktop/result.xml");
				vWri.write(vXml);
				vWri.flush();
				vWri.close();
			}
		}
		catch(IOException e){}
		
		// The session is disconnected before manageSystemExit.
		SessionManager.getInstance().disconnect(MainGuiFrame.getClientSessionID());
		SessionManager.getInstance().manageSystemExit(0);

	}

}
