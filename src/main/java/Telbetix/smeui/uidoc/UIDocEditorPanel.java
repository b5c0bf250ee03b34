package Telbetix.smeui.uidoc;

import Telbetix.smeui.uidoc.com.hexidec.ekit.EkitCore;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiparg30.UISectionSelector;
import Telbetix.smeui.uiparg30.UISectionSelectorSCH;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Utilities;

/**
 * Pannello dell'editor dei documenti: contiene il componente di editing (EkitCore) e gestisce la
 * conversione del testo fra il formato salvato (righe separate da &lt;br&gt;) e quello mostrato, il
 * controllo dei caratteri ammessi, il controllo e la composizione guidata degli script di
 * configurazione.
 */
public class UIDocEditorPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final UIDocEditor iEditor;
	private final JFrame iOwner;
	private final int iTextType;
	private final EkitCore iCore;

	/**
	 * Editor del modulo dei documenti.
	 */
	public UIDocEditorPanel(UIDocEditor aEditor, MainGuiFrame aFather, String aDocument, String aStyleSheet, String aText, String aRawDocument,
			boolean aIncludeToolBar, boolean aShowViewSource, boolean aShowMenuIcons, boolean aEditModeExclusive, String aLanguage, String aCountry,
			boolean aBase64, boolean aDebugMode, boolean aHasSpellChecker, int aTextType, boolean aHighlight) {
		iEditor = aEditor;
		iOwner = aFather;
		iTextType = aTextType;
		// The HTML flag comes from the text type. aText is passed as given here, while the other
		// constructor converts it for display.
		iCore = new EkitCore(aText, aTextType == UIDocEditor.HTM_CODE, aTextType, aIncludeToolBar, aHighlight);
		setLayout(new BorderLayout());
		add(iCore, BorderLayout.CENTER);
	}

	/**
	 * Editor di un testo libero (note).
	 */
	public UIDocEditorPanel(JFrame aOwner, String aDocument, String aStyleSheet, String aText, String aRawDocument, boolean aIncludeToolBar,
			boolean aShowViewSource, boolean aShowMenuIcons, boolean aEditModeExclusive, String aLanguage, String aCountry, boolean aBase64,
			boolean aDebugMode, boolean aHasSpellChecker) {
		iEditor = null;
		iOwner = aOwner;
		iTextType = UIDocEditor.TXT_CODE;
		// Without an editor, getFormCode returns null, so the script checks run without a form
		// code.
		iCore = new EkitCore(getTextToShow(aText, UIDocEditor.TXT_CODE), false, UIDocEditor.TXT_CODE, false, false);
		setLayout(new BorderLayout());
		add(iCore, BorderLayout.CENTER);
	}

	public EkitCore getCore() {
		return iCore;
	}

	public String getText() {
		return iCore.getTextPane().getText();
	}

	/**
	 * Testo salvato -> testo mostrato: per i testi non HTML le righe separate da &lt;br&gt; vanno a capo.
	 */
	public static String getTextToShow(String aOrigText, int aDocType) {
		// Null becomes an empty string. Only the exact forms <br> and <BR> are turned into
		// newlines.
		if (aOrigText == null)
			return "";
		if (aDocType == UIDocEditor.HTM_CODE)
			return aOrigText;
		return aOrigText.replace("<br>", "\n").replace("<BR>", "\n");
	}

	/**
	 * Testo mostrato -> testo da salvare: per i testi non HTML gli a capo diventano &lt;br&gt;; con
	 * aCheckChar i caratteri non ammessi diventano spazi.
	 */
	public static String getTextToSave(String aTextToSave, int aTextType, boolean aCheckChar) {
		if (aTextToSave == null)
			return "";
		String vText = aTextToSave;
		// Invalid characters become spaces, so the text keeps its length and offsets.
		if (aCheckChar) {
			StringBuilder vBuf = new StringBuilder(vText.length());
			for (int i = 0; i < vText.length(); i++)
				vBuf.append(isValidChar(vText.charAt(i)) ? vText.charAt(i) : ' ');
			vText = vBuf.toString();
		}
		if (aTextType == UIDocEditor.HTM_CODE)
			return vText;
		// \r\n is collapsed first so it yields one <br>, then lone \r is handled. Example:
		// "a\r\nb\rc" becomes "a<br>b<br>c".
		return vText.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "<br>");
	}

	public String getTextToSave(String aTextToSave, boolean aCheckChar) {
		return getTextToSave(aTextToSave, iTextType, aCheckChar);
	}

	/**
	 * Caratteri ammessi: quelli del set latino (fino a 0xFF) e, fra i caratteri di controllo, solo
	 * a capo e tabulazione.
	 */
	static boolean isValidChar(char c) {
		// Accepts tab, line feed, carriage return and 0x20 to 0xFF except DEL (0x7F), including
		// 0x80 to 0x9F. Example: 'é' (0xE9) passes, '€' (0x20AC) does not.
		if (c == '\n' || c == '\r' || c == '\t')
			return true;
		return c >= 0x20 && c <= 0xFF && c != 0x7F;
	}

	/**
	 * @throws CheckCharException al primo carattere non ammesso
	 */
	public static void checkInvalidChar(String aText, int aTextType) throws CheckCharException {
		if (aText == null)
			return;
		for (int i = 0; i < aText.length(); i++) {
			// The exception carries the character and its zero-based index in aText.
			if (!isValidChar(aText.charAt(i)))
				throw new CheckCharException(aText.charAt(i), i);
		}
	}

	private String getFormCode() {
		if (iEditor == null || iEditor.getFunInputStructure() == null)
			return null;
		return iEditor.getFunInputStructure().getCodiceOggetto1();
	}

	/**
	 * Controlla lo script di configurazione: restituisce "OK|" seguito dallo script se tutte le
	 * righe sono corrette, altrimenti le righe con errore ("ERR::" e messaggio).
	 */
	public String[] controlScript() {
		String vScript = getText();
		UISectionSelector vSelector = new UISectionSelector(iOwner, UISectionSelectorSCH.FUN_FORM, UISectionSelectorSCH.MET_VAL, getFormCode(), null,
				vScript, null, null, -1, null);
		String[] vResults = vSelector.getResults();
		// A null result from the selector is returned as null, not as an error list.
		if (vResults == null)
			return null;
		java.util.List<String> vErrors = new java.util.ArrayList<String>();
		// Entries not starting with ERR:: are dropped, and null entries are skipped.
		for (int i = 0; i < vResults.length; i++) {
			if (vResults[i] != null && vResults[i].startsWith("ERR::"))
				vErrors.add(vResults[i]);
		}
		// On success a single element is returned: "OK|" followed by the whole script text.
		if (vErrors.isEmpty())
			return new String[] { "OK|" + vScript };
		return vErrors.toArray(new String[vErrors.size()]);
	}

	/**
	 * Composizione guidata della riga dello script su cui si trova il cursore: la riga viene
	 * sostituita dal risultato del selettore di sezione.
	 */
	public void startTextWizardSCH() throws BadLocationException {
		JTextPane vPane = iCore.getTextPane();
		int vPos = vPane.getCaretPosition();
		Element vParagraph = Utilities.getParagraphElement(vPane, vPos);
		int vStart = vParagraph.getStartOffset();
		// The end offset minus one leaves out the line's trailing newline, which stays in the
		// document.
		int vEnd = vParagraph.getEndOffset() - 1;
		String vLine = vPane.getText(vStart, vEnd - vStart);
		// Zero-based index of the caret's line in the root element.
		int vLineNumber = vPane.getDocument().getDefaultRootElement().getElementIndex(vPos);
		UISectionSelectorSCH vSelector = new UISectionSelectorSCH(iOwner, UISectionSelectorSCH.FUN_FORM, "", getFormCode(), null, vLine, null, null,
				vLineNumber, null);
		String vResult = vSelector.getResult();
		// A null result leaves the line untouched. Otherwise the line is removed, the result is
		// inserted at the same start, and the core is marked modified.
		if (vResult != null) {
			vPane.getDocument().remove(vStart, vEnd - vStart);
			vPane.getDocument().insertString(vStart, vResult, null);
			iCore.setModified(true);
		}
	}
}
