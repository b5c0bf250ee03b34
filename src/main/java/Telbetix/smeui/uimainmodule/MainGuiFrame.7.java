/*
 * Main application window code: it picks and launches the first module at startup, keeps a
 * per-user chronology XML document in memory and on disk, and manages a stack of opened modules
 * whose top entry drives the active panel. Startup goes through callFirstFuncion, which turns a
 * function string, or the Service element of the startup XML, into a GenericGuiEvent and
 * dispatches it, often deferred with SwingUtilities.invokeLater inside a reopened session
 * transaction. Modules are pushed by registerNewModule, which stamps each with a code built from
 * the frame code and the stack depth, and refreshActivePanel pops the top module and dispatches
 * its event again. XML modules can be loaded from a string, a chosen file or a Document, and every
 * path ends in loadModuleFromXMLDocument, which turns the processed XML into an event. The
 * chronology is read into the static CHRONOLOGY_DOCUMENT, trimmed on load and pruned on save.
 */
package Telbetix.smeui.uimainmodule;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FilteredFileChooser;
import Telbetix.smec_s.utility.GarbageUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixIconUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.autoclosingwindow.AutoCloseInterface;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.nativefun.DelphiFunctions;
import Telbetix.smeui.uibasemodule.UIBaseModule;
import Telbetix.smeui.uicommand.UIButtonPanel;
import Telbetix.smeui.uicommand.UIHeaderPanel;
import Telbetix.smeui.uicommand.UILoocupMenuItem;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.events.ComEvent;
import Telbetix.smeui.uimainmodule.events.ErrorEvent;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.events.TreeEvent;
import Telbetix.smeui.uimainmodule.events.XMLErrorEvent;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;
import Telbetix.smeui.uitree.UITreeModule;
import Telbetix.smeui.uitree.chrontree.UIChronologyPanel;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.awt.BorderLayout;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

@SuppressWarnings("serial")
public class MainGuiFrame extends JFrame implements GuiEventListener, UIProgramCallListener, GuiEventFinishedListener, WindowFocusListener, AutoCloseInterface
{
    /**
     * Base directory for chronology files under the working directory; per-user subdirectories sit
     * below it, and a shared chronology.xml here is the fallback when a user has no file of their
     * own.
     */
    public static final String CHRONOLOGY_PATH = SystemUtils.USER_DIR+File.separator+"LOOCUP_DAT"+File.separator+"CHR"+File.separator;
    /**
     * Static, so every frame shares it; loadChronology replaces it, and saveChronology prunes it
     * and writes it out.
     */
    public static Document   CHRONOLOGY_DOCUMENT = null;
    public static boolean WITH_CONSOLE   = MainApplication.DEBUG;
    /**
     * Set to true only at the end of callFirstFuncion, after the first module has been dispatched
     * or scheduled and the title has been built.
     */
    public static boolean LOOCUP_STARTED = false;
    public boolean DEBUG = MainApplication.DEBUG;
    /**
     * Prefix of the stack codes handed out by registerNewModule; while it is null, string
     * concatenation makes those codes begin with "null-".
     */
    String    iFrameCode       = null;
    /**
     * Panel currently shown; rebuildButtonPanel and rebuildHeaderPanel read it without a null
     * check, and registerExtMirrorPanelAsActive replaces it with a mirror panel.
     */
    AbstractModulePanel iActivePanel = null;

    /**
     * Opened modules in opening order, with the most recent on top; its size gives the numeric
     * suffix of the next stack code.
     */
    Stack<UIStackableObject>  iOpenedModules    = new Stack<UIStackableObject>();

    /**
     * Double-buffered container that receives the button panel at BorderLayout.SOUTH.
     */
    JPanel              iInternalPane     = new JPanel(true);
    protected UIHeaderPanel       iHeaderPanel;
    protected UIButtonPanel       iButtonPanel;
    /** Ultima directory di loocup accedute */
    String              iLastSelectedDir  = "LOOCUP_XML/";
    
