package Telbetix.smeui.uischeduler.datamodel;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Ordina le celle sul valore della colonna chiave; a parita' di valore conta l'inizio
 * dell'intervallo, poi l'ordine originale (ordinamento stabile).
 */
public class UICellArraySorter {

    private String iOrdKey;
    private UIGanttColumn[] iColumns;

    public UICellArraySorter(String aOrdKey, UIGanttColumn[] aColumns) {
        iOrdKey = aOrdKey;
        iColumns = aColumns;
    }

    public void sort(UIGanttAbstractCell[] aCells) {
        Arrays.sort(aCells, new Comparator<UIGanttAbstractCell>() {
            @Override
            public int compare(UIGanttAbstractCell aCell1, UIGanttAbstractCell aCell2) {
                String vValue1 = UIGanttDataUtilities.getFieldValue(iOrdKey, iColumns, aCell1.getValues());
                String vValue2 = UIGanttDataUtilities.getFieldValue(iOrdKey, iColumns, aCell2.getValues());
                // Missing values sort as empty, so they come before any non-empty value. Ties are
                // broken by the earlier start time. Arrays.sort on objects is stable, so complete
                // ties keep their input order.
                int vRet = (vValue1 == null ? "" : vValue1).compareTo(vValue2 == null ? "" : vValue2);
                if (vRet == 0) {
                    vRet = aCell1.getStartTime().compareTo(aCell2.getStartTime());
                }
                return vRet;
            }
        });
    }
}
