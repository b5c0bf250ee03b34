/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtTableOptions: the options window of a table: a dialog with one check box per category that shows
 * or hides the column.
 */
package com.dlsc.djt.table;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JDialog;

public class DjtTableOptions extends JDialog {

	private static final long serialVersionUID = 1L;
	private final DjtTable iTable;

	public DjtTableOptions(DjtTable aTable) {
		this("Options", aTable);
	}

	public DjtTableOptions(String aTitle, DjtTable aTable) {
		setTitle(aTitle);
		iTable = aTable;
	}

	public void setVisible(boolean aVisible) {
		if (aVisible) {
			getContentPane().removeAll();
			DjtCategory[] vCats = iTable.getCategories();
			getContentPane().setLayout(new GridLayout(0, 1));
			for (final DjtCategory vCat : vCats) {
				final JCheckBox vBox = new JCheckBox(vCat.getName(), vCat.isVisible());
				vBox.addActionListener(e -> {
					vCat.setVisible(vBox.isSelected());
					iTable.repaintTable();
				});
				getContentPane().add(vBox);
			}
			pack();
		}
		super.setVisible(aVisible);
	}
}
