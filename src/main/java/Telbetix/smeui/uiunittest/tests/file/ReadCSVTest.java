/*
 * Runs a unit test that resolves the "File" parameter to a path, requests the REA.CSV service on
 * that file (passing an optional "Header" as HEAD), and parses the returned XML. The result starts
 * as passed, and a visitor over the XML prints column and row data and can only turn it to failed.
 */
package Telbetix.smeui.uiunittest.tests.file;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiunittest.UnitTest;
import Telbetix.smeui.uiunittest.UnitTestContext;
import Telbetix.smeui.uiunittest.UnitTestException;
import Telbetix.smeui.uiunittest.UnitTestResult;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.file.UIFileServicesManager;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.VisitorSupport;

public class ReadCSVTest implements UnitTest{

	@Override
	public void execute(UnitTestContext context, UnitTestResult result)
			throws UnitTestException {
		
		String vFile = context.getParameter("File");

		File f = new File(UIVariableManager.resolveVariables(vFile));
		
		// A missing file fails the test before any service call is made.
		if (!f.exists()){
			result.setResult(false);
			result.println("File non definito");
			return;
		}	
	
		UIFunInputStructure vFun = new UIFunInputStructure();
		vFun.setCompServFunMetodo("EXB", "JA_00_05", "REA.CSV");
		vFun.setOggetto(1, "J1", "PATHFILE", f.getAbsolutePath());
		
		String vHeader = context.getParameter("Header");
		if (vHeader!=null) {
			vFun.setParamValue("HEAD", vHeader);
		}
		
		UIFileServicesManager m = new UIFileServicesManager();
		String vXML = m.requestService(vFun);
		
		// Set to true first because the visitor only ever sets false, on an ERRORE status or a
		// high message level.
		result.setResult(true);
		checkResult(result, vXML);		
	}
	
	private void checkResult(UnitTestResult result, String aXml) {
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(aXml);
		vDoc.accept(new ParseTree(result));
	}	

	class ParseTree extends VisitorSupport {
		UnitTestResult result;
		ParseTree(UnitTestResult result) {
			this.result=result;
		}

		public void visit(Element e) {
			if ("Colonna".equals(e.getName())) {
				result.println("Colonna: "+e.attributeValue("Cod") + " " + e.attributeValue("Txt"));
			}
			else
			if ("Riga".equals(e.getName())) {
				result.println("Riga:"+e.attributeValue("Fld"));
			}
			else
			if ("Esito".equals(e.getName())) {
				// The status is compared ignoring case, so "errore" also fails the test.
				if ("ERRORE".equalsIgnoreCase(e.attributeValue("Stato"))) {
					result.setResult(false);
				}
			}
			else
			if ("Messaggio".equals(e.getName())) {
				// A missing or non-numeric Livello makes parseInt throw, which is swallowed, so
				// that message is ignored.
				try {
					int vLivello = Integer.parseInt(e.attributeValue("Livello"));
					// For example, a level of 60 fails the test and prints the message, while 59
					// leaves the result unchanged.
					if (vLivello>=60) {
						result.setResult(false);
						result.println("ERRORE:");
						result.println("Livello:"+vLivello);
						result.println("Testo:"+e.attributeValue("Testo"));
						if (e.attributeValue("TestoCompleto")!=null)
							result.println("Testo Completo:"+e.attributeValue("TestoCompleto"));
					}
				} catch (Exception e1) {
				}
			}
		}
	}
}
