package Telbetix.smeui.uiutilities.contacts;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;

/**
 * Importazione ed esportazione dei contatti in formato vCard (JA_00_38). IMP legge il file vCard
 * dell'oggetto 1 e restituisce la griglia dei contatti (nome, e-mail, telefono, azienda); EXP
 * scrive nel file dell'oggetto 1 i contatti della griglia data come INPUT.
 */
public class UIContactsServicesManager {

	private static final String[] FIELDS = { "FN", "EMAIL", "TEL", "ORG" };

	private static UIGridColumn[] getColumns() {
		return new UIGridColumn[] { new UIGridColumn("FN", "Nome", "", "50", "", "", "", ""),
				new UIGridColumn("EMAIL", "E-mail", "", "80", "", "", "", ""), new UIGridColumn("TEL", "Telefono", "", "30", "", "", "", ""),
				new UIGridColumn("ORG", "Azienda", "", "50", "", "", "", "") };
	}

	public String requestService(UIFunInputStructure aFunInput) {
		// A missing path becomes "", which fails on read or write and so returns a level-80
		// message.
		File vFile = new File(aFunInput.getCodiceOggetto1() == null ? "" : aFunInput.getCodiceOggetto1());
		try {
			if ("IMP".equalsIgnoreCase(aFunInput.getMetodo()))
				return importVCard(vFile).getXml("Contatti", aFunInput.toString(), "Contatti importati", vFile.getName());
			if ("EXP".equalsIgnoreCase(aFunInput.getMetodo())) {
				Document vInput = UIXmlUtilities.buildDocumentFromXmlString(aFunInput.getInput());
				int vCount = exportVCard(new UIGridXmlObject(vInput), vFile);
				// Level 30 is used for success, 60 for an unhandled method and 80 for any
				// exception.
				return message(aFunInput, "Esportati " + vCount + " contatti in " + vFile.getAbsolutePath(), 30);
			}
			return message(aFunInput, "Metodo non gestito: " + aFunInput.getMetodo(), 60);
		} catch (Exception e) {
			LogManager.error(e);
			return message(aFunInput, "Errore contatti: " + e.getMessage(), 80);
		}
	}

	/** Una riga per ogni BEGIN:VCARD ... END:VCARD del file. */
	static UIGridXmlObject importVCard(File aFile) throws Exception {
		UIGridXmlObject vGrid = new UIGridXmlObject(getColumns());
		String[] vValues = null;
		for (String vLine : Files.readAllLines(aFile.toPath(), StandardCharsets.UTF_8)) {
			String vUpper = vLine.trim().toUpperCase();
			// The line is trimmed and upper-cased first. Lines outside BEGIN:VCARD ... END:VCARD
			// are ignored, and a card without END is dropped.
			if (vUpper.equals("BEGIN:VCARD"))
				vValues = new String[] { "", "", "", "" };
			else if (vUpper.equals("END:VCARD") && vValues != null) {
				vGrid.addRow("", "", vValues[0], vValues);
				vValues = null;
			} else if (vValues != null && vLine.indexOf(':') > 0) {
				// The name is taken from the upper-cased line and the value from the original one,
				// which keeps its case.
				String vKey = vUpper.substring(0, vUpper.indexOf(':'));
				int vSemi = vKey.indexOf(';');
				// Parameters are dropped, so "TEL;TYPE=CELL:123" gives name TEL and value 123.
				if (vSemi > 0)
					vKey = vKey.substring(0, vSemi);
				// The first value of each field wins, and later EMAIL or TEL lines are ignored.
				for (int vI = 0; vI < FIELDS.length; vI++)
					if (FIELDS[vI].equals(vKey) && vValues[vI].isEmpty())
						vValues[vI] = vLine.substring(vLine.indexOf(':') + 1).trim();
			}
		}
		return vGrid;
	}

	/** Scrive un vCard per riga con le colonne FN, EMAIL, TEL e ORG presenti; restituisce quanti. */
	static int exportVCard(UIGridXmlObject aGrid, File aFile) throws Exception {
		List<String> vLines = new ArrayList<String>();
		for (int vR = 0; vR < aGrid.getRowsCount(); vR++) {
			vLines.add("BEGIN:VCARD");
			vLines.add("VERSION:3.0");
			for (String vField : FIELDS) {
				String vValue = aGrid.getValueForCell(vR, vField);
				if (vValue != null && vValue.length() > 0)
					vLines.add(vField + ":" + vValue);
			}
			vLines.add("END:VCARD");
		}
		// Replaces the whole file.
		Files.write(aFile.toPath(), vLines, StandardCharsets.UTF_8);
		// Every row is counted, including rows that produce a card with no fields.
		return aGrid.getRowsCount();
	}

	private static String message(UIFunInputStructure aFunInput, String aText, int aLevel) {
		Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
		UIXmlUtilities.addMessage(vDoc, aText, aFunInput.toString(), aLevel, UIMessageObject.TYPE.INFORMATION);
		return vDoc.asXML();
	}
}
