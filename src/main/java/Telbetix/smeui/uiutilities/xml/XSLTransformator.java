package Telbetix.smeui.uiutilities.xml;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;

/**
 * Trasformazioni XSL (servizio JA_00_58): l'XML dell'oggetto 1 (un file, o l'INPUT della funzione
 * se il codice e' vuoto) e' trasformato con il foglio XSL dell'oggetto 2. Con un file
 * nell'oggetto 3 il risultato vi e' scritto e la risposta lo riporta, altrimenti la risposta e'
 * il risultato stesso.
 */
public class XSLTransformator {

	/**
	 * Created on first request; getInstance is synchronized so two concurrent first calls cannot
	 * build two instances.
	 */
	private static XSLTransformator sInstance = null;

	/**
	 * The factory is shared by all calls, while each call builds its own Transformer from its XSL
	 * file.
	 */
	private final TransformerFactory iFactory = TransformerFactory.newInstance();

	private XSLTransformator() {
	}

	public static synchronized XSLTransformator getInstance() {
		if (sInstance == null)
			sInstance = new XSLTransformator();
		return sInstance;
	}

	public String getResult(UIFunInputStructure aFunInput) {
		String vXmlPath = aFunInput.getCodiceOggetto1();
		String vXslPath = aFunInput.getCodiceOggetto2();
		String vOutPath = aFunInput.getCodiceOggetto3();
		try {
			// A blank or missing object-1 code means the XML to transform is the function INPUT
			// text rather than a file.
			Source vXml = vXmlPath == null || vXmlPath.trim().length() == 0 ? new StreamSource(new StringReader(aFunInput.getInput()))
					: new StreamSource(new File(vXmlPath));
			Transformer vTransformer = iFactory.newTransformer(new StreamSource(new File(vXslPath)));
			// With an output file, the answer is a lookup document carrying object J1 PATHFILE
			// with the path and the file name, not the transformed text.
			if (vOutPath != null && vOutPath.trim().length() > 0) {
				vTransformer.transform(vXml, new StreamResult(new File(vOutPath)));
				Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
				UIXmlUtilities.addOggetto(vDoc.getRootElement(), "J1", "PATHFILE", vOutPath, new File(vOutPath).getName());
				return vDoc.asXML();
			}
			StringWriter vOut = new StringWriter();
			vTransformer.transform(vXml, new StreamResult(vOut));
			return vOut.toString();
		} catch (Exception e) {
			// Every failure, such as a missing file or a bad stylesheet, ends up here and comes
			// back to the caller as an information message inside a document, never as an
			// exception.
			LogManager.error(e);
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addMessage(vDoc, "Trasformazione XSL non eseguita: " + e.getMessage(), aFunInput.toString(), 80,
					Telbetix.smeui.uicommand.uimessage.UIMessageObject.TYPE.INFORMATION);
			return vDoc.asXML();
		}
	}
}
