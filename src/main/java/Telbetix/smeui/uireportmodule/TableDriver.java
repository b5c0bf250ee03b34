/*
 * Turns a grid's XML description and its setup element into JasperReports design objects for a
 * tabular report: column headers, detail cells, group headers and footers, totals rows, aggregate
 * variables, sort fields and a Boolean filter expression. The constructor parses the setup
 * attributes (widths, printed columns, groups, sort, filter, totals, extra formula columns) into
 * instance fields. The create and get methods combine those fields with the AbstractReport's
 * fonts, width overrides, colors and group arrays, and place elements left to right within a pixel
 * width. Footer and styled-cell expressions refer to variables by the names
 * createJasperVariableArrFromLoocupData gives them, such as CODE_Sum or CODE_GCond, so those
 * variables must be in the design. Detail cells also read the report's group array and the header
 * reads the design's sort fields, so groups and sorts should be set before those parts are built.
 */
package Telbetix.smeui.uireportmodule;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.design.JRDesignExpression;

import org.dom4j.Document;
import org.dom4j.Element;
import java.util.Date;
import net.sf.jasperreports.engine.design.JRDesignSortField;
import Telbetix.smec_s.utility.NumberUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import java.awt.Color;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignGroup;
import net.sf.jasperreports.engine.design.JRDesignImage;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.design.JRDesignTextElement;
import net.sf.jasperreports.engine.design.JRDesignVariable;
import net.sf.jasperreports.engine.JRSortField;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import net.sf.jasperreports.engine.xml.JRXmlDigester;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import net.sf.jasperreports.engine.JRTextElement;
import net.sf.jasperreports.engine.design.JRDesignConditionalStyle;
import net.sf.jasperreports.engine.design.JRDesignStyle;

public class TableDriver
{
    /**
     * Template for one crosstab cell whose text field shows $V{QuantityMesure};
     * createJasperXmlFromLoocupXml builds the same markup inline and then points the expression at
     * each column's variable.
     */
    public static final String EMPTY_CROSSTAB_CELL = "<crosstabCell width=\"20\" height=\"10\">\r\n   <cellContents backcolor=\"#FFFFFF\" mode=\"Opaque\">\r\n       <box bottomBorder=\"1Point\" rightBorder=\"1Point\"/>\r\n       <textField>\r\n           <reportElement x=\"0\" y=\"0\" width=\"20\" height=\"10\"/>\r\n           <textElement textAlignment=\"Center\" verticalAlignment=\"Middle\"/>\r\n           <textFieldExpression class=\"java.lang.String\">$V{QuantityMesure}</textFieldExpression>\r\n       </textField>\r\n   </cellContents>\r\n</crosstabCell>";
    /**
     * Crosstab skeleton that prints "No data" when there are no rows; createJasperXmlFromLoocupXml
     * and getCrosstab repeat this markup inline.
     */
    public static final String EMPTY_CROSSTAB = "<crosstab isRepeatColumnHeaders=\"false\">\r\n   <whenNoDataCell>\r\n       <cellContents>\r\n           <staticText>\r\n               <reportElement x=\"0\" y=\"0\" width=\"250\" height=\"25\"/>\r\n               <text>No data</text>\r\n           </staticText>\r\n       </cellContents>\r\n   </whenNoDataCell>\r\n\r\n</crosstab>";
    /**
     * Opening of a complete report design that stops inside the detail band;
     * fromXmlStringToJasperObject puts an element fragment between this and POST_DETAIL so
     * JRXmlLoader can parse one element as a whole report.
     */
    private static String PRE_DETAIL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<!-- Created with iReport - A designer for JasperReports -->\r\n<!DOCTYPE jasperReport PUBLIC \"//JasperReports//DTD Report Design//EN\" \"http://jasperreports.sourceforge.net/dtds/jasperreport.dtd\">\r\n<jasperReport name=\"vuoto1\" columnCount=\"1\" printOrder=\"Vertical\" orientation=\"Portrait\" pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"535\" columnSpacing=\"0\" leftMargin=\"30\" rightMargin=\"30\" topMargin=\"20\" bottomMargin=\"20\" whenNoDataType=\"NoPages\" isTitleNewPage=\"false\" isSummaryNewPage=\"false\">\r\n   <property name=\"ireport.scriptlethandling\" value=\"2\"/>\r\n   <property name=\"ireport.encoding\" value=\"UTF-8\"/>\r\n   <import value=\"java.util.*\"/>\r\n   <import value=\"net.sf.jasperreports.engine.*\"/>\r\n   <import value=\"net.sf.jasperreports.engine.data.*\"/>\r\n   <background>\r\n       <band height=\"0\" isSplitAllowed=\"true\"/>\r\n   </background>\r\n   <title>\r\n       <band height=\"50\" isSplitAllowed=\"true\"/>\r\n   </title>\r\n   <pageHeader>\r\n       <band height=\"50\" isSplitAllowed=\"true\"/>\r\n   </pageHeader>\r\n   <columnHeader>\r\n       <band height=\"30\" isSplitAllowed=\"true\"/>\r\n   </columnHeader>\r\n   <detail>\r\n<band height=\"100\" isSplitAllowed=\"true\">\r\n";
    /**
     * Closes the detail band opened by PRE_DETAIL, supplies the remaining bands and ends the root
     * element.
     */
    private static String POST_DETAIL = "</band></detail>\r\n   <columnFooter>\r\n       <band height=\"30\" isSplitAllowed=\"true\"/>\r\n   </columnFooter>\r\n   <pageFooter>\r\n       <band height=\"50\" isSplitAllowed=\"true\"/>\r\n   </pageFooter>\r\n   <lastPageFooter>\r\n       <band height=\"50\" isSplitAllowed=\"true\"/>\r\n   </lastPageFooter>\r\n   <summary>\r\n       <band height=\"50\" isSplitAllowed=\"true\"/>\r\n   </summary>\r\n</jasperReport>\r\n";
    /**
     * Row parity tests on the built-in COLUMN_COUNT variable. The ODD pair is true when the count
     * is even and the EVEN pair when it is odd; the detail builders give each parity its own cell
     * and color, so exactly one of the two cells prints on each row.
     */
    static String ODD_EXPRESSION_STRING = "($V{COLUMN_COUNT}.intValue() % 2 == 0)";
    static String EVEN_EXPRESSION_STRING = "($V{COLUMN_COUNT}.intValue() % 2 == 1)";
    /**
     * Boolean-object forms of the parity tests, used directly as print-when expressions; the
     * *_STRING forms are used when the test has to be joined with another condition.
     */
    static String ODD_EXPRESSION = "new Boolean(" + TableDriver.ODD_EXPRESSION_STRING + ")";
    static String EVEN_EXPRESSION = "new Boolean(" + TableDriver.EVEN_EXPRESSION_STRING + ")";
    /**
     * Threshold literal for "infinite" numbers: a numeric detail cell whose value is at or above
     * it is printed through a separate cell formatted with ReportUtility.INFINITY_PATTERN instead
     * of the normal cell.
     */
    public static String INFINITY_NUMBER = "922337203670000D";
    /**
     * Columns defined by the setup's Formulas attribute; the constructor builds them and also
     * appends them to the grid and, as fields, to the report design.
     */
    private UIGridColumn[] iColsAddedFromSetup = null;
    /**
     * Minimum column width in characters, multiplied by the font's pixel width; every check
     * requires a value above 0, so at -1 no minimum applies. It is public and static, so changing
     * it affects every driver.
     */
    public static int MIN_COLUMN_SLICE = -1;
    UIGridXmlObject iGridXmlObject = null;
    Element iSetupElement = null;
    /**
     * Codes of the columns to print, in setup order, after J4 columns other than images and
     * barcodes and after hidden group columns are removed; null when the setup has no Columns
     * attribute, in which case the visible grid columns are used.
     */
    String[] iColumnToPrintArr = null;
    /**
     * Sort entries from DftSort, or from DftGroup when DftSort is absent, each a column code
     * optionally followed by ",D" for descending.
     */
    String[] iSortBy = null;
    /**
     * Cleaned group column codes from DftGroup, limited to codes that exist in the grid.
     */
    String[] iGroupBy = null;
    /**
     * Filter rows from the Filter attribute, one per "|"-separated entry, in the
     * COL;OP;VAL;LOGIC;... form that conditionFilterComposer reads.
     */
    String[] iFilterCond = null;
    /**
     * Total definitions from DftTotal such as SUM(CODE) or COUNT(*ALL), looked up by
     * getColTotOper.
     */
    String[] iTotCols = null;
    /**
     * True only when ShowTotal is "Yes"; the summary footer also builds totals for a named group
     * even when this is false.
     */
    boolean iShowTotal = false;
    private String iDefaultSort = null;
    /**
     * Raw DftGroup value; checkColumnVisibilityWithSetup uses it to drop columns listed as CODE,H.
     */
    private String iDefaultGroup = null;
    /**
     * Report being built; it supplies fonts, width overrides, colors, groups and the design, and
     * most methods call it without a null check.
     */
    AbstractReport iReport = null;
    /**
     * False when the setup's ShowHeader is "No", in which case
     * createJasperColumnHeaderArrFromLoocupData returns null.
     */
    boolean iShowHeader = true;
    //Larghezza in pixel delle colonne indicizzata per codice colonna
    Hashtable iMatrixColsSlice = new Hashtable();
    /**
     * Arrows appended to a header title when that column is a sort field of the design: up for
     * order 0 (ascending), down for any other order.
     */
    public static final String ASCENDING_ORDER_STRING = "\u2191";
    public static final String DESCENDING_ORDER_STRING = "\u2193";
    /**
     * Pixels by which each nested group level is indented in getGroupByArr; the constructor
     * replaces this default of 10 with the report's value.
     */
    int iGroupingIndentation = 10;
    /**
     * When true a group header shows the column title before the value, e.g. "Region: North"; read
     * from ShowGroupTitles, which defaults to Yes.
     */
    private boolean iShowGroupTitles = true;
    private boolean iIsAlignTotal = true;
    public static final int MINIMUM_FONT = 10;
    public static final int DEFAULT_FONT = 12;


    /**
     * Delegates with no setup element, so the setup is taken from the grid's own document.
     */
    public TableDriver ( UIGridXmlObject aGridXmlObject, AbstractReport aReport )
    {
        this ( aGridXmlObject, null, aReport );
    }


    public TableDriver ( UIGridXmlObject aGridXmlObject, Element aSetupElement, AbstractReport aReport )
    {
        //Valorizzo l'oggetto report di appoggio
        iReport = aReport;
        //Valorizzo il rientro dei dettagli del gruppo se è stato modificato sull'oggetto grezzo dal chiamante
        if ( iReport != null )
        {
            // A null report keeps the default indentation, but later setup steps call iReport
            // without checking, so a null report only gets through when the document has no setup
            // element.
            iGroupingIndentation = iReport.getGroupingIndent () ;
        } //if ( iReport != null )
        //Memorizzo il riferimento all'xml dell table driver
        iGridXmlObject = aGridXmlObject;
        //Costruisco il file xml del table driver prendendolo dalla griglia che sta costruendo il report, in questo modo
        //se il sorgente del table driver non è presente si riesce comunque ad estrarre
        Document vXmlDoc = iGridXmlObject.getXmlDocument ();
        if ( MainApplication.DEBUG ) UIReportGenerator.log ( false, "Xml dati=" + vXmlDoc.asXML () );
        if ( vXmlDoc != null )
        {
            // The grid document is saved to a temporary XML file named from the generator's
            // generation key and the current milliseconds, and the file is marked for deletion
            // when the JVM exits.
            File vTableDriverDataFile = FileUtility.getFile ( UIReportGenerator.REP_TMP_FOLDER, "iTableDriverXMLDocument_" + UIReportGenerator.getGenerationKey () + "-" + System.currentTimeMillis () + ".xml" ) ;
            vTableDriverDataFile.deleteOnExit () ;
            UIXmlUtilities.buildXmlFileFromDocument ( vXmlDoc, vTableDriverDataFile );
            UIReportGenerator.log ( false, "TableDriver costruito con Xml del file " ) ;

            //Se devo controllare la larghezza delle colonne
            Element vSetupEl = ReportUtility.getSetupElement ( vXmlDoc );
            if ( vSetupEl != null )
            {
                // Any value other than "No" in any case, including a missing attribute, keeps the
                // header.
                iShowHeader = vSetupEl . attributeValue( "ShowHeader" , "" ).compareToIgnoreCase( "No" ) != 0;
                if ( iReport.useColsWidth () )
                {
                    // ColsWidth holds "CODE=pixels" pairs separated by "|"; e.g. "A=120|B=80"
                    // stores A as 120 and B as 80 in iMatrixColsSlice. Pairs without exactly one
                    // "=" are skipped, and a non-numeric width makes new Integer throw
                    // NumberFormatException out of the constructor.
                    String vColsWidthInPixel = vSetupEl . attributeValue ( "ColsWidth", "" );
                    //Se contiene qualcosa
                    if ( StringUtility.isNotEmpty ( vColsWidthInPixel ) )
                    {
                        String[] vWidth = ReportUtility . splitAndCleanColumnCode ( vColsWidthInPixel, "\\|", true, aGridXmlObject );
                        for( int i=0; i < vWidth.length; i++ )
                        {
                            String[] vCol_Width = vWidth[i] . split( "=" );
                            if ( vCol_Width.length == 2 )
                            {
                                Integer vColWidthInPixel = new Integer( vCol_Width[1] );
                                iMatrixColsSlice.put( ReportUtility.cleanColumnCode( vCol_Width[0] ), vColWidthInPixel );
                            }//if ( vCol_Width.length == 2 )
                        }//for( int i=0; i < vWidth.length; i++ )
                    }//if ( StringUtility.isNotEmpty ( vColsWidthInPixel ) )
                }//if ( iReport.useColsWidth () )
            }//if ( vSetupEl != null )
        }//if ( vXmlDoc != null )

        // An explicit setup element wins; otherwise the one inside the grid document is used.
        if ( aSetupElement != null )
        {
            iSetupElement = aSetupElement;
        }//if ( aSetupElement != null )
        else
            if ( vXmlDoc != null )
            iSetupElement = ReportUtility.getSetupElement ( vXmlDoc );
        // All remaining parsing happens only when a setup element was found; without one the
        // arrays stay null and the flags keep their defaults (header shown, totals off, group
        // titles shown, totals aligned).
        if ( iSetupElement != null )
        {
            //---------------------------------
            //Texting altRowCol
            //---------------------------------
            String vAltRowColValue = iSetupElement != null ? iSetupElement.attributeValue( "AltRowCol" ) : null ;
            //se ho valorizzato l'attributo in maniera fixata
            if ( vAltRowColValue != null && vAltRowColValue.indexOf( "|" ) > -1 )
            {
                // A value such as "c1|c2" sets the even and odd row colors, which are static
                // fields of ReportUtility, so the change outlasts this driver; a value with "|"
                // but not exactly two parts changes nothing.
                String[] vSplittedRowColorValue = vAltRowColValue . split( "\\|" ) ;
                //L'altRowColor contiene due colori separati dal simbolo "|"
                if ( vSplittedRowColorValue.length == 2 )
                {
                    ReportUtility.COLOR_EVEN_ROW = TelbetixFormatUtility.colorCodeToColorObj( vSplittedRowColorValue[0] ) ;
                    ReportUtility.COLOR_ODD_ROW = TelbetixFormatUtility.colorCodeToColorObj( vSplittedRowColorValue[1] ) ;
                    //Desidero le righe "pari" colorate con colore personalizzato
                    iReport.setAlternateColor( true ) ;
                }
            }//if ( vAltRowColValue != null && vAltRowColValue.indexOf( "|" ) > -1 )
            //Dal momento che l'attributo ha la solita gestione booleana prima faccio un check sul valore slittato
            else
            {
                // Without "|" the value is read as a yes/no flag for alternate row coloring.
                boolean vIsAltRowColValue = UIXmlUtilities . isPositiveAttribute ( vAltRowColValue );
                iReport.setAlternateColor( vIsAltRowColValue ) ;
            }//else

            //------------------------
            //Controllo per i gruppi
            //------------------------
            //Valorizzazione stato espanso/collassato dei gruppi
            setGroupState ( iSetupElement.attributeValue ( "GroupState" ) );
            //Gruppi
            String vGroupBy = iSetupElement.attributeValue ( "DftGroup" );
            //Prendo il gruppo di default
            iDefaultGroup = iSetupElement.attributeValue ( "DftGroup" );
            //Prendo l'attributo di visualizzazione dei titoli dei gruppi
            iShowGroupTitles = UIXmlUtilities . isPositiveAttribute ( iSetupElement.attributeValue ( "ShowGroupTitles" , "Yes" ) ) ;
            //Attributo che stabilisce se i gruppi sono esplosi oppure collassati
            String vExplodeGroup = iSetupElement.attributeValue ( "Expanded" ) ;
            // Only in "Auto" mode does Expanded decide: "Yes" or a missing attribute give "Si",
            // "No" gives "No", and any other value leaves the mode at "Auto".
            if( "Auto" . equalsIgnoreCase ( iReport.getExplodeGroup() ) )
            {
                if ( "Yes" . equalsIgnoreCase ( vExplodeGroup ) )
                    iReport.setExplodeGroup( "Si" ) ;
                else
                    if ( "No" . equalsIgnoreCase ( vExplodeGroup ) )
                    iReport.setExplodeGroup( "No" ) ;
                else
                    if ( vExplodeGroup == null )
                    iReport.setExplodeGroup( "Si" ) ;
            }//if( "Auto" . equalsIgnoreCase ( iReport.getExplodeGroup() ) )

            //--------------------------
            //Controllo per le formule
            //--------------------------
            String vFormulasAttr = iSetupElement.attributeValue ( "Formulas" );
            //Controllo su vFormulasAttr
            if ( vFormulasAttr != null && ! "" . equalsIgnoreCase ( vFormulasAttr ) )
            {
                //Divido le definizioni di colonna in un array di String
                String[] vColDefArr = ReportUtility.splitAndCleanColumnCode ( vFormulasAttr, "\\|", false, iGridXmlObject );
                // Formulas entries have the form "CODE;TEXT;FORMULA;LEN;DEC;OGG"; missing trailing
                // parts become null, so LEN;DEC can turn into the text "null;null". Entries with
                // an empty code, or whose formula contains ATT(, are dropped, and only the ATT(
                // case is logged.
                iColsAddedFromSetup = new UIGridColumn[ vColDefArr.length ];
                ArrayList vFormulaList = new ArrayList();
                for ( int i = 0; i < vColDefArr.length; i ++ )
                {
                    String vColDefString = ReportUtility.eliminaParentesiAnnidate( vColDefArr[i] );
                    // Parts are split on ";" after eliminaParentesiAnnidate has processed the
                    // entry, so each entry gives up to six positional parts.
                    String[] vAttrArr = vColDefString.split ( ";" );
                    String vCod = vAttrArr.length > 0 ? vAttrArr[0] : null;
                    String vTxt = vAttrArr.length > 1 ? vAttrArr[1] : null;
                    String vFormula = vAttrArr.length > 2 ? vAttrArr[2] : null;
                    String vLun = vAttrArr.length > 3 ? vAttrArr[3] : null;
                    String vDec = vAttrArr.length > 4 ? vAttrArr[4] : null;
                    String vOgg = vAttrArr.length > 5 ? vAttrArr[5] : null;
                    //Controllo che nella formula NON compaia la funzione ATT(
                    if ( vCod != null && ! "" . equalsIgnoreCase ( vCod ) && ( vFormula == null || vFormula.indexOf( "ATT(" ) < 0 ) )
                    {
                        UIGridColumn vColToAdd = new UIGridColumn( ReportUtility.cleanColumnCode ( vCod ), vTxt, "" , vLun + ";" + vDec, "O", vOgg, "", "" );
                        if( vFormula != null && vFormula.indexOf( "*{*" ) > -1 && vFormula.indexOf( "*}*" ) > -1 )
                        {
                            vFormula = StringUtility . replaceString( vFormula, "*{*", "(" );
                            vFormula = StringUtility . replaceString( vFormula, "*}*", ")" );
                        }//if( vFormula != null && vFormula.indexOf( "*{*" ) > -1 && vFormula.indexOf( "*}*" ) > -1 )
                        vColToAdd.setFormula( vFormula );
                        vFormulaList.add ( vColToAdd );
                    }//if ( vCod != null && ! "" . equalsIgnoreCase ( vCod ) )
                    else
                        if ( vFormula != null && vFormula.indexOf( "ATT(" ) > -1 )
                    {
                        UIReportGenerator.log ( false, "Trovata definizione di colonna aggiuntiva: " + vCod + ", la ignoro perchè non supportata" ) ;
                    }//else
                }//for ( int i = 0; i < vColDefArr.length; i ++ )
                // The array is rebuilt from the accepted entries only, so it can be shorter than
                // the list of entries; a JRException while adding the fields to the design is only
                // logged.
                iColsAddedFromSetup = ( UIGridColumn[] )vFormulaList . toArray( new UIGridColumn[ vFormulaList . size()] ) ;
                //Aggiungo la definizione di campo alla griglia iGridXmlObject
                iGridXmlObject . addColumns ( iColsAddedFromSetup );
                try
                {
                    ReportUtility . appendEXBFieldsToReport( iReport . getReportDesign () ,iColsAddedFromSetup );
                }//try
                catch( JRException ex )
                {
                    LogManager.error( ex );
                }//catch( JRException ex )
            }//if ( vFormulasAttr != null && ! "" . equalsIgnoreCase ( vFormulasAttr ) )

            //----------------------------
            //Lancio del fillArr per nomi colonne
            //----------------------------
            String vColsToShow = iSetupElement.attributeValue ( "Columns" );
            if ( vColsToShow != null && ! "" . equalsIgnoreCase ( vColsToShow ) )
            {
                //Sostituisco '$' con '#' e divido l'attributo columns mediante il carattere '|' (mi serve un array di colonne da tenere)
                vColsToShow = StringUtility . replace ( vColsToShow, "$", "#" ) ;
                // "$" was replaced by "#" in the attribute before splitting; each code is then
                // cleaned a second time with cleanColumnCode.
                String[] vColumnToPrint = ReportUtility . splitAndCleanColumnCode ( vColsToShow, "\\|", true, iGridXmlObject );
                for ( int i = 0; i < vColumnToPrint.length; i ++ )
                {
                    String vColCod = vColumnToPrint[i];
                    if ( vColCod != null )
                    {
                        vColumnToPrint[i] = ReportUtility.cleanColumnCode( vColCod );
                    }
                }//for ( int i = 0; i < vColumnToPrint.length; i ++ )
                ArrayList vColToPrintList = new ArrayList () ;
                //Alloco solamente le colonne da stampare
                iColumnToPrintArr = new String[vColumnToPrint.length];
                // Only codes found in the grid are kept, and those whose Ogg starts with J4 are
                // dropped unless it is J4BRC, J4BAR or J4IMG, the types getTableTextCell draws as
                // images.
                for ( int i = 0; i < vColumnToPrint.length; i ++ )
                {
                    String vColCod = vColumnToPrint[i];
                    UIGridColumn vColumn = aGridXmlObject.getColumnByCode( vColCod ) ;
                    if ( vColumn != null )
                    {
                        String vOgg = vColumn.getOgg();
                        if ( ! vOgg.toUpperCase () . startsWith( "J4" ) || "J4BRC" . equalsIgnoreCase ( vOgg.toUpperCase () ) || "J4BAR" . equalsIgnoreCase ( vOgg.toUpperCase () ) || "J4IMG" . equalsIgnoreCase ( vOgg.toUpperCase () ) )
                        {
                            vColToPrintList . add ( ReportUtility.cleanColumnCode( vColCod ) );
                        }//if ( ! vOgg.toUpperCase () . startsWith( "J4" ) )
                    }//if ( vColumn != null )
                }//for ( int i = 0; i < vColumnToPrint.length; i ++ )
                // After this filtering, columns listed as CODE,H in DftGroup are removed too, so a
                // hidden grouping column is grouped on but not printed.
                iColumnToPrintArr = ( String[] ) vColToPrintList.toArray( new String[ vColToPrintList.size() ] ) ;
                //Verifico che ci sia la visibilità delle colonne
                iColumnToPrintArr = checkColumnVisibilityWithSetup ( iColumnToPrintArr );
            }//if ( vColsToShow != null && ! "" . equalsIgnoreCase ( vColsToShow ) )

            //Setto i gruppi
            if ( vGroupBy != null && ! "" . equalsIgnoreCase ( vGroupBy ) )
            {
                // Group entries may end with ",H"; the suffix is cut off before the existence
                // check, so "CUST,H|REGION" gives groups CUST and REGION when both columns exist.
                String[] vGroupByArr = ReportUtility.splitAndCleanColumnCode ( vGroupBy , "\\|", false, iGridXmlObject );
                ArrayList vGroupList = new ArrayList() ;
                iGroupBy = new String[ vGroupByArr.length ];
                for ( int i = 0; i < vGroupByArr.length; i ++ )
                {
                    String string = vGroupByArr[i];
                    String vCod = string.endsWith( ",H" ) ? string . substring( 0, string . length () - ",H" . length () ) . trim () : string;
                    if ( iGridXmlObject.existColumnByCode ( vCod ) )
                    {
                        String vCleanGroup = ReportUtility.cleanColumnCode( vCod ) ;
                        vGroupList.add ( vCleanGroup );
                    }//if ( iGridXmlObject.existColumnByCode ( vCod ) )
                }//for ( int i = 0; i < vGroupByArr.length; i ++ )
                iGroupBy = ( String[] ) vGroupList.toArray( new String[ vGroupList.size() ] );
            }//if ( vGroupBy != null && ! "" . equalsIgnoreCase ( vGroupBy ) )

            //setto il sort
            String vSortBy = iSetupElement.attributeValue ( "DftSort" );
            // Without DftSort the group list becomes the sort list, so rows come ordered by the
            // grouping columns; an entry is kept only when its cleaned code exists in the grid.
            if ( vSortBy == null && vGroupBy != null ) vSortBy = vGroupBy;
            if ( vSortBy != null && ! "" . equalsIgnoreCase ( vSortBy ) )
            {
                ArrayList vSortList = new ArrayList () ;
                String[] vSortByArr = vSortBy . split( "\\|" );
                iSortBy = new String[ vSortByArr.length ];
                for ( int i = 0; i < vSortByArr.length; i ++ )
                {
                    String string = vSortByArr[i];
                    String vCleanSort = ReportUtility.cleanColumnCode( string );
                    if( iGridXmlObject.existColumnByCode( vCleanSort ) )
                        vSortList.add( vCleanSort );
                }//for ( int i = 0; i < vSortByArr.length; i ++ )
                iSortBy = ( String[] ) vSortList . toArray( new String[ vSortList . size() ] );
            }//if ( vSortBy != null && ! "" . equalsIgnoreCase ( vSortBy ) )
            //setto il filtro
            String vFilter = iSetupElement.attributeValue ( "Filter" );
            if ( vFilter != null && ! "" . equalsIgnoreCase ( vFilter ) )
            {
                // Filter entries are cleaned and kept in order; unlike sort and group entries they
                // are not checked against the grid here.
                String[] vFilterArr = vFilter . split( "\\|" );
                iFilterCond = new String[ vFilterArr.length ];
                for ( int i = 0; i < vFilterArr.length; i ++ )
                {
                    String string = vFilterArr[i];
                    String vCleanFilter = ReportUtility.cleanColumnCode( string );
                    iFilterCond[i] = vCleanFilter;
                }//for ( int i = 0; i < vFilterArr.length; i ++ )
            }//if ( vFilter != null && ! "" . equalsIgnoreCase ( vFilter ) )
            //Prendo l'ordinamento di default
            iDefaultSort = iSetupElement.attributeValue ( "DftSort", "" );
            //controllo se fare totali
            String vShowTotal = iSetupElement.attributeValue ( "ShowTotal", "No" );
            iShowTotal = vShowTotal.equalsIgnoreCase ( "Yes" ) ;
            String vTotCols = iSetupElement.attributeValue ( "DftTotal" );
            // DftTotal entries such as "SUM(A)|COUNT(*ALL)" are cleaned and kept in order, which
            // matters because getColTotOper returns the first matching one.
            if ( StringUtility.isNotEmptyString ( vTotCols ) && vTotCols != null && ! "" . equalsIgnoreCase ( vTotCols ) )
            {
                String[] vTotColsArr = vTotCols . split( "\\|" );
                iTotCols = new String[ vTotColsArr.length ];
                for ( int i = 0; i < vTotColsArr.length; i ++ )
                {
                    String string = vTotColsArr[i];
                    String vCleanTot = ReportUtility.cleanColumnCode( string );
                    iTotCols[i] = vCleanTot;
                }//for ( int i = 0; i < vTotColsArr.length; i ++ )
            }//if ( vTotCols != null && ! "" . equalsIgnoreCase ( vTotCols ) )
            //Faccio il setting on the total alignement
            String vAlignTotal = iSetupElement.attributeValue ( "AlignTotal" );
            // AlignTotal only changes the flag when present; otherwise it stays true.
            if ( vAlignTotal != null ) setAlignTotal ( Boolean.valueOf ( UIXmlUtilities.isPositiveAttribute ( vAlignTotal ) ).booleanValue () );
        }//if ( iSetupElement != null )
    }


