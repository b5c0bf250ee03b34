package Telbetix.smeui.uischeduler;

import Telbetix.smeui.uischeduler.datamodel.UIGanttDataModel;

import com.dlsc.djt.gantt.DjtSheet;

import org.dom4j.Document;

/**
 * Foglio dello schedulatore: tabella e diagramma del Gantt costruiti sul modello dati, con la
 * vista applicata (nome e chiavi di raggruppamento, colore e testo).
 */
public class UIGanttScheduler extends DjtSheet {

    private static final long serialVersionUID = 1L;

    private UISchedulerModule iSchedulerModule;
    private String iSchedulerCode;
    private UIGanttDataModel iGanttDataModel;
    /**
     * Until setAppliedView is called, callers get a single view name with no keys.
     */
    private String[] iAppliedView = new String[] { "NESSUNA" };

    public UIGanttScheduler(UISchedulerModule aSchedulerModule, String aSchedulerCode, Document aGanttXmlDoc) {
        super(aSchedulerCode);
        iSchedulerModule = aSchedulerModule;
        iSchedulerCode = aSchedulerCode;
        // The model is built last, after the module and code are assigned, because it receives
        // this sheet.
        iGanttDataModel = new UIGanttDataModel(this, aGanttXmlDoc);
    }

    public UISchedulerModule getSchedulerModule() {
        return iSchedulerModule;
    }

    public String getSchedulerCode() {
        return iSchedulerCode;
    }

    public UIGanttDataModel getGanttDataModel() {
        return iGanttDataModel;
    }

    /**
     * @return nome della vista applicata seguito dalle sue chiavi
     */
    public String[] getAppliedView() {
        return iAppliedView;
    }

    public void setAppliedView(String[] aAppliedView) {
        iAppliedView = aAppliedView;
    }

    public void changeGroupKey(String aKey) {
        // Only the grouping key changes which group a cell belongs to, so only this change
        // rebuilds the view. Changes to the colour and text keys just repaint.
        iGanttDataModel.setOrderKey(aKey);
        iGanttDataModel.buildGanttView();
        repaint();
    }

    public void changeColorKey(String aKey) {
        iGanttDataModel.setColorKey(aKey);
        repaint();
    }

    public void changeTextKey(String aKey) {
        iGanttDataModel.setTextKey(aKey);
        repaint();
    }
}
