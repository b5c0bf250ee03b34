package Telbetix.smeui.uicommand;

import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.MenuSelectionManager;

import org.dom4j.Element;

/**
 * Voce del menu. Con voci figlie e' un sottomenu; costruita da un elemento Oggetto con Exec e'
 * una voce che, scelta, chiede l'esecuzione della funzione alla finestra principale. Il livello
 * di autorizzazione (due cifre, vedi UILoocupMenuBar.getAuthorizationFlag) ne decide
 * l'abilitazione.
 */
public class UILoocupMenuItem extends JMenu {

	private static final long serialVersionUID = 1L;

	private MainGuiFrame iMainGuiFrame;
	private Element iElement = null;
	private boolean iPopup = false;
	private String iAuthLevel = "";

	public UILoocupMenuItem(String aText, MainGuiFrame aMainGuiFrame) {
		super(aText);
		iMainGuiFrame = aMainGuiFrame;
		if (iMainGuiFrame != null)
			iMainGuiFrame.registerLoocupMenuItem(this);
	}

	/**
	 * Voce eseguibile: testo aText o, se nullo, il Testo dell'elemento; aPopup usa la maschera di
	 * autorizzazione dei menu popup invece di quella della barra.
	 */
	public UILoocupMenuItem(String aText, Element aElement, MainGuiFrame aMainGuiFrame, boolean aPopup, String aAuthLevel) {
		// An explicit text wins over the element's Testo. aElement must not be null, because its
		// Exec is read right after.
		this(aText != null ? aText : aElement.attributeValue("Testo", ""), aMainGuiFrame);
		iElement = aElement;
		iPopup = aPopup;
		iAuthLevel = aAuthLevel == null ? "" : aAuthLevel;
		setToolTipText(aElement.attributeValue("Exec"));
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (isEnabled()) {
					// Clears the whole selected menu path before running, so the open menus close
					// before the function starts.
					MenuSelectionManager.defaultManager().clearSelectedPath();
					execFunction();
				}
			}
		});
		// Enablement is fixed here from the current mask. A later mask change needs another
		// applyAuthorization call.
		applyAuthorization();
	}

	/** Una voce eseguibile non apre sottomenu. */
	public void setPopupMenuVisible(boolean aVisible) {
		// Items built from an element never open their popup. Plain submenus (no element) keep the
		// normal behaviour.
		super.setPopupMenuVisible(iElement == null && aVisible);
	}

	private void execFunction() {
		String vExec = iElement.attributeValue("Exec");
		// Falls back to the main frame when the item had no frame or its frame was unregistered.
		MainGuiFrame vFrame = iMainGuiFrame != null ? iMainGuiFrame : MainGuiFrame.getFramePrincipale();
		// With a blank Exec or no frame at all, nothing is run.
		if (vExec == null || vExec.trim().length() == 0 || vFrame == null)
			return;
		GenericGuiEvent vEvent = new FunctionToGuiEventDecoder(vFrame).getGuiEvent(vExec, null, iElement.attributeValue("Ico"), iElement.attributeValue("Testo"));
		if (vEvent != null)
			vFrame.guiActionRequested(vEvent);
	}

	public void applyAuthorization() {
		// Plain submenus have no element, and their enabled state is left as it is.
		if (iElement != null)
			setEnabled(UILoocupMenuBar.getAuthorizationFlag(iPopup ? MainGuiFrame.AUTH_MASK_POPUP : MainGuiFrame.AUTH_MASK_MNUBAR, iAuthLevel) != 0);
	}

	/** La finestra chiusa non riceve piu' le funzioni della voce. */
	public void unregisterMainGuiFrame() {
		iMainGuiFrame = null;
	}
}
