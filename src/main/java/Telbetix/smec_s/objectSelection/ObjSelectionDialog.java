package Telbetix.smec_s.objectSelection;

import Telbetix.smec_s.businnesObj.filtri.Filtro;
import Telbetix.smec_s.businnesObj.oggetti.GestoreOggetti;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.datiBase.GestoreOggettiGenerici;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Finestra di scelta di oggetti: la lista letta dal gestore (codice e descrizione) in cui se ne
 * sceglie uno, o piu' d'uno con il modo di selezione MULTIPLA.
 */
public class ObjSelectionDialog extends JDialog {
	/** Modo di selezione di un solo oggetto. */
	public static final int SINGOLA = 2;
	/** Modo di selezione di piu' oggetti. */
	public static final int MULTIPLA = 3;

	private Vector iOggetti = new Vector();
	private Vector iSelected = new Vector();
	private JTable iTable;

	public ObjSelectionDialog(Frame aOwner, GestoreOggettiGenerici aGestore, int aTipoLettura, int aModoSelezione, int aTipoRicerca,
			int aDirezione, String aDaCodice, String aACodice, String aQuery, boolean aModal) {
		this(aOwner, aGestore, aTipoLettura, aModoSelezione, aTipoRicerca, aDirezione, aDaCodice, aACodice, aQuery, aModal, null);
	}

	public ObjSelectionDialog(Dialog aOwner, GestoreOggettiGenerici aGestore, int aTipoLettura, int aModoSelezione, int aTipoRicerca,
			int aDirezione, String aDaCodice, String aACodice, String aQuery, boolean aModal) {
		this(aOwner, aGestore, aTipoLettura, aModoSelezione, aTipoRicerca, aDirezione, aDaCodice, aACodice, aQuery, aModal, null);
	}

	public ObjSelectionDialog(Frame aOwner, GestoreOggettiGenerici aGestore, int aTipoLettura, int aModoSelezione, int aTipoRicerca,
			int aDirezione, String aDaCodice, String aACodice, String aQuery, boolean aModal, Filtro aFiltro) {
		super(aOwner, aModal);
		init(aGestore, aTipoLettura, aModoSelezione, aDirezione, aDaCodice, aACodice, aFiltro);
	}

	public ObjSelectionDialog(Dialog aOwner, GestoreOggettiGenerici aGestore, int aTipoLettura, int aModoSelezione, int aTipoRicerca,
			int aDirezione, String aDaCodice, String aACodice, String aQuery, boolean aModal, Filtro aFiltro) {
		super(aOwner, aModal);
		init(aGestore, aTipoLettura, aModoSelezione, aDirezione, aDaCodice, aACodice, aFiltro);
	}

	private void init(GestoreOggettiGenerici aGestore, int aTipoLettura, int aModoSelezione, int aDirezione, String aDaCodice,
			String aACodice, Filtro aFiltro) {
		// lettura degli oggetti
		if (aGestore instanceof GestoreOggetti) {
			GestoreOggetti vGestore = (GestoreOggetti) aGestore;
			if (aFiltro != null)
				iOggetti = vGestore.filteredReadAll(aDaCodice, aACodice, aDirezione, aTipoLettura, aFiltro);
			else
				iOggetti = vGestore.readAll(aDaCodice, aACodice, aDirezione, aTipoLettura);
		} else if (aGestore != null) {
			iOggetti = aGestore.readAll();
		}
		// A null read is treated as an empty list, so the table and conferma need no null checks.
		if (iOggetti == null)
			iOggetti = new Vector();

		DefaultTableModel vModel = new DefaultTableModel(new Object[] { "Codice", "Descrizione" }, 0) {
			// Read-only cells make a double-click confirm instead of starting a cell edit.
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		for (int i = 0; i < iOggetti.size(); i++) {
			// Every element must be an Oggetto. Table row i is iOggetti element i in model order.
			Oggetto vOgg = (Oggetto) iOggetti.elementAt(i);
			vModel.addRow(new Object[] { vOgg.getCodice(), vOgg.getDescrizione() });
		}
		iTable = new JTable(vModel);
		// Any mode other than MULTIPLA, SINGOLA included, allows one row only.
		iTable.setSelectionMode(aModoSelezione == MULTIPLA ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
				: ListSelectionModel.SINGLE_SELECTION);
		iTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					conferma();
			}
		});

		JPanel vButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton vOk = new JButton("OK");
		JButton vCancel = new JButton("Annulla");
		vOk.addActionListener(e -> conferma());
		// Cancel leaves iSelected as it was, which is empty unless conferma ran before.
		vCancel.addActionListener(e -> dispose());
		vButtons.add(vOk);
		vButtons.add(vCancel);
		// Enter confirms through the OK button.
		getRootPane().setDefaultButton(vOk);

		getContentPane().add(new JScrollPane(iTable), BorderLayout.CENTER);
		getContentPane().add(vButtons, BorderLayout.SOUTH);
		setSize(500, 400);
		setLocationRelativeTo(getOwner());
	}

	private void conferma() {
		// A fresh vector on each confirm; with no rows selected it stays empty and
		// getSelectedObject returns null.
		iSelected = new Vector();
		int[] vRows = iTable.getSelectedRows();
		for (int i = 0; i < vRows.length; i++)
			iSelected.addElement(iOggetti.elementAt(iTable.convertRowIndexToModel(vRows[i])));
		dispose();
	}

	/** Primo oggetto scelto, null se nessuno. */
	public Oggetto getSelectedObject() {
		return iSelected.isEmpty() ? null : (Oggetto) iSelected.elementAt(0);
	}

	/** Oggetti scelti (vuoto se nessuno). */
	public Vector getSelectedObjects() {
		return iSelected;
	}
}
