package Telbetix.smeui.uiform;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;

import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;

/**
 * Generatore di documenti avviato dal modulo form: riceve l'evento, produce il file di output
 * e gestisce il proprio setup.
 */
public interface UIGeneratorInterface {

	public void setGuiEvent(GenericGuiEvent aEvent);

	public void run();

	public File getOutputFile();

	public boolean isOpenProduced();

	public void setOpenProduced(boolean aFlag);

	public boolean isNewSetup();

	public Element manageSetup(MainGuiFrame aMainGuiFrame, Document aDocument);
}
