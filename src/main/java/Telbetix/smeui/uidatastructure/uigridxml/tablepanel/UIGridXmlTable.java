package Telbetix.smeui.uidatastructure.uigridxml.tablepanel;

import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Tabella in sola lettura su una griglia XML. Il modo sceglie le colonne: 0 tutte, 1 le colonne
 * fisse (codice K01 e descrizione I01, o le prime due), 2 le altre. Le colonne nascoste (IO "H")
 * non sono mostrate, quelle numeriche sono allineate a destra.
 */
public class UIGridXmlTable extends JTable {

	private static final long serialVersionUID = 1L;

	public static final int ALL_COLUMNS = 0;
	public static final int FIXED_COLUMNS = 1;
	public static final int DATA_COLUMNS = 2;

	/** Larghezza in pixel di un carattere della lunghezza di colonna */
	private static final int CHAR_WIDTH = 8;

	private final Window iFather;
	private final GuiEventListener iGuiListener;
	private final UIGridXmlObject iGrid;
	private final int iMode;
	private int[] iColumnIndexes = new int[0];

	public UIGridXmlTable(Window aFather, GuiEventListener aGuiListener, UIGridXmlObject aGrid, int aMode) {
		iFather = aFather;
		iGuiListener = aGuiListener;
		iGrid = aGrid;
		iMode = aMode;
		rebuild();
	}

	public Window getFather() {
		return iFather;
	}

	public GuiEventListener getGuiEventListener() {
		return iGuiListener;
	}

	/** Indici delle colonne della griglia mostrate in questo modo. */
	private int[] computeColumns() {
		// Without a K01 or I01 column the first and second grid columns count as fixed; if one of
		// them is hidden, mode 1 shows fewer columns.
		int vKey = iGrid.getColumnIndexByFillCode("K01");
		int vDesc = iGrid.getColumnIndexByFillCode("I01");
		if (vKey < 0)
			vKey = 0;
		if (vDesc < 0)
			vDesc = 1;
		ArrayList<Integer> vRet = new ArrayList<>();
		UIGridColumn[] vCols = iGrid.getColumns();
		for (int vI = 0; vI < vCols.length; vI++) {
			if (!UIGridXmlObject.isVisibleColumnType(vCols[vI]))
				continue;
			boolean vFixed = vI == vKey || vI == vDesc;
			// A mode other than 0, 1 or 2 selects no column, giving an empty table.
			if (iMode == ALL_COLUMNS || (iMode == FIXED_COLUMNS && vFixed) || (iMode == DATA_COLUMNS && !vFixed))
				vRet.add(vI);
		}
		int[] vIdx = new int[vRet.size()];
		for (int vI = 0; vI < vIdx.length; vI++)
			vIdx[vI] = vRet.get(vI);
		return vIdx;
	}

	/** Rilegge colonne e righe dalla griglia. */
	public void rebuild() {
		// Set before the new model, whose methods read the indexes on every call.
		iColumnIndexes = computeColumns();
		setModel(new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			public int getRowCount() {
				return iGrid.getRowsCount();
			}

			public int getColumnCount() {
				return iColumnIndexes.length;
			}

			public String getColumnName(int aColumn) {
				return iGrid.getColumnByIndex(iColumnIndexes[aColumn]).getTxt();
			}

			public Object getValueAt(int aRow, int aColumn) {
				return iGrid.getValueForCell(aRow, iColumnIndexes[aColumn]);
			}
		});
		// La JLabel del renderer non va a capo sul "\n": un valore di piu' righe e' scritto in HTML, e la
		// riga e' alta quante le righe del valore piu' lungo della griglia (uguale nelle due tabelle).
		setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			protected void setValue(Object aValue) {
				// A null value is shown as an empty cell.
				String vText = aValue == null ? "" : aValue.toString();
				// Encoding comes before "\n" becomes "<br>", so the inserted tags are not encoded
				// themselves.
				setText(vText.indexOf('\n') < 0 ? vText : "<html>" + StringUtility.replace(UIXmlUtilities.encodeString(vText), "\n", "<br>"));
			}
		});
		// All visible grid columns are scanned, not only those of this mode, so a fixed table and
		// a data table on one grid get equal row heights. Example: a cell "a\nb\nc" has 3 lines,
		// so its row is 3 times the default height.
		for (int vR = 0; vR < iGrid.getRowsCount(); vR++) {
			int vLines = 1;
			for (int vC = 0; vC < iGrid.getColumnsCount(); vC++)
				if (UIGridXmlObject.isVisibleColumnType(iGrid.getColumnByIndex(vC)))
					vLines = Math.max(vLines, StringUtility.countMatches(iGrid.getValueForCell(vR, vC), "\n") + 1);
			if (vLines > 1)
				setRowHeight(vR, vLines * getRowHeight());
		}
		// One right-aligned renderer is shared by all numeric columns; a column renderer takes
		// precedence over the default one set above.
		DefaultTableCellRenderer vRight = new DefaultTableCellRenderer();
		vRight.setHorizontalAlignment(SwingConstants.RIGHT);
		for (int vI = 0; vI < iColumnIndexes.length; vI++) {
			UIGridColumn vCol = iGrid.getColumnByIndex(iColumnIndexes[vI]);
			TableColumn vTc = getColumnModel().getColumn(vI);
			// Width is the longer of column length and header, capped at 60 characters, at least
			// 30 pixels. Example: length 10, header "Descrizione" gives 11 * 8 = 88; length 100
			// gives 480; length 2, header "Q" gives 30.
			int vChars = Math.max(vCol.getLength(), vCol.getTxt().length());
			vTc.setPreferredWidth(Math.max(30, Math.min(vChars, 60) * CHAR_WIDTH));
			if (vCol.isNumericColumn())
				vTc.setCellRenderer(vRight);
		}
	}
}
