package Telbetix.smeui.uigantt;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uimainmodule.MainGuiFrame;

import com.dlsc.djt.table.DjtCategory;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Lettura della griglia del Gantt (/Base/Griglia/Colonna) e dei valori degli oggetti (attributo
 * Fld, campi separati da "|"). La colonna zero descrive l'oggetto delle righe; le colonne dei
 * valori partono dall'indice indicato. I valori dell'ultimo oggetto letto restano disponibili
 * con getValues().
 */
public class UIGanttUtil
{
	/**
	 * Static and shared by every Gantt, so getValues returns the last row built by any table.
	 */
	private static String[] iValues = new String[0];

	@SuppressWarnings("unchecked")
	private static List<Element> getColonne(Document aDoc)
	{
		Element vGrid = (Element) aDoc.selectSingleNode("/Base/Griglia");
		// Without Griglia there are no columns, and getObjColZero returns null.
		return vGrid != null ? vGrid.elements("Colonna") : new java.util.ArrayList<Element>();
	}

	public static UIGanttCol[] buildColumns(Document aDoc, int aFirstColumn)
	{
		List<Element> vColonne = getColonne(aDoc);
		// 5 grid columns with aFirstColumn 1 give 4 columns. A first column beyond the count gives
		// an empty array.
		int vCount = Math.max(0, vColonne.size() - aFirstColumn);
		UIGanttCol[] vRet = new UIGanttCol[vCount];
		for (int i = 0; i < vCount; i++)
			vRet[i] = new UIGanttCol(vColonne.get(aFirstColumn + i));
		return vRet;
	}

	/**
	 * @return l'oggetto (tipo e parametro) della colonna zero, null se la griglia non ha colonne
	 */
	public static Oggetto getObjColZero(Document aDoc)
	{
		List<Element> vColonne = getColonne(aDoc);
		if (vColonne.isEmpty())
			return null;
		UIGanttCol vCol = new UIGanttCol(vColonne.get(0));
		return new Oggetto(vCol.getTipoObj(), vCol.getParametroObj(), "", vCol.getTesto());
	}

	/**
	 * Valori dell'oggetto per le colonne indicate; un campo mancante prende il default, se dato,
	 * altrimenti resta vuoto.
	 */
	public static String[] buildValuesForEntry(Element aOggetto, UIGanttCol[] aColumns, MainGuiFrame aFrame, int aFirstColumn, String[] aDefaults)
	{
		// The -1 limit keeps trailing empty fields, so positions stay aligned with the grid: "A||"
		// is three fields. Field aFirstColumn+i feeds column i.
		String[] vFields = aOggetto.attributeValue("Fld", "").split("\\|", -1);
		String[] vRet = new String[aColumns.length];
		for (int i = 0; i < vRet.length; i++)
		{
			int vPos = aFirstColumn + i;
			// A blank field counts as missing.
			if (vPos < vFields.length && vFields[vPos].trim().length() > 0)
				vRet[i] = vFields[vPos].trim();
			else
				vRet[i] = (aDefaults != null && i < aDefaults.length && aDefaults[i] != null) ? aDefaults[i] : "";
		}
		// The array kept is the one returned, so a caller's changes also show in getValues.
		iValues = vRet;
		return vRet;
	}

	public static String[] getValues()
	{
		return iValues;
	}

	public static DjtCategory[] getCategories(UIGanttCol[] aColumns)
	{
		DjtCategory[] vRet = new DjtCategory[aColumns.length];
		for (int i = 0; i < aColumns.length; i++)
		{
			vRet[i] = new DjtCategory(aColumns[i].getTesto());
			// Seven pixels per character with a minimum of 40: Lun 10 gives 70, and Lun 3 gives
			// 40.
			vRet[i].setPreferredWidth(Math.max(40, aColumns[i].getLun() * 7));
		}
		return vRet;
	}

	/**
	 * Inizio del periodo: attributo DataIni di /Base (AAAAMMGG); in mancanza oggi.
	 */
	public static Calendar getStartPeriod(Document aDoc)
	{
		Calendar vRet = toCalendar(aDoc.getRootElement().attributeValue("DataIni"));
		// The fallback carries the current time of day, not midnight.
		return vRet != null ? vRet : new GregorianCalendar();
	}

	/**
	 * Fine del periodo: attributo DataFin di /Base (AAAAMMGG); in mancanza trenta giorni dopo
	 * l'inizio.
	 */
	public static Calendar getStopPeriod(Document aDoc)
	{
		Calendar vRet = toCalendar(aDoc.getRootElement().attributeValue("DataFin"));
		if (vRet == null)
		{
			// The start is recomputed here, so adding 30 days never alters a calendar held
			// elsewhere.
			vRet = getStartPeriod(aDoc);
			vRet.add(Calendar.DAY_OF_MONTH, 30);
		}
		return vRet;
	}

	private static Calendar toCalendar(String aDate)
	{
		if (aDate == null)
			return null;
		// Non-digits are dropped, so "AAAA-MM-GG" is also accepted. Fewer than eight digits give
		// null, and digits after the eighth are ignored.
		String vDigits = aDate.replaceAll("[^0-9]", "");
		if (vDigits.length() < 8)
			return null;
		// GregorianCalendar is lenient by default, so month 13 rolls into January of the next
		// year.
		return new GregorianCalendar(Integer.parseInt(vDigits.substring(0, 4)), Integer.parseInt(vDigits.substring(4, 6)) - 1,
				Integer.parseInt(vDigits.substring(6, 8)));
	}
}
