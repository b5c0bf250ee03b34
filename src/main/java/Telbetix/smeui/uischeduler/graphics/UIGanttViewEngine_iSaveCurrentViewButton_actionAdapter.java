package Telbetix.smeui.uischeduler.graphics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for the save-current-view button. It forwards each action event to the engine's
 * handler.
 */
class UIGanttViewEngine_iSaveCurrentViewButton_actionAdapter implements ActionListener {

    private UIGanttViewEngine adaptee;

    UIGanttViewEngine_iSaveCurrentViewButton_actionAdapter(UIGanttViewEngine adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.iSaveCurrentViewButton_actionPerformed(e);
    }
}
