/*
 * Turns a list of '#'-separated text lines into HTML and passes the result through
 * TagProcessorEngine. The first constructor loads the lines through GestoreLineeHtml, builds
 * iBaseKey from its seven lookup values and records a page number in the session; the second
 * constructor receives the lines ready-made. The no-argument generaCodiceTabella drops an optional
 * leading TITOLO line, then sends TABELLA, STRUCT and RIGA lines, in list order, to
 * elaboraTabella, elaboraStruttura and elaboraRiga. Those three share iTableStruct, iColonne and
 * iVettoreCelleOccupate, so a STRUCT line must come before any RIGA line. The overloads taking
 * parameters instead expand VAR lines through an include file.
 */
package Telbetix.smeww.TableParser;

import Telbetix.smec_s.businnesObj.listaHtml.GestoreLineeHtml;
import Telbetix.smec_s.businnesObj.listaHtml.LineaHtml;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeww.TagParser.FormatFileProcessor;
import Telbetix.smeww.TagParser.FunzioneGenerica;
import Telbetix.smeww.TagParser.TagProcessorEngine;
import Telbetix.smeww.config.MultipleCfgFile;
import Telbetix.smeww.img.GestoreObjIcon;
import Telbetix.smeww.utility.IncludeFileFinder;
import Telbetix.smeww.utility.WebUpUtility;

