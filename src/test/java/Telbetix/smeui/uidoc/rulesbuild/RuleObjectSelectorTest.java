package Telbetix.smeui.uidoc.rulesbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import Telbetix.smec_s.objectSelection.ObjSelectionDialog;
import Telbetix.smeui.uimainmodule.DisplayModulesTest;

/**
 * The value pickers of the rule builder.
 */
public class RuleObjectSelectorTest {

	/** A font family picked for an object-typed variable comes back as the one value of the compound selection. */
	@Test
	public void pickedObjectIsReturnedByCompoundSelection() throws Exception {
		final RuleObjectSelector vSelector = new RuleObjectSelector(null, new RuleEnviroment(""));
		final String[][] vResult = new String[1][];
		Thread vPick = new Thread(() -> vResult[0] = vSelector.selectionComposta(new RuleEnvObject(5, "A01", "Carattere", "J1", "FONTNAME")));
		vPick.start();
		for (int i = 0; i < 100 && vPick.isAlive(); i++) {
			Thread.sleep(100);
			for (Window vWindow : Window.getWindows()) {
				final JOptionPane vPane = vWindow instanceof JDialog && vWindow.isShowing() ? find(vWindow) : null;
				if (vPane != null) {
					SwingUtilities.invokeAndWait(() -> vPane.setValue(JOptionPane.OK_OPTION));
				}
			}
		}
		vPick.join(1000);
		assertEquals(1, vResult[0].length);
		assertTrue(vResult[0][0].length() > 0);
	}

	/** The older compound selection, its object list closed without a pick, gives no values. */
	@Test
	public void oldCompoundSelectionClosedGivesNoValues() throws Exception {
		DisplayModulesTest.startClient();
		try {
			final RuleObjectSelector vSelector = new RuleObjectSelector(null, new RuleEnviroment(""));
			final Object[] vResult = new Object[1];
			Thread vPick = new Thread(() -> {
				try {
					vResult[0] = vSelector.selectionComposta_OLD(new RuleEnvObject(5, "A01", "Cliente", "CN", "CLI"));
				} catch (RuntimeException exc) {
					vResult[0] = exc;
				}
			});
			vPick.start();
			for (int i = 0; i < 100 && vPick.isAlive(); i++) {
				Thread.sleep(100);
				for (final Window vWindow : Window.getWindows()) {
					if (vWindow instanceof ObjSelectionDialog && vWindow.isShowing()) {
						SwingUtilities.invokeAndWait(() -> vWindow.dispose());
					}
				}
			}
			vPick.join(1000);
			if (vResult[0] instanceof RuntimeException) {
				throw (RuntimeException) vResult[0];
			}
			assertEquals(0, ((String[]) vResult[0]).length);
		} finally {
			DisplayModulesTest.closeClient();
		}
	}

	private static JOptionPane find(Container aParent) {
		for (Component vChild : aParent.getComponents()) {
			JOptionPane vFound = vChild instanceof JOptionPane ? (JOptionPane) vChild : vChild instanceof Container ? find((Container) vChild) : null;
			if (vFound != null) {
				return vFound;
			}
		}
		return null;
	}
}
