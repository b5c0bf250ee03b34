package Telbetix.smeui.uicube.databeacon;

import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Conversione del documento del cubo (formato nuovo: Griglia/Colonna e Righe/Riga con i campi
 * in Fld separati da "|") nei file del motore Databeacon: righe di dati con i campi separati da
 * tabulazione, la prima con i titoli delle colonne, e righe di script.
 * Lo script prodotto contiene le righe "codebase=" e "data=", che il modulo completa con le
 * cartelle e il file dati.
 */
public class UIDatabeaconDriver {

	/**
	 * @return il codice K1 della funzione del servizio (CUBE se assente), seguito da "_" e dal
	 *         codice casuale se indicato
	 */
	public static String getCubeName(Document aDoc, String aRandomCode) {
		String vName = null;
		Element vService = aDoc.getRootElement().element("Service");
		// A missing Service element or Funzione attribute leaves the name null, so the CUBE
		// default below applies.
		String vFunz = vService != null ? vService.attributeValue("Funzione") : null;
		if (vFunz != null) {
			vName = new UIFunctionDecoder(vFunz).getK1();
		}
		if (vName == null || vName.trim().length() == 0) {
			vName = "CUBE";
		}
		// The name is trimmed before the suffix is added. For example, a K1 of "VEN " with code
		// "123" gives "VEN_123", and with no code just "VEN".
		return aRandomCode != null ? vName.trim() + "_" + aRandomCode : vName.trim();
	}

	/**
	 * @return nome del cubo, righe di dati, righe di script
	 */
	public ArrayList elaborateXML(Document aDoc, boolean aTempGen) throws Exception {
		// The positions follow the @return order: 0 is the cube name, 1 the data rows and 2 the
		// script rows.
		ArrayList<Object> vRet = new ArrayList<Object>();
		// With aTempGen the current time in milliseconds is the suffix, so runs made in different
		// milliseconds get different cube names.
		vRet.add(getCubeName(aDoc, aTempGen ? Long.toString(System.currentTimeMillis()) : null));
		vRet.add(buildDataRows(aDoc));
		vRet.add(buildScriptRows(aDoc));
		return vRet;
	}

	/**
	 * @return il documento nel formato vecchio: Dati e Script con un elemento Riga per riga
	 */
	public Document elaborateXML(Document aDoc) throws Exception {
		Document vOld = DocumentHelper.createDocument();
		Element vRoot = vOld.addElement("Base");
		Element vService = aDoc.getRootElement().element("Service");
		if (vService != null) {
			// The Service element is copied because dom4j will not add an element that already has
			// a parent.
			vRoot.add(vService.createCopy());
		}
		Element vData = vRoot.addElement("Dati");
		for (String vRow : buildDataRows(aDoc)) {
			vData.addElement("Riga").setText(vRow);
		}
		Element vScript = vRoot.addElement("Script");
		for (String vRow : buildScriptRows(aDoc)) {
			vScript.addElement("Riga").setText(vRow);
		}
		return vOld;
	}

	@SuppressWarnings("unchecked")
	private List<Element> getColumns(Document aDoc) throws Exception {
		Element vGrid = aDoc.getRootElement().element("Griglia");
		if (vGrid == null) {
			// Both output forms need the columns, so a document without Griglia fails here before
			// any row is built.
			throw new Exception("Griglia del cubo assente");
		}
		return vGrid.elements("Colonna");
	}

	@SuppressWarnings("unchecked")
	private ArrayList<String> buildDataRows(Document aDoc) throws Exception {
		List<Element> vColumnList = getColumns(aDoc);
		int vColumns = vColumnList.size();
		ArrayList<String> vRows = new ArrayList<String>();
		StringBuilder vHeader = new StringBuilder();
		for (int i = 0; i < vColumns; i++) {
			if (i > 0) {
				vHeader.append('\t');
			}
			// A column without Txt gets an empty title. The header always has one field per
			// Colonna.
			vHeader.append(vColumnList.get(i).attributeValue("Txt", ""));
		}
		vRows.add(vHeader.toString());
		Element vRighe = aDoc.getRootElement().element("Righe");
		if (vRighe != null) {
			for (Element vRiga : (List<Element>) vRighe.elements("Riga")) {
				// The limit -1 keeps trailing empty fields, so "a||" gives three fields rather
				// than one.
				String[] vFields = vRiga.attributeValue("Fld", "").split("\\|", -1);
				StringBuilder vRow = new StringBuilder();
				for (int i = 0; i < vColumns; i++) {
					if (i > 0) {
						vRow.append('\t');
					}
					// Extra fields are dropped and missing ones become empty. Every row therefore
					// has as many tabs as the header.
					vRow.append(i < vFields.length ? vFields[i].trim() : "");
				}
				vRows.add(vRow.toString());
			}
		}
		return vRows;
	}

	private ArrayList<String> buildScriptRows(Document aDoc) throws Exception {
		ArrayList<String> vRows = new ArrayList<String>();
		// These two lines are left without a value; the module completes them with the folders and
		// the data file.
		vRows.add("codebase=");
		vRows.add("data=");
		return vRows;
	}
}
