/*
 * Builds one Gantt sheet for a scheduling query: a table whose columns are typed categories, plus
 * a diagram whose children are schedule rows. The constructor takes the row vector from a
 * GanttElement, whose element 0 is a DescrizioniSchedulatore and whose later elements are
 * Schedulatore rows. creaStrutturaFoglio builds the 25 categories from elements 0 and 1, then
 * caricaDati wraps each valid row in a RigaSchedulatore under one father diagram. Only when some
 * row was loaded does the sheet register its double-click listener, which maps the click to a
 * category, reads the cell's OggettoTelbetixLabel and asks the owning GanttChartSched to load a
 * new query for it. caricaDati_new_version is an incremental loader that tracks its position in
 * iNumeroFigli and clears iScrollEnabled while it runs, the flag the vertical scroll listener
 * checks.
 */
package Telbetix.smec_s.ganttSchedulatore;

import Telbetix.smec_s.businnesObj.ganttSchedulatore.DescrizioniSchedulatore;
import Telbetix.smec_s.businnesObj.ganttSchedulatore.Schedulatore;
import Telbetix.smec_s.net.NetDateStamp;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.gantt.DjtDiagramEntry;
import com.dlsc.djt.gantt.DjtSheet;
import com.dlsc.djt.gantt.scheduling.DjtTaskEntry;
import com.dlsc.djt.table.DjtCategory;
import com.dlsc.djt.table.DjtTable;
import com.dlsc.djt.table.DjtTableAdapter;
import com.dlsc.djt.table.DjtTableEntry;
import com.dlsc.djt.table.DjtTableOptions;

import java.awt.Color;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JScrollBar;

/**
 * The sheet title has the form tipo-parametro-codice, and the same string names the father task
 * entry and father diagram.
 */
public class GanttSchedulatore extends DjtSheet
{
    String           iTipo                = null;
    String           iParametro           = null;
    String           iCodice              = null;
    GanttChartSched  iChart               = null;
    /**
     * Element 0 is cast to DescrizioniSchedulatore and element 1 to Schedulatore, so the vector
     * must hold at least two elements, and rows are read from index 1 on.
     */
    Vector           iVettoreRighe        = null;
    GanttElement     iGanttElement        = null;
    String           iConnectionKey       = null;
    DjtSheet         iGanttSchedulatore   = null;
    DjtDiagram       iFatherDiagram       = null;
    DjtTaskEntry     iFatherTaskEntry     = null;
    
    
    /**
     * Set to true only by the loaders once at least one row has been added; it decides whether the
     * constructor positions the timeline and registers the table listener.
     */
    boolean          iDatiValidi          = false;
    int              iNumeroRigheValide   = 0;
    String           iTitolo              = "";
    /**
     * Holds the single character '0'.
     */
    char[]           iActiveCols          = new String("0").toCharArray();
    /**
     * Category index to hide in the new sheet; -1 hides none. It comes from the GanttElement and
     * is set to '0' in the visibility pattern before the categories are built.
     */
    int              iColSelected         = -1;
    /**
     * Position counter for caricaDati_new_version: 0 means nothing is loaded yet, and it is
     * incremented once before each scan and once per added child.
     */
    private int      iNumeroFigli         = 0;
    /**
     * Compared with the per-call addition counter in caricaDati_new_version.
     */
    private static final int  NUMERO_FIGLI_AGGIUNTI = 70;    
    private static final String [] TABLE_MENU = 
            { "Mostra Risorse" , "Mostra Ordini" , "Mostra Articoli" , 
              "Mostra Commessa" , "Mostra Ente" , ""};
    private static final int TABLE_MENU_COUNT = 7;

    
    /**
     * Each row of HEADER_TABLE has the same number of entries as the matching row of
     * WIDTH_COL_TABLE: 8, 7, 9, 8 and 8.
     */
    private static final String [][] HEADER_TABLE = 
            { { "Ordine" , "Art"  , "Fase" , "Desc. Fase" , "Q Res"  , "Stato" , "Commessa" , "Ente"                } ,
              { "Centro" , "Fase" , "Desc. Fase" , "Q Res"  , "Stato" , "Commessa" , "Ente"                                       } ,
              { "Centro", "Tipo"  , "Ordine"     , "Fase"   , "Desc. Fase" , "Q Res"  , "Stato" , "Commessa" , "Ente"           } ,
              { "Centro", "Tipo"  , "Ordine"     , "Fase"   , "Desc. Fase" , "Q Res"  , "Stato" , "Ente"                        } ,
              { "Centro", "Tipo"  , "Ordine"     , "Fase"   , "Desc. Fase" , "Q Res"  , "Stato" , "Commessa"                    } };
   private static final int [][] WIDTH_COL_TABLE = 
            { { 50 , 60 , 30 , 60 , 30 , 20 , 40 , 40                   } ,
              { 30 , 30 , 50 , 40 , 20 , 40 , 40                        } ,
              { 30 , 30 , 50 , 30 , 50 , 40 , 20 , 40 , 40              } , 
              { 30 , 30 , 50 , 30 , 50 , 40 , 40 , 40                   } , 
              { 30 , 30 , 50 , 30 , 50 , 40 , 40 , 40                   } };    
    