    /**
     * Reads the XML file into a grid object and delegates to the grid constructor.
     */
    public TableDriver ( File aXmlFile, Element aSetupElement, AbstractReport aReport )
    {
        this ( new UIGridXmlObject ( UIXmlUtilities.buildDocumentFromXmlFile ( aXmlFile ) ), aSetupElement, aReport ) ;
    }


    public TableDriver ( File aXmlFile, AbstractReport aReport )
    {
        this ( aXmlFile, null, aReport ) ;
    }


    /**
     * A null column maps to java.lang.String, the same default as an empty type.
     */
    public static String getValueClassName ( UIGridColumn aColumn )
    {
        if ( aColumn == null ) return "java.lang.String" ;
        return getValueClassName ( aColumn.getOgg () ) ;
    }


    /**
     * Maps a column type code to the Java class used for fields and expressions. Codes that
     * isNumericObject accepts, and I2, give Double; D8 gives Date only when the code also contains
     * *YYMD, *YMD, *DMYY or *DMY, otherwise String; I1 gives Date; J4BRC gives Image; J4IMG and
     * J4BAR give File; anything else, including null or empty, gives String. The numeric test runs
     * first and so takes precedence over the prefixes.
     */
    public static String getValueClassName ( String aOggType )
    {
        if ( aOggType == null || "" . equalsIgnoreCase ( aOggType ) ) return "java.lang.String"  ;
        else
            if ( TelbetixUtility.isNumericObject( aOggType ))
            return "java.lang.Double" ;
        else
            if ( aOggType.toUpperCase().startsWith( "D8" ))
        {
            if ( aOggType.indexOf( "*YYMD" ) > -1 || aOggType.indexOf( "*YMD" ) > -1 || aOggType.indexOf( "*DMYY" ) > -1 || aOggType.indexOf( "*DMY" ) > -1 )
                return "java.util.Date" ;
            else
                return "java.lang.String" ;
        }//if ( aOggType.toUpperCase().startsWith( "D8" ))
        else
            if ( aOggType.toUpperCase().startsWith( "I1" ))
            return "java.util.Date" ;
        else
            if ( aOggType.toUpperCase().startsWith( "I2" ))
            return "java.lang.Double" ;
        else
            if ( aOggType.toUpperCase().startsWith( "J4BRC" ))
            return "java.awt.Image" ;
        else
            if ( aOggType.toUpperCase().startsWith( "J4IMG" ))
            return "java.io.File" ;
        else
            if ( aOggType.toUpperCase().startsWith( "J4BAR" ))
            return "java.io.File" ;
        else
            return "java.lang.String" ;

    }//public static String getValueClassName ( String aOggType )


    /**
     * Null until the constructor has parsed a non-empty Formulas attribute.
     */
    public UIGridColumn[] getColumnAddedFromSetup ()
    {
        return iColsAddedFromSetup;
    }//public UIGridColumn[] getColumnAddedFromSetup ()


    /**
     * Null when the setup had no Filter attribute; getFilterExpression turns null into no
     * expression.
     */
    public String[] getFilter ()
    {
        return iFilterCond;
    }//public String[] getFilter ()


    /**
     * Splits one filter row on aComponentSeparator, which String.split treats as a regex. With at
     * least three parts the column code goes through cleanColumnCode, and the value does too only
     * when it contains both "[" and "]". A null row gives null.
     */
    public static String[] getFilterComponents ( String aFilterRow, String aComponentSeparator )
    {
        String[] vRetArr = null;
        if ( aFilterRow != null )
        {
            vRetArr = aFilterRow . split(aComponentSeparator);
        }//if ( aFilterRow != null )
        if ( vRetArr != null && vRetArr . length > 2 )
        {
            vRetArr [0] = ReportUtility.cleanColumnCode ( vRetArr [ 0 ] );
            vRetArr [2] = vRetArr [2] != null && vRetArr [2] . indexOf( "[" ) > -1 && vRetArr [2] . indexOf( "]" ) > -1 ?
            ReportUtility.cleanColumnCode ( vRetArr [ 2 ] ) :
            vRetArr [2] ;
        }//if ( vRetArr . length > 2 )
        return vRetArr ;
    }//public static String[] getFilterComponents ( String aFilterRow, String aComponentSeparator )


    /**
     * Splits a total such as "SUM(A)" into {"SUM", "A"}: the operator is the text before the first
     * "(" and the code is what follows it minus the last character. A null row or one without "("
     * gives null.
     */
    public static String[] getColumnTotals( String aColumnRow )
    {
        String[] vRetArr = null;
        if ( aColumnRow != null )
        {
            int vOperEnd = aColumnRow.indexOf( "(" );
            if ( vOperEnd > -1 )
            {
                String vOper = aColumnRow . substring( 0, vOperEnd );
                String vColCod = aColumnRow . substring( vOperEnd + 1, aColumnRow . length() - 1 );
                vRetArr = new String[2];
                vRetArr [0] = vOper;
                vRetArr [1] = vColCod;
            }//if ( vOperEnd > -1 )
        }//if ( aColumnRow != null )
        return vRetArr;
    }


    /**
     * Builds one Boolean expression from all filter rows: each non-empty condition from
     * conditionFilterComposer is wrapped and followed by &&, and the chain ends with Boolean.TRUE
     * so the last && has an operand. One row "A;EQ;x" on a text column gives
     * ((($F{A}.equalsIgnoreCase("x"))) && Boolean.TRUE.booleanValue())?Boolean.TRUE:Boolean.FALSE.
     * A null array gives null, an empty array an always-true expression, and an unparsable date or
     * number value throws FilterExpressioBuildingException.
     */
    public static JRDesignExpression getFilterExpression( String[] aFilters, UIGridXmlObject aGrid ) throws FilterExpressioBuildingException
    {
        String[] vFilters = aFilters;
        if ( vFilters == null ) return null;
        JRDesignExpression vRetFilterExpr = new JRDesignExpression();
        vRetFilterExpr . setValueClassName( "java.lang.Boolean" );
        //stampa tutti quelli che hanno quel valore in quella colonna
        String vTotalFilterString = "(";
        for ( int i = 0; i < vFilters.length; i ++ )
        {
            String[] vFilterComp = getFilterComponents( vFilters [ i ] , ";" );
            String vFirstOper = vFilterComp.length > 0 ? ReportUtility.cleanColumnCode( vFilterComp[0] ) : null;
            String vOperator = vFilterComp.length > 1 ? vFilterComp[1] : null;
            boolean vIsDouble = false;
            // The column's Telbetix type decides whether the value is numeric. vIsDouble is worked
            // out here but not passed to conditionFilterComposer below.
            if( aGrid != null )
            {
                //Prendo la colonna per capire di che tipo è...
                UIGridColumn vCol = aGrid.getColumnByCode( vFirstOper );
                if( vCol != null )
                {
                    String vTipo = vCol.getTipoTelbetix();
                    vIsDouble = TelbetixUtility.isNumericObject( vTipo );
                }//if( vCol != null )
            }//if( aGrid != null )
            // Rows with fewer than two parts have no operator and add no condition.
            if ( vOperator != null )
            {
                //Se l'operatore è riferito ad una stringa lo metto fra virgoletta, se è riferito a un intero lo uso così com'è
                //Seconda e terza posizione mi content le uniche due colonne interessanti nel filtro
                //Mi ricompongo il filtro con un numero variabile di operatori e, se devono essere in ogni caso più di 3 mi scrivo un assegnamento su una variabile di supporto booleano
                String vCondText = "";
                //Effettuo la determinazione del filtro
                vCondText = conditionFilterComposer( vFilterComp, aGrid, true );
                if ( StringUtility . isNotEmptyString ( vCondText ) )
                {
                    vTotalFilterString = vTotalFilterString + "(" + vCondText + ") && " ;
                }//if ( StringUtility . isNotEmptyString ( vCondText ) )
            }//if ( vOperator != null )
        }//for ( int i = 0; i < vFilters.length; i ++ )
        // The ")" here closes the "(" the string started with.
        vTotalFilterString = vTotalFilterString + "Boolean.TRUE.booleanValue())?Boolean.TRUE:Boolean.FALSE" ;
        if( MainApplication.DEBUG ) UIReportGenerator.log( false, "Setto il filtro " + vTotalFilterString );
        vRetFilterExpr.setText( vTotalFilterString );
        return vRetFilterExpr;
    }//public static JRDesignExpression getFilterExpression( String[] aFilters, UIGridXmlObject aGrid )


	// ############
	// METODI
	// ############

	// COMPONE L'ESPRESSIONE JASPER DEL FILTRO
	// (COLONNA;OPERATORE;VALORE;LOGICO;OPERATORE;VALORE;LOGICO...)
	public static String conditionFilterComposer(String[] aFilterComp,
			UIGridXmlObject aGrid, boolean aNew)
			throws FilterExpressioBuildingException {
		// Turns one filter row into a Java boolean expression over $F{column}. The column code
		// appears once at index 0; each following triple OPERATOR;VALUE;LOGIC adds a condition,
		// joined by " && " for AND or " || " for OR. On a numeric column "A;GT;5;AND;LT;10" gives
		// ($F{A}.doubleValue() > new Double("5").doubleValue()) && (new
		// Boolean($F{A}==null).booleanValue() || $F{A}.doubleValue() < new
		// Double("10").doubleValue()).
		String vFirstOper = (aFilterComp.length > 0) ? ReportUtility
				.cleanColumnCode(aFilterComp[0]) : null;
		String vOperator = (aFilterComp.length > 1) ? aFilterComp[1] : null;
		String vSecondOper = (aFilterComp.length > 2) ? aFilterComp[2] : null;
		//
		// RECUPERA TIPO COLONNA
		boolean vIsDouble = false;
		boolean vIsDate = false;
		boolean vIsV2SINO = false;
		String vColType = null;
		String vColPar = null;
		//
		boolean vIsZero = false;
		//
		if (aGrid != null) {
			// The column's type and parameter pick the comparison style: numeric, date (D8 with a
			// *YYMD, *YMD, *DMYY or *DMY parameter) or SI/NO (V2 with parameter SI/NO); an unknown
			// column or a null grid leaves all three false, so text comparisons are used.
			UIGridColumn vCol = aGrid.getColumnByCode(vFirstOper);
			if (vCol != null) {
				vColType = vCol.getTipoTelbetix();
				vColPar = vCol.getParametroTelbetix();
				vIsDouble = TelbetixUtility.isNumericObject(vColType);
				vIsDate = (vColType.toUpperCase().startsWith("D8")
						&& (vColPar.indexOf("*YYMD") > -1
								|| vColPar.indexOf("*YMD") > -1
								|| vColPar.indexOf("*DMYY") > -1 || vColPar
								.indexOf("*DMY") > -1));
				vIsV2SINO = (vColType.toUpperCase().startsWith("V2") && vColPar
						.toUpperCase().equalsIgnoreCase("SI/NO"));
			}
		}
		String vCondText = "";
		int vLoopIndex = 0;
		// Each pass pre-increments the index three times to read operator, value and logic
		// operator, so after a pass the index sits on the logic slot and the next pass starts at
		// the following operator; reads past the end give null and the loop then stops.
		while (vLoopIndex < aFilterComp.length) {
			String vLoopOperator = (aFilterComp.length > ++vLoopIndex) ? aFilterComp[vLoopIndex]
					: null;
			String vLoopSecondOper = (aFilterComp.length > ++vLoopIndex) ? aFilterComp[vLoopIndex]
					: null;
			String vLogicOperator = (aFilterComp.length > ++vLoopIndex) ? aFilterComp[vLoopIndex]
					: null;
			String vLoopSecondOperDate = null;
			//
			Double vZeroTest = null;
			// Date values are parsed with the column's type and parameter, and the result goes
			// into the expression as new Long("<milliseconds>"), compared with the field's
			// getTime(), so the time of day stored in the field takes part in the comparison.
			if (vIsDate) {
				Date vDate = null;
				if (vLoopSecondOper != null && !"".equalsIgnoreCase(vLoopSecondOper)) {
					vDate = TelbetixFormatUtility.codeToDate(vColType, vColPar, vLoopSecondOper);
				}
				
				// Se ho valore di operatore a blank,allora ignoro date
				boolean vIsBlankCompare = "blank".equalsIgnoreCase(vLoopSecondOper)
						|| isNullCompare(vLoopOperator, vLoopSecondOper);

				// The literal "blank" and null tests are the only values allowed to have no date.
				// Anything else that fails to parse aborts the whole expression with the exception.
				if (!vIsBlankCompare && vDate == null) {
					LogManager.logSYSOUT("Colonna " + vFirstOper + ": tipo dato "
							+ vColType + ". Confronto con dato non omogeneo: "
							+ vLoopSecondOper);
					throw new FilterExpressioBuildingException();
				}
				
				if (vDate != null) {
					vLoopSecondOperDate = "new Long(\"" + vDate.getTime() + "\")";
				}
				else if (vIsBlankCompare) {
					vLoopSecondOperDate = null;
				}
			}
			// NUMERICI
			else if (vIsDouble) {
				// ALLINEAMENTO FORMATI NUMERICI: SEMPRE FORMATO ITALIANO
				// 00.000,00
				if (vLoopSecondOper != null && vLoopSecondOper.indexOf(".") > -1
						&& vLoopSecondOper.indexOf(",") > -1) {
					// Numbers are normalised to a plain decimal. With both separators the dots are
					// thousand marks and are removed ("1.234,56" becomes "1234,56"); a value with
					// only dots loses them too ("1.500" becomes "1500"); then a comma becomes the
					// decimal point ("1234,56" becomes "1234.56").
					vLoopSecondOper = StringUtility.replace(vLoopSecondOper, ".", "");
				} else if (vLoopSecondOper != null && vLoopSecondOper.indexOf(".") != vLoopSecondOper.indexOf(",")) {
					vLoopSecondOper = StringUtility.replace(vLoopSecondOper, ".", "");
				}
				if (vLoopSecondOper != null && vLoopSecondOper.indexOf(",") > -1) {
					vLoopSecondOper = StringUtility.replace(vLoopSecondOper, ",", ".");
				}
				try {
					// This checks that the value is numeric; a null or unparsable value throws,
					// except for null tests, which carry no number.
					// The parsed number is then used for the zero and sign tests below.
					if (!isNullCompare(vLoopOperator, vLoopSecondOper)) {
						vZeroTest = new Double(vLoopSecondOper);
					}
				} catch (NumberFormatException e) {
					LogManager.logSYSOUT("Colonna " + vFirstOper + ": tipo dato "
							+ vColType + ". Confronto con dato non omogeneo: "
							+ vLoopSecondOper);
					throw new FilterExpressioBuildingException();
				}
			}
			// CARATTERI SPECIALI NEL LETTERALE DELL'ESPRESSIONE
			else if (vLoopSecondOper != null) {
				// For text columns backslashes and double quotes are escaped so the value can sit
				// inside the quoted Java literal of the generated expression; numeric values have
				// been checked by parsing instead, and dates are replaced by a Long literal.
				vLoopSecondOper = vLoopSecondOper.replace("\\", "\\\\").replace("\"", "\\\"");
			}
			//
			if (vLoopOperator != null) {
				//
				// NNULL : double,date => x != null
				// NNULL : altro => x != null && x.trim() != ""
				//
				if (vLoopOperator.equalsIgnoreCase("NNULL")) {
					// NNULL on numeric or date columns only tests for null, while on text columns
					// a value of only spaces also counts as empty.
					if (vIsDouble) {
						vCondText += "($F{" + vFirstOper + "}!=null)";
					} else if (vIsDate) {
						vCondText += "($F{" + vFirstOper + "}!=null)";
					} else {
						vCondText += "($F{" + vFirstOper + "}!=null)" + "&& !\"\".equalsIgnoreCase($F{" + vFirstOper
										+ "}.trim())";
					}
				}
				// EQ,blank vale anche per NULL
				// ctrl=field_<UNO>;EQ;blank
				// ctrl=field_<UNO>;NULL
				else if (isNullCompare(vLoopOperator, vLoopSecondOper)) {
					// NULL : double,date => x == null
					// NULL : altro => x == null || x.trim() == ""
					if (vIsDouble) {
						vCondText += "($F{" + vFirstOper + "}==null)";
					} else if (vIsDate) {
						vCondText += "($F{" + vFirstOper + "}==null)";
					} else {
						vCondText += "($F{" + vFirstOper + "}==null || \"\".equalsIgnoreCase($F{" + vFirstOper
										+ "}.trim()))";
					}
				} else if (vLoopOperator.equalsIgnoreCase("NE")) {
					// NE : double => double_value() != ...
					// NON C'E' UNA FUNZIONE SU DATE, CREATA E SCAMBIA I DATI SU
					// "long"
					// NE : altro => x != "..."
					// V2SINO+1 => != V
					if (vIsDouble) {
						boolean vIsZeroTest = false;
						// A value that parses to zero is written as "0" whatever its text, so e.g.
						// "-0" still yields new Double("0").
						if (vZeroTest != null && vZeroTest.doubleValue() == 0) {
							vIsZeroTest = true;
							vCondText += "(("
									+ "($F{"
									+ vFirstOper
									+ "}).doubleValue() != "
									+ "new Double(" + "\"" + "0" + "\").doubleValue()"
									+ ")" + "?Boolean.TRUE.booleanValue()"
									+ ":Boolean.FALSE.booleanValue())";
						} else {
							vCondText += "((" + "($F{" + vFirstOper
									+ "}).doubleValue() != " + "new Double("
									+ "\"" + vLoopSecondOper + "\").doubleValue()" + ")"
									+ "?Boolean.TRUE.booleanValue()"
									+ ":Boolean.FALSE.booleanValue())";
						}
					} else if (vIsDate) {
						// With "blank" as the value a date NE becomes a plain not-null test.
						if (vLoopSecondOperDate != null) {
							vCondText += "(new Long($F{" + vFirstOper + "}.getTime())" + ".compareTo("
									+ vLoopSecondOperDate + ")" + "!=0)";
						}
						else {
							vCondText += "($F{" + vFirstOper + "}!=null)";
						}
					} else if (vIsV2SINO) {
						// For SI/NO columns the value "1" is translated to "V" before the
						// case-insensitive comparison; other values are compared as given.
						String vLoopSecondOperReplacer = vLoopSecondOper;
						if (vLoopSecondOper.equalsIgnoreCase("1"))
							vLoopSecondOperReplacer = "V";
						vCondText += "(!$F{" + vFirstOper + "}.equalsIgnoreCase(" + "\""
								+ vLoopSecondOperReplacer + "\"))";
					} else if ("blank".equalsIgnoreCase(vLoopSecondOper)) {
						// NE blank on a text column means neither null nor the empty string.
						vCondText += "(!($F{" + vFirstOper + "}==null" + " || $F{"
										+ vFirstOper + "}.equals(" + "\"" + "" + "\"" + ")))";
					} else {
						vCondText += "(!$F{" + vFirstOper + "}.equalsIgnoreCase("
								+ "\"" + vLoopSecondOper + "\"" + "))";
					}
				} else if (vLoopOperator.equalsIgnoreCase("EQ")) {
					// EQ : double => double_value() == ...
					if (vIsDouble) {
						boolean vIsZeroTest = false;
						if (vZeroTest != null && vZeroTest.doubleValue() == 0) {
							vIsZeroTest = true;
							vCondText += "(("
									+ "($F{"
									+ vFirstOper
									+ "}).doubleValue() == "
									+ "new Double(" + "\"" + "0" + "\").doubleValue()"
									+ ")" + "?Boolean.TRUE.booleanValue()"
									+ ":Boolean.FALSE.booleanValue())";
						} else {
							vCondText += "((" + "$F{" + vFirstOper + "}"
									+ ".doubleValue() == " + "new Double(" + "\""
									+ vLoopSecondOper + "\").doubleValue()" + ")"
									+ "?Boolean.TRUE.booleanValue()"
									+ ":Boolean.FALSE.booleanValue())";
						}
					} else if (vIsDate) {
						if (vLoopSecondOperDate != null) {
							vCondText += "(new Long($F{" + vFirstOper + "}.getTime())" + ".compareTo("
								+ vLoopSecondOperDate + ")"  + "==0)";
						}
					} else if (vIsV2SINO) {
						String vLoopSecondOperReplacer = vLoopSecondOper;
						if (vLoopSecondOper.equalsIgnoreCase("1"))
							vLoopSecondOperReplacer = "V";
						vCondText += "($F{" + vFirstOper + "}.equalsIgnoreCase("
								+ "\"" + vLoopSecondOperReplacer + "\"))";
					} else if ("blank".equalsIgnoreCase(vLoopSecondOper)) {
						vCondText += "(($F{" + vFirstOper + "}.equals(null)" + " || $F{"
										+ vFirstOper + "}.equals(" + "\"" + "" + "\"" + ")))";

					} else {
						vCondText += "($F{" + vFirstOper + "}.equalsIgnoreCase("
								+ "\"" + vLoopSecondOper + "\"" + "))";
					}
				} else if (vLoopOperator.equalsIgnoreCase("GT")) {
					// GT : double => double_value() > ...
					// GT : altro => x > "..."
					if (vIsDouble) {
						// dato negativo: anche i valori null soddisfano la condizione
						if (vZeroTest != null && (vZeroTest.doubleValue() < 0)) {
							// ..(<field> = null) || (double_VALUE > <dato>)
							vCondText += "($F{" + vFirstOper + "}==null " + "|| $F{"
									+ vFirstOper + "}.doubleValue()" + " > "
									+ "new Double(" + "\"" + vLoopSecondOper + "\""
									+ ").doubleValue()" + ")";
						} else {
							// (double_VALUE > <dato>)
							vCondText += "($F{" + vFirstOper + "}.doubleValue()" + " > "
									+ "new Double(" + "\"" + vLoopSecondOper + "\""
									+ ").doubleValue()" + ")";
						}
					} else if (vIsDate) {
						if (vLoopSecondOperDate != null) {
							vCondText += "(new Long($F{" + vFirstOper + "}.getTime())" + ".compareTo("
									+ vLoopSecondOperDate + ")" + ">0)";
						}
					} else {
						// Non-numeric, non-date columns compare as strings with compareTo, so the
						// order is lexicographic and case-sensitive: "10" sorts before "9".
						vCondText += "($F{" + vFirstOper + "}.compareTo" + "(" + "\""
								+ vLoopSecondOper + "\"" + ")>0)";
					}
				} else if (vLoopOperator.equalsIgnoreCase("GE")) {
					// GE : double => double_value() >= ...
					// GE : altro => x >= "..."
					if (vIsDouble) {
						// dato negativo o zero: anche i valori null soddisfano la condizione
						if (vZeroTest != null && (vZeroTest.doubleValue() <= 0)) {
							// ..(<field> = null) || (double_VALUE >= <dato>)
							vCondText += "($F{" + vFirstOper + "}==null " + "|| $F{"
									+ vFirstOper + "}.doubleValue()" + " >= "
									+ "new Double(" + "\"" + vLoopSecondOper + "\""
									+ ").doubleValue()" + ")";
						} else {
							// (double_VALUE >= <dato>)
							vCondText += "($F{" + vFirstOper + "}.doubleValue()" + " >= "
									+ "new Double(" + "\"" + vLoopSecondOper + "\""
									+ ").doubleValue()" + ")";
						}
					} else if (vIsDate) {
						if (vLoopSecondOperDate != null) {
							vCondText += "(new Long($F{" + vFirstOper	+ "}.getTime())" + ".compareTo("
									+ vLoopSecondOperDate	+ ")" + ">=0)";
						}
					} else {
						vCondText += "($F{" + vFirstOper + "}.compareTo" + "(" + "\""
								+ vLoopSecondOper + "\"" + ")>=0)";
					}
				} else if (vLoopOperator.equalsIgnoreCase("LT")) {
					// LT : double => double_value() < ...
					// LT : altro => x < "..."
					if (vIsDouble) {
						// dato positivo: anche i valori null soddisfano la condizione
						if (vZeroTest != null && (vZeroTest.doubleValue() > 0)) {
							// ..(<field = null) || (double_VALUE ...< <dato>)
							vCondText += "(new Boolean($F{"
									+ vFirstOper
									+ "}==null)"
									+ ".booleanValue()"
									+ " || $F{"
									+ vFirstOper
									+ "}.doubleValue()"
									+ " < "
									+ "new Double("
									+ "\""
									+ vLoopSecondOper
									+ "\"" + ").doubleValue()" + ")";
						} else {
							// (double_VALUE < <dato>)
							vCondText += "($F{" + vFirstOper + "}.doubleValue()"
									+ " < " + "new Double(" + "\"" + vLoopSecondOper
									+ "\"" + ").doubleValue()" + ")";
						}
					} else if (vIsDate) {
						if (vLoopSecondOperDate != null) {
							vCondText += "(new Long($F{" + vFirstOper	+ "}.getTime())" + ".compareTo("
								+ vLoopSecondOperDate  + ")" + "<0)";
						}
					} else {
						vCondText += "($F{" + vFirstOper + "}.compareTo" + "(" + "\""
								+ vLoopSecondOper + "\"" + ")<0)";
					}
				} else if (vLoopOperator.equalsIgnoreCase("LE")) {
					// LE : double => double_value() <= ...
					// LE : altro => x <= "..."
					if (vIsDouble) {
						// dato positivo o zero: anche i valori null soddisfano la condizione
						if (vZeroTest != null && (vZeroTest.doubleValue() >= 0)) {
							// ..(<field = null) || (double_VALUE ...<= <dato>)
							vCondText += "(new Boolean($F{"
									+ vFirstOper
									+ "}==null)"
									+ ".booleanValue()"
									+ " || $F{"
									+ vFirstOper
									+ "}.doubleValue()"
									+ " <= "
									+ "new Double("
									+ "\""
									+ vLoopSecondOper
									+ "\"" + ").doubleValue()" + ")";
						} else {
							// (double_VALUE <= <dato>)
							vCondText += "($F{" + vFirstOper + "}.doubleValue()"
									+ " <= " + "new Double(" + "\"" + vLoopSecondOper
									+ "\"" + ").doubleValue()" + ")";
						}
					} else if (vIsDate) {
						if (vLoopSecondOperDate != null) {
							vCondText += "(new Long($F{" + vFirstOper + "}.getTime())" + ".compareTo("
								+ vLoopSecondOperDate + ")" + "<=0)";
						}
					} else {
						vCondText += "($F{" + vFirstOper + "}.compareTo" + "(" + "\""
								+ vLoopSecondOper + "\"" + ")<=0)";
					}
				} else if (vLoopOperator.equalsIgnoreCase("IN")) {
					// IN : x.indexof
					if (vIsDouble) {
						// IN on numeric or date columns always yields Boolean.FALSE; on text it is
						// a case-insensitive contains test, so "A;IN;ab" matches "xABy".
						vCondText += "Boolean.FALSE";
					} else if (vIsDate) {
						vCondText += "Boolean.FALSE";
					} else {
						vCondText += "($F{" + vFirstOper + "}" + ".toLowerCase()"
								+ ".indexOf(" + "\"" + vLoopSecondOper + "\""
								+ ".toLowerCase()" + ")>-1)";
					}
				}         
				else if (vLoopOperator.equalsIgnoreCase("LIKE")) {
				
					// LIKE : x.indexof=>%val%
					// LIKE : x.endswith=>%val
					// LIKE : x.startswith=>val%
					// LIKE : <x=val>
					if (vIsDouble) {
						// The % markers pick the test, all case-insensitive: "%ab%" is contains,
						// "%ab" ends with, "ab%" starts with, "ab" equals. A lone "%" both starts
						// and ends with % and leaves an empty search text, so it matches every
						// non-null value.
						vCondText += "Boolean.FALSE";
					} else if (vIsDate) {
						vCondText += "Boolean.FALSE";
					} else if (vLoopSecondOper != null
							&& vLoopSecondOper.startsWith("%")
							&& vLoopSecondOper.endsWith("%")) {
						// Contains
						vCondText += "($F{" + vFirstOper + "}" + ".toLowerCase()"
								+ ".indexOf(" + "\""
								+ vLoopSecondOper.substring(1, Math.max(1, vLoopSecondOper.length() - 1))	+ "\""	+ ".toLowerCase()"	+ ")>-1)";
					} else if (vLoopSecondOper != null
							&& vLoopSecondOper.startsWith("%")
							&& !vLoopSecondOper.endsWith("%")) {
						// EndsWith
						vCondText += "($F{" + vFirstOper + "}" + ".toLowerCase()"
								+ ".endsWith(" + "\""
								+ vLoopSecondOper.substring(1) + "\""
								+ ".toLowerCase()" + "))";
					} else if (vLoopSecondOper != null
							&& !vLoopSecondOper.startsWith("%")
							&& vLoopSecondOper.endsWith("%")) {
						// StartsWith
						vCondText += "($F{" + vFirstOper + "}" + ".toLowerCase()"
								+ ".startsWith(" + "\""
								+ vLoopSecondOper.substring(0,vLoopSecondOper.length() - 1) + "\""
								+ ".toLowerCase()" + "))";
					} else if (vLoopSecondOper != null
							&& !vLoopSecondOper.startsWith("%")
							&& !vLoopSecondOper.endsWith("%")) {
						// Uguale
						vCondText += "($F{" + vFirstOper + "}" + ".equalsIgnoreCase(" + "\""
								+ vLoopSecondOper + "\"" + ".toLowerCase()" + "))";
					}
				} else if (vLoopOperator.equalsIgnoreCase("NLIKE")) {
					// NLIKE : x.indexof=>%val%
					// NLIKE : x.endswith=>%val
					// NLIKE : x.startswith=>val%
					// NLIKE : <x=val>
					if (vIsDouble) {
						// Each NLIKE form is the negation of the matching LIKE form, so a lone "%"
						// matches nothing here; numeric and date columns still yield
						// Boolean.FALSE.
						vCondText += "Boolean.FALSE";
					} else if (vIsDate) {
						vCondText += "Boolean.FALSE";
					} else if (vLoopSecondOper != null
								&& vLoopSecondOper.startsWith("%")
								&& vLoopSecondOper.endsWith("%")) {
						// Contains
						vCondText += "($F{" + vFirstOper + "}" + ".toLowerCase()"
								+ ".indexOf(" + "\""
										+ vLoopSecondOper.substring(1, Math.max(1, vLoopSecondOper.length() - 1)) + "\""
										+ ".toLowerCase()" + ")<0)";
					} else if (vLoopSecondOper != null 
							&& vLoopSecondOper.startsWith("%")
							&& !vLoopSecondOper.endsWith("%")) {
						// EndsWith
						vCondText += "(!$F{" + vFirstOper + "}" + ".toLowerCase()"
								+ ".endsWith(" + "\""
								+ vLoopSecondOper.substring(1) + "\""
								+ ".toLowerCase()" + "))";
					} else if (vLoopSecondOper != null
							&& !vLoopSecondOper.startsWith("%") && vLoopSecondOper.endsWith("%")) {
						// StartsWith
						vCondText += "(!$F{" + vFirstOper + "}" + ".toLowerCase()"
								+ ".startsWith(" + "\""
								+ vLoopSecondOper.substring(0, vLoopSecondOper.length() - 1) + "\""
								+ ".toLowerCase()" + "))";
					} else if (vLoopSecondOper != null
							&& !vLoopSecondOper.startsWith("%")
							&& !vLoopSecondOper.endsWith("%")) {
						// Uguale
						vCondText += "(!$F{" + vFirstOper + "}" + ".equalsIgnoreCase(" + "\""
								+ vLoopSecondOper + "\"" + ".toLowerCase()" + "))";
					}
				} else {
					// An unrecognised operator adds Boolean.TRUE, so it filters nothing out.
					vCondText += "Boolean.TRUE";
				}
				//
				if (vLogicOperator != null) {
					if (vLogicOperator.equalsIgnoreCase("AND")) {
						vCondText += " && ";
					} else if (vLogicOperator.equalsIgnoreCase("OR")) {
						vCondText += " || ";
					}
				}
			}
		}
		return vCondText;
	}

