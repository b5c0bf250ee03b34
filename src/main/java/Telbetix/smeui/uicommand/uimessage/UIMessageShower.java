package Telbetix.smeui.uicommand.uimessage;

import Telbetix.smeui.uimainmodule.MainGuiFrame;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.dom4j.Element;

/**
 * Mostra i messaggi XML ("Messaggio", o il gruppo "Messaggi") nella finestra di messaggio e
 * restituisce la scelta fatta; offre anche le domande Si/No/Annulla.
 */
public class UIMessageShower {

	/** Messaggi costruiti con LoocupMessage (true) invece che da XML di controllo fisso. */
	private static boolean sNewMessageMode = true;

	private final MainGuiFrame iFrame;

	public UIMessageShower(MainGuiFrame aFrame) {
		iFrame = aFrame;
	}

	public static boolean isNewMessageMode() {
		return sNewMessageMode;
	}

	/** Mostra il messaggio e restituisce il risultato (ad es. *AVANTI, *ANNULLA o l'Exec scelto). */
	public String displaySingleMessage(Element aMessageEl) {
		return displaySingleMessage(aMessageEl, null);
	}

	/** Come displaySingleMessage(Element), con il titolo della finestra (null: quello del tipo). */
	public String displaySingleMessage(Element aMessageEl, String aTitle) {
		// A null message opens no dialog and returns null.
		if (aMessageEl == null)
			return null;
		// The dialog shows itself, modal, from its constructor.
		UIMessageDialogExtended vDialog = new UIMessageDialogExtended(iFrame, aMessageEl, iFrame, null, aTitle);
		// Read only after the modal dialog has closed.
		return vDialog.getResult();
	}

	/**
	 * Mostra in sequenza i messaggi del gruppo; si ferma al primo che non prosegue (*AVANTI) e ne
	 * restituisce il risultato, altrimenti quello dell'ultimo.
	 */
	public String displayGroupMessage(Element aMessagesEl) {
		String vResult = null;
		if (aMessagesEl == null)
			return null;
		// A lone Messaggio is shown directly instead of being searched for Messaggio children.
		if ("Messaggio".equals(aMessagesEl.getName()))
			return displaySingleMessage(aMessagesEl);
		for (Iterator<?> vIt = aMessagesEl.elementIterator("Messaggio"); vIt.hasNext();) {
			vResult = displaySingleMessage((Element) vIt.next());
			// A null result moves on to the next message, like *AVANTI; any other result stops. An
			// empty group returns null.
			if (vResult != null && !"*AVANTI".equals(vResult))
				break;
		}
		return vResult;
	}

	/** Mostra un messaggio di livello aLivello con testo breve e completo. */
	public static String displayMessage(Object aSource, String aMessageShort, String aMessageLong, String aTitolo, int aLivello,
			MainGuiFrame aFrame) {
		LoocupMessage vMsg = new LoocupMessage(aSource, aMessageShort, aMessageLong, aLivello,
				UIMessageObject.TYPE.INFORMATION.getTypeString());
		Element vEl = vMsg.getMessageAsXml();
		// An empty title is not written, so the dialog keeps the title of the type.
		if (aTitolo != null && aTitolo.length() > 0)
			vEl.addAttribute("Titolo", aTitolo);
		return new UIMessageShower(aFrame).displaySingleMessage(vEl);
	}

	public static void displayErrorMessage(Component aSource, String aMessage, MainGuiFrame aFrame) {
		// The dialog parent is the frame when given, otherwise the source component.
		JOptionPane.showMessageDialog(aFrame != null ? aFrame : aSource, aMessage, "Errore", JOptionPane.ERROR_MESSAGE);
	}

	/** Domanda Si/No: restituisce JOptionPane.YES_OPTION o NO_OPTION. */
	public static int displayYesNoMessage(Component aSource, String aMessage, MainGuiFrame aFrame) {
		// Closing the dialog without choosing returns JOptionPane.CLOSED_OPTION.
		return JOptionPane.showConfirmDialog(aFrame != null ? aFrame : aSource, aMessage, "", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
	}

	public static int displayYesNoCancelMessage(Component aSource, String aMessage, MainGuiFrame aFrame) {
		return displayYesNoCancelMessage(aSource, aMessage, aFrame, true);
	}

	/** Domanda Si/No, con Annulla se aWithCancel: restituisce l'opzione JOptionPane scelta. */
	public static int displayYesNoCancelMessage(Component aSource, String aMessage, MainGuiFrame aFrame, boolean aWithCancel) {
		// Without cancel, only Yes, No or CLOSED_OPTION can come back.
		return JOptionPane.showConfirmDialog(aFrame != null ? aFrame : aSource, aMessage, "",
				aWithCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	}
}
