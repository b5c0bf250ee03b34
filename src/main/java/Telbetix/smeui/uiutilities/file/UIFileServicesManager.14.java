package Telbetix.smeui.uiutilities.file;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.PatternFilenameFilter;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import org.dom4j.Document;
import org.dom4j.Element;

public class UIFileServicesManager {
  protected UIFunInputStructure iFunInput = null;

  protected static final Object XMLFORMAT_HTM_LOOCUPLOG = "HTM_LOLOG";
  protected static final Object XMLFORMAT_TXT_LOOCUPLOG = "TXT_LOLOG";

  protected static SimpleDateFormat DATE_FORMAT_OUT = new SimpleDateFormat("yyyyMMdd");
  protected static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss,SSS");
  protected static SimpleDateFormat DATE_FORMAT_ENG = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.US);

  /**
   * Returns a one-column grid with each distinct extension of the non-directory files once; a null
   * or empty array gives a grid with no rows. Hashtable keys decide the row order, not the input
   * order.
   */
  protected String elencoTipi(File[] aSelFiles) {
    UIGridColumn vColumn = new UIGridColumn("NAM", LangManager.getMsgDef("VAL.0001", "Tipo"), "Tipo", "10", "O", "", "", "");
    UIGridXmlObject vGridObj = new UIGridXmlObject(new UIGridColumn[] { vColumn });
    new Vector<>();
    int vLen = aSelFiles != null ? aSelFiles.length : 0;

    Hashtable<String, String> vMap = new Hashtable<>();
    if (aSelFiles != null) {
      for (int i = 0; i < aSelFiles.length; i++) {
        if ((aSelFiles[i] != null) && (!aSelFiles[i].isDirectory())) {
          String vExt = FileUtility.getFileExtension(aSelFiles[i], false);
          vMap.put(vExt, "");
        }
      }
    }

    Set vExtSet = vMap.keySet();
    Iterator vKeyIter = vExtSet.iterator();
    while (vKeyIter.hasNext()) {
      String vKey = (String)vKeyIter.next();
      vGridObj.addRow(new UIGridRow("", "", "", new String[] { vKey }));
    }

    return vGridObj.getXml("", this.iFunInput.toString(), this.iFunInput.getFunzione(), this.iFunInput.getMetodo(), this.iFunInput.getFunzione());
  }

  /**
   * Returns the ".." row for the parent directory only when aRisType is "*SI" and the file exists
   * with an absolute path longer than three characters, which excludes short roots such as "C:\".
   * "*NO", blank, or any other value gives an empty array. aRisType must not be null.
   */
  protected String[] addReturn(String aFile, String aRisType)
  {
    File vFile = FileUtility.getFile(aFile);

    if (("*NO".equalsIgnoreCase(aRisType)) || ("".equalsIgnoreCase(aRisType.trim()))) {
      return new String[0];
    }
    if ((FileUtility.fileExists(vFile)) && (vFile.getAbsolutePath().length() > 3)) {
      String vParentName = vFile.getParent();
      if ("*SI".equalsIgnoreCase(aRisType)) {
        String[] vResult = { vParentName, "..", "", "PATHDIR" };
        return vResult;
      }
    }
    return new String[0];
  }



  protected UIGridColumn[] buildColsNameFileList(String aTipo, String aParametro)
  {
    UIGridColumn[] vColumns = new UIGridColumn[1];
    vColumns[0] = new UIGridColumn("C02", LangManager.getMessage("LAB.0046"), "", 256, "", new StringBuilder().append(aTipo).append(aParametro).toString(), "", "K01");
    return vColumns;
  }

  protected UIGridColumn[] buildColsFileList(String aTipo) {
    UIGridColumn[] vColumns = new UIGridColumn[4];
    vColumns[0] = new UIGridColumn("C01", LangManager.getMessage("LAB.0165"), "", 256, "H", "", "", "");
    vColumns[1] = new UIGridColumn("C02", LangManager.getMessage("LAB.0046"), "", 256, "", new StringBuilder().append(aTipo).append("[C04]|[C01]").toString(), "", "K01");
    vColumns[2] = new UIGridColumn("C03", LangManager.getMessage("LAB.0170"), "", 64, "", "", "", "");
    vColumns[3] = new UIGridColumn("C04", LangManager.getMessage("VAL.0002"), "", 32, "H", "", "", "");
    return vColumns;
  }

  protected UIGridColumn[] buildColsFileListExtended(boolean aDett)
  {
    String vIOField = "H";
    if (aDett) {
      vIOField = "";
    }
    UIGridColumn[] vColumns = { new UIGridColumn("FU01", "Fun", "", 1, "", "J4BTN", "", ""), 
      new UIGridColumn("C01", LangManager.getMessage("LAB.0165"), "", 256, "H", "J1PATHFILE", "", ""), 
      new UIGridColumn("C02", LangManager.getMessage("LAB.0046"), "", 256, "", "J1[C04]|[C01]", "", "K01"), 
      new UIGridColumn("C10", LangManager.getMessage("LAB.0167"), "", 256, vIOField, "J1PATHDIR", "", ""), 
      new UIGridColumn("C05", LangManager.getMessage("LAB.0168"), "", 32, vIOField, "NR", "", ""), 
      new UIGridColumn("C06", LangManager.getMessage("LAB.0169"), "", 64, "H", "", "", ""), 
      new UIGridColumn("C06DT", LangManager.getMessage("LAB.0359").replace('-', '|'), "", 32, vIOField, "D8*YYMD", "", ""), 
      new UIGridColumn("C06HR", LangManager.getMessage("LAB.0360").replace('-', '|'), "", 32, vIOField, "I12", "", ""), 
      new UIGridColumn("C07", LangManager.getMessage("LAB.0172"), "", 32, vIOField, "", "", ""), 
      new UIGridColumn("C08", LangManager.getMessage("VAL.0031"), "", 256, vIOField, "", "", ""), 
      new UIGridColumn("C03", LangManager.getMessage("LAB.0170"), "", 64, "", "", "r", ""), 
      new UIGridColumn("C09", LangManager.getMessage("VAL.0001"), "", 32, vIOField, "", "", ""), 
      new UIGridColumn("C04", LangManager.getMessage("VAL.0002"), "", 32, "H", "", "", ""), 
      new UIGridColumn("C11", LangManager.getMsgDef("MSG.0712", "Oggetto specifico"), "", 256, "", "J7[C03]", "", ""), 
      new UIGridColumn("C12", LangManager.getMsgDef("MSG.0956", "Num.File"), "", 10, "", "NR", "", ""), 
      new UIGridColumn("C13", LangManager.getMsgDef("MSG.0957", "Num.Cartelle"), "", 10, "H", "NR", "", "") };
    return vColumns;
  }

  /**
   * Four object columns (type, parameter, code, description) are placed before the standard file
   * columns, matching the four fields that elencoFilesInMatrice writes before each row.
   */
  protected UIGridColumn[] buildColsFileListExtendedWithOggetto(boolean aDett) {
    UIGridColumn[] vCols = buildColsFileListExtended(aDett);
    UIGridColumn[] vColumns = new UIGridColumn[vCols.length + 4];
    vColumns[0] = new UIGridColumn("C11B", LangManager.getMessage("VAL.0001"), "", 2, "", "OG", "", "");
    vColumns[1] = new UIGridColumn("C12", LangManager.getMessage("VAL.0002"), "", 10, "", "OG[C11B]", "", "");
    vColumns[2] = new UIGridColumn("C13", LangManager.getMessage("VAL.0003"), "", 15, "", "[C12][C13]", "", "");
    vColumns[3] = new UIGridColumn("C14", LangManager.getMessage("VAL.0031"), "", 35, "", "", "", "");
    System.arraycopy(vCols, 0, vColumns, 4, vCols.length);
    return vColumns;
  }

  protected String elencoFilesConDettaglio(File[] aSelFiles, int aTipo, Oggetto aOggetto, boolean aShowAttribute, boolean aShowDimension, int aDepth, PatternFilenameFilter aFilter, boolean aShowDesc)
  {
    return elencoFilesInMatrice(aSelFiles, aTipo, aOggetto, true, null, aShowAttribute, aShowDimension, aDepth, aFilter, aShowDesc);
  }

  /**
   * Builds a lookup document whose rows are pipe-separated fields in the same order as the columns
   * from buildColsFileListExtended, prefixed by four object fields when aOggetto is given. A
   * negative aDepth never reaches zero, so recursion goes on through the whole tree.
   */
  protected String elencoFilesInMatrice(File[] aSelFiles, int aTipo, Oggetto aOggetto, boolean aDett, String aParamRisTypeDefaultValue, boolean aShowAttribute, boolean aShowDimension, int aDepth, PatternFilenameFilter aFilter, boolean aShowDesc) {
    PatternFilenameFilter vFilter = aFilter;
    PatternFilenameFilter vOnlyNameFilter = null;
    if (vFilter != null) {
      vOnlyNameFilter = new PatternFilenameFilter(vFilter.getIncludePatterns(), vFilter.getExcludePatterns(), vFilter.isIgnoreCase(), true);
    }
    File vBaseFile = FileUtility.getFile(this.iFunInput.getCodiceOggetto1());
    long vStart = System.currentTimeMillis();
    Document vDoc = UIXmlUtilities.buildLoocupDocument("UiTelbetix", this.iFunInput);
    UIGridColumn[] vColumns = null;
    if (aOggetto != null) vColumns = buildColsFileListExtendedWithOggetto(aDett); else {
      vColumns = buildColsFileListExtended(aDett);
    }
    Element g = vDoc.getRootElement();
    g = g.addElement("Griglia");
    for (int i = 0; i < vColumns.length; i++) {
      g.add(UIXmlUtilities.buildElementFromString(vColumns[i].getXml()));
    }
    Element r = vDoc.getRootElement();
    r = r.addElement("Righe");
    if (aParamRisTypeDefaultValue == null) {
      aParamRisTypeDefaultValue = "*SI";
    }

    // The RIS parameter overrides the default; when the caller passes null the default is "*SI",
    // which shows the ".." row.
    String vRisType = this.iFunInput.getParamValue("RIS", aParamRisTypeDefaultValue);

    boolean vAddRetRow = false;

    // Prepend the parent directory so that a ".." row is shown first
    if ((!"*NO".equalsIgnoreCase(vRisType)) && (!"".equalsIgnoreCase(vRisType.trim())) && (
      (aTipo == 0) || (aTipo == 2))) {
      try {
        // The ".." row is added only when the base object is an existing directory; a RIS value
        // equal to the base directory's own name suppresses it unless it is "*SI" or "1".
        if ((vBaseFile != null) && (vBaseFile.isDirectory()) && vBaseFile != null) {
          if (("*SI".equalsIgnoreCase(vRisType)) || 
            ("1".equalsIgnoreCase(vRisType)) || 
            (!vRisType.equalsIgnoreCase(vBaseFile.getName()))) {
            vAddRetRow = true;
            // The parent directory is put at index 0, so the first entry handled in the loop is
            // the one that gets the ".." name.
            if ((aSelFiles == null) || (aSelFiles.length == 0)) {
              aSelFiles = new File[1];
              aSelFiles[0] = vBaseFile.getParentFile();
            } else {
              File[] vTempArray = new File[aSelFiles.length + 1];
              vTempArray[0] = vBaseFile.getParentFile();
              System.arraycopy(aSelFiles, 0, vTempArray, 1, aSelFiles.length);
              aSelFiles = vTempArray;
            }
          }
        }
      } catch (Exception exc) {
        vAddRetRow = false;
      }
    }
    if ((aSelFiles != null) && (aSelFiles.length != 0)) {
      String vParent = null;

      Calendar vCd = new GregorianCalendar();
      for (int i = 0; i < aSelFiles.length; i++) {
        System.currentTimeMillis();
        if (aSelFiles[i] != null) {
          LogManager.info(LogManager.LOGGER.ALL, new StringBuilder().append("Analisi file= ").append(i).append(" path= ").append(aSelFiles[i].getAbsolutePath()).toString());
          StringBuffer fld = new StringBuffer();
          String vName = "";
          // A path that can be listed counts as a directory here; any file, or a directory that
          // cannot be read, gives null and is treated as a plain file.
          boolean vIsDirectory = aSelFiles[i].listFiles() != null;
          // aTipo 0 keeps every entry, 1 keeps only plain files and 2 keeps only directories; any
          // other value skips every entry.
          if ((aTipo != 0) && ((aTipo != 1) || (vIsDirectory)) && (
            (aTipo != 2) || (!vIsDirectory))) continue;
          String vCanonicalPath = "";
          String tipo = "J1";
          String parametro = "PATHFILE";
          try {
            if (aSelFiles[i].listFiles() == null) {
              // 46 is the '.' character. A leading dot, as in ".profile", or a trailing dot leaves
              // the file as a generic J1 PATHFILE.
              int pos = aSelFiles[i].getName().lastIndexOf(46);
              if ((pos > 0) && (pos + 1 < aSelFiles[i].getName().length())) {
                tipo = "J7";
                parametro = aSelFiles[i].getName().substring(pos + 1).toUpperCase();
              }
              else
              {
                tipo = "J1";
                parametro = "PATHFILE";
              }
            }
            else
            {
              tipo = "J1";
              parametro = "PATHDIR";
            }

          }
          catch (Exception e)
          {
            if (MainApplication.DEBUG) {
              LogManager.debug(LogManager.LOGGER.ALL, "Exception controlled.", e);
            }
          }

          try
          {
            vCanonicalPath = aSelFiles[i].getCanonicalPath();
            // The first field is an "Apri" action that reopens the entry with the J1/J7 type and
            // parameter worked out above, for example J7 and "PDF" for "report.pdf".
            fld.append("VO;COD_VER;000019;").append(LangManager.getMsgDef("LAB.0080", "Apri")).append(";F(INT;JA_00_05;OPN) 1(").append(tipo).append(";").append(parametro).append(";").append(vCanonicalPath).append(")");
          }
          catch (IOException e)
          {
            vCanonicalPath = "";
            if (MainApplication.DEBUG) {
              LogManager.error("Exception controlled:");
              LogManager.error(e);
            } else {
              LogManager.error(new StringBuilder().append("Exception controlled:").append(e.getMessage() != null ? new StringBuilder().append(e.getMessage()).append("\n").toString() : "").append(e.toString()).append("\n More information in debug mode.").toString());
            }
          }
          fld.append("|");
          fld.append(vCanonicalPath);
          fld.append('|');
          // The flag is cleared after the first use, so only the first listed entry is shown as
          // "..", even if later entries are skipped or null.
          if (vAddRetRow) {
            vName = "..";
            vAddRetRow = false;
          } else {
            vName = aSelFiles[i].getName();
          }
          fld.append(vName);
          fld.append('|');
          vParent = aSelFiles[i].getParent();



          fld.append(vParent);
          fld.append('|');



          // Directories and calls with dimension display off leave the size field empty but keep
          // its separator, so the field positions never shift.
          if ((aShowDimension) && (!vIsDirectory)) fld.append(aSelFiles[i].length());
          fld.append('|');


          Date vDate = new Date(aSelFiles[i].lastModified());
          // The same date is written three times: in the default locale format, as a D8 *YYMD code
          // and as an I1 hour code, matching columns C06, C06DT and C06HR.
          fld.append(getDefaultDateTimeFormat().format(vDate));
          fld.append('|');
          vCd.setTime(vDate);
          fld.append(TelbetixFormatUtility.dateToCode(vDate, "D8", "*YYMD"));
          fld.append('|');
          fld.append(TelbetixUtility.dateToHourCode(vCd, "I1", "2"));
          fld.append('|');

          if (aShowAttribute) {
            fld.append(aSelFiles[i].canRead() ? "r " : "");
            fld.append(aSelFiles[i].canWrite() ? "w " : "");
            fld.append(aSelFiles[i].isHidden() ? "H" : "");
          }
          fld.append('|');
          try
          {
            if ((aShowDesc) && (!vIsDirectory)) fld.append(FileUtility.getFileDescription(aSelFiles[i]));
          } catch (Exception exc) {
            if (MainApplication.DEBUG) {
              LogManager.error("Exception controlled:");
              LogManager.error(exc);
            } else {
              LogManager.error(new StringBuilder().append("Exception controlled:").append(exc.getMessage() != null ? new StringBuilder().append(exc.getMessage()).append("\n").toString() : "").append(exc.toString()).append("\n More information in debug mode.").toString());
            }
          }
          fld.append('|');

          // Directories add an empty extension field, then the "LAB.0166" label and PATHDIR; files
          // add the upper-cased extension, the "LAB.0165" label, PATHFILE and the canonical path.
          if (vIsDirectory) {
            fld.append('|').append(LangManager.getMessage("LAB.0166")).append('|').append("PATHDIR").append('|');
            fld.append('|');
            // vDetDir is fixed at false, so folder rows only show the count of entries from
            // list(), left empty when the directory is empty or cannot be read.
            boolean vDetDir = false;

            if (vDetDir) {
              int vNumFile = 0; int vNumFolder = 0;
              File[] fl = null;
              if (vOnlyNameFilter != null) {
                fl = aSelFiles[i].listFiles(vOnlyNameFilter);
              }
              else if (aDett) fl = aSelFiles[i].listFiles();
              if (fl != null) {
                for (int j = 0; j < fl.length; j++) if (fl[j].isDirectory()) vNumFolder++; else if (fl[j].isFile()) vNumFile++;
                fld.append(vNumFile).append('|').append(vNumFolder);
              } else {
                fld.append('|');
              }
            } else {
              String[] vListFiles = aSelFiles[i].list();
              if ((vListFiles != null) && (vListFiles.length > 0)) fld.append(vListFiles.length);
              fld.append('|');
            }
          } else {
            int vIndex = vName.lastIndexOf('.');
            fld.append(vIndex == -1 ? "" : vName.substring(vIndex + 1).toUpperCase()).append('|').append(LangManager.getMessage("LAB.0165")).append('|').append("PATHFILE").append('|').append(vCanonicalPath).append('|').append('|');
          }


          if (aOggetto != null) {
            StringBuffer b2 = null;

            String vDec = aOggetto.getDescrizione();
            if (StringUtility.isEmpty(vDec)) {
              vDec = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), aOggetto);
            }
            b2 = new StringBuffer();
            b2.append(aOggetto.getTipo()).append('|').append(aOggetto.getParametro()).append('|').append(aOggetto.getCodice()).append('|').append(vDec).append('|');
            b2.append(fld);
            // The name-only filter drops the row from the output, but the entry is still walked
            // below, so matching children of a filtered-out directory still appear.
            if ((vOnlyNameFilter == null) || (vOnlyNameFilter.accept(aSelFiles[i].getParentFile(), aSelFiles[i].getName()))) {
              r.addElement("Riga").addAttribute("Fld", b2.toString());
            }
          } else if ((vOnlyNameFilter == null) || (vOnlyNameFilter.accept(aSelFiles[i].getParentFile(), aSelFiles[i].getName()))) {
            r.addElement("Riga").addAttribute("Fld", fld.toString());
          }
          if ((vIsDirectory) && (aSelFiles != null)) {
            // Each subdirectory is listed by a recursive call with one less depth; that call's
            // rows are copied in right after the directory's own row.
            if ((aSelFiles[i] != null) && (aDepth != 0))
              try {
                File[] vSelFiles = null;
                if (aFilter != null) vSelFiles = vBaseFile.listFiles(aFilter); else {
                  vSelFiles = vBaseFile.listFiles();
                }
                if (vSelFiles == null) vSelFiles = new File[0];

                // aSelFiles[i].listFiles() can be null here, which the recursive call handles as
                // an empty list.
                String vSubXml = elencoFilesConDettaglio(aSelFiles[i].listFiles(), aTipo, aOggetto, aShowAttribute, aShowDimension, aDepth - 1, vFilter, aShowDesc);

                Document vSubDoc = UIXmlUtilities.buildDocumentFromXmlString(vSubXml);
                if (vSubDoc != null) {
                  Iterator<Element> vSubIter = vSubDoc.getRootElement().element("Righe").elementIterator("Riga");
                  while (vSubIter.hasNext()) {
                    Element vElement = vSubIter.next();
                    if (vElement != null)
                      r.addElement("Riga").addAttribute("Fld", vElement.attributeValue("Fld", ""));
                  }
                }
              }
              catch (Exception exc) {
                LogManager.error("Eccezione controllata", exc);
              }
          }
        }
      }

      long vEnd = System.currentTimeMillis();

      // vParent is the parent of the last entry handled, and the count includes the ".." entry
      // when it was added.
      LogManager.log(MainGuiFrame.LOG_CODE, 2, new StringBuilder().append("Tempo per lista file in ").append(vParent).append(" = ").append(vEnd - vStart).append(" ms. per ").append(aSelFiles.length).append(" file").toString());
    }

    String vResult = "";
    try
    {
      // A failure in serialising the document returns an empty string rather than throwing, so
      // callers must accept "" as a result.
      vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
    }
    catch (Exception e)
    {
    }
    return vResult;
  }

  SimpleDateFormat df = null;

  /**
   * The format is created lazily and reused for every row of this instance; SimpleDateFormat is
   * not thread-safe, so one instance must not format from several threads at once.
   */
  private DateFormat getDefaultDateTimeFormat() {
    if (this.df == null) {
      this.df = new SimpleDateFormat();
    }
    return this.df;
  }



  protected static DateFormat[] DF = { 
    new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN), 
    new SimpleDateFormat("dd MM yyyy", Locale.ITALIAN), 
    new SimpleDateFormat("ddMMyyyy", Locale.ITALIAN), 
    new SimpleDateFormat("dd MMM yyyy", Locale.ITALIAN) };

  private static final int[] CHARLIST = { 236, 163, 232, 242, 224, 249, 233, 231, 176, 167, 8364 };
}
