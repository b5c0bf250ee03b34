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

public class TableDriver
{
    public static final String EMPTY_CROSSTAB_CELL = "<crosstabCell width=\"20\" height=\"10\">\r\n   <cellContents backcolor=\"#FFFFFF\" mode=\"Opaque\">\r\n       <box bottomBorder=\"1Point\" rightBorder=\"1Point\"/>\r\n       <textField>\r\n           <reportElement x=\"0\" y=\"0\" width=\"20\" height=\"10\"/>\r\n           <textElement textAlignment=\"Center\" verticalAlignment=\"Middle\"/>\r\n           <textFieldExpression class=\"java.lang.String\">$V{QuantityMesure}</textFieldExpression>\r\n       </textField>\r\n   </cellContents>\r\n</crosstabCell>";
    public static final String EMPTY_CROSSTAB = "<crosstab isRepeatColumnHeaders=\"false\">\r\n   <whenNoDataCell>\r\n       <cellContents>\r\n           <staticText>\r\n               <reportElement x=\"0\" y=\"0\" width=\"250\" height=\"25\"/>\r\n               <text>No data</text>\r\n           </staticText>\r\n       </cellContents>\r\n   </whenNoDataCell>\r\n\r\n</crosstab>";
    private static String PRE_DETAIL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<!-- Created with iReport - A designer for JasperReports -->\r\n<!DOCTYPE jasperReport PUBLIC \"//JasperReports//DTD Report Design//EN\" \"http://jasperreports.sourceforge.net/dtds/jasperreport.dtd\">\r\n<jasperReport name=\"vuoto1\" columnCount=\"1\" printOrder=\"Vertical\" orientation=\"Portrait\" pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"535\" columnSpacing=\"0\" leftMargin=\"30\" rightMargin=\"30\" topMargin=\"20\" bottomMargin=\"20\" whenNoDataType=\"NoPages\" isTitleNewPage=\"false\" isSummaryNewPage=\"false\">\r\n   <property name=\"ireport.scriptlethandling\" value=\"2\"/>\r\n   <property name=\"ireport.encoding\" value=\"UTF-8\"/>\r\n   <import value=\"java.util.*\"/>\r\n   <import value=\"net.sf.jasperreports.engine.*\"/>\r\n   <import value=\"net.sf.jasperreports.engine.data.*\"/>\r\n   <background>\r\n       <band height=\"0\" isSplitAllowed=\"true\"/>\r\n   </background>\r\n   <title>\r\n       <band height=\"50\" isSplitAllowed=\"true\"/>\r\n   </title>\r\n   <pageHeader>\r\n       <band height=\"50\" isSplitAllowed=\"true\"/>\r\n   </pageHeader>\r\n   <columnHeader>\r\n       <band height=\"30\" isSplitAllowed=\"true\"/>\r\n   </columnHeader>\r\n   <detail>\r\n<band height=\"100\" isSplitAllowed=\"true\">\r\n";
    private static String POST_DETAIL = "</band></detail>\r\n   <columnFooter>\r\n       <band height=\"30\" isSplitAllowed=\"true\"/>\r\n   </columnFooter>\r\n   <pageFooter>\r\n       <band height=\"50\" isSplitAllowed=\"true\"/>\r\n   </pageFooter>\r\n   <lastPageFooter>\r\n       <band height=\"50\" isSplitAllowed=\"true\"/>\r\n   </lastPageFooter>\r\n   <summary>\r\n       <band height=\"50\" isSplitAllowed=\"true\"/>\r\n   </summary>\r\n</jasperReport>\r\n";
    static String ODD_EXPRESSION_STRING = "($V{COLUMN_COUNT}.intValue() % 2 == 0)";
    static String EVEN_EXPRESSION_STRING = "($V{COLUMN_COUNT}.intValue() % 2 == 1)";
    static String ODD_EXPRESSION = "new Boolean(" + TableDriver.ODD_EXPRESSION_STRING + ")";
    static String EVEN_EXPRESSION = "new Boolean(" + TableDriver.EVEN_EXPRESSION_STRING + ")";
    public static String INFINITY_NUMBER = "922337203670000D";
    private UIGridColumn[] iColsAddedFromSetup = null;
    public static int MIN_COLUMN_SLICE = -1;
    UIGridXmlObject iGridXmlObject = null;
    Element iSetupElement = null;
    String[] iColumnToPrintArr = null;
    String[] iSortBy = null;
    String[] iGroupBy = null;
    String[] iFilterCond = null;
    String[] iTotCols = null;
    boolean iShowTotal = false;
    private String iDefaultSort = null;
    private String iDefaultGroup = null;
    AbstractReport iReport = null;
    boolean iShowHeader = true;
    //Larghezza in pixel delle colonne indicizzata per codice colonna
    Hashtable iMatrixColsSlice = new Hashtable();
    public static final String ASCENDING_ORDER_STRING = "\u2191";
    public static final String DESCENDING_ORDER_STRING = "\u2193";
    int iGroupingIndentation = 10;
    private boolean iShowGroupTitles = true;
    private boolean iIsAlignTotal = true;
    public static final int MINIMUM_FONT = 10;
    public static final int DEFAULT_FONT = 12;


