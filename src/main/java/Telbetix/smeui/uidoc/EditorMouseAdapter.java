package Telbetix.smeui.uidoc;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Doppio clic nel testo dell'editor dei documenti: la riga cliccata viene comunicata agli
 * ascoltatori della selezione di testo dell'editor.
 */
class EditorMouseAdapter extends MouseAdapter {

	private final UIDocEditor iEditor;

	EditorMouseAdapter(UIDocEditor aEditor) {
		iEditor = aEditor;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Single clicks and clicks on other components are ignored.
		if (e.getClickCount() != 2 || !(e.getSource() instanceof JTextComponent))
			return;
		JTextComponent vText = (JTextComponent) e.getSource();
		try {
			int vPos = vText.viewToModel2D(e.getPoint());
			// Bounds are those of the displayed row, so on a wrapped line only the visible segment
			// is passed on.
			int vStart = Utilities.getRowStart(vText, vPos);
			int vEnd = Utilities.getRowEnd(vText, vPos);
			iEditor.fireTextSelection(vText.getText(vStart, vEnd - vStart));
		} catch (BadLocationException exc) {
			// posizione fuori dal testo: nessuna riga
		}
	}
}