	// NULL, NNULL ed EQ con valore blank/vuoto non hanno un valore da confrontare
	private static boolean isNullCompare(String aOperator, String aValue) {
		// EQ counts as a null test when the value is null, "blank" in any case, or only spaces;
		// "A;EQ;  " is a null test while "A;EQ;0" is not.
		return "NULL".equalsIgnoreCase(aOperator) || "NNULL".equalsIgnoreCase(aOperator)
				|| ("EQ".equalsIgnoreCase(aOperator) && (aValue == null
						|| "blank".equalsIgnoreCase(aValue) || "".equals(aValue.trim())));
	}

	// COMPONE LA DESCRIZIONE TESTUALE DEL FILTRO
	private static String conditionFilterStringComposer(String[] aFilterComp,
			UIGridXmlObject aGrid, boolean aNew) {
		// Builds the readable counterpart of conditionFilterComposer with the same triple walk.
		// The column code, and any value that is itself a column code, are shown as column titles,
		// and "|" is removed from the first title. Operators become =, <>, >, >=, <, <=, CONTIENE,
		// NOT LIKE, NOT null or = null, joined by E or O. LIKE and unknown operators add no text,
		// and values are neither parsed nor escaped, so no exception is declared.
		String vFirstOperCode = (aFilterComp.length > 0) ? aFilterComp[0] : null;
		String vFirstOper = vFirstOperCode;
		if (aGrid != null
				&& aGrid.getColumnByCode(vFirstOperCode) != null) {
			vFirstOper = aGrid.getColumnByCode(vFirstOperCode).getTxt();
		}
		if (vFirstOper != null) {
			vFirstOper = StringUtility.replace(vFirstOper, "|", "");
		}
		String vOperator = (aFilterComp.length > 1) ? aFilterComp[1] : null;
		String vSecondOper = (aFilterComp.length > 2) ? aFilterComp[2] : null;
		//
		String vColType = null;
		String vColPar = null;
		//
		String vCondText = "";
		int vLoopIndex = 0;
		while (vLoopIndex < aFilterComp.length) {
			String vLoopOperator = (aFilterComp.length > ++vLoopIndex) ? aFilterComp[vLoopIndex]
					: null;
			String vLoopSecondOperCode = (aFilterComp.length > ++vLoopIndex) ? aFilterComp[vLoopIndex]
					: null;
			// A value is shown as a title only when the grid has a column with exactly that code,
			// so "A;EQ;B" reads as the two titles when B is a column and as "B" otherwise.
			String vLoopSecondOper = vLoopSecondOperCode;
			if (aGrid != null
					&& aGrid.getColumnByCode(vLoopSecondOperCode) != null) {
				vLoopSecondOper = aGrid.getColumnByCode(vLoopSecondOperCode)
						.getTxt();
			}
			String vLogicOperator = (aFilterComp.length > ++vLoopIndex) ? aFilterComp[vLoopIndex]
					: null;
			String vLoopSecondOperDate = null;
			//
			if (vLoopOperator != null) {
				if (vLoopOperator.equalsIgnoreCase("NNULL")) {
					vCondText += "(" + vFirstOper + " NOT null" + ")";
				}
				else if (vLoopOperator.equalsIgnoreCase("NULL")) {
					vCondText += "(" + vFirstOper + " = null" + ")";
				} else if (vLoopOperator.equalsIgnoreCase("NE")) {
					vCondText += "(" + vFirstOper + " <> " + vLoopSecondOper + ")";
				} else if (vLoopOperator.equalsIgnoreCase("EQ")) {
					vCondText += "(" + vFirstOper + " = " + vLoopSecondOper + ")";
				} else if (vLoopOperator.equalsIgnoreCase("GT")) {
					vCondText += "(" + vFirstOper + " > " + vLoopSecondOper + ")";
				} else if (vLoopOperator.equalsIgnoreCase("GE")) {
					vCondText += "(" + vFirstOper + " >= " + vLoopSecondOper + ")";
				} else if (vLoopOperator.equalsIgnoreCase("LT")) {
					vCondText += "(" + vFirstOper + " < " + vLoopSecondOper + ")";
				} else if (vLoopOperator.equalsIgnoreCase("LE")) {
					vCondText += "(" + vFirstOper + " <= " + vLoopSecondOper + ")";
				} else if (vLoopOperator.equalsIgnoreCase("IN")) {
					vCondText += "(" + vFirstOper + " CONTIENE " + vLoopSecondOper + ")";
				}
				else if (vLoopOperator.equalsIgnoreCase("NLIKE")) {
					vCondText += "(" + vFirstOper + " NOT LIKE " + vLoopSecondOper + ")";
				}
				//
				if (vLogicOperator != null) {
					if (vLogicOperator.equalsIgnoreCase("AND")) {
						vCondText += " E ";
					} else if (vLogicOperator.equalsIgnoreCase("OR")) {
						vCondText += " O ";
					}
				}
			}
		}
		return vCondText;
	}

	public String[] getSortBy() {
		return iSortBy;
	}

	public JRDesignSortField[] getSortByArr() {
		// Converts iSortBy entries to sort fields: ",D" anywhere in an entry gives order 1
		// (descending), otherwise order 0, and the name is the text before the first comma;
		// "DATE,D" gives DATE descending and "CODE" gives CODE ascending. Blank entries are
		// skipped, and no sort settings give an empty array.
		ArrayList vRetArr = new ArrayList();
		String[] vSortColNameArr = this.getSortBy();
		// 
		if (vSortColNameArr != null && vSortColNameArr.length > 0) {
			for (int i = 0; i < vSortColNameArr.length; i++) {
				String vCol = vSortColNameArr[i];
				if (vCol != null && !vCol.trim().equalsIgnoreCase("")) {
					JRDesignSortField vSF = new JRDesignSortField();
					// DEFAULT (_CRESCENTE)
					String vAscDesc = "A";
					// SUFFISSO ,D => DECRESCENTE
					if (vCol.indexOf(",D") > -1) {
						vAscDesc = "D";
					}
					String vColName = (vCol.indexOf(",") > -1) ? vCol.substring(0,vCol.indexOf(",")) : vCol;
					//
					vSF.setName(vColName);
					byte vOrd = 0;
					if ("D".equalsIgnoreCase(vAscDesc)) {
						vOrd = 1;
					}
					vSF.setOrder(vOrd);
					vRetArr.add(vSF);
				}
			}
		}
		return (JRDesignSortField[]) vRetArr.toArray(new JRDesignSortField[vRetArr.size()]);
	}

	
	public String[] getGroupBy(){
		return iGroupBy;
	}
	
	/**
	 * Builds one group per iGroupBy code, outermost first, each grouping on $F{code}. The header
	 * is a bold italic text field spanning the available width minus the accumulated indentation
	 * and shaded darker at each level; the footer holds that level's totals from
	 * createJasperSummaryFooterArrFromLoocupData. The font size is the report's "GR" setting or
	 * 12.
	 */
	public JRDesignGroup[] getGroupByArr(int aAvailableWidth){
		
		Integer vDim = (iReport.getFontDimTable()!=null)?(Integer)iReport.getFontDimTable().get("GR"):null;
		int vFontSize = 12;
		if(vDim!=null){
			vFontSize = vDim;
		}
		boolean vFooterAlso  = true;
		
		
		ArrayList<JRDesignGroup> vRetArr= new ArrayList<JRDesignGroup>();
		int vOffsetforHeaderTExt = 0;
		String[] vGroupColNameArr = getGroupBy();
		if(vGroupColNameArr!=null && vGroupColNameArr.length>0){
			int vWidth = aAvailableWidth;
			for (int i = 0; i < vGroupColNameArr.length; i++) {
				String vColName = vGroupColNameArr[i];
				// Blank codes produce no group but still consume a level of indentation.
				if(vColName!=null && !vColName.trim().equalsIgnoreCase("")){
					JRDesignGroup vDG = new JRDesignGroup();
					vDG.setName(vColName);
					JRDesignExpression vGroupByExpr = new JRDesignExpression();
					UIGridColumn vGridColumn = iGridXmlObject.getColumnByCode(vColName);
					// Codes missing from the grid are skipped with continue, which also skips the
					// indentation update at the end of the loop, although the shading below still
					// follows the position i.
					if(vGridColumn==null){
						continue;
					}
					String vColOgg = vGridColumn.getOgg();

					vGroupByExpr.setValueClassName(getValueClassName(vColOgg));
					vGroupByExpr.setText("$F{" + vColName + "}");
					vDG.setExpression(vGroupByExpr);
					JRDesignBand vFooterBand = new JRDesignBand();
					JRDesignBand vHeader= new JRDesignBand();
					// The header is the font size plus 4 high, e.g. 16 px at the default 12.
					vHeader.setHeight(vFontSize + 4);
					JRDesignTextField vHeaderText = new JRDesignTextField();
					JRDesignExpression vHeaderTextExpr = new JRDesignExpression();
					vHeaderText.setMode((byte) 1);
					Color vBaseColor = ReportUtility.VERYLIGHT_GRAY;
					// Each level darkens VERYLIGHT_GRAY by 15 per channel: level 0 uses it as is
					// and level 2 subtracts 30. A channel that would go negative falls back to its
					// base value, not to 0.
					int vNewRed = vBaseColor.getRed() - (i*15);
					int vNewGreen = vBaseColor.getGreen() - (i*15);
					int vNewBlue = vBaseColor.getBlue() - (i*15);
					vNewRed = (vNewRed < 0)?ReportUtility.VERYLIGHT_GRAY.getRed():vNewRed;
					vNewBlue = (vNewBlue < 0)?ReportUtility.VERYLIGHT_GRAY.getBlue():vNewBlue;
					vNewGreen = (vNewGreen < 0)?ReportUtility.VERYLIGHT_GRAY.getGreen():vNewGreen;
					Color vLevelColor = new Color(vNewRed,vNewGreen,vNewBlue);
					vHeaderText.setBackcolor(vLevelColor);
					vHeaderText.setForecolor(Color.decode("#000000"));
					vHeaderText.setHorizontalAlignment((byte) 1);
					vHeaderText.setVerticalAlignment((byte) 1);
					vHeaderText.setLeftPadding(2);

					// X grows with the indentation: with 500 px available and indentation 10,
					// level 0 runs from 0 with width 500, level 1 from 10 with width 490 and level
					// 2 from 20 with width 480.
					vHeaderText.setX(aAvailableWidth-vWidth);
					vHeaderText.setY(0);
					vHeaderText.setWidth(vWidth);
					vHeaderText.setHeight(vFontSize + 4);
					vHeaderText.setFontSize(vFontSize );
					vHeaderText.setBold(true);

					UIGridColumn vColumn = iGridXmlObject.getColumnByCode(vColName);
					String vColDec = ReportUtility.getCleanedColumnTxt(vColumn);
					if(vColDec!=null){
						vColDec = StringUtility.replace(vColDec, "|"," ");
					}
					// With titles on the header reads "Title: value", the title being the cleaned
					// column text with "|" replaced by spaces.
					String vGroupByDescrPrefix = (iShowGroupTitles)?"String.valueOf(\"" + vColDec + "\")+String.valueOf(\": \")+ ":"";

					String vTextExpr = vGroupByDescrPrefix + "$F{" + vColName + "}.toString()";
					
					String vPattern = ReportUtility.getPattern(vColumn,NumberUtils.getWindowsDecimalSeparator(),NumberUtils.getWindowsThousandSeparator());
					
					// Date columns format the value with the column's own pattern; other types
					// print toString().
					if(vColumn.isDateColumn()){
						vTextExpr = vGroupByDescrPrefix + "new SimpleDateFormat(\""+vPattern+"\").format($F{"+ vColName + "})";
					}

					vHeaderTextExpr.setText(vTextExpr);
					vHeaderTextExpr.setValueClassName("java.lang.String");

					vHeaderText.setExpression(vHeaderTextExpr);

					
					vHeaderText.setPdfEmbedded(true);
					vHeaderText.setPdfFontName(ReportUtility.PDF_FONT_NAME);
					vHeaderText.setItalic(true);
					vHeaderText.setBold(true);
					vHeader.addElement(vHeaderText);
					if(vFooterAlso){
						JRDesignExpression vFooterTextExpr = null;
						JRDesignTextField vFooterText= null;

						JRDesignBand vFooter = new JRDesignBand();
						vFooter.setHeight(0);
						// The totals are built with the group's own name, so they reference that
						// group's variables such as GROUP_CODE_Sum, and they are capped at the
						// report's maximum font size rather than the group font.
						JRDesignElement[] vGroupFooterEl = createJasperSummaryFooterArrFromLoocupData(aAvailableWidth, vLevelColor, vColName,iReport.getMaxFontSize());
						int vElementHeight  = 0;
						int vMaxHeight = vFooter.getHeight();
						if(iReport.isFooterAlso(this)){
							for(int j=0;vGroupFooterEl!=null && j<vGroupFooterEl.length;j++){
								JRDesignElement element = vGroupFooterEl[j];
								if(element!=null){
									vMaxHeight = Math.max(vMaxHeight,element.getHeight());
								}
							}
						}

						//check if there is something to show in totals row
						boolean vIsEmptyTotals = true;
						// The totals row counts as empty when every slot is null; the summary
						// array has one slot per printed column and null where a column has no
						// total.
						for(int j=0;vGroupFooterEl!=null && j<vGroupFooterEl.length && vIsEmptyTotals;j++){
							vIsEmptyTotals = vGroupFooterEl[j] == null;
						}


						// The label cell is drawn only when footers are on and at least one total
						// exists; its text starts with the message LAB.0349, or "TOTALI" when that
						// message is blank.
						if(iReport.isFooterAlso(this) && !vIsEmptyTotals){
							vFooterText= new JRDesignTextField();
							vFooterTextExpr = new JRDesignExpression();

							vFooterText.setMode((byte) 1);
							vFooterText.setBackcolor(vLevelColor);
							vFooterText.setForecolor(Color.decode("#000000"));
							vFooterText.setHorizontalAlignment((byte) 1);
							vFooterText.setVerticalAlignment((byte) 1);
							vFooterText.setLeftPadding(2);

							vFooterText.setX(aAvailableWidth-vWidth);
							vFooterText.setY(0);
							vFooterText.setWidth(vWidth);
							vFooterText.setHeight(vMaxHeight);
							vFooter.setHeight( (vFooter.getHeight() < vFooterText.getHeight())? vFooterText.getHeight(): vFooter.getHeight() );

							vFooterText.setFontSize(vFontSize );
							vFooterText.setBold(true);
							String vTotString = LangManager.getMessage("LAB.0349");
							if(vTotString==null || "".equalsIgnoreCase(vTotString.trim())){
								vTotString = "TOTALI";
							}
							String vFooterTextString = "String.valueOf(\"" + vTotString + " - \") + String.valueOf(\"" + vColDec + "\")+String.valueOf(\": \")+ $F{"+ vColName + "}.toString()";
							// For date group columns the footer label drops the totals word and
							// uses the fixed pattern dd/MM/yyyy instead of the column's pattern.
							if(vColumn.isDateColumn()){
								vFooterTextString = "String.valueOf(\"" + vColDec + "\")+String.valueOf(\": \")+ new SimpleDateFormat(\"dd/MM/yyyy\").format($F{"+ vColName + "})";
							}

							vFooterTextExpr.setValueClassName("java.lang.String");
							vFooterTextExpr.setText(vFooterTextString);
							vFooterText.setExpression(vFooterTextExpr);

							vFooterText.setItalic(true);
							vFooterText.setBold(true);

							vFooter.addElement(vFooterText);
						}
						for(int j=0;vGroupFooterEl!=null && j<vGroupFooterEl.length;j++){
							JRDesignElement element = vGroupFooterEl[j];
							if(element!=null){
								// Totals are evaluated at group time (evaluation time 5) with this
								// group as the evaluation group, so each footer cell shows the
								// value for the group that just ended.
								if(element instanceof JRDesignTextField){
									((JRDesignTextField)element).setEvaluationTime((byte) 5);
									((JRDesignTextField)element).setHyperlinkType((byte) 1);
									((JRDesignTextField)element).setHyperlinkTarget((byte) 1);
									((JRDesignTextField)element).setEvaluationGroup(vDG);
								}
								vElementHeight = element.getHeight()+1;

								// With footers off the totals go into the header, stretched to the
								// header's height, so each group shows its totals on its title
								// line.
								if(iReport.isFooterAlso(this)){
									vFooter.addElement(element);
								}
								else{
									element.setHeight(vHeader.getHeight());
									vHeader.addElement(element);
								}
							}
						}
						
						// The header text is narrowed to end at the last totals cell: width = that
						// cell's x + width + 1 minus the accumulated indentation. If the last slot
						// is null the width stays as computed; with no totals array, or an empty
						// one, it spans the full available width.
						if(vGroupFooterEl!=null && vGroupFooterEl.length>0){
							JRDesignElement vLastElement = vGroupFooterEl[vGroupFooterEl.length-1];
							if(vLastElement!=null){
								int vRealHeaderWidth = vLastElement.getX() + vLastElement.getWidth() + 1;
								vHeaderText.setWidth(vRealHeaderWidth-vOffsetforHeaderTExt);
							}
						}
						else{
							vHeaderText.setWidth(aAvailableWidth);
						}
						if(iReport.isFooterAlso(this)){
							vFooterBand = vFooter;
						}
						else{
							// Without footers a zero-height band holding a single space is used as
							// the footer.
							JRDesignStaticText vSpace = new JRDesignStaticText();
							vSpace.setText(" ");
							vSpace.setHeight(0);
							JRDesignBand vSpaceBand = new JRDesignBand();
							vSpaceBand.addElement(vSpace);
							vFooterBand = vSpaceBand;
						}
					}
					vDG.setGroupHeader(vHeader);
					if(i==(vGroupColNameArr.length-1)){
						vFooterBand.setHeight(vFooterBand.getHeight());
					}
					vDG.setGroupFooter(vFooterBand);
					vRetArr.add(vDG);
				}
				// The next level is narrower by iGroupingIndentation, never below 0, and its
				// header shifts right by the same amount.
				vWidth = (vWidth-iGroupingIndentation>0)?vWidth-iGroupingIndentation:0;
				vOffsetforHeaderTExt += iGroupingIndentation;
			}
		}

		return vRetArr.toArray(new JRDesignGroup[vRetArr.size()]);
	}	
	
