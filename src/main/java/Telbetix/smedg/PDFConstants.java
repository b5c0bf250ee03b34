/*
 * Holds the shared codes for a fixed-width layout record and its lookup tables. A record starts
 * with a three-letter operation code and continues with one-character spec fields at fixed
 * offsets; content or overlay text begins at offset 24. The letter codes for fonts, colours,
 * styles, barcodes, alignment and destinations are what those spec fields hold. Parallel arrays
 * map codes to positions, and RGB_ARRAY maps colour positions to hex values. Several fields share
 * one offset or index, so the meaning of a position is not fixed by these constants alone.
 */
package Telbetix.smedg;

import java.util.Hashtable;

public final class PDFConstants {
	
// ==================================================================
// PDF Constants 
// ==================================================================
	
	public static final String NPAG_NONE = "0";
	public static final String NPAG_PAG  = "1";
	public static final String NPAG_TOT  = "2";
	
	/**
	 * Both watermark coordinates are zero.
	 */
	public static final int WATERMARK_X = 0;
	public static final int WATERMARK_Y = 0 ;
	
	/**
	 * Index constants form their own numbering, apart from the character offsets further down. For
	 * example, BCDTRM_INDEX is 12 while BCDTRM_OFFSET is 16, so an index must never be used as an
	 * offset.
	 */
	public static final int OPERATION_INDEX         = 0 ;
	public static final int FONT_TYPE_INDEX         = 1 ;
	public static final int FONT_DIM_INDEX          = 2 ;
	public static final int FONT_STYLE_INDEX        = 3 ;
	public static final int FONT_COL_INDEX          = 4 ;
	public static final int LEADING_INDEX           = 5 ; 
	/**
	 * CONTENT_INDEX and OVERLAY_INDEX share slot 9, just as CONTENT_OFFSET and OVERLAY_OFFSET
	 * share offset 24. The same slot therefore holds one or the other.
	 */
	public static final int CONTENT_INDEX           = 9 ;
	public static final int OVERLAY_INDEX           = 9 ;
	public static final int NO_ACTION_INDEX         = 6 ;    

    public static final int BORDERCOLOR_INDEX       = 7 ;
    public static final int BGCOLOR_INDEX           = 8 ;
    /**
     * Slot 10 is shared by four fields: table font, multi-page, image alignment and barcode text.
     * Which one a slot-10 value means is not settled by these constants.
     */
    public static final int FONTMULTI_INDEX         = 10 ; 
    public static final int MULTIPAG_INDEX          = 10 ; 
    public static final int IMGALIGN_INDEX          = 10 ; 
    public static final int BCDTXT_INDEX            = 10 ;
    /**
     * Slot 11 is shared with SPEC_DESTINATION_INDEX, slot 12 with ALIGN_INDEX, and slot 13 with
     * IGNORE_INSETS_INDEX.
     */
    public static final int ALLPAGEOVERLAY_INDEX    = 11 ;
    public static final int BCDTRM_INDEX            = 12 ;
    public static final int BCDCHK_INDEX            = 13 ;
    
    public static final int SPEC_DESTINATION_INDEX  = 11 ;
	public static final int ALIGN_INDEX            = 12 ;
	public static final int IGNORE_INSETS_INDEX		= 13 ;
	public static final int STRETCH_WIDTH_TABLE_INDEX   = 14 ;
	public static final int COLUMN_CALC_MODE_INDEX  = 15 ;
	
