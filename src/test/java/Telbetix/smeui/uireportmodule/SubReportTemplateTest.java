package Telbetix.smeui.uireportmodule;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SubReportTemplateTest {

	@Test
	public void masterFieldsInTheSubreportFunctionStayJasperCode() {
		// ReportTemplate turns [COD] into " + $F{COD} + " inside the function of the subreport
		SubReportTemplate vSub = new SubReportTemplate(null, "F(EXB;LOA;ELE) 1(CN;CLI;\" + $F{COD} + \")", null, false) {
			public void buildReport() {
			}
		};
		// The function is put verbatim into the string literal, so its escaped quotes close the
		// literal around $F{COD}, which is then evaluated for each master row.
		assertEquals("((Telbetix.smeui.uireportmodule.ExbDataSourceProvider)$P{EXB_DATA_SOURCE_PROVIDER})"
				+ ".createDataSource(\"F(EXB;LOA;ELE) 1(CN;CLI;\" + $F{COD} + \")\")", vSub.buildDataSourceExpression());
	}
}
