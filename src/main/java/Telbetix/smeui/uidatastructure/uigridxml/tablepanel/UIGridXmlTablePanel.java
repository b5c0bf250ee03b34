/*
 * Swing panel that shows a grid read from an XML document through a UIGridXmlObject, either as one
 * scrollable table or as a frozen left table in the row header beside a scrolling data table.
 * build() creates or refreshes the tables and wires selection; rebuild() re-runs it while trying
 * to keep the selected rows. In the two-table layout, each table's valueChanged override calls
 * checkSelection so a row picked in one is mirrored in the other. Selection changes on the data
 * table reach valueChanged, which calls notifyObjectSelection; that method turns the selected rows
 * into Oggetto objects or key strings and tells registered listeners only when the selected codes
 * differ from the previous snapshot.
 */
package Telbetix.smeui.uidatastructure.uigridxml.tablepanel;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.JTableUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.dom4j.Document;

public class UIGridXmlTablePanel extends JPanel implements ListSelectionListener{

	private static final long serialVersionUID = 4899689636158115507L;

	/**
	 * Selection modes: ONLY_VIEW and SINGLE_SELECTION both give single-row selection, but
	 * ONLY_VIEW also makes getSelectedObjects return null, so no selection events are ever fired.
	 */
	public final static int ONLY_VIEW = 0;
	public final static int SINGLE_SELECTION = 1;
	public final static int MULTIPLE_SELECTION = 2;

	/**
	 * View modes share the value 0 with ONLY_VIEW, which build() uses when it tests iViewMode, so
	 * NORMAL_VIEW and ONLY_VIEW both mean the single-table layout.
	 */
	public final static int NORMAL_VIEW = 0;
	public final static int CODE_DESC_FIXED_VIEW = 1;

	UIGridXmlTable iFixedTable = null;
	UIGridXmlTable iDataTable = null;
	UIGridXmlObject iGridXmlObject = null;
	GuiEventListener iGuiListener = null;
	JScrollPane iScroll = null;

	/**
	 * When false, the matching table's valueChanged override skips checkSelection, so
	 * checkSelection can copy a selection into the other table without it echoing back.
	 */
	private boolean iFixedTableNotifyState = true;
	private boolean iDataTableNotifyState = true;

	int iViewMode = NORMAL_VIEW;
	int iSelectionMode = ONLY_VIEW;

	Window iFather = null;

	private Vector iObjSelectionListenersList;
	/**
	 * Selection last passed through notifyObjectSelection, compared by code to suppress repeated
	 * events.
	 */
	private Object[] iLastSelectedObjects;
	
	public UIGridXmlTablePanel(Window aFather, GuiEventListener aGuiListener, Document aXmlDocument, int aViewMode, int aSelectionMode ) {
		this(aFather, aGuiListener, new UIGridXmlObject(aXmlDocument), aViewMode, aSelectionMode);
	}
	
	public UIGridXmlTablePanel(Window aFather, GuiEventListener aGuiListener, UIGridXmlObject aGridXmlObject, int aViewMode, int aSelectionMode ) {
		super(new BorderLayout(), true);

		iFather = aFather;
		iViewMode = aViewMode;
		iSelectionMode = aSelectionMode;
		iGuiListener = aGuiListener;

		iGridXmlObject = aGridXmlObject;

		build();

	}

	/**
	 * A grid of exactly two columns always gets the single-table layout, whatever view mode was
	 * requested.
	 */
	private void build() {
		if(iGridXmlObject.getColumnsCount() == 2) iViewMode = ONLY_VIEW;

		if(iViewMode == ONLY_VIEW) {
			if(iDataTable == null) {
				iDataTable = new UIGridXmlTable(iFather, iGuiListener, iGridXmlObject, 0);
			} else {
				iDataTable.rebuild();
			}
			// With two columns the last column stretches to the viewport width; wider grids keep
			// natural column widths and scroll horizontally.
			if(iDataTable.getColumnCount() == 2){
					iDataTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			} else {
					iDataTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF);
			}
			if(iSelectionMode == ONLY_VIEW || iSelectionMode == SINGLE_SELECTION) iDataTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
			else iDataTable.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			// A new scroll pane is made on every call, which is why rebuild() removes the old one
			// first.
			iScroll = new JScrollPane(iDataTable);
			add(iScroll, BorderLayout.CENTER);

		} else {
			if(iFixedTable == null){
					// The fixed table sits in the row header; its valueChanged override mirrors
					// its selection into the data table unless iFixedTableNotifyState is off.
					iFixedTable = new UIGridXmlTable(iFather, iGuiListener, iGridXmlObject, 1){
					private static final long serialVersionUID = 1L;
	
					public void valueChanged(javax.swing.event.ListSelectionEvent e) {
							super.valueChanged(e);
							if(UIGridXmlTablePanel.this != null && iFixedTableNotifyState) UIGridXmlTablePanel.this.checkSelection(true);
					}
			};
			} else {
					iFixedTable.rebuild();
			}

			if(iDataTable == null){
					// Its valueChanged override mirrors selection into the fixed table unless
					// iDataTableNotifyState is off.
					iDataTable = new UIGridXmlTable(iFather, iGuiListener, iGridXmlObject, 2) {
					private static final long serialVersionUID = 1L;
	
					public void valueChanged(javax.swing.event.ListSelectionEvent e) {
							super.valueChanged(e);
							if(UIGridXmlTablePanel.this != null && iDataTableNotifyState) UIGridXmlTablePanel.this.checkSelection(false);
					};
			};
			} else {
					iDataTable.rebuild();
			}
			iFixedTable.setFocusable(false);
			iDataTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF);
			
