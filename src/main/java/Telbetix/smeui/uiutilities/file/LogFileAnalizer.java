/*
 * Answers log-analysis requests: requestService turns the method code of a UIFunInputStructure
 * into one FUNMET constant, runs the matching handler and returns that handler's XML string, or
 * null when it fails. readLog turns filter parameters into an SQL-style query over a log file and
 * hands it to the generic XML provider. normalize first merges a log file with its numbered
 * siblings into one temporary file. It then rewrites the file's multi-line RGCMN records as
 * tab-separated rows under a fixed header, and normalizeDir runs it on every matching file in a
 * folder. extractTime and readPerformanceStartup read files directly and build grid XML from
 * response lines and startup files. The two timestamp converters feed the Data and Ora cells of
 * both normalize and extractTime.
 */
package Telbetix.smeui.uiutilities.file;

import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.log.LogUtility;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;

public class LogFileAnalizer {
  private MainGuiFrame iMainFrame;

  /**
   * Method codes accepted by requestService: each constant's name is its dotted code with the dot
   * replaced by an underscore, so "REA.LOG" becomes REA_LOG, which is what lets requestService
   * find a constant with valueOf.
   */
  public enum FUNMET {
    PER_QUE("PER.QUE"), NRM_QUE("NRM.QUE"),
    NRM_GLO("NRM.GLO"), NRM_GLD("NRM.GLD"),
    PER_STR("PER.STR"),
    REA_LOG("REA.LOG"), REA_USR("REA.USR"), REA_THR("REA.THR");

    /**
     * The dotted code the constant was built with, returned unchanged by getFunMet.
     */
    String funmet = null;

    private FUNMET(String funmet) {
      this.funmet = funmet;
    }

    String getFunMet() {
      return funmet;
    }
  }

  /**
   * Costruttore
   * @param aMainFrame Main frame
   */
  public LogFileAnalizer(MainGuiFrame aMainFrame) {
    iMainFrame = aMainFrame;
  }

  /**
   * Servizio generalizzato di Logging
   * @param aFunInput
   * @return
   */
  public String requestService(UIFunInputStructure aFunInput) {
    long time = System.currentTimeMillis();
    String result = null;
    try {
      // valueOf throws IllegalArgumentException for a code that has no constant, and replace
      // throws NullPointerException if getMetodo gives null; both end in the catch below, so the
      // caller just gets null.
      switch (FUNMET.valueOf(aFunInput.getMetodo().replace('.', '_'))) {
        case PER_QUE:
          result = extractTime(aFunInput);
          break;
        case NRM_GLD:
          result = normalizeDir(aFunInput);
          break;
        case NRM_GLO:
          result = normalize(aFunInput, false);
          break;
        case REA_LOG:
          result = readLog(aFunInput);
          break;
        case REA_USR:
          result = readUserList(aFunInput);
          break;
        case REA_THR:
          result = readThreadList(aFunInput);
          break;
        case PER_STR:
          result = readPerformanceStartup(aFunInput);
          break;
        case NRM_QUE:
          // NRM_QUE and the default both throw; the catch below logs the exception and result
          // stays null.
          throw new RuntimeException("Not implemented yet!");
        default:
          throw new RuntimeException("Not implemented yet!");
      }
    } catch (Exception e) {
      // Every exception from a handler lands here, including the RuntimeExceptions for missing
      // files or folders; it is logged and swallowed, so requestService returns null instead of
      // propagating it.
      LogManager.error(e);
    }
    return result;
  }

  /**
   * Legge la lista dei thread della sessione corrente
   * @param aFunInput Input function
   * @return
   */
  private String readThreadList(UIFunInputStructure aFunInput) {
    return null;
  }

  /**
   * Legge, da un log di request, la lista degli utenti collegati
   * @param aFunInput Input function
   * @return
   */
  private String readUserList(UIFunInputStructure aFunInput) {
    return null;
  }

