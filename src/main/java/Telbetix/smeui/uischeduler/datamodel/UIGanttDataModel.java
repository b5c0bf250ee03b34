/*
 * Builds and holds the data behind a Gantt chart from a dom4j XML document. init reads the column
 * definitions and scans each column's fill attribute for marker tokens. Those markers decide which
 * column supplies dates, hours, ordering, colour, text, flags, layers, instants, work periods and
 * the other roles. It then loads the rows as cells, creates two filter engines, and reads work
 * periods and relations from the setup section. Most members read the columns, keys or cells that
 * init fills, so init must run first. buildGanttView sorts the cells by an order column, groups
 * them by that column's value or into one group, applies an optional group filter and keeps the
 * view for later lookups.
 */
package Telbetix.smeui.uischeduler.datamodel;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.XmlDebug;
import Telbetix.smeui.uischeduler.UIGanttScheduler;
import Telbetix.smeui.uischeduler.UISchedulerModule;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Role keys are public mutable fields, so other classes can read them directly as well as through
 * the getters; the setters for order, colour and text only accept codes of existing columns.
 */
public class UIGanttDataModel {

    public static final String FLD_DELIM = "|";
    /**
     * Starting value of KORD_KEY; init replaces it with the first column's code when no column
     * carries the K01 mark.
     */
    public static final String FLAT      = "FLAT";

    /**
     * Marker tokens that init looks for inside each column's fill attribute; a column whose fill
     * contains a token becomes the source column for that role.
     */
    public static String D01_KEY_MARK = "D01";
    public static String H01_KEY_MARK = "H01";
    public static String D02_KEY_MARK = "D02";
    public static String H02_KEY_MARK = "H02";
    public static String I01_KEY_MARK = "I01";
    public static String F01_KEY_MARK = "F01";
    public static String C01_KEY_MARK = "C01";
    public static String K01_KEY_MARK = "K01";
    public static String K02_KEY_MARK = "K02";
    public static String TXT_KEY_MARK = "TXT";
    /**
     * D00, H00 and F00 are each followed by one character naming an instant, so the same mark can
     * appear on several columns with different suffixes and yield several instants.
     */
    public static String D00_KEY_MARK = "D00";
    public static String H00_KEY_MARK = "H00";
    public static String F00_KEY_MARK = "F00";
    /**
     * The mark includes the opening parenthesis because the layer ranges follow it up to the next
     * closing parenthesis, and defineLayers parses that span.
     */
    public static String L01_KEY_MARK = "L01(";
    public static String FL1_KEY_MARK = "FL1";
    public static String FL2_KEY_MARK = "FL2";
    public static String FL3_KEY_MARK = "FL3";
    public static String FL4_KEY_MARK = "FL4";
    public static String S01_KEY_MARK = "S01";
    public static String N01_KEY_MARK = "N01";
    public static String N02_KEY_MARK = "N02";
    public static String G01_KEY_MARK = "G01";
    public static String G02_KEY_MARK = "G02";
    public static String M01_KEY_MARK = "M01";
    public static String HID_KEY_MARK = "HID";
    public static String FIX_KEY_MARK = "FIX";
    /**
     * DW1, HW1, DW2, HW2 and CW1 also take a one-character suffix, which names the work period the
     * column belongs to.
     */
    public static String DW1_KEY_MARK = "DW1";
    public static String HW1_KEY_MARK = "HW1";
    public static String DW2_KEY_MARK = "DW2";
    public static String HW2_KEY_MARK = "HW2";
    public static String CW1_KEY_MARK = "CW1";
    public static String R01_KEY_MARK = "R01";

    private UIGanttScheduler  iGanttScheduler                   = null;
    /**
     * Source document for columns, the initial rows, work periods and relations; clearAndRebuild
     * loads rows from another document without replacing this one.
     */
    private Document          iGanttXmlDoc                      = null;

    /**
     * Column definitions built by init; null until init has run and after destroy.
     */
    private UIGanttColumn[]   iGanttColumns                     = null;
    /**
     * Cells in the order their Riga elements appear; buildGanttCells appends to it, while
     * clearAndRebuild and destroy replace it with a fresh Vector.
     */
    private Vector            iGanttCells                       = new Vector();
    /**
     * Sorted copy of iGanttCells, created the first time buildOrderedCellsList runs and then
     * re-sorted in place for each view; null means it must be copied again from iGanttCells.
     */
    private UIGanttAbstractCell[] iOrderedGanttCells            = null;

    /**
     * View and data engines are created in init with modes 0 and 1 and stay null if init fails.
     */
    private UIGanttFilterEngine        iGanttViewFilter         = null; // View filters
    private UIGanttFilterEngine        iGanttDataFilter         = null; // Data filters
    /**
     * Optional; buildGanttView applies it to each new view only when it is not null.
     */
    private UIGanttGroupFilterEngine   iGanttGroupFilter        = null;

    /**
     * Each role key holds the code of the column whose fill contains the matching mark, or null
     * when no column does; when several columns carry a mark the last one in column order wins.
     */
    public  String D01_KEY = null;
    public  String H01_KEY = null;
    public  String D02_KEY = null;
    public  String H02_KEY = null;
    public  String I01_KEY = null;
    public  String F01_KEY = null;
    public  String C01_KEY = null;
    public  String K01_KEY = null;
    public  String K02_KEY = null;
    public  String TXT_KEY = null;
    public  String D00_KEY = null;
    public  String H00_KEY = null;
    public  String F00_KEY = null;
    /**
     * Effective order key used by buildGanttView(); starts as FLAT and is set from K01 or, failing
     * that, the first column.
     */
    public  String KORD_KEY = FLAT;
    /**
     * Effective colour and text keys; init fills them from C01 and TXT, or from defaults when
     * those marks are absent.
     */
    public  String KCOL_KEY = null;
    public  String KTXT_KEY = null;
    public  String L01_KEY = null;
    public  String FL1_KEY = null;
    public  String FL2_KEY = null;
    public  String FL3_KEY = null;
    public  String FL4_KEY = null;
    public  String S01_KEY = null;
    public  String N01_KEY = null;
    public  String N02_KEY = null;
    public  String G01_KEY = null;
    public  String G02_KEY = null;
    public  String M01_KEY = null;
    public  String HID_KEY = null;
    public  String FIX_KEY = null;
    public  String R01_KEY = null;

    /**
     * Used for a Riga that lacks a Tipo or Parametro attribute.
     */
    private final String TIPO_DEFAULT = "**";
    private final String PARAMETRO_DEFAULT = "**";

    /**
     * Set by defineLayers: NUM_LAYERS rows of [min, max], each bound limited to at most 99.
     */
    private int NUM_LAYERS    = 0;
    private int[][] LAYERS    = (int[][])null;

    // D00,H00,F00 xxx,yyy,zzz --> chiavi field x gli istanti riga
    private Hashtable iInstants          = new Hashtable(); // String --> String[]{DKey, HKey, FKey}

    // DW1,HW1,DW2,HW2 xxx,yyy --> chiavi field x i work period
    private Hashtable<String, String[]> iWorkPeriods       = new Hashtable<String, String[]>(); // String --> String[]{DW1Key, HW1Key, DW2Key, HW2Key, CW1Key}
    /**
     * Keys are the position of the WorkPeriod element among all WorkPeriod elements, as a string,
     * so codes in the global table and in every group table never repeat.
     */
    private Hashtable<String, String[]> iGlobalWorkPeriods = new Hashtable<String, String[]>(); // String --> String[]{WPName,DWIni,HWIni,DWEnd,HWEnd,WPColor}
    private Hashtable<String, Hashtable<String, String[]>> iGroupWorkPeriods = new Hashtable<String, Hashtable<String, String[]>>(); // Gruppo --> (String --> String[]{WPName,DWIni,HWIni,DWEnd,HWEnd,WPColor})