	/**
	 * Creates one detail cell for a column at the given width and height: an image for J4BRC,
	 * J4IMG and J4BAR columns, otherwise a text field styled by the column's type. Numbers are
	 * right aligned and print blank for null or 0, dates and instants use the column pattern, and
	 * Dpy "R" suppresses repeated values. The caller sets x and y, and a non-zero grid alignment
	 * overrides the type alignment at the end.
	 */
	public JRDesignElement getTableTextCell(UIGridColumn aColumn,String aColCod,int aWidth,int aFontSize,int aCellHeight,boolean aCreateBorder){

		
		JRDesignElement vCellElement = null;
		JRDesignElement vCellField = null;
		JRDesignExpression vCellTextExpr = null;
		boolean vIsImage = false;
		String vRepeatValue = aColumn.getDpy();
		String vCodOgg = aColumn.getOgg();
		String vColAlign = aColumn.getAlignment();
		boolean vIsNotRepeatedValues = "R".equalsIgnoreCase(vRepeatValue);
		
		byte vColumnHorizontalAlignment = 0;
		vColumnHorizontalAlignment = ReportUtility.gridAlignmentToReportAlignment(vColAlign,(byte) 0);
		
		
		if(vCodOgg!=null && (vCodOgg.trim().toUpperCase().startsWith("J4BRC")||vCodOgg.trim().toUpperCase().startsWith("J4IMG")||vCodOgg.trim().toUpperCase().startsWith("J4BAR"))){
					vIsImage = true;
		}


		if(vIsImage){


			JasperDesign vDesign = iReport.getReportDesign();
			JRDesignImage vCellImage = new JRDesignImage(vDesign);

			// Barcodes fill the frame (scale 2) while other images keep their proportions (scale
			// 3); an image that fails to load is left blank (on-error type 2). The stretch type
			// set here is replaced by 1 at the end, as for every cell.
			if(vCodOgg.trim().toUpperCase().startsWith("J4BAR")){
				vCellImage.setScaleImage((byte) 2);
			}
			else{
				vCellImage.setScaleImage((byte) 3);
			}

			vCellImage.setOnErrorType((byte) 2);
			vCellImage.setStretchType((byte) 2);
			vCellImage.setHeight(aCellHeight);
			
			vCellTextExpr = new JRDesignExpression();
			vCellTextExpr.setText("$F{"+aColCod+"}");
			vCellTextExpr.setValueClassName(getValueClassName(aColumn));
			vCellImage.setExpression(vCellTextExpr);
			vCellImage.setLeftPadding(2);
			vCellImage.setRightPadding(2);
			vCellImage.setMode((byte) 1);
			vCellImage.setVerticalAlignment((byte) 1);
			vCellImage.setHorizontalAlignment((byte) 2);
			
			int vColLun = 25;
			if(aColumn!=null){
				vColLun = aColumn.getLength();
			}
			Color vBgColor = Color.getColor("#00FFFF");
			if(!iReport.isNoColor()){
				vBgColor = ReportUtility.COLOR_OBJ_GENERIC;
			}
			vCellImage.setBackcolor(vBgColor);
			vCellImage.setExpression(vCellTextExpr);
			vCellImage.setWidth(aWidth);
			vCellImage.setHeight(aCellHeight);
			if(aCreateBorder){
				vCellImage.setBorderColor(ReportUtility.VERYLIGHT_GRAY);
				vCellImage.setBorder(java.lang.Byte.decode("1"));
			}
			vCellElement = vCellImage;
			
		}
		else if(ReportUtility.INTERNATIONAL_MODE && "".equalsIgnoreCase(aColumn.getOgg())){
			JRDesignTextField vCellText = new JRDesignTextField();
			vCellText.setStyledText(true);
			JRStyle vStyle = (JRStyle)ReportUtility.CONFIGURED_STYLE_MAP.get("International");
			if(vStyle!=null){
				vCellText.setStyle(vStyle);
				vCellText.setFontName(vStyle.getFontName());
				vCellText.setPdfEncoding(vStyle.getPdfEncoding());				
				vCellText.setPdfEmbedded(true);
				vCellText.setPdfFontName(ReportUtility.PDF_FONT_NAME);
			}
			vCellText.setFontSize(aFontSize);
			vCellText.setHeight(aCellHeight);
			vCellTextExpr = new JRDesignExpression();
			vCellTextExpr.setText("$F{"+aColCod+"}");
			vCellTextExpr.setValueClassName(getValueClassName(aColumn));
			vCellText.setLeftPadding(2);
			vCellText.setRightPadding(2);
			vCellText.setMode((byte) 1);
			vCellText.setVerticalAlignment((byte) 1);
			int vColLun = 25;
			if(aColumn!=null){
				vColLun = aColumn.getLength();
			}
			// The cell may stretch downward when the column holds 256 or more characters, or when
			// a non-numeric text is wider than the cell yet at least 3 characters fit: length 30
			// at 7 px per character is 210 px, wider than a 100 px cell where 100/7 = 14
			// characters fit, so it stretches.
			int vFontWidth  = ReportUtility.getFontDimToPix(aFontSize,iReport.getBaseFont());
			int vColWidth = vColLun*vFontWidth;
			if(vColLun>=256 || (vColWidth > aWidth && (aWidth/vFontWidth)>=3 && ! TelbetixUtility.isNumericObject(aColumn.getOgg()))){
				vCellText.setStretchWithOverflow(true);
			}
			vCellText.setExpression(vCellTextExpr);
			vCellElement = vCellText;
		}
		else{
			JRDesignTextField vCellText = new JRDesignTextField();
			vCellText.setFontSize(aFontSize);
			vCellText.setHeight(aCellHeight);
			vCellTextExpr = new JRDesignExpression();
			vCellTextExpr.setText("$F{"+aColCod+"}");
			vCellTextExpr.setValueClassName(getValueClassName(aColumn));
			vCellText.setLeftPadding(1);
			vCellText.setRightPadding(1);
			vCellText.setMode((byte) 1);
			vCellText.setVerticalAlignment((byte) 1);
			vCellText.setPdfEmbedded(true);
			int vColLun = 25;
			if(aColumn!=null){
				vColLun = aColumn.getLength();
			}
			int vFontWidth  = ReportUtility.getFontDimToPix(aFontSize,iReport.getBaseFont());
			int vColWidth = vColLun*vFontWidth;
			if(vColLun>=256 || (vColWidth > aWidth && (aWidth/vFontWidth)>=3 && ! TelbetixUtility.isNumericObject(aColumn.getOgg()))){
				vCellText.setStretchWithOverflow(true);
			}
			// Interval columns are treated like numbers here and take the right-aligned number
			// branch below.
			if(!TelbetixUtility.isNumericObject(aColumn.getOgg()) && !aColumn.isIntervalColumn()){

				if(aColumn.isInstantColumn()){
					// Dpy "R" turns off repeated values; with groups present the value prints
					// again when a group changes. Each setPrintWhenGroupChanges call replaces the
					// previous one, so the last group of the report's array is the one kept.
					vCellText.setPrintRepeatedValues(!vIsNotRepeatedValues);
					if(vIsNotRepeatedValues && iReport!=null && iReport.getGroupByArr()!=null && iReport.getGroupByArr().length>0){
						JRDesignGroup[] vGroupByArr = iReport.getGroupByArr();
						for(int vI=0;vI<vGroupByArr.length;vI++){
							vCellText.setPrintWhenGroupChanges(vGroupByArr[vI]);
						}
					}
					if(!iReport.isNoColor()){
						Color vBgCol = ReportUtility.COLOR_OBJ_GENERIC;
						vCellText.setBackcolor(vBgCol);
					}
					vCellText.setBlankWhenNull(true);
					String vPattern = ReportUtility.getPattern(aColumn,NumberUtils.getWindowsDecimalSeparator(),NumberUtils.getWindowsThousandSeparator());
					if(vPattern!=null){
						vCellText.setPattern(vPattern);
					}
				}
				else if(aColumn.isDateColumn()){
					vCellText.setPrintRepeatedValues(!vIsNotRepeatedValues);
					if(vIsNotRepeatedValues && iReport!=null && iReport.getGroupByArr()!=null && iReport.getGroupByArr().length>0){
						JRDesignGroup[] vGroupByArr = iReport.getGroupByArr();
						for(int vI=0;vI<vGroupByArr.length;vI++){
							vCellText.setPrintWhenGroupChanges(vGroupByArr[vI]);
						}
					}	
					if(!iReport.isNoColor()){
						Color vBgCol = ReportUtility.COLOR_OBJ_GENERIC;
						vCellText.setBackcolor(vBgCol);
					}

					vCellText.setBlankWhenNull(true);
					String vPattern = ReportUtility.getPattern(aColumn,NumberUtils.getWindowsDecimalSeparator(),NumberUtils.getWindowsThousandSeparator());
					if(vPattern!=null){
						vCellText.setPattern(vPattern);
					}
				}
				else if("V2SI/NO".equalsIgnoreCase(aColumn.getOgg())){
					vCellText.setHorizontalAlignment((byte) 2);
				}
				else{
					if(!"".equalsIgnoreCase(aColumn.getOgg()) && !iReport.isNoColor()){
						vCellText.setPrintRepeatedValues(!vIsNotRepeatedValues);
						if(vIsNotRepeatedValues && iReport!=null && iReport.getGroupByArr()!=null && iReport.getGroupByArr().length>0){
							JRDesignGroup[] vGroupByArr = iReport.getGroupByArr();
							for(int vI=0;vI<vGroupByArr.length;vI++){
								vCellText.setPrintWhenGroupChanges(vGroupByArr[vI]);
							}
						}	
						
						Color vBgCol = ReportUtility.COLOR_OBJ_GENERIC;
						vCellText.setBackcolor(vBgCol);
					}
					else{
						vCellText.setPrintRepeatedValues(!vIsNotRepeatedValues);
						if(vIsNotRepeatedValues && iReport!=null && iReport.getGroupByArr()!=null && iReport.getGroupByArr().length>0){
							JRDesignGroup[] vGroupByArr = iReport.getGroupByArr();
							for(int vI=0;vI<vGroupByArr.length;vI++){
								vCellText.setPrintWhenGroupChanges(vGroupByArr[vI]);
							}
						}	
						vCellText.setBackcolor(Color.getColor("#00FFFF"));
					}
				}
			}
			else{//is a number -> report number column
				vCellText.setPrintRepeatedValues(!vIsNotRepeatedValues);
				if(vIsNotRepeatedValues && iReport!=null && iReport.getGroupByArr()!=null && iReport.getGroupByArr().length>0){
					JRDesignGroup[] vGroupByArr = iReport.getGroupByArr();
					for(int vI=0;vI<vGroupByArr.length;vI++){
						vCellText.setPrintWhenGroupChanges(vGroupByArr[vI]);
					}
				}	
				
				if(!iReport.isNoColor()){
					vCellText.setBackcolor(ReportUtility.COLOR_OBJ_NR);
				}
				vCellText.setHorizontalAlignment((byte) 3);
				vCellText.setRightPadding(3);
				// The expression turns 0 into null so that, with blank-when-null, both null and
				// zero print as an empty cell.
				vCellTextExpr.setText("($F{"+aColCod+"}==null || $F{"+aColCod+"}.doubleValue()==0)?null:$F{"+aColCod+"}");
				vCellText.setBlankWhenNull(true);
				String vPattern = ReportUtility.getPattern(aColumn,NumberUtils.getWindowsDecimalSeparator(),NumberUtils.getWindowsThousandSeparator());
				if(vPattern!=null){
					vCellText.setPattern(vPattern);
				}
			}			
			vCellText.setExpression(vCellTextExpr);
			if(aCreateBorder){
				vCellText.setBorderColor(ReportUtility.VERYLIGHT_GRAY);
				vCellText.setBorder(java.lang.Byte.decode("1"));
			}

			vCellElement = vCellText;
		}
		// Width and stretch type 1 (relative to the tallest object) are applied to every kind of
		// cell, after the branch-specific settings.
		vCellElement.setWidth(aWidth);
		vCellElement.setStretchType((byte) 1);
		
		if(vCellElement instanceof JRDesignTextField){
			((JRDesignTextField)vCellElement).setBlankWhenNull(java.lang.Boolean.TRUE);
			if(vColumnHorizontalAlignment!=0){
				((JRDesignTextField)vCellElement).setHorizontalAlignment(vColumnHorizontalAlignment);
			}
		}
		return vCellElement;
	}

	
	/**
	 * Detail for the setup's printed columns, with groups treated as exploded ("Si").
	 */
	public JRDesignElement[] createJasperDetailArrFromLoocupData(int aAvailableWidth,int aFontMaxSize){
		
		return createJasperDetailArrFromLoocupData(aAvailableWidth,"Si",aFontMaxSize);
	}

	/**
	 * Creates the data Jasper elements of the table cells
	 */
	public JRDesignElement[] createJasperDetailArrFromLoocupData(int aAvailableWidth, String aGroupExplode, int aFontMaxSize) {
		return createJasperDetailArrFromLoocupData(aAvailableWidth, iColumnToPrintArr, aGroupExplode, aFontMaxSize);
	}// createJasperDetailArrFromLoocupData
	
	public JRDesignElement[] createJasperDetailArrFromLoocupData(int aAvailableWidth, String[] aColumnToPrintArr, int aFontMaxSize) {
		return createJasperDetailArrFromLoocupData(aAvailableWidth, aColumnToPrintArr, "Si", aFontMaxSize);
	}// createJasperDetailArrFromLoocupData