    /**
     * Holds three rows, whose lengths match the first three rows of HEADER_TABLE.
     */
    private static final int [][] ALIGN_COL_TABLE = 
            { { 0  , 0  , 0  , 0 , 2 , 0 , 0 , 0       } , 
              { 0  , 0  , 0  , 2 , 0 , 0 , 0           } ,
              { 0  , 0  , 0  , 0 , 0 , 2 , 0 , 0 , 0   } };        
  
    /**
     * RISORSE to COLLO are the positions, in order, of the codes in TIPI_GESTITI.
     */
    public static final int NON_DEFINITO  = -1;
    public static final int RISORSE       = 0;
    public static final int ORDINI        = 1;
    public static final int ARTICOLI      = 2;
    public static final int RIGHEDOC      = 3;
    public static final int COLLO         = 4;    
    public static final int PRECEDENTE    = 5;
    public static final int SUCCESSIVO    = 6;
    /**
     * The double-click listener accepts these five codes plus CM and CN, the types given to the
     * Commessa and Ente categories.
     */
    private static final String [] TIPI_GESTITI = { "RI" , "OR" , "AR" , "DR" , "CZ" }; 
    
    /**
     * False while caricaDati_new_version is adding rows; AdjListener ignores scroll events until
     * it is set back to true.
     */
    private boolean iScrollEnabled;
   
    /**
     * Last known maximum of the vertical scrollbar; AdjListener divides the scroll value by it.
     */
    private int iMaxVertScrollValue = 0;
    
    /**
     * Order matters: the categories are built before the rows are loaded, and the listener setup
     * reads iDatiValidi, which only caricaDati sets.
     */
    public GanttSchedulatore( GanttChartSched aChart, GanttElement aGanttElement)
    {
      super( aGanttElement.getTipo() + "-" + aGanttElement.getParametro() + 
    		  "-" + aGanttElement.getCodice() ,
             aGanttElement.getInizio() , aGanttElement.getFine(), 86400L );
      // Shares the GanttElement's vector; the row reads below rely on its first two elements.
      iVettoreRighe = aGanttElement.getVettoreRighe();
      iGanttElement = aGanttElement;
      iTitolo = aGanttElement.getTipo() + "-" + aGanttElement.getParametro() + "-" + 
              aGanttElement.getCodice();
      iChart = aChart;
      iColSelected = aGanttElement.getColSelected();
      creaStrutturaFoglio();
      caricaDati();
      
      // Runs only when caricaDati added the father diagram, so getDiagramAt(0) has a diagram to
      // return.
      if ( iDatiValidi )
      {
    	  	// Sets the timeline's current time to one day before the start of the first diagram's
    	  	// entry.
    	  	DjtDiagram vFather = getDiagramAt(0);
    	  	DjtDiagramEntry vEntry = vFather.getEntry();
    	  	
    	  	Calendar vEST = vEntry.getStartTime();
    	  	vEST.add(Calendar.DATE, -1);
    	  	
            getTimeLine().setCurrentTime(vEST);
      }       

      setAlternatingRowColors( Color.white , new Color( 237,237, 237 ) );
      
      // Gives the table an options frame built on the same table.
      getTable().setOptionsFrame( new DjtTableOptions( getTable() ) );
      // Must run after caricaDati: the listener is registered only when iDatiValidi is true, so a
      // sheet with no valid rows has no double-click navigation.
      aggiungiTableListener();

      //Listener per scroll verticale
      aggiungiScrollListener();

   }


	/**
	 * Registers AdjListener, which reacts only when iScrollEnabled is true.
	 */
	private void aggiungiScrollListener() {
		getVerticalScrollBar().addAdjustmentListener(new AdjListener());
	}
    
