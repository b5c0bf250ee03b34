/*
 * Turns a compact text list spec into a PDF table, finds language-specific variants of image
 * paths, and renders a PDF page to an image file, all as static helpers. getParTable reads the
 * first piece of the spec for a function attribute, splits the remaining pieces into column
 * definitions and pipe-separated rows, loads them into a UIGridXmlObject, and then sends that
 * object's XML through buildTableFromXmlString. resolveImagePathWithLanguage's overloads feed one
 * another down to the two-argument version, which tries a "_LANG" suffix before the extension and
 * falls back to the plain path. The PDF helpers get an AWT image of one page and write it in the
 * format named by the output file's extension.
 */
package Telbetix.smeui.uiform;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.URLUtility;
import Telbetix.smedg.utility.ImageUtilities;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UICommonUtilities;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;

import java.awt.AWTException;
import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import org.dom4j.Element;

/**
 * Abstract generator that runs as a Thread; the only instance state here is the document type, and
 * every other member is a static helper usable without an instance.
 */
public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface
{
	/**
	 * Stored and returned by the accessors below; starts at 0, and nothing here gives its values a
	 * meaning.
	 */
	protected	int	iDocumentType = 0;

	/**
	 * Static and shared by every table that getParTable builds directly; it is passed to
	 * setPadding on that table.
	 */
	protected static			float					TABLECELL_PADDING_LEFT = 5f;

	
	// Funzione centrale di costruzione della Table sulla base di una stringa PAR ridotta
	public static Table getParTable(String aListContent, String aListType, String aListSeparator, Font aFont)
	{
		// Stays null, and is returned as null, when no branch manages to build a table.
		Table					vTable = null;
		
		
		
		// Esegue lo split della stringa PAR ridotta in base alla stringa "separatore di lista"
		String[] vSplitted = aListContent.split("\n" + aListSeparator); // prima a capo e poi separatore di tabella
		ArrayList<String>		vHeaderList = new ArrayList<String>();
		ArrayList<String>		vRowList = new ArrayList<String>();
		
		// The split uses a regular expression and drops trailing empty pieces, so aListSeparator
		// acts as a regex fragment, and content made only of separators gives no pieces and a null
		// result.
		if (vSplitted.length > 0)
		{
			// The first piece is read as the attributes of a synthetic TAB element, so ` Fun="x"`
			// becomes `<TAB  Fun="x"/>`; only Fun is used, and it stays empty when no element can
			// be built.
			Element vDefEl = Telbetix.smeui.uiutilities.UIXmlUtilities.buildElementFromString("<" + "TAB " + vSplitted[0] + "/>");
			String	vDataFunction = "";
			if (vDefEl != null)
				vDataFunction = vDefEl.attributeValue("Fun", "");

			
			// Se ci sono elementi prima che inizi la definizione delle colonne li elimino
			int vColIndex = -1;
			// Pieces before the first one starting with "##" (a column definition) are discarded;
			// when no piece starts with "##", only a blank first piece is dropped.
			for( int i=0; i < vSplitted.length; i++ )
			{
				if(vSplitted[i] != null && vSplitted[i].startsWith("##"))
				{
					vColIndex = i;
					break;
				}
			}
			if( vColIndex > -1 )
				vSplitted = Arrays.copyOfRange(vSplitted, vColIndex, vSplitted.length);
			else
				if( vSplitted[0] != null && "".equalsIgnoreCase(vSplitted[0].trim()) )
					vSplitted = Arrays.copyOfRange(vSplitted, 1, vSplitted.length);
				

			// A Fun value that UIFunctionDecoder accepts replaces the inline rows entirely: the
			// table comes from that function string, and every split piece is ignored.
			if( vDataFunction != null && UIFunctionDecoder.isValidSyntaxFormat(vDataFunction) )
			{
				Table[] vTableArr = buildTableFromXmlString(vDataFunction, Color.black, Color.red, Color.lightGray, 
															Color.white, Color.black, Color.black, Color.blue, true);
				if( vTableArr != null && vTableArr.length > 0 )
				{
					vTable = vTableArr[0];
				}
				
				return vTable;
			}
			else
			{
				// Pieces that start with ##TAB.COL, after trimming and ignoring case, are column
				// definitions; all others are rows. For example ["##TAB.COL Txt=\"Qty\"", "- 3|4"]
				// gives one definition and one row.
				for ( int i=0; i < vSplitted.length; i++) // per ciascuna riga
				{
					String vRow = vSplitted[i];
					if(vRow != null && vRow.trim().toUpperCase().startsWith("##TAB.COL"))
						vHeaderList.add(vRow);
					else
						vRowList.add(vRow);
				}

				vSplitted = vRowList.toArray(new String[vRowList.size()]);
				
				for ( int i=0; i < vSplitted.length; i++) // per ciascuna riga
				{
					// Only vSplitted is changed here; vRowList, and so the grid rows built from
					// vRowDefArr below, keeps the original strings.
					if( vSplitted[i].startsWith("- ") )
						vSplitted[i] = vSplitted[i].substring("- ".length());
				}

				
				// With fewer than two remaining pieces, the whole content is split again on the
				// separator followed by a no-break space, and the header and row partition above
				// is bypassed.
				if( vSplitted.length < 2 )
					vSplitted = aListContent.split("\n" + aListSeparator + "\u00a0"); // prima a capo, separatore di tabella, spazio non separabile
				
				
				UIGridXmlObject 		vGridObj = null;
				
				// The grid rows come from vRowList, not from vSplitted.
				String[]				vRowDefArr = new String[vRowList.size()];
				vRowDefArr = vRowList.toArray(vRowDefArr);

				if( vHeaderList != null && vHeaderList.size() > 0 )
				{
					String[]				vColDefArr = new String[vHeaderList.size()];
					vColDefArr = vHeaderList.toArray(vColDefArr);

					// Costruisco il grid xml object con quelle definizioni
					UIGridColumn[]			vColArr = new UIGridColumn[vColDefArr.length];
					// Each definition minus its "##" becomes a TAB.COL element whose attributes
					// fill the column. Missing attributes take defaults: Cod is the current time
					// plus the index, so with vNow 1000 three columns get codes "1000", "1001" and
					// "1002"; IO is "O", Ogg is "**", and the rest are empty. A definition that
					// fails to parse leaves a null slot.
					long					vNow = System.currentTimeMillis();
					for( int i=0; i<vColDefArr.length; i++ )
					{
						Element vColDefEl = Telbetix.smeui.uiutilities.UIXmlUtilities.buildElementFromString("<" + vColDefArr[i].substring("##".length()) + "/>");
						if( vColDefEl != null )
						{
							vColArr[i] = new UIGridColumn(	vColDefEl.attributeValue("Cod", "" + (vNow+i)),
															vColDefEl.attributeValue("Txt", ""),
															vColDefEl.attributeValue("Tip", ""),
															vColDefEl.attributeValue("Lun", ""), 
															vColDefEl.attributeValue("IO", "O"),
															vColDefEl.attributeValue("Ogg", "**"),
															vColDefEl.attributeValue("Dpy", ""),
															vColDefEl.attributeValue("Fill", "") );
						}
					}
					
					vGridObj = new UIGridXmlObject(vColArr);
				}
				else
				{
					// Without definitions, the column count is the widest row counted in "|"
					// fields, so rows "a|b" and "c|d|e" give 3 columns.
					int vCols = 0;
					for( int i=0; i<vRowDefArr.length; i++ )
					{
						String vRowValues = vRowDefArr[i];
						if( vRowValues != null )
						{
							String[] vArr = vRowValues.split("\\|");
							vCols = Math.max(vArr.length, vCols);
						}
					}
					
					String[]				vColDefArr = new String[vCols];
					// Each synthetic definition has no attributes, so every column takes all the
					// default values used above.
					for( int i=0; i<vColDefArr.length; i++ )
						vColDefArr[i] = "##TAB.COL";
					
					// Costruisco il grid xml object con quelle definizioni
					UIGridColumn[]			vColArr = new UIGridColumn[vColDefArr.length];
					long					vNow = System.currentTimeMillis();
					for( int i=0; i<vColDefArr.length; i++ )
					{
						Element vColDefEl = Telbetix.smeui.uiutilities.UIXmlUtilities.buildElementFromString("<" + vColDefArr[i].substring("##".length()) + "/>");
						if( vColDefEl != null )
						{
							vColArr[i] = new UIGridColumn(	vColDefEl.attributeValue("Cod", "" + (vNow+i)),
															vColDefEl.attributeValue("Txt", ""),
															vColDefEl.attributeValue("Tip", ""),
															vColDefEl.attributeValue("Lun", ""), 
															vColDefEl.attributeValue("IO", "O"),
															vColDefEl.attributeValue("Ogg", "**"),
															vColDefEl.attributeValue("Dpy", ""),
															vColDefEl.attributeValue("Fill", "") );
						}
					}
					
					vGridObj = new UIGridXmlObject(vColArr);
				}
				
				
				// Each non-null row is added with its pipe-split fields; the three leading
				// constructor arguments are always empty strings.
				for( int i=0; i<vRowDefArr.length; i++ )
				{
					String vRowValues = vRowDefArr[i];
					if( vRowValues != null )
					{
						vGridObj.addRow( new UIGridRow("", "", "", vRowValues.split("\\|")) );
					}
				}
				
				if( vGridObj != null )
				{
					// The grid XML is parsed again and wrapped as <Base><Dati>…</Dati></Base>, the
					// shape passed to buildTableFromXmlString; if parsing fails, an empty string
					// is passed instead.
					String vElString = "";
					org.dom4j.Document vDoc = Telbetix.smeui.uiutilities.UIXmlUtilities
							.buildDocumentFromXmlString(vGridObj.getXml());
					if (vDoc != null)
						vElString = "<Base><Dati>" + vDoc.getRootElement().asXML() + "</Dati></Base>";

					Table[] vTempTableArr = buildTableFromXmlString(vElString, Color.black, Color.black, Color.lightGray, Color.white, Color.black, Color.black, Color.black);
					if( vTempTableArr != null && vTempTableArr.length > 0 )
					{
						vTable = vTempTableArr[0];
					}
					
					return vTable;
				}
				
				
				// Builds a Table straight from the pieces. Its column count is the larger of the
				// header count and the number of fields in piece 1.
				if( vSplitted.length > 1 )
				{
					int vColsNumber = Math.max(vSplitted[1].split("\\|").length, vHeaderList.size() );
					try
					{
						vTable = new Table(vColsNumber);
						vTable.setPadding( TABLECELL_PADDING_LEFT );
					}
					catch (BadElementException ex2)
					{
						LogManager.error(ex2);
					}
	
					if( vHeaderList.size() > 0 )
					{
						String[] vHeaderRows = vHeaderList.toArray(new String[vHeaderList.size()]); 
						// One light-gray header cell per definition, never more than the table's
						// column count, with its text taken from the Txt attribute.
						for ( int i=0; i<vHeaderRows.length && i<vTable.columns(); i++)
						{
							String vHeaderRow = vHeaderRows[i];
							if( vHeaderRow.indexOf("##") > -1 )
								vHeaderRow = vHeaderRow.substring(vHeaderRow.indexOf("##") + 2); // cut off ##
							
							Element vEl = Telbetix.smeui.uiutilities.UIXmlUtilities.buildElementFromString("<" + vHeaderRow + "/>");
							String vTxt = "";
							if( vEl != null )
								vTxt = vEl.attributeValue("Txt", "");
							
							try
							{
								// A multi-line header is written with pipes, so Txt "Qty|Unit"
								// becomes "Qty\nUnit".
								if( vTxt.indexOf("|") > -1 ) // Devo gestire un header articolato su piu' righe
								{
									vTxt = StringUtility.replace(vTxt, "|", "\n");
								}
								UIStyledPhrase vPhrase = new UIStyledPhrase(vTxt, aFont);
								Cell vCell = new Cell(vPhrase);
								vCell.setBackgroundColor(Color.lightGray);
								vTable.addCell(vCell);
								
							}
							catch (BadElementException ex)
							{
								LogManager.error(ex);
							}
						}
	
					}
					// Marks the cells added so far as the table header; data cells follow.
					vTable.endHeaders();
					
					// Riga 0 segue le connotazioni di header
					for ( int j=1; j<vSplitted.length; j++) // per ciascuna riga 
					{
						// Piece 0 is skipped; data starts at index 1.
						String vRowString = new String(vSplitted[j]);
						float vTot = 0f;
						String[] vRowValue = vRowString.split("\\" + "|");
						// Set in percentuali delle figure 
						if (j == 1)
						{
							// The first data row may set the widths. Its fields are parsed as
							// floats until one fails, and a sum of exactly 100 makes them column
							// widths and removes the row from the data. So "20|30|50" gives widths
							// 20, 30 and 50 and no data row, while "1|2|3" sums to 6, gives weight
							// 1 to each column, and is shown as data.
							float[] vTotPerc = new float[vRowValue.length];
							for (int i=0; i<vRowValue.length; i++) 
							{
								try
								{
									float vThisCellPerc = Float.parseFloat(vRowValue[i]);
									vTot += vThisCellPerc;
									vTotPerc[i] = vThisCellPerc;
								}
								catch(Exception e)
								{
									break;
								}
							}
							if (vTot == 100) // La riga definisce le larghezze percentuali e non viene aggiunta come dati
							{
								try
								{
									vTable.setWidths(vTotPerc);
									continue;
								}
								catch (DocumentException ex)
								{
									LogManager.error(ex);
								}
							}
							else
							{
								// Equal weights, one per field of this row.
								for (int i=0; i < vRowValue.length; i++) 
								{
									try
									{
										float vThisCellPerc = 1f;
										vTotPerc[i] = vThisCellPerc;
									}
									catch(Exception e)
									{
										break;
									}
								}
								try	{vTable.setWidths(vTotPerc);}
								catch (DocumentException ex)
								{
									LogManager.error(ex);
								}
							}
						}
	
						// Every row fills exactly one cell per column width: short rows are padded
						// with empty cells, and fields beyond the column count are not added.
						for (int k=0; k < vTable.getProportionalWidths().length; k++) 
						{
	
							if (k >= vRowValue.length) // per limitare il criterio di "riempimento massimizzato della tabella"
							{
								try
								{
									vTable.addCell(new Cell(new UIStyledPhrase("", aFont)));
								}
								catch (BadElementException ex)
								{
									LogManager.error(ex);
								}
							}
							else
							{
								String vCellValue = vRowValue[k]; 
								// A field containing "::IMG" is an image spec; any other field
								// becomes a text cell.
								if (vCellValue.indexOf("::IMG") < 0)
								{
									try
									{
										Cell vCell = new Cell(new UIStyledPhrase(vCellValue, aFont));
										
										vTable.addCell(vCell);
									}
									catch (BadElementException ex)
									{
										LogManager.error(ex);
									}
								}
								else
								{
									Phrase vCellPhrase = new Phrase(vCellValue, aFont);
									Cell vCellEl = null;
									try
									{
										vCellEl = new Cell(vCellPhrase);
									}
									catch (BadElementException ex1)
									{
										LogManager.error(ex1);
									}
									
									String[] IMG_KEYS = {"P(", "H(", "W("};
									// Reads the text after P(, H( and W( up to ")", as in "::IMG
									// P(logo.png) H(20) W(40)"; P is loaded as the image, and H
									// and W bound its size.
									Hashtable vTableValue = UICommonUtilities.getTableValueFromSpec(vCellValue, IMG_KEYS, ")");
									String vP = null;
									String vH = null;
									String vW = null;
									
									for(int i = 0; i < IMG_KEYS.length; i++){
										String vKeyToSearch = IMG_KEYS[i];
										String vValue = (String) vTableValue.get(vKeyToSearch);
										if (MainApplication.DEBUG && vValue != null)
										{
											LogManager.logSYSOUT("vKey= " + vKeyToSearch + "\t vValue= " + vValue);
										}
										
										switch (i) {
										case 0: vP = vValue; break;
										case 1: vH = vValue; break;
										case 2: vW = vValue; break;
										default: break;
										}
									}
									int vPIndex =  vCellValue.indexOf("P("); 
									int vHIndex =  vCellValue.indexOf("H("); 
									int vWIndex =  vCellValue.indexOf("W("); 
									int vLastIndex = -1;
									int vEndOfSpecIndex = -1;
									if (vPIndex > vHIndex && vPIndex > vHIndex){
										vLastIndex = vPIndex;
									} else if (vWIndex > vPIndex && vWIndex > vHIndex){
										vLastIndex = vWIndex;
									} else if (vHIndex > vPIndex && vHIndex > vWIndex){
										vLastIndex = vHIndex;
									}
									
									try
									{
										// Variables in P are resolved before the image is loaded.
										vP = UIVariableManager.resolveVariables(vP); // Risolve le variabili
										Image vImg = Image.getInstance(vP);
										// The width is the smaller of W and the image's natural
										// width: W(40) on an image 100 wide gives 40, and on one
										// 25 wide gives 25. It stays 30 when W is not a number;
										// the height follows the same rule with H.
										float vWidth = 30;
										try
										{
											vImg.width(); // Prendo le misure dell'immagine, poi ne prendo il minimo con quello specificato dall'utente
											vWidth= Math.min(Float.parseFloat(vW), vImg.width());
										}
										catch(NumberFormatException e)
										{
											LogManager.error(e);
										}
										float vHeight = 30;
										try
										{
											vImg.height();	// Prendo le misure dell'immagine, poi ne prendo il minimo con quello specificato dall'utente
											vHeight= Math.min(Float.parseFloat(vH), vImg.height());
										}
										catch(NumberFormatException e){}; 
										// scaleToFit keeps the aspect ratio inside the width and
										// height box.
										vImg.scaleToFit(vWidth, vHeight);
										vImg.setAlignment(5);
										float vRateImg = 1;
										float vSHeight = vImg.scaledHeight();
										float vPos = vHeight * vRateImg;
										vImg.scaleToFit(vWidth, vPos);
										float vLeading = vSHeight * vRateImg ;
										// The image cell replaces the text cell built from the
										// field.
										vCellEl = new Cell(vImg);
										vTable.addCell(vCellEl);
									}
									catch (BadElementException ex)
									{
										LogManager.error(ex);
									}
									catch (MalformedURLException ex)
									{
										LogManager.error(ex);
									}
									catch (IOException ex)
									{
										LogManager.error(ex);
									}
								}
							}
						}
					}
					
				}
			}
		}
		
		return vTable;
	}

	
	public void setDocumentType(int aType)
	{
		// No validation; any int is kept as it is.
		iDocumentType = aType;
	}
	
	public int getDocumentType()
	{
		return iDocumentType;
	}
	
	
	/**
	 * Dato un percorso ad una immagine, prova a vedere se esiste anche una
	 * versione dell'immagine specifica per la lingua in corso.
	 */
	public static String resolveImagePathWithLanguage(String aDir, String aFileSeparator, String aFileName)
	{
		// Joins the directory, separator and file name as given, then applies the current
		// language.
		return resolveImagePathWithLanguage(aDir + aFileSeparator + aFileName);
	}
	
	public static String resolveImagePathWithLanguage(String aPath)
	{
		// A missing *LANGUAGE value or "IT" means no suffix, so Italian files have no language
		// tag.
		String vLang = UIVariableManager.getVarValue("*LANGUAGE");
		if (vLang == null || "IT".equalsIgnoreCase(vLang))
			vLang = "";
		
		return resolveImagePathWithLanguage(aPath, vLang);
	}
	
	public static String resolveImagePathWithLanguage(String aPath, String aLanguage)
	{
		LogManager.logSYSOUT("ricerca immagine " + aPath + " in lingua " + aLanguage);
		
		// aLanguage must not be null; the one-argument overload passes "" in place of a missing
		// value.
		String vLang = aLanguage.toUpperCase();
		// Variables are resolved first; a resolved path with no dot is returned without any
		// lookup.
		String vPath = UIVariableManager.resolveVariables(aPath);
		String vFileExtension = "";
		String vPathNoSuffix = vPath;
		int vDotIndex = vPath.lastIndexOf(".");
		if(vDotIndex > -1)
		{
			String vLangAppend = "";
			
			// An empty language or "IT" adds nothing; any other adds "_" plus the upper-cased
			// code, for example "_EN".
			if(!"".equalsIgnoreCase(vLang) && !"IT".equalsIgnoreCase(vLang))
				vLangAppend = "_".concat(vLang);
			
	        LogManager.logSYSOUT("suffisso lingua: " + vLangAppend);

			// The extension includes the dot. One over 10 characters counts as none, so for
			// "C:\my.folder\logo" the text ".folder\logo" (12 characters) is rejected and the
			// suffix goes at the end of the whole path.
			vFileExtension = vPath.substring(vDotIndex);
			
	        LogManager.logSYSOUT("estensione file dedotta: " + vFileExtension);

	        
	        // Un'estensione piu' lunga di 10 caratteri non e' considerata valida
	        if(vFileExtension != null && vFileExtension.length() > 10)
	        {
		        LogManager.logSYSOUT("Estensione dedotta non valida, la annullo");

		        vFileExtension = "";
		        vPathNoSuffix = vPath;
		        
		        LogManager.logSYSOUT("Percorso " + vPathNoSuffix + ", estensione " + vFileExtension);
	        }
	        else
	        {
				vPathNoSuffix = vPath.substring(0, vDotIndex);
		        LogManager.logSYSOUT("Percorso senza estensione: " + vPathNoSuffix);
	        }
				
			if(vPath.toLowerCase().startsWith("http://"))
			{
		        LogManager.logSYSOUT("Richiesta immagine via http");

				// Per URL il path degli slash e del nome modello puo' essere sporco.
				String vUrl;
				
				vPath = StringUtility.replace(vPath, "\\", "/");
				vFileExtension = vPath.substring(vDotIndex);
				vPathNoSuffix = vPath.substring(0, vDotIndex);
				int vLastSlash = vPathNoSuffix.lastIndexOf("/");
				String vFileName = vPathNoSuffix.substring(vLastSlash + 1);
				String vPathRest = vPathNoSuffix.substring(0, vLastSlash + 1);
				vPathNoSuffix = vPathRest + vFileName.toUpperCase();
				
				try
				{
					vUrl = vPathNoSuffix + vLangAppend + vFileExtension;
					// Tries the extension as written, then upper-cased, then lower-cased; the
					// first URL that exists wins, and if none does the path without a language
					// suffix is used, still with the upper-cased name.
					if(URLUtility.exists(vPathNoSuffix + vLangAppend + vFileExtension))
					{
						vUrl = vPathNoSuffix + vLangAppend + vFileExtension;
						vPath = vUrl;
					}
					else if(URLUtility.exists(vPathNoSuffix + vLangAppend + vFileExtension.toUpperCase()))
					{
						LogManager.logSYSOUT("Forzata estensione toUpperCase");
						vUrl = vPathNoSuffix + vLangAppend + vFileExtension.toUpperCase();
						vPath = vUrl;
					}
					else if(URLUtility.exists(vPathNoSuffix + vLangAppend + vFileExtension.toLowerCase()))
					{
						LogManager.logSYSOUT("Forzata estensione toLowerCase");
						vUrl = vPathNoSuffix + vLangAppend + vFileExtension.toLowerCase();
						vPath = vUrl;
					}
					else
					{
						vPath = vPathNoSuffix + vFileExtension;
						vUrl = vPath;
					}
					LogManager.logSYSOUT("Trovato URL " + vPath);
				}
				catch(Exception ex)
				{
					// When a lookup throws, the path without a language suffix is used.
					LogManager.error(ex);
					vPath = vPathNoSuffix + vFileExtension;
				}
			}
			else
			{
		        LogManager.logSYSOUT("Test esistenza " + vPathNoSuffix + vLangAppend + vFileExtension);
				// Nome modello, vPathNoSuffix e' un percorso senza suffisso (nemmeno vLang)
				if(FileUtility.fileExists(vPathNoSuffix + vLangAppend + vFileExtension))
				{
			        LogManager.logSYSOUT("Trovato");
					vPath = vPathNoSuffix + vLangAppend + vFileExtension;
				}
				else
				{
					vPath = vPathNoSuffix + vFileExtension;
			        LogManager.logSYSOUT("Fallito, uso " + vPath);
				}
			}
		}
		
		return vPath;
	}


    /**
     * Converte la pagina di un file PDF in un file immagine PNG.
     * 
     * @param aPdfFile file PDF da convertire
     * @param aPageNumber numero della pagina da convertire
     * @param aDims dimensioni della pagina in punti
     * @return file immagine della pagina
     */
    public static File imageFileFromPDFPage(File aPdfFile, Integer aPageNumber, Rectangle aDims)
    {
        // The output sits next to the PDF, so "report.pdf" gives "page_report.pdf.png". The page
        // number is not part of the name, so different pages of one PDF map to the same file.
        File vRetImageFile = new File(aPdfFile.getParentFile(), "page_" + aPdfFile.getName() + ".png");
        
        return imageFileFromPDFPage(aPdfFile, vRetImageFile, aPageNumber, aDims);
    }

    
    /**
     * Converte la pagina di un file PDF in un file immagine.
     * 
     * @param aPdfFile file PDF da convertire
     * @param aImgFile file da generare
     * @param aPageNumber pagina da convertire
     * @param aDims dimensioni della pagina in punti
     * @return il file di output o null in caso di errore
     */
    public static synchronized File imageFileFromPDFPage(File aPdfFile, File aImgFile, Integer aPageNumber, Rectangle aDims)
    {
        File vInputFile = aPdfFile;

            // Synchronized on the class, so only one conversion runs at a time across all threads.
            // When no page image is produced, null is returned and nothing is written.
            java.awt.Image vImg = imageFromPDFPage(aPdfFile, aPageNumber, aDims);
            if (vImg == null)
                return null;
            
            File vRetImageFile = aImgFile;            
            
            // The output format comes from the output file's extension, ignoring case: JPG or JPEG
            // writes JPEG, GIF writes GIF, and anything else, including no extension, writes PNG.
            if ("JPG".equalsIgnoreCase(FileUtility.getFileExtension(aImgFile, false)) || "JPEG".equalsIgnoreCase(FileUtility.getFileExtension(aImgFile, false)))
            {
                ImageUtilities.writeAsJpegFile(vImg, vRetImageFile, 100);
            }
            else if ("GIF".equalsIgnoreCase(FileUtility.getFileExtension(aImgFile, false)))
            {
                // GIF write errors are only logged, and the file object is still returned.
                try {
					ImageUtilities.writeAsGifFile(vImg, vRetImageFile);
				} catch (AWTException ex) {
					LogManager.error(ex);
				} catch (IOException ex) {
					LogManager.error(ex);
				}
            }
            else
            {
                ImageUtilities.writeAsPngFile(vImg, vRetImageFile);
            }
        
        // Returns the aImgFile argument itself, not a new File.
        return vRetImageFile;
    }
    
}
