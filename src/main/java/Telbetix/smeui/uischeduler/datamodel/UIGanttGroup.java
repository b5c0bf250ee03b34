package Telbetix.smeui.uischeduler.datamodel;

import java.util.ArrayList;

/**
 * Gruppo di una vista: le celle con lo stesso valore della chiave di raggruppamento, in ordine.
 */
public class UIGanttGroup {

    private String iKeyValue;
    private ArrayList<UIGanttAbstractCell> iCells = new ArrayList<UIGanttAbstractCell>();

    /**
     * The view is not kept. The group holds only its key value, which may be null.
     */
    public UIGanttGroup(UIGanttView aView, String aKeyValue) {
        iKeyValue = aKeyValue;
    }

    public void addCell(UIGanttAbstractCell aCell) {
        iCells.add(aCell);
    }

    /**
     * The live list is returned, so a caller that adds to it changes the group.
     */
    public ArrayList<UIGanttAbstractCell> getCells() {
        return iCells;
    }

    public String getKeyValue() {
        return iKeyValue;
    }
}
