package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Riga di comando dei percorsi brevi: si scrive una funzione oppure un alias, cioe' un nome breve
 * a cui corrisponde una funzione. Gli alias sono letti dal file LOOCUP_SET/CFG/Alias.xml (elementi
 * Alias con attributi Cod e Fun); in modo servizio la funzione dell'alias e' chiesta al server.
 */
public class UIShortPathPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The path is relative and resolved through FileUtility.getFile.
	 */
	private static final String ALIAS_FILE_PATH = "LOOCUP_SET" + File.separator + "CFG" + File.separator + "Alias.xml";

	/** Alias letti dal file, caricati alla prima richiesta */
	private static Hashtable<String, String> ALIAS_LIST = null;

	private MainGuiFrame iMainGuiFrame;
	private JTextField iCommandField = new JTextField();

	public UIShortPathPanel(MainGuiFrame aMainGuiFrame) {
		super(new BorderLayout());
		iMainGuiFrame = aMainGuiFrame;
		add(new JLabel(" > "), BorderLayout.WEST);
		add(iCommandField, BorderLayout.CENTER);
		iCommandField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The field is cleared only when something ran, so an unknown alias stays there to
				// be corrected.
				if (execute(iCommandField.getText())) {
					iCommandField.setText("");
				}
			}
		});
	}

	/**
	 * Mostra la riga di comando in una finestra.
	 */
	public static void showAsDialog(MainGuiFrame aMainGuiFrame) {
		final JDialog vDialog = new JDialog(aMainGuiFrame, "Alias", false);
		final UIShortPathPanel vPanel = new UIShortPathPanel(aMainGuiFrame);
		// This is in addition to the panel's own listener. Enter on an empty field closes and
		// disposes the window, and execute returns false for empty input, so nothing runs.
		vPanel.iCommandField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (vPanel.iCommandField.getText().length() == 0) {
					vDialog.setVisible(false);
					vDialog.dispose();
				}
			}
		});
		vDialog.getContentPane().add(vPanel, BorderLayout.CENTER);
		vDialog.setSize(400, 70);
		vDialog.setLocationRelativeTo(aMainGuiFrame);
		vDialog.setVisible(true);
	}

	/**
	 * Svuota la lista degli alias, che viene riletta alla prossima richiesta.
	 */
	public static synchronized void resetAliasList() {
		ALIAS_LIST = null;
	}

	/**
	 * Synchronized together with resetAliasList, so a reset cannot interleave with loading. A
	 * missing or unreadable file leaves an empty map, which is kept until the next reset.
	 */
	private static synchronized Hashtable<String, String> getAliasList() {
		if (ALIAS_LIST == null) {
			ALIAS_LIST = new Hashtable<String, String>();
			File vFile = FileUtility.getFile(ALIAS_FILE_PATH);
			if (vFile != null && vFile.exists()) {
				Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vFile);
				if (vDoc != null) {
					// Only the Alias elements directly under the root are read.
					List vAliases = vDoc.getRootElement().elements("Alias");
					for (int i = 0; i < vAliases.size(); i++) {
						Element vEl = (Element) vAliases.get(i);
						String vCod = vEl.attributeValue("Cod");
						String vFun = vEl.attributeValue("Fun");
						if (StringUtility.isNotEmptyString(vCod) && StringUtility.isNotEmptyString(vFun)) {
							// Codes are trimmed and upper-cased, and execute upper-cases the
							// command, so "ap" and "AP" find the same alias. If a code appears
							// twice, the later element wins.
							ALIAS_LIST.put(vCod.trim().toUpperCase(), vFun);
						}
					}
				}
			}
		}
		return ALIAS_LIST;
	}

	/**
	 * Esegue il comando: una funzione, oppure l'alias di una funzione. False se il comando non e'
	 * ne' una funzione ne' un alias noto.
	 */
	public boolean execute(String aCommand) {
		if (StringUtility.isEmptyString(aCommand)) {
			return false;
		}
		String vCommand = aCommand.trim();
		// Text with valid function syntax runs as it is. An alias whose code is itself valid
		// syntax is never looked up.
		String vFun = UIFunctionDecoder.isValidSyntaxFormat(vCommand) ? vCommand : getAliasList().get(vCommand.toUpperCase());
		return runFunction(vFun, vCommand);
	}

	/**
	 * Come execute, ma la funzione dell'alias e' chiesta al server (programma LOFUNC_SE): la risposta
	 * porta la funzione nell'attributo Exec del primo Oggetto.
	 */
	public boolean executeFromService(String aCommand) {
		if (StringUtility.isEmptyString(aCommand)) {
			return false;
		}
		String vCommand = aCommand.trim();
		if (UIFunctionDecoder.isValidSyntaxFormat(vCommand)) {
			return runFunction(vCommand, vCommand);
		}
		UIFunInputStructure vFun = new UIFunInputStructure();
		vFun.setMessaggio("FUN");
		vFun.setCompServFunMetodo("EXB", "LOFUNC_SE", "ALI.GET");
		vFun.setCodiceOggetto1(vCommand);
		String vXml = UIXmlProvider.readXml(iMainGuiFrame, vFun, true);
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		String vExec = null;
		if (vDoc != null) {
			// "//Oggetto" searches the whole response and takes the first Oggetto in document
			// order.
			Element vOgg = (Element) vDoc.getRootElement().selectSingleNode("//Oggetto");
			if (vOgg != null) {
				vExec = vOgg.attributeValue("Exec");
			}
		}
		return runFunction(vExec, vCommand);
	}

	private boolean runFunction(String aFun, String aCommand) {
		// An unknown alias or a missing Exec both end here: the command is logged and false is
		// returned.
		if (StringUtility.isEmptyString(aFun)) {
			LogManager.logSYSOUT("Comando " + aCommand + " non riconosciuto");
			return false;
		}
		iMainGuiFrame.guiActionRequested(aFun);
		return true;
	}
}
