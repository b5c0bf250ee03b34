package Telbetix.smeui.uischeduler.datamodel;

/**
 * Colonna della griglia del Gantt (elemento Colonna del setup). Il Fill porta i marcatori dei
 * ruoli (D01, H01, K01, ...); una colonna con IO "H" e' nascosta.
 */
public class UIGanttColumn {

    private String iCod;
    private String iTxt;
    private String iTip;
    private int    iLun;
    private String iIO;
    private String iOgg;
    private String iDpy;
    private String iFill;

    /**
     * Values are stored as given. None of them is checked or defaulted, so any of them may be
     * null.
     */
    public UIGanttColumn(String aCod, String aTxt, String aTip, int aLun, String aIO, String aOgg, String aDpy, String aFill) {
        iCod  = aCod;
        iTxt  = aTxt;
        iTip  = aTip;
        iLun  = aLun;
        iIO   = aIO;
        iOgg  = aOgg;
        iDpy  = aDpy;
        iFill = aFill;
    }

    public String getCod() {
        return iCod;
    }

    public String getTxt() {
        return iTxt;
    }

    public String getTip() {
        return iTip;
    }

    public int getLun() {
        return iLun;
    }

    public String getIO() {
        return iIO;
    }

    public String getOgg() {
        return iOgg;
    }

    public String getDpy() {
        return iDpy;
    }

    public String getFill() {
        return iFill;
    }

    public boolean isHidden() {
        // The match ignores case, and a null IO counts as visible.
        return "H".equalsIgnoreCase(iIO);
    }
}
