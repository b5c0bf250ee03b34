/*
 * Holds a section's configuration as a string-to-string map: Sez.init fills it with addValue, and
 * the connector setup reads it back through getKeys and getValue.
 */
package Telbetix.smeui.iotspi.datastructure;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezConfInterface;

import java.util.ArrayList;
import java.util.HashMap;

public class SezConf implements SezConfInterface {

    HashMap<String, String> iPropertyTable = new HashMap<>();

    public SezConf() {

    }

    @Override
    public ArrayList<String> getKeys() {
        // Returns a fresh list, so callers may change it without touching the map; the order
        // follows the HashMap, not insertion.
        return new ArrayList<>(this.getPropertyTable().keySet());
    }

    /**
     * A repeated key overwrites the old value, which is returned (null when the key is new).
     */
    public String addValue(String aKey, String aValue) {
        return this.getPropertyTable().put(aKey, aValue);
    }

    @Override
    public String getValue(String aKey) {
        return this.getPropertyTable().get(aKey);
    }

    public HashMap<String, String> getPropertyTable() {
        return iPropertyTable;
    }

    public void setProtertyTable(HashMap<String, String> aProtertyTable) {
        this.iPropertyTable = aProtertyTable;
    }

}
