package Telbetix.smeui.uidbmigration;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uimainmodule.MainApplication;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;

public class UIDBMigrationEngine
{
  private Connection iConnSrc = null;
  private Properties iExtraProps;
  private boolean iProgressiveFieldName;
  private boolean iCutLongName;

  private LinkedList<FieldInfo> getFieldInfoListFromMetadata(String aStrTableOrQry, Oggetto aScript, String aRecordFormat, boolean aIsPreview) throws UIDBMigrationException
  {
    LinkedList<FieldInfo> vFieldList = new LinkedList<FieldInfo>();

    // script di default preso dalle proprieta' extra
    if((aScript == null || StringUtility.isEmpty(aScript.getCodice())) && iExtraProps != null)
    {
      String vK = iExtraProps.getProperty("KSCP");
      if(StringUtility.isNotEmpty(vK))
      {
        String vT = iExtraProps.getProperty("TSCP");
        String vP = iExtraProps.getProperty("PSCP");
        if(vT == null)
          vT = "";
        if(vP == null)
          vP = "";
        aScript = new Oggetto(vT, vP, vK, "");
      }
    }

    String vDataMapping = getDataMapping();

    // Without a record format the table name or query text stands in for it when fields are
    // enriched.
    if(StringUtility.isEmpty(aRecordFormat))
      aRecordFormat = aStrTableOrQry;

    ArrayList<String> vArrIndexColumn = null;

    if(!UIDBMigrationUtility.isQuery(aStrTableOrQry) && !UIDBMigrationUtility.isStoredProcedure(aStrTableOrQry))
    {

      try
      {
        vArrIndexColumn = new ArrayList<String>();
        DatabaseMetaData vDbmd = iConnSrc.getMetaData();
        // Only unique indexes are read; their columns later mark the field as unique. Queries and
        // stored procedures have no table index to read.
        ResultSet vRsIndex = vDbmd.getIndexInfo(null, null, aStrTableOrQry, true, false);

        while (vRsIndex.next())
        {
          String vMetadataName = vRsIndex.getString("COLUMN_NAME");
          if(vMetadataName == null)
            vMetadataName = "";
          vArrIndexColumn.add(vMetadataName);
        }
        vRsIndex.close();
      } catch(Exception exc)
      {
        vArrIndexColumn = null;
      }
    }

    Hashtable<String, String> vFieldHash = new Hashtable<String, String>();
    String vQuery = null;

    try
    {
      // prendo i metadati.
      Statement vStmt = iConnSrc.createStatement();
      try
      {
        // Only the metadata is needed, so at most one row is fetched; drivers that refuse these
        // limits are only logged.
        vStmt.setMaxRows(1);
        vStmt.setFetchSize(1);
      } catch(Exception exc)
      {
        LogManager.log(LogManager.LOGGER.DBM, "setMaxRows a 1:" + exc.getMessage(), exc);
      }
      // Line breaks become spaces so that the query and stored procedure detection and the alias
      // rewrite see a single line.
      vQuery = StringUtility.replace(aStrTableOrQry, "\r\n", " ");
      vQuery = StringUtility.replace(vQuery, "\n", " ");
      vQuery = StringUtility.replace(vQuery, "\r", " ");
      if(!UIDBMigrationUtility.isStoredProcedure(vQuery))
      {
        // A plain table name is wrapped in a SELECT * so that every table, query or procedure is
        // read through the same result metadata.
        vQuery = !UIDBMigrationUtility.isQuery(vQuery) ? "SELECT * FROM " + vQuery : vQuery;
        vQuery = createAlias(vQuery);
      }
      ResultSet rs = vStmt.executeQuery(vQuery);
      ResultSetMetaData vRsmd = rs.getMetaData();
      int i;
      int vColNumber = vRsmd.getColumnCount();

      for(i = 1; i <= vColNumber; i++)
      {
        String vFieldName = null;
        FieldInfo info = new FieldInfo();
        info.name = vRsmd.getColumnName(i);
        // Blank or quote-only names get a positional name, e.g. "Non_defined_Col_3", so every
        // column has a usable identifier.
        if(StringUtility.isEmptyString(info.name))
          info.name = "Non_defined_Col_" + i;
        else
        {
          info.name = info.name.trim();
          if(info.name.charAt(0) == '"' && info.name.charAt(info.name.length() - 1) == '"')
            info.name = info.name.substring(1, info.name.length() - 1).trim();

          if(StringUtility.isEmptyString(info.name))
            info.name = "Non_defined_Col_" + i;
        }
        if(MainApplication.DEBUG)
          printRSMetaData(vRsmd, i);
        String vSize = null;
        String vLabel = null;

        int vPos1 = info.name.indexOf('(');
        int vPos2 = info.name.lastIndexOf(')');
        int vPosPipe = info.name.indexOf('|');
        // The pipe must lie inside the parentheses; otherwise the whole name is split on '|' as
        // "NAME|OBJ|SIZE|LABEL", so a name like "A(1)" without a pipe keeps its parentheses.
        if(vPos1 > 0 && vPosPipe > vPos1 && vPos2 > vPos1 && vPos2 > vPosPipe)
        {
          vLabel = info.name.substring(0, vPos1);
          // Column headings of the form "Label(NAME|OBJ|SIZE)" take the label from the text before
          // '(' and the fields from inside the parentheses; here a fourth segment is ignored,
          // because the label already came from outside.
          String vFiledInfoNewMode = info.name.substring(vPos1 + 1, vPos2);
          String[] vInfoName = vFiledInfoNewMode.split("[|]");
          if(vInfoName.length >= 1)
            info.name = vInfoName[0];
          if(vInfoName.length >= 2)
          {
            info.telbetixObject = vInfoName[1];
            if(StringUtility.isNotEmpty(info.telbetixObject))
            {
              if(info.telbetixObject.indexOf('(') >= 0)
              {
                // An object written with parentheses, e.g. "CN(CLI)", is stored as "CN[CLI]"; a
                // leading underscore after the bracket is dropped, so "X(_Y)" becomes "X[Y]".
                info.telbetixObject = info.telbetixObject.replace('(', '[');
                info.telbetixObject = info.telbetixObject.replace(')', ']');
                info.telbetixObject = StringUtility.replace(info.telbetixObject, "[_", "[");
              }

              info.isTelbetixObject = true;
              // The first two characters decide the date or number kind; an object shorter than
              // two characters makes substring throw, which ends up in the generic Exception
              // handler.
              if(TelbetixUtility.isDateObject(info.telbetixObject.substring(0, 2)))
                info.isTelbetixDate = true;
              else if(TelbetixUtility.isNumericObject(info.telbetixObject.substring(0, 2)))
                info.isTelbetixNumber = true;
            }
          }
          else
            info.telbetixObject = "";
          if(vInfoName.length >= 3)
            vSize = vInfoName[2];
        }
        else
        {
          String[] vInfoName = info.name.split("[|]");
          if(vInfoName.length >= 1)
            info.name = vInfoName[0];
          if(vInfoName.length >= 2)
          {
            info.telbetixObject = vInfoName[1];
            if(StringUtility.isNotEmpty(info.telbetixObject))
            {
              if(info.telbetixObject.indexOf('(') >= 0)
              {
                info.telbetixObject = info.telbetixObject.replace('(', '[');
                info.telbetixObject = info.telbetixObject.replace(')', ']');
                info.telbetixObject = StringUtility.replace(info.telbetixObject, "[_", "[");
              }

              info.isTelbetixObject = true;
              if(TelbetixUtility.isDateObject(info.telbetixObject.substring(0, 2)))
                info.isTelbetixDate = true;
              else if(TelbetixUtility.isNumericObject(info.telbetixObject.substring(0, 2)))
                info.isTelbetixNumber = true;
            }
          }
          else if(StringUtility.isNotEmpty(vDataMapping))
            info.telbetixObject = "";
          else if(aIsPreview)
          {
            vRsmd.getColumnTypeName(i);
            int vSQLColumnType = vRsmd.getColumnType(i);
            switch (vSQLColumnType)
            {
              case Types.TINYINT:
              case Types.BIGINT:
              case Types.NUMERIC:
              case Types.DECIMAL:
              case Types.INTEGER:
              case Types.SMALLINT:
              case Types.FLOAT:
              case Types.REAL:
              case Types.DOUBLE:
                info.isTelbetixObject = true;
                info.isTelbetixNumber = true;
                info.telbetixObject = "NR";
                break;
              case Types.DATE:
                info.isTelbetixObject = true;
                info.isTelbetixDate = true;
                info.telbetixObject = "D8*YYMD";
                break;
              case Types.TIMESTAMP:
                info.isTelbetixObject = true;
                info.isTelbetixDate = false;
                info.telbetixObject = "J1TIMESTAMP";
                break;
              default:
                info.telbetixObject = "";
                break;
            }

          }
          else
            info.telbetixObject = "";
          if(vInfoName.length >= 3)
            vSize = vInfoName[2];
          if(vInfoName.length >= 4)
            vLabel = vInfoName[3];
        }

        vFieldName = info.name;
        // Progressive names ignore the source name entirely: column 3 becomes "FLD" plus 3 sized
        // to 7 places.
        if(iProgressiveFieldName)
        {
          vFieldName = "FLD" + StringUtility.toSizedString(i, 7);
        }
        else
        {
          if(aIsPreview) // i nomi ID e CONT ricevono un suffisso casuale
          {
            if("ID".equalsIgnoreCase(vFieldName))
            {
              Double d = Math.random();
              // In preview, ID and CONT get a random suffix cut to 8 characters, e.g. 0.4821...
              // gives "ID_48213"; ID matches any case, CONT only upper case.
              vFieldName = "ID_" + String.valueOf(d).substring(2);
              vFieldName = vFieldName.substring(0, 8);
            }
            else if("CONT".equals(vFieldName))
            {
              Double d = Math.random();
              vFieldName = "CONT_" + String.valueOf(d).substring(2);
              vFieldName = vFieldName.substring(0, 8);
            }
          }

          // Dots become underscores and quotes, braces, brackets and apostrophes are removed so
          // the name can be used as a destination column.
          vFieldName = StringUtility.replace(vFieldName, ".", "_");
          vFieldName = StringUtility.replace(vFieldName, "\"", "");
          // caratteri da scartare:
          vFieldName = vFieldName.replace('#', '_');
          vFieldName = vFieldName.replace('?', '_');
          vFieldName = vFieldName.replaceAll("\\{", "");
          vFieldName = vFieldName.replaceAll("\\}", "");
          vFieldName = vFieldName.replaceAll("\\]", "");
          vFieldName = vFieldName.replaceAll("\\[", "");
          vFieldName = vFieldName.replaceAll("\\'", "");

          if(aIsPreview)
          {
            // The 29-character cap applies only in preview; otherwise only the iCutLongName rule
            // shortens names.
            if(vFieldName.length() > 29)
            {
              vFieldName = vFieldName.substring(0, 29);
              LogManager.log(LogManager.LOGGER.DBM, 5, "getFieldInfoList: troncato nome campo a 29 caratteri.");
            }
          }
          else if(iCutLongName) // nome maiuscolo, oltre 7 caratteri troncato a 7 piu' il progressivo della colonna
          {
            vFieldName = vFieldName.toUpperCase();
            // A long name keeps 7 characters plus the column number in 3 places, e.g.
            // "CUSTOMERNAME" at column 12 becomes "CUSTOME" followed by 12 sized to 3.
            if(vFieldName.length() > 7)
              vFieldName = vFieldName.substring(0, 7) + StringUtility.toSizedString(i, 3);
          }
        }

        // A duplicate destination name is padded with '_' to 10 characters, then cut to 7 plus the
        // column number, so "A" repeated at column 5 becomes "A______" followed by 5 sized to 3;
        // only one retry is made and its result is not checked again.
        if(vFieldHash.containsKey(vFieldName))
        {
          vFieldName = StringUtility.toSizedString(vFieldName, 10, true, '_');
          vFieldName = vFieldName.substring(0, 7) + StringUtility.toSizedString(i, 3);
        }

        vFieldHash.put(vFieldName, vFieldName);
        info.destName = vFieldName;
        info.type = vRsmd.getColumnTypeName(i);
        info.sqlType = vRsmd.getColumnType(i);

        String vPrecision = null;
        String vNumDec = null;
        // A size written as "10-2" or "10;2" gives precision 10 and 2 decimals; the separator must
        // not be the first character.
        if(vSize != null && vSize.indexOf('-') > 0)
        { // precision and numdec
          vNumDec = vSize.substring(vSize.indexOf('-') + 1);
          vSize = vSize.substring(0, vSize.indexOf('-'));
          vPrecision = vSize;
        }
        else if(vSize != null && vSize.indexOf(';') > 0)
        { // precision and numdec
          vNumDec = vSize.substring(vSize.indexOf(';') + 1);
          vSize = vSize.substring(0, vSize.indexOf(';'));
          vPrecision = vSize;
        }

        int vDefaultSize = vRsmd.getColumnDisplaySize(i);
        int vDefaultSize2 = vRsmd.getPrecision(i);
        // DBMCOLWDTH, when it parses, replaces the JDBC precision as the default size; when it
        // does not parse, the display size is zeroed while the precision stays.
        String vMaxColW = (iExtraProps != null ? iExtraProps.getProperty("DBMCOLWDTH") : null);
        if(vMaxColW != null)
          try
      {
        vDefaultSize2 = Integer.parseInt(vMaxColW);
      }
      catch(Exception exc)
      {
        vDefaultSize = 0;
      }
        // A driver reporting precision 0 falls back to the display size.
        if(vDefaultSize2 == 0)
          vDefaultSize2 = vDefaultSize;
        info.size = UIDBMigrationUtility.getSize(vSize, vDefaultSize2);

        // The 250 cap in preview applies only to columns with an object.
        if(aIsPreview && info.size > 250 && info.telbetixObject.length() > 0)
          info.size = 250; // in anteprima la dimensione e' limitata a 250

        info.precision = UIDBMigrationUtility.getSize(vPrecision, vRsmd.getPrecision(i));
        info.scale = UIDBMigrationUtility.getSize(vNumDec, vRsmd.getScale(i));
        if(StringUtility.isNotEmpty(vLabel))
          info.label = vLabel;
        else
        {
          info.label = vRsmd.getColumnLabel(i);
          // A label carrying the "|" encoding keeps only the part before the first pipe; a label
          // starting with '|' becomes empty.
          int vPos = info.label.indexOf('|');
          if(vPos > 0)
            info.label = info.label.substring(0, vPos);
          else if(vPos == 0)
            info.label = "";
        }

        // All double quotes are already removed here, so the check that follows finds no leading
        // quote.
        info.label = info.label.replaceAll("\"", "");
        if(StringUtility.isNotEmpty(info.label) && info.label.charAt(0) == '"')
        {
          info.label = info.label.substring(1);
          if(info.label.charAt(info.label.length() - 1) == '"')
            info.label = info.label.substring(0, info.label.length() - 1);
        }
        info.destLabel = info.label;
        // The destination label is at most 29 characters; for object columns it is padded to 29
        // and the object code is appended at a fixed offset.
        if(info.destLabel.length() > 29)
          info.destLabel = info.destLabel.substring(0, 29);
        if(info.isTelbetixObject)
          info.destLabel = StringUtility.toSizedString(info.destLabel, 29, true) + info.telbetixObject;

        info.primary = false;
        info.unique = false;
        info.setAllowNull(vRsmd.isNullable(i));
        // The index column names are compared with the parsed source name, not the destination
        // name; when reading the index failed the list is null and no column is marked unique.
        if(vArrIndexColumn != null)
        {
          for(int k = 0; k < vArrIndexColumn.size(); k++)
          {
            String s = vArrIndexColumn.get(k).toString();
            if(s.equals(info.name))
            {
              info.unique = true;
              break;
            }
          }
        }

        // Script-based enrichment runs only when destination names follow the source names, since
        // the script refers to fields by name.
        if(!iProgressiveFieldName && !iCutLongName)
          updateFieldInfo(info, aScript, aRecordFormat);

        vFieldList.add(info);
      }
      return vFieldList;
    }
    catch(OutOfMemoryError ex)
    {
      LogManager.log(LogManager.LOGGER.DBM, "Errore nell'analisi della tabella o Query \"" + vQuery + "\"  ECCEZIONE: " + ex.getMessage(), ex);
      vFieldList.clear();
      String vMsg = LangManager.getMessage("MSG.0357", vQuery);
      throw new UIDBMigrationException(new Exception(ex.getLocalizedMessage(), ex.getCause()), vMsg);
    }
    catch(SQLException ex)
    {
      LogManager.log(LogManager.LOGGER.DBM, "Errore nell'analisi della tabella \"" + vQuery + ". MSG:" + ex.getMessage(), ex);
      String vMsg = LangManager.getMessage("MSG.0357", vQuery + ". " + ex.getMessage());
      UIDBMigrationException e = new UIDBMigrationException(ex, vMsg);
      e.setStackTrace(ex.getStackTrace());
      throw e;
    }

    catch(Exception ex)
    {
      LogManager.log(LogManager.LOGGER.DBM, "Errore nell'analisi della tabella \"" + vQuery, ex);
      String vMsg = LangManager.getMessage("MSG.0357", vQuery + ". " + (ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.getMessage()));
      UIDBMigrationException e = new UIDBMigrationException(ex, vMsg);
      e.setStackTrace(ex.getStackTrace());
      throw e;
    }
  }