    /**
     * Builds 25 categories, each carrying a type code and a parameter used by the double-click
     * navigation. Captions come from the descriptions object when it reports valid descriptions,
     * otherwise from fixed short captions.
     */
    private void creaStrutturaFoglio() 
    {
      DescrizioniSchedulatore vDescSched = (DescrizioniSchedulatore) iVettoreRighe.elementAt(0);  
      // Besides being the first data row, element 1 supplies the resource and entity parameters
      // attached to categories 0, 2 and 7.
      Schedulatore vSched                = (Schedulatore) iVettoreRighe.elementAt( 1);
      // Exactly 25 slots, indices 0 to 24, all filled in both branches before being handed to the
      // table.
      Category []  vHeaderTable          = new Category[25];
      
      char [] vHeaderColVisible = new String("00000000000000000000000000000000000000").toCharArray(); 
      
      // Also decides, further down, where the key column's name and visibility come from.
      boolean vDescValide = vDescSched.IsDescrizioniValide();
      if ( vDescValide )
      {
        if ( vDescSched.getPCodiceLavorazione()    ) vHeaderColVisible[0]  = '1';
        if ( vDescSched.getPTipoRisorsaFase()      ) vHeaderColVisible[1]  = '1';
        if ( vDescSched.getPCodiceMacchina()       ) vHeaderColVisible[2]  = '1';
        if ( vDescSched.getPFase()                 ) vHeaderColVisible[3]  = '1';
        if ( vDescSched.getPCodiceArticolo()       ) vHeaderColVisible[4]  = '1';
        if ( vDescSched.getPCodiceMagazzino()      ) vHeaderColVisible[5]  = '1';
        if ( vDescSched.getPTipoEnte()             ) vHeaderColVisible[6]  = '1';
        if ( vDescSched.getPCodiceEnte()           ) vHeaderColVisible[7]  = '1';
        if ( vDescSched.getPCommessa()             ) vHeaderColVisible[8]  = '1';
        if ( vDescSched.getPPriorita()             ) vHeaderColVisible[9]  = '1';
        if ( vDescSched.getPDescrizioneOperazione()) vHeaderColVisible[10] = '1';
        if ( vDescSched.getPQuantitaOrdinata()     ) vHeaderColVisible[11] = '1';
        if ( vDescSched.getPQuantitaResidua()      ) vHeaderColVisible[12] = '1';
        if ( vDescSched.getPDataInizio()           ) vHeaderColVisible[13] = '1';
        if ( vDescSched.getPOraInizio()            ) vHeaderColVisible[14] = '1';
        if ( vDescSched.getPDataFine()             ) vHeaderColVisible[15] = '1';
        if ( vDescSched.getPOraFine()              ) vHeaderColVisible[16] = '1';
        if ( vDescSched.getPDescrizioneRisorsa()   ) vHeaderColVisible[17] = '1';
        if ( vDescSched.getPDescrizioneArticolo()  ) vHeaderColVisible[18] = '1';
        if ( vDescSched.getPOreResidue()           ) vHeaderColVisible[19] = '1';
        if ( vDescSched.getPOreAtrezzaggio()       ) vHeaderColVisible[20] = '1';
        if ( vDescSched.getPStatoOperazione()      ) vHeaderColVisible[21] = '1';
        if ( vDescSched.getPDataFineRichiesta()    ) vHeaderColVisible[22] = '1';
        if ( vDescSched.getPDataFineSchedulata()   ) vHeaderColVisible[23] = '1';

        // Index 24 is the "Rit" category, which has no matching flag on the descriptions object.
        vHeaderColVisible[24] = '1';
        // A selected index above 38 would be outside this 39-character array.
        if ( iColSelected >= 0 ) vHeaderColVisible[iColSelected] = '0';   
        
        // The categories below take their visibility from this fixed pattern, where only indices
        // 0, 2, 4 and 8 hold '1'.
        vHeaderColVisible = new String("101010001000000000000000000000000000000").toCharArray();
        
        // Type codes drive navigation: "RI" on categories 0 to 2, "AR" on 4, "CN" on 6 and 7, "CM"
        // on 8; the others have an empty type.
        vHeaderTable[0]  = new Category( vDescSched.getDCodiceLavorazione()    , 
                                         "RI"                                 ,
                                         vSched.getTipoRisorsaParametro() , 4   , (vHeaderColVisible[0]  == '1') );
        vHeaderTable[ 1] = new Category( vDescSched.getDTipoRisorsaFase()      , 
                                         "RI"                                 , 
                                         ""                               , 4   , (vHeaderColVisible[1]  == '1') );
        vHeaderTable[ 2] = new Category( vDescSched.getDCodiceMacchina()       ,
                                         "RI"                                 ,
                                         vSched.getTipoRisorsaFase()      , 4   , (vHeaderColVisible[2]  == '1') );
        
        vHeaderTable[ 3] = new Category( vDescSched.getDFase()                 , 
                                         ""     , ""                               , 4   , (vHeaderColVisible[3]  == '1') );
        vHeaderTable[ 4] = new Category( vDescSched.getDCodiceArticolo()       , 
                                         "AR"                                      , 
                                         ""                               , 4   , (vHeaderColVisible[4]  == '1') );
        vHeaderTable[ 5] = new Category( vDescSched.getDCodiceMagazzino()      , 
                                         ""     , ""                               , 4   , (vHeaderColVisible[5]  == '1') );
        vHeaderTable[ 6] = new Category( vDescSched.getDTipoEnte()             , 
                                         "CN"                                      , 
                                         ""                               , 4   , (vHeaderColVisible[6]  == '1') );
        vHeaderTable[ 7] = new Category( vDescSched.getDCodiceEnte()           , 
                                         "CN"                                      , 
                                         vSched.getTipoEnte()             , 4   , (vHeaderColVisible[7]  == '1') );
        vHeaderTable[ 8] = new Category( vDescSched.getDCommessa()             , 
                                         "CM"                                      , 
                                         ""                               , 4   , (vHeaderColVisible[8]  == '1') );
        vHeaderTable[ 9] = new Category( vDescSched.getDPriorita()             , 
                                         ""     , ""                               , 4   , (vHeaderColVisible[9]  == '1') );
        vHeaderTable[10] = new Category( vDescSched.getDDescrizioneOperazione(), 
                                         ""     , ""                               , 4       , (vHeaderColVisible[10] == '1') );
        // The quantity categories use alignment 16, the "Rit" category 512, and all others 4.
        vHeaderTable[11] = new Category( vDescSched.getDQuantitaOrdinata()     , 
                                         ""     , ""                               , 16 , (vHeaderColVisible[11] == '1') );
        vHeaderTable[12] = new Category( vDescSched.getDQuantitaResidua()      , 
                                         ""     , ""                               , 16 , (vHeaderColVisible[12] == '1') );
        vHeaderTable[13] = new Category( vDescSched.getDDataInizio()           , 
                                         ""     , ""                               , 4       , (vHeaderColVisible[13] == '1') );
        vHeaderTable[14] = new Category( vDescSched.getDOraInizio()            , 
                                         ""     , ""                               , 4       , (vHeaderColVisible[14] == '1') );
        vHeaderTable[15] = new Category( vDescSched.getDDataFine()             , 
                                         ""     , ""                               , 4       , (vHeaderColVisible[15] == '1') );
        vHeaderTable[16] = new Category( vDescSched.getDOraFine()              , 
                                         ""     , ""                               , 4       , (vHeaderColVisible[16] == '1') );
        vHeaderTable[17] = new Category( vDescSched.getDDescrizioneRisorsa()   , 
                                         ""     , ""                               , 4       , (vHeaderColVisible[17] == '1') );
        vHeaderTable[18] = new Category( vDescSched.getDDescrizioneArticolo()  , 
                                         ""     , ""                               , 4       , (vHeaderColVisible[18] == '1') );
        vHeaderTable[19] = new Category( vDescSched.getDOreResidue()           , 
                                         ""     , ""                               , 4       , (vHeaderColVisible[19] == '1') );
        vHeaderTable[20] = new Category( vDescSched.getDOreAtrezzaggio()       , 
                                         ""     , ""                               , 4       , (vHeaderColVisible[20] == '1') );
        vHeaderTable[21] = new Category( vDescSched.getDStatoOperazione()      , ""       , ""                       , 4       , (vHeaderColVisible[21] == '1') );
        vHeaderTable[22] = new Category( vDescSched.getDDataFineRichiesta()    , ""       , ""                       , 4       , (vHeaderColVisible[22] == '1') );
        vHeaderTable[23] = new Category( vDescSched.getDDataFineSchedulata()   , ""       , ""                       , 4       , (vHeaderColVisible[23] == '1') );
        vHeaderTable[24] = new Category( "Rit"                                 , ""       , ""                       , 512     , (vHeaderColVisible[24] == '1') );

      }
      else
      { 
        // This 25-character pattern makes indices 0, 2, 3, 4, 5, 6, 11 and 23 visible; an
        // iColSelected above 24 would fall outside it.
        vHeaderColVisible = new String("1011111000010000000000010").toCharArray();

        if ( iColSelected >= 0 ) vHeaderColVisible[iColSelected] = '0';   
        vHeaderTable[0]  = new Category( "Cod.Lav"                ,  
                                         "RI"                     ,
                                         vSched.getTipoRisorsaParametro()    , 4 , (vHeaderColVisible[0]  == '1') ); 
        vHeaderTable[ 1] = new Category( "Rs"                     , 
                                         "RI"                     , 
                                         ""                       , 4 , (vHeaderColVisible[1]  == '1') );
        vHeaderTable[ 2] = new Category( "Cod.Mac"                           , 
                                         "RI"                                , 
                                         vSched.getTipoRisorsaFase() , 4 , (vHeaderColVisible[2]  == '1') );
        vHeaderTable[ 3] = new Category( "Fase"                  , 
                                         ""     , ""                   , 4 , (vHeaderColVisible[3]  == '1') );
        vHeaderTable[ 4] = new Category( "Cod.Art"               , 
                                         "AR"                    , 
                                         ""                , 4 , (vHeaderColVisible[4]  == '1') );
        vHeaderTable[ 5] = new Category( "Mag"                   , 
                                         ""     , ""                   , 4 , (vHeaderColVisible[5]  == '1') );
        vHeaderTable[ 6] = new Category( "TiEnte"                       , 
                                         "CN"                          , 
                                         ""                       , 4 , (vHeaderColVisible[6]  == '1') );
        vHeaderTable[ 7] = new Category( "Ente"                 , 
                                         "CN"                          , 
                                         vSched.getTipoEnte()   , 4 , (vHeaderColVisible[7]  == '1') );
        vHeaderTable[ 8] = new Category( "Commessa"            , 
                                         "CM"                        , 
                                         ""                                , 4 , (vHeaderColVisible[8]  == '1') );
        vHeaderTable[ 9] = new Category( "Prio"                  , 
                                         ""     , ""                              , 4 , (vHeaderColVisible[9]  == '1') );
        vHeaderTable[10] = new Category( "DesOper"                  , 
                                         ""     , ""                              , 4 , (vHeaderColVisible[10] == '1') );
        vHeaderTable[11] = new Category( "QtaOrd"                  , 
                                         ""     , ""                              , 16 , (vHeaderColVisible[11] == '1') );
        vHeaderTable[12] = new Category( "QtaRes"                  , 
                                         ""     , ""                              , 16 , (vHeaderColVisible[12] == '1') );
        vHeaderTable[13] = new Category( "Dt In"                  , 
                                         ""     , ""                              , 4 , (vHeaderColVisible[13] == '1') );
        vHeaderTable[14] = new Category( "Hr In"                   , 
                                         ""     , ""                              , 4 , (vHeaderColVisible[14] == '1') );
        vHeaderTable[15] = new Category( "Dt Fi"                  , 
                                         ""     , ""                              , 4 , (vHeaderColVisible[15] == '1') );
        vHeaderTable[16] = new Category( "Hr Fi"                   , 
                                         ""     , ""                              , 4 , (vHeaderColVisible[16] == '1') );
        vHeaderTable[17] = new Category( "DesRis"               , 
                                         ""     , ""                              , 4 , (vHeaderColVisible[17] == '1') );
        vHeaderTable[18] = new Category( "DesArt"              , 
                                         ""     , ""                              , 4 , (vHeaderColVisible[18] == '1') );
        vHeaderTable[19] = new Category( "Hr Res"                 , 
                                         ""     , ""                              , 4 , (vHeaderColVisible[19] == '1') );
        vHeaderTable[20] = new Category( "Hr Attr"              , 
                                         ""     , ""                              , 4 , (vHeaderColVisible[20] == '1') );
        vHeaderTable[21] = new Category( "Stato"              , 
                                         ""     , ""                              , 4 , (vHeaderColVisible[21] == '1') );
        vHeaderTable[22] = new Category( "Dta Fr"              , 
                                         ""     , ""                              , 4 , (vHeaderColVisible[22] == '1') );
        vHeaderTable[23] = new Category( "Dta Fs"              , 
                                         ""     , ""                              , 4 , (vHeaderColVisible[23] == '1') );
        vHeaderTable[24] = new Category( "Rit"             , 
                                         ""     , ""                              , 512 , (vHeaderColVisible[24] == '1') );
        
      }
      
      DjtTable vTable   = getTable();
      

      // The categories are set before the key name, and before the first category's visibility is
      // overridden below.
      vTable.setCategories( vHeaderTable );
      
      
      // Defaults to the caption "Rp" and a hidden key column; valid descriptions supply both
      // instead.
      String vKeyName = "Rp";
      boolean vKeyVisible = false;
      if ( vDescValide )
      {
    	  vKeyName = vDescSched.getDTipoRisorsaParametro();
    	  vKeyVisible = vDescSched.getPTipoRisorsaParametro();
      }
      
      vTable.setKeyName(vKeyName);

      DjtCategory [] vCat = vTable.getCategories();
      // Overrides the visibility the first category got from the pattern, whichever branch built
      // it.
      vCat[0].setVisible(vKeyVisible);
    }      
    