	/**
	 * Equals COLUMN_CALC_MODE_INDEX. Because the barcode indexes share lower slots, 15 is still
	 * the highest index.
	 */
	public static final int LAST_VALID_SPEC_INDEX   = 15 ;
/*  spec layout parameters       
    SPECS  1..3 = OPC 
    SPEC      4 = FONT TYPE
    SPEC      5 = FONT SIZE
    SPEC      6 = FONT STYLE
    SPEC      7 = FONT COLOR
    SPEC      8 = LEADING
    SPEC      9 = NO ACTION
    SPEC     10 = BORDER COLOR
    SPEC     11 = BG COLOR
    SPEC     12 = FONT FOR TABLE MULTI
    SPEC     12 = MULTI TABLE NEW PAGE
    SPEC     12 = IMAGES ALIGN MODE
    SPEC     12 = BARCODE TEXT FORMATTING
    SPEC     13 = DESTINATION
    SPEC     13 = OVERLAY ALL PAGES
    SPEC     14 = ALIGN
    SPEC     15 = IGNORE INSETS TABLE 
    SPEC     16 = STRETCH WIDTHS TABLE 
    SPEC     17 = COLUMN CALC MODE
    SPEC     17 = BARCODE TRIMMING
    SPEC     18 = BARCODE CHECK LETTER
 */

	public static final int OPERATION_CODE_OFFSET =   0 ;
	/**
	 * The operation code fills characters 0 to 2. Every OPER_ constant below is exactly three
	 * letters long to match.
	 */
	public static final int OPERATION_CODE_LENGTH =   3 ;
	/**
	 * Each offset is the layout comment's 1-based SPEC number minus one. For example, font type is
	 * SPEC 4 at offset 3, and border colour is SPEC 10 at offset 9.
	 */
	public static final int FONT_TYPE_OFFSET      =   3 ;
	public static final int FONT_TYPE_LENGTH      =   1 ;
	public static final int FONT_DIM_OFFSET       =   4 ;
	public static final int FONT_DIM_LENGTH       =   1 ;
	public static final int FONT_STYLE_OFFSET     =   5 ;
	public static final int FONT_STYLE_LENGTH     =   1 ;
	public static final int FONT_COL_OFFSET       =   6 ;
	public static final int FONT_COL_LENGTH       =   1 ;
	public static final int LEADING_OFFSET        =   7 ; 
	public static final int LEADING_LENGTH        =   1 ; 
	public static final int NO_ACTION_OFFSET      =   8 ;    
	public static final int NO_ACTION_LENGTH      =   1 ;    
	public static final int BORDERCOLOR_OFFSET    =   9 ;
	public static final int BORDERCOLOR_LENGTH    =   1 ;
	public static final int BGCOLOR_OFFSET        =  10 ;
	public static final int BGCOLOR_LENGTH        =   1 ;
	/**
	 * Offset 11 carries four alternative one-character fields, matching the four SPEC 12 lines in
	 * the layout comment.
	 */
	public static final int FONTMULTI_OFFSET      =  11 ;
	public static final int FONTMULTI_LENGTH      =   1 ;
	public static final int MULTIPAG_OFFSET       =  11 ;
	public static final int MULTIPAG_LENGTH       =   1 ;
	public static final int IMGALIGN_OFFSET       =  11 ;
	public static final int IMGALIGN_LENGTH       =   1 ;
	public static final int BCDTXT_OFFSET         =  11 ;
	public static final int BCDTXT_LENGTH         =   1 ;
	/**
	 * Offset 12 is shared by the destination code and the overlay-all-pages flag.
	 */
	public static final int DEST_OFFSET           =  12 ;
	public static final int DEST_LENGTH           =   1 ;
	public static final int ALLPAGOVERLAY_OFFSET  =  12 ; 
	public static final int ALLPAGOVERLAY_LENGTH  =   1 ; 
	
	public static final int ALIGN_OFFSET           = 13 ;
	public static final int ALIGN_LENGTH           = 1 ;
	public static final int IGNORE_INSETS_OFFSET   = 14 ;
	public static final int IGNORE_INSETS_LENGTH   = 1 ;

	public static final int STRETCH_WIDTH_TABLE_OFFSET   = 15 ;
	public static final int STRETCH_WIDTH_TABLE_LENGTH   = 1 ;

