/*
 * Shows a drop-down of suggestion strings under a UIObjectField and lets the user pick one by
 * keyboard or mouse. show fills a JList inside a scroll pane, sizes the popup and places it below
 * the field, or above it when there is no room below. selectionUp and selectionDown move a cursor
 * through the rows and write each row into the field's text field. iSelectedIndex holds the
 * cursor, with -1 meaning no row, and iOldValue holds the text the field had before browsing
 * began. Mouse movement highlights a row; a click copies it into the field and closes the popup.
 */
package Telbetix.smeui.uiobjectfield;

import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.SwingUtilities;

public class UIObjectFieldPopupList extends JPopupMenu {

	private static final long serialVersionUID = 3684123166229513400L;

	// debug
	private boolean DEBUG = false;

	// costanti
	private static final int MIN_WIDTH = 80;
	/**
	 * Number of rows whose heights set the popup height; with more values the list scrolls.
	 */
	private static final int NUM_VISIBLE_ROW = 5;

	// variabili
	UIObjectField iObjectField = null;
	/**
	 * Cursor shared by the keyboard methods and the mouse handlers; -1 means no row is selected
	 * and the field shows iOldValue.
	 */
	protected int iSelectedIndex = -1; 
	JList iList = null;
	JScrollPane iScrollPane = null;
	/**
	 * Field text saved on the first keyboard step, so stepping past either end of the list can
	 * restore it.
	 */
	String iOldValue = null;
	Popup iPopup = null;

	
	public UIObjectFieldPopupList(UIObjectField aObjectField) {

		// objectField
		iObjectField = aObjectField;

		iList = new JList(){
			private static final long serialVersionUID = 1L;
		
			// With Ctrl held, the Ctrl flag is removed from the event, so a Ctrl-click on the
			// highlighted row behaves as a plain click instead of toggling that row off.
			public void processMouseEvent(MouseEvent e){
				if (e.isControlDown()) {
					e=new MouseEvent((Component) e.getSource(), e.getID(), e.getWhen(), e.getModifiers()^MouseEvent.CTRL_MASK, e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
				}
				super.processMouseEvent(e);
			}			
		};
		iList.setBorder(null);
		// The list, the scroll pane and the popup are all non-focusable, so keyboard focus stays
		// in the text field while the user browses.
		iList.setFocusable(false);

		iList.setBackground(new Color(255, 255, 150));
		iList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// scrollpane
		iScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		iScrollPane.getViewport().setView(iList);
		iScrollPane.setAutoscrolls(true);
		iScrollPane.setFocusable(false);
		iScrollPane.getVerticalScrollBar().setFocusable(false);
		iScrollPane.setBorder(null);
		iScrollPane.setDoubleBuffered(true);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createLineBorder(Color.black));
		add(iScrollPane, BorderLayout.CENTER);
		setDoubleBuffered(true);
		setFocusable(false);

		// aggiungo le listener
		iList.addMouseListener(new ListMouseHandler());
		iList.addMouseMotionListener(new ListMouseMotionHandler());
	}

	public void show(Object[] aValues) {
		iList.setListData(aValues);
		// Resetting the cursor makes the next selectionDown start at the first row and save the
		// field's current text again.
		iSelectedIndex = -1;
		iList.clearSelection();
		if (iList.getModel().getSize() > 0) {
			Point location = getPopupLocation();
			show(iObjectField, location.x, location.y);
		}
		else
			hide();
	}

	public boolean isFocusTraversable() {
		return false;
	}

	public void hide() {
		if (DEBUG)
			LogManager.logSYSOUT("Richiesto hide del popup");
		super.setVisible(false);
	}

	public void selectionUp() {
		// The first Up press saves the current response and jumps to the last row.
		if (iSelectedIndex == -1) {
			iOldValue = iObjectField.getResponse(false);
			iSelectedIndex = iList.getModel().getSize() - 1;
		}
		else
			iSelectedIndex--;
		// Moving above row 0 puts back the saved text; for numeric types, an empty saved value is
		// written as "0".
		if (iSelectedIndex < 0) {
			String vVal = iOldValue;
			if (TelbetixUtility.isNumericObject(iObjectField.iTipo)) {
				try {
					if (StringUtility.isEmptyString(vVal))
						iObjectField.iTextField.setText("0");
					else
						iObjectField.iTextField.setText(vVal);
				} catch (Exception e) {
				}
			} else {
				iObjectField.iTextField.setText(vVal);
			}
			iSelectedIndex = -1;
			iList.clearSelection();
		} else {
			setListSelection(iSelectedIndex);
			String vVal = (String)iList.getSelectedValue();
			if (TelbetixUtility.isNumericObject(iObjectField.iTipo)) {
				try {
					if (StringUtility.isEmptyString(vVal))
						iObjectField.iTextField.setText("0");
					else
						iObjectField.iTextField.setText(vVal);
				} catch (Exception e) {
				}
			} else {
				iObjectField.iTextField.setText(vVal);
			}
		}
	}