	/**
	 * Builds the detail band elements for the chosen columns, left to right. Widths come from
	 * ReportUtility.getColumnSlice and are overridden per column by the report's length table
	 * (characters times font pixels) or by the setup's ColsWidth pixels. A column may yield
	 * several overlapping cells with exclusive print-when conditions: odd and even variants when
	 * color is off with alternate rows, one per style when the previous column is a G column, and
	 * for numeric columns separate cells for negative and threshold values.
	 */
	public JRDesignElement[] createJasperDetailArrFromLoocupData(int aAvailableWidth, String[] aColumnToPrintArr, String aGroupExplode, int aFontMaxSize) {
		JRDesignElement[] vRowArr = null;
		ArrayList vRowList = new ArrayList();

		int[] vColSlice = null;

		// COLONNE DELLA TABELLA
		String vColCod, vColsCode[];
		UIGridColumn[] vColumns = null;

		// With explicit columns, visibility is checked again so CODE,H group columns drop out;
		// otherwise the visible grid columns are filtered the same way as codes and as column
		// objects, which keeps the two arrays aligned.
		if (aColumnToPrintArr != null && aColumnToPrintArr.length > 0) {
			// Aggiorna il controllo relativo allo stato della visibilita' della
			// colonna (leggendo il setup utente)
			vColumns = iGridXmlObject.getColumns(aColumnToPrintArr, true); 
			vColumns = checkColumnVisibilityWithSetup(vColumns);
			vColsCode = iGridXmlObject.getColumnsCodeFromColumns(vColumns);
 
			vColSlice = new int[vColumns.length];
			// Get all column's slice
			vColSlice = ReportUtility.getColumnSlice(vColSlice, aAvailableWidth, vColsCode, iReport, iGridXmlObject);
		}// if
		else {
			vColsCode = iGridXmlObject.getVisibleColumnsName();
			
			// Aggiorna il controllo relativo allo stato della visibilita' della
			// colonna (leggendo il setup utente)
			vColsCode = checkColumnVisibilityWithSetup(vColsCode);

			vColumns = iGridXmlObject.getVisibleColumns();
			
			// Aggiorna il controllo relativo allo stato della visibilita' della
			// colonna (leggendo il setup utente)
			vColumns = checkColumnVisibilityWithSetup(vColumns);
 
			vColSlice = new int[vColumns.length];
			// Get all column's slice
			vColSlice = ReportUtility.getColumnSlice(vColSlice, aAvailableWidth, vColsCode, iReport, iGridXmlObject);
		}// else
		
		// Evaluate the best Font Size to fit all text in its column
		boolean vDynamicText = true;
		// Font size: the report's "DT" setting wins; otherwise the size evaluateFontSize fits to
		// the widths, capped at aFontMaxSize.
		int vFontSize = evaluateFontSize(vColumns, vColSlice, vDynamicText);
		
		Integer vDim = iReport.getFontDimTable() != null ? (Integer) iReport.getFontDimTable().get("DT") : null; 
		
		if (vDim != null){
			vFontSize = vDim.intValue();
		} else {
			if (vFontSize > aFontMaxSize ){
				LogManager.logSYSOUT("Font definito " + vFontSize + ", override a max=" + aFontMaxSize);
				vFontSize = aFontMaxSize;
			}
		}
		
		// Recupero il corrispondente pixel del font
		int vFontPix = ReportUtility.getFontDimToPix(vFontSize, iReport.getBaseFont());
		
		// Per-column length overrides from the report, keyed by column code; a column absent from
		// it keeps the ColsWidth or computed width.
		Hashtable vOverrideLunTable = iReport.getLunRepTable();  
		
		for (int i = 0; i < vColSlice.length; i++) {

			if (MainApplication.DEBUG)
				UIReportGenerator.log(false, "colonna " + vColumns[i].getCod() + " " + vColumns[i].getTxt() + " lun=" + vColumns[i].getLun() + " Calcolato= " +  vColSlice[i]);
			
			Integer vWidth = null;
			vColCod = vColumns[i].getCod();
			// A length override is in characters and is converted with the font's pixel width,
			// e.g. "20" at 7 px becomes 140 px; a non-numeric override falls back to the ColsWidth
			// pixels, and with neither the computed slice stays.
			String vOverrideLun = (String) vOverrideLunTable.get(vColCod);

			if (vOverrideLun != null && !"".equalsIgnoreCase(vOverrideLun)) {
				try {
					vWidth = new Integer(vOverrideLun); 
					
					int vNewWidth = vWidth.intValue() * vFontPix;
					
					vWidth = new Integer(vNewWidth);
					
				} catch (NumberFormatException e) {
					vWidth = (Integer)iMatrixColsSlice.get(vColCod);
				}
			} else {
				vWidth = (Integer)iMatrixColsSlice.get(vColCod);
			}

			if (vWidth != null) {
				vColSlice[i] = vWidth.intValue();
				
				UIReportGenerator.log(false, "ColsWidth da setup=" +  vWidth.intValue()) ;
				
			}// if
			
			if (MIN_COLUMN_SLICE > 0 && vColSlice[i] < MIN_COLUMN_SLICE * vFontPix && !AbstractReport.COL_WID_TYPE_FITPAGE.equalsIgnoreCase(iReport.getColsWidthType()) ) {
				vColSlice[i] = MIN_COLUMN_SLICE * vFontPix;
			}// if
			
		}// for

		Hashtable vCellHeightTable = iReport.getCellHeightDimTable();

		// Row height is the font size plus 80% of it rounded down, e.g. 18 for size 10 and 21 for
		// size 12; a larger "DT" height from the report replaces it.
		int vCellHeight = vFontSize + ((int) Math.floor(vFontSize * 0.8));
		
		if (vCellHeightTable != null) {			
			Integer vCHInt = (Integer) vCellHeightTable.get("DT");			
			if (vCHInt != null && vCellHeight < vCHInt.intValue()) {
				vCellHeight = vCHInt.intValue();
			}
		}

		// The offset advances by the full slice only for columns that got a width: with 500 px and
		// slices 200, 200, 200 the third column is cut to 99 px, the offset reaches 600, and a
		// fourth column would get -101 and be dropped.
		int vXOffset = 0;
		for (int i = 0; i < vColSlice.length; i++) {
			int vWidth = 0;
			vColCod = vColumns[i].getCod();
			// Sign and threshold tests used in the print-when expressions of numeric columns; null
			// counts as positive, so a null value prints in the normal cell.
			String vPositiveCondition = "$F{" + vColumns[i].getCod() + "}==null || $F{" + vColumns[i].getCod() + "}.doubleValue()>=0";
			String vNegativeCondition = "$F{" + vColumns[i].getCod() + "}!=null && $F{" + vColumns[i].getCod() + "}.doubleValue()<0";
			String vInfinityCondition = "$F{" + vColumns[i].getCod() + "}!=null && $F{" + vColumns[i].getCod() + "}.doubleValue()>= new Double(" + INFINITY_NUMBER + ").doubleValue()";
			
			// Check if the text-filed will be contained in current detail	
			if (vXOffset + vColSlice[i] <= aAvailableWidth && UIXmlUtilities.isPositiveAttribute(aGroupExplode)) {
				vWidth = vColSlice[i];
			}// if
			else if(UIXmlUtilities.isPositiveAttribute(aGroupExplode)) {
				// otherwise it is cut to the remaining width
				vWidth = aAvailableWidth - vXOffset - 1;
			}// else
			// Only positive widths produce cells; when aGroupExplode is not a positive value both
			// branches above are skipped, so the detail comes out empty.
			if (vWidth > 0) {
			
				// With color off and alternate rows an extra cell is added that prints when
				// COLUMN_COUNT is even, and the main cell below gets the opposite test; numeric
				// columns also leave threshold values out, since those get their own cells.
				if (iReport.isNoColor() && iReport.isAlternateRowColor()) {
					JRDesignElement vCellTextArr = getTableTextCell(vColumns[i], vColumns[i].getCod(), vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder()); 
					JRDesignElement vOddCellText = vCellTextArr;
					vOddCellText.setX(vXOffset);
					vOddCellText.setY(0);
					
					if (vOddCellText instanceof JRDesignTextElement) {
						int vOddCellFontSize = ((JRDesignTextElement) vOddCellText).getFontSize();
						if (vCellHeight < vOddCellFontSize + 4) {
							vOddCellText.setHeight(vOddCellFontSize + 4);
						} else {
							vOddCellText.setHeight(vCellHeight);
						}
					} 
					
					if (iReport.isAlternateRowColor()) { 
						JRDesignExpression vOddExpr = new JRDesignExpression();
						vOddExpr.setValueClassName("java.lang.Boolean");
						if (TelbetixUtility.isNumericObject(vColumns[i].getOgg())) {
							vOddExpr.setText("new Boolean(" + ODD_EXPRESSION_STRING + " && !(" + vInfinityCondition + "))");
						}// if
						else {
							vOddExpr.setText(ODD_EXPRESSION);
						}// else
						vOddCellText.setPrintWhenExpression(vOddExpr);
						vOddCellText.setBackcolor(ReportUtility.COLOR_ODD_ROW);
	
					} 
					else {
						if (TelbetixUtility.isNumericObject(vColumns[i].getOgg())) {
							JRDesignExpression vNotInfExpr = new JRDesignExpression();
							vNotInfExpr.setValueClassName("java.lang.Boolean");
							vNotInfExpr.setText("new Boolean(!(" + vInfinityCondition + "))");
							vOddCellText.setPrintWhenExpression(vNotInfExpr); 
							vOddCellText.setBackcolor(ReportUtility.COLOR_ODD_ROW);
						}
					}
					
					if (vOddCellText instanceof JRDesignTextElement) {						
						
						int vOddCellFontSize = ((JRDesignTextElement) vOddCellText).getFontSize();
						if (vCellHeight < vOddCellFontSize + 4) {
							vOddCellText.setHeight(vOddCellFontSize + 4);
						} else {
							vOddCellText.setHeight(vCellHeight);
						}						
					}
					
					vRowList.add(vOddCellText);

				}// if
	
				// The main cell; when alternate coloring is off and the grid has a previous
				// column, getStyledTextElementArray may split it into one cell per report style
				// keyed on that column's GCond variable.
				JRDesignElement vEvenCellTextCandidate = getTableTextCell(vColumns[i], vColumns[i].getCod(), vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder());
				if (TelbetixUtility.isNumericObject(vColumns[i].getOgg())) {
				} // if
	
				JRDesignElement[] vEvenCellTextArr = new JRDesignElement[] { vEvenCellTextCandidate };
	
				// Check if column need to be split into two parts with two kind of
				// alignment
				UIGridColumn vPrevCol = null;
				// The previous grid column decides styling: a G column drives the per-style cells,
				// and the threshold cells below need that column to exist and not be G.
				vPrevCol = iGridXmlObject.getPreviousColumn(vColumns[i].getCod());
				
				if (!iReport.isAlternateRowColor() && vPrevCol != null) {
					vEvenCellTextArr = getStyledTextElementArray(vEvenCellTextCandidate, vColumns[i], vPrevCol, vWidth, vFontSize, vCellHeight);
				}
	
				for (int j = 0; j < vEvenCellTextArr.length; j++) {
					
					JRDesignElement vEvenCellText = vEvenCellTextArr[j];
					
					JRStyle vStyle = vEvenCellText.getStyle();
					
					boolean vJumpBgOverride = false;					
					// A background set by a style keyed on a previous G column is kept: the
					// numeric sign coloring below is skipped for such cells.
					if (vStyle != null && vStyle.getBackcolor() != null && vPrevCol != null && "G".equalsIgnoreCase(vPrevCol.getIO()))
						vJumpBgOverride = true;
					
					boolean vJumpVerticalAlignOverride = false;					
					if (vStyle != null) {					
						Byte vAlign = vStyle.getVerticalAlignment();					
						if (vStyle != null && vAlign != null && vPrevCol != null && "G".equalsIgnoreCase(vPrevCol.getIO())) 
							vJumpVerticalAlignOverride = true;
					}
					
					vEvenCellText.setX(vXOffset);
					vEvenCellText.setY(0);
					
					if (vEvenCellText instanceof JRDesignTextElement) {						
					
						int vEvenCellFontSize = ((JRDesignTextElement) vEvenCellText).getFontSize();
						if (vCellHeight < vEvenCellFontSize + 4) {
							vEvenCellText.setHeight(vEvenCellFontSize + 4);
						} else {
							vEvenCellText.setHeight(vCellHeight);
						}
					}
					
					// For numeric columns the parity test is joined with the threshold exclusion;
					// a print-when already on the cell would take the place of the parity test,
					// and non-numeric cells just take EVEN_EXPRESSION.
					if (iReport.isNoColor() && iReport.isAlternateRowColor()) {
						JRDesignExpression vEvenExpr = new JRDesignExpression();
						vEvenExpr.setValueClassName("java.lang.Boolean");
						if (TelbetixUtility.isNumericObject(vColumns[i].getOgg())) {
							JRExpression vActualExpression = vEvenCellText.getPrintWhenExpression();
							String vActualExpressionString = EVEN_EXPRESSION_STRING;
							if (vActualExpression != null) {
								vActualExpressionString = vActualExpression.getText();
								if (vActualExpressionString == null) {
									vActualExpressionString = EVEN_EXPRESSION_STRING;
								}
							}
							vEvenExpr.setText("new Boolean(" + vActualExpressionString + " && !(" + vInfinityCondition + "))");
						}// if
						else {
							vEvenExpr.setText(EVEN_EXPRESSION);
						}// else
						vEvenCellText.setPrintWhenExpression(vEvenExpr);
						vEvenCellText.setBackcolor(ReportUtility.COLOR_EVEN_ROW);
					}// if
					else if (iReport.isNoColor() && vPrevCol != null
							&& (vPrevCol == null || !"G".equalsIgnoreCase(vPrevCol.getIO()))
							&& TelbetixUtility.isNumericObject(vColumns[i].getOgg())) {
						JRDesignExpression vEvenExpr = new JRDesignExpression();
						vEvenExpr.setValueClassName("java.lang.Boolean");
						vEvenExpr.setText("new Boolean(!(" + vInfinityCondition + "))");
						vEvenCellText.setPrintWhenExpression(vEvenExpr);
					}// else if
					
					// Numeric columns whose previous column exists and is not G get an extra cell
					// that prints only for values at or above INFINITY_NUMBER, formatted with
					// INFINITY_PATTERN; with color on it takes the infinite color, and with color
					// off and alternate rows it is split into odd and even variants.
					if (TelbetixUtility.isNumericObject(vColumns[i].getOgg())){
						if (!vJumpBgOverride && vPrevCol != null && !"G".equalsIgnoreCase(vPrevCol.getIO())) {
							// Cell printed in place of the value when the number is "infinite"
							String vInfiniteNumberExprString = "new Boolean(" + vInfinityCondition + ")";
							
							JRDesignExpression vInfiniteNumberExpr = new JRDesignExpression();
							vInfiniteNumberExpr.setValueClassName("java.lang.Boolean");
							vInfiniteNumberExpr.setText(vInfiniteNumberExprString);
							JRDesignElement vInfiniteValueCellText = getTableTextCell(vColumns[i], vColumns[i].getCod(), vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder());
							if (!iReport.isNoColor()) {
								vInfiniteValueCellText.setBackcolor(ReportUtility.COLOR_OBJ_NR_INFINITE);
							}// if
							else {
								if (iReport.isAlternateRowColor()) {
									String vInfiniteOddNumberExprString = "new Boolean((" + vInfinityCondition + ") && ("+ ODD_EXPRESSION_STRING +"))";
									vInfiniteNumberExpr.setText(vInfiniteOddNumberExprString);
									vInfiniteValueCellText.setBackcolor(ReportUtility.COLOR_ODD_ROW);
									
									// Even-row variant of the infinite value cell
									JRDesignElement vInfiniteEvenValueCellText = getTableTextCell(vColumns[i], vColumns[i].getCod(), vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder());
									String vInfiniteEvenNumberExprString = "new Boolean((" + vInfinityCondition + ") && ("+ EVEN_EXPRESSION_STRING +"))";

									JRDesignExpression vInfiniteEvenNumberExpr = new JRDesignExpression();
									vInfiniteEvenNumberExpr.setValueClassName("java.lang.Boolean");
									vInfiniteEvenNumberExpr.setText(vInfiniteEvenNumberExprString);
									vInfiniteEvenValueCellText.setPrintWhenExpression(vInfiniteEvenNumberExpr);
									((JRDesignTextField) vInfiniteEvenValueCellText).setPattern(ReportUtility.INFINITY_PATTERN);
									
									int vEvenCellFontSize = ((JRDesignTextElement) vInfiniteEvenValueCellText).getFontSize();
									if (vCellHeight < vEvenCellFontSize + 4) {
										vInfiniteEvenValueCellText.setHeight(vEvenCellFontSize + 4);
									} else {
										vInfiniteEvenValueCellText.setHeight(vCellHeight);
									}
									
									vInfiniteEvenValueCellText.setX(vXOffset);
									vInfiniteEvenValueCellText.setY(0);
									vInfiniteEvenValueCellText.setBackcolor(ReportUtility.COLOR_EVEN_ROW);
									vRowList.add(vInfiniteEvenValueCellText);
									
								}// if
							}// else

							vInfiniteValueCellText.setPrintWhenExpression(vInfiniteNumberExpr);
							vInfiniteValueCellText.setX(vXOffset);
							vInfiniteValueCellText.setY(0);
							if (vInfiniteValueCellText instanceof JRDesignTextElement) {
								((JRDesignTextField) vInfiniteValueCellText).setPattern(ReportUtility.INFINITY_PATTERN);
								int vEvenCellFontSize = ((JRDesignTextElement) vInfiniteValueCellText).getFontSize();
								if (vCellHeight < vEvenCellFontSize + 4) {
									vInfiniteValueCellText.setHeight(vEvenCellFontSize + 4);
								} else {
									vInfiniteValueCellText.setHeight(vCellHeight);
								}
							}
							vRowList.add(vInfiniteValueCellText);
							
						}
					}//if
					
					// Numeric cells: the base cell shows non-negative values, a second cell the negative ones
					if (TelbetixUtility.isNumericObject(vColumns[i].getOgg()) && !vJumpBgOverride && !iReport.isNoColor()) 
						{
	
						// With color on the main cell is limited to non-negative or null values
						// and a copy in the negative color prints for values below 0, with any
						// existing print-when ANDed into both; e.g. -3 prints in the negative cell
						// and 5 in the main one. Without an earlier condition the main cell also
						// leaves threshold values out.
						JRExpression vTestExpr = vEvenCellText.getPrintWhenExpression();
						JRStyle vCellStyle = vEvenCellText.getStyle();
						if (vTestExpr == null) {
							vEvenCellText.setBackcolor(ReportUtility.COLOR_OBJ_NR);
							
							String vPositiveNumberExprString = "new Boolean(!(" + vInfinityCondition + ") && ("+ vPositiveCondition +"))";
							
							JRDesignExpression vPositiveNumberExpr = new JRDesignExpression();
							vPositiveNumberExpr.setValueClassName("java.lang.Boolean");
							vPositiveNumberExpr.setText(vPositiveNumberExprString);
							vEvenCellText.setPrintWhenExpression(vPositiveNumberExpr);
	
						} 
						else {
							String vExistentcondition = null;
							if (vTestExpr != null)
								vExistentcondition = vTestExpr.getText();
							String vPositiveNumberExprString = "new Boolean((" + vPositiveCondition + ") &&("+
								(vExistentcondition != null ? "("+vExistentcondition +").booleanValue()" : "Boolean.TRUE.booleanValue()")
								+ "))";
	
							 JRDesignExpression vPositiveNumberExpr = new JRDesignExpression();
							vPositiveNumberExpr.setValueClassName("java.lang.Boolean");
							vPositiveNumberExpr.setText(vPositiveNumberExprString);
							vEvenCellText.setPrintWhenExpression(vPositiveNumberExpr);
						}
	
						String vExistentcondition = null;
						if (vTestExpr != null)
							vExistentcondition = vTestExpr.getText();
						String vNegativeNumberExprString = "new Boolean((" + vNegativeCondition + ") &&("+
							(vExistentcondition != null ? "("+vExistentcondition +").booleanValue()" : "Boolean.TRUE.booleanValue()")
							+ "))";
	
						JRDesignExpression vNegativeNumberExpr = new JRDesignExpression();
						vNegativeNumberExpr.setValueClassName("java.lang.Boolean");
						vNegativeNumberExpr.setText(vNegativeNumberExprString);
						JRDesignElement vNegativeValueCellText = getTableTextCell(vColumns[i], vColumns[i].getCod(), vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder());
						if (vCellStyle!=null){
							vNegativeValueCellText.setStyle(vCellStyle);
						}//if
						if (!iReport.isNoColor()) {
						vNegativeValueCellText.setBackcolor(ReportUtility.COLOR_OBJ_NR_NEGATIVE);
						}// if
						vNegativeValueCellText.setPrintWhenExpression(vNegativeNumberExpr);
						vNegativeValueCellText.setX(vXOffset);
						vNegativeValueCellText.setY(0);
						if (vNegativeValueCellText instanceof JRDesignTextElement) {
							int vEvenCellFontSize = ((JRDesignTextElement) vNegativeValueCellText).getFontSize();
							if (vCellHeight < vEvenCellFontSize + 4) {
								vNegativeValueCellText.setHeight(vEvenCellFontSize + 4);
							} else {
								vNegativeValueCellText.setHeight(vCellHeight);
							}
						}
						
						vRowList.add(vNegativeValueCellText);
					}// if
					
					vRowList.add(vEvenCellText);
				}// for
				vXOffset += vColSlice[i];
			}// if
		}// for

		vRowArr = (JRDesignElement[]) vRowList.toArray(new JRDesignElement[vRowList.size()]);
		return vRowArr;
	}// createJasperDetailArrFromLoocupData

	/**
	 * Creates the table variables for the given group name
	 * 
	 * @return the variables of the group
	 */
	public JRDesignVariable[] createJasperVariableArrFromLoocupData(String aGroupName) {
		// Creates a bare group carrying only the name, enough for the variables' reset-group
		// reference, and delegates; a null or empty name gives report-level variables.
		String vGroupName = "";
		JRDesignGroup vGroup = null;
		if (aGroupName != null && !"".equalsIgnoreCase(aGroupName)) {
			vGroupName = aGroupName + "_";
			vGroup = new JRDesignGroup();
			vGroup.setName(aGroupName);
		}// if
		return createJasperVariableArrFromLoocupData(vGroup);
	}

	
	/**
	 * Creates the aggregate variables: CODE_Count for every column, CODE_GCond for columns with IO
	 * "G", and for numeric columns _Formula (when there is a formula), _Sum, _DistinctCount,
	 * _Average, _Lowest, _Highest, _StandardDeviation and _Variance. Names get a "GROUP_" prefix
	 * for group-level sets. A SET.MAT variable holding the setup's Name always comes first.
	 */
	public  JRDesignVariable[] createJasperVariableArrFromLoocupData(JRDesignGroup aGroup){
		JRDesignVariable[] vVarArr=new JRDesignVariable[0];
		// Variables cover every grid column, printed or not, so totals and formulas can refer to
		// columns that are not shown.
		UIGridColumn[] vColumns= iGridXmlObject.getColumns();
		ArrayList vVarList=new ArrayList();
		String vSetupName="";
		if (iSetupElement!=null){
			vSetupName=iSetupElement.attributeValue("Name","");
		}
		String vGroupName="";
		if (aGroup!=null){
			vGroupName=aGroup.getName()+"_";
		}
		//genero una variabile per memorizzare il nome del set di materializzazione attivo.
		JRDesignVariable vVar=new JRDesignVariable();
		vVar.setName("SET.MAT");
		vVar.setValueClassName("java.lang.String");
		JRDesignExpression vVarExpr=new JRDesignExpression();
		vVarExpr.setText("new String(\""+vSetupName+"\")");
		vVarExpr.setValueClassName("java.lang.String");
		vVar.setExpression(vVarExpr);
		vVar.setInitialValueExpression(vVarExpr);
		vVarList.add(vVar);
		for (int i=0;i<vColumns.length;i++){
			String vColCod=vColumns[i].getCod();
			String vColOgg=vColumns[i].getOgg();
			String vColIO=vColumns[i].getIO();
			//per le colonne con IO "G" creo una variabile con il valore del campo
			if ("G".equalsIgnoreCase(vColIO)){
				vVar=new JRDesignVariable();
				vVar.setName(vGroupName+vColCod+"_GCond");
				vVar.setValueClassName("java.lang.String");
				vVarExpr=new JRDesignExpression();
				vVarExpr.setText("$F{"+vColCod+"}");
				vVarExpr.setValueClassName(getValueClassName(vColOgg));
				vVar.setExpression(vVarExpr);
				
				// Reset type 5 (none) makes the variable take the current row's field value on
				// every row; getStyledTextElementArray compares it with style names.
				vVar.setResetType((byte)5);
				vVarList.add(vVar);
			}
			
			vVar =new JRDesignVariable();
			vVar.setName(vGroupName+vColCod+"_Count");
			vVar.setValueClassName("java.lang.Double");
			// Calculation 1 is COUNT, which counts non-null values; with a group, reset type 4
			// restarts it at each group.
			vVar.setCalculation((byte)1);		
			vVarExpr=new JRDesignExpression();
			vVarExpr.setText("$F{"+vColCod+"}");
			vVarExpr.setValueClassName(getValueClassName(vColOgg));
			vVar.setExpression(vVarExpr);
			if (aGroup!=null){
				vVar.setResetType((byte)4);
				vVar.setResetGroup(aGroup);
			}
			vVarList.add(vVar);
			if (TelbetixUtility.isNumericObject(vColumns[i].getOgg())){//aggiungo le variabili SUM,AVG,.....
				if (vColumns[i].getFormula()!=null){//genero una variabile che passa il valore della formula.
					String vFormula=vColumns[i].getFormula();
					// Formula column references written as [CODE] become $F{CODE}.doubleValue(),
					// and the formula is null when one of them is null. Example: "[A]*2" becomes
					// "($F{A}==null || false) ? null : new Double($F{A}.doubleValue()*2)".
					String vNullTest="";
					String vRefCode=null;
					while (!StringUtility.isEmptyString(vRefCode=StringUtility.substringBetween(vFormula,"[","]"))){
						vFormula=StringUtility.replace(vFormula,"["+vRefCode+"]","$F{"+vRefCode+"}.doubleValue()");
						vNullTest=vNullTest+"$F{"+vRefCode+"}==null || ";
					}
					if (!"".equals(vFormula)){
						vFormula="("+vNullTest+"false) ? null : new Double("+vFormula+")";
					}
					JRDesignExpression vVarValExpr=new JRDesignExpression();
					vVarValExpr.setText(vFormula);
					vVarValExpr.setValueClassName("java.lang.Double");
					vVar =new JRDesignVariable();
					vVar.setName(vGroupName+vColCod+"_Formula");
					vVar.setValueClassName("java.lang.Double");
					vVar.setExpression(vVarValExpr);
					if (!"".equalsIgnoreCase(vGroupName)){
						vVar.setResetType((byte)4);
						vVar.setResetGroup(aGroup);
					}
					vVarList.add(vVar);
					
				}
				vVar =new JRDesignVariable();
				vVar.setName(vGroupName+vColCod+"_Sum");
				vVar.setValueClassName("java.lang.Double");
				// Calculation 2 is SUM, starting from the initial value 0.
				vVar.setCalculation((byte)2);		
				vVarExpr=new JRDesignExpression();
				JRDesignExpression vNewVarExpr=new JRDesignExpression();
				vNewVarExpr.setText("new Double(0)");
				vNewVarExpr.setValueClassName("java.lang.Double");
				vVar.setInitialValueExpression(vNewVarExpr);
				if (!"".equalsIgnoreCase(vGroupName)){
					vVar.setResetType((byte)4);
					vVar.setResetGroup(aGroup);
				}
				if (!"".equalsIgnoreCase(vGroupName)){
					vVarExpr.setText("$F{"+vColCod+"}");
				}else{
					vVarExpr.setText("$F{"+vColCod+"}");
				}
				
				vVarExpr.setValueClassName("java.lang.Double");
				vVar.setExpression(vVarExpr);
				vVarList.add(vVar);
					
				vVar=new JRDesignVariable();
				vVar.setName(vGroupName+vColCod+"_DistinctCount");
				vVar.setValueClassName("java.lang.Double");
				// Calculation 10 is DISTINCT_COUNT. Within a group it increments per row
				// (increment type 5) and resets per group.
				vVar.setCalculation((byte)10);		
				vVarExpr=new JRDesignExpression();
				vVarExpr.setText("$F{"+vColCod+"}");
				vVarExpr.setValueClassName("java.lang.Double");
				vVar.setExpression(vVarExpr);
				if (!"".equalsIgnoreCase(vGroupName)){
					vVar.setResetType((byte)4);
					vVar.setResetGroup(aGroup);
					vVar.setIncrementType((byte)5);
					vVar.setIncrementGroup(aGroup);
				}
				vVarList.add(vVar);
				
				
				vVar=new JRDesignVariable();
				vVar.setName(vGroupName+vColCod+"_Average");
				vVar.setValueClassName("java.lang.Double");
				// Calculations 3 to 7 are AVERAGE, LOWEST, HIGHEST, STANDARD_DEVIATION and
				// VARIANCE, each over the field as a Double and reset per group when a group is
				// given.
				vVar.setCalculation((byte)3);		
				vVarExpr=new JRDesignExpression();
				vVarExpr.setText("$F{"+vColCod+"}");
				vVarExpr.setValueClassName("java.lang.Double");
				vVar.setExpression(vVarExpr);
				if (!"".equalsIgnoreCase(vGroupName)){
					vVar.setResetType((byte)4);
					vVar.setResetGroup(aGroup);
				}
				vVarList.add(vVar);
				
				vVar=new JRDesignVariable();
				vVar.setName(vGroupName+vColCod+"_Lowest");
				vVar.setValueClassName("java.lang.Double");
				vVar.setCalculation((byte)4);		
				vVarExpr=new JRDesignExpression();
				vVarExpr.setText("$F{"+vColCod+"}");
				vVarExpr.setValueClassName("java.lang.Double");
				vVar.setExpression(vVarExpr);
				if (!"".equalsIgnoreCase(vGroupName)){
					vVar.setResetType((byte)4);
					vVar.setResetGroup(aGroup);
				}
				vVarList.add(vVar);
				vVar=new JRDesignVariable();
				
				vVar.setName(vGroupName+vColCod+"_Highest");
				vVar.setValueClassName("java.lang.Double");
				vVar.setCalculation((byte)5);		
				vVarExpr=new JRDesignExpression();
				vVarExpr.setText("$F{"+vColCod+"}");
				vVarExpr.setValueClassName("java.lang.Double");
				vVar.setExpression(vVarExpr);
				if (!"".equalsIgnoreCase(vGroupName)){
					vVar.setResetType((byte)4);
					vVar.setResetGroup(aGroup);
				}
				vVarList.add(vVar);
				vVar=new JRDesignVariable();
				
				vVar.setName(vGroupName+vColCod+"_StandardDeviation");
				vVar.setValueClassName("java.lang.Double");
				vVar.setCalculation((byte)6);		
				vVarExpr=new JRDesignExpression();
				vVarExpr.setText("$F{"+vColCod+"}");
				vVarExpr.setValueClassName("java.lang.Double");
				vVar.setExpression(vVarExpr);
				if (!"".equalsIgnoreCase(vGroupName)){
					vVar.setResetType((byte)4);
					vVar.setResetGroup(aGroup);
				}
				vVarList.add(vVar);
				vVar=new JRDesignVariable();
				vVar.setName(vGroupName+vColCod+"_Variance");
				vVar.setValueClassName("java.lang.Double");
				vVar.setCalculation((byte)7);		
				vVarExpr=new JRDesignExpression();
				vVarExpr.setText("$F{"+vColCod+"}");
				vVarExpr.setValueClassName("java.lang.Double");
				vVar.setExpression(vVarExpr);
				if (!"".equalsIgnoreCase(vGroupName)){
					vVar.setResetType((byte)4);
					vVar.setResetGroup(aGroup);
				}
				vVarList.add(vVar);
			}
		}//fine for
		if(vVarList.size()>0){
			vVarArr=(JRDesignVariable[])vVarList.toArray(new JRDesignVariable[vVarList.size()]);
		}
		return vVarArr;
	}
	
	/**
	 * Expanded or collapsed group state, copied from the setup's GroupState attribute by the
	 * constructor.
	 */
	private String iGroupState=null;
	

	/**
	 * Starts from 12 and uses each column's pixels per character, by integer division, as a
	 * candidate font size; the length is the column's own, or the cleaned title length when
	 * aDinamicText is false or the length is 0, and columns with no length are skipped. The
	 * smallest candidate wins but never below 10: slices 120 and 90 over lengths 10 and 10 give 12
	 * and 9, so 9, raised to 10.
	 */
	public int evaluateFontSize(UIGridColumn[] aColumns,int[] aColSlice,boolean  aDinamicText){
		int vFontSize=12;
		for (int i=0;i<aColSlice.length;i++){
			int vTxtLength=ReportUtility.getCleanedColumnTxtLength(aColumns[i]);
			if (aDinamicText&&aColumns[i].getLength()>0){
				vTxtLength=aColumns[i].getLength();
			}
			if (vTxtLength<=0){
				continue;
			}
			float vSpacePerChar=aColSlice[i]/vTxtLength;
			int vFontSizeCandidate=(int)Math.floor(vSpacePerChar);
			if (vFontSizeCandidate<vFontSize){
				vFontSize=vFontSizeCandidate;
			}
		}
		if (vFontSize<10){
			vFontSize=10;
		}
		return vFontSize;
	}
	/**
	 * Header for the setup's printed columns.
	 */
	public JRDesignElement[] createJasperColumnHeaderArrFromLoocupData(int aAvailableWidth,Color aBackGroundColor,int aMaxFontSize) {
		return createJasperColumnHeaderArrFromLoocupData(aAvailableWidth,aBackGroundColor,iColumnToPrintArr,aMaxFontSize);
	}
	
