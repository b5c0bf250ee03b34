/*
 * Turns grid XML into an .xlsx file and returns an XML reply that carries the output path.
 * getResult chooses between two paths based on the method code. The "EXP" path gathers grid XML,
 * builds a throwaway JXLS template with one column per grid column, and fills it. The other path
 * loads a user template and runs each function listed on its "FUN" sheet. It then maps the ${...}
 * placeholders in the template's cells to rows, columns or whole grids, can add jx:each and
 * jx:area comments itself, and lets JXLS fill the template. Both paths get their output file from
 * getDestFile.
 */
package Telbetix.smeui.uiutilities.xlsx;

import static Telbetix.smec_s.utility.LogManager.LOGGER;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.dom4j.Document;
import org.jxls.common.Context;
import org.jxls.util.JxlsHelper;

/**
 * Has no fields, so each call depends only on its argument and the files it reads and writes.
 */
public class XlsTemplateManager {

	public XlsTemplateManager() {
		super();
	}
	
	/**
	 * The reply document is built before either export runs, so an exception from either path can
	 * still be turned into a reply message. On success the absolute output path is added as a J1
	 * PATHFILE object. Returns null only if serialising the reply fails.
	 */
	public String  getResult(UIFunInputStructure aFunInputStructure) {
		String vPath = null;
		Document vXMLDocument = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
		try {
			// Any other method code, including null, goes to the template path.
			if("EXP".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				vPath = this.exportAllData(aFunInputStructure);
			} else {
				vPath = this.exportWithTemplate(aFunInputStructure);				
			}
			
		} catch(Exception e) {
			LogManager.error(e);
			return UIXmlUtilities.getMessageFromException(e, vXMLDocument, aFunInputStructure);
		}
		
		UIXmlUtilities.addOggetto(vXMLDocument.getRootElement(), "J1", "PATHFILE", vPath, "");
		try {
			return UIXmlUtilities.writeToStringFromDocument(vXMLDocument);
		} catch (IOException e) {
			LogManager.error(e);
			return null;
		}
	}
	
