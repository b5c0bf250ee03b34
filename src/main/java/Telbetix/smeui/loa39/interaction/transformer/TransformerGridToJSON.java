package Telbetix.smeui.loa39.interaction.transformer;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;

/**
 * Trasforma la risposta XML di una griglia in JSON: un array con un oggetto per riga, chiavi
 * uguali ai codici colonna.
 */
public class TransformerGridToJSON {

	/**
	 * @param aXml risposta XML della funzione
	 * @param aResponse se indicata, riceve il content type JSON
	 * @param aParameters parametri aggiuntivi (non usati dalla trasformazione)
	 * @return il JSON della griglia; l'XML inalterato se non e' leggibile
	 */
	public String post(String aXml, HttpServletResponse aResponse, HashMap<String, String> aParameters) {
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(aXml);
		if (vDoc == null) {
			// Unparseable input is passed through unchanged, and the content type is not set.
			return aXml;
		}
		UIGridXmlObject vGrid = new UIGridXmlObject(vDoc);
		UIGridColumn[] vColumns = vGrid.getColumns();
		ArrayList<LinkedHashMap<String, String>> vRows = new ArrayList<LinkedHashMap<String, String>>();
		for (int vI = 0; vI < vGrid.getRowsCount(); vI++) {
			// LinkedHashMap keeps the column order in each object, e.g. columns A, B give
			// {"A":..,"B":..}.
			LinkedHashMap<String, String> vRow = new LinkedHashMap<String, String>();
			// A grid without columns gives one empty object per row; no rows give "[]".
			for (int vC = 0; vColumns != null && vC < vColumns.length; vC++) {
				vRow.put(vColumns[vC].getCod(), vGrid.getValueForCell(vI, vColumns[vC].getCod()));
			}
			vRows.add(vRow);
		}
		if (aResponse != null) {
			// Set only when the XML was converted.
			aResponse.setContentType("application/json;charset=UTF-8");
		}
		return new Gson().toJson(vRows);
	}
}