	public static final int COLUMN_CALC_MODE_OFFSET   = 16 ;
	public static final int COLUMN_CALC_MODE_LENGTH   = 1 ;
	
	/**
	 * BCDTRM_OFFSET shares offset 16 with COLUMN_CALC_MODE_OFFSET.
	 */
	public static final int BCDTRM_OFFSET  =  16 ;
	public static final int BCDTRM_LENGTH  =   1 ;
	
	public static final int BCDCHK_OFFSET  =  17 ;
	public static final int BCDCHK_LENGTH  =   1 ;
	
	/**
	 * Equals BCDCHK_OFFSET. Offsets 18 to 23 have no field constant before content starts at 24.
	 */
	public static final int LAST_VALID_SPEC_OFFSET = 17 ;
		 

	/**
	 * Content and overlay text both span offsets 24 to 103 (24 + 80 - 1), so a full-length record
	 * is 104 characters.
	 */
	public static final int CONTENT_OFFSET              =  24 ;
	public static final int CONTENT_LENGTH              =  80 ;
	public static final int OVERLAY_OFFSET              =  24 ;
	public static final int OVERLAY_LENGTH              =  80 ;

	/**
	 * These are single-letter values for the destination field at DEST_OFFSET.
	 */
	public static final String SPEC_DEST_ALL          = "A";
	public static final String SPEC_DEST_HEADER        = "H";
	public static final String SPEC_DEST_FOOTER        = "F";
	public static final String SPEC_DEST_BEGINNING     = "C";
	public static final String SPEC_DEST_END           = "S";

	public static final String SPEC_AUTOHEIGHT_TABLE   = "X";

	/**
	 * DEFAULT_FONT_TYPE "C" equals FONT_TYPE_COURIER, DEFAULT_FONT_STYLE "-" equals
	 * FONT_STYLE_NORMAL, and DEFAULT_FONT_COLOUR "A" equals FONT_COLOUR_NERO.
	 */
	public static final String        DEFAULT_DIM  = "A";
	public static final String       DEFAULT_LEAD  = "A";
	public static final String DEFAULT_FONT_STYLE	 = "-";
	public static final String   DEFAULT_FONT_TYPE   = "C";
	public static final String DEFAULT_FONT_COLOUR   = "A";
	/**
	 * These are three locations for the same default overlay image file name. Nothing in this
	 * class chooses among them.
	 */
	public static final String DEFAULT_OVERLAY_WIN   = "c:/Telbetix/Work/DefaultPDF.jpg";
	public static final String DEFAULT_OVERLAY_AS    = "/Telbetix/Work/DefaultPDF.jpg";
	public static final String DEFAULT_OVERLAY_OTHER = "/opt/Telbetix/Work/DefaultPDF.jpg";
	

	/**
	 * Both defaults use the colour letters: "A" is FONT_COLOUR_NERO and "B" is FONT_COLOUR_BIANCO.
	 */
	public static final String DEFAULT_BORDER_COLOUR = "A";
	public static final String DEFAULT_BG_COLOUR     = "B";
	/**
	 * Has the same value as OPER_NPG.
	 */
	public static final String JUMPPAGE = "NPG";

	/**
	 * Operation codes are compared as the first three characters of a record, so each must stay
	 * exactly three characters and distinct from the others.
	 */
	public static final String OPER_BOX = "BOX";
	public static final String OPER_ROX = "ROX";
	public static final String OPER_TXT = "TXT";
	public static final String OPER_INC = "INC";
	public static final String OPER_NPG = "NPG";
	public static final String OPER_PAG = "PAG";
	public static final String OPER_IMG = "IMG";
	public static final String OPER_ROW = "ROW";
	public static final String OPER_FMT = "FMT";
	public static final String OPER_PHR = "PHR";
	public static final String OPER_THD = "THD";
	public static final String OPER_TRK = "TRK";
	public static final String OPER_WTK = "WTK";
	public static final String OPER_OVL = "OVL";
	public static final String OPER_LIN = "LIN";
	public static final String OPER_BCD = "BCD"; 
	public static final String OPER_LBV = "LBV";
	public static final String OPER_LKV = "LKV";
	public static final String OPER_RGB = "RGB";
	public static final String OPER_TIT = "TIT";
	public static final String OPER_PGN = "PGN";
	public static final String OPER_PGT = "PGT";
	public static final String OPER_BTX = "BTX";
	public static final String OPER_RTX = "RTX";
	public static final String OPER_BRD = "BRD";
	
