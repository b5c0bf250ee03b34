package Telbetix.smeui.uimainmodule.events;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import org.dom4j.Document;

/**
 * Richiesta da eseguire in un modulo esterno in ascolto sulla porta indicata. Una richiesta
 * registrata resta nello stack dei moduli come richiesta esterna.
 */
public class ExternalEvent extends GenericGuiEvent
{
  private static final long serialVersionUID = 1L;

  private int iExternalModulePort;
  /**
   * Stored exactly as given. The decoder passes true for component EXT.
   */
  private boolean iRegistred;

  public ExternalEvent(Object aSource, UIFunInputStructure aFunInputStructure, boolean aPopup, Document aXmlDocument, int aExternalModulePort, boolean aRegistred)
  {
    // This class has no constructor that takes a popup size, so the popup dimension stays null.
    super(aSource, aFunInputStructure, aPopup, aXmlDocument);
    iExternalModulePort = aExternalModulePort;
    iRegistred = aRegistred;
  }

  public int getExternalModulePort()
  {
    return iExternalModulePort;
  }

  public boolean isRegistred()
  {
    return iRegistred;
  }

  @Override
  public String getEventType()
  {
    return "EXTERNAL_EVENT";
  }
}
