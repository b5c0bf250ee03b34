/*
 * Runs one function call against a secondary 5250 session over a pair of message queues named
 * after the session ID, and passes the resulting screen buffers on to the caller. requestAction
 * and requestActionFromWeb both fill the master service from a function input structure, send the
 * command, then wait on the receive queue. The first writes the buffer to the client socket; the
 * second returns it as XML or as a pipe-delimited string. writeBufferAndRead sends each later
 * screen back on the send queue and gathers the next reply. When a reply carries *EOF or *ERR at
 * offset 41, the session is marked free, which also closes it through the session manager, and the
 * owner receives the answer text once.
 */
package Telbetix.smeui.uidisplay;

import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.LogLoocup;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.ui5250service.UI5250Service;
import Telbetix.smeui.uicommon.ui5250service.UIMasterService;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.UIFunctionCompletion;
import Telbetix.smeui.uimainmodule.UISocketClient;
import Telbetix.smeui.uimainmodule.events.UndoEvent;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiprogramcall.UIProgramCall;
import Telbetix.smeui.uisetup.UIGraphicSetupManager;

public class UI5250Session
{
	/**
	 * Offset in a buffer where the control word starts: *EOF or *ERR in replies, or CLEAR, WRITE
	 * or *LR in a screen passed to writeBufferAndRead. Buffers shorter than this make substring
	 * throw.
	 */
	public static final int	BUFFER_END_FLAG_POSITION		= 41;
	/**
	 * Offset of the answer text within the part after BUFFER_END_FLAG_POSITION, so the answer
	 * begins at absolute position 41 + 28 = 69. This is the same offset writeBufferAndRead uses to
	 * cut continuation records.
	 */
	public static final int	ANSWER_INDEX_IN_EOF_TEST_STRING	= 28;

	MainGuiFrame			iMainGuiFrame					= null;	// MAIN FRAME CHE GESTISCE LA PROCEDURA
	UI5250Service			i5250Service					= null;	// SERVIZIO 5250
	UIMasterService			iMasterService					= null;	// SERVIZIO MASTER
	String					i5250RcvQueueName				= null;	// nome coda di ricezione messaggi 5250
	String					i5250SndQueueName				= null;	// nome coda di scrittura messaggi 5250
	/**
	 * Identifies this secondary session; it is sent with each command and forms the suffix of both
	 * queue names.
	 */
	String					i5250SessionID					= null; 

	/**
	 * Starts true; each request sets it false before sending, and setFree(true) at the end marker
	 * also closes the session.
	 */
	boolean 				iFree							= true;
	/**
	 * Echoed in every message written to the client socket and in the web XML; until setStackCode
	 * is called it is null and is concatenated as the text null.
	 */
	String					iStackCode								;
	/**
	 * Receives the end-of-function answer through process5250Response; it is cleared right after,
	 * so a second end marker does not call it again.
	 */
	UIProgramCall           iOwner							= null;
	/**
	 * Becomes true only when the user answers 0 to the timeout dialog and a forced end buffer
	 * replaces the missing reply; each wait loop resets it first.
	 */
	private boolean         iCancelRequest					= false;
	/**
	 * Evaluated once when the instance is created, so later changes to the logging setting do not
	 * switch this session's debug traces on or off.
	 */
	boolean					DBG								= LogManager.isLogComEnabled();       // utilizzare per dei controlli di debug
	private String 			CN								= "UI5250Session";          // class name
	/**
	 * Method name passed to log calls from requestAction; writeBufferAndRead assigns its own name
	 * here and nothing sets it back, so later requestAction traces carry that name.
	 */
	private String 			M								= "requestAction";

	// Se true, al termine dell'elaborazione della funzione viene mostrata la visualizzazione sottostante.
	// E' di default a true.
	private boolean         iShowFatherOnUndo				= true;

	/**
	 * Method name for requestActionFromWeb log calls; unlike M it is constant.
	 */
	private static final String	MW							= "requestActionFromWeb";


	public UI5250Session(String a5250SessionID)
	{
		// Creates a session with no owner, so no process5250Response call happens at the end
		// marker unless setOwner is called later.
		this(a5250SessionID, null);
	}

