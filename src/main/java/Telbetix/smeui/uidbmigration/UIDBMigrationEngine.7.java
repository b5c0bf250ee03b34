package Telbetix.smeui.uidbmigration;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

public class UIDBMigrationEngine {
	/**
	 * Connessione con il database di origine
	 */
	private Connection iConnSrc = null;

	private Connection iConnDest = null;

	/**
	 * Attributi aggiuntivi
	 */
	private Properties iExtraProps;

	private String iSrcConnURL;

	/**
	 * 
	 * Metodo con LOG di debug per visualizzare i dati che vengono restituiti da
	 * RS metaData
	 * 
	 * @param rsmd
	 * @param column
	 */
	private void printRSMetaData(ResultSetMetaData rsmd, int column) {
		// Each property is read in its own try block, so one that the driver does not support is
		// logged and the rest are still printed.
		try {
			LogManager.logSYSOUT("CatalogName:" + rsmd.getCatalogName(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("ColumnClassName:" + rsmd.getColumnClassName(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("ColumnCount:" + rsmd.getColumnCount());
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("ColumnDisplaySize:" + rsmd.getColumnDisplaySize(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("ColumnLabel:" + rsmd.getColumnLabel(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("ColumnName:" + rsmd.getColumnName(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("ColumnType:" + rsmd.getColumnType(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("ColumnTypeName:" + rsmd.getColumnTypeName(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("Precision:" + rsmd.getPrecision(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("Scale:" + rsmd.getScale(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("SchemaName:" + rsmd.getSchemaName(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("TableName:" + rsmd.getTableName(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
	}

	private boolean iUpdateFieldInfo;

	/**
	 * 
	 * Aggiorna le informazioni del campo mettendo tutte le informazioni possibili
	 * nei colcmd del campo nel formato: SQLTYPE(aInfo.sqlType)
	 * PRECISION(aInfo.precision) SCALE(aInfo.scale) TYPE(aInfo.type)
	 * ALLOWNULL(aInfo.getAllowNull()) PRIMARY(aInfo.primary)
	 * UNIQUE(aInfo.unique), seguiti dagli attributi aggiuntivi
	 * 
	 * @param aInfo:         Informazioni ricevuta dall'anlisi della tabella di
	 *                       origine da migrare
	 * @param aScript:       Script da aggiornare con i dati del campo
	 * @param aRecordFormat: Record format corrispondente al file fisico in cui è
	 *                       presente il campo
	 */
	private void updateFieldInfo(FieldInfo aInfo, Oggetto aScript, String aRecordFormat) {
		// Field info is written only when this flag is set; otherwise the script is left untouched
		// and aInfo keeps the values from the source analysis.
		if (!iUpdateFieldInfo) {
			return;
		}
		// CALLSER defaults to "1", so with no extra properties, or with properties lacking that
		// key, the update goes ahead. Any other value, including an empty one, stops it here.
		String vCallService = "1";
		if (iExtraProps != null) {
			vCallService = iExtraProps.getProperty("CALLSER", "1");
			if (!"1".equals(vCallService)) {
				return;
			}
		}
		// costruzione parametro
		String vExtraInfo = "SQLTYPE(" + aInfo.sqlType + ") PRECISION(" + aInfo.precision + ") SCALE(" + aInfo.scale
				+ ") TYPE(" + aInfo.type + ") ALLOWNULL(" + aInfo.getAllowNull() + ") PRIMARY("
				+ (aInfo.primary ? "1)" : ") ") + "UNIQUE(" + (aInfo.unique ? "1)" : ") ");
		// Every extra property is appended as "KEY(value) ", CALLSER included. The order follows
		// the Properties hash table, not the order the keys were set, so the string is not stable
		// across runs.
		if (iExtraProps != null) {
			Enumeration vPropKey = iExtraProps.keys();
			while (vPropKey.hasMoreElements()) {
				String vKey = (String) vPropKey.nextElement();
				String vProp = iExtraProps.getProperty(vKey);
				vExtraInfo += vKey + "(" + vProp + ") ";
			}
		}
		// The column returned by the utility is copied back into aInfo, so the caller sees the
		// names, labels and sizes as they were stored in the script.
		UIGridColumn vCol = UIDBMigrationUtility.updateFieldInfo(aScript, aRecordFormat, aInfo.name, aInfo.label,
				aInfo.telbetixObject, aInfo.size, aInfo.scale, vExtraInfo);
		updateFieldInfo(aInfo, vCol);
	}

	/**
	 * Overwrites the field description with the values of the grid column. Null info or null
	 * column leaves everything unchanged.
	 */
	private void updateFieldInfo(FieldInfo info, UIGridColumn col) {
		if (info == null || col == null) {
			return;
		}
		// Source and destination names, and source and destination labels, both take the column
		// values, so any earlier rename in aInfo is replaced.
		info.name = col.getCod();
		info.destName = col.getCod();
		info.label = col.getTxt();
		info.destLabel = col.getTxt();
		info.colTip = col.getTip();
		// Length and decimals may fail to convert. The exception is ignored, and the size and
		// scale already in info are kept. A negative decimal count also keeps the old scale.
		try {
			info.size = col.getLength();
			if (col.getNumDec() >= 0) {
				info.scale = col.getNumDec();
			}
		} catch (Exception e) {
		}
		info.colIO = col.getIO();
		info.telbetixObject = col.getOgg();
		info.colDpy = col.getDpy();
		info.colAut = col.getAut();
		info.colFill = col.getFill();
	}

	/**
	 * Chiusura della connessione al db di origine e al db di destinazione
	 */
	public void closeAll() {
		// Both connections are committed before they are closed, so pending work is kept. The
		// destination goes first. An SQLException on it skips the source commit and close and
		// leaves iConnDest set, and the error is only logged.
		try {
			LogManager.log(LogManager.LOGGER.DBM, "Close all");
			if (iConnDest != null) {
				iConnDest.commit();
				iConnDest.close();
			}
			iConnDest = null;
			if (iConnSrc != null) {
				iConnSrc.commit();
				iConnSrc.close();
			}
			iConnSrc = null;
		} catch (SQLException e) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore nella chiusura delle connessioni: " + e.getMessage(), e);
		}
	}

	/**
	 * Migrazione di tutte le tabelle della fonte dati di origine
	 * 
	 * @throws Exception
	 */
	public LoocupMessage migrateAllTables() throws Exception {
		LoocupMessage msg = null;
		try {
			DatabaseMetaData dbmd = iConnSrc.getMetaData();
			LogManager.log(LogManager.LOGGER.DBM, 1,
					"Inizio migrazione di tutte le tabelle della fonte dati " + iSrcConnURL);
			// Excel-style sources also ask for system tables and a null type, so sheets reported
			// under other types are still listed. Other sources get plain tables only.
			boolean isExcelJDBCSource = UIDBMigrationUtility.isExcelJDBCSource(iSrcConnURL);
			String[] types = isExcelJDBCSource ? new String[] { "SYSTEM TABLE", "TABLE", null }
					: new String[] { "TABLE" };
			ResultSet resultSet = dbmd.getTables(null, null, "%", types);
			int i = 0;
			while (resultSet.next()) {
				// Column 3 of the getTables result is TABLE_NAME.
				String vTableName = resultSet.getString(3);
				// The destination keeps the name as the driver reports it. Only the source name is
				// rewritten for Excel sources and used to read the data.
				String vDestTableName = vTableName;
				try {
					// gestire eventuali particolarità del driver
					if (isExcelJDBCSource) {
						vTableName = validateTableName(vTableName);
						vTableName = UIDBMigrationUtility.getExcelJDBCTableName(vTableName);
					}
					// A name that is empty after the Excel rewrite is logged and skipped. It does
					// not change the returned message.
					if (StringUtility.isEmpty(vTableName)) {
						LogManager.log(LogManager.LOGGER.DBM, 2,
								"Nome tabella non valido: " + vDestTableName + ". Connessione:" + iSrcConnURL);
						continue;
					}
					LoocupMessage currMsg = migrateSingleTable(vTableName, null, null, vDestTableName);
					// On success the message with the highest level seen so far is kept. A failure
					// always replaces it with a level 90 message, even over an earlier one, and
					// the loop goes on to the next table.
					if (msg == null || currMsg.getLivello() > msg.getLivello()) {
						msg = currMsg;
					}
					LogManager.log(LogManager.LOGGER.DBM, 1,
							"Esportazione tabella: " + vTableName + " completato. Esito: " + currMsg.getTesto());
				} catch (UIDBMigrationException exc) {
					LogManager.error(exc);
					LogManager.log(LogManager.LOGGER.DBM, exc.getLocalizedMessage() + " DETTAGLIO:" + exc.getLongMsg(),
							exc);
					StringBuffer sb = LogManager.printExceptionOnBuffer(exc);
					msg = new LoocupMessage(this, exc.getLocalizedMessage(), sb.toString(), 90);
				} catch (Exception exc) {
					LogManager.error(exc);
					LogManager.log(LogManager.LOGGER.DBM, exc.getLocalizedMessage(), exc);
					StringBuffer sb = LogManager.printExceptionOnBuffer(exc);
					msg = new LoocupMessage(this, exc.getLocalizedMessage(), sb.toString(), 90);
				}
				i++;
			}
		} catch (SQLException e) {
			StringBuffer sb = LogManager.printExceptionOnBuffer(e);
			msg = new LoocupMessage(this, e.getLocalizedMessage(), sb.toString(), 90);
			LogManager.error(e);
		}
		return msg;
	}

	/**
	 * Always false.
	 */
	private boolean isBatchMode() {
		return false;
	}

	/**
	 * Dispatch order matters: DB, TLIST and TABLES win over a given table. A non-empty aTable is
	 * then read as a query, before the catalog kinds are checked, so CATALOG, CATLIST and
	 * CATLISTMD apply only with an empty table.
	 */
	public UIGridXmlObject getMetaData(String aCatalogName, String aTable, String aInfoType, String aXmlType)
			throws Exception {
		// With neither a table nor an info type, the table list is returned.
		if (StringUtility.isEmpty(aTable) && StringUtility.isEmpty(aInfoType)) {
			aInfoType = "TLIST";
		}
		if ("DB".equals(aInfoType)) {
			return getDatabaseMetadata();
		} else if ("TLIST".equals(aInfoType)) {
			return getTableList(aCatalogName);
		} else if ("TABLES".equals(aInfoType)) {
			return getTablesMetaData();
		} else if (StringUtility.isNotEmpty(aTable)) {
			// CR LF is replaced before the single CR and LF, so each Windows line break becomes
			// one space rather than two.
			String vQuery = StringUtility.replace(aTable, "\r\n", " ");
			vQuery = StringUtility.replace(vQuery, "\n", " ");
			vQuery = StringUtility.replace(vQuery, "\r", " ");
			return getTableMetaData(vQuery);
		} else if ("CATALOG".equals(aInfoType)) {
			return getCatalogMetaData(aCatalogName);
		} else if ("CATLIST".equals(aInfoType)) {
			return getCatalogList(aCatalogName);
		} else if ("CATLISTMD".equals(aInfoType)) {
			return getCatalogsMetaData();
		} else
			return testGetMetaData(aCatalogName, aTable, aInfoType, aXmlType);
	}

	/**
	 * Metodo di debug: scrive nel log i metadati della fonte dati e restituisce
	 * una tabella vuota
	 */
	private UIGridXmlObject testGetMetaData(String aCatalogName, String aTable, String aInfoType, String aXmlType) {
		UIGridColumn[] vColumns = {
				new UIGridColumn("DBMTM01", LangManager.getMsgDef("VAL.0003", "Codice"), "", "30", "", "**COD", "",
						""),
				new UIGridColumn("DBMTM03", LangManager.getMsgDef("MSG.0720", "Resultset01"), "", "50", "", "", "",
						""),
				new UIGridColumn("DBMTM04", LangManager.getMsgDef("MSG.0721", "Resultset02"), "", "50", "", "", "",
						""),
				new UIGridColumn("DBMTM05", LangManager.getMsgDef("MSG.0722", "Resultset04"), "", "50", "", "", "",
						""),
				new UIGridColumn("DBMTM06", LangManager.getMsgDef("MSG.0723", "Resultset05"), "", "50", "", "", "",
						"") };
		UIGridXmlObject vTable = new UIGridXmlObject(vColumns);
		try {
			DatabaseMetaData dbmd = iConnSrc.getMetaData();

			ResultSet vCatalogsRS = dbmd.getCatalogs();
			while (vCatalogsRS.next()) {
				try {
					LogManager.logSYSOUT("vCatalogsRS.toString()=" + vCatalogsRS.toString());
				} catch (Exception e) {
				}
				getMetaDataResultSetInfo(vCatalogsRS, "Catalogs");
			}
			try {
				LogManager.logSYSOUT("vCatalogsRS.getString(1)=" + vCatalogsRS.getString(1));
			} catch (Exception e) {
			}
			try {
				LogManager.logSYSOUT("vCatalogsRS.getString(2)=" + vCatalogsRS.getString(2));
			} catch (Exception e) {
			}
			try {
				LogManager.logSYSOUT("vCatalogsRS.getString(3)=" + vCatalogsRS.getString(3));
			} catch (Exception e) {
			}
			try {
				LogManager.logSYSOUT("vCatalogsRS.getString(4)=" + vCatalogsRS.getString(4));
			} catch (Exception e) {
			}
			try {
				LogManager.logSYSOUT("vCatalogsRS.getString(5)=" + vCatalogsRS.getString(5));
			} catch (Exception e) {
			}
			ResultSet vTableTypeRS = dbmd.getTableTypes();
			getMetaDataResultSetInfo(vTableTypeRS, "tables Types");
			while (vTableTypeRS.next()) {
				try {
					LogManager.logSYSOUT("vTableTypeRS.getString(1)=" + vTableTypeRS.getString(1));
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vTableTypeRS.getString(2)=" + vTableTypeRS.getString(2));
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vTableTypeRS.getString(3)=" + vTableTypeRS.getString(3));
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vTableTypeRS.getString(4)=" + vTableTypeRS.getString(4));
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vTableTypeRS.getString(5)=" + vTableTypeRS.getString(5));
				} catch (Exception e) {
				}
			}
			try {
				ResultSet vSchemasRS = dbmd.getSchemas();
				getMetaDataResultSetInfo(vSchemasRS, "Schemas");
				while (vSchemasRS.next()) {
					try {
						LogManager.logSYSOUT("vSchemasRS.getString(TABLE_SCHEM)=" + vSchemasRS.getString("TABLE_SCHEM"));
					} catch (Exception e) {
					}
					try {
						LogManager.logSYSOUT(
								"vSchemasRS.getString(TABLE_CATALOG)=" + vSchemasRS.getString("TABLE_CATALOG"));
					} catch (Exception e) {
					}
					try {
						LogManager.logSYSOUT("vSchemasRS.getString(1)=" + vSchemasRS.getString(1));
					} catch (Exception e) {
					}
					try {
						LogManager.logSYSOUT("vSchemasRS.getString(2)=" + vSchemasRS.getString(2));
					} catch (Exception e) {
					}
					try {
						LogManager.logSYSOUT("vSchemasRS.getString(3)=" + vSchemasRS.getString(3));
					} catch (Exception e) {
					}
					try {
						LogManager.logSYSOUT("vSchemasRS.getString(4)=" + vSchemasRS.getString(4));
					} catch (Exception e) {
					}
					try {
						LogManager.logSYSOUT("vSchemasRS.getString(5)=" + vSchemasRS.getString(5));
					} catch (Exception e) {
					}
				}
			} catch (Exception exc) {
			}

			try {
				LogManager.logSYSOUT("Major version=" + dbmd.getDatabaseMajorVersion());
			} catch (Exception exc) {
			}
			try {
				LogManager.logSYSOUT("Minor version=" + dbmd.getDatabaseMinorVersion());
			} catch (Exception exc) {
			}
			try {
				LogManager.logSYSOUT("Product Name=" + dbmd.getDatabaseProductName());
			} catch (Exception exc) {
			}
			try {
				LogManager.logSYSOUT("Produce Version=" + dbmd.getDatabaseProductVersion());
			} catch (Exception exc) {
			}
			try {
				LogManager.logSYSOUT("getCatalogSeparator() =" + dbmd.getCatalogSeparator());
			} catch (Exception exc) {
			}
			try {
				LogManager.logSYSOUT("getCatalogTerm() =" + dbmd.getCatalogTerm());
			} catch (Exception exc) {
			}
			try {
				LogManager.logSYSOUT("getStringFunctions() =" + dbmd.getStringFunctions());
			} catch (Exception exc) {
			}
			try {
				LogManager.logSYSOUT("getUserName() =" + dbmd.getUserName());
			} catch (Exception exc) {
			}
			String[] types = { "SYSTEM TABLE", "TABLE", null };
			String vCatalog = "C:\\USERS\\JOHN.DOE\\DESKTOP\\Budget 2008 - Sample";
			ResultSet resultSet = dbmd.getTables(vCatalog, null, "%", types);
			getMetaDataResultSetInfo(resultSet, "tables");
			int i = 0;
			while (resultSet.next()) {
				LogManager.logSYSOUT("Tabella " + i);
				try {
					LogManager.logSYSOUT("resultSet.getString(1)= " + resultSet.getString(1));
				} catch (Exception exc) {
				}
				try {
					LogManager.logSYSOUT("resultSet.getString(2)= " + resultSet.getString(2));
				} catch (Exception exc) {
				}
				try {
					LogManager.logSYSOUT("resultSet.getString(3)= " + resultSet.getString(3));
				} catch (Exception exc) {
				}
				try {
					LogManager.logSYSOUT("resultSet.getString(4)= " + resultSet.getString(4));
				} catch (Exception exc) {
				}
				i++;
			}
		} catch (SQLException e) {
			LogManager.error(e);
		}

		return vTable;
	}

	private UIGridXmlObject getCatalogList(String catalogName) {
		UIGridColumn[] vColumns = {
				new UIGridColumn("DBMTM01", LangManager.getMsgDef("VAL.0003", "Codice"), "", "30", "", "**COD", "",
						"") };
		UIGridXmlObject vTable = new UIGridXmlObject(vColumns);
		try {
			DatabaseMetaData dbmd = iConnSrc.getMetaData();

			ResultSet vCatalogsRS = dbmd.getCatalogs();
			while (vCatalogsRS.next()) {
				// One row per catalog, holding only the catalog name from column 1. catalogName
				// does not filter the list.
				UIGridRow vRow = new UIGridRow("", "", "", new String[] { vCatalogsRS.getString(1) });
				vTable.addRow(vRow);
				try {
					LogManager.logSYSOUT("vCatalogsRS.toString()=" + vCatalogsRS.toString());
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vCatalogsRS.getString(1)=" + vCatalogsRS.getString(1));
				} catch (Exception e) {
				}
			}
		} catch (Exception exc) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore nella lettura dei metadati", exc);
			LogManager.error(exc);
		}
		return vTable;
	}

	/**
	 * Metadati di tutti i cataloghi
	 * 
	 * @return
	 */
	private UIGridXmlObject getCatalogsMetaData() {
		// Null selects every catalog.
		return getCatalogMetaData(null);
	}

	/**
	 * Metadati del catalogo indicato (di tutti i cataloghi se null)
	 */
	private UIGridXmlObject getCatalogMetaData(String catalogName) {
		UIGridColumn[] vColumns = {
				new UIGridColumn("DBMTM01", LangManager.getMsgDef("VAL.0003", "Codice"), "", "30", "", "**COD", "",
						""),
				new UIGridColumn("DBMTM03", LangManager.getMsgDef("MSG.0720", "Resultset01"), "", "50", "", "", "",
						""),
				new UIGridColumn("DBMTM04", LangManager.getMsgDef("MSG.0721", "Resultset02"), "", "50", "", "", "",
						""),
				new UIGridColumn("DBMTM05", LangManager.getMsgDef("MSG.0722", "Resultset04"), "", "50", "", "", "",
						""),
				new UIGridColumn("DBMTM06", LangManager.getMsgDef("MSG.0723", "Resultset05"), "", "50", "", "", "",
						"") };
		UIGridXmlObject vTable = new UIGridXmlObject(vColumns);
		try {
			DatabaseMetaData dbmd = iConnSrc.getMetaData();

			ResultSet vCatalogsRS = dbmd.getCatalogs();
			while (vCatalogsRS.next()) {
				try {
					LogManager.logSYSOUT("vCatalogsRS.toString()=" + vCatalogsRS.toString());
				} catch (Exception e) {
				}
				String vCatalogName = vCatalogsRS.getString(1);
				// Only rows whose name matches exactly are added. The match is case-sensitive.
				if (catalogName == null || vCatalogName.equals(catalogName)) {
					// The rows built for this catalog are appended to the shared grid, so the
					// result grows by catalog in driver order.
					UIGridXmlObject vTmpTable = getMetaDataResultSetInfo(vCatalogsRS, "Catalogs");
					UIGridRow[] vRows = vTmpTable.getRows();
					for (int i = 0; vRows != null && i < vRows.length; i++) {
						vTable.addRow(vRows[i]);
					}
				}
				try {
					LogManager.logSYSOUT("vCatalogsRS.getString(1)=" + vCatalogsRS.getString(1));
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vCatalogsRS.getString(2)=" + vCatalogsRS.getString(2));
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vCatalogsRS.getString(3)=" + vCatalogsRS.getString(3));
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vCatalogsRS.getString(4)=" + vCatalogsRS.getString(4));
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vCatalogsRS.getString(5)=" + vCatalogsRS.getString(5));
				} catch (Exception e) {
				}
			}
		} catch (Exception exc) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore nella lettura dei metadati", exc);
			LogManager.error(exc);
		}
		return vTable;
	}

}
