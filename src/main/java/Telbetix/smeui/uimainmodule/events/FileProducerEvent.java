package Telbetix.smeui.uimainmodule.events;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import org.dom4j.Document;

/**
 * Evento il cui modulo produce dei file, raccolti per chi attende la fine dell'esecuzione.
 */
public class FileProducerEvent extends GenericGuiEvent
{
  private static final long serialVersionUID = 1L;

  private ArrayList<File> iGeneratedFiles = new ArrayList<File>();

  public FileProducerEvent(Object aSource, UIFunInputStructure aFunInputStructure, boolean aPopup, Document aXmlDocument)
  {
    super(aSource, aFunInputStructure, aPopup, aXmlDocument);
  }

  public FileProducerEvent(Object aSource, UIFunInputStructure aFunInputStructure, boolean aPopup, Dimension aPopupDimension, Document aXmlDocument)
  {
    super(aSource, aFunInputStructure, aPopup, aPopupDimension, aXmlDocument);
  }

  public void addGeneratedFile(File aFile)
  {
    // Null files are skipped. Duplicates are kept, and files stay in the order they were added.
    if (aFile != null) iGeneratedFiles.add(aFile);
  }

  public ArrayList<File> getGeneratedFiles()
  {
    // Returns the live list, not a copy. clone() copies only the listener list, so a clone shares
    // this list with its original.
    return iGeneratedFiles;
  }
}
