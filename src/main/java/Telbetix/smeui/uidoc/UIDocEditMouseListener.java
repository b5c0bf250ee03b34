package Telbetix.smeui.uidoc;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Menu contestuale del testo del pannello dei documenti: copia, taglia, incolla.
 */
public class UIDocEditMouseListener extends MouseAdapter {

	private final UIDocPanel iDocPanel;

	public UIDocEditMouseListener(UIDocPanel aDocPanel) {
		iDocPanel = aDocPanel;
	}

	/**
	 * The popup trigger comes on press on some platforms and on release on others, so both events
	 * are checked.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	/**
	 * A new menu is built on every trigger, and its actions always act on the panel.
	 */
	private void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		JPopupMenu vMenu = new JPopupMenu();
		JMenuItem vCopy = new JMenuItem("Copia");
		vCopy.addActionListener(ev -> iDocPanel.copy());
		JMenuItem vCut = new JMenuItem("Taglia");
		vCut.addActionListener(ev -> iDocPanel.cut());
		JMenuItem vPaste = new JMenuItem("Incolla");
		vPaste.addActionListener(ev -> iDocPanel.paste());
		vMenu.add(vCopy);
		vMenu.add(vCut);
		vMenu.add(vPaste);
		vMenu.show(e.getComponent(), e.getX(), e.getY());
	}
}
