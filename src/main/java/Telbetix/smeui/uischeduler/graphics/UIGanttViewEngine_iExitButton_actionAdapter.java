package Telbetix.smeui.uischeduler.graphics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for the exit button. It forwards each action event to the engine's handler.
 */
class UIGanttViewEngine_iExitButton_actionAdapter implements ActionListener {

    private UIGanttViewEngine adaptee;

    UIGanttViewEngine_iExitButton_actionAdapter(UIGanttViewEngine adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.iExitButton_actionPerformed(e);
    }
}
