package Telbetix.smeui.uidbmigration;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;

public class UIDBMigrationEngine {

	/**
	 * Source connection read by every method here; it must be open before any of them is called.
	 */
	private Connection iConnSrc = null;
	private String iSrcConnURL;
	private static boolean DEBUG = MainApplication.DEBUG;

	/**
	 * Builds a two-column Info/Value grid of database and driver properties. On failure the error
	 * is logged and the grid is returned with only the rows added before the failure.
	 */
	private UIGridXmlObject getDatabaseMetadata() {
		UIGridXmlObject vTable = null;
		UIGridColumn[] vColumns = new UIGridColumn[] { 
			new UIGridColumn("DBMTM01", LangManager.getMsgDef("MSG.0587","Info"), "", "30", "", "", "", ""),
			new UIGridColumn("DBMTM03", LangManager.getMsgDef("MSG.0724","Value"), "", "255", "", "", "", ""), };
		vTable = new UIGridXmlObject(vColumns);

		try {		
			DatabaseMetaData dbmd = iConnSrc.getMetaData();		
			UIGridRow vRow;
			// Values such as getCatalogSeparator may be null; they go into the row as they are.
			vRow = new UIGridRow("", "", "", new String[] { "CatalogSeparator", dbmd.getCatalogSeparator()});
			vTable.addRow(vRow);
			vTable.addRow(new UIGridRow("", "", "", new String[] { "CatalogTerm", dbmd.getCatalogTerm() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DatabaseMajorVersion",	String.valueOf(dbmd.getDatabaseMajorVersion()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DatabaseMinorVersion",String.valueOf(dbmd.getDatabaseMinorVersion()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DatabaseProductName",	dbmd.getDatabaseProductName() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DatabaseProductVersion",	dbmd.getDatabaseProductVersion() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DefaultTransactionIsolation",	String.valueOf(dbmd.getDefaultTransactionIsolation()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DriverMajorVersion",String.valueOf(dbmd.getDriverMajorVersion()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DriverMinorVersion",	String.valueOf(dbmd.getDriverMinorVersion()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DriverName", dbmd.getDriverName() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DriverVersion", dbmd.getDriverVersion() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "ExtraNameCharacters",	dbmd.getExtraNameCharacters() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "IdentifierQuoteString",	dbmd.getIdentifierQuoteString() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "JDBCMajorVersion",	String.valueOf(dbmd.getJDBCMajorVersion()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "JDBCMinorVersion",	String.valueOf(dbmd.getJDBCMinorVersion()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxBinaryLiteralLength",	String.valueOf(dbmd.getMaxBinaryLiteralLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxCatalogNameLength",String.valueOf(dbmd.getMaxCatalogNameLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxCharLiteralLength",String.valueOf(dbmd.getMaxCharLiteralLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxColumnNameLength",String.valueOf(dbmd.getMaxColumnNameLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxColumnsInGroupBy",String.valueOf(dbmd.getMaxColumnsInGroupBy()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxColumnsInIndex",	String.valueOf(dbmd.getMaxColumnsInIndex()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxColumnsInSelect",String.valueOf(dbmd.getMaxColumnsInSelect()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxColumnsInTable",	String.valueOf(dbmd.getMaxColumnsInTable()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxConnections",String.valueOf(dbmd.getMaxConnections()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxCursorNameLength",	String.valueOf(dbmd.getMaxCursorNameLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxIndexLength",String.valueOf(dbmd.getMaxIndexLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxProcedureNameLength",String.valueOf(dbmd.getMaxProcedureNameLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxRowSize",String.valueOf(dbmd.getMaxRowSize()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxSchemaNameLength",String.valueOf(dbmd.getMaxSchemaNameLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxStatementLength",	String.valueOf(dbmd.getMaxStatementLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxStatements",String.valueOf(dbmd.getMaxStatements()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "NumericFunctions",	dbmd.getNumericFunctions() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "ProcedureTerm",  dbmd.getProcedureTerm() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "SQLKeywords",dbmd.getSQLKeywords() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "StringFunctions",dbmd.getStringFunctions() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "SystemFunctions",	dbmd.getSystemFunctions() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "TimeDateFunctions",	dbmd.getTimeDateFunctions() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "URL", dbmd.getURL() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "URL", dbmd.getURL() }));

		} catch (Exception exc) {
			LogManager.error(exc);
			LogManager.log(LogManager.LOGGER.DBM, "Errore nella lettura dei metadati", exc);
		}

		return vTable;
	}

	/**
	 * Lists system tables and ordinary tables of the source as a ten-column grid. Unlike
	 * getDatabaseMetadata, a failure is logged and rethrown.
	 */
	private UIGridXmlObject getTablesMetaData() throws Exception {
		UIGridXmlObject vResult = null; 
		try{
			UIGridColumn[] vCols=null;
			vCols = new UIGridColumn[] { 
					new UIGridColumn("COL01", LangManager.getMsgDef("MSG.0588","Catalogo"), "", "255", "", "", "", ""),
					new UIGridColumn("COL02", LangManager.getMsgDef("MSG.0725","Schema tabella"), "", "255", "", "", "", ""),
					new UIGridColumn("COL03", LangManager.getMsgDef("MSG.0726","Nome tabella"), "", "255", "", "", "", ""),
					new UIGridColumn("COL04", LangManager.getMsgDef("MSG.0727","Tipo tabella"), "", "255", "", "", "", ""),
					new UIGridColumn("COL05", LangManager.getMsgDef("MSG.0728","Descrizione tabella"), "", "255", "", "", "", ""),
					new UIGridColumn("COL06", LangManager.getMsgDef("MSG.0729","Tipo catalogo"), "", "255", "", "", "", ""),
					new UIGridColumn("COL07", LangManager.getMsgDef("MSG.0730","Tipo schema"), "", "255", "", "", "", ""),
					new UIGridColumn("COL08", LangManager.getMsgDef("MSG.0731","Tipo nome"), "", "255", "", "", "", ""),
					new UIGridColumn("COL09", LangManager.getMsgDef("MSG.0732","Nome colonna autoreferenziante"), "", "255", "", "", "", ""),
					new UIGridColumn("COL10", LangManager.getMsgDef("MSG.0733","Origine nome colonna autoref."), "", "255", "", "", "", ""), 
			};
			vResult = new UIGridXmlObject(vCols);		

			DatabaseMetaData dbmd = iConnSrc.getMetaData();

			String[] types = { "SYSTEM TABLE", "TABLE", null };
			// Null catalog and schema with pattern "%" mean no filter, so every table of these
			// types in every catalog and schema is listed.
			ResultSet resultSet = dbmd.getTables(null, null, "%", types);

			while (resultSet.next()) {

				// Each column is read in its own try because a driver may not return all ten
				// getTables columns. A missing column stays "", while a column that is present but
				// SQL NULL becomes null.
				String vTABLE_CAT = "";
				try {
					vTABLE_CAT = resultSet.getString("TABLE_CAT");
				} catch (Exception exc) {
					;
				}
				String vTABLE_SCHEM = "";
				try {
					vTABLE_SCHEM = resultSet.getString("TABLE_SCHEM");
				} catch (Exception exc) {
					;
				}
				String vTABLE_NAME = "";
				try {
					vTABLE_NAME = resultSet.getString("TABLE_NAME");
				} catch (Exception exc) {
					;
				}
				String vTABLE_TYPE = "";
				try {
					vTABLE_TYPE = resultSet.getString("TABLE_TYPE");
				} catch (Exception exc) {
					;
				}
				String vREMARKS = "";
				try {
					vREMARKS = resultSet.getString("REMARKS");
				} catch (Exception exc) {
					;
				}
				String vTYPE_CAT = "";
				try {
					vTYPE_CAT = resultSet.getString("TYPE_CAT");
				} catch (Exception exc) {
					;
				}
				String vTYPE_SCHEM = "";
				try {
					vTYPE_SCHEM = resultSet.getString("TYPE_SCHEM");
				} catch (Exception exc) {
					;
				}
				String vTYPE_NAME = "";
				try {
					vTYPE_NAME = resultSet.getString("TYPE_NAME");
				} catch (Exception exc) {
					;
				}
				String vSELF_REFERENCING_COL_NAME = "";
				try {
					vSELF_REFERENCING_COL_NAME = resultSet.getString("SELF_REFERENCING_COL_NAME");
				} catch (Exception exc) {
					;
				}
				String vREF_GENERATION = "";
				try {
					vREF_GENERATION = resultSet.getString("REF_GENERATION");
				} catch (Exception exc) {
					;
				}
				// The values follow the order of COL01 to COL10, so a column added above needs its
				// value added here at the same position.
				vResult.addRow(new UIGridRow("", "", "", new String[] {vTABLE_CAT,vTABLE_SCHEM,vTABLE_NAME,vTABLE_TYPE,vREMARKS,vTYPE_CAT,vTYPE_SCHEM,vTYPE_NAME,vSELF_REFERENCING_COL_NAME,vREF_GENERATION}));

			}
			
		} catch (Exception exc) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore nella lettura dei metadati", exc);
			throw exc;
		}
		return vResult;
	}
	
	
	/**
	 * Passes the getTables result for one table to getMetaDataResultSetInfo under the label "table
	 * <name>".
	 */
	private UIGridXmlObject getTableMetaData_VERIFICARE(String aTableName) throws Exception{
		UIGridXmlObject vResult = null;
		try {
			DatabaseMetaData dbmd = iConnSrc.getMetaData();

			String[] types = { "SYSTEM TABLE", "TABLE", null };

			ResultSet resultSet = dbmd.getTables(null, null, aTableName, types);
			vResult = getMetaDataResultSetInfo(resultSet, "table " + aTableName ,"EXB"); 
		} catch (Exception exc) {
			throw (exc);
		}
		return vResult;
	}
	
	/**
	 * Describes the columns of a table, a free SQL query or a stored procedure call. Each column
	 * becomes one row with name, type name, JDBC type code, display size, precision, scale and a
	 * nullable flag.
	 */
	private UIGridXmlObject getTableMetaData(String aTableName) throws Exception {
		UIGridColumn[] vCols=new UIGridColumn[] {
				new  UIGridColumn("COL01", LangManager.getMsgDef("MSG.0589","Nome colonna"), "", "255", "", "", "", ""), 
				new  UIGridColumn("COL02", LangManager.getMsgDef("MSG.0734","Tipo descr"), "", "30", "", "", "", ""),
				new  UIGridColumn("COL03", LangManager.getMsgDef("VAL.0001","Tipo"), "", "20", "", "", "", ""),
				new  UIGridColumn("COL04", LangManager.getMsgDef("MSG.0735","Disp|Size"), "", "20", "", "", "", ""),
				new  UIGridColumn("COL05", LangManager.getMsgDef("MSG.0736","Num|cifre"), "", "20", "", "", "", ""),
				new  UIGridColumn("COL06", LangManager.getMsgDef("MSG.0737","Num|Dec."), "", "20", "", "", "", ""),
				new  UIGridColumn("COL07", LangManager.getMsgDef("MSG.0738","Ammette|Null"), "", "5", "", "V2SI/NO", "", "")
				};
		UIGridXmlObject vResult = new UIGridXmlObject(vCols);

		try {		
			
			ArrayList<String> vArrIndexColumn = null;
			// Index info is asked only for a plain table name, because getIndexInfo takes a table
			// name, not a query or a call.
			if (!UIDBMigrationUtility.isQuery(aTableName)  ) {
				if (!UIDBMigrationUtility.isStoredProcedure(aTableName)) {
					try {
						vArrIndexColumn = new ArrayList<String>();
						DatabaseMetaData vDbmd = iConnSrc.getMetaData();
						// unique=true returns only unique indexes, and approximate=false asks for
						// exact statistics.
						ResultSet vRsIndex = vDbmd.getIndexInfo(null, null, aTableName, true, false);
						while (vRsIndex.next()) {
							String vMetadataName = vRsIndex.getString("COLUMN_NAME");
							// Statistic rows have no column name, so a null name is stored as ""
							// to keep one entry per row.
							if( vMetadataName == null) {
								vMetadataName = "";
							}					
							vArrIndexColumn.add(vMetadataName);
						}
						vRsIndex.close();
					} catch (Exception exc) {
						// Any failure while reading indexes leaves the list null instead of
						// failing the whole method.
						vArrIndexColumn = null;
					}
				}
			}
			// Read the column metadata from a one-row query on the table or query
			String vQuery = null;
			try {
				// Column shapes are read from the metadata of a real result set, so the statement
				// only needs to run, not to return data.
				Statement vStmt = iConnSrc.createStatement();
				
				try {
					// One row is enough for the metadata. If the driver rejects these limits, the
					// failure is only logged and the query still runs without the limit.
					vStmt.setMaxRows(1);
					vStmt.setFetchSize(1);
				} catch (Exception exc) {
					LogManager.log(LogManager.LOGGER.DBM, "setMaxRows a 1:"+ exc.getMessage());
					if(MainApplication.DEBUG)LogManager.error(exc);
				}
				
				// "\r\n" is replaced first so a Windows line break becomes one space, not two.
				vQuery = StringUtility.replace(aTableName, "\r\n", " ");
				vQuery = StringUtility.replace(vQuery, "\n", " ");
				vQuery = StringUtility.replace(vQuery, "\r", " ");
				// A stored procedure call is executed as written. A query is kept and a bare name
				// is wrapped in "SELECT * FROM". Both then pass through createAlias.
				if (!UIDBMigrationUtility.isStoredProcedure(vQuery)) {
					if (UIDBMigrationUtility.isQuery(vQuery)) {
		
					} else {
						vQuery = "SELECT * FROM " + vQuery;
					}
		
					vQuery = createAlias(vQuery);
				}
				ResultSet rs = vStmt.executeQuery(vQuery);
				
				ResultSetMetaData vRsmd = rs.getMetaData();
			

				// JDBC column indexes start at 1 and end at getColumnCount inclusive.
				int vColNumber = vRsmd.getColumnCount();
				for(int i=1;i<=vColNumber;i++) {
					LinkedList<String> vValues = new LinkedList<String>();
					// A column with no name gets a placeholder with its 1-based position, so the
					// third unnamed column becomes "Non_defined_Col_3".
					if (StringUtility.isEmptyString(vRsmd.getColumnName(i))) {
						vValues.add("Non_defined_Col_" + i);
					} else {
						vValues.add(vRsmd.getColumnName(i));
					}
					vValues.add(vRsmd.getColumnTypeName(i));
					vValues.add("" + vRsmd.getColumnType(i));       
					vValues.add("" + vRsmd.getColumnDisplaySize(i));            
					vValues.add("" + vRsmd.getPrecision(i));
					vValues.add("" + vRsmd.getScale(i));
					// Only columnNullable gives "1". columnNoNulls and columnNullableUnknown both
					// give "", which the V2SI/NO column shows as no.
					vValues.add(vRsmd.isNullable(i) == ResultSetMetaData.columnNullable ? "1" : "");
					
					// vValues holds exactly seven entries, one per column of vCols in the same
					// order. A new grid column without a matching value would make get(j) throw.
					String[] vArrValues = new String[vCols.length];
					for (int j=0;j<vArrValues.length;j++) {
						vArrValues[j] = vValues.get(j);
					}
					
					UIGridRow vRow = new UIGridRow("", "", "", vArrValues);
					vResult.addRow(vRow);					
				}
				rs = null;				
			} catch (java.lang.OutOfMemoryError ex) {
				LogManager.log(LogManager.LOGGER.DBM, "Errore nell'analisi della tabella o Query \"" +vQuery+ "\" " + " ECCEZIONE: "+ex.getLocalizedMessage(), ex.getCause());
				String vMsg = LangManager.getMessage("MSG.0357",vQuery);
				
				// The message names the statement that failed. vQuery is still null if
				// createStatement failed.
				throw new UIDBMigrationException(
						new Exception(	ex.getLocalizedMessage(), ex.getCause() ), vMsg);
			} catch (SQLException ex) {
				LogManager.log(LogManager.LOGGER.DBM, "Errore nell'analisi della tabella \"" +vQuery+ "\" " + "ECCEZIONE: "+ex.getLocalizedMessage(), ex);
				String vMsg = LangManager.getMessage("MSG.0357",vQuery+ ". "+ ex.getLocalizedMessage());
				
				throw new UIDBMigrationException(ex,vMsg);
			} catch (java.lang.Exception ex) {
				LogManager.log(LogManager.LOGGER.DBM, "Errore nell'analisi della tabella \"" +vQuery+ "\" " + "ECCEZIONE: "+ex.getLocalizedMessage(), ex);
				String vMsg = LangManager.getMessage("MSG.0357",vQuery+ ". "+ ex.getLocalizedMessage());
				
				throw new UIDBMigrationException(ex,vMsg);
			}	
			
		} catch (Exception exc) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore nella lettura dei metadati", exc);
			throw exc;
		}
		return vResult;
	}	
	
	/**
	 * Lists columns from getColumns as name, type name and size. It is lighter than
	 * getTableMetaData because no query is run against the table.
	 */
	private UIGridXmlObject getTableMetaDataSimple(String aTableName) throws Exception {
		UIGridXmlObject vResult = null;
		UIGridColumn[] vCols=new UIGridColumn[] {
				new  UIGridColumn("COL01", LangManager.getMsgDef("MSG.0589","Nome colonna"), "", "255", "", "", "", ""), 
				new  UIGridColumn("COL02", LangManager.getMsgDef("VAL.0001","Tipo"), "", "30", "", "", "", ""),
				new  UIGridColumn("COL03", LangManager.getMsgDef("MSG.0739","Dimensione"), "", "20", "", "NR", "", "")
		};
		try {		
			DatabaseMetaData dbmd = iConnSrc.getMetaData();

			ResultSet resultSet = dbmd.getColumns(null, null, aTableName, "%");
			vResult = new UIGridXmlObject(vCols); 

			//  Now we can browse the columns
			while (resultSet.next()) {

				String cn = resultSet.getString("COLUMN_NAME");
				LogManager.log(LogManager.LOGGER.DBM, "COLUMN_NAME = " + cn);

				String dt = resultSet.getString("TYPE_NAME");
				LogManager.log(LogManager.LOGGER.DBM, "\t\tTYPE_NAME = " + dt);

				// getInt returns 0 when COLUMN_SIZE is SQL NULL, so an undefined size shows as 0.
				int cs = resultSet.getInt("COLUMN_SIZE");
				LogManager.log(LogManager.LOGGER.DBM, "\t\tCOLUMN_SIZE = " + cs);

				LogManager.logSYSOUT("");

				UIGridRow vRow = new UIGridRow("", "", "", new String[] {cn,dt,String.valueOf(cs) });
				vResult.addRow(vRow);
			}
		} catch (Exception exc) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore nella lettura dei metadati", exc);
			throw exc;
		}
		return vResult;
	}
	
	/**
	 * Lists the tables of one catalog as a five-column grid. Columns TABL01 and TABL03 are marked
	 * "H".
	 */
	private UIGridXmlObject getTableList(String aCatalogName) throws Exception {
        UIGridXmlObject vResult = null;
		try {			
			DatabaseMetaData dbmd = iConnSrc.getMetaData();

			String[] types = { "SYSTEM TABLE", "TABLE", null };



			UIGridColumn[] vCols = { 
					new UIGridColumn("TABL01", "A", "", "255", "H", "", "", ""),
					new UIGridColumn("TABL02", "Catalogo", "", "255", "", "", "", ""),
					new UIGridColumn("TABL03", "C", "", "255", "H", "", "", ""),
					new UIGridColumn("TABL04", "Nome", "", "255", "", "", "", ""),
					new UIGridColumn("TABL05", "Tipo", "", "255", "", "", "", "") };
			
			// Unlike getTablesMetaData, the catalog is passed through here, so only that catalog
			// is listed.
			ResultSet resultSet = dbmd.getTables(aCatalogName, null, "%", types);
			ArrayList<UIGridRow> vRowList = new ArrayList<UIGridRow>();
			while (resultSet.next()) {
				String[] vValues = new String[5];
				for (int i = 0; i < 5; i++) {
					try {
						vValues[i] = resultSet.getString(i);
						// Null values become "" so every row holds five non-null strings.
						if (vValues[i] == null ) {
						    vValues[i] = "";
						}
					} catch (Exception exc) {
						vValues[i] = "";
					}
				}
				// validateTableName returns null for names to drop, and those rows are skipped.
				// Only accepted names are logged and kept.
				vValues[3] = validateTableName(vValues[3]);
			
				if (vValues[3] != null){
				    LogManager.logSYSOUT("recuperata tabella:"+vValues[3]);
					vRowList.add(new UIGridRow("", "", "", vValues));
				}

				
			}
			UIGridRow[] vRows = new UIGridRow[vRowList.size()];
			for(int i=0;i < vRowList.size();i++) {
				vRows[i] = vRowList.get(i);
			}
			
			vResult = new UIGridXmlObject(vCols, vRows);
			

		} catch (Exception exc) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore nella lettura dei metadati", exc);
			throw exc;
		}

		return vResult;
	}

	/**
	 * For an Excel JDBC source, only names ending in "$" or "$'" are kept and every other name
	 * gives null. For any other source the name is returned unchanged.
	 */
	private String validateTableName(String aTableName) throws Exception {
	    boolean vIsValid = true;
	    String vTableName = null;
	    if (UIDBMigrationUtility.isExcelJDBCSource (this.iSrcConnURL )){
	        // Excel sheets are exposed as tables whose name ends with '$'
	        vIsValid = (StringUtility.endsWith(aTableName,"$") || StringUtility.endsWith(aTableName,"$'"));
	        if (vIsValid) {
	            vTableName = aTableName;
	            int vPosNext = vTableName.indexOf('#');
	            if (vPosNext < 0){
	                vPosNext = vTableName.indexOf("''");
	                if (vPosNext < 0){
	                    
	                }
	            }
	        }
	    } else {
	        vTableName = aTableName;
	    }
	    return vTableName;
	}
	/**
	 * Returns the catalog names of the source. If reading the metadata fails before the array is
	 * built, the result is null.
	 */
	private String[] getCatalogArray() {
		String[] vCatalogs = null;
		ArrayList<String> vArrayList = new ArrayList<String>();
		try {
			DatabaseMetaData dbmd = iConnSrc.getMetaData();
			ResultSet vCatalogRS = dbmd.getCatalogs();
			while (vCatalogRS.next()) {
				String vCatalog ;
				// A catalog whose name cannot be read is logged and skipped, so the remaining
				// catalogs are still collected.
				try {
					vCatalog = vCatalogRS.getString(1);
					vArrayList.add(vCatalog);
				} catch (Exception exc) {
					LogManager.log(LogManager.LOGGER.DBM, "getCatalogArray", exc);		
				}

				if (DEBUG == true) {
					try {
						LogManager.log(LogManager.LOGGER.DBM, "vCatalogsRS.getString(1)="+ vCatalogRS.getString(1));
					} catch (Exception exc) {
					}
				}
			}
			Object[] tempArrayValues = vArrayList.toArray();
			vCatalogs = new String[tempArrayValues.length];
			for (int i=0;i<tempArrayValues.length;i++) {
				vCatalogs[i] = tempArrayValues[i].toString();
			}
		}catch (Exception exc) {
		}
		return vCatalogs;
	}

}
