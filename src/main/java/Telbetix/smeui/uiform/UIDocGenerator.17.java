/*
 * Converts a G30 answer, a tree of Sec elements holding Dom elements, into a setup tree. Each Dom
 * has a Code and may have a Ris child whose Code attribute carries the value. The setup tree is
 * rooted at FRM, with one child each for document, index, cover, header, footer, module, layout,
 * mail and style. Every value passes through getRisValue, which substitutes a default for a
 * missing value and resolves embedded variables through UIVariableManager. Most codes become
 * attributes on one of those children, but Livelli and Formato set static state on UIDocViewer, so
 * a conversion has effects beyond the returned tree.
 */
package Telbetix.smeui.uiform;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uidoc.viewer.UIDocViewer;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.util.Iterator;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Only static helpers are shown; they read no instance state, so they can be called without
 * creating or starting a generator thread.
 */
public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface{
	
	/**
	 * Passes null as the default, so the caller gets no substitute when aValue is null.
	 */
	public static String getRisValue(String aValue){
		return getRisValue(aValue, null);
	}
	
	/*
	 * Returns the value (or the default when it is null) with its variables resolved
	 */
	public static String getRisValue(String aValue, String aDefaultValueIfNull){
		// The default is chosen before resolution, so a default that contains variables is
		// resolved as well.
		String	vRetValue = aValue != null ? aValue : aDefaultValueIfNull;
		// Resolution runs only when the manager reports variables, so a plain value is returned
		// exactly as given.
		if(UIVariableManager.hasVariablesInside(vRetValue)){
			vRetValue =  UIVariableManager.resolveVariables(vRetValue);
		}
		return vRetValue;
	}
	
	/*
	 * Maps each Dom code of the G30 section list onto attributes of the setup elements
	 */
	public static Element convertG30SecListElementToSetupElement(Element aG30Answer, String aTitolo, String aDocumentText, String aSysText){
		String	vDocumentText = aDocumentText;
		Element	vRespEl = aG30Answer, vRetEl = null;

		// With no answer nothing is built and null is returned.
		if(vRespEl!=null){
			// A new document is built on each call, so each result has its own FRM tree. All
			// children are created up front, so they appear in this fixed order whether or not any
			// Dom code fills them.
			Document	vDoc = UIXmlUtilities.buildDocumentFromXmlString("<FRM></FRM>");
			vRetEl = vDoc.getRootElement();
			Element vDocEl = vRetEl.addElement("DOC"),
					vIndexEl = vRetEl.addElement("IDX"),
					vCoverEl = vRetEl.addElement("COV"),
					vHeadEl = vRetEl.addElement("HEA"),
					vFootEl = vRetEl.addElement("FOO"),
					vModuleEl = vRetEl.addElement("MOD"),
					vSpoolEl = vRetEl.addElement("LAY"),
					vMailEl = vRetEl.addElement("Mail"), vStileEl=vRetEl.addElement("STY");
			// Only direct Sec children are read, and only direct Dom children of each Sec; any
			// other elements are ignored.
			Iterator 	j = vRespEl.elementIterator("Sec");
			while(j.hasNext()){
				Element vSecItem = (Element)j.next();
				if(vSecItem!=null){
					for(Iterator i = vSecItem.elementIterator("Dom"); i.hasNext();){
						Element vDomEl = (Element)i.next(),
								vRisEl = vDomEl!=null ? vDomEl.element("Ris") : null;

						// A Dom without Code becomes the empty string and matches no branch. A
						// missing Ris gives null, so the branch default applies, but a Ris without
						// Code gives the empty string, which overrides the default.
						String 	vDomCode = vDomEl!=null ? vDomEl.attributeValue("Code", "") : "",
								vRisCode = vRisEl!=null ? vRisEl.attributeValue("Code", "") : null;

						// Codes are compared ignoring case. The dom4j addAttribute call replaces
						// an existing attribute, so when a code repeats, the last Dom read wins.
						if (vDomCode.equalsIgnoreCase("Livelli")) {
							// Livelli sets the viewer's maximum level instead of an attribute. A
							// missing Ris yields the empty default, which fails to parse, so an
							// absent value or "abc" both set level 1 and log the error, while "3"
							// sets 3.
							String	vValue = getRisValue(vRisCode, "");
							try {
								UIDocViewer.setMaxLevelDev(Integer.parseInt(vValue));
							} catch (NumberFormatException aException) {
								UIDocViewer.setMaxLevelDev(1);
								LogManager.error(aException);
							}							
						} else if (vDomCode.equalsIgnoreCase("AllInOne")){
							vDocEl.addAttribute("AllInOne", getRisValue(vRisCode, "Si"));						 
						} else if (vDomCode.equalsIgnoreCase("OnlyXml")){
							vDocEl.addAttribute("OnlyXml", getRisValue(vRisCode, "Si"));						 
						} else if(vDomCode.equalsIgnoreCase("Notransform")) {
							vDocEl.addAttribute("NoTransform", getRisValue(vRisCode, "No"));
						} else if(vDomCode.equalsIgnoreCase("Formato")){
							String vValue = getRisValue(vRisCode, "");
							try{
								int vCodeVal = 0;
								// HTML gives 2 and RTF gives 1, ignoring case, so "html" also
								// gives 2; any other text, including empty, gives 0.
								if("HTML".equalsIgnoreCase(vValue)){
									vCodeVal = 2;
								} else if("RTF".equalsIgnoreCase(vValue)){
									vCodeVal = 1;
								}
								UIDocViewer.setReportFormat(vCodeVal);
							} catch (NumberFormatException aException) {
								UIDocViewer.setReportFormat(0);
								LogManager.error(aException);
							}
						} else if(vDomCode.equalsIgnoreCase("Copertina")){
							// Only the text No, in any case, removes the cover, and an absent Ris
							// also gives No. Once detached, the cover still receives attributes
							// from later codes, but they no longer reach the returned tree.
							if(getRisValue(vRisCode, "No").equalsIgnoreCase("No")){
								vCoverEl.detach();
							} else{
								vCoverEl.addAttribute("Text", aTitolo);
							}
						} else if(vDomCode.equalsIgnoreCase("InfoInCover")){
							if(UIXmlUtilities.isPositiveAttribute(getRisValue(vRisCode, "No"))){
								// Added only when isPositiveAttribute accepts the value. Parts are
								// joined with the literal text nbsp;, so system text S and
								// document text D give Snbsp;Dnbsp; followed by the date-time
								// string.
								String vDocData = aSysText + "nbsp;" + vDocumentText + "nbsp;" + DateTimeUtility.getDataOra(true, " - ");
								vCoverEl.addAttribute("DocData", vDocData);
							}
						} else if(vDomCode.equalsIgnoreCase("TestoCov")){
							// No default is passed, so Testo is set only when a value results; a
							// Ris present but lacking Code still sets it to the empty string.
							String	vValue = getRisValue(vRisCode);
							if(vValue != null) {
								vCoverEl.addAttribute("Testo", vValue);
							}
						} else if(vDomCode.equalsIgnoreCase("ColoreSfondoCop")){
							// Cover colours default to semicolon-separated triples, 0;0;255 for
							// background and 255;255;255 for text; the other cover codes default
							// to empty strings.
							vCoverEl.addAttribute("ColoreSfondoCop", getRisValue(vRisCode, "0;0;255"));

						} else if(vDomCode.equalsIgnoreCase("CoverWatermark")){
							vCoverEl.addAttribute("CoverWatermark", getRisValue(vRisCode, ""));

						} else if(vDomCode.equalsIgnoreCase("CovImgMode")){
							vCoverEl.addAttribute("CovImgMode", getRisValue(vRisCode, ""));

						} else if(vDomCode.equalsIgnoreCase("PosTxtCov")){
							vCoverEl.addAttribute("PosTxtCov", getRisValue(vRisCode, ""));

						} else if(vDomCode.equalsIgnoreCase("ColoreTestoCop")){
							vCoverEl.addAttribute("ColoreTestoCop", getRisValue(vRisCode, "255;255;255"));

						} else if(vDomCode.equalsIgnoreCase("LastCoverWatermark")){
							vCoverEl.addAttribute("LastCoverWatermark", getRisValue(vRisCode, ""));

						} else if(vDomCode.equalsIgnoreCase("Indice")){

							// As with the cover, only No removes the index, and the index colour
							// codes then set attributes on the detached element.
							if(getRisValue(vRisCode, "No").equalsIgnoreCase("No")) {
								vIndexEl.detach();
							}									

						} else if(vDomCode.equalsIgnoreCase("ColoreTitoloInd")){
							vIndexEl.addAttribute("ColoreTitoloInd", getRisValue(vRisCode, "0;0;255"));									
						} else if(vDomCode.equalsIgnoreCase("ColoreTestoInd")){
							vIndexEl.addAttribute("ColoreTestoInd", getRisValue(vRisCode, "0;0;0"));						

						} else if(vDomCode.equalsIgnoreCase("Foglio") | vDomCode.equalsIgnoreCase("Format")){
							vDocEl.addAttribute("Format", getRisValue(vRisCode, "A4"));
						} else if(vDomCode.equalsIgnoreCase("Orientamento")) {
							vDocEl.addAttribute("Orient", getRisValue(vRisCode, "V"));

						} else if(vDomCode.equalsIgnoreCase("PagXFog")){
							vDocEl.addAttribute("PagXFog", getRisValue(vRisCode, "1"));

						} else if(vDomCode.equalsIgnoreCase("TMargin")){		
							// Margins stay strings and are not parsed here; the defaults are 20.0
							// top, 30.0 bottom, 25.0 left and 35.0 right.
							String vAttrValue = getRisValue(vRisCode, "20.0");
							vDocEl.addAttribute("TMargin", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("BMargin")){
							String vAttrValue = getRisValue(vRisCode, "30.0");
							vDocEl.addAttribute("BMargin", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("LMargin")){
							String vAttrValue = getRisValue(vRisCode, "25.0");
							vDocEl.addAttribute("LMargin", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("RMargin")){
							String vAttrValue = getRisValue(vRisCode, "35.0");
							vDocEl.addAttribute("RMargin", vAttrValue);
						} else if(vDomCode.equalsIgnoreCase("NoColor")){
							vDocEl.addAttribute("NoColor", getRisValue(vRisCode, "No"));

						} else if(vDomCode.equalsIgnoreCase("OpenDoc")){
							vDocEl.addAttribute("OpenDoc", getRisValue(vRisCode, "Si"));

						} else if(vDomCode.equalsIgnoreCase("Password")){
							vDocEl.addAttribute("Password", getRisValue(vRisCode, ""));

						} else if(vDomCode.equalsIgnoreCase("Legenda")){
							vDocEl.addAttribute("Legenda", getRisValue(vRisCode, "Si"));

						} else if(vDomCode.equalsIgnoreCase("DftAlign")){
							vDocEl.addAttribute("DftAlign", getRisValue(vRisCode, "LEFT"));

						} else if(vDomCode.equalsIgnoreCase("CTFgColor")){
							vDocEl.addAttribute("CTFgColor", getRisValue(vRisCode, "R00G00B00"));

						} else if(vDomCode.equalsIgnoreCase("STFgColor")){
							vDocEl.addAttribute("STFgColor", getRisValue(vRisCode, "R00G00B00"));

						} else if(vDomCode.equalsIgnoreCase("NumerSect")){
							vDocEl.addAttribute("NumerSect", getRisValue(vRisCode, "Si"));

						} else if(vDomCode.equalsIgnoreCase("PathDir")){
							String vAttrValue = getRisValue(vRisCode, "");
							vDocEl.addAttribute("PathDir", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("NameFile")){
							String vAttrValue = getRisValue(vRisCode, "");
							vDocEl.addAttribute("NameFile", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("OvrwGenF")){
							String vAttrValue = getRisValue(vRisCode, "No");
							vDocEl.addAttribute("OvrwGenF", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("AskAgainSetup")){
							// The input code AskAgainSetup is written under the shorter attribute
							// name AskAgain.
							String vAttrValue = getRisValue(vRisCode, "Si");
							vDocEl.addAttribute("AskAgain", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("NewLayoutType")){
							String vAttrValue = getRisValue(vRisCode, "No");
							vDocEl.addAttribute("NewLayoutType", vAttrValue);
						}  else if(vDomCode.equalsIgnoreCase("PagH")){
							String	vAttrValue = getRisValue(vRisCode);
							// When the one-argument call gives null, the same Ris code is resolved
							// again with Yes as default. Traced: an absent Ris gives PagH Yes and
							// Pag Y, Ris Code no gives PagH no and Pag N, and any other value,
							// including empty, gives Y.
							if(vAttrValue == null){								
								vAttrValue = getRisValue(vRisCode, "Yes");
							}
							String	vValue = "No".equalsIgnoreCase(vAttrValue) ? "N" : "Y";							 
//							PagH keeps the raw value, Pag its Y/N form
							vHeadEl.addAttribute("PagH", vAttrValue);
							vHeadEl.addAttribute("Pag", vValue);
						} 		 
						else if(vDomCode.equalsIgnoreCase("ImgH")){
							String vAttrValue = getRisValue(vRisCode, "");
							vHeadEl.addAttribute("ImgH", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("PosImgH")){
							String vAttrValue = getRisValue(vRisCode, "");
							vHeadEl.addAttribute("PosImgH", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("TestoH")){
							String vAttrValue = getRisValue(vRisCode, "");
							vHeadEl.addAttribute("TestoH", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("PagF")){
							// Uses the same null-then-Yes fallback as PagH, but the footer keeps
							// only the raw value, with no Y/N companion; PagFTot follows the same
							// pattern.
							String	vAttrValue = getRisValue(vRisCode);
							if(vAttrValue == null){								
								vAttrValue = getRisValue(vRisCode,"Yes");
							}
							vFootEl.addAttribute("PagF", vAttrValue);
														
						} else if(vDomCode.equalsIgnoreCase("PagFTot")){
							String	vAttrValue = getRisValue(vRisCode);
							if(vAttrValue == null){
								vAttrValue = getRisValue(vRisCode,"Yes");
							}

							vFootEl.addAttribute("PagFTot", vAttrValue);
							
						} else if(vDomCode.equalsIgnoreCase("ImgF")){
							String vAttrValue = getRisValue(vRisCode, "");
							vFootEl.addAttribute("ImgF", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("PosImgF")){
							String vAttrValue = getRisValue(vRisCode, "");
							vFootEl.addAttribute("PosImgF", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("TestoF")){
							String vAttrValue = getRisValue(vRisCode, "");
							vFootEl.addAttribute("TestoF", vAttrValue); 

						} else if(vDomCode.equalsIgnoreCase("SplitTable")){ 
							// SplitTable goes to MOD, Schema to LAY and Stile to STY, each on its
							// own child rather than on DOC.
							String vAttrValue = getRisValue(vRisCode, "No");
							vModuleEl.addAttribute("SplitTable", vAttrValue);						 
						} else if(vDomCode.equalsIgnoreCase("Schema")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vSpoolEl.addAttribute("Schema", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("Stile")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vStileEl.addAttribute("Stile", vAttrValue);
							
						} else if(vDomCode.equalsIgnoreCase("To")){ 
							// Each mail code copies its value to the attribute of the same name on
							// Mail, defaulting to empty, so an absent Ris still creates an empty
							// attribute.
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("To", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("From")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("From", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("Cc")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("Cc", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("Bcc")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("Bcc", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("Notif")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("Notif", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("Server")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("Server", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("Obj")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("Obj", vAttrValue);

						} else if(vDomCode.equalsIgnoreCase("Txt")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("Txt", vAttrValue);
							
						} else if(vDomCode.equalsIgnoreCase("Att")){ 
							String vAttrValue = getRisValue(vRisCode, "");
							vMailEl.addAttribute("Att", vAttrValue);
						}
					}
				}
			}
		}
		// Returns the FRM root, or null when aG30Answer was null. The root stays attached to the
		// document built above, with any detached cover or index left out.
		return vRetEl;
	}
	
}