    /**
     * Creates one father task entry and diagram, attaches every valid row from index 1 to the end,
     * and adds the diagram only if at least one row was valid. Each valid row contributes up to
     * three entries to the task entry and itself becomes a child of the diagram.
     */
    private void caricaDati() 
    {  
      String vNomeTask = iTitolo;
      iFatherTaskEntry = new DjtTaskEntry ( vNomeTask );
      iFatherDiagram   = new DjtDiagram   ( vNomeTask );
      
      iFatherDiagram.addEntry( iFatherTaskEntry );
      
      int vIntervalloPassi = 1;
      
      // The cast applies to size() before the division, so a vector of 35 elements gives 35/10 =
      // 3.
      if ( iVettoreRighe.size() > 10 ) vIntervalloPassi = (int) iVettoreRighe.size()/10;      
      
      int vNumeroIncrementi = 1;
      int vNumeroFigli      = 0;
      
      // Starts at 1 because element 0 is the descriptions object; element 1 is loaded as an
      // ordinary row.
      for ( int i = 1; i < iVettoreRighe.size(); i++ )
      {
        if ( ((int) iVettoreRighe.size()/vIntervalloPassi) > 0 )
        {
          if ( i > (vIntervalloPassi*vNumeroIncrementi) )  vNumeroIncrementi++;
        }
        
        // Every element from index 1 on must be a Schedulatore, or the cast throws
        // ClassCastException.
        RigaSchedulatore vRigaSchedulatore = new RigaSchedulatore( (Schedulatore) iVettoreRighe.elementAt(i));
        
        if ( vRigaSchedulatore.IsRigaValida() )
        {
          // Any of the three entries may be null and is then skipped; the row is still added as a
          // child.
          if ( vRigaSchedulatore.getImpegnoCentro().getEntryImpegno() != null )
            iFatherTaskEntry.addEntry( vRigaSchedulatore.getImpegnoCentro().getEntryImpegno() );
          
          if ( vRigaSchedulatore.getImpegnoCentro().getEntryFineRichiesta() != null )
            iFatherTaskEntry.addEntry( vRigaSchedulatore.getImpegnoCentro().getEntryFineRichiesta() );
          
          if ( vRigaSchedulatore.getImpegnoCentro().getEntryFineSchedulata() != null )
            iFatherTaskEntry.addEntry( vRigaSchedulatore.getImpegnoCentro().getEntryFineSchedulata() ); 
          
          iFatherDiagram.addChild( vRigaSchedulatore );
          vNumeroFigli++;
        }
      }

      // With no valid rows, iDatiValidi stays false and no diagram is added to the sheet.
      if ( vNumeroFigli > 0 )
      {
        iDatiValidi = true;
        addDiagram( iFatherDiagram );
	
    	// Expands the tree only up to 200 children; with 250 valid rows the diagram stays closed.
    	if ( vNumeroFigli < 201 ) getTable().openRecursively( iFatherDiagram );
        
        iFatherDiagram.select();
      }        
    }
    