	/**
	 * @param a5250SessionID
	 * @param aOwner
	 */
	public UI5250Session(String a5250SessionID, UIProgramCall aOwner)
	{
		setOwner(aOwner);
		LogLoocup.log(LogManager.LOGGER.QUE, 2, "1", CN, "costruttore", "", "Inizializza sessione secondaria " + a5250SessionID);
		i5250SessionID    = a5250SessionID;
		// Each session owns its own master and 5250 service objects, so values set on
		// iMasterService remain until the next request overwrites them.
		iMasterService    = new UIMasterService();
		i5250Service      = new UI5250Service(false);
		// Queue names join a prefix to the session ID: ISTC for replies read here, ICTS for
		// screens written back. For session ID 001 they are ISTC001 and ICTS001.
		i5250RcvQueueName = "ISTC" + i5250SessionID;
		i5250SndQueueName = "ICTS" + i5250SessionID;
	}
	
	public void setOwner(UIProgramCall aOwner)
	{
		iOwner = aOwner;
	}

	public void setStackCode(String aStackCode)
	{
		if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1", CN, "setStackCode", "", "Sessione " + i5250SessionID + ": set del Stack code -- >" + aStackCode);
		iStackCode = aStackCode;
	}
	
	public String getStackCode()
	{
		return iStackCode;
	}

	/**
	 * @param aMainGuiFrame the aMainGuiFrame to set
	 */
	public void setMainGuiFrame(MainGuiFrame aMainGuiFrame)
	{
		iMainGuiFrame = aMainGuiFrame;
	}

	public boolean isFree()
	{
		return iFree;
	}
	
	public boolean isCancelRequest()
	{
		// Tells whether the most recent wait ended because the user abandoned it rather than
		// because a reply arrived.
		return iCancelRequest;
	}

	
	public UI5250Service get5250Service()
	{
		return i5250Service;
	}
	
	
	public UIMasterService getMasterService()
	{
		return iMasterService;
	}
	

	/**
	 * requestActionFromWeb
	 * @param aFunInputStructure
	 * @param aResponseAsXML
	 * @return
	 */
	public String requestActionFromWeb(UIFunInputStructure aFunInputStructure, boolean aResponseAsXML)
	{
		LogLoocup.log(LogManager.LOGGER.QUE, 2, "1", CN, MW, "RichiestaFunzione:", String.valueOf(aFunInputStructure));

		// A null input skips everything and returns null, which differs from the empty string
		// returned when a reply ends with no owner answer.
		if (aFunInputStructure != null)
		{

			LogLoocup.log(LogManager.LOGGER.QUE, 2, "1.1", CN, MW, " Setto lo stato di occupato: fun", aFunInputStructure.toString());
			// Marks the session busy before the command is sent. Only the end-marker branch below
			// frees it again, so a normal screen reply leaves it busy for the following
			// writeBufferAndRead calls.
			setFree(false);

			iMasterService.setTipoMessaggio("JS");
			String vMessaggio = aFunInputStructure.getMessaggio();

			iMasterService.setMessaggio(vMessaggio);

			// FUN and MNU messages always go to the fixed EMU/ESE/AZI entry and ignore the
			// program, function and method in the input; other messages pass those three through.
			// getMessaggio must not return null here.
			if ((vMessaggio.equals("FUN")) || (vMessaggio.equals("MNU")))
			{
				iMasterService.setProgramma("EMU");
				iMasterService.setFunzione("ESE");
				iMasterService.setMetodo("AZI");
			}
			else
			{
				iMasterService.setProgramma(aFunInputStructure.getProgramma());
				iMasterService.setFunzione(aFunInputStructure.getFunzione());
				iMasterService.setMetodo(aFunInputStructure.getMetodo());
			}

			// Copies the input, the six type/parameter/code object triples, the free parameter and
			// the setup unchanged.
			iMasterService.setInput(aFunInputStructure.getInput());

			iMasterService.setTipo1(aFunInputStructure.getTipoOggetto1());
			iMasterService.setParametro1(aFunInputStructure.getParametroOggetto1());
			iMasterService.setCodice1(aFunInputStructure.getCodiceOggetto1());

			iMasterService.setTipo2(aFunInputStructure.getTipoOggetto2());
			iMasterService.setParametro2(aFunInputStructure.getParametroOggetto2());
			iMasterService.setCodice2(aFunInputStructure.getCodiceOggetto2());

			iMasterService.setTipo3(aFunInputStructure.getTipoOggetto3());
			iMasterService.setParametro3(aFunInputStructure.getParametroOggetto3());
			iMasterService.setCodice3(aFunInputStructure.getCodiceOggetto3());

			iMasterService.setTipo4(aFunInputStructure.getTipoOggetto4());
			iMasterService.setParametro4(aFunInputStructure.getParametroOggetto4());
			iMasterService.setCodice4(aFunInputStructure.getCodiceOggetto4());

			iMasterService.setTipo5(aFunInputStructure.getTipoOggetto5());
			iMasterService.setParametro5(aFunInputStructure.getParametroOggetto5());
			iMasterService.setCodice5(aFunInputStructure.getCodiceOggetto5());

			iMasterService.setTipo6(aFunInputStructure.getTipoOggetto6());
			iMasterService.setParametro6(aFunInputStructure.getParametroOggetto6());
			iMasterService.setCodice6(aFunInputStructure.getCodiceOggetto6());

			iMasterService.setParametro(aFunInputStructure.getParametro());

			iMasterService.setSetupSetup(aFunInputStructure.getSetupSetup());
			
			/**
			 * Se il setup non contiene già DV(
			 * prende il nome del DEVICE dalla sessione
			 * {@link LoocupSession#getDevice()}
			 * e lo aggiunge al setup come DV()
			 */
			if (StringUtility.isEmpty(iMasterService.getSetupSetup()) || iMasterService.getSetupSetup().indexOf("DV(") < 0)
			{
				// The device is added only for a non-default connection with a non-empty device.
				// An empty setup becomes DV(D01); a setup A becomes A DV(D01).
				LoocupSession ls = SessionManager.getInstance().getTransaction();
				if (ls!=null && !ls.isDefaultConnection() && StringUtility.isNotEmpty(ls.getDevice()))
					if (StringUtility.isEmpty(iMasterService.getSetupSetup()))
						iMasterService.setSetupSetup("DV(" + ls.getDevice() + ")");
					else
						iMasterService.setSetupSetup(iMasterService.getSetupSetup()+" DV(" + ls.getDevice() + ")");					 
			}

			if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, 2, "1.2", CN, MW, " iMasterService.requestCommand()", iMasterService.toString());

			// Sends the filled command for this client and 5250 session; the returned command text
			// is only logged.
			String vCommand = iMasterService.requestCommand(MainGuiFrame.getClientSessionID(), i5250SessionID, false);

			if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "W1.3", CN, MW, "", "attivazione della funzione 5250: command=" + vCommand);

