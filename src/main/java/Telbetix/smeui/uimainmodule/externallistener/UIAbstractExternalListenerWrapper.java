package Telbetix.smeui.uimainmodule.externallistener;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;

/**
 * Base for external listener wrappers: subclasses provide the lifecycle and sendEvt, while testEvt
 * replays a test file through sendEvt.
 */
public abstract class UIAbstractExternalListenerWrapper
{

  // INIZIALIZZAZIONE CLASSE

  /**
   * Attiva un eventuale thread con poll dell'ambiente per ricevere eventi ed inoltrarli all'ambiente su cui gira luce. con UIXAbstractListener.
   * Il listener eventualmente se in polling, deve inviare da solo e direttamente le funzioni XALERT.
   */
  public abstract boolean initialize();

  abstract public String sendEvt(MainGuiFrame aFrame, UIFunInputStructure aFunInput);

  // DISTRUZIONE CLASSE

  public abstract void destroy();


  /**
   * Permette di disattivare la notifica del messaggio in caso di errore. Viene
   * usata nel caso l'errore è atteso...
   * Es: Pulsante di test del listener.
   */
  private static boolean iDisableErrorMessage = false;
  
  
  
  /**
   * Listener gestito dall'oggetto.
   */
  UIAbstractExternalListener iListener = null;
  
  /**
   * @param aExtListener
   */
  public UIAbstractExternalListenerWrapper(UIAbstractExternalListener aExtListener)
  {
    this.iListener = aExtListener;
  }
  
  /**
   * Restituisce il listener gestito dallo wrapper.
   * 
   * @return
   */
  public UIAbstractExternalListener getListener()
  {
    return iListener;
  }

  /**
   * Invia al programma RPG una funzione derivante dall'esecuzione del listener
   * definito da aFunInput.
   * 
   * @param aFrame
   *          : frame a cui inviare la funzione.
   * @param aFunInput
   *          : struttura contenentela funzione che definisce il listener.
   */
  public String testEvt(MainGuiFrame aFrame, UIFunInputStructure aFunInput)
  {
    String vResult = null;
    
    // Se ho ricevuto la struttura che definisce il listener
    if (aFunInput != null)
    {
      File vFileForTest = null;
      /*
       * Recupero la directory sotto LST/userCode che contiene i file di test del
       * codice listener.
       */
      String vDir = SystemUtils.USER_DIR + SystemUtils.FILE_SEPARATOR + "LOOCUP_XML" + 
                    SystemUtils.FILE_SEPARATOR + "LST" + 
                    SystemUtils.FILE_SEPARATOR + MainGuiFrame.getUser () + 
                    SystemUtils.FILE_SEPARATOR + this.getListener().getCodice();
      File vDirFile = FileUtility.getFile(vDir);
      if (FileUtility.fileExists(vDirFile) == false)
      {
        // Creating the folder lets the user drop test files in later; the current call still
        // returns null because the folder is empty.
        vDirFile.mkdirs();
      }
      // Covers both a failed mkdirs and a path that already exists as a plain file.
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

      // listFiles returns null on an I/O error, in which case this line throws instead of
      // returning.
      if (vDirContent.length < 1)
      {
        return null;
      }

      // Recupero un random
      int vRandomInt = new Random(System.currentTimeMillis()).nextInt();

      // Calcolo l'indice del file da leggere a partire dal random
      int vFileIndicator = Math.abs(vRandomInt % vDirContent.length);
      
      // Mi prendo il file di test che sarà usato come input per il listener
      vFileForTest = vDirContent[vFileIndicator];
      LogManager.logSYSOUT("Per il test del listener " + this.getListener().getCodice() + " il wrapper ha scelto il file " + vFileForTest.getAbsolutePath());

      try
      {
        // Apro il file attorno al in stream.
        BufferedReader in = new BufferedReader(new FileReader(vFileForTest));
        String str;
        // Leggo il contenuto del file e lo scrivo sul result
        while ((str = in.readLine()) != null)
        {
          // vResult stays null for an empty file, which skips the sending below.
          if (vResult == null)
            vResult = "";
          vResult= vResult.concat(str).concat("\n");
        }
        // Chiudo il in stream.
        in.close();
      }
      catch (IOException e)
      {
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
        // The index is never 0 here: an empty first line puts the whole text, including line
        // breaks, into vFunction.
        if (vEndFunctionIndex > 0)
        {
          vFunction = vResult.substring(0, vEndFunctionIndex);
          // The input keeps its leading "\n".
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
            // Ties the function to this listener when the file does not name one.
            vFunction = vFunction.concat(" ").concat("LISTENER(").concat(this.getListener().getCodice()).concat(")");
          }
          // Mi decodifico la funzione in input.
          UIFunInputStructure vStruct = new UIFunctionDecoder(vFunction).getFunInput();
          vStruct.setInput(vInput);
          
          // Invio la funzione al Loser
          vResult = this.sendEvt(aFrame, vStruct);
        }
      }
    }
    return vResult;
  }
  
 
  /**
   * Azzera il valore dell'attributo iDisableMessage.
   * Questo metodo deve essere richiamato sempre quando si vuole re-inserire il comportamento 
   * di default della gestione errori esterni.
   * 
   * @param aDisableErrorMessage
   */
  public void setDisableErrorMessage(boolean aDisableErrorMessage)
  {
    iDisableErrorMessage = aDisableErrorMessage;
  }
  
  /**
   * Restistuisce vero se la segnalazione tramite messaggio di errore 
   * è stata abilitata/disabilitata.
   * 
   * Falso nel caso che il comportamento sia quello di default.
   * 
   * @return
   */
  public boolean isErrorMessageDisabled()
  {
    return iDisableErrorMessage;
  }
}
