package Telbetix.smeui.uischeduler.graphics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for the save button. It forwards each action event to the engine's handler.
 */
class UIGanttViewEngine_iSaveButton_actionAdapter implements ActionListener {

    private UIGanttViewEngine adaptee;

    UIGanttViewEngine_iSaveButton_actionAdapter(UIGanttViewEngine adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.iSaveButton_actionPerformed(e);
    }
}
