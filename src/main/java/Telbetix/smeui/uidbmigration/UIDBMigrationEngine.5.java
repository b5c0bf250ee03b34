package Telbetix.smeui.uidbmigration;

import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject.ComputeColWidthMode;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;

import javax.swing.text.NumberFormatter;

/**
 * Migration engine that reads a source connection and builds DDL and values for a destination
 * connection. DB2-specific options such as CCSID apply only when isDestDB2 is set.
 */
public class UIDBMigrationEngine {

    private Connection iConnSrc = null;
    private Connection iConnDest = null;
    private Properties iExtraProps;
    private boolean isDestDB2;
    private Object iCCSID;

	/**
	 * Holds the outcome of reading one source record. A record-level exception and per-field
	 * exceptions are kept apart, so a field that fails conversion does not abort the whole row.
	 */
	class ResultSetToUIGridRowInfo {
		UIGridRow row = null;
		boolean hasNext = false;
		Exception ex;
		/**
		 * Keyed by FieldInfo, so a second failure on the same field replaces the first.
		 */
		Hashtable<FieldInfo, Exception> fieldException = new Hashtable<FieldInfo, Exception>();

		public UIGridRow getRow() {
			return this.row;
		}

		public void setExceptinOnField(FieldInfo fieldInfo, Exception ex) {
			this.fieldException.put(fieldInfo, ex);
		}

		public Hashtable<FieldInfo, Exception> getFieldException() {
			return this.fieldException;
		}

		public void setExceptionOnRecord(Exception ex) {
			this.ex = ex;
		}

		public Exception getExceptionOnRecord() {
			return this.ex;
		}

		public void setRow(UIGridRow row) {
			this.row = row;
		}

		public boolean getHasNext() {
			return this.hasNext;
		}

		public void setHasNext(boolean hasNext) {
			this.hasNext = hasNext;
		}
	}