    /**
     * Menu items tied to the active panel; refreshActivePanel empties this list before the panel
     * is reloaded.
     */
    private Vector<UILoocupMenuItem> iLoocupMenuItemList  = new Vector<UILoocupMenuItem>();

    
    /**
     * Chooses and launches the first module. A non-empty vFunzioneStart is decoded directly;
     * otherwise the Service element of vXmlAsDoc supplies the function, or the root tree menu is
     * used when that element is absent, and the XML is attached as static XML. The event then goes
     * to a base module in console mode or to a tree panel for tree functions; in any other mode it
     * is dispatched later on the event thread, unless running in batch mode. Any exception is
     * logged and rethrown as a RuntimeException, which skips the title and the started flag.
     */
    private void callFirstFuncion(String vFunzioneStart, Document vXmlAsDoc)
    {
      // With NO_INI_PAGE set nothing is launched, and the title, the alias list and the started
      // flag are left untouched as well.
      if (MainApplication.NO_INI_PAGE)
        {
          return;
        }
        try
          {
            GenericGuiEvent vFirstModuleEvt = null;
            if (StringUtility.isNotEmptyString(vFunzioneStart))
              {
                // Aggiornamento da eseguire se il file update.info non esiste ancora
                File vUpdateScript = new File("aggiornaTelbetixGO.bat");
                File vUpdateInfo = new File("update.info");
                // The update script is dispatched synchronously as a module ahead of the start
                // function, only while the script exists and update.info is absent.
                if (vUpdateScript.exists() && !vUpdateInfo.exists())
                  {
                    vFirstModuleEvt = new FunctionToGuiEventDecoder(this).getGuiEvent("F(INT;JA_00_05;OPN) 1(J1;PATHFILE;aggiornaTelbetixGO.bat)");
                    guiActionRequested(vFirstModuleEvt);
                  }
                // Overwrites the update event variable; that event has already been handled above.
                vFirstModuleEvt = new FunctionToGuiEventDecoder(this).getGuiEvent(vFunzioneStart);
              }
            else
              {
                //   <Service  Funzione="F(TAB;SO_01;OPN) 1(SO_01;PATHTOLL;values1;PathToLL)" />
                Element vServiceElem = (Element) (vXmlAsDoc.getRootElement().selectSingleNode("Service"));
                
                // Without a Service element the root tree menu function is used, and because it
                // starts with F(TRE it later takes the tree branch.
                if (vServiceElem == null)
                  {
                    // allora faccio partire il menu radice ad albero!
                    
                    vFunzioneStart = "F(TRE;*MNU;)";
                    vFirstModuleEvt = new FunctionToGuiEventDecoder(this).getGuiEvent(vFunzioneStart);
                    vFirstModuleEvt.setStaticXML(vXmlAsDoc);
                  }
                  else
                  {
                    vFunzioneStart = vServiceElem.attributeValue("Funzione");
                    vFirstModuleEvt = new FunctionToGuiEventDecoder(this).getGuiEvent(vFunzioneStart);
                    vFirstModuleEvt.setStaticXML(vXmlAsDoc);
                  }
                // Set only when the start function came from the XML rather than from
                // vFunzioneStart.
                UIVariableManager.setVarValue("*BASEMNU", "1");
              }

            // In console mode a base module for the session's first-menu input is shown at once,
            // and the first event is dispatched afterwards on the event thread.
            if (WITH_CONSOLE)
              {
                UIFunInputStructure vInputStr = SessionManager.getInstance().getTransaction().getFunInputFirstMenu();
                UIBaseModule vBaseModule = new UIBaseModule(this, vInputStr, vXmlAsDoc, vFirstModuleEvt);
                vBaseModule.setGuiEvent(new ComEvent(this, vInputStr, false, vXmlAsDoc));
                showPanel(vBaseModule, true);
                
                final GenericGuiEvent vFinalFirstModuleEvt = vFirstModuleEvt;
            	 LoocupSession ls = SessionManager.getInstance().getTransaction();
                 // The client session ID is captured now because the invokeLater task runs outside
                 // the current transaction. The task reopens a transaction with that ID around the
                 // dispatch and closes it afterwards; with no session the event is dispatched
                 // without a transaction.
                 final String vFinCodConn = ls!=null ? ls.getClientSessionID() : null;
            	SwingUtilities.invokeLater(new Runnable()
                    {
                      public void run() 
                        {
                    	  if(vFinCodConn!=null)  SessionManager.getInstance().openTransaction(vFinCodConn);
                          guiActionRequested(vFinalFirstModuleEvt);
                          if(vFinCodConn!=null)  SessionManager.getInstance().closeTransaction();
                        }
               });
              }
            else if (vFunzioneStart.startsWith("F(TRE"))  // eseguo l'albero
              {
                // Tree functions build a UITreeModule directly instead of dispatching the event.
                // If the decoder gave no input structure, no panel is shown, but the startup is
                // still logged with empty details.
                UIFunInputStructure vStartIS = vFirstModuleEvt.getFunInputStructure();
                if (vStartIS != null)
                  {
                    UITreeModule vTreePanel = new UITreeModule(this, vStartIS);
                    vTreePanel.setGuiEvent(new TreeEvent(this, vStartIS, false, vFirstModuleEvt.getXMLAsDocument()));
                    showPanel(vTreePanel, true);
                  }
                LogManager.logStartup("TIM","STRTRE","Avviato menu iniziale ad albero", "", vStartIS != null ? vStartIS.toString(false) : "");
              }
            else if (!MainApplication.BATCH) // eseguo il primo oggetto "evento"
              {
                final GenericGuiEvent vFinalFirstModuleEvt = vFirstModuleEvt;
                if (!MainApplication.BATCH)
                  {
                    boolean test_FF = false;


                    if (test_FF)
                    {
                    	 guiActionRequested(vFinalFirstModuleEvt);
                    }
                    else
                    {
                    	 // Same deferred dispatch as in console mode, except that a startup log
                    	 // entry is written inside the transaction after the event has been
                    	 // handled.
                    	 LoocupSession ls = SessionManager.getInstance().getTransaction();
                         final String vFinCodConn = ls!=null ? ls.getClientSessionID() : null;
                    	
	                    SwingUtilities.invokeLater(new Runnable()
	                    {
	                      public void run() 
	                        {
	                    	  if(vFinCodConn!=null)  SessionManager.getInstance().openTransaction(vFinCodConn);
	                          guiActionRequested(vFinalFirstModuleEvt);
	                          LogManager.logStartup("TIM","STREXB","Avviata scheda iniziale", "",vFinalFirstModuleEvt.getFunInputStructure().toString(false));
	                          if(vFinCodConn!=null)  SessionManager.getInstance().closeTransaction();
	                        }
	                    });
                    }
                  }
              }
            // Switches icons to the colored path when the icon utility's hash check passes.
            if (TelbetixIconUtility.checkHash())
              {
                LogManager.logStartup("TIM","SETCOLICO","Impostato path icone: " + TelbetixIconUtility.getColoredIconPath(), "");
                TelbetixIconUtility.setIconPath(TelbetixIconUtility.getColoredIconPath());
              }
          }
          catch (Exception exc)
          {
            LogManager.error("Errore nell'inizializzazione di loocup", exc);
            throw new RuntimeException(exc);
          }
      // Reached only when no exception was thrown: builds the title, resets the short path alias
      // list and marks startup as done.
      buildAndSetTitle();
      UIShortPathPanel.resetAliasList();
      LogManager.logStartup("TIM","RESALI","Reset Alias List", "");
      LOOCUP_STARTED = true;
    }
    
   
    /**
     * Reads a 10x10 matrix of single digits in row-major order from the first 100 characters, so
     * row i, column j comes from index i*10+j; for example, row 2, column 3 reads character 23. A
     * shorter string throws StringIndexOutOfBoundsException, a non-digit character throws
     * NumberFormatException, and characters after the first 100 are ignored.
     */
    public static int[][] getAuthMatrixFromString(String aValueString) {
        int[][] vValues = new int[10][10];
        for (int i = 0; i < vValues.length; i++) {
            for (int j = 0; j < 10; j++)
            {
                int vPlace = (i*10+j);
                int vValue = Integer.parseInt (aValueString.substring(vPlace, vPlace+1));
                vValues[i][j] = vValue;
            }
        }
        return vValues;
    }

