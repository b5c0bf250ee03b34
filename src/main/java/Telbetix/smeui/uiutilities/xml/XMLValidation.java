package Telbetix.smeui.uiutilities.xml;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

/**
 * Validazione di file XML su uno schema XSD.
 */
public class XMLValidation {

	private final String iXsdPath;
	private Schema iSchema = null;

	public XMLValidation(String aXsdPath) {
		iXsdPath = aXsdPath;
	}

	/** Null se il file e' valido, altrimenti il messaggio dell'errore. */
	public String validate(String aXmlPath) {
		try {
			// The schema is compiled on the first call and reused; if compiling fails it stays
			// null, so the next call tries again.
			if (iSchema == null)
				iSchema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(iXsdPath));
			Validator vValidator = iSchema.newValidator();
			vValidator.validate(new StreamSource(new File(aXmlPath)));
			return null;
		} catch (Exception e) {
			// Some exceptions carry no message; toString still gives the class name, so a failure
			// never returns null, which would mean the file is valid.
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
	}
}
