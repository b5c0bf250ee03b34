package Telbetix.smeui.uimainmodule.events;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.awt.Dimension;

import org.dom4j.Document;

/**
 * Built for components GNT and GND. It adds no state, and its type code from the class name is
 * GANTT_EVENT.
 */
public class GanttEvent extends GenericGuiEvent
{
  private static final long serialVersionUID = 1L;

  public GanttEvent(Object aSource, UIFunInputStructure aFunInputStructure, boolean aPopup, Document aXmlDocument)
  {
    super(aSource, aFunInputStructure, aPopup, aXmlDocument);
  }

  public GanttEvent(Object aSource, UIFunInputStructure aFunInputStructure, boolean aPopup, Dimension aPopupDimension, Document aXmlDocument)
  {
    super(aSource, aFunInputStructure, aPopup, aPopupDimension, aXmlDocument);
  }
}
