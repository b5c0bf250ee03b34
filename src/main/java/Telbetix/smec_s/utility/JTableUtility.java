package Telbetix.smec_s.utility;

import java.awt.Rectangle;

import javax.swing.JTable;

/**
 * Funzioni di utilita' sulle tabelle.
 */
public class JTableUtility {

	/** Fa scorrere la tabella fino a rendere visibile la riga */
	public static void scrollToRow(JTable aTable, int aRow) {
		// Rows that are out of range, negative ones included, are ignored without error.
		if (aRow < 0 || aRow >= aTable.getRowCount()) {
			return;
		}
		// Only column 0 is used, so the view may also scroll sideways to the first column.
		Rectangle vRect = aTable.getCellRect(aRow, 0, true);
		aTable.scrollRectToVisible(vRect);
	}

	/** Seleziona la riga e la rende visibile */
	public static void selectRowAndScroll(JTable aTable, int aRow) {
		if (aRow < 0 || aRow >= aTable.getRowCount()) {
			return;
		}
		// Any earlier selection is replaced by this single row.
		aTable.setRowSelectionInterval(aRow, aRow);
		scrollToRow(aTable, aRow);
	}
}
