/*
 * Maps the short codes used in table definitions to HTML attribute values: colours, horizontal and
 * vertical alignment, font size, font face, bold and italic wrapping, and popup window features.
 * Most codes are a single letter, with "-" giving the default (null), and some methods also accept
 * longer Italian names. Colour lookups first ask the per-site configuration through
 * MultipleCfgFile and then fall back to the built-in letter table. Each result is kept in a static
 * cache keyed by site and code, so later calls skip the configuration read.
 */
package Telbetix.smeww.TableParser;

import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeww.config.MultipleCfgFile;

import java.io.FileWriter;
import java.util.Hashtable;

public class CostantiHtml {

/*inizio costanti colori*/

	public final static String DEFAULT = null;//usato per aColor (=null)
	/**
	 * Colours are six hex digits with no leading '#'.
	 */
	public final static String NERO = "000000";
	public final static String BIANCO = "FFFFFF";
	public final static String ROSSO = "FF0000";
	public final static String VERDE = "009900";
	public final static String BLU = "3366CC";
	public final static String GIALLO = "FFCC66";
	public final static String VIOLA = "CC66CC";
	public final static String AZZURRO = "0099CC";
	public final static String GRIGIO = "999999";
	public final static String GRIGIOCHIARO = "CCCCCC";
	
	public final static String VERDEPASTELLO = "00CC66";
	public final static String ROSAPASTELLO = "FFCCCC";
	public final static String SALMONE = "FFCC99";
	public final static String GIALLOCANARINO = "FFFF99";
	public final static String PERVINCA = "CCCCFF";
	public final static String GRIGIOCHIARISSIMO = "EEEEEE";
	public final static String GRIGIOVIOLETTO = "E0DCE0";

/*inizio costanti align*/	
	public final static String NONE = "none";
	public final static String SINISTRA = "left";
	public final static String CENTRO = "center";
	public final static String DESTRA = "right";
	public final static String ALTO = "top";
	public final static String META = "middle";
	public final static String BASSO = "bottom";
	public final static String LINEABASE = "baseline";
	
/*inizio costanti fontface*/	
	public final static String COURIER_NEW_MONO = "Courier New, Courier, mono";//d
	public final static String ARIAL_HELV_SS = "Arial, Helvetica, sans-serif";//b
	public final static String TIMES_NEW_ROMAN_TS = "Times New Roman, Times, serif";//g
	public final static String COURIER = "Courier";//c
	public final static String TIMES_NEW_ROMAN = "Times New Roman";//f
	public final static String ARIAL = "Arial";//a
	public final static String GEORGIA_TIMES_TS = "Georgia, Times New Roman, Times, serif";//e
	public final static String VERDANA_ARIAL_HS = "Verdana, Arial, Helvetica, sans-serif";//h

/*inizio cached dei colori*/
	//cache dei colori già risolti, usata da getHtmlColor(.. aColor)
	private static Hashtable iListaColori = new Hashtable();


