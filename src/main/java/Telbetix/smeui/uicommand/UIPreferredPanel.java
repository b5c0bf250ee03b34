package Telbetix.smeui.uicommand;

import Telbetix.smeui.uicart.UICart;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uitree.UITreePanel;
import Telbetix.smeui.uitree.chrontree.UIChronologyPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.dom4j.Element;

/**
 * Pannello laterale dei preferiti: il carrello delle funzioni, il carrello degli oggetti e la
 * cronologia. Il doppio click su una voce ne esegue la funzione (Exec) nella finestra principale.
 */
public class UIPreferredPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public UITreePanel iPreferredPanel;
	public UITreePanel iObjectCartPanel;
	public UIChronologyPanel iChronPanel;

	public UIPreferredPanel() {
		super(new BorderLayout());
		iPreferredPanel = new UITreePanel(null, UICart.getFunctionsAsXmlDoc(), false, true, null, false, "Funzioni");
		iObjectCartPanel = new UITreePanel(null, UICart.getObjectsAsXmlDoc(), false, true, null, false, "Oggetti");
		// The chronology tree gets a null root when the chronology document is not loaded.
		iChronPanel = new UIChronologyPanel(null, MainGuiFrame.CHRONOLOGY_DOCUMENT == null ? null : MainGuiFrame.CHRONOLOGY_DOCUMENT.getRootElement(), "A01");
		JTabbedPane vTabs = new JTabbedPane();
		vTabs.add("Funzioni", iPreferredPanel);
		vTabs.add("Oggetti", iObjectCartPanel);
		vTabs.add("Cronologia", iChronPanel);
		add(vTabs, BorderLayout.CENTER);
		setPreferredSize(new Dimension(200, 300));
		// UIChronologyPanel is handled as a UITreePanel, so all three tabs get the same
		// double-click handling.
		for (UITreePanel vPanel : new UITreePanel[] { iPreferredPanel, iObjectCartPanel, iChronPanel })
			addExecOnDoubleClick(vPanel);
	}

	private static void addExecOnDoubleClick(final UITreePanel aPanel) {
		aPanel.getTree().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a double-click runs the function; a single click just selects.
				if (e.getClickCount() != 2)
					return;
				Element vEl = aPanel.getSelectedElement();
				String vExec = vEl == null ? null : vEl.attributeValue("Exec");
				// The function goes to the focused frame, not to the one holding this panel. With
				// no focused frame the click is ignored.
				MainGuiFrame vFrame = MainGuiFrame.getFocusedGuiFrame();
				if (vExec == null || vExec.length() == 0 || vFrame == null)
					return;
				GenericGuiEvent vEvent = new FunctionToGuiEventDecoder(vFrame).getGuiEvent(vExec);
				if (vEvent != null)
					vFrame.guiActionRequested(vEvent);
			}
		});
	}
}
