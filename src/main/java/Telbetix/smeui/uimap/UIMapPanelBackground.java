package Telbetix.smeui.uimap;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Pannello di una sezione della mappa: l'immagine di sfondo con le sue aree. Posizione e
 * dimensione sono in millesimi della mappa; iPos[2] vale 1 quando iPos[0] e iPos[1] sono colonna
 * e riga di una griglia invece che coordinate.
 */
public class UIMapPanelBackground extends JPanel {

	private static final long serialVersionUID = 1L;

	int[] iPos = new int[3];
	private Dimension iDim;
	private UIMapLabelImage iLabelBackground;

	public UIMapPanelBackground(UIMapModule aModule, int aIndex, String aImage, int[] aPos, Dimension aDim) {
		// The array passed in is kept as is, so later changes to aPos show here. aDim must not be
		// null.
		iPos = aPos;
		iDim = aDim;
		iLabelBackground = new UIMapLabelImage(aModule, aIndex, aImage, aDim.width, aDim.height);
		setLayout(new BorderLayout());
		add(iLabelBackground, BorderLayout.CENTER);
	}

	public Dimension getIDim() {
		return iDim;
	}

	public UIMapLabelImage getILabelBackground() {
		return iLabelBackground;
	}
}
