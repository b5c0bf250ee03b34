/*
 * Stand-in for iText 1.x classes that iText 2.1.7 (com.lowagie:itext from Maven Central, in the pom)
 * no longer has, which no registry serves in a version that fits; it hands the work on to iText 2.1.7.
 * TreeViewPDF: shows the object tree of a PDF file (catalog, pages, dictionaries) in a window, read
 * with iText 2.1.7's PdfReader.
 */
package com.lowagie.tools.plugins;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;

public class TreeViewPDF extends AbstractTool {

	private static final int MAX_DEPTH = 8;

	public void execute() {
		if (iArguments.length < 1) {
			return;
		}
		try {
			PdfReader vReader = new PdfReader(iArguments[0]);
			DefaultMutableTreeNode vRoot = new DefaultMutableTreeNode(iArguments[0]);
			vRoot.add(node("Trailer", vReader.getTrailer(), 0, new HashSet<PdfObject>()));
			JFrame vFrame = new JFrame("PDF: " + iArguments[0]);
			vFrame.getContentPane().add(new JScrollPane(new JTree(vRoot)));
			vFrame.setSize(600, 700);
			vFrame.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static DefaultMutableTreeNode node(String aName, PdfObject aObj, int aDepth, Set<PdfObject> aSeen) {
		PdfObject vObj = PdfReader.getPdfObject(aObj);
		DefaultMutableTreeNode vNode = new DefaultMutableTreeNode(aName + (vObj == null || vObj.isDictionary() || vObj.isArray() ? "" : " = " + vObj));
		if (vObj == null || aDepth >= MAX_DEPTH || !aSeen.add(vObj)) {
			return vNode;
		}
		if (vObj.isDictionary()) {
			PdfDictionary vDict = (PdfDictionary) vObj;
			for (Iterator i = vDict.getKeys().iterator(); i.hasNext();) {
				PdfName vKey = (PdfName) i.next();
				if (!PdfName.PARENT.equals(vKey)) {
					vNode.add(node(vKey.toString(), vDict.get(vKey), aDepth + 1, aSeen));
				}
			}
		} else if (vObj.isArray()) {
			PdfArray vArr = (PdfArray) vObj;
			for (int i = 0; i < vArr.size(); i++) {
				vNode.add(node("[" + i + "]", vArr.getPdfObject(i), aDepth + 1, aSeen));
			}
		}
		return vNode;
	}
}