    /**
     * On the first call it creates the father entry and diagram, then scans from iNumeroFigli to
     * the end of the vector, adding rows that pass both the GanttElement's date check and the
     * row's own validity check. The early return compares iNumeroFigli plus one with the vector
     * size, since element 0 holds no row.
     */
    public void caricaDati_new_version() 
    {  
    	//Sono già stati inseriti tutti i figli
    	if (iNumeroFigli + 1 == iVettoreRighe.size()) return;
    	
    	// Set back to true at the end, so scroll events raised while the children are being added
    	// are ignored.
    	iScrollEnabled = false;
    	
    	boolean vFirstTime = false;
    	
    	//Primo caricamento
    	if (iNumeroFigli == 0) {
    		String vNomeTask = iTitolo;
    		iFatherTaskEntry = new DjtTaskEntry ( vNomeTask );
    		iFatherDiagram   = new DjtDiagram   ( vNomeTask );
      
    		iFatherDiagram.addEntry( iFatherTaskEntry );
    		
    		vFirstTime = true;
    	}
      

    	GregorianCalendar vStartTime = new GregorianCalendar();      

    	// On the first call this makes the scan start at index 1, skipping the descriptions
    	// object.
    	iNumeroFigli++;
  	
    	int vNumeroAggiunte = 1;
    	int i = 0;

    	for ( i = iNumeroFigli; i < iVettoreRighe.size(); i++ )
    	{
    		// Rows whose dates the GanttElement rejects are skipped without moving the counter.
    		if (iGanttElement.getValiditaDate(i)) {

    			RigaSchedulatore vRigaSchedulatore = new RigaSchedulatore( (Schedulatore) iVettoreRighe.elementAt(i) );

    			if ( vRigaSchedulatore.IsRigaValida() )
    			{
    				iFatherDiagram.addChild( vRigaSchedulatore );

    				if ( vRigaSchedulatore.getImpegnoCentro().getEntryImpegno() != null ) {
    					//Se il padre è già stato renderizzato l'entry va sul diagramma,
    					//altrimenti va attaccata al task padre
    					if (!vFirstTime)
    						iFatherDiagram.addEntry( vRigaSchedulatore.getImpegnoCentro().getEntryImpegno() );
    					else
    						iFatherTaskEntry.addEntry( vRigaSchedulatore.getImpegnoCentro().getEntryImpegno() );
    				}

    				// Unlike the impegno entry, the two fine entries are always attached to the
    				// father task entry, on the first call and on later ones.
    				if ( vRigaSchedulatore.getImpegnoCentro().getEntryFineRichiesta() != null ) {
    					if (!vFirstTime) {
    						LogManager.logSYSOUT("qui 2");
    					}
    					iFatherTaskEntry.addEntry( vRigaSchedulatore.getImpegnoCentro().getEntryFineRichiesta() );
    				}

    				if ( vRigaSchedulatore.getImpegnoCentro().getEntryFineSchedulata() != null ) {
    					if (!vFirstTime) {
    						LogManager.logSYSOUT("qui 3");
    					}
    					iFatherTaskEntry.addEntry( vRigaSchedulatore.getImpegnoCentro().getEntryFineSchedulata() ); 
    				}
    				
    				//Forza la repaint del componente
    				if (!vFirstTime)
    					iFatherTaskEntry.repaint();

    				// Counts each child added.
    				iNumeroFigli++;

    				if (++vNumeroAggiunte == NUMERO_FIGLI_AGGIUNTI) { }
    			}
    		}
    	}

    	// After the increment before the loop, iNumeroFigli is at least 1 here, so this branch
    	// runs on every call that gets past the early return.
    	if ( iNumeroFigli > 0 )
    	{
    		iDatiValidi = true;
    		
    		// The diagram is added to the sheet only while the counter is at most 70, and expanded
    		// only while it is below 50.
    		if (iNumeroFigli <= 70)
    		{
    			addDiagram( iFatherDiagram ); 
    		
    			if ( iNumeroFigli < 50 ) getTable().openRecursively( iFatherDiagram );
    		}

    		iFatherDiagram.select();
    		
			// Records the scrollbar maximum reached after loading, for use as the divisor in
			// AdjListener.
			JScrollBar vScroll = getVerticalScrollBar();
			if (vScroll != null)
				iMaxVertScrollValue = vScroll.getMaximum();    		
    	}   

    	GregorianCalendar vEndTime = new GregorianCalendar();

    	long vDiff = ((GregorianCalendar) vEndTime).getTime().getTime() - ((GregorianCalendar) vStartTime).getTime().getTime(); 
    	
    	// Scroll events are handled again from here on.
    	iScrollEnabled = true;
    }    
    
