package Telbetix.smeui.uiform.sch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

import com.lowagie.text.BadElementException;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

/**
 * Flusso di una sezione di layout che contiene altre sezioni, come tabella PDF: con orientamento
 * 1 le sezioni figlie stanno una sotto l'altra (una riga ciascuna, le loro celle affiancate), con
 * orientamento 0 ("Side") stanno una accanto all'altra.
 */
public class UIPdfSchVerticalFlowPTable {

	private PdfPTable iTable = null;

	public UIPdfSchVerticalFlowPTable(Element aLayoutSezEl, Element aRootEl, UIPdfSchGenerator aGenerator, int aOrient) throws BadElementException {
		List<PdfPCell[]> vChildren = new ArrayList<PdfPCell[]>();
		for (Iterator i = aLayoutSezEl.elementIterator("Sez"); i.hasNext();) {
			PdfPCell[] vCells = new UIPdfSchPCell((Element) i.next(), aRootEl, aGenerator).getCells();
			if (vCells != null && vCells.length > 0) {
				vChildren.add(vCells);
			}
		}
		// With orientation 0 there is one column per child, at least 1 so an empty section still
		// gets a valid table. Any other orientation gives one column and so one row per child.
		iTable = new PdfPTable(aOrient == 0 ? Math.max(1, vChildren.size()) : 1);
		iTable.setWidthPercentage(100f);
		iTable.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
		for (PdfPCell[] vCells : vChildren) {
			if (vCells.length == 1) {
				iTable.addCell(vCells[0]);
			} else {
				// A child with several cells becomes a nested borderless table, so its cells sit
				// side by side inside a single cell of the outer table.
				PdfPTable vRow = new PdfPTable(vCells.length);
				vRow.setWidthPercentage(100f);
				vRow.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
				for (int c = 0; c < vCells.length; c++) {
					vRow.addCell(vCells[c]);
				}
				iTable.addCell(vRow);
			}
		}
		// With no children the table gets one empty cell, so it is never returned without rows.
		if (vChildren.isEmpty()) {
			iTable.addCell("");
		}
	}

	public PdfPTable getTable() {
		return iTable;
	}
}
