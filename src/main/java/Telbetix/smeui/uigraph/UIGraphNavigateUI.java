/*
 * Handles mouse interaction and right-click menus for a TouchGraph link browser panel. The
 * constructor borrows the browser's scroll, rotate and locality UIs, creates node-drag, hint and
 * multi-select UIs, and builds the node, edge and background popups. activate and deactivate
 * attach or detach the mouse listener together with lbNodeHintUI and the multi-select UI. Presses
 * and clicks act only in blob mode, while popups open on a release that is a popup trigger. The
 * release handler stores the node or edge under the cursor in popupNode and popupEdge, and the
 * menu actions read those fields later, so they act on whatever was under the cursor when the menu
 * opened.
 */
package Telbetix.smeui.uigraph;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uipopupmenu.UIPopupMenu;

import com.touchgraph.graphlayout.TGPanel;
import com.touchgraph.graphlayout.interaction.DragNodeUI;
import com.touchgraph.graphlayout.interaction.LocalityScroll;
import com.touchgraph.graphlayout.interaction.TGAbstractClickUI;
import com.touchgraph.graphlayout.interaction.TGAbstractDragUI;
import com.touchgraph.graphlayout.interaction.TGUserInterface;
import com.touchgraph.linkbrowser.LBNode;
import com.touchgraph.linkbrowser.LBNodeHintUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Navigation UI of the graph: mouse handling and popup menus for nodes,
 * edges and background.
 */
public class UIGraphNavigateUI extends TGUserInterface

{
	TGPanel tgPanel;
	UIGraphLinkBrowser iSmeaLinkBrowser;

	GraphNavigateMouseListener ml;

	TGAbstractDragUI hvDragUI; // for background dragging
	TGAbstractClickUI hvScrollToCenterUI;
	LBNodeHintUI lbNodeHintUI;
	DragNodeUI dragNodeUI;
	TGAbstractDragUI rotateDragUI;
	LocalityScroll localityScroll;

	UIGraphDragMultiselectUI dragMultiselectUI = null;

	JPopupMenu nodePopup;
	JPopupMenu edgePopup;
	JPopupMenu backPopup;
	/**
	 * Set on each popup-trigger release and read by the node menu actions; it is null when the
	 * release was not over a node.
	 */
	UIGraphNode popupNode;
	/**
	 * The edge under the cursor at that same release, read by the edge menu actions.
	 */
	UIGraphEdge popupEdge;

	MainGuiFrame iFather = null;