    // Relations
    private Hashtable<String, String[]> iRelations         = new Hashtable<String, String[]>(); // String --> "NomeRel","Da","A","Punto","Tipo","Arrows","Color"

    /**
     * Last view returned by buildGanttView; getGanttGroupForCell resolves groups against it.
     */
    private UIGanttView       iLastGanttView            = null;

    /**
     * Only stores its arguments; columns, keys and cells are built later by init.
     */
    public UIGanttDataModel(UIGanttScheduler aGanttScheduler, Document aGanttXmlDoc) {
        iGanttScheduler = aGanttScheduler;
        iGanttXmlDoc = aGanttXmlDoc;
    }

    /**
     * Returns false, after showing a message and the XML, when no columns can be built; otherwise
     * it assigns role keys, applies defaults, loads cells, creates the filters, reads work periods
     * and relations, and returns true.
     */
    public boolean init() {

        iGanttColumns = UIGanttDataUtilities.buildGanttColumns(iGanttXmlDoc);

        // A null column array is the only failure; everything below depends on the columns.
        if(iGanttColumns!=null){

            // Recupero le chiavi
            String vCod;

            // Checks every mark on every column with no else, so one column can take several roles
            // and a later column overwrites an earlier one for the same role.
            for(int i=0; i < iGanttColumns.length; i++){

                String vFillValue = iGanttColumns[i].getFill();

                // Columns with an empty fill take no role.
                if(!StringUtility.isEmptyString(vFillValue)){

                    vCod = iGanttColumns[i].getCod();

                    if(StringUtility.contains(vFillValue, D01_KEY_MARK))
                        D01_KEY  = vCod;

                    if(StringUtility.contains(vFillValue, H01_KEY_MARK))
                        H01_KEY  = vCod;

                    if(StringUtility.contains(vFillValue, D02_KEY_MARK))
                        D02_KEY  = vCod;

                    if(StringUtility.contains(vFillValue, H02_KEY_MARK))
                        H02_KEY  = vCod;

                    if(StringUtility.contains(vFillValue, I01_KEY_MARK))
                        I01_KEY  = vCod;

                    if(StringUtility.contains(vFillValue, F01_KEY_MARK))
                        F01_KEY  = vCod;

                    // C01 sets both the raw colour key and the effective colour key KCOL_KEY.
                    if(StringUtility.contains(vFillValue, C01_KEY_MARK)){
                        C01_KEY  = vCod;
                        KCOL_KEY = C01_KEY;
                    }

                    // K01 becomes the effective order key, replacing the FLAT starting value.
                    if(StringUtility.contains(vFillValue, K01_KEY_MARK)){
                        K01_KEY  = vCod;
                        KORD_KEY = K01_KEY;
                    }

                    // K02 has no effective counterpart and no default; it stays null when no
                    // column carries it.
                    if(StringUtility.contains(vFillValue, K02_KEY_MARK)){
                        K02_KEY = vCod;
                    }

                    // TXT sets both the raw text key and the effective text key KTXT_KEY.
                    if(StringUtility.contains(vFillValue, TXT_KEY_MARK)){
                        TXT_KEY  = vCod;
                        KTXT_KEY = TXT_KEY;
                    }

                    // D00,H00,F00,KEY (il carattere dopo la marca identifica l'istante)
                    if(StringUtility.indexOf(vFillValue, D00_KEY_MARK, true)!=-1){
                        // The instant code is the single character right after the mark,
                        // upper-cased; for a fill "D00a" the code is "A" and this column becomes
                        // slot 0 of instant "A".
                        int vStartPos = StringUtility.indexOf(vFillValue, D00_KEY_MARK, true);
                        // When the mark ends the fill string, as in "D00", substring throws and
                        // the empty catch drops the column from instants without stopping init.
                        try{
                            String vCode = vFillValue.substring(vStartPos+3, (vStartPos+3)+1).toUpperCase();
                            if(vCode!=null){
                                // Whichever of D00, H00 or F00 is seen first for a code creates
                                // its three-slot array; the others fill their own slot, so an
                                // instant may have only some slots set.
                                if(!iInstants.containsKey(vCode)){
                                    iInstants.put(vCode, new String[3]);
                                }
                                ((String[])iInstants.get(vCode))[0] = vCod;
                            }
                        }
                        catch (Exception ex){}
                    }

                    // Same parsing as D00, filling slot 1 of the instant named by the suffix
                    // character.
                    if(StringUtility.indexOf(vFillValue, H00_KEY_MARK, true)!=-1){
                        int vStartPos = StringUtility.indexOf(vFillValue, H00_KEY_MARK, true);
                        try{
                            String vCode = vFillValue.substring(vStartPos+3, (vStartPos+3)+1).toUpperCase();
                            if(vCode!=null){
                                if(!iInstants.containsKey(vCode)){
                                    iInstants.put(vCode, new String[3]);
                                }
                                ((String[])iInstants.get(vCode))[1] = vCod;
                            }
                        }
                        catch (Exception ex){}
                    }

                    // Same parsing as D00, filling slot 2 of the instant named by the suffix
                    // character.
                    if(StringUtility.indexOf(vFillValue, F00_KEY_MARK, true)!=-1){
                        int vStartPos = StringUtility.indexOf(vFillValue, F00_KEY_MARK, true);
                        try{
                            String vCode = vFillValue.substring(vStartPos+3, (vStartPos+3)+1).toUpperCase();
                            if(vCode!=null){
                                if(!iInstants.containsKey(vCode)){
                                    iInstants.put(vCode, new String[3]);
                                }
                                ((String[])iInstants.get(vCode))[2] = vCod;
                            }
                        }
                        catch (Exception ex){}
                    }
                                        
                    // DW1,HW1,DW2,HW2,CW1 KEY,LABEL
                    if(StringUtility.indexOf(vFillValue, DW1_KEY_MARK, true)!=-1){
                        // Work-period columns are grouped by their suffix character; "DW1X" on one
                        // column and "DW2X" on another both land in entry "X", in slots 0 and 2 of
                        // a five-slot array.
                        int vStartPos = StringUtility.indexOf(vFillValue, DW1_KEY_MARK, true);
                        try{
                            String vCode = vFillValue.substring(vStartPos+3, (vStartPos+3)+1).toUpperCase();
                            if(vCode!=null){
                                if(!iWorkPeriods.containsKey(vCode)){
                                    iWorkPeriods.put(vCode, new String[5]);
                                }
                                iWorkPeriods.get(vCode)[0] = vCod;
                            }
                        }
                        catch (Exception ex){}
                    }

                    // Fills slot 1 of the work period named by the suffix character.
                    if(StringUtility.indexOf(vFillValue, HW1_KEY_MARK, true)!=-1){
                        int vStartPos = StringUtility.indexOf(vFillValue, HW1_KEY_MARK, true);
                        try{
                            String vCode = vFillValue.substring(vStartPos+3, (vStartPos+3)+1).toUpperCase();
                            if(vCode!=null){
                                if(!iWorkPeriods.containsKey(vCode)){
                                    iWorkPeriods.put(vCode, new String[5]);
                                }
                                iWorkPeriods.get(vCode)[1] = vCod;
                            }
                        }
                        catch (Exception ex){}
                    }

                    // Fills slot 2; with slot 0 it decides whether getWorkPeriodsKeysList reports
                    // the code.
                    if(StringUtility.indexOf(vFillValue, DW2_KEY_MARK, true)!=-1){
                        int vStartPos = StringUtility.indexOf(vFillValue, DW2_KEY_MARK, true);
                        try{
                            String vCode = vFillValue.substring(vStartPos+3, (vStartPos+3)+1).toUpperCase();
                            if(vCode!=null){
                                if(!iWorkPeriods.containsKey(vCode)){
                                    iWorkPeriods.put(vCode, new String[5]);
                                }
                                iWorkPeriods.get(vCode)[2] = vCod;
                            }
                        }
                        catch (Exception ex){}
                    }
                    
                    // Fills slot 3 of the work period named by the suffix character.
                    if(StringUtility.indexOf(vFillValue, HW2_KEY_MARK, true)!=-1){
                        int vStartPos = StringUtility.indexOf(vFillValue, HW2_KEY_MARK, true);
                        try{
                            String vCode = vFillValue.substring(vStartPos+3, (vStartPos+3)+1).toUpperCase();
                            if(vCode!=null){
                                if(!iWorkPeriods.containsKey(vCode)){
                                    iWorkPeriods.put(vCode, new String[5]);
                                }
                                iWorkPeriods.get(vCode)[3] = vCod;
                            }
                        }
                        catch (Exception ex){}
                    }

                    // Fills slot 4 of the work period named by the suffix character.
                    if(StringUtility.indexOf(vFillValue, CW1_KEY_MARK, true)!=-1){
                        int vStartPos = StringUtility.indexOf(vFillValue, CW1_KEY_MARK, true);
                        try{
                            String vCode = vFillValue.substring(vStartPos+3, (vStartPos+3)+1).toUpperCase();
                            if(vCode!=null){
                                if(!iWorkPeriods.containsKey(vCode)){
                                    iWorkPeriods.put(vCode, new String[5]);
                                }
                                iWorkPeriods.get(vCode)[4] = vCod;
                            }
                        }
                        catch (Exception ex){}
                    }
                    
                    // The column takes the layer role only when defineLayers parses every range;
                    // on failure L01_KEY keeps its earlier value.
                    if(StringUtility.contains(vFillValue, L01_KEY_MARK)){
                        if(defineLayers(vFillValue))
                            L01_KEY  = vCod;
                    }

                    if(StringUtility.contains(vFillValue, FL1_KEY_MARK))
                        FL1_KEY  = vCod;

                    if(StringUtility.contains(vFillValue, FL2_KEY_MARK))
                        FL2_KEY  = vCod;

                    if(StringUtility.contains(vFillValue, FL3_KEY_MARK))
                        FL3_KEY  = vCod;

                    if(StringUtility.contains(vFillValue, FL4_KEY_MARK))
                        FL4_KEY  = vCod;

                    if(StringUtility.contains(vFillValue, S01_KEY_MARK))
                        S01_KEY  = vCod;

                    if(StringUtility.contains(vFillValue, N01_KEY_MARK))
                        N01_KEY  = vCod;

                    if(StringUtility.contains(vFillValue, N02_KEY_MARK))
                        N02_KEY  = vCod;

                    if(StringUtility.contains(vFillValue, G01_KEY_MARK))
                        G01_KEY  = vCod;

                    if(StringUtility.contains(vFillValue, G02_KEY_MARK))
                        G02_KEY  = vCod;

                    if(StringUtility.contains(vFillValue, M01_KEY_MARK))
                        M01_KEY  = vCod;

                    if(StringUtility.contains(vFillValue, HID_KEY_MARK))
                        HID_KEY  = vCod;

                    if(StringUtility.contains(vFillValue, FIX_KEY_MARK))
                        FIX_KEY  = vCod;
                    
                    if(StringUtility.contains(vFillValue, R01_KEY_MARK))
                        R01_KEY  = vCod;
                }
            }

            // Se necessario "inizializziamo" gli ordinamenti e colori ecc
            if(KORD_KEY.equals(FLAT))
                KORD_KEY = iGanttColumns[0].getCod();

            // Defaults chain after the loop: order and colour fall back to the first column, and
            // text falls back to the colour column, so with no K01, C01 or TXT all three point at
            // column 0.
            if(KCOL_KEY==null)
                KCOL_KEY = iGanttColumns[0].getCod();

            if(KTXT_KEY==null)
                KTXT_KEY = KCOL_KEY;

            // Cells are built only once columns and keys are in place, and each cell receives this
            // model.
            buildGanttCells();

            // The filter engines are created after the cells exist and receive this model.
            iGanttViewFilter = new UIGanttFilterEngine(this, 0);
            iGanttDataFilter = new UIGanttFilterEngine(this, 1);

            // Costruzione lista delle WP globali e di gruppo e lista delle relazioni
            buildGlobalAndGroupsWorkPeriodsList();
            // Work periods and relations come from the document's setup section and do not depend
            // on the cells.
            buildRelations();

            return true;
        }
        else{
            // Failure path: shows a message and the raw XML, and returns false with no keys, cells
            // or filters set.
            JOptionPane.showMessageDialog(null, LangManager.getMessage("MSG.0013")+": Griglia");
            new XmlDebug().showXml(iGanttXmlDoc.asXML());
            return false;
        }
    }

