/*
 * Reads encodings.xml, caches the parsed document, and from the entry matching the application's
 * encoding code sets MainApplication's encoding and CCSID plus the code page and charset names
 * held here. The same entry supplies substitutes for the lira, paragraph and dollar signs. These
 * are stored on the current transaction from SessionManager rather than in this class, and
 * filterForbiddenChars applies them to strings. Any failure while loading falls back to ISO-8859-1
 * and CCSID 1144.
 */
package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class EncodingManager {

	public static final char LIRA = (char)163; //'£';	
	public static final char PARAGRAPH = (char)167; //'§';
	public static final char DOLLAR = '$';
	
	/**
	 * Windows code page, XML code page and charset names; set only when the current transaction
	 * uses the default connection, otherwise they keep their previous value, null at start.
	 */
	public static String CPWIN = null;
	public static String CPXML = null;
	public static String CHARSET = null;
	
	/**
	 * Parsed encodings.xml, reused by every loadEncodings call until cleanEncodings clears it and
	 * forces a fresh read.
	 */
	static Document iEncodingsXmlDoc = null;

	public static void cleanEncodings() {
		iEncodingsXmlDoc = null;
	}
	
	/**
	 * Popola le variabili MainApplication.ENCODING e MainApplication.CCSID a seconda di MainApplication.getEncCode(), leggendo il file encodings.xml
	 */
	public static void loadEncodings() {
		SAXReader vReader = null;
		try {
			if(iEncodingsXmlDoc==null) {
				vReader = new SAXReader();
				// Turns off loading of external general and parameter entities while parsing.
				vReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				vReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// Looks first for encodings.xml as resolved by FileUtility, then under the
				// SessionManager root folder.
				File f = FileUtility.getFile("encodings.xml");
				if(f != null && f.exists() )
					LogManager.info(LogManager.LOGGER.ALL, "EncodingManager.loadEncodings() - caricato il file: " + f.getAbsolutePath());
				else {
					f = FileUtility.getFile(SessionManager.getInstance().getRootFolder() + File.separator + "encodings.xml");
					// A missing file is only logged; the read below still runs with f, and if it
					// fails the outer catch applies the defaults.
					if (f==null || !f.exists() ) { 
						LogManager.error("EncodingManager.loadEncodings() - Impossibile trovare il file encodings.xml");
					}
				}
				
				iEncodingsXmlDoc = vReader.read(f);
			}
			
			Element vEncodingsNode = (Element) iEncodingsXmlDoc.selectSingleNode("encodings");
			String vDefaultLang = vEncodingsNode.attributeValue("default");
			
			// With no encoding code set yet, the root's default attribute becomes the code, so the
			// lookup below selects the default entry.
			if(MainApplication.getEncCode() == null)
				MainApplication.setEncCode(vDefaultLang);
			Element vEncodingNode = (Element) vEncodingsNode.selectSingleNode("encoding[@lang=\"" + MainApplication.getEncCode()+ "\"]");
			// An unknown code falls back to the entry named by the default attribute and marks the
			// encoding as not passed.
			if(vEncodingNode==null) {
				vEncodingNode = (Element) vEncodingsNode.selectSingleNode("encoding[@lang=\"" + vDefaultLang+ "\"]");
				MainApplication.setEncPassed(false);
				LogManager.info(LogManager.LOGGER.ALL,"EncodingManager - vEncodingNode is NULL - use default in encodings.xml");
			}

			if(vEncodingNode != null) {
				// Only the default connection changes the shared encoding names; the CCSID below
				// is set in either case.
				if(SessionManager.getInstance().getTransaction().isDefaultConnection()) {
					MainApplication.ENCODING = vEncodingNode.selectSingleNode("xmlenc").getStringValue();
					CPWIN = vEncodingNode.selectSingleNode("cpwin").getStringValue();
					CPXML = vEncodingNode.selectSingleNode("cpxml").getStringValue();
					CHARSET = vEncodingNode.selectSingleNode("charset").getStringValue();
					
					LogManager.info(LogManager.LOGGER.ALL,
							"EncodingManager DEFAULT_CONNECTION MainApplication.ENCODING="+MainApplication.ENCODING+
							" CPWIN="+CPWIN+" CPXML="+CPXML+" CHARSET="+CHARSET);
				}
				
				MainApplication.setCCSID(Integer.parseInt(vEncodingNode.selectSingleNode("ccsid").getStringValue()));
	
				LogManager.info(LogManager.LOGGER.ALL,
						"EncodingManager MainApplication.setCCSID() =" +MainApplication.getCCSID());
				try {
					// Each substitute is the first character of its element's text; a missing
					// element or empty text throws into the catch below, which restores the
					// built-in characters.
					setLiraSubstChar(vEncodingNode.selectSingleNode("lira").getStringValue().charAt(0));
					setParagraphSubstChar(vEncodingNode.selectSingleNode("paragraph").getStringValue().charAt(0));
					setDollarSubstChar(vEncodingNode.selectSingleNode("dollar").getStringValue().charAt(0));
					
					// Substitution is switched on when any configured character differs from its
					// built-in one, e.g. a lira element holding a character other than LIRA.
					if(getLiraSubstChar()!=LIRA || getParagraphSubstChar()!=PARAGRAPH || getDollarSubstChar()!=DOLLAR) {
						LogManager.info(LogManager.LOGGER.ALL,"EncodingManager NEED CHAR SUBSTITUTION: LIRA= " + getLiraSubstChar() +
								" DOLLAR=" + getDollarSubstChar() + " PARAGRAPH=" + getParagraphSubstChar());
						setNeedCharSubst(true);
					}
					
				} catch (Exception exc) {
					LogManager.error("ENCODING ERROR: error parsing substitution element. Use default values." , exc);
					setLiraSubstChar(LIRA);
					setParagraphSubstChar(PARAGRAPH);
					setDollarSubstChar(DOLLAR);
					setNeedCharSubst(false);
				}
			} 
			else {
				// Reached only when even the default entry is absent.
				LogManager.error("ENCODING ERROR: default node not found in encodings.xml file. Use default values.");
				if(SessionManager.getInstance().getTransaction().isDefaultConnection()) {
					MainApplication.ENCODING = "ISO-8859-1";
					LogManager.warn(LogManager.LOGGER.ALL,"MainApplication.ENCODING = ISO-8859-1");
				}
				MainApplication.setCCSID(1144);
				MainApplication.setEncPassed(false);
			}
			
			LogManager.info(LogManager.LOGGER.ALL,"EncodingManager: " +MainApplication.ENCODING + " encoding enabled");
						
		} catch(Exception e) {
			// Any parse or lookup failure, including a missing element in the selected entry or a
			// non-numeric ccsid, ends here with the same defaults as an absent default entry.
			LogManager.error("ENCODING ERROR: error during encodings.xml elaboration. Use default values." , e);
			if(SessionManager.getInstance().getTransaction().isDefaultConnection()) {
				MainApplication.ENCODING = "ISO-8859-1";
				LogManager.warn(LogManager.LOGGER.ALL,"MainApplication.ENCODING = ISO-8859-1");
			}
			MainApplication.setCCSID(1144);
			MainApplication.setEncPassed(false);
			LogManager.warn(LogManager.LOGGER.ALL,"");
		}
		
	}
	
	
	private static void setNeedCharSubst(boolean b) {
		SessionManager.getInstance().getTransaction().setNeedCharSubst(b);
	}

	/**
	 * Unlike the other accessors, this one tolerates a missing transaction by reporting that no
	 * substitution is needed.
	 */
	private static boolean getNeedCharSubst() { 
		LoocupSession vSession = SessionManager.getInstance().getTransaction(); 
		return vSession!=null ? vSession.getNeedCharSubst() : false;
	}	

	
	public static void setDollarSubstChar(char dollarSubstChar) {
		SessionManager.getInstance().getTransaction().setDollarSubstChar(dollarSubstChar);
	}

	public static char getDollarSubstChar() {
		return SessionManager.getInstance().getTransaction().getDollarSubstChar();
	}
	
	public static void setParagraphSubstChar(char paragraphSubstChar) {
		SessionManager.getInstance().getTransaction().setParagraphSubstChar(paragraphSubstChar);
	}

	public static char getParagraphSubstChar() {
		return  SessionManager.getInstance().getTransaction().getParagraphSubstChar();
	}
	
	public static void setLiraSubstChar(char liraSubstChar) {
		SessionManager.getInstance().getTransaction().setLiraSubstChar(liraSubstChar);
	}

	public static char getLiraSubstChar() {
		return SessionManager.getInstance().getTransaction().getLiraSubstChar();
	}
	
	/**
	 * Null or empty strings come back unchanged; otherwise the three replacements run only when
	 * substitution is enabled for the transaction and at least one of the three characters occurs.
	 */
	public static String filterForbiddenChars(String aString) {
		if(aString==null || aString.length()<=0)
			return aString;
		else {
			if(getNeedCharSubst() && (aString.indexOf(LIRA)!=-1 || aString.indexOf(PARAGRAPH)!=-1 || aString.indexOf(DOLLAR)!=-1)) {
				
				aString = StringUtility.change(aString, LIRA,getLiraSubstChar());
				aString = StringUtility.change(aString, PARAGRAPH,getParagraphSubstChar());
				aString = StringUtility.change(aString, DOLLAR,getDollarSubstChar());
			}
			
			return aString;
		}
	}
	public static void setEncodings__(LoocupSession ls) {
		if(ls!=null) return;
	}
	
}
