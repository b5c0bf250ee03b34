/*
 * Opens a popup menu on right-clicks in a tree view. It finds the node under the pointer, reads
 * its "Exec", "i", "Testo" and "FontStyle" attributes plus UITreeUtility values, and builds a
 * UIPopupMenu around an Oggetto made from the node's type, parameter, code and description. The
 * menu is shown on the dialog at the click position. The other mouse callbacks do nothing.
 */
package Telbetix.smeui.uitree;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uipopupmenu.UIPopupMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.dom4j.Element;

class HTMouseAdapter extends MouseAdapter {

	UIHTView iView = null;

	AbstractModulePanel iPanel = null;

	MainGuiFrame iFrame = null;

	JDialog iDialogFrame = null;

	public HTMouseAdapter(UIHTView aView, AbstractModulePanel aPanel,
			JDialog aDialogFrame) {
		super();
		iView = aView;
		iPanel = aPanel;
		// The frame is read from the panel once at construction, so the panel must already be set
		// up with its father.
		iFrame = iPanel.getFather();
		iDialogFrame = aDialogFrame;
	}

	public void mouseClicked(MouseEvent e) {
		// Other buttons are ignored, so left-clicks fall through to any other listeners on the
		// view.
		if (SwingUtilities.isRightMouseButton(e)) {
			UIHTNode vNode = iView.getNodeUnderTheMouse(e);
			Element vElem = vNode.getElement();

			String vExec = vElem.attributeValue("Exec");
			String vIcona = vElem.attributeValue("i");
			String vTesto = vElem.attributeValue("Testo");
			String[] vArrayValori = UITreeUtility.getArrayValori(vElem, vNode
					.getFunInputContenuta());
			String vFontStyle = vElem.attributeValue("FontStyle");

			UIPopupMenu vPopup = new UIPopupMenu(iFrame, iFrame, iPanel,
					MainGuiFrame.getServerSessionID(), new Oggetto(vNode
							.getTipo(), vNode.getParametro(), vNode.getCodice(),
							vNode.getDescrizione()), vTesto, vIcona, vExec,
					vFontStyle, vArrayValori);
			vPopup.show(iDialogFrame, e.getX(), e.getY());
			LogManager.logSYSOUT("Click destro su " + vNode.getName());
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
