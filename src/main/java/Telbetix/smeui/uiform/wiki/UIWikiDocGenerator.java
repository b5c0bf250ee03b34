package Telbetix.smeui.uiform.wiki;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.dom4j.Document;
import org.dom4j.Element;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uiform.UIGeneratorInterface;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

/**
 * Generatore di una pagina wiki: il contenuto del documento Loocup tradotto nel testo wiki come
 * per la pubblicazione (UIWikiConnector.parseTextForWiki) e scritto in un file di testo.
 */
public class UIWikiDocGenerator implements UIGeneratorInterface {

	private MainGuiFrame iMainFrame;
	private Document iXmlDocument;
	private boolean iOpenProduced;
	private File iOutputFile = null;
	private GenericGuiEvent iGuiEvent = null;

	public UIWikiDocGenerator(MainGuiFrame aMainFrame, Document aXmlDocument, boolean aOpenProduced) {
		iMainFrame = aMainFrame;
		iXmlDocument = aXmlDocument;
		iOpenProduced = aOpenProduced;
	}

	public void run() {
		// Reset first, so a missing document or a failed write leaves getOutputFile null rather
		// than the previous run's file.
		iOutputFile = null;
		if (iXmlDocument == null) {
			return;
		}
		String vContent = UIXmlUtilities.getContenutoFromDocument(iXmlDocument);
		// Missing content is translated as empty text.
		String vWiki = new UIWikiConnector(iMainFrame, iXmlDocument).parseTextForWiki(vContent != null ? vContent : "");
		Writer vOut = null;
		try {
			// The millisecond timestamp keeps files from separate runs apart within the same
			// session folder.
			File vFile = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "FRM" + File.separator + "WIKI", "wiki_" + System.currentTimeMillis(), ".txt");
			vOut = new OutputStreamWriter(new FileOutputStream(vFile), "UTF-8");
			vOut.write(vWiki);
			// The writer is closed and cleared before the file is recorded. iOutputFile is set
			// only once the text is fully written, and finally closes only a writer left open by
			// an exception.
			vOut.close();
			vOut = null;
			iOutputFile = vFile;
		} catch (Exception e) {
			LogManager.error(e);
		} finally {
			if (vOut != null) {
				try {
					vOut.close();
				} catch (Exception e) {
					LogManager.error(e);
				}
			}
		}
	}

	public File getOutputFile() {
		return iOutputFile;
	}

	public void setGuiEvent(GenericGuiEvent aEvent) {
		iGuiEvent = aEvent;
	}

	public boolean isOpenProduced() {
		return iOpenProduced;
	}

	public void setOpenProduced(boolean aFlag) {
		iOpenProduced = aFlag;
	}

	public boolean isNewSetup() {
		return false;
	}

	public Element manageSetup(MainGuiFrame aMainGuiFrame, Document aDocument) {
		return null;
	}
}