  /**
   * Servizio generalizzato di lettura di un file di log
   * @param aFunInput Input function
   * @return
   */
  private String readLog(UIFunInputStructure aFunInput) {
    String result = null;
    // FILE is required; a path that does not exist ends the request with a RuntimeException, which
    // requestService logs.
    File f = new File(aFunInput.getParamInputValue("FILE"));
    if (!f.exists()) {
      throw new RuntimeException("Errore non trovato il file da analizzare: " + aFunInput.getParamInputValue("FILE"));
    }

    // A non-empty QUERY is sent as given, and none of the filter parameters below are read in that
    // case.
    String query = aFunInput.getParamInputValue("QUERY");
    // se non è passata la query, la costruisco a partire dagli altri parametri
    if (StringUtility.isEmpty(query)) {
      // STARTROW becomes the OFFSET clause; a non-numeric value falls back to 0, which means no
      // OFFSET at all.
      int rowToStart = 0;
      if (aFunInput.getParamInputValue("STARTROW") != null) {
        try {
          rowToStart = Integer.parseInt(aFunInput.getParamInputValue("STARTROW"));
        } catch (Exception e) {
          LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: il parametro STARTROW, deve essere numerico", e);
          rowToStart = 0;
        }
      }
      // NUMROWS defaults to 10000 and becomes the LIMIT clause. A value below 0 or above 10000 is
      // only warned about and kept as given; any value of 0 or less leaves out both LIMIT and
      // OFFSET further down.
      int numRows = 10000;
      if (aFunInput.getParamValue("NUMROWS") != null) {
        try {
          numRows = Integer.parseInt(aFunInput.getParamInputValue("NUMROWS"));
        } catch (Exception e) {
          LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: il parametro NUMROWS, deve essere numerico", e);
          numRows = 10000;
        }
        if (numRows < 0 || numRows > 10000) {
          LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: il parametro NUMROWS, supera le 10.000 righe");
        }
      }
      // Each bound comes from getDate and is null when both its date and time parameters are
      // empty; a null bound adds no condition to the query.
      Date dataIniziale = getDate(aFunInput, "DATAIN", "ORAIN");
      Date dataFinale = getDate(aFunInput, "DATAFIN", "ORAFIN");
      String tipoMsg = aFunInput.getParamInputValue("TIPOMSG");
      String thread = aFunInput.getParamInputValue("THREAD");
      String tipoLog = aFunInput.getParamInputValue("TIPOLOG");
      String server = aFunInput.getParamInputValue("SERVER");
      String user = aFunInput.getParamInputValue("USER");
      String env = aFunInput.getParamInputValue("ENV");
      String sessionID = aFunInput.getParamInputValue("SESSID");
      String msg = aFunInput.getParamInputValue("MSG");

      // The table is the file name minus its extension, so ALL.log is queried as ALL. Every
      // condition appended after this ends in " and ", so the next one can be added directly and
      // only the last one needs trimming.
      query = "SELECT * FROM " + getTableName(f) + " WHERE (";
      if (dataIniziale != null) {
        // dataOra is compared with epoch milliseconds taken from the Date, not with formatted
        // text.
        query = query + " dataOra >= " + dataIniziale.getTime() + " and ";
      }
      if (dataFinale != null) {
        query = query + " dataOra <= " + dataFinale.getTime() + " and ";
      }
      query = query + getWhereColumnCondition("TipMsg", tipoMsg);
      query = query + getWhereColumnCondition("Thread", thread);
      query = query + getWhereColumnCondition("TipLog", tipoLog);
      query = query + getWhereColumnCondition("As400", server);
      query = query + getWhereColumnCondition("User", user);
      query = query + getWhereColumnCondition("Amb", env);
      query = query + getWhereColumnCondition("SesId", sessionID);
      query = query + getWhereColumnCondition("Msg", msg);

      // Strips the trailing " and " left by the last condition. If no condition was added the
      // query still ends in " WHERE (", which is removed, giving plain SELECT * FROM ALL;
      // otherwise the bracket is closed, so TIPMSG E and USER AB% give SELECT * FROM ALL WHERE (
      // TipMsg = 'E' and  User like 'AB%').
      if (query.endsWith(" and ")) {
        query = query.substring(0, query.length() - " and ".length());
      }
      if (query.endsWith(" WHERE (")) {
        query = query.substring(0, query.length() - " WHERE (".length());
      } else {
        query = query + ")";
      }
      // With the default NUMROWS and STARTROW 500 this appends LIMIT 10000 OFFSET 500; OFFSET is
      // only ever added after a LIMIT.
      if (numRows > 0) {
        query = query + " LIMIT " + numRows;
        if (rowToStart > 0) {
         query = query + " OFFSET " + rowToStart;
        }
      }
    }

    // costruisco la chiamata per lavorare con un file locale
    UIFunInputStructure fun = new UIFunInputStructure();
    // A new function structure is built to run the query against the same file: FILE is copied,
    // DBMHEAD is set to 1 and the query goes in DBMTABLE. The XML the provider returns is passed
    // straight back to the caller.
    fun.setCompServFunMetodo("EXB", "JA_00_19", "MAT.CSV");
    fun.setParamValue("FILE", aFunInput.getParamInputValue("FILE"));
    fun.setParamValue("DBMHEAD", "1");
    fun.setParamValue("DBMTABLE", query);
    // lancio la query
    return UIXmlProvider.readXml(fun);
  }

  /**
   * Retorna una condizione di where SQL, su una colonna CSV
   * @param columnName Colonna
   * @param columnValue Valore
   * @return
   */
  private String getWhereColumnCondition(String columnName, String columnValue) {
    // A null value adds no condition; an empty string still adds an equality test against ''.
    if (columnValue == null) {
      return "";
    } else {
      // verifico se è un test like o un test =
      if (columnValue.indexOf("%") >= 0) {
        // A value containing % becomes a LIKE pattern and any other value an equality test. Single
        // quotes are doubled in both cases, so it's is written as 'it''s' inside the literal.
        return " " + columnName + " like '" + columnValue.replace("'", "''") + "' and ";
      } else {
        return " " + columnName + " = '" + columnValue.replace("'", "''") + "' and ";
      }
    }
  }

  /**
   * Retorna il nome della tabella, che viene impostato come il nome del file
   * senza estensione
   * @param f File
   * @return Nome della tabella
   */
  private String getTableName(File f) {
    // lastIndexOf strips only the last extension, so a.b.log gives a.b; p > 0 keeps a name that
    // starts with its only dot, such as .log, whole.
    int p = f.getName().lastIndexOf('.');
    if (p > 0) {
      return f.getName().substring(0, p);
    } else {
      return f.getName();
    }
  }