    /**
     * Returns the live Vector in load order, not a copy, so changes made through it affect later
     * views.
     */
    public Vector getGanttCells(){
        return iGanttCells;
    }

    /**
     * Scans cells in load order and returns the first whose code equals aCodice, or null when none
     * matches.
     */
    public UIGanttAbstractCell getGanttCell(String aTipo, String aParametro, String aCodice) {

        UIGanttAbstractCell vTmpCell = null;

        for (int i=0; i<iGanttCells.size(); i++){
            vTmpCell = (UIGanttAbstractCell)iGanttCells.elementAt(i);

            if (vTmpCell.getCodice().equals(aCodice)) {
                return vTmpCell;
            }
        }

        return null;
    }

    public UIGanttColumn[] getGanttColumns(){
        return iGanttColumns;
    }

    /**
     * Result is parallel to the column array: index i holds the heading text of column i.
     */
    public String[] getGanttColumnsDesc(){

        String[] vDesc = new String[iGanttColumns.length];
        UIGanttColumn vTmpCol = null;

        for (int i=0; i<vDesc.length; i++){
            vDesc[i] = iGanttColumns[i].getTxt();
        }

        return vDesc;
    }

    /**
     * Parallel to the column array: index i holds the length value of column i.
     */
    public int[] getGanttColumnsLen(){

        int[] vLens = new int[iGanttColumns.length];
        UIGanttColumn vTmpCol = null;

        for (int i=0; i<vLens.length; i++){
            vLens[i] = iGanttColumns[i].getLun();
        }

        return vLens;
    }

    public Document getGanttXmlDocument(){
        return iGanttXmlDoc;
    }

    /**
     * Codes are compared case-sensitively.
     */
    public boolean existColumn(String aColumnKey) {

        for(int i=0; i<iGanttColumns.length; i++) {
            if(iGanttColumns[i].getCod().equals(aColumnKey))
                return true;
        }

        return false;
    }

    /**
     * Returns the first column with that exact code, or null.
     */
    public UIGanttColumn getColumn(String aColumnKey) {

        for(int i=0; i<iGanttColumns.length; i++) {
            if(iGanttColumns[i].getCod().equals(aColumnKey))
                return iGanttColumns[i];
        }

        return null;
    }

    /**
     * Returns an empty string for an unknown or null code instead of null, which the per-role Desc
     * methods below rely on.
     */
    public String getColumnTxt(String aColumnKey) {

        for(int i=0; i<iGanttColumns.length; i++) {
            if(iGanttColumns[i].getCod().equals(aColumnKey))
                return iGanttColumns[i].getTxt();
        }

        return "";
    }

    /**
     * Earliest start among all cells; with no cells it returns a new GregorianCalendar, which
     * holds the current time.
     */
    public Calendar getStartDate() {

        Calendar vStartDate = null;
        UIGanttAbstractCell vTmpCell = null;
        Calendar vTmpDate = null;

        for(int i=0; i<iGanttCells.size(); i++){

            vTmpCell = (UIGanttAbstractCell)iGanttCells.elementAt(i);
            vTmpDate = vTmpCell.getStartTime();

            if(vStartDate==null || vTmpDate.before(vStartDate))
                vStartDate = vTmpDate;
        }

        return (vStartDate!=null?vStartDate:new GregorianCalendar());
    }

