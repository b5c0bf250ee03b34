package Telbetix.smeui.uiform.doc;

import java.util.Hashtable;

import org.dom4j.Document;

import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Section;
import org.dom4j.Element;

import Telbetix.smeui.uidoc.viewer.UIHtmlDocGenerator;
import Telbetix.smeui.uimainmodule.MainGuiFrame;

/**
 * Generatore di documenti PDF (o RTF) da un documento Loocup: usa lo stesso parsing del
 * generatore HTML, ma scrive nel formato grafico richiesto (0 PDF, 1 RTF, 2 HTML) e tiene i
 * parametri della funzione (FRMPA, FRMFI, _BATCH_MODE) per il file di destinazione.
 */
public class UIPdfDocGenerator extends UIHtmlDocGenerator {

	/**
	 * aFunParams is stored only after the super constructor returns, and that constructor does not
	 * receive it.
	 */
	public UIPdfDocGenerator(MainGuiFrame aMainFrame, String aOrientamento, Document aXmlDocument, boolean aFlatDoc, int aMaxDepth,
			int aDocumentType, Element aSetupElement, String aFunzione, boolean aOpenProduced, Hashtable aFunParams) {
		super(aMainFrame, aOrientamento, aXmlDocument, aFlatDoc, aMaxDepth, aDocumentType, aSetupElement, aFunzione, aOpenProduced);
		iFunParams = aFunParams;
		// il generatore HTML forza il tipo 2: qui vale il formato richiesto
		iDocumentType = aDocumentType;
	}

	protected String getGenCod() {
		return "Pdf";
	}

	// Decodifiche dei tag del testo, offerte agli altri generatori PDF (schede) che impaginano
	// testi con le stesse regole.

	public com.lowagie.text.Element decodeParagraphTag(String aToken, String aClosePar, String aExtra) {
		// These public wrappers expose the protected decoders, so UIPdfSchGenerator can call them
		// on the instance it holds rather than by subclassing.
		return decodePAR(aToken, aClosePar, aExtra);
	}

	public com.lowagie.text.Element decodeTableTag(String aToken, String aClosePar, String aExtra) {
		return decodeTAB(aToken, aClosePar, aExtra);
	}

	public com.lowagie.text.Element decodeHeaderTag(String aToken, String aDelimiter, String aExtra) {
		return decodeHEA(aToken, aDelimiter, aExtra);
	}

	public Paragraph decodeLinkTag(String aToken, boolean aLastInLine, String aExtra, Section aEventGestor, int aMaxLevel) {
		return decodeDEC(aToken, aLastInLine, aExtra, aEventGestor, aMaxLevel);
	}

	public Paragraph decodeRowTag(String aToken, String aDelimiter, String aExtra) {
		return decodeRIG(aToken, aDelimiter, aExtra);
	}

	public Phrase decodeTitleTag(String aToken, String aExtra) {
		return decodeTIT(aToken, aExtra);
	}

	public Paragraph decodeIntTag(String aToken) {
		return decodeINT(aToken);
	}
}
