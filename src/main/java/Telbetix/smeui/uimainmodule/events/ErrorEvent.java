package Telbetix.smeui.uimainmodule.events;

/**
 * Errore da mostrare all'utente: messaggio breve, dettaglio ed eventuale eccezione d'origine.
 */
public class ErrorEvent extends GenericGuiEvent
{
  private static final long serialVersionUID = 1L;

  private String iErrorMessage;
  private String iDetailedErrorMessage;
  private transient Throwable iException;

  public ErrorEvent(Object aSource, String aErrorMessage)
  {
    this(aSource, aErrorMessage, null, null);
  }

  public ErrorEvent(Object aSource, String aErrorMessage, String aDetailedErrorMessage)
  {
    this(aSource, aErrorMessage, aDetailedErrorMessage, null);
  }

  public ErrorEvent(Object aSource, String aErrorMessage, String aDetailedErrorMessage, Throwable aException)
  {
    // There is no function, no popup and no xml, so the event only carries the error. The source
    // may be null, because the base class replaces it.
    super(aSource, null, false, null);
    iErrorMessage = aErrorMessage;
    // Senza dettaglio esplicito si usa il messaggio dell'eccezione, se c'e'
    iDetailedErrorMessage = aDetailedErrorMessage != null ? aDetailedErrorMessage
        : (aException != null ? aException.toString() : "");
    iException = aException;
    // The short message also becomes the error state, so code that reads only getErrorState still
    // sees the failure.
    setErrorState(aErrorMessage);
  }

  public String getErrorMessage()
  {
    return iErrorMessage;
  }

  public String getDetailedErrorMessage()
  {
    return iDetailedErrorMessage;
  }

  public Throwable getException()
  {
    return iException;
  }

  @Override
  public String getEventType()
  {
    return "ERROR_EVENT";
  }
}
