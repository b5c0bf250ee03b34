package Telbetix.smeui.uiform.page;

import java.io.File;
import java.io.FileOutputStream;

import org.dom4j.Document;
import org.dom4j.Element;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uiform.UIGeneratorInterface;
import Telbetix.smeui.uiform.sch.UIPdfPage;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Generatore di una pagina: da un elemento di copertina costruisce la copertina; da un documento
 * Loocup impagina le sezioni (Sez) del suo Layout con UIPdfPage in un PDF di una pagina A4.
 */
public class UIPageGenerator implements UIGeneratorInterface {

	private Element iCoverEl = null;
	private Document iXmlDocument = null;
	private MainGuiFrame iMainFrame = null;
	private UIFunInputStructure iFunInputStructure = null;
	private File iOutputFile = null;
	private boolean iOpenProduced = false;
	private GenericGuiEvent iGuiEvent = null;

	/**
	 * A page built with a cover element always produces the cover, even when layout data is
	 * present.
	 */
	public UIPageGenerator(Element aCoverEl) {
		iCoverEl = aCoverEl;
	}

	public UIPageGenerator(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument) {
		iMainFrame = aMainFrame;
		iFunInputStructure = aFunInputStructure;
		iXmlDocument = aXmlDocument;
	}

	/** Costruisce il PDF della pagina nella dimensione data. */
	public void buildFile(Rectangle aPageSize) {
		iOutputFile = null;
		if (iCoverEl != null) {
			UIDocCover vCover = new UIDocCover(iCoverEl, aPageSize);
			vCover.buildFile();
			iOutputFile = vCover.getOutputFile();
			return;
		}
		// Without a Layout the error is logged and getOutputFile() stays null.
		Element vLayoutEl = iXmlDocument != null && iXmlDocument.getRootElement() != null ? iXmlDocument.getRootElement().element("Layout") : null;
		if (vLayoutEl == null) {
			LogManager.error("UIPageGenerator: nessun Layout nel documento");
			return;
		}
		com.lowagie.text.Document vDoc = null;
		try {
			File vFile = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "FRM" + File.separator + "Pag", "page_" + System.currentTimeMillis(), ".pdf");
			vDoc = new com.lowagie.text.Document(aPageSize);
			PdfWriter.getInstance(vDoc, new FileOutputStream(vFile));
			vDoc.open();
			// The page is sized to the content area inside the document's default margins, not to
			// the full page.
			UIPdfPage vPage = new UIPdfPage(vLayoutEl, new Rectangle(vDoc.right() - vDoc.left(), vDoc.top() - vDoc.bottom()));
			vPage.setWidthPercentage(100);
			vDoc.add(vPage);
			vDoc.close();
			iOutputFile = vFile;
		} catch (Exception e) {
			LogManager.error(e);
			if (vDoc != null && vDoc.isOpen()) {
				vDoc.close();
			}
		}
	}

	public void run() {
		// Run always builds an A4 page. Use buildFile for other sizes.
		buildFile(PageSize.A4);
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
