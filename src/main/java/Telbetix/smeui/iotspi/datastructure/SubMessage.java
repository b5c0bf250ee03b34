/*
 * Holds a sub's message layout as a list of rows mapping column name to value, built from a grid
 * in the same way as SubConf. getMessageFieldNames collects the Name column of every row, and
 * hesFieldName checks membership in that list. The remaining methods read the table's shape and
 * cells by row index.
 */
package Telbetix.smeui.iotspi.datastructure;

import Telbetix.smeui.iotspi.datastructure.interfaces.SubMessageInterface;
import Telbetix.smeui.iotspi.utility.Utilities;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class SubMessage implements SubMessageInterface {

    ArrayList<Hashtable<String, String>> iConfTable = null;

    public SubMessage(ArrayList<Hashtable<String, String>> aGrid) {
        this.setConfTable(aGrid);
    }

    public SubMessage(UIGridXmlObject aGrid) {
        this(Utilities.gridToTableList(aGrid));
    }

    public ArrayList<Hashtable<String, String>> getConfTable() {
        return iConfTable;
    }

    public void setConfTable(ArrayList<Hashtable<String, String>> aConfTable) {
        this.iConfTable = aConfTable;
    }

    public void setConfTable(UIGridXmlObject aConfTable) {
        this.setConfTable(Utilities.gridToTableList(aConfTable));
    }

    /**
     * Requires at least one row; column names are read from row zero, in Hashtable order.
     */
    public String[] getKeys() {
        String[] vRet = null;
        Hashtable<String, String> vRowZero = getConfTable().get(0);
        if (vRowZero != null) {
            vRet = vRowZero.keySet().toArray(new String[vRowZero.keySet().size()]);
        }
        return vRet;
    }

    public String getKey(int aIndex) {
        String vRet = null;
        String[] vKeys = getKeys();
        if (vKeys.length > aIndex) {
            vRet = vKeys[aIndex];
        }
        return vRet;
    }

    public int getRowsCount() {
        return getConfTable().size();
    }

    /**
     * Counts the columns of row zero only.
     */
    public int getColumnsCount() {
        return getConfTable().get(0).size();
    }

    /**
     * The row must be within 0 to getRowsCount() minus one; a column missing from that row yields
     * null.
     */
    public String getValue(String aKey, int aRow) {
        return getConfTable().get(aRow).get(aKey);
    }

    /**
     * Rows without a Name are skipped, and a repeated name appears once per row, in list order.
     */
    public ArrayList<String> getMessageFieldNames() {
        ArrayList<String> vRet = new ArrayList<String>();
        ArrayList<Hashtable<String, String>> vConf = getConfTable();
        Iterator<Hashtable<String, String>> vIterator = vConf.iterator();
        Hashtable<String, String> vHashtable = null;
        while (vIterator.hasNext()) {
            vHashtable = vIterator.next();
            String vName = vHashtable.get("Name");
            if (vName != null) {
                vRet.add(vName);
            }
        }
        return vRet;
    }

    /**
     * Exact, case-sensitive match, unlike the SubConf lookups; the name list is rebuilt on every
     * call.
     */
    public boolean hesFieldName(String aName) {
        return (getMessageFieldNames().contains(aName));
    }

}
