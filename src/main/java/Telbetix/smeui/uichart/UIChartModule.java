package Telbetix.smeui.uichart;

import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.math.BigDecimal;

import org.dom4j.Document;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Modulo grafici (componente CHA): la griglia della risposta diventa un grafico a barre. La prima
 * colonna non numerica da' le categorie (una per riga), ogni colonna numerica (Ogg NR) una serie;
 * il titolo e' il Titolo1 del servizio. Il disegno e' di JFreeChart.
 */
public class UIChartModule extends AbstractModulePanel {

	/**
	 * The chart is built once, in the constructor; a changed response needs a new module.
	 */
	private static final long serialVersionUID = 1L;

	private String iTitolo1 = null;
	private String iTitolo2 = null;

	public UIChartModule(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument) {
		super(aMainFrame, aFunInputStructure, aXmlDocument);
		// This replaces whatever document the superclass kept. On null the panel stays empty and
		// both titles read as "".
		iXMLDocument = readDocument(aMainFrame, aFunInputStructure, aXmlDocument);
		setLayout(new BorderLayout());
		if (iXMLDocument == null) {
			return;
		}
		UIGridXmlObject vGrid = new UIGridXmlObject(iXMLDocument);
		iTitolo1 = vGrid.getTitolo1();
		iTitolo2 = vGrid.getTitolo2();
		UIGridColumn[] vCols = vGrid.getColumns();
		// The category column is the first visible non-numeric column; -1 means there is none.
		int vCatCol = -1;
		for (int i = 0; i < vCols.length && vCatCol < 0; i++) {
			if (!vCols[i].isNumericColumn() && UIGridXmlObject.isVisibleColumnType(vCols[i])) {
				vCatCol = i;
			}
		}
		DefaultCategoryDataset vData = new DefaultCategoryDataset();
		for (int vRow = 0; vRow < vGrid.getRowsCount(); vRow++) {
			// With no category column, rows are labelled by a 1-based position: the first row is
			// "1".
			String vCategory = vCatCol >= 0 ? vGrid.getValueForCell(vRow, vCatCol) : Integer.toString(vRow + 1);
			for (int i = 0; i < vCols.length; i++) {
				// Text columns, and numeric cells that give no number, are skipped, so that row
				// simply has no bar in that series.
				BigDecimal vValue = vCols[i].isNumericColumn() ? UIGridXmlObject.manageNumberNoApprox(vGrid.getValueForCell(vRow, i),
						vGrid.getThousandSeparator(), vGrid.getDecimalSeparator()) : null;
				if (vValue != null) {
					// The series is the column text. A repeated category label with the same
					// series replaces the earlier value instead of adding a second bar.
					vData.addValue(vValue, vCols[i].getTxt(), vCategory);
				}
			}
		}
		// The arguments are title, category axis label, an empty value axis label, data,
		// orientation, legend on, tooltips on and URLs off.
		add(new ChartPanel(ChartFactory.createBarChart(getTitolo1(), vCatCol >= 0 ? vCols[vCatCol].getTxt() : "", "", vData,
				PlotOrientation.VERTICAL, true, true, false)), BorderLayout.CENTER);
	}

	/** L'xml statico del modulo, altrimenti la risposta della funzione; null se manca o non e' xml. */
	public static Document readDocument(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument) {
		// A document passed in wins. Without one and without function input, nothing is read and
		// null follows.
		Document vDoc = aXmlDocument != null || aFunInputStructure == null ? aXmlDocument
				: UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(aMainFrame, aFunInputStructure));
		// A document without a root element counts as missing.
		return vDoc != null && vDoc.getRootElement() != null ? vDoc : null;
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
		return "CHART_MODULE";
	}
}
