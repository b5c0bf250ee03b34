/*
 * Turns report filter and sort settings into JasperReports inputs. conditionFilterComposer reads a
 * flat array: a column code, then repeating operator, value and logic triples. It looks up that
 * column in the grid to choose numeric, date, yes/no or string handling, and appends one Java
 * expression term over $F{column} per triple, joined by && or ||. It uses isNullCompare to decide
 * which comparisons need no value, and throws FilterExpressioBuildingException when a number or
 * date value cannot be read. conditionFilterStringComposer walks the same array to produce a
 * readable description with column captions, and getSortByArr turns the instance's sort list into
 * JRDesignSortField objects.
 */
package Telbetix.smeui.uireportmodule;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import java.util.ArrayList;
import java.util.Date;
import net.sf.jasperreports.engine.design.JRDesignSortField;

/**
 * The only state is the sort column list; the filter builders are static and need no instance,
 * while getSortByArr reads that list through getSortBy.
 */
public class TableDriver {

	// ############
	// ATTRIBUTI
	// ############
	//
	// COLONNE ORDINATE
	String[] iSortBy = null;

	// ############
	// METODI
	// ############

	// COMPONE L'ESPRESSIONE JASPER DEL FILTRO
	// (COLONNA;OPERATORE;VALORE;LOGICO;OPERATORE;VALORE;LOGICO...)
	public static String conditionFilterComposer(String[] aFilterComp,
			UIGridXmlObject aGrid, boolean aNew)
			throws FilterExpressioBuildingException {
		// Index 0 is the only column in the array, and every following triple tests that same
		// column, so a filter over two columns needs two arrays. The code passes through
		// ReportUtility.cleanColumnCode before it serves as both the grid lookup key and the name
		// inside each $F{...} reference.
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
			// The column's type and parameter decide the expression form; with no grid or an
			// unknown code all three flags stay false and every value is handled as a string
			// literal.
			UIGridColumn vCol = aGrid.getColumnByCode(vFirstOper);
			if (vCol != null) {
				vColType = vCol.getTipoTelbetix();
				vColPar = vCol.getParametroTelbetix();
				vIsDouble = TelbetixUtility.isNumericObject(vColType);
				// A column counts as a date only when its type starts with D8 and its parameter
				// carries one of the four date layouts; any other D8 column falls through to the
				// remaining checks.
				vIsDate = (vColType.toUpperCase().startsWith("D8")
						&& (vColPar.indexOf("*YYMD") > -1
								|| vColPar.indexOf("*YMD") > -1
								|| vColPar.indexOf("*DMYY") > -1 || vColPar
								.indexOf("*DMY") > -1));
				// The yes/no flag matters only to NE and EQ, where a value of 1 is compared as V.
				vIsV2SINO = (vColType.toUpperCase().startsWith("V2") && vColPar
						.toUpperCase().equalsIgnoreCase("SI/NO"));
			}
		}
		String vCondText = "";
		int vLoopIndex = 0;
		// Each pass pre-increments the index three times, so the first pass reads positions 1, 2
		// and 3 and the next reads 4, 5 and 6; for COL;GT;5;AND;LT;10 two terms are produced,
		// joined by &&. A short final triple reads its missing parts as null instead of going past
		// the array.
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
			// Date values become a millisecond literal so every date operator can compare the
			// field's getTime() through Long.compareTo.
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
					// For a date whose getTime() is 1000 this yields the text new Long("1000"),
					// pasted in as the argument of compareTo.
					vLoopSecondOperDate = "new Long(\"" + vDate.getTime() + "\")";
				}
				else if (vIsBlankCompare) {
					// A blank or null comparison keeps no date: NULL and NNULL then test the field
					// for null, NE becomes a not-null test, and the ordering operators add no
					// term.
					vLoopSecondOperDate = null;
				}
			}
			// NUMERICI
			else if (vIsDouble) {
				// ALLINEAMENTO FORMATI NUMERICI: SEMPRE FORMATO ITALIANO
				// 00.000,00
				if (vLoopSecondOper != null && vLoopSecondOper.indexOf(".") > -1
						&& vLoopSecondOper.indexOf(",") > -1) {
					// A value holding both separators is read in Italian form, with dots as
					// thousand separators, so 1.234,56 becomes 1234,56 here and 1234.56 after the
					// comma step below.
					vLoopSecondOper = StringUtility.replace(vLoopSecondOper, ".", "");
				} else if (vLoopSecondOper != null && vLoopSecondOper.indexOf(".") != vLoopSecondOper.indexOf(",")) {
					// This runs when exactly one of dot or comma is present, since the two indexOf
					// results are equal only when both are -1. A lone dot is therefore also
					// dropped as a thousand separator, so 1.500 becomes 1500, while a lone comma
					// leaves this replace nothing to do.
					vLoopSecondOper = StringUtility.replace(vLoopSecondOper, ".", "");
				}
				if (vLoopSecondOper != null && vLoopSecondOper.indexOf(",") > -1) {
					// The remaining comma is the decimal mark and becomes a dot so both Double and
					// the generated new Double("...") can parse it, as 12,5 becomes 12.5.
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
				// Backslashes are doubled before quotes are escaped; in the other order the
				// backslash put before each quote would itself be doubled. The value can then sit
				// between double quotes in the generated text, so a"b becomes a\"b.
				vLoopSecondOper = vLoopSecondOper.replace("\\", "\\\\").replace("\"", "\\\"");
			}
			//
			if (vLoopOperator != null) {
				//
				// NNULL : double,date => x != null
				// NNULL : altro => x != null && x.trim() != ""
				//
				if (vLoopOperator.equalsIgnoreCase("NNULL")) {
					// NNULL must be tested before isNullCompare, which also matches NNULL and
					// would otherwise send it to the null test.
					if (vIsDouble) {
						vCondText += "($F{" + vFirstOper + "}!=null)";
					} else if (vIsDate) {
						vCondText += "($F{" + vFirstOper + "}!=null)";
					} else {
						// For strings a not-null field must also be non-empty after trim, so a
						// field of only spaces fails.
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
						// Reached for NULL and for EQ with a null, empty or blank value; numbers
						// and dates test only for null, while strings also accept a field that is
						// empty after trim.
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
						// A value that parses to zero, such as 0,00 or -0, is written as the
						// literal 0; any other value is written as its normalized text. The
						// ternary turns the comparison into a plain boolean term.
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
						if (vLoopSecondOperDate != null) {
							// Dates compare as milliseconds, so two dates differing by a single
							// millisecond are unequal.
							vCondText += "(new Long($F{" + vFirstOper + "}.getTime())" + ".compareTo("
									+ vLoopSecondOperDate + ")" + "!=0)";
						}
						else {
							// With no parsed date, NE blank becomes a plain not-null test.
							vCondText += "($F{" + vFirstOper + "}!=null)";
						}
					} else if (vIsV2SINO) {
						String vLoopSecondOperReplacer = vLoopSecondOper;
						// A yes/no value of 1 is compared as V; any other value, including 0, is
						// compared as typed, ignoring case.
						if (vLoopSecondOper.equalsIgnoreCase("1"))
							vLoopSecondOperReplacer = "V";
						vCondText += "(!$F{" + vFirstOper + "}.equalsIgnoreCase(" + "\""
								+ vLoopSecondOperReplacer + "\"))";
					} else if ("blank".equalsIgnoreCase(vLoopSecondOper)) {
						// NE blank on a string keeps fields that are neither null nor exactly
						// empty; unlike NNULL, a field of spaces counts as not blank here.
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
						// Same zero handling as NE, with == in place of !=.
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
						// The numeric forms above let a null field pass exactly when zero would
						// satisfy the comparison: GT -5 keeps nulls and GT 5 drops them, and GE,
						// LT and LE follow the same rule. Date terms have no null branch and are
						// added only when a date was parsed.
						if (vLoopSecondOperDate != null) {
							vCondText += "(new Long($F{" + vFirstOper + "}.getTime())" + ".compareTo("
									+ vLoopSecondOperDate + ")" + ">0)";
						}
					} else {
						// Strings compare with compareTo, which is case-sensitive and
						// lexicographic, so "10" counts as less than "9".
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
						// IN has no numeric or date form; the term is the constant Boolean.FALSE.
						vCondText += "Boolean.FALSE";
					} else if (vIsDate) {
						vCondText += "Boolean.FALSE";
					} else {
						// IN is a case-insensitive substring test, with both field and value
						// lower-cased inside the expression, so IN ab matches XABY.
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
						// On strings the % markers choose the test: %ab% is contains ab, %ab is
						// endsWith, ab% is startsWith, and ab alone is case-insensitive equality.
						// Math.max keeps a lone % from calling substring(1, 0); it yields an empty
						// search text, which every string contains.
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
						// NLIKE mirrors LIKE with each string test negated; its contains form uses
						// indexOf < 0, so a lone % or %% excludes every non-null row.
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
					// An unrecognized operator adds Boolean.TRUE, a term that never filters
					// anything out.
					vCondText += "Boolean.TRUE";
				}
				//
				if (vLogicOperator != null) {
					// Only AND and OR add a connector; other text adds nothing, so the next term
					// follows directly. No grouping parentheses are added, so Java precedence
					// applies and A || B && C groups as A || (B && C).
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

	// COMPONE LA DESCRIZIONE TESTUALE DEL FILTRO
	private static String conditionFilterStringComposer(String[] aFilterComp,
			UIGridXmlObject aGrid, boolean aNew) {
		// Builds a readable description of the same array, stepping through it in the same triples
		// as conditionFilterComposer but with no type handling or escaping.
		String vFirstOperCode = (aFilterComp.length > 0) ? aFilterComp[0] : null;
		String vFirstOper = vFirstOperCode;
		if (aGrid != null
				&& aGrid.getColumnByCode(vFirstOperCode) != null) {
			// The column's caption replaces its code, with every | removed; with no grid or no
			// matching column the raw code is shown.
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
			String vLoopSecondOper = vLoopSecondOperCode;
			if (aGrid != null
					&& aGrid.getColumnByCode(vLoopSecondOperCode) != null) {
				// A value that is itself a column code is shown as that column's caption, so a
				// comparison with another column reads with both captions.
				vLoopSecondOper = aGrid.getColumnByCode(vLoopSecondOperCode)
						.getTxt();
			}
			String vLogicOperator = (aFilterComp.length > ++vLoopIndex) ? aFilterComp[vLoopIndex]
					: null;
			String vLoopSecondOperDate = null;
			//
			if (vLoopOperator != null) {
				// An operator not listed below adds no text, yet its logic connector is still
				// appended.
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
					// AND and OR are rendered as the Italian E and O.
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

	// NULL, NNULL ed EQ con valore blank/vuoto non hanno un valore da confrontare
	private static boolean isNullCompare(String aOperator, String aValue) {
		// Lets date and number comparisons proceed without a value and routes EQ with a blank
		// value to the null test. The null check comes first so trim is never called on null; a
		// value of only spaces counts as empty.
		return "NULL".equalsIgnoreCase(aOperator) || "NNULL".equalsIgnoreCase(aOperator)
				|| ("EQ".equalsIgnoreCase(aOperator) && (aValue == null
						|| "blank".equalsIgnoreCase(aValue) || "".equals(aValue.trim())));
	}

	public String[] getSortBy() {
		// Returns the field itself, so changes a caller makes to it appear in later getSortByArr
		// results.
		return iSortBy;
	}

	public JRDesignSortField[] getSortByArr() {
		// Each non-blank entry becomes one sort field; null or blank entries are skipped, and a
		// null or empty list gives an empty array.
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
						// The ,D check is case-sensitive and matches anywhere in the entry, so
						// COL,d stays ascending.
						vAscDesc = "D";
					}
					// The name is everything before the first comma: AMOUNT,D gives AMOUNT with
					// order 1, while AMOUNT or AMOUNT,A gives AMOUNT with order 0.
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
		// Passing a typed array makes toArray return a JRDesignSortField[], so the cast succeeds.
		return (JRDesignSortField[]) vRetArr.toArray(new JRDesignSortField[vRetArr.size()]);
	}

}
