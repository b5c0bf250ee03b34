package Telbetix.smeui.uidoc.com.hexidec.ekit;

import Telbetix.smeui.uidoc.UIDocSyntaxDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * STAND-IN of the core of the Ekit HTML editor component (com.hexidec.ekit) bundled with the
 * documents editor. It offers what the editor uses: a text pane (HTML or plain text, with the rule
 * highlighting), the modified flag, the File/Edit menu bar, the choice of the save type, RTF export
 * and the file chooser with the last used folder. The Ekit HTML tool bars, spell checker and
 * source view are not provided.
 */
public class EkitCore extends JPanel {

	private static final long serialVersionUID = 1L;

	/** evidenziazione della sintassi delle regole */
	public static boolean HIGHLIGHT_FLAG = false;

	public static final String[] extsHTML = { "html", "htm" };
	public static final String[] extsTxt = { "txt" };

	/** tipi di salvataggio: l'indice è il codice del tipo di testo dell'editor */
	public static final String[] SAVE_TYPES = { "TXT", "HTML", "RPG", "FIX", "RUL", "RTF" };

	private static String iLastSaveDir = System.getProperty("user.home");

	private final JTextPane iTextPane = new JTextPane();
	private final EkitMenuBar iMenuBar = new EkitMenuBar();
	private final JComboBox<String> iSaveType = new JComboBox<String>(SAVE_TYPES);
	private boolean iModified = false;

	/**
	 * @param aText testo iniziale
	 * @param aIsHtml true se il testo è HTML
	 * @param aTextType tipo di testo (indice di SAVE_TYPES)
	 * @param aIncludeToolBar presenta la scelta del tipo di salvataggio
	 * @param aHighlight evidenzia la sintassi delle regole
	 */
	public EkitCore(String aText, boolean aIsHtml, int aTextType, boolean aIncludeToolBar, boolean aHighlight) {
		setLayout(new BorderLayout());
		if (aIsHtml) {
			iTextPane.setEditorKit(new HTMLEditorKit());
		} else {
			if (aHighlight && aTextType == 4)
				iTextPane.setDocument(new UIDocSyntaxDocument(iTextPane, "RUL"));
			iTextPane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		}
		iTextPane.setText(aText == null ? "" : aText);
		iTextPane.setCaretPosition(0);
		iTextPane.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				iModified = true;
			}

			public void removeUpdate(DocumentEvent e) {
				iModified = true;
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		iSaveType.setSelectedIndex((aTextType >= 0 && aTextType < SAVE_TYPES.length) ? aTextType : 0);
		add(new JScrollPane(iTextPane), BorderLayout.CENTER);
		if (aIncludeToolBar) {
			JPanel vBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
			vBar.add(new JLabel("Tipo"));
			vBar.add(iSaveType);
			add(vBar, BorderLayout.NORTH);
		}
		buildMenuBar();
	}

	private void buildMenuBar() {
		JMenu vEdit = new JMenu("Modifica");
		JMenuItem vCut = new JMenuItem(new DefaultEditorKit.CutAction());
		vCut.setText("Taglia");
		JMenuItem vCopy = new JMenuItem(new DefaultEditorKit.CopyAction());
		vCopy.setText("Copia");
		JMenuItem vPaste = new JMenuItem(new DefaultEditorKit.PasteAction());
		vPaste.setText("Incolla");
		JMenuItem vSelectAll = new JMenuItem("Seleziona tutto");
		vSelectAll.addActionListener(e -> iTextPane.selectAll());
		vEdit.add(vCut);
		vEdit.add(vCopy);
		vEdit.add(vPaste);
		vEdit.addSeparator();
		vEdit.add(vSelectAll);
		iMenuBar.add(vEdit);
	}

	public JTextPane getTextPane() {
		return iTextPane;
	}

	public EkitMenuBar getMenuBar() {
		return iMenuBar;
	}

	public boolean isModified() {
		return iModified;
	}

	public void setModified(boolean aModified) {
		iModified = aModified;
	}

	public void setEditable(boolean aEditable) {
		iTextPane.setEditable(aEditable);
	}

	public String getSelectedSaveType() {
		return (String) iSaveType.getSelectedItem();
	}

	public int getSelectedSaveTypeIndex() {
		return iSaveType.getSelectedIndex();
	}

	/**
	 * Uniforma i separatori di riga del testo (CR LF e CR diventano LF), mantenendo il cursore.
	 */
	public void allignText() {
		if (iTextPane.getEditorKit() instanceof HTMLEditorKit)
			return;
		String vText = iTextPane.getText();
		String vAligned = vText.replace("\r\n", "\n").replace('\r', '\n');
		if (!vAligned.equals(vText)) {
			int vCaret = Math.min(iTextPane.getCaretPosition(), vAligned.length());
			boolean vModified = iModified;
			iTextPane.setText(vAligned);
			iTextPane.setCaretPosition(vCaret);
			iModified = vModified;
		}
	}

	/**
	 * Ripete l'evidenziazione della sintassi su tutto il testo.
	 */
	public void applyHilight() {
		if (!(iTextPane.getDocument() instanceof UIDocSyntaxDocument))
			return;
		boolean vModified = iModified;
		int vCaret = iTextPane.getCaretPosition();
		String vText = iTextPane.getText();
		iTextPane.setText(vText);
		iTextPane.setCaretPosition(Math.min(vCaret, vText.length()));
		iModified = vModified;
	}

	/**
	 * Salva il testo in formato RTF.
	 */
	public void saveContentAsRTF(File aFile) throws BadLocationException, IOException {
		RTFEditorKit vKit = new RTFEditorKit();
		try (OutputStream vOut = new FileOutputStream(aFile)) {
			vKit.write(vOut, iTextPane.getStyledDocument(), 0, iTextPane.getDocument().getLength());
		}
	}

	public static String getLastSaveDir() {
		return iLastSaveDir;
	}

	/**
	 * @param aMode JFileChooser.SAVE_DIALOG o OPEN_DIALOG
	 * @return il file scelto (la cartella diventa l'ultima usata), null se annullato
	 */
	public static File getFileFromChooser(String aStartDir, int aMode, String[] aExtensions, String aDescription) {
		JFileChooser vChooser = new JFileChooser(aStartDir);
		vChooser.setDialogType(aMode);
		if (aExtensions != null && aExtensions.length > 0)
			vChooser.setFileFilter(new FileNameExtensionFilter(aDescription, aExtensions));
		int vResult = (aMode == JFileChooser.SAVE_DIALOG) ? vChooser.showSaveDialog(null) : vChooser.showOpenDialog(null);
		if (vResult != JFileChooser.APPROVE_OPTION)
			return null;
		File vFile = vChooser.getSelectedFile();
		if (vFile.getParentFile() != null)
			iLastSaveDir = vFile.getParentFile().getAbsolutePath();
		return vFile;
	}
}
