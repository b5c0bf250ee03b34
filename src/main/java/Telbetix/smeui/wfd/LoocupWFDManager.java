package Telbetix.smeui.wfd;

import Telbetix.smeui.wfd.net.api.Scriptable;
import Telbetix.smeui.wfd.net.api.StatoImpegnoTelbetix;
import Telbetix.smeui.wfd.net.figures.ArcImpl;
import Telbetix.smeui.wfd.net.figures.telbetix.TelbetixNodeImpl;
import Telbetix.smeui.wfd.net.figures.telbetix.TelbetixPlaceImpl;
import Telbetix.smeui.wfd.net.figures.telbetix.TelbetixTransitionImpl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.jhotdraw.draw.Drawing;

/**
 * Gestore della rete di workflow: legge lo script (::TRA seguita da ::FROM e ::TO con i luoghi
 * ::LUO), disegna transizioni (rettangoli) e luoghi (cerchi, con il gettone se presente) uniti
 * dagli archi, offre il menu di ogni elemento e, se la rete e' modificabile, lo spostamento
 * degli elementi, che aggiorna PosX e PosY nello script.
 */
public class LoocupWFDManager {

	/**
	 * Matches key="value" pairs on a script line, and values cannot contain a double quote. For
	 * example, ::TRA Name="T1" PosX="0100" gives Name -> T1 and PosX -> 0100.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	/**
	 * Places are 40-pixel circles; MARGIN pads the preferred size beyond the rightmost and lowest
	 * node.
	 */
	private static final int PLACE_SIZE = 40;
	private static final int MARGIN = 20;

	private NetContext iContext;
	private String iScript;
	private boolean iChanged = false;
	private LinkedHashMap<String, TelbetixNodeImpl> iNodes = new LinkedHashMap<String, TelbetixNodeImpl>();
	private ArrayList<ArcImpl> iArcs = new ArrayList<ArcImpl>();
	private NetPanel iPanel;
	private JScrollPane iDrawingPanel;

	public LoocupWFDManager(NetContext aContext) {
		iContext = aContext;
		// The script is taken once from the context; later edits are kept here and are not written
		// back to the context.
		iScript = aContext.getScript();
	}

	public void init() {
		// Parsing comes before the panel is built so that its preferred size already covers the
		// nodes.
		parse();
		iPanel = new NetPanel();
		iDrawingPanel = new JScrollPane(iPanel);
	}

	private void parse() {
		iNodes.clear();
		iArcs.clear();
		TelbetixTransitionImpl vTransition = null;
		// Starts true, so places listed under a ::TRA before any ::FROM or ::TO become input arcs.
		boolean vFrom = true;
		// trim also drops a trailing "\r", so CRLF scripts parse the same way.
		for (String vLine : iScript.split("\n")) {
			String vTrim = vLine.trim();
			if (vTrim.startsWith("::TRA")) {
				// A ::TRA without Name yields null, and the places that follow it get no arcs
				// until the next valid ::TRA.
				vTransition = (TelbetixTransitionImpl) getNode(vTrim, true);
			} else if (vTrim.startsWith("::FROM")) {
				vFrom = true;
			} else if (vTrim.startsWith("::TO")) {
				vFrom = false;
			} else if (vTrim.startsWith("::LUO")) {
				TelbetixNodeImpl vPlace = getNode(vTrim, false);
				// Places met before any ::TRA become nodes without arcs.
				if (vTransition != null && vPlace != null) {
					iArcs.add(vFrom ? new ArcImpl(vPlace, vTransition) : new ArcImpl(vTransition, vPlace));
				}
			}
		}
	}

	private TelbetixNodeImpl getNode(String aLine, boolean aTransition) {
		Map<String, String> vAttributes = new LinkedHashMap<String, String>();
		Matcher vMatcher = ATTRIBUTE.matcher(aLine);
		while (vMatcher.find()) {
			vAttributes.put(vMatcher.group(1), vMatcher.group(2));
		}
		String vName = vAttributes.get("Name");
		if (vName == null) {
			return null;
		}
		// The type prefix lets a transition and a place share a Name. A repeated Name reuses the
		// first node, keeping that node's line and attributes.
		String vKey = (aTransition ? "T:" : "L:") + vName;
		TelbetixNodeImpl vNode = iNodes.get(vKey);
		if (vNode == null) {
			vNode = aTransition
					? new TelbetixTransitionImpl(aLine, vAttributes, iContext.getTipoTransizione(), iContext.getParametroTransizione())
					: new TelbetixPlaceImpl(aLine, vAttributes, iContext.getTipoLuogo(), iContext.getParametroLuogo());
			iNodes.put(vKey, vNode);
		}
		return vNode;
	}

	public JComponent getDrawingPanel() {
		return iDrawingPanel;
	}

