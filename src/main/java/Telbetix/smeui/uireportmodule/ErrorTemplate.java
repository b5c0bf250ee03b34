package Telbetix.smeui.uireportmodule;

import java.awt.Color;

import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JasperDesign;

/**
 * Report che prende il posto di un (sotto)report che non si e' potuto costruire: una pagina con
 * il messaggio d'errore in rosso.
 */
public class ErrorTemplate extends AbstractReport {

	private String iMessage;

	public ErrorTemplate(String aMessage, boolean aInVolume) {
		super(null, aInVolume);
		// A null message becomes empty text.
		iMessage = aMessage != null ? aMessage : "";
		setReportCode("ERR_" + UIReportGenerator.getGenerationKey());
		JasperDesign vDesign = new JasperDesign();
		vDesign.setName(getReportCode());
		// 595 x 842 points is portrait A4, and the column width is 595 minus the 20 + 20 side
		// margins, i.e. 555.
		vDesign.setPageWidth(595);
		vDesign.setPageHeight(842);
		vDesign.setColumnWidth(555);
		vDesign.setLeftMargin(20);
		vDesign.setRightMargin(20);
		vDesign.setTopMargin(20);
		vDesign.setBottomMargin(20);
		setReportDesign(vDesign);
		// The design must be set first, because buildReport reads it back.
		buildReport();
		// The report is marked as processed while carrying the message as its error status.
		setErrorStatus(iMessage);
		setProcessOK(true);
	}

	public void buildReport() {
		JasperDesign vDesign = getReportDesign();
		JRDesignBand vBand = new JRDesignBand();
		vBand.setHeight(40);
		JRDesignStaticText vText = new JRDesignStaticText();
		vText.setX(0);
		vText.setY(0);
		vText.setWidth(vDesign.getColumnWidth());
		vText.setHeight(40);
		vText.setForecolor(Color.red);
		vText.setText(iMessage);
		vBand.addElement(vText);
		vDesign.setTitle(vBand);
	}

	public String getMessage() {
		return iMessage;
	}
}
