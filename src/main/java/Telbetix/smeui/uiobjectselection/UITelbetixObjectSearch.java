/*
 * Handles a search request for one typed object by choosing a dialog that fits the type and
 * parameter, then storing the user's pick. doSearch reads iTipo, iParametro and iDaCodice, which
 * come from the base class, and tests them in a fixed order. The first match opens one of these: a
 * font or color chooser, a file or folder chooser, a rule editor, a function preview, a menu
 * lookup, a form/section/format picker, a setup wizard, a command lookup, a date or instant
 * picker, or a generic object table or selection dialog. The chosen object goes into iResult.
 * Callers set the optional filter, query, title, search input and external server code before
 * calling doSearch, then read the outcome through getSelectedObject or getSelectedObjectsAsXML.
 * The static SEARCH_MODE and LAST_DIR_CHOOSED are shared by every instance, and onFinishedGuiEvent
 * hands an asynchronously returned code to a thread waiting on iLock.
 */
package Telbetix.smeui.uiobjectselection;

import Telbetix.smec_s.businnesObj.filtri.Filtro;
import Telbetix.smec_s.businnesObj.oggetti.GestoreOggetti;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.datiBase.GestoreOggettiGenerici;
import Telbetix.smec_s.objectSelection.ObjSelectionDialog;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileChecker;
import Telbetix.smec_s.utility.FileExtensionFileFilter;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.FrameUtilities;
import Telbetix.smec_s.utility.InstantControlDialog;
import Telbetix.smec_s.utility.JFontChooser;
import Telbetix.smec_s.utility.JParentModalColorChooser;
import Telbetix.smec_s.utility.JParentModalFileChooser;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.LoocupSystemColor;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.calendar.CalendarDialogControl;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uicommon.FunProvider;
import Telbetix.smeui.uicommon.uiexternalservices.UIExternalServersManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.UIFunctionPreview;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiobjectfield.UIObjectSelector;
import Telbetix.smeui.uiparg30.UIG30Dialog;
import Telbetix.smeui.uiparg30.UIG30J1RulDialogExtended;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiparg30.UISectionSelector;
import Telbetix.smeui.uiparg30.UISectionSelectorSCH;
import Telbetix.smeui.uisetup.SetupUtility;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.file.LoocupFileUtility;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Implements GuiEventFinishedListener so that a GUI event started by this search can report its
 * response back through onFinishedGuiEvent.
 */
public class UITelbetixObjectSearch extends UIAbstractObjectSearch implements GuiEventFinishedListener
{
  /**
   * Values for SEARCH_MODE. BASE uses the table search with leading markers stripped. ADVANCED,
   * EMU5250 and SCH all take the query-based path at the end of doSearch instead.
   */
  public final static int BASE     = 0;
  public final static int ADVANCED = 1;
  public final static int EMU5250  = 2;
  public final static int SCH      = 3;

  /**
   * Code stored in the result when SCH mode gets no search function back from getFunSearch, so the
   * caller gets an object instead of null.
   */
  private final static String NO_SERACH = "*NOSEA";

  /**
   * Static and mutable, so one assignment changes the behaviour of every later search in the
   * application. It starts as BASE.
   */
  public static int SEARCH_MODE = BASE;

  /**
   * Start folder for the file and folder choosers, shared by all instances. It begins at the
   * Documents folder under the user home and is replaced after each approved pick, so the next
   * chooser reopens where the user last was.
   */
  static File LAST_DIR_CHOOSED = FileUtility.getFile(System.getProperty("user.home")+File.separator+"Documents"); 

  /**
   * In BASE mode the filter goes to ObjSelectionDialog. In the other modes, when no query is set,
   * its code and field values are packed into a "+code..." string that replaces iDaCodice.
   */
  private Filtro iFiltro;
  /**
   * Checked before iFiltro in the non-BASE path; a non-empty query always wins over the filter.
   */
  private String iQuery;

  /**
   * Overrides the table title in BASE mode; when null, a localized title built from type and
   * parameter is used instead.
   */
  private String iTitolo;

  private boolean iTableExportEnabled = true ;
    /**
     * Passed unchanged to UIObjectSelectionDialog in the non-BASE, non-SCH path.
     */
    private String iExtServerCode;

  /**
   * Text given to getFunSearch in SCH mode and decoded into a GUI event by searchByFun.
   */
  private String iSearchInput;

  /**
   * iLock, LOCKED and iSelectedCodeByFun form the handshake between searchByFun, which waits, and
   * onFinishedGuiEvent, which stores the code and wakes it. LOCKED is volatile so a flag written
   * by the event thread is seen by the waiting thread.
   */
  private Object iLock = new Object();
  private volatile boolean LOCKED = false;
  private String iSelectedCodeByFun;

  /**
   * Convenience form with no custom title and no search input; both are null.
   */
  public UITelbetixObjectSearch(Window aContainer, GuiEventListener aGuiEvtListener, String aTipo, String aParametro, String aDaCodice) {
    this(aContainer, aGuiEvtListener, aTipo, aParametro, aDaCodice, null, null);
  }

  /**
   * Same as the full constructor, but with no search input, so SCH mode and searchByFun get null.
   */
  public UITelbetixObjectSearch(Window aContainer, GuiEventListener aGuiEvtListener, String aTipo, String aParametro, String aDaCodice, String aTitolo) {
    this(aContainer, aGuiEvtListener, aTipo, aParametro, aDaCodice, aTitolo, null);
  }

  /**
   * Only stores the title and input; every other setting comes from the super constructor or the
   * setters, and nothing is searched until doSearch runs.
   */
  public UITelbetixObjectSearch(Window aContainer, GuiEventListener aGuiEvtListener, String aTipo, String aParametro, String aDaCodice, String aTitolo, String aInput) {
    super(aContainer, aGuiEvtListener, aTipo, aParametro, aDaCodice);
    iTitolo = aTitolo;
    iSearchInput = aInput;
  }

  public void setFiltro(Filtro aFiltro) {
    iFiltro = aFiltro;
  }

  public void setQuery(String aQueryString) {
    iQuery = aQueryString;
  }

  /**
   * Builds "+code" followed by one "."-separated segment per key, and an empty key still adds its
   * dot so later positions keep their place. Example: code "Q1" with keys {"A", "", "C"} gives
   * "+Q1.A..C", and an empty array gives just "+Q1".
   */
  public void setQuery(String aQueryCode, String[] aKeyValues) {
    iQuery = "+"+aQueryCode;
    for (int i = 0; i < aKeyValues.length; i++) {
      iQuery = iQuery+"."+(StringUtility.isNotEmptyString(aKeyValues[i]) ? aKeyValues[i] : "");
    }
  }

  public void setExternalServerCode(String aExtServerCode) {
    iExtServerCode = aExtServerCode;
  }

  public String getExternalServerCode() {
    return iExtServerCode;
  }