    // -----------------------------------------------------CARICA LE CRONOLOGIE
    // -------------------- Inizializzazione
    
    private void loadChronology() {
        // On a server no file is read: the chronology becomes an in-memory default with a single
        // Service entry and no Oggetto entries.
        if (MainApplication.SERVER) {
            CHRONOLOGY_DOCUMENT = UIXmlUtilities.buildDocumentFromXmlString("<Base Testo=\"Cronologia\"><Service Titolo1=\"Cronologia\" Titolo2=\"\" Funzione=\"F(TRE;*MNU;) 1(;;) 2(;;) 3(;;) P()\"/><Header><Livello Caratteristiche=\"A01\"/></Header></Base>");
            return;
        }
        // Per-user directory below CHRONOLOGY_PATH, created when it does not exist yet.
        File vChronDir = FileUtility.getFile(CHRONOLOGY_PATH+getUser()+File.separator);
        if (!FileUtility.fileExists(vChronDir))
          {
            vChronDir.mkdirs();
          }
        // The user file is named after the environment description, so each environment keeps its
        // own chronology; when that file does not exist, the shared chronology.xml is tried
        // instead.
        File vChronMenu = FileUtility.getFileWitchCheck(vChronDir,"chronology_"+getDescAmbiente()+".xml");
        
        if (!FileUtility.fileExists(vChronMenu))
          {
           vChronMenu = FileUtility.getFile(CHRONOLOGY_PATH+"chronology.xml");
          }

        try
          {
            // A read or parse failure is logged and leaves CHRONOLOGY_DOCUMENT unchanged; if it is
            // still null, the built-in default is used below.
            CHRONOLOGY_DOCUMENT = UIXmlUtilities.buildDocumentFromXmlFile(vChronMenu);
          }
          catch (Exception ex)
          {
            LogManager.error(ex);
            LogManager.logSYSOUT("XML nel file " + vChronMenu.getAbsolutePath() + " non valido o file inesistente,vado col default");
          }
        if (CHRONOLOGY_DOCUMENT == null)
          {
            CHRONOLOGY_DOCUMENT = UIXmlUtilities.buildDocumentFromXmlString("<Base Testo=\"Cronologia\"><Service Titolo1=\"Cronologia\" Titolo2=\"\" Funzione=\"F(TRE;*MNU;) 1(;;) 2(;;) 3(;;) P()\"/><Header><Livello Caratteristiche=\"A01\"/></Header></Base>");
          }
        
      else // limita a 150 cronologie
        {
          // Keeps only the last 150 Oggetto children of the root and detaches the oldest ones in
          // document order. For example, with 170 entries vStart is 20 and entries 0 to 19 are
          // removed; with 150 or fewer vStart stays -1 and nothing is removed. The ArrayList copy
          // keeps the indices stable while elements are detached.
          ArrayList vList = new ArrayList(CHRONOLOGY_DOCUMENT.getRootElement().elements("Oggetto"));
          int vSize  = vList.size();
          int vStart = -1;
          int vListDelta = 150;
          if (vSize > vListDelta)
            {
              vStart = vSize - vListDelta;
            }

          if (vStart>-1)
            {
              Element vSingleKey = null;
              for (int i = 0; i < vStart; i++)
              {
                vSingleKey = (Element)vList.get(i);
                if (vSingleKey != null ) 
                  {
                    vSingleKey.detach();
                  }
              }
            }
          }
    }