    public TableDriver ( UIGridXmlObject aGridXmlObject, AbstractReport aReport )
    {
        this ( aGridXmlObject, null, aReport );
    }


    /**
     * Reads the data document and its setup element into print settings: column widths, visible
     * columns, groups, sort, filters, totals, alternate row colours and extra formula columns. An
     * explicit setup element takes priority over the one in the document.
     */
    public TableDriver ( UIGridXmlObject aGridXmlObject, Element aSetupElement, AbstractReport aReport )
    {
        //Valorizzo l'oggetto report di appoggio
        iReport = aReport;
        //Valorizzo il rientro dei dettagli del gruppo se è stato modificato sull'oggetto grezzo dal chiamante
        if ( iReport != null )
        {
            iGroupingIndentation = iReport.getGroupingIndent () ;
        } //if ( iReport != null )
        //Memorizzo il riferimento all'xml dell table driver
        iGridXmlObject = aGridXmlObject;
        //Costruisco il file xml del table driver prendendolo dalla griglia che sta costruendo il report, in questo modo
        //se il sorgente del table driver non è presente si riesce comunque ad estrarre
        Document vXmlDoc = iGridXmlObject.getXmlDocument ();
        // vXmlDoc is dereferenced here before the null check below, so in debug mode a null
        // document throws before that check is reached.
        if ( MainApplication.DEBUG ) UIReportGenerator.log ( false, "Xml dati=" + vXmlDoc.asXML () );
        if ( vXmlDoc != null )
        {
            // The timestamp in the file name keeps copies from clashing when several reports are
            // built under the same generation key; the file is removed when the JVM exits.
            File vTableDriverDataFile = FileUtility.getFile ( UIReportGenerator.REP_TMP_FOLDER, "iTableDriverXMLDocument_" + UIReportGenerator.getGenerationKey () + "-" + System.currentTimeMillis () + ".xml" ) ;
            vTableDriverDataFile.deleteOnExit () ;
            UIXmlUtilities.buildXmlFileFromDocument ( vXmlDoc, vTableDriverDataFile );
            UIReportGenerator.log ( false, "TableDriver costruito con Xml del file " ) ;

            //Se devo controllare la larghezza delle colonne
            Element vSetupEl = ReportUtility.getSetupElement ( vXmlDoc );
            if ( vSetupEl != null )
            {
                iShowHeader = vSetupEl . attributeValue( "ShowHeader" , "" ).compareToIgnoreCase( "No" ) != 0;
                // iReport is used without a null check here, so the column widths block assumes a
                // report was passed whenever the data document has a setup element.
                if ( iReport.useColsWidth () )
                {
                    String vColsWidthInPixel = vSetupEl . attributeValue ( "ColsWidth", "" );
                    //Se contiene qualcosa
                    if ( StringUtility.isNotEmpty ( vColsWidthInPixel ) )
                    {
                        String[] vWidth = ReportUtility . splitAndCleanColumnCode ( vColsWidthInPixel, "\\|", true, aGridXmlObject );
                        for( int i=0; i < vWidth.length; i++ )
                        {
                            // Each entry is expected as "code=width", e.g. "A01=80"; entries with
                            // no "=" or more than one are skipped silently.
                            String[] vCol_Width = vWidth[i] . split( "=" );
                            if ( vCol_Width.length == 2 )
                            {
                                // The width after "=" must be an integer; a value such as "80px"
                                // makes the Integer constructor throw NumberFormatException and
                                // stops construction.
                                Integer vColWidthInPixel = new Integer( vCol_Width[1] );
                                iMatrixColsSlice.put( ReportUtility.cleanColumnCode( vCol_Width[0] ), vColWidthInPixel );
                            }//if ( vCol_Width.length == 2 )
                        }//for( int i=0; i < vWidth.length; i++ )
                    }//if ( StringUtility.isNotEmpty ( vColsWidthInPixel ) )
                }//if ( iReport.useColsWidth () )
            }//if ( vSetupEl != null )
        }//if ( vXmlDoc != null )

        if ( aSetupElement != null )
        {
            iSetupElement = aSetupElement;
        }//if ( aSetupElement != null )
        else
            if ( vXmlDoc != null )
            iSetupElement = ReportUtility.getSetupElement ( vXmlDoc );
        if ( iSetupElement != null )
        {
            //---------------------------------
            //Texting altRowCol
            //---------------------------------
            String vAltRowColValue = iSetupElement != null ? iSetupElement.attributeValue( "AltRowCol" ) : null ;
            //se ho valorizzato l'attributo in maniera fixata
            if ( vAltRowColValue != null && vAltRowColValue.indexOf( "|" ) > -1 )
            {
                String[] vSplittedRowColorValue = vAltRowColValue . split( "\\|" ) ;
                //L'altRowColor contiene due colori separati dal simbolo "|"
                if ( vSplittedRowColorValue.length == 2 )
                {
                    // These are static fields on ReportUtility, so the colours chosen here stay in
                    // place for every report built later in the same JVM, not only this one.
                    ReportUtility.COLOR_EVEN_ROW = TelbetixFormatUtility.colorCodeToColorObj( vSplittedRowColorValue[0] ) ;
                    ReportUtility.COLOR_ODD_ROW = TelbetixFormatUtility.colorCodeToColorObj( vSplittedRowColorValue[1] ) ;
                    //Desidero le righe "pari" colorate con colore personalizzato
                    iReport.setAlternateColor( true ) ;
                }
            }//if ( vAltRowColValue != null && vAltRowColValue.indexOf( "|" ) > -1 )
            //Dal momento che l'attributo ha la solita gestione booleana prima faccio un check sul valore slittato
            else
            {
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
            // The setup's Expanded value is applied only when the report is still set to "Auto"; a
            // missing value means expanded, and a value that is neither Yes nor No leaves the
            // report at "Auto".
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
                iColsAddedFromSetup = new UIGridColumn[ vColDefArr.length ];
                ArrayList vFormulaList = new ArrayList();
                for ( int i = 0; i < vColDefArr.length; i ++ )
                {
                    String vColDefString = ReportUtility.eliminaParentesiAnnidate( vColDefArr[i] );
                    // A formula definition is positional,
                    // "code;text;formula;length;decimals;object"; missing trailing parts become
                    // null, and length and decimals are joined as "length;decimals", so a missing
                    // one gives the text "null".
                    String[] vAttrArr = vColDefString.split ( ";" );
                    String vCod = vAttrArr.length > 0 ? vAttrArr[0] : null;
                    String vTxt = vAttrArr.length > 1 ? vAttrArr[1] : null;
                    String vFormula = vAttrArr.length > 2 ? vAttrArr[2] : null;
                    String vLun = vAttrArr.length > 3 ? vAttrArr[3] : null;
                    String vDec = vAttrArr.length > 4 ? vAttrArr[4] : null;
                    String vOgg = vAttrArr.length > 5 ? vAttrArr[5] : null;
                    //Controllo che nella formula NON compaia la funzione ATT(
                    if ( vCod != null && ! "" . equalsIgnoreCase ( vCod ) && vFormula.indexOf( "ATT(" ) < 0 )
                    {
                        UIGridColumn vColToAdd = new UIGridColumn( ReportUtility.cleanColumnCode ( vCod ), vTxt, "" , vLun + ";" + vDec, "O", vOgg, "", "" );
                        // The "*{*" and "*}*" markers become round brackets only when both appear
                        // in the formula.
                        if( vFormula != null && vFormula.indexOf( "*{*" ) > -1 && vFormula.indexOf( "*}*" ) > -1 )
                        {
                            vFormula = StringUtility . replaceString( vFormula, "*{*", "(" );
                            vFormula = StringUtility . replaceString( vFormula, "*}*", ")" );
                        }//if( vFormula != null && vFormula.indexOf( "*{*" ) > -1 && vFormula.indexOf( "*}*" ) > -1 )
                        vColToAdd.setFormula( vFormula );
                        vFormulaList.add ( vColToAdd );
                    }//if ( vCod != null && ! "" . equalsIgnoreCase ( vCod ) )
                    else
                        if ( vFormula.indexOf( "ATT(" ) > -1 )
                    {
                        UIReportGenerator.log ( false, "Trovata definizione di colonna aggiuntiva: " + vCod + ", la ignoro perchè non supportata" ) ;
                    }//else
                }//for ( int i = 0; i < vColDefArr.length; i ++ )
                // The array sized above is replaced by the accepted columns only, so its length
                // can be smaller than the number of definitions.
                iColsAddedFromSetup = ( UIGridColumn[] )( UIGridColumn[] )vFormulaList . toArray( new UIGridColumn[ vFormulaList . size()] ) ;
                //Aggiungo la definizione di campo alla griglia iGridXmlObject
                iGridXmlObject . addColumns ( iColsAddedFromSetup );
                // Adding the new fields to the report design can fail; the error is only logged
                // and the columns stay added to the grid.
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
                for ( int i = 0; i < vColumnToPrint.length; i ++ )
                {
                    String vColCod = vColumnToPrint[i];
                    UIGridColumn vColumn = aGridXmlObject.getColumnByCode( vColCod ) ;
                    if ( vColumn != null )
                    {
                        String vOgg = vColumn.getOgg();
                        // Columns whose object starts with J4 are left out, except J4BRC, J4BAR
                        // and J4IMG, which getValueClassName maps to an image or a file. Codes not
                        // found in the grid are also dropped.
                        if ( ! vOgg.toUpperCase () . startsWith( "J4" ) || "J4BRC" . equalsIgnoreCase ( vOgg.toUpperCase () ) || "J4BAR" . equalsIgnoreCase ( vOgg.toUpperCase () ) || "J4IMG" . equalsIgnoreCase ( vOgg.toUpperCase () ) )
                        {
                            vColToPrintList . add ( ReportUtility.cleanColumnCode( vColCod ) );
                        }//if ( ! vOgg.toUpperCase () . startsWith( "J4" ) )
                    }//if ( vColumn != null )
                }//for ( int i = 0; i < vColumnToPrint.length; i ++ )
                iColumnToPrintArr = ( String[] )( String[] ) vColToPrintList.toArray( new String[ vColToPrintList.size() ] ) ;
                //Verifico che ci sia la visibilità delle colonne
                iColumnToPrintArr = checkColumnVisibilityWithSetup ( iColumnToPrintArr );
            }//if ( vColsToShow != null && ! "" . equalsIgnoreCase ( vColsToShow ) )

            //Setto i gruppi
            if ( vGroupBy != null && ! "" . equalsIgnoreCase ( vGroupBy ) )
            {
                String[] vGroupByArr = ReportUtility.splitAndCleanColumnCode ( vGroupBy , "\\|", false, iGridXmlObject );
                ArrayList vGroupList = new ArrayList() ;
                iGroupBy = new String[ vGroupByArr.length ];
                for ( int i = 0; i < vGroupByArr.length; i ++ )
                {
                    String string = vGroupByArr[i];
                    // A trailing ",H" on a group code is removed before checking that the column
                    // exists; codes not found in the grid are dropped.
                    String vCod = string.endsWith( ",H" ) ? string . substring( 0, string . length () - ",H" . length () ) . trim () : string;
                    if ( iGridXmlObject.existColumnByCode ( vCod ) )
                    {
                        String vCleanGroup = ReportUtility.cleanColumnCode( vCod ) ;
                        vGroupList.add ( vCleanGroup );
                    }//if ( iGridXmlObject.existColumnByCode ( vCod ) )
                }//for ( int i = 0; i < vGroupByArr.length; i ++ )
                iGroupBy = ( String[] )( String[] ) vGroupList.toArray( new String[ vGroupList.size() ] );
            }//if ( vGroupBy != null && ! "" . equalsIgnoreCase ( vGroupBy ) )

            //setto il sort
            String vSortBy = iSetupElement.attributeValue ( "DftSort" );
            // Without DftSort, the group columns become the sort, so rows come out ordered by the
            // grouping.
            if ( vSortBy == null && vGroupBy != null ) vSortBy = vGroupBy;
            if ( vSortBy != null && ! "" . equalsIgnoreCase ( vSortBy ) )
            {
                ArrayList vSortList = new ArrayList () ;
                // Unlike the group list, this split does not go through splitAndCleanColumnCode;
                // each part is only cleaned, and parts whose column is missing are dropped.
                String[] vSortByArr = vSortBy . split( "\\|" );
                iSortBy = new String[ vSortByArr.length ];
                for ( int i = 0; i < vSortByArr.length; i ++ )
                {
                    String string = vSortByArr[i];
                    String vCleanSort = ReportUtility.cleanColumnCode( string );
                    if( iGridXmlObject.existColumnByCode( vCleanSort ) )
                        vSortList.add( vCleanSort );
                }//for ( int i = 0; i < vSortByArr.length; i ++ )
                iSortBy = ( String[] )( String[] ) vSortList . toArray( new String[ vSortList . size() ] );
            }//if ( vSortBy != null && ! "" . equalsIgnoreCase ( vSortBy ) )
            //setto il filtro
            String vFilter = iSetupElement.attributeValue ( "Filter" );
            if ( vFilter != null && ! "" . equalsIgnoreCase ( vFilter ) )
            {
                // Filter rows are kept as written, unchecked against the grid; each row is split
                // into parts later, in getFilterExpression.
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
            // An empty DftTotal leaves iTotCols null, and callers have to deal with that.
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
            // If AlignTotal is missing, the default of true stays in place.
            if ( vAlignTotal != null ) setAlignTotal ( Boolean.valueOf ( UIXmlUtilities.isPositiveAttribute ( vAlignTotal ) ).booleanValue () );
        }//if ( iSetupElement != null )
    }


    public TableDriver ( File aXmlFile, Element aSetupElement, AbstractReport aReport )
    {
        this ( new UIGridXmlObject ( UIXmlUtilities.buildDocumentFromXmlFile ( aXmlFile ) ), aSetupElement, aReport ) ;
    }


    public TableDriver ( File aXmlFile, AbstractReport aReport )
    {
        this ( aXmlFile, null, aReport ) ;
    }


    public static String getValueClassName ( UIGridColumn aColumn )
    {
        if ( aColumn == null ) return "java.lang.String" ;
        return getValueClassName ( aColumn.getOgg () ) ;
    }


    /**
     * Maps a grid object type to the Java class of the report field. D8 is a Date only when one of
     * the date formats below is present, otherwise a String; null, empty or unknown types give
     * String.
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
            // indexOf is case-sensitive here, while the prefix test above is not.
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


    public UIGridColumn[] getColumnAddedFromSetup ()
    {
        return iColsAddedFromSetup;
    }//public UIGridColumn[] getColumnAddedFromSetup ()


    public String[] getFilter ()
    {
        return iFilterCond;
    }//public String[] getFilter ()


    /**
     * Splits one filter row, e.g. "[A01];EQ;X" into {"A01","EQ","X"}. The first part is cleaned,
     * and the third only when it is a bracketed column code. Rows with two parts or fewer come
     * back split but not cleaned; a null row gives null.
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
     * Reads "OPER(code)" into {OPER, code}, e.g. "SUM(A01)" gives {"SUM","A01"}. The last
     * character is always dropped as if it were ")". Null, or a row with no "(", gives null.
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
     * Builds one Boolean expression that joins every filter row with &&; null filters give null. A
     * row without an operator part is skipped.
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
            // A null filter row makes getFilterComponents return null, and vFilterComp.length then
            // throws.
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
        // Closes the "(" opened above: every condition was appended as "(cond) && ", so the chain
        // ends with a true literal and the whole test is wrapped in a ternary returning a Boolean
        // object. With no usable condition the text is
        // "(Boolean.TRUE.booleanValue())?Boolean.TRUE:Boolean.FALSE" and every row passes.
        vTotalFilterString = vTotalFilterString + "Boolean.TRUE.booleanValue())?Boolean.TRUE:Boolean.FALSE" ;
        if( MainApplication.DEBUG ) UIReportGenerator.log( false, "Setto il filtro " + vTotalFilterString );
        vRetFilterExpr.setText( vTotalFilterString );
        return vRetFilterExpr;
    }//public static JRDesignExpression getFilterExpression( String[] aFilters, UIGridXmlObject aGrid )

}//Fine della classe TableDriver
