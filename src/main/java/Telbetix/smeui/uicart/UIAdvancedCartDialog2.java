package Telbetix.smeui.uicart;

import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uitree.UITreePanel;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import org.dom4j.Element;

/**
 * Consultazione dei carrelli: preferiti e oggetti. Il doppio click su una voce ne esegue la
 * funzione nel modulo attivo.
 */
public class UIAdvancedCartDialog2 extends JDialog {

	private static final long serialVersionUID = 1L;

	private final MainGuiFrame iFrame;
	private final AbstractModulePanel iModule;

	public UIAdvancedCartDialog2(MainGuiFrame aFrame, AbstractModulePanel aModule) {
		// Non-modal, so the main frame stays usable while the dialog is open.
		super(aFrame, "Carrelli", false);
		iFrame = aFrame;
		iModule = aModule;
		JTabbedPane vTabs = new JTabbedPane();
		vTabs.add("Preferiti", tree(new UITreePanel(aModule, UICart.getFunctionsAsXmlDoc(), false, true, null, false, "Preferiti")));
		vTabs.add("Oggetti", tree(new UITreePanel(aModule, UICart.getObjectsAsXmlDoc(), false, true, null, false, "Oggetti")));
		getContentPane().add(vTabs, BorderLayout.CENTER);
		setSize(400, 450);
		setLocationRelativeTo(aFrame);
	}

	private UITreePanel tree(final UITreePanel aPanel) {
		aPanel.getTree().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only double clicks act; a node without a non-empty Exec attribute, or no frame,
				// does nothing.
				if (e.getClickCount() != 2)
					return;
				Element vEl = aPanel.getSelectedElement();
				String vExec = vEl == null ? null : vEl.attributeValue("Exec");
				if (vExec == null || vExec.length() == 0 || iFrame == null)
					return;
				// The event is decoded against the given module, or against the frame when there
				// is none, and always sent to the frame.
				GenericGuiEvent vEvent = new FunctionToGuiEventDecoder(iModule != null ? iModule : iFrame).getGuiEvent(vExec);
				if (vEvent != null)
					iFrame.guiActionRequested(vEvent);
			}
		});
		return aPanel;
	}
}