    /**
     * Latest end among all cells; with no cells it returns a new GregorianCalendar, which holds
     * the current time.
     */
    public Calendar getEndDate() {

        Calendar vEndDate = null;
        UIGanttAbstractCell vTmpCell = null;
        Calendar vTmpDate = null;

        for(int i=0; i<iGanttCells.size(); i++){

            vTmpCell = (UIGanttAbstractCell)iGanttCells.elementAt(i);
            vTmpDate = vTmpCell.getEndTime();

            if(vEndDate==null || vTmpDate.after(vEndDate))
                vEndDate = vTmpDate;
        }

        return (vEndDate!=null?vEndDate:new GregorianCalendar());
    }

    /**
     * Codes that match no column are ignored and the current order key stays.
     */
    public void setOrderKey(String aOrderKey){
        if(this.existColumn(aOrderKey))
            KORD_KEY = aOrderKey;
    }

    public String getOrderKey(){
        return KORD_KEY;
    }

    public UIGanttColumn getOrderKeyColumn(){
        return this.getColumn(KORD_KEY);
    }

    public int getOrderKeyColumnIndex(){
        return this.getColumnIndex(KORD_KEY);
    }

    /**
     * Goes through getColumn, so it expects the order key to name an existing column.
     */
    public String getOrderKeyDesc() {
        return this.getOrderKeyColumn().getTxt();
    }

    /**
     * Returns the raw K02 column code, which stays null when no column carries it.
     */
    public String getSecondOrderKey(){
        return K02_KEY;
    }
    
    public UIGanttColumn getSecondOrderKeyColumn(){
        return this.getColumn(K02_KEY);
    }

    public int getSecondOrderKeyColumnIndex(){
        return this.getColumnIndex(K02_KEY);
    }

    public String getSecondOrderKeyDesc() {
        return this.getSecondOrderKeyColumn().getTxt();
    }

    /**
     * Codes that match no column are ignored and the current colour key stays.
     */
    public void setColorKey(String aColorKey){
        if(this.existColumn(aColorKey))
            KCOL_KEY = aColorKey;
    }

    public String getColorKey(){
        return KCOL_KEY;
    }

    public UIGanttColumn getColorKeyColumn(){
        return this.getColumn(KCOL_KEY);
    }

    public int getColorKeyColumnIndex(){
        return this.getColumnIndex(KCOL_KEY);
    }

    public String getColorKeyDesc() {
        return this.getColorKeyColumn().getTxt();
    }

    /**
     * Codes that match no column are ignored and the current text key stays.
     */
    public void setTextKey(String aTextKey){
        if(this.existColumn(aTextKey))
            KTXT_KEY = aTextKey;
    }

    public String getTextKey(){
        return KTXT_KEY;
    }

    public UIGanttColumn getTextKeyColumn(){
        return this.getColumn(KTXT_KEY);
    }

    public int getTextKeyColumnIndex(){
        return this.getColumnIndex(KTXT_KEY);
    }

    public String getTextKeyDesc() {
        return this.getTextKeyColumn().getTxt();
    }

    public String getLayerKey() {
        return L01_KEY;
    }

    public UIGanttColumn getLayerKeyColumn() {
        return this.getColumn(L01_KEY);
    }

    public int getLayerKeyColumnIndex() {
        return this.getColumnIndex(L01_KEY);
    }

    public String getLayerKeyDesc() {
        return this.getLayerKeyColumn().getTxt();
    }

    /**
     * True only when a column carried L01 and defineLayers parsed its ranges.
     */
    public boolean hasLayers() {

        if(L01_KEY==null)
            return false;

        return true;
    }

    /**
     * Rows of [min, max]; valid only alongside getLayersNumber and when hasLayers is true.
     */
    public int[][] getL01LayersArray() {
        return LAYERS;
    }

    public int getLayersNumber(){
        return NUM_LAYERS;
    }

    public String getFlag1Key(){
        return FL1_KEY;
    }

    public UIGanttColumn getFlag1KeyColumn(){
        return this.getColumn(FL1_KEY);
    }

    public int getFlag1KeyColumnIndex(){
        return this.getColumnIndex(FL1_KEY);
    }

    public String getFlag1KeyDesc(){
        return this.getFlag1KeyColumn().getTxt();
    }

    public String getFlag2Key(){
        return FL2_KEY;
    }

    public UIGanttColumn getFlag2KeyColumn(){
        return this.getColumn(FL2_KEY);
    }

    public int getFlag2KeyColumnIndex(){
        return this.getColumnIndex(FL2_KEY);
    }

    public String getFlag2KeyDesc(){
        return this.getFlag2KeyColumn().getTxt();
    }

    public String getFlag3Key(){
        return FL3_KEY;
    }

    public UIGanttColumn getFlag3KeyColumn(){
        return this.getColumn(FL3_KEY);
    }

    public int getFlag3KeyColumnIndex(){
        return this.getColumnIndex(FL3_KEY);
    }

    public String getFlag3KeyDesc(){
        return this.getFlag3KeyColumn().getTxt();
    }

    public String getFlag4Key(){
        return FL4_KEY;
    }

    public UIGanttColumn getFlag4KeyColumn(){
        return this.getColumn(FL4_KEY);
    }

    public int getFlag4KeyColumnIndex(){
        return this.getColumnIndex(FL4_KEY);
    }

    public String getFlag4KeyDesc(){
        return this.getFlag4KeyColumn().getTxt();
    }

    public String getShape1Key(){
        return S01_KEY;
    }

    public UIGanttColumn getShape1KeyColumn(){
        return this.getColumn(S01_KEY);
    }

    public int getShape1KeyColumnIndex(){
        return this.getColumnIndex(S01_KEY);
    }

    public String getShape1KeyDesc(){
        return this.getShape1KeyColumn().getTxt();
    }

    public String getNotesKey(){
        return N01_KEY;
    }

    public UIGanttColumn getNotesKeyColumn(){
        return this.getColumn(N01_KEY);
    }

    public int getNotesKeyColumnIndex(){
        return this.getColumnIndex(N01_KEY);
    }

    public String getNotesKeyDesc(){
        return this.getNotesKeyColumn().getTxt();
    }

    public String getStatusBarNoteKey(){
        return N02_KEY;
    }

    public UIGanttColumn getStatusBarNoteKeyColumn(){
        return this.getColumn(N02_KEY);
    }

    public int getStatusBarNoteKeyColumnIndex(){
        return this.getColumnIndex(N02_KEY);
    }

    public String getStatusBarNoteKeyDesc(){
        return this.getStatusBarNoteKeyColumn().getTxt();
    }

    public String getG01Key(){
        return G01_KEY;
    }

    public UIGanttColumn getG01KeyColumn(){
        return this.getColumn(G01_KEY);
    }

    public int getG01KeyColumnIndex(){
        return this.getColumnIndex(G01_KEY);
    }

    public String getG01KeyDesc(){
        return this.getG01KeyColumn().getTxt();
    }

    public String getG02Key(){
        return G02_KEY;
    }

    public UIGanttColumn getG02KeyColumn(){
        return this.getColumn(G02_KEY);
    }

    public int getG02KeyColumnIndex(){
        return this.getColumnIndex(G02_KEY);
    }

    public String getG02KeyDesc(){
        return this.getG02KeyColumn().getTxt();
    }

    public String getM01Key(){
        return M01_KEY;
    }

    public UIGanttColumn getM01KeyColumn(){
        return this.getColumn(M01_KEY);
    }

    public int getM01KeyColumnIndex(){
        return this.getColumnIndex(M01_KEY);
    }

    public String getM01KeyDesc(){
        return this.getM01KeyColumn().getTxt();
    }

