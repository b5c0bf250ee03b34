/*
 * Collects static helpers that build, parse, query and serialize dom4j documents for the UI's XML
 * protocol. Parsing goes through getXmlReader and buildDocumentFromXmlStringNoExceptionCatch,
 * which first swaps form feeds and escaped CR/LF for placeholders; the catching wrappers turn
 * failures into null and can show an error dialog. Response documents start from
 * buildLoocupDocument or buildNullResponse, which put the function string on a Service element.
 * The add and set helpers then attach Messaggi entries, an Esito outcome, Oggetto elements and
 * variables. Serialization is compact by default, with pretty printing, attribute escaping, OAV
 * grid helpers and XSLT-based XML/JSON conversion alongside.
 */
package Telbetix.smeui.uiutilities;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileChecker;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.LoocupMessageOption;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.XMLErrorEvent;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManagerInstance;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Attribute;
import org.dom4j.Comment;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds no instance state; every public member is static, so callers use the class name directly.
 */
public class UIXmlUtilities {
    /**
     * Marker written after a newline in place of each form feed before parsing, so the position of
     * the page break survives as an XML comment in the parsed tree.
     */
    public static final String XML_ASCII_12_REPLACER = "<!--NPG-->";
    public static final char ASCII_12 = (char) 12;

    /**
     * Character references for carriage return and line feed as they may appear in incoming XML
     * text; parsing swaps them for ESCAPE_CR and ESCAPE_LF.
     */
    public final static String CR_XML_ESC = "&#xD;";
    public final static String LF_XML_ESC = "&#xA;";

    /**
     * Placeholder tokens in plain text: the CR and LF tokens hold the place of the references
     * above through parsing, so escaped line breaks are not normalized by the parser.
     */
    public final static String ESCAPE_PIPE = "_$_PIPE_$_";
    public final static String ESCAPE_CR   = "_$_CR_$_";
    public final static String ESCAPE_LF   = "_$_LF_$_";


    /**
     * Element and attribute names of the protocol; the builders and readers below share them, so
     * renaming one changes both the written and the expected XML.
     */
    public final static String ROOT_NAME = "UITelbetix";
    public final static String OGGETTO = "Oggetto";
    public final static String NOME = "Nome";
    public final static String TIPO = "Tipo";
    public final static String PARAMETRO = "Parametro";
    public final static String CODICE = "Codice";
    public final static String TESTO = "Testo";
    public final static String TESTO_COMPLETO = "TestoCompleto";
    public final static String EXEC = "Exec";
    public final static String LIVELLO = "Livello";
    public final static String TIPO_MESSAGGIO = "TipoMessaggio";
    public final static String MESSAGGIO = "Messaggio";
    public final static String MESSAGGI = "Messaggi";
    public final static String SERVICE = "Service";
    public final static String FUNZIONE = "Funzione";
    public final static String TITOLO_1 = "Titolo1";
    public final static String TITOLO_2 = "Titolo2";
    public final static String GRIGLIA = "Griglia";
    public final static String COLONNA = "Colonna";
    public final static String RIGHE = "Righe";
    public final static String RIGA = "Riga";
    public final static String FLD = "Fld";
    public final static String LEAF = "Leaf";
    public final static String ICO = "i";
    public final static String SHOW_ICON = "ShowIcon";
    public final static String VARIABLES = "Variables";

    /**
     * Values of the Leaf and ShowIcon attributes written by oggettoToXmlElement.
     */
    private final static String NO = "No";
    private final static String YES = "Yes";
    
    /**
     * Default stylesheet locations, used only by main for its XML to JSON and back round trip.
     */
    public final static String XML_TO_JSON_XSLT_PATH = "C:\\Users\\jdoe\\Desktop\\xml_to_json.xslt";
    public final static String JSON_TO_XML_XSLT_PATH = "C:\\Users\\jdoe\\Desktop\\json_to_xml.xslt";
    
    /**
     * Counts only child elements, ignoring text, comment and other nodes.
     */
    public static int countElementChild(Element aElement) {
        return aElement.elements().size();
    }
    