	public static final String OPER_FOR = "FOR";
	public static final String OPER_STY = "STY";
	public static final String OPER_HEA = "HEA";
	public static final String OPER_FOO = "FOO";
	public static final String OPER_BDY = "BDY";
	public static final String OPER_BLS = "BLS";
	public static final String OPER_BLE = "BLE";
	public static final String OPER_BLL = "BLL";
	
	public static final String OPER_PRE = "PRE";
	public static final String OPER_INS = "INS";
		
	/**
	 * Style letters fill the one-character field at FONT_STYLE_OFFSET. "-" is the normal style.
	 */
	public static final String FONT_STYLE_NORMAL	               = "-";
	public static final String FONT_STYLE_ITALIC	               = "A";
	public static final String FONT_STYLE_BOLD                     = "B";
	public static final String FONT_STYLE_BOLDITALIC               = "C";
	public static final String FONT_STYLE_UNDERLINE		           = "D";
	public static final String FONT_STYLE_BOLDUNDERLINE            = "E";
	public static final String FONT_STYLE_BOLDITALICUNDERLINE      = "F";
    public static final String FONT_STYLE_ITALICUNDERLINE	       = "G";
    public static final String FONT_STYLE_STRYKE                   = "H";
	public static final String FONT_STYLE_BOLDSTRYKE               = "I";
	public static final String FONT_STYLE_BOLDITALICSTRYKE         = "L";
	public static final String FONT_STYLE_ITALICSTRYKE	           = "M";
	public static final String FONT_STYLE_OVERLINE                 = "O";
	
	/**
	 * The array holds twelve codes in declaration order. FONT_STYLE_OVERLINE is not among them, so
	 * a search of the array does not find "O".
	 */
	public static final String[] FONT_STYLE_ARRAY = {   FONT_STYLE_NORMAL, FONT_STYLE_ITALIC, FONT_STYLE_BOLD,
                                                        FONT_STYLE_BOLDITALIC, FONT_STYLE_UNDERLINE, FONT_STYLE_BOLDUNDERLINE,
                                                        FONT_STYLE_BOLDITALICUNDERLINE, FONT_STYLE_ITALICUNDERLINE, FONT_STYLE_STRYKE,
                                                        FONT_STYLE_BOLDSTRYKE, FONT_STYLE_BOLDITALICSTRYKE, FONT_STYLE_ITALICSTRYKE  };		

	/**
	 * The font letters are not contiguous: E and G have no constant here.
	 */
	public static final String FONT_TYPE_ARIAL        = "A";
	public static final String FONT_TYPE_HELV         = "B";
	public static final String FONT_TYPE_COURIER      = "C";
	public static final String FONT_TYPE_COURIER_NEW  = "D";
	public static final String FONT_TYPE_TIMES_NR     = "F";
	public static final String FONT_TYPE_VERDANA      = "H";
	public static final String FONT_TYPE_PERSONAL1    = "Z";
	public static final String FONT_TYPE_PERSONAL2    = "Y";
	public static final String FONT_TYPE_PERSONAL3    = "X";
		
	/**
	 * The array holds all nine font letters, in the order declared above.
	 */
	public static final String[] FONT_TYPE_ARRAY = {    FONT_TYPE_ARIAL, FONT_TYPE_HELV, FONT_TYPE_COURIER, FONT_TYPE_COURIER_NEW,
                                                        FONT_TYPE_TIMES_NR,  FONT_TYPE_VERDANA, FONT_TYPE_PERSONAL1, FONT_TYPE_PERSONAL2,
                                                        FONT_TYPE_PERSONAL3    };
	