	/**
	 * Builds the column header row: one bold static text per column with the given background and
	 * a gray border, right aligned for numeric types, a "|" in the title starting a new line, and
	 * an arrow appended when the column is a design sort field. Returns null when the setup hides
	 * the header.
	 */
	public JRDesignElement[] createJasperColumnHeaderArrFromLoocupData(int aAvailableWidth,Color aBackGroundColor, String[] aColumnToPrintArr,int aMaxFontSize){
		JRDesignElement[] vCHrRowArr=null;
		if (iShowHeader){
			
			ArrayList vCHrRowList=new ArrayList(); 
			
			
			UIGridColumn[] vColumns=null;
			
			int[] vColSlice=null;
			//le colonne da stampare sono state definite
			if(aColumnToPrintArr!=null&&aColumnToPrintArr.length>0){
				//prendo solo I colonne stampabili e uguali a stringa di definizione colonne del report
			  vColumns= iGridXmlObject.getColumns(aColumnToPrintArr,true);
			  // When the grid holds the EXB error document, only its error column is printed, if
			  // present.
			  if(iGridXmlObject.getXmlDocument().asXML().equalsIgnoreCase(ReportUtility.EXB_ERROR_XML)){
				  UIGridColumn vErrCol=iGridXmlObject.getColumnByCode(ReportUtility.EXB_ERROR_XML_COL_COD);
				  if (vErrCol!=null){
					  vColumns=new UIGridColumn[]{vErrCol};
					  aColumnToPrintArr=new String[]{vColumns[0].getCod()};
					  
				  }
			  }
			  vColSlice=new int[vColumns.length];
			  //calcolo la larghezza delle colonne di stampa report
			 vColSlice =ReportUtility.getColumnSlice(vColSlice, aAvailableWidth,aColumnToPrintArr,iReport,iGridXmlObject);
				
			}else{
			//	le colonne da stampare non sono definite prendo tutte le colonne visibili
				String[] vColsCode=checkColumnVisibilityWithSetup(iGridXmlObject.getVisibleColumnsName());
				 vColumns=checkColumnVisibilityWithSetup(iGridXmlObject.getVisibleColumns());
			    vColSlice=new int[vColumns.length];
				vColSlice=ReportUtility.getColumnSlice(vColSlice, aAvailableWidth,vColsCode,iReport,iGridXmlObject);
			}
			//calcolo la dimensione del font, limitata al massimo
			int vFontSize=evaluateFontSize(vColumns,vColSlice,true);
			// Header font: the report's "CH" size wins, otherwise the fitted size capped at
			// aMaxFontSize; the row height uses "CH" as well.
			Integer vDim=iReport.getFontDimTable()!=null? (Integer)iReport.getFontDimTable().get("CH"):null;
			if(vDim!=null){
				vFontSize=vDim.intValue();
			} else if (vFontSize>aMaxFontSize){
				vFontSize=aMaxFontSize;
			}
			Hashtable vCellHeightTable=iReport.getCellHeightDimTable();
			int vCellHeight=vFontSize+(int)Math.floor(vFontSize*0.8);
			if (vCellHeightTable!=null){
				Integer vCHInt=(Integer)vCellHeightTable.get("CH");
				if (vCHInt!=null&&vCellHeight<vCHInt.intValue()){
					vCellHeight=vCHInt.intValue();
				}
			}
			
			if(MainApplication.DEBUG) UIReportGenerator.log(false," metodo calcolo larghezza colonne ="+iReport.getColsWidthType());
			boolean vOverrideLunActive=false;
			Hashtable vOverrideLunTable=iReport.getLunRepTable();
			for(int i=0;i<vColSlice.length;i++){
				String vColCod=vColumns[i].getCod();
				String vOverrideLun=(String)vOverrideLunTable.get(vColCod);
				if(vOverrideLun==null||"".equalsIgnoreCase(vOverrideLun)){
					vOverrideLunActive=true;
					break;
				}
			}
			
			//se esiste una setup di colonna prendo da li la lunghezza colonne.
					for (int i=0;i<vColSlice.length;i++){
						// Width overrides follow the detail rules, converted with this header's
						// font pixel width.
						int vFontPix=ReportUtility.getFontDimToPix(vFontSize,iReport.getBaseFont());  
						if(MainApplication.DEBUG) UIReportGenerator.log(false,"colonna "+vColumns[i].getCod()+" "+vColumns[i].getTxt()+" lun="+vColumns[i].getLun()+" Calcolato= "+vColSlice[i]);
						Integer vWidth=null;
						String vColCod=vColumns[i].getCod();
						String vOverrideLun=(String)vOverrideLunTable.get(vColCod);
						if(!(vOverrideLun==null||"".equalsIgnoreCase(vOverrideLun))){//controllo la lun della sovrascrittura
							try{
								vWidth=new Integer(vOverrideLun);
								int vNewWidth=vWidth.intValue()*vFontPix;
								vWidth= new Integer(vNewWidth);
							}catch(NumberFormatException e){
								vWidth=(Integer)iMatrixColsSlice.get(vColCod);
							}
						}else{//prendo dal setup la lun
							vWidth=(Integer)iMatrixColsSlice.get(vColCod);
						}
						
						if(vWidth!=null){
							vColSlice[i]=vWidth.intValue();//larghezza override di repsetup.
							UIReportGenerator.log(false,"ColsWidth da setup="+vWidth.intValue());
						}					
						if (MIN_COLUMN_SLICE>0&&vColSlice[i]<(MIN_COLUMN_SLICE*vFontPix)&&!AbstractReport.COL_WID_TYPE_FITPAGE.equalsIgnoreCase(iReport.getColsWidthType())){
							vColSlice[i]=MIN_COLUMN_SLICE*vFontPix;
						}
					}
					if(iMatrixColsSlice!=null){
					}
			int vXOffset=0;
			int vMaxHeight=0;
			// Sort fields are read from the report design, so they must be added before the header
			// is built for the arrows to appear.
			ArrayList vSortFieldList=new ArrayList(iReport.getReportDesign().getSortFieldsList());
			ArrayList vSortFieldListName=new ArrayList();
			for(int i=0;i<vSortFieldList.size();i++){
				vSortFieldListName.add(((JRSortField)vSortFieldList.get(i)).getName());
			}	
			for(int i=0;i<vColSlice.length;i++){
				int vWidth=0;
				if (vXOffset+vColSlice[i]<=aAvailableWidth){
					vWidth=vColSlice[i];
				} else {
					vWidth=aAvailableWidth-vXOffset-1;
				}
				
				String vColCod=vColumns[i].getCod();
				
				
				
				String vColTxt=ReportUtility.getCleanedColumnTxt(vColumns[i]);
				String[] vTxtArr=new String[]{vColTxt};
				// A title such as "Net|Amount" becomes two lines and the cell two rows high: 2 ×
				// 21 + 4 = 46 px with a 21 px row.
				if (vColTxt!=null&&vColTxt.indexOf("|")>-1){
					vTxtArr=vColTxt.split("\\|");
					vColTxt="";
					for (int j=0;j<vTxtArr.length;j++){
						vColTxt+=vTxtArr[j] +((j<vTxtArr.length-1)?"\n":"");
					}
				}
				// Order 0 is ascending and gets the up arrow; any other order gets the down arrow.
				int vIndex=vSortFieldListName.indexOf(vColCod);
				if (vIndex>-1){
					JRSortField vSortField=(JRSortField)vSortFieldList.get(vIndex);
					if (vSortField.getOrder()==0){
						vColTxt+=ASCENDING_ORDER_STRING;
					}else{
						vColTxt+=DESCENDING_ORDER_STRING;
					}
				}
				
				
				if (vWidth>0){
					JRDesignStaticText vHeadText=new JRDesignStaticText();
					vHeadText.getFontName();
					vHeadText.setX(vXOffset);
					vXOffset+=vColSlice[i];
					vHeadText.setY(0);				
					vHeadText.setWidth(vWidth);
					vHeadText.setHeight((vTxtArr.length*vCellHeight)+4);//non rispetta l'a wrap quindi vTxtArr needed
					vHeadText.setFontSize(vFontSize);
					if (TelbetixUtility.isNumericObject(vColumns[i].getTipoTelbetix())){
					
						vHeadText.setHorizontalAlignment((byte)3);
					}else{
						vHeadText.setHorizontalAlignment((byte)1);
					}
					vHeadText.setVerticalAlignment((byte)1);
					vHeadText.setLeftPadding(2);
					vHeadText.setRightPadding(2);
					vHeadText.setMode((byte)1);
					vHeadText.setBackcolor(aBackGroundColor);
					vHeadText.setBold(true);
					vHeadText.setBorderColor(Color.gray);
					vHeadText.setBorder(Byte.decode("1"));
					//controllo se il nome contiene un " e in quel caso viene tolta
					if (vColTxt.indexOf("\"")>-1){
						vColTxt=vColTxt.replaceAll("\"", "");
					}
					vHeadText.setText(vColTxt);
					vMaxHeight=Math.max(vMaxHeight,vHeadText.getHeight());
					
					vCHrRowList.add(vHeadText);
					
				}
			}
			// After all cells are made each gets the tallest height, so one two-line title makes
			// the whole row two lines tall.
			vCHrRowArr=(JRDesignElement[])vCHrRowList.toArray(new JRDesignElement[vCHrRowList.size()]);
			//metto al massimo l'altezza in di tutti gli elementi
			for (int i=0;i<vCHrRowArr.length&&vCHrRowArr!=null;i++){
				vCHrRowArr[i].setHeight(vMaxHeight);
			}
			return vCHrRowArr;
		}
		return vCHrRowArr;
	}
	/**
	 * Metodo che recupera il tipo di funzione di totale della colonna, es. MAX(?FT01) 
	 * 
	 */
	public String getColTotOper(String aColCod){
		// Returns the operator of the first DftTotal entry whose code matches aColCod
		// (case-insensitive) or is *ALL; with "MAX(A)|SUM(*ALL)" column A gets MAX and every other
		// column SUM. Null when totals are not set or nothing matches.
		if(iTotCols!=null&&iTotCols.length>0){
			for(int i=0;i<iTotCols.length;i++){
				String[] vSingleTot= getColumnTotals(iTotCols[i]);
				boolean vFind=(vSingleTot[1]!=null&&(vSingleTot[1].equalsIgnoreCase(aColCod)||
													 vSingleTot[1].equalsIgnoreCase("*ALL")));
				if (vFind){
					return vSingleTot[0];
				}
			}
		}
		return null;
	}
	/**
	 * Metodo che trasforma il nome dell'operazione nel nome variabile di JasperReport
	 */
	public String getRightOperationFromDelphiOper(String aDelphiOper){
		// Maps a total operator to the suffix createJasperVariableArrFromLoocupData uses in
		// variable names, case-insensitively: SUM to Sum, MAX to Highest, MIN to Lowest, AVG to
		// Average, COUNT to Count, DCOUNT to DistinctCount; anything else gives null.
		String vRet=null;
		String[] vVarTypeArr={"Count","DistinctCount","Sum","Average","Lowest","Highest","StandardDeviation"};
		if ("SUM".equalsIgnoreCase(aDelphiOper)){
			vRet=vVarTypeArr[2];
		}else if("MAX".equalsIgnoreCase(aDelphiOper)){
			vRet=vVarTypeArr[5]; 
		}else if("MIN".equalsIgnoreCase(aDelphiOper)){
			vRet=vVarTypeArr[4];
		}else if("AVG".equalsIgnoreCase(aDelphiOper)){
			vRet=vVarTypeArr[3];
		}else if("COUNT".equalsIgnoreCase(aDelphiOper)){
			vRet=vVarTypeArr[0];
		}else if("DCOUNT".equalsIgnoreCase(aDelphiOper)){
			vRet=vVarTypeArr[1];
		}
		return vRet;
	}

    /**
     * Ritorna gli elementi del footer di riepilogo (totali) per ogni colonna
     * 
     * @param aAvailableWidth
     * @param aBackGroundColor
     * @param aGroupName
     * @param aFontMaxSize
     */
    public JRDesignElement[] createJasperSummaryFooterArrFromLoocupData(int aAvailableWidth, Color aBackGroundColor, String aGroupName, int aFontMaxSize) {
        // Builds the totals row for the report (aGroupName empty) or for one group, returning one
        // slot per printed column and null for columns without a total; getGroupByArr relies on
        // those nulls to detect an empty row. Nothing is built, and null returned, unless
        // ShowTotal is on or a group name is given.
        Hashtable vTableReqTot = new Hashtable();
        String vGroupPrefix = "";
        if (aGroupName != null && !"".equalsIgnoreCase(aGroupName)) {
            vGroupPrefix = aGroupName + "_";
        }
        JRDesignElement[] vCFtRowArr = null;
        iGridXmlObject.getXmlDocument();

        //SI è TOTALE GENERALE
        if (iShowTotal || StringUtility.isNotEmptyString(aGroupName)) {
            // First pass over all grid columns in grid order records each total's expression by
            // column code so formula columns can reuse earlier totals: with A summed ($V{A_Sum})
            // and C = "[A]/2", C's total becomes new Double($V{A_Sum}.doubleValue()/2). A
            // reference to a later column cannot be resolved in this pass.
            Hashtable vFormulaTable = new Hashtable();
            //Ciclo per formule (per gestire formule concatenate)
            UIGridColumn[] vTotColArr = iGridXmlObject.getColumns();
            for (int i = 0; i < vTotColArr.length; i++) {
                UIGridColumn column = vTotColArr[i];
                if (column != null) {
                    String vFormula = column.getFormula();
                    String vColCod = column.getCod();
                    String vColOgg = column.getOgg();
                    String vColOperReq = getColTotOper(vColCod);

                    //Se è numerica e abbiamo operazione di Totale oppure Conteggio-Righe
                    if ((TelbetixUtility.isNumericObject(vColOgg) && vColOperReq != null) || "COUNT".equalsIgnoreCase(vColOperReq)) {
                        // Only numeric columns with an operator, or any column whose operator is
                        // COUNT, get a total.
                        if (vFormula != null) {
                            boolean vChangedFormula = false;
                            String vColFormulaExpr = "$V{" + vGroupPrefix + vColCod + "_Formula}";
                            String vColInFormulaName = null;
                            while (true) {
                                //Cerca nome colonna che è dentro questa formula
                                vColInFormulaName = StringUtility.substringBetween(vFormula, "[", "]");
                                if (StringUtility.isEmptyString(vColInFormulaName)) {
                                    break;
                                }

                                String vColInFormulaValue = (String) vFormulaTable.get(vColInFormulaName);
                                if (vColInFormulaValue == null) {
                                    vFormula = null;
                                    break;
                                }
                                vFormula = StringUtility.replace(vFormula, "[" + vColInFormulaName + "]", vColInFormulaValue + ".doubleValue()");
                                vChangedFormula = true;
                            }
                            // A formula without references, or whose first reference is missing,
                            // falls back to the column's own _Formula variable; when a later
                            // reference is missing after earlier replacements, the column gets no
                            // entry.
                            if (vFormula == null && (vChangedFormula || vColFormulaExpr == null)) {
                                continue;
                            }
                            String vFootTextExpr = null;
                            if (!vChangedFormula) {
                                vFootTextExpr = vColFormulaExpr;
                            } else {
                                vFootTextExpr = "new Double(" + vFormula + ")";
                            }
                            vFormulaTable.put(vColCod, vFootTextExpr);
                        } else {
                            String vOper = getRightOperationFromDelphiOper(vColOperReq);
                            //Aggiungo i campi
                            for (int j = 2; j < 3; j++) {
                                String vFootTextExpr = null;
                                // COUNT uses JasperReports' built-in row counters, REPORT_COUNT
                                // for the report or GROUP_COUNT for a group, rather than the
                                // column's _Count variable.
                                if ("COUNT".equalsIgnoreCase(vColOperReq)) {
                                    if ("".equalsIgnoreCase(vGroupPrefix)) {
                                        vFootTextExpr = "$V{REPORT_COUNT}";
                                    } else {
                                        vFootTextExpr = "$V{" + aGroupName + "_COUNT}";
                                    }
                                } else {
                                    vFootTextExpr = "$V{" + vGroupPrefix + vColCod + "_" + vOper + "}";
                                }
                                vFormulaTable.put(vColCod, vFootTextExpr);
                            }
                        }
                    }
                }
            }
            int[] vColSlice = null;
            UIGridColumn[] vColumns = null;
            // Columns and widths are chosen as in the detail rows.
            if (iColumnToPrintArr != null && iColumnToPrintArr.length > 0) {
                vColumns = iGridXmlObject.getColumns(iColumnToPrintArr, true);
                vColSlice = new int[vColumns.length];
                vColSlice = ReportUtility.getColumnSlice(vColSlice, aAvailableWidth, iColumnToPrintArr, iReport, iGridXmlObject);
            } else {
                String[] vColsCode = iGridXmlObject.getVisibleColumnsName();
                vColsCode = checkColumnVisibilityWithSetup(vColsCode);
                vColumns = iGridXmlObject.getVisibleColumns();
                vColumns = checkColumnVisibilityWithSetup(vColumns);
                vColSlice = new int[vColumns.length];
                vColSlice = ReportUtility.getColumnSlice(vColSlice, aAvailableWidth, vColsCode, iReport, iGridXmlObject);
            }
            vCFtRowArr = new JRDesignElement[vColumns.length];

            int vFontSize = evaluateFontSize(vColumns, vColSlice, true);
            // Totals font: the report's "SU" size wins, otherwise the fitted size capped at
            // aFontMaxSize.
            Integer vDim = iReport.getFontDimTable() != null ? (Integer) iReport.getFontDimTable().get("SU") : null;
            Integer vDimDet = iReport.getFontDimTable() != null ? (Integer) iReport.getFontDimTable().get("DT") : null;
            //Controllo se nel setup c'è un valore specifico altrimenti si limita al massimo
            if (vDim != null) {
                vFontSize = vDim.intValue();
            } else if (vFontSize > aFontMaxSize) {
                LogManager.logSYSOUT("Font definito " + vFontSize + ", override a max=" + aFontMaxSize);
                vFontSize = aFontMaxSize;
            }
            //Il riepilogo non usa lo stesso font del dettaglio
            if (vDimDet != null && vDimDet.intValue() == vFontSize) {
                // E.g. a "DT" size of 10 and a totals size of 10 give 9; the result is never below
                // 1.
                vFontSize = Math.max(1, vDimDet.intValue() - 1);
            }
            Hashtable vOverrideLunTable = iReport.getLunRepTable();

            int vFontPix = ReportUtility.getFontDimToPix(vFontSize, iReport.getBaseFont());
            //Applico le larghezze da setup
            for (int i = 0; i < vColSlice.length; i++) {
                if (MainApplication.DEBUG) {
                    UIReportGenerator.log(false, "colonna " + vColumns[i].getCod() + " " + vColumns[i].getTxt() + " lun=" + vColumns[i].getLun() + " Calcolato= " + vColSlice[i]);
                }
                Integer vWidth = null;
                String vColCod = vColumns[i].getCod();//CODICE colonna originale
                String vOverrideLun = (String) vOverrideLunTable.get(vColCod);
                if (vOverrideLun != null && !"".equalsIgnoreCase(vOverrideLun)) {
                    try {
                        //Precedenza alla larghezza presente in setup
                        vWidth = new Integer(vOverrideLun);
                        int vNewWidth = vWidth.intValue() * vFontPix;
                        vWidth = new Integer(vNewWidth);
                    } catch (NumberFormatException e) {
                        vWidth = (Integer) iMatrixColsSlice.get(vColCod);
                    }
                } else {
                    vWidth = (Integer) iMatrixColsSlice.get(vColCod);
                }
                if (vWidth != null) {
                    vColSlice[i] = vWidth.intValue();
                    UIReportGenerator.log(false, "ColsWidth da setup=" + vWidth.intValue());
                }
                //Controllo se la colonna è sotto la larghezza minima
                if (MIN_COLUMN_SLICE > 0 && vColSlice[i] < MIN_COLUMN_SLICE * vFontPix && (!AbstractReport.COL_WID_TYPE_FITPAGE.equalsIgnoreCase(iReport.getColsWidthType()))) {
                    vColSlice[i] = MIN_COLUMN_SLICE * vFontPix;

                }
            }
            Hashtable vCellHeightTable = iReport.getCellHeightDimTable();
            // Totals rows are the font size plus 4 high, or the larger "SU" height from the
            // report.
            int vCellHeight = vFontSize + 4;
            if (vCellHeightTable != null) {
                Integer vCHInt = (Integer) vCellHeightTable.get("SU");
                if (vCHInt != null && vCellHeight < vCHInt.intValue()) {
                    vCellHeight = vCHInt.intValue();
                }
            }
            int vXOffset = 0;
            for (int i = 0; i < vColumns.length; i++) {
                // A column that overflows is cut to the remaining width minus 1, and once the
                // offset has reached the edge the remaining columns are skipped with their slots
                // left null.
                int vWidth = vColSlice[i];
                //1-Controllo se questa colonna ci rientra nel rigo intero
                if ((vXOffset + vColSlice[i]) <= aAvailableWidth) {
                    vWidth = vColSlice[i];
                } else {
                    if (vXOffset < aAvailableWidth) {
                        vWidth = aAvailableWidth - vXOffset - 1;
                    } else {
                        continue;
                    }
                }
                //Estraggo informazioni da utilizzare
                if (vWidth > 0) {
                    String vColCod = vColumns[i].getCod();//CODICE colonna originale
                    ReportUtility.getCleanedColumnTxt(vColumns[i]);
                    String vColOgg = vColumns[i].getOgg();
                    String vColFormula = vColumns[i].getFormula();
                    // vYOffset is set per column, so every total sits at y 0.
                    int vYOffset = 0;
                    int vHeight = 15;
                    String vColOperReq = getColTotOper(vColCod);
                    if ((TelbetixUtility.isNumericObject(vColOgg) && vColOperReq != null) || "COUNT".equalsIgnoreCase(vColOperReq)) {
                        if (vColFormula != null) {
                            boolean vChangedFormula = false;
                            String vColFormulaExpr = "$V{" + vGroupPrefix + vColCod + "_Formula}";
                            String vColInFormulaName = null;
                            // Second pass resolves references first from totals already placed in
                            // this row, then from the first-pass table.
                            while (true) {
                                //Cerca nome colonna che è dentro questa formula
                                vColInFormulaName = StringUtility.substringBetween(vColFormula, "[", "]");
                                if (StringUtility.isEmptyString(vColInFormulaName)) {
                                    break;
                                }
                                String vColInFormulaValue = (String) vTableReqTot.get(vColInFormulaName);
                                if (vColInFormulaValue == null) {
                                    vColInFormulaValue = (String) vFormulaTable.get(vColInFormulaName);
                                }

                                if (vColInFormulaValue == null) {
                                    vColFormula = null;
                                    break;
                                }
                                vColFormula = StringUtility.replace(vColFormula, "[" + vColInFormulaName + "]", vColInFormulaValue + ".doubleValue()");
                                vChangedFormula = true;
                            }
                            JRDesignTextField vFootText = new JRDesignTextField();
                            JRDesignExpression vFootTextExpr = new JRDesignExpression();
                            vFootTextExpr.setValueClassName("java.lang.Double");
                            if (!vChangedFormula) {
                                vFootTextExpr.setText(vColFormulaExpr);
                            } else {
                                vFootTextExpr.setText("new Double(" + vColFormula + ")");
                            }
                            vFootText.setX(vXOffset);
                            // This branch advances the offset by the drawn width, while the
                            // aggregate branch and columns without totals advance by the full
                            // slice.
                            vXOffset += vWidth;
                            vFootText.setY(vYOffset);
                            vFootText.setWidth(vWidth);
                            vFootText.setFontSize(vFontSize);
                            vFootText.setHeight(vCellHeight);
                            vFootText.setHorizontalAlignment((byte) 3);
                            vFootText.setRightPadding(2);
                            vFootText.setLeftPadding(2);
                            vFootText.setVerticalAlignment((byte) 1);
                            vFootText.setMode((byte) 1);
                            vFootText.setBackcolor(aBackGroundColor);
                            vFootText.setBold(true);
                            vFootText.setExpression(vFootTextExpr);
                            vFootText.setBlankWhenNull(true);
                            vFootText.setPdfEmbedded(true);
                            vFootText.setPdfFontName(ReportUtility.PDF_FONT_NAME);
                            // Formula totals keep the column's own pattern and get no default
                            // pattern.
                            String vPattern = ReportUtility.getPattern(vColumns[i], NumberUtils.getWindowsDecimalSeparator(), NumberUtils.getWindowsThousandSeparator());
                            if (vPattern != null) {
                                vFootText.setPattern(vPattern);
                            }
                            String vVarType = "";
                            vCFtRowArr[i] = vFootText;
                            // The expression text is recorded so later formula columns in this row
                            // can reference this total.
                            vTableReqTot.put(vColCod, vFootText.getExpression().getText());
                            vYOffset += vHeight;//Avanzamento
                        } else {
                            String vOper = getRightOperationFromDelphiOper(vColOperReq);
                            //Aggiungo i campi
                            for (int j = 2; j < 3; j++) {
                                JRDesignTextField vFootText = new JRDesignTextField();
                                JRDesignExpression vFootTextExpr = new JRDesignExpression();
                                vFootTextExpr.setValueClassName("java.lang.Double");
                                if ("COUNT".equalsIgnoreCase(vColOperReq)) {
                                    // COUNT totals are Integer-valued, using the built-in counters
                                    // instead of a column variable.
                                    vFootTextExpr.setValueClassName("java.lang.Integer");
                                    if ("".equalsIgnoreCase(vGroupPrefix)) {
                                        vFootTextExpr.setText("$V{REPORT_COUNT}");
                                    } else {
                                        vFootTextExpr.setText("$V{" + aGroupName + "_COUNT}");
                                    }
                                } else {
                                    vFootTextExpr.setText("$V{" + vGroupPrefix + vColCod + "_" + vOper + "}");
                                }
                                vFootText.setX(vXOffset);
                                vXOffset += vColSlice[i];
                                vFootText.setY(vYOffset);
                                vFootText.setWidth(vWidth);
                                vFootText.setFontSize(vFontSize);
                                vFootText.setHeight(vCellHeight);
                                vFootText.setHorizontalAlignment((byte) 3);
                                vFootText.setRightPadding(2);
                                vFootText.setLeftPadding(2);
                                vFootText.setVerticalAlignment((byte) 1);
                                vFootText.setMode((byte) 1);
                                vFootText.setBackcolor(aBackGroundColor);
                                vFootText.setBold(true);
                                vFootText.setPdfEmbedded(true);
                                vFootText.setPdfFontName(ReportUtility.PDF_FONT_NAME);
                                vFootText.setExpression(vFootTextExpr);
                                String vVarType = "";
                                vFootText.setBlankWhenNull(true);
                                String vPattern = ReportUtility.getPattern(vColumns[i], NumberUtils.getWindowsDecimalSeparator(), NumberUtils.getWindowsThousandSeparator());
                                // Aggregate totals without a column pattern use "#,##0".
                                if (vPattern == null) {
                                    vPattern = "#,##0";
                                }
                                vFootText.setPattern(vPattern);
                                vCFtRowArr[i] = vFootText;
                                vTableReqTot.put(vColCod, vFootText.getExpression().getText());
                                vYOffset += vHeight;//Avanzamento
                            }
                        }
                    } else {
                        // Columns without a total leave their slot null but still advance the
                        // offset.
                        vXOffset += vColSlice[i];
                    }
                }
            }
        }
        return vCFtRowArr;
    }

