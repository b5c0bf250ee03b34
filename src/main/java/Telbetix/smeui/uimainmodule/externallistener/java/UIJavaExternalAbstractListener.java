/*
 * Base for listener threads that poll on a fixed interval and feed EVT events into the GUI. run
 * waits until MainGuiFrame.LOOCUP_STARTED turns true, then repeatedly calls the subclass's
 * doAction and sleeps for the listener's polling interval. doAction reports events through
 * sendEvt, which flags the cycle; a cycle without such a call ends with a ping instead. The loop
 * ends once stopListener or destroy clears the active flag.
 */
package Telbetix.smeui.uimainmodule.externallistener.java;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.uiexternalservices.UILoocupSession;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.EvtEvent;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

public abstract class UIJavaExternalAbstractListener extends Thread implements UIJavaExternalListenerInterface
{
  // ////////////////////////////////////////////////////////////////////
  //
  // ATTIBUTI
  //
  // ////////////////////////////////////////////////////////////////////

  public UILoocupSession iLoocupSession;

  public UIJavaExternalListener iListener;

  private boolean isThreadActive = true;

  /**
   * Reset at the start of each cycle and set by sendEvt; run reads it to decide whether a ping is
   * needed.
   */
  private boolean iIsEvtSent = false;

  public void stopListener()
  {
    isThreadActive = false;
    try
    {
      // Interrupting wakes the thread from its sleep so the cleared flag is seen at once; destroy
      // only clears the flag, so the thread stops after the current sleep.
      this.interrupt();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void run()
  {
    if (this.iListener.isDebugMode())
      LogManager.logSYSOUT("UIJavaExternalAbstractListener - run ");

    while (!MainGuiFrame.LOOCUP_STARTED)
    {
      try
      {
        this.sleep(this.iListener.getPolling());
        this.yield();
      }
      catch (InterruptedException e)
      {

      }
    }

    while (isThreadActive)
    {
      iIsEvtSent = false;
      doAction();
      if (!iIsEvtSent && iListener != null)
      {
        // Nessun evento inviato nel ciclo: invio un ping
        ping(this.iListener.getFocusedFrame());
      }
      
      if (this.iListener.isDebugMode())
        LogManager.logSYSOUT("UIJavaExternalAbstractListener - ciclo while");
      try
      {
        this.sleep(getListener().getPolling());
        this.yield();
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  @Override
  public void destroy()
  {
    isThreadActive = false;
  }

  @Override
  public String ping(MainGuiFrame aFrame)
  {
    // With no managing service and listener code "X1" this yields "F(EVT;LOSER_11;PNG)
    // LISTENER(X1)".
    String vFun = "F(" + "EVT" + ";" + (this.iListener.getManagingEvtService() != null ? this.iListener.getManagingEvtService() : EvtEvent.DEFAULT_SERVICE)  + ";" + EvtEvent.CODE_EVT_PING + ") LISTENER(" + this.iListener.getCodice() + ")";

    UIFunInputStructure vStruct = new UIFunctionDecoder(vFun).getFunInput();
    vStruct.setInput("Effettuato ping");
    if (this.iListener.isDebugMode())
      LogManager.logSYSOUT(this.iListener.getDescrizione() + " - inviato ping: " + vFun);

    // The cast relies on the decoder turning an EVT function into an EvtEvent.
    EvtEvent vEvt = (EvtEvent) new FunctionToGuiEventDecoder(this).getGuiEvent (vStruct);
    try
    { 
      //Inviato direttamente all'handler del gus.
      if (aFrame == null)
      {
        // With no frame the ping goes to the current transaction of the session manager.
        SessionManager.getInstance().getTransaction().guiActionRequested(vEvt, false);
      }
      else
      {
        aFrame.guiActionRequested(vEvt, false);
      } 
    }
    catch (Exception exc)
    {
      LogManager.error("Exception Controlled. Ping requested from listener: " + iListener.getCodice()); 
      if (MainApplication.DEBUG)
      {
        LogManager.error(exc);
      }
    }
    
    // Returns "PING" whether or not delivery succeeded; failures are only logged.
    return "PING";
  }

  @Override
  public String sendEvt(MainGuiFrame aFrame, UIFunInputStructure aFunInput)
  {
    // Set first so that run skips the ping for this cycle, even if delivery below fails.
    iIsEvtSent = true;

    if (this.iListener.isDebugMode())
    {
      LogManager.logSYSOUT("LISTENER: " + iListener.getDescrizione() + " codice: " + iListener.getCodice() + " - inviato evento: " + aFunInput.toString());
    }

    // Se il servizio non è impostato nella funzione, imposto il servizio di
    // default.
    if (StringUtility.isEmpty(aFunInput.getFunzione()))
    {
      aFunInput.setFunzione(EvtEvent.DEFAULT_SERVICE);
    }

    EvtEvent vEvtEvent = (EvtEvent) new FunctionToGuiEventDecoder(this).getGuiEvent (aFunInput);
    // Exceptions from delivery reach the caller, unlike in ping.
    aFrame.guiActionRequested(vEvtEvent, false);

    return null;

  }

  public abstract void doAction();

  public UIJavaExternalListener getListener()
  {
    return iListener;
  }

  public void setListener(UIJavaExternalListener listener)
  {
    iListener = listener;
  }

  public UILoocupSession getLoocupSession()
  {
    return iLoocupSession;
  }

  public void setLoocupSession(UILoocupSession loocupSession)
  {
    iLoocupSession = loocupSession;
  }

}