    public String getHIDKey(){
        return HID_KEY;
    }

    public UIGanttColumn getHIDKeyColumn(){
        return this.getColumn(HID_KEY);
    }

    public int getHIDKeyColumnIndex(){
        return this.getColumnIndex(HID_KEY);
    }

    public String getHIDKeyDesc(){
        return this.getHIDKeyColumn().getTxt();
    }

    public String getFIXKey(){
        return FIX_KEY;
    }

    public UIGanttColumn getFIXKeyColumn(){
        return this.getColumn(FIX_KEY);
    }

    public int getFIXKeyColumnIndex(){
        return this.getColumnIndex(FIX_KEY);
    }

    public String getFIXKeyDesc(){
        return this.getFIXKeyColumn().getTxt();
    }

    public String getR01Key(){
        return R01_KEY;
    }

    public UIGanttColumn getR01KeyColumn(){
        return this.getColumn(R01_KEY);
    }

    public int getR01KeyColumnIndex(){
        return this.getColumnIndex(R01_KEY);
    }

    public String getR01KeyDesc(){
        return this.getR01KeyColumn().getTxt();
    }

    /**
     * Position of the first column with that exact code, or -1.
     */
    public int getColumnIndex(String aColumnKey) {

        for(int i=0; i<iGanttColumns.length; i++) {
            if(iGanttColumns[i].getCod().equals(aColumnKey))
                return i;
        }

        return -1;
    }

    /**
     * These Desc methods use getColumnTxt, so they return an empty string when the role has no
     * column.
     */
    public String getC01KeyDesc() {
        return this.getColumnTxt(C01_KEY);
    }

    public String getK01KeyDesc() {
        return this.getColumnTxt(K01_KEY);
    }

    public String getK02KeyDesc() {
        return this.getColumnTxt(K02_KEY);
    }

    public String getTXTKeyDesc() {
        return this.getColumnTxt(TXT_KEY);
    }

    public String getD01KeyDesc() {
        return this.getColumnTxt(D01_KEY);
    }

    public String getH01KeyDesc() {
        return this.getColumnTxt(H01_KEY);
    }

    public String getD02KeyDesc() {
        return this.getColumnTxt(D02_KEY);
    }

    public String getH02KeyDesc() {
        return this.getColumnTxt(H02_KEY);
    }


    // Instants (dinamici)
    public String[] getInstantKeysList(){

        // Salva in un array i codici degli istanti abilitati (null per gli altri)
        String[] vResult = new String[iInstants.size()];
        // One slot per instant code, in Hashtable enumeration order; a slot holds the code only
        // when its D00 column is set and is null otherwise, so callers must skip nulls. Codes A
        // with D00 and H00 and B with only F00 give "A" and null.
        int i = 0;
        Enumeration vKeys = iInstants.keys();
        while(vKeys.hasMoreElements()){
            String vTmpKey = (String)vKeys.nextElement();
            String[] vValue = (String[])iInstants.get(vTmpKey);
            if(StringUtility.isNotEmptyString(vValue[0]))
                vResult[i] = vTmpKey;
            else
                vResult[i] = null;
            i++;
        }

        return vResult;
    }

    /**
     * Presence is checked with the upper-cased code, then the entry is read with the code as
     * given; stored codes are upper-case.
     */
    public String getD00ColumnKey(String aInstantCode){
        if(iInstants.containsKey(aInstantCode.toUpperCase())){
            String[] vKeys = (String[])iInstants.get(aInstantCode);
            return vKeys[0];
        }

        return null;
    }

    /**
     * Heading of the D00 column for the instant, or an empty string when that slot is unset.
     */
    public String getD00KeyDesc(String aInstantCode) {
        if(iInstants.containsKey(aInstantCode.toUpperCase())){
            String[] vKeys = (String[])iInstants.get(aInstantCode);
            return this.getColumnTxt(vKeys[0]);
        }

        return null;
    }

    /**
     * Slot 1 holds the H00 column code for the instant.
     */
    public String getH00ColumnKey(String aInstantCode){
        if(iInstants.containsKey(aInstantCode.toUpperCase())){
            String[] vKeys = (String[])iInstants.get(aInstantCode);
            return vKeys[1];
        }

        return null;
    }

    public String getH00KeyDesc(String aInstantCode) {
        if(iInstants.containsKey(aInstantCode.toUpperCase())){
            String[] vKeys = (String[])iInstants.get(aInstantCode);
            return this.getColumnTxt(vKeys[1]);
        }

        return null;
    }

    /**
     * Slot 2 holds the F00 column code for the instant.
     */
    public String getF00ColumnKey(String aInstantCode){
        if(iInstants.containsKey(aInstantCode.toUpperCase())){
            String[] vKeys = (String[])iInstants.get(aInstantCode);
            return vKeys[2];
        }

        return null;
    }

    public String getF00KeyDesc(String aInstantCode) {
        if(iInstants.containsKey(aInstantCode.toUpperCase())){
            String[] vKeys = (String[])iInstants.get(aInstantCode);
            return this.getColumnTxt(vKeys[2]);
        }

        return null;
    }

    // WorkPeriods
    public String[] getGlobalWorkPeriodsKeysList(){

        // Salva in un array i codici dei work period abilitati (null per gli altri)
        String[] vResult = new String[iGlobalWorkPeriods.size()];
        // A global work period is reported only when both its IniDate and EndDate attributes are
        // non-empty; otherwise its slot is null.
        int i = 0;
        Enumeration vKeys = iGlobalWorkPeriods.keys();
        while(vKeys.hasMoreElements()){
            String vTmpKey = (String)vKeys.nextElement();
            String[] vValue = iGlobalWorkPeriods.get(vTmpKey);
            if(StringUtility.isNotEmptyString(vValue[1]) && StringUtility.isNotEmptyString(vValue[3]))
                vResult[i] = vTmpKey;
            else
                vResult[i] = null;
            i++;
        }

        return vResult;
    }

    /**
     * Codes are element positions such as "0" or "2", which upper-casing leaves unchanged.
     */
    public String[] getGlobalWorkPeriod(String aCode){

        if(iGlobalWorkPeriods.containsKey(aCode))
            return iGlobalWorkPeriods.get(aCode.toUpperCase());

        return null;
    }

    /**
     * Group names are matched upper-cased; an unknown group gives an empty array, not null, and a
     * group work period needs IniDate and EndDate to be reported.
     */
    public String[] getGroupWorkPeriodsKeysList(String aGroupKey){

        String[] vResult = null;

        if(iGroupWorkPeriods.containsKey(aGroupKey.toUpperCase())){

            Hashtable<String, String[]> vSpecificGroupWorkPeriods = iGroupWorkPeriods.get(aGroupKey.toUpperCase());

            // Salva in un array i codici dei work period abilitati (null per gli altri)
            vResult = new String[vSpecificGroupWorkPeriods.size()];
            int i = 0;
            Enumeration vKeys = vSpecificGroupWorkPeriods.keys();
            while(vKeys.hasMoreElements()){
                String vTmpKey = (String)vKeys.nextElement();
                String[] vValue = vSpecificGroupWorkPeriods.get(vTmpKey);
                if(StringUtility.isNotEmptyString(vValue[1]) && StringUtility.isNotEmptyString(vValue[3]))
                    vResult[i] = vTmpKey;
                else
                    vResult[i] = null;
                i++;
            }
        }
        else{
            vResult = new String[0];
        }

        return vResult;
    }

    /**
     * Returns the six values of one group work period, or null when the group or the code is
     * unknown.
     */
    public String[] getGroupWorkPeriod(String aGroupKey, String aCode){

        String[] vResult = null;

        if(iGroupWorkPeriods.containsKey(aGroupKey.toUpperCase())){

            Hashtable<String, String[]> vSpecificGroupWorkPeriods = iGroupWorkPeriods.get(aGroupKey.toUpperCase());

            if(vSpecificGroupWorkPeriods.containsKey(aCode.toUpperCase()))
                vResult = vSpecificGroupWorkPeriods.get(aCode.toUpperCase());
        }

        return vResult;
    }

