package Telbetix.smeui.uicommand;

import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.dom4j.Element;

/**
 * Bottone dell'interfaccia. Costruito da un elemento Oggetto (J1/KEY) esegue la sua funzione Exec
 * inviandola al listener, al click o alla pressione del suo tasto.
 */
public class UILoocupButton extends JButton {

	private static final long serialVersionUID = 1L;

	private Element iButtonElement = null;
	private GuiEventListener iListener = null;
	private Object iSource = null;

	public UILoocupButton() {
		super();
	}

	public UILoocupButton(String aText) {
		super(aText);
		// Only this constructor routes clicks to doAction; the element constructor runs Exec
		// instead.
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAction(e);
			}
		});
	}

	/** Azione del click; la ridefinisce chi crea il bottone (ad es. le finestre per OK e Annulla). */
	public void doAction(ActionEvent aEvent) {
	}

	/**
	 * Bottone per il tasto aStroke con testo e funzione dell'elemento; con aShowKeyInText il testo
	 * riporta anche il codice del tasto (ad es. "F06=Conferma").
	 */
	public UILoocupButton(KeyStroke aStroke, Element aButtonElement, Object aSource, GuiEventListener aListener, boolean aShowKeyInText) {
		super();
		iButtonElement = aButtonElement;
		iListener = aListener;
		iSource = aSource;
		// Testo defaults to Codice, and both default to "" without an element.
		String vCodice = aButtonElement == null ? "" : aButtonElement.attributeValue("Codice", "");
		String vTesto = aButtonElement == null ? "" : aButtonElement.attributeValue("Testo", vCodice);
		// The asterisks are removed only from the shown text. Example: Codice "F06*" with Testo
		// "Conferma" shows "F06=Conferma", while the name and the action key keep "F06*".
		setText(aShowKeyInText && vCodice.length() > 0 ? vCodice.replace("*", "") + "=" + vTesto : vTesto);
		setToolTipText(vTesto);
		setName(vCodice);
		ActionListener vAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				execButtonFunction();
			}
		};
		addActionListener(vAction);
		if (aStroke != null) {
			getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(aStroke, vCodice);
			getActionMap().put(vCodice, new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// A disabled button ignores its key.
					if (isEnabled())
						execButtonFunction();
				}
			});
		}
	}

	/** Invia al listener l'evento della funzione Exec del bottone. */
	protected void execButtonFunction() {
		if (iButtonElement == null || iListener == null)
			return;
		String vExec = iButtonElement.attributeValue("Exec");
		if (vExec == null || vExec.trim().length() == 0)
			return;
		// The decoder gets the given source, such as the owning window, or else this button.
		GenericGuiEvent vEvent = new FunctionToGuiEventDecoder(iSource != null ? iSource : this).getGuiEvent(vExec);
		if (vEvent != null)
			iListener.guiActionRequested(vEvent);
	}
}
