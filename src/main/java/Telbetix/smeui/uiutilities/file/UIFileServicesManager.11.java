package Telbetix.smeui.uiutilities.file;

import Telbetix.smec_s.utility.Chronograph;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.PatternFilenameFilter;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.io.File;

public class UIFileServicesManager
{
  public enum STATE { ERROR, OK }

  /** Formato leggibile dal browser modo formattato wrap HTML - per look up LOG */
  protected static final Object XMLFORMAT_HTM_LOOCUPLOG="HTM_LOGVIEW";
  /** Formato leggibile dal browser modo formattato wrap TXT - per look up LOG */
  protected static final Object XMLFORMAT_TXT_LOOCUPLOG="TXT_LOGVIEW";
  
  /**
   * Legge il contenuto del file in formato XML al formato indicato.
   * Se e' attivo il recuso scandisce tutte le directory sottostanti.
   * 
   * @param aCurrFile             File da processare.
   * @param aRecursive            Attivazione del recupero ricorsivo delle dir.
   * @param aFExtFilter           Filtro sulle estensioni file da considerare.
   * @param aTipoFile             Tipo di file: <code>TEXT</code> oppure
   *                              <code>BINARY</code>.
   * @param aEncoding             Codifica dei caratteri del file da estrarre.
   * @param aFormatoOutput        Formato del contenuto da passare.
   * @return                      Stringa XML con contenuto.
   */ 
  protected String readFileContent_OLD(File aCurrFile, 
                                   UIFunInputStructure aFunInput, 
                                   boolean aRecursive, 
                                   PatternFilenameFilter aFExtFilter, 
                                   String aTipoFile, 
                                   String aEncoding,
                                   String aFormatoOutput) throws Exception
  {
    StringBuffer vFileContent = new StringBuffer();


    // Directory -> elaborazione + ricorsione dei files (ATTIVA)
    if ((aRecursive) && (aCurrFile.isDirectory()))
    {
      File[] vSelFiles = aCurrFile.listFiles(aFExtFilter);
      // listFiles returns null when the directory cannot be read, which is treated as an empty
      // directory and yields no content.
      if (vSelFiles == null) vSelFiles = new File[0];
      for(int i = 0; i < vSelFiles.length; i++)
      {
        // append ricorsivo su elementi sottostanti
        vFileContent.append(readFileContent_OLD(vSelFiles[i], aFunInput, aRecursive,
            aFExtFilter, aTipoFile, aEncoding, aFormatoOutput));
      }
    }

    // File singolo -> elaborazione per tipo di file
    else if ("TEXT".equals(aTipoFile))
    {
      if ("ROWS".equals(aFormatoOutput))
      {
        vFileContent.append("<File Path='").append(UIXmlUtilities.encodeString(getCanonicalPath(aCurrFile)))
                    .append("' Type='").append(aTipoFile).append("'");
        String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        if (StringUtility.isNotEmpty(vFileStr))
        {
          // Lines are split on "\n" alone, so a "\r" from CRLF files stays at the end of each row;
          // trailing empty lines are dropped by split.
          String[] vRows = vFileStr.split("[\n]");
          // The attribute is written only when there is at least one row; a non-empty string
          // always gives at least one element.
          if (vRows.length > 0)
          {
            vFileContent.append(" RowCount='").append(vRows.length).append("'");
          }
          // When the file is empty the tag is never closed with ">" before "</File>", so the
          // element is written as "<File Path='...' Type='TEXT'</File>".
          vFileContent.append(">");
          for (int j = 0; j < vRows.length; j++)
          {
            vFileContent.append("<Row Num='")
                        .append(j+1)
                        .append("'>")
                        .append("<![CDATA[")
                        .append(escapeCData(vRows[j]))
                        .append("]]>")
                        .append("</Row>");
          }
        }
        vFileContent.append("</File>");
      }
      /* Modalita' di trasmissione dei dati per la lettura delle linee in
       * formato associativo
       */
      else if ("ROWS.VARVALUE".equals(aFormatoOutput))
      {
        // Each single-file format starts a new buffer, discarding anything appended before; only
        // the ROWS format appends to the existing one.
        vFileContent = new StringBuffer("<File Path='");
        vFileContent.append(UIXmlUtilities.encodeString(getCanonicalPath(aCurrFile)))
                    .append("' Type='").append(aTipoFile).append("'");
        // Recupera tutte le linee del file
        String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        if (StringUtility.isNotEmpty(vFileStr))
        {
          String[] vRows = vFileStr.split("[\n]");
          if (vRows.length > 0)
          {
            vFileContent.append(" RowCount='").append(vRows.length).append("'");
          }
          vFileContent.append(">");
          for (int j = 0; j < vRows.length; j++)
          {
            String vNewRow = "<Row Num='"+(j+1)+"'>"+splitRowVarValue(vRows[j],",")+"</Row>";
            vFileContent.append(vNewRow);
          }
        }
        // Chiusura tag di File
        vFileContent.append("</File>");
      }
      else if ("EDITOR_LIKE".equals(aFormatoOutput))
      {
        vFileContent = new StringBuffer("<File Path='");
        vFileContent.append(UIXmlUtilities.encodeString(getCanonicalPath(aCurrFile)))
                    .append("' Type='").append(aTipoFile).append("'><![CDATA[");
        // Recupera tutte le linee del file
        String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        if (StringUtility.isNotEmpty(vFileStr))
        {
          // CDATA closers are split before newlines become "<br>", so the inserted tags are never
          // touched by the escape.
          vFileContent.append(StringUtility.replace(escapeCData(vFileStr), "\n", "<br>"));
        }
        vFileContent.append("]]></File>");
      }
      else if ("TEXT".equals(aFormatoOutput))
      {
        vFileContent = new StringBuffer("<Contenuto><![CDATA[");
        // Recupera tutte le linee del file
        String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        if (StringUtility.isNotEmpty(vFileStr))
        {
            // In the TEXT output, angle brackets are turned into entities even inside CDATA, so
            // the receiver sees "&lt;" and "&gt;" literally unless it decodes them.
            vFileStr = StringUtility.replace(vFileStr, "<", "&lt;");
            vFileStr = StringUtility.replace(vFileStr, ">", "&gt;");
            vFileContent.append(escapeCData(vFileStr));
        }
        vFileContent.append("]]></Contenuto>");
      }
      else if ("HTM".equals(aFormatoOutput))
      {
        vFileContent = new StringBuffer("<Contenuto><![CDATA[");
        // Recupera tutte le linee del file
        String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        if (StringUtility.isNotEmpty(vFileStr))
        {
            vFileContent.append(StringUtility.replace(escapeCData(vFileStr), "\n", "<br>"));
        }
        vFileContent.append("]]></Contenuto>");
      }
      else if (XMLFORMAT_HTM_LOOCUPLOG.equals(aFormatoOutput))
      {
        // This test repeats the one on the enclosing branch and is always true here, so only the
        // HTML wrapper is built.
        if (XMLFORMAT_HTM_LOOCUPLOG.equals(aFormatoOutput))
        {
          vFileContent = new StringBuffer("<Contenuto><![CDATA[ <html>");
          vFileContent.append("<head>");
          vFileContent.append("<Title>").append("File:").append(escapeCData(aCurrFile.getAbsolutePath())).append("</Title>");
          vFileContent.append("</head>");
          vFileContent.append("<style type=\"text/css\">")
                      .append("<!--")
                      .append("body,td,th {")
                      .append(" font-family: Courier, New;")
                      .append("}")
                      .append("-->")
                      .append("</style>");
          vFileContent.append("<body>");
        }
        else
          vFileContent = new StringBuffer("<COntenuto><![CDATA[ ");
        // Recupera tutte le linee del file
        String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        // Virtualizza l'html
        if (StringUtility.isNotEmpty(vFileStr))
        {
          // The timer is reset just before the replacements so that the partial time printed
          // afterwards measures only them.
          Chronograph.reset();
          // Tabs become eight non-breaking spaces before "<" and ">" are escaped; the order does
          // not matter for tabs, but "\n" must become "<br>" only after escaping, or the tag
          // itself would be turned into "&lt;br&gt;".
          if (XMLFORMAT_HTM_LOOCUPLOG.equals(aFormatoOutput))
            vFileStr = StringUtility.replace(vFileStr, "\t", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
          vFileStr = StringUtility.replace(vFileStr, "<", "&lt;");
          vFileStr = StringUtility.replace(vFileStr, ">", "&gt;");
          if (XMLFORMAT_HTM_LOOCUPLOG.equals(aFormatoOutput))
            vFileStr = StringUtility.replace(vFileStr, "\n", "<br>");
          Chronograph.printPartialTime("sostituzione con StringUtility.replace");
          vFileContent.append(vFileStr);
        }
        if (XMLFORMAT_HTM_LOOCUPLOG.equals(aFormatoOutput))
        {
          vFileContent.append("</body>");
          vFileContent.append("</html>]]></Contenuto>");
        }
        else
          vFileContent.append(" ]]></Text></Dati>");
      }
      else if (XMLFORMAT_TXT_LOOCUPLOG.equals(aFormatoOutput))
      {
        vFileContent = new StringBuffer("<Contenuto><![CDATA[");
        String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        if (StringUtility.isNotEmpty(vFileStr))
        {
          // Here the CDATA delimiters are defused by inserting underscores rather than by
          // splitting, so the content sent differs from the file wherever these sequences occur.
          vFileStr = StringUtility.replace(vFileStr, "<![CDATA[", "<_!_[CDATA[");
          vFileStr = StringUtility.replace(vFileStr, "]]>", "]_]_>");
          vFileContent.append(vFileStr);
        }
        vFileContent.append("]]></Contenuto>");
      }
      else
      {
        vFileContent = new StringBuffer("<File Path='");
        vFileContent.append(UIXmlUtilities.encodeString(getCanonicalPath(aCurrFile)))
                    .append("' Type='").append(aTipoFile).append("'><![CDATA[");

        String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        if (StringUtility.isNotEmpty(vFileStr))
        {
          vFileContent.append(escapeCData(vFileStr));
        }

        vFileContent.append("]]></File>");
      }
    }
    else if ("BINARY".equals(aTipoFile))
    {
      // Binary files are sent as a hexadecimal string, which cannot contain "]]>", so no CDATA
      // escaping is needed.
      vFileContent.append("<File Path='" + UIXmlUtilities.encodeString(getCanonicalPath(aCurrFile))).append("' Type='")
                  .append(aTipoFile + "'><![CDATA[");

      byte[] vBytes = FileUtility.readFileAsByteArray(aCurrFile);
      // An empty file leaves the CDATA section empty.
      if (vBytes.length > 0)
        vFileContent.append(FileUtility.hexString(vBytes, false));
      vFileContent.append("]]></File>");
    }

    // Results are assembled as strings throughout; the error message is used only if the buffer is
    // null.
    String vFile = vFileContent != null ? vFileContent.toString() : null;
    // Se il file e' nullo
    if (vFile == null)
      vFile = getXmlMessage(20,
                            LangManager.getMessage("MSG.0071"),
                            UIFileServicesManager.STATE.ERROR);

    return vFile;
  }
  
  /**
   * Divide le linee in coppie Attributo a valore.
   * 
   * @param aRow            Linea con i dati
   * @param aSeparator      Stringa usata per separare dati e righe
   * @return                Stringa con il formato splittato
   */
  protected String splitRowVarValue(String aRow, String aSeparator)
  {
    return splitRowVarValue(aRow, aSeparator, "VALUE_IN_ATTRIBUTE");
  }
    
  /**
   * Divide le linee in coppie Attributo a valore.
   * 
   * @param aRow            Linea con i dati
   * @param aSeparator      Stringa usata per separare dati e righe
   * @param aFormato        Formato da utilizzare
   * @return                Stringa con il formato splittato
   */
  protected String splitRowVarValue(String aRow, String aSeparator, String aFormato)
  {
    // A null row yields an empty string, giving a Row element with no attributes.
    if (aRow == null) return "";

    String vFormattedRow = "";
    // The separator goes to String.split, so it is a regular expression, and trailing empty tokens
    // are dropped: "A,1," yields 2 tokens, not 3.
    String[] vTokens = aRow.split(aSeparator);
    int vValueCount = vTokens.length / 2;
    // Contiene un valore finale
    boolean vLastColIsValue = (vTokens.length % 2 == 1) ? true : false;
    if (vLastColIsValue) vValueCount++;
    // The loop steps by two, reading vTokens[i] as the name and vTokens[i+1] as its value; the
    // odd-count check above keeps i+1 inside the array.
    for (int i = 0; i < vTokens.length; i++)
    {
      if ("VALUE_IN_ATTRIBUTE".equals(aFormato))
      {
        if (vLastColIsValue && (i+1) == vTokens.length)
          vFormattedRow += " LAST_VAL='" + UIXmlUtilities.encodeString(vTokens[i]) + "'";
        else
          vFormattedRow += " " + vTokens[i] + "='" + UIXmlUtilities.encodeString(vTokens[i+1]) + "'";
      }
      else
      {
        if (vLastColIsValue && (i+1) == vTokens.length)
          vFormattedRow += "<LAST_VAL>" + UIXmlUtilities.encodeString(vTokens[i]) + "</LAST_VAL>";
        else
          vFormattedRow += "<" + vTokens[i] + ">" + UIXmlUtilities.encodeString(vTokens[i+1]) + "</" + vTokens[i] + ">";
      }
      // Salta il valore della coppia appena elaborata
      i++;
    }

    return vFormattedRow;
  }

  /**
   * Restituisce il canonical path del file.
   * <p>Recupera il canonical path. Se non e' recuperabile restituisce
   * l'absolute path.
   * 
   * @param aFile               File su cui recuperare il path
   * @return                    Canonical path, oppure absolute path in caso
   *                            di errore.
   */
  protected String getCanonicalPath(File aFile)
  {
    String vFilePath = null;

    // getCanonicalPath can throw IOException when the file system must be queried; the absolute
    // path, which needs no I/O, is the fallback.
    try { vFilePath = aFile.getCanonicalPath(); }
    catch (Exception exc)
    {
      vFilePath = aFile.getAbsolutePath();
    }
    return vFilePath;
  }

  /**
   * Spezza le sequenze di chiusura CDATA presenti nel testo, in modo che
   * il testo resti interamente contenuto nella sezione CDATA.
   */
  private static String escapeCData(String aText)
  {
    // Null passes through unchanged, so callers must check it before appending.
    if (aText == null) return null;
    // A "]]>" in the text would end the CDATA section early; it is split across two sections so
    // that the parser rejoins it into the same characters.
    return StringUtility.replace(aText, "]]>", "]]]]><![CDATA[>");
  }
}
