package Telbetix.smeui.uispc;

import Telbetix.smeui.uichart.UIChartModule;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import javax.imageio.ImageIO;

import org.dom4j.Document;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

/**
 * Modulo di controllo statistico di processo (componente SPC): carta di controllo della griglia
 * della risposta. Ogni riga e' un campione: il suo valore e' la media delle colonne numeriche
 * (Ogg NR), l'etichetta la prima colonna non numerica. La linea centrale e' la media dei campioni,
 * i limiti di controllo sono a tre deviazioni standard (UCL, LCL). Il disegno e' di JFreeChart.
 */
public class UISPCModule extends AbstractModulePanel {

	private static final long serialVersionUID = 1L;

	private String iTitolo1 = null;
	private String iTitolo2 = null;

	public UISPCModule(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument) {
		super(aMainFrame, aFunInputStructure, aXmlDocument);
		setLayout(new BorderLayout());
		// If no document can be read, the panel stays empty, with no chart.
		iXMLDocument = UIChartModule.readDocument(aMainFrame, aFunInputStructure, aXmlDocument);
		UIGridXmlObject vGrid = iXMLDocument != null ? new UIGridXmlObject(iXMLDocument) : null;
		if (vGrid == null) {
			return;
		}
		iTitolo1 = vGrid.getTitolo1();
		iTitolo2 = vGrid.getTitolo2();
		UIGridColumn[] vCols = vGrid.getColumns();
		DefaultCategoryDataset vData = new DefaultCategoryDataset();
		double vSum = 0;
		double vSumSq = 0;
		int vCount = 0;
		for (int vRow = 0; vRow < vGrid.getRowsCount(); vRow++) {
			String vLabel = null;
			double vRowSum = 0;
			int vRowCount = 0;
			for (int i = 0; i < vCols.length; i++) {
				if (!vCols[i].isNumericColumn()) {
					// Only the first non-numeric column gives the label; later ones are ignored.
					vLabel = vLabel == null ? vGrid.getValueForCell(vRow, i) : vLabel;
					continue;
				}
				// Cells that do not parse are left out of the row mean rather than counted as
				// zero.
				BigDecimal vValue = UIGridXmlObject.manageNumberNoApprox(vGrid.getValueForCell(vRow, i), vGrid.getThousandSeparator(),
						vGrid.getDecimalSeparator());
				if (vValue != null) {
					vRowSum += vValue.doubleValue();
					vRowCount++;
				}
			}
			// A row with no numeric value adds no point and stays out of the statistics.
			if (vRowCount > 0) {
				double vMean = vRowSum / vRowCount;
				// With a repeated label, the dataset replaces the earlier point, but both samples
				// still count in the sums.
				vData.addValue(vMean, "Campioni", vLabel != null ? vLabel : Integer.toString(vRow + 1));
				vSum += vMean;
				vSumSq += vMean * vMean;
				vCount++;
			}
		}
		JFreeChart vChart = ChartFactory.createLineChart(getTitolo1(), "", "", vData, PlotOrientation.VERTICAL, false, true, false);
		if (vCount > 0) {
			double vCenter = vSum / vCount;
			// Sample standard deviation (n-1) from the running sums; max(0, ...) keeps rounding
			// error from giving a negative root. Means 2, 4, 6: sum 12, squares 56, centre 4,
			// (56-48)/2 = 4, sigma 2, so UCL 10 and LCL -2.
			double vSigma = vCount > 1 ? Math.sqrt(Math.max(0, (vSumSq - vCount * vCenter * vCenter) / (vCount - 1))) : 0;
			addLimit(vChart, "CL", vCenter, Color.green.darker());
			addLimit(vChart, "UCL", vCenter + 3 * vSigma, Color.red);
			addLimit(vChart, "LCL", vCenter - 3 * vSigma, Color.red);
			// With one sample or all equal means, sigma is 0 and the axis keeps its automatic
			// range. Otherwise ±4 sigma keeps both limits in view: -4..12 in the example above.
			if (vSigma > 0) {
				vChart.getCategoryPlot().getRangeAxis().setRange(vCenter - 4 * vSigma, vCenter + 4 * vSigma);
			}
		}
		add(new ChartPanel(vChart), BorderLayout.CENTER);
	}

	private static void addLimit(JFreeChart aChart, String aName, double aValue, Color aColor) {
		ValueMarker vMarker = new ValueMarker(aValue, aColor, new BasicStroke(1.5f));
		// The label is formatted with the default locale, so the decimal separator follows it.
		vMarker.setLabel(aName + " " + String.format("%.3f", aValue));
		vMarker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		vMarker.setLabelTextAnchor(TextAnchor.BOTTOM_RIGHT);
		aChart.getCategoryPlot().addRangeMarker(vMarker);
	}

	/**
	 * Immagine del modulo in un file PNG temporaneo (modalita' grafica IMG).
	 */
	public File getImage() {
		File vFile = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "SPC", "SPC_" + System.currentTimeMillis() + ".png");
		if (vFile != null) {
			// A panel that was never shown has no size; it takes its preferred size so there is
			// something to paint.
			if (getWidth() <= 0 || getHeight() <= 0) {
				setSize(getPreferredSize());
				doLayout();
			}
			// BufferedImage needs both sides to be positive.
			BufferedImage vImage = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_RGB);
			Graphics2D vG = vImage.createGraphics();
			paint(vG);
			vG.dispose();
			try {
				// A write failure is only logged; the file is still returned.
				ImageIO.write(vImage, "png", vFile);
			} catch (IOException ex) {
				LogManager.error(ex);
			}
		}
		return vFile;
	}

	public String getTitolo1() {
		return iTitolo1 != null ? iTitolo1 : "";
	}

	public String getTitolo2() {
		return iTitolo2 != null ? iTitolo2 : "";
	}

	public boolean isMenuModule() {
		return true;
	}

	public String getModuleCode() {
		return "SPC_MODULE";
	}

}