	/*if lookup is successful then return lookup result
	 *else if a configured color exists then return it
	 *else if aColor = "-" then return default color
	 *else if aColor length = 1 then return constant color
	 *else if aColor length > 1 then return custom color
	 *else  return default color */
	public static String getHtmlColor(String aColor, String aWebKey) {
		
			
		// A null or empty aColor skips the cache and returns null straight away.
		String vResult = DEFAULT;
		if (! StringUtility.isEmptyString(aColor)) {
			String vKey = aWebKey + "\n" + aColor;
			vResult  = (String) iListaColori.get(vKey);//lookup
			// Runs only on a cache miss; a cached "NULL_COLOR" marker skips this block and becomes
			// null at the end.
			if(!"NULL_COLOR".equals(vResult) && vResult == null) {
				//colore da configurazione; se assente uso le costanti
				vResult = MultipleCfgFile.getFunColor(aColor, aWebKey);
				// Configuration may return the literal text "null", which counts as absent, so the
				// built-in table is used.
				if (vResult == null || "null".equals(vResult)) {
	
					if(aColor.equals("-"))
						vResult = DEFAULT;
					else if(aColor.equals("A"))
						vResult = NERO;
					else if(aColor.equals("B"))
						vResult = BIANCO;
					else if(aColor.equals("C"))
						vResult = ROSSO;
					else if(aColor.equals("D"))
						vResult = VERDE;
					else if(aColor.equals("E"))
						vResult = BLU;
					else if(aColor.equals("F"))
						vResult = GIALLO;
					else if(aColor.equals("G"))
						vResult = VIOLA;
					else if(aColor.equals("H"))
						vResult = AZZURRO;
					else if(aColor.equals("I"))
						vResult = GRIGIO;
					else if(aColor.equals("J"))
						vResult = GRIGIOCHIARO;
					
					else if(aColor.equals("K"))
						vResult = VERDEPASTELLO;
					else if(aColor.equals("L"))
						vResult = ROSAPASTELLO;
					else if(aColor.equals("M"))
						vResult = SALMONE;
					else if(aColor.equals("N"))
						vResult = GIALLOCANARINO;
					else if(aColor.equals("O"))
						vResult = PERVINCA;
					else if(aColor.equals("P"))
						vResult = GRIGIOCHIARISSIMO;
					else if(aColor.equals("Q"))
						vResult = GRIGIOVIOLETTO;
					else if(aColor.length() > 1) {
						// Multi-letter codes are Italian colour names, e.g. "ROSSO" gives
						// "FF0000"; an unknown name gives null.
						vResult = getHtmlColorTag(aColor);
					}
					else
						vResult = DEFAULT;
				}

				// Empty or "null" results are cached as the marker, because an entry cannot hold
				// null. For example, an unknown code "Z" is resolved once, stored as "NULL_COLOR"
				// and returned as null on every later call.
				if(StringUtility.isEmpty(vResult) || "null".equalsIgnoreCase(vResult))
					iListaColori.put(vKey, "NULL_COLOR"); //cached del colore x rendere efficiente
				else
					iListaColori.put(vKey, vResult);
			}//vResult==null


		}//check aColor non null
		
		// Converts the marker back to null, both for a fresh result and for a cache hit.
		if("NULL_COLOR".equals(vResult))
			vResult = null;

		return vResult;
	}//getHtmlColor


	public static String getHtmlAlign(String aAlign) {
		// aAlign must not be null. Letters "A" to "D" give none, left, center and right.
		if(aAlign.equals("-"))
			return DEFAULT;
		else if(aAlign.equals("A"))
			return NONE;
		else if(aAlign.equals("B"))
			return SINISTRA;
		else if(aAlign.equals("C"))
			return CENTRO;
		else if(aAlign.equals("D"))
			return DESTRA;
		else if(aAlign.length() > 1) {
			// "NONE" here gives null, while the letter "A" gives the literal "none".
			return getHtmlAlignTag(aAlign);
		}
		else 
			return DEFAULT;

	}//getHtmlAlign

	/**
	 * Takes single letters only; "B" to "E" map to top, middle, bottom and baseline, and any
	 * longer text gives null.
	 */
	public static String getHtmlVertAlign(String aAlign) {
		if(aAlign.equals("-"))
			return DEFAULT;
		else if(aAlign.equals("A"))
			return NONE;
		else if(aAlign.equals("B"))
			return ALTO;
		else if(aAlign.equals("C"))
			return META;
		else if(aAlign.equals("D"))
			return BASSO;
		else if(aAlign.equals("E"))
			return LINEABASE;
		else
			return DEFAULT;
	}
	
	public static String getHtmlSize(String aSize) {
		if(aSize.equals("-"))
			return DEFAULT;
		//la dimensione è la posizione del carattere in questa tabella (numeri e lettere, anche minuscole)
		char[] vSize = new String("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz").toCharArray();
		for(int i=0; i<vSize.length; i++)//for
		{//for
			if(vSize[i] == aSize.charAt(0))
				return (new Integer(i).toString());
		}//for
		
		return DEFAULT;
	}//getHtmlSize

