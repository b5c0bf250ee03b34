/*
 * Turns the Gantt grid's XML column definitions into an array of UIGanttColumn, then reads and
 * writes a record's pipe-separated values by column position. buildGanttColumns fixes the column
 * order, and buildFieldsValues splits a record into exactly one value per column of the data
 * model. getFieldValue and setFieldValue match a column code to its index and use that index in
 * the values array, so both arrays must keep the same order.
 */
package Telbetix.smeui.uischeduler.datamodel;

import Telbetix.smec_s.utility.StringUtility;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.Element;

public class UIGanttDataUtilities {
        
    public static UIGanttColumn [] buildGanttColumns (Document aXmlDoc)    {
        Element vRoot = aXmlDoc.getRootElement();
        Element vGNode  = (Element)vRoot.selectSingleNode("Griglia");
        List vSelection = vGNode.elements("Colonna");
        // A grid with no Colonna children yields null, not an empty array, so callers must check
        // for null.
        if (vSelection.isEmpty())
            return null;
        
        UIGanttColumn[] vColumns = new UIGanttColumn[vSelection.size()];
        
        for (int i = 0; i < vSelection.size(); i++)  {
            Element vCol = (Element)vSelection.get(i);
            // A missing or non-numeric Lun attribute makes parseInt throw NumberFormatException,
            // so the length stays 0.
            int vLun = 0;
            try {
                vLun =  Integer.parseInt(vCol.attributeValue("Lun"));
            }
            catch (NumberFormatException e) {   // exception intentionally skipped because it manages a default case 
            }
            UIGanttColumn vGanttCol = new UIGanttColumn(vCol.attributeValue("Cod"), vCol.attributeValue("Txt"), vCol.attributeValue("Tip"),
                                                        vLun,               vCol.attributeValue("IO"), vCol.attributeValue("Ogg"),
                                                        vCol.attributeValue("Dpy"), vCol.attributeValue("Fill"));
            vColumns[i] = vGanttCol;
        }
        return vColumns;
    }
    
    public static String[] buildFieldsValues (UIGanttDataModel aGanttDataModel, String aFldContent)   {
        int vNrOfColumns = aGanttDataModel.getGanttColumns().length;

           // Estraggo i valori in chiaro delle colonne xml del gantt
           // Il trattamento è complicato. Prima valuto tutto con 2 separatori prima e dopo. Cosisconsento i blank finali.
           // Poi sostituisco le coppie ||i blank con | | perchè con i string tokenezer mi vengono tagliati gli elementi nulli.
        String[] vResult = new String[vNrOfColumns];
        // The outer separators let the first and last fields be empty. Doubled separators are
        // padded to "| |" so that StringTokenizer, which skips empty tokens, still yields a blank
        // token for each empty field and keeps later values at their column index.
        String vValueStr = ("|" + aFldContent + "|");
        vValueStr = StringUtility.change(vValueStr, "||", "| |");
        // A second pass pads any adjacent separators that the first replacement left in place.
        vValueStr = StringUtility.change(vValueStr, "||", "| |");
        java.util.StringTokenizer vTokenizer = new StringTokenizer(vValueStr, "|");
        for (int i = 0; i < vNrOfColumns; i++)    {
            try {
                vResult[i] = vTokenizer.nextToken();
            } catch (java.util.NoSuchElementException exc)  {
                vResult[i] = "";
            }
        }
        return vResult;
    }
    
    /**
     * Returns the first column whose code matches, right-trimmed, so a blank placeholder from
     * buildFieldsValues comes back as "". Returns null if no code matches.
     */
    public static String getFieldValue(String aFieldKey, UIGanttColumn[] aGanttColumns, String[] aValues)    {
        for (int i = 0; i < aGanttColumns.length; i++)    {
            try {
                String vColCode = aGanttColumns[i].getCod();
                if (vColCode.equals(aFieldKey))
                    return StringUtility.rightTrim(aValues[i]);
            } catch (IndexOutOfBoundsException exc) {
                return null;
            }
        }
        return null;
    }
    
    /**
     * Unlike getFieldValue, this writes to every column with the matching code. It silently skips
     * any index past the end of aValues.
     */
    public static void setFieldValue(String aFieldKey, UIGanttColumn[] aGanttColumns, String[] aValues, String aValue)    {
        for (int i = 0; i < aGanttColumns.length; i++)    {
            try {
                String vColCode = aGanttColumns[i].getCod();
                if (vColCode.equals(aFieldKey))
                    aValues[i] = aValue;
            } catch (IndexOutOfBoundsException exc) {
            }
        }
    }

}
