package Telbetix.smeui.uicart;

import Telbetix.smeui.uicommand.UILoocUpAnnullButton;
import Telbetix.smeui.uicommand.UILoocUpOKButton;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uitree.UITreePanel;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Gestione di un carrello (funzioni o oggetti). In modo INSERT si sceglie il gruppo (o se ne
 * scrive uno nuovo) in cui mettere la voce indicata con setDatiNuovoNodo; in modo MANAGE si
 * tolgono le voci o i gruppi scelti. Ogni modifica e' salvata e i pannelli dei carrelli sono
 * aggiornati.
 */
public class UICartManagerDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final MainGuiFrame iMainFrame;
	private final String iCartType;
	private final String iMode;
	private UITreePanel iTree;
	private final JTextField iGroupField = new JTextField(20);
	private final JTextField iDescField = new JTextField(30);
	private String[] iNewNode = null;

	public UICartManagerDialog(Frame aOwner, MainGuiFrame aMainFrame, String aCartType, String aMode) {
		// Modal: setVisible(true) blocks the caller until OK or Cancel hides the dialog.
		super(aOwner, true);
		iMainFrame = aMainFrame;
		iCartType = aCartType;
		iMode = aMode;
		init();
	}

	public UICartManagerDialog(Dialog aOwner, MainGuiFrame aMainFrame, String aCartType, String aMode) {
		super(aOwner, true);
		iMainFrame = aMainFrame;
		iCartType = aCartType;
		iMode = aMode;
		init();
	}

	/**
	 * Any cart type other than OBJECTS means the functions cart.
	 */
	private Document getCart() {
		return UICart.OBJECTS.equals(iCartType) ? UICart.getObjectsAsXmlDoc() : UICart.getFunctionsAsXmlDoc();
	}

	private void init() {
		setTitle(UICart.OBJECTS.equals(iCartType) ? "Carrello oggetti" : "Preferiti");
		getContentPane().setLayout(new BorderLayout());
		iTree = new UITreePanel(null, getCart(), false, true, null, false, getTitle());
		getContentPane().add(iTree, BorderLayout.CENTER);
		JPanel vButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// The mode is compared ignoring case; any mode other than INSERT gets the MANAGE layout
		// with the delete button.
		if ("INSERT".equalsIgnoreCase(iMode)) {
			JPanel vFields = new JPanel(new GridLayout(2, 2));
			vFields.add(new JLabel("Gruppo"));
			vFields.add(iGroupField);
			vFields.add(new JLabel("Descrizione"));
			vFields.add(iDescField);
			getContentPane().add(vFields, BorderLayout.NORTH);
			// Selecting a node copies its Codice into Gruppo, so picking an existing group targets
			// it.
			iTree.getTree().addTreeSelectionListener(e -> {
				Element vSel = iTree.getSelectedElement();
				if (vSel != null)
					iGroupField.setText(vSel.attributeValue(UIXmlUtilities.CODICE, ""));
			});
		} else {
			JButton vDelete = new JButton("Elimina");
			vDelete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Element vSel = iTree.getSelectedElement();
					// The root has no parent and cannot be removed. Removing a group also removes
					// its entries, and the change is saved at once.
					if (vSel != null && vSel.getParent() != null) {
						vSel.detach();
						saveAndRefresh();
					}
				}
			});
			vButtons.add(vDelete);
		}
		UILoocUpOKButton vOk = new UILoocUpOKButton(true);
		vOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With a blank group nothing is inserted and the dialog just closes. Cancel saves
				// nothing, but deletions in MANAGE mode are already saved.
				if ("INSERT".equalsIgnoreCase(iMode) && iGroupField.getText().trim().length() > 0)
					addToGroup(iGroupField.getText().trim());
				setVisible(false);
			}
		});
		UILoocUpAnnullButton vCancel = new UILoocUpAnnullButton(true);
		vCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		vButtons.add(vOk);
		vButtons.add(vCancel);
		getContentPane().add(vButtons, BorderLayout.SOUTH);
		setSize(500, 400);
		setLocationRelativeTo(getOwner());
	}

	/** La voce da inserire: oggetto, descrizione, icona e funzione. */
	public void setDatiNuovoNodo(String aTipo, String aParametro, String aCodice, String aDescrizione, String aIcona, String aExec) {
		// addToGroup relies on this order: 0 tipo, 1 parametro, 2 codice, 3 descrizione, 4 icona,
		// 5 exec.
		iNewNode = new String[] { aTipo, aParametro, aCodice, aDescrizione, aIcona, aExec };
		iDescField.setText(aDescrizione == null ? "" : aDescrizione);
		// A group already typed wins. Otherwise it defaults to "tipo-parametro": "CN" and "CLI"
		// give "CN-CLI", and null parts become empty, giving "-".
		if (iGroupField.getText().length() == 0)
			iGroupField.setText((aTipo == null ? "" : aTipo) + "-" + (aParametro == null ? "" : aParametro));
	}

	/** Aggiunge la voce al gruppo (creato se manca; senza descrizione il testo e' il codice), salva il carrello e aggiorna i pannelli. */
	public void addToGroup(String aGroup) {
		// Without setDatiNuovoNodo there is nothing to insert.
		if (iNewNode == null || getCart() == null)
			return;
		Element vRoot = getCart().getRootElement();
		Element vGroup = null;
		// Groups are searched only among the root's direct children; the first matching Codice
		// wins.
		for (Iterator<?> vIt = vRoot.elementIterator(UIXmlUtilities.OGGETTO); vIt.hasNext() && vGroup == null;) {
			Element vEl = (Element) vIt.next();
			if (aGroup.equals(vEl.attributeValue(UIXmlUtilities.CODICE)))
				vGroup = vEl;
		}
		if (vGroup == null)
			vGroup = UIXmlUtilities.addOggetto(vRoot, "", "", aGroup, aGroup);
		// The description comes from the text field, then the one given to setDatiNuovoNodo, and
		// otherwise the codice.
		String vDesc = iDescField.getText().trim().length() > 0 ? iDescField.getText().trim() : iNewNode[3];
		Element vNode = UIXmlUtilities.addOggetto(vGroup, iNewNode[0], iNewNode[1], iNewNode[2], vDesc == null || vDesc.length() == 0 ? iNewNode[2] : vDesc);
		// Icon and Exec attributes are added only when given.
		if (iNewNode[4] != null)
			vNode.addAttribute(UIXmlUtilities.ICO, iNewNode[4]);
		if (iNewNode[5] != null)
			vNode.addAttribute("Exec", iNewNode[5]);
		saveAndRefresh();
	}

	private void saveAndRefresh() {
		UICart.saveCart(iCartType);
		// The tree is refiltered from the cart root so that it shows the saved content.
		iTree.filterTreeContent(getCart().getRootElement());
		if (iMainFrame != null)
			iMainFrame.reloadCartsPanel();
	}
}
