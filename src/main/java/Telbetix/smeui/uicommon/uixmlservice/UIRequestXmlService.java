/*
 * Turns a fun input into its XML answer. The constructor decodes the fun into a GUI event. readXml
 * then takes one of two paths. A program-call event is dispatched through the main frame, and the
 * calling thread waits on iLock until returnedAnswerFromProgramCall stores the answer and wakes
 * it. Any other event is read directly through UIXmlProvider. In server mode on a non-default
 * connection, program calls are refused with an error-message document.
 */
package Telbetix.smeui.uicommon.uixmlservice;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.ProgramCallEvent;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.IOException;

import javax.swing.SwingUtilities;

import org.dom4j.Document;

public class UIRequestXmlService implements UIProgramCallListener {

	/**
	 * Decoded once in the constructor. If it is null, readXml does no work and returns the cleaned
	 * empty string.
	 */
	GenericGuiEvent 	iRFunctionCallEvent=null;
	String 				iReadedXml="";
	private MainGuiFrame  iMainGuiFrame;
	
	

	/*
	 * Gestione Lock
	 */
	private boolean	LOCKED 		= false;
	/**
	 * readXml waits on this monitor and returnedAnswerFromProgramCall notifies it. Together with
	 * LOCKED, it is the state the two methods share.
	 */
	private Object iLock = new Object();
	
	public UIRequestXmlService(MainGuiFrame aMainGuiFrame, UIFunInputStructure aFunInputStructure) {
		iMainGuiFrame = aMainGuiFrame;
		FunctionToGuiEventDecoder vDec = new FunctionToGuiEventDecoder(this);
		iRFunctionCallEvent = vDec.getGuiEvent(aFunInputStructure);
	}
	
	public String readXml() {
		Document d;
		
		// Reset first so an answer left from an earlier call is not returned again.
		iReadedXml = "";
		if (iRFunctionCallEvent != null) {
			if (iRFunctionCallEvent instanceof ProgramCallEvent) {
				
				if (MainApplication.SERVER && !SessionManager.getInstance().getTransaction().isDefaultConnection()){
					d = UIXmlUtilities.buildLoocupDocument(iRFunctionCallEvent.getFunInputStructure());
					UIXmlUtilities.addMessage(90, "Errore: l'esecuzione di A in RFunction non è possibile!", d);

					String vXml;
					try {
						vXml = UIXmlUtilities.writeToStringFromDocument(d);
					} catch (IOException e) {
						LogManager.error("Eccezione controllata", e);
						vXml = "";
					}
					iReadedXml = vXml;
				}
				else{
					((ProgramCallEvent)iRFunctionCallEvent).setProgramCallRequester(this);
					((ProgramCallEvent)iRFunctionCallEvent).setShowFatherOnUndo(false);
					
					// Set before the dispatch. If the answer arrives during guiActionRequested,
					// the callback clears the flag and the check below skips the wait.
					LOCKED 		= true;
					iMainGuiFrame.guiActionRequested(iRFunctionCallEvent);
					try {
						synchronized (iLock) {
							if(LOCKED){
								if (SwingUtilities.isEventDispatchThread()) {
									LogManager.error("WARNING: lock in an event dispatch thread into UIRequestXmlService.readXml()");
								}
								LogManager.logSYSOUT("********* Loccato in UIRequestXmlService ******** ");
								// Released by the notify in returnedAnswerFromProgramCall. On
								// interruption the wait ends and iReadedXml stays as it is, empty
								// unless an answer already arrived.
								iLock.wait();							
							}
						}
					} catch (InterruptedException e) {}

				}				
			} else {
				iReadedXml = UIXmlProvider.readXml(iMainGuiFrame, iRFunctionCallEvent.getFunInputStructure());						
			}
		}
		
		// Control characters are stripped on every path.
		return XmlUtility.removeControlCharacters(iReadedXml);
	}


	@Override
	public void returnedAnswerFromProgramCall(String aAnswer) {
		// The answer is stored before LOCKED is cleared and notify runs, so the woken readXml
		// finds it.
		iReadedXml = aAnswer;
		LOCKED = false;
		synchronized (iLock) {
			iLock.notify();
			LogManager.logSYSOUT("********* Sbloccato in UIRequestXmlService ******** ");
		}
		
	}
}
