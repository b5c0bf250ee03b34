package Telbetix.smeui.uischeduler.datamodel;

import java.util.Hashtable;

/**
 * Filtro sulle celle per valori di colonna: una cella passa se per ogni colonna filtrata il suo
 * valore e' quello richiesto. Il tipo distingue il filtro di vista (0) da quello sui dati (1).
 */
public class UIGanttFilterEngine {

    public static final int VIEW_FILTER = 0;
    public static final int DATA_FILTER = 1;

    private UIGanttDataModel iDataModel;
    private int iType;
    private Hashtable<String, String> iConditions = new Hashtable<String, String>();

    public UIGanttFilterEngine(UIGanttDataModel aDataModel, int aType) {
        iDataModel = aDataModel;
        iType = aType;
    }

    public int getType() {
        return iType;
    }

    public void clear() {
        iConditions.clear();
    }

    /**
     * With no conditions every cell passes. A cell that lacks a filtered column yields null and is
     * rejected, because a Hashtable holds no null values to match it.
     */
    public boolean accept(UIGanttAbstractCell aCell) {
        for (String vKey : iConditions.keySet()) {
            String vValue = UIGanttDataUtilities.getFieldValue(vKey, iDataModel.getGanttColumns(), aCell.getValues());
            if (!iConditions.get(vKey).equals(vValue)) {
                return false;
            }
        }
        return true;
    }
}
