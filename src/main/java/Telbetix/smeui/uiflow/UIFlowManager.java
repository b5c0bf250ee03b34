package Telbetix.smeui.uiflow;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Flusso: esegue in sequenza le funzioni descritte nel documento XML; ogni passo parte quando
 * il precedente e' terminato. I passi sono gli elementi con attributo "Funzione", in ordine di
 * documento, esclusi "Service" (la funzione stessa del flusso) e "Setup" (opzioni Batch e
 * StopOnError). Al termine dell'ultimo passo il flusso si chiude con undo().
 */
public class UIFlowManager extends AbstractModulePanel implements GuiEventFinishedListener, Runnable {

	private static final long serialVersionUID = 1L;

	protected ArrayList<String> iSteps = new ArrayList<String>();
	/**
	 * -1 means no step has started yet. execStep increments before reading, so the first step run
	 * is index 0. UIFlowService reads this value to show the current step.
	 */
	protected int iCurrentStep = -1;
	/**
	 * Guards execStep, so a step that finishes after stopFlow does not start the next one.
	 */
	private boolean iActive = false;
	private String iTitolo1 = null;
	private String iTitolo2 = null;
	private boolean iBatchFlow = false;
	private boolean iStopOnError = false;

	public UIFlowManager(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument) {
		this(aMainFrame, aFunInputStructure, aXmlDocument, false);
	}