    // -----------------------------------------------------SALVA LE CRONOLOGIE 
   private void saveChronology()
   {
     // Targets the per-user, per-environment file and creates it, along with the user directory,
     // when it is absent. A failure to create either one, or an existing file that cannot be
     // written, only logs a warning and skips the save.
     File vChronMenu = FileUtility.getFile(CHRONOLOGY_PATH+getUser() + File.separator+"chronology_"+getDescAmbiente() + ".xml", false, true);
     if (!FileUtility.fileExists(vChronMenu))
     {
       try
       {
         File vUserDir = FileUtility.getFile(CHRONOLOGY_PATH+getUser());
         if (!FileUtility.fileExists(vUserDir) || !vUserDir.isDirectory())
         {
           if (!vUserDir.mkdirs())
           {
             LogManager.logSYSOUT("Warning. Cannot save chronology data: cannot create user dir"); 
            return; 
          }  
       }
         if (!vChronMenu.createNewFile())
         {
           LogManager.logSYSOUT("Warning. Cannot save Chronology data: cannot create file " + vChronMenu.getAbsolutePath()); 
           return;
         }
       }
       catch (IOException exc)
     {
         LogManager.logSYSOUT("Warning. Cannot save Chronology data: cannot create file " + vChronMenu.getAbsolutePath()); 
         return;
     }
     }
     else if (!vChronMenu.canWrite())
     {
       LogManager.logSYSOUT("Warning. Cannot save chronology data: file " + vChronMenu.getAbsolutePath() + " is write protected or not accessible"); 
       return;
   }

      if (CHRONOLOGY_DOCUMENT != null)
      {
       // Drops entries whose Time attribute is more than two weeks old before writing. XPath's <
       // operator converts both sides to numbers, so the quoted millisecond string compares
       // numerically; with vNow 5000 and a WEEK_IN_MILLIS of 1000 the cutoff is 3000, and an entry
       // with Time 2999 is removed. Entries without a Time attribute never match and are kept.
       long vNow = System.currentTimeMillis();
       long vTwoWeeksAgo = vNow - 2L * UIChronologyPanel.WEEK_IN_MILLIS;
       Element vRootEl = CHRONOLOGY_DOCUMENT.getRootElement();
       String vTimeString = Long.toString(vTwoWeeksAgo);
       String vXPath = "//Oggetto[@Time<\"" + vTimeString + "\"]";
       List vOldEls = vRootEl.selectNodes(vXPath);
       Iterator iter = vOldEls.iterator();
       while(iter.hasNext())
       {
         Element element = (Element) iter.next();
         element.detach();
       }
       try
       {
         // Write failures are only logged, and the pruned entries stay removed from the in-memory
         // document.
         UIXmlUtilities.buildXmlFileFromDocument(CHRONOLOGY_DOCUMENT, vChronMenu);
       }
       catch(Exception e)
       {
         LogManager.logSYSOUT("Warning. Cannot save Chronology data: cannot create file " + vChronMenu.getAbsolutePath()); 
         return;
       }    
      }
    }
   
   
   // ------------ AGGIORNAMENTO PANNELLI ----------------------------
    