			String vBuffer = null;
			int vCount = 0;
			int vMax = -1;
			// The *5250TIMEOUT variable gives the per-read wait passed to readFromQueue; a missing
			// or non-numeric value leaves -1, which means waiting without limit.
			String v5250Timeout = UIVariableManager.getVarValue("*5250TIMEOUT");
			if (v5250Timeout != null)
			{
				try
				{
					vMax = Integer.parseInt(v5250Timeout);
				}
				catch (Exception exc)
				{
					vMax = -1;     // eventuale variabile errata: continuo in modo bloccante 
				}
			}

			// In server mode the read is always unlimited, so no dialog can be shown there.
			if (MainApplication.SERVER) vMax = -1;
				
			iCancelRequest = false;
			// A reply ends the loop. With a timeout set and outside server mode, each empty read
			// shows a dialog with the total wait so far, e.g. timeout 30 after the third empty
			// read shows 90, and any answer other than 0 tries another read. With no timeout, an
			// empty read leaves the loop with a null buffer.
			while (vBuffer == null)
			{
				vBuffer = i5250Service.readFromQueue(MainGuiFrame.getClientSessionID(), i5250RcvQueueName, vMax);

				if (vBuffer == null && ! MainApplication.SERVER && vMax != -1)
				{
					vCount++;
					
					// MSG.0326 receives the elapsed seconds; without a translation the built-in
					// Italian text is used.
					String vMsg = LangManager.getMessage("MSG.0326", String.valueOf(vMax*vCount));
					if (vMsg == null)
						vMsg = "Attenzione: non ricevuta risposta da "+(vMax*vCount)+" secondi. Abbandonare?";
					
					if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, 3, "1.4.2", CN, MW, "", vMsg);
					
					int vRes = ExtendedOptionPane.showConfirmDialog(iMainGuiFrame, vMsg);
					if (vRes == 0)
					{
						// Answer 0 abandons the wait: a 45-character buffer built from *EOF
						// replaces the reply, iCancelRequest is set, and the loop ends because the
						// buffer is no longer null.
						vBuffer = StringUtility.toSizedString("*EOF", 45, false);
						if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, 3, "1.4.3", CN, MW, "", "Forzato buffer: "+vBuffer);
						iCancelRequest = true;
					}
					continue;
				}
				
				if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.4.1", CN, MW, "Letto buffer:", vBuffer);
				break;
			}
			
			// Stays empty when the read ended with no buffer, when building the screen response
			// throws, or when an end marker arrives with no owner.
			String vResponse = "";
			if (vBuffer != null)
			{
				if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5", CN, MW, "", "letto=" + vBuffer);
				// The reply must be at least 41 characters long, or substring throws; the part
				// from there on decides between a screen and the end of the function.
				String vEOFTestString = vBuffer.substring(BUFFER_END_FLAG_POSITION);

				// SE IL BUFFER NON CONTIENE *EOF O *ERR ...............................................................
				if (! vEOFTestString.startsWith("*EOF") && !vEOFTestString.startsWith("*ERR"))
				{
					try
					{
						if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.6", CN, MW, "Inviato a 5250:", StringUtility.stripTrailingBlanks(vBuffer));
						
						// XML responses escape the function text, stack code and trailing-trimmed
						// buffer; the session ID is inserted as is. The other form is
						// |BUFFER|stack|buffer, the same line requestAction writes to the socket.
						if (aResponseAsXML)
						{ 
							vResponse = "<UITelbeTix><Service Fun=\"" + StringUtility.escapeHTML(aFunInputStructure.toString()) + "\"/>" + 
													"<StackCode>"  + StringUtility.escapeHTML(String.valueOf(iStackCode)) + "</StackCode>" + 
                                                    "<SessionID>"  + i5250SessionID + "</SessionID>" +
													"<Buffer>" + StringUtility.escapeHTML(StringUtility.stripTrailingBlanks(vBuffer)) + "</Buffer></UITelbeTix>";
						}
						else
						{
							vResponse = "|BUFFER|" + iStackCode + "|" + StringUtility.stripTrailingBlanks(vBuffer);
						}
					}
					catch (Exception ex)
					{
						LogManager.error(LogManager.LOGGER.QUE, ex);
					}
				}

				else															// SE E' STATO SETTATO IL FILE DI FINE LIBERO LA RISORSA.............................
				{
					if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.1", CN, MW, "UNDO", "Richiesto");
					UndoEvent vUndoEvent = new UndoEvent(this);
					if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.2", CN, MW, "UNDO", "Creato Undo Event");
					if (! iShowFatherOnUndo)
					{
						if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.3", CN, MW, "UNDO", "");
						vUndoEvent.setShowFather(false);
						if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.4", CN, MW, "UNDO", "");
					}

					if (iOwner != null) 
					{
						if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.5", CN, MW, "UNDO", "");
						// The answer text starts 28 characters into the tail, i.e. at absolute
						// position 69. A tail exactly 28 long yields an empty answer, and a
						// shorter one passes the empty string explicitly.
						if (vEOFTestString.length() >= ANSWER_INDEX_IN_EOF_TEST_STRING)
						{
							if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.6", CN, MW, "UNDO", "");
							vResponse = iOwner.process5250Response(vEOFTestString.substring(ANSWER_INDEX_IN_EOF_TEST_STRING));    // l'olùpLib ha restituito la stringa di risposta in coda
							if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.7", CN, MW, "UNDO", "");
						}
						else
						{
							if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.8", CN, MW, "UNDO", "");
							vResponse = iOwner.process5250Response("");    // l'olùpLib ha restituito una stringa di risposta nulla
							if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.9", CN, MW, "UNDO", "");
						}
						iOwner = null;
					}

					if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.A", CN, MW, "UNDO", "");
					
					// Frees the session, which through setFree also closes it in the session
					// manager; the returned string is the owner's answer, or empty without an
					// owner.
					setFree(true);

					if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.B", CN, MW, "UNDO", "");
					
				}
			}

			return vResponse;
		}
		return null;
	}



	/**
	 * Al termine delle trasmissioni, formula la risposta
	 * sottoforma di stringa e la trasmette scrivendo direttamente sul socket.
	 * In caso di *EOF o *ERR libera la risorsa e notifica un UndoEvent.
	 */
	public void requestAction(UIFunInputStructure aFunInputStructure)
	{
		// The input must not be null, since its toString is logged before any check.
		LogLoocup.log(LogManager.LOGGER.QUE, 2, "1", CN, M, "RichiestaFunzione:", aFunInputStructure.toString());
		UIGraphicSetupManager vGraphSetup = new UIGraphicSetupManager(iMainGuiFrame);
		
		// A graphic setup first goes through doSlowF; a null result cancels the call, and that
		// null is then passed to the completion step.
		if (aFunInputStructure.hasSetupGrafico())
		{
			UIFunInputStructure vTmpFun = vGraphSetup.doSlowF(aFunInputStructure);
			if (vTmpFun == null)
			{
				aFunInputStructure = null;
			}
			else
			{
				aFunInputStructure = vTmpFun;
			}
		}
		// Completion runs on every input, including a null left by the graphic step; if it returns
		// null, nothing is sent and only the cancellation is logged.
		aFunInputStructure = new UIFunctionCompletion(iMainGuiFrame, iMainGuiFrame).complete(aFunInputStructure);

		if (aFunInputStructure != null)
		{

			LogLoocup.log(LogManager.LOGGER.QUE, 2, "1.1", CN, M, " Setto lo stato di occupato: fun", aFunInputStructure.toString());
			// Same fill-and-send sequence as requestActionFromWeb, except that no DV device entry
			// is added to the setup.
			setFree(false);

			iMasterService.setTipoMessaggio("JS");
			String vMessaggio = aFunInputStructure.getMessaggio();

			iMasterService.setMessaggio(vMessaggio);

			if ((vMessaggio.equals("FUN")) || (vMessaggio.equals("MNU")))
			{
				iMasterService.setProgramma("EMU");
				iMasterService.setFunzione("ESE");
				iMasterService.setMetodo("AZI");
			}
			else
			{
				iMasterService.setProgramma(aFunInputStructure.getProgramma());
				iMasterService.setFunzione(aFunInputStructure.getFunzione());
				iMasterService.setMetodo(aFunInputStructure.getMetodo());
			}

			iMasterService.setInput(aFunInputStructure.getInput());

			iMasterService.setTipo1(aFunInputStructure.getTipoOggetto1());
			iMasterService.setParametro1(aFunInputStructure.getParametroOggetto1());
			iMasterService.setCodice1(aFunInputStructure.getCodiceOggetto1());

			iMasterService.setTipo2(aFunInputStructure.getTipoOggetto2());
			iMasterService.setParametro2(aFunInputStructure.getParametroOggetto2());
			iMasterService.setCodice2(aFunInputStructure.getCodiceOggetto2());

			iMasterService.setTipo3(aFunInputStructure.getTipoOggetto3());
			iMasterService.setParametro3(aFunInputStructure.getParametroOggetto3());
			iMasterService.setCodice3(aFunInputStructure.getCodiceOggetto3());

			iMasterService.setTipo4(aFunInputStructure.getTipoOggetto4());
			iMasterService.setParametro4(aFunInputStructure.getParametroOggetto4());
			iMasterService.setCodice4(aFunInputStructure.getCodiceOggetto4());

			iMasterService.setTipo5(aFunInputStructure.getTipoOggetto5());
			iMasterService.setParametro5(aFunInputStructure.getParametroOggetto5());
			iMasterService.setCodice5(aFunInputStructure.getCodiceOggetto5());

			iMasterService.setTipo6(aFunInputStructure.getTipoOggetto6());
			iMasterService.setParametro6(aFunInputStructure.getParametroOggetto6());
			iMasterService.setCodice6(aFunInputStructure.getCodiceOggetto6());

			iMasterService.setParametro(aFunInputStructure.getParametro());

			iMasterService.setSetupSetup(aFunInputStructure.getSetupSetup());
			
			if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, 2, "1.2", CN, M, " iMasterService.requestCommand()", iMasterService.toString());

			String vCommand = iMasterService.requestCommand(MainGuiFrame.getClientSessionID(), i5250SessionID, false);

			if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.3", CN, M, "", "attivazione della funzione 5250: command=" + vCommand);

			String vBuffer = null;
			int vCount = 0;
			int vMax = -1;
			String v5250Timeout = UIVariableManager.getVarValue("*5250TIMEOUT");
			if (v5250Timeout != null)
			{
				try
				{
					vMax = Integer.parseInt(v5250Timeout);
				}
				catch (Exception exc)
				{
					vMax = -1;     // eventuale variabile errata: continuo in modo bloccante 
				}
			}

			if (MainApplication.SERVER) vMax = -1;
			
			// Same timed wait and abandon dialog as requestActionFromWeb.
			iCancelRequest = false;  // lo reset per indicare che NON ho inizalizzato alcuna richiesta di interruzione
			while (vBuffer == null)
			{
				vBuffer = i5250Service.readFromQueue(MainGuiFrame.getClientSessionID(), i5250RcvQueueName, vMax);

				if (vBuffer == null && ! MainApplication.SERVER && vMax != -1)
				{
					vCount++;
					
					String vMsg = LangManager.getMessage("MSG.0326", String.valueOf(vMax*vCount));
					if (vMsg == null)
						vMsg = "Attenzione: non ricevuta risposta da "+(vMax*vCount)+" secondi. Abbandonare?";
					
					if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, 3, "1.4.2", CN, M, "", vMsg);
					
					int vRes = ExtendedOptionPane.showConfirmDialog(iMainGuiFrame, vMsg);
					if (vRes == 0)
					{
						vBuffer = StringUtility.toSizedString("*EOF", 45, false);
						if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, 3, "1.4.3", CN, M, "", "Forzato buffer: "+vBuffer);
						iCancelRequest = true;
					}
					continue;
				}
				
				if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.4.1", CN, M, "Letto buffer:", vBuffer);
				break;
			}

			if (vBuffer != null)
			{
				if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5", CN, M, "", "letto=" + vBuffer);

				// Dalla posizione BUFFER_END_FLAG_POSITION si ricava il segnale di fine (*EOF / *ERR)
				String vEOFTestString = vBuffer.substring(BUFFER_END_FLAG_POSITION);

				// SE IL BUFFER NON CONTIENE *EOF O *ERR ...............................................................
				if (! vEOFTestString.startsWith("*EOF") && !vEOFTestString.startsWith("*ERR"))
				{
					try
					{
						if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.6", CN, M, "Inviato a 5250:", StringUtility.stripTrailingBlanks(vBuffer));
						// A screen reply is pushed to the client socket with trailing blanks
						// removed; write errors are only logged, and the session stays busy.
						UISocketClient.writeOnSocket(MainGuiFrame.SMEUICLT_PORT, "|BUFFER|" + iStackCode + "|" + StringUtility.stripTrailingBlanks(vBuffer));
					}
					catch (Exception ex)
					{
						LogManager.error(LogManager.LOGGER.QUE, ex);
					}
				}

				else															// SE E' STATO SETTATO IL FILE DI FINE LIBERO LA RISORSA.............................
				{
					if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.1", CN, M, "UNDO", "Richiesto");
					UndoEvent vUndoEvent = new UndoEvent(this);
					if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.2", CN, M, "UNDO", "Creato Undo Event");
					if (! iShowFatherOnUndo)
					{
						if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.3", CN, M, "UNDO", "");
						vUndoEvent.setShowFather(false);
						if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.4", CN, M, "UNDO", "");
					}

					String vResponse = "";
					// The owner's answer, if any, travels with the undo event; without an owner
					// the event carries an empty response.
					if (iOwner != null) 
					{
						if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.5", CN, M, "UNDO", "");
						if (vEOFTestString.length() >= ANSWER_INDEX_IN_EOF_TEST_STRING)
						{
							if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.6", CN, M, "UNDO", "");
							vResponse = iOwner.process5250Response(vEOFTestString.substring(ANSWER_INDEX_IN_EOF_TEST_STRING));    // l'olùpLib ha restituito la stringa di risposta in coda
							if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.7", CN, M, "UNDO", "");
						}
						else
						{
							if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.8", CN, M, "UNDO", "");
							vResponse = iOwner.process5250Response("");    // l'olùpLib ha restituito una stringa di risposta nulla
							if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.9", CN, M, "UNDO", "");
						}
						iOwner = null;
					}

					if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.A", CN, M, "UNDO", "");
					vUndoEvent.setResponse(vResponse);
					// The response is set and the session freed before the frame handles the
					// event, so handlers run with iFree already true. iMainGuiFrame must have been
					// set, since it is not checked here.
					setFree(true);
					iMainGuiFrame.guiActionRequested(vUndoEvent);
					if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5.B", CN, M, "UNDO", "");
					
				}
			}
		}
		else
		{
			if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "2.1", CN, M, "Funzione annullata in fase di completamento", "");
		}
	}


	/**
	 * Notifica l'undo al modulo 5250 esterno
	 */
	public void undoRequest()
	{
		try
		{
			// Tells the module on SMEUICLT_PORT to drop the function for this stack code, e.g.
			// |UNDO|42| for stack code 42. Any failure is logged and swallowed, and this session's
			// fields are left unchanged.
			String vReq = "|UNDO|" + iStackCode + "|";
			LogLoocup.log(LogManager.LOGGER.QUE, 2, "1", CN, "undoRequest", "", vReq); 
			
			// Si informa il modulo esterno che si annulla la funzione.
			UISocketClient.writeOnSocket(MainGuiFrame.SMEUICLT_PORT, vReq);
			if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.1", CN, "undoRequest", "", "Undo notificato al modulo 5250 esterno.");
			
		}
		catch (Exception exc)
		{
			LogManager.error(exc);
		}

	}



	/**
	 * writeBufferAndRead
	 * @param aBufferVideo
	 * @param aWriteOnSocket
	 * @return 
	 */
	public String writeBufferAndRead(String aBufferVideo, boolean aWriteOnSocket)
	{
		M = "writeBufferAndRead";

		// A null screen becomes empty, which then fails the length check below and returns null.
		if (aBufferVideo == null)
			aBufferVideo = "";

		String vOperationSubstring = "";
		try
		{
			// Screens shorter than 41 characters are rejected with null before anything is written
			// or read.
			vOperationSubstring = aBufferVideo.substring(BUFFER_END_FLAG_POSITION);
		}
		catch (IndexOutOfBoundsException exc)
		{
			LogLoocup.log(LogManager.LOGGER.QUE, 5, "1", CN, M, "", "Errore di formato nel buffer video");
			return null;
		}

		// Screens whose control word is CLEAR, WRITE or *LR are not sent on the send queue, but
		// the method still waits for the next reply.
		if (vOperationSubstring.startsWith("CLEAR") || vOperationSubstring.startsWith("WRITE") || vOperationSubstring.startsWith("*LR"))
		{
			LogLoocup.log(LogManager.LOGGER.QUE, "1.1", CN, M, "", "NON Scrivo il buffer video ricevuto su AS/400: "+vOperationSubstring);
		}
		else
		{
			if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.2", CN, M, "", "Scrivo il buffer video ricevuto su AS/400: " + StringUtility.rightTrim(aBufferVideo));
			// Other screens go to the ICTS queue with trailing blanks removed.
			i5250Service.writeOnQueue(MainGuiFrame.getClientSessionID(), i5250SndQueueName, StringUtility.rightTrim(aBufferVideo));
		}
		// Lettura sincrona della risposta; il segnale *EOF / *ERR indica la fine della funzione
		String vNewBuffer = null;
		int vCount = 0;
		int vMax = -1;
		String v5250Timeout = UIVariableManager.getVarValue("*5250TIMEOUT");
		if (v5250Timeout != null)
		{
			try
			{
				vMax = Integer.parseInt(v5250Timeout);
			}
			catch (Exception exc)
			{
				vMax = -1;     // eventuale variabile errata: continuo in modo bloccante 
			}
		}
		
		if (MainApplication.SERVER) vMax = -1;

		// Same timed wait and abandon dialog as the request methods.
		iCancelRequest = false;  // lo reset per indicare che NON ho inizalizzato alcuna richiesta di interruzione
		while (vNewBuffer == null)
		{
			vNewBuffer = i5250Service.readFromQueue(MainGuiFrame.getClientSessionID(), i5250RcvQueueName, vMax);

			if (vNewBuffer == null && ! MainApplication.SERVER && vMax != -1)
			{
				vCount++;
				
				String vMsg = LangManager.getMessage("MSG.0326", String.valueOf(vMax*vCount));
				if (vMsg == null)
					vMsg = "Attenzione: non ricevuta risposta da "+(vMax*vCount)+" secondi. Abbandonare?";
				
				if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, 3, "1.3.2", CN, M, "", vMsg);
				
				int vRes = ExtendedOptionPane.showConfirmDialog(iMainGuiFrame, vMsg);
				if (vRes == 0)
				{
					vNewBuffer = StringUtility.toSizedString("*EOF", 45, false);
					if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, 3, "1.3.3", CN, M, "", "Forzata uscita. Buffer: "+vNewBuffer);
					iCancelRequest = true;
				}
				continue;
			}

			if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.3.1", CN, M, "Lettura del nuovo buffer", vNewBuffer);
			break;
		}
		
		String vStringPart = null;
		// If a cancelled wait left no buffer, the reply is handled as *ERR with an empty buffer;
		// otherwise the tail from offset 41 is the control word.
		if (iCancelRequest && vNewBuffer == null)
		{
			vNewBuffer = ""; 
			vStringPart = "*ERR";
		}
		else
		{
			vStringPart = vNewBuffer.substring(BUFFER_END_FLAG_POSITION);
		}

		String vLetturaEnnesima = vNewBuffer;

		if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.4", CN, M, "Lettura del nuovo buffer", vNewBuffer);
		if (!vStringPart.startsWith("*EOF") && !vStringPart.startsWith("*ERR"))
		{
			// A screen reply may span several records. Blocking reads continue until a record
			// starting with FINE arrives, and each record longer than 69 characters adds its text
			// from position 69 on, e.g. a 100-character record adds 31. The test also applies to
			// the first reply, so one that already starts with FINE needs no extra read; the FINE
			// record's own tail is appended too.
			while (!vLetturaEnnesima.startsWith("FINE"))
			{
				if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.4.1", CN, M, "Lettura", "");

				vLetturaEnnesima = i5250Service.readFromQueue(MainGuiFrame.getClientSessionID(), i5250RcvQueueName, -1);

				if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.4.2", CN, M, "Lettura", vLetturaEnnesima);

				if (vLetturaEnnesima.length() > 69)
				{
					vNewBuffer = vNewBuffer.concat(vLetturaEnnesima.substring(69));
				}
			}
		}

		if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.5", CN, M, "Letto ", vNewBuffer);
		// Se il buffer deve essere scritto lo scrivo
		if (aWriteOnSocket)
			try
			{
				// The assembled buffer goes to the client socket only when asked, including one
				// that carries an end marker, and before the session is freed.
				if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.6", CN, M, "Scritto ", vNewBuffer);
				UISocketClient.writeOnSocket(MainGuiFrame.SMEUICLT_PORT, "|BUFFER|" + iStackCode + "|" + StringUtility.stripTrailingBlanks(vNewBuffer));
				if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.6.1", CN, M, "Scrittura conclusa ", "");
			}
			catch (Exception ex)
			{
				LogManager.error(LogManager.LOGGER.QUE, ex);
		}

		// At the end of the function the session is freed first, then the owner answer and undo
		// event are handled, and the frame is notified only if set. Returning null tells the
		// caller the function has ended; otherwise the caller gets the assembled screen.
		if (vStringPart.startsWith("*EOF") || vStringPart.startsWith("*ERR"))
		{
			if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.7", CN, M, "", "è settato il file di fine: Libera la risorsa");
			String vEOFTestString = vStringPart;

			setFree(true);

			UndoEvent vUndoEvent = new UndoEvent(this);
			if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.7.1", CN, M, "", "Undo Event");
			if (! iShowFatherOnUndo)
			{
				vUndoEvent.setShowFather(false);
			}
			if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.7.2", CN, M, "", "Undo Event");

			String vResponse = "";
			if (iOwner != null) 
			{
				if (DBG) LogLoocup.log(LogManager.LOGGER.QUE, "1.7.3", CN, M, "", "Undo Event");
				if (vEOFTestString.length() >= ANSWER_INDEX_IN_EOF_TEST_STRING)
				{
					vResponse = iOwner.process5250Response(vEOFTestString.substring(ANSWER_INDEX_IN_EOF_TEST_STRING));    // l'olùpLib ha restituito la stringa di risposta in coda
				}
				else
				{
					vResponse = iOwner.process5250Response("");    // l'olùpLib ha restituito una stringa di risposta nulla
				}
				iOwner = null;
			}
			
			vUndoEvent.setResponse(vResponse);
			
			if (iMainGuiFrame != null)
				iMainGuiFrame.guiActionRequested(vUndoEvent);
			vNewBuffer = null;
			
		}
		return vNewBuffer;
	}


	public boolean isShowFatherOnUndo()
	{
		return iShowFatherOnUndo;
	}

	public void setShowFatherOnUndo(boolean aNotifyUndo)
	{
		// When false, each later end-marker undo event gets setShowFather(false).
		iShowFatherOnUndo = aNotifyUndo;
	}
	
	public synchronized String get5250SessionID()
	{
		return i5250SessionID;
	}
	
	public void setFree(boolean aFree)
	{
		// A true value hands this instance to the 5250 session manager's closeSession each time it
		// is set, while false only marks the session busy.
		iFree = aFree;
		if (iFree)
			MainGuiFrame.get5250SessionManager().closeSession(this);
	}

}
