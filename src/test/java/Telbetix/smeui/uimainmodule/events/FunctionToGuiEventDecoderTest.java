package Telbetix.smeui.uimainmodule.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uiprogramcall.UIProgramCall;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class FunctionToGuiEventDecoderTest {

	/**
	 * Any object can be the source; events keep that same instance.
	 */
	private final Object iSource = new Object();

	@Test
	public void gridFunctionBecomesGridEventWithItsObject() {
		// The component, EXB, gives the grid event; the code X comes from object 1.
		GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(iSource).getGuiEvent("F(EXB;JASER_01;CFG.LIS) 1(J1;GRA;X)");
		assertTrue(vEvt instanceof GridEvent);
		assertSame(iSource, vEvt.getSource());
		assertEquals("EXB", vEvt.getFunInputStructure().getProgramma());
		assertEquals("X", vEvt.getCodice());
		assertFalse(vEvt.isPopupRequested());
	}

	@Test
	public void componentChoosesTheEvent() {
		FunctionToGuiEventDecoder vDecoder = new FunctionToGuiEventDecoder(iSource);
		assertTrue(vDecoder.getGuiEvent("F(INT;JA_00_05;OPN) 1(J1;PATHFILE;a.txt)") instanceof InternalEvent);
		assertTrue(vDecoder.getGuiEvent("F(TRE;*MNU;) 1(;;)") instanceof TreeEvent);
		assertTrue(vDecoder.getGuiEvent("F(REP;LOSER_05;LIS.MVA)") instanceof ReportEvent);
		assertTrue(vDecoder.getGuiEvent("F(FBK;JA_00_05;NEW)") instanceof FeedbackEvent);
		// il flusso, come lo chiama il servizio xml (XMLServlet.GUI_COMP)
		assertTrue(vDecoder.getGuiEvent("F(FLU;LOSER_25;EXE) 1(MB;SCP_FLU;F01)") instanceof FlowEvent);
	}

	@Test
	public void newWindowGraphicModeRequestsPopup() {
		// Graphic mode G(NFI) asks for a new window, and it is not modal.
		GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(iSource).getGuiEvent("F(EXD;*SCO;)2(MB;SCP_SCH;MSG)G(NFI)");
		assertTrue(vEvt.isPopupRequested());
		assertFalse(vEvt.getModal());
	}

	@Test
	public void unknownComponentGivesErrorEvent() {
		// ZZZ is no known component, so the event is an error event.
		GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(iSource).getGuiEvent("F(ZZZ;SRV;MET)");
		assertTrue(vEvt instanceof ErrorEvent);
		assertEquals("ERROR_EVENT", vEvt.getEventType());
	}

	@Test
	public void emptyFunctionGivesNoEvent() {
		assertNull(new FunctionToGuiEventDecoder(iSource).getGuiEvent(""));
	}

	@Test
	public void moduleXmlGivesEventOfItsServiceWithStaticXml() {
		Document vDoc = DocumentHelper.createDocument();
		// Only the Funzione attribute of Service chooses the event; the document is kept as its
		// static XML.
		vDoc.addElement("UITelbetix").addElement("Service").addAttribute("Funzione", "F(TRE;JA_00_05;LIS) 1(J1;PATHDIR;C)");
		GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(iSource).getGuiEvent(vDoc);
		assertTrue(vEvt instanceof TreeEvent);
		assertTrue(vEvt.hasStaticXML());
		assertSame(vDoc, vEvt.getXMLAsDocument());
	}

	@Test
	public void moduleXmlWithoutServiceGivesNoEvent() {
		Document vDoc = DocumentHelper.createDocument();
		vDoc.addElement("UITelbetix");
		assertNull(new FunctionToGuiEventDecoder(iSource).getGuiEvent(vDoc));
	}

	@Test
	public void programCallAnswerGoesBackToTheListenerThatAskedIt() {
		final String[] vAnswer = new String[1];
		UIProgramCallListener vListener = new UIProgramCallListener() {
			public void returnedAnswerFromProgramCall(String aAnswer) {
				vAnswer[0] = aAnswer;
			}
		};
		// A(...) is a program call; the listener, as the source, gets the 5250 answer.
		GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(vListener).getGuiEvent("A(PGM;B\u00a3AM30;02)");
		assertTrue(vEvt instanceof ProgramCallEvent);
		ProgramCallEvent vCall = (ProgramCallEvent) vEvt;
		new UIProgramCall(null, vCall.getProgramCallRequester(), vCall).process5250Response("RISPOSTA");
		assertEquals("RISPOSTA", vAnswer[0]);
	}

	@Test
	public void listenerEventTakesTheTimeItIsMade() throws Exception {
		FunctionToGuiEventDecoder vDecoder = new FunctionToGuiEventDecoder(iSource);
		// The first event is made before vBefore, so only the second is timed.
		vDecoder.getGuiEvent("F(EVT;LOSER_11;PNG) LISTENER(LST1)");
		long vBefore = System.currentTimeMillis();
		Thread.sleep(20);
		EvtEvent vEvt = (EvtEvent) vDecoder.getGuiEvent("F(EVT;LOSER_11;PNG) LISTENER(LST1)");
		assertTrue(vEvt.getCreationTimeInMillis() >= vBefore);
		// The ID begins with the creation time, then "-", the LISTENER value, then "-".
		assertTrue(vEvt.getEvtId().startsWith(vEvt.getCreationTimeInMillis() + "-LST1-"));
	}
}