	/**
	 * @param aStaticDocument true: il documento passato e' gia' quello del flusso e non va letto
	 */
	public UIFlowManager(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument, boolean aStaticDocument) {
		super(aMainFrame, aFunInputStructure, aXmlDocument);
		// A passed document always wins. The function is read from the provider only when there is
		// no document, the document is not static, and there is a function input.
		if (aXmlDocument != null) {
			iXMLDocument = aXmlDocument;
		} else if (!aStaticDocument && aFunInputStructure != null) {
			iXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(aMainFrame, aFunInputStructure));
		}
		if (iXMLDocument != null && iXMLDocument.getRootElement() != null) {
			Element vService = iXMLDocument.getRootElement().element("Service");
			if (vService != null) {
				iTitolo1 = vService.attributeValue("Titolo1");
				iTitolo2 = vService.attributeValue("Titolo2");
			}
			Element vSetup = iXMLDocument.getRootElement().element("Setup");
			if (vSetup != null) {
				// A missing attribute counts as "No".
				iBatchFlow = UIXmlUtilities.isPositiveAttribute(vSetup.attributeValue("Batch", "No"));
				iStopOnError = UIXmlUtilities.isPositiveAttribute(vSetup.attributeValue("StopOnError", "No"));
			}
		}
	}

	/**
	 * Passo eseguito quando il flusso e' avviato in un thread proprio.
	 */
	@Override
	public void run() {
		startFlow();
	}

	public void startFlow() {
		// Steps are rebuilt on every start, so a restart re-reads the current document from the
		// first step.
		iSteps.clear();
		if (iXMLDocument != null && iXMLDocument.getRootElement() != null) {
			collectSteps(iXMLDocument.getRootElement());
		}
		LogManager.log(getLogCode(), LogManager.T_INFO, "Avvio flusso con " + iSteps.size() + " passi");
		iCurrentStep = -1;
		iActive = true;
		// The flow is registered before the first step, so it shows in the active list while that
		// step runs.
		UIFlowService.addFlow(this);
		execStep();
	}

	@SuppressWarnings("unchecked")
	private void collectSteps(Element aElement) {
		// Depth-first in document order: an element's own Funzione comes before those of its
		// children. Service and Setup are skipped together with everything inside them. Example:
		// <A Funzione="f1"><B Funzione="f2"/></A><C Funzione="f3"/> gives f1, f2, f3.
		for (Element vChild : (List<Element>) aElement.elements()) {
			if ("Service".equals(vChild.getName()) || "Setup".equals(vChild.getName())) {
				continue;
			}
			String vFun = vChild.attributeValue("Funzione");
			if (vFun != null && vFun.trim().length() > 0) {
				iSteps.add(vFun);
			}
			collectSteps(vChild);
		}
	}

	/**
	 * Esegue il passo successivo; dopo l'ultimo chiude il flusso.
	 */
	public void execStep() {
		if (!iActive) {
			return;
		}
		iCurrentStep++;
		// Also reached on the first call when there are no steps. stopFlow runs before undo so the
		// flow is out of the registry when it closes.
		if (iCurrentStep >= iSteps.size()) {
			LogManager.log(getLogCode(), LogManager.T_INFO, "Flusso terminato");
			stopFlow();
			undo();
			return;
		}
		String vFun = iSteps.get(iCurrentStep);
		LogManager.log(getLogCode(), LogManager.T_INFO, "Passo " + (iCurrentStep + 1) + "/" + iSteps.size() + ": " + vFun);
		// Senza frame (esecuzione lato server) gli eventi passano dal frame principale.
		MainGuiFrame vFrame = iMainFrame != null ? iMainFrame : MainGuiFrame.getFramePrincipale();
		// Stops without undo(), so the flow stays open.
		if (vFrame == null) {
			LogManager.log(getLogCode(), LogManager.T_INFO, "Nessun frame per eseguire il passo: flusso fermato");
			stopFlow();
			return;
		}
		GenericGuiEvent vEvent = new FunctionToGuiEventDecoder(vFrame).getGuiEvent(vFun);
		// The listener is attached before dispatch so that the step's end triggers the next step.
		vEvent.addGuiEventFinishedListener(this);
		vEvent.setFlow(this);
		try {
			guiActionRequested(vFrame, vEvent);
		} catch (Exception ex) {
			LogManager.error(ex);
			stopFlow();
		}
	}

	/**
	 * Invia al frame l'evento di un passo.
	 */
	protected void guiActionRequested(MainGuiFrame aMainFrame, GenericGuiEvent aEvt) throws Exception {
		aMainFrame.guiActionRequested(aEvt);
	}

	/**
	 * Al termine di un passo parte il successivo; in un flusso che si ferma sugli errori un passo
	 * annullato ("*ANNULLA") ferma il flusso.
	 */
	@Override
	public void onFinishedGuiEvent(GenericGuiEvent aFinishedEvent, String aResponse) {
		// Only "*ANNULLA" stops the flow, and only with StopOnError. Any other response moves on
		// to the next step.
		if (iStopOnError && "*ANNULLA".equals(aResponse)) {
			LogManager.log(getLogCode(), LogManager.T_INFO, "Flusso fermato al passo " + (iCurrentStep + 1));
			stopFlow();
			return;
		}
		execStep();
	}

	/**
	 * @return true (attributo Batch del Setup): i messaggi del flusso non vengono mostrati e
	 *         prendono la scelta di default
	 */
	public boolean isBatchFlow() {
		return iBatchFlow;
	}

	/**
	 * @return true (attributo StopOnError del Setup): un messaggio di errore annulla il passo e
	 *         ferma il flusso
	 */
	public boolean isStopOnError() {
		return iStopOnError;
	}

	/**
	 * Ferma il flusso: i passi non ancora avviati non vengono eseguiti.
	 */
	public void stopFlow() {
		iActive = false;
		UIFlowService.removeFlow(this);
	}

	public boolean isActive() {
		return iActive;
	}

	public String getLogCode() {
		return "FLW";
	}

	public String getTitolo1() {
		return iTitolo1 != null ? iTitolo1 : "";
	}

	public String getTitolo2() {
		return iTitolo2 != null ? iTitolo2 : "";
	}

	/** Il flusso sta nello stack del suo frame sotto i passi: il frame resta aperto fino all'undo() finale. */
	public boolean isMenuModule() {
		return true;
	}

	public String getModuleCode() {
		return "FLOW_MODULE";
	}
}