    public void showObjectsMenuManager() 
      {
      }
  
    /**
     * Replaces the button panel with a new one built for the active panel, hands it to that panel,
     * and revalidates so the layout picks it up.
     */
    public void rebuildButtonPanel() {
        iInternalPane.remove(iButtonPanel);
        iButtonPanel  = new UIButtonPanel(iActivePanel);
        iActivePanel.setButtonPanel(iButtonPanel);
        iInternalPane.add(iButtonPanel, BorderLayout.SOUTH);
        iInternalPane.revalidate();
        repaint();
    }

    /**
     * Copies the active panel's two titles into the existing header panel without rebuilding it.
     */
    public void rebuildHeaderPanel() {
        iHeaderPanel.setTitle1(iActivePanel.getTitolo1());
        iHeaderPanel.setTitle2(iActivePanel.getTitolo2());
    }
    
    /**
     * Destroys the active panel and frees its components. If the top of the stack is a module
     * panel, it pops that panel and dispatches its stored event again with no popup and the static
     * XML cleared, so the event does not reuse the XML it carried; any other stack top is left in
     * place and no new panel is opened. An empty stack makes peek throw EmptyStackException.
     */
    public void refreshActivePanel()
    {
      UIStackableObject vStackObj = iOpenedModules.peek();
      getActivePanel().destroy();
      iLoocupMenuItemList.removeAllElements();
      GarbageUtility.freeComponent(getActivePanel());
      GarbageUtility.runGC();
      iLoocupMenuItemList.removeAllElements();
      // se in cima allo stack c'è un pannello modulo, lo si ricarica dal suo evento
      if (vStackObj.getObjectType().equals("ABSTRACT_MODULE_PANEL"))
        {
          vStackObj = iOpenedModules.pop(); // pannello rimosso dallo stack
          GenericGuiEvent vEvt = ((AbstractModulePanel)vStackObj).getGuiEvent();
          vEvt.setPopupRequested(false);
          vEvt.setStaticXML(null);
          guiActionRequested(vEvt, true);
        }
    }
    
