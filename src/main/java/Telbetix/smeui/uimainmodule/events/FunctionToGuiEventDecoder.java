package Telbetix.smeui.uimainmodule.events;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Trasforma una funzione (stringa, struttura o xml con elemento Service) nell'evento d'interfaccia
 * che la esegue. Il tipo di evento dipende dal tipo di messaggio (W = scrittura, C = chiusura,
 * A/R = chiamata di programma, M = menu') e, per le funzioni, dal componente indicato come primo elemento di F(...).
 */
public class FunctionToGuiEventDecoder {

	private Object iSource;

	/**
	 * The source is stored as given and used for every event built here. A null source is replaced
	 * later by the base event.
	 */
	public FunctionToGuiEventDecoder(Object aSource) {
		iSource = aSource;
	}

	/**
	 * Evento dalla stringa di funzione, per esempio "F(EXB;JASER_01;CFG.LIS) 1(J1;GRA;#)".
	 */
	public GenericGuiEvent getGuiEvent(String aFunction) {
		// A null or empty function gives null, not an error event, so callers must check the
		// result.
		if (StringUtility.isEmptyString(aFunction)) {
			return null;
		}
		UIFunInputStructure vFunInput = new UIFunctionDecoder(aFunction).getFunInput();
		return getGuiEvent(vFunInput);
	}

	/**
	 * Evento dalla stringa di funzione con i valori di input e i dati dell'oggetto di partenza
	 * (valori 0 = tipo+parametro, 1 = codice).
	 */
	public GenericGuiEvent getGuiEvent(String aFunction, String[] aValori, String aIcona, String aTesto) {
		if (StringUtility.isEmptyString(aFunction)) {
			return null;
		}
		UIFunInputStructure vFunInput = new UIFunctionDecoder(aFunction, aValori).getFunInput();
		GenericGuiEvent vEvt = getGuiEvent(vFunInput);
		if (vEvt != null && vFunInput != null) {
			// This replaces the object data the constructor copied. A null text becomes empty,
			// which overwrites any description taken from the function.
			vEvt.setOggetto(vFunInput.getTipoOggetto1(), vFunInput.getParametroOggetto1(), vFunInput.getCodiceOggetto1(),
					aTesto == null ? "" : aTesto, aIcona == null ? "" : aIcona);
		}
		return vEvt;
	}

	/**
	 * Evento da un xml di modulo: la funzione e' nell'attributo Funzione dell'elemento Service, e
	 * l'xml stesso diventa l'xml statico dell'evento.
	 */
	public GenericGuiEvent getGuiEvent(Document aXmlDocument) {
		// A document without a Service element, or with an empty Funzione attribute, also gives
		// null.
		if (aXmlDocument == null || aXmlDocument.getRootElement() == null) {
			return null;
		}
		Element vService = aXmlDocument.getRootElement().element("Service");
		if (vService == null) {
			return null;
		}
		GenericGuiEvent vEvt = getGuiEvent(vService.attributeValue("Funzione"));
		if (vEvt != null) {
			// Set only after decoding, because every event built by buildEvent starts with no xml.
			vEvt.setStaticXML(aXmlDocument);
		}
		return vEvt;
	}

	/**
	 * Evento dalla struttura di funzione.
	 */
	public GenericGuiEvent getGuiEvent(UIFunInputStructure aFunInput) {
		if (aFunInput == null) {
			return null;
		}
		// Upper-cased so the mode matches case-insensitively. A missing mode counts as empty,
		// which gives an inline, non-modal event.
		String vModo = aFunInput.getModoGrafico() == null ? "" : aFunInput.getModoGrafico().toUpperCase();
		// Nuova finestra (NFI, NFIR, NFIT) e dialogo (DLG, DLGR) aprono un frame a parte
		boolean vPopup = vModo.startsWith(UIFunInputStructure.GRAPH_MODE_NFI) || vModo.startsWith(UIFunInputStructure.GRAPH_MODE_DLG);

		GenericGuiEvent vEvt = buildEvent(aFunInput, vPopup);
		if (vEvt != null) {
			// Only dialog modes are modal. A new window is a popup but not modal.
			vEvt.setModal(vModo.startsWith(UIFunInputStructure.GRAPH_MODE_DLG));
		}
		return vEvt;
	}

	private GenericGuiEvent buildEvent(UIFunInputStructure aFunInput, boolean aPopup) {
		// The message is upper-cased but not trimmed, while component and method are also trimmed.
		// So " WRI" falls through to the component checks.
		String vMessaggio = nvl(aFunInput.getMessaggio()).toUpperCase();
		String vComp = nvl(aFunInput.getProgramma()).trim().toUpperCase();
		String vMetodo = nvl(aFunInput.getMetodo()).trim().toUpperCase();

		// The message checks come first: WRI, CLO, AZI and MNU decide the event whatever component
		// the function names.
		if ("WRI".equals(vMessaggio)) {
			return new WriteEvent(iSource, aFunInput, aPopup, null);
		}
		if ("CLO".equals(vMessaggio)) {
			return new CloseEvent(iSource, aFunInput, aPopup, null);
		}
		// Un'azione A(...) chiama un programma 5250 e ne attende la risposta; un menu' M(...) lo apre
		if ("AZI".equals(vMessaggio)) {
			return new ProgramCallEvent(iSource, aFunInput, aPopup, null);
		}
		if ("MNU".equals(vMessaggio)) {
			return new TelbeTixActionEvent(iSource, aFunInput, aPopup, null);
		}

		// Components are exact codes after trimming and upper-casing. Order matters only for DOC,
		// where the EDIT test must come before plain DOC.
		if ("INT".equals(vComp) || "IMD".equals(vComp)) {
			return new InternalEvent(iSource, aFunInput, aPopup, null);
		} else if ("EXB".equals(vComp) || "EXC".equals(vComp) || "TAB".equals(vComp) || "QRY".equals(vComp)) {
			return new GridEvent(iSource, aFunInput, aPopup, null);
		} else if ("EXD".equals(vComp) || "G30".equals(vComp)) {
			return new G30Event(iSource, aFunInput, aPopup, null);
		} else if ("TRE".equals(vComp)) {
			return new TreeEvent(iSource, aFunInput, aPopup, null);
		} else if ("HTM".equals(vComp) || "TXT".equals(vComp)) {
			return new EditViewEvent(iSource, aFunInput, aPopup, null);
		} else if ("EDT".equals(vComp) || ("DOC".equals(vComp) && "EDIT".equals(vMetodo))) {
			return new EditEvent(iSource, aFunInput, aPopup, null);
		} else if ("DOC".equals(vComp)) {
			return new DocEvent(iSource, aFunInput, aPopup, null);
		} else if ("OPN".equals(vComp)) {
			return new DocOpenEvent(iSource, aFunInput, aPopup, null);
		} else if ("FRM".equals(vComp) || "PDF".equals(vComp)) {
			return new PdfFormEvent(iSource, aFunInput, aPopup, null);
		} else if ("REP".equals(vComp)) {
			return new ReportEvent(iSource, aFunInput, aPopup, null);
		} else if ("G53".equals(vComp)) {
			return new G53Event(iSource, aFunInput, aPopup, null);
		} else if ("FBK".equals(vComp)) {
			return new FeedbackEvent(iSource, aFunInput, aPopup, null);
		} else if ("SYS".equals(vComp)) {
			return new SystemEvent(iSource, aFunInput, aPopup, null);
		} else if ("EVT".equals(vComp)) {
			// Only this event also receives the listener held in the function structure.
			return new EvtEvent(aFunInput.getListener(), iSource, aFunInput, aPopup, null);
		} else if ("WFD".equals(vComp) || "WFL".equals(vComp)) {
			return new WorkflowEvent(iSource, aFunInput, aPopup, null);
		} else if ("GNT".equals(vComp) || "GND".equals(vComp)) {
			return new GanttEvent(iSource, aFunInput, aPopup, null);
		} else if ("WEB".equals(vComp) || "WEL".equals(vComp)) {
			return new InternalWebEvent(iSource, aFunInput, aPopup, null);
		} else if ("CUB".equals(vComp)) {
			return new CubeEvent(iSource, aFunInput, aPopup, null);
		} else if ("GRF".equals(vComp)) {
			return new GraphEvent(iSource, aFunInput, aPopup, null);
		} else if ("CHA".equals(vComp)) {
			return new ChartEvent(iSource, aFunInput, aPopup, null);
		} else if ("MAP".equals(vComp)) {
			return new MapEvent(iSource, aFunInput, aPopup, null);
		} else if ("SND".equals(vComp)) {
			return new SendEvent(iSource, aFunInput, aPopup, null);
		} else if ("COM".equals(vComp)) {
			return new CommEvent(iSource, aFunInput, aPopup, null);
		} else if ("SPC".equals(vComp)) {
			return new SPCEvent(iSource, aFunInput, aPopup, null);
		} else if ("DBM".equals(vComp)) {
			return new DBMigrationEvent(iSource, aFunInput, aPopup, null);
		} else if ("5250".equals(vComp)) {
			return new Telnet5250Event(iSource, aFunInput, aPopup, null);
		} else if ("PGM".equals(vComp)) {
			// This is the same event class as for message AZI.
			return new ProgramCallEvent(iSource, aFunInput, aPopup, null);
		} else if ("FLU".equals(vComp) || "FLW".equals(vComp) || "FLO".equals(vComp)) {
			return new FlowEvent(iSource, aFunInput, aPopup, null);
		} else if ("EXT".equals(vComp)) {
			// Always uses the tray port and always registers, so the request stays in the module
			// stack as an external one.
			return new ExternalEvent(iSource, aFunInput, aPopup, null, MainGuiFrame.SMETRAY_PORT, true);
		}
		// An unknown component still yields an event, never null: an ErrorEvent whose detail is
		// the function text.
		LogManager.logSYSOUT("Componente " + vComp + " non gestito: " + aFunInput.toString());
		ErrorEvent vErr = new ErrorEvent(iSource, "Componente " + vComp + " non gestito", aFunInput.toString());
		// con la funzione l'evento va comunque al server o client indicato (CLIENT), che la esegue (es. XML sul server di code)
		vErr.setFunInput(aFunInput);
		return vErr;
	}

	private static String nvl(String aValue) {
		return aValue == null ? "" : aValue;
	}
}
