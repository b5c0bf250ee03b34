package Telbetix.smeui.uigantt;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.gantt.DjtSheet;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Foglio di schedulazione con filtro: il dialogo del filtro lascia visibili solo i diagrammi il
 * cui nome contiene il testo indicato (vuoto = tutti).
 */
public class UIGanttSched extends DjtSheet
{
	private static final long serialVersionUID = 1L;

	private JDialog iFilter;

	public UIGanttSched(String aTitle)
	{
		super(aTitle);
		// The dialog is built once and reused. It is not shown here: callers show it through
		// getFilter.
		iFilter = new JDialog();
		iFilter.setTitle("Filtro");
		final JTextField vText = new JTextField(20);
		JButton vApply = new JButton("OK");
		vApply.addActionListener((ActionEvent aEvent) -> {
			applyFilter(vText.getText());
			iFilter.setVisible(false);
		});
		JPanel vPanel = new JPanel(new BorderLayout());
		vPanel.add(vText, BorderLayout.CENTER);
		vPanel.add(vApply, BorderLayout.EAST);
		iFilter.getContentPane().add(vPanel);
		iFilter.pack();
	}

	public JDialog getFilter()
	{
		return iFilter;
	}

	private void applyFilter(String aText)
	{
		for (DjtDiagram vDiagram : getDiagrams())
		{
			// The match is a case-insensitive substring test. Diagrams are only selected or
			// deselected, never removed, so an empty filter brings them all back.
			boolean vShow = aText == null || aText.length() == 0 || vDiagram.getName().toLowerCase().contains(aText.toLowerCase());
			if (vShow)
				vDiagram.select();
			else
				vDiagram.deselect();
		}
		// The table is repainted so the new selection shows at once.
		getTable().repaintTable();
	}
}