	public void selectionDown() {
		if (iSelectedIndex == -1) {
			// For numeric types the raw text is saved, while other types save getResponse(false).
			if (TelbetixUtility.isNumericObject(iObjectField.iTipo))
				iOldValue = iObjectField.iTextField.getText();
			else
				iOldValue = iObjectField.getResponse(false);
			iSelectedIndex = 0;
		} else
			iSelectedIndex++;
		// Moving past the last row restores the saved text. With 3 rows the cursor goes
		// -1→0→1→2→3, which equals the size, so the text is restored and the cursor becomes -1
		// again.
		if (iSelectedIndex == iList.getModel().getSize()) {
			String vVal = iOldValue;
			if (TelbetixUtility.isNumericObject(iObjectField.iTipo)) {
				try {
					if (StringUtility.isEmptyString(vVal))
						iObjectField.iTextField.setText("0");
					else
						iObjectField.iTextField.setText(vVal);
				} catch (Exception e) {
				}
			} else {
				iObjectField.iTextField.setText(vVal);
			}
			iSelectedIndex = -1;
			iList.clearSelection();
		} else {
			setListSelection(iSelectedIndex);
			String vVal = (String)iList.getSelectedValue();
			if (TelbetixUtility.isNumericObject(iObjectField.iTipo)) {
				try {
					if (StringUtility.isEmptyString(vVal))
						iObjectField.iTextField.setText("0");
					else
						iObjectField.iTextField.setText(vVal);
				} catch (Exception e) {
				}
			} else {
				iObjectField.iTextField.setText(vVal);
			}
		}
	}

	private void setListSelection(int aSelectedIndex) {
		if (aSelectedIndex == -1)
			iList.clearSelection();
		else {
			iList.setSelectedIndex(aSelectedIndex);
			iList.ensureIndexIsVisible(aSelectedIndex);
		}
	}

	private Point getPopupLocation() {
		Dimension popupSize = iObjectField.getSize();
		Insets insets = getInsets();
		// The width starts at the field width minus the popup insets and is at least MIN_WIDTH.
		int vWidth = popupSize.width - (insets.right + insets.left);
		if (vWidth < MIN_WIDTH) vWidth = MIN_WIDTH;
		
		int vMaxWidth = 512;
		// The upper limit is the larger of 512 and half the work area width; for a work area 1920
		// wide that is 960.
		if (vMaxWidth < FrameUtilites.getWorkArea().width/2) vMaxWidth = FrameUtilites.getWorkArea().width/2;
		FontMetrics vFM = iList.getFontMetrics(iList.getFont());
		int vMaxLenStr = 0;
		// The loop uses the widest string plus 5 pixels and stops once that passes the limit.
		// Example: field 200 wide with insets of 1+1 gives 198; a 300-pixel string raises it to
		// 305, which is under 960.
		for (int j=0; j<iList.getModel().getSize() && vMaxLenStr<= vMaxWidth; j++){
			String vStr = (String)iList.getModel().getElementAt(j);
			int vLen = vFM.stringWidth(vStr);
			if (vLen > vMaxLenStr)
				vMaxLenStr= vLen + 5;
		}
		if (vMaxLenStr > vWidth)
			vWidth= vMaxLenStr;
		if (vWidth > vMaxWidth) 
			vWidth= vMaxWidth;

		int vHeight = getPopupHeightForRowCount(NUM_VISIBLE_ROW);
		popupSize.setSize(vWidth, vHeight);

		// compute popup bounds
		Rectangle popupBounds = computePopupBounds(iObjectField.iIconLabel.getWidth() + 4, iObjectField.getBounds().height, popupSize.width, popupSize.height + 5);
		Dimension scrollSize = popupBounds.getSize();
		Point popupLocation = popupBounds.getLocation();

		// aggiusto popup
		setPopupSize(scrollSize);

		revalidate();
		return popupLocation;
	}
	
	
	/**
	 * Calculate the height of the popup based on the number of items.
	 */
	protected int getPopupHeightForRowCount(int maxRowCount){
		// The popup height should be no larger than the height of the first maxRowCount cells.
		int minRowCount = Math.min(maxRowCount, iList.getModel().getSize());
		if (DEBUG)  LogManager.logSYSOUT("MinRowCount: " + minRowCount);
		int height = 0;

		// Iterate over the cells and aggregate the heights.
		ListCellRenderer renderer = iList.getCellRenderer();
		Component c;
		Object value = null;
		for (int i = 0; i < minRowCount; i++) {
			value = iList.getModel().getElementAt(i);
			// Each row's preferred height comes from the list's own renderer, so rows of different
			// heights are summed exactly.
			c = renderer.getListCellRendererComponent(iList, value, i, false, false);
			height += c.getPreferredSize().height;
		}
		if (DEBUG) LogManager.logSYSOUT("Height: " + height);
		return height;
	}