    /**
     * Reads every WorkPeriod under Setup/Program/GNT/WorkPeriods into the global table, or into
     * its group's table keyed by the upper-cased Group attribute. Three elements where only the
     * second has Group="x" give global codes "0" and "2" and group "X" with code "1".
     */
    private void buildGlobalAndGroupsWorkPeriodsList() {

        Element vRoot          = iGanttXmlDoc.getRootElement();
        // The path is relative to the root element; without that node no work periods are loaded
        // and both tables stay empty.
        Element vWPNode        = (Element)vRoot.selectSingleNode("Setup/Program/GNT/WorkPeriods");

        if(vWPNode!=null){

            List vSelection = vWPNode.elements("WorkPeriod");

            if(vSelection!=null){

                Element vTmpElement   = null;
                String  vGroup        = null;
                String  vCodice       = null;
                String  vNome         = null;
                String  vIniDate      = null;
                String  vIniHour      = null;
                String  vEndDate      = null;
                String  vEndHour      = null;
                String  vColor        = null;

                for (int i=0; i<vSelection.size(); i++){
                    vTmpElement   = (Element)vSelection.get(i);
                    // The code comes from the position among all WorkPeriod elements, not within
                    // the group.
                    vCodice       = ""+i;
                    vNome         = vTmpElement.attributeValue("Name");
                    vIniDate      = vTmpElement.attributeValue("IniDate");
                    vIniHour      = vTmpElement.attributeValue("IniHour");
                    vEndDate      = vTmpElement.attributeValue("EndDate");
                    vEndHour      = vTmpElement.attributeValue("EndHour");
                    vColor        = vTmpElement.attributeValue("Color");
                    vGroup        = vTmpElement.attributeValue("Group");

                    // Value order matches getGlobalWorkPeriod and getGroupWorkPeriod: name, start
                    // date, start hour, end date, end hour, colour; missing attributes stay null.
                    String[] vValues = new String[] {vNome,vIniDate,vIniHour,vEndDate,vEndHour,vColor};
                    
                    // An absent or empty Group attribute makes the work period global.
                    if(StringUtility.isEmptyString(vGroup)){
                        // È un WP globale
                        iGlobalWorkPeriods.put(vCodice, vValues);
                    }
                    else{
                        // Intanto verifico la presenza del gruppo e lo inserisco
                        if(iGroupWorkPeriods.containsKey(vGroup.toUpperCase())){
                            Hashtable<String, String[]> vWorkPeriodsForGroup = iGroupWorkPeriods.get(vGroup.toUpperCase());
                            // esiste, aggiungo il WP
                            vWorkPeriodsForGroup.put(vCodice, vValues);
                        }
                        else{
                            // creo l'hashtable e aggiungo il WP
                            Hashtable<String, String[]> vWorkPeriodsForGroup = new Hashtable<String, String[]>();
                            vWorkPeriodsForGroup.put(vCodice, vValues);
                            iGroupWorkPeriods.put(vGroup.toUpperCase(), vWorkPeriodsForGroup);
                        }
                    }
                }
            }
        }
    }

    public String[] getWorkPeriodsKeysList(){

        // Salva in un array i codici dei wp abilitati (null per gli altri)
        String[] vResult = new String[iWorkPeriods.size()];
        // A work period code is reported only when both its DW1 and DW2 columns are known;
        // otherwise its slot is null.
        int i = 0;
        Enumeration vKeys = iWorkPeriods.keys();
        while(vKeys.hasMoreElements()){
            String vTmpKey = (String)vKeys.nextElement();
            String[] vValue = iWorkPeriods.get(vTmpKey);
            if(StringUtility.isNotEmptyString(vValue[0]) && StringUtility.isNotEmptyString(vValue[2]))
                vResult[i] = vTmpKey;
            else
                vResult[i] = null;
            i++;
        }

        return vResult;
    }

    /**
     * Slot 0 holds the DW1 column code; presence is checked upper-cased but the entry is read with
     * the code as given.
     */
    public String getDW1ColumnKey(String aWorkPeriodCode){
        if(iWorkPeriods.containsKey(aWorkPeriodCode.toUpperCase())){
            String[] vKeys = iWorkPeriods.get(aWorkPeriodCode);
            return vKeys[0];
        }

        return null;
    }

    public String getDW1KeyDesc(String aWorkPeriodCode) {
        if(iWorkPeriods.containsKey(aWorkPeriodCode.toUpperCase())){
            String[] vKeys = iWorkPeriods.get(aWorkPeriodCode);
            return this.getColumnTxt(vKeys[0]);
        }

        return null;
    }

    /**
     * Slot 1 holds the HW1 column code for the work period.
     */
    public String getHW1ColumnKey(String aWorkPeriodCode){
        if(iWorkPeriods.containsKey(aWorkPeriodCode.toUpperCase())){
            String[] vKeys = iWorkPeriods.get(aWorkPeriodCode);
            return vKeys[1];
        }

        return null;
    }

    public String getHW1KeyDesc(String aWorkPeriodCode) {
        if(iWorkPeriods.containsKey(aWorkPeriodCode.toUpperCase())){
            String[] vKeys = iWorkPeriods.get(aWorkPeriodCode);
            return this.getColumnTxt(vKeys[1]);
        }

        return null;
    }

    /**
     * Slot 2 holds the DW2 column code for the work period.
     */
    public String getDW2ColumnKey(String aWorkPeriodCode){
        if(iWorkPeriods.containsKey(aWorkPeriodCode.toUpperCase())){
            String[] vKeys = iWorkPeriods.get(aWorkPeriodCode);
            return vKeys[2];
        }

        return null;
    }

    public String getDW2KeyDesc(String aWorkPeriodCode) {
        if(iWorkPeriods.containsKey(aWorkPeriodCode.toUpperCase())){
            String[] vKeys = iWorkPeriods.get(aWorkPeriodCode);
            return this.getColumnTxt(vKeys[2]);
        }

        return null;
    }
    
    /**
     * Slot 3 holds the HW2 column code for the work period.
     */
    public String getHW2ColumnKey(String aWorkPeriodCode){
        if(iWorkPeriods.containsKey(aWorkPeriodCode.toUpperCase())){
            String[] vKeys = iWorkPeriods.get(aWorkPeriodCode);
            return vKeys[3];
        }

        return null;
    }

    public String getHW2KeyDesc(String aWorkPeriodCode) {
        if(iWorkPeriods.containsKey(aWorkPeriodCode.toUpperCase())){
            String[] vKeys = iWorkPeriods.get(aWorkPeriodCode);
            return this.getColumnTxt(vKeys[3]);
        }

        return null;
    }

    /**
     * Slot 4 holds the CW1 column code for the work period.
     */
    public String getCW1ColumnKey(String aWorkPeriodCode){
        if(iWorkPeriods.containsKey(aWorkPeriodCode.toUpperCase())){
            String[] vKeys = iWorkPeriods.get(aWorkPeriodCode);
            return vKeys[4];
        }

        return null;
    }