			if(iSelectionMode == ONLY_VIEW || iSelectionMode == SINGLE_SELECTION) {
				iFixedTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
				iDataTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
			}
			else {
				iFixedTable.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				iDataTable.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			}
			iScroll = new JScrollPane(iDataTable);
			JViewport vViewport = new JViewport();
			vViewport.setView(iFixedTable);
			// The row-header viewport takes the fixed table's preferred size, so the frozen part
			// is never squeezed, and its header fills the upper-left corner above it.
			vViewport.setPreferredSize(iFixedTable.getPreferredSize());
			iScroll.setRowHeaderView(vViewport);
			iScroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, iFixedTable.getTableHeader());
			add(iScroll, BorderLayout.CENTER);
		}
		if(iFixedTable != null){
			iFixedTable.getTableHeader().setReorderingAllowed(false);

		}

		iDataTable.getTableHeader().setReorderingAllowed(false);


		// Only the data table's selection model feeds this panel's valueChanged; the fixed table
		// reaches it only through checkSelection copying its rows into the data table.
		iDataTable.getSelectionModel().addListSelectionListener(this);
        // The first row is selected and listeners are notified at once, so a non-empty grid never
        // starts with no selection.
        if(iGridXmlObject.getRowsCount() > 0){
			iDataTable.setRowSelectionInterval(0,0);
            notifyObjectSelection();
        }
	}

	public void rebuild() {

		// Rows are saved before build() because rebuilt tables lose their selection.
		int[] vSelRows = iDataTable.getSelectedRows();

		remove(iScroll);

		System.gc();
		build();

		this.revalidate();
		this.repaint();

		for(int i=0; i< vSelRows.length; i++ ){
			try{
				// An index that no longer exists in the rebuilt grid throws
				// IllegalArgumentException, which is ignored.
				iDataTable.setRowSelectionInterval(vSelRows[i], vSelRows[i]);
			}catch (IllegalArgumentException e){}
		}

		if(vSelRows.length > 0) JTableUtility.scrollToRow(iDataTable, vSelRows[0]);

	}
	
	public void goToRow(int aRowIndex) {
		// Out-of-range indexes are ignored, for example -1 or getRowsCount() itself.
		if(aRowIndex<0 || aRowIndex >= getRowsCount()) return;
		JTableUtility.selectRowAndScroll(iDataTable, aRowIndex);
	}
	
	public void selectRowWithObjectCode(String aCode){
		// Does nothing in the single-table layout or for an empty code.
		if(iFixedTable == null || StringUtility.isEmpty(aCode)) return;

		int[] vSelRows = iDataTable.getSelectedRows();
		if(vSelRows != null  || vSelRows.length == 0) {
			clearAllSelections();
		}
		// The key column is the one with fill code "K01", falling back to column 0; the first row
		// whose key equals aCode is selected, later matches are ignored.
		int vKeyColumnIndex = iGridXmlObject.getColumnIndexByFillCode("K01");
		if(vKeyColumnIndex == -1) vKeyColumnIndex = 0;
		for (int i = 0; i < iGridXmlObject.getRowsCount(); i++) {
			if(StringUtility.equals(aCode, iGridXmlObject.getValueForCell(i, vKeyColumnIndex))){

				goToRow(i);
				break;
			}
		}
	}
	
	public UIGridXmlObject getGridXmlObject(){
		return iGridXmlObject;
	}

	// Keeps the row selection of the fixed table and of the data table aligned
	private void checkSelection(boolean aIsFixedTable) {
		if(iFixedTable == null || iDataTable == null) return;

		if(iSelectionMode == ONLY_VIEW || iSelectionMode == SINGLE_SELECTION){
			int vFixedSelectedIndex = iFixedTable.getSelectedRow();
			int vDataSelectedIndex = iDataTable.getSelectedRow();

			if(vFixedSelectedIndex != vDataSelectedIndex){
				if(aIsFixedTable){
					iDataTableNotifyState  = false;
					if(vFixedSelectedIndex >= 0) iDataTable.setRowSelectionInterval(vFixedSelectedIndex, vFixedSelectedIndex);
					iDataTableNotifyState = true;
				} else {
					iFixedTableNotifyState = false;
					if(vDataSelectedIndex >= 0) iFixedTable.setRowSelectionInterval(vDataSelectedIndex, vDataSelectedIndex);
					iFixedTableNotifyState = true;
				}
			}
		} else {
			int[] vFixedSelectedIndexes = iFixedTable.getSelectedRows();
			int[] vDataSelectedIndexes = iDataTable.getSelectedRows();

			if( !isEqualArrays(vFixedSelectedIndexes, vDataSelectedIndexes)){
				if(aIsFixedTable){
					iDataTableNotifyState  = false;
					iDataTable.clearSelection();
					for (int i = 0; i < vFixedSelectedIndexes.length; i++) {
						iDataTable.addRowSelectionInterval(vFixedSelectedIndexes[i], vFixedSelectedIndexes[i]);
					}
					iDataTableNotifyState = true;
				} else {

					iFixedTableNotifyState = false;
					iFixedTable.clearSelection();
					for (int i = 0; i < vDataSelectedIndexes.length; i++) {
						iFixedTable.addRowSelectionInterval(vDataSelectedIndexes[i], vDataSelectedIndexes[i]);
					}
					iFixedTableNotifyState = true;
				}
			}
		}
	}

	/**
	 * Order matters: [1,3] and [1,3] are equal, [1,3] and [1] are not, and two empty arrays are
	 * equal.
	 */
	private boolean isEqualArrays(int[] aArr1, int[] aArr2){
		if(aArr1.length == aArr2.length){
			for (int i = 0; i < aArr1.length; i++) {
				if(aArr1[i] != aArr2[i]) return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the first element of getSelectedObjects(), or null when that returns null.
	 */
	public Object getSelectedObject(){
		Object[] vOggetti = getSelectedObjects();
		Object vSelectedObj=null;
		if(vOggetti != null) vSelectedObj = getSelectedObjects()[0];
		return vSelectedObj;
	}

	/**
	 * Returns null in ONLY_VIEW mode or with no selected rows. If the key column (fill code "K01",
	 * else column 0) has a non-empty Telbetix type, each row becomes an Oggetto built from that
	 * type, parameter, key and the "I01" column (else column 1) as description, with null turned
	 * into an empty string; otherwise each row gives its key string. The array is an Oggetto[] or
	 * a String[] accordingly.
	 */
	public Object[] getSelectedObjects(){
		if(iSelectionMode == ONLY_VIEW) return null;

		Object[] vSelectedObjs=null;

		int[] vSelRows = iDataTable.getSelectedRows();
		if(vSelRows != null && vSelRows.length != 0){
			int vKeyColumnIndex = iGridXmlObject.getColumnIndexByFillCode("K01");
			if(vKeyColumnIndex == -1) vKeyColumnIndex = 0;
			UIGridColumn vKeyColumn = iGridXmlObject.getColumnByIndex(vKeyColumnIndex);

			int vDescColumnIndex = -1;
			String vTipo = vKeyColumn.getTipoTelbetix();
			String vParametro = vKeyColumn.getParametroTelbetix();
			boolean vTyped = false;
			if(StringUtility.isNotEmptyString(vTipo)){
				vTyped = true;
			}

			if(vTyped){
				vSelectedObjs = new Oggetto[vSelRows.length];

				vDescColumnIndex = iGridXmlObject.getColumnIndexByFillCode("I01");
				if(vDescColumnIndex == -1) vDescColumnIndex = 1;
			} else {
				vSelectedObjs = new String[vSelRows.length];
			}

			String vTmpKey = null;
			for (int i = 0; i < vSelRows.length; i++) {
				vTmpKey = iGridXmlObject.getValueForCell(vSelRows[i], vKeyColumnIndex);
				if(vTyped){
					String vDesc = iGridXmlObject.getValueForCell(vSelRows[i], vDescColumnIndex);
					if(vDesc == null) vDesc = "";
					vSelectedObjs[i] = new Oggetto(vTipo, vParametro, vTmpKey, vDesc);
				} else {
					vSelectedObjs[i] = vTmpKey;
				}
			}
		} else {
			vSelectedObjs = null;
		}

		return vSelectedObjs;
	}

	public void clearAllSelections(){
		if(iFixedTable != null) iFixedTable.clearSelection();
		iDataTable.clearSelection();
	}

	public UIGridXmlTable getFixedTable(){
		return iFixedTable;
	}

	public UIGridXmlTable getDataTable(){
		return iDataTable;
	}

	public void addMouseListenerToTables(MouseListener aListener){
		if(iFixedTable != null) iFixedTable.addMouseListener(aListener);
		iDataTable.addMouseListener(aListener);
	}
	public void removeMouseListenerFromTables(MouseListener aListener){
		if(iFixedTable != null) iFixedTable.removeMouseListener(aListener);
		iDataTable.removeMouseListener(aListener);
	}

	/**
	 * The panel takes focus first, then hands it to the data table only when it has rows,
	 * scrolling to the selected row.
	 */
	public void requestFocus() {
		super.requestFocus();

		if(iDataTable != null){
			if(iDataTable.getRowCount() > 0){
				iDataTable.requestFocus();
				JTableUtility.scrollToRow(iDataTable, iDataTable.getSelectedRow());
			}
		}
	}

	public int getRowsCount() {
		return iGridXmlObject.getRowsCount();
	}

	/**
	 * The new rows reach the tables only through rebuild(), which also tries to keep the
	 * selection.
	 */
	public void addRows(Document aAddedXmlRowsDocument) {
		iGridXmlObject.addRows(aAddedXmlRowsDocument);

		rebuild();
	}

    public void addObjectSelectionListener(ObjectSelectionListener aObjSelectionListener){
       if(iObjSelectionListenersList == null) iObjSelectionListenersList = new Vector();
       iObjSelectionListenersList.addElement(aObjSelectionListener);
    }

    public void removeObjectSelectionListener(ObjectSelectionListener aObjSelectionListener){
        if(iObjSelectionListenersList != null) iObjSelectionListenersList.remove(aObjSelectionListener);
    }
    
    /**
     * Dropping the list, not emptying it, makes notifyObjectSelection and valueChanged return at
     * once until a listener is added again.
     */
    public void removeAllObjectSelectionListener(){
    	iObjSelectionListenersList = null;
    }

    public void notifyObjectSelection(){
		if(iObjSelectionListenersList == null) return;
			Object[] vSelectedObjects = getSelectedObjects();
			ObjectSelectionEvent vObjSelEvt = null;
			// An empty selection returns before the snapshot is updated, so clearing and then
			// reselecting the same rows fires no new event.
			if(vSelectedObjects == null) return;
			vObjSelEvt = new ObjectSelectionEvent(this, vSelectedObjects);

			boolean vNew = false;
			// An event fires when the count changes or any code differs at the same position:
			// ["A"] to ["A","B"] fires, ["A"] to ["A"] does not.
			if(iLastSelectedObjects == null || iLastSelectedObjects.length != vSelectedObjects.length) vNew = true;
			else {
				String vLastValue = null;
				String vNewValue = null;
				for (int i = 0; i < iLastSelectedObjects.length; i++) {
					vLastValue = (iLastSelectedObjects[i] instanceof Oggetto)?((Oggetto)iLastSelectedObjects[i]).getCodice():(String)iLastSelectedObjects[i];
					vNewValue = (vSelectedObjects[i] instanceof Oggetto)?((Oggetto)vSelectedObjects[i]).getCodice():(String)vSelectedObjects[i];
					if(!vLastValue.equals(vNewValue)) vNew = true;
				}
			}
			if(vNew == true) {
				for (int i = 0; i < iObjSelectionListenersList.size(); i++)
					((ObjectSelectionListener)iObjSelectionListenersList.elementAt(i)).notifyObjectSelection(vObjSelEvt);
			}

			// The snapshot is updated whether or not listeners were told.
			iLastSelectedObjects = vSelectedObjects;
    }

	/**
	 * Every selection-model event on the data table, adjusting ones included, reaches here;
	 * repeats are filtered by the code comparison in notifyObjectSelection.
	 */
	public void valueChanged(ListSelectionEvent aE) {
		if(iObjSelectionListenersList != null && iObjSelectionListenersList.size() > 0) notifyObjectSelection();
	}

}
