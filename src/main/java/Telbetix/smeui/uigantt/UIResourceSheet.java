package Telbetix.smeui.uigantt;

import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.gantt.DjtSheet;
import com.dlsc.djt.gantt.scheduling.DjtActivityEntry;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Foglio delle risorse (*GNTRIS): un diagramma per risorsa (oggetti di primo livello) con
 * un'attivita' per ogni impegno (oggetti figli), dalla data di inizio a quella di fine.
 */
public class UIResourceSheet extends DjtSheet
{
	private static final long serialVersionUID = 1L;

	private MainGuiFrame iMainFrame;
	private Document iXMLDoc;
	private UIGanttCol[] iColumns;

	public UIResourceSheet(String aTitle, Calendar aStart, Calendar aStop, long aStep, MainGuiFrame aMainFrame, Document aXMLDoc)
	{
		super(aTitle, aStart, aStop, aStep);
		iMainFrame = aMainFrame;
		iXMLDoc = aXMLDoc;
		// Columns are built at level 1, the same level passed to buildValuesForEntry below, so
		// value indexes line up with column indexes.
		iColumns = UIGanttUtil.buildColumns(aXMLDoc, 1);
		getTable().setCategories(UIGanttUtil.getCategories(iColumns));
	}

	@SuppressWarnings("unchecked")
	public void buildDiagrams()
	{
		// Each top-level Oggetto becomes one diagram, titled "Codice: Testo". Its child Oggetto
		// elements become the activities.
		for (Element vRisorsa : (List<Element>) iXMLDoc.getRootElement().elements("Oggetto"))
		{
			DjtDiagram vDiagram = new DjtDiagram(vRisorsa.attributeValue("Codice", "") + ": " + vRisorsa.attributeValue("Testo", ""));
			vDiagram.setValues(UIGanttUtil.buildValuesForEntry(vRisorsa, iColumns, iMainFrame, 1, null));
			for (Element vImpegno : (List<Element>) vRisorsa.elements("Oggetto"))
			{
				String[] vValues = UIGanttUtil.buildValuesForEntry(vImpegno, iColumns, iMainFrame, 1, null);
				Calendar vStart = getDate(vValues, UIGanttSheet.DATE_START);
				Calendar vEnd = getDate(vValues, UIGanttSheet.DATE_END);
				// A commitment missing either date, or with a date that does not parse, is
				// skipped. It is never added with a partial range.
				if (vStart != null && vEnd != null)
					vDiagram.addEntry(new DjtActivityEntry(vImpegno.attributeValue("Testo", ""), vStart, vEnd));
			}
			addDiagram(vDiagram);
		}
	}

	private Calendar getDate(String[] aValues, int aColIndex)
	{
		// Returns null when the grid has fewer columns than the date index or the value is empty,
		// so narrow grids produce diagrams without activities.
		if (aColIndex >= iColumns.length || aValues[aColIndex] == null || aValues[aColIndex].length() == 0)
			return null;
		Date vDate = TelbetixFormatUtility.codeToDate(iColumns[aColIndex].getTipoObj(), iColumns[aColIndex].getParametroObj(), aValues[aColIndex]);
		if (vDate == null)
			return null;
		// Uses the default time zone and locale.
		Calendar vCal = Calendar.getInstance();
		vCal.setTime(vDate);
		return vCal;
	}
}
