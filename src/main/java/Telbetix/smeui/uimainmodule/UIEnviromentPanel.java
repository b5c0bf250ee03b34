package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Pannello dell'intestazione con sistema, utente e ambiente della sessione. Con piu' ambienti a
 * disposizione, un doppio clic permette di cambiare ambiente.
 */
public class UIEnviromentPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private MainGuiFrame iMainGuiFrame;
	private JLabel iLabel = new JLabel();

	public UIEnviromentPanel(MainGuiFrame aMainGuiFrame) {
		super(new BorderLayout());
		iMainGuiFrame = aMainGuiFrame;
		setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		add(iLabel, BorderLayout.CENTER);
		// The label is filled before the listener and the cursor are set, so the panel never shows
		// empty.
		refresh();
		iLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The number of environments is checked at click time, so a session that changes
				// later is still handled correctly.
				if (e.getClickCount() == 2 && hasMultipleEnvironment()) {
					try {
						iMainGuiFrame.manageEnvironmentSwitch(null);
						// The label is refreshed only after a successful switch. If the first menu
						// cannot be read, the old data stays shown.
						refresh();
					} catch (ErrorReadingFirstMenuException exc) {
						LogManager.error(exc);
					}
				}
			}
		});
		// The hand cursor is chosen once, here. It does not follow later changes to the session.
		if (hasMultipleEnvironment()) {
			iLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}

	private static boolean hasMultipleEnvironment() {
		LoocupSession vSession = SessionManager.getInstance().getTransaction();
		// With no session, the panel counts as having a single environment.
		return vSession != null && vSession.hasMultipleEnvironment();
	}

	/**
	 * Aggiorna i dati mostrati.
	 */
	public void refresh() {
		// The HTML label puts the three values on separate lines. A null value becomes an empty
		// line.
		iLabel.setText("<html>" + nvl(MainGuiFrame.getSystem()) + "<br>" + nvl(MainGuiFrame.getUser()) + "<br>"
				+ nvl(MainGuiFrame.getDescAmbiente()) + "</html>");
	}

	private static String nvl(String aValue) {
		return aValue == null ? "" : aValue;
	}
}