	public String getScript() {
		return iScript;
	}

	/**
	 * Sostituisce lo script di un elemento (null: l'intero script) e ricostruisce la rete.
	 */
	public void replaceScript(Scriptable aElement, String aNewScript) {
		if (aElement == null) {
			iScript = aNewScript;
		} else {
			// Every occurrence of the element's line text is replaced, not only the element's own
			// position in the script.
			iScript = iScript.replace(aElement.getScript(), aNewScript);
		}
		iChanged = true;
		// The rebuild creates new node objects, so any node held from before no longer belongs to
		// the net and must be looked up again by key.
		parse();
		if (iPanel != null) {
			iPanel.revalidate();
			iPanel.repaint();
		}
	}

	public boolean isChanged() {
		return iChanged;
	}

	public void setChanged(boolean aChanged) {
		iChanged = aChanged;
	}

	public boolean isEditable() {
		return iContext.isEditable();
	}

	/**
	 * Abilita lo spostamento degli elementi con il mouse.
	 */
	public void activateNetChangeListener() {
		// Call only after init, which creates the panel.
		iPanel.iMoveEnabled = true;
	}

	public Drawing getDrawing() {
		// Each call returns a view over the current net, painted the same way as the panel.
		return new Drawing() {
			@Override
			public Rectangle2D getBounds() {
				return new Rectangle(netSize());
			}

			@Override
			public void draw(Graphics2D aG) {
				paintNet(aG);
			}
		};
	}

	private Rectangle bounds(TelbetixNodeImpl aNode) {
		if (aNode instanceof TelbetixTransitionImpl) {
			int vW = iContext.getDefaultTransitionWidth();
			int vH = iContext.getDefaultTransitionHeight();
			// Nodes are centred on PosX and PosY. For example, an 80x50 transition at (100,100)
			// spans from (60,75) to (140,125).
			return new Rectangle(aNode.getPosX() - vW / 2, aNode.getPosY() - vH / 2, vW, vH);
		}
		return new Rectangle(aNode.getPosX() - PLACE_SIZE / 2, aNode.getPosY() - PLACE_SIZE / 2, PLACE_SIZE, PLACE_SIZE);
	}

	private Dimension netSize() {
		int vW = 0;
		int vH = 0;
		for (TelbetixNodeImpl vNode : iNodes.values()) {
			Rectangle vR = bounds(vNode);
			vW = Math.max(vW, vR.x + vR.width + MARGIN);
			vH = Math.max(vH, vR.y + vR.height + MARGIN);
		}
		return new Dimension(vW, vH);
	}

	private TelbetixNodeImpl nodeAt(int aX, int aY) {
		// When shapes overlap, the last matching node wins, which is the one painted on top.
		TelbetixNodeImpl vRet = null;
		for (TelbetixNodeImpl vNode : iNodes.values()) {
			if (bounds(vNode).contains(aX, aY)) {
				vRet = vNode;
			}
		}
		return vRet;
	}

