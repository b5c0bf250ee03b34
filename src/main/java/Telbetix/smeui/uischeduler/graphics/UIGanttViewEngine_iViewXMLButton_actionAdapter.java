package Telbetix.smeui.uischeduler.graphics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for the view-XML button. It passes each action event unchanged to the engine's handler.
 */
class UIGanttViewEngine_iViewXMLButton_actionAdapter implements ActionListener {

    private UIGanttViewEngine adaptee;

    UIGanttViewEngine_iViewXMLButton_actionAdapter(UIGanttViewEngine adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.iViewXMLButton_actionPerformed(e);
    }
}
