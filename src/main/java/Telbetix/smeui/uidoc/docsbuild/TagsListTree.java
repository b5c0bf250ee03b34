package Telbetix.smeui.uidoc.docsbuild;

import Telbetix.smec_s.utility.FileUtility;

import java.io.File;
import java.util.Arrays;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Albero dei tag della documentazione: un nodo per ogni file di definizione del tag (questionario
 * G30 &lt;tag&gt;.xml) nella cartella PATH_G30_XML.
 */
public class TagsListTree extends JTree {

	private static final long serialVersionUID = 1L;

	/** cartella dei questionari di definizione dei tag */
	public static final String PATH_G30_XML = "xml" + File.separator + "doctags" + File.separator;

	public TagsListTree() {
		super(buildRoot());
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	private static DefaultMutableTreeNode buildRoot() {
		DefaultMutableTreeNode vRoot = new DefaultMutableTreeNode("Tag");
		File vDir = FileUtility.getFile(PATH_G30_XML);
		// A missing folder, or one that cannot be listed, leaves a tree with only the root.
		File[] vFiles = (vDir == null) ? null : vDir.listFiles();
		if (vFiles != null) {
			// Files are sorted by path, so tags appear in name order.
			Arrays.sort(vFiles);
			for (int i = 0; i < vFiles.length; i++) {
				String vName = vFiles[i].getName();
				// The extension match ignores case, and its four characters are cut: "Box.XML"
				// gives "Box".
				if (vFiles[i].isFile() && vName.toLowerCase().endsWith(".xml"))
					vRoot.add(new DefaultMutableTreeNode(vName.substring(0, vName.length() - 4)));
			}
		}
		return vRoot;
	}

	/**
	 * @return il tag selezionato, null se nessuno
	 */
	public String getSelectedTag() {
		DefaultMutableTreeNode vNode = (DefaultMutableTreeNode) getLastSelectedPathComponent();
		// The root is not a tag, so it yields null.
		if (vNode == null || vNode.isRoot())
			return null;
		return vNode.getUserObject().toString();
	}
}