	/**
	 * Tries data sources in order and keeps the first non-null one: the function in EXPFUN, then
	 * the file named by EXPFILE, then the raw input. An empty string from an earlier source is not
	 * null, so it stops the fallback and ends in the exception below.
	 */
	private String exportAllData(UIFunInputStructure aFunInputStructure) throws IOException {
		
		String vFun = aFunInputStructure.getParamInputValue("EXPFUN");
		String vXml = null;
		if(vFun != null && vFun.trim().length() > 0) {
			UIFunInputStructure vFunInput = UIFunctionDecoder.getFunInputStructure(vFun);
			vXml = UIXmlProvider.readXml(vFunInput);
		}
		
		// vedo se ho ricevuto un file
		if(vXml == null) {
			// A failed read only prints the stack trace and leaves vXml null, so the raw input is
			// tried next.
			String vPath = aFunInputStructure.getParamInputValue("EXPFILE");
			File vFile = FileUtility.getFile(vPath);
			if(vFile != null && vFile.exists()) {
				try {
					vXml = FileUtility.readFile(vPath);
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(vXml == null) {
			vXml = aFunInputStructure.getInput();
		}
		
		if(vXml == null || vXml.isEmpty()) {
			throw new RuntimeException("Non sono stati recuperati dati da esportare");
		}

		
		// The destination is resolved before the XML is parsed, so getDestFile may already have
		// deleted an existing output file by the time parsing runs.
		File vOutFile = this.getDestFile(aFunInputStructure);
		Document vDocument = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		UIGridXmlObject vGridObject = new UIGridXmlObject(vDocument);
		this.exportFun(vGridObject, vOutFile);
		return vOutFile.getAbsolutePath();
	}

	/**
	 * Inserisce in context le Headers (headers) 
	 * e le colonne come liste (col1 col2 ecc.). 
	 * aGridObject => Contiene i dati da elaborare 
	 * context => Contiene il vettore delle headers e i vettori delle colonne
	 * @param aGridObject
	 * @param context
	 * @return
	 */
	private Context fillContextExportAllData(Context context, UIGridXmlObject aGridObject) {
		// Each header joins the column text with its code, object and length. For example, text
		// "Qty", code "Q1", object "NR" and length 5 give "Qty(Q1|NR|5)".
		List<String> headers = new ArrayList<String>();
		for (UIGridColumn uc: aGridObject.getColumns()) {
			String header = uc.getTxt() + "(" + uc.getCod() + "|" + uc.getOgg() + "|" +uc.getLun() + ")";
			LogManager.debug(LOGGER.XLSEXP, "Aggiungo l'intestazione " + header);
			headers.add(header);
		}
		context.putVar("headers", headers);
		// Columns are numbered from 1 in grid order, matching the items='colN' names that execute
		// writes, so both methods must walk the columns in the same order.
		int cont = 0;
		for (UIGridColumn uc: aGridObject.getColumns()) {
			cont++;
			LogManager.debug(LOGGER.XLSEXP, "Aggiungo la colonna "+ cont + ": " + uc.getCod() + ", " + uc.getTxt());
			context.putVar("col" + cont, Arrays.asList(aGridObject.getFormattedColumnValues(uc.getCod())));
		}
		return context;
	}

	/**
	 * Genera il template sulla base delle colonne contenute in aGridObject
	 * @param aGridObject
	 * @param vTemplate
	 * @throws IOException
	 */
	private void execute(UIGridXmlObject aGridObject, File vTemplate) throws IOException{
		// Builds a one-sheet template. Row 1 holds one ${obj} cell per grid column, each with a
		// jx:each comment that lists that column's values downward. Cell A1 holds ${header}, with
		// a jx:area comment over the whole block and a jx:each that spreads the headers to the
		// right.
		LogManager.info(LOGGER.XLSEXP, 
				"Inizio esportazione ");
		LogManager.info(LOGGER.XLSEXP, "Creo template temporaneo: " + vTemplate.getAbsolutePath());
		
		OutputStream os = null;
		Workbook workbook = null;
		try {
			workbook = new XSSFWorkbook();
			os = new FileOutputStream(vTemplate);
			
			Sheet sheet = workbook.createSheet("Template");
			CreationHelper factory = workbook.getCreationHelper();
		    Drawing<?> drawing = sheet.createDrawingPatriarch();
			// Index 1 is the second row, which leaves row 0 free for the header cell added after
			// the loop.
			Row row = sheet.createRow(1);
			CellAddress last = new CellAddress(0, 0);
			
			//Creo una cella per ogni colonna caricando il template ${obj} con il commento jx:each
			for (int i=0;i<aGridObject.getColumnsCount();i++) {
				
				Cell c = row.createCell(i);
				c.setCellValue("${obj}");
				
				// The anchor only places the visible comment box; JXLS reads the comment text.
				ClientAnchor anchor = factory.createClientAnchor();
				//show the comment below and to the right of the cell it's attached to
				anchor.setRow1(c.getRowIndex()+1);
				anchor.setRow2(c.getRowIndex()+3);
				anchor.setCol1(c.getColumnIndex()+1);
				anchor.setCol2(c.getColumnIndex()+3);

				Comment comment = drawing.createCellComment(anchor);
				// For i=0 the cell is A2 and the text is jx:each(lastCell='A2' items='col1'
				// var='obj' direction='DOWN'), so each column expands its own list independently.
				String stringComment = "jx:each(lastCell='" + c.getAddress() + "' items='col" + (i+1) + "' var='obj' direction='DOWN')";
				comment.setString(factory.createRichTextString(stringComment));
				comment.setAuthor("Sme.UP");
				c.setCellComment(comment);
				LogManager.debug(LOGGER.XLSEXP, "Commento applicato: " + stringComment);
				// last follows the bottom-right template cell. From (0,0), three columns move it
				// to (1,0), (1,1) and then (1,2), which is C2, and that becomes the jx:area
				// lastCell.
				if (last.getRow() < c.getRowIndex()) {
					int temp = last.getColumn();
					last = new CellAddress(c.getRowIndex(), temp);
				}
				if (last.getColumn() < c.getColumnIndex()) {
					int temp = last.getRow();
					last = new CellAddress(temp, c.getColumnIndex());
				}
			}
			
			//Commento jx:area e ciclo each in alto a sinistra
			Cell origin = sheet.createRow(0).createCell(0);
			origin.setCellValue("${header}");
			ClientAnchor anchor = factory.createClientAnchor();
			Comment comment = drawing.createCellComment(anchor);
			String stringComment = "jx:area(lastCell='" + last
					+ "') \n" + 
					"jx:each(lastCell='" + origin.getAddress() + 
						"' items='headers' var='header' direction='RIGHT')";
			comment.setString(factory.createRichTextString(stringComment));
			comment.setAuthor("Sme.UP");
			origin.setCellComment(comment);
			LogManager.debug(LOGGER.XLSEXP, "Commento applicato: " + stringComment);
			workbook.write(os);
		} finally {
			workbook.close();
			os.close();
		}
		
	}

	/**
	 * The template goes to a per-session temp file named by the current time in milliseconds. The
	 * context and the template are both derived from aGridObject alone, so their order does not
	 * matter here. JXLS then reads the template and writes the expanded workbook to aFileDest.
	 */
	private void exportFun(UIGridXmlObject aGridObject, File aFileDest) throws IOException {
		LogManager.info(LOGGER.XLSEXP, 
				"Inizio esportazione ");
		
		Context context = new Context();
		final File vTemplate = FileUtility.getLoocupTempFile(MainGuiFrame.getServerSessionID(), "TEMPLATE_XLSX", "" + System.currentTimeMillis() +".xlsx");
		context = fillContextExportAllData(context, aGridObject);
		this.execute(aGridObject, vTemplate);
		
		InputStream inTemp = null;
		OutputStream outF = null;
		try {
			LogManager.debug(LOGGER.XLSEXP, 
					"Inizio elaborazione jxls...");
			inTemp = new FileInputStream(vTemplate);
			outF = new FileOutputStream(aFileDest);
			JxlsHelper.getInstance().processTemplate(inTemp, outF, context);
			LogManager.debug(LOGGER.XLSEXP, 
					"Fine elaborazione jxls. Creato file :"+aFileDest.getAbsolutePath());
		} finally {
			if(inTemp != null) inTemp.close();
			if(outF != null) outF.close();			
		}
	}
	
	/**
	 * Deduce il numero di riga dalle cifre contenute nel codice
	 * Restituisce null se il codice non contiene cifre
	 * @param aColCode
	 * @return
	 */
	private Integer deduct(String aColCode) {
		// Joins every digit in the code, wherever it sits. So "row12" gives 12, "R1a2" also gives
		// 12, and a code with no digits gives null. A digit run beyond int range makes parseInt
		// throw NumberFormatException.
		StringBuffer vBuffer = new StringBuffer();
		for (int vI=0; vI<aColCode.length();vI++) {
			if (Character.isDigit(aColCode.charAt(vI))) {
				vBuffer.append(aColCode.charAt(vI));
			}
		}
		
		if (vBuffer.length() != 0) {
			return Integer.parseInt(vBuffer.toString());
		} else {
			return null;
		}
	}
	
	/** Scorro le celle e inserisco nel context i valori che compaiono come ${...} 
	 * @param aWorkbook
	 * @param aHash 
	 * @return
	 */	  
	  private Context fillContextTemplate(Workbook aWorkbook, Hashtable aHash) {
		  // Scans every string cell of every sheet, the FUN sheet included, and keeps only values
		  // wrapped in ${ and }. The key part before the first underscore selects a grid from
		  // aHash, and the part after it decides which slice of that grid is put in the context.
		  LogManager.debug(LOGGER.XLSEXP, "Sono in fillContextTemplate");
		  Context vContext = new Context();
		  
		  for (Sheet sheet:aWorkbook) {
			  for (Row row: sheet) {
				  for (Cell cell: row) {
					  if (cell.getCellType().equals(CellType.STRING)) {
						  String vValue = cell.getStringCellValue().trim();
						  if (vValue.startsWith("${") && vValue.endsWith("}")) {
							  // replace removes every "${" and "}" in the value, not just the ones
							  // at the ends.
							  vValue = vValue.replace("${", "").replace("}", "");
							  
							  //Se il valore della cella contiene un punto prendo la sottostringa prima del punto
							  if (vValue.contains(".")) {
								  // Cuts at the first dot, so "${funA_row0.cod}" becomes
								  // "funA_row0" and the property access is left for JXLS.
								  vValue = vValue.substring(0, vValue.indexOf("."));
							  }							  
							  int vPos = vValue.indexOf('_');
								
							  // Caso in cui non compare il carattere _
							  if (vPos == -1) {
								  // A name with no underscore is copied from aHash under its own
								  // name when present. For example, ${F1} puts the whole grid
								  // stored under key F1.
								  if (aHash.get(vValue) != null) {
									  vContext.putVar(vValue, aHash.get(vValue));
								  }
								  continue;
								}
								
								// "funA_QTA" splits into fun id "funA" and code "QTA". Only names
								// starting with "fun" in any case, whose id is a key in the hash
								// and which are not yet in the context, are handled.
								String vFun = vValue.substring(0, vPos);
								String vColCode = vValue.substring(vPos+1);
								if (vValue.toLowerCase().startsWith("fun") && aHash.containsKey(vFun) && vContext.getVar(vValue) == null) {
									UIGridXmlObject vUxo = (UIGridXmlObject) aHash.get(vFun);
									switch (vColCode) {
									// The key built as vFun + "_rows" is the same string as
									// vValue, so ${funA_rows} finds every row of grid funA.
									case "rows": // ${fun_rows}
										List<UIGridRow> vRows = new ArrayList<>();
										int vRowCount = 0;
										for (UIGridRow vGridRow : vUxo.getRows()) {
											vRows.add(vGridRow);
											LogManager.debug(LOGGER.XLSEXP, "Aggiungo la riga con indice "+ vRowCount + " della fun " + vFun);	
											vRowCount++;
										}
										vContext.putVar(vFun + "_rows", vRows);
										LogManager.debug(LOGGER.XLSEXP, "Aggiungo le righe della fun " + vFun + " al context, con chiave " + vValue);
										break;
									case "cols": // ${fun_cols}
										// One value list per column, in grid order, so the result
										// is a list of columns.
										ArrayList<List<Object>> columns = new ArrayList<>();
										for (UIGridColumn uc: vUxo.getColumns()) {
											columns.add(Arrays.asList(vUxo.getFormattedColumnValues(uc.getCod())));
										}
										vContext.putVar(vValue, columns);
										LogManager.debug(LOGGER.XLSEXP, "Aggiungo le colonne della fun " + vValue + " al context");
										break;
									default: // ${fun_row*}, ${fun_R*} e ${fun_<colonna>}
										// "row<n>" stores the UIGridRow object at zero-based index
										// n, so expressions such as ${funA_row0.x} can reach its
										// properties. Indexes at or past the row count are
										// skipped.
										if (vColCode.startsWith("row")) {
											Integer vRowNumber = deduct(vColCode);
											
											if (vRowNumber != null && vRowNumber < vUxo.getRows().length && vUxo.getRows()[vRowNumber] != null) {
												UIGridRow vUIGridRow = vUxo.getRows()[vRowNumber];
												vContext.putVar(vValue, vUIGridRow);
												LogManager.debug(LOGGER.XLSEXP, "Aggiungo al context la combinazione con chiave: " + vValue);
											}	
											break;	
										} 
										
										// "R<n>" stores the row's getValuesJxls result instead.
										// This branch has no break, so the code is also tried as a
										// column code below, and a column with that code takes the
										// same key.
										if (vColCode.startsWith("R")) {
											LogManager.debug(LOGGER.XLSEXP, "Elaboro la cella con valore " + cell.getStringCellValue());
											Integer vRowNumber = deduct(vColCode);
											
											if (vRowNumber != null && vRowNumber < vUxo.getRows().length && vUxo.getRows()[vRowNumber] != null) {
												LogManager.debug(LOGGER.XLSEXP, "Sono nel controllo, numero riga " + vRowNumber + " UIGridRow: " + vUxo.getRows()[vRowNumber]);
												UIGridRow vUIGridRow = vUxo.getRows()[vRowNumber];
												vContext.putVar(vValue, vUIGridRow.getValuesJxls());
												LogManager.debug(LOGGER.XLSEXP, "Aggiungo al context la lista dei valori della riga " + vColCode + " con combinazione con chiave: " + vValue);
											}	
										} 
										
										// Any other code is looked up as a column of the grid; a
										// code that matches no column adds nothing.
										if (vUxo.getColumnByCode(vColCode) != null) {
											UIGridColumn vColumn = vUxo.getColumnByCode(vColCode);
											vContext.putVar(vValue, Arrays.asList(vUxo.getFormattedColumnValues(vColumn.getCod())));
											LogManager.debug(LOGGER.XLSEXP, "Aggiungo la colonna " + vColumn.getCod() + " al context");
										}
										break;
									}
								}
						  }
					  }
				  }
			  }
		  }
		  return vContext;
	  }

	 /**
	  * Each FUN row with string cells in columns A and B pairs a key in A with a function call or
	  * a file path in B. Rows that lack either cell, or hold non-string cells, are skipped. The
	  * template must contain a sheet named FUN. A repeated key replaces the earlier grid, and a
	  * source that yields no XML is only logged, so its placeholders stay unresolved.
	  */
	 private Hashtable readFun(Workbook template, UIFunInputStructure aFunInput) throws IOException {
		 Sheet sheet = template.getSheet("FUN");
		 Hashtable<String, UIGridXmlObject> hash = new Hashtable<>();
		 String vXml = null;
		 for (int rowNum=0;rowNum<=sheet.getLastRowNum();rowNum++) {
			 if (sheet.getRow(rowNum) != null) {
				 Row row = sheet.getRow(rowNum);
				 if (row.getCell(0) != null && row.getCell(1) != null) {
					 Cell vFunIdCell = row.getCell(0);
					 Cell vFunCell = row.getCell(1);

					 if (CellType.STRING.equals(vFunCell.getCellType()) && CellType.STRING.equals(vFunIdCell.getCellType())) {
						  String vIdFun = vFunIdCell.getStringCellValue();
						  String vFunStr = vFunCell.getStringCellValue();
						  vXml = null;
						  if (UIFunctionDecoder.isValidSyntaxFormat(vFunStr)) {
							  
								// Resolves variables one at a time. T0–T6, P0–P6 and K0–K6 come
								// from the input's objects, any other name from the input
								// parameters. A missing value falls back to the global variables,
								// then to "". The splice runs from the first [ to the next ]:
								// "A[CLI]B" with CLI=42 becomes "A42B".
								while (UIVariableManager.hasVariablesInside(vFunStr)) {
									String vVarName = UIVariableManager.getVariableInside(vFunStr);
									String vVarValue = null;
									if(vVarName.matches("T[0-6]{1}|P[0-6]{1}|K[0-6]{1}")){ //(T0 P3 K6)
										vVarValue = this.getObjectValue(aFunInput, vVarName);
									} else {
										vVarValue = aFunInput.getParamInputValue(vVarName);
									}		
											
									if(vVarValue == null) {
										vVarValue = UIVariableManager.getVarValue(vVarName);
									}	
									if(vVarValue == null) {
										vVarValue = "";
									}	
								
									int pos1 = vFunStr.indexOf("[");
									int pos2 = vFunStr.indexOf("]",pos1);
									vFunStr = vFunStr.substring(0, pos1)+vVarValue+vFunStr.substring(pos2+1);
								}	 
							  
						 	  UIFunInputStructure vFun = UIFunctionDecoder.getFunInputStructure(vFunStr);
					 		  vXml = UIXmlProvider.readXml(vFun);
						  } else {
							  // vedo se è stato passato un path
							  File vFile = FileUtility.getFile(vFunStr);
							  if(vFile != null && vFile.exists() && vFile.isFile()) {
								  vXml = FileUtility.readFile(vFunStr);
							  } 							  							  
						  }
				
				 		  if (vXml != null) {
				 			  Document document = UIXmlUtilities.buildDocumentFromXmlString(vXml);
					 		  UIGridXmlObject uxo = new UIGridXmlObject(document);
				 			  LogManager.info(LOGGER.XLSEXP, "Inserisco la combinazione con chiave: " + "\"" + vIdFun + "\"");
				 			  hash.put(vIdFun, uxo);
				 		  } else {
				 			 LogManager.error(LOGGER.XLSEXP, "Errore: la combinazione con chiave: " + "\"" + vIdFun + "\" ha restituito un Xml nullo");

				 		  }
						  
				 	  }
				 }
			 }
		 }
		 return hash;
	 }

	/**
	 * The letter picks the field and the digits pick the object index: K gives the code, P the
	 * parameter and T the type. For example, "P3" returns getOggetto(3).getParametro(). Any
	 * exception is logged and yields null, which sends readFun on to the global variables.
	 */
	private String getObjectValue(UIFunInputStructure aFunInput, String aVarName) {
		
			try {
				int vOggNum = Integer.parseInt( aVarName.substring(1) );
				if(aVarName.startsWith("K")){
					return aFunInput.getOggetto(vOggNum).getCodice();
				}
				if(aVarName.startsWith("P")){
					return aFunInput.getOggetto(vOggNum).getParametro();
				}
				if(aVarName.startsWith("T")){
					return aFunInput.getOggetto(vOggNum).getTipo();
				}
				return null;
				
				
			} catch(Exception e) {
				LogManager.error(e);
			}
			return null;		
	}


	/** 
	 * Inserisco i commenti in automatico
	 * @param aWorkbook
	 * @param aContext
	 * @return
	 */
	
	private Workbook autoComments(Workbook aWorkbook, Context aContext) {
		 // On every sheet except FUN, adds a jx:each comment to each ${fun...} cell whose name
		 // maps to a collection in the context. It then puts a jx:area comment on A1 that ends at
		 // the furthest row and column seen. vLastCellAddress is not reset for each sheet, so the
		 // bounds carry over from earlier sheets.
		 CreationHelper vFactory = aWorkbook.getCreationHelper();
		 CellAddress vLastCellAddress = new CellAddress(0,0);
		
		 
		 for (Sheet vSheet:aWorkbook) {
			 if (vSheet.getSheetName().equalsIgnoreCase("FUN")) {
				 continue;
			 }
			 
			 Drawing vDrawing = vSheet.createDrawingPatriarch();
			 for (Row vRowIterator:vSheet) {
				 for (Cell vCell: vRowIterator) {
					 if (vCell.getCellType().equals(CellType.STRING)) {
						  String vValue = vCell.getStringCellValue();
						  // Unlike fillContextTemplate, this test runs before trimming and is
						  // case-sensitive. Only values that begin exactly with "${fun" get
						  // comments.
						  if (vValue.startsWith("${fun") && vValue.endsWith("}")) {
							  vValue = vValue.trim().replace("${", "").replace("}", "");
							  
							  //Se il valore della cella contiene un punto prendo la sottostringa prima del punto
							  if (vValue.contains(".")) {
								  vValue = vValue.substring(0, vValue.indexOf("."));
							  }
							  // Only collection values get a jx:each, such as the lists built for
							  // _rows, _cols and column codes. A single UIGridRow stored for
							  // row<n> stays a plain expression.
							  if (aContext.getVar(vValue) != null && aContext.getVar(vValue) instanceof Collection) {
								  String element = vValue.substring(vValue.indexOf("_") + 1, vValue.length());
								  // The text after the first underscore decides the direction.
								  // ${funA_R0} expands to the right, while ${funA_QTA} and
								  // ${funA_rows} expand downward. var reuses the items name, so
								  // the cell's own expression refers to the current item.
								  String direction = element.startsWith("R") ? "RIGHT" : "DOWN";
								  ClientAnchor anchor = vFactory.createClientAnchor();
								  Comment vComment = vDrawing.createCellComment(anchor);
								  RichTextString vText = vFactory.createRichTextString("jx:each(lastCell='" 
								  		+ vCell.getAddress() + "' items='" + vValue + "' var='" + vValue + "' direction='" + direction + "')");
								  vComment.setString(vText);
								  vCell.setCellComment(vComment);
								  LogManager.debug(LOGGER.XLSEXP, "Applicato il commento alla cella " + vCell.getAddress() + ", con testo " + vText.getString());
								  
								  // Same bottom-right tracking as in execute: each coordinate only
								  // grows.
								  if (vLastCellAddress.getColumn() < vCell.getAddress().getColumn()) {
									  int vTemp = vLastCellAddress.getRow();
									  vLastCellAddress = new CellAddress(vTemp, 
																		 vCell.getAddress().getColumn());
								  }
								  if (vLastCellAddress.getRow() < vCell.getAddress().getRow()) {
									  int vTemp = vLastCellAddress.getColumn();
									  vLastCellAddress = new CellAddress(vCell.getAddress().getRow(), vTemp);
								  }
							  }
						  }
					 }
				 }
			 }
			 
			 // Row 0 and A1 are created when absent, so the area comment always has a cell. An
			 // existing A1 keeps its value, but its comment is replaced.
			 if (vSheet.getRow(0) == null)
				 vSheet.createRow(0);
			 
			 Cell vOrigin = vSheet.getRow(0).getCell(0, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
			 ClientAnchor anchor = vFactory.createClientAnchor();
			 Comment vCommentArea = vDrawing.createCellComment(anchor);
			 RichTextString vText = vFactory.createRichTextString("jx:area(lastCell='" + vLastCellAddress + "')");
			 vCommentArea.setString(vText);
			 vOrigin.setCellComment(vCommentArea);
			 LogManager.debug(LOGGER.XLSEXP, "Applicato il commento jx:area, con lastCell uguale a " + vLastCellAddress);
		 }
		 return aWorkbook;
	}

	/**
	 * TEMPLATE names the template file. It is parsed once to run the FUN sheet and fill the
	 * context, then closed. With AUTO=YES the template is reread, commented by autoComments and
	 * saved as a temp copy. Otherwise the template must already carry its own jx comments. A
	 * missing template raises a RuntimeException.
	 */
	private String exportWithTemplate(UIFunInputStructure aFunInputStructure) throws IOException {
		String vTemplateFile = aFunInputStructure.getParamInputValue("TEMPLATE"); 
		String vAutoMode = aFunInputStructure.getParamInputValue("AUTO");
		File templateFile = FileUtility.getFile(vTemplateFile);
		
		if (templateFile != null && templateFile.exists()) {
			File vOutFile = this.getDestFile(aFunInputStructure);
			Context context = new Context();
			Workbook workbook = null;
		
			try {
				InputStream in = new FileInputStream(templateFile);
				workbook = WorkbookFactory.create(in);
				in.close();
			} catch (IOException e) {
				LogManager.error(e);
				throw new RuntimeException(LangManager.getMsgDef("XXX.0000", "Impossibile creare il workbook.", e.getMessage()), e);
			}

			Hashtable hash = new Hashtable();
			hash = readFun(workbook, aFunInputStructure);
			// The context is built from the template's own placeholders, so it holds only what the
			// template refers to.
			context = fillContextTemplate(workbook, hash);
			workbook.close();

			InputStream in = null;
			OutputStream out = null;

			try {
				LogManager.debug(LOGGER.XLSEXP,
						"Inizio elaborazione jxls...");	

				if ("YES".equalsIgnoreCase(vAutoMode)) {
					LogManager.debug(LOGGER.XLSEXP, "Elaboro con la modalità automatica.");
					
					try { 
						String vDestFileName = "excel_" + System.currentTimeMillis() + ".xlsx";
						File vTemporaryOutFile = FileUtility.getLoocupTempFile(MainGuiFrame.getServerSessionID(), "XLSX_OUT",
								vDestFileName);
						
						in = new FileInputStream(vTemplateFile);
						Workbook vWorkbook = WorkbookFactory.create(in);
						in.close();
						out = new FileOutputStream(vTemporaryOutFile);
						vWorkbook = autoComments(vWorkbook, context);
						vWorkbook.write(out);
						// Pointing vTemplateFile at the commented copy makes the JXLS step below
						// read that copy instead of the user's file.
						vTemplateFile = vTemporaryOutFile.getAbsolutePath();						
					} finally {
						in.close();
						out.close();
					}
				}
				in = new FileInputStream(vTemplateFile);
				out = new FileOutputStream(vOutFile);
				JxlsHelper.getInstance().processTemplate(in, out, context);
				LogManager.debug(LOGGER.XLSEXP,
						"Fine elaborazione jxls. Creato file :"+vOutFile.getAbsolutePath());
			} finally {
				if(in != null) 
					in.close();	
				if(out != null) 
					out.close();
			}
			return vOutFile.getAbsolutePath();
		} else {
			throw new RuntimeException(LangManager.getMsgDef("XXX.0000", "Errore: manca il file di template"));
		}
	}

	/**
	 * DESTFOLDER plus DESTFNAME gives the output path; without a folder the file goes to the
	 * session temp area. A missing name becomes excel_<millis>.xlsx in both cases.
	 */
	private File getDestFile(UIFunInputStructure aFunInputStructure) {
		File vOutFile = null;
		String vDestFolder = aFunInputStructure.getParamInputValue("DESTFOLDER");
		String vDestFileName = aFunInputStructure.getParamInputValue("DESTFNAME");
		if( vDestFolder != null && !StringUtility.isEmpty(vDestFolder)){
			if( vDestFileName == null ){
				vDestFileName = "excel_" + System.currentTimeMillis() + ".xlsx";
			}
			vOutFile = FileUtility.getFile(vDestFolder+File.separator+vDestFileName);
		} else {
			if( vDestFileName == null ){
				vDestFileName = "excel_" + System.currentTimeMillis() + ".xlsx";
			}
			vOutFile = FileUtility.getLoocupTempFile(MainGuiFrame.getServerSessionID(), "XLSX_OUT",
					vDestFileName);
		}
		// OVERW defaults to YES, so an existing output file is deleted unless the parameter is set
		// to another value.
		String vOverwrite = aFunInputStructure.getParamInputValue("OVERW","YES"); //rimuove il file di output
		if(vOutFile.exists() && "YES".equalsIgnoreCase(vOverwrite)){
			vOutFile.delete();
		}
		return vOutFile;		
	}

	public static void main(String[] args) {
		
	}
	
}
