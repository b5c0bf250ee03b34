package Telbetix.smeui.uiunittest;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

import java.util.Collection;

/**
 * Some static utilities for unit tests.
 * 
 * This class just contains static methods.
 */
public class UnitTestUtil {
  /**
   * Prints the structure of a UI grid.
   * 
   * This function is usefull when we want to diagnose the correct creation of a complex object like
   * a table with additional tables.
   * 
   * @param hier, the object to be analyzed.
   * @param tabs, the level from which we want to start the analysis. Usually it is good to start
   *        with 0.
   * @return the structure of the grid and its subgrids in the form of a formatted string.
   */
  public static String printGridHierarchy(UIGridXmlObject hier, int tabs) {
    String ret = "";
    // Each column becomes one line at the current depth, prefixed by the depth number and that
    // many tabs.
    for (UIGridColumn col : hier.getColumns()) {
      if (col.hasAdditionalColumn()) {
        for (int i = 0; i < tabs; i++)
          ret += "\t";
        // The row count is that of the grid owning the column, not of its subgrids.
        ret += tabs + " " + col.getCod() + "(" + col.getTxt() + ") [" + hier.getRowsCount() + " rows] [" + hier.getFunzione().toString() + "]\n";
        // Depth is raised for the nested tables of this column and restored afterwards so later
        // columns stay at the same level.
        tabs++;
        // Recursion ends only when a nested grid has no columns with additional columns.
        for (UIGridXmlObject obj : hier.getAdditionalColumnTablesForColumn(col))
          ret += printGridHierarchy(obj, tabs);
        tabs--;
      }
      else {
        for (int i = 0; i < tabs; i++)
          ret += "\t";
        ret += tabs + " " + col.getCod() + "(" + col.getTxt() + ") [" + hier.getRowsCount() + " rows]\n";
      }
    }
    return ret;
  }

  /**
   * Prints a collection calling the toString method of the elements.
   * 
   * @param <T>, the type of the objects in the collection.
   * @param list, the collections whose elements which will be printed.
   * @return a formatted string where each element p of the collection list is written with
   *         p.toString() and a number progressive.
   */
  public static <T> String printCollection(Collection<T> list) {
    String ret = "[c]\n";
    int i = 0;
    // The index is placed directly before the text with no separator, e.g. "0a\n1b\n" for elements
    // a and b; a null element throws.
    for (T elem : list)
      ret += i++ + elem.toString() + "\n";
    return ret + "[/c]";
  }

  /**
   * Escapes the characters &amp;, &lt; and &gt; in the given string; returns null for null.
   */
  public static String escapeXML(String o) {
    if (o == null) return null;
    // Ampersands must be replaced first, otherwise the & of &lt; and &gt; would be escaped again.
    return o.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
  }
}
