package Telbetix.smec_s.utility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Scelta di un font. La modalita' indica cosa si sceglie: 0 = font completo, 1 = famiglia,
 * 2 = dimensione, 3 = stile, 4 = font PDF (uno dei font standard dei documenti PDF).
 * showDialog restituisce 0 se la scelta e' confermata.
 */
public class JFontChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	public static final int MODE_FONT = 0;
	public static final int MODE_FAMILY = 1;
	public static final int MODE_SIZE = 2;
	public static final int MODE_STYLE = 3;
	public static final int MODE_PDF = 4;

	/**
	 * STYLE_NAMES and STYLES share indexes, and the selected index picks the Font style.
	 */
	private static final String[] STYLE_NAMES = { "Plain", "Bold", "Italic", "BoldItalic" };
	private static final int[] STYLES = { Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD + Font.ITALIC };
	/**
	 * Sizes are Integer objects. The combo is editable, so other sizes can be typed in.
	 */
	private static final Integer[] SIZES = { 6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 32, 36, 40, 48, 56, 64, 72 };
	private static final String[] PDF_FONTS = { "Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique", "Times-Roman",
			"Times-Bold", "Times-Italic", "Times-BoldItalic", "Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique", "Symbol",
			"ZapfDingbats" };

	private int iMode;
	/**
	 * The family list is read once for each chooser from the local graphics environment.
	 */
	private JComboBox iFamilyCombo = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
	private JComboBox iStyleCombo = new JComboBox(STYLE_NAMES);
	private JComboBox iSizeCombo = new JComboBox(SIZES);
	private JComboBox iPdfCombo = new JComboBox(PDF_FONTS);
	private JLabel iPreview = new JLabel("AaBbCcYyZz 0123");

	public JFontChooser(int aMode) {
		super(new BorderLayout(5, 5));
		iMode = aMode;
		iSizeCombo.setEditable(true);
		JPanel vFields = new JPanel(new GridLayout(0, 2, 5, 5));
		// PDF mode shows only the PDF list and no preview. getSelectedFont still reads the hidden
		// combos.
		if (iMode == MODE_PDF) {
			vFields.add(new JLabel("Font PDF"));
			vFields.add(iPdfCombo);
		} else {
			// Font mode shows all three fields, while family, style and size modes show one each.
			if (iMode == MODE_FONT || iMode == MODE_FAMILY) {
				vFields.add(new JLabel("Font"));
				vFields.add(iFamilyCombo);
			}
			if (iMode == MODE_FONT || iMode == MODE_STYLE) {
				vFields.add(new JLabel("Stile"));
				vFields.add(iStyleCombo);
			}
			if (iMode == MODE_FONT || iMode == MODE_SIZE) {
				vFields.add(new JLabel("Dimensione"));
				vFields.add(iSizeCombo);
			}
		}
		add(vFields, BorderLayout.NORTH);
		if (iMode != MODE_PDF) {
			add(iPreview, BorderLayout.CENTER);
			// The preview follows every change of the three combos, including the hidden ones.
			java.awt.event.ActionListener vUpdate = new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					iPreview.setFont(getSelectedFont());
				}
			};
			iFamilyCombo.addActionListener(vUpdate);
			iStyleCombo.addActionListener(vUpdate);
			iSizeCombo.addActionListener(vUpdate);
		}
		// The starting choice is Dialog, plain, size 12.
		setSelectedFont(new Font("Dialog", Font.PLAIN, 12));
	}

	public void setSelectedFont(Font aFont) {
		if (aFont == null) {
			return;
		}
		setSelectedFontFamily(aFont.getFamily());
		setSelectedFontStyle(aFont.getStyle());
		setSelectedFontSize(aFont.getSize());
	}

	public void setSelectedFontFamily(String aFamily) {
		// A family that is not in the list leaves the selection unchanged, since this combo is not
		// editable.
		iFamilyCombo.setSelectedItem(aFamily);
	}

	public void setSelectedFontStyle(int aStyle) {
		// A style other than the four listed leaves the selection unchanged.
		for (int i = 0; i < STYLES.length; i++) {
			if (STYLES[i] == aStyle) {
				iStyleCombo.setSelectedIndex(i);
			}
		}
	}

	public void setSelectedFontSize(int aSize) {
		// A size that is not in the list is still accepted, because the combo is editable.
		iSizeCombo.setSelectedItem(Integer.valueOf(aSize));
	}

	public void setSelectedFontPDF(String aPdfFont) {
		iPdfCombo.setSelectedItem(aPdfFont);
	}

	public Font getSelectedFont() {
		int vSize = 12;
		Object vSizeItem = iSizeCombo.getSelectedItem();
		try {
			// Text that is not a whole number, such as "12.5", "" or a null item, falls back to
			// 12.
			vSize = Integer.parseInt(String.valueOf(vSizeItem).trim());
		} catch (NumberFormatException ex) {
			vSize = 12;
		}
		// Index -1 (no selection) maps to plain.
		return new Font((String) iFamilyCombo.getSelectedItem(), STYLES[Math.max(0, iStyleCombo.getSelectedIndex())], vSize);
	}

	public String getSelectedFontPDF() {
		return (String) iPdfCombo.getSelectedItem();
	}

	/** Mostra la scelta in un dialogo modale: 0 se confermata, altro valore se annullata */
	public int showDialog(Component aParent) {
		int vResult = JOptionPane.showConfirmDialog(aParent, this, "Font", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Only OK returns 0. Cancel or closing the dialog returns 1.
		return vResult == JOptionPane.OK_OPTION ? 0 : 1;
	}
}