	public UIGraphNavigateUI(UIGraphLinkBrowser lb, MainGuiFrame aFrame)
	{
		iSmeaLinkBrowser = lb;
		tgPanel = iSmeaLinkBrowser.getTGPanel();
		this.iFather = aFrame;
		localityScroll = iSmeaLinkBrowser.localityScroll;
		hvDragUI = iSmeaLinkBrowser.hvScroll.getHVDragUI();
		rotateDragUI = iSmeaLinkBrowser.rotateScroll.getRotateDragUI();
		hvScrollToCenterUI = iSmeaLinkBrowser.hvScroll.getHVScrollToCenterUI();
		dragNodeUI = new DragNodeUI(tgPanel);
		lbNodeHintUI = new LBNodeHintUI(lb);
		dragMultiselectUI = new UIGraphDragMultiselectUI(tgPanel);

		ml = new GraphNavigateMouseListener();
		// Each popup is built here from the blob mode at construction time, but getSmeupizedPopup
		// later rebuilds the node popup.
		setUpNodePopup();
		setUpEdgePopup();
		setUpBackPopup();
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Activate / Deactivate Methods
	// //////////////////////////////////////////////////////////////////////////////

	public void activate()
	{
		tgPanel.addMouseListener(ml);
		lbNodeHintUI.activate();
		dragMultiselectUI.activate();
	

	}

	public void deactivate()
	{
		tgPanel.removeMouseListener(ml);
		lbNodeHintUI.deactivate();
		dragMultiselectUI.deactivate();
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Mouse Listener
	// //////////////////////////////////////////////////////////////////////////////

	class GraphNavigateMouseListener extends MouseAdapter
	{
		public void mousePressed(MouseEvent e)
		{
			if (iSmeaLinkBrowser.getBlobMode() == false) return;
			LBNode mouseOverN = (LBNode) tgPanel.getMouseOverN();
			// The equality test passes only for a plain left press with no modifier keys held.
			// Pressing empty background starts panning, and pressing a node starts dragging it.
			if (e.getModifiers() == MouseEvent.BUTTON1_MASK)
			{
				if (mouseOverN == null) hvDragUI.activate(e);
				else dragNodeUI.activate(e);
			}

		}

		public void mouseClicked(MouseEvent e)
		{
			if (iSmeaLinkBrowser.getBlobMode() == false) return;
			LBNode mouseOverN = (LBNode) tgPanel.getMouseOverN();
			LBNode select = (LBNode) tgPanel.getSelect();
			// Unlike mousePressed, this is a bit test, so a left click with Shift or Ctrl held
			// still counts.
			if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)
			{
				if (mouseOverN == null) return;
				// A first click on a node selects it and shows its neighborhood at the current
				// locality radius. A second click on the node that is already selected hands it to
				// processNodeUrl.
				if (mouseOverN != select)
				{
					tgPanel.setSelect(mouseOverN);
					tgPanel.setLocale(mouseOverN, localityScroll.getRadius());
				}
				else
				{
					iSmeaLinkBrowser.processNodeUrl(mouseOverN);
				}
			}
		}

		public void mouseReleased(MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				// Both casts assume the panel holds only UIGraphNode and UIGraphEdge objects.
				popupNode = (UIGraphNode) tgPanel.getMouseOverN();
				popupEdge = (UIGraphEdge) tgPanel.getMouseOverE();
				if (popupNode != null)
				{
					// A typed node gets the object menu with the generic items appended; an
					// untyped node falls back to the plain node popup.
					UIPopupMenu vPop = getSmeupizedPopup(popupNode);
					if (vPop != null)
						vPop.show(e.getComponent(), e.getX(), e.getY());
					else
						nodePopup.show(e.getComponent(), e.getX(), e.getY());
				}
				else if (popupEdge != null)
				{
					if (edgePopup != null) edgePopup.show(e.getComponent(), e.getX(), e.getY());
				}
				else
				{
					backPopup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}

	}

	private UIPopupMenu getSmeupizedPopup(UIGraphNode aNode)
	{
		// The node popup is rebuilt first because the loop below moves its items into the object
		// menu. A Swing component sits in only one container, so the popup left by the previous
		// call no longer has them.
		setUpNodePopup();
		UIPopupMenu vObjPopup = null;
		if (aNode.iTipo == null || "".equalsIgnoreCase(aNode.iTipo))
		{
			// NON si tratta di un oggetto TelbeTix
			return null;
		}
		else
		{
			// The object menu is built from the node's type, parameter, code and description, with
			// the main frame passed as both owner arguments and the current server session id.
			vObjPopup = new UIPopupMenu(iFather, iFather, MainGuiFrame.getServerSessionID(), new Oggetto(aNode.iTipo, aNode.iParametro, aNode.iCodice, aNode.iDescrizione));
			vObjPopup.addSeparator();

			// The items are read before nodePopup.add, so the copy loop does not pick up vObjPopup
			// itself. Every element is a JMenuItem because setUpNodePopup adds only those.
			MenuElement[] vItems = nodePopup.getSubElements();
			nodePopup.add(vObjPopup);
			for (int i = 0; i < vItems.length; i++)
			{
				vObjPopup.add((JMenuItem) vItems[i]);
			}
		}
		return vObjPopup;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// method operations
	// //////////////////////////////////////////////////////////////////////////////

	public static void centerPanel(UIGraphLinkBrowser aBrowser, UIGraphNode aNode)
	{
		if (aNode == null) return;
		else
		{
			UIGraphNode vNode = aNode;
			// Only the first edge of type 2 is used; if there is none, the view is left unchanged.
			int vEdgeNum = vNode.edgeNum();
			for (int i = 0; i < vEdgeNum; i++)
			{
				UIGraphEdge vEdge = vNode.edgeAt(i);
				// edge type 2 comes from the father node
				if (vEdge.getType() == 2)
				{
					UIGraphNode vFatherNode = (UIGraphNode) vEdge.getFrom();
					aBrowser.tgPanel.setSelect(vFatherNode);
					// The father becomes the selection with a locality of radius 1, and
					// resetDamper lets the layout move again to settle the new view.
					aBrowser.tgPanel.setLocale(vFatherNode, 1);
					aBrowser.tgPanel.resetDamper();
					return;
				}
			}

		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// LBPopup methods
	// //////////////////////////////////////////////////////////////////////////////

	private void setUpNodePopup()
	{
		// A fresh popup is made on each call. Outside blob mode it gets no items, only the
		// listener below.
		nodePopup = new JPopupMenu();
		if (iSmeaLinkBrowser.getBlobMode())
		{
			JMenuItem menuItem = new JMenuItem();
			Font vOldFont = menuItem.getFont();
			// The first entry keeps the default font family and size but is drawn bold and red.
			Font vNewFont = new Font(vOldFont.getName(), Font.BOLD, vOldFont.getSize());

			menuItem.setFont(vNewFont);
			menuItem.setForeground(Color.red);
			menuItem.setText(LangManager.getMessage("LAB.0080"));

			ActionListener openAction = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (popupNode != null)
					{
						tgPanel.setSelect(popupNode);
						// Opening a node selects it and limits the view to its locality at the
						// current radius, as a first left click does.
						tgPanel.setLocale(popupNode, iSmeaLinkBrowser.localityScroll.getRadius());
						tgPanel.resetDamper();
					}

				}
			};
			menuItem.addActionListener(openAction);

			nodePopup.add(menuItem);

			menuItem = new JMenuItem("Espandi");

			ActionListener expandAction = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (popupNode != null)
						tgPanel.expandNode(popupNode);
				}

			};
			menuItem.addActionListener(expandAction);
			nodePopup.add(menuItem);

			menuItem = new JMenuItem("Nascondi");

			ActionListener hideAction = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The current selection is passed to hideNode together with the node to hide.
					UIGraphNode select = (UIGraphNode) tgPanel.getSelect();
					if (popupNode != null)
						tgPanel.hideNode(popupNode, select);
				}
			};
			menuItem.addActionListener(hideAction);
			nodePopup.add(menuItem);

			menuItem = new JMenuItem("Seleziona");

			ActionListener selectAction = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (popupNode != null)
						tgPanel.setSelect(popupNode);
				}
			};
			menuItem.addActionListener(selectAction);
			nodePopup.add(menuItem);

			menuItem = new JMenuItem("Centra");

			ActionListener vCenterAction = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (popupNode != null)
						UIGraphNavigateUI.centerPanel(iSmeaLinkBrowser, popupNode);
				}
			};
			menuItem.addActionListener(vCenterAction);

			nodePopup.add(menuItem);

		}

		PopupMenuListener vList = new PopupMenuListener()
		{
			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}

			// When the menu closes, the mouse-over is no longer held, the node highlight is
			// cleared and lbNodeHintUI is activated again.
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
				tgPanel.setMaintainMouseOver(false);
				tgPanel.setMouseOverN(null);
				tgPanel.repaint();
				lbNodeHintUI.activate();
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
			}

		};
		nodePopup.addPopupMenuListener(vList);

	}

	private void setUpEdgePopup()
	{
		// Outside blob mode edgePopup stays null, so no popup is shown for an edge.
		if (iSmeaLinkBrowser.getBlobMode() == false) return;
		edgePopup = new JPopupMenu();

		JMenuItem menuItem = new JMenuItem("Nascondi");
		ActionListener hideAction = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (popupEdge != null)
					tgPanel.hideEdge(popupEdge);
			}
		};
		menuItem.addActionListener(hideAction);
		edgePopup.add(menuItem);

		menuItem = new JMenuItem("Allunga");
		ActionListener relaxEdgeAction = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (popupEdge != null)
				{
					// Allunga multiplies the edge length by 4 and Accorcia divides it by 4, so one
					// of each restores the length, e.g. 100 goes to 400 and back to 100.
					// resetDamper lets the nodes move to the new length.
					popupEdge.setLength(4 * popupEdge.getLength());
					tgPanel.resetDamper();
				}
			}
		};
		menuItem.addActionListener(relaxEdgeAction);
		edgePopup.add(menuItem);

		menuItem = new JMenuItem("Accorcia");
		ActionListener tightenEdgeAction = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (popupEdge != null)
				{
					popupEdge.setLength(popupEdge.getLength() / 4);
					tgPanel.resetDamper();
				}
			}
		};
		menuItem.addActionListener(tightenEdgeAction);
		edgePopup.add(menuItem);

		edgePopup.addPopupMenuListener(new PopupMenuListener()
		{
			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
				// This mirrors the node popup: it releases the held mouse-over, clears the edge
				// highlight and activates lbNodeHintUI.
				tgPanel.setMaintainMouseOver(false);

				tgPanel.setMouseOverE(null);
				tgPanel.repaint();
				lbNodeHintUI.activate();
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
			}

		});
	}

	private void setUpBackPopup()
	{
		backPopup = new JPopupMenu();
		// This single background entry rebuilds the whole graph.
		JMenuItem menuItem = new JMenuItem(LangManager.getMessage("LAB.0011"));
		ActionListener startOverAction = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Nodes and selection are cleared before rebuilding so the new graph does not mix
				// with the old one.
				iSmeaLinkBrowser.tgPanel.clearAll();
				iSmeaLinkBrowser.tgPanel.clearSelect();
				CursorUtility.setWaitCursor(iSmeaLinkBrowser);
				// The XML comes from iDestDoc of the browser's parent, which must be a
				// UIGraphModule or the cast throws. The wait cursor covers the rebuild.
				iSmeaLinkBrowser.smeaElaborateXML(((UIGraphModule) iSmeaLinkBrowser.getParent()).iDestDoc);
				CursorUtility.setDefaultCursor(iSmeaLinkBrowser);
				iSmeaLinkBrowser.repaint();
				// After the rebuild both scroll bars are shown, the selection panel is hidden, and
				// a reset event is fired before the final repaint.
				iSmeaLinkBrowser.hvScroll.getVerticalSB().setVisible(true);
				iSmeaLinkBrowser.hvScroll.getHorizontalSB().setVisible(true);
				iSmeaLinkBrowser.iScrollSelectedPanel.setVisible(false);
				iSmeaLinkBrowser.tgPanel.fireResetEvent();
				iSmeaLinkBrowser.tgPanel.repaint();

			}
		};
		menuItem.addActionListener(startOverAction);
		backPopup.add(menuItem);
	}
}
