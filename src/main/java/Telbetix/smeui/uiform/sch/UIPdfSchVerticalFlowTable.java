package Telbetix.smeui.uiform.sch;

import java.util.Iterator;

import org.dom4j.Element;

import Telbetix.smec_s.utility.LogManager;

import com.lowagie.text.Cell;
import com.lowagie.text.Table;

/**
 * Flusso verticale di una sezione di layout che contiene altre sezioni: una tabella di una colonna
 * con una riga per sezione figlia; le celle di ogni figlia stanno affiancate nella sua riga.
 */
public class UIPdfSchVerticalFlowTable {

	private Table iTable = null;

	public UIPdfSchVerticalFlowTable(Element aLayoutSezEl, Element aRootEl, UIPdfSchGenerator aGenerator) {
		try {
			iTable = new Table(1);
			iTable.setWidth(100f);
			iTable.setBorder(0);
			iTable.getDefaultCell().setBorder(0);
			for (Iterator i = aLayoutSezEl.elementIterator("Sez"); i.hasNext();) {
				Cell[] vCells = new UIPdfSchCell((Element) i.next(), aRootEl, aGenerator).getCells();
				// A child with no cells adds no row.
				if (vCells == null || vCells.length == 0) {
					continue;
				}
				if (vCells.length == 1) {
					iTable.addCell(vCells[0]);
				} else {
					Table vRow = new Table(vCells.length);
					vRow.setWidth(100f);
					vRow.setBorder(0);
					for (int c = 0; c < vCells.length; c++) {
						vRow.addCell(vCells[c]);
					}
					// The nested table goes in as its own row, keeping the child's cells side by
					// side in the one-column table.
					iTable.insertTable(vRow);
				}
			}
		} catch (Exception e) {
			LogManager.error(e);
		}
	}

	public Table getTable() {
		return iTable;
	}
}
