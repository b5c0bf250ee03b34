package Telbetix.smeui.uicommon;

import Telbetix.smec_s.utility.LogManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.StringWriter;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Finestra di debug che mostra un xml, indentato se e' ben formato, altrimenti cosi' come e'.
 */
public class XmlDebug {

	public void showXml(Document aDocument) {
		// A null document becomes null text, which format turns into an empty window.
		showXml(aDocument == null ? null : aDocument.asXML());
	}

	public void showXml(String aXml) {
		showXml(aXml, -1);
	}

	/**
	 * @param aId numero dell'xml nella cronologia, mostrato nel titolo (-1 se non e' dalla cronologia)
	 */
	public void showXml(String aXml, int aId) {
		// Formatting runs on the calling thread. Only the window is built on the Swing event
		// thread through invokeLater.
		final String vText = format(aXml);
		// Id 3 gives the title "XML [3]"; any negative id gives just "XML".
		final String vTitle = "XML" + (aId >= 0 ? " [" + aId + "]" : "");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame vFrame = new JFrame(vTitle);
				JTextArea vArea = new JTextArea(vText);
				vArea.setEditable(false);
				vArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
				vArea.setCaretPosition(0);
				vFrame.getContentPane().add(new JScrollPane(vArea), BorderLayout.CENTER);
				vFrame.setSize(800, 600);
				vFrame.setLocationRelativeTo(null);
				vFrame.setVisible(true);
			}
		});
	}

	/**
	 * L'xml indentato; se non e' ben formato resta com'e' (null diventa stringa vuota).
	 */
	public static String format(String aXml) {
		if (aXml == null) {
			return "";
		}
		try {
			Document vDoc = DocumentHelper.parseText(aXml);
			StringWriter vOut = new StringWriter();
			XMLWriter vWriter = new XMLWriter(vOut, OutputFormat.createPrettyPrint());
			vWriter.write(vDoc);
			vWriter.flush();
			return vOut.toString();
		} catch (Exception exc) {
			LogManager.logSYSOUT("XmlDebug: xml non ben formato, mostrato com'e'");
			return aXml;
		}
	}
}
