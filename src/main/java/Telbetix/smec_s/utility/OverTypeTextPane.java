package Telbetix.smec_s.utility;

import java.awt.event.KeyEvent;

import javax.swing.JTextPane;

/**
 * Area di testo formattato con modalita' di sovrascrittura attivata e disattivata dal tasto Ins.
 */
public class OverTypeTextPane extends JTextPane {

	private static final long serialVersionUID = 1L;

	private boolean iOverType = false;

	protected void processKeyEvent(KeyEvent e) {
		// Only KEY_PRESSED toggles the mode, so the matching key release does not switch it back.
		if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_INSERT) {
			iOverType = !iOverType;
		}
		super.processKeyEvent(e);
	}

	/** In sovrascrittura il carattere digitato sostituisce quello che segue il cursore */
	public void replaceSelection(String aContent) {
		if (iOverType && aContent != null && aContent.length() > 0 && getSelectionStart() == getSelectionEnd()
				&& getCaretPosition() < getDocument().getLength()) {
			String vNext = "";
			try {
				vNext = getDocument().getText(getCaretPosition(), 1);
			} catch (javax.swing.text.BadLocationException ex) {
				vNext = "\n";
			}
			// A newline is never overwritten, so typing at a line end inserts instead of joining
			// lines. A position that cannot be read is treated the same way.
			if (!"\n".equals(vNext)) {
				select(getCaretPosition(), getCaretPosition() + 1);
			}
		}
		super.replaceSelection(aContent);
	}
}
