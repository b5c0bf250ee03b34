package Telbetix.smeui.uischeduler.graphics;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.dlsc.djt.DjtColorLegendListener;
import com.dlsc.djt.DjtColorManager;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class UIColorPersistenceEngine implements DjtColorLegendListener {

    UIGanttGraphModel iGraphModel = null;

    Document iGanttColorXMLDoc = null;

    /**
     * The directory can be overridden by the GNT_COLORS_PATHDIR variable, with LOOCUP_DAT/GNT as
     * the default.
     */
    private String GNT_COLORS_PATHDIR = UIVariableManager.getSolvedVarValue("GNT_COLORS_PATHDIR", "LOOCUP_DAT/GNT");

    private String COLORS_XML_FILE_NAME = "uiganttcolor.xml";

    private String iGanttColorXMLFileURL = "";

    public UIColorPersistenceEngine(UIGanttGraphModel aGraphModel) {
        iGraphModel = aGraphModel;
        // Inizializzo iGanttColorXMLFileURL ed iGanttColorXMLDoc
        if (GNT_COLORS_PATHDIR.endsWith(File.separator)) {
            iGanttColorXMLFileURL = GNT_COLORS_PATHDIR + COLORS_XML_FILE_NAME;
        } else {
            iGanttColorXMLFileURL = GNT_COLORS_PATHDIR + File.separator + COLORS_XML_FILE_NAME;
        }
        File vGanttColorXMLFile = FileUtility.getFile(iGanttColorXMLFileURL);
        // Verifico l'esistenza del file
        if (!FileUtility.fileExists(vGanttColorXMLFile)) {
            // Creo il file
            synchronized (vGanttColorXMLFile) {
                try {
                    // Creo l'eventuale parent directory
                    File vParentDir = vGanttColorXMLFile.getParentFile();
                    // Parent directories are created first; otherwise createNewFile would fail.
                    if (!FileUtility.fileExists(vParentDir))
                        vParentDir.mkdirs();

                    // Creo il file vuoto
                    vGanttColorXMLFile.createNewFile();

                    // Scrivo l'header del file
                    BufferedWriter vWriter = new BufferedWriter(new FileWriter(vGanttColorXMLFile));
                    // A new file gets an empty GanttColors root, so it can be parsed into a
                    // document straight away.
                    vWriter.write("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
                    vWriter.newLine();
                    vWriter.write("<GanttColors>");
                    vWriter.newLine();
                    vWriter.write("</GanttColors>");
                    vWriter.newLine();
                    vWriter.flush();
                    vWriter.close();
                } catch (IOException e) {
                    // Da gestire
                }
            }
        }
        // Costruisco il doc xml
        iGanttColorXMLDoc = UIXmlUtilities.buildDocumentFromXmlFile(vGanttColorXMLFile);
    }

    /**
     * Always reports that a DjtColorManager is available for the given key
     * 
     * @param aColorManagerKey
     * @return always true
     */
    public boolean contains(String aColorManagerKey) {
        // Answers true for every key, so the legend always asks getColorManager. Unknown keys get
        // a manager with no colors.
        return true;
    }

    /**
     * Builds a DjtColorManager for the given key, filled with the colors stored in the XML file
     * 
     * @param aColorManagerKey
     * @return the DjtColorManager instance associated to the given key
     */
    public DjtColorManager getColorManager(String aColorManagerKey) {
        // Istanza un DjtColorManager
        DjtColorManager vColorManager = new DjtColorManager(aColorManagerKey);
        // Recupero l'Element la colorset di interesse
        Element vColorSetElement = findElementByKey(iGanttColorXMLDoc.getRootElement(), "ColorSet", aColorManagerKey);
        // With no matching ColorSet, the manager is returned empty.
        if (vColorSetElement != null) {
            // Scorro gli elementi figlio (Colori)
            Iterator vIter = vColorSetElement.elementIterator("Color");
            Element vTmpElement = null;
            String vColorKey = null;
            Color vTmpColor = null;
            while (vIter.hasNext()) {
                vTmpElement = (Element)vIter.next();
                vColorKey = vTmpElement.attributeValue("Key");
                vTmpColor = TelbetixFormatUtility.colorCodeToColorObj(vTmpElement.attributeValue("Value"));
                // Entries with an empty Key or a Value that does not convert to a Color are
                // skipped.
                if (!StringUtility.isEmptyString(vColorKey) && vTmpColor != null)
                    vColorManager.addColor(vColorKey, vTmpColor);
            }
        }
        return vColorManager;
    }

    /**
     * callback method invoked by a color legend instance when its content has been dynamically updated (a new color has
     * been created)
     * 
     * @param aCategory
     *            is the category key to which the updated color legend pertains to; a category key is the name that was
     *            assegned to the colors in it at creation time
     * @param aLabel
     *            is the label of the updated/inserted color
     * @param aColor
     *            is the new color just added to the legend or the legend's color that has been retinted
     */
    public void legendChanged(String aCategory, String aLabel, Color aColor) {
        // The legend category is the ColorSet key and the label is the Color key.
        registerNewColorInXMLFile(aCategory, aLabel, aColor);
    }

    /**
     * An existing Color with the same code is removed and recreated, so each code appears once per
     * set. The whole file is rewritten on every change.
     */
    public void registerNewColorInXMLFile(String aColorManagerKey, String aColorCode, Color aColor) {
        // Recupero il nodo del doc corrispondente al manager key
        Node vColorSet = findElementByKey(iGanttColorXMLDoc.getRootElement(), "ColorSet", aColorManagerKey);
        if (vColorSet != null) {
            // Ramo gia esistente
            Node vColorNode = findElementByKey((Element)vColorSet, "Color", aColorCode);
            // Se il colore e' gia a disposizione lo cancello per ricrearlo
            if (vColorNode != null) {
                ((Element)vColorSet).remove(vColorNode);
            }
        }
        // Ramo primo colore con questo codice
        else {
            // The first color for a key creates its ColorSet under the root.
            vColorSet = iGanttColorXMLDoc.getRootElement().addElement("ColorSet").addAttribute("Key", aColorManagerKey);
        }
        // Creo il nuovo nodo colore
        Element vNewColorNode = ((Element)vColorSet).addElement("Color");
        // Definisco gli attributi
        vNewColorNode.addAttribute("Key", aColorCode);
        // Stored in the same code format that getColorManager reads back with colorCodeToColorObj.
        vNewColorNode.addAttribute("Value", TelbetixFormatUtility.colorObjToColorCode(aColor));

        // Salvo il doc
        File vGanttColorXMLFile = FileUtility.getFile(iGanttColorXMLFileURL);
        synchronized (vGanttColorXMLFile) {
            UIXmlUtilities.buildXmlFileFromDocument(iGanttColorXMLDoc, vGanttColorXMLFile, MainApplication.ENCODING);
        }
    }

    // Cerca il primo figlio con il nome dato e l'attributo Key uguale alla chiave, senza comporre XPath
    private static Element findElementByKey(Element aParent, String aName, String aKey) {
        // String.valueOf turns a null key into "null", so equals never runs on null. Matching by
        // iteration means quotes or brackets in the key cannot break an XPath expression.
        String vKey = String.valueOf(aKey);
        Iterator vIter = aParent.elementIterator(aName);
        while (vIter.hasNext()) {
            Element vElement = (Element)vIter.next();
            if (vKey.equals(vElement.attributeValue("Key")))
                return vElement;
        }
        return null;
    }

}
