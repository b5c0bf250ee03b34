package Telbetix.smec_s.utility;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;

/**
 * Scelta di un colore in un dialogo modale rispetto alla finestra padre.
 */
public class JParentModalColorChooser extends JColorChooser {

	private static final long serialVersionUID = 1L;

	/**
	 * Colore scelto; null se annullato. Se si conferma senza cambiarlo un colore iniziale di
	 * sistema (LoocupSystemColor), viene restituito quello, con il suo codice.
	 */
	public static Color showDialog(Component aParent, String aTitle, Color aInitialColor) {
		Color vColor = JColorChooser.showDialog(aParent, aTitle, aInitialColor);
		// The system color is returned as given only when its RGB is unchanged, so its symbolic
		// code survives. Any other choice is a plain Color.
		if (vColor != null && aInitialColor instanceof LoocupSystemColor && vColor.getRGB() == aInitialColor.getRGB()) {
			return aInitialColor;
		}
		return vColor;
	}
}
