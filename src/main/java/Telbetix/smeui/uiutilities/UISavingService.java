package Telbetix.smeui.uiutilities;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Salvataggio di un contenuto sul server con il programma di controllo indicato: la funzione
 * F(EXB;controllo;SAV) riceve come INPUT l'elemento "Salvataggio" con le chiavi (Key) e il
 * Contenuto; gli oggetti archivio sono gli oggetti 1 e 2, la condizione (0 salva come, 1 salva,
 * 2, 3) il parametro CND. La risposta e' riuscita se non ha messaggi di livello 80 o piu'; le
 * chiavi assegnate dal server sono nel suo elemento Key.
 */
public class UISavingService {

	/** Funzione di sblocco degli archivi */
	public static final String UNLOCK_FUN = "F(EXB;LOA22_SE;UNL)";
	private static final int ERROR_LEVEL = 80;

	private Document iSavingResultDoc = null;
	private UISaveKeys iSavingKeys = null;

	public boolean save(MainGuiFrame aFrame, String aControlName, UISaveKeys aKeys, String aContent, int aCondition, boolean aPreSaveBackup,
			Oggetto[] aArchives, boolean aSilent) {
		return save(aFrame, aControlName, aKeys == null ? null : aKeys.toXmlElement(), aContent, aCondition, aPreSaveBackup, aArchives, aSilent);
	}

	/**
	 * Con aPreSaveBackup il contenuto e' prima copiato nel file di backup del controllo; con
	 * aSilent un errore e' solo registrato nel log, altrimenti e' anche mostrato.
	 */
	public boolean save(MainGuiFrame aFrame, String aControlName, Element aKeyElement, String aContent, int aCondition, boolean aPreSaveBackup,
			Oggetto[] aArchives, boolean aSilent) {
		// The backup is written before the server call, so the content is on disk even if saving
		// fails.
		if (aPreSaveBackup)
			saveToBackup(aFrame, aContent, getBackupFile(aControlName), "SAV", aControlName);
		Document vInput = DocumentHelper.createDocument();
		Element vRoot = vInput.addElement("Salvataggio");
		// A copy is added, so the caller's element is not attached to this request document.
		if (aKeyElement != null)
			vRoot.add(aKeyElement.createCopy());
		// Null content is sent as an empty CDATA section.
		vRoot.addElement("Contenuto").addCDATA(aContent == null ? "" : aContent);
		UIFunInputStructure vFun = new UIFunInputStructure();
		vFun.setCompServFunMetodo("EXB", aControlName, "SAV");
		setArchives(vFun, aArchives);
		vFun.setParamValue("CND", String.valueOf(aCondition));
		vFun.setInput(vRoot.asXML());
		String vXml = UIXmlProvider.readXml(aFrame, vFun, aSilent);
		iSavingResultDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		// An unparsable or missing reply counts as a failed save.
		if (iSavingResultDoc == null)
			return false;
		Element vKeys = iSavingResultDoc.getRootElement().element("Key");
		iSavingKeys = vKeys != null ? new UISaveKeys(vKeys) : null;
		return !hasErrors(iSavingResultDoc);
	}

	private static void setArchives(UIFunInputStructure aFun, Oggetto[] aArchives) {
		// Only the first two archives are sent, as objects 1 and 2; a null entry leaves its slot
		// unset.
		for (int vI = 0; aArchives != null && vI < aArchives.length && vI < 2; vI++)
			if (aArchives[vI] != null)
				aFun.setOggetto(vI + 1, aArchives[vI]);
	}

	/** Vero se la risposta ha un messaggio di livello d'errore. */
	static boolean hasErrors(Document aDoc) {
		// "//" searches the whole reply, not only the children of the root.
		for (Iterator<?> vIt = aDoc.getRootElement().selectNodes("//Messaggio").iterator(); vIt.hasNext();) {
			Element vMsg = (Element) vIt.next();
			try {
				// A missing level counts as 0, so levels 80 and 90 are errors and 70 is not.
				if (Integer.parseInt(vMsg.attributeValue(UIXmlUtilities.LIVELLO, "0").trim()) >= ERROR_LEVEL)
					return true;
			} catch (NumberFormatException e) {
				// livello non numerico: non e' un errore
			}
		}
		return false;
	}

	private static File getBackupFile(String aControlName) {
		// For example, control "X" gives <tmpdir>/LOOCUP_BAK/X.bak, and a null name gives SAV.bak.
		return new File(System.getProperty("java.io.tmpdir"), "LOOCUP_BAK" + File.separator + (aControlName == null ? "SAV" : aControlName) + ".bak");
	}

	/** Scrive il testo nel file di backup (creando le cartelle). */
	public void saveToBackup(MainGuiFrame aFrame, String aText, File aBackupFile, String aType, String aControlName) {
		File vFile = aBackupFile != null ? aBackupFile : getBackupFile(aControlName);
		try {
			if (vFile.getParentFile() != null)
				vFile.getParentFile().mkdirs();
			// This overwrites the earlier backup of the same control.
			Files.write(vFile.toPath(), (aText == null ? "" : aText).getBytes(StandardCharsets.UTF_8));
			LogManager.logSYSOUT("Backup " + aType + " di " + aControlName + " in " + vFile.getAbsolutePath());
		} catch (Exception e) {
			// The error is only logged, so a failed backup never stops the save that follows.
			LogManager.error(e);
		}
	}

	/** Sblocca gli archivi e restituisce la risposta del server. */
	public String unlock(MainGuiFrame aFrame, Oggetto[] aArchives) {
		UIFunInputStructure vFun = UIFunctionDecoder.getFunInputStructure(UNLOCK_FUN);
		setArchives(vFun, aArchives);
		// This call is always silent, and a null reply becomes an empty string.
		String vXml = UIXmlProvider.readXml(aFrame, vFun, true);
		return vXml == null ? "" : vXml;
	}

	public UISaveKeys getSavingKeys() {
		return iSavingKeys;
	}

	public Document getSavingResultDoc() {
		return iSavingResultDoc;
	}
}
