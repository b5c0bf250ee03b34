package Telbetix.smeui.uimainmodule.events;

/**
 * Xml ricevuto non valido: viene mostrato per l'analisi.
 */
public class XMLErrorEvent extends GenericGuiEvent
{
  private static final long serialVersionUID = 1L;

  private String iXml;

  public XMLErrorEvent(Object aSource, String aXml)
  {
    // Built without a function or document, so the raw text in iXml is the only payload.
    super(aSource, null, false, null);
    iXml = aXml;
  }

  public String getXml()
  {
    return iXml;
  }

  @Override
  public String getEventType()
  {
    return "XML_ERROR_EVENT";
  }
}
