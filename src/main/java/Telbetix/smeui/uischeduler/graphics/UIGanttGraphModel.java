package Telbetix.smeui.uischeduler.graphics;

import Telbetix.smeui.uischeduler.datamodel.UIGanttAbstractCell;
import Telbetix.smeui.uischeduler.datamodel.UIGanttDataModel;

import com.dlsc.djt.DjtColorManager;

import java.awt.Color;

/**
 * Modello grafico del Gantt: il colore di ogni cella dipende dal valore della colonna colore; i
 * colori sono letti e salvati dal motore di persistenza dei colori. Un valore senza colore ne
 * riceve uno derivato dal valore stesso, che viene registrato.
 */
public class UIGanttGraphModel {

    private UIGanttDataModel iDataModel;
    private UIColorPersistenceEngine iColorEngine;

    public UIGanttGraphModel(UIGanttDataModel aDataModel) {
        iDataModel = aDataModel;
        iColorEngine = new UIColorPersistenceEngine(this);
    }

    public UIGanttDataModel getDataModel() {
        return iDataModel;
    }

    public Color getCellColor(UIGanttAbstractCell aCell) {
        String vColorKey = iDataModel.KCOL_KEY;
        String vValue = aCell.getValue(vColorKey);
        if (vValue == null) {
            vValue = "";
        }
        DjtColorManager vColorManager = iColorEngine.getColorManager(vColorKey);
        Color vColor = vColorManager.getColor(vValue);
        if (vColor == null) {
            vColor = Color.getHSBColor((vValue.hashCode() & 0xFF) / 255f, 0.5f, 0.9f);
            vColorManager.addColor(vValue, vColor);
            iColorEngine.registerNewColorInXMLFile(vColorKey, vValue, vColor);
        }
        return vColor;
    }
}