	/**
	 * These colour letters fill one-character fields such as FONT_COL_OFFSET, BORDERCOLOR_OFFSET
	 * and BGCOLOR_OFFSET.
	 */
	public static final String FONT_COLOUR_NERO       = "A";
	public static final String FONT_COLOUR_BIANCO     = "B";
	public static final String FONT_COLOUR_ROSSO      = "C";
	public static final String FONT_COLOUR_VERDE      = "D";
	public static final String FONT_COLOUR_BLU        = "E";
	public static final String FONT_COLOUR_GIALLO     = "F";
	public static final String FONT_COLOUR_VIOLA      = "G";
	public static final String FONT_COLOUR_AZZURRO    = "H";
	public static final String FONT_COLOUR_GRIGIO     = "I";
	public static final String FONT_COLOUR_GRIGIOCHIARO    = "J";
	public static final String FONT_COLOUR_VERDEPASTELLO   = "L";
	public static final String FONT_COLOUR_ROSAPASTELLO    = "M";
	public static final String FONT_COLOUR_SALMONE         = "N";
	public static final String FONT_COLOUR_GIALLOCANARINO  = "O";
	public static final String FONT_COLOUR_PERVINCA        = "P";

	/**
	 * The RGB0 to RGB9 letters are in neither FONT_COLOUR_ARRAY nor RGB_ARRAY, so a position
	 * lookup over those arrays does not resolve them.
	 */
	public static final String FONT_COLOUR_RGB0            = "Q";
	public static final String FONT_COLOUR_RGB1            = "R";
	public static final String FONT_COLOUR_RGB2            = "S";
	public static final String FONT_COLOUR_RGB3            = "T";
	public static final String FONT_COLOUR_RGB4            = "U";
	public static final String FONT_COLOUR_RGB5            = "V";
	public static final String FONT_COLOUR_RGB6            = "X";
	public static final String FONT_COLOUR_RGB7            = "Y";
	public static final String FONT_COLOUR_RGB8            = "W";
	public static final String FONT_COLOUR_RGB9            = "Z";
	public static final String FONT_COLOUR_NONE            = "-";
	
	/**
	 * The array has sixteen entries. Positions 0 to 14 line up with RGB_ARRAY, and
	 * FONT_COLOUR_NONE at position 15 has no RGB counterpart.
	 */
	public static final String[] FONT_COLOUR_ARRAY =  {  FONT_COLOUR_NERO, FONT_COLOUR_BIANCO, FONT_COLOUR_ROSSO, FONT_COLOUR_VERDE,
                                                        FONT_COLOUR_BLU, FONT_COLOUR_GIALLO, FONT_COLOUR_VIOLA, FONT_COLOUR_AZZURRO,
                                                        FONT_COLOUR_GRIGIO, FONT_COLOUR_GRIGIOCHIARO, FONT_COLOUR_VERDEPASTELLO,
                                                        FONT_COLOUR_ROSAPASTELLO, FONT_COLOUR_SALMONE, FONT_COLOUR_GIALLOCANARINO, 
                                                        FONT_COLOUR_PERVINCA, FONT_COLOUR_NONE };	

	public static final String RGB_NERO                = "#000000";
	public static final String RGB_BIANCO              = "#FFFFFF";
	public static final String RGB_ROSSO               = "#FF0000";
	public static final String RGB_VERDE               = "#009900";
	public static final String RGB_BLU                 = "#3366CC";
	public static final String RGB_GIALLO              = "#FFCC66";
	public static final String RGB_VIOLA               = "#CC66CC";
	public static final String RGB_AZZURRO             = "#0099CC";
	public static final String RGB_GRIGIO              = "#999999";
	public static final String RGB_GRIGIOCHIARO        = "#CCCCCC";
	

