/*
 * Turns requested GUI actions into work on a background worker and records executed functions in a
 * chronology. A function string is decoded into a GenericGuiEvent, or a component, service and
 * method triple is first packed into such a string. The event then goes to the two-argument
 * guiActionRequested, which picks a client session ID and starts a SwingWorker that reopens that
 * session as the transaction around guiActionRequestedProc. Functions whose graphic mode is BCHN
 * run on a batch session, created and initialised on first use, while other functions run on the
 * current transaction. updateChronology skips technical and service events, stores the rest, and
 * has a tree module at the bottom of frame "0"'s module stack reload its chronology view.
 */
package Telbetix.smeui.uimainmodule;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogLoocup;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.SwingWorker;
import Telbetix.smec_s.utility.autoclosingwindow.AutoCloseInterface;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.session.LoocupConnectionException;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;
import Telbetix.smeui.uitree.UITreeModule;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Stack;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class MainGuiFrame extends JFrame implements GuiEventListener, UIProgramCallListener, GuiEventFinishedListener,
        WindowFocusListener, AutoCloseInterface {
       
    /**
     * Read from MainApplication.DEBUG when each frame is constructed, so a later change to the
     * application flag does not reach a frame that already exists.
     */
    public boolean DEBUG=MainApplication.DEBUG;

    /**
     * Any match in the test below returns without recording anything; each check on the function
     * structure is guarded by a null test, so an event without a structure is judged by its type
     * alone.
     */
    private void updateChronology(GenericGuiEvent aEvt) {

        UIFunInputStructure vFunInputStructure=aEvt.getFunInputStructure();

        String vEventType=aEvt.getEventType();


        // Eventi tecnici e funzioni di servizio non vengono registrati in cronologia
        if("EVT_EVENT".equalsIgnoreCase(vEventType)  ||
            "ERROR_EVENT".equalsIgnoreCase(vEventType) ||
            "XML_ERROR_EVENT".equalsIgnoreCase(vEventType) ||
            "UNDO_EVENT".equalsIgnoreCase(vEventType) ||
            "NULL_EVENT".equalsIgnoreCase(vEventType) ||
            "CLOSE_EVENT".equalsIgnoreCase(vEventType) ||
            "EXTERNAL_EVENT".equalsIgnoreCase(vEventType) ||
            (vFunInputStructure!=null &&
                "JA_00_20".equalsIgnoreCase(vFunInputStructure.getFunzione()) &&
             ("VAR.SET".equalsIgnoreCase(vFunInputStructure.getMetodo()) ||
              "VAR.GET".equalsIgnoreCase(vFunInputStructure.getMetodo()) ||
              "VAR.DEL".equalsIgnoreCase(vFunInputStructure.getMetodo())
             )
            ) ||
            (vFunInputStructure!=null &&
                "COL".equalsIgnoreCase(vFunInputStructure.getProgramma()) &&
             ("CHG".equalsIgnoreCase(vFunInputStructure.getFunzione())
             )
            ) ||
            (vFunInputStructure!=null && EncodingManager.filterForbiddenChars("B£AM3T").equalsIgnoreCase(vFunInputStructure.getProgramma())) ||
            (vFunInputStructure!=null &&
                ("CFSER_02").equalsIgnoreCase(vFunInputStructure.getFunzione()) &&
                ("RE").equalsIgnoreCase(vFunInputStructure.getTipoOggetto1()) &&
                ("T-").equalsIgnoreCase(vFunInputStructure.getParametroOggetto1())
            )
           ) return;
        // Without a function structure, both the stored text and the stored execution string fall
        // back to the current time in milliseconds, for example "1234567" for both.
        String vExec=""+GregorianCalendar.getInstance().getTimeInMillis();
        String vText=vExec;
        if(vFunInputStructure!=null) {
            vExec=vFunInputStructure.toString();
            vText=vFunInputStructure.getDescrizione();
            
        }
        updateChronology(vText,vExec);
        // Only the frame stored under key "0" is checked; firstElement of a Stack is its bottom,
        // earliest pushed entry, so the reload happens only when that entry is a UITreeModule.
        Hashtable<String,MainGuiFrame> vFrameVect = getOpenedFramesList();

        if(vFrameVect!=null) {
            MainGuiFrame vFrame=vFrameVect.get("0");
            if(vFrame!=null) {

                Stack<UIStackableObject> vModuleStack=vFrame.getOpenedModulesList();
                if(vModuleStack!=null && vModuleStack.size()>0 && vModuleStack.firstElement() instanceof AbstractModulePanel) {
                    AbstractModulePanel vPanel=(AbstractModulePanel)vModuleStack.firstElement();
                    if(vPanel!=null && vPanel instanceof UITreeModule)
                    {
                        ((UITreeModule)vPanel).reloadChronology();
                    }

                }
            }
        }

    }

    @Override
    public void notifyFunctionPreviewText(String aString) {
        // The preview text is always shown in status bar slot 1.
        setTextStatusBarLabel(aString, 1);
    }

    @Override
    public void guiActionRequested(GenericGuiEvent evt) {
        // The single-argument form always passes aNew as true.
        guiActionRequested(evt,true);
    }

    /**
     * Decodifica la stringa di funzione in un evento grafico e lo esegue.
     * Se esiste la cartella AAA chiede prima conferma; se la decodifica
     * fallisce mostra un messaggio di errore.
     * @param aString
     */
    public void guiActionRequested(String aString){
        // When an AAA folder exists under the application data path, a modal message naming the
        // function appears, and decoding waits until it is dismissed.
        File f = new File(FileUtility.getLoocupAPPDATASubpath("AAA"));
        if (f.exists()){
            JOptionPane.showMessageDialog(this, "Attendo conferma per esecuzione di "+aString+". Elimina cartella AAA per disabilitare richiesta conferma.");
        }
        FunctionToGuiEventDecoder vDecoder=new FunctionToGuiEventDecoder(this);
        GenericGuiEvent vEvt=vDecoder.getGuiEvent(aString);
        // A null result means the string could not be decoded; MSG.0015 receives the string, so
        // the error dialog shows which function failed.
        if(vEvt!=null)guiActionRequested(vEvt);
        else {
            ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"), LangManager.getMessage("MSG.0015", aString));
        }
    }

    public void guiActionRequestedFun(String aComponente,String aServizio,String aFunMetodo){
        // Null parts become empty, so ("A", null, "X") yields "F(A;;X)", which then goes through
        // the decoding path above.
        StringBuilder b=new StringBuilder("F(");
        b.append(aComponente==null?"":aComponente).append(";");
        b.append(aServizio==null?"":aServizio).append(";");
        b.append(aFunMetodo==null?"":aFunMetodo).append(")");

        guiActionRequested(b.toString());
    }

    /**
     * Esegue una guiAction in un thread separato. Per le funzioni in modo
     * grafico BCHN usa (creandola se manca) la sessione batch; altrimenti
     * usa la transazione corrente.
     */
    public void guiActionRequested(GenericGuiEvent evt,boolean aNew){

        GenericGuiEvent vFinEvt=evt;
        String vSessionID=null;
        // The session is chosen on the calling thread before the worker starts, so the worker uses
        // the session that is current at request time; with messages disabled, BCHN gets no
        // special handling.
        if(!MainApplication.isMessagesDisabled()) {
			if (evt != null && evt.getFunInputStructure() != null
					&& "BCHN".equals(evt.getFunInputStructure().getModoGrafico())) {
				// BCHN forces aNew to true, whatever the caller passed.
				aNew = true;
				LoocupSession ls = SessionManager.getInstance().getBatchSession();
				// When no batch session exists yet, one is created with the static system, user,
				// password and environment code.
				if (ls == null) {
					//Cerco di creare la connessione batch
					ls = SessionManager.getInstance().createBatchSession(MainGuiFrame.getSystem(), MainGuiFrame.getUser(),
							MainGuiFrame.getPassword(), MainGuiFrame.getCodiceAmbienteStatic());
					if (ls == null) {
						LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: impossibile creare connessione batch!");
					} else {
						// The new session is opened as the transaction while it connects and
						// initialises, and is closed again afterwards, whether or not the
						// connection succeeded.
						SessionManager.getInstance().openTransaction(ls.getClientSessionID());
						try {
							ls.connect(false);
							ls.setLoocupRemoteResourceSession(false);
							ls.initEnvironment(false);
							vSessionID = ls.getClientSessionID();
							LogManager.debug(LogManager.LOGGER.ALL, "Creata connessione batch. ID: " + vSessionID);
						} catch (LoocupConnectionException ex) {
							// When the connection fails, the partly set up session is disconnected
							// and any error from that is only logged; vSessionID stays null, so
							// the action runs without opening a transaction.
							try {
								ls.disconnect();
							} catch (Exception e) {
								LogManager.log(LogManager.LOGGER.ALL, LogManager.LEVEL.DEBUG, "IGNORED EXCEPTION", e, 100);
							}
							LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: impossibile creare connessione batch!");
						}
						SessionManager.getInstance().closeTransaction();
					}
				} else {
					// An existing batch session is reused through its ID.
					vSessionID = ls.getClientSessionID();
				}
			} else {
				// For modes other than BCHN, the current transaction's ID is used, or null when
				// there is none.
				LoocupSession ls = SessionManager.getInstance().getTransaction();
				if (ls != null)
					vSessionID = ls.getClientSessionID();
				else
					vSessionID = null;
			}
		} else {
			LoocupSession ls = SessionManager.getInstance().getTransaction();
			vSessionID=ls!=null?ls.getClientSessionID():null;
		}

        final String vFinCodConn=vSessionID!=null?vSessionID:null;
        final boolean vFinNew=aNew;
        SwingWorker worker=new SwingWorker(){

            @Override
            public Object construct() {
                // A null ID means no transaction is opened or closed around the call.
                if(vFinCodConn!=null) {
                    SessionManager.getInstance().openTransaction(vFinCodConn);
                } 
                long t0=System.currentTimeMillis();
                // When communication logging is on, a start entry and an end entry bracket the
                // call, and the end entry carries the elapsed milliseconds: t0 1000 and an end of
                // 1250 give TIME="250".
                if(LogManager.isLogComEnabled()) {
                    LogLoocup.log(LogManager.LOGGER.QUE, "1", "MainGuiFrame","EVT_INI", "guiActionReq.", vFinEvt!=null?vFinEvt.toString():"EVT NULLO");
                }
                guiActionRequestedProc(vFinEvt,vFinNew);
                if(LogManager.isLogComEnabled()) {
                    long dt=System.currentTimeMillis()-t0;
                    LogLoocup.log(LogManager.LOGGER.QUE, "2", "MainGuiFrame","EVT_END", "guiActionReq. TIME=\""+dt+"\"", vFinEvt!=null?vFinEvt.toString():"EVT NULLO");
                }
                if(vFinCodConn!=null) {
                    SessionManager.getInstance().closeTransaction();
                }
                return new Object();
            }
        };
        // guiActionRequested returns once the worker is started, without waiting for the action to
        // finish.
        worker.start();
    }


}