  /**
   * Costruisce una data a partire da una stringa data ora:
   * - se non vengono passate né data né ora, ritorna null
   * - se non viene passata la data, usa la data di oggi
   * - se non viene passata l'ora, usa le 00:00:00
   * @param aFunInput Funzione di input
   * @param parNameData Nome del parametro
   * @param parNameOra Nome del parametro ora
   * @return
   */
  private Date getDate(UIFunInputStructure aFunInput, String parNameData, String parNameOra) {
    // Returns null only when both parameters are empty; otherwise a missing time defaults to
    // 000000 and a missing date to today's ISO date.
    if (StringUtility.isEmpty(aFunInput.getParamInputValue(parNameData)) && StringUtility.isEmpty(aFunInput.getParamInputValue(parNameOra))) {
      return null;
    }
    Date oraDate = TelbetixUtility.hourCodeToDate("I1", "2", aFunInput.getParamInputValue(parNameOra, "000000"));
    Date dataDate = null;
    if (StringUtility.isEmpty(aFunInput.getParamValue(parNameData))) {
      dataDate = TelbetixUtility.codeToDate("D8", "*YYMD", DateTimeUtility.getDataOdiernaISO());
    } else {
      dataDate = TelbetixUtility.codeToDate("D8", "*YYMD", aFunInput.getParamInputValue(parNameData));
    }
    // The time's millisecond value is added to the date's, so it acts as an offset from the date's
    // start: a time worth 3,600,000 ms moves the date one hour on. The Date returned by codeToDate
    // is changed in place and returned.
    dataDate.setTime(dataDate.getTime() + oraDate.getTime());
    return dataDate;
  }

