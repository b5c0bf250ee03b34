package Telbetix.smec_s.utility;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Aggiunta di componenti a un contenitore con GridBagLayout.
 */
public class GridBagUtility {

	/**
	 * Aggiunge aComponent ad aContainer con i vincoli indicati (-1 = GridBagConstraints.RELATIVE,
	 * 0 per larghezza/altezza = GridBagConstraints.REMAINDER). Se il contenitore non ha un
	 * GridBagLayout gli viene assegnato.
	 */
	public static void addGui(Container aContainer, Component aComponent, int aGridX, int aGridY, int aGridWidth, int aGridHeight,
			double aWeightX, double aWeightY, int aFill, int aAnchor, Insets aInsets) {
		// A container with any other layout gets a new GridBagLayout, replacing the one it had.
		if (!(aContainer.getLayout() instanceof GridBagLayout)) {
			aContainer.setLayout(new GridBagLayout());
		}
		GridBagConstraints vConstraints = new GridBagConstraints();
		vConstraints.gridx = aGridX;
		vConstraints.gridy = aGridY;
		vConstraints.gridwidth = aGridWidth;
		vConstraints.gridheight = aGridHeight;
		vConstraints.weightx = aWeightX;
		vConstraints.weighty = aWeightY;
		vConstraints.fill = aFill;
		vConstraints.anchor = aAnchor;
		// Null insets keep the GridBagConstraints default of zero on every side.
		if (aInsets != null) {
			vConstraints.insets = aInsets;
		}
		aContainer.add(aComponent, vConstraints);
	}
}