    /**
     * Registra un nuovo oggetto/modulo nella lista degli oggetti menù attivi
     * @param aObject Oggetto da registrare con questo codice
     * @return il codice dell'oggetto-menu infilato nella lista
     */
    public String registerNewModule(UIStackableObject aObject)
    {
      // Combines the frame code with the stack depth after the push; for example, frame code "A"
      // with two modules already open gives "A-3". Codes can repeat after modules are popped,
      // since only the size is used.
      String  vStackCode          =  iFrameCode + "-" + (iOpenedModules.size() + 1);
      aObject.setStackCode(vStackCode);
      iOpenedModules.push(aObject);
      if (DEBUG) LogManager.logSYSOUT("New module registered with code: " +vStackCode);
      // External object requests also get a mirror panel, which becomes the active panel.
      if (aObject instanceof UIExternalObjRequest)
        {
          registerExtMirrorPanelAsActive(aObject);
        }
      return vStackCode;
    }

    private void registerExtMirrorPanelAsActive(UIStackableObject aObject) {
	// Builds the mirror panel from the request's event and XML and runs its after-show
	// initialization before making it active.
	ExtRequestMirrorPanel vExternalMirrorPanel   = new ExtRequestMirrorPanel(this, (UIExternalObjRequest)aObject);
	vExternalMirrorPanel.setGuiEvent(aObject.getGuiEvent());
	vExternalMirrorPanel.setXMLDocument(aObject.getXMLDocument());
	vExternalMirrorPanel.doAfterShowInitialization();
	iActivePanel = vExternalMirrorPanel;/* L'oggetto in primo piano diventa il mirror panel */
    }
    /**
     * Looks up an open frame by its code and falls back to the main frame for unknown codes.
     */
    public static MainGuiFrame getGuiFrame(String aCodice)
      {
        if (getOpenedFramesList().get(aCodice) != null)
          {
            return getOpenedFramesList().get(aCodice);
          }
        else  return getFramePrincipale();
      }

    /**
     * Outside server mode, asks the native layer for the header of the focused window and takes
     * its second dash-separated token as the frame code; for example, the header "X-7-Y" yields
     * "7". A header with fewer than two tokens throws, and the catch returns the main frame, as
     * happens for an empty or null header.
     */
    public static MainGuiFrame getFocusedGuiFrame()
      {
        MainGuiFrame vResult = getFramePrincipale();
        if (!MainApplication.SERVER)
          {
            String vFrameHeader = null;
            vFrameHeader = DelphiFunctions.getFocusedLoocupWindow(getServerSessionID());
            if (vFrameHeader != null && vFrameHeader.length()>0)
              {
                try
                  {
                    StringTokenizer vTokenizer = new StringTokenizer(vFrameHeader, "-");
                    vTokenizer.nextElement();
                    String vFrameCode = (String) vTokenizer.nextElement();
                    vResult = getGuiFrame(vFrameCode);
                  }
                catch (Exception exc)
                  {
                    vResult = getFramePrincipale();
                  }
              }
          }
        return vResult;
      }
    
    /**
     * Shorthand that uses this frame as both owner and listener, with empty type, parameter, code,
     * text and icon.
     */
    public void preview(String anAction)
    {
      preview(this, this, "", "", "", "", "", anAction);  
    }

    public void preview(MainGuiFrame aFrame, String aTipo, String aParametro, String aCodice,String aTesto, String aIcona, String anAction)
    {
      preview(aFrame, aFrame, aTipo, aParametro, aCodice,aTesto, aIcona, anAction);  
    }

