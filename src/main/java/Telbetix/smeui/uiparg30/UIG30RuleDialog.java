package Telbetix.smeui.uiparg30;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidoc.rulesbuild.RuleEnviroment;
import Telbetix.smeui.uidoc.rulesbuild.RuleParser;
import Telbetix.smeui.uimainmodule.MainGuiFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Dialogo di scrittura delle regole: una regola per riga, con il controllo della sintassi
 * (Compila) fatto dal parser delle regole sull'ambiente del questionario, se noto.
 * getResult restituisce le righe confermate, null se il dialogo è stato annullato.
 */
public class UIG30RuleDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JTextArea iRuleArea = new JTextArea(12, 60);
	private final JTextArea iMessageArea = new JTextArea(4, 60);
	private RuleParser iParser = null;
	private String[] iResult = null;

	public UIG30RuleDialog(JFrame aFrame, String aConfiguration, Document aXmlCfg, Element aKey, boolean aShow) {
		super(aFrame, LangManager.getMsgDef("LAB.0380", "Regole"), true);
		// This parser gets no form environment, so rows are checked without the questionnaire's
		// XML.
		iParser = new RuleParser(this, null);
		build(getConfiguration(aConfiguration, aXmlCfg), aShow);
	}

	public UIG30RuleDialog(MainGuiFrame aFrame, String aRegola, Oggetto aForm, boolean aShow) {
		super(aFrame, LangManager.getMsgDef("LAB.0380", "Regole"), true);
		RuleEnviroment vEnv = null;
		// The environment is built only when the form has a code and its XML is found. Otherwise
		// the parser runs with a null environment.
		if (aForm != null && StringUtility.isNotEmpty(aForm.getCodice())) {
			Document vForm = UIG30Utility.getXmlFormAllTag(aForm.getTipo(), aForm.getParametro(), aForm.getCodice(), null, null);
			if (vForm != null)
				vEnv = new RuleEnviroment(vForm.asXML(), MainGuiFrame.getClientSessionID());
		}
		iParser = new RuleParser(this, vEnv);
		build(aRegola, aShow);
	}

	/**
	 * @return la configurazione: quella data o, se vuota, il testo di Risposte/DATI della configurazione xml
	 */
	static String getConfiguration(String aConfiguration, Document aXmlCfg) {
		// A non-empty given configuration always wins. The XML is read only when the configuration
		// is empty and a document exists; if both are missing, null is returned.
		if (StringUtility.isNotEmpty(aConfiguration) || aXmlCfg == null)
			return aConfiguration;
		Element vDati = (Element) aXmlCfg.getRootElement().selectSingleNode("Risposte/DATI");
		return (vDati == null) ? aConfiguration : vDati.getText();
	}

	private void build(String aText, boolean aShow) {
		iRuleArea.setText(aText == null ? "" : aText);
		iMessageArea.setEditable(false);
		JPanel vButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton vCompile = new JButton(LangManager.getMsgDef("LAB.0381", "Compila"));
		vCompile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				compile();
			}
		});
		JButton vOk = new JButton("OK");
		vOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK closes only when every row compiles. Otherwise the dialog stays open with the
				// errors shown.
				if (compile()) {
					// Blank rows are kept, so "a\n\nb" gives three entries. String.split drops
					// trailing empty strings, so "a\n" gives one.
					iResult = iRuleArea.getText().split("\\n");
					setVisible(false);
				}
			}
		});
		JButton vCancel = new JButton(LangManager.getMsgDef("LAB.0014", "Annulla"));
		vCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel leaves a null result, so callers can tell it apart from an empty rule
				// set.
				iResult = null;
				setVisible(false);
			}
		});
		vButtons.add(vCompile);
		vButtons.add(vOk);
		vButtons.add(vCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(iRuleArea), BorderLayout.CENTER);
		JPanel vSouth = new JPanel(new BorderLayout());
		vSouth.add(new JScrollPane(iMessageArea), BorderLayout.CENTER);
		vSouth.add(vButtons, BorderLayout.SOUTH);
		getContentPane().add(vSouth, BorderLayout.SOUTH);
		setSize(new Dimension(700, 450));
		setLocationRelativeTo(getOwner());
		// The dialog is modal, so with aShow the constructor returns only after the dialog closes,
		// and getResult is then ready.
		if (aShow)
			setVisible(true);
	}

	/**
	 * Controlla la sintassi di ogni riga e riporta gli errori.
	 * @return true se tutte le righe sono corrette
	 */
	boolean compile() {
		StringBuffer vMsg = new StringBuffer();
		// Row numbers in the messages are 1-based and count blank rows, so they match the lines of
		// the text.
		String[] vRows = iRuleArea.getText().split("\\n");
		for (int i = 0; i < vRows.length; i++) {
			if (vRows[i].trim().length() == 0)
				continue;
			iParser.doParse(vRows[i]);
			if (iParser.hasError())
				vMsg.append(i + 1).append(": ").append(iParser.getErrorMessage()).append('\n');
		}
		iMessageArea.setText(vMsg.length() == 0 ? "OK" : vMsg.toString());
		return vMsg.length() == 0;
	}

	public String[] getResult() {
		return iResult;
	}
}
