package Telbetix.smeui.uicube.databeacon;

import static org.junit.Assert.assertEquals;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidatastructure.uitreexml.UITreeNode;
import Telbetix.smeui.uidatastructure.uitreexml.UITreeXmlObject;

import org.junit.Test;

public class GerarchieFacadeTest {

	@Test
	public void rowsSharingLevelsShareTheirNodes() {
		// There is one column per level: L1 values give the top nodes and L2 values their
		// children.
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] {
				new UIGridColumn("L1", "Livello 1", "", "10", "O", "", "", ""),
				new UIGridColumn("L2", "Livello 2", "", "10", "O", "", "", "") });
		vGrid.addRow(new UIGridRow("", "", "", new String[] { "EUROPA", "ITALIA" }));
		vGrid.addRow(new UIGridRow("", "", "", new String[] { "EUROPA", "FRANCIA" }));
		// An empty level value adds no child, so ASIA must end with no children.
		vGrid.addRow(new UIGridRow("", "", "", new String[] { "ASIA", "" }));
		UITreeXmlObject vTree = new GerarchieFacade().createTreeAsUITreeXmlObject(vGrid);
		UITreeNode vRoot = vTree.getRoot();
		// Rows with the same L1 share one node, so three rows give two top nodes, EUROPA first as
		// in row order.
		assertEquals(2, vRoot.getChildren().size());
		UITreeNode vEuropa = vRoot.getChildren().get(0);
		assertEquals("EUROPA", vEuropa.getOggetto().getCodice());
		assertEquals(2, vEuropa.getChildren().size());
		assertEquals(0, vRoot.getChildren().get(1).getChildren().size());
	}

	@Test
	public void pathsAreSplitOnSlashAndBackslash() {
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] {
				new UIGridColumn("PATH", "Percorso", "", "50", "O", "", "", "") });
		vGrid.addRow(new UIGridRow("", "", "", new String[] { "A/B/C" }));
		// Both separators split, so A/B/C and A\B\D merge into A > B with children C and D.
		vGrid.addRow(new UIGridRow("", "", "", new String[] { "A\\B\\D" }));
		UITreeNode vB = new GerarchieFacade().createTreeAsUITreeXmlObjectOfPaths(vGrid).getRoot().getChildren().get(0).getChildren().get(0);
		assertEquals("B", vB.getOggetto().getCodice());
		assertEquals(2, vB.getChildren().size());
	}

	@Test
	public void pathWithLeadingSlashKeepsItsBranch() {
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] {
				new UIGridColumn("PATH", "Percorso", "", "50", "O", "", "", "") });
		// A leading slash must not create an empty top node: the first child is A.
		vGrid.addRow(new UIGridRow("", "", "", new String[] { "/A/B" }));
		UITreeNode vA = new GerarchieFacade().createTreeAsUITreeXmlObjectOfPaths(vGrid).getRoot().getChildren().get(0);
		assertEquals("A", vA.getOggetto().getCodice());
		assertEquals("B", vA.getChildren().get(0).getOggetto().getCodice());
	}
}
