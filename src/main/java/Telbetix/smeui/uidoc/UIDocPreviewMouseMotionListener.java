package Telbetix.smeui.uidoc;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Anteprima dei documenti: cursore a mano sui collegamenti.
 */
public class UIDocPreviewMouseMotionListener extends MouseMotionAdapter {

	@Override
	public void mouseMoved(MouseEvent e) {
		if (!(e.getSource() instanceof JEditorPane))
			return;
		JEditorPane vPane = (JEditorPane) e.getSource();
		boolean vOnLink = false;
		// Documents that are not HTML always show the default cursor.
		if (vPane.getDocument() instanceof HTMLDocument) {
			int vPos = vPane.viewToModel2D(e.getPoint());
			// Anchor attributes are stored on the character element under HTML.Tag.A, so a
			// non-null value means the mouse is over a link.
			Element vElem = ((HTMLDocument) vPane.getDocument()).getCharacterElement(vPos);
			AttributeSet vAttr = vElem.getAttributes();
			vOnLink = vAttr.getAttribute(HTML.Tag.A) != null;
		}
		vPane.setCursor(Cursor.getPredefinedCursor(vOnLink ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
	}
}
