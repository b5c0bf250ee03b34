package Telbetix.smeui.uidbmigration;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class UIDBMigrationEngine {

  // Connessione sorgente (DataSource e Connessione)
  private Connection iConnSrc = null;

  // Flag di debug
  private static boolean DEBUG = MainApplication.DEBUG;
  private boolean iUpdateFieldInfo;

  private UIGridXmlObject getMetaDataResultSetInfo(ResultSet rs, String aName) {
    return getMetaDataResultSetInfo(rs, aName, null);
  }

  /**
   * With a null aXmlType the metadata is only logged and null is returned; with "EXB" a grid is
   * built, with one row per result set column. Any other type returns null without logging
   * anything.
   */
  private UIGridXmlObject getMetaDataResultSetInfo(ResultSet rs, String aName, String aXmlType) {
    UIGridXmlObject vResult = null;

    if (aXmlType == null) {

      try {
        LogManager.log(LogManager.LOGGER.DBM, " --------- META DATA RESULT SET INFO " + aName + "      ----------");

        ResultSetMetaData rsm = rs.getMetaData();

        // Many drivers do not support cursor names, so each metadata read is wrapped on its own;
        // one unsupported call skips just that log line.
        try {
          LogManager.log(LogManager.LOGGER.DBM, "Cursor Name=" + rs.getCursorName());
        } catch (Exception e) {
        }

        int vColCount = rsm.getColumnCount();

        // Le colonne JDBC partono da 1
        for (int column = 1; column <= vColCount; column++) {
          LogManager.log(LogManager.LOGGER.DBM, "Colonna=" + column);

          try {
            LogManager.log(LogManager.LOGGER.DBM, "getCatalogName      =" + rsm.getCatalogName(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnClassName  =" + rsm.getColumnClassName(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnDisplaySize=" + rsm.getColumnDisplaySize(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnLabel      =" + rsm.getColumnLabel(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnName       =" + rsm.getColumnName(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnType       =" + rsm.getColumnType(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnTypeName   =" + rsm.getColumnTypeName(column));
          } catch (Exception e) {
          }

        }

        LogManager.log(LogManager.LOGGER.DBM, " --------- ----------  END  ------------    ----------");
      } catch (Exception exc) {
        LogManager.error(exc);
      }
    } else if ("EXB".equals(aXmlType)) {
      try {
        ResultSetMetaData rsm = rs.getMetaData();
        int vColCount = rsm.getColumnCount();
        UIGridColumn[] vCol = new UIGridColumn[] {

            new UIGridColumn("MDRS01", LangManager.getMsgDef("MSG.0588", "Catalogo"), "", "255", "", "", "", ""),
            new UIGridColumn("MDRS02", LangManager.getMsgDef("MSG.0740", "Classe colonna"), "", "255", "", "", "", ""),
            new UIGridColumn("MDRS03", LangManager.getMsgDef("MSG.0741", "Dim.visualizz."), "", "10", "", "NR", "", ""),
            new UIGridColumn("MDRS04", LangManager.getMsgDef("MSG.0742", "Etichetta colonna"), "", "255", "", "", "", ""),
            new UIGridColumn("MDRS05", LangManager.getMsgDef("MSG.0589", "Nome colonna"), "", "255", "", "", "", ""),
            new UIGridColumn("MDRS06", LangManager.getMsgDef("MSG.0743", "Tipo colonna"), "", "10", "", "NR", "", ""),
            new UIGridColumn("MDRS07", LangManager.getMsgDef("MSG.0744", "Tipo nome colonna"), "", "255", "", "", "", "")

        };

        // One slot per JDBC column; a column whose metadata read fails stays null and is removed
        // below, so the grid may have fewer rows than the result set has columns.
        UIGridRow[] vRows = new UIGridRow[vColCount];

        // Le colonne JDBC partono da 1
        for (int column = 1; column <= vColCount; column++) {
          try {
            // The seven values are placed in the same order as the MDRS01 to MDRS07 columns
            // defined above; the two lists must stay aligned.
            vRows[column - 1] = new UIGridRow("", "", "", new String[] { rsm.getCatalogName(column), rsm.getColumnClassName(column),
                String.valueOf(rsm.getColumnDisplaySize(column)), rsm.getColumnLabel(column), rsm.getColumnName(column),
                String.valueOf(rsm.getColumnType(column)), rsm.getColumnTypeName(column) });
          } catch (Exception exc) {
            vRows[column - 1] = null;
            if (DEBUG) {
              LogManager.error(exc);
            }
          }

          LogManager.log(LogManager.LOGGER.DBM, "Colonna=" + column);

          try {
            LogManager.log(LogManager.LOGGER.DBM, "getCatalogName      =" + rsm.getCatalogName(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnClassName  =" + rsm.getColumnClassName(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnDisplaySize=" + rsm.getColumnDisplaySize(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnLabel      =" + rsm.getColumnLabel(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnName       =" + rsm.getColumnName(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnType       =" + rsm.getColumnType(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnTypeName   =" + rsm.getColumnTypeName(column));
          } catch (Exception e) {
          }

        }

        ArrayList<UIGridRow> vList = new ArrayList<UIGridRow>();

        for (int i = 0; i < vRows.length; i++) {
          if (vRows[i] != null) {
            vList.add(vRows[i]);
          }
        }

        // The array is rebuilt only when some entries were dropped, so the grid never gets null
        // rows.
        if (vList.size() < vRows.length) {
          vRows = new UIGridRow[vList.size()];

          for (int i = 0; i < vList.size(); i++) {
            UIGridRow vRow = vList.get(i);
            vRows[i] = vRow;
          }
        }

        UIGridXmlObject vTable = new UIGridXmlObject(vCol, vRows);
        vResult = vTable;

        LogManager.log(LogManager.LOGGER.DBM, " --------- ----------  END  ------------    ----------");
      } catch (Exception exc) {
        LogManager.error(exc);
      }
    }
    return vResult;
  }

  /**
   * The aTable, aInfoType and aXmlType arguments are not read; the grid returned has only the
   * column definitions and no rows, and everything the method finds goes to the DBM log.
   */
  public UIGridXmlObject getMetaDataTest(String aTable, String aInfoType, String aXmlType) throws Exception {

    UIGridColumn[] vColumns = new UIGridColumn[] {

        new UIGridColumn("DBMTM01", LangManager.getMsgDef("VAL.0003", "Codice"), "", "30", "", "**COD", "", ""),
        new UIGridColumn("DBMTM03", LangManager.getMsgDef("MSG.0720", "Resultset01"), "", "50", "", "", "", ""),
        new UIGridColumn("DBMTM04", LangManager.getMsgDef("MSG.0721", "Resultset02"), "", "50", "", "", "", ""),
        new UIGridColumn("DBMTM05", LangManager.getMsgDef("MSG.0722", "Resultset04"), "", "50", "", "", "", ""),
        new UIGridColumn("DBMTM06", LangManager.getMsgDef("MSG.0723", "Resultset05"), "", "50", "", "", "", ""),

    };
    UIGridXmlObject vTable = new UIGridXmlObject(vColumns);
    try {
      DatabaseMetaData dbmd = iConnSrc.getMetaData();

      ResultSet vCatalogsRS = dbmd.getCatalogs();
      while (vCatalogsRS.next()) {

        try {
          LogManager.log(LogManager.LOGGER.DBM, "vCatalogsRS.toString()=" + vCatalogsRS.toString());
        } catch (Exception e) {
        }

        // The metadata dump is repeated for every catalog row, because it is called inside the
        // loop.
        getMetaDataResultSetInfo(vCatalogsRS, "Catalogs");

        try {
          LogManager.log(LogManager.LOGGER.DBM, "vCatalogsRS.getString(1)=" + vCatalogsRS.getString(1));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "vCatalogsRS.getString(2)=" + vCatalogsRS.getString(2));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "vCatalogsRS.getString(3)=" + vCatalogsRS.getString(3));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "vCatalogsRS.getString(4)=" + vCatalogsRS.getString(4));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "vCatalogsRS.getString(5)=" + vCatalogsRS.getString(5));
        } catch (Exception e) {
        }
      }

      // Here the metadata is dumped once before iterating, unlike the catalogs loop above.
      ResultSet vTableTypeRS = dbmd.getTableTypes();
      getMetaDataResultSetInfo(vTableTypeRS, "tables Types");
      while (vTableTypeRS.next()) {

        try {
          LogManager.log(LogManager.LOGGER.DBM, "vTableTypeRS.getString(1)=" + vTableTypeRS.getString(1));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "vTableTypeRS.getString(2)=" + vTableTypeRS.getString(2));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "vTableTypeRS.getString(3)=" + vTableTypeRS.getString(3));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "vTableTypeRS.getString(4)=" + vTableTypeRS.getString(4));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "vTableTypeRS.getString(5)=" + vTableTypeRS.getString(5));
        } catch (Exception e) {
        }

      }

      // This block has its own try, so a driver that rejects getSchemas still lets the version and
      // table logging run.
      try {
        ResultSet vSchemasRS = dbmd.getSchemas();
        getMetaDataResultSetInfo(vSchemasRS, "Schemas");

        while (vSchemasRS.next()) {
          try {
            LogManager.log(LogManager.LOGGER.DBM, "vSchemasRS.getString(TABLE_SCHEM)=" + vSchemasRS.getString("TABLE_SCHEM"));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "vSchemasRS.getString(TABLE_CATALOG)=" + vSchemasRS.getString("TABLE_CATALOG"));
          } catch (Exception e) {
          }

          try {
            LogManager.log(LogManager.LOGGER.DBM, "vSchemasRS.getString(1)=" + vSchemasRS.getString(1));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "vSchemasRS.getString(2)=" + vSchemasRS.getString(2));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "vSchemasRS.getString(3)=" + vSchemasRS.getString(3));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "vSchemasRS.getString(4)=" + vSchemasRS.getString(4));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "vSchemasRS.getString(5)=" + vSchemasRS.getString(5));
          } catch (Exception e) {
          }

        }
      } catch (Exception e) {
      }

      try {
        LogManager.log(LogManager.LOGGER.DBM, "Major version=" + dbmd.getDatabaseMajorVersion());
      } catch (Exception e) {
      }
      try {
        LogManager.log(LogManager.LOGGER.DBM, "Minor version=" + dbmd.getDatabaseMinorVersion());
      } catch (Exception e) {
      }
      try {
        LogManager.log(LogManager.LOGGER.DBM, "Product Name=" + dbmd.getDatabaseProductName());
      } catch (Exception e) {
      }
      try {
        LogManager.log(LogManager.LOGGER.DBM, "Produce Version=" + dbmd.getDatabaseProductVersion());
      } catch (Exception e) {
      }

      try {
        LogManager.log(LogManager.LOGGER.DBM, "getCatalogSeparator() =" + dbmd.getCatalogSeparator());
      } catch (Exception e) {
      }
      try {
        LogManager.log(LogManager.LOGGER.DBM, "getCatalogTerm() =" + dbmd.getCatalogTerm());
      } catch (Exception e) {
      }

      try {
        LogManager.log(LogManager.LOGGER.DBM, "getStringFunctions() =" + dbmd.getStringFunctions());
      } catch (Exception e) {
      }
      try {
        LogManager.log(LogManager.LOGGER.DBM, "getUserName() =" + dbmd.getUserName());
      } catch (Exception e) {
      }

      // The null entry in the types array is passed to the driver as is; together with the "%"
      // pattern this asks for system and user tables in the given catalog.
      String[] types = { "SYSTEM TABLE", "TABLE", null };
      String vCatalog = "C:\\USERS\\USER.EXAMPLE\\DESKTOP\\Budget 2008 - Sample";

      ResultSet resultSet = dbmd.getTables(vCatalog, null, "%", types);
      getMetaDataResultSetInfo(resultSet, "tables");

      // Each pass starts with conta counting tables from 0 and i reset to 0; the pre-increment in
      // each log call reads columns 1 to 4 of the current table row, so reordering the ++i calls
      // shifts the column read.
      for (int conta = 0, i = 0; resultSet.next(); conta++, i = 0) {
        LogManager.log(LogManager.LOGGER.DBM, "Tabella " + conta);
        try {
          LogManager.log(LogManager.LOGGER.DBM, "resultSet.getString(" + (++i) + ")= " + resultSet.getString(i));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "resultSet.getString(" + (++i) + ")= " + resultSet.getString(i));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "resultSet.getString(" + (++i) + ")= " + resultSet.getString(i));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "resultSet.getString(" + (++i) + ")= " + resultSet.getString(i));
        } catch (Exception e) {
        }

      }

    } catch (SQLException e) {
      LogManager.error(e);
    }

    return vTable;
  }

  public static void main(String[] args) {

    SessionManager.getInstance().manageSystemExit(0);

  }

  /**
   * aFieldsInfoList must hold at least aColumnCount entries in JDBC column order; entry k-1
   * describes column k.
   */
  private ResultSetToUIGridRowInfo resultSetToUIGridRow(ResultSet aRs, int aColumnCount, LinkedList<FieldInfo> aFieldsInfoList) {
    ResultSetToUIGridRowInfo vResult = new ResultSetToUIGridRowInfo();

    int vColCount = aColumnCount;
    boolean vHasNext = true;
    String vRecord = null;

    // The cursor is moved here, so every call consumes one record; the caller loops on getHasNext
    // to walk the whole result set.
    try {
      vHasNext = aRs.next();
      vResult.setHasNext(vHasNext);
    } catch (SQLException ex) {
      vResult.setHasNext(vHasNext);
      LogManager.log(LogManager.LOGGER.DBM, "Record non valido " + (ex.getSQLState() != null ? "SQLSTATE: " + ex.getSQLState()
          : ". ErrorCode: " + ex.getErrorCode() + " MSG:" + ex.getMessage()), ex);
      vResult.setRow(null);
      vResult.setExceptionOnRecord(ex);
      return vResult;
    }

    if (aRs != null && vHasNext) {
      String vValue = null;
      ArrayList<String> tempValues = new ArrayList<String>();

      // Cicla sulle Colonne
      for (int k = 1; k <= vColCount; k++) {
        try {
          // Only fields flagged as numbers go through getDouble; for a DOUBLE or TIMESTAMP type
          // the value is re-rendered with the default-locale DecimalFormat, so grouping separators
          // may appear (for example 1234567.5 may become "1,234,567.5").
          if (aFieldsInfoList.get(k - 1).isTelbetixNumber) {
            if ("DOUBLE".equalsIgnoreCase(aFieldsInfoList.get(k - 1).type)) {
              DecimalFormat df = new DecimalFormat();
              vValue = df.format(aRs.getDouble(k));
            } else if ("TIMESTAMP".equalsIgnoreCase(aFieldsInfoList.get(k - 1).type)) {
              DecimalFormat df = new DecimalFormat();
              vValue = df.format(aRs.getDouble(k));
            } else {
              vValue = aRs.getString(k);
            }
          } else {
            vValue = aRs.getString(k);
          }
        } catch (SQLException ex) {
          vResult.setExceptinOnField(aFieldsInfoList.get(k - 1), ex);
          LogManager.log(LogManager.LOGGER.DBM, "Eccezione gestita nella lettura del record " + k, ex);
          vValue = "";
        }

        // Empty or failed reads skip both the control-character rewrite and the date and number
        // conversions, and end up as an empty string, so the row always has exactly aColumnCount
        // cells.
        if (StringUtility.isNotEmptyString(vValue)) {
          StringBuffer vSrcBuf = new StringBuffer(vValue);
          StringBuffer vDestBuf = new StringBuffer();
          for (int i = 0; i < vSrcBuf.length(); i++) {
            char vTmpChr = vSrcBuf.charAt(i);
            // i caratteri di controllo vengono sostituiti con un apice
            if (Character.getType(vTmpChr) == Character.CONTROL) {
              vDestBuf.append('\'');
            } else {
              vDestBuf.append(vTmpChr);
            }
          }
          vValue = vDestBuf.toString();

          FieldInfo info = aFieldsInfoList.get(k - 1);
          if (info.isTelbetixObject) {
            if (info.isTelbetixDate) {
              vValue = convertSqlType2Numeric(vValue, info, vResult);
            } else if (info.isTelbetixNumber && vValue == null) {
              vValue = convertSqlType2Numeric(vValue, info, vResult);
            }
          }
        } else {
          vValue = new String("");
        }

        tempValues.add(vValue);
      }
      Object[] tempArrayValues = tempValues.toArray();
      String[] arrVal = new String[tempArrayValues.length];
      for (int i = 0; i < tempArrayValues.length; i++) {
        arrVal[i] = tempArrayValues[i].toString();
      }
      vResult.setRow(new UIGridRow("", "", "", arrVal));
    }

    return vResult;
  }

  // Sceglie il dialetto Hibernate in base all'URL JDBC di destinazione
  private String guessDialect(String aDestConnURL) {
    if (aDestConnURL.indexOf("jdbc:mysql") != -1) {
      return "org.hibernate.dialect.MySQLInnoDBDialect";
    }
    if (aDestConnURL.indexOf("jdbc:jtds") != -1) {
      return "org.hibernate.dialect.SQLServerDialect";
    }
    if (aDestConnURL.indexOf("jdbc:hsqldb") != -1) {
      return "org.hibernate.dialect.HSQLDialect";
    }
    if (aDestConnURL.indexOf("jdbc:relique:csv") != -1) {
      // This is not a Hibernate class name but a marker value for the CSV driver.
      return "undefined_csvrelique";
    }
    return "org.hibernate.dialect.DB2400Dialect";
  }

  class ResultSetToUIGridRowInfo {
    // Record copiato dal resultSet
    UIGridRow row = null;
    // HasNext sul resultSet
    boolean hasNext = false;

    // Eccezione sul record (se presente non valorizzo il record)
    Exception ex;

    // Eccezioni sui vari campi del record
    Hashtable<FieldInfo, Exception> fieldException = new Hashtable<FieldInfo, Exception>();

    public UIGridRow getRow() {
      return row;
    }

    /**
     * The method name is spelled as is; callers depend on it.
     */
    public void setExceptinOnField(FieldInfo fieldInfo, Exception ex) {
      fieldException.put(fieldInfo, ex);
    }

    public Hashtable<FieldInfo, Exception> getFieldException() {
      return fieldException;
    }

    public void setExceptionOnRecord(Exception ex) {
      this.ex = ex;
    }

    public Exception getExceptionOnRecord() {
      return ex;
    }

    public void setRow(UIGridRow row) {
      this.row = row;
    }

    public boolean getHasNext() {
      return hasNext;
    }

    public void setHasNext(boolean hasNext) {
      this.hasNext = hasNext;
    }
  }

  public void setUpdateFieldInfo(boolean aUpdateFieldInfo) {
    this.iUpdateFieldInfo = aUpdateFieldInfo;
  }

}
