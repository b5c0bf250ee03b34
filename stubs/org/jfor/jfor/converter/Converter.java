/*
 * Stand-in for the outside library org.jfor.jfor (XSL-FO to RTF converter), which no registry serves.
 * Converter: converts an XSL-FO document to RTF when constructed. The work is handed on to Apache FOP
 * (org.apache.xmlgraphics:fop from Maven Central, in the pom) with its RTF output; relative image
 * paths resolve against user.dir, as the callers set it to the folder of the images before converting.
 */
package org.jfor.jfor.converter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Writer;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.xml.sax.InputSource;

public class Converter {

	public static IConverterOption createConverterOption() {
		final Logger vLog = Logger.getLogger("org.jfor.jfor");
		return new IConverterOption() {
			public Logger getLog() {
				return vLog;
			}
		};
	}

	/** Reads the XSL-FO from aInput and writes the RTF to aOutput (flushed, not closed). */
	public Converter(InputSource aInput, Writer aOutput, IConverterOption aOption) throws Exception {
		File vBase = new File(System.getProperty("user.dir"));
		FopFactory vFactory = FopFactory.newInstance(vBase.toURI());
		ByteArrayOutputStream vRtf = new ByteArrayOutputStream();
		Fop vFop = vFactory.newFop(MimeConstants.MIME_RTF, vRtf);
		Transformer vTransformer = TransformerFactory.newInstance().newTransformer();
		vTransformer.transform(new SAXSource(aInput), new SAXResult(vFop.getDefaultHandler()));
		// RTF is 7-bit text: each byte is one character
		aOutput.write(vRtf.toString("ISO-8859-1"));
		aOutput.flush();
		if (aOption != null) {
			aOption.getLog().fine("RTF scritto: " + vRtf.size() + " byte");
		}
	}
}
