package Telbetix.smeui.uibasemodule;

import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Modulo base della console (frame principale in modalita' console, dove ogni modulo si apre in
 * una finestra propria): mostra utente, ambiente e sistema della sessione e l'elenco delle
 * finestre aperte con il modulo attivo di ciascuna, aggiornato ogni secondo; il doppio clic porta
 * in primo piano la finestra, il pulsante riapre il primo modulo (il menu iniziale).
 */
public class UIBaseModule extends AbstractModulePanel {

	private static final long serialVersionUID = 1L;

	private GenericGuiEvent iFirstModuleEvent = null;
	private String iTitolo1 = null;
	private String iTitolo2 = null;
	/**
	 * Cells are read-only, so a double click reaches the mouse listener instead of starting an
	 * editor.
	 */
	private final DefaultTableModel iFrames = new DefaultTableModel(new Object[] { "Finestra", "Modulo", "Titolo" }, 0) {
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int aRow, int aColumn) {
			return false;
		}
	};
	/**
	 * TreeMap keyed by frame code keeps rows sorted by code and maps a row back to its frame.
	 */
	private final Map<String, MainGuiFrame> iShownFrames = new TreeMap<String, MainGuiFrame>();
	/**
	 * A Swing Timer fires on the event dispatch thread, so the table model is updated directly. It
	 * starts at the end of the constructor and stops in destroy.
	 */
	private final Timer iRefresh = new Timer(1000, aEvent -> refreshFrames());

	public UIBaseModule(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument, GenericGuiEvent aFirstModuleEvent) {
		super(aMainFrame, aFunInputStructure, aXmlDocument);
		iFirstModuleEvent = aFirstModuleEvent;
		iXMLDocument = aXmlDocument;
		if (aXmlDocument != null && aXmlDocument.getRootElement() != null) {
			Element vService = aXmlDocument.getRootElement().element("Service");
			if (vService != null) {
				iTitolo1 = vService.attributeValue("Titolo1");
				iTitolo2 = vService.attributeValue("Titolo2");
			}
		}
		setLayout(new BorderLayout());
		add(new JLabel("Utente " + MainGuiFrame.getUser() + " - Ambiente " + MainGuiFrame.getDescAmbiente() + " - Sistema "
				+ MainGuiFrame.getSystem()), BorderLayout.NORTH);
		final JTable vTable = new JTable(iFrames);
		vTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent aEvent) {
				int vRow = vTable.rowAtPoint(aEvent.getPoint());
				// Only double clicks on a real row act; column 0 holds the frame code used as the
				// map key.
				MainGuiFrame vFrame = vRow >= 0 && aEvent.getClickCount() == 2 ? iShownFrames.get(iFrames.getValueAt(vRow, 0)) : null;
				if (vFrame != null) {
					vFrame.setVisible(true);
					vFrame.toFront();
				}
			}
		});
		add(new JScrollPane(vTable), BorderLayout.CENTER);
		JButton vMenu = new JButton("Menu iniziale");
		vMenu.addActionListener(aEvent -> openFirstModule());
		add(vMenu, BorderLayout.SOUTH);
		iRefresh.start();
	}

	/** Elenca le finestre aperte (esclusa la console) con il modulo attivo di ciascuna. */
	private void refreshFrames() {
		iShownFrames.clear();
		for (MainGuiFrame vFrame : MainGuiFrame.getOpenedFramesList().values()) {
			// The console's own frame and hidden frames are left out.
			if (vFrame != getMainFrame() && vFrame.isVisible()) {
				iShownFrames.put(vFrame.getFrameCode(), vFrame);
			}
		}
		// The table is rebuilt from scratch on each tick.
		iFrames.setRowCount(0);
		for (Map.Entry<String, MainGuiFrame> vEntry : iShownFrames.entrySet()) {
			AbstractModulePanel vPanel = vEntry.getValue().getActivePanel();
			iFrames.addRow(new Object[] { vEntry.getKey(), vPanel != null ? vPanel.getModuleCode() : "",
					vPanel != null ? vPanel.getTitolo1() : "" });
		}
	}

	/** Riapre il primo modulo, con il suo xml statico. */
	private void openFirstModule() {
		if (iFirstModuleEvent != null && getMainFrame() != null) {
			// A new event is decoded from the first module's input and given its original static
			// XML, so the menu reopens as first shown.
			GenericGuiEvent vEvent = new FunctionToGuiEventDecoder(getMainFrame()).getGuiEvent(iFirstModuleEvent.getFunInputStructure());
			if (vEvent != null) {
				vEvent.setStaticXML(iFirstModuleEvent.getXMLAsDocument());
				getMainFrame().guiActionRequested(vEvent);
			}
		}
	}

	public void destroy() {
		// Stopping the timer first keeps it from refreshing a destroyed panel.
		iRefresh.stop();
		super.destroy();
	}

	public String getTitolo1() {
		// Empty when the Service element or the attribute is missing.
		return iTitolo1 != null ? iTitolo1 : "";
	}

	public String getTitolo2() {
		return iTitolo2 != null ? iTitolo2 : "";
	}

	public boolean isMenuModule() {
		return true;
	}

	public String getModuleCode() {
		return "BASE_MODULE";
	}
}
