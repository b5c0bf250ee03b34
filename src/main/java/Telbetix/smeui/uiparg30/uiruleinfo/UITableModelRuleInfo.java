package Telbetix.smeui.uiparg30.uiruleinfo;

import Telbetix.djava.cfwebexec.CfRuleExecInfo;
import Telbetix.djava.cfwebexec.RuleExecInfoVector;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Tabella delle informazioni di esecuzione delle regole: una riga per ogni informazione registrata
 * (operazione, livello, messaggio, tipo) di ogni regola eseguita.
 */
public class UITableModelRuleInfo extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "N.", "Liv.", "Regola", "Operazione", "Tipo", "Messaggio", "Riga", "Livello", "Esito", "Dettaglio" };

	/** righe: {regola, riga nella regola, operazione, livello, messaggio, tipo} */
	private final List<Object[]> iRows = new ArrayList<Object[]>();

	public UITableModelRuleInfo(RuleExecInfoVector aInfoVector) {
		for (int i = 0; aInfoVector != null && i < aInfoVector.size(); i++) {
			CfRuleExecInfo vInfo = aInfoVector.getInfoAt(i);
			for (int j = 0; vInfo != null && j < vInfo.getInfoCount(); j++) {
				Object[] vRow = vInfo.getInfoAt(j);
				// A stored row is {rule number from 1, info number within the rule from 1,
				// operation, level, message, type}. Null infos are skipped.
				iRows.add(new Object[] { Integer.valueOf(i + 1), Integer.valueOf(j + 1), vRow[0], vRow[1], vRow[2], vRow[3] });
			}
		}
	}

	public int getRowCount() {
		return iRows.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int aColumn) {
		return COLUMNS[aColumn];
	}

	public Object getValueAt(int aRow, int aColumn) {
		Object[] vRow = iRows.get(aRow);
		// A level that is not an Integer counts as 0, which gives "Info" and "OK".
		int vLivello = (vRow[3] instanceof Integer) ? ((Integer) vRow[3]).intValue() : 0;
		switch (aColumn) {
		// This numbers table rows from 1 across all rules, unlike the per-rule number in column 2.
		case 0: return Integer.valueOf(aRow + 1);
		case 1: return vRow[3];
		case 2: return vRow[0];
		case 3: return vRow[2];
		case 4: return vRow[5];
		case 5: return vRow[4];
		case 6: return vRow[1];
		// Example thresholds: 95 gives Terminale and KO, 50 gives Warning and OK, 30 gives Info
		// and OK.
		case 7: return vLivello >= 90 ? "Terminale" : (vLivello > 30 ? "Warning" : "Info");
		case 8: return vLivello >= 90 ? "KO" : "OK";
		// Column 9 (Dettaglio), and any higher index, joins operation and message.
		default: return vRow[2] + ": " + vRow[4];
		}
	}
}