	/**
	 * Normalises a source value to a numeric string. Telbetix numbers are reformatted as numbers.
	 * Anything else is treated as a date and returned as yyyyMMdd, HHmmss or epoch milliseconds. A
	 * null input stays null.
	 */
	private String convertSqlType2Numeric(String aValue, FieldInfo aFieldInfo, ResultSetToUIGridRowInfo aResult) {
		if (aValue == null)
			return null;

        String vOriginalValue = aValue;

        // Numeric objects return here, and an unparsable number becomes "0" rather than failing
        // the row. The error is still recorded on aResult when one is passed.
        if (aFieldInfo.isTelbetixNumber) {
            try {
	            Double vDouble = new Double(aValue);
	            NumberFormatter vNumberFormatter = new NumberFormatter();
	            aValue = vNumberFormatter.valueToString(vDouble);
            }
            catch (Exception exc) {
    			LogManager.log(LogManager.LOGGER.DBM, "Errore conversione " + aValue + " in numero. Ritorno 0", exc);
    			if (aResult != null)
    				aResult.setExceptinOnField(aFieldInfo, exc);
    			aValue = "0";
            }

            return aValue;
        }

		Date vDate = null;
        // Six or eight digits that already form a valid date pass through unchanged and skip the
        // calendar parse.
        if (vOriginalValue.length() == 6) {
        	if (isValidD6Date(vOriginalValue))
        		return vOriginalValue;
        }

        int vIdx = 0;

        if (vOriginalValue.length() == 8) {
        	if (isValidD8Date(vOriginalValue))
        		return vOriginalValue;
        }

        // A string like 2023-01-15 10:00 has '-' at index 4. It is cut to its first 10 characters
        // and the dashes are removed, giving 20230115. Any other string of exactly 10 characters
        // is returned as it is.
        if (vOriginalValue.length() > 8) {

            vIdx = vOriginalValue.indexOf('-');
            if (vIdx == 4) {
                vOriginalValue = vOriginalValue.substring(0, 10);
                return StringUtility.replace(vOriginalValue, "-", "");
            }
            if (vOriginalValue.length() == 10) {
                return vOriginalValue;
            }
        }

		// The first attempt goes through DateTimeUtility. Only a ParseException leads to the
		// decodeDate fallback below, and if that also yields nothing, the result is "0".
		try {
			GregorianCalendar cale = DateTimeUtility.String2Calendar(aValue);
			vDate = (cale.getTime());
			String vResult = null;
			SimpleDateFormat DFyyyyMMdd = new SimpleDateFormat("yyyyMMdd");
			vResult = DFyyyyMMdd.format(vDate);
		return vResult;
		} catch (ParseException e) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore conversione " + aValue + " in data. Provo altra modalita' conversione", e);

			if (vDate == null)
				vDate = decodeDate(aValue);
			if (vDate == null)
				return "0";

			String vResult = null;

            GregorianCalendar cale = (GregorianCalendar) java.util.GregorianCalendar.getInstance();
			cale.setTime(vDate);

			int vMonth = -1;

			// For a purely numeric input, DATE, TIME and TIMESTAMP return epoch milliseconds.
			// Otherwise DATE and TIMESTAMP return yyyyMMdd and TIME returns HHmmss. Any other
			// sqlType returns null.
			switch (aFieldInfo.sqlType) {
				case java.sql.Types.DATE : {
					if (containsOnlyNumber(aValue)) {
						vResult = String.valueOf(vDate.getTime());
					}
					else {
						SimpleDateFormat DFyyyyMMdd = new SimpleDateFormat("yyyyMMdd");
						vResult = DFyyyyMMdd.format(vDate);
					}
				}
				break;

				case java.sql.Types.TIME : {
					if (containsOnlyNumber(aValue)) {
						vResult = String.valueOf(vDate.getTime());
					}
					else {
						SimpleDateFormat DFHHmmss = new SimpleDateFormat("HHmmss");
						vResult = DFHHmmss.format(vDate);
					}
				}
				break;

				case java.sql.Types.TIMESTAMP : {
					if (containsOnlyNumber(aValue)) {
						vResult = String.valueOf(vDate.getTime());
					}
					else {
						SimpleDateFormat DFyyyyMMdd = new SimpleDateFormat("yyyyMMdd");
						vResult = DFyyyyMMdd.format(vDate);
					}
				}
				break;
			}

	        return vResult;
		}
    }

	/**
	 * Checks yyyyMMdd by splitting it into fixed positions. It expects at least 8 characters, and
	 * a non-numeric part makes it return false. For example, 20240230 is checked as 30/2/2024.
	 */
	private boolean isValidD8Date (String aDate) {
		int year, month, day;

		//try parsing to see if the string is comprised of only numbers
		try {
			year = Integer.parseInt(aDate.substring(0, 4));
		} catch (Exception exc) {
			return false;
		}

		try {
			month = Integer.parseInt(aDate.substring(4, 6));
		} catch (Exception exc) {
			return false;
		}
		try {
			day = Integer.parseInt(aDate.substring(6, 8));
		} catch (Exception exc) {
			return false;
		}

		return DateTimeUtility.isValidDate("" + day + "/" + month + "/" + year);
	}

	/**
	 * Same check for yyMMdd. The year is passed on as two digits, so 240115 is checked as 15/1/24.
	 */
	private boolean isValidD6Date (String aDate) {
		int year, month, day;

		//try parsing to see if the string is comprised of only numbers
		try {
			year = Integer.parseInt(aDate.substring(0, 2));
		} catch (Exception exc) {
			return false;
		}

		try {
			month = Integer.parseInt(aDate.substring(2, 4));
		} catch (Exception exc) {
			return false;
		}
		try {
			day = Integer.parseInt(aDate.substring(4, 6));
		} catch (Exception exc) {
			return false;
		}

		return DateTimeUtility.isValidDate("" + day + "/" + month + "/" + year);
	}

	private boolean containsOnlyNumber(String value) {
		for (int i = 0; i < value.length(); i++) {
			// Only ASCII '0' to '9' count as digits. An empty string returns true.
			if ((value.charAt(i) > '9') || (value.charAt(i) < '0'))
				return false;
		}
		return true;
	}

	/**
	 * The table counts as existing if the object lookup finds it, or if a direct SELECT on the
	 * destination succeeds. Any failure of that query counts as not existing.
	 */
	private boolean notExistTable(String aTableName) {
		boolean vNotExist = !TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), "OJ", "*FILE", aTableName);
		if (vNotExist) {
			// Verifica con una query diretta se la tabella e' comunque accessibile
			try {
				Statement stmt = iConnDest.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT * FROM " + aTableName);
	            ResultSetMetaData rsmd = rs.getMetaData();
				int vColCount = rsmd.getColumnCount();
				if (vColCount != -1)
					vNotExist = false;
				stmt.close();
			}
			catch (SQLException e) {
				vNotExist = true;
			}
			catch (Exception e) {
				vNotExist = true;
			}
        }

		return vNotExist;
	}

	/**
	 * When size is 9999 and a computed size is known, a VARCHAR of the computed size is used.
	 * Otherwise a CHAR of the declared size is used. Both are clamped to the range 1 to 32739.
	 */
	private String convertFieldToCharOrVarchar(FieldInfo fi, String aFieldName) {
		int vSize = 0;
		if ((fi.size == 9999) && (fi.computedSize > 0)) {
			vSize = fi.computedSize;
			if (vSize < 0)
				vSize = 1;
            else if (vSize > 32739)
                vSize = 32739;
			aFieldName += (" VARCHAR(" + vSize + ") ");
		}
		else {
			vSize = fi.size;
			if (vSize < 0)
				vSize = 1;
            else if (vSize > 32739)
                vSize = 32739;
			aFieldName += (" CHAR(" + vSize + ") ");
		}
		return aFieldName;
	}

	private String convertFieldToTimestamp(FieldInfo fi, String aFieldName) {
		if (fi.size < 0)
			fi.size = 1;
        else if (fi.size > 32739)
        	fi.size = 32739;
		aFieldName += (" TIMESTAMP ");
		return aFieldName;
	}

	/**
	 * Precision is capped at 30 and scale is kept within 0 to 9. A precision of 0 or less falls
	 * back to DECIMAL(8, 0). The chosen type is also written back into fi.
	 */
	private String convertFieldToDecimal(FieldInfo fi, String aFieldName, int aPrecision, int aScale) {
		if (aPrecision > 0) {
			if (aPrecision > 30)
				aPrecision = 30;
			fi.precision = aPrecision;

			if (aScale > 9)
				aScale = 9;
			if (aScale < 0)
				aScale = 0;
			fi.scale = aScale;
			fi.type = "DECIMAL";
		}
		else {
			aFieldName += " DECIMAL(8, 0)";
			fi.precision = 8;
			fi.scale = 0;
			fi.type = "DECIMAL";
		}

		if (aPrecision > 0)
			aFieldName += (" DECIMAL(" + aPrecision + ", " + aScale + ")");
		return aFieldName;
	}

	/**
	 * Always returns 39 (32 digits, plus 5 for comma, decimals and sign, plus 2 extra) when the
	 * MAX query returns a row. It returns 15 on any error, including a null MAX on an empty table.
	 * The caller then caps this at 30 in convertFieldToDecimal.
	 */
	private int getMaxDblFieldLen(String aField, String aTblName) {
		int vLenght = 0;
		int vExtraSpace = 2;

		try {
			Statement stmt = iConnSrc.createStatement();
			String vAliasName = createAlias(aTblName);
			ResultSet rs = stmt.executeQuery("select MAX(" + aField.trim() + ") FROM " + vAliasName);
			while (rs.next()) {
				Integer precision = new Integer(rs.getBigDecimal(1).precision());
				vLenght = 32 + 5 + vExtraSpace; // 5 = 2 per la virgola, 2 per la parte decimale, 1 per il segno
			}
			stmt.close();
		}
		catch (Exception e) {
			LogManager.error("Impossibile det. lungh. max per campo numerico " + aField.trim() + ". Impostata a 15");
			vLenght = 15;
		}

		return vLenght;
	}

	/**
	 * Returns true for an empty string. Character.isDigit also accepts non-ASCII digits.
	 */
	private boolean hasNumber(String s) {
		for (int j = 0; j < s.length(); j++) {
			if (!Character.isDigit(s.charAt(j))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds one column clause for CREATE TABLE. A DATAMAP property forces every column to
	 * character type. A Telbetix object on the field decides the type next, and only after that the
	 * JDBC sqlType. Any error is logged, and whatever has been built so far is returned.
	 */
	private String getSQLFieldDefinition(FieldInfo fi, int aFieldCount, String aTblName) {
		String vSQLFieldDef = "";
		String vOriginalFieldName = fi.name;

		try {
			LogManager.log(LogManager.LOGGER.DBM, "NAME: " + fi.name + " TYPE: " + fi.sqlType + " SIZE: " + fi.size + " LUN: " + fi.precision + " DEC: " + fi.scale);
			vSQLFieldDef = getNameForSQLStatement(fi.destName);


			int vPrecision = 0;
			int vScale = 0;
			int vSize = 0;

			String vDataMapping = getDataMapping();
			if (StringUtility.isNotEmpty(vDataMapping)) {
				vSQLFieldDef = this.convertFieldToCharOrVarchar(fi, vSQLFieldDef);
				if (this.isDestDB2 && iCCSID != null)
					vSQLFieldDef += " CCSID " + iCCSID;
			}
			else {
				if (StringUtility.isNotEmpty(fi.telbetixObject)) {
					if (TelbetixUtility.isDateObject(fi.telbetixObject)) {
						vSQLFieldDef += " DECIMAL(8, 0)";
					}
					else if (TelbetixUtility.isNumericObject(fi.telbetixObject)) {
						vPrecision = fi.precision;
						vScale = fi.scale;
						// Precision is capped at 63. A scale outside 0 to precision resets to 0,
						// and a missing precision gives DECIMAL(15, 0).
						if (vPrecision > 63)
							vPrecision = 63;
						if (vScale < 0 || vScale > vPrecision)
							vScale = 0;

	    				if (vPrecision > 0)
	    					vSQLFieldDef += (" DECIMAL(" + vPrecision + ", " + vScale + ") ");
	    				else
	    					vSQLFieldDef += (" DECIMAL(15, 0) ");
					}
					else {
						if ((fi.size == 9999) && (fi.computedSize > 0)) {
							vSize = fi.computedSize;
							if (vSize < 0)
								vSize = 1;
				            else if (vSize > 32739)
				                vSize = 32739;
							vSQLFieldDef += (" VARCHAR(" + vSize + ") ");
						}
						else {
							vSize = fi.size;
							if (vSize < 0)
								vSize = 1;
				            else if (vSize > 32739)
				                vSize = 32739;
							vSQLFieldDef += (" CHAR(" + vSize + ") ");
						}
						if (this.isDestDB2 && iCCSID != null)
							vSQLFieldDef += " CCSID " + iCCSID;
					}
				}

				else {
					switch (fi.sqlType) {
						case java.sql.Types.BIGINT :
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, 19, 0);
						break;

						case java.sql.Types.BINARY :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
						break;

						case java.sql.Types.BLOB :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
						break;

						case java.sql.Types.CHAR :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
							if (this.isDestDB2 && iCCSID != null)
								vSQLFieldDef += " CCSID " + iCCSID;
						break;

						case java.sql.Types.CLOB :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
						break;

						case java.sql.Types.DATE :
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, 8, 0);
						break;

						case java.sql.Types.DECIMAL :
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, fi.precision, fi.scale);
						break;

						case java.sql.Types.DOUBLE : {
							// Float and double columns get their precision from a MAX query on the
							// source table, using the original name rather than destName, and a
							// fixed scale of 5.
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, getMaxDblFieldLen(vOriginalFieldName, aTblName), 5);
						}
						break;

						case java.sql.Types.FLOAT : {
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, getMaxDblFieldLen(vOriginalFieldName, aTblName), 5);
						}
						break;

						case java.sql.Types.INTEGER :
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, 10, 0);
						break;

						case java.sql.Types.LONGVARCHAR :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
						break;

						case java.sql.Types.NUMERIC :
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, fi.precision, fi.scale);
						break;

						case java.sql.Types.OTHER :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
						break;

						case java.sql.Types.REAL : {
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, getMaxDblFieldLen(vOriginalFieldName, aTblName), 5);
						}
						break;

						case java.sql.Types.SMALLINT :
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, 5, 0);
						break;

						case java.sql.Types.TIME :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
						break;

						case java.sql.Types.TIMESTAMP :
							vSQLFieldDef = convertFieldToTimestamp(fi, vSQLFieldDef);
						break;

						case java.sql.Types.VARBINARY :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
						break;

						case java.sql.Types.VARCHAR :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
							if (this.isDestDB2 && iCCSID != null)
								vSQLFieldDef += " CCSID " + iCCSID;
						break;

						default : {
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
							if (this.isDestDB2 && iCCSID != null)
								vSQLFieldDef += " CCSID " + iCCSID;
						}
						break;
					}
				}
			}
		}
		catch (Exception exc) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore lettura informazione sul campo: " + vOriginalFieldName, exc);
		}

		return vSQLFieldDef;
	}

	public boolean isDestDB2() {
		return this.isDestDB2;
	}

	private String getDataMapping() {
		if (this.iExtraProps != null)
			return iExtraProps.getProperty("DATAMAP");
		else
			return null;
	}

	public static LinkedList<FieldInfo> getFieldInfoList(UIGridXmlObject aGridXmlObject) {
		return getFieldInfoList(aGridXmlObject, null);
	}

	/**
	 * Builds one FieldInfo per grid column, in column order. DBMLMAXCOL selects how column widths
	 * are computed: D, DH, DHG or G, with DHG as the default. An unknown value falls back to DH.
	 */
	public static LinkedList<FieldInfo> getFieldInfoList(UIGridXmlObject aGridXmlObject, Properties aExtraProps) {
		LinkedList<FieldInfo> vFieldList = new LinkedList<FieldInfo>();
		FieldInfo info;

		UIGridColumn[] vColumns = aGridXmlObject.getColumns();

		ComputeColWidthMode ccwm = ComputeColWidthMode.DATA_HEADER_GRID;
		if (aExtraProps != null) {
			String modCalcoloLargCol = aExtraProps.getProperty("DBMLMAXCOL");
			if (modCalcoloLargCol != null) {
				if ("D".equalsIgnoreCase(modCalcoloLargCol)) {
					ccwm = ComputeColWidthMode.DATA;
				}
				else if ("DH".equalsIgnoreCase(modCalcoloLargCol)) {
					ccwm = ComputeColWidthMode.DATA_HEADER;
				}
				else if ("DHG".equalsIgnoreCase(modCalcoloLargCol)) {
					ccwm = ComputeColWidthMode.DATA_HEADER_GRID;
				}
				else if ("G".equalsIgnoreCase(modCalcoloLargCol)) {
					ccwm = ComputeColWidthMode.GRID;
				}
				else {
					LogManager.error(LogManager.LOGGER.DBM, "Error parameter \"DBMLMAXCOL\" has invalid value \"" + modCalcoloLargCol + "\". Use default (MAX of DATA-HEADER)");
					ccwm = ComputeColWidthMode.DATA_HEADER;
				}
			}
		}

		String[] vColMaxLength = aGridXmlObject.getColumnsMaxLengthString(aGridXmlObject.getColumnsCodeFromColumns(vColumns), ccwm);

		for (int i = 0; i < vColumns.length; i++) {
			info = new FieldInfo();
			info.name = vColumns[i].getCod();            // As String
			info.destName = vColumns[i].getCod();       // As String
			info.telbetixObject = vColumns[i].getOgg();    // As String
			info.isTelbetixObject = true;

			if (StringUtility.isNotEmpty(info.telbetixObject)) {
				info.isTelbetixObject = true;
				// Only the first two characters of the object code decide whether it is a date or
				// a number, so a code shorter than 2 characters would throw here.
				if (TelbetixUtility.isDateObject(info.telbetixObject.substring(0, 2))) {
					info.isTelbetixDate = true;
				}
				else if (TelbetixUtility.isNumericObject(info.telbetixObject.substring(0, 2))) {
					info.isTelbetixNumber = true;
				}
			}

			// The width is the larger of the declared length and the measured data width. Zero is
			// raised to 1 so that the column DDL never gets a zero size. The same value also
			// serves as the numeric precision.
			int vMaxLength = Math.max(vColumns[i].getLength(), (vColMaxLength[i] != null ? vColMaxLength[i].length() : 0));
			if (vMaxLength == 0) {
				LogManager.warn(LogManager.LOGGER.DBM, "Attenzione: la colonna " + vColumns[i].getCod() + " ha larghezza zero. Impostato il valore 1");
				vMaxLength = 1;
			}

			info.size = vMaxLength;           // As int
			info.precision = vMaxLength;
			info.scale = vColumns[i].getNumDec() > 0 ? vColumns[i].getNumDec() : 0;
			String vLabel = vColumns[i].getTxt();
			if (StringUtility.isNotEmpty(vLabel)) {
				info.label = vLabel;
				info.destLabel = vLabel;
			}
			vFieldList.add(info);
		}

		return vFieldList;
	}

}
