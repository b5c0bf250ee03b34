package Telbetix.smedg.dgConf;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smedg.dgConf.event.dgSelectionEventGenerator;

/**
 * Elenco delle righe (operazioni) del file schema: un doppio clic su una riga apre il suo editor
 * con la riga caricata, "Nuova" apre l'editor per una riga da aggiungere; il contenuto si salva
 * come file di testo, una riga per operazione.
 */
public class dgEditorDocumentStructViewer extends JPanel {

	private static final long serialVersionUID = 1L;
	private final dgEditorMainFrame iFather;
	private Vector iSpecs;
	private final JList iList = new JList();
	private final dgSelectionEventGenerator iSelection = new dgSelectionEventGenerator();

	public dgEditorDocumentStructViewer(dgEditorMainFrame aFather, Vector aSpecs) {
		super(new BorderLayout());
		iFather = aFather;
		iList.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		add(new JScrollPane(iList), BorderLayout.CENTER);
		JButton vNew = new JButton("Nuova");
		// "Nuova" always opens an empty BOX editor.
		vNew.addActionListener(e -> openEditor("BOX", null));
		JPanel vButtons = new JPanel();
		vButtons.add(vNew);
		add(vButtons, BorderLayout.SOUTH);
		iList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent aEvent) {
				if (aEvent.getClickCount() == 2 && iList.getSelectedValue() != null) {
					String vRow = (String) iList.getSelectedValue();
					// The editor type comes from the first three characters of the row, with BOX
					// for shorter rows.
					openEditor(vRow.length() >= 3 ? vRow.substring(0, 3) : "BOX", vRow);
				}
			}
		});
		updateList(aSpecs != null ? aSpecs : new Vector());
	}

	private void openEditor(String aOper, String aRow) {
		dgEditorSpecificsPanel vPanel = new dgEditorSpecificsPanel(aOper, this);
		JDialog vDialog = new JDialog(iFather, "Operazione " + aOper, true);
		vDialog.getContentPane().add(vPanel);
		vDialog.pack();
		vDialog.setLocationRelativeTo(this);
		if (aRow != null) {
			// The listener is added only for this one event, so the row loads into this panel
			// alone, and is removed so later selections do not reach it.
			iSelection.addSelectionListener(vPanel);
			iSelection.fireSelection(aRow);
			iSelection.removeSelectionListener(vPanel);
		}
		// The dialog is modal, so this call returns only after it is closed.
		vDialog.setVisible(true);
	}

	/** Carica le righe del file schema. */
	public void updateList(File aFile) {
		Vector vRows = new Vector();
		if (aFile != null && aFile.isFile()) {
			try {
				BufferedReader vIn = new BufferedReader(new FileReader(aFile));
				try {
					String vLine;
					while ((vLine = vIn.readLine()) != null) {
						// Empty lines are dropped, so saving does not write them back.
						if (vLine.length() > 0) {
							vRows.addElement(vLine);
						}
					}
				} finally {
					vIn.close();
				}
			} catch (IOException e) {
				LogManager.error(e);
			}
		}
		updateList(vRows);
	}

	public void updateList(Vector aSpecs) {
		// The vector is kept as given, not copied.
		iSpecs = aSpecs;
		iList.setListData(iSpecs);
	}

	public Vector getSpecs() {
		return iSpecs;
	}

	public JList getList() {
		return iList;
	}

	/** Scrive le righe nel file aPath. */
	public void saveContent(String aPath) {
		try {
			PrintWriter vOut = new PrintWriter(new FileWriter(aPath));
			try {
				for (Object vRow : iSpecs) {
					vOut.println(vRow);
				}
				// PrintWriter does not throw on write errors; checkError is the only way they
				// show.
				if (vOut.checkError()) {
					throw new IOException("Errore di scrittura del file " + aPath);
				}
			} finally {
				vOut.close();
			}
		} catch (IOException e) {
			LogManager.error(e);
			// Logged and then rethrown unchecked, so the caller learns that the save failed.
			throw new UncheckedIOException(e);
		}
	}
}