import java.io.FileWriter;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class HTMLTableGenerator  {
	
	boolean iStrutturaDefinita = false;
	/**
	 * Column definitions from the most recent STRUCT line; elaboraRiga indexes it by column
	 * position and calcolaColonna wraps at its size.
	 */
	Vector iColonne=null;
	/**
	 * Raw text lines; the no-argument generaCodiceTabella removes a leading TITOLO line from this
	 * list itself, so a repeated call no longer sees the title.
	 */
	Vector iRigheLette=null;
	String iConnectionKey = "";
	String iWebKey = "";
	String iVisualizzaTitolo = "SI";
	String iNewDetPage = "NO";
	HttpServletRequest iRequest = null;
	/**
	 * Rectangles covered by cells spanning more than one row or column; elaboraRiga adds them and
	 * calcolaColonna reads and prunes them.
	 */
	Vector iVettoreCelleOccupate = new Vector(0,1);
	int iTableWidth =100;
	int iTableBorder = 1;
	/**
	 * Built by elaboraTabella and inherited by every column that elaboraStruttura creates
	 * afterwards.
	 */
	Tabella iTableStruct = null;
	/**
	 * Page number chosen by setPagNum; null when the stored value is not numeric, and "1" hides
	 * the back arrow in the paging bar.
	 */
	String iPagNum = null; 
	String iFontTag = null;
	String iTipoPaginazione = null; 
	/**
	 * Suffix of the session attribute names for the page map and the stored row count, produced by
	 * getKey.
	 */
	String iBaseKey = null;
	
	Hashtable iListaColori = new Hashtable();
	
	/**
	 * Loads the lines for one lookup and prepares paging state before any markup is generated.
	 */
	public HTMLTableGenerator(HttpServletRequest aRequest, String aConnectionKey, String aWebKey,
				              String aTipo1, String aParametro1, String aCodice1, 
							  String aTipo2, String aParametro2, String aCodice2,
							  String aInput,
						      String aVisualizzaTitolo, String aCodice3, String aNewDetPage, String aTipoPaginazione)
	{
		iRequest = aRequest;
		iWebKey = aWebKey;
		
		iVisualizzaTitolo = aVisualizzaTitolo; 
		iNewDetPage = aNewDetPage;
		iTipoPaginazione = aTipoPaginazione;
		// Must be assigned before setPagNum, which builds its session attribute name from
		// iBaseKey.
		iBaseKey = getKey(aTipo1, aParametro1, aCodice1, aTipo2, aParametro2, aCodice2, aInput);
		setPagNum("HASH_DSP_FUN_TAG", aCodice3);
		GestoreLineeHtml vGes;
		// A non-empty aInput is passed to the loader as an extra argument; otherwise the form
		// without it is used.
		if (!StringUtility.isEmptyString(aInput))
		{
			vGes = new GestoreLineeHtml(aConnectionKey, aTipo1, aParametro1, aCodice1, 
									    aTipo2, aParametro2, aCodice2, aInput, aCodice3);
		}
		else
		{
			vGes = new GestoreLineeHtml(aConnectionKey, aTipo1, aParametro1, aCodice1,
										aTipo2, aParametro2, aCodice2, aCodice3);
		}
		// Keeps only the text of each LineaHtml, in the order readAll returns them.
		Vector vLettura = vGes.readAll();
		iRigheLette = new Vector(0,1);
		int i=0;
		for(i=0; i<vLettura.size(); i++)
		{
			LineaHtml vRow = (LineaHtml)vLettura.elementAt(i);
			iRigheLette.addElement(vRow.getLinea());
		}
	}

	/**
	 * Takes the lines directly; iBaseKey, iPagNum and iTipoPaginazione stay null here, so a cell
	 * with an LPO code only gets the single-arrow paging button.
	 */
	public HTMLTableGenerator(HttpServletRequest aRequest, String aConnectionKey, String aWebKey, 
				              String aVisualizzaTitolo, String aNewDetPage, Vector aListaRighe)
	{
		iRequest = aRequest;
		iConnectionKey = aConnectionKey;
		iWebKey = aWebKey;
		iVisualizzaTitolo = aVisualizzaTitolo; 
		iNewDetPage = aNewDetPage;
		iRigheLette = aListaRighe;
	}
	
	public void setTableWidth(int aWidth)
	{
		iTableWidth = aWidth;
	}

	public void setTableBorder(int aBorder)
	{
		iTableBorder = aBorder;
	}


	/**
	 * Reads the three WTX_ parameters from the function, turning missing ones into empty strings,
	 * and delegates to the request-based overload.
	 */
	public String generaCodiceTabella(FunzioneGenerica aFun, String aFileInc)
	{
		String vTipo = aFun.getValoreParametro("WTX_TIPO");
		if (vTipo == null) vTipo = "";
		String vParametro = aFun.getValoreParametro("WTX_PARAMETRO");
		if (vParametro == null) vParametro = "";
		String vCodice = aFun.getValoreParametro("WTX_CODICE");
		if (vCodice == null) vCodice = "";
		return generaCodiceTabella(aFun.getRequest(), vTipo, vParametro, vCodice, aFileInc);
	}

	/**
	 * Each line whose first '#' token is VAR adds variables and then appends one processing of
	 * aFileInc; vVarLst is shared across lines, so later VAR lines overwrite names and keep
	 * earlier ones.
	 */
	public String generaCodiceTabella(HttpServletRequest aRequest,
									  String aTipo, String aParametro, String aCodice,
									  String aFileInc)
	{
		aRequest.getSession(false);
		Hashtable vVarLst = new Hashtable();
		if (aTipo == null) aTipo = "";
		// The three WTX_ values are seeded first, so a VAR entry with the same six-character name
		// replaces them.
		vVarLst.put("WTX_TIPO", aTipo);
		if (aParametro == null) aParametro = "";
		vVarLst.put("WTX_PARAMETRO", aParametro);
		if (aCodice == null) aCodice = "";
		vVarLst.put("WTX_CODICE", aCodice);
		String vHTMLCode="";
		for(int i=0; i<iRigheLette.size(); i++)
		{
			String vRiga = (String)iRigheLette.elementAt(i);
			StringTokenizer vRowTok = new StringTokenizer(vRiga, "#");
			if (vRowTok.hasMoreElements())
			{
				String vRowCode = null;
				try
				{
					vRowCode = vRowTok.nextToken();
				}
				catch (NoSuchElementException exc)
				{
					continue;
				}
				
				if (vRowCode.equals(VAR))
				{
				    while (vRowTok.hasMoreTokens())
				    {
					    String vBody = vRowTok.nextToken().trim();
					
					    StringTokenizer vBodyTok = new StringTokenizer(vBody,"|");

					    while(vBodyTok.hasMoreTokens()) 
					    {
						    String vRowStr = vBodyTok.nextToken();
						    // Each '|' piece is a fixed-width name of six characters followed by
						    // its value, e.g. "CLIENTABC" gives name "CLIENT" and value "ABC"; a
						    // piece shorter than six characters makes substring throw
						    // StringIndexOutOfBoundsException.
						    String vNameVar = vRowStr.substring(0,6).trim();
						    String vValueVar = vRowStr.substring(6).trim();
							vVarLst.put(vNameVar,vValueVar);
					    }
				    }
					// A new processor for each VAR line, fed the variables accumulated so far.
					FormatFileProcessor vProcessor = new FormatFileProcessor(aRequest);
					vHTMLCode += vProcessor.processFile(aFileInc,vVarLst);
				}			    
			}
		}
		return vHTMLCode;
	}

	public String generaCodiceTabella()
	{	
		//Costruisco la tabella a partire dalla lista iRigheLette
		String vHTMLCode = new String();
		// With no lines the result is an empty string, with no table tag and no tag processing.
		if (iRigheLette.isEmpty()) return vHTMLCode;
		String vFirstRow = (String)iRigheLette.elementAt(0);
		StringTokenizer vRowTok = new StringTokenizer(vFirstRow, "#");
		try
		{
			String vRowCode = vRowTok.nextToken();
			// A title is only recognised in the first line; it is shown unless iVisualizzaTitolo
			// is exactly "NO", and the line is removed so the later loops skip it.
			if (vRowCode.equals(TITOLO))
			{
				String vTitle = vRowTok.nextToken();
				if (iVisualizzaTitolo==null || !iVisualizzaTitolo.equals("NO"))
				{
					vHTMLCode += "<h3 align=\"center\">" + vTitle + "</h3>\n";
				}
				iRigheLette.removeElementAt(0);
			}
		}
		catch (NoSuchElementException exc)
		{
			// A TITOLO line with no second token lands here and replaces any heading; the line is
			// then left in the list and skipped by the TITOLO check below.
			vHTMLCode = "<h3> WebUp Error message: title row has not a valid format </h3>\n";
		}
		
		int vNumeroRigheTabella = 0;
		// Row count stored in the session by an earlier call, or -1 when none is stored yet.
		int vNumMaxRigheTabella = getMaxRigheTabella();
		// Ends as the index of the last RIGA line: starting at -1 and counting three rows gives 2;
		// elaboraRiga compares each row index with it.
		int vCurrMaxRigheTabella = -1;
		
		// Conto le righe della tabella
		for(int i=0; i<iRigheLette.size(); i++)
		{
			String vRiga = (String)iRigheLette.elementAt(i);
			String vRowCode;
			try
			{
				vRowTok = new StringTokenizer(vRiga, "#");
				vRowCode = vRowTok.nextToken();
			}
			catch (NoSuchElementException exc)
			{
				// Blank lines produce no token and fall through every code check below, emitting
				// nothing.
				vRowCode = "";
			}
			if (vRowCode.equals(RIGA))
			{
				vCurrMaxRigheTabella++;
			}
		}

		// Lines are handled in list order, and codes other than the four listed produce no output.
		for(int i=0; i<iRigheLette.size(); i++)
		{
			String vRiga = (String)iRigheLette.elementAt(i);
			String vRowCode;
			try
			{
				vRowTok = new StringTokenizer(vRiga, "#");
				vRowCode = vRowTok.nextToken();
			}
			catch (NoSuchElementException exc)
			{
				vRowCode = "";
			}
			if (vRowCode.equals(TITOLO))
			{
				continue;
			}
			if (vRowCode.equals(TABLE))
			{
				vHTMLCode += elaboraTabella(vRiga);
				continue;
			}
			if (vRowCode.equals(STRUCT))
			{
				// Without an earlier TABELLA line no table tag exists yet, so a default centred,
				// bordered table is opened to hold the header row; the search covers all text
				// built so far, title included.
				if (vHTMLCode.indexOf("<table") < 0) {
					// crea tabella base
					vHTMLCode += "<table align=\"center\" border=\"1\">\n";
				}
				vHTMLCode += elaboraStruttura(vRiga);
				continue;
			}
			if (vRowCode.equals(RIGA))
			{
				// The row index passed on counts RIGA lines already emitted, starting at 0; it
				// drives alternating colours, span tracking and the last-page check.
				vHTMLCode += elaboraRiga(vRiga, vNumeroRigheTabella, vNumMaxRigheTabella, vCurrMaxRigheTabella);
				vNumeroRigheTabella++;
				continue;
			}
		}

		// On the first call for a key nothing is stored, so the last row index is saved; e.g. ten
		// rows store 9, and later pages with fewer rows then see aMaxRow 9.
		if(vNumMaxRigheTabella < 0){
			vNumeroRigheTabella--;
			setMaxNumRighe(vNumeroRigheTabella);
		}

		vHTMLCode += " </table>\n";
		// The assembled HTML goes through TagProcessorEngine bound to the request, and that output
		// is what the caller receives.
		TagProcessorEngine vEngine = new TagProcessorEngine(iRequest);
		return vEngine.processFile(vHTMLCode);
	}
	
	/**
	 * Builds the table opening tag; the second '#' field holds '|' pieces, each a three-letter key
	 * and a trimmed value, e.g. "WID 80%" sets width 80%.
	 */
	protected String elaboraTabella(String aRiga)
	{
		//Costruisco i dati relativi alla struttura della tabella (sono impostabili, per es., colori di sfondo e di bordo ecc...)
		StringTokenizer vStrTok = new StringTokenizer(aRiga, "#");
		// Skips the line code; a bare TABELLA line still yields a table tag from the Tabella
		// defaults.
		vStrTok.nextToken();
		// A fresh Tabella replaces any earlier one, so columns defined later inherit from this
		// table only.
		iTableStruct = new Tabella(iWebKey);
		if (vStrTok.hasMoreElements())
		{
			String vTagProp = vStrTok.nextToken();
			StringTokenizer vPropTok = new StringTokenizer(vTagProp, "|");
			while (vPropTok.hasMoreElements())
			{
				String vTableStr = vPropTok.nextToken().trim();
				String vTableKey = vTableStr.substring(0,3);
				String vKeyValue = vTableStr.substring(3).trim();
				// Only NME, IMG, WID, HGT and FIX are set here; any other key is ignored, and the
				// remaining attributes are read back from the Tabella object.
				if (vTableKey.equals("NME"))
				{
					iTableStruct.setNome(vKeyValue);
				}
				else if (vTableKey.equals("IMG"))
				{
					iTableStruct.setImmagine(vKeyValue);
				}
				else if (vTableKey.equals("WID"))
				{
					iTableStruct.setLarghezza(vKeyValue);
				}
				else if (vTableKey.equals("HGT"))
				{
					iTableStruct.setAltezza(vKeyValue);
				}
				else if (vTableKey.equals("FIX"))
				{
					iTableStruct.setFixedParams(vKeyValue);
				}
			}
		}
		String vHtml = "<table";
		if (iTableStruct.getAllineamento()!=null)
		{
			vHtml += " align=\"" + iTableStruct.getAllineamento()+"\""; 
		}
		if (iTableStruct.getAltezza() != null)
		{
			vHtml += " height=\"" + iTableStruct.getAltezza()+"\"";
		}
		// Border colour attributes are written only when a border size is present and is not "0".
		if (iTableStruct.getDimBordoTabella()!=null && !iTableStruct.getDimBordoTabella().equals("0"))
		{
			vHtml += " border=\"" + iTableStruct.getDimBordoTabella()+"\""; 
			if (iTableStruct.getColoreBordo() != null)
			{
				vHtml += " bordercolor=\"" + iTableStruct.getColoreBordo()+"\""; 
			}
			if (iTableStruct.getColoreBordoChiaro() != null)
			{
				vHtml += " bordercolorlight=\"" + iTableStruct.getColoreBordoChiaro()+"\""; 
			}
			if (iTableStruct.getColoreBordoScuro() != null)
			{
				vHtml += " bordercolordark=\"" + iTableStruct.getColoreBordoScuro()+"\""; 
			}
		}
		if (iTableStruct.getColoreSfondo()!=null)
		{
			vHtml += " bgcolor=\"" + iTableStruct.getColoreSfondo()+"\""; 
		}
		if (iTableStruct.getCellPadding()!=null)
		{
			vHtml += " cellpadding=\"" + iTableStruct.getCellPadding()+"\""; 
		}
		if (iTableStruct.getCellSpacing()!=null)
		{
			vHtml += " cellspacing=\"" + iTableStruct.getCellSpacing()+"\""; 
		}
		if (iTableStruct.getImmagine()!=null)
		{
			vHtml += " background=\"" + iTableStruct.getImmagine()+"\"";
		}
		if (iTableStruct.getLarghezza() != null)
		{
			vHtml += " width=\"" + iTableStruct.getLarghezza()+"\"";
		}
		if (iTableStruct.getNome() != null)
		{
			vHtml += " name=\"" + iTableStruct.getNome()+"\"";
		}
		vHtml += ">\n";
		return vHtml;
	}
	
	/**
	 * Replaces iColonne with one Colonna per '#' field after the code and returns the header row,
	 * one cell per column.
	 */
	protected String elaboraStruttura(String aRiga)
	{
		//Costruisco i dati relativi alle colonne della tabella
		StringTokenizer vStrTok = new StringTokenizer(aRiga, "#");
		vStrTok.nextToken();
		iColonne = new Vector();
		String vHtml = "  <tr>\n";
		while (vStrTok.hasMoreTokens())
		{
			String vBody = vStrTok.nextToken();
			StringTokenizer vBodyTok = new StringTokenizer(vBody, "|");
			Colonna vColonna = new Colonna(iWebKey);
			// Inheriting before parsing lets the keys on this line override the table's
			// properties.
			vColonna.ereditaProprieta(iTableStruct);							  
			while(vBodyTok.hasMoreTokens())
			{
				String vCellStr = vBodyTok.nextToken().trim();
				// Pieces are trimmed before the three-letter key is split off; values for COL and
				// ALL are uppercased and translated through CostantiHtml, and FOR, TIP and PAR are
				// only uppercased.
				String vCellKey = vCellStr.substring(0,3);
				String vKeyValue = vCellStr.substring(3).trim();
								
				if (vCellKey.equals("COD")) 
				{
					vColonna.setCodice(vKeyValue);
				}
				else if (vCellKey.equals("WID")) 
				{
					vColonna.setAmpiezza(vKeyValue);
				}
				else if (vCellKey.equals("SIZ"))
				{
					vColonna.setFontSize(vKeyValue);
				}
				else if (vCellKey.equals("COL"))
				{
					vColonna.setColoreTesto(CostantiHtml.getHtmlColor(vKeyValue.toUpperCase(),iWebKey));
				}
				else if (vCellKey.equals("FOR"))
				{
					vColonna.setFormattazione(vKeyValue.toUpperCase());
				}
				else if (vCellKey.equals("ALL"))
				{
					vColonna.setAllineamento(CostantiHtml.getHtmlAlign(vKeyValue.toUpperCase()));
				}
				else if (vCellKey.equals("TIP"))
				{
					vColonna.setTipo(vKeyValue.toUpperCase());
				}
				else if (vCellKey.equals("PAR"))
				{
					vColonna.setParametro(vKeyValue.toUpperCase());
				}
				else if (vCellKey.equals("DES"))
				{
					vColonna.setDescrizione(vKeyValue);
				}
				else if (vCellKey.equals("FIX"))
				{
					vColonna.setFixedParams(vKeyValue);
				}
			}//Fine while
			iColonne.addElement(vColonna);
			//Alle colonne con ampiezza impostata a 0 si attribuisce un'ampiezza di default
			for(int i=0; i<iColonne.size(); i++)
			{
				// Integer division, so three columns give "33".
				String vDefSize = new Integer(100/iColonne.size()).toString();
				Colonna vCol = (Colonna)iColonne.elementAt(i);
				if (vCol.getAmpiezza()!= null && vCol.getAmpiezza().equals("0"))
				{
					if (vCol.getAmpiezza().equals("0"))
					{
						vCol.setAmpiezza(vDefSize);
					}
				}
			}
			//Costruisco il codice HTML relativo al'intestazione della tabella
			vHtml += "    <td align=\""+(vColonna.getAllineamentoHeader()==null ? "center" : vColonna.getAllineamentoHeader())+"\"";
			if (vColonna.getColoreSfondoHeader()!=null)
			{
				vHtml += " bgcolor=\"" + vColonna.getColoreSfondoHeader()+"\"";
			}
			if (vColonna.getAmpiezza()!=null)
			{
				// The width is always written as a percentage.
				vHtml += " width=\"" + vColonna.getAmpiezza()+"%\"";
			}
			vHtml += ">\n";
			vHtml += "      <font";
			if (vColonna.getFontFaceHeader()!=null)
				vHtml += " face=\"" + vColonna.getFontFaceHeader()+"\"";
			vHtml += " size=\"" + (vColonna.getFontSizeHeader()==null ? "2" : vColonna.getFontSizeHeader())+"\"";
			vHtml += " color=\"" + (vColonna.getColoreTestoHeader()==null ? "000000" : vColonna.getColoreTestoHeader())+"\"";
			vHtml += ">\n";
			// Without header font properties the description is bolded; otherwise
			// CostantiHtml.impostaOpzioniFont formats it.
			if (vColonna.getProprietaFontHeader()==null)
				vHtml += "        <b>" + vColonna.getDescrizione() + "</b>\n";
			else
				vHtml += "        "+CostantiHtml.impostaOpzioniFont(vColonna.getDescrizione(), vColonna.getProprietaFontHeader())+"\n";
			vHtml += "      </font>\n";
			vHtml +="    </td>\n";
		}
		vHtml +="  </tr>\n";
		return vHtml;
	}

	/**
	 * Emits one table row; fields are placed into columns by calcolaColonna, skipping columns
	 * still covered by spans from earlier rows.
	 */
	protected String elaboraRiga(String aRiga, int aNumeroRiga, int aMaxRow, int aLastRow)
	{
		//Costruisco una riga della tabella: per ogni colonna bisogna verificare se nella posizione a cui mi trovo c'è una cella che occupa più righe di tale colonna
		//Costruisco anche i dati relativi alle singole celle in quanto per ognuna possono essere stati definiti tipo, parametro, formattazione, immagine ecc... che sovrascrivono quelli di defualt.
		//Nota: attenzione all'attributo align della colonna per riga doppia
		StringTokenizer vRowTok = new StringTokenizer(aRiga, "#");
		vRowTok.nextToken();
		// Passing -1 asks for the first free column of this row.
		int vCount = calcolaColonna(aNumeroRiga, -1);
		Vector vCelleInRiga = new Vector();
		StringBuffer vHtml = new StringBuffer("  <tr>\n");
		boolean vRigheColoriAlterni = false;
		String vLangCode = WebUpUtility.getLangCode(iRequest);
		String vCodiceRicerca = null; 
		
		while (vRowTok.hasMoreTokens())
		{
			Cella vCella = new Cella(iWebKey);
			// iColonne must already hold a STRUCT definition; calcolaColonna keeps vCount below
			// its size, wrapping to 0 when a line has more fields than columns.
			Colonna vCol = (Colonna)iColonne.elementAt(vCount);
			vCella.ereditaProprieta(vCol);
			String vBody = vRowTok.nextToken().trim();
			// A field of exactly NULL yields a cell carrying only the column's inherited values.
			if (vBody.trim().equals("NULL"))
			{
				vCelleInRiga.addElement(vCella);
			}
			else
			{
				StringTokenizer vBodyTok = new StringTokenizer(vBody, "|");
				while(vBodyTok.hasMoreTokens())
				{
					String vCellStr = vBodyTok.nextToken();
					// Unlike elaboraStruttura, pieces here are not trimmed before the key is
					// taken, so each key must follow the '|' directly.
					String vCellKey = vCellStr.substring(0,3);
					String vKeyValue = vCellStr.substring(3).trim();
								
					if (vCellKey.equals("TXT")) 
					{
						vCella.setCodice(vKeyValue);
					}
					else if (vCellKey.equals("DES"))
					{
						vCella.setDescrizione(vKeyValue);
					}
					else if (vCellKey.equals("SIZ"))
					{
						vCella.setFontSize(vKeyValue);
					}
					else if (vCellKey.equals("COL"))
					{
						vCella.setColoreTesto(CostantiHtml.getHtmlColor(vKeyValue.toUpperCase(),iWebKey));
					}
					else if (vCellKey.equals("FOR"))
					{
						vCella.setFormattazione(vKeyValue.toUpperCase());
					}
					else if (vCellKey.equals("TIP"))
					{
						vCella.setTipo(vKeyValue.toUpperCase());
					}
					else if (vCellKey.equals("PAR"))
					{
						vCella.setParametro(vKeyValue.toUpperCase());
					}
					else if (vCellKey.equals("ALL"))
					{
						vCella.setAllinOrizz(CostantiHtml.getHtmlAlign(vKeyValue.toUpperCase()));
					}
					else if (vCellKey.equals("FIX"))
					{
						vCella.setFixedParams(vKeyValue);
					}
					else if (vCellKey.equals("LPO"))
					{
						vCella.setCodiceRicerca(vKeyValue);
					}
				}//Fine while
				vCelleInRiga.addElement(vCella);
			}
			// A cell with an LPO search code ends the row: the paging bar is appended and the
			// method returns at once, so later fields and the last-page check below are skipped.
			vCodiceRicerca = vCella.getCodiceRicerca();
			if (StringUtility.isNotEmptyString(vCodiceRicerca))
			{
				// The three-part bar is used when iTipoPaginazione is YES or SI in any case;
				// otherwise only a next arrow is produced.
				if ("YES".equalsIgnoreCase(iTipoPaginazione)||
					"SI".equalsIgnoreCase(iTipoPaginazione))
				{
					vHtml.append(generaPulsantePaginazione(vCodiceRicerca, false));
					vHtml.append("  </tr>\n");
					return vHtml.toString();
				}
				else
				{
					vHtml.append(generaPulsantePaginazione(vCodiceRicerca));
					vHtml.append("  </tr>\n");
					return vHtml.toString();
				}
			}
			String vFontSize = vCella.getFontSize();
			String vColoreTesto = vCella.getColoreTesto();
			String vFontFace = vCella.getFontFace();
			String vColoreSfondo = vCella.getColoreSfondo();				
			// The cell's own background wins; otherwise the column colour is used, alternating
			// with the second colour when the column defines one.
			if (vColoreSfondo==null)
			{
				if (vCol.getColoreSfondo2()==null)
				{
					vColoreSfondo = vCol.getColoreSfondo();
				}
				else
				{
					vRigheColoriAlterni = true;
					// Integer halving equals real halving only for even indexes: row 4 gives 2 and
					// 2.0 (first colour), row 3 gives 1 and 1.5 (second colour).
					if (aNumeroRiga/2==aNumeroRiga/2.0)
					{
						vColoreSfondo = vCol.getColoreSfondo();
					}
					else
					{
						vColoreSfondo = vCol.getColoreSfondo2();
					}
				}
			}
			String vAllinOrizz = vCella.getAllinOrizz();
			String vAllinVert = vCella.getAllinVert();
			boolean vNumeric = false;
			//A questo punto faccio le prove relative alle immagini ecc....
			if (vCella.getTipo()!=null && vCella.getTipo().toUpperCase().equals("NR"))
			{
				vNumeric = true;
				vCella.setAllinOrizz("right");				
				if(vCella.getCodice()== null)
					vCella.setCodice("0.0");
			}
			else if (vCol.getTipo()!=null && vCol.getTipo().toUpperCase().equals("NR"))
			{
				vNumeric = true;
				vCella.setAllinOrizz("right");
				if(vCella.getCodice()== null)
					vCella.setCodice("0.0");
			}
			String vTesto=null;
			String vCodice = vCella.getCodice();
			String vFormattazione = vCella.getFormattazione();
			String vObjView = vCella.getObjView();
			String vSizeNewBrowser = vCella.getSizeNewBrowser();
			
			// The cell's own type takes precedence over the column's; without a code only the
			// description is shown.
			if (vCella.getTipo()!=null && !vNumeric)
			{
				String vTipo = vCella.getTipo();
				String vParametro = vCella.getParametro();
				if(vParametro== null)
					vParametro = "";
				if (vCodice == null)
				{
					vTesto =  vCella.getDescrizione();
				}
				else
				{
					String vImagePath = GestoreObjIcon.getIconURL(iWebKey, vTipo, vParametro, vCodice, vFormattazione, vLangCode);
					// Type "@@" turns the code into a mailto link instead of a detail-page link.
					if (vTipo.equals("@@"))
					{
						vTesto = "<A href=\"mailto:"+vCodice+"\">";
					}
					else
					{	
						// The detail page comes from IncludeFileFinder, and the type, parameter
						// and code travel as the WTX_TIPO, WTX_PARAMETRO and WTX_CODICE query
						// values.
						String vURLPaginaDettaglio = IncludeFileFinder.getDettaglioIncludeFile(iRequest.getSession(),
																	vFormattazione, 
																	vTipo, vParametro, null);													  
						
						// A new window opens when iNewDetPage is non-empty and not "NO", or when
						// the cell has a browser size, which is then passed to window.open as its
						// features.
						if ((iNewDetPage != null && !StringUtility.isEmptyString(iNewDetPage) && !iNewDetPage.equals("NO"))||
							(vSizeNewBrowser!=null && !StringUtility.isEmptyString(vSizeNewBrowser)))
						{
							if (StringUtility.isNotEmptyString(vSizeNewBrowser))
							{
								vTesto = "<A href=\"#\" onClick=\"javascript:window.open(\'"+
										 vURLPaginaDettaglio + "?"+
										 "WTX_TIPO=" + vTipo + "&"+
										 "WTX_PARAMETRO=" + vParametro + "&"+
										 "WTX_CODICE=" + vCodice + "\',\'pagina_dettaglio\',\'"+vSizeNewBrowser+"\');\">";
							}
							else
							{
								vTesto = "<A href=\"#\" onClick=\"javascript:window.open(\'"+
										 vURLPaginaDettaglio + "?"+
										 "WTX_TIPO=" + vTipo + "&"+
										 "WTX_PARAMETRO=" + vParametro + "&"+
										 "WTX_CODICE=" + vCodice + "\');\">";
							}
						}
						else
						{
							vTesto = "<A href=\""+vURLPaginaDettaglio + "?"+
									 "WTX_TIPO=" + vTipo + "&"+
									 "WTX_PARAMETRO=" + vParametro + "&"+
									 "WTX_CODICE=" + vCodice + "\">";
						}
					}
					// View "-" shows icon and description, "I" only the icon; in this branch "C"
					// selects description only, while the column-type branch below uses "D".
					if (vObjView.equals("-") || vObjView.equals("I"))
					{
						vTesto += "<img src=\"" + vImagePath + "\" width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" hspace=\"5\">";
					}
					if (vObjView.equals("-") || vObjView.equals("C"))
					{
						vTesto += vCella.getDescrizione();
					}					
					vTesto += "</a>";
				}
			}
			else if (vCol.getTipo()!=null && !vNumeric)
			{
				String vTipo = vCol.getTipo();
				String vParametro = vCol.getParametro();
				if(vParametro== null)
					vParametro = "";
				if (vCodice == null)
				{
					vTesto =  vCella.getDescrizione();
				}
				else
				{
					String vImagePath = GestoreObjIcon.getIconURL(iWebKey, vTipo, vParametro, vCodice, vFormattazione, vLangCode);
					if (vTipo.equals("@@"))
					{
						vTesto = "<A href=\"mailto:"+vCodice+"\">";
					}
					else
					{
						String vURLPaginaDettaglio =  IncludeFileFinder.getDettaglioIncludeFile(iRequest.getSession(),
							vFormattazione, 
							vTipo, vParametro, null);													  
				
						if ((iNewDetPage != null && !StringUtility.isEmptyString(iNewDetPage) && !iNewDetPage.equals("NO"))||
							(vSizeNewBrowser!=null && !StringUtility.isEmptyString(vSizeNewBrowser)))
						{
							if (StringUtility.isNotEmptyString(vSizeNewBrowser))
							{
								vTesto = "<A href=\"#\" onClick=\"javascript:window.open(\'"+
										 vURLPaginaDettaglio + "?"+
										 "WTX_TIPO=" + vTipo + "&"+
										 "WTX_PARAMETRO=" + vParametro + "&"+
										 "WTX_CODICE=" + vCodice + "\',\'pagina_dettaglio\',\'"+vSizeNewBrowser+"\');\">";
							}
							else
							{
								vTesto = "<A href=\"#\" onClick=\"javascript:window.open(\'"+
										 vURLPaginaDettaglio + "?"+
										 "WTX_TIPO=" + vTipo + "&"+
										 "WTX_PARAMETRO=" + vParametro + "&"+
										 "WTX_CODICE=" + vCodice + "\');\">";
							}
						}
						else
						{
							vTesto = "<A href=\""+vURLPaginaDettaglio + "?"+
									 "WTX_TIPO=" + vTipo + "&"+
									 "WTX_PARAMETRO=" + vParametro + "&"+
									 "WTX_CODICE=" + vCodice + "\">";
						}										
					}	
					if (vObjView.equals("-") || vObjView.equals("I"))
					{
						vTesto += "<img src=\"" + vImagePath + "\" width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" hspace=\"5\">";
					}
					if (vObjView.equals("-") || vObjView.equals("D"))
					{
						vTesto += vCella.getDescrizione();
					}
					vTesto += "</a>";
				}
			}
			else
			{
				//In questo punto andranno inserite le chiamate relative alle formattazioni dei dati e dei codici
				vTesto =  vCella.getDescrizione();
			}
			// Font options are applied to the text before it is wrapped in the cell.
			vTesto = CostantiHtml.impostaOpzioniFont(vTesto, vCella.getProprietaFont());
			vHtml.append("    <td");
			// colspan and rowspan are written only when they differ from "1".
			if (vCella.getColonne()!=null && !vCella.getColonne().equals("1"))
			{
				vHtml.append(" colspan=\"" + vCella.getColonne()+"\"");
			}
			if (vCella.getRighe()!=null && !vCella.getRighe().equals("1"))
			{
				vHtml.append(" rowspan=\"" + vCella.getRighe()+"\"");
			}					 
			if (vColoreSfondo!=null)
			{
				vHtml.append(" bgcolor=\"" + vColoreSfondo+"\"");
			}
			if (vAllinOrizz!=null)
			{
				vHtml.append(" align=\"" + vAllinOrizz+"\"");
			}
			if (vAllinVert!=null)
			{
				vHtml.append(" valign=\"" + vAllinVert+"\"");
			}
			vHtml.append(">\n");
			// A font tag is emitted only when at least one of face, size or colour is set.
			if (vFontFace==null && vFontSize==null && vColoreTesto==null)
			{
				vHtml.append("        " + vTesto + "\n");
			}
			else
			{
				vHtml.append("      <font");
				if (vFontFace!=null)
				{
					vHtml.append(" face=\"" + vFontFace+"\"");
				}
				if (vFontSize!=null)
				{
					vHtml.append(" size=\"" + vFontSize+"\"");
				}
				if (vColoreTesto!=null)
				{
			vHtml.append(" color=\"" + vColoreTesto+"\"");
				}
				vHtml.append(">\n");
				vHtml.append("        " + vTesto + "\n");
				vHtml.append("      </font>\n");
			}
			vHtml.append("    </td>\n");
			// A cell covering more than one row or column is recorded, e.g. row 0, column 1, two
			// rows by two columns reserves rows 0-1 and columns 1-2 for calcolaColonna.
			if ((vCella.getNumCol()+vCella.getNumRow()) > 2)
				iVettoreCelleOccupate.addElement(new occupazioneCella(aNumeroRiga, vCount, vCella.getNumRow(),
					vCella.getNumCol()));
			vCount = calcolaColonna(aNumeroRiga, vCount);
		}//Fine while
		vHtml.append("  </tr>\n");
		// The closing paging bar is added to the last row of a page shorter than the stored row
		// count, when paging is YES or SI (case-sensitive here) and the last cell had no search
		// code.
		if ((("YES".equals(iTipoPaginazione)|| "SI".equals(iTipoPaginazione)) && 
			StringUtility.isEmptyString(vCodiceRicerca) &&
			aNumeroRiga < aMaxRow) && aNumeroRiga == aLastRow)
		{
			vHtml.append(generaPulsantePaginazione(vCodiceRicerca, true));
			vHtml.append("  </tr>\n");
		}
		return vHtml.toString();
	}

	private String aggiungiOpzioniTesto(String aTesto, String aBold, String aItalic)
	{
		String vReturn = new String(aTesto);
		if (aBold != null)
		{
			vReturn = "<B>"+vReturn+"</B>";
		}
		if (aItalic != null)
		{
			vReturn = "<I>"+vReturn+"</I>";
		}
		
		return vReturn;		
	}
	
	/**
	 * Returns the next column after aColonnaCorrente that no recorded span covers in row
	 * aRigaCorrente, wrapping to 0 past the last column.
	 */
	int calcolaColonna(int aRigaCorrente, int aColonnaCorrente)
	{
		int vNuovaColonna;
		vNuovaColonna = aColonnaCorrente + 1;
		// Walking from the end lets spans that ended before this row be removed without shifting
		// the entries still to visit.
		for (int i=iVettoreCelleOccupate.size()-1; i >= 0 ; i--)
		{
			occupazioneCella vOccCell = (occupazioneCella)iVettoreCelleOccupate.elementAt(i);
			if (vOccCell.getRowMax() < aRigaCorrente)
				iVettoreCelleOccupate.removeElementAt(i);
			else
			{
				// A covering span moves the candidate past it; e.g. with the span rows 0-1,
				// columns 1-2, calcolaColonna(1, 0) turns 1 into 0+2+1 = 3.
				if (vNuovaColonna >= vOccCell.getCol() &&
					vNuovaColonna <= vOccCell.getColMax() &&
					aRigaCorrente >= vOccCell.getRow() &&
					aRigaCorrente <= vOccCell.getRowMax() &&
					vNuovaColonna < (aColonnaCorrente + vOccCell.getNumCol() + 1))
					vNuovaColonna = aColonnaCorrente + vOccCell.getNumCol() + 1;
			}
		}
		if (vNuovaColonna >= iColonne.size())
			vNuovaColonna = 0;
		return vNuovaColonna;
	}
	
	/**
	 * A rectangle of the grid covered by one spanning cell, with inclusive last row and column.
	 */
	private class occupazioneCella
	{
		int iRow = 0;
		int iCol = 0;
		int iNumRow = 1;
		int iNumCol = 1;
		public occupazioneCella(int aRow, int aCol, int aNumRow, int aNumCol)
		{
			iRow = aRow;
			iCol = aCol;
			iNumRow = aNumRow;
			iNumCol = aNumCol;
		}
		public int getRow()
		{
			return iRow;
		}
		public int getCol()
		{
			return iCol;
		}
		public int getNumRow()
		{
			return iNumRow;
		}
		/**
		 * Inclusive last row: a span starting at row 2 over 3 rows ends at row 4.
		 */
		public int getRowMax()
		{
			return iRow+iNumRow-1;
		}
		public int getNumCol()
		{
			return iNumCol;
		}
		public int getColMax()
		{
			return iCol+iNumCol-1;
		}
	}

	/**
	 * Builds a row spanning all columns with three parts: a history-back arrow unless this is page
	 * "1", the page icon and number when iPagNum is non-empty, and a next arrow unless
	 * aIsLastPage.
	 */
	private String generaPulsantePaginazione(String aCodiceRicerca, boolean aIsLastPage)
	{
		String vLangCode = WebUpUtility.getLangCode(iRequest);
		StringBuffer vResult = new StringBuffer("\n<tr>");
		vResult.append("\n<td align=\"center\" colspan=\""+iColonne.size()+"\">");
		vResult.append("\n<table width=\"100%\" class=\"DspFunPaginazione\">\n<tr>");
		vResult.append("\n<td align=\"left\" width=\"33%\">");
		if ("1".equals(iPagNum))
		{
			vResult.append("&nbsp;");
		}
		else
		{
			vResult.append("<a href=\"javascript:history.back()\">");
			vResult.append("<img src=\"");
			vResult.append(MultipleCfgFile.getControlloPath(iWebKey, vLangCode));
			vResult.append("ArrowPrec.gif\" border=\"0\"></a>");
		}
		vResult.append("</td>");
		vResult.append("\n<td align=\"center\" width=\"33%\">");
		if (StringUtility.isEmptyString(iPagNum))
		{
			vResult.append("&nbsp;");
		}
		else
		{
			vResult.append("<img src=\"");
			vResult.append(MultipleCfgFile.getControlloPath(iWebKey, vLangCode));
			vResult.append("Pagina.gif\" border=\"0\">");
			vResult.append(iPagNum);
		}
		vResult.append("</td>");
		vResult.append("\n<td align=\"right\"  width=\"33%\">");
		if (aIsLastPage)
		{
			vResult.append("&nbsp;");
		}
		else
		{
			String vPageUrl = WebUpUtility.getCurrentPageUrl(iRequest);
			WebUpUtility.getServerFromURL(vPageUrl);
			// The next link reuses the current request URI with its query rebuilt by WebUpUtility
			// to carry WTX_CODICERICERCA, and is escaped before going into the href.
			String vQueryUrl = WebUpUtility.getQueryFromURL(vPageUrl);
			String vNewParams = ("WTX_CODICERICERCA="+aCodiceRicerca);
			String vNewQuery = WebUpUtility.getNewQueryFromQuery(vQueryUrl, vNewParams);
			String vButtonLink = iRequest.getRequestURI()+"?"+vNewQuery;
			vResult.append("<a href=\"" + escapeAttributo(vButtonLink) + "\">");
			vResult.append("<img src=\"");
			vResult.append(MultipleCfgFile.getControlloPath(iWebKey, vLangCode));
			vResult.append("ArrowSucc.gif\" border=\"0\"></a>");
		}
		vResult.append("</td>");
		vResult.append("</tr></table></div></td>");
		vResult.append("</tr>");
		return new String(vResult);
	}

	/**
	 * Single next-arrow row used when the three-part bar is not requested; the link is built the
	 * same way as in the three-part bar.
	 */
	private String generaPulsantePaginazione(String aCodiceRicerca)
	{
		String vPageUrl = WebUpUtility.getCurrentPageUrl(iRequest);
		WebUpUtility.getServerFromURL(vPageUrl);
		String vQueryUrl = WebUpUtility.getQueryFromURL(vPageUrl);
		String vNewParams = ("WTX_CODICERICERCA="+aCodiceRicerca);
		String vNewQuery = WebUpUtility.getNewQueryFromQuery(vQueryUrl, vNewParams);
		String vButtonLink = iRequest.getRequestURI()+"?"+vNewQuery;
		String vLangCode = WebUpUtility.getLangCode(iRequest);
		return "<tr><td align=\"right\" colspan=\"" + iColonne.size() +"\">"+
						 "<a href=\"" + escapeAttributo(vButtonLink) + "\">"+
						 "<img src=\"" + MultipleCfgFile.getControlloPath(iWebKey, vLangCode)+"ArrowSucc.gif\" border=\"0\"></a>"+
						 "</div></td></tr>";
	}

	/**
	 * Replaces the five HTML-special characters with entities so the value fits in a quoted
	 * attribute, e.g. "a?x=1&y=2" becomes "a?x=1&amp;y=2"; null yields "".
	 */
	private static String escapeAttributo(String aValore)
	{
		if (aValore == null)
		{
			return "";
		}
		StringBuffer vResult = new StringBuffer(aValore.length());
		for (int i = 0; i < aValore.length(); i++)
		{
			char c = aValore.charAt(i);
			switch (c)
			{
				case '&': vResult.append("&amp;"); break;
				case '<': vResult.append("&lt;"); break;
				case '>': vResult.append("&gt;"); break;
				case '"': vResult.append("&quot;"); break;
				case '\'': vResult.append("&#39;"); break;
				default: vResult.append(c);
			}
		}
		return vResult.toString();
	}

	/**
	 * Joins the seven values with six '|' separators, writing nothing for empty ones: ("A", "",
	 * null, "B", "", "", "") gives "A|||B|||".
	 */
	private String getKey(String aTipo1, String aParametro1, String aCodice1, 
						  String aTipo2, String aParametro2, String aCodice2, String aInput)
	{
		StringBuffer vResult = new StringBuffer();
		if (!StringUtility.isEmptyString(aTipo1))
		{
			vResult.append(aTipo1);
		}
		vResult.append("|");
		if (!StringUtility.isEmptyString(aParametro1))
		{
			vResult.append(aParametro1);
		}
		vResult.append("|");
		if (!StringUtility.isEmptyString(aCodice1))
		{
			vResult.append(aCodice1);
		}
		vResult.append("|");
		if (!StringUtility.isEmptyString(aTipo2))
		{
			vResult.append(aTipo2);
		}
		vResult.append("|");
		if (!StringUtility.isEmptyString(aParametro2))
		{
			vResult.append(aParametro2);
		}
		vResult.append("|");
		if (!StringUtility.isEmptyString(aCodice2))
		{
			vResult.append(aCodice2);
		}
		vResult.append("|");
		if (!StringUtility.isEmptyString(aInput))
		{
			vResult.append(aInput);
		}		
		return new String(vResult);		
	}
	
	/**
	 * Keeps, in a session map under aKey+iBaseKey, the page number assigned to each search code,
	 * so returning to a code shows its earlier number.
	 */
	private void setPagNum(String aKey, String aCodice3)
	{
		Hashtable vHashRicerche = null;
		try
		{
			// A missing attribute, or one that is not a Hashtable, leads to a new empty map.
			vHashRicerche = (Hashtable)iRequest.getSession().getAttribute(aKey+iBaseKey);
		}
		catch(Exception exc)
		{
			vHashRicerche = null;
		}
		if (vHashRicerche == null)
		{
			vHashRicerche = new Hashtable();
		}
		String vCodiceRicerca = aCodice3;
		if (StringUtility.isEmptyString(vCodiceRicerca))
		{
			// An empty code maps to a fixed placeholder key, so the first page shares one entry.
			vCodiceRicerca = "__EMPTY__";
		}
		iPagNum = (String)vHashRicerche.get(vCodiceRicerca);
		if (iPagNum == null)
		{
			// An unseen code gets the map size plus one: the empty first page gets "1", the next
			// code "2".
			int vPagNum = vHashRicerche.size()+1;
			iPagNum = String.valueOf(vPagNum);
			vHashRicerche.put(vCodiceRicerca, iPagNum);
		}
		try
		{
			// A stored value that is not numeric clears iPagNum, which hides the page number in
			// the bar.
			Integer.parseInt(iPagNum);
		}
		catch (Exception exc)
		{
			iPagNum = null;
		}
		// The map is written back every time, so a newly assigned number survives into later
		// requests.
		iRequest.getSession().setAttribute(aKey+iBaseKey, vHashRicerche);
	}

	// Stampa di debug
	private void out(String aMsg)
	{
		try
		{
			FileWriter vFile = new FileWriter("d:/WebSites/sitoesempio/WEB-INF/tmp/logHTMLTableGen.txt", true);
			vFile.write(aMsg + "\n");
			vFile.flush();
			vFile.close();
		}
		catch(Exception e){
		}
		
	}

	/**
	 * Reads the row count saved by setMaxNumRighe; a missing value makes parseInt throw, and that
	 * or any non-numeric value gives -1.
	 */
	private int getMaxRigheTabella()
	{
		String vMax = (String)iRequest.getSession().getAttribute("MAX_NUM_ROW"+iBaseKey);
		int vMaxNum = -1;
		try
		{
			vMaxNum = Integer.parseInt(vMax);
		}
		catch(Exception exc)
		{
			vMaxNum = -1;
		}
		return vMaxNum;
	}

	/**
	 * Stores the count as a string, which getMaxRigheTabella parses back.
	 */
	private void setMaxNumRighe(int aMaxRow)
	{
		String vMax = String.valueOf(aMaxRow);
		iRequest.getSession().setAttribute("MAX_NUM_ROW"+iBaseKey, vMax);
	}

	/**
	 * Line codes compared with the first '#' token of each line.
	 */
	public static final String TITOLO = "TITOLO";
	public static final String TABLE = "TABELLA";		
	public static final String STRUCT = "STRUCT";
	public static final String RIGA = "RIGA";
	public static final String VAR = "VAR";
	public static final String TAB_TR = "  ";
	public static final String TAB_TD = "    ";
	public static final String TAB_PRP = "      ";
	public static final String TAB_TXT = "        ";

}
