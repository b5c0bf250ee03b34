package Telbetix.smeui.uireportmodule;

import static org.junit.Assert.assertEquals;

import Telbetix.smeui.uimainmodule.InternalServiceClient;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import org.dom4j.Element;
import org.junit.Test;

public class ReportUtilityTest {

	@Test
	public void setupWithParentTakesTheNamedUserSetupUnderItsOwnAttributes() {
		InternalServiceClient.start();
		Element vMAT = UIXmlUtilities.buildDocumentFromXmlString("<MAT><UserSetups><Setup Name=\"A01\" _Type=\"MAT\" Cols=\"COD\" Title=\"Old\"/></UserSetups>"
				+ "<Setup Parent=\"A01\" Title=\"New\"/></MAT>").getRootElement();
		Element vSetup = ReportUtility.getRightMATSetup(vMAT);
		assertEquals("COD", vSetup.attributeValue("Cols"));
		assertEquals("New", vSetup.attributeValue("Title"));
	}
}
