package Telbetix.smeui.uischeduler.datamodel;

import java.util.ArrayList;

/**
 * Vista del Gantt: i gruppi costruiti sulla colonna chiave, nell'ordine in cui sono stati creati.
 */
public class UIGanttView {

    private String iKeyCode;
    private ArrayList<UIGanttGroup> iGroups = new ArrayList<UIGanttGroup>();

    /**
     * The model is not kept; only the code of the key column is.
     */
    public UIGanttView(UIGanttDataModel aDataModel, String aKeyCode) {
        iKeyCode = aKeyCode;
    }

    public String getKeyCode() {
        return iKeyCode;
    }

    public void addGroup(UIGanttGroup aGroup) {
        iGroups.add(aGroup);
    }

    public ArrayList<UIGanttGroup> getGroups() {
        return iGroups;
    }

    public boolean hasGroupForKeyValue(String aKeyValue) {
        return getGroupByKeyValue(aKeyValue) != null;
    }

    public UIGanttGroup getGroupByKeyValue(String aKeyValue) {
        for (UIGanttGroup vGroup : iGroups) {
            // A null key value matches only a group whose key is null.
            if (vGroup.getKeyValue() == null ? aKeyValue == null : vGroup.getKeyValue().equals(aKeyValue)) {
                return vGroup;
            }
        }
        return null;
    }

    /**
     * Lascia nella vista solo i gruppi accettati dal filtro.
     */
    public void applyGanttGroupFilter(UIGanttGroupFilterEngine aFilter) {
        ArrayList<UIGanttGroup> vKept = new ArrayList<UIGanttGroup>();
        for (UIGanttGroup vGroup : iGroups) {
            if (aFilter.accept(vGroup.getKeyValue())) {
                vKept.add(vGroup);
            }
        }
        // The list is replaced, so a list taken earlier from getGroups still holds every group.
        iGroups = vKept;
    }
}