    /**
     * True once a loader has added at least one row.
     */
    public boolean isDatiValidi()
    {
      return( iDatiValidi );
    }
    
    /**
     * Returns the same vector the sheet was built from, with element 0 still the descriptions
     * object.
     */
    public Vector getRowsVector()
    {
      return ( iVettoreRighe );
    }
    
    public String getTipo () { return iTipo; }
    public String getParametro () { return iParametro; }
    public String getCodice () { return iCodice; }
    
    
    /**
     * Reads the first eight characters as four digits of year, two of month and two of day. A
     * shorter string throws StringIndexOutOfBoundsException and non-digits throw
     * NumberFormatException.
     */
    public NetDateStamp getData( String aData )
    {
      int vAnno   = new Integer( aData.substring( 0,4  ));
      int vMese   = new Integer( aData.substring( 4,6  ));
      int vGiorno = new Integer( aData.substring( 6,8 ));
      
      return( new NetDateStamp( vAnno , vMese , vGiorno ));
    }    
    
    
    private void aggiungiTableListener()
    {
   	 
      // Registered only when rows were loaded, so the cells it reads belong to a populated table.
      if ( iDatiValidi )  getTable().addTableListener( new TableListener() );                   
    
    }
    
    /**
     * On a double-click, finds the category under the mouse from the widths of the visible
     * category buttons, reads that cell and, if it holds a supported type with a code, asks the
     * chart to load a new sheet for it; otherwise it shows an error dialog.
     */
    class TableListener extends DjtTableAdapter
    {
	  public void tableMouseEvent( DjtTableEntry aEntry , MouseEvent aEvent )
	  {
	    if ( aEvent.getID() == MouseEvent.MOUSE_CLICKED && aEvent.getClickCount() == 2 )
	    { 
	      int vIndex = aEntry.getIndex();
	      DjtTable vTable = getTable();
	      DjtCategory [] vCat = getTable().getCategories();
	      JButton [] vTableButtons = vTable.getCategoryButtons();
	      
          int vWidth=0 ,vColWidthZero = 0 , vColInvisible= 0, vColVisible = 0 ;	      

	      // The last button is never tested. Invisible buttons add nothing to the width but still
	      // count toward the index.
	      for ( int i = 0 ; i < ( vTableButtons.length -1); i++ )
	      {
	        int vColWidth = vTableButtons[i].getWidth();
	        if ( ! vTableButtons[i].isVisible() )  // Colonna Invisibile 
	        {
              vColInvisible++;		          
	        } 
	        else
	        {
	          // Compares the click's X coordinate against the running left edge of each visible
	          // button; the loop stops at the first button whose span contains it.
	          if ( aEvent.getX() >= vWidth && aEvent.getX() < (vWidth+vColWidth) )
	          {
	            break;
	          }
	          vColVisible++;
	          vWidth += vColWidth;  
	        } 
	      }
	      // The sum equals the button index of the column hit, and 2 is subtracted to get the
	      // category index: a hit on button 5 gives category 3. A click in the first two buttons
	      // gives a negative index and leads to the error dialog.
	      int vCategIndex = vColVisible + vColInvisible - 2;
	      
	      OggettoTelbetixLabel vObj = null;
	      
	      // With no button hit, the loop ends at length minus 1, giving index length minus 3,
	      // which still passes this check.
	      if (vCategIndex >= 0 && vCategIndex < vTableButtons.length) {
	    	            	  
	    	  try {
	    		  // A cell that is not an OggettoTelbetixLabel leaves vObj null, so the error dialog
	    		  // below is shown.
	    		  vObj = (OggettoTelbetixLabel) aEntry.getValueAt(vCategIndex);
	    	  }
	    	  catch (ClassCastException e) {
	    		  //La cella può non contenere un OggettoTelbetixLabel
	    	  }
	      }

      	
	      // Both the type and the code must be non-null and not empty according to StringUtility,
	      // or the error dialog at the end is shown.
	      if (vObj != null && vObj.getTipo() != null && !StringUtility.isEmptyString(vObj.getTipo()) && 
	          vObj.getCodice() != null  && !StringUtility.isEmptyString(vObj.getCodice())) {
	    	  // Accepts the five codes of TIPI_GESTITI plus CM and CN.
	    	  if( !vObj.getTipo().equals("RI") &&  
		  	          !vObj.getTipo().equals("AR") &&
		  	          !vObj.getTipo().equals("OR") &&
		  	          !vObj.getTipo().equals("DR") &&
		  	          !vObj.getTipo().equals("CZ") &&
		  	          !vObj.getTipo().equals("CM") &&
		  	          !vObj.getTipo().equals("CN") ) {
		    	      new GanttDialog( iChart.getFatherFrame() , "Non possibile recuperare dati" , 
		    	                       "partendo da questa selezione!" );
		    	      return;
		      }
	    	
	    	  
	    	  // Passes the category index along with the cell's type, parameter and code; the
	    	  // constructor hides the column given by getColSelected.
	    	  iChart.loadData( vObj.getTipo() , vObj.getParametro() , vObj.getCodice(), true, vCategIndex);
	    	  return;
	    	  
	      }
	      
	        // Reached when no cell object was found or its type or code is missing.
	        new GanttDialog( iChart.getFatherFrame() , "Non possibile recuperare dati" , 
    	                       "partendo da questa selezione!" );
		           
	    }
	  }
    }
    
