package Telbetix.smeui.uigraph;

import com.touchgraph.graphlayout.Node;
import com.touchgraph.graphlayout.TGPanel;
import com.touchgraph.graphlayout.interaction.TGUserInterface;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Selezione multipla: trascinando con CTRL premuto si raccolgono i nodi visibili compresi nel
 * rettangolo tracciato.
 */
public class UIGraphDragMultiselectUI extends TGUserInterface {

	private TGPanel iPanel;
	private Point iStart = null;
	private ArrayList<Node> iSelected = new ArrayList<Node>();

	private final MouseAdapter iListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent aEvent) {
			// Only a press with CTRL held starts a selection. Any other press clears the start, so
			// its release is ignored.
			iStart = (aEvent.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0 ? aEvent.getPoint() : null;
		}

		@Override
		public void mouseReleased(MouseEvent aEvent) {
			if (iStart == null) {
				return;
			}
			// The area grows from the start point to the release point, so any drag direction
			// gives the same area. For example, (50,50) to (10,20) gives x=10, y=20, width 40,
			// height 30.
			Rectangle vArea = new Rectangle(iStart);
			vArea.add(aEvent.getPoint());
			// Each completed drag replaces the previous selection, even when it catches no node.
			iSelected.clear();
			for (Node vNode : iPanel.getGES().getNodes()) {
				if (vNode.isVisible() && vArea.contains(vNode.getLocation())) {
					iSelected.add(vNode);
				}
			}
			iStart = null;
			iPanel.repaint();
		}
	};

	public UIGraphDragMultiselectUI(TGPanel aPanel) {
		iPanel = aPanel;
	}

	@Override
	public void activate() {
		// Removing the listener first keeps repeated activate calls from registering it twice.
		iPanel.removeMouseListener(iListener);
		iPanel.addMouseListener(iListener);
	}

	@Override
	public void deactivate() {
		iPanel.removeMouseListener(iListener);
	}
}
