package Telbetix.smeui.uireportmodule;

import java.awt.Color;
import java.io.File;
import java.util.Map;

import org.dom4j.Element;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRReport;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignGroup;
import net.sf.jasperreports.engine.design.JRDesignVariable;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

/**
 * Sottoreport tabellare: la griglia restituita da una funzione EXB stampata come tabella
 * (intestazione delle colonne e righe di dettaglio costruite da TableDriver), nella larghezza
 * di colonna del report principale o secondo il modello JRXML indicato.
 */
public class TableSubReportTemplate extends SubReportTemplate {

	private Color iBackgroundHeaderColor = ReportUtility.VERYLIGHT_GRAY;
	private int iAvailableWidth;

	public TableSubReportTemplate(ReportTemplate aParentReport, String aReportCode, JasperDesign aParentDesign, String aJRXMLTemplate,
			String aExbFunctionString, Element aOverrideSetupElement, boolean aInVolume) {
		super(aParentReport, aExbFunctionString, aOverrideSetupElement, aInVolume);
		setReportCode(aReportCode);
		// Without a parent design the table is 555 points wide.
		iAvailableWidth = aParentDesign != null ? aParentDesign.getColumnWidth() : 555;
		setEXBFunction(new UIFunctionDecoder(aExbFunctionString).getFunInput());
		JasperDesign vDesign = null;
		try {
			// A template that is not an existing file is ignored. A loaded template sets the width
			// from its own column width.
			if (aJRXMLTemplate != null && new File(aJRXMLTemplate).isFile()) {
				vDesign = JRXmlLoader.load(aJRXMLTemplate);
				iAvailableWidth = vDesign.getColumnWidth();
			}
		} catch (JRException e) {
			// A template that cannot be read is only logged, and the blank design below is used
			// instead.
			LogManager.error(e);
			UIReportGenerator.log("Modello del sottoreport non leggibile: " + aJRXMLTemplate, false);
		}
		if (vDesign == null) {
			vDesign = new JasperDesign();
			// In the blank design the page is exactly one column wide with no margins, so it fits
			// the parent's column.
			vDesign.setPageWidth(iAvailableWidth);
			vDesign.setColumnWidth(iAvailableWidth);
			vDesign.setLeftMargin(0);
			vDesign.setRightMargin(0);
			vDesign.setTopMargin(0);
			vDesign.setBottomMargin(0);
		}
		// The report code always names the design, including a loaded template.
		vDesign.setName(aReportCode);
		// With an empty grid the header sections still print and only the detail rows are left
		// out.
		vDesign.setWhenNoDataType(JRReport.WHEN_NO_DATA_TYPE_ALL_SECTIONS_NO_DETAIL);
		setReportDesign(vDesign);
		setProcessOK(true);
		// initialize runs last, once the design and the function are set.
		initialize();
	}

	public void setBackgroundHeaderColor(Color aColor) {
		iBackgroundHeaderColor = aColor;
	}

	/**
	 * Band height is the lowest bottom edge among the elements, e.g. y 0 h 15 and y 15 h 20 give
	 * 35. No elements give 0.
	 */
	private static int height(JRDesignElement[] aElements) {
		int vMax = 0;
		if (aElements != null) {
			for (JRDesignElement vEl : aElements) {
				if (vEl != null) {
					vMax = Math.max(vMax, vEl.getY() + vEl.getHeight());
				}
			}
		}
		return vMax;
	}

	private static JRDesignBand band(JRDesignElement[] aElements) {
		JRDesignBand vBand = new JRDesignBand();
		vBand.setHeight(height(aElements));
		if (aElements != null) {
			for (JRDesignElement vEl : aElements) {
				if (vEl != null) {
					vBand.addElement(vEl);
				}
			}
		}
		return vBand;
	}

	/**
	 * Without a grid the design is left as built in the constructor.
	 */
	public void buildReport() {
		if (getGridXmlObject() == null) {
			return;
		}
		JasperDesign vDesign = getReportDesign();
		TableDriver vDriver = new TableDriver(getGridXmlObject(), iOverrideImpliedSetup, this);
		JRDesignVariable[] vVarArr = vDriver.createJasperVariableArrFromLoocupData((JRDesignGroup) null);
		Map vVarMap = vDesign.getVariablesMap();
		for (int i = 0; vVarArr != null && i < vVarArr.length; i++) {
			// Variables whose names the design already has are skipped, so a template's own
			// variables win and no duplicate name is added.
			if (vVarArr[i] != null && !vVarMap.containsKey(vVarArr[i].getName())) {
				try {
					vDesign.addVariable(vVarArr[i]);
				} catch (JRException e) {
					LogManager.error(e);
				}
			}
		}
		// With no colour set, the header background is white instead of the header colour.
		vDesign.setColumnHeader(band(vDriver.createJasperColumnHeaderArrFromLoocupData(iAvailableWidth, isNoColor() ? Color.white : iBackgroundHeaderColor, getMaxFontSize())));
		vDesign.setDetail(band(vDriver.createJasperDetailArrFromLoocupData(iAvailableWidth, getMaxFontSize())));
	}
}
