package Telbetix.smeui.uischeduler.datamodel;

import java.util.Calendar;

/**
 * Cella del Gantt: una riga dei dati (Tipo, Parametro, Codice e un valore per colonna) con il
 * suo intervallo di tempo.
 */
public abstract class UIGanttAbstractCell {

    protected UIGanttDataModel iDataModel;
    protected String iTipo;
    protected String iParametro;
    protected String iCodice;
    protected String[] iValues;

    protected UIGanttAbstractCell(UIGanttDataModel aDataModel, String aTipo, String aParametro, String aCodice, String[] aValues) {
        iDataModel = aDataModel;
        iTipo = aTipo;
        iParametro = aParametro;
        iCodice = aCodice;
        // The array is stored as given, not copied, so later changes made by the caller show
        // through here.
        iValues = aValues;
    }

    public String getTipo() {
        return iTipo;
    }

    public String getParametro() {
        return iParametro;
    }

    public String getCodice() {
        return iCodice;
    }

    public String[] getValues() {
        return iValues;
    }

    /**
     * @return il valore della colonna indicata, null se la colonna non esiste
     */
    public String getValue(String aColumnKey) {
        // The columns are read from the model on every call, so replacing the model's columns
        // affects every existing cell.
        return UIGanttDataUtilities.getFieldValue(aColumnKey, iDataModel.getGanttColumns(), iValues);
    }

    public abstract Calendar getStartTime();

    public abstract Calendar getEndTime();
}
