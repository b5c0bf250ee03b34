package Telbetix.smec_s.utility;

import javax.swing.JLabel;

/**
 * Etichetta che va a capo sui ritorni a capo del testo (reso come HTML).
 */
public class MultiLineLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	public MultiLineLabel() {
		super();
	}

	public MultiLineLabel(String aText) {
		super();
		setText(aText);
	}

	public void setText(String aText) {
		// Only text that has a newline and is not already HTML is converted. It is escaped first
		// so that '<' shows literally, then newlines become <br>.
		if (aText != null && aText.indexOf('\n') >= 0 && !aText.startsWith("<html>")) {
			aText = "<html>" + StringUtility.replace(StringUtility.escapeHTML(aText), "\n", "<br>") + "</html>";
		}
		super.setText(aText);
	}
}