  /**
   * Legge le informazioni di startup dal file di log
   * @param aFunInput Funzione
   * @return
   */
  private String readPerformanceStartup(UIFunInputStructure aFunInput) {
    // punto alla cartella degli startup
    String folder = aFunInput.getParamValue("FOLDER", LogUtility.getLogBasePath() + File.separator + "STARTUP");
    // FOLDER defaults to a STARTUP subfolder of the log base path. The path must exist and must
    // not be a plain file; otherwise only a warning is logged and the method returns null.
    File f = new File(folder);
    if (f != null && f.exists() && !f.isFile() &&  f.listFiles() != null) {
      // The column layout comes from UIFileServicesManager's startup-log definition; the cells
      // built below must line up with it, with the file name first.
      UIGridColumn[] cols = UIFileServicesManager.getLogFileGridCol(UIFileServicesManager.STARTUP_LOG);
      LinkedList<UIGridRow> gridRows = new LinkedList<UIGridRow>();
      // leggo le righe di tutti i file presenti nella cartella
      File logFiles[] = f.listFiles();
      // Files are read in the order listFiles returns them, which the platform does not specify,
      // so rows are not sorted by file.
      for (int i = 0; i < logFiles.length; i++) {
        try {
          String rows[] = FileUtility.readFileRows(logFiles[i], -1);
          for (int j = 0; j < rows.length; j++) {
            StringBuilder row = new StringBuilder(logFiles[i].getName()).append("|").append(rows[j]);
            // One grid row per line: the file name followed by the line's pipe-separated fields,
            // so a line a|b in run1.txt gives cells run1.txt, a, b. split drops trailing empty
            // fields. A file that throws IOException is skipped after its stack trace is printed.
            gridRows.add(new UIGridRow("", "", "", row.toString().split("[|]")));
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // costruisco la griglia
      UIGridRow[] rowArray = gridRows.toArray(new UIGridRow[] {});
      UIGridXmlObject grid = new UIGridXmlObject(cols, rowArray);
      return grid.getXml("", aFunInput.toString(), "", "");
    } else {
      LogManager.warn(LogManager.LOGGER.ALL, "la cartella "+folder+ " non esiste o è vuota.");
    }
    return null;
  }


  /**
   * Normalizza il contenuto di una cartella
   * @param aFunInput Funzione di input
   * @return
   */
  private String normalizeDir(UIFunInputStructure aFunInput) {
    // The response document collects one PATHFILE object for each file whose normalization returns
    // a path.
    Document docResult = UIXmlUtilities.buildLoocupDocument(aFunInput);
    File dir = new File(aFunInput.getParamValue("DIR"));
    // A directory that does not exist throws a RuntimeException, which requestService logs.
    if (dir != null && dir.exists()) {
      // Only names such as ALLtcp.log are picked here; numbered siblings such as ALLtcp.log.1 are
      // left out, but normalize merges them in through getSortedLogFileList.
      FilenameFilter fileNameFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
          // accetto i file che iniziano con ALL e terminano con .log
          return name.startsWith("ALL") && name.endsWith(".log");
        }
      };
      File logFiles[] = dir.listFiles(fileNameFilter);
      for (int i = 0; i < logFiles.length; i++) {
        // normalizzo ciascun file contenuto nella cartella
        UIFunctionDecoder funDec = new UIFunctionDecoder("F(TRE;JA_00_44;"+FUNMET.NRM_GLO.name()+") P(FILE(" + logFiles[i].getAbsolutePath() + ") FILEOUT(" + getFileOutName(logFiles[i]) + "))");
        try {
          // A non-null result becomes a PATHFILE object; an exception for one file is logged and
          // the loop goes on with the next file.
          String result = normalize(funDec.getFunInput(), true);
          if (result != null) {
            UIXmlUtilities.addOggetto(docResult.getRootElement(), "J1", "PATHFILE", result, "");
          }
        } catch (Exception e) {
          LogManager.error(e);
        }
      }
      try {
        return UIXmlUtilities.writeToStringFromDocument(docResult);
      } catch (IOException e) {
        LogManager.error(e);
        return null;
      }
    } else {
      throw new RuntimeException("Errore: cartella non definita");
    }
  }

  /**
   * Restituisce il file temp di output, con path completo, in base al nome del file
   * @param file File da normalizzare
   * @return Nome completo del file in out
   */
  private String getFileOutName(File file) {
    // The output goes in the session's temporary area under LOG, named after the input plus .csv,
    // so ALLtcp.log is written as ALLtcp.log.csv.
    File out = FileUtility.getLoocupTempFile(MainGuiFrame.getServerSessionID(), "LOG", file.getName() + ".csv");
    return out.getAbsolutePath();
  }

  /**
   * Normalizza un file di log
   * @param aFunInput Funzione in input
   * @return
   */
  private String normalize(UIFunInputStructure aFunInput, boolean aReturnFileOutputName) {
    // FILE names the current log. Its numbered siblings are merged in before the rewrite, and the
    // output path is derived from the original name, not from the merged temporary file.
    File f = new File(aFunInput.getParamValue("FILE"));
    if (f != null && f.exists()) {
      File fo = new File(getFileOutName(f));
      BufferedReader in = null;
      BufferedWriter wr = null;
      // apro il file in lettura
      String encoding = FileUtility.getEncoding(f.getAbsolutePath());
      // Matches a timestamp field made of a two-digit day, a month name in lowercase letters and a
      // four-digit year, then HH:mm:ss,SSS. Group 1 is the date part and group 2 the time part.
      Pattern patternDataOra = Pattern.compile("([0-9]{2} [a-z]+ [0-9]{4}) ([0-9]{2}:[0-9]{2}:[0-9]{2},[0-9]{3})");
      try {
        File[] sortedFileList = getSortedLogFileList(f);
        // controllo lo spazio che mi serve
        long freeSpace = f.getFreeSpace();
        long totalRequiredSpace = 0L;
        for (int i = 0; i < sortedFileList.length; i++) {
          totalRequiredSpace = totalRequiredSpace + sortedFileList[i].length();
        }
        if (totalRequiredSpace > freeSpace) {
          LogManager.warn(LogManager.LOGGER.ALL, "Spazio disco insufficiente! Impossibile normalizzare il file di log");
          Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
          UIXmlUtilities.addMessage(d, LangManager.getMsgDef("MSG.1093", "Spazio disco insufficiente! Impossibile normalizzare il file di log"), "", 90, UIMessageObject.TYPE.INFORMATION);
          return UIXmlUtilities.writeToStringFromDocument(d);
        }

        // The pieces are appended in sorted order into a fresh temporary file whose name includes
        // the current milliseconds. The third argument is false only for the first piece, so the
        // merge starts a new file rather than adding to an old one.
        if (sortedFileList.length > 0) {
          // unisco i file ordinati in un unico file temporaneo
          File destFile = FileUtility.getLoocupTempFile(MainGuiFrame.getServerSessionID(), "LOG", "TMP_" + System.currentTimeMillis() + "_" + f.getName());
          if (destFile.exists()) {
            destFile.delete();
          }
          for (int j = 0; j < sortedFileList.length; j++) {
            long size = FileUtility.copy_appendNIO(sortedFileList[j], destFile, j != 0);
            System.out.println("size="+size);
          }
          // cambio il file da aprire in lettura
          f = destFile;
        }
        in = new BufferedReader(new InputStreamReader(new FileInputStream(f), encoding));
        wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fo), encoding));
        String sep = "\t";
        // The header names 16 columns. DataOra, Data and Ora all come from field 1 of a record,
        // and fields 2 to 14 fill the other 13 columns, ending with Msg.
        wr.write("DataOra" + sep + "Data" + sep + "Ora" + sep + "TipMsg" + sep + "Thread" + sep + "TipLog" + sep + "User" + sep + "As400" + sep +
                  "SesId" + sep + "Liv" + sep + "Amb" + sep + "n" + sep + "Rich" + sep + "TipRich" + sep + "Var" + sep + "Msg");
        wr.write("\r\n");
        String line = null;
        String nRich = null;
        int count = 0;
        StringBuilder buffer = new StringBuilder();
        // A record starts at a line beginning with RGCMN. The lines that follow are appended to it
        // with no separator until the next RGCMN line flushes it. The loop keeps running after end
        // of file while the buffer holds text, so the last record is also written.
        while ((line = in.readLine()) != null || buffer.length() > 0) {
          // Lines read before the first RGCMN line collect in the buffer and are written as one
          // record when the first RGCMN line arrives.
          if (buffer.length() > 0 && (line == null || line.startsWith("RGCMN"))) {
            // stampo il buffer, lo riazzero e incremento il contatore
            String rowText = buffer.toString();
            // Field 0, the part before the first tab, is never written; i runs over fields 1 to
            // 14.
            String[] tok = rowText.split("[" + '\t' + "]");
            for (int i = 1; i < 15; i++) {
              // A record with fewer than 15 fields copies fields 1 to length-2, leaves the missing
              // middle columns empty and always puts its last field in Msg. For 10 fields:
              // tok[1..8] fill ten cells, i 9 to 13 write five empty cells, and at i 14 tok[9]
              // becomes Msg, giving 16 cells.
              if (tok.length < 15) {
                if (i <= tok.length - 2) {
                  if (i == 1) {
                    // When the timestamp matches, the raw text is kept as DataOra, with yyyyMMdd
                    // in Data and the convertiOra value in Ora; otherwise Data and Ora are written
                    // empty.
                    Matcher m = patternDataOra.matcher(tok[i]);
                    if (m.matches()) {
                      wr.write(tok[i]);
                      wr.write("\t");
                      wr.write(convertiData(m.group(1)));
                      wr.write("\t");
                      wr.write(convertiOra(m.group(2)));
                    } else {
                      wr.write(tok[i]);
                      wr.write("\t");
                      wr.write("\t");
                    }
                  } else {
                    wr.write(tok[i]);
                  }
                  wr.write("\t");
                } else if (i < 14) {
                  wr.write("\t");
                } else {
                  // Stampo fino alla fine al Msg
                  wr.write(tok[tok.length - 1]);
                }
              } else {
                // A record with 15 or more fields writes fields 1 to 14, one per column, with no
                // tab after the 14th; fields from index 15 on are not written.
                if (i == 1) {
                  Matcher m = patternDataOra.matcher(tok[i]);
                  if (m.matches()) {
                    wr.write(tok[i]);
                    wr.write("\t");
                    wr.write(convertiData(m.group(1)));
                    wr.write("\t");
                    wr.write(convertiOra(m.group(2)));
                  } else {
                    wr.write(tok[i]);
                    wr.write("\t");
                    wr.write("\t");
                  }
                } else {
                  wr.write(tok[i]);
                }
                if (i < 14) {
                  wr.write("\t");
                }
                // stampo la virgola
                if (i > 15) {
                  wr.write(", ");
                }
              }
            }
            // A fresh buffer starts the next record; the RGCMN line that triggered this flush is
            // appended to it just below.
            buffer = new StringBuilder();
            wr.write("\r\n");
            count++;
          }
          // Reached with null only after the final record has been flushed, since the loop
          // condition already stops when the buffer is empty.
          if (line == null) {
            break;
          }
          buffer.append(line);

        }
      } catch (Exception e) {
        // The exception is logged and the finally block closes both streams; the method then goes
        // on to report the output location as usual.
        LogManager.error(e);
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        // Flushing and closing the writer pushes the buffered rows to disk before the output path
        // is reported.
        if (wr != null) {
          try {
            wr.flush();
            wr.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }

      // true (the normalizeDir route) returns the bare output path; false wraps it in a response
      // document as a CSV object.
      if (aReturnFileOutputName) {
        return fo.getAbsolutePath();
      } else {
        Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
        UIXmlUtilities.addOggetto(d.getRootElement(), "J7", "CSV", fo.getAbsolutePath(), "");
        try {
          return UIXmlUtilities.writeToStringFromDocument(d);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    } else {
      throw new RuntimeException("Errore: il file non è definito");
    }
    return null;
  }

  /**
   * Normalizza un file di log
   * @param aFunInput Funzione in input
   * @return
   */
  private String normalize_test(UIFunInputStructure aFunInput, boolean aReturnFileOutputName) {
    // Uses the same merge and encoding steps as normalize, but writes a 12-column header and
    // records, per RGCMN record, the smallest and largest field counts seen.
    File f = new File(aFunInput.getParamValue("FILE"));
    if (f != null && f.exists()) {
      File fo = new File(getFileOutName(f));
      BufferedReader in = null;
      BufferedWriter wr = null;
      // apro il file in lettura
      String encoding = FileUtility.getEncoding(f.getAbsolutePath());
      Pattern patternDataOra = Pattern.compile("([0-9]{2} [a-z]+ [0-9]{4}) ([0-9]{2}:[0-9]{2}:[0-9]{2},[0-9]{3})");
      try {
        File[] sortedFileList = getSortedLogFileList(f);
        // controllo lo spazio che mi serve
        long freeSpace = f.getFreeSpace();
        long totalRequiredSpace = 0L;
        for (int i = 0; i < sortedFileList.length; i++) {
         totalRequiredSpace = totalRequiredSpace + sortedFileList[i].length();
        }
        if (totalRequiredSpace > freeSpace) {
         LogManager.warn(LogManager.LOGGER.ALL, "Spazio disco insufficiente! Impossibile normalizzare il file di log");
         Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
         UIXmlUtilities.addMessage(d, LangManager.getMsgDef("MSG.1093", "Spazio disco insufficiente! Impossibile normalizzare il file di log"), "", 90, UIMessageObject.TYPE.INFORMATION);
         return UIXmlUtilities.writeToStringFromDocument(d);
        }

        if (sortedFileList.length > 0) {
          // unisco i file ordinati in un unico file temporaneo
          File mergedSourceFile = FileUtility.getLoocupTempFile(MainGuiFrame.getServerSessionID(), "LOG", "TMP_" + System.currentTimeMillis() + "_" + f.getName());
          if (mergedSourceFile.exists()) {
            mergedSourceFile.delete();
          }
          for (int j = 0; j < sortedFileList.length; j++) {
            long size = FileUtility.copy_appendNIO(sortedFileList[j], mergedSourceFile, j != 0);
            System.out.println("size="+size);
          }
          // cambio il file da aprire in lettura
          f = mergedSourceFile;
        }
        in = new BufferedReader(new InputStreamReader(new FileInputStream(f), encoding));
        wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fo), encoding));
        String sep = "\t";
        // This header has 12 names, Progr and Env among them, against the 16 written by normalize.
        wr.write("DataOra" + sep + "Data" + sep + "Ora" + sep + "TipMsg" + sep + "Thread" + sep + "TipLog" + sep + "User" + sep + "As400" + sep +
                 "SesId" + sep + "Progr" + sep + "Env" + sep + "Msg");
        wr.write("\r\n");
        String line = null;
        String nRich = null;
        int count = 0;
        StringBuilder buffer = new StringBuilder();
        // min starts at 100 and max at 0, so the first record sets both; any record with more
        // fields than every earlier one is logged with its text.
        int min = 100;
        int max = 0;
        // Here a record is flushed only when a new RGCMN line is read.
        while ((line = in.readLine()) != null) {
         if (buffer.length() > 0 && line.startsWith("RGCMN")) {
           // stampo il buffer, lo riazzero e incremento il contatore
           String rowText = buffer.toString();
           String[] tok = rowText.split("[" + '\t' + "]");
           min = Math.min(min, tok.length);
           if (tok.length>max) {
             LogManager.info("NRM", "TOK="+tok.length+" "+rowText);
           }
           max = Math.max(max, tok.length);
           for (int i = 14444; i < 12; i++) {
             if (i==1) {
               Matcher m = patternDataOra.matcher(tok[i]);
               if (m.matches()) {
                 wr.write(tok[i]);
                 wr.write("\t");
                 wr.write(convertiData(m.group(1)));
                 wr.write("\t");
                 wr.write(convertiOra(m.group(2)));
               } else {
                 wr.write(tok[i]);
                 wr.write("\t");
                 wr.write("\t");
               }
              }
              if (i < 11 && tok.length+1 <= i) {
                wr.write("\t");
              } else if (i == 11 && tok.length+1 <= i) {
                // Stampo fino alla fine al Msg
                wr.write(tok[tok.length - 1]);
              } else {
                wr.write(tok[i]);
              }
            }

           buffer = new StringBuilder();
           wr.write("\r\n");
          count++;
         }
         buffer.append(line);
        }
        // Prints the smallest and largest field counts seen across the records.
        System.out.println("min="+min + " max ="+max);
      } catch (Exception e) {
       LogManager.error(e);
      } finally {
       if (in != null) {
         try {
           in.close();
         } catch (IOException e) {
           e.printStackTrace();
         }
       }
       if (wr != null) {
         try {
           wr.flush();
           wr.close();
         } catch (IOException e) {
           e.printStackTrace();
         }
       }
      }

      if (aReturnFileOutputName) {
        return fo.getAbsolutePath();
      } else {
        Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
        UIXmlUtilities.addOggetto(d.getRootElement(), "J7", "CSV", fo.getAbsolutePath(), "");
        try {
          return UIXmlUtilities.writeToStringFromDocument(d);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    } else {
      throw new RuntimeException("Errore: il file non è definito");
    }
    return null;
  }


  /**
   * Finds the input file and its numbered siblings in the same folder and orders them for merging,
   * with numbered files by descending suffix and the file ending in .log last.
   */
  private File[] getSortedLogFileList(File f) {
    // prendo il nome e punto ad eventuale lista
    File folder = f.getParentFile();
    // A sibling is any file in the same folder whose name begins with this name, so for ALLtcp.log
    // the files ALLtcp.log, ALLtcp.log.1 and ALLtcp.log.2 all match.
    final String logFileName = f.getName(); // XXtcp.log
    File[] logFileList = folder.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        if (name.startsWith(logFileName)) {
          return true;
        }
        return false;
      }
    });
    // An existing input matches itself, so a single entry means there are no siblings and no
    // sorting is needed.
    if (logFileList.length == 1) {
      return logFileList;
    }
    // ordinamento dei file
    for (int i = 0; i < logFileList.length - 1; i++) {
      // For each position i, entry i is swapped with any later entry whenever isAfter says entry i
      // comes after it. So [x.log, x.log.1, x.log.2] becomes [x.log.2, x.log.1, x.log], and the
      // merge runs from the highest suffix down to the .log file.
      for (int j = i; j < logFileList.length; j++) {
        if (isAfter(logFileList[i].getName(), logFileList[j].getName())) {
          File x = logFileList[i];
          logFileList[i] = logFileList[j];
          logFileList[j] = x;
        }
      }
    }
    return logFileList;
  }

  /**
   *
   * @param name1
   * @param name2
   * @return true se name1 è "dopo" name2
   *
   * se name1 termina con .log è dopo name2
   * altrimenti, tra due file numerati, quello con il numero minore è il dopo
   *
   */
  private boolean isAfter(String name1, String name2) {
    // A name ending in .log counts as after anything, itself included, and equal suffix numbers
    // also return true; in the sort this only swaps an entry with itself or with an equal-numbered
    // one. A suffix after the last dot that is not an integer makes parseInt throw, and
    // normalize's catch logs it.
    if (name1.endsWith(".log")) {
      return true;
    } else if (name2.endsWith(".log")) {
      return false;
    } else {
      // comparazione di due numeri
      int id1 = Integer.parseInt(name1.substring(name1.lastIndexOf('.')+1));
      int id2 = Integer.parseInt(name2.substring(name2.lastIndexOf('.')+1));
      if (id1 > id2) {
        return false;
      }
    }
    return true;
  }

  // espressioni regolari per estrarre le informazioni di richiesta e risposta dal file di log
  String request = "RGCMN	([0-9]{2} [a-z]+ [0-9]{4}) ([0-9]{2}:[0-9]{2}:[0-9]{2},[0-9]{3}).*?requestXML.*?([0-9]{10}).*?FUN=(.*)";
  /**
   * Groups: 1 date, 2 time, 3 the first ten-digit number after AS400 XML_RES, 4 the TIME value, 5
   * the RESP_SIZE value, 6 the rest of the line after RESP_SIZE.
   */
  String response = "RGCMN	([0-9]{2} [a-z]+ [0-9]{4}) ([0-9]{2}:[0-9]{2}:[0-9]{2},[0-9]{3}).*?AS400 XML_RES.*?([0-9]{10}).*?TIME=\"([0-9]*)\" RESP_SIZE=\"([0-9]*)\"(.*)";
  String time = null;
  String lungRis = null;

  // Read log file
  private String extractTime(UIFunInputStructure aFunInput) {
    // carico il file delle request
    File f = new File(aFunInput.getParamValue("FILE"));
    // Only response lines are used; each one that matches becomes one grid row, numbered from 0 in
    // file order.
    if (f != null && f.exists()) {
      // costruisco la lista dei campi di ritorno
      UIGridColumn cl[] = {new UIGridColumn("C001", "N.Rich.", "", "10", "", "", "", ""),
                           new UIGridColumn("C002", "Data-Ora", "", "30", "H", "", "", ""),
                           new UIGridColumn("C003", "Data", "", "8", "", "", "", ""),
                           new UIGridColumn("C004", "Ora", "", "6", "", "", "", ""),
                           new UIGridColumn("C005", "Time", "", "10", "", "NR", "", ""),
                           new UIGridColumn("C006", "lungh. Risp", "", "10", "", "", "", ""),
                           new UIGridColumn("C007", "Fun", "", "256", "", "", "", "")
                          };

        BufferedReader in = null;
        // FileReader decodes with the platform default charset, whereas normalize uses the
        // encoding detected for the file.
        Pattern patternResponse = Pattern.compile(response);
        Vector<UIGridRow> rows = new Vector<UIGridRow>();
        try {
          in = new BufferedReader(new FileReader(f));
          String line = null;
          String nRich = null;
          int count = 0;
          while ((line = in.readLine()) != null) {
            if (!line.startsWith("RGCMN")) {
              continue;
            }
              Matcher matcherResponse = patternResponse.matcher(line);
              // matches needs the whole line to fit the pattern, so group 6 runs to the end of the
              // line.
              if (matcherResponse.matches()) {
                String data = matcherResponse.group(1);
                String ora = matcherResponse.group(2);
                String time = matcherResponse.group(4);
                String size = matcherResponse.group(5);
                String resp = matcherResponse.group(6);
                String fun = null;
                try {
                  // The text after RESP_SIZE is parsed as XML, and the Funzione attribute of its
                  // Service element fills the Fun cell. If parsing or the lookup fails, the cell
                  // stays null and the text is printed to standard error.
                  Document doc = UIXmlUtilities.buildDocumentFromXmlString(resp.trim());
                  fun = doc.getRootElement().element("Service").attributeValue("Funzione");
                } catch (Exception e) {
                  e.printStackTrace();
                  System.err.println("resp="+resp);
                }
                // Cells follow the column order above; count++ numbers rows from 0, and Ora holds
                // the convertiOra value.
                UIGridRow row = new UIGridRow("", "", "", new String[] {""+(count++), data + " " + ora, convertiData(data), convertiOra(ora), time, size, fun});
                rows.add(row);
              }
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (in != null) {
            try {
              in.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
        UIGridXmlObject grid = new UIGridXmlObject(cl, rows.toArray(new UIGridRow[rows.size()]));
        return grid.getXml("", aFunInput.toString(), "", "");
    } else {
      // A FILE path that does not exist throws, and requestService logs it.
      throw new RuntimeException("Errore: il file non è definito");
    }
  }

  // Read log file
  private String extractPerformanceFromQueueFile(UIFunInputStructure aFunInput) {
    // carico il file delle request
    File f = new File(aFunInput.getParamValue("FILE"));
    // Pairs request and response lines by their ten-digit number and prints one summary line per
    // pair to standard output; the method returns null.
    if (f != null && f.exists()) {
      // costruisco la lista dei campi di ritorno
      UIGridColumn cl[] = {new UIGridColumn("C001", "N.Rich.", "", "10", "", "", "", ""),
                           new UIGridColumn("C002", "Data-Ora", "", "30", "H", "", "", ""),
                           new UIGridColumn("C003", "Data", "", "8", "", "", "", ""),
                           new UIGridColumn("C004", "Ora", "", "6", "", "", "", ""),
                           new UIGridColumn("C005", "Fun", "", "256", "", "", "", ""),
                           new UIGridColumn("C006", "Time", "", "10", "", "NR", "", ""),
                           new UIGridColumn("C007", "lungh. Risp", "", "10", "", "", "", "")
                          };

      StringBuffer result = new StringBuffer();
      BufferedReader in = null;
      // Both tables are keyed by the ten-digit number, so a number that repeats keeps only the
      // last line seen for it.
      Hashtable<String, String> requestToAnalize = new Hashtable<String, String>();
      Hashtable<String, String> responseToAnalize = new Hashtable<String, String>();
      Pattern patternRequest = Pattern.compile(request);
      Pattern patternResponse = Pattern.compile(response);
      try {
        in = new BufferedReader(new FileReader(f));
        String line = null;
        String nRich = null;
        while ((line = in.readLine()) != null) {
          if (!line.startsWith("RGCMN")) {
            continue;
          }
          // Each RGCMN line is tried as a request first and as a response only when it is not a
          // request.
          Matcher requestMatcher = patternRequest.matcher(line);
          if (requestMatcher.matches()) {
            nRich = requestMatcher.group(3);
            requestToAnalize.put(nRich, line);
          } else {
            Matcher responseMatcher = patternResponse.matcher(line);
            if (responseMatcher.matches()) {
              nRich = responseMatcher.group(3);
              responseToAnalize.put(nRich, line);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      // Iteration follows request keys in Hashtable order, which is not the file order. A request
      // without a response is printed to standard error and skipped, and responses without a
      // request are never visited.
      Enumeration<String> keys = requestToAnalize.keys();
      while (keys.hasMoreElements()) {
        String key = keys.nextElement();
        String req = requestToAnalize.get(key);
        String res = responseToAnalize.get(key);
        if (res == null) {
          System.err.println("Errore manca risposta a richiesta "+req);
          // manca la riga di risposta
          continue;
        }
        Matcher requestMatcher = patternRequest.matcher(req);
        if (requestMatcher.matches()) {
          String fun = requestMatcher.group(4);
          String data = requestMatcher.group(1);
          String ora = requestMatcher.group(2);
          String nRich = requestMatcher.group(3);
          String dataOra = data + " "+ora;
          Matcher responseMatcher = patternResponse.matcher(res);
          if (responseMatcher.matches()) {
            String time = responseMatcher.group(4);
            String lungRis = responseMatcher.group(5);
            System.out.println("nRich=" + nRich + " data=" + data + " ora=" + ora + " time=" + time + " lungRis=" + lungRis + " fun=" + fun);
          } else {
            System.out.println("NO match resp!");
          }
        } else {
          System.out.println("NO match req!");
        }
      }
    } else {
      throw new RuntimeException("Errore: il file non è definito");
    }
    return null;
  }


  /**
   * Parses day, month name and year using the JVM's default locale and reformats them as eight
   * digits yyyyMMdd; text that will not parse gives 00000000.
   */
  private String convertiData(String data) {
    SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
    try {
      Date d = format.parse(data);
      SimpleDateFormat outFmt = new SimpleDateFormat("yyyyMMdd");
      return outFmt.format(d);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return "00000000";
  }

  /**
   * Only time fields are parsed, so the Date falls on the epoch day and getTime counts
   * milliseconds from the epoch in the default time zone. In a zero-offset zone 00:00:01,500 gives
   * 1500, while in a zone one hour ahead it gives 1500 - 3,600,000 = -3598500. Text that will not
   * parse gives 000000.
   */
  private String convertiOra(String ora) {
    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss,SSS");
    try {
      Date d = format.parse(ora);
      return ""+d.getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return "000000";
  }

  /**
   * Previous time in milliseconds kept by convertiOra_test, so the instance's calls must come in
   * record order. Inputs worth 1500 then 2750 return "1500\t0" then "2750\t1250"; the gap is 0
   * whenever lastTime is not positive.
   */
  long lastTime = 0;
  private String convertiOra_test(String ora) {
    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss,SSS");
    try {
      Date d = format.parse(ora);
      String s = ""+d.getTime() + "\t"+ ((lastTime >0)?d.getTime()-lastTime:0);
      lastTime = d.getTime();
      return s;
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return "000000";
  }

  /**
   * Runs the NRM.GLD folder normalization through requestService with a null main frame and a
   * fixed local folder, so the result is only logged and never shown.
   */
  public static void main(String[] args) {
    LogFileAnalizer lfa = new LogFileAnalizer(null);
    UIFunctionDecoder funDec = new UIFunctionDecoder("F(EXB;JA_00_44;NRM.GLD) P(DIR(C:\\Users\\utente.esempio\\Desktop\\Log\\cliente\\log_20150525\\GLOBAL\\))");
    lfa.requestService(funDec.getFunInput());
  }

}
