package Telbetix.smeui.uidoc.docsbuild;

import Telbetix.smeui.uimainmodule.MainGuiFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Scelta guidata del tag da inserire in un documento: l'albero dei tag disponibili, conferma con
 * OK o doppio clic.
 */
public class DocWizard {

	private String iValueComposed = null;

	/**
	 * Mostra la scelta del tag (modale).
	 */
	public void buildDoc() {
		final JDialog vDialog = new JDialog(MainGuiFrame.getFramePrincipale(), "Tag", true);
		final TagsListTree vTree = new TagsListTree();
		// Reset so that a previous choice does not survive a new call.
		iValueComposed = null;
		vTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click confirms only when a tag is selected, and the root counts as no
				// selection.
				if (e.getClickCount() == 2 && vTree.getSelectedTag() != null) {
					iValueComposed = vTree.getSelectedTag();
					vDialog.setVisible(false);
				}
			}
		});
		JButton vOk = new JButton("OK");
		vOk.addActionListener(e -> {
			// OK with nothing selected, or only the root, yields null, the same as Cancel.
			iValueComposed = vTree.getSelectedTag();
			vDialog.setVisible(false);
		});
		JButton vCancel = new JButton("Annulla");
		vCancel.addActionListener(e -> {
			iValueComposed = null;
			vDialog.setVisible(false);
		});
		JPanel vButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		vButtons.add(vOk);
		vButtons.add(vCancel);
		vDialog.getContentPane().setLayout(new BorderLayout());
		vDialog.getContentPane().add(new JScrollPane(vTree), BorderLayout.CENTER);
		vDialog.getContentPane().add(vButtons, BorderLayout.SOUTH);
		vDialog.setSize(new Dimension(350, 450));
		vDialog.setLocationRelativeTo(vDialog.getOwner());
		// The dialog is modal, so this blocks until a button or a double-click hides it; dispose
		// then releases it.
		vDialog.setVisible(true);
		vDialog.dispose();
	}

	/**
	 * @return il tag scelto, null se annullato
	 */
	public String returnValueComposed() {
		return iValueComposed;
	}
}