    public String getCW1KeyDesc(String aWorkPeriodCode) {
        if(iWorkPeriods.containsKey(aWorkPeriodCode.toUpperCase())){
            String[] vKeys = iWorkPeriods.get(aWorkPeriodCode);
            return this.getColumnTxt(vKeys[4]);
        }

        return null;
    }

    
    /**
     * Reads each Relation under Setup/Program/GNT/Relations into iRelations, keyed by its position
     * as a string; nothing is loaded when the node is missing.
     */
    private void buildRelations() {

        Element vRoot          = iGanttXmlDoc.getRootElement();
        Element vRelNode       = (Element)vRoot.selectSingleNode("Setup/Program/GNT/Relations");

        if(vRelNode!=null){

            List vSelection = vRelNode.selectNodes("Relation");

            if(vSelection!=null){

                Element vTmpElement   = null;
                String  vCodice       = null;
                String  vNome         = null;
                String  vFrom         = null;
                String  vTo           = null;
                String  vPoint        = null;
                String  vType         = null;
                String  vArrows       = null;
                String  vColor        = null;

                for (int i=0; i<vSelection.size(); i++){
                    vTmpElement   = (Element)vSelection.get(i);
                    vCodice       = ""+i;
                    // Missing or empty attributes become empty strings, so every stored value
                    // array has seven non-null entries.
                    vNome         = (StringUtility.isNotEmptyString(vTmpElement.attributeValue("Name"))?vTmpElement.attributeValue("Name"):"");
                    vFrom         = (StringUtility.isNotEmptyString(vTmpElement.attributeValue("From"))?vTmpElement.attributeValue("From"):"");
                    vTo           = (StringUtility.isNotEmptyString(vTmpElement.attributeValue("To"))?vTmpElement.attributeValue("To"):"");
                    vPoint        = (StringUtility.isNotEmptyString(vTmpElement.attributeValue("Point"))?vTmpElement.attributeValue("Point"):"");
                    vType         = (StringUtility.isNotEmptyString(vTmpElement.attributeValue("Type"))?vTmpElement.attributeValue("Type"):"");
                    vArrows       = (StringUtility.isNotEmptyString(vTmpElement.attributeValue("Arrows"))?vTmpElement.attributeValue("Arrows"):"");
                    vColor        = (StringUtility.isNotEmptyString(vTmpElement.attributeValue("Color"))?vTmpElement.attributeValue("Color"):"");

                    // Value order: name, from, to, point, type, arrows, colour.
                    String[] vValues = new String[] {vNome,vFrom,vTo,vPoint,vType,vArrows,vColor};

                    iRelations.put(vCodice, vValues);
                }
            }
        }
    }

    /**
     * Returns the live table, keyed "0", "1" and so on in document order.
     */
    public Hashtable getRelations(){
        return iRelations;
    }

    public UIGanttScheduler getGanttScheduler(){
        return iGanttScheduler;
    }

    public UISchedulerModule getSchedulerModule(){
        return iGanttScheduler.getSchedulerModule();
    }

    public UIGanttFilterEngine getViewFilter(){
        return iGanttViewFilter;
    }

    public UIGanttFilterEngine getDataFilter(){
        return iGanttDataFilter;
    }

    /**
     * Reloads only the rows from the given document; columns, role keys, work periods, relations
     * and the stored document stay as set by init.
     */
    public void clearAndRebuild(Document aXmlDocument){

        iGanttCells        = new Vector();
        // Clearing the ordered array makes the next buildGanttView copy the new cells instead of
        // sorting the old ones.
        iOrderedGanttCells = null;

        // Only a hint to the JVM to reclaim the discarded cells; rebuilding does not depend on it.
        System.gc();

        buildGanttCells(aXmlDocument);
    }

    private void buildGanttCells(){
        buildGanttCells(iGanttXmlDoc);
    }

    /**
     * Turns every Riga under the root's Righe element into a UIGanttIntervalCell appended to
     * iGanttCells; with no Righe element no cells are added.
     */
    private void buildGanttCells(Document aXmlDocument){

        aXmlDocument.getRootElement();
        Element vRigheElem     = (Element)aXmlDocument.getRootElement().selectSingleNode("Righe");

        if(vRigheElem!=null){

            List vSelection = vRigheElem.elements("Riga");

            if(vSelection!=null){

                String vTipo        = null;
                String vParametro   = null;
                String vCodice      = null;
                String vTmpFldValue = null;
                String[] vTmpValues  = null;
                Element vTmpElement = null;
                UIGanttAbstractCell vTmpCell = null;

                if(UISchedulerModule.DEBUG)
                    LogManager.logSYSOUT("Righe XML: "+vSelection.size());

                for (int i=0; i<vSelection.size(); i++) {

                    vTmpElement = (Element)vSelection.get(i);

                    vTipo           = vTmpElement.attributeValue("Tipo");
                    vParametro      = vTmpElement.attributeValue("Parametro");
                    vCodice         = vTmpElement.attributeValue("Codice");

                    // Missing Tipo or Parametro fall back to "**"; a missing Codice falls back to
                    // the row index, so the third Riga without one gets "2".
                    if(vTipo==null)      vTipo      = TIPO_DEFAULT;
                    if(vParametro==null) vParametro = PARAMETRO_DEFAULT;
                    if(vCodice==null)    vCodice    = ""+i;

                    vTmpFldValue = vTmpElement.attributeValue("Fld");
                    // The Fld attribute is split into per-column values with the help of this
                    // model.
                    vTmpValues = UIGanttDataUtilities.buildFieldsValues(this, vTmpFldValue);

                    vTmpCell = new UIGanttIntervalCell(this, vTipo, vParametro, vCodice, vTmpValues);

                    // Cells keep document order here; sorting happens only in
                    // buildOrderedCellsList.
                    iGanttCells.addElement(vTmpCell);
                }
            }
        }

        if(UISchedulerModule.DEBUG)
            LogManager.logSYSOUT("Celle registrate: "+iGanttCells.size());
    }

    /**
     * Builds a view ordered and grouped by the current effective order key.
     */
    public UIGanttView buildGanttView() {
        return buildGanttView(KORD_KEY);
    }

    /**
     * Sorts the cells by aOrdKey and groups them; the new view becomes the last view.
     */
    public UIGanttView buildGanttView(String aOrdKey) {

        UIGanttView vGanttView = new UIGanttView(this,aOrdKey);

        UIGanttAbstractCell vTmpCell = null;
        String vKeyValue = null;
        UIGanttGroup vTmpGroup = null;

        // Costruisce la lista di celle ordinate
        buildOrderedCellsList(aOrdKey);

        // With GROUPS_FLAG 3 all sorted cells go into one group with an empty key.
        if(getSchedulerModule().GROUPS_FLAG==3){
            // Abbiamo un solo gruppone
            vTmpGroup = new UIGanttGroup(vGanttView,"");
            // The single group is added before its cells, which join it in sorted order.
            vGanttView.addGroup(vTmpGroup);

            for(int i=0; i < iOrderedGanttCells.length; i++){
                vTmpCell = iOrderedGanttCells[i];
                vKeyValue = UIGanttDataUtilities.getFieldValue(aOrdKey, iGanttColumns, vTmpCell.getValues());
                vTmpGroup.addCell(vTmpCell);
            }
        }
        else{
            // Costruiamo vari gruppi
            for(int i=0; i < iOrderedGanttCells.length; i++){
                // Otherwise cells are grouped by their value in the order column; since cells
                // arrive sorted, groups are created in order of first appearance.
                vTmpCell = iOrderedGanttCells[i];
                vKeyValue = UIGanttDataUtilities.getFieldValue(aOrdKey, iGanttColumns, vTmpCell.getValues());
                // An existing group for the value is reused, so equal values join one group
                // whatever their position.
                if(vGanttView.hasGroupForKeyValue(vKeyValue)){
                    vTmpGroup = vGanttView.getGroupByKeyValue(vKeyValue);
                }
                else{
                    vTmpGroup = new UIGanttGroup(vGanttView,vKeyValue);
                    vGanttView.addGroup(vTmpGroup);
                }
                vTmpGroup.addCell(vTmpCell);
            }
        }

        // The group filter runs on the finished view, after all cells are grouped.
        if(iGanttGroupFilter!=null)
            vGanttView.applyGanttGroupFilter(iGanttGroupFilter);

        // Stored so getGanttGroupForCell can find groups without rebuilding.
        iLastGanttView = vGanttView;

        return vGanttView;
    }