	public static final String RGB_VERDEPASTELLO       = "#00CC66";
	public static final String RGB_ROSAPASTELLO        = "#FFCCCC";
	public static final String RGB_SALMONE             = "#FFCC99";
	public static final String RGB_GIALLOCANARINO      = "#FFFF99";
	public static final String RGB_PERVINCA            = "#CCCCFF";
	
	/**
	 * The array is parallel to FONT_COLOUR_ARRAY. For example, "C" sits at position 2 there, and
	 * RGB_ARRAY[2] is "#FF0000".
	 */
	public static final String[] RGB_ARRAY =  {   RGB_NERO, RGB_BIANCO, RGB_ROSSO, RGB_VERDE,
                                                    RGB_BLU, RGB_GIALLO, RGB_VIOLA, RGB_AZZURRO,
                                                    RGB_GRIGIO, RGB_GRIGIOCHIARO, RGB_VERDEPASTELLO,
                                                    RGB_ROSAPASTELLO, RGB_SALMONE, RGB_GIALLOCANARINO, 
                                                    RGB_PERVINCA } ;	
	
	/**
	 * The scale starts with digits 1 to 9 and has no 0. DEFAULT_DIM "A" sits at index 9.
	 */
	public static final String DIM_SCALE              =   "123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwyz";	
	
	/**
	 * Each CPI or LPI symbol has a digit alias below. For example, CPI_15_SYMBOL "#" pairs with
	 * CPI_15_SYMBOL_ALIAS "4".
	 */
	public static final String CPI_16_7_SYMBOL        = "+" ;
	public static final String CPI_15_SYMBOL          = "#" ;

	public static final String CPI_12_SYMBOL          = "§" ;
	public static final String CPI_10_SYMBOL          = "*" ;
	public static final String CPI_06_SYMBOL          = "&" ;
	public static final String LPI_06_SYMBOL          = "%" ;
	public static final String CPI_15_SYMBOL_ALIAS    = "4" ;
	public static final String CPI_12_SYMBOL_ALIAS    = "3" ;
	public static final String CPI_10_SYMBOL_ALIAS    = "2" ;
	public static final String CPI_06_SYMBOL_ALIAS    = "1" ;
	public static final String LPI_06_SYMBOL_ALIAS    = "0" ;

	/**
	 * The rates pair with the symbols by name. CPI_10_RATE is exactly CPI_1_RATE divided by ten.
	 */
	public static final float CPI_1_RATE       = (float)15.68208 ; 
	public static final float CPI_16_7_RATE    = (float)0.93904674 ; 
	public static final float CPI_15_RATE      = (float)1.04352410 ;
	public static final float CPI_12_RATE      = (float)1.30847000 ;         
	public static final float CPI_10_RATE      = (float)1.56820800 ;         
	public static final float CPI_06_RATE      = (float)2.61694000 ;         
	public static final float LPI_06_RATE      = (float)1.55936480;       
	
	/**
	 * These symbols and the "§" above are non-ASCII literals. Their char values depend on the
	 * source encoding the compiler is given.
	 */
	public static final String FONT_70_SYMBOL           = "é" ;
	public static final String FONT_80_SYMBOL           = "è" ;
	public static final String FONT_90_SYMBOL           = "à" ;
	public static final String FONT_100_SYMBOL          = "ò" ;
	public static final String FONT_110_SYMBOL          = "ù" ;
	
	
	/**
	 * These ASCII aliases pair with the accented symbols above. The 70 alias is one backslash,
	 * escaped in the literal.
	 */
	public static final String FONT_70_SYMBOL_ALIAS = "\\" ;
	public static final String FONT_80_SYMBOL_ALIAS = "!" ;
	public static final String FONT_90_SYMBOL_ALIAS = "$" ;
	public static final String FONT_100_SYMBOL_ALIAS = "/" ;
	public static final String FONT_110_SYMBOL_ALIAS = "=" ;
	