	public static String getHtmlFontFace(String aFontFace) {
		if(aFontFace.equals("-"))
			return DEFAULT;
		else if(aFontFace.equals("A"))
			return ARIAL;
		else if(aFontFace.equals("B"))
			return ARIAL_HELV_SS;
		else if(aFontFace.equals("C"))
			return COURIER;
		else if(aFontFace.equals("D"))
			return COURIER_NEW_MONO;
		else if(aFontFace.equals("E"))
			return GEORGIA_TIMES_TS;
		else if(aFontFace.equals("F"))
			return TIMES_NEW_ROMAN;
		else if(aFontFace.equals("G"))
			return TIMES_NEW_ROMAN_TS;
		else if(aFontFace.equals("H"))
			return VERDANA_ARIAL_HS;
		else
			return DEFAULT;
	}//getHtmlFontFace

	/**
	 * Null or "-" return the text unchanged; "A" gives italic, "B" bold and "C" both.
	 */
	public static String impostaOpzioniFont(String aTesto, String aOpzioniFont) {
		if(aOpzioniFont == null)
			return aTesto;
		else if(aOpzioniFont.equals("-"))
			return aTesto;
		else if(aOpzioniFont.equals("A"))
			return "<i>"+aTesto+"</i>";
		else if(aOpzioniFont.equals("B"))
			return "<b>"+aTesto+"</b>";
		else if(aOpzioniFont.equals("C"))
			return "<i><b>"+aTesto+"</b></i>";
		else
			return aTesto;	
	}
	
	/**
	 * Reached only from getHtmlColor for codes longer than one character.
	 */
	private static String getHtmlColorTag(String aColor) {
		if(aColor.equals("NERO"))
			return NERO;
		else if(aColor.equals("BIANCO"))
			return BIANCO;
		else if(aColor.equals("ROSSO"))
			return ROSSO;
		else if(aColor.equals("VERDE"))
			return VERDE;
		else if(aColor.equals("BLU"))
			return BLU;
		else if(aColor.equals("GIALLO"))
			return GIALLO;
		else if(aColor.equals("VIOLA"))
			return VIOLA;
		else if(aColor.equals("AZZURRO"))
			return AZZURRO;
		else if(aColor.equals("GRIGIO"))
			return GRIGIO;
		else if(aColor.equals("GRIGIOCHIARO"))
			return GRIGIOCHIARO;
		else
			return null;
	}//getHtmlColorTag
	
	private static String getHtmlAlignTag(String aAlign) {
		if(aAlign.equals("NONE"))
			return DEFAULT;
		else if(aAlign.equals("SINISTRA"))
			return SINISTRA;
		else if(aAlign.equals("CENTRO"))
			return CENTRO;
		else if(aAlign.equals("DESTRA"))
			return DESTRA;
		else
			return DEFAULT;
	}
	
	//JAVASCRIPT RICHIEDERE NUOVO BROWSER
	public static String getHtmlBrowserSize(String aCode) {
		if(aCode.equals("-"))
			return DEFAULT;
		// Parallel to vSizes: the character at index i selects vSizes[i]. The codes skip 7 and 8,
		// so "9" selects the last, resizable window and "7" gives null.
		char[] vCodes = new String("1234569").toCharArray();
		String[] vSizes =  new String[] {
			"width=100,height=50",
			"width=200,height=100",
			"width=300,height=200",
			"width=400,height=300",
			"width=640,height=450",
			"width=800,height=540,scrollbars=yes",
			"width=800,height=540,scrollbars=yes,resizable=yes",
		};
		int i=0;
		// Compares only the first character of aCode; when no code matches, the loop ends with i
		// equal to 7.
		while(i<vCodes.length && vCodes[i] != aCode.charAt(0) ) {
			i++;
		}
		if(i<vCodes.length)
			return vSizes[i];
		else
			return DEFAULT;
		
	}

	private static void out(String aMsg) {
		try {
			// Appends one line per call. Any I/O failure is swallowed, so logging never interrupts
			// page generation.
			// file dalla chiave LOG_HTML_TABLE della sezione GENERALE del file dei siti
			FileWriter vFile = new FileWriter(MultipleCfgFile.getValue(MultipleCfgFile.GENERAL_SECTION, "LOG_HTML_TABLE"), true);
			vFile.write(aMsg + "\n");
			vFile.flush();
			vFile.close();
		}
		catch (Exception e) {
		}
	}		
	
}//CostantiHtml
