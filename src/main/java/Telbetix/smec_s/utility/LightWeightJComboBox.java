package Telbetix.smec_s.utility;

import javax.swing.JComboBox;

/**
 * Combo box con la lista sempre leggera (disegnata nella finestra stessa).
 */
public class LightWeightJComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;

	public LightWeightJComboBox() {
		super();
		// The popup list is drawn inside the window instead of in a separate native window.
		setLightWeightPopupEnabled(true);
	}
}
