/*
 * Mouse-wheel listener bound to a form panel that, on each wheel move, logs how many units to
 * scroll.
 */
package Telbetix.smeui.uiparg30;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.LogManager.LOGGER;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Listener dello scroll
 * 
 *
 */
public class UIQPanelMouseWheelListener implements MouseWheelListener
  {

    UIAbstractFormPanel  iFormPanel;
    
    public UIQPanelMouseWheelListener (UIAbstractFormPanel aFormPanel)
    {
      iFormPanel=aFormPanel;
    }
    
    public void mouseWheelMoved(MouseWheelEvent aE)
    {
      // For unit scrolling this is the wheel rotation times the scroll amount, negative when
      // scrolling up.
      int v=aE.getUnitsToScroll();
      LogManager.error(LOGGER.G30,"scroll di "+v);  
      
    }
  }