    /**
     * Ritorna il contenuto di una tabella posizionata
     * <f elemento n="Cella" t="LO">
     * <p />
     * <p1 v="" /><!<br />
     * ---------Classe      LO_QUERY   e   LO_TABLE -------------------->
     * <p2 v="" /><!-- Nome del programma -->
     * <p3 v="" /><!-- Metti a Si  - uno so </p3> - dettaglio -->
     * <p4 v="" /><!-- Uno so -->
     * <p5 v="" /><!-- Struttura o interfaccia -->
     * >
     * <f elemento ="Codice colonna, Ogg colonna, Tipo può essere riga o Colonna" />
     * <f1 v="Codice colonna, Ogg colonna, Tipo può essere riga o Colonna" />
     * 
     * Questo metodo provvede a creare una sola crosstab
     * @param aFunction
     */
    public String createJasperXmlFromLoocupFunction(String aFunction) {
        // Decodes the function string, reads the XML it describes through UIXmlProvider and builds
        // the crosstab markup from it; any step yielding null returns null.
        if (aFunction == null) {
            return null;
        }
        UIFunctionDecoder vDecoder = new UIFunctionDecoder(aFunction);
        if (vDecoder == null) {
            return null;
        }
        UIFunInputStructure vStruct = vDecoder.getFunInput();
        if (vStruct == null) {
            return null;
        }
        String vDocInString = UIXmlProvider.readXml(vStruct);
        if (vDocInString == null) {
            return null;
        }
        Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vDocInString);
        return createJasperXmlFromLoocupXml(vDoc);
    }

    public String createJasperXmlFromLoocupXmlFile(File aXmlFile) {
        Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(aXmlFile);
        return createJasperXmlFromLoocupXml(vDoc);
    }

    public String createJasperXmlFromLoocupStruct(UIGridXmlObject aGrid) {
        Document vDoc = aGrid.getXmlDocument();
        return createJasperXmlFromLoocupXml(vDoc);
    }

    /**
     * Returns crosstab markup with one cell per Colonna element under the root's Griglia element,
     * each showing $V{code}. Ogg "NR" gets background #00FF00, right alignment and the Integer
     * class; other non-empty Ogg values get #00FFFF. The result is the serialised crosstab text,
     * not a design object.
     */
    public String createJasperXmlFromLoocupXml(Document aXmlDocument) {
        String vXmlModel = "<crosstab isRepeatColumnHeaders=\"false\">\r\n"
                + "   <whenNoDataCell>\r\n"
                + "       <cellContents>\r\n"
                + "           <staticText>\r\n"
                + "               <reportElement x=\"0\" y=\"0\" width=\"250\" height=\"25\"/>\r\n"
                + "               <text>No data</text>\r\n"
                + "           </staticText>\r\n"
                + "       </cellContents>\r\n"
                + "   </whenNoDataCell>\r\n\r\n"
                + "</crosstab>";
        Element vRet = UIXmlUtilities.buildElementFromString(vXmlModel);
        Document vDoc = aXmlDocument;
        if (vDoc == null) {
            return null;
        }
        Element vRoot = vDoc.getRootElement();
        Element vColonneEl = vRoot.element("Griglia");
        //Scorro tutte le colonne per ricavare un cellModel che sia la riga 
        ArrayList vColsList = new ArrayList(vColonneEl.elements("Colonna"));
        Iterator iter = vColsList.iterator();
        while (iter.hasNext()) {
            Element vCol = (Element) iter.next();
            String vColCod = vCol.attributeValue("Cod", "");
            String vXmlColXml = "<crosstabCell width=\"20\" height=\"10\">\r\n"
                    + "   <cellContents backcolor=\"#FFFFFF\" mode=\"Opaque\">\r\n"
                    + "       <box bottomBorder=\"1Point\" rightBorder=\"1Point\"/>\r\n"
                    + "       <textField>\r\n"
                    + "           <reportElement x=\"0\" y=\"0\" width=\"20\" height=\"10\"/>\r\n"
                    + "           <textElement textAlignment=\"Center\" verticalAlignment=\"Middle\"/>\r\n"
                    + "           <textFieldExpression class=\"java.lang.String\">$V{QuantityMesure}</textFieldExpression>\r\n"
                    + "       </textField>\r\n"
                    + "   </cellContents>\r\n"
                    + "</crosstabCell>";
            // Each column gets its own copy of the cell template, whose text field expression is
            // then pointed at $V{code}.
            Element vCellEl = UIXmlUtilities.buildElementFromString(vXmlColXml);
            Element vCellContentsEl = vCellEl.element("cellContents");
            Element vTextFieldEl = vCellContentsEl.element("textField");
            Element vTextFieldExpressionEl = vTextFieldEl.element("textFieldExpression");
            //Inserisco il codice colonna 
            vTextFieldExpressionEl.setText("$V{" + vColCod + "}");
            //Definisco colori in base al tipo di colonna
            if ("NR".equalsIgnoreCase(vCol.attributeValue("Ogg"))) {
                vCellContentsEl.addAttribute("backcolor", "#00FF00");
                vTextFieldEl.addAttribute("textAlignment", "Right");
                vTextFieldExpressionEl.addAttribute("class", "java.lang.Integer");
            } else if (!"".equalsIgnoreCase(vCol.attributeValue("Ogg"))) {
                vCellContentsEl.addAttribute("backcolor", "#00FFFF");
            } else {
                vCol.addAttribute("class", "java.lang.String");
            }
            //Aggiungo la cella
            vRet.add(vCellEl);
        }
        return vRet.asXML();
    }

    /**
     * Parses one element's XML by wrapping it in a complete one-band report (PRE_DETAIL + fragment
     * + POST_DETAIL) and returns the first child of the detail band; a parse failure is logged and
     * gives null.
     */
    public JRDesignElement fromXmlStringToJasperObject(String aXmlString) {
        JRXmlLoader vWriter = new JRXmlLoader(new JRXmlDigester());
        JasperDesign vDesign = null;
        try {
            String vTot = PRE_DETAIL + aXmlString + POST_DETAIL;
            vDesign = vWriter.loadXML(new ByteArrayInputStream(vTot.getBytes()));
        } catch (JRException ex) {
            LogManager.error(ex);
            UIReportGenerator.log(ex.toString(), false);
        }
        if (vDesign == null) {
            return null;
        }
        JRDesignBand vDetailBand = (JRDesignBand) vDesign.getDetail();
        if (vDetailBand == null) {
            return null;
        }
        return (JRDesignElement) vDesign.getDetail().getChildren().get(0);
    }

    /**
     * Returns a new crosstab element built from the no-data template.
     */
    private Element getCrosstab(String[][] aMatrix) {
        String vXmlModel = "<crosstab isRepeatColumnHeaders=\"false\">\r\n"
                + "   <whenNoDataCell>\r\n"
                + "       <cellContents>\r\n"
                + "           <staticText>\r\n"
                + "               <reportElement x=\"0\" y=\"0\" width=\"250\" height=\"25\"/>\r\n"
                + "               <text>No data</text>\r\n"
                + "           </staticText>\r\n"
                + "       </cellContents>\r\n"
                + "   </whenNoDataCell>\r\n\r\n"
                + "</crosstab>";
        return UIXmlUtilities.buildElementFromString(vXmlModel);
    }

    /**
     * Prepara il file di destinazione e scorre i nodi Loocup del dettaglio
     * del file di Jasper da precompilare.
     * @param aFileToPreCompile path del file di Jasper da precompilare
     * @param aPreCompiledFile  path del file precompilato
     */
    public void preCompileForJasperToFile(String aFileToPreCompile, String aPreCompiledFile) {
        // Creates the destination file when missing, returning if that fails, then parses the
        // source and collects the nodes matching /LO_* from its Detail element; a null path, a
        // missing or unreadable source, bad XML or a missing Detail element end the method early.
        if (aFileToPreCompile == null) {
            return;
        }
        File vOrig = FileUtility.getFile(aFileToPreCompile);
        if (FileUtility.fileExists(vOrig) && vOrig.canRead()) {
            File vDest = FileUtility.getFile(aPreCompiledFile);
            if (!FileUtility.fileExists(vDest)) {
                try {
                    FileUtility.forceMkFile(vDest);
                } catch (IOException ex) {
                    LogManager.error(ex);
                    UIReportGenerator.log(ex.toString(), false);
                    return;
                }
            }
            //watching all Loocup nodes 
            Document vDocument = UIXmlUtilities.buildDocumentFromXmlFile(vOrig);
            if (vDocument == null) {
                return;
            }
            Element vRoot = vDocument.getRootElement();
            Element vDetailEl = vRoot.element("Detail");
            if (vDetailEl == null) {
                return;
            }
            //Mk Iterator over all
            ArrayList vLoocupTagList = new ArrayList(vDetailEl.selectNodes("/LO_*"));
            Iterator iter = vLoocupTagList.iterator();
            while (iter.hasNext()) {
                Element element = (Element) iter.next();
            }
        }
    }

    /**
     * Crea il dettaglio multicolonna con le colonne da stampare impostate.
     * @param aAvailableWidth
     * @param aGroupExplode
     * @param aFontMaxSize
     * @param aColumnDisposition
     * @param aOnlyStatic
     */
    public JRDesignElement[] createMultiColumnDetail(int aAvailableWidth, String aGroupExplode, int aFontMaxSize, int aColumnDisposition, boolean aOnlyStatic) {
        // Multi-column detail for the setup's printed columns.
        return createMultiColumnDetail(aAvailableWidth, iColumnToPrintArr, aGroupExplode, aFontMaxSize, aColumnDisposition, aOnlyStatic);
    }

    /**
     * Multi-column detail with groups treated as exploded ("Si").
     */
    public JRDesignElement[] createMultiColumnDetail(int aAvailableWidth, String aColumnToPrintArr[], int aFontMaxSize, int aColumnDisposition, boolean aOnlyStatic) {
        return createMultiColumnDetail(aAvailableWidth, aColumnToPrintArr, "Si", aFontMaxSize, aColumnDisposition, aOnlyStatic);
    }
	 
	 
	/**
	 * Command-line entry: builds a driver from the XML file named by the first argument, or a
	 * default path, with a null report, then logs the crosstab markup and the detail elements for
	 * a 555 px width with font cap 10.
	 */
	public static void main(String[] vArgs)
	{
		String vDefault="C:\\Documents and Settings\\test.user\\Desktop\\matrice.xml";
		File vFile=null;
		if (vArgs.length>0)
		{
			vFile=FileUtility.getFile(vArgs[0]);
			
		}
		else
		{
			vFile=FileUtility.getFile(vDefault);
		}
		if (vFile!=null && FileUtility.fileExists(vFile))
		{
			TableDriver vDriver=new TableDriver(vFile, null);
			String vRet=vDriver.createJasperXmlFromLoocupXmlFile(vFile);
			 JRDesignElement[] vEl=vDriver.createJasperDetailArrFromLoocupData(555,10);
			if(vEl!=null)
			{
			UIReportGenerator.log(false,"vEl= "+vEl.toString() );
			}
			UIReportGenerator.log(false,"Ritornato dal driver:\r\n"+vRet );
			
		}
	}
	
	/**
	 * Lays the columns out as label/value pairs in vertical stacks instead of one row:
	 * aColumnDisposition pairs go down each stack, and the stacks share the available width
	 * evenly. Each pair is a bold "Title: " label followed by a value cell from getTableTextCell
	 * or, with aOnlyStatic, a static text with the column's first grid value. aColumnDisposition
	 * must be positive, since it divides the column index.
	 */
	public JRDesignElement[] createMultiColumnDetail(int aAvailableWidth,String[] aColumnToPrintArr,String aGroupExplode,int aFontMaxSize,int aColumnDisposition,boolean aOnlyStatic)
	{
		JRDesignElement[] vRowArr=null;
		ArrayList vRowList=new ArrayList();
		int[] vColSlice=null;
		UIGridColumn[] vColumns=null;
		if (aColumnToPrintArr!=null && aColumnToPrintArr.length>0)
		{
			vColumns=iGridXmlObject.getColumns(aColumnToPrintArr,true);
			// Widths here come from the grid's column widths, truncated to int.
			double[] vWidthArr=iGridXmlObject.getColumnsWidth(aColumnToPrintArr);
			vColSlice=new int[vWidthArr.length];
			for (int i=0;i<vWidthArr.length;i++)
			{
				double d=vWidthArr[i];
				vColSlice[i]=(int)d;
			}
		}
		else
		{
			// Without explicit columns the visible grid columns are used, with no CODE,H
			// filtering.
			iGridXmlObject.getVisibleColumnsName();
			vColumns=iGridXmlObject.getVisibleColumns();
		double[] vWidthArr=iGridXmlObject.getVisibleColumnsWidth();
		vColSlice=new int[vWidthArr.length];
		for (int i=0;i<vWidthArr.length;i++)
		{
			double d=vWidthArr[i];
			vColSlice[i]=(int)d;
		}
		}
		
//		override delle larghezze colonne da setup
	
		Hashtable vOverrideLunTable=iReport.getLunRepTable();  	
		for (int i=0;i<vColSlice.length;i++)
		{
			if (MainApplication.DEBUG)
				UIReportGenerator.log(false,"colonna "+vColumns[i].getCod()+" "+vColumns[i].getTxt()+" lun="+vColumns[i].getLun()+" Calcolato= "+vColSlice[i]);
			Integer vWidth=null;
			String vColCod=vColumns[i].getCod();
			String vOverrideLun=(String)vOverrideLunTable.get(vColCod);
			if (vOverrideLun!=null && !"".equalsIgnoreCase(vOverrideLun))
			{
				try
				{
					// The override value is used directly as pixels here.
					vWidth=new Integer(vOverrideLun);
				}
				catch (NumberFormatException e)
				{
					vWidth=(Integer)iMatrixColsSlice.get(vColCod) ;
				}
			}
			else
			{
				vWidth=(Integer)iMatrixColsSlice.get(vColCod) ;
			}
			if (vWidth!=null)
			{
				vColSlice[i]=vWidth.intValue();
				UIReportGenerator.log(false,"ColsWidth da setup="+vWidth.intValue());
			}
		}
//		FINE OVERRIDE
		int vFontSize=evaluateFontSize(vColumns,vColSlice,true);
		// The fitted font is capped at aFontMaxSize; this builder has no "DT" font override.
		if (vFontSize>aFontMaxSize)
		{
			LogManager.logSYSOUT("Font definito "+vFontSize+", override a max="+aFontMaxSize);
			vFontSize=aFontMaxSize;
		}
		int vYOffset=0;
		int vXOffset=0;
		// Stacks = columns divided by pairs per stack, rounded up: 7 columns with 3 per stack give
		// 3 stacks, and 600 px gives each 200 px, so columns 0-2 go at x 0, 3-5 at x 200 and 6 at
		// x 400.
		int vPart=(vColumns.length/aColumnDisposition)+ (vColumns.length%aColumnDisposition>0 ? 1 : 0);
		int vColAvailWidth=aAvailableWidth/vPart;
		Hashtable vCellHeightTable=iReport.getCellHeightDimTable();
		// Rows are the font size plus 4 high unless the report's "DT" height is set, which here
		// replaces it even when smaller.
		int vCellHeight=vFontSize+4;
		if (vCellHeightTable!=null)
		{
			Integer vCHInt=(Integer)vCellHeightTable.get("DT");
			if (vCHInt!=null)
			{
				vCellHeight=vCHInt.intValue();
			}
		}
		int vActualCol=0;				
		for (int i=0;i<vColSlice.length;i++)
		{
			int vWidth=vColSlice[i];
			// The stack index is i / aColumnDisposition, and a new stack restarts at y 0.
			int vColumn=i/aColumnDisposition;
			if(vActualCol!=vColumn)
			{
				vYOffset=0;
				vActualCol=vColumn;
			}
			if (vWidth>0)
			{
				vXOffset=vColumn * vColAvailWidth;
				String vColTxt=ReportUtility.getCleanedColumnTxt(vColumns[i]);
				// The label is one font pixel width per character plus one: "Amount" (6
				// characters) at 7 px is 49 px. The value cell gets the rest of the stack minus 5
				// px, or 0 when the label alone is too wide.
				int vHeaderWidth=ReportUtility.getFontDimToPix(vFontSize, iReport.getBaseFont())* (vColTxt.length()+1);
				JRDesignStaticText vHeaderText=new JRDesignStaticText();
				String vFontNa=vHeaderText.getFontName();
				
				vHeaderText.setX(vXOffset);
				vHeaderText.setY(vYOffset);
				vHeaderText.setWidth(vHeaderWidth);
				vHeaderText.setFontSize(vFontSize);
				vHeaderText.setHorizontalAlignment(JRTextElement.HORIZONTAL_ALIGN_LEFT);
				vHeaderText.setVerticalAlignment(JRTextElement.VERTICAL_ALIGN_TOP);
				vHeaderText.setLeftPadding(2);
				vHeaderText.setRightPadding(2);
				vHeaderText.setMode(JRDesignElement.MODE_OPAQUE);
				vHeaderText.setBold(true);
				vHeaderText.setText(vColTxt+": ");
				if (vHeaderText.getWidth()>0)
				{
					vRowList.add(vHeaderText);
				}
				
				
				int vTextFieldWidth=vColAvailWidth > (vHeaderWidth+5) ? vColAvailWidth - (vHeaderWidth+5):0;
				Integer[] vMaxColWidthInteger=iGridXmlObject.getColumnsMaxLength(new String[]{vColumns[i].getCod()});
				int vMaxColWidth=vMaxColWidthInteger[0].intValue();
				int vMaxLengthInPix= ReportUtility.getFontDimToPix(vFontSize, iReport.getBaseFont())* vMaxColWidth;
				// Estimated extra lines: the longest value's pixel length divided by the value
				// width, by integer division; 40 characters × 7 px = 280 px over a 100 px cell
				// gives 2, so the cell is (2+1) × font + 4 high. With no room for a value the
				// estimate is 1.
				int vRowHeight=vTextFieldWidth>0 ? vMaxLengthInPix/vTextFieldWidth : 1;
				
				if (!aOnlyStatic)
				{
				JRDesignElement vEvenCellTextCandidate=getTableTextCell(vColumns[i], vColumns[i].getCod(),vTextFieldWidth, vFontSize, vCellHeight,iReport.isCreateCellBorder());
				JRDesignElement vEvenCellText=vEvenCellTextCandidate;
				// The value starts right after the label; stretch with overflow is set whenever
				// the estimate is positive, and the next pair moves down by the cell height plus
				// 4.
				vEvenCellText.setX(vHeaderText.getWidth()+vXOffset);
				vEvenCellText.setY(vYOffset);
				
				if(vEvenCellText instanceof JRDesignTextField)
				{
					int vEvenCellFontSize=((JRDesignTextField)vEvenCellText).getFontSize();
					if(vRowHeight>0)
					{
						((JRDesignTextField)vEvenCellText).setStretchWithOverflow(true);
					}
					vEvenCellText.setHeight(((vRowHeight+1)*vEvenCellFontSize)+4);
					vHeaderText.setHeight(vEvenCellFontSize+4);
						
					vYOffset=vYOffset+vEvenCellText.getHeight()+4;
				}
				if (vEvenCellText.getWidth()>0)
				{
					vRowList.add(vEvenCellText);
				}
				}
				else
				{
					String vValue="";
					// The static variant shows only the first row's value, or an empty string when
					// the column has no values.
					String[] vValues=iGridXmlObject.getColumnValues(vColumns[i].getCod());
					if (vValues!=null && vValues.length>0)
					{
						vValue=vValues[0];
					} 
					JRDesignStaticText vFieldText=new JRDesignStaticText();
					String vFontN=vFieldText.getFontName();
					
					vFieldText.setX(vHeaderText.getWidth()+vXOffset);
					vFieldText.setY(vYOffset);
					vFieldText.setWidth(vTextFieldWidth);
					vFieldText.setFontSize(vFontSize);
					vFieldText.setHorizontalAlignment(JRTextElement.HORIZONTAL_ALIGN_LEFT);
					vFieldText.setVerticalAlignment(JRTextElement.VERTICAL_ALIGN_TOP);
					vFieldText.setLeftPadding(2);
					vFieldText.setRightPadding(2);
					vFieldText.setMode(JRDesignElement.MODE_OPAQUE);
					vFieldText.setBold(true);
					vFieldText.setText(vValue);
					
					
						vFieldText.setHeight(((vRowHeight+1)*vFontSize)+4);
						vHeaderText.setHeight(vFontSize+4);
							
						vYOffset=vYOffset+vFieldText.getHeight()+4;
					

					
					if (vFieldText.getWidth()>0)
					{
						vRowList.add(vFieldText);
					}
				}
				
			}
			
			
		}
		vRowArr=(JRDesignElement[])vRowList.toArray(new JRDesignElement[vRowList.size()]);
		return vRowArr;
		
	}
	
	
	/**
	 * Readable version of the filter: each row with an operator becomes "(" + description + ")"
	 * from conditionFilterStringComposer, joined with " e ", e.g. "((Amount = 5)) e ((Qty > 3))".
	 * A null array gives null and an empty one an empty string.
	 */
	public static String getFilterExpressionString(String[] aFilters,UIGridXmlObject aGrid)
	{
		String[] vFilters=aFilters;
		if (vFilters==null)
		{
			return null;
		}
		String vTotalFilterString="";
		for (int i=0;i<vFilters.length;i++)
		{
			String[] vFilterComp=getFilterComponents(vFilters[i], ";");
			String vFirstOper=vFilterComp.length>0 ? vFilterComp[0] : null;
			
			String vOperator=vFilterComp.length>1 ? vFilterComp[1] : null;
			boolean vIsDouble=false;
			if (aGrid!=null)
			{
			UIGridColumn vCol=aGrid.getColumnByCode(vFirstOper);
			if(vCol!=null)
			{
				String vTipo=vCol.getTipoTelbetix();
				vIsDouble=TelbetixUtility.isNumericObject(vTipo);
			}
			}
			if ( vOperator!=null)
			{
				String vCondText="";
				vCondText=conditionFilterStringComposer(vFilterComp, aGrid, true);
				vTotalFilterString=vTotalFilterString+"("+vCondText+") e ";
			
				
			}
			
		}
		// The trailing " e " left by the last row is cut off.
		if (vTotalFilterString!=null && vTotalFilterString.endsWith(" e "))
		{
			vTotalFilterString=vTotalFilterString.substring(0,vTotalFilterString.length()-" e ".length());
		}
	
			if (MainApplication.DEBUG)
			{
				UIReportGenerator.log(false,"Setto il filtro "+vTotalFilterString );
			}
			
		
		return vTotalFilterString;
	}
	
	
	/**
	 * Drops a code when the cleaned DftGroup list contains that code followed by ",H", i.e. a
	 * grouped but hidden column. Without DftGroup the input array is returned unchanged, null
	 * included.
	 */
	public String[] checkColumnVisibilityWithSetup(String[] aColumns)
	{
		String[] vRet=aColumns;
		ArrayList vRetList=new ArrayList();
		if (iDefaultGroup!=null)
		{
			ArrayList vGroupList=new ArrayList(Arrays.asList(ReportUtility.splitAndCleanColumnCode(iDefaultGroup, "\\|")));
			for (int i=0;vRet!=null && i<vRet.length;i++)
			{
				String vCod=vRet[i];
				if (!vGroupList.contains(vCod+",H"))
				{
					vRetList.add(vCod);
				}
			}
			vRet=(String[])vRetList.toArray(new String[vRetList.size()]);
		}
		return vRet;
	}
	
/**
 * Same filter for column objects, comparing each column's code, so both overloads keep the code
 * and column arrays aligned.
 */
public UIGridColumn[] checkColumnVisibilityWithSetup(UIGridColumn[] aColumns)
{
	UIGridColumn[] vRet=aColumns;
	if (iDefaultGroup!=null)
	{
		ArrayList vRetList=new ArrayList();
		ArrayList vGroupList=new ArrayList(Arrays.asList(ReportUtility.splitAndCleanColumnCode(iDefaultGroup, "\\|")));
		for (int i=0;vRet!=null && i<vRet.length;i++)
		{
			UIGridColumn vColumn=vRet[i];
			String vCod=vColumn.getCod();
			if (!vGroupList.contains(vCod+",H"))
			{
				vRetList.add(vColumn);
			}
		}
		vRet=(UIGridColumn[])vRetList.toArray(new UIGridColumn[vRetList.size()]);
	}
	return vRet;
}

/**
 * When the previous column is a G column, returns one copy of the cell per style in the design,
 * each printing when that column's GCond value, trimmed, equals the style name, and taking the
 * style's background and vertical alignment. The base cell becomes the default for an empty or
 * unmatched value; with styles RED and BLUE its test is new Boolean($V{P_GCond}!=null &&
 * ("".equals($V{P_GCond}.trim()) || !( "RED".equals(...) || "BLUE".equals(...)))). Otherwise the
 * base cell is returned alone.
 */