  /**
   * A chain of type tests where the first match wins, so a type that fits two tests (for example a
   * path object that is also generic) is handled by the earlier branch. Every branch either sets
   * iResult or leaves it as it was; the caller reads it afterwards.
   */
  @Override
  public void doSearch() {
    
    // When messages are disabled and the current transaction belongs to a session other than the
    // default one, no dialog is opened and an object with an empty code is returned at once.
    if (MainApplication.isMessagesDisabled() && !SessionManager.getInstance().getDefaultSessionID().equals(SessionManager.getInstance().getTransaction().getClientSessionID())) {
      iResult = new Oggetto(iTipo, iParametro, "", "");
      return;
    }
    
    // A code that begins with "?" and has more characters loses the "?" for the specialised
    // branches. The original is kept in vCodiceRicerca and restored before the generic branch,
    // which reads the marker itself. A lone "?" is left as it is.
    String vCodiceRicerca = null;
    if (iDaCodice == null) {
    	iDaCodice = "";
    } else if(iDaCodice.startsWith("?") && iDaCodice.length() > 1) {
   		vCodiceRicerca = iDaCodice;
   		iDaCodice = iDaCodice.substring(1);
    }
    // Font objects: the parameter name picks the chooser mode, and the current code, when present,
    // preselects the value.
    if (TelbetixUtility.isFontGraphicObject(iTipo, iParametro)) {
      JFontChooser vFC = null;
      if (iParametro.equals("FONT")) {
        vFC = new JFontChooser(JFontChooser.MODE_FONT);
        if (StringUtility.isEmptyString(iDaCodice)) {
          // With no starting code the full-font chooser opens on Arial, plain, size 14.
          vFC.setSelectedFont(new Font("Arial", Font.PLAIN, 14));
        }
        else {
          vFC.setSelectedFont(TelbetixFormatUtility.codeToFont(iDaCodice));
        }
      } else if (iParametro.equals("FONTNAME")){
        vFC = new JFontChooser(JFontChooser.MODE_FAMILY);
        if (!StringUtility.isEmptyString(iDaCodice)) {
          vFC.setSelectedFontFamily(iDaCodice);
        }
      } else if (iParametro.equals("FONTSTYLE")){
        vFC = new JFontChooser(JFontChooser.MODE_STYLE);
        if (!StringUtility.isEmptyString(iDaCodice)) {
          // Only the four exact style names are recognised. Any other text leaves the chooser on
          // its own default style.
          if (iDaCodice.equals("Plain")) {
            vFC.setSelectedFontStyle(Font.PLAIN);
          } else if (iDaCodice.equals("Bold")) {
            vFC.setSelectedFontStyle(Font.BOLD);
          } else if (iDaCodice.equals("Italic")) {
            vFC.setSelectedFontStyle(Font.ITALIC);
          } else if (iDaCodice.equals("BoldItalic")) {
            vFC.setSelectedFontStyle(Font.BOLD+Font.ITALIC);
          }
        }
      } else if (iParametro.equals("FONTSIZE")){
        vFC = new JFontChooser(JFontChooser.MODE_SIZE);
        if (!StringUtility.isEmptyString(iDaCodice)) {
          // A non-positive size falls back to 14. Non-numeric text is swallowed by the empty
          // catch, so the chooser keeps its own default size.
          try {
            int vSize = Integer.parseInt(iDaCodice);
            if (vSize > 0)
              vFC.setSelectedFontSize(vSize);
            else
              vFC.setSelectedFontSize(14);
          } catch (Exception e) {
          }
        }
      } else if (iParametro.equals("FONTPDF")){
        vFC = new JFontChooser(JFontChooser.MODE_PDF);
        if (!StringUtility.isEmptyString(iDaCodice)) {
          vFC.setSelectedFontPDF(iDaCodice);
        }
      }
      // A return value of 0 from showDialog counts as confirmation. Any other value leaves iResult
      // untouched. The code doubles as the description.
      if (vFC.showDialog(iContainer) == 0) {
        // The PDF mode returns its font string directly. Every other mode converts the chosen Font
        // into a code with fontToCode for the current parameter.
        if (!iParametro.equals("FONTPDF")) {
          Font vSelFont = vFC.getSelectedFont();
          String vCodFont = TelbetixFormatUtility.fontToCode(iParametro, vSelFont);
          iResult = new Oggetto("J1", iParametro, vCodFont, vCodFont);
        }
        else {
          String vCodFont = vFC.getSelectedFontPDF();
          iResult = new Oggetto("J1", iParametro, vCodFont, vCodFont);
        }
      }
    } else if (TelbetixUtility.isColorGraphicObject(iTipo, iParametro)){
      // Color objects start from white when there is no code. A code starting with "*" that names
      // a system color is resolved to that color; any other code is parsed into an RGB triple.
      Color vIniColor = Color.WHITE;
      if (!StringUtility.isEmptyString(iDaCodice)) {
        if (iDaCodice.startsWith("*") && LoocupSystemColor.isSystemColor(iDaCodice))
          vIniColor = LoocupSystemColor.getSystemColorAsColor(iDaCodice);
        else {
          int[] vRgb = TelbetixFormatUtility.colorCodeToInt(iDaCodice);
          vIniColor = new Color(vRgb[0], vRgb[1], vRgb[2]);
        }
      }
      Color vColor = JParentModalColorChooser.showDialog(iContainer, LangManager.getMessage("TIT.0055"), vIniColor);
      if (vColor != null) {
        // A picked system color keeps its own color code. Any other color is written as "R", "G"
        // and "B" each followed by its channel value sized to 3 characters by toSizedString.
        String vColorCode = "";
        if (vColor instanceof LoocupSystemColor)
          vColorCode = ((LoocupSystemColor)vColor).getCodiceColore();
        else {
          String vRed = StringUtility.toSizedString(vColor.getRed(), 3);
          String vGreen = StringUtility.toSizedString(vColor.getGreen(), 3);
          String vBlue = StringUtility.toSizedString(vColor.getBlue(), 3);
          vColorCode = "R"+vRed+"G"+vGreen+"B"+vBlue;
        }
        // The result always uses type "J1" and parameter "COL", whatever the incoming parameter
        // was, and has an empty description.
        iResult = new Oggetto("J1", "COL", vColorCode, "");
      }
    } else if (TelbetixUtility.isPathFileObject(iTipo, iParametro) || TelbetixUtility.isWellKnowFileObject(iTipo, iParametro)) {
      // File objects: strip the trailing markers, resolve variables, then open a files-only
      // chooser at the best known folder.
      File vCurrentDir = LAST_DIR_CHOOSED;
      
      boolean vPathWithVar = false;
      String vVarValue[][] = null;
      String vFolder = iDaCodice;
      if (StringUtility.isNotEmpty(vFolder))
      {
        // A trailing "[!" or "[?" loses two characters, otherwise a single trailing "!" or "?" is
        // dropped. Example: "C:\docs\a.txt?" becomes "C:\docs\a.txt".
        if(vFolder.endsWith("[!") || vFolder.endsWith("[?"))
          vFolder = vFolder.substring(0, vFolder.length()-2);
        else if(vFolder.endsWith("!") || vFolder.endsWith("?"))
          vFolder = vFolder.substring(0, vFolder.length()-1);
        // When the path holds variables, the variable/value pairs are kept in vVarValue so
        // replaceValueWithVar can put the variable names back into the chosen path. The chooser
        // itself gets the resolved path.
        vPathWithVar = UIVariableManager.hasVariablesInside(vFolder);
        if(vPathWithVar)
        {
          vVarValue = UIVariableManager.splitVarValue(vFolder);
          vFolder = UIVariableManager.resolveVariables(vFolder);
        }
      }
      // Network schemes cannot be browsed here. An information message naming the path is shown
      // and iResult is left as it was.
      if(vFolder != null && (vFolder.trim().toLowerCase().startsWith("http://") || vFolder.trim().toLowerCase().startsWith("ftp://") || vFolder.trim().toLowerCase().startsWith("https://") || vFolder.trim().toLowerCase().startsWith("ftps://") ))
      {
        URL vURL = null;
        try
        {
          // A malformed URL is only logged; the message then shows the raw text instead of the
          // URL's external form.
          vURL = new URL(vFolder);
        }
        catch(MalformedURLException ex)
        {
          LogManager.error(ex);
        }
        
        String vPath = vURL != null ? vURL.toExternalForm() : vFolder;
        
        Element vMessaggioEl = null;
        LoocupMessage vMessageObj = new LoocupMessage(new Object(), LangManager.getMsgDef("MSG.0934", "Ricerca oggetto non diponibile per %", vPath ), LangManager.getMsgDef("MSG.0935", "Protollo URL non supportato nella ricerca oggetti" ), 65, "INFO", null);
        vMessaggioEl = vMessageObj.getMessageAsXml();
        UIMessageShower vShower = new UIMessageShower(iContainer instanceof MainGuiFrame ? (MainGuiFrame)iContainer : MainGuiFrame.getFramePrincipale());
        vShower.displaySingleMessage(vMessaggioEl);
        
      }
      else
      {
      // An empty code starts from the last chosen folder, or from the user home when none has been
      // recorded.
      if (vFolder == null || StringUtility.isEmpty(vFolder)) {
      	if (LAST_DIR_CHOOSED != null) {
      		vFolder = LAST_DIR_CHOOSED.getAbsolutePath();
      	}
      	else {
      		vFolder = (SystemUtils.getUserHome()).getPath();
      	}
      }
      // An existing directory is used as the start folder, and an existing file starts at its
      // parent. A path that does not exist keeps the start folder at LAST_DIR_CHOOSED.
      File vSelFile = FileUtility.getFile(vFolder);
      File vDir = null;
      if (vSelFile != null && FileUtility.fileExists(vSelFile)) {
        if (vSelFile.isDirectory())
          vDir = vSelFile;
        else
          vDir = vSelFile.getParentFile();
      }
      if(vDir != null) 
        vCurrentDir = vDir;
      JParentModalFileChooser vFileChooser = new JParentModalFileChooser(vCurrentDir.getAbsolutePath());
      vFileChooser.setMultiSelectionEnabled(false);
      vFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      // Well-known file types filter by extension: the parameter is used as the extension, minus a
      // "FIL_" prefix. Example: "FIL_PDF" filters on "PDF".
      if (TelbetixUtility.isWellKnowFileObject(iTipo, iParametro)) {
        String vExtension = iParametro;
        if (StringUtility.startsWith(iParametro, "FIL_"))
        	vExtension = iParametro.substring(4);
        FileExtensionFileFilter vFileFilter = new FileExtensionFileFilter(vExtension);
        vFileChooser.setFileFilter(vFileFilter);
      }
      vFileChooser.setDialogTitle(LangManager.getMessage("LAB.0050")+" "+iTipo+"-"+iParametro);
      // Only an approved pick updates the shared start folder: a chosen directory is stored as is,
      // and a file contributes its parent.
      if (vFileChooser.showOpenDialog(iContainer) == JFileChooser.APPROVE_OPTION) {
        File vFile = vFileChooser.getSelectedFile();
        if (vFile != null) {
          if (vFile.isDirectory()){
            LAST_DIR_CHOOSED = vFile;
          }
          else {
            LAST_DIR_CHOOSED = vFile.getParentFile();
          }
          
          // The pick is turned into a UNC path. If that fails, the SMB test is switched off
          // through a static setter and the conversion retried; nothing in this class switches it
          // back on.
          File vUNCFile = LoocupFileUtility.getUNCPath(vFile);

          if(vUNCFile  == null) //riprova disabilitando il test SMB
          {
            FileChecker.setDISABLE_SMB_TEST(true);
            vUNCFile = LoocupFileUtility.getUNCPath(vFile);
          }
          
          if (vUNCFile != null) {
            // Code and description differ only by variables: the code has the resolved values
            // swapped back to their variable names, while the description keeps the plain UNC
            // path.
            String vPath = replaceValueWithVar(vUNCFile.getPath().trim(), vVarValue, true);
          iResult = new Oggetto(iTipo, iParametro, vPath, vUNCFile.getPath().trim());
          }
        }
      }
    }
  } else if (TelbetixUtility.isPathDirObject(iTipo, iParametro) || TelbetixUtility.isWellKnowFolderObject(iTipo, iParametro)) {
    File vCurrentDir = LAST_DIR_CHOOSED;
    
    boolean vPathWithVar = false;
    String vVarValue[][] = null;
    String vFolder = iDaCodice;
    if (StringUtility.isNotEmpty(vFolder))
    {
      if(vFolder.endsWith("[!") || vFolder.endsWith("[?"))
        vFolder = vFolder.substring(0, vFolder.length()-2);
      else if(vFolder.endsWith("!") || vFolder.endsWith("?"))
        vFolder = vFolder.substring(0, vFolder.length()-1);
      vPathWithVar = UIVariableManager.hasVariablesInside(vFolder);
      if(vPathWithVar)
      {
        vVarValue = UIVariableManager.splitVarValue(vFolder);
        vFolder = UIVariableManager.resolveVariables(vFolder);
      }
    }
    
    if(vFolder != null && (vFolder.trim().toLowerCase().startsWith("http://") || vFolder.trim().toLowerCase().startsWith("ftp://") || vFolder.trim().toLowerCase().startsWith("https://") || vFolder.trim().toLowerCase().startsWith("ftps://") ))
    {
      URL vURL = null;
      try
      {
        vURL = new URL(vFolder);
      }
      catch(MalformedURLException ex)
      {
        LogManager.error(ex);
      }
      
      String vPath = vURL != null ? vURL.toExternalForm() : vFolder;
      
      Element vMessaggioEl = null;
      LoocupMessage vMessageObj = new LoocupMessage(new Object(), LangManager.getMsgDef("MSG.0934", "Ricerca oggetto non diponibile per %", vPath ), LangManager.getMsgDef("MSG.0935", "Protollo URL non supportato nella ricerca oggetti" ), 65, "INFO", null);
      vMessaggioEl = vMessageObj.getMessageAsXml();
      UIMessageShower vShower = new UIMessageShower(iContainer instanceof MainGuiFrame ? (MainGuiFrame)iContainer : MainGuiFrame.getFramePrincipale());
      vShower.displaySingleMessage(vMessaggioEl);
      
    }
    else
    {
      
      if (vFolder == null || StringUtility.isEmpty(vFolder)) {
      	if (LAST_DIR_CHOOSED != null) {
      		vFolder = LAST_DIR_CHOOSED.getAbsolutePath();
      	}
      	else {
      		vFolder = (SystemUtils.getUserHome()).getPath();
      	}
      }
      // Unlike the file branch, the path is used as the start folder without checking that it
      // exists.
      File vDir = FileUtility.getFile(vFolder);
      if(vDir != null) 
        vCurrentDir = vDir;
      JParentModalFileChooser vFileChooser = new JParentModalFileChooser(vCurrentDir.getAbsolutePath());
      vFileChooser.setMultiSelectionEnabled(false);
      vFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      vFileChooser.setDialogTitle(LangManager.getMessage("LAB.0050")+" "+iTipo+iParametro);
      if (vFileChooser.showOpenDialog(iContainer) == JFileChooser.APPROVE_OPTION) {
        File vFile = vFileChooser.getSelectedFile();
        if (vFile != null) {
          if (vFile.isDirectory()){
            LAST_DIR_CHOOSED = vFile;
          }
          else {
            LAST_DIR_CHOOSED = vFile.getParentFile();
          }
          // Same UNC conversion and SMB-test retry as in the file branch.
          File vUNCFile = LoocupFileUtility.getUNCPath(vFile);
          
          if(vUNCFile  == null) //riprova disabilitando il test SMB
          {
            FileChecker.setDISABLE_SMB_TEST(true);
            vUNCFile = LoocupFileUtility.getUNCPath(vFile);
          }
          
          if (vUNCFile != null) {
          String vPath = vUNCFile.getPath().trim();
            // The path with variables restored replaces the plain one assigned just above; the
            // plain UNC path stays only as the description.
            vPath = replaceValueWithVar(vUNCFile.getPath().trim(), vVarValue, true);
          iResult = new Oggetto(iTipo, iParametro, vPath, vUNCFile.getPath().trim());
        }
      }
    }
  }
  }
  else if (TelbetixUtility.isRuleObject(iTipo, iParametro) || TelbetixUtility.isSqlObject(iTipo, iParametro)) {
    UIG30J1RulDialogExtended vDlg = null;
    // Any non-Frame container is cast to Dialog. A null container goes to the Frame branch, since
    // instanceof is false for null.
    if (iContainer != null && !(iContainer instanceof Frame))
      vDlg = new UIG30J1RulDialogExtended((Dialog)iContainer, iParametro, iDaCodice, null, null, iGuiEvtListener);
      else
        vDlg = new UIG30J1RulDialogExtended((Frame)iContainer, iParametro, iDaCodice, null, null, iGuiEvtListener);
    String vCodice = vDlg.getResult();
    if (vCodice != null)
      iResult = new Oggetto(iTipo, iParametro, vDlg.getResult(), "");
  } else if (TelbetixUtility.isGenericObject(iTipo)){
    iResult = null;
  } else if (TelbetixUtility.isLoocupFunctionObject(iTipo, iParametro)) {
    String vFunStr = "";
    if (StringUtility.isNotEmptyString(iDaCodice))
      vFunStr = iDaCodice;
    UIFunctionPreview vFunPreview = null;
    if (iContainer != null && !(iContainer instanceof Frame))
      vFunPreview = new UIFunctionPreview((Dialog)iContainer, iGuiEvtListener, iTipo, iParametro, "", "", "", new UIFunctionDecoder(vFunStr, false).getFunInput(), true);
    else
      vFunPreview = new UIFunctionPreview((Frame)iContainer, iGuiEvtListener, iTipo, iParametro, "", "", "", new UIFunctionDecoder(vFunStr, false).getFunInput(), true);
    vFunPreview.show();
    if (vFunPreview.getFunInputStructure() != null) {
      iResult = new Oggetto(iTipo, iParametro, vFunPreview.getFunInputStructure().toString(), vFunPreview.getTesto());
    }
    else
      iResult = null;
  } else if (TelbetixUtility.isMenuObject(iTipo, iParametro)){
    // Menu items: a fixed function string is filtered for forbidden characters before the current
    // user is appended, so the user part is not filtered. The function is run with wait set to
    // "YES", and the first "Oggetto" element anywhere in the reply supplies the code through its
    // "Codice" attribute.
    String vSearchFunStr = "F(TRE;B£SER_08;USR.CMB) 1(;;";
    vSearchFunStr = EncodingManager.filterForbiddenChars(vSearchFunStr);
    vSearchFunStr = vSearchFunStr + (MainGuiFrame.getUser()+")");
    UIFunctionDecoder vFunDec = new UIFunctionDecoder(vSearchFunStr);
    UIFunInputStructure vSearchFun = vFunDec.getFunInput();
    vSearchFun.setWaitParameter("YES");
    vSearchFun.setModoGrafico("DLGR");
    String vSelResult = UIXmlProvider.readXml(vSearchFun);
    iResult = null;
    if (!StringUtility.isEmptyString(vSelResult)) {
      try {
        Document vResponseDoc = DocumentHelper.parseText(vSelResult);
        Element vSelectSingleNode = ((Element) vResponseDoc.getRootElement().selectSingleNode("//Oggetto"));
        if (vSelectSingleNode != null) {
          String vCode = vSelectSingleNode.attributeValue("Codice");
          if (!StringUtility.isEmptyString(vCode))
            iResult = new Oggetto(iTipo, iParametro, vCode, "Loocup menu item");
        }
      } catch (DocumentException vExc) {
        LogManager.error(vExc);
        iResult = null;
      }
    }
  }  else if ("OG".equalsIgnoreCase(iTipo) && "J5".equalsIgnoreCase(iParametro) && StringUtility.isNotEmpty(iDaCodice) && !StringUtility.startsWith(iDaCodice, "!") &&
		  !StringUtility.startsWith(iDaCodice, "?") && !StringUtility.startsWith(iDaCodice, "+")){
		  iResult = null;

		  String vFormCode = null;
		  String vSectionCode =null;
		  String vFormato = null;
		  int vPos = -1;
		  int vPosFormat = -1;
		  vPos = iDaCodice.indexOf('/');
		  // More than one "/" or more than one ";" ends the search with a null result. Java's
		  // split drops trailing empty tokens, so a single trailing separator is not counted.
		  String[] vTok = iDaCodice.split("[/]");
		  if (vTok.length > 2) {
		   //dato errato
		   return;
		  }
		  vPosFormat = iDaCodice.indexOf(';');
		  vTok = iDaCodice.split("[;]");
		  if (vTok.length > 2) {
		   //dato errato
		   return;
		  }
		  // A "/" at position 0 is not taken as a section separator, so the whole code stays the
		  // form code, or the part before ";" when a format follows.
		  if (vPos > 0){
		   vFormCode = iDaCodice.substring(0, vPos);
		   if(vPosFormat > 0){
		    vSectionCode = iDaCodice.substring(vPos+1, vPosFormat);
			if(vPosFormat+1 <= iDaCodice.length()){
			 vFormato = iDaCodice.substring(vPosFormat+1);
			}
		   }else
		    vSectionCode = iDaCodice.substring(vPos+1);
		  }else{
		   vFormCode = iDaCodice;
		   if(vPosFormat > 0){
		    vFormCode = iDaCodice.substring(0, vPosFormat);
			if(vPosFormat+1 <= iDaCodice.length()){
			 vFormato = iDaCodice.substring(vPosFormat+1);
			}
		   }
		  }
		  if(StringUtility.isEmpty(vFormCode)){
		   return;
		  }

		  // The form code must exist as an RE/L- object in the client session; otherwise the
		  // result stays null.
		  if(!TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), "RE", "L-", vFormCode)){
		   //FormCode passato nel codice errato
		   return;
		  }