    /**
     * A double-click runs caricaDati again, which builds a new father entry and diagram from all
     * rows and adds it to the sheet if any row is valid.
     */
    class TableListener_NEW_VERSION extends DjtTableAdapter
    {
	  public void tableMouseEvent( DjtTableEntry aEntry , MouseEvent aEvent )
	  {
		    if ( aEvent.getID() == MouseEvent.MOUSE_CLICKED && aEvent.getClickCount() == 2 )
			{
		    	//Caricamento manuale
		    	caricaDati();
		    	return;		    
			}
	  }
    }
    
    /**
     * A table category that also holds a type code and a parameter, which the navigation and the
     * key-column setup read back.
     */
    class Category extends DjtCategory
    {
      String iTipo        = null;
      String iParametro   = null;

      public Category( String aTitolo , String aTipo , String aParametro , int aAlign , boolean aVisible )
      {
        // The third argument to the DjtCategory constructor is always false here.
        super( aTitolo , aVisible , false );
        setAlignment( aAlign );
        iTipo = aTipo;
        iParametro = aParametro;
      }

      public String getTipo () { return iTipo; }
      public String getParametro () { return iParametro; }         
    }
    
	/**
	 * Tracks the vertical scrollbar and acts when the scroll value reaches 70% of its maximum, but
	 * only while iScrollEnabled is set.
	 */
	public class AdjListener implements AdjustmentListener {
		