	/**
	 * The percentages pair by name with FONT_xx_SYMBOL and its alias.
	 */
	public static final int FONT_70_DIM   =   70 ;
	public static final int FONT_80_DIM   =   80 ;
	public static final int FONT_90_DIM   =   90 ;
	public static final int FONT_100_DIM  =  100 ;
	public static final int FONT_110_DIM  =  110 ;
	

	

	/**
	 * Each barcode letter from A to T is used once. Q to T are assigned out of alphabetical order.
	 */
	public static final String BCD_CODE39           = "A";
	public static final String BCD_CODEUPCA         = "B";
	public static final String BCD_CODEUPCAH        = "C";
	public static final String BCD_CODEEAN13        = "D";
	public static final String BCD_CODEEAN13B       = "E";
	public static final String BCD_CODEEAN13BH      = "F";
	public static final String BCD_CODEEAN13HH      = "G";
	public static final String BCD_CODEINTERLEAVED25    = "H";
	public static final String BCD_CODEINTERLEAVED25NT  = "I";
	public static final String BCD_CODE128                     = "J";
	public static final String BCD_CODEEAN_SUPP                = "K";
	public static final String BCD_CODEPDF417    			   = "L";
	public static final String BCD_CODEPOSTNET    			   = "M";
	public static final String BCD_CODEPLANET    			   = "N";
	public static final String BCD_CODE39_EXT                  = "O";	
	public static final String BCD_EAN128	                   = "P";
	public static final String BCD_EAN128_ASPOSE_ENGINE	       = "S";
	public static final String BCD_DATAMATRIX_ASPOSE_ENGINE	   = "R";
	public static final String BCD_QRCODE_ZXING			  	   = "Q";
	public static final String BCD_DATAMATRIX_ZXING		  	   = "T";



	/**
	 * These one-letter alignment values are read at ALIGN_OFFSET.
	 */
	public static final String ALIGN_CENTER       = "C";
	public static final String ALIGN_LEFT         = "L";
	public static final String ALIGN_RIGHT        = "R";
	public static final String ALIGN_JUSTIFY      = "J";

	
	public static final String  TITLE_HIGH = "HIGH" ;
	public static final String  TITLE_LOW  = "LOW" ;

	/**
	 * NO_ACTION shares "X" with SPEC_AUTOHEIGHT_TABLE and FONT_COLOUR_RGB6. These letters are told
	 * apart only by the offset they are read from.
	 */
	public static final String  NO_ACTION      = "X" ;
	public static final String  NO_TEXTOFFSET  = "F" ;
	
	/**
	 * TEXT_OFFSET is four spaces.
	 */
	public static final String TEXT_OFFSET      	  = "    " ;
	/**
	 * Three alternative separators are defined: comma, semicolon and caret.
	 */
	public static final String TOKEN_SEPARATOR        = "," ;
	public static final String TOKEN_SEPARATOR_BAK    = ";" ;
	public static final String TOKEN_SEPARATOR_NEW    = "^" ;
	
	public static final String IMG_ROTATION = "R" ;
	
	/**
	 * This 24-character header runs up to CONTENT_OFFSET. It reads "ROW" (OPER_ROW), then font
	 * type "C" (Courier), then "C" at FONT_DIM_OFFSET, then style "B" (bold), then colour "A",
	 * then "C" at LEADING_OFFSET, then "?" at NO_ACTION_OFFSET, then border "B" and background
	 * "A". Dots fill the rest.
	 */
	public static final String DEFAULT_DEF_STRING = "ROWCCBAC?BA............." ;
	
	public static final String SMEDG_VERS = "8.1 del 03/07/21" ;

	public static final String   CONFIG_FILE = "/Telbetix/smedg/Configurazione.cfg" ;

