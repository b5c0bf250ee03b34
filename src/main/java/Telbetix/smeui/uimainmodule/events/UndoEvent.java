package Telbetix.smeui.uimainmodule.events;

/**
 * Richiesta di ritorno al modulo precedente; di norma riattiva anche il frame padre.
 */
public class UndoEvent extends GenericGuiEvent
{
  private static final long serialVersionUID = 1L;

  private String iResponse = null;
  /**
   * True by default, so the parent frame is shown again unless a handler clears this.
   */
  private boolean iShowFather = true;
  private boolean iRefreshRequested = false;

  public UndoEvent(Object aSource)
  {
    // No function, popup or XML document: an undo carries only the flags and the optional response
    // below.
    super(aSource, null, false, null);
  }

  public UndoEvent(Object aSource, boolean aRefreshRequested)
  {
    this(aSource);
    iRefreshRequested = aRefreshRequested;
  }

  public String getResponse()
  {
    return iResponse;
  }

  public void setResponse(String aResponse)
  {
    iResponse = aResponse;
  }

  public boolean isShowFather()
  {
    return iShowFather;
  }

  public void setShowFather(boolean aShowFather)
  {
    iShowFather = aShowFather;
  }

  public boolean isRefreshRequested()
  {
    return iRefreshRequested;
  }

  @Override
  public String getEventType()
  {
    // A fixed type string, since the function input is always null for this event.
    return "UNDO_EVENT";
  }
}
