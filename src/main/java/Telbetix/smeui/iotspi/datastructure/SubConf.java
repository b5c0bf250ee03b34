/*
 * Wraps a grid of sub variables as a list of rows, each row a Hashtable from column name to value,
 * converted from UIGridXmlObject by Utilities.gridToTableList. getValue and setValue treat the
 * rows as name/value pairs through the Name and Value columns, match names case-insensitively and
 * act on the first match. The other methods expose the shape of the table.
 */
package Telbetix.smeui.iotspi.datastructure;

import Telbetix.smeui.iotspi.datastructure.interfaces.SubConfInterface;
import Telbetix.smeui.iotspi.utility.Utilities;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class SubConf implements SubConfInterface {

    /**
     * One Hashtable per grid row, in grid row order.
     */
    ArrayList<Hashtable<String, String>> iConfTable = null;

    public SubConf(UIGridXmlObject aGrid) {
        this(Utilities.gridToTableList(aGrid));
    }

    public SubConf(ArrayList<Hashtable<String, String>> aConfTable) {
        this.setConfTable(aConfTable);
    }

    public ArrayList<Hashtable<String, String>> getConfTable() {
        return iConfTable;
    }

    public void setConfTable(UIGridXmlObject aGrid) {
        setConfTable(Utilities.gridToTableList(aGrid));
    }

    public void setConfTable(ArrayList<Hashtable<String, String>> aConfTable) {
        this.iConfTable = aConfTable;
    }

    /**
     * Column names come from row zero only, in Hashtable order, so getKey's index is not tied to
     * the grid's column order. Null when the table is null or empty.
     */
    public String[] getKeys() {
        ArrayList<Hashtable<String, String>> vConfTable = getConfTable();
        String[] vRet = null;
        if (vConfTable != null && vConfTable.size() > 0) {
            vRet = vConfTable.get(0).keySet().toArray(new String[vConfTable.get(0).keySet().size()]);
        }
        return vRet;
    }

    /**
     * Returns null when there are no rows or the index is at or beyond the column count.
     */
    public String getKey(int aIndex) {
        ArrayList<Hashtable<String, String>> vConfTable = getConfTable();
        String vRet = null;
        String[] vKeys = getKeys();
        if (vKeys != null && vKeys.length > aIndex) {
            vRet = vKeys[aIndex];
        }
        return vRet;
    }

    /**
     * Zero when no table is set.
     */
    public int getRowsCount() {
        int vRet = 0;
        ArrayList<Hashtable<String, String>> vConfTable = getConfTable();
        if (vConfTable != null) {
            vRet = vConfTable.size();
        }
        return vRet;
    }

    public int getColumnsCount() {
        int vRet = 0;
        String[] vColsKey = getKeys();
        if (vColsKey != null) {
            vRet = vColsKey.length;
        }
        return vRet;
    }

    /**
     * Example: rows {Name=Port, Value=993} and {Name=port, Value=1} with key PORT return 993, the
     * first match. Null when no row matches. Needs a non-null table, since it iterates it
     * directly.
     */
    @Override
    public String getValue(String aKey) {
        String vRet = null;
        ArrayList<Hashtable<String, String>> vConfTable = getConfTable();
        Iterator<Hashtable<String, String>> vIterator = vConfTable.iterator();
        Hashtable<String, String> vHashtable = null;
        while (vIterator.hasNext()) {
            vHashtable = vIterator.next();
            String vName = vHashtable.get("Name");
            if ((vName != null) && vName.equalsIgnoreCase(aKey)) {
                vRet = vHashtable.get("Value");
                break;
            }
        }
        return vRet;
    }

    /**
     * Replaces the Value column in place in the first matching row and returns true. Returns false
     * and adds no row when no name matches.
     */
    @Override
    public boolean setValue(String aKey, String aValue) {
        boolean vRet = false;
        ArrayList<Hashtable<String, String>> vConfTable = getConfTable();
        Iterator<Hashtable<String, String>> vIterator = vConfTable.iterator();
        Hashtable<String, String> vHashtable = null;
        while (vIterator.hasNext() && !vRet) {
            vHashtable = vIterator.next();
            String vName = vHashtable.get("Name");
            if ((vName != null) && vName.equalsIgnoreCase(aKey)) {
                vHashtable.put("Value", aValue);
                vRet = true;
            }
        }
        return vRet;
    }

}
