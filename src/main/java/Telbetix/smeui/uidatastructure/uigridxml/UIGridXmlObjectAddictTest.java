/*
 * Checks how a grid document is joined horizontally with its additional-column tables by printing
 * each stage. The XML comes from the file named by the FILE parameter. If that file gives no
 * document, the XML is produced by running a FUN taken from the FUN parameter or a built-in
 * default. The test prints the base grid, each additional table and the joined table, and passes
 * whenever a document was obtained and the join completed.
 */
package Telbetix.smeui.uidatastructure.uigridxml;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiunittest.UnitTest;
import Telbetix.smeui.uiunittest.UnitTestContext;
import Telbetix.smeui.uiunittest.UnitTestResult;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.List;

import org.dom4j.Document;

/**
 * Tester dell'addiction ovvero "concatenazione orizzontale" di tabelle xml uigrid
 */
public class UIGridXmlObjectAddictTest implements UnitTest {
	
	@Override
	public void execute(UnitTestContext context, UnitTestResult result) {
		String filePath = context.getFunction().getParamValue("FILE");
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(filePath);
		// A null document here means the FILE path gave no parseable XML, so the FUN route is used
		// instead.
		if(vDoc == null) {
			String fun = context.getParameter("FUN");
			if(fun==null || fun.isEmpty())
				fun = "F(EXB;X1SER_02;DBM.DET) 1(;;) 2(;;) P(Cor(Yes)) INPUT()";
			result.println("Esecuzione da "+fun);
			UIFunInputStructure vFunInpStr = UIFunctionDecoder.getFunInputStructure(fun);
			String vXml = UIXmlProvider.readXml(vFunInpStr,true);
			// XML that carries messages is treated as the FUN producing no data, and the test
			// fails.
			if(UIXmlProvider.existMessages(vXml)) {
				result.println("La FUN non ha prodotto risultati");
				result.setResult(false);
				return;
			}
			vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		}
		// This is still null here if the XML returned by the FUN could not be parsed.
		if(vDoc != null) {
			UIGridXmlObject vGridXmlObj = new UIGridXmlObject(vDoc);
			/*verifica lettura colonne aggiuntive*/
			List<AdditionalColumnData> vAddCol = vGridXmlObj.getAdditionalColumnsList();
			for(int vI=0; vI<vAddCol.size(); vI++) {
				AdditionalColumnData data = vAddCol.get(vI);
			}
			/*verifica stampa tabella base*/
			result.println("**************** TABELLA BASE");
			result.println(vGridXmlObj.getXml());
			/*verifica stampa tabelle colonne aggiuntive*/
			try {
				UIGridXmlObject[] vAdditionalTables = vGridXmlObj.getAdditionalColumnTables();
				for(int vI=0; vI<vAdditionalTables.length; vI++) {
					result.println("**************** TABELLA COL AGGIUNTIVA");
					result.println(vAdditionalTables[vI].getXml());
				}
			} catch (Exception vExc) {
				LogManager.error(vExc);
			}
			/*verifica stampa dell'addiction*/
			UIGridXmlObject vJoinedTable = vGridXmlObj.joinWithAdditionalColumnTables();
			result.println("**************** JOIN");
			result.println(vJoinedTable.getXml());
			
			result.setResult(true);
			
		} else {
			result.println("Manca percorso a file XML di matrice!");
			result.setResult(false);
		}
	}
}