	void paintNet(Graphics2D aG) {
		aG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		aG.setStroke(new BasicStroke(1.5f));
		// Arcs are painted before the nodes, so the shapes cover the line ends.
		for (ArcImpl vArc : iArcs) {
			Rectangle vFrom = bounds((TelbetixNodeImpl) vArc.getFrom());
			Rectangle vTo = bounds((TelbetixNodeImpl) vArc.getTo());
			aG.setColor(Color.darkGray);
			aG.drawLine((int) vFrom.getCenterX(), (int) vFrom.getCenterY(), (int) vTo.getCenterX(), (int) vTo.getCenterY());
			// punta della freccia sul bordo di arrivo
			double vAngle = Math.atan2(vTo.getCenterY() - vFrom.getCenterY(), vTo.getCenterX() - vFrom.getCenterX());
			// For a rectangle, the distance from centre to edge along the arc is the smaller of
			// half-width/|cos| and half-height/|sin|, and 1e-6 keeps horizontal and vertical arcs
			// from dividing by zero. For an 80x50 transition reached horizontally this is min(40,
			// 25/1e-6) = 40. For a circle it is the radius.
			double vDist = vArc.getTo() instanceof TelbetixTransitionImpl
					? Math.min(vTo.width / 2.0 / Math.max(1e-6, Math.abs(Math.cos(vAngle))), vTo.height / 2.0 / Math.max(1e-6, Math.abs(Math.sin(vAngle))))
					: vTo.width / 2.0;
			int vTipX = (int) (vTo.getCenterX() - vDist * Math.cos(vAngle));
			int vTipY = (int) (vTo.getCenterY() - vDist * Math.sin(vAngle));
			// The arrowhead is a triangle with 10-pixel sides at 0.4 radians on each side of the
			// arc direction, pointing back toward the source.
			aG.fillPolygon(new int[] { vTipX, (int) (vTipX - 10 * Math.cos(vAngle - 0.4)), (int) (vTipX - 10 * Math.cos(vAngle + 0.4)) },
					new int[] { vTipY, (int) (vTipY - 10 * Math.sin(vAngle - 0.4)), (int) (vTipY - 10 * Math.sin(vAngle + 0.4)) }, 3);
		}
		for (TelbetixNodeImpl vNode : iNodes.values()) {
			Rectangle vR = bounds(vNode);
			if (vNode instanceof TelbetixTransitionImpl) {
				StatoImpegnoTelbetix vState = iContext.getTransitionDescriptor() != null ? iContext.getTransitionDescriptor().get(vNode.getName()) : null;
				// A transition counts as done when Eseguito is non-blank and not "0"; it is then
				// filled light green.
				boolean vDone = vState != null && vState.getEseguito() != null && vState.getEseguito().trim().length() > 0
						&& !"0".equals(vState.getEseguito().trim());
				aG.setColor(vDone ? new Color(200, 240, 200) : Color.white);
				aG.fillRect(vR.x, vR.y, vR.width, vR.height);
				aG.setColor(Color.black);
				aG.drawRect(vR.x, vR.y, vR.width, vR.height);
			} else {
				aG.setColor(Color.white);
				aG.fillOval(vR.x, vR.y, vR.width, vR.height);
				aG.setColor(Color.black);
				aG.drawOval(vR.x, vR.y, vR.width, vR.height);
				if (iContext.getPlaceInfoProvider() != null && iContext.getPlaceInfoProvider().isTokenPresent(vNode.getName())) {
					aG.fillOval((int) vR.getCenterX() - 5, (int) vR.getCenterY() - 5, 10, 10);
				}
			}
			// The label falls back to the Name when the description is empty, and is drawn 14
			// pixels below the shape.
			String vLabel = vNode.getDescrizione().length() > 0 ? vNode.getDescrizione() : vNode.getName();
			aG.drawString(vLabel, vR.x, vR.y + vR.height + 14);
		}
	}

	/**
	 * Pannello di disegno della rete.
	 */
	private class NetPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		boolean iMoveEnabled = false;
		private TelbetixNodeImpl iMoving = null;

		NetPanel() {
			setBackground(Color.white);
			MouseAdapter vMouse = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent aEvent) {
					// A node is picked for moving only when moving is enabled. The popup is
					// checked on both press and release because the platform decides which one is
					// the popup trigger.
					iMoving = iMoveEnabled ? nodeAt(aEvent.getX(), aEvent.getY()) : null;
					showPopup(aEvent);
				}

				@Override
				public void mouseDragged(MouseEvent aEvent) {
					if (iMoving != null) {
						String vOld = iMoving.getScript();
						// Coordinates are written zero-padded to 4 digits and clamped at 0, so
						// x=75 gives PosX="0075". A line without PosX or PosY gets none added, so
						// that coordinate stays 0.
						String vNew = vOld.replaceAll("PosX=\"[^\"]*\"", "PosX=\"" + String.format("%04d", Math.max(0, aEvent.getX())) + "\"")
								.replaceAll("PosY=\"[^\"]*\"", "PosY=\"" + String.format("%04d", Math.max(0, aEvent.getY())) + "\"");
						// Name and type are taken before replaceScript rebuilds the nodes, because
						// afterwards iMoving belongs to the discarded net.
						String vName = iMoving.getName();
						boolean vTransition = iMoving instanceof TelbetixTransitionImpl;
						replaceScript(iMoving, vNew);
						// The node is looked up again so the next drag edits the line currently in
						// the script.
						iMoving = iNodes.get((vTransition ? "T:" : "L:") + vName);
					}
				}

				@Override
				public void mouseReleased(MouseEvent aEvent) {
					iMoving = null;
					showPopup(aEvent);
				}
			};
			addMouseListener(vMouse);
			addMouseMotionListener(vMouse);
		}

		private void showPopup(MouseEvent aEvent) {
			if (!aEvent.isPopupTrigger() || iContext.getPopupMenuBuilder() == null) {
				return;
			}
			// Over empty space nodeAt gives null, and the builder is then asked for the background
			// menu.
			JPopupMenu vMenu = iContext.getPopupMenuBuilder().getPopupMenu(nodeAt(aEvent.getX(), aEvent.getY()));
			if (vMenu != null) {
				vMenu.show(this, aEvent.getX(), aEvent.getY());
			}
		}

		@Override
		public Dimension getPreferredSize() {
			// The preferred size follows the net, so the scroll pane can reach every node.
			return netSize();
		}

		@Override
		protected void paintComponent(Graphics aG) {
			super.paintComponent(aG);
			paintNet((Graphics2D) aG);
		}
	}
}