		@Override
		public void adjustmentValueChanged(AdjustmentEvent e) {
		    //Qui so che e' stata mossa la scrollbar
	    	
	    	  JScrollBar vBar = (JScrollBar)e.getAdjustable();
	    	  // Updated on every event, even while scrolling is disabled, so the ratio below
	    	  // always uses the current maximum.
	    	  iMaxVertScrollValue = vBar.getMaximum(); 
	    	  
  			  // A maximum of 0 is rejected here to avoid dividing by zero.
  			  if ( iScrollEnabled && iMaxVertScrollValue > 0 ) {
  				  
     			// Float division: a value of 700 with a maximum of 1000 gives 0.70 and triggers
     			// the branch.
     			float vVal = (float)e.getValue() / (float)iMaxVertScrollValue;  				  
     			if (vVal >= 0.70 )  {	
     				
     				// The bar is disabled and immediately re-enabled, keeping the listener firing
     				// even at the end of the bar.
     				vBar.disable();
     				
     				//Work Around per fare aggirare il listener anche se si è alla fina della scrollbar
     				//Si disabilita e si riabilita la barra
     				//(Con il posizionamento direttamente in fondo non scatta più l'evento)
     				vBar.enable();
     			}
  			  }
  			  else {
  				  // Returns without acting while a load is running or the maximum is 0.
  				  return;
  			  }
  		  	      	
		}
	}    
}
