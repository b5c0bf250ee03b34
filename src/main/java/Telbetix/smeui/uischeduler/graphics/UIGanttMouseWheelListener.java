package Telbetix.smeui.uischeduler.graphics;

import com.dlsc.djt.table.DjtTable;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;

/**
 * Scorre la tabella del Gantt con la rotella del mouse, una riga per scatto.
 */
public class UIGanttMouseWheelListener implements MouseWheelListener {

    private DjtTable iTable;

    public UIGanttMouseWheelListener(DjtTable aTable) {
        iTable = aTable;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent aEvent) {
        JScrollBar vBar = iTable.getScrollPane().getVerticalScrollBar();
        // Rotation is negative when scrolling up. Each notch moves one row height, and the scroll
        // bar's model clamps the value to its range.
        vBar.setValue(vBar.getValue() + aEvent.getWheelRotation() * iTable.getRowHeight());
    }
}