    /**
     * Scans the raw node list and stops at the first Element, so it is cheaper than counting when
     * only presence matters.
     */
    public static boolean hasElementChild(Element aElement) {
        Node vChildren;
        for (int j = 0; j < aElement.nodeCount(); j++) {
            vChildren = aElement.node(j);
            if (vChildren instanceof Element) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty array when there are no child elements; the result is null only if the
     * conversion throws, since the exception is swallowed.
     */
    public static Element[] getElementChilds(Element aElement) {
        Element[] vElems = null; 
        try {
            vElems = (Element[]) aElement.elements().toArray(new Element[0]);
        } catch (Exception e) {
        }
        
        return vElems; 
    }
    
    private static Element[] getElementChilds_OLD(Element aElement) {
        int vCount = countElementChild(aElement);
        if (vCount == 0) {
            return null;
        }
        Element[] vElems = new Element[vCount];
        int vCount2 = 0;
        Node vChildren;
        for (int j = 0; j < aElement.nodeCount(); j++) {
            vChildren = aElement.node(j);
            if (vChildren instanceof Element) {
                vElems[vCount2] = (Element) vChildren;
                vCount2++;
            }
        }
        
        return vElems; 
    }

    /**
     * Parses without showing any dialog on failure; see the three-argument overload.
     */
    public static Document buildDocumentFromXmlString(String aXmlString, String aEncoding) {
    	return buildDocumentFromXmlString(aXmlString, aEncoding, false);
    }
    
    /**
     * On a DocumentException the result is null; with aShowError the XML text is shown in an INFO
     * message box on the main frame, and an XMLErrorEvent goes to the current session transaction.
     * Any other exception is only logged, again giving null.
     */
    public static Document buildDocumentFromXmlString(String aXmlString, String aEncoding, boolean aShowError) {
        Document vDoc = null;
        try {

            vDoc = buildDocumentFromXmlStringNoExceptionCatch(aXmlString, aEncoding);
        } 
        catch (DocumentException e) {
            // Built only for the failure path; the dialog below shows the XML text itself, not
            // this value.
            String vMessageToShow = "";
            if (aXmlString == null) {
                vMessageToShow = "Xml nullo";
            }
            else {
                vMessageToShow = e.getMessage();
            }
            
            if(aShowError){
				String title = LangManager.getMessage("MSG.0002");
				Element vMessaggioEl = null;
				LoocupMessage vMessageObj = new LoocupMessage(
						new Object(), 
						title,
						"XML non valido:<br>" + aXmlString,
						65,
						"INFO", 
						null);
				vMessaggioEl = vMessageObj.getMessageAsXml();
				
				UIMessageShower vShower = new UIMessageShower(MainGuiFrame.getFramePrincipale());
				vShower.displaySingleMessage(vMessaggioEl);


		        XMLErrorEvent evt = new XMLErrorEvent(MainGuiFrame.getFramePrincipale(),aXmlString);
		        SessionManager.getInstance().getTransaction().guiActionRequested(evt);
	
			}
            vDoc = null;
        } 
        catch (Exception exc) {
        	LogManager.error(exc);
        }
        return vDoc;
    }

    /**
     * Uses the application-wide encoding; parse errors reach the caller.
     */
    public static Document buildDocumentFromXmlStringNoExceptionCatch(String aXmlString) throws DocumentException, Exception {
    	return buildDocumentFromXmlStringNoExceptionCatch(aXmlString, MainApplication.ENCODING);
    }
    

    /**
     * Runs the text through the placeholder substitutions, then parses it with the reader from
     * getXmlReader, with the given encoding set on the input source. Parse errors are thrown, not
     * logged.
     */
    public static Document buildDocumentFromXmlStringNoExceptionCatch(String aXmlString, String aEncoding) throws DocumentException, Exception {
        Document vDoc = null;
        // A null or blank string becomes a bare XML declaration with no root element, so it still
        // goes to the parser instead of failing with a null pointer.
        if (aXmlString == null|| "".equalsIgnoreCase(aXmlString.trim())) {
            aXmlString = "<?xml version=\"1.0\" encoding=\""+ aEncoding + "\"?>";
        }
        // Form feeds and escaped CR/LF would be lost by the parser: replace them with placeholders
        if (aXmlString.indexOf(ASCII_12) > -1) {
            // Example: "a" + form feed + "b" becomes "a", newline, "<!--NPG-->b", so the break is
            // kept as a comment node after a newline.
            aXmlString = aXmlString.replaceAll(ASCII_12 + "",
                    "\n" + XML_ASCII_12_REPLACER);
        }
        if (aXmlString.indexOf(CR_XML_ESC) > -1) {
            // Example: "x&#xD;y" becomes "x_$_CR_$_y", which the parser keeps as ordinary text.
            aXmlString = StringUtility.replace(aXmlString, CR_XML_ESC, ESCAPE_CR);
        }
        if (aXmlString.indexOf(LF_XML_ESC) > -1) {
            aXmlString = StringUtility.replace(aXmlString, LF_XML_ESC, ESCAPE_LF);
        }
        
		InputSource vInput = new InputSource(new StringReader(aXmlString));
		vInput.setEncoding(aEncoding);
          SAXReader vReader = getXmlReader();
        vDoc = vReader.read(vInput);
        return vDoc;
    }
    
    /**
     * Parses with the application encoding and no error dialog.
     */
    public static Document buildDocumentFromXmlString(String aXmlString) {
        return buildDocumentFromXmlString(aXmlString,false);
    }

    public static Document buildDocumentFromXmlString(String aXmlString, boolean aShowError) {
        return buildDocumentFromXmlString(aXmlString, MainApplication.ENCODING, aShowError);
    }

    /**
     * Reads from the URL's external form treated as a path; see the String overload.
     */
    public static Document buildDocumentFromXmlFile(URL aUrl) {
        return buildDocumentFromXmlFile(aUrl, MainApplication.ENCODING);
    }

    public static Document buildDocumentFromXmlFile(URL aUrl, String aEncoding) {
        return buildDocumentFromXmlFile(aUrl.toExternalForm(), aEncoding);
    }

    public static Document buildDocumentFromXmlFile(File aXmlFile) {
        return buildDocumentFromXmlFile(aXmlFile, MainApplication.ENCODING);
    }

    public static Document buildDocumentFromXmlFile(File aXmlFile, String aEncoding) {
        return buildDocumentFromXmlFile(aXmlFile.getAbsolutePath(), aEncoding);
    }

    public static Document buildDocumentFromXmlFile(String aXmlFilePath) {
        return buildDocumentFromXmlFile(aXmlFilePath, MainApplication.ENCODING);
    }

    /**
     * Returns null without logging when the path resolves to no existing file; read or parse
     * errors are logged together with the path and also give null.
     */
    public static Document buildDocumentFromXmlFile(String aXmlFilePath, String aEncoding) {
        Document vDoc = null;
        SAXReader vReader = null;
        try {
            vReader = getXmlReader();
            vReader.setEncoding(aEncoding);
            final File vFile = FileUtility.getFile(aXmlFilePath);
            if (vFile != null && vFile.exists()) {
                vDoc = vReader.read(vFile);
            }
            vReader = null;
        } 
        catch (Exception e) {
        	LogManager.error(LogManager.LOGGER.ERR,"path=" + aXmlFilePath, e);
            vDoc = null;
            vReader = null; 
        }
        finally{
        	vReader = null;
        }
        return vDoc;
    }

	private static Document buildDocumentFromXmlFile_default_sax_reader(String aXmlFilePath) {
		Document vDoc = null;
		SAXReader vReader = null;
		try {
			vReader = new SAXReader();
			vDoc = vReader.read(FileUtility.getFile(aXmlFilePath));
			vReader = null;
		} 
		catch (Exception e) {
			vDoc = null;
			vReader = null; 
		}
		finally{
			vReader = null;
    	}
		return vDoc;
	}
    
    /**
     * Writes with the application encoding and keeps the file after exit.
     */
    public static void buildXmlFileFromDocument(Document aDocument, String aFilePath) {
    	buildXmlFileFromDocument(aDocument, aFilePath, false);
    }
    
    public static void buildXmlFileFromDocument(Document aDocument, String aFilePath, boolean aDeleteFileOnExit) {
        buildXmlFileFromDocument(aDocument, aFilePath, MainApplication.ENCODING, aDeleteFileOnExit);
    }

    public static void buildXmlFileFromDocument(Document aDocument, File aFile) {
        buildXmlFileFromDocument(aDocument, aFile, MainApplication.ENCODING);
    }

    public static void buildXmlFileFromDocument(Document aDocument, String aFilePath, String aEncoding) {
    	buildXmlFileFromDocument(aDocument, aFilePath, aEncoding, false);
    }
    

    /**
     * Creates missing parent directories. With aDeleteFileOnExit the file is registered to be
     * removed when the JVM exits, so it suits temporary output.
     */
    public static void buildXmlFileFromDocument(Document aDocument, String aFilePath, String aEncoding,  boolean aDeleteFileOnExit) {
        File vDestFile = FileUtility.getFile(aFilePath);
        if ( !FileUtility.fileExists(vDestFile.getParentFile()) ) {
            vDestFile.getParentFile().mkdirs();
        }
        if (aDeleteFileOnExit) {
        	vDestFile.deleteOnExit();
        }
        buildXmlFileFromDocument(aDocument, vDestFile, aEncoding);
    }

    /**
     * A null document writes nothing. The text from asXML is encoded with aEncoding and written
     * over the file (the false flag of writeBytes); any failure is logged.
     */
    public static void buildXmlFileFromDocument(Document aDocument, File aFile, String aEncoding) {
        if (aDocument == null) { return; }
        try {
            if ( !FileUtility.fileExists(aFile.getParentFile()) ) {
                aFile.getParentFile().mkdirs();
            }
            FileUtility.writeBytes(aFile, aDocument.asXML().getBytes(aEncoding), false);
        } 
        catch (Exception ex) {
        	LogManager.error(ex);
        }
    }

    public static void buildXmlFileFromString(String aContent, File aFile) {
        buildXmlFileFromString(aContent, aFile, MainApplication.ENCODING);
    }

    /**
     * A null content writes nothing. Text starting with an XML declaration is written as given;
     * otherwise a declaration naming aEncoding is prepended, e.g. "<A/>" becomes "<?xml
     * version=\"1.0\" encoding=\"UTF-8\"?><A/>" for UTF-8.
     */
    public static void buildXmlFileFromString(String aContent, File aFile, String aEncoding) {
        if (aContent == null) { return; }
        try {
            if ( !FileUtility.fileExists(aFile.getParentFile()) ) {
                aFile.getParentFile().mkdirs();
            }
            String vContent = null;
            if (aContent.startsWith("<?xml version=")) {
                vContent = aContent;
            }
            else {
                vContent = "<?xml version=\"1.0\" encoding=\"" + aEncoding +"\"?>" + aContent;
            }
            FileUtility.writeBytes(aFile, vContent.getBytes(aEncoding), false);
        } catch (UnsupportedEncodingException ex) {
        	LogManager.error(ex);
        } catch (IOException ex) {
            LogManager.error(ex);
        }
    }

    /**
     * Serializes in dom4j compact format, without added indentation or line breaks, with aEncoding
     * named in the declaration. A null document gives null; write errors reach the caller.
     */
    public static String writeToStringFromDocument(Document aXmlDoc, String aEncoding) throws IOException {
        if (aXmlDoc == null) {
            return null;
        }
        OutputFormat vOutFormat = OutputFormat.createCompactFormat();
        vOutFormat.setEncoding(aEncoding);
        StringWriter vStringWriter = new StringWriter();
        XMLWriter vWriter = null;
        try {
            vWriter = new XMLWriter(vStringWriter, vOutFormat);
            vWriter.write(aXmlDoc);
            vWriter.flush();
            vWriter = null;
        } catch (IOException exc) {
            throw exc;
        }
		finally{
			vWriter = null;
    	}
        return vStringWriter.toString();
    }

    public static String writeToStringFromDocument(Document aXmlDoc) throws IOException {
        return writeToStringFromDocument(aXmlDoc, MainApplication.ENCODING);
    }

    /**
     * Turns each entry of the table into an attribute of a single "Stato" root element; keys and
     * values must be Strings or the casts throw. saveXmlDocumentToHash performs the reverse.
     */
    public static Document hashToSaveXmlDocument(Hashtable aHash) {
        Element vRootEl = DocumentFactory.getInstance().createElement("Stato");
        Document vDoc = DocumentFactory.getInstance().createDocument(vRootEl);
        Enumeration vEnum = aHash.keys();
        String vKey;
        String vValue;
        while (vEnum.hasMoreElements()) {
            vKey = (String) vEnum.nextElement();
            vValue = (String) aHash.get(vKey);
            vRootEl.addAttribute(vKey, vValue);
        }
        return vDoc;
    }

    /**
     * Reverse of hashToSaveXmlDocument: each root attribute becomes an entry, e.g. <Stato A="1"
     * B="2"/> gives {A=1, B=2}; a document with no root gives an empty table.
     */
    public static Hashtable<String,String> saveXmlDocumentToHash(Document aDoc) {
        Hashtable<String, String> vRet = new Hashtable<String, String>();
        Element vRootEl = aDoc.getRootElement();
        if (vRootEl == null) { return vRet; }
        List<Attribute> vAttrList = vRootEl.attributes();
        for (int i = 0; i < vAttrList.size(); i++) {
            Attribute vAttr = vAttrList.get(i);
            if (vAttr != null) {
                vRet.put(vAttr.getName(), vAttr.getValue());
            }
        }
        return vRet;
    }

    /**
     * Missing Tipo, Parametro, Codice or Testo attributes become empty strings, never null; a null
     * element gives null.
     */
    public static Oggetto oggettoFromXmlElement(Element aOggettoElement) {
        if (aOggettoElement == null) { return null; }
        String vTipo = aOggettoElement.attributeValue(TIPO, "");
        String vParametro = aOggettoElement.attributeValue(PARAMETRO, "");
        String vCodice = aOggettoElement.attributeValue(CODICE, "");
        String vDescrizione = aOggettoElement.attributeValue(TESTO, "");
        return new Oggetto(vTipo, vParametro, vCodice, vDescrizione);
    }

    /**
     * Copies the object's four fields into a new Oggetto element with no Exec value.
     */
    public static Element oggettoToXmlElement(Oggetto aObj, boolean aShowError) {
        return oggettoToXmlElement(aObj.getTipo(), aObj.getParametro(), aObj.getCodice(), aObj.getDescrizione(), null, aShowError);
    }

    public static Element oggettoToXmlElement(String aTipo, String aParametro, String aCodice,String aDescrizione, String aExec) {
    	return oggettoToXmlElement(aTipo, aParametro, aCodice, aDescrizione, aExec, false);
    }

    /**
     * Builds the element with an empty Nome and Fld, Leaf set to Yes and ShowIcon set to No.
     */
    public static Element oggettoToXmlElement(String aTipo, String aParametro, String aCodice,String aDescrizione, String aExec, boolean aShowError) {
        return oggettoToXmlElement("", aTipo, aParametro, aCodice, aDescrizione, aExec, true, "", false);
    }
    
    public static Element oggettoToXmlElement(String aNome, String aTipo, String aParametro, String aCodice,String aDescrizione, String aExec, boolean aIsLeaf, String aFld, boolean aShowError) {
    	return oggettoToXmlElement(aNome, aTipo, aParametro, aCodice, aDescrizione, aExec, aIsLeaf, aFld, aShowError, false, null);
    }
    
    /**
     * Creates a detached Oggetto element whose attributes always appear, with null arguments
     * written as empty strings, so readers can count on every attribute being there.
     */
    public static Element oggettoToXmlElement(String aNome, String aTipo, String aParametro, String aCodice,String aDescrizione, String aExec, boolean aIsLeaf, String aFld, boolean aShowError, boolean aShowIcon, Oggetto aIconaAlternativa) {
        Element v = DocumentHelper.createElement(OGGETTO);
        if (v != null) {
            v.addAttribute(NOME, aNome==null ? "" : aNome);
            v.addAttribute(TIPO, aTipo==null ? "" : aTipo);
            v.addAttribute(PARAMETRO, aParametro==null ? "" : aParametro);
            v.addAttribute(CODICE, aCodice==null ? "" : aCodice);
            v.addAttribute(TESTO, aDescrizione==null ? "" : aDescrizione);
            v.addAttribute(EXEC, aExec==null ? "" : aExec);

            v.addAttribute(FLD, aFld==null ? "" : aFld);
            v.addAttribute(LEAF, (aIsLeaf ? YES : NO));

            if (aIconaAlternativa != null) {
                // Packs the alternative icon as "tipo;parametro;codice", e.g. "CN;CLI;001"; a null
                // part is left out together with its separator.
                String icona = (aIconaAlternativa.getTipo() == null ? "" : aIconaAlternativa.getTipo() + ";");
                icona += (aIconaAlternativa.getParametro() == null ? "" : aIconaAlternativa.getParametro() + ";");
                icona += (aIconaAlternativa.getCodice() == null ? "" : aIconaAlternativa.getCodice());                
            	v.addAttribute(ICO, icona);	
            }
            
            v.addAttribute(SHOW_ICON, (aShowIcon ? YES : NO));
            
        }
        return v;
    }
    

    
    /**
     * Escapes text for use inside XML: the XMLWriter escapes markup characters, tabs come out as
     * the reference &#x9;, and double quotes become &quot;, so the result also fits inside a
     * double-quoted attribute. Null gives an empty string.
     */
    public static String encodeString(String aString) {
    	if (aString == null) {
    		return "";
    	}
        StringWriter vStrWriter = new StringWriter();
        XMLWriter vXmlWriter = new XMLWriter(vStrWriter);
        

    	boolean replaceTab = false;
    	String vString = null;
	    if (aString.indexOf("\t") >= 0) {
	    	replaceTab = true;
	        // Swapped for a marker before writing and restored afterwards as &#x9;, e.g. "a<tab>b"
	        // ends up as "a&#x9;b".
	        vString = StringUtility.replace(aString, "\t", "__TAB__");
	    }
	    else {
	    	vString = aString;
	    }
	    
        try {
            vXmlWriter.write(vString);
        }
        catch (IOException exc) {
            LogManager.logSYSOUT("UIXmlUtilities. Errore encoding XML della stringa: " + aString);
            // On a write failure the input string is returned unescaped.
            return aString;
        }
        String vResult =  vStrWriter.toString();
        
        if (replaceTab) {
        	vResult =  StringUtility.replace(vResult,"__TAB__", "&#x9;");
        }
        
	    return StringUtility.change(vResult, "\"", "&quot;");
        
    }

    /**
     * Serializes the element and extracts the CDATA text from that string; a null element gives
     * null.
     */
    public static String getCDataFromElement(Element aElWithCData) {
        if (aElWithCData != null) {
            return getCDataFromElementAsString(aElWithCData.asXML());
        }
        return null;
    }

    /**
     * Takes the text between the first "<![CDATA[" and the first "]]>", e.g.
     * "<E><![CDATA[abc]]></E>" gives "abc"; without both markers the result is null.
     */
    public static String getCDataFromElementAsString(String aXmlElementAsString) {
        String vRet = null;
        String vData = aXmlElementAsString;
        String vStartCDataToken = "<![CDATA[";
        String vEndCDataToken = "]]>";
        int vStartCDataIndex = vData.indexOf(vStartCDataToken);
        int vEndCDataIndex = vData.indexOf(vEndCDataToken);
        if (vData != null && vStartCDataIndex > - 1 && vEndCDataIndex > - 1) {
            vRet = vData.substring(vStartCDataIndex + vStartCDataToken.length(), vEndCDataIndex);
        }
        return vRet;
    }

    /**
     * Resolves the function text into a UIFunInputStructure before storing it; a null function
     * leaves the document unchanged.
     */
    public static void setFunzioneToLoocupXmlDocument(Document aLoocupDoc, String aFunction) {
        if (aFunction != null) {
            UIFunInputStructure vStruct = UIFunInputStructure.getFunInputStructure(aFunction);
            setFunzioneToLoocupXmlDocument(aLoocupDoc, vStruct);
        }
    }

    public static void setFunzioneToLoocupXmlDocument(Document aLoocupDoc, UIFunInputStructure aStruct) {
   		setFunzioneToLoocupXmlDocument(aLoocupDoc, aStruct, -1);
    }

    /**
     * Writes the function into the Funzione attribute of the root's Service element, creating
     * Service when absent; setting the attribute again replaces its earlier value. A positive
     * aFunMaxLength asks the structure for a shortened form, any other value gives the full text.
     */
    public static void setFunzioneToLoocupXmlDocument(Document aLoocupDoc, UIFunInputStructure aStruct, int aFunMaxLength) {
        if (aLoocupDoc != null && aStruct != null) {
            Element vRoot = aLoocupDoc.getRootElement();
            if (vRoot != null) {
                Element vService = vRoot.element(SERVICE);
                if (vService == null) {
                    vService = vRoot.addElement(SERVICE);
                }
                if (aFunMaxLength > 0) {
                    vService.addAttribute(FUNZIONE, aStruct.toString(false, aFunMaxLength));                	
                }
                else {
                    vService.addAttribute(FUNZIONE, aStruct.toString());
                }
            }
        }
    }

    /**
     * Reads back what setFunzioneToLoocupXmlDocument wrote; any missing level (document, root,
     * Service or attribute) gives an empty string.
     */
    public static String getFunzioneFromLoocupXmlDocument(Document aLoocupDoc) {
        String vRet = "";
        if (aLoocupDoc != null) {
            Element vRoot = aLoocupDoc.getRootElement();
            if (vRoot != null) {
                Element vService = vRoot.element(SERVICE);
                if (vService != null) {
                    vRet = vService.attributeValue(FUNZIONE, ""); 
                }
            }
        }
        return vRet;
    }
    
    /**
     * Same lookup as the Funzione reader but for the Titolo1 attribute of Service, empty when
     * absent.
     */
    public static String getTitolo1FromLoocupXmlDocument(Document aLoocupDoc) {
        String vRet = "";
        if (aLoocupDoc != null) {
            Element vRoot = aLoocupDoc.getRootElement();
            if (vRoot != null) {
                Element vService = vRoot.element(SERVICE);
                if (vService != null) {
                    vRet = vService.attributeValue(TITOLO_1, ""); 
                }
            }
        }
        return vRet;
    }
    /**
     * Titolo2 counterpart of the Titolo1 reader, empty when absent.
     */
    public static String getTitolo2FromLoocupXmlDocument(Document aLoocupDoc) {
        String vRet = "";
        if (aLoocupDoc != null) {
            Element vRoot = aLoocupDoc.getRootElement();
            if (vRoot != null) {
                Element vService = vRoot.element(SERVICE);
                if (vService != null) {
                    vRet = vService.attributeValue(TITOLO_2, ""); 
                }
            }
        }
        return vRet;
    }
    
    /**
     * Returns the first Setup child of the root, or null.
     */
    public static Element getSetupElementFromLoocupXml(Document aLoocupDoc) {
        Element vRetEl = null;
        if (aLoocupDoc != null) {
            vRetEl = (Element) aLoocupDoc.getRootElement().selectSingleNode("Setup");
        }
        return vRetEl;
    }

    public static Element replaceVariableDefWithValue(Element aElement) {
    	return replaceVariableDefWithValue(aElement, null);
    }

    /**
     * Replaces each [name] reference in attribute values with the variable's value, looked up
     * first in aManagerInstance and then in the global UIVariableManager; unknown names become
     * empty. The attributes are changed in place and the same element is returned.
     */
    public static Element replaceVariableDefWithValue(Element aElement, UIVariableManagerInstance aManagerInstance) {
        if (aElement == null) {
        	return aElement;
        }
    	// The path begins at the document root, so it selects every attribute in the document that
    	// owns aElement, not only those below it.
    	List vNodeList = aElement.selectNodes("//*/@*");
    	// Copies the selection so values can be changed while iterating.
    	ArrayList vAttrList = new ArrayList(vNodeList);
        Iterator iter = vAttrList.iterator();
        while (iter.hasNext()) {
			Node vXmlNode = (Node) iter.next();
			if (vXmlNode instanceof Attribute) {
				Attribute vAttr = (Attribute) vXmlNode;
				String vValue = vAttr.getValue();
				String vNewValue = vValue;
				if (vValue != null) {
					int vVarOpenIndex = vValue.indexOf("[");
					int vVarCloseIndex = vValue.indexOf("]");
					// Repeats until no "[" comes before a "]". Example: with X=5, "A[X]B[Y]"
					// becomes "A5B[Y]", then "A5B" when Y is unknown.
					while (vVarOpenIndex > -1 && vVarCloseIndex > -1 && vVarOpenIndex < vVarCloseIndex) {
						if (vVarOpenIndex > -1 && vVarCloseIndex > -1 && vVarOpenIndex < vVarCloseIndex) {
							String vPreVar = vNewValue.substring(0, vVarOpenIndex);
							String vVar = vNewValue.substring(vVarOpenIndex + 1, vVarCloseIndex);
							String vPostVar = vNewValue.length() > vVarCloseIndex ? vNewValue.substring(vVarCloseIndex + 1) : "";
							String vVarValue = (aManagerInstance != null ? aManagerInstance.getVarValue(vVar) : null);
							if (vVarValue == null) {
								vVarValue = UIVariableManager.getVarValue(vVar);
							}
							vNewValue = vPreVar + (vVarValue != null ? vVarValue : "") + vPostVar;
						}
						vVarOpenIndex = vNewValue.indexOf("[");
						vVarCloseIndex = vNewValue.indexOf("]");
					}
				}
				vAttr.setValue(vNewValue);
			}
		} 
        
        return aElement;
    }
    
    /**
     * Turns entity references back into characters. The order matters: &amp; is decoded after &gt;
     * and &lt;, so "&amp;gt;" yields the text "&gt;" and not ">".
     */
    public static String xmlAttributeToString(String aXmlCompatibleValue){
        String vRetValue = null;
        if(aXmlCompatibleValue != null){
        	String vAnalyzedText = aXmlCompatibleValue;
        	
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&gt;" , ">");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&lt;" , "<");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&#160;" , " ");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&#163;" , "£");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&#167;" , "§");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&#176;" , "°");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&amp;" , "&");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&#39;" , "'");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&apos;" , "'");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&#231;" , "ç");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&#232;" , "è");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&#233;" , "é");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&#236;" , "ì");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&#242;" , "ò");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&#224;" , "à");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&#249;" , "ù");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&quot;" , "\"");
        	vRetValue = vAnalyzedText;
        }
        return vRetValue;
    }

    /**
     * Escapes characters for an attribute value. The ampersand goes first, so the ampersands of
     * entities added by later steps are not escaped again; e.g. "a<b c" becomes "a&lt;b&#160;c".
     * Spaces become &#160;.
     */
    public static String stringToXmlAttribute(String aXmlCompatibleValue){
        String vRetValue = null;
        if(aXmlCompatibleValue != null){
        	String vAnalyzedText = aXmlCompatibleValue;
        	
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "&" , "&amp;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, ">" , "&gt;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "<" , "&lt;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, " " , "&#160;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "£" , "&#163;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "§" , "&#167;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "°" , "&#176;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "'" , "&#39;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "'" , "&apos;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "ç" , "&#231;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "è" , "&#232;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "é" , "&#233;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "ì" , "&#236;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "ò" , "&#242;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "à" , "&#224;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "ù" , "&#249;");
        	vRetValue = vAnalyzedText;
        }
        return vRetValue;
    }
    
    /**
     * Escapes only the currency, section, degree, apostrophe and accented-vowel characters;
     * ampersands and angle brackets are left as they are.
     */
    public static String stringToXml(String aXmlCompatibleValue){
        String vRetValue = null;
        if(aXmlCompatibleValue != null){
        	String vAnalyzedText = aXmlCompatibleValue;
        	
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "£" , "&#163;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "§" , "&#167;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "°" , "&#176;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "'" , "&#39;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "'" , "&apos;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "ç" , "&#231;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "è" , "&#232;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "é" , "&#233;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "ì" , "&#236;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "ò" , "&#242;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "à" , "&#224;");
        	vAnalyzedText = StringUtility.replacePattern(vAnalyzedText, "ù" , "&#249;");
        	vRetValue = vAnalyzedText;
        }
        return vRetValue;
    }    

    
    
    /**
     * Extracts the requested columns from a grid element: each Colonna whose Cod matches a
     * requested name (ignoring case) is marked, then each Riga's pipe-separated Fld value is
     * filtered through the marks. Values keep the grid's column order, not the order of aColumns:
     * with columns A,B,C and a request for C then A, row "1|2|3" gives {"1","3"}. Without Griglia
     * or Righe the result is null.
     */
    public static String[][] getColumnsFromXmlTable(Element aTableXml, String[] aColumns) {
        String[][] vRet = null;
        Element vGrigliaEl = aTableXml.element(GRIGLIA);
        if (vGrigliaEl != null) {
            ArrayList vColonneList = new ArrayList(vGrigliaEl.elements(COLONNA));
            boolean[] vIsWanted = new boolean[vColonneList.size()];
            Element vColEl;
            String vColumnName;
            String vColCod;
            for (int i = 0; i < aColumns.length; i++) {
                vColumnName = aColumns[i];
                for (int j = 0; j < vColonneList.size(); j++) {
                    vColEl = (Element) vColonneList.get(j);
                    vColCod = vColEl.attributeValue("Cod");
                    if (vColCod != null && vColumnName.equalsIgnoreCase(vColCod)) {
                        vIsWanted[j] = true;
                    }
                    else {
                        if (!vIsWanted[j]) {
                            vIsWanted[j] = false;
                        }
                    }
                }
            }
            
            String vFields;
            Element vRigheEl = aTableXml.element(RIGHE);
            if (vRigheEl != null) {
                ArrayList vRowList = new ArrayList(vRigheEl.elements(RIGA));
                // Rows lacking an Fld attribute keep their slots as null.
                vRet = new String[vRowList.size()][aColumns.length];
                Element vSingleRow;
                String[] vSplitted;
                int k;
                for (int j = 0; j < vRowList.size(); j++) {
                    vSingleRow = (Element) vRowList.get(j);
                    vFields = vSingleRow.attributeValue("Fld");
                    if (vFields != null) {
                        vSplitted = vFields.split("\\|");
                        k = 0;
                        for (int i = 0; i < vSplitted.length; i++) {
                            if (vIsWanted[i]) {
                                vRet[j][k++] = new String(vSplitted[i]);
                            }
                        }
                    }
                }
            }

        }
        return vRet;
    }
    
    /**
     * A null element gives an empty table; a duplicate name cannot occur because XML forbids
     * repeated attributes.
     */
    public static Hashtable elementAttributeToHashtable(Element aElement) {
    	Hashtable vHashtable = new Hashtable();
        if (aElement != null) {
        	Iterator vIter = aElement.attributeIterator();
        	while (vIter.hasNext()) {
        		Attribute vAttribute = (Attribute) vIter.next();
        		vHashtable.put(vAttribute.getName(), vAttribute.getValue());		
        	}
        }
    	return vHashtable;
    }
    
    /**
     * Appends a Messaggio element under the root's Messaggi element, created on first use; the
     * level goes in as text, e.g. 30 becomes "30". Any failure, such as a document without a root,
     * is logged.
     */
    public static void addMessage(Document aDoc, String aTesto,
            String aTestoCompleto, int aLivello0to99,
            UIMessageObject.TYPE aTipoMessaggio) {
        if (aDoc == null) { return; }
        try {
            Element vMessaggi = aDoc.getRootElement().element(MESSAGGI);
            if (vMessaggi == null) {
                vMessaggi = aDoc.getRootElement().addElement(MESSAGGI);
            }
            vMessaggi.addElement(MESSAGGIO)
                    .addAttribute(TESTO, aTesto)
                    .addAttribute(TESTO_COMPLETO, aTestoCompleto)
                    .addAttribute(LIVELLO, "" + aLivello0to99)
                    .addAttribute(TIPO, aTipoMessaggio.getTypeString());
        } catch (Exception exc) {
        	LogManager.error(exc);
        }
    }

	public static void  addMessage(Document aDoc, String aTesto, UIFunInputStructure aFun, Exception exc, int aLivello0to99, UIMessageObject.TYPE aTipoMessaggio) {
		addMessage(aDoc, aTesto, aFun, exc, aLivello0to99, aTipoMessaggio, -1);		
	}

	/**
	 * The full text starts with the function, shortened when aMaxInputLength is positive, and a
	 * CRLF, followed by the printed exception when one is given.
	 */
	public static void addMessage(Document aDoc, String aTesto, UIFunInputStructure aFun, Exception exc, int aLivello0to99, UIMessageObject.TYPE aTipoMessaggio, int aMaxInputLength) {
        if (aDoc == null) { return; }
        try {
            Element vMessaggi = aDoc.getRootElement().element(MESSAGGI);
            if (vMessaggi == null) {
            	vMessaggi = aDoc.getRootElement().addElement(MESSAGGI);
            }
            StringBuffer vTestoCompleto = new StringBuffer();
            if (aFun != null) {
                if (aMaxInputLength > 0) {
                	vTestoCompleto.append(aFun.toString(false, aMaxInputLength));                	
                }
                else {
                	vTestoCompleto.append(aFun.toString());
                }
                vTestoCompleto.append("\r\n");
            }
            if (exc != null) {
            	vTestoCompleto.append(LogManager.printExceptionOnBuffer(exc));
            }
            vMessaggi.addElement(MESSAGGIO)
                    .addAttribute(TESTO, aTesto)
                    .addAttribute(TESTO_COMPLETO, vTestoCompleto.toString())
                    .addAttribute(LIVELLO, "" + aLivello0to99)
                    .addAttribute(TIPO, aTipoMessaggio.getTypeString());
        } catch (Exception e) {
        	LogManager.error(e);
        }
	}

    /**
     * Adds an INFORMATION message with no full text.
     */
    public static void addMessage(int aLivello, String aMessage, Document aDoc) {
        if (aDoc == null) { return; }
        addMessage(aDoc, aMessage, null, aLivello, UIMessageObject.TYPE.INFORMATION);
    }

    /**
     * Adds a popup action to a message. An existing Oggetto with the same Codice is removed first,
     * so each key appears at most once; the new entry has Tipo J1, Parametro KEY, Codice aKey,
     * Testo aDesc and Exec aFun. Any null argument leaves the message unchanged.
     */
    public static void addActionToMessage(Element aMessage, String aKey, String aDesc, String aFun) {
        if (aMessage == null || aKey == null || aDesc == null || aFun == null) { return; }
        Element vPopup = aMessage.element("UIPopup");
        if (vPopup == null) {
            vPopup = aMessage.addElement("UIPopup");
        }
        Element vKey = (Element) vPopup.selectSingleNode("Oggetto[@" + CODICE + "='" + aKey + "']");
        if (vKey != null) {
            vKey.detach();
        }
        vKey = oggettoToXmlElement("J1", "KEY", aKey, aDesc, aFun);
        vPopup.add(vKey);
    }

	  public static String getMessageFromException(Exception aException, Document aXMLDocument, UIFunInputStructure aFunInput){
		  return getMessageFromException(null, aException, aXMLDocument, aFunInput);
	  } 
      /**
       * Turns an exception into a complete error response. The short text is aMessage, else the
       * exception's message, else its toString; the full text is the function plus the stack. The
       * message is added at level 90, Esito is set to ERRORE and the document is serialized.
       * aFunInput must not be null. A serialization failure gives an empty string.
       */
      public static String getMessageFromException(String aMessage, Exception aException, Document aXMLDocument, UIFunInputStructure aFunInput){
          String vResult = "";
          String vMsg = aMessage != null ? aMessage :  aException.getMessage();
          if (vMsg == null) vMsg = aException.toString();
          StringBuffer longMsg = new StringBuffer(aFunInput.toString());
          longMsg.append("\n");
          longMsg.append(exceptionToString(aException));
          Element vMessaggioEl = buildMessageElement(vMsg, longMsg.toString(), 90, UIMessageObject.TYPE.INFORMATION);
          addMessage(vMessaggioEl, aXMLDocument);
          setEsito(aXMLDocument, false);
          try {
              vResult = writeToStringFromDocument(aXMLDocument);
          } catch (Exception ex2) {
        	  LogManager.error(ex2);
          }
          return vResult;
      }                

      /**
       * When the throwable has a cause, only the cause's printed stack trace is used, after a
       * leading newline; otherwise the localized message follows with one frame per line and no
       * trailing newline.
       */
      public static String exceptionToString(Throwable t) {
          StringBuffer longMsg = new StringBuffer();
          if (t.getCause() != null) {
              longMsg.append("\n");
              Writer writer = new StringWriter();
              PrintWriter printWriter = new PrintWriter( writer );
              t.getCause().printStackTrace( printWriter );
              longMsg.append(writer.toString());
          }
          else {
	      	  longMsg.append(t.getLocalizedMessage());
	      	  longMsg.append("\n");
	          StackTraceElement[] ste = t.getStackTrace();
		      for (int i = 0; i < ste.length; i++) {
		    	  longMsg.append(ste[i].toString());
	    		  if (i + 1 < ste.length) {
		    	  	longMsg.append("\n");
	    		  }
		      }
          }
          return longMsg.toString();
      }

    /**
     * Setting OK this way never overrides an earlier ERRORE; see the three-argument form.
     */
    public static void setEsito(Document aDoc, boolean aEsito) {
    	setEsito(aDoc, aEsito, false);
  	}

    /**
     * Keeps one Esito element under Messaggi. An error is sticky: asking for OK while Stato is
     * already ERRORE does nothing unless aForceChangeErrorToOk is set. Otherwise the old element
     * is removed and a new one is added with Stato OK or ERRORE.
     */
    public static void setEsito(Document aDoc, boolean aEsito, boolean aForceChangeErrorToOk) {
        if (aDoc == null) { return; }
        try {
			Element vMessaggiEl = aDoc.getRootElement().element(MESSAGGI);
			if (vMessaggiEl == null) {
				vMessaggiEl = aDoc.getRootElement().addElement(MESSAGGI);
			}
			Element vEsitoEl = vMessaggiEl.element("Esito");
            if (aEsito && !aForceChangeErrorToOk && vEsitoEl != null && "ERRORE".equals(vEsitoEl.attributeValue("Stato"))) {
            	return;
            }
            if (vEsitoEl != null) {
            	vEsitoEl.detach();
            }
            if (aEsito) {
                vMessaggiEl.addElement("Esito").addAttribute("Stato", "OK");
			}
			else {
                vMessaggiEl.addElement("Esito").addAttribute("Stato", "ERRORE");
			}
        } catch (Exception exc) {
            LogManager.error(exc);
        }
    }

	/**
	 * Returns the Stato of Esito, or an empty string when none exists; it creates an empty
	 * Messaggi element as a side effect when the root has none.
	 */
	public static String getEsito(Document aDoc) {
		String vEsito = "";
		if (aDoc != null) {
			try {
				Element vMessaggiEl = aDoc.getRootElement().element(MESSAGGI);
				if (vMessaggiEl == null) {
					vMessaggiEl = aDoc.getRootElement().addElement(MESSAGGI);
				}
				Element vEsitoEl = vMessaggiEl.element("Esito");
				if (vEsitoEl != null) {
					vEsito = vEsitoEl.attributeValue("Stato");
				}
			} catch (Exception exc) {
				LogManager.error(exc);
			}
		}
		return vEsito;
	}
    
	/**
	 * Adds a detached copy, so the given element stays with its current parent and can be reused.
	 */
	public static void addMessage(Element aSingleMessageElement, Document aDoc) {
        if (aDoc == null) { return; }
        try {
            Element vMessaggiEl = aDoc.getRootElement().element(MESSAGGI);
            if (vMessaggiEl == null) {
                vMessaggiEl = aDoc.getRootElement().addElement(MESSAGGI);
            }
            if (aSingleMessageElement != null) {
				vMessaggiEl.add(aSingleMessageElement.createCopy().detach());
			}

        } catch (Exception exc) {
            LogManager.error(exc);
        }
	}
    
    /**
     * Appends each message's XML form under Messaggi, in array order.
     */
    public static void addMessage(Document aDoc, LoocupMessage[] aMsgArr) {
    	if (aDoc == null) {
    		return;
    	}
    	try {
    		Element vMessaggiEl = aDoc.getRootElement().element(MESSAGGI);
    		if (vMessaggiEl == null) {
    			vMessaggiEl = aDoc.getRootElement().addElement(MESSAGGI);
    		}
    		if (aMsgArr != null) {
    			LoocupMessage vLoocupMessage;
    			for (int vI = 0; vI < aMsgArr.length; vI++) {
    				vLoocupMessage = aMsgArr[vI];
    				vMessaggiEl.add(vLoocupMessage.getMessageAsXml());
    			}
    		}
    	} catch (Exception exc) {
    		LogManager.error(exc);
    	}
    }

    
    
    
	/**
	 * Builds a message-only document with root "UiTelbetix", spelled differently from ROOT_NAME.
	 * An empty long text is replaced by "Function: " followed by the function.
	 */
	public static Document getXmlMessageASDoc(UIFunInputStructure aFunInput, String aMessageShort, String aMessageLong, int aLevel, UIMessageObject.TYPE aType) {
		Document vDoc = buildLoocupDocument("UiTelbetix", aFunInput);
		if (StringUtility.isEmpty(aMessageLong)) {
			aMessageLong = "Function: " + aFunInput.toString();
		}
		addMessage(vDoc, aMessageShort, aMessageLong, aLevel, aType);
		return vDoc;
	}
    
    @Deprecated
    public static Element buildMessageElement(String aTesto,
            String aTestoCompleto, int aLivello0to99, String aTipoMessaggio) {
        return buildMessageElement(aTesto, aTestoCompleto, aLivello0to99, UIMessageObject.getType(aTipoMessaggio));    	
    }
    
    
    /**
     * Creates a stand-alone Messaggio element with the same attributes addMessage writes, for
     * attaching later.
     */
    public static Element buildMessageElement(String aTesto,
            String aTestoCompleto, int aLivello0to99, UIMessageObject.TYPE aTipoMessaggio) {
        Element vSingleMessaggioEl = DocumentHelper
                .createElement(MESSAGGIO);
        vSingleMessaggioEl.addAttribute(TESTO, aTesto);
        vSingleMessaggioEl.addAttribute(TESTO_COMPLETO, aTestoCompleto);
        vSingleMessaggioEl.addAttribute(LIVELLO,
                "" + aLivello0to99);
        vSingleMessaggioEl.addAttribute(TIPO, aTipoMessaggio.getTypeString());
        return vSingleMessaggioEl;
    }

    /**
     * True only when the text parses after the placeholder substitutions; failures are logged to
     * standard output with the text.
     */
    public static boolean isValidElementFromString(String aXmlElementString) {
        boolean vRet = false;
        try {
			Document vTempDoc = buildDocumentFromXmlStringNoExceptionCatch(aXmlElementString);
			if (vTempDoc == null) {
				vRet = false;
			}
			else {
				vRet = true;
			}
        } catch (DocumentException ex) {
            LogManager.logSYSOUT("Validazione XML fallita: " + aXmlElementString);
            vRet = false;
        } catch (Exception ex) {
        	LogManager.logSYSOUT("Validazione XML fallita (Eccezione generica): " + aXmlElementString);
            vRet = false;
        }
        return vRet;
    }

    /**
     * Returns a clone of the parsed root element, free of the temporary document, or null when
     * parsing fails.
     */
    public static Element buildElementFromString(String aXmlElementString) {
		try {
			Document vTempDoc = buildDocumentFromXmlStringNoExceptionCatch(aXmlElementString);
			if (vTempDoc == null) {
				return null;
			} else {
				return (Element) vTempDoc.getRootElement().clone();
			}
		} catch (DocumentException ex) {
			LogManager.error("Chiesta costruzione documento con XML non valido: " + aXmlElementString);
			return null;
		} catch (Exception ex) {
			LogManager.error("Chiesta costruzione documento con XML non valido (Eccezione generica): " + aXmlElementString);
			return null;
		}
    }    
    
	public static Document parseText(String aXmlString) throws DocumentException {
		return parseText(aXmlString, MainApplication.ENCODING );
	}

    /**
     * Parses the text as given, without the form feed and CR/LF substitutions of
     * buildDocumentFromXmlStringNoExceptionCatch; parse errors are thrown.
     */
    public static Document parseText(String aXmlString, String aEncoding)
            throws DocumentException {

		Document vDoc = null;
	    	InputSource vInput = new InputSource(new StringReader(aXmlString));
	    	vInput.setEncoding(aEncoding);
	        SAXReader vReader = getXmlReader();
	        vDoc = vReader.read(vInput);
	        return vDoc;
    }

    private static Hashtable h = null;

    private static boolean addElement = true;

    private static void getProp() {

        final Properties p = System.getProperties();
        final Enumeration vK = p.keys();

        if ( h == null){
            h = new Hashtable();
        }
        while (vK.hasMoreElements()) {
            final String vkey = (String) vK.nextElement();
            final String vprop = p.getProperty(vkey);
            FileUtility.write(vkey + "= " + vprop + "\n", FileUtility
                    .getFile("c:\\temp\\aproperties.txt"), true);
            if (addElement) {
                 h.put(vkey, vprop);
            } else {

                final String vOldValue = (String) h.get(vkey);
                if ( !vOldValue.equals(vprop)) {
                	LogManager.error(vkey + "cambiata da " + vOldValue + " a "+ vprop);
                }
            }
        }
        addElement = false ;
        FileUtility.write("\n *********************** \n", FileUtility
                .getFile("c:\\temp\\aproperties.txt"), true);

    }
    
    /**
     * Collects the Riga elements of every Righe child of the root, in document order, into one
     * list; a null document or any failure gives null.
     */
    public static List getRowsFromDocument(Document aXml) {
        if (aXml == null) { return null; }
        try {
		    ArrayList<Element> vRet = new ArrayList<Element>();
			List vRigheEl = aXml.getRootElement().selectNodes(RIGHE);
			if (vRigheEl != null) {
			    Iterator vRigheIter = vRigheEl.iterator();
			    Element vSingleRigheel;
			    List vRigaEl;
			    while (vRigheIter.hasNext()) {
			        vSingleRigheel = (Element) vRigheIter.next();
			        if (vSingleRigheel != null) {
			            vRigaEl = vSingleRigheel.elements(RIGA);
			            if (vRigaEl != null) {
			                vRet.addAll(vRigaEl);
			            }
			        }
			    }
			}
			return vRet;
        } catch (Exception exc) {
        	LogManager.error(exc);
        	return null;
        }
    }
    
    /**
     * Splits each Riga's Fld value on "|" into a matrix whose width comes from the first row, e.g.
     * "1|2|3" makes three columns. No Riga children give a 0x0 array and a null element gives
     * null.
     */
    public static String[][] getMatrixFromMatriceXml(Element aRigheEl) {
        if (aRigheEl == null) { return null; }
        ArrayList vRowList = new ArrayList(aRigheEl.elements(RIGA));
        if (vRowList.isEmpty()) { return new String[0][0]; }
        Element vFirstRow = (Element) vRowList.get(0);
        String vFirstField = vFirstRow.attributeValue("Fld", "");
        // String.split drops trailing empty strings, so "a|b|" counts as two values.
        int vValueNum = vFirstField.split("\\|").length;
        String[][] vRet = new String[vRowList.size()][vValueNum];
        StringTokenizer[] vRowsArr = new StringTokenizer[vRowList.size()];
        for (int i = 0; i < vRowsArr.length; i++) {
            String vField = ((Element) vRowList.get(i)).attributeValue("Fld", "");
            String[] vValueArr = vField.split("\\|");
            for (int j = 0; j < vValueArr.length; j++) {
                String vSingleValue = vValueArr[j];
                vRet[i][j] = vSingleValue;
            }
        }

        return vRet;
    }
    

    public static SAXReader getXmlReader() {
    	return getXmlReader(null);
	}
    
    /**
     * A null or empty encoding leaves the reader's default encoding in place.
     */
    public static SAXReader getXmlReader(String aEncoding) {
        SAXReader vReader = new SAXReader();
        // External entities are not resolved
        try {
            vReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            vReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            vReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            LogManager.error(e);
        }
    	if (StringUtility.isNotEmptyString(aEncoding)) { 
    		vReader.setEncoding(aEncoding); 
    	}
    	return vReader;
	}
    
    public static Document buildLoocupDocument(UIFunInputStructure aFunInputStructure) {
		return buildLoocupDocument(ROOT_NAME, aFunInputStructure); 
	}
    
    public static Document buildLoocupDocument(String aRootName, UIFunInputStructure aFunInputStructure){
    	return buildLoocupDocument(aRootName, aFunInputStructure, -1); 
    }

    /**
     * Creates a document whose root is an empty element with the given name and stores the
     * function on its Service element; a null or empty root name gives null.
     */
    public static Document buildLoocupDocument(String aRootName, UIFunInputStructure aFunInputStructure, int aFunMaxLength){
    	Document vDoc = null;
    	if(aRootName != null && !StringUtility.isEmpty(aRootName)){
    		vDoc = buildDocumentFromXmlString("<" +aRootName + "/>", false);
    		setFunzioneToLoocupXmlDocument(vDoc, aFunInputStructure, aFunMaxLength);
    	}
		return vDoc;    	 
    }
    
	
  public static String buildNullResponse(String aTitolo1, String aTitolo2, UIFunInputStructure aFunInputStructure) {
	  return buildNullResponse(aTitolo1, aTitolo2, aFunInputStructure, -1);
  }
  
  
  /**
   * Builds an empty response as text, shaped by the function's program: EXB or EXC give an empty
   * grid, HTM gives a root with only Service, and any other program adds a Header with two Livello
   * entries. Null titles become empty strings. aFunInputStructure must not be null.
   */
  public static String buildNullResponse(String aTitolo1, String aTitolo2, UIFunInputStructure aFunInputStructure, int aMaxInputLength) {
      String vXml = null;
      StringBuilder b = new StringBuilder();

      if (aTitolo1 == null) {
    	  aTitolo1 = "";
      }
      
      if (aTitolo2 == null) {
    	  aTitolo2 = "";
      }
      
      String vFunAsString = aMaxInputLength > 0 ? aFunInputStructure.toString(false, aMaxInputLength) : aFunInputStructure.toString();
      
	  if (aFunInputStructure.getProgramma().equals("EXB") || aFunInputStructure.getProgramma().equals("EXC")) {
          UIGridXmlObject vXmlTable = new UIGridXmlObject(new UIGridColumn[0]);
		  vXml = vXmlTable.getXml("Function result", vFunAsString, aTitolo1, aTitolo2);
	  }
      else if (aFunInputStructure.getProgramma().equals("HTM")) {
          b = new StringBuilder("<?xml version=\"1.0\" encoding=\"")
	      .append(MainApplication.ENCODING).append("\"?>\n")
	      .append("<UITelbetix Testo=\"Function result\">\n")
	      .append("<Service Titolo1=\"")
	      .append(encodeString(aTitolo1))
	      .append("\" Titolo2=\"")
	      .append(encodeString(aTitolo2))
	      .append("\" Funzione=\"")
	      .append(encodeString(vFunAsString))
	      .append("\"/>\n")
	      .append("</UITelbetix>");
	      vXml = b.toString();
      }
	  else {
          b = new StringBuilder("<?xml version=\"1.0\" encoding=\"")
	      .append(MainApplication.ENCODING).append("\"?>\n")
	      .append("<UITelbetix Testo=\"Function result\">\n")
	      .append("<Service Titolo1=\"")
	      .append(encodeString(aTitolo1))
	      .append("\" Titolo2=\"")
	      .append(encodeString(aTitolo2))
	      .append("\" Funzione=\"")
	      .append(encodeString(vFunAsString))
	      .append("\"/>\n")
          .append("<Header>\n")
          .append("<Livello Caratteristiche=\"201\"/>\n")
          .append("<Livello Caratteristiche=\"A01\"/>\n")
          .append("</Header>\n")
  	      .append("</UITelbetix>");
          
          
          vXml = b.toString();
	  }
      return vXml;
  }

	/**
	 * Parses the text from buildNullResponse without an error dialog, with the function in full.
	 */
	public static Document buildNullResponseAsDocument(String aTitolo1, String aTitolo2, UIFunInputStructure aFunInputStructure) {
		String vNullDocAsString = buildNullResponse(aTitolo1, aTitolo2, aFunInputStructure);
		return buildDocumentFromXmlString(vNullDocAsString, false);
	}
	
    
    /**
     * Pretty-prints text that parses; otherwise it falls back to a newline after every ">", e.g.
     * "<a><b/>" becomes "<a>\n<b/>\n".
     */
    public static String prettyFormat(String aXml) {
    	String vResult = "";
        boolean vParsered = false;
        Document vDocument = null;
        try {
			vDocument = UIXmlUtilities.buildDocumentFromXmlString(aXml);
			if (vDocument != null) {
				vParsered =  true;
			}
			else {
				vParsered = false;
			}
        }
        catch(Exception vExc){
        	vParsered = false;
        }
        if(vParsered){
        	vResult = prettyFormat(vDocument);
        }
        else {
        	vResult = StringUtility.change(aXml, ">", ">\n") ; 
        }
        return vResult;
    }
    
    /**
     * Pretty-prints with an eight-space indent and the application encoding.
     */
    public static String prettyFormat(Document aXmlDocument) {
		String vResult = "";
        OutputFormat vFormat = OutputFormat.createPrettyPrint();
		vFormat.setIndentSize(8);
		vFormat.setEncoding(MainApplication.ENCODING);
        StringWriter vStringWriter = new StringWriter();
        try {
			XMLWriter vXmlWriter = new XMLWriter(vStringWriter, vFormat);
			vXmlWriter.write(aXmlDocument);
			vXmlWriter.close();
		}
		catch (IOException vExc) {
			LogManager.logSYSOUT("Error in prettyFormat function: cannot create aWriter");
			vResult = "";
		}

        vResult = vStringWriter.toString();
        return vResult;
    }

    public static String asXmlWithEncoding(Document aXmlDocument) {
        return asXmlWithEncoding(aXmlDocument, MainApplication.ENCODING);
    }

    /**
     * Compact serialization like writeToStringFromDocument, but write errors are logged and
     * whatever was written so far is returned.
     */
    public static String asXmlWithEncoding(Document aXmlDocument, String aEncoding) {
    	OutputFormat vOutFormat = OutputFormat.createCompactFormat();
		vOutFormat.setEncoding(aEncoding);
    	StringWriter vStringWriter = new StringWriter();
    	XMLWriter vWriter = new XMLWriter(vStringWriter, vOutFormat);
        try {
        	vWriter.write(aXmlDocument );
        	vWriter.flush();
		}
        catch (IOException ex) {
            LogManager.error(ex);
        }
    	return vStringWriter.toString();
    }
    
    /**
     * Case-insensitive match on "Si", "Yes" or "true", e.g. "YES" is true while "1" and null are
     * false.
     */
    public static boolean isPositiveAttribute(String aValue){
    	return aValue != null && 
    		   ("Si".equalsIgnoreCase(aValue) || 
    		    "Yes".equalsIgnoreCase(aValue) || 
    			"true".equalsIgnoreCase(aValue));
    }
    
    public static String stripContentFromElement(Element aEl){
    	return stripContentFromElement(aEl, true);
    }    
    
    
	/**
	 * Removes the element's direct comment children from the element itself, then returns the
	 * attribute text of its serialized form.
	 */
	public static String stripContentFromElement(Element aEl, boolean aUseSubstringStrategy) {
		String vRet = null;
		
		if (aEl != null) {
			int vNodes = aEl.nodeCount();
			Node vNode;
			for (int vI = 0; vI < vNodes; vI++) {
				vNode = aEl.node(vI);
				if (vNode instanceof Comment) {
					vNode.detach();
				}
			}
			vRet = stripContentFromElement(aEl.asXML(), aUseSubstringStrategy);
		}
		return vRet;
	}
	
    
    public static String stripContentFromElement(String aElAsXML){
    	return stripContentFromElement(aElAsXML, true);
    }
    
    
	/**
	 * Returns the attribute part of a serialized element. The substring strategy needs a "/>" and
	 * cuts from the first space that has letters or digits on both sides up to it, so "<Oggetto
	 * Tipo=\"CN\" Codice=\"X\"/>" gives "Tipo=\"CN\" Codice=\"X\""; without "/>" the result is
	 * null. The other strategy parses the text and rebuilds name="value" pairs joined by spaces.
	 */
	public static String stripContentFromElement(String aElAsXML, boolean aUseSubstringStrategy) {
		String vRet = null;

		if (aElAsXML != null) {
			if (aUseSubstringStrategy) {

				boolean vFound = false;
				int vPointer = -1; 
		        String vElementToCut = aElAsXML.trim();

				int vBlankIndex = vElementToCut.indexOf(" ");
				int vOffset = 0;
				int vCloseIndex = vElementToCut.indexOf("/>");

				if (vCloseIndex > -1) {
					String vPreString;
					while (!vFound && vBlankIndex > 0 && vBlankIndex < vElementToCut.length()) {
						vPreString = vElementToCut.substring(0, vBlankIndex).trim();
						char vPreBlank = vPreString.charAt(vPreString.length() - 1);
						char vPostBlank = vElementToCut.substring(vBlankIndex + 1).trim().charAt(0);
						// Spaces next to quotes or "=" are skipped, so the cut starts after the
						// element name.
						if (Character.isLetterOrDigit(vPreBlank) && Character.isLetterOrDigit(vPostBlank)) {
							vRet = vElementToCut.substring(vBlankIndex + 1, vCloseIndex);
							vFound = true;
						} else {
							vOffset = vBlankIndex + 1;
							vBlankIndex = vElementToCut.indexOf(" ", vOffset);
						}
					}
				}
			}
			else {
				Element vEl = buildElementFromString(aElAsXML);
	
				if (vEl != null) {
					Iterator vAttrIter = vEl.attributeIterator();
					while (vAttrIter.hasNext()) {
						Attribute vAttr = (Attribute)vAttrIter.next();
						String vName = vAttr.getName();
						String vValue = vAttr.getValue();
						if(vValue != null) {
							vRet = (vRet == null ? "" : vRet) + vName + "=\"" + vValue + "\" ";
						}
					}
					if(vRet != null){
						vRet = vRet.trim();
					}
		        }
		    }
		}
		return vRet;
	}

	/**
	 * Uses Testo, falling back to Codice when Testo is empty; a null element gives an empty
	 * string, but the result can be null when neither attribute exists.
	 */
	public static String getDescriptionFromElement(Element aElement) {
		String vDesc = "";
		if (aElement != null) {
			vDesc = aElement.attributeValue(TESTO);
			vDesc = StringUtility.isEmpty(vDesc) ? aElement.attributeValue(CODICE) : vDesc;
		} 
		return vDesc;
	}
	

	/**
	 * Detaches each Element in the list from its parent; walking from the end keeps the remaining
	 * indices valid when detaching also shrinks the list.
	 */
	public static void emptyListAndDetachElements(List aElements) {
		if (aElements == null || aElements.isEmpty() ) {
			return;
		}

		for (int i = aElements.size() - 1; i >= 0; i--) {
			Object vItem = aElements.get(i);
			if (vItem instanceof Element) {
				((Element) vItem).detach();
			}
		}
	}
	

	/**
	 * Asks the XML provider for the INT JA_00_05 LIS.RIC service with a J1 PATHFILE object set to
	 * the path, then parses the reply; a null path gives null.
	 */
	public static Document getXmlResponseForFilePath(String aPath) {
		Document vRetDoc = null;

		if (aPath != null) {
			UIFunInputStructure vStruct = new UIFunInputStructure();
			vStruct.setCompServFunMetodo("INT", "JA_00_05", "LIS.RIC");
			vStruct.setOggetto(1, "J1", "PATHFILE", aPath);
			
			String vResponse = UIXmlProvider.readXml(vStruct);
			vRetDoc = buildDocumentFromXmlString(vResponse);
		}
		return vRetDoc;
	}


    /**
     * Reads the Contenuto child of the root; an empty string when missing.
     */
    public static String getContenutoFromDocument(Document aDoc ) {
        String vRet = "";
        Document vDoc = aDoc;
        if (vDoc != null) {
        	Element vContenutoElement = vDoc.getRootElement().element("Contenuto");
        	if (vContenutoElement != null) {
        		vRet = getContenutoFromContenutoElement(vContenutoElement);
           	}
        }
        return vRet;
    }

    /**
     * Prefers the element's CDATA text; when that is empty, reads the file named by the Link
     * child's text and decodes it with the platform default charset. Empty or unreadable content
     * gives an empty string.
     */
    public static String getContenutoFromContenutoElement(Element aEl) {
        String vRet = "";
        Element vContenuto = aEl;
        if (vContenuto != null) {
        	String vContenutoString = getCDataFromElement(vContenuto);
    		if (vContenutoString == null || "".equalsIgnoreCase(vContenutoString.trim())) {
    			Element vLinkEl = vContenuto.element("Link");
    			if (vLinkEl != null) {
        			String vPath = vLinkEl.getText();

        			byte[] vFileContent = FileUtility.getBytesFromFile(new FileChecker(vPath).getFile());
        			if (vFileContent != null && vFileContent.length > 0) {
        				vRet = new String(vFileContent);
        			}
    			}
    		}
    		else {
    			vRet = vContenutoString;
    		}
        }
        return vRet;
    }

	/**
	 * Eight values in the column order of createOAVTable: meaning, type, value, decoding, number,
	 * attribute, category, authorization.
	 */
	public static UIGridRow getOAVGridRow(String aSignificato,
			String aTipo, String aValore, String aDecodifica, String aNumero,
			String aAttributoName, String aCategoria, String aAutorizzazione) {
		return new UIGridRow("", "", "", new String[] { aSignificato, aTipo, aValore, aDecodifica, aNumero, aAttributoName, aCategoria, aAutorizzazione});
	}

	
	
	/**
	 * Turns the OAV grid on its side: each row becomes a column, coded by the row's attribute
	 * name, titled by its meaning and typed by its type, and the row values fill one new grid row.
	 * Width is 255 for J1STR, J1PATHFILE and J1PATHDIR types, else 15; e.g. rows (Code, J1STR, A1)
	 * and (Qty, NR, 5) give columns Code and Qty with row A1|5.
	 */
	public static UIGridXmlObject rotateOAVTable(UIGridXmlObject aOAVTable) {
		UIGridXmlObject vGrid = aOAVTable;
		UIGridRow[] vRows = vGrid.getRows();
		UIGridColumn vCol;
		String[] vValues;

		UIGridColumn[] vColList = new UIGridColumn[vRows.length];
		String[] vValuesToAdd = new String[vRows.length];

		for (int i = 0; i < vRows.length; i++) {
			vValues = vRows[i].getValues();
			String vLun = "15";
			if("J1STR".equalsIgnoreCase(vValues[1]) || "J1PATHFILE".equalsIgnoreCase(vValues[1]) || "J1PATHDIR".equalsIgnoreCase(vValues[1])) {
				vLun = "255";
			}
			vCol = new UIGridColumn(vValues[5], vValues[0], vValues[0], vLun, "O", vValues[1], "", "", "", "");
			vValuesToAdd[i] = vValues[2];
			vColList[i] = vCol;
		}

		UIGridXmlObject vRetGrid = new UIGridXmlObject(vColList);
		vRetGrid.addRow(new UIGridRow( "", "", "", vValuesToAdd));
		return vRetGrid;
	}
    
    
	/**
	 * Defines the eight OAV columns; getOAVGridRow and rotateOAVTable index values by this order.
	 */
	public static UIGridXmlObject createOAVTable(){
		int vOAVTableLenght = 8;
		UIGridColumn[] vColumns = new UIGridColumn[vOAVTableLenght];
		vColumns[0] = new UIGridColumn("£OAVIN", LangManager.getMessage("LAB.0352"), "", "35", "", "", "R", "");
		vColumns[1] = new UIGridColumn("£OAVOT", LangManager.getMessage("LAB.0353"), "", "12", "H", "OG", "", "");
		vColumns[2] = new UIGridColumn("£OAVOV", LangManager.getMessage("LAB.0023"), "", "25", "", "[£OAVOT]", "", "");
		vColumns[3] = new UIGridColumn("£OAVSI", LangManager.getMessage("LAB.0351"), "", "999", "", "", "", "");
		vColumns[4] = new UIGridColumn("£OAVON", LangManager.getMessage("LAB.0354"), "", "15", "H", "NR", "", "");
		vColumns[5] = new UIGridColumn("£OAVAT", LangManager.getMessage("LAB.0355"), "", "15", "H", "OAAR", "", "");
		vColumns[6] = new UIGridColumn("£OAVCT", LangManager.getMessage("LAB.0170"), "", "10", "H", "", "", "");
		vColumns[7] = new UIGridColumn("£OAVAU", LangManager.getMessage("LAB.0356"), "", "2", "H", "NR", "", "");
		return new UIGridXmlObject(vColumns);
	}

	/**
	 * Adds description (J/01), type (J/02), parameter (J/03) and code (J/04) rows for the object.
	 * An empty aOAVCode adds all four rows; a specific code adds only its row. A missing
	 * description is decoded from the session.
	 */
	public static void addOAVTPKDRows(UIGridXmlObject aOAVTable, Oggetto oggetto, String aOAVCode) {
		String vDec = oggetto.getDescrizione();
		if(StringUtility.isEmpty(vDec)){
    		vDec = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), oggetto.getTipo()+oggetto.getParametro(), oggetto.getCodice());
		}
		if (StringUtility.isEmptyString(aOAVCode) || "J/01".equalsIgnoreCase(aOAVCode)) {
			aOAVTable.addRow(getOAVGridRow(LangManager.getMessage("LAB.0351"), "", vDec, vDec, "", "J/01", "", ""));
		}
		
