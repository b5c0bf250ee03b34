package Telbetix.smec_s.utility;

import javax.swing.JFileChooser;

/**
 * Selettore di file modale rispetto alla finestra padre.
 */
public class JParentModalFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the starting directory. null starts in the user's default directory.
	 */
	public JParentModalFileChooser(String aCurrentDir) {
		super(aCurrentDir);
	}
}
