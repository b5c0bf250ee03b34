package Telbetix.smeui.uischeduler.datamodel;

import java.util.LinkedHashSet;

/**
 * Filtro sui gruppi: mostra solo i gruppi il cui valore chiave e' fra quelli selezionati. Senza
 * selezione tutti i gruppi sono visibili.
 */
public class UIGanttGroupFilterEngine {

    private LinkedHashSet<String> iSelectedKeyValues = new LinkedHashSet<String>();

    /**
     * Duplicates collapse into one entry. A null or empty array selects nothing.
     */
    public UIGanttGroupFilterEngine(String[] aSelectedKeyValues) {
        if (aSelectedKeyValues != null) {
            for (String vValue : aSelectedKeyValues) {
                iSelectedKeyValues.add(vValue);
            }
        }
    }

    public boolean accept(String aKeyValue) {
        // An empty selection means every group is accepted, including one with a null key.
        return iSelectedKeyValues.isEmpty() || iSelectedKeyValues.contains(aKeyValue);
    }
}