		  //Ho quindi il vFormCode e vSectionCode e vFormato

		  //verifico sezione
		  boolean vSearchSection = false;
		  // A section starting with "::", "!", "?" or "+" asks for an interactive section search.
		  // The rest of the text becomes the start section, or null when nothing is left.
		  // Examples: "::S1" searches from "S1", and "?" searches with no start. Any other section
		  // is used as typed.
		  if (vSectionCode != null && vSectionCode.length() >=1) {
			  if (!StringUtility.startsWith(vSectionCode, "!") && !StringUtility.startsWith(vSectionCode, "?") &&  !StringUtility.startsWith(vSectionCode, "+")){
				  if(StringUtility.startsWith(vSectionCode, "::")){
					  //cerca sezione
					  if (vSectionCode.length() > 2)
						  vSectionCode = vSectionCode.substring(2);
					  else
						  vSectionCode = null;
					  vSearchSection = true;
				  }
				  // else --> codice sezione OK
			  }else {
				  //ricerca col punto interrogativo
				  if (vSectionCode.length() > 1)
					  vSectionCode = vSectionCode.substring(1);
				  else
					  vSectionCode = null;
				  vSearchSection = true;
			  }
		  }
		  else{
			  vSectionCode = null;
		  }
		  if(vSearchSection){
		   //Cerca la sezione
		   if("1".equals(LangManager.getVarValue("SEL.TRE"))){
		    UISectionSelector vSs = null;
		    // These branches cast to JDialog and JFrame, not to Dialog and Frame as the other
		    // branches do.
		    if (iContainer != null && !(iContainer instanceof JFrame)){
		  	  vSs = new UISectionSelector((JDialog)iContainer, "FRM", "CHO", vFormCode, null, "", null, iGuiEvtListener, true, vFormato);
		    }
		    else{
		  	  vSs = new UISectionSelector((JFrame)iContainer, "FRM", "CHO", vFormCode, null, "", null, iGuiEvtListener, true, vFormato);
		    }
		    vSectionCode = vSs.getResult();
		   }
		   else{ // autolinea
		    if (iContainer != null && !(iContainer instanceof JFrame)){
		  	  // From a dialog, the SCH selector opens only when the current stack runs inside a
		  	  // SwingWorker. Otherwise the typed section is kept as it is and no selector is
		  	  // shown.
		  	  if(canUseSectionSelectorSCH()){
		  	   //solo se chiamato da uno SwingWorker
		  	   UISectionSelectorSCH vSs = new UISectionSelectorSCH((JDialog)iContainer, "FRM", "CHO", vFormCode, vSectionCode, "", null, iGuiEvtListener, true, vFormato);
				vSectionCode = vSs.getResult();
		  	  }
		    }
		    else{
		  	  UISectionSelectorSCH vSs = new UISectionSelectorSCH((JFrame)iContainer, "FRM", "CHO", vFormCode, vSectionCode, "", null, iGuiEvtListener, true, vFormato);
		  	  vSectionCode = vSs.getResult();
		    }
		   }
		   // A chosen section may come back with a "::" prefix, which is removed. A bare "::"
		   // becomes empty and then fails the mandatory-section check below.
		   if(vSectionCode!= null && vSectionCode.startsWith("::")){
		  	 //rimuove l'eventuale prefisso :: dalla sezione scelta
		  	 if (vSectionCode.length() > 2)
		  	  vSectionCode = vSectionCode.substring(2);
		  	 else
		  	  vSectionCode = "";
		   }
		  }


