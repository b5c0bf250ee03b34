package Telbetix.smeui.uimainmodule.events;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.awt.Dimension;

import org.dom4j.Document;

/**
 * Apertura di un albero; il sottotipo e' il metodo della funzione (vuoto per l'albero semplice).
 */
public class TreeEvent extends GenericGuiEvent
{
  private static final long serialVersionUID = 1L;

  public TreeEvent(Object aSource, UIFunInputStructure aFunInputStructure, boolean aPopup, Document aXmlDocument)
  {
    super(aSource, aFunInputStructure, aPopup, aXmlDocument);
  }

  public TreeEvent(Object aSource, UIFunInputStructure aFunInputStructure, boolean aPopup, Dimension aPopupDimension, Document aXmlDocument)
  {
    super(aSource, aFunInputStructure, aPopup, aPopupDimension, aXmlDocument);
  }

  public String getSubType()
  {
    UIFunInputStructure vFun = getFunInputStructure();
    // Never null: a missing function or method gives "", otherwise the method trimmed, so " ABC "
    // gives "ABC".
    return (vFun == null || vFun.getMetodo() == null) ? "" : vFun.getMetodo().trim();
  }
}
