package Telbetix.smeui.uiform;

import java.awt.Color;

/**
 * Filtro dei colori di un generatore: se il documento e' in bianco e nero (NoColor) ogni colore
 * diventa il grigio di pari luminosita', altrimenti resta com'e'.
 */
public class UIPdfColor {

	private UIDocGenerator iGenerator;

	public UIPdfColor(UIDocGenerator aGenerator) {
		iGenerator = aGenerator;
	}

	public Color getColor(Color aColor) {
		// Null colours pass through unchanged, as do all colours when there is no generator.
		if (aColor == null || iGenerator == null || !iGenerator.isBlackAndWhite()) {
			return aColor;
		}
		// Luminance weights 0.299/0.587/0.114. Example: pure red (255,0,0) gives round(76.245) =
		// 76 grey. Alpha is kept.
		int vGrey = (int) Math.round(0.299 * aColor.getRed() + 0.587 * aColor.getGreen() + 0.114 * aColor.getBlue());
		return new Color(vGrey, vGrey, vGrey, aColor.getAlpha());
	}
}