		  // Once a section search was asked for, a section is required; an empty outcome ends with
		  // a null result.
		  if (vSearchSection && StringUtility.isEmpty(vSectionCode )){
			//sezione obbligatoria
			return;
		  }

		  //Il formato e' interrogabile ?
		  boolean vSearchFormato = false;
		  // A format starting with "!" or "?" opens a selector of V2/FORJ5 objects, and its code
		  // replaces the format. Cancelling gives null and ends the search, because an asked-for
		  // format is mandatory.
		  if (vFormato != null && (StringUtility.startsWith(vFormato, "!") || StringUtility.startsWith(vFormato, "?"))) {
			vSearchFormato = true;
		    UIObjectSelector vSel = null;
		    // A null container fails the instanceof test and goes to the Dialog branch.
		    if (iContainer != null && iContainer instanceof java.awt.Frame){
		  	 vSel = new UIObjectSelector((java.awt.Frame)iContainer, iGuiEvtListener, MainGuiFrame.getServerSessionID(),
																	   "V2", "FORJ5", true, false, null, false, true);
		  	 vSel.setVisible(true);
		    }
		    else{
		  	 vSel = new UIObjectSelector((Dialog)iContainer, iGuiEvtListener, MainGuiFrame.getServerSessionID(), "V2", "FORJ5", true, false, null,  false, true);
		  	 vSel.setVisible(true);
		    }

		    Oggetto vFormatoOgg = vSel.getSelectedObject();
		    if(vFormatoOgg==null){
		     vFormato = null;
		    }else
		     vFormato = vFormatoOgg.getCodice();
		  }
		  if (vSearchFormato && vFormato == null) {
			//Formato obbligatorio
			return;
		  }
		  //riformulo l'oggetto
		  if(StringUtility.isEmpty(vFormato)){
		   // Non ho il formato
		   if(StringUtility.isEmpty(vSectionCode) )
		     // Non ho nemmeno la sezione.
		    iResult = new Oggetto("OG", "J5", vFormCode, "");
		   else
		   //solo la sezione
		    iResult = new Oggetto("OG", "J5",vFormCode+"/"+vSectionCode, "");
		  }else {
		   //Ho il formato
		   if(StringUtility.isEmpty(vSectionCode) )
		    iResult = new Oggetto("OG", "J5", vFormCode+";"+vFormato, "");
		   else
		    iResult = new Oggetto("OG", "J5", vFormCode+"/"+vSectionCode+";"+vFormato, "");
		  }



	  }
	  else if (TelbetixUtility.isWizardObject(iTipo, iParametro)) { //ricerca per i Wizard
			  iResult = null;

		  String vResponse = null;
		  String vFormCode = null;
		  String vSectionCode =null;
		  String vFormato = null;
		  int vPos = -1;
		  int vPosFormat = -1;
		  if(StringUtility.isEmpty(iParametro)){
		   //Non riconosco il tipo...
			  return;
		  }
		  vPos = iParametro.indexOf('/');
		  vPosFormat = iParametro.indexOf(';');
		  if (vPos > 0){
			  vFormCode = iParametro.substring(0, vPos);
			  vSectionCode = iParametro.substring(vPos+1);
			  if (vPosFormat > 0){
				  vSectionCode = iParametro.substring(vPos+1, vPosFormat);
				  if (vPosFormat+1 <= iParametro.length()){
					  vFormato = iParametro.substring(vPosFormat+1);
				  }
			  }
			  else{
				  vSectionCode = iParametro.substring(vPos+1);
			  }
		  }
		  else{
			  vFormCode = iParametro;
			  if (vPosFormat > 0){
				  vFormCode = iParametro.substring(0, vPosFormat);
				  if (vPosFormat+1 <= iParametro.length()){
					  vFormato = iParametro.substring(vPosFormat+1);
				  }
			  }
		  }

		  // The form must exist as an RE/L- object in the client session, or the result stays
		  // null.
		  if(StringUtility.isEmpty(vFormCode) || !TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), "RE", "L-", vFormCode)){		 
			  //FormCode passato nel codice errato			  
			  return;
		  }
		  	  
		  // A format missing from the parameter defaults to "P". A format that was given must
		  // exist as a V2/FORJ5 object.
		  boolean vFormatoPassatoNelParametro = !StringUtility.isEmpty(vFormato);
		  
		  if(!vFormatoPassatoNelParametro)
			  vFormato = "P"; // Imposta la ricerca da Wizard
		  else if (!TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), "V2", "FORJ5", vFormato)){
			  return;
		  }

		  UIFunInputStructure vStruct = null;
			// An existing code loses one leading "!", "+" or "?" and is turned into a prefill
			// response. Format "F" builds a CDATA response; any other format builds a
			// section-variable-value response for that format. A non-empty code whose response
			// cannot be built ends the search.
			if (iDaCodice != null && iDaCodice.length()>=1){
				if (iDaCodice.startsWith("!") || iDaCodice.startsWith("+") || iDaCodice.startsWith("?"))
					iDaCodice = iDaCodice.substring(1);
				if ("F".equalsIgnoreCase(vFormato)){
					vResponse = UIG30Utility.buildResponseCDATA(iDaCodice);
				}
				else{
					vResponse = UIG30Utility.buildResponseSEC_VAR_VAL(iDaCodice, vFormato);
				}
				if (StringUtility.isNotEmpty(iDaCodice) && vResponse == null){
					//Response sbagliate
					return;
				}
			}
			      
			String vUtente = MainGuiFrame.getUser();
			String vContesto = MainGuiFrame.getDescAmbiente();
			// The mode is 8 by default and 1 for format "F". It goes into the XMLRS parameter of
			// the setup function built below.
			int vMode = 8;
			if("F".equalsIgnoreCase(vFormato))
				vMode = 1;			
			// By default the function addresses the whole form. When a section is set, it
			// addresses the section and passes the form as a further input.
			String vFunToCall = "F(INT;JA_00_01;GES.EDT) 1(RE;L-;"+vFormCode+") 2(**;;"+vContesto+") 3(OJ;*USRPRF;"+vUtente+")  P(XMLRS("+vMode+"))";			
			if (vSectionCode != null){
				vFunToCall = "F(INT;JA_00_01;GES.EDT) 1(RE;U-;"+vSectionCode+") 2(**;;"+vContesto+") 3(OJ;*USRPRF;"+vUtente+") 6(RE;L-;"+vFormCode+") P(XMLRS("+vMode+")SECLS("+vSectionCode+"))";				
			}
			
			
			vStruct = (new  UIFunctionDecoder(vFunToCall)).getFunInput();
			if (vResponse != null){
				vStruct.setInput(vResponse);
			}


			UIDialogSetupEngine vEngine = null;
          String vMetodo = "GES.EDT";
          Oggetto vFormDaFiltrare = null;
          String[] vListaSezioni = null;
          String vParametroDlg = "XMLRS("+vMode+")";
          String vNomeSetup = "**";
          Oggetto vForm;
          // When a section is set, the edited object is the section (RE/U-), with the form as
          // filter and a one-element section list. Otherwise the form itself is edited and there
          // is no filter or list.
          if (vSectionCode != null){
              vForm = new Oggetto("RE", "U-", vSectionCode, "");
              vFormDaFiltrare = new Oggetto("RE", "L-", vFormCode, "");
              vListaSezioni = new String[1];
              vListaSezioni[0] = vSectionCode;
          }
          else
              vForm = new Oggetto("RE", "L-", vFormCode, "");

          String vDescCfg = "";
          // The prefill response built above becomes the starting setup, so a previously entered
          // value reopens in the wizard.
          String vSetup = vResponse; 
          
          UIFunInputStructure vFun = SetupUtility.paramsToFun(vMetodo, vParametroDlg, vForm, vContesto, vUtente, vNomeSetup, vDescCfg, vSetup, vFormDaFiltrare, vListaSezioni);
          
          if (iContainer != null && !(iContainer instanceof Frame)){
              vEngine = new UIDialogSetupEngine((Dialog)iContainer, iGuiEvtListener, vFun);
          } else{
              vEngine = new UIDialogSetupEngine((Frame)iContainer, iGuiEvtListener, vFun);
          }

          // Only exit mode 1 can produce a result. Any other exit clears it.
          String vG30Resp = vEngine.getResult();
			if (vEngine.getExitMode() == 1) {
          
				Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vG30Resp);
				// The reply is accepted when its configuration is not empty or when the root has
				// an EsitoG30 child with Stato="OK".
				Element vEsitoG30 = (Element) vDoc.selectSingleNode("/*/EsitoG30[@Stato='OK']");
			
				if (!UIG30Utility.isEmptyCfg(vDoc) || vEsitoG30 != null){
					String vRes = null;
					// An empty configuration with an OK outcome gives an empty code. Format "P"
					// serialises the setup with option 0. Format "F" takes the raw data of the
					// Risposte/DATI element and logs the whole document. Any other format
					// serialises with option 1.
					if (vEsitoG30 != null && UIG30Utility.isEmptyCfg(vDoc)){
						vRes = "";
					} else
					if ("P".equalsIgnoreCase(vFormato)){
						vRes = UIG30Utility.setupDoc2String(vDoc, 0);
					}
					else
					if("F".equalsIgnoreCase(vFormato)){
						Element vDati = (Element)vDoc.selectSingleNode("/*/Risposte/DATI");
						if (vDati != null) {
							vRes = (String)vDati.getData();
						}
						LogManager.logSYSOUT("restituito"+vDoc.asXML());
					} 
					else{
						vRes = UIG30Utility.setupDoc2String(vDoc, 1);
					}
					// The result's parameter is the form code, plus "/section" when a section is
					// set. The format is appended only after a section and only if it came from
					// iParametro. Example: "MOD1/S1;X" is returned unchanged, while "MOD1;X" comes
					// back as "MOD1".
					String vParametro = vFormCode;
					if(vSectionCode != null){
						vParametro +=  "/"+vSectionCode;
						if( vFormatoPassatoNelParametro &&  vFormato != null){					
							vParametro += ";"+vFormato; 
						}
					}
					iResult = new Oggetto(iTipo, vParametro, vRes, "");
				}
			}
			else {
				iResult = null;
			}
      } else if (TelbetixUtility.isCommandObject(iTipo, iParametro)) {
    	  if(UIExternalServersManager.getServer("MUSHE")!= null && UIExternalServersManager.getServer("MUSHE").isInitialized()){
    		  //esiste la catena e puo allora chiamare la catena
              if(iDaCodice.startsWith("?") || iDaCodice.startsWith("!"))
          		iDaCodice = iDaCodice.substring(1,iDaCodice.length());
              // The command text is sent as INPUT to a search function on that server, and the
              // whole XML reply string becomes the code. An empty command shows a message asking
              // for a command name instead.
              if (StringUtility.isNotEmptyString(iDaCodice)) {
        	String vSearchFunStr = "F(INT;XMLSHE;SEA) 1("+ iTipo + ";" + iParametro +";) SERVER(MUSHE)";
            vSearchFunStr = vSearchFunStr + (" INPUT("+ iDaCodice +")");
           	UIFunctionDecoder vFunDec = new UIFunctionDecoder(vSearchFunStr);
            UIFunInputStructure vSearchFun = vFunDec.getFunInput();
            String command = UIXmlProvider.readXml(vSearchFun);
            iResult = new Oggetto(iTipo, iParametro, command, "");
              } else {
                Element vMessaggioEl = null;
                LoocupMessage vMessageObj = new LoocupMessage(new Object(), "Command wizard require a command", "Command wizard require a command. Please write a command name in field and then press F4 for command parameter wizard", 65, "INFO", null);
                vMessaggioEl = vMessageObj.getMessageAsXml();
                UIMessageShower vShower = new UIMessageShower(iContainer instanceof MainGuiFrame ? (MainGuiFrame)iContainer : MainGuiFrame.getFramePrincipale());
                vShower.displaySingleMessage(vMessaggioEl);
              }

    	  } else{
              Element vMessaggioEl = null;
              LoocupMessage vMessageObj = new LoocupMessage(new Object(), "Command wizard require an active MUSHE plugin", "", 65, "INFO", null);
              vMessaggioEl = vMessageObj.getMessageAsXml();
              UIMessageShower vShower = new UIMessageShower(iContainer instanceof MainGuiFrame ? (MainGuiFrame)iContainer : MainGuiFrame.getFramePrincipale());
              vShower.displaySingleMessage(vMessaggioEl);
    	  }
      } else if (TelbetixUtility.isWizardObjectOLD(iTipo, iParametro)) { //ricerca per i Wizard
		  UIG30Dialog vDlg = null;
		  Document vXmlResponse = null;
		  String vFormCode = null;
		  String vSectionCode = null; 
		  String[] vArraySezioniForm = null;
		  
		  if (iParametro.length() == 3)
			  vFormCode = "WIZ";
		  else if (iParametro.length()>6){
			  // Example: "XYZABC01" tries "WIZ_ABC". If that form exists, the section is "01"; if
			  // not, the form becomes "ABC01".
			  vFormCode = "WIZ_"+iParametro.substring(3, 6);
			  if (TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), "RE", "L-", vFormCode)){
				  vSectionCode = iParametro.substring(6);
			  } else {
				  vFormCode = iParametro.substring(3);
			  }
			  // Both tests build the same one-element section array, so any section found is
			  // passed on the same way.
			  if (vSectionCode != null && vSectionCode.charAt(0) == 'L'){
				  vArraySezioniForm = new String[1];
				  vArraySezioniForm[0] = vSectionCode;
			  } else if (vSectionCode != null) {
				  vArraySezioniForm = new String[1];
				  vArraySezioniForm[0] = vSectionCode;
				  
			  }
		  } 
		  else if (iParametro.length()>3)
			  vFormCode = "WIZ_"+iParametro.substring(3);
		  else
			  vFormCode = "WIZ";
		  
		  // An existing code is converted into a wizard XML response so the dialog opens
		  // prefilled.
		  if (iDaCodice != null)
			  vXmlResponse = UIG30Utility.buildXmlResponseWIZARD(iDaCodice);			
		  if (iContainer != null && !(iContainer instanceof Frame)){
			  vDlg = new UIG30Dialog((Dialog)iContainer, vFormCode, vArraySezioniForm, vXmlResponse, null, 6);
          } else{
              vDlg = new UIG30Dialog((Frame)iContainer, vFormCode, vArraySezioniForm, vXmlResponse, null, 6);
          }				
		  String vResult = vDlg.getResult();
		  // When the dialog result parses, the text of Risposte/WIZARD replaces it. If that
		  // element is missing, the raw result string is kept. A result that does not parse gives
		  // null.
		  Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResult);
		  if (vDoc != null) {
			  Element vWizard = (Element) vDoc.selectSingleNode("/*/Risposte/WIZARD");
			  if (vWizard != null)
				  vResult = vWizard.getText();
		  } else
			  vResult = null;
		  if (vResult != null)
			  iResult = new Oggetto(iTipo, iParametro, vResult, "");
		  else
			  iResult = null;
	  }else {
  	    // The generic branch gets back the original "?"-prefixed code, since its marker handling
  	    // below depends on that prefix.
  	    if (vCodiceRicerca != null)
  	  	  iDaCodice = vCodiceRicerca;
      	// In EMU5250 mode every type goes to the 5250-style search except the two variable kinds
      	// and dates, which fall through to the branches below.
      	if (SEARCH_MODE == EMU5250 && !TelbetixUtility.isLoocupVarAllObject(iTipo, iParametro) && !TelbetixUtility.isLoocupVarDirObject(iTipo, iParametro) && !TelbetixUtility.isDateObject(iTipo)) {
      	  UI5250ObjectSearch v5250ObjSearch = new UI5250ObjectSearch(iContainer, iTipo, iParametro, iDaCodice);
      	  iResult = v5250ObjSearch.doSearch();
      	}
      	else if (TelbetixUtility.isDateObject(iTipo)) {
      	   // A date code starting with "/" goes to the 5250-style search. A "/&" prefix is
      	   // collapsed to "/", so "/&ABC" becomes "/ABC" and a bare "/&" becomes "/".
      	   if (!StringUtility.isEmptyString(iDaCodice) && StringUtility.startsWith(iDaCodice, "/")) {
      	     if (StringUtility.startsWith(iDaCodice, "/&")) {
      	     	 if (iDaCodice.length() == 2)
      	     	   iDaCodice = "/";
      	     	 else
      	     	   iDaCodice = "/"+iDaCodice.substring(2);
      	     }
      	   	 UI5250ObjectSearch v5250ObjSearch = new UI5250ObjectSearch(iContainer, iTipo, iParametro, iDaCodice);
      	   	 iResult = v5250ObjSearch.doSearch();
      	   }
      	   else {
             CalendarDialogControl vCalend = null;
             GregorianCalendar vProposedCal = null;
             // A typed date prefills the calendar. If the text does not parse, the calendar still
             // opens, set to the current time returned by getInstance.
             if (iDaCodice != null && !"".equalsIgnoreCase(iDaCodice.trim())) { //c'è una data scritta in ingresso.
                Date vProposedDate = TelbetixFormatUtility.codeToDate(iTipo, iParametro, iDaCodice);
                vProposedCal = (GregorianCalendar)GregorianCalendar.getInstance();
                if (vProposedDate != null)
                  vProposedCal.setTime(vProposedDate);
             }
             if (iContainer != null && !(iContainer instanceof Frame)){
               if (vProposedCal != null)
                 vCalend = new CalendarDialogControl((Dialog)iContainer, LangManager.getMessage("TIT.0054"), true, vProposedCal);
               else
                 vCalend = new CalendarDialogControl((Dialog)iContainer, LangManager.getMessage("TIT.0054"), true);
             }
             else {
               if (vProposedCal != null)
           	 	 vCalend = new CalendarDialogControl((Frame)iContainer, LangManager.getMessage("TIT.0054"), true, vProposedCal);
               else
           	     vCalend = new CalendarDialogControl((Frame)iContainer, LangManager.getMessage("TIT.0054"), true);
             }
             // The dialog is centred and shown. Its date is read before dispose, and only a
             // non-null date is turned back into a code with dateToCode.
             FrameUtilites.centraFinestra(vCalend);
             vCalend.show();
             GregorianCalendar vDate = vCalend.getDate();
             vCalend.dispose();
             if (vDate != null) {
               String vCodice = TelbetixFormatUtility.dateToCode(vDate, iTipo, iParametro);
               iResult = new Oggetto(iTipo, iParametro, vCodice, "");
             }
      	  }
      	}
      	 else if (TelbetixUtility.isInstantObject(iTipo) && ("2".equalsIgnoreCase(iParametro) || "3".equalsIgnoreCase(iParametro))) {
        	InstantControlDialog vInstantControl = null;
            Date vInitialDate = GregorianCalendar.getInstance().getTime();
            vInitialDate.setSeconds(0);
            if (StringUtility.isNotEmptyString(iDaCodice)) {
            	vInitialDate = TelbetixUtility.hourCodeToDate(iTipo, iParametro, iDaCodice);
            }
            if (iContainer != null && !(iContainer instanceof Frame))
              vInstantControl = new InstantControlDialog((Dialog)iContainer, "Istante", true, vInitialDate, iParametro);
            else
              vInstantControl = new InstantControlDialog((Frame)iContainer, "Istante", true, vInitialDate, iParametro);
            FrameUtilites.centraFinestra(vInstantControl);
            vInstantControl.show();
            // The value is read before dispose; a null value means cancel and clears the result.
            String vValue = vInstantControl.getValue();
            vInstantControl.dispose();
            if (vValue != null)
              iResult = new Oggetto(iTipo, iParametro, vValue, "");
            else
            	iResult = null;
          }
  	  
      	else {
          // BASE-mode table search and the query-based dialogs share this preparation step.
          // vTipoRicerca is 0 for "!" or "+" and 1 for "?", and is passed to ObjSelectionDialog.
          boolean vSubSectorCase = false;
          String vSettore = null;
          boolean vClassCase = false;
          String vClasse = null;
          int vTipoRicerca = 0 ;
          // OG/TA codes whose fourth character is "!" or "?" are turned into a sector search. The
          // first three characters become the parameter of type "SS" and are remembered so they
          // can be put back in front of the chosen code. Example: "ABC?XY" in BASE mode gives
          // parameter "ABC", search type 1 and code "XY". In the other modes it gives "?XY", which
          // keeps the marker for the query path.
          if (iTipo.equals("OG") && iParametro.equals("TA") && iDaCodice.length()>=4 && (iDaCodice.charAt(3)=='!' || iDaCodice.charAt(3)=='?')) {
      		// These assignments overwrite the instance's iTipo and iParametro, so the changed
      		// values stay on this object after doSearch returns.
      		iTipo = "SS";
      		iParametro = iDaCodice.substring(0, 3);
      		vSettore = iParametro;
      		vSubSectorCase = true;
      		if (SEARCH_MODE != ADVANCED && SEARCH_MODE != EMU5250 && SEARCH_MODE != SCH) {
            if (iDaCodice.charAt(3)=='!')
        	  	vTipoRicerca =0;
            else if (iDaCodice.charAt(3)=='?')
        	  	vTipoRicerca =1;
      		  iDaCodice = iDaCodice.substring(4);
      		}
      		else
      		  iDaCodice = iDaCodice.substring(3);
      	}
      	// OG codes with an empty parameter and "!" or "?" as the third character become a class
      	// search, with the first two characters as both parameter and class. Example: "AB!X" gives
      	// class "AB" and code "X" in BASE mode. After a sector rewrite the parameter is no longer
      	// empty, so both cases never apply together.
      	if (iTipo.equals("OG") && StringUtility.isEmptyString(iParametro) && iDaCodice.length()>=3 && (iDaCodice.charAt(2)=='!' || iDaCodice.charAt(2)=='?')) {
    		iTipo = "OG";
    		iParametro = iDaCodice.substring(0, 2);
    		vClasse = iParametro;
    		vClassCase = true;
    		if (SEARCH_MODE != ADVANCED && SEARCH_MODE != EMU5250 && SEARCH_MODE != SCH) {
          if (iDaCodice.charAt(2)=='!')
      	  	vTipoRicerca =0;
          else if (iDaCodice.charAt(2)=='?')
      	  	vTipoRicerca =1;
    		  iDaCodice = iDaCodice.substring(3);
    		}
    		else {
    		  iDaCodice = iDaCodice.substring(2);
    		}
    	}
    	if (SEARCH_MODE != ADVANCED && SEARCH_MODE != EMU5250 && SEARCH_MODE != SCH) {
      	  // One each of "+", "!" and "?" is stripped in that order, and the last one stripped sets
      	  // the search type; any remaining run of markers is then removed. Example: "+?AB" becomes
      	  // "?AB" with type 0, then "AB" with type 1.
      	  if (TelbetixUtility.hasSearchCharacter(iTipo, iParametro, iDaCodice)) {
      		if (iDaCodice.startsWith("+")) {
              iDaCodice = iDaCodice.substring(1);
              vTipoRicerca =0;
      		}
      		if (iDaCodice.startsWith("!")) {
              iDaCodice = iDaCodice.substring(1);
              vTipoRicerca =0;
      		}
      		if (iDaCodice.startsWith("?")) {
              iDaCodice = iDaCodice.substring(1);
              vTipoRicerca =1;
      		}
      		while (iDaCodice.startsWith("!") || iDaCodice.startsWith("?") || iDaCodice.startsWith("+"))
      		  iDaCodice = iDaCodice.substring(1);
      	  }
          // The object manager for the client session feeds ObjSelectionDialog, which is given the
          // cleaned code, the filter and the search type.
          GestoreOggettiGenerici vGestOgg = new GestoreOggetti(MainGuiFrame.getClientSessionID(), iTipo, iParametro);
          ObjSelectionDialog vObjectTable = null;
          if (iContainer != null && !(iContainer instanceof Frame))
      	    vObjectTable = new ObjSelectionDialog((Dialog)iContainer, vGestOgg, 1, 2, vTipoRicerca, 0, iDaCodice, "", "", true, iFiltro);
          else
      	    vObjectTable = new ObjSelectionDialog((Frame)iContainer, vGestOgg, 1, 2, vTipoRicerca, 0, iDaCodice, "", "", true, iFiltro);
          if (iTitolo != null)
        	vObjectTable.setTitle(iTitolo);
          else
        	vObjectTable.setTitle(LangManager.getMessage("TIT.0015", iTipo, iParametro));
          // The table is forced on top and shown; the selected object is read only after
          // setVisible returns.
          FrameUtilites.alwaysOnTop(vObjectTable, true);
          vObjectTable.setVisible(true);
          iResult = vObjectTable.getSelectedObject();
          // Sector and class picks get their prefix back. Example: sector "ABC" with pick "XY"
          // gives code "ABCXY" with type "SS" and parameter "ABC". A class pick gets an empty
          // parameter.
          if (vSubSectorCase && iResult != null)
        	iResult = new Oggetto(iTipo, iParametro, vSettore+iResult.getCodice(), "");
          else if (vClassCase && iResult != null)
        	iResult = new Oggetto(iTipo, "", vClasse+iResult.getCodice(), "");
    	}
        else {
        	// Outside BASE mode the code is replaced by the query, which gets a leading "+" if it
        	// lacks one. Failing a query, the filter is used. Failing both, a code starting with
        	// "!" or "?" simply gets a "+" in front.
        	if (StringUtility.isNotEmptyString(iQuery)) {
        	  if (iQuery.startsWith("+"))
        	    iDaCodice = iQuery;
        	  else
        	    iDaCodice = "+"+iQuery;
        	}
        	else if (iFiltro != null) {
      		  iDaCodice = "+"+iFiltro.getCodice();
	  		  boolean vUseDot = true;
			  // The dot test runs on the "+"-prefixed code, so a dot anywhere in the filter code
			  // switches to parenthesised values. Example: code "F1" with values "A" and "B" gives
			  // "+F1.A.B", while code "F1.X" gives "+F1.X(A.B)".
			  if (iDaCodice.indexOf('.') > 0) {
	
  				vUseDot = false;
	  			iDaCodice=iDaCodice+"(";
			  }

			  for (int i=0; i<iFiltro.contaCampiFiltro();i++) {
			 	if (i==0 && vUseDot==false)
  		 		  iDaCodice=iDaCodice+(StringUtility.isNotEmptyString(iFiltro.getValoreCampo(i)) ? iFiltro.getValoreCampo(i) : "");
			 	else
      		 	  iDaCodice=iDaCodice+"."+(StringUtility.isNotEmptyString(iFiltro.getValoreCampo(i)) ? iFiltro.getValoreCampo(i) : "");
			  }
			  if (vUseDot==false)
        		iDaCodice=iDaCodice+")";
      		}
        	else if (iDaCodice.startsWith("!") || iDaCodice.startsWith("?"))
        		iDaCodice = "+"+iDaCodice;
            UIObjectSelectionDialog vDlg = null;
            String vServizio =null;
            String vFunzioneMetodo = null;
           
          // Variable objects and class-like types, including J6, J8 and J9, get a fixed service
          // and method for the selection dialog. All other types pass null for both.
          if(TelbetixUtility.isLoocupVarObject(iTipo, iParametro)){
        	  vServizio ="JA_00_20";
        	  vFunzioneMetodo = "SRC.VAR";
          }else if(TelbetixUtility.isClassObject(iTipo,iParametro) || "J6".equalsIgnoreCase(iTipo) || "J8".equalsIgnoreCase(iTipo) || "J9".equalsIgnoreCase(iTipo)){
        	  vServizio = "JA_00_32";
        	  vFunzioneMetodo = "LST";
          }

        	// SCH mode asks the server for a search function and runs it through the 5250-style
        	// search. When no function comes back, the result carries the NO_SERACH code.
        	if (SEARCH_MODE == SCH) {
        		UIFunInputStructure vFun = getFunSearch(iContainer, iTipo, iParametro, iDaCodice, iSearchInput);
        		if(vFun != null) {
        			UI5250ObjectSearch v5250Search = new UI5250ObjectSearch(iContainer, iTipo, iParametro, vFun);
        			iResult = v5250Search.doSearch();
        		} else {
        			iResult = new Oggetto(iTipo, iParametro, NO_SERACH, "");
        		}
        	} else {
        		try {
    	            if (iContainer != null && !(iContainer instanceof Frame)) {
      	  	            vDlg = new UIObjectSelectionDialog((Dialog)iContainer, iGuiEvtListener, iTipo, iParametro, iDaCodice, getExternalServerCode(), vServizio, vFunzioneMetodo);
    	      	    } else {
      	  	            vDlg = new UIObjectSelectionDialog((Frame)iContainer, iGuiEvtListener, iTipo, iParametro, iDaCodice, getExternalServerCode(), vServizio, vFunzioneMetodo);
    	        	}
    	                // Table export follows enableTableExport, and the dialog is put on top
    	                // before show.
    	                vDlg.enableTableExport(iTableExportEnabled);
      	  	   FrameUtilities.onTop(vDlg);
      	  	   vDlg.show();
      	  	   // Cancelling the dialog clears the result. Otherwise sector and class picks get
      	  	   // their prefix back, an Oggetto is returned as it is, and any other selection is
      	  	   // treated as a String code wrapped in an object of type "**".
      	  	   if (vDlg.getExitMode() == UIObjectSelectionDialog.ANNULL) {
      	  		   iResult = null;
      	  	   } else {
	      	  	   Object vResultObj = vDlg.getSelectedObject();
	      	  	   if (vResultObj == null) {
	      	  		   iResult = null;
	      	  	   } else if (vSubSectorCase) {
	      	  		   iResult = new Oggetto(iTipo, iParametro, vSettore+((Oggetto)vResultObj).getCodice(), "");
	      	  	   } else if (vClassCase) {
	      	  		   iResult = new Oggetto(iTipo, "", vClasse+((Oggetto)vResultObj).getCodice(), "");
	      	  	   } else if (vResultObj instanceof Oggetto) {
	      	  		   iResult = (Oggetto)vResultObj;
	      	  	   } else {
	      	  		   iResult = new Oggetto("**", "**", (String)vResultObj, "");
	      	  	   }
      	  	   }
      	  	   // The dialog is hidden and disposed only after the result has been read from it.
      	  	   vDlg.setVisible(false);
      	  	   vDlg.dispose();
    				vDlg = null;
        		} catch (UIObjSelectionException exc) {
        			if (StringUtility.isNotEmptyString(exc.getMessage())) {
        				ExtendedOptionPane.showErrorDialog(iContainer, LangManager.getMessage("MSG.0002"), exc.getMessage());
        			}
        			iResult = null;
        		}
        	}
        }
      }
    }
  }

	/**
	 * Gets the search function for the type, parameter, code and input, and runs it. From the main
	 * frame the call is direct; from anywhere else it is attached to the focused frame when there
	 * is one. The "Exec" attribute of the reply root's first "Oggetto" child is decoded into the
	 * function to run. Any failure, such as an unparsable reply or a missing element, is logged
	 * and gives null.
	 */
	private UIFunInputStructure getFunSearch(Window aContainer, String aTipo, String aParametro, String aDaCodice, String aInputSearch) {
	  UIFunInputStructure vFun = FunProvider.getInstance().getFun(FunProvider.FUN.FUN_SEARCH, aTipo, aParametro, aDaCodice, aInputSearch);
	  
	  String vResult = null;
	  if(aContainer != null && aContainer instanceof MainGuiFrame) {
		vResult = UIXmlProvider.readXml(vFun);
	  } else {
		  MainGuiFrame vParent = MainGuiFrame.getFocusedGuiFrame();
		  if (vParent != null) 
			  vResult = UIXmlProvider.readXml(vParent, vFun); //struttura parentata sul frame con il focus
		  else
			  vResult = UIXmlProvider.readXml(vFun);
	  }
		try {
			LogManager.logSYSOUT("Ricerca Oggetti: XML di definizione FUN="+vResult);
			Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResult);
			Element vFunElement = (Element)vDoc.getRootElement().selectSingleNode("Oggetto");
	      	UIFunctionDecoder vFunDec = new UIFunctionDecoder(vFunElement.attributeValue("Exec"));
	      	vFun = vFunDec.getFunInput();
	      	if(vFun == null){
	      		return null;
	      	}
	      	return vFun;
		} catch (Exception e) {
			LogManager.error(e);
		}
		return null;
  }

  /**
   * Walks the parent chain from the container's parent, not the container itself, and returns the
   * first MainGuiFrame it finds. It returns null for a null container or when no such ancestor
   * exists.
   */
  private static MainGuiFrame getParentFrame(Window aContainer) {
    if (aContainer == null)
      return null;
    MainGuiFrame vParent = null;
    Container vContainer = aContainer.getParent();
    while (vContainer != null) {
      if (vContainer instanceof MainGuiFrame) {
        vParent = (MainGuiFrame)vContainer;
        break;
      }
      vContainer = vContainer.getParent();
    }
    return vParent;
  }


  /**
   * Decodes iSearchInput into a GUI event and hands it to the listener. It then waits once on
   * iLock while LOCKED is set, until onFinishedGuiEvent stores a code and calls notify. An
   * interrupt ends the wait silently. The result is set only when a code was stored.
   */
  private void searchByFun() {
			FunctionToGuiEventDecoder vFunDec = new FunctionToGuiEventDecoder(iContainer);
			GenericGuiEvent vEvt = vFunDec.getGuiEvent(iSearchInput);
      
			iGuiEvtListener.guiActionRequested(vEvt);

			try {
				synchronized (iLock)  {
					if(LOCKED){
						LogManager.logSYSOUT("********* Locked in UISectionSelectorSCH  ******** ");
						iLock.wait();
					}		
				}
			} catch ( InterruptedException e ) {
			}
		
      if (iSelectedCodeByFun != null) {
      	iResult = new Oggetto(iTipo, iParametro, iSelectedCodeByFun, "");
      }
    }

    /**
     * Scans the current thread's stack for any class whose name contains "SwingWorker". doSearch
     * uses this to open the SCH section selector from a dialog only when running under such a
     * worker.
     */
    private boolean canUseSectionSelectorSCH(){
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        for (int i = 0; i < st.length; i++) {
            if(StringUtility.indexOf(st[i].getClassName(), "SwingWorker")>=0)
                return true;
        }
        return false;
    }

    /**
     * Swaps resolved variable values in a path back to their variable names. Only pairs whose
     * variable name starts with "[" are applied. Example: with the pair {"[HOME]", "D:\work"}, the
     * path "D:\work\docs\a.txt" becomes "[HOME]\docs\a.txt". A null pair array leaves the value
     * unchanged.
     */
    public String replaceValueWithVar(String aValue, String[][] aDefaultVarValue, boolean aCaseSensitive) {
      if (aValue == null)
        return null;
      // In case-insensitive mode both the input and each value are upper-cased before matching, so
      // the returned text is upper case too.
      if (!aCaseSensitive)
        aValue = aValue.toUpperCase();
      boolean vReplaceVar = false;
      if (aDefaultVarValue != null) {
        for (int i = 0; i < aDefaultVarValue.length; i++) {
          String vVar = aDefaultVarValue[i][0];
          String vValue = aDefaultVarValue[i][1];
          if (!aCaseSensitive)
            vValue = vValue.toUpperCase();
          if (vVar.length() > 0 && vVar.charAt(0) == '['
              && StringUtility.indexOf(aValue, vValue, true) >= 0) {
            aValue = StringUtility.replace(aValue, vValue, vVar, -1, aCaseSensitive);
            vReplaceVar = true;
          }
        }
      }
      return aValue;
    }

    @Override
    public Oggetto getSelectedObject() {
        return iResult;
    }

    /**
     * Builds an XML string with a Base root, an empty Service element and an Oggetto container.
     * The container holds one child Oggetto for the result, or no child when there is none. Type,
     * parameter, code and description are encoded with encodeString, Nome and Exec are always
     * empty, and the declared encoding is MainApplication.ENCODING.
     */
    public String getSelectedObjectsAsXML() {
        String vResultAsXml = "";
          //open base element
          vResultAsXml += "<?xml version=\"1.0\" encoding=\""+MainApplication.ENCODING+"\" ?>"+
      "<Base Testo=\"Risultato ricerca\"><Service Titolo1=\"\" Titolo2=\"\" Funzione=\"\" Servizio=\"\"/>"+
      "<Oggetto Testo=\"Oggetti selezionati\">";

          if(getSelectedObject() != null){
            Oggetto[] vSelObjects = new Oggetto[1];
            vSelObjects[0] = getSelectedObject();
                for (int i=0; i<vSelObjects.length; i++) {
                  vResultAsXml += "<Oggetto Nome=\"\"";

                  vResultAsXml += " Tipo=\""+UIXmlUtilities.encodeString(vSelObjects[i].getTipo());

                  vResultAsXml += "\" Parametro=\""+UIXmlUtilities.encodeString(vSelObjects[i].getParametro())+"\"";

                  vResultAsXml += " Codice=\""+UIXmlUtilities.encodeString(vSelObjects[i].getCodice())+"\"";

                  vResultAsXml += " Testo=\""+UIXmlUtilities.encodeString(vSelObjects[i].getDescrizione())+"\" Exec=\"\""+" />";
                }
          }

          //close element objects
          vResultAsXml += "</Oggetto>";
          //close element base
          vResultAsXml += "</Base>";

        return vResultAsXml;
    }

    public void enableTableExport(boolean aB) {
      iTableExportEnabled = aB;
    }

  /**
   * Stores the response before clearing LOCKED and calling notify under iLock, so searchByFun
   * finds the code when it wakes. When LOCKED is not set, the code is only stored.
   */
  @Override
  public void onFinishedGuiEvent(GenericGuiEvent finishedEvent, String aResponse) {
    if (MainApplication.DEBUG) {
      LogManager.logSYSOUT("UITelbetixObjectSearch - onFinishedGuiEvent. restituito:"+aResponse);
    }
    iSelectedCodeByFun = aResponse;
    if (LOCKED) {
      LOCKED = false;
      synchronized (iLock)  {
        iLock.notify();
        LogManager.logSYSOUT("---------- Unlocked in UITelbetixObjectSearch ---------");
      }
    }
  }

}