  /**
   * Same column parsing as the metadata loop, but fed with values already read: the preview type
   * guess has no TIMESTAMP case, there is no progressive or cut-name mode, a lone size means
   * precision only, destLabel is set only for object columns, and a grid, when given, supplies the
   * enrichment for column i, counted from 1.
   */
  private FieldInfo getFieldInfo_TEST(boolean aIsPreview, String vMetaDataColumnName, int i, String vColumnTypeName, int vSQLColumnType, Hashtable<String, String> vFieldHash, String columnTypeName, int columnDisplaySize, int columnType, int precision, int scale, String columnLabel, int nullable, ArrayList<String> vArrIndexColumn, LinkedList<UIGridColumn> vGrid, Oggetto aScript, String aRecordFormat)
  {
    String vFieldName;
    FieldInfo info = new FieldInfo();
    info.name = vMetaDataColumnName;
    if(StringUtility.isEmptyString(info.name))
      info.name = "Non_defined_Col_" + i;
    else
    {
      info.name = info.name.trim();
      if(info.name.charAt(0) == '"' && info.name.charAt(info.name.length() - 1) == '"')
        info.name = info.name.substring(1, info.name.length() - 1).trim();

      if(StringUtility.isEmptyString(info.name))
        info.name = "Non_defined_Col_" + i;
    }

    String vSize = null;
    String vLabel = null;

    int vPos1 = info.name.indexOf('(');
    int vPos2 = info.name.lastIndexOf(')');
    int vPosPipe = info.name.indexOf('|');
    if(vPos1 > 0 && vPosPipe > vPos1 && vPos2 > vPos1 && vPos2 > vPosPipe)
    {
      vLabel = info.name.substring(0, vPos1);
      String vFiledInfoNewMode = info.name.substring(vPos1 + 1, vPos2);
      String[] vInfoName = vFiledInfoNewMode.split("[|]");
      if(vInfoName.length >= 1)
        info.name = vInfoName[0];
      if(vInfoName.length >= 2)
      {
        info.telbetixObject = vInfoName[1];
        if(StringUtility.isNotEmpty(info.telbetixObject))
        {
          if(info.telbetixObject.indexOf('(') >= 0)
          {
            info.telbetixObject = info.telbetixObject.replace('(', '[');
            info.telbetixObject = info.telbetixObject.replace(')', ']');
            info.telbetixObject = StringUtility.replace(info.telbetixObject, "[_", "[");
          }

          info.isTelbetixObject = true;
          if(TelbetixUtility.isDateObject(info.telbetixObject.substring(0, 2)))
            info.isTelbetixDate = true;
          else if(TelbetixUtility.isNumericObject(info.telbetixObject.substring(0, 2)))
            info.isTelbetixNumber = true;
        }
      }
      else
        info.telbetixObject = "";
      if(vInfoName.length >= 3)
        vSize = vInfoName[2];
    }
    else
    {
      String[] vInfoName = info.name.split("[|]");
      if(vInfoName.length >= 1)
        info.name = vInfoName[0];
      if(vInfoName.length >= 2)
      {
        info.telbetixObject = vInfoName[1];
        if(StringUtility.isNotEmpty(info.telbetixObject))
        {
          if(info.telbetixObject.indexOf('(') >= 0)
          {
            info.telbetixObject = info.telbetixObject.replace('(', '[');
            info.telbetixObject = info.telbetixObject.replace(')', ']');
            info.telbetixObject = StringUtility.replace(info.telbetixObject, "[_", "[");
          }

          info.isTelbetixObject = true;
          if(TelbetixUtility.isDateObject(info.telbetixObject.substring(0, 2)))
            info.isTelbetixDate = true;
          else if(TelbetixUtility.isNumericObject(info.telbetixObject.substring(0, 2)))
            info.isTelbetixNumber = true;
        }
      }
      else if(aIsPreview)
      {
        switch(vSQLColumnType)
        {
          case Types.TINYINT:
          case Types.BIGINT:
          case Types.NUMERIC:
          case Types.DECIMAL:
          case Types.INTEGER:
          case Types.SMALLINT:
          case Types.FLOAT:
          case Types.REAL:
          case Types.DOUBLE:
            info.isTelbetixObject = true;
            info.isTelbetixNumber = true;
            info.telbetixObject = "NR";
            break;
          case Types.DATE:
            info.isTelbetixObject = true;
            info.isTelbetixDate = true;
            info.telbetixObject = "D8*YYMD";
            break;
          default:
            info.telbetixObject = "";
            break;
        }

      }
      else
        info.telbetixObject = "";
      if(vInfoName.length >= 3)
        vSize = vInfoName[2];
      if(vInfoName.length >= 4)
        vLabel = vInfoName[3];
    }

    vFieldName = info.name;

    if(aIsPreview) // i nomi ID e CONT ricevono un suffisso casuale
    {
      if("ID".equalsIgnoreCase(vFieldName))
      {
        Double d = Math.random();
        vFieldName = "ID_" + String.valueOf(d).substring(2);
        vFieldName = vFieldName.substring(0, 8);
      }
      else if("CONT".equals(vFieldName))
      {
        Double d = Math.random();
        vFieldName = "CONT_" + String.valueOf(d).substring(2);
        vFieldName = vFieldName.substring(0, 8);
      }
    }

    vFieldName = StringUtility.replace(vFieldName, ".", "_");
    vFieldName = StringUtility.replace(vFieldName, "\"", "");
    // caratteri da scartare:
    vFieldName = vFieldName.replace('#', '_');
    vFieldName = vFieldName.replace('?', '_');
    vFieldName = vFieldName.replaceAll("\\{", "");
    vFieldName = vFieldName.replaceAll("\\}", "");
    vFieldName = vFieldName.replaceAll("\\]", "");
    vFieldName = vFieldName.replaceAll("\\[", "");
    vFieldName = vFieldName.replaceAll("\\'", "");

    if(aIsPreview && vFieldName.length() > 29)
    {
      vFieldName = vFieldName.substring(0, 29);
      LogManager.log(LogManager.LOGGER.DBM, 5, "getFieldInfoList: troncato nome campo a 29 caratteri.");
    }
    if(vFieldHash.containsKey(vFieldName))
    {
      vFieldName = StringUtility.toSizedString(vFieldName, 10, true, '_');
      vFieldName = vFieldName.substring(0, 7) + StringUtility.toSizedString(i, 3);
    }

    vFieldHash.put(vFieldName, vFieldName);
    info.destName = vFieldName;
    info.type = columnTypeName;
    info.sqlType = columnType;

    String vPrecision = null;
    String vNumDec = null;
    if(vSize != null && vSize.indexOf('-') > 0)
    { // precision and numdec
      vNumDec = vSize.substring(vSize.indexOf('-') + 1);
      vSize = vSize.substring(0, vSize.indexOf('-'));
      vPrecision = vSize;
    }
    else if(vSize != null)
    { // precision only
      vPrecision = vSize;
    }

    info.size = UIDBMigrationUtility.getSize(vSize, columnDisplaySize);

    if(aIsPreview && info.size > 250 && info.telbetixObject.length() > 0)
      info.size = 250; // in anteprima la dimensione e' limitata a 250

    info.precision = UIDBMigrationUtility.getSize(vPrecision, precision);
    info.scale = UIDBMigrationUtility.getSize(vNumDec, scale);
    if(StringUtility.isNotEmpty(vLabel))
      info.label = vLabel;
    else
    {
      info.label = columnLabel;
      int vPos = info.label.indexOf('|');
      if(vPos > 0)
        info.label = info.label.substring(0, vPos);
      else if(vPos == 0)
        info.label = "";
    }

    info.label = info.label.replaceAll("\"", "");
    if(StringUtility.isNotEmpty(info.label) && info.label.charAt(0) == '"')
    {
      info.label = info.label.substring(1);
      if(info.label.charAt(info.label.length() - 1) == '"')
        info.label = info.label.substring(0, info.label.length() - 1);
    }
    if(info.isTelbetixObject)
      info.destLabel = StringUtility.toSizedString(info.label, 29, true) + info.telbetixObject;

    info.primary = false;
    info.unique = false;
    info.setAllowNull(nullable);
    if(vArrIndexColumn != null)
    {
      for(int k = 0; k < vArrIndexColumn.size(); k++)
      {
        String s = vArrIndexColumn.get(k).toString();
        if(s.equals(info.name))
        {
          info.unique = true;
          break;
        }
      }
    }
    if(vGrid == null)
      updateFieldInfo(info, aScript, aRecordFormat);
    else
      updateFieldInfo(info, vGrid.get(i - 1));
    return info;
  }

}
