package Telbetix.smeui.uimainmodule.externallistener;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uicommon.uiexternalservices.UILoocupSession;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.externallistener.java.UIJavaExternalAbstractListener;
import Telbetix.smeui.uimainmodule.externallistener.java.UIJavaExternalListener;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;

/**
 * Test listener: on each cycle it replays a random file from its test folder as an event, or sends
 * a ping when no usable file exists.
 */
public class UiExternalListenerTester extends UIJavaExternalAbstractListener
{
  // Attributi =========================================
  
  private String iCod;
  
  private String iTestFolder = null;

  
  // Metodi Pubblici ===================================
  
  @Override
  public boolean initialize(UILoocupSession aLoocupSession, UIJavaExternalListener aListener)
  {
    this.setLoocupSession (aLoocupSession);
    this.setListener (aListener);
    
    // iListener must be set before this point, which is why setListener comes first.
    iCod = iListener.getCodice ();
    
    iTestFolder = SystemUtils.USER_DIR + SystemUtils.FILE_SEPARATOR + "LOOCUP_XML" + 
        SystemUtils.FILE_SEPARATOR + "LST" + 
        SystemUtils.FILE_SEPARATOR + MainGuiFrame.getUser () + 
        SystemUtils.FILE_SEPARATOR + iCod;
    // Starts the polling thread only after the test folder path is known, because doAction reads
    // it.
    start();
    return true;
  }

  @Override
  public void doAction()
  {
    
    MainGuiFrame vFocused=null;
    try 
    {
      // Falls back to the main frame if no frame has focus or the lookup throws.
      vFocused = MainGuiFrame.getFocusedGuiFrame();
    }
    catch (Exception exc) {
      if (MainApplication.DEBUG)
      {
        LogManager.error("********** Exception controlled *************"); 
        LogManager.error(exc);
        LogManager.error("**** END * Exception controlled * END *******"); 
        
      }
    }
    if (vFocused == null)
    {
      vFocused = MainGuiFrame.getFramePrincipale();
    }
    
    String vEvt = testEvt(vFocused);
    // Marks the cycle as sent only for a replayed file, so run() does not add a second ping.
    iListener.setEvtSent("EVT".equals(vEvt));
  }
  
  public String testEvt(MainGuiFrame frame)
  {
    String vResult = null;
    File vFileForTest = null;
    
    String vDir = getTestFolder();
    File vDirFile = FileUtility.getFile(vDir);
    if (FileUtility.fileExists(vDirFile) == false)
    {
      vDirFile.mkdirs();
    }
    if (!vDirFile.isDirectory())
      return null;

    // Mi recupero solo i file della directory quindi non recupero le directory
    File[] vDirContent = vDirFile.listFiles(new FileFilter()
    {
      @Override
      public boolean accept(File vPathname)
      {
        return !vPathname.isDirectory();
      }
    });

    // A missing or empty folder returns null without pinging; the base run() then pings because no
    // event was sent.
    if (vDirContent.length < 1)
    {
      return null;
    }

    // Recupero un random
    int vRandomInt = new Random(System.currentTimeMillis()).nextInt();
    
    // Rendo la variabile positiva.
    vRandomInt = Math.abs(vRandomInt);

    // Calcolo l'indice del file da leggere a partire dal random
    int vFileIndicator = vRandomInt % vDirContent.length;
    
    // Mi prendo il file di test che sarà usato come input per il listener
    vFileForTest = vDirContent[vFileIndicator];
    LogManager.logSYSOUT("Per il test del listener " + iCod + " ho scelto il file " + vFileForTest.getAbsolutePath());

    try
    {
      // Apro il file attorno al in stream.
      BufferedReader in = new BufferedReader(new FileReader(vFileForTest));
      String str = null;
      // Leggo il contenuto del file e lo scrivo sul result
      while ((str = in.readLine()) != null)
      {
          if (vResult == null)
            vResult = "";
          vResult= vResult.concat(str).concat("\n");
      }
      // Chiudo il in stream.
      in.close();
    }
    catch (IOException e)
    {
      LogManager.error(e);
    }
    catch (Exception ex)
    {
    }
    
    if (vResult != null)
    {
      String vFunction = null;
      String vInput = "";

      // Ego separo dalla funzione da eseguire il contenuto di input.
      int vEndFunctionIndex = vResult.indexOf("\n");
      if (vEndFunctionIndex > 0)
      {
        vFunction = vResult.substring(0, vEndFunctionIndex);
        vInput = vResult.substring(vEndFunctionIndex);
      }
      else
      {
        vFunction = vResult;
        vInput = "";
      }
      
      // Se ho dei dati da inviare
      if (vFunction != null)
      {
        // Eseguo un test sul codice listener a cui deve essere associata la funzione.
        if (vFunction.indexOf("LISTENER(") < 0)
        {
          vFunction = vFunction.concat(" ").concat("LISTENER(").concat(iCod).concat(")");
        }
        // Mi decodifico la funzione in input.
        UIFunInputStructure vStruct = new UIFunctionDecoder(vFunction).getFunInput();
        vStruct.setInput(vInput);
        
        // Invio la funzione al Loser
        vResult = this.sendEvt(frame, vStruct);
        // Overrides sendEvt's return value (null) so the caller can tell an event from a ping.
        vResult = "EVT";
      }
    }
    else
    {
      // if file ping did not exsists, ping as usual.
      vResult = this.ping(frame);
      // Reached only for an empty file; the "PING" returned by ping() is replaced by "PNG".
      vResult = "PNG";
    }
    
    return vResult;
  }
  
  public String getTestFolder()
  {
    return iTestFolder;
  }
  
  

    
}
