package Telbetix.smec_s.ganttSchedulatore;

import com.dlsc.djt.gantt.DjtGanttChart;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Gantt dello schedulatore: carica dal server le operazioni di un oggetto e le mostra in un foglio;
 * dal foglio si apre il Gantt di un oggetto di una cella.
 */
public class GanttChartSched extends JPanel {
	private Frame iFatherFrame;
	private String iConnectionKey;

	public GanttChartSched(Frame aFatherFrame, String aConnectionKey) {
		super(new BorderLayout());
		iFatherFrame = aFatherFrame;
		iConnectionKey = aConnectionKey;
	}

	public Frame getFatherFrame() {
		return iFatherFrame;
	}

	/**
	 * Carica il foglio dell'oggetto; aNewWindow lo apre in una nuova finestra invece di sostituire
	 * quello mostrato. aColSelected e' la colonna da cui si parte (nascosta nel nuovo foglio), -1
	 * se nessuna.
	 */
	public void loadData(String aTipo, String aParametro, String aCodice, boolean aNewWindow, int aColSelected) {
		GanttElement vElement = new GanttElement(iConnectionKey, aTipo, aParametro, aCodice, aColSelected);
		// Position 0 always holds the column descriptions. Fewer than two rows therefore means no
		// operation was read.
		if (vElement.getVettoreRighe().size() < 2) {
			new GanttDialog(iFatherFrame, "Nessuna operazione schedulata per", aTipo + "-" + aParametro + "-" + aCodice);
			return;
		}
		GanttSchedulatore vSheet = new GanttSchedulatore(this, vElement);
		// Rows may exist but all lack valid dates. The chart is built only when the sheet reports
		// valid data.
		if (!vSheet.isDatiValidi()) {
			new GanttDialog(iFatherFrame, "Nessuna operazione con date valide per", aTipo + "-" + aParametro + "-" + aCodice);
			return;
		}
		DjtGanttChart vChart = new DjtGanttChart(vSheet);
		if (aNewWindow) {
			// A separate panel with the same frame and key, so this panel keeps the chart it
			// already shows.
			GanttChartSched vNew = new GanttChartSched(iFatherFrame, iConnectionKey);
			vNew.add(vChart, BorderLayout.CENTER);
			JFrame vFrame = new JFrame(aTipo + "-" + aParametro + "-" + aCodice);
			vFrame.getContentPane().add(vNew);
			vFrame.setSize(900, 600);
			vFrame.setLocationRelativeTo(iFatherFrame);
			vFrame.setVisible(true);
		} else {
			// revalidate and repaint are needed after swapping the child, or the new chart may not
			// appear.
			removeAll();
			add(vChart, BorderLayout.CENTER);
			revalidate();
			repaint();
		}
	}
}