		if (StringUtility.isEmptyString(aOAVCode) || "J/02".equalsIgnoreCase(aOAVCode)) {
			aOAVTable.addRow(getOAVGridRow(LangManager.getMessage("VAL.0001"), "OGOG", oggetto.getTipo(), TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "OGOG", oggetto.getTipo()), "", "J/02" , "",""));
		}
	
		if (StringUtility.isEmptyString(aOAVCode) || "J/03".equalsIgnoreCase(aOAVCode)) {
			aOAVTable.addRow(getOAVGridRow(LangManager.getMessage("VAL.0002"), "OG" + oggetto.getTipo(), oggetto.getParametro(), TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "OG" + oggetto.getTipo(), oggetto.getParametro()), "", "J/03", "", ""));
		}

		if (StringUtility.isEmptyString(aOAVCode) || "J/04".equalsIgnoreCase(aOAVCode)) {
			aOAVTable.addRow(getOAVGridRow(LangManager.getMessage("VAL.0003"), oggetto.getTipo() + oggetto.getParametro(), oggetto.getCodice(), vDec, "", "J/04", "", ""));
		}
	}

	 public static void addOggetto(Element aParent, Oggetto aOggetto){
		 if (aParent != null && aOggetto != null) {
			 addOggetto(aParent, aOggetto.getTipo(), aOggetto.getParametro(), aOggetto.getCodice(), aOggetto.getDescrizione() );
		 }
	 }
	
	/**
	 * Null parts become empty strings; the new Oggetto element is appended to the parent and
	 * returned, or null when the parent is null.
	 */
	public static Element addOggetto(Element aParent, String aTipo, String aParametro, String aCodice, String aTesto) {
		Element vOggettoEl = null;
		if (aParent != null) {
			aTipo = aTipo == null ? "" : aTipo;
			aParametro = aParametro == null ? "" : aParametro;
			aCodice = aCodice == null ? "" : aCodice;
			aTesto = aTesto == null ? "" : aTesto;
			vOggettoEl = oggettoToXmlElement(aTipo, aParametro, aCodice, aTesto, "");
			aParent.add(vOggettoEl);
		}
		return vOggettoEl;
	}

	public static Element addOggetto(Element aParent, String aTipo, String aParametro, String aCodice, String aTesto, String aExec){
		Element vOggettoEl = null;
		if (aParent != null) {
			aTipo = aTipo == null ? "" : aTipo;
			aParametro = aParametro == null ? "" : aParametro;
			aCodice = aCodice == null ? "" : aCodice;
			aTesto = aTesto == null ? "" : aTesto;
			aExec	 = aExec == null ? "" : aExec;
			vOggettoEl = oggettoToXmlElement(aTipo, aParametro, aCodice, aTesto, aExec);
			aParent.add(vOggettoEl);
		}
		return vOggettoEl;
	 }

	