	/**
	 * This is a public, mutable, raw-typed table that starts empty. Any class can add entries, and
	 * every user sees the same instance.
	 */
	public static Hashtable PREFIX_TO_FONT_TABLE = new Hashtable() ; 

	
	// Specific constants
	public static final String NULL_VALUE = "*NONE" ;

	/**
	 * 160 is U+00A0, the Unicode no-break space.
	 */
	public static final char NON_BREAKABLE_SPACE_CHAR = (char) 160;


	// DFTDEF data
	static final String DEFAULT_INIT_DEF =
		"STY                     Nam=\"23\"  A01=\"D\" A02=\"8\" A03=\"-\" A04=\"H\" A08=\"J\"\r\n" +
		"STY                     Nam=\"128\" A01=\"D\" A02=\"8\" A03=\"-\" A04=\"F\" A08=\"P\"\r\n" +
		"STY                     Nam=\"129\" A01=\"D\" A02=\"8\" A03=\"-\" A04=\"L\" A08=\"I\"\r\n" +
		"STY                     Nam=\"130\" A01=\"D\" A02=\"8\" A03=\"-\" A04=\"P\" A08=\"O\"\r\n" +
		"STY                     Nam=\"132\" A01=\"D\" A02=\"8\" A03=\"-\" A04=\"G\" A08=\"T\"\r\n" +
		"STY                     Nam=\"136\" A01=\"D\" A02=\"8\" A03=\"-\" A04=\"M\" A08=\"L\"\r\n" +
		"STY                     Nam=\"137\" A01=\"D\" A02=\"8\" A03=\"-\" A04=\"C\" A08=\"B\"\r\n" +
		"STY                     Nam=\"140\" A01=\"D\" A02=\"8\" A03=\"-\" A04=\"L\" A08=\"E\"\r\n" +
		"STY                     Nam=\"145\" A01=\"D\" A02=\"8\" A03=\"-\" A04=\"I\" A08=\"H\"\r\n" +
		"STY                     Nam=\"147\" A01=\"D\" A02=\"8\" A03=\"-\" A04=\"H\" A08=\"G\"\r\n" +
		"STY                     Nam=\"152\" A01=\"D\" A02=\"8\" A03=\"-\" A04=\"O\" A08=\"N\"\r\n" +
		"STY                     Nam=\"153\" A01=\"D\" A02=\"8\" A03=\"-\" A04=\"G\" A08=\"F\"\r\n" +
		"STY                     Nam=\"154\" A01=\"D\" A02=\"8\" A03=\"-\" A04=\"N\" A08=\"M\"\r\n" +
		"STY                     Nam=\"155\" A01=\"D\" A02=\"8\" A03=\"-\" A04=\"D\" A08=\"C\"\r\n" +
		"STY                     Nam=\"158\" A01=\"D\" A02=\"8\" A03=\"-\" A04=\"I\" A08=\"F\"\r\n" ;
	
	/**
	 * Holds the two characters backslash and n, not a newline character.
	 */
	public static final String LINE_FEED_STRING        = "\\n" ;		

	// Encoding Constants
	public static final String ENCODING_FONT = "BaseFont.WINANSI";		
	/**
	 * Both encoding constants hold the literal text "BaseFont.WINANSI", not the value of a library
	 * field.
	 */
	public static final String ENCODING_FILE = "BaseFont.WINANSI";		



	// Exit codes
	public final static int EXIT_CODE_OK                         = 130;
	/**
	 * The exit codes count up from 130: ERR is 131, WRONG_PASSING_MODE is 132 and
	 * WRONG_DESTINATION_MODE is 133.
	 */
	public final static int EXIT_CODE_ERR                        = EXIT_CODE_OK+1;
	public final static int EXIT_CODE_WRONG_PASSING_MODE         = EXIT_CODE_OK+2;
	public final static int EXIT_CODE_WRONG_DESTINATION_MODE     = EXIT_CODE_OK+3;	

	

}


// ==================================================================
// END Constants 
// ==================================================================
