package Telbetix.smeui.uimainmodule.events;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;

import java.awt.Dimension;

import org.dom4j.Document;

/**
 * Chiamata di un programma tramite l'emulatore; la risposta va al richiedente: la sorgente, se ascolta
 * le chiamate di programma, o quello indicato.
 */
public class ProgramCallEvent extends GenericGuiEvent
{
  private static final long serialVersionUID = 1L;

  /**
   * Transient, so a deserialized event has no requester until setProgramCallRequester is called.
   */
  private transient UIProgramCallListener iProgramCallRequester = null;
  private boolean iShowFatherOnUndo = true;

  public ProgramCallEvent(Object aSource, UIFunInputStructure aFunInputStructure, boolean aPopup, Document aXmlDocument)
  {
    // Delegates with a null dimension so the requester detection below also runs for this
    // constructor.
    this(aSource, aFunInputStructure, aPopup, null, aXmlDocument);
  }

  public ProgramCallEvent(Object aSource, UIFunInputStructure aFunInputStructure, boolean aPopup, Dimension aPopupDimension, Document aXmlDocument)
  {
    super(aSource, aFunInputStructure, aPopup, aPopupDimension, aXmlDocument);
    // A source that does not listen for program calls leaves the requester null; set one
    // explicitly to receive the reply.
    if (aSource instanceof UIProgramCallListener) iProgramCallRequester = (UIProgramCallListener) aSource;
  }

  public UIProgramCallListener getProgramCallRequester()
  {
    return iProgramCallRequester;
  }

  public void setProgramCallRequester(UIProgramCallListener aRequester)
  {
    iProgramCallRequester = aRequester;
  }

  public boolean isShowFatherOnUndo()
  {
    return iShowFatherOnUndo;
  }

  public void setShowFatherOnUndo(boolean aShowFatherOnUndo)
  {
    iShowFatherOnUndo = aShowFatherOnUndo;
  }
}
