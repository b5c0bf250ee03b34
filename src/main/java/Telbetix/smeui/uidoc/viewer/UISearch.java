package Telbetix.smeui.uidoc.viewer;

import Telbetix.smec_s.utility.lang.LangManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;

/**
 * Ricerca di un testo nel documento visualizzato: ogni "Trova" seleziona l'occorrenza successiva,
 * ripartendo dall'inizio dopo l'ultima.
 */
public class UISearch extends JDialog {

	private static final long serialVersionUID = 1L;

	private final UIDocViewer iViewer;
	private final JTextField iText = new JTextField(25);
	private final JCheckBox iCase = new JCheckBox(LangManager.getMsgDef("NON.TRAD", "Maiuscole/minuscole"));
	private final JLabel iMessage = new JLabel(" ");
	/**
	 * Document offset where the next search starts. It moves past each match found.
	 */
	private int iPosition = 0;

	public UISearch(UIDocViewer aViewer, int aStartPosition) {
		super(aViewer.getMainFrame(), LangManager.getMessage("LAB.0059"), false);
		iViewer = aViewer;
		iPosition = aStartPosition;
		JButton vFind = new JButton(LangManager.getMessage("LAB.0059"));
		vFind.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findNext();
			}
		});
		JPanel vTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
		vTop.add(iText);
		vTop.add(vFind);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(vTop, BorderLayout.NORTH);
		getContentPane().add(iCase, BorderLayout.CENTER);
		getContentPane().add(iMessage, BorderLayout.SOUTH);
		// Enter in the text field runs the search.
		getRootPane().setDefaultButton(vFind);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Seleziona la prossima occorrenza del testo cercato.
	 * @return true se trovata
	 */
	boolean findNext() {
		JTextPane vPane = iViewer.getTextPane();
		String vSearch = iText.getText();
		// An empty search text does nothing and leaves the message unchanged.
		if (vPane == null || vSearch.length() == 0)
			return false;
		String vContent;
		try {
			vContent = vPane.getDocument().getText(0, vPane.getDocument().getLength());
		} catch (BadLocationException exc) {
			return false;
		}
		// When case does not matter, both texts are lowercased and compared that way.
		if (!iCase.isSelected()) {
			vContent = vContent.toLowerCase();
			vSearch = vSearch.toLowerCase();
		}
		int vFound = vContent.indexOf(vSearch, iPosition);
		// The search wraps to the start only when it did not already start at 0, so a failed
		// search from 0 is not run twice.
		if (vFound < 0 && iPosition > 0)
			vFound = vContent.indexOf(vSearch);
		if (vFound < 0) {
			iMessage.setText(LangManager.getMsgDef("MSG.0930", "Testo non trovato"));
			return false;
		}
		iMessage.setText(" ");
		vPane.requestFocus();
		vPane.select(vFound, vFound + vSearch.length());
		// The next search resumes after the end of this match, so overlapping matches are skipped.
		// Example: "aa" in "aaa" is found at 0, then the next search starts at 2 and wraps back to
		// 0.
		iPosition = vFound + vSearch.length();
		return true;
	}
}
