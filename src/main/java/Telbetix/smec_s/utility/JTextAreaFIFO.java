package Telbetix.smec_s.utility;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/**
 * Area di testo che tiene al massimo un numero di righe: aggiungendo testo oltre il limite le
 * righe piu' vecchie vengono tolte.
 */
public class JTextAreaFIFO extends JTextArea {

	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_MAX_LINES = 1000;

	private int iMaxLines = DEFAULT_MAX_LINES;

	public JTextAreaFIFO() {
		super();
	}

	/**
	 * Lines are trimmed only here, so setText and insert are not limited.
	 */
	public void append(String aText) {
		super.append(aText);
		Element vRoot = getDocument().getDefaultRootElement();
		int vExcess = vRoot.getElementCount() - iMaxLines;
		if (vExcess > 0) {
			try {
				getDocument().remove(0, vRoot.getElement(vExcess - 1).getEndOffset());
			} catch (BadLocationException ex) {
				// il testo resta com'e'
			}
		}
	}
}