    /**
     * Shows the function preview for the decoded action and reads its input structure as soon as
     * show returns. A non-null result is decoded into an event for aGuiEventListener; otherwise
     * the preview is hidden. The default cursor is restored on this frame, not on aFrame.
     */
    public void preview(MainGuiFrame aFrame, GuiEventListener aGuiEventListener, String aTipo, String aParametro, String aCodice,String aTesto, String aIcona, String anAction)
    {
      UIFunctionDecoder vFunDecoder = new UIFunctionDecoder(anAction);
      if (DEBUG) LogManager.debug(LogManager.LOGGER.ALL, "Action requested: " + anAction);
      UIFunctionPreview vMod = new UIFunctionPreview(aFrame, aGuiEventListener, aTipo, aParametro, aCodice,aTesto, aIcona, vFunDecoder.getFunInput());
      CursorUtility.setDefaultCursor(this);
      vMod.show();
      UIFunInputStructure vResult = vMod.getFunInputStructure();
      if (vResult != null)
        {
          FunctionToGuiEventDecoder vDec = new FunctionToGuiEventDecoder(this);
          aGuiEventListener.guiActionRequested(vDec.getGuiEvent(vResult));
        }
      else
        {
          vMod.setVisible(false);
        }
    }
    
    
    public void loadModuleFromXML(String aXml)
    {
      // A string that gives no document is reported through an XMLErrorEvent that carries the raw
      // text.
      Document vXmlDoc = UIXmlUtilities.buildDocumentFromXmlString(aXml);
      if (vXmlDoc != null)
        {
          loadModuleFromXMLDocument(vXmlDoc);
        }
        else
        {
          guiActionRequested(new XMLErrorEvent(this, aXml));
        }
    }
    
    /**
     * Carica un modulo presente su file
     */
    public void loadModuleFromXMLFile()
    {
      // Accepts .xml, .s01 and .s02 files and starts in the last directory used, which is updated
      // after each approved choice.
      String[] vExt = {"xml", "s01", "s02"};
      FilteredFileChooser vFileChooser = new FilteredFileChooser(iLastSelectedDir, vExt);
      vFileChooser.setSize(300, 200);
      File vSelFile = null;
      int vReturnVal = -1;
      // When a mirror panel is active, the dialog is opened with no parent frame.
      if (this.getActivePanel() instanceof ExtRequestMirrorPanel)
      {
        vReturnVal = vFileChooser.showOpenDialog(null);
      }
      else
      {
        vReturnVal = vFileChooser.showOpenDialog(this);  
      }
      if (vReturnVal == JFileChooser.APPROVE_OPTION)
        {
          vSelFile = vFileChooser.getSelectedFile();
          iLastSelectedDir = vSelFile.getParentFile().getAbsolutePath();
          Document vXmlDoc = null;
          try
          {
            // If the parser does not support one of these features, setFeature throws, and the
            // catch below reports it the same way as a parse error.
            SAXReader vReader = new SAXReader();
            // nessuna entità esterna risolta durante la lettura
            vReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            vReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            vReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            vXmlDoc = vReader.read(vSelFile);
          }
          catch (Exception e)
          {
            // On failure the error is shown and the file is opened externally; no module is loaded
            // because vXmlDoc stays null.
            ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"), "XML Error:" + e.getMessage());
            FileOpener.openFile(vSelFile);
          }
          if (vXmlDoc != null)
            {
                Document vDoc = vXmlDoc;
                if (vDoc != null) loadModuleFromXMLDocument(vDoc);
                    }
            }
    }
    
    public void loadModuleFromXMLDocument(Document aXmlDoc)
    {
      loadModuleFromXMLDocument(this, aXmlDoc);
    }
    
    /**
     * Passes the document through UIXmlProvider.readXml, parses the returned text again, and
     * decodes an event from it; a document that yields no event becomes an ErrorEvent with message
     * MSG.0020. The reparsed document, not aXmlDoc, is attached as static XML, and if reparsing
     * gives null, nothing is dispatched.
     */
    public static void loadModuleFromXMLDocument(MainGuiFrame aMainGuiFrame, Document aXmlDoc)
    {
     String vXmlContent = UIXmlProvider.readXml(aMainGuiFrame, null, false, aXmlDoc);
     Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlContent, false);
     if (vDoc != null)
       {
         FunctionToGuiEventDecoder vDec = new FunctionToGuiEventDecoder(aMainGuiFrame);
         GenericGuiEvent vEvt = vDec.getGuiEvent(vDoc);
         if (vEvt == null)   vEvt = new ErrorEvent(aMainGuiFrame, LangManager.getMessage("MSG.0020"));
         vEvt.setStaticXML(vDoc);
         aMainGuiFrame.guiActionRequested(vEvt);
         }
     }

  }