	/**
	 * Popup bounds, bound with the object field component bounds.
	 */
	protected Rectangle computePopupBounds(int px, int py, int pw, int ph){
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		GraphicsConfiguration gc = iObjectField.getGraphicsConfiguration();
		Point p = new Point();
		// Converting the screen origin into field coordinates makes the screen bounds below
		// comparable with a rectangle that is relative to the field.
		SwingUtilities.convertPointFromScreen(p, iObjectField);
		Rectangle bounds;
		if (gc != null) {
			Insets insets = toolkit.getScreenInsets(gc);
			bounds = gc.getBounds();
			bounds.width -= (insets.left + insets.right);
			bounds.height -= (insets.top + insets.bottom);
			bounds.x += (p.x + insets.left);
			bounds.y += (p.y + insets.top);
		} else {
			bounds = new Rectangle(p, toolkit.getScreenSize());
		}
		Rectangle rect = new Rectangle(px, py, pw, ph);
		// If the popup would not fit inside the usable screen area but is shorter than that area,
		// it is moved up to sit directly above the field.
		if (!SwingUtilities.isRectangleContainingRectangle(bounds, rect) && ph < bounds.height) {
			rect.y = -rect.height;
		}
		return rect;
	}

	/**
	 * Questo metodo sposta la hightlight del box sulla cella cliccata dall'utente.
	 *
	 */
	protected void updateListBoxSelectionForEvent(MouseEvent anEvent, boolean shouldScroll){
		Point location = anEvent.getPoint();
		if (iList == null)
			return;
		int index = iList.locationToIndex(location);
		// A point outside every row selects the first row when it is above the list and the last
		// row otherwise.
		if (index == -1) {
			if (location.y < 0)
				index = 0;
			else
				index = iList.getModel().getSize() - 1;
		}
		if (iList.getSelectedIndex() != index) {
			iList.setSelectedIndex(index);
			// Updating the shared cursor lets later Up and Down presses continue from the row the
			// mouse highlighted.
			iSelectedIndex = index;
			if (shouldScroll)
				iList.ensureIndexIsVisible(index);
		}
	}


	/**
	 * Aggiorna la selezione della lista al movimento del mouse.
	 */
	protected class ListMouseMotionHandler extends MouseMotionAdapter{
		public void mouseMoved(MouseEvent anEvent){
			Point location = anEvent.getPoint();
			Rectangle r = new Rectangle();
			iList.computeVisibleRect(r);
			// Only points inside the visible part of the list change the highlight.
			if (r.contains(location)) {
				updateListBoxSelectionForEvent(anEvent, true);
			}
		}
	}

	
	/**
	 * Al click copia il valore selezionato nel campo e chiude il popup.
	 */
	protected class ListMouseHandler extends MouseAdapter{
		public void mouseClicked(MouseEvent anEvent){
			Point location = anEvent.getPoint();
			Rectangle r = new Rectangle();
			iList.computeVisibleRect(r);
			if (r.contains(location)) {
				String vValue = (String)iList.getSelectedValue();
				if (TelbetixUtility.isNumericObject(iObjectField.iTipo))
					iObjectField.iTextField.setText(vValue);
				else
					iObjectField.iTextField.setText(vValue);
				// The popup closes only after the value is copied into the text field; focus is
				// then passed on and requested back on the field.
				hide();
				iObjectField.transferFocus();
				iObjectField.requestFocus();
			}
		}
	}

}
