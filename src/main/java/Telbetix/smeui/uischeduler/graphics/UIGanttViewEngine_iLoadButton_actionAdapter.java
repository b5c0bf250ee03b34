package Telbetix.smeui.uischeduler.graphics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for the load button. It forwards each action event to the engine's handler.
 */
class UIGanttViewEngine_iLoadButton_actionAdapter implements ActionListener {

    private UIGanttViewEngine adaptee;

    UIGanttViewEngine_iLoadButton_actionAdapter(UIGanttViewEngine adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.iLoadButton_actionPerformed(e);
    }
}
