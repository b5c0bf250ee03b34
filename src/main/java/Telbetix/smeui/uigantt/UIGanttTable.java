package Telbetix.smeui.uigantt;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uimainmodule.MainGuiFrame;

import com.dlsc.djt.table.DjtTable;
import com.dlsc.djt.table.DjtTableEntry;

import java.util.List;

import javax.swing.JScrollBar;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Tabella ad albero del Gantt: una riga per oggetto (elementi Oggetto annidati) con i valori
 * delle colonne della griglia.
 */
public class UIGanttTable extends DjtTable
{
	private static final long serialVersionUID = 1L;

	private MainGuiFrame iMainFrame;
	private UIGanttCol[] iColumns;
	private Oggetto iObjColZero;
	private int iFirstColumn;
	private DjtTableEntry iRoot = null;

	public UIGanttTable(MainGuiFrame aMainFrame, Document aXmlDoc, int aFirstColumn)
	{
		iMainFrame = aMainFrame;
		// aFirstColumn both skips leading grid columns and sets where each row's Fld values start.
		iFirstColumn = aFirstColumn;
		iColumns = UIGanttUtil.buildColumns(aXmlDoc, aFirstColumn);
		iObjColZero = UIGanttUtil.getObjColZero(aXmlDoc);
	}

	public UIGanttCol[] getColumns()
	{
		return iColumns;
	}

	public Oggetto getObjColZero()
	{
		return iObjColZero;
	}

	/**
	 * Aggiunge sotto aEntry una riga per ogni oggetto figlio di aElement, ricorsivamente; i
	 * campi mancanti prendono i valori di default indicati.
	 */
	@SuppressWarnings("unchecked")
	public void buildEntry(Element aElement, DjtTableEntry aEntry, String[] aDefaults)
	{
		for (Element vOggetto : (List<Element>) aElement.elements("Oggetto"))
		{
			// The row name is "Codice: Testo". UIGanttTableAdapter splits it on the first ": " to
			// rebuild the object, so the two formats must stay in step.
			DjtTableEntry vChild = new DjtTableEntry(vOggetto.attributeValue("Codice", "") + ": " + vOggetto.attributeValue("Testo", ""));
			vChild.setValues(UIGanttUtil.buildValuesForEntry(vOggetto, iColumns, iMainFrame, iFirstColumn, aDefaults));
			aEntry.addChild(vChild);
			// Nesting depth follows the Oggetto nesting of the XML.
			buildEntry(vOggetto, vChild, aDefaults);
		}
	}

	@Override
	public void addEntry(DjtTableEntry aEntry)
	{
		// Only the first entry added becomes the root; later entries never replace it.
		if (iRoot == null)
			iRoot = aEntry;
		super.addEntry(aEntry);
	}

	/**
	 * @return la prima riga aggiunta
	 */
	public DjtTableEntry getRoot()
	{
		return iRoot;
	}

	/**
	 * Apre la riga; con aRepaint la tabella viene ridisegnata subito.
	 */
	public void openFF(DjtTableEntry aEntry, boolean aRepaint)
	{
		aEntry.setOpen(true);
		if (aRepaint)
			repaintTable();
	}

	/**
	 * Chiude la riga e tutte quelle sotto.
	 */
	public void close(DjtTableEntry aEntry)
	{
		if (aEntry == null)
			return;
		// Children are closed too, so reopening a row shows its subtree collapsed. Unlike openFF,
		// this method never repaints.
		aEntry.setOpen(false);
		for (DjtTableEntry vChild : aEntry.getChildren())
			close(vChild);
	}

	/**
	 * La barra indicata scorre la tabella in verticale.
	 */
	public void setScrollBar(JScrollBar aScrollBar)
	{
		// Sharing the model keeps the external bar and the table's scrolling in step. The bar's
		// previous model is dropped.
		aScrollBar.setModel(getScrollPane().getVerticalScrollBar().getModel());
	}
}