public JRDesignElement[] getStyledTextElementArray(JRDesignElement aBaseElement, UIGridColumn aColumn,UIGridColumn aPrevGroupCol,int aWidth,int aFontSize,int aCellHeight)
{
//Assegno stile al group expression 
	JRDesignElement[] vRet=new JRDesignElement[] {aBaseElement};
	HashMap vRetMap=new HashMap();
	Map vStyleMap=iReport.getReportDesign().getStylesMap();
	
	if (aBaseElement!=null && aColumn!=null && aPrevGroupCol!=null)
	{
		UIGridColumn vColumn=aColumn;
		UIGridColumn vPrevCol=aPrevGroupCol;
		String vPrevColCod=vPrevCol.getCod();
		if (vPrevColCod!=null && vPrevCol!=null && "G".equalsIgnoreCase(vPrevCol.getIO()))
		{//group column
			ArrayList vKeyList=new ArrayList(vStyleMap.keySet());
			Iterator vKeyIter=vKeyList.iterator();
			String vElsePrintExprString=" || !(";
			while (vKeyIter.hasNext())
			{
				String vName=(String)vKeyIter.next();
				
				vElsePrintExprString=vElsePrintExprString.concat(" \""+vName+"\".equals( $V{"+vPrevColCod+"_GCond}.trim()) ||");
				
				JRStyle vStyle=(JRStyle)vStyleMap.get(vName);
				JRDesignElement  vStyledElement=getTableTextCell(vColumn, vColumn.getCod(), aWidth, aFontSize, aCellHeight,iReport.isCreateCellBorder());
					// The variable name has no group prefix, so it relies on the GCond variables
					// created without a group.
					String vPrintExprString="new Boolean($V{"+vPrevColCod+"_GCond}!=null && \""+vName+"\".equals( $V{"+vPrevColCod+"_GCond}.trim()))";
					JRDesignExpression vPrintExpr=new JRDesignExpression();
					vPrintExpr.setValueClassName("java.lang.Boolean");
					vPrintExpr.setText(vPrintExprString);
					vStyledElement.setPrintWhenExpression(vPrintExpr);
					if (vStyledElement instanceof JRDesignTextField && vStyle!=null)
					{
						
						vStyledElement.setStyle(vStyle);
						Color vCol=vStyle.getBackcolor();
						if (vCol!=null)
						{
							vStyledElement.setBackcolor(vCol);
						}
						Byte vAlign=vStyle.getVerticalAlignment();
						if (vStyledElement instanceof JRDesignTextElement)
						{
							((JRDesignTextElement)vStyledElement).setVerticalAlignment(vAlign);
						}
					
						
						
					}
						vRetMap.put(vName,vStyledElement);
				
			}
			if(vElsePrintExprString.endsWith("||"))
			{
				vElsePrintExprString=vElsePrintExprString.substring(0, vElsePrintExprString.length()-2);
				
			}
			vElsePrintExprString=vElsePrintExprString.concat(")");
			//setto default all'elemento base
			String vPrintExprString="new Boolean($V{"+vPrevColCod+"_GCond}!=null && (\"\".equals( $V{"+vPrevColCod+"_GCond}.trim())"+vElsePrintExprString+"))";
			JRDesignExpression vPrintExpr=new JRDesignExpression();
			vPrintExpr.setValueClassName("java.lang.Boolean");
			vPrintExpr.setText(vPrintExprString);
			aBaseElement.setPrintWhenExpression(vPrintExpr);
			vRetMap.put("DEFAULT",aBaseElement);
			
			// The result comes from a HashMap, so its order is unspecified; the copies' conditions
			// do not overlap, so the order does not change which cell prints.
			ArrayList<JRDesignElement> vDesignElementList=new ArrayList<JRDesignElement>(vRetMap.values());
			vRet=vDesignElementList.toArray(new JRDesignElement[vDesignElementList.size()]);
		}// if fine condizione di aggiunta stylereference
	}
	return vRet;
	
}



/**
 * Set from the setup's AlignTotal attribute; true unless that attribute says otherwise.
 */
public boolean isAlignTotal()
{
	return iIsAlignTotal;
}

public void setAlignTotal(boolean aIsAlignTotal)
{
	iIsAlignTotal=aIsAlignTotal;
}

public static String getConditionalExpressionString(String aConditionExpression)
{
	// restituisce sempre un'espressione vera
	return "Boolean.TRUE";
}

/**
 * Wraps getConditionalExpressionString in a Boolean expression used as the condition of
 * conditional styles.
 */
public static JRExpression getConditionalExpression(String aConditionExpression)
{
	JRDesignExpression vRetExpr=new JRDesignExpression();
	vRetExpr.setValueClassName("java.lang.Boolean");
	vRetExpr.setText(getConditionalExpressionString(aConditionExpression));
	return vRetExpr;
}

	/**
	 * Gestisce la creazione di colonne con sfondo condizionato ai valori. 
	 */
	public JRDesignElement[] createConditionalJasperDetailArrFromLoocupData(int aAvailableWidth, String[] aColumnToPrintArr, String aGroupExplode, int aFontSize)
	{

		// Reads the grid's Styles attribute, "|"-separated entries shaped like "COL
		// {if;...;default}": the column code is the text up to the character before "{", and each
		// entry adds one conditional style to a style named after the column, entries for the same
		// column sharing it. The setup and its Styles attribute must be present, and each entry
		// needs "{", ";" and "}", or substring and split fail.
		Element vSetup = iGridXmlObject.getMatSetup();
		String vStyleString = vSetup.attributeValue("Styles");
		String[] vCondArr = vStyleString.split("\\|");
		Hashtable vStyleTable = new Hashtable();
		for (int vI = 0; vI < vCondArr.length; vI++)
		{
			String vCondString = vCondArr[vI];
			String vCol = vCondString.substring(0, vCondString.indexOf("{") - 1);

			JRDesignStyle vStyle = vStyleTable.containsKey(vCol) ? (JRDesignStyle) vStyleTable.get(vCol) : new JRDesignStyle();
			vStyle.setName(vCol);
			// {$IF(VALUE<10000) RGB(255,255,255),; RGB(0,0,255),$IF(VALUE>10000) RGB(255,255,255)}
			String vExpr = vCondString.substring(vCondString.indexOf("{") + 1, vCondString.lastIndexOf("}"));
			String vIf = vExpr.substring(0, vExpr.indexOf(";"));
			String vWhen = vExpr.substring(vExpr.indexOf(";"), vExpr.lastIndexOf(";"));
			String vDefault = vExpr.substring(vExpr.lastIndexOf(";"));

			JRDesignConditionalStyle vCondStyle = new JRDesignConditionalStyle();
			vCondStyle.setConditionExpression(getConditionalExpression(vIf));
			vStyle.addConditionalStyle(vCondStyle);
			vStyleTable.put(vCol, vStyle);
		}

		JRDesignElement[] vRowArr = null;
		ArrayList vRowList = new ArrayList();
		int[] vColSlice = null;
		UIGridColumn[] vColumns = null;
		// Column selection, font size and width overrides follow
		// createJasperDetailArrFromLoocupData, and the cells follow its odd/even, styled, negative
		// and threshold scheme; the threshold test here compares against Double.POSITIVE_INFINITY.
		if (aColumnToPrintArr != null && aColumnToPrintArr.length > 0)
		{
			vColumns = checkColumnVisibilityWithSetup(iGridXmlObject.getColumns(aColumnToPrintArr, true));
			vColSlice = new int[vColumns.length];
			vColSlice = ReportUtility.getColumnSlice(vColSlice, aAvailableWidth, aColumnToPrintArr, iReport, iGridXmlObject);
		}
		else
		{
			// tutte le colonne visibili in griglia
			String[] vColsCode = iGridXmlObject.getVisibleColumnsName();
			vColsCode = checkColumnVisibilityWithSetup(vColsCode);
			vColumns = iGridXmlObject.getVisibleColumns();
			vColumns = checkColumnVisibilityWithSetup(vColumns);
			vColSlice = new int[vColumns.length];
			vColSlice = ReportUtility.getColumnSlice(vColSlice, aAvailableWidth, vColsCode, iReport, iGridXmlObject);
		}
		/* Font size reale */
		int vFontSize = evaluateFontSize(vColumns, vColSlice, true);
		Integer vDim = iReport.getFontDimTable() != null ? (Integer) iReport.getFontDimTable().get("DT") : null;
		if (vDim != null) vFontSize = vDim.intValue();
		else
		{
			if (vFontSize > aFontSize)
			{
				LogManager.logSYSOUT("Font definito " + vFontSize + ", override a max=" + aFontSize);
				vFontSize = aFontSize;
			}
		}
		int vFontPix = ReportUtility.getFontDimToPix(vFontSize, iReport.getBaseFont());

		/* Controllo colonne a lunghezza fissa */
		Hashtable vOverrideLunTable = iReport.getLunRepTable();
		for (int i = 0; i < vColSlice.length; i++)
		{
			if (MainApplication.DEBUG) UIReportGenerator.log(false, "colonna " + vColumns[i].getCod() + " " + vColumns[i].getTxt() + " lun=" + vColumns[i].getLun() + " Calcolato= " + vColSlice[i]);

			// la larghezza da ReportPar ha più priorità
			Integer vWidth = null;
			String vColCod = vColumns[i].getCod();
			String vOverrideLun = (String) vOverrideLunTable.get(vColCod); // lun
			if (vOverrideLun != null && !"".equalsIgnoreCase(vOverrideLun))
			{
				try
				{
					vWidth = new Integer(vOverrideLun);
					/**
					 * La lunghezza delle colonne è espressa come n° di caratteri,
					 * si trasforma in pixel con vFontPix ottenuto da getFontDimToPix.
					 */
					int vNewWidth = vWidth.intValue() * vFontPix;
					vWidth = new Integer(vNewWidth);
				}
				catch (NumberFormatException e)
				{
					vWidth = (Integer) iMatrixColsSlice.get(vColCod);
				}
			}
			else
			{ // ricavo la larghezza in pixel per il rendering del rep
				vWidth = (Integer) iMatrixColsSlice.get(vColCod);
			}

			if (vWidth != null)
			{
				vColSlice[i] = vWidth.intValue();
				UIReportGenerator.log(false, "ColsWidth da setup=" + vWidth.intValue());
			}

			// larghezza minima della colonna, non applicata con larghezza colonne FitPage
			if (MIN_COLUMN_SLICE > 0 && vColSlice[i] < MIN_COLUMN_SLICE * vFontPix && !AbstractReport.COL_WID_TYPE_FITPAGE.equalsIgnoreCase(iReport.getColsWidthType()))
			{
				vColSlice[i] = MIN_COLUMN_SLICE * vFontPix;
			}

		}

		/* Si ricava l'altezza cella */
		Hashtable vCellHeightTable = iReport.getCellHeightDimTable();
		// The default height here is the font size plus 4, raised to the "DT" height when that is
		// larger.
		int vCellHeight = vFontSize + 4; // default
		if (vCellHeightTable != null)
		{
			Integer vCHInt = (Integer) vCellHeightTable.get("DT");
			if (vCHInt !=null && vCellHeight < vCHInt.intValue())
				vCellHeight=vCHInt;
		}

		int vXOffset = 0;
		for (int i = 0; i < vColSlice.length; i++)
		{
			int vWidth = 0;
			String vColCod = vColumns[i].getCod();
			
			String vPositiveCondition = "$F{" + vColumns[i].getCod() + "}==null || $F{" + vColumns[i].getCod() + "}.doubleValue()>=0";
			String vNegativeCondition = "$F{" + vColumns[i].getCod() + "}!=null && $F{" + vColumns[i].getCod() + "}.doubleValue()<0";
			String vInfinityCondition = "$F{" + vColumns[i].getCod() + "}!=null && $F{" + vColumns[i].getCod() + "}.doubleValue()>= new Double(Double.POSITIVE_INFINITY).doubleValue()";
			// When the group is not exploded, columns that fit get width 0 and are skipped, and
			// the first one that overflows ends the loop.
			if (vXOffset + vColSlice[i] <= aAvailableWidth)
			{
				if (UIXmlUtilities.isPositiveAttribute(aGroupExplode))
				{ // explode single columns
					vWidth = vColSlice[i];
				}
			}
			else
			{
				if (UIXmlUtilities.isPositiveAttribute(aGroupExplode)) vWidth = aAvailableWidth - vXOffset - 1; // ultimo lasco
				else break;
			}
			if (vWidth > 0)
			{

				/* 2 elementi necessari in caso di righe alternate pari/dispari */
				if (iReport.isNoColor() && iReport.isAlternateRowColor())
				{
					// Odd-row variant, built as in createJasperDetailArrFromLoocupData.
					JRDesignElement vCellTextArr = getTableTextCell(vColumns[i],vColumns[i].getCod(), vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder());
					JRDesignElement vOddCellText = vCellTextArr;
					vOddCellText.setX(vXOffset);
					vOddCellText.setY(0);
					if (vOddCellText instanceof JRDesignTextElement)
					{
						int vOddCellFontSize = ((JRDesignTextElement) vOddCellText).getFontSize();
						if (vCellHeight<vOddCellFontSize + 4) vOddCellText.setHeight(vOddCellFontSize + 4);
						else vOddCellText.setHeight(vCellHeight);
							
					}
					if (iReport.isAlternateRowColor())
					{
						JRDesignExpression vOddExpr = new JRDesignExpression();
						vOddExpr.setValueClassName("java.lang.Boolean");
						if (TelbetixUtility.isNumericObject(vColumns[i].getOgg()))
						vOddExpr.setText("new Boolean(" + ODD_EXPRESSION_STRING + " && !("+vInfinityCondition+"))");
						else vOddExpr.setText(ODD_EXPRESSION);
						vOddCellText.setPrintWhenExpression(vOddExpr);
						vOddCellText.setBackcolor(ReportUtility.COLOR_ODD_ROW);
					}
					else if (TelbetixUtility.isNumericObject(vColumns[i].getOgg()))
					{		
						JRDesignExpression vNotInfExpr = new JRDesignExpression();
						vNotInfExpr.setValueClassName("java.lang.Boolean");
						vNotInfExpr.setText("new Boolean(!("+vInfinityCondition+"))");
						vOddCellText.setPrintWhenExpression(vNotInfExpr);
						vOddCellText.setBackcolor(ReportUtility.COLOR_ODD_ROW);
					}
					
					if (vOddCellText instanceof JRDesignTextElement)
					{
						int vOddCellFontSize = ((JRDesignTextElement) vOddCellText).getFontSize();
						if (vCellHeight<vOddCellFontSize + 4) vOddCellText.setHeight(vOddCellFontSize + 4);
						else vOddCellText.setHeight(vCellHeight);
						
					}

					vRowList.add(vOddCellText);

				}
					// cella piena
					JRDesignElement vEvenCellTextCandidate = getTableTextCell(vColumns[i], vColCod, vWidth,
					vFontSize, vCellHeight, iReport.isCreateCellBorder());
					if (TelbetixUtility.isNumericObject(vColumns[i].getOgg()))
					{
					}
				
					JRDesignElement[] vEvenCellTextArr = { vEvenCellTextCandidate };
					UIGridColumn vPrevCol = null;
					vPrevCol = iGridXmlObject.getPreviousColumn(vColumns[i].getCod());
					// A column with a parsed conditional style takes it directly and is not split
					// by previous-column styles.
					if (vStyleTable.containsKey(vColumns[i].getCod()))
					{
					vEvenCellTextCandidate.setStyle((JRDesignStyle) vStyleTable.get(vColumns[i].getCod()));
					}
					else if (!iReport.isAlternateRowColor() && vPrevCol!=null)
					{
						vEvenCellTextArr = getStyledTextElementArray(vEvenCellTextCandidate, vColumns[i], vPrevCol, vWidth, vFontSize, vCellHeight);
					}
					for (int j = 0; j < vEvenCellTextArr.length; j++)
					{
						JRDesignElement vEvenCellText = vEvenCellTextArr[j];
						JRStyle vStyle = vEvenCellText.getStyle();
						boolean vJumpBgOverride = false;
						if (vStyle != null && vStyle.getBackcolor() != null && vPrevCol != null && "G".equalsIgnoreCase(vPrevCol.getIO())) vJumpBgOverride = true;
	
						boolean vJumpVerticalAlignOverride = false;
						if (vStyle != null)
						{
							Byte vAlign = vStyle.getVerticalAlignment();
							if (vStyle != null && vAlign != null && vPrevCol != null && "G".equalsIgnoreCase(vPrevCol.getIO())) vJumpVerticalAlignOverride = true;
						}
	
						vEvenCellText.setX(vXOffset);
						vEvenCellText.setY(0);
						if (vEvenCellText instanceof JRDesignTextElement)
						{
							int vEvenCellFontSize = ((JRDesignTextElement) vEvenCellText).getFontSize();
							if (vCellHeight<vEvenCellFontSize + 4) vEvenCellText.setHeight(vEvenCellFontSize + 4);
							else vEvenCellText.setHeight(vCellHeight);
								
						}
						if (iReport.isNoColor() && iReport.isAlternateRowColor())
						{
							JRDesignExpression vEvenExpr = new JRDesignExpression();
							vEvenExpr.setValueClassName("java.lang.Boolean");
							if (TelbetixUtility.isNumericObject(vColumns[i].getOgg()))
							{
								
								JRExpression vActualExpression=vEvenCellText.getPrintWhenExpression();
								String vActualExpressionString=EVEN_EXPRESSION_STRING;
								if (vActualExpression!=null)
									{
										vActualExpressionString=vActualExpression.getText();
										if (vActualExpressionString==null) vActualExpressionString = EVEN_EXPRESSION_STRING;
									}
								vEvenExpr.setText("new Boolean(" + vActualExpressionString + " && !("+vInfinityCondition+"))");
							}
							else vEvenExpr.setText(EVEN_EXPRESSION);
							vEvenCellText.setPrintWhenExpression(vEvenExpr);
							vEvenCellText.setBackcolor(ReportUtility.COLOR_EVEN_ROW);
						}
						else if (iReport.isNoColor() && vPrevCol!=null && (vPrevCol == null || !"G".equalsIgnoreCase(vPrevCol.getIO()))&& TelbetixUtility.isNumericObject(vColumns[i].getOgg()))
						{
							JRDesignExpression vEvenExpr = new JRDesignExpression();
							vEvenExpr.setValueClassName("java.lang.Boolean");
							vEvenExpr.setText("new Boolean(!("+vInfinityCondition+"))");
							vEvenCellText.setPrintWhenExpression(vEvenExpr);
							
						}
						if (TelbetixUtility.isNumericObject(vColumns[i].getOgg()) && !vJumpBgOverride && vPrevCol != null && !"G".equalsIgnoreCase(vPrevCol.getIO()))
						{
							String vInfiniteNumberExprString = "new Boolean("+vInfinityCondition+")";
							JRDesignExpression vInfiniteNumberExpr = new JRDesignExpression();
							vInfiniteNumberExpr.setValueClassName("java.lang.Boolean");
							vInfiniteNumberExpr.setText(vInfiniteNumberExprString);
							JRDesignElement vInfiniteValueCellText = getTableTextCell(vColumns[i], vColCod, vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder());
							if (!iReport.isNoColor()) vInfiniteValueCellText.setBackcolor(ReportUtility.COLOR_OBJ_NR_INFINITE);
							else if (iReport.isAlternateRowColor())
							{
								String vInfiniteOddNumberExprString = "new Boolean(("+vInfinityCondition+") && (" + ODD_EXPRESSION_STRING + "))";
								vInfiniteNumberExpr.setText(vInfiniteOddNumberExprString);
								vInfiniteValueCellText.setBackcolor(ReportUtility.COLOR_ODD_ROW);
								JRDesignElement vInfiniteEvenValueCellText = getTableTextCell(vColumns[i], vColumns[i].getCod(), vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder());
								String vInfiniteEvenNumberExprString = "new Boolean(("+vInfinityCondition+") && (" + EVEN_EXPRESSION_STRING + "))";
								JRDesignExpression vInfiniteEvenNumberExpr = new JRDesignExpression();
								vInfiniteEvenNumberExpr.setValueClassName("java.lang.Boolean");
								vInfiniteEvenNumberExpr.setText(vInfiniteEvenNumberExprString);
								vInfiniteEvenValueCellText.setPrintWhenExpression(vInfiniteEvenNumberExpr);
								((JRDesignTextField)vInfiniteEvenValueCellText).setPattern(ReportUtility.INFINITY_PATTERN);
								int vEvenCellFontSize = ((JRDesignTextElement) vInfiniteEvenValueCellText).getFontSize();
								if (vCellHeight<vEvenCellFontSize + 4) vInfiniteValueCellText.setHeight(vEvenCellFontSize + 4);
								else vInfiniteValueCellText.setHeight(vCellHeight);
								vInfiniteEvenValueCellText.setX(vXOffset);
								vInfiniteEvenValueCellText.setY(0);
								vInfiniteEvenValueCellText.setBackcolor(ReportUtility.COLOR_EVEN_ROW);
								vRowList.add(vInfiniteEvenValueCellText);
									
							}
							vInfiniteValueCellText.setPrintWhenExpression(vInfiniteNumberExpr);
							vInfiniteValueCellText.setX(vXOffset);
							vInfiniteValueCellText.setY(0);				
							if (vInfiniteValueCellText instanceof JRDesignTextElement)
							{
								((JRDesignTextField) vInfiniteValueCellText).setPattern(ReportUtility.INFINITY_PATTERN);
								int vEvenCellFontSize = ((JRDesignTextElement) vInfiniteValueCellText).getFontSize();
								if (vCellHeight<vEvenCellFontSize + 4) vInfiniteValueCellText.setHeight(vEvenCellFontSize + 4);
								else vInfiniteValueCellText.setHeight(vCellHeight);
							}
							vRowList.add(vInfiniteValueCellText);
						}
					
						if (TelbetixUtility.isNumericObject(vColumns[i].getOgg()) && !vJumpBgOverride && !iReport.isNoColor())
						{
							JRExpression vTestExpr = vEvenCellText.getPrintWhenExpression();
							JRStyle vCellStyle = vEvenCellText.getStyle();
							if (vTestExpr == null)
							{
								vEvenCellText.setBackcolor(ReportUtility.COLOR_OBJ_NR);
								String vPositiveNumberExprString = "new Boolean(!("+vInfinityCondition+") && (" + vPositiveCondition + "))";
								JRDesignExpression vPositiveNumberExpr = new JRDesignExpression();
								vPositiveNumberExpr.setValueClassName("java.lang.Boolean");
								vPositiveNumberExpr.setText(vPositiveNumberExprString);
								vEvenCellText.setPrintWhenExpression(vPositiveNumberExpr);
							}
							else
							{
								String vExistentcondition = null;
								if (vTestExpr != null) vExistentcondition = vTestExpr.getText();
								String vPositiveNumberExprString =
								"new Boolean((" + vPositiveCondition + ") &&" +
								"(" + (vExistentcondition != null ? "(" + vExistentcondition + ").booleanValue()" : "Boolean.TRUE.booleanValue()") + "))";
								JRDesignExpression vPositiveNumberExpr = new JRDesignExpression();
								vPositiveNumberExpr.setValueClassName("java.lang.Boolean");
								vPositiveNumberExpr.setText(vPositiveNumberExprString);
								vEvenCellText.setPrintWhenExpression(vPositiveNumberExpr);
							}
							String vExistentcondition = null;
							if (vTestExpr != null) vExistentcondition = vTestExpr.getText();
							String vNegativeNumberExprString =
							"new Boolean((" + vNegativeCondition + ") &&" +
							"(" + (vExistentcondition != null ? "(" + vExistentcondition + ").booleanValue()" : "Boolean.TRUE.booleanValue()") + "))";
							JRDesignExpression vNegativeNumberExpr = new JRDesignExpression();
							vNegativeNumberExpr.setValueClassName("java.lang.Boolean");
							vNegativeNumberExpr.setText(vNegativeNumberExprString);
							JRDesignElement vNegativeValueCellText = getTableTextCell(vColumns[i], vColCod, vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder());
							if (vCellStyle != null) vNegativeValueCellText.setStyle(vCellStyle);
							if (!iReport.isNoColor()) vNegativeValueCellText.setBackcolor(ReportUtility.COLOR_OBJ_NR_NEGATIVE);
							vNegativeValueCellText.setPrintWhenExpression(vNegativeNumberExpr);
							vNegativeValueCellText.setX(vXOffset);
							vNegativeValueCellText.setY(0);
							if (vNegativeValueCellText instanceof JRDesignTextElement)
							{
								int vEvenCellFontSize = ((JRDesignTextElement) vNegativeValueCellText).getFontSize();
								if (vCellHeight<vEvenCellFontSize + 4) vNegativeValueCellText.setHeight(vEvenCellFontSize + 4);
								else vNegativeValueCellText.setHeight(vCellHeight);
							}
							vRowList.add(vNegativeValueCellText);
						}
						vRowList.add(vEvenCellText);
					}
				vXOffset += vColSlice[i];
			}
		}

		vRowArr = (JRDesignElement[]) vRowList.toArray(new JRDesignElement[vRowList.size()]);
		return vRowArr;
	}

	/**
	 * Raw GroupState value from the setup, stored by the constructor through setGroupState.
	 */
	public String getGroupState()
	{
		return iGroupState;
	}
	
	public void setGroupState(String aGroupState)
	{
		this.iGroupState=aGroupState;
	}
}//Fine della classe TableDriver