/**
 * Builds a question document (level 80, type QUEST) with three options: the first runs
 * aFunYesOption under *ENTER, the others answer *F03 and *F12. aFunYesOption must not be null.
 */
public static Document getDocumentYesNoCancelOption(
			UIFunInputStructure aBaseFunInput, String aMessageShort,
			String aMessageLong, UIFunInputStructure aFunYesOption) {
		Document vDoc = buildLoocupDocument("UiTelbeTix", aBaseFunInput);
		String DOMANDA_1 = LangManager.getMsgDef("MSG.1145", "Si");
		String DOMANDA_2 = LangManager.getMsgDef("SGO.0189", "No");
		String DOMANDA_3 = LangManager.getMessage("MSG.0001");
		String DOMANDA_1_EXEC = "*ENTER";
		String DOMANDA_2_EXEC = "*F03";
		String DOMANDA_3_EXEC = "*F12";
		LoocupMessageOption vOptionOk = new LoocupMessageOption(DOMANDA_1_EXEC, DOMANDA_1, aFunYesOption.toString());
		LoocupMessageOption vOptionExit = new LoocupMessageOption(DOMANDA_2_EXEC, DOMANDA_2, DOMANDA_2_EXEC);
		LoocupMessageOption vOptionAnnulla = new LoocupMessageOption(DOMANDA_3_EXEC, DOMANDA_3, DOMANDA_3_EXEC);
		Object vSource = null;
		LoocupMessage vMessageObj = new LoocupMessage(
				vSource, 
				aMessageShort,
				aMessageLong != null ? aMessageLong : "",
				80,
				"QUEST",
				new LoocupMessageOption[] { vOptionOk, vOptionExit, vOptionAnnulla });
		// Adds a new Messaggi element rather than reusing one, which the freshly built document
		// does not yet contain.
		vDoc.getRootElement().addElement(UIXmlUtilities.MESSAGGI).add(vMessageObj.getMessageAsXml());
		return vDoc;
	}

	/**
	 * Serialized form of the yes/no/cancel document; null if writing fails.
	 */
	public static String getXmlYesNoCancelOption(
			UIFunInputStructure aBaseFunInput, String aMessageShort,
			String aMessageLong, UIFunInputStructure aFunYesOption) {
		String vXml = null;
		Document vDoc = getDocumentYesNoCancelOption(aBaseFunInput, aMessageShort, aMessageLong, aFunYesOption);
		try {
			vXml = writeToStringFromDocument(vDoc);
		} catch (IOException e) {
			LogManager.error(e);
		}
		return vXml;
    }

    /**
     * XML comments may not contain "--"; a second pass handles runs of three or more dashes that a
     * single non-overlapping pass would leave, e.g. "---". Null becomes an empty comment; the
     * element is returned, or null when it is null.
     */
    public static Element addComment(Element aEl, String aComment) {
        Element vRet = null;
        if (aEl != null) {
            String vString = aComment;
            if (vString != null && vString.indexOf("--") > -1) {
				vString = StringUtility.replaceString(vString, "--", "- -");
				vString = StringUtility.replaceString(vString, "--", "- -");
            }
    		else if (vString == null) {
    			vString = "";
    		}
            
        	aEl.addComment(vString);
        	vRet = aEl;
		}		

        return vRet; 
    }    
    
	/**
	 * Adds the variable under the root's Variables element, created on first use.
	 */
	public static void addSchVar(Document vDoc, String aVarName, String aVarValue) {
		Element vVarList = vDoc.getRootElement().element(VARIABLES);
		if (vVarList == null) {
			vVarList = vDoc.getRootElement().addElement(VARIABLES);
		}
		addSchVar(vVarList, aVarName, aVarValue);
	}
	
	/**
	 * Appends a SetVar element whose Sch.Var attribute is name(value), e.g. "X(5)"; both branches
	 * build the same form, so a null value gives "X(null)".
	 */
	public static void addSchVar(Element aListaVariabili, String aVarName, String aVarValue) {
		String vAttributeVarValue = null;
		if (aVarValue != null && !StringUtility.isEmpty(aVarValue)) {
			vAttributeVarValue = aVarName + "(" + aVarValue + ")";
		} else {
			vAttributeVarValue = aVarName+"("+aVarValue+")"; 
		}
		aListaVariabili.addElement("SetVar").addAttribute("Sch.Var", vAttributeVarValue);
	}	
	
	/**
	 * Appends an RFunction element carrying the function text; null arguments leave the document
	 * unchanged.
	 */
	public static void addRFunction(Document aDoc, UIFunInputStructure aStruct) {
		if (aDoc != null && aStruct != null) {
			Element vEl = aDoc.getRootElement().addElement("RFunction");
			vEl.setText(aStruct.toString());
		}
	}

	public static String buildErrorResponse(UIFunInputStructure aFunInput, String aErrMsg, Exception aExc) {
		return  buildErrorResponse(aFunInput, aErrMsg, aExc, -1);
	}
	
	/**
	 * Builds a null response titled "Error" and adds a level-30 message carrying the function and
	 * exception, then serializes it; an empty string if writing fails.
	 */
	public static String buildErrorResponse(UIFunInputStructure aFunInput, String aErrMsg, Exception aExc, int aMaxInputLength) {
		String vErrorXml = "";
        
    	Document vErrorDoc = buildNullResponseAsDocument("Error", "", aFunInput);
        addMessage(vErrorDoc, aErrMsg, aFunInput, aExc, 30, UIMessageObject.TYPE.INFORMATION, aMaxInputLength);
        try {
            vErrorXml = writeToStringFromDocument(vErrorDoc);
        } catch (IOException e) {
            LogManager.error(e);
        }
		
		return vErrorXml;
	}
	
	
	/**
	 * For program TRE the error becomes a message plus an Oggetto whose Testo is the error text;
	 * for any other program it becomes a grid with one ERR00 column titled by the error text and
	 * no rows.
	 */
	public static String buildErrorXml(UIFunInputStructure aFunInput, String aErrMsg, Exception aExc) {
		String vErrorXml = null;		
		if ("TRE".equals(aFunInput.getProgramma())) {
			Document vXmlDoc = buildLoocupDocument(aFunInput);
			addMessage(vXmlDoc, aErrMsg, aFunInput, aExc, 30, UIMessageObject.TYPE.INFORMATION);
			addOggetto(vXmlDoc.getRootElement(), "", "", "", aErrMsg);
			try {
				vErrorXml = writeToStringFromDocument(vXmlDoc);
			} catch (IOException e) {
				LogManager.error(e);
			}
		}
		else {
			UIGridColumn[] cols = { new UIGridColumn("ERR00", aErrMsg, "", "256", "", "", "", "", "", "")}; 
			UIGridXmlObject grid = new UIGridXmlObject(cols);
			vErrorXml = grid.getXml("", aFunInput.toString(), "", "");			
		}
		return vErrorXml;
	}

	/**
	 * Message-only error document at the caller's level; null if writing fails.
	 */
	public static String buildErrorXmlOnlyMsg(UIFunInputStructure aFunInput, String aErrMsg, Exception aExc, int aErrorLevel) {
		String vErrorXml = null;
		Document vXmlDoc = buildLoocupDocument(aFunInput);
		addMessage(vXmlDoc, aErrMsg, aFunInput, aExc, aErrorLevel, UIMessageObject.TYPE.INFORMATION);
		try {
			vErrorXml = writeToStringFromDocument(vXmlDoc);
		} catch (IOException e) {
			LogManager.error(e);
		}
		return vErrorXml;
	}

	/**
	 * Writes the result to the file named by the _WRITE_TO_S01 parameter. When that parameter is
	 * absent, the path is taken from the input value of the same name, if the input contains it. A
	 * null result writes an empty file; without a path nothing is written, and errors are printed.
	 */
	public static void writeToS01(UIFunInputStructure aFunInputStructure, String aResult) {
		if (aFunInputStructure == null) {
			return;
		}
		try {
			String vPathFileS01 = aFunInputStructure.getParamValue( "_WRITE_TO_S01");
	
			if (vPathFileS01 == null && aFunInputStructure.getInput() != null && aFunInputStructure.getInput().indexOf("_WRITE_TO_S01") >= 0) {
				vPathFileS01 = aFunInputStructure.getInputValue("_WRITE_TO_S01");
			}
	
			if (vPathFileS01 != null) {
				File f = FileUtility.getFile(vPathFileS01);
				aResult = aResult == null ? "" : aResult;
				FileUtility.write(aResult, f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    private static String encodeString_OLD(String aString) {
        StringWriter vStrWriter = new StringWriter();
        XMLWriter vXmlWriter = new XMLWriter(vStrWriter);
        
    	boolean replaceTab = false;
	    if (aString != null && aString.indexOf("\t") >= 0) {
	    	replaceTab = true;
	        aString = StringUtility.replace(aString, "\t", "__TAB__");
	    }
	    
        try {
            vXmlWriter.write(aString);
        }
        catch (IOException exc) {
            LogManager.logSYSOUT("UIXmlUtilities. Errore encoding XML della stringa: " + aString);
            return aString;
        }
        String vResult =  vStrWriter.toString();
        
        if (replaceTab) {
        	vResult =  StringUtility.replace(vResult,"__TAB__", "&#x9;");
        }
        
	    return StringUtility.change(vResult, "\"", "&quot;");
        
    }    
    public static void main(String[] args) {
        String a = null;
        System.out.println("null converto in 1: " + encodeString(a));
        System.out.println("null converto in 2: " + encodeString_OLD(a));
        
        a = "dfvurtg90878'ì0_:;MNBVCXZ°çLK*=éP)=?^)!-.,ùàò+è\\1234567890'ì";
        System.out.println("null converto in 1: " + encodeString(a));
        System.out.println("null converto in 2: " + encodeString_OLD(a));
        
        if (a == null || a != null) {
        	System.exit(1);
        }
        
    	String vXmlPath = "C:\\Users\\asmith\\Desktop\\sample_bom_2.xml";
    	String vXml = UIXmlUtilities.buildDocumentFromXmlFile(vXmlPath, "UTF-8").asXML();
    	System.out.println(vXml);
    	System.out.println("************************************************************************");
    	
		try {
			String vOut = UIXmlUtilities.xmlToJson(new File(vXmlPath), new File(UIXmlUtilities.XML_TO_JSON_XSLT_PATH));
			System.out.println(vOut);
	
			File vJsonFile = new File(vXmlPath.concat(".to.json"));
			FileUtility.writeBytes(vJsonFile, vOut.getBytes(), false);
			
			String vRollbackXml = UIXmlUtilities.jsonToXml(vJsonFile, new File(UIXmlUtilities.JSON_TO_XML_XSLT_PATH));
			File vRollBackXmlFile = new File(vJsonFile.getAbsolutePath().concat(".to.xml"));
			FileUtility.writeBytes(vRollBackXmlFile, vRollbackXml.getBytes(), false);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
    
    
    
    }

	/**
	 * Applies the stylesheet file to the XML file and returns the output text.
	 */
	public static String xmlToJson(File aXmlSourceFile, File aXslFile) throws FileNotFoundException {
		LogManager.logSYSOUT("Foglio di stile dal file: ".concat(aXslFile.getAbsolutePath()));
		return xmlToJson(new FileReader(aXmlSourceFile), new FileReader(aXslFile));
	}

	/**
	 * Runs a single XSLT transform into a string; configuration or transform errors are logged and
	 * give null.
	 */
	public static String xmlToJson(Reader aXmlStreamSource, Reader aXslStreamSource) {
		String vJSONString = null;
		StringWriter vWriter = new StringWriter();
		StreamResult vResultingFoStream = new StreamResult(vWriter);
		
		try {
			TransformerFactory vFactory = TransformerFactory.newInstance();
			Transformer vTrans = vFactory.newTransformer(new StreamSource(aXslStreamSource));
			StreamSource vSourceStream = new StreamSource(aXmlStreamSource);

			vTrans.transform(vSourceStream, vResultingFoStream);
			vJSONString = ((StringWriter)vResultingFoStream.getWriter()).getBuffer().toString();

		} catch (TransformerConfigurationException ex) {
			LogManager.error(ex);
		} catch (TransformerException exc) {
			LogManager.error(exc);
		}
		return vJSONString;
	}

	/**
	 * Applies the stylesheet file to the source file, the reverse direction of xmlToJson.
	 */
	public static String jsonToXml(File aXmlSourceFile, File aXslFile) throws FileNotFoundException {
		LogManager.logSYSOUT("Foglio di stile dal file: ".concat(aXslFile.getAbsolutePath()));
		return jsonToXml(new FileReader(aXmlSourceFile), new FileReader(aXslFile));
	}

	/**
	 * Same transform steps as xmlToJson with the roles of the input and output formats swapped;
	 * errors are logged and give null.
	 */
	public static String jsonToXml(Reader aJsonStreamSource, Reader aXslStreamSource) {
		String vJSONString = null;
		StringWriter vWriter = new StringWriter();
		StreamResult vResultingFoStream = new StreamResult(vWriter);
		
		try {
			TransformerFactory vFactory = TransformerFactory.newInstance();
			Transformer vTrans = vFactory.newTransformer(new StreamSource(aXslStreamSource));
			StreamSource vSourceStream = new StreamSource(aJsonStreamSource);

			vTrans.transform(vSourceStream, vResultingFoStream);
			vJSONString = ((StringWriter)vResultingFoStream.getWriter()).getBuffer().toString();

		} catch (TransformerConfigurationException ex) {
			LogManager.error(ex);
		} catch (TransformerException exc) {
			LogManager.error(exc);
		}
		return vJSONString;
	}
}