    /**
     * Finds the cell's group in the last built view by the cell's value in that view's key column;
     * returns null when no group has that value.
     */
    public UIGanttGroup getGanttGroupForCell(UIGanttAbstractCell aGanttCell){

        UIGanttGroup vGroup = null;
        UIGanttView vGanttView = getLastGanttView(); // Prende l'ultima view costruita

        String vKeyValue = UIGanttDataUtilities.getFieldValue(vGanttView.getKeyCode(), iGanttColumns, aGanttCell.getValues());

        if(vGanttView.hasGroupForKeyValue(vKeyValue)){
            vGroup = vGanttView.getGroupByKeyValue(vKeyValue);
        }

        return vGroup;
    }

    // Metodo che controlla se la lista è già popolata e in caso non la resetta, ma si limita a riordinarla
    // Usato da buildGanttView
    private void buildOrderedCellsList(String aOrdKey){

        // The array is copied from iGanttCells only when it is null, which happens on first use or
        // after clearAndRebuild.
        if(iOrderedGanttCells==null){
            iOrderedGanttCells = new UIGanttAbstractCell[iGanttCells.size()];
            for(int i=0; i < iGanttCells.size(); i++){
                iOrderedGanttCells[i] = (UIGanttAbstractCell)iGanttCells.elementAt(i);
            }
        }

        // Order
        UICellArraySorter vArraySorter = new UICellArraySorter(aOrdKey, iGanttColumns);
        // Sorts in place on aOrdKey, so iOrderedGanttCells is reordered for each view.
        vArraySorter.sort(iOrderedGanttCells);
    }

    /**
     * Parses "L01(min-max;min-max...)" from a fill string into NUM_LAYERS and LAYERS; returns
     * false at the first unreadable range. "L01(0-10;11-150)" gives two layers [0,10] and [11,99].
     */
    private boolean defineLayers(String aFillString) {

        int vStartIndex = StringUtility.indexOf(aFillString, L01_KEY_MARK, false);

        if(vStartIndex==-1)
            return false;

        // The closing parenthesis is searched from the mark onward, so a parenthesis before the
        // mark is not taken.
        int vEndIndex = StringUtility.indexOf(aFillString, ")", vStartIndex, false);
        
        if(vEndIndex==-1)
            return false;

        // The third argument is the span length: with the mark at 0 and ")" at 14 in
        // "L01(0-10;11-99)", begin is 4 and length 10, giving "0-10;11-99".
        String vL01Values = StringUtility.substring(aFillString,vStartIndex+L01_KEY_MARK.length(),(vEndIndex-(vStartIndex+L01_KEY_MARK.length())));

        // The added semicolons create no tokens, since StringTokenizer skips empty ones.
        vL01Values = ";"+vL01Values+";";

        StringTokenizer vTokenizer = new StringTokenizer(vL01Values,";");
        // The token count sizes the table before parsing; "L01()" gives zero layers and still
        // returns true.
        NUM_LAYERS = vTokenizer.countTokens();
        LAYERS = new int[NUM_LAYERS][2];

        String vValues = null;

        int i=0;
        while(vTokenizer.hasMoreElements()){
            vValues = (String)vTokenizer.nextElement();
            // Each token is split at its first dash; a token without one, such as "5", fails the
            // whole parse.
            int vMinusPos = StringUtility.indexOf(vValues, "-");
            if(vMinusPos!=-1){
                try{
                    String vStrMin = vValues.substring(0,vMinusPos);
                    String vStrMax = vValues.substring(vMinusPos+1);
                    int vMin = Integer.parseInt(vStrMin);
                    int vMax = Integer.parseInt(vStrMax);
                    if(vMin<0) vMin=0;
                    // Upper bounds above 99 are limited to 99, so "0-150" becomes [0,99].
                    if(vMax>99) vMax=99;
                    LAYERS[i][0] = vMin;
                    LAYERS[i][1] = vMax;
                    i++;
                }
                catch(Exception exc){
                    if(UISchedulerModule.DEBUG)
                        LogManager.logSYSOUT("Formato di L01 sconosciuto: "+vValues);
                    // A non-numeric bound stops the parse and returns false, leaving rows not yet
                    // filled at zero.
                    return false;
                }

            }
            else{
                if(UISchedulerModule.DEBUG)
                    LogManager.logSYSOUT("Formato di L01 sconosciuto: "+vValues);
                return false;
            }
        }

        // Reached only when every token parsed, so i equals NUM_LAYERS here.
        return true;
    }

    /**
     * Counts the columns whose isHidden is false.
     */
    public int countNotHiddenColumns(){
        int vVisibleColumnsCounter = 0;

        for(int i=0; i < iGanttColumns.length; i++){
            if(!iGanttColumns[i].isHidden())
                vVisibleColumnsCounter++;
        }

        return vVisibleColumnsCounter;
    }

    /**
     * Parallel to the column array: index i holds the code of column i.
     */
    public String[] getColumnsKey(){
        String[] vResult = new String[iGanttColumns.length];

        for(int i=0; i < vResult.length; i++){
            vResult[i] = iGanttColumns[i].getCod();
        }

        return vResult;
    }

    public String[] getInitialGroupsList(){

        String[] vResult = null;

        // The setup group list applies only while ordering by the K01 column (ignoring case);
        // otherwise, or when K01 is unset, the result is null.
        if(KORD_KEY.equalsIgnoreCase(K01_KEY)){
            vResult = iGanttScheduler.getSchedulerModule().GROUPS_LIST_FROM_SETUP;
        }

        return vResult;
    }

    public synchronized UIGanttGroupFilterEngine getGanttGroupFilter(){
        return iGanttGroupFilter;
    }

    /**
     * Synchronized with the getter; the new filter takes effect on the next buildGanttView.
     */
    public synchronized void setGanttGroupFilter(UIGanttGroupFilterEngine aGanttGroupFilter){
        iGanttGroupFilter = aGanttGroupFilter;
    }

    /**
     * Passes through the scheduler module's list, which may be null.
     */
    public String[] getPreferredColumnsForFilter(){
        // Ritorna null o la lista delle colonne
        return iGanttScheduler.getSchedulerModule().FILTERS_LIST_FROM_SETUP;
    }

    /**
     * Matches ignoring case; it reads the preferred list directly, so it expects a non-null list,
     * which hasPreferredColumnsForFilters reports.
     */
    public boolean isPreferredColumnForFilter(String aColumnCode){

        boolean vResult = false;

        String[] vPreferredColumnsForFilters = this.getPreferredColumnsForFilter();

        for(int vI=0; vI < vPreferredColumnsForFilters.length; vI++){
            if(aColumnCode.equalsIgnoreCase(vPreferredColumnsForFilters[vI])){
                // Colonna presente nel Setup
                vResult = true;
                break;
            }
        }

        return vResult;
    }

    
    /**
     * True only when the setup list exists and is not empty.
     */
    public boolean hasPreferredColumnsForFilters(){
        return (this.getPreferredColumnsForFilter()!=null && this.getPreferredColumnsForFilter().length > 0);
    }

    public synchronized UIGanttView getLastGanttView(){
        return iLastGanttView;
    }
    
    /**
     * Drops the references this model holds; afterwards any member that reads the columns or the
     * document can no longer work.
     */
    public void destroy(){
        
        iGanttScheduler     = null;
        iGanttXmlDoc        = null;
        iGanttColumns       = null;
        // Cells are replaced with an empty Vector rather than null, so getGanttCells still returns
        // a usable list.
        iGanttCells         = new Vector();
        iOrderedGanttCells  = null;
        iGanttViewFilter    = null;
        iGanttDataFilter    = null;
        iGanttGroupFilter   = null;
    }
}
