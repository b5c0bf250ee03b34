package Telbetix.smeui.uimainmodule.events;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.awt.Dimension;

import org.dom4j.Document;

/**
 * A file-producing event with the same two constructors as FileProducerEvent. Its only added state
 * is the volume flag.
 */
public class PdfFormEvent extends FileProducerEvent
{
  private static final long serialVersionUID = 1L;

  /**
   * Both constructors leave this false, and isInVolume returns it unchanged.
   */
  private boolean iInVolume = false;

  public PdfFormEvent(Object aSource, UIFunInputStructure aFunInputStructure, boolean aPopup, Document aXmlDocument)
  {
    super(aSource, aFunInputStructure, aPopup, aXmlDocument);
  }

  public PdfFormEvent(Object aSource, UIFunInputStructure aFunInputStructure, boolean aPopup, Dimension aPopupDimension, Document aXmlDocument)
  {
    super(aSource, aFunInputStructure, aPopup, aPopupDimension, aXmlDocument);
  }

  /**
   * Vero quando il documento e' generato come parte di un volume.
   */
  public boolean isInVolume()
  {
    return iInVolume;
  }
}
