package Telbetix.smeui.uicube.databeacon;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidatastructure.uitreexml.UITreeNode;
import Telbetix.smeui.uidatastructure.uitreexml.UITreeXmlObject;

import java.util.HashMap;

/**
 * Costruisce alberi di gerarchie da una matrice. Ogni riga della matrice e' un ramo: per
 * createTreeAsUITreeXmlObject i livelli sono i valori delle colonne da sinistra (una cella
 * vuota chiude il ramo); per createTreeAsUITreeXmlObjectOfPaths il ramo e' il percorso nella
 * prima colonna, con i livelli separati da "/" o "\". Rami con lo stesso inizio condividono i nodi.
 */
public class GerarchieFacade {

	public UITreeXmlObject createTreeAsUITreeXmlObject(UIGridXmlObject aGrid) {
		UITreeXmlObject vTree = newTree();
		HashMap<String, UITreeNode> vNodes = new HashMap<String, UITreeNode>();
		UIGridColumn[] vColumns = aGrid.getColumns();
		for (int vI = 0; vI < aGrid.getRowsCount(); vI++) {
			String[] vLevels = new String[vColumns.length];
			for (int vC = 0; vC < vColumns.length; vC++) {
				vLevels[vC] = aGrid.getValueForCell(vI, vColumns[vC].getCod());
			}
			addBranch(vTree, vNodes, vLevels);
		}
		return vTree;
	}

	public UITreeXmlObject createTreeAsUITreeXmlObjectOfPaths(UIGridXmlObject aGrid) {
		UITreeXmlObject vTree = newTree();
		HashMap<String, UITreeNode> vNodes = new HashMap<String, UITreeNode>();
		UIGridColumn[] vColumns = aGrid.getColumns();
		for (int vI = 0; vColumns.length > 0 && vI < aGrid.getRowsCount(); vI++) {
			String vPath = aGrid.getValueForCell(vI, vColumns[0].getCod());
			if (vPath != null) {
				addBranch(vTree, vNodes, vPath.replaceFirst("^[/\\\\]+", "").split("[/\\\\]+"));
			}
		}
		return vTree;
	}

	private UITreeXmlObject newTree() {
		UITreeXmlObject vTree = new UITreeXmlObject();
		vTree.setRoot(new UITreeNode(new Oggetto("", "", "root", "root")));
		return vTree;
	}

	private void addBranch(UITreeXmlObject aTree, HashMap<String, UITreeNode> aNodes, String[] aLevels) {
		UITreeNode vParent = aTree.getRoot();
		String vKey = "";
		for (String vLevel : aLevels) {
			if (vLevel == null || vLevel.trim().length() == 0) {
				break;
			}
			vLevel = vLevel.trim();
			vKey = vKey + "\u0000" + vLevel;
			UITreeNode vNode = aNodes.get(vKey);
			if (vNode == null) {
				vNode = new UITreeNode(new Oggetto("", "", vLevel, vLevel));
				vParent.getChildren().add(vNode);
				aNodes.put(vKey, vNode);
			}
			vParent = vNode;
		}
	}
}
