package Telbetix.smec_s.utility.filesystemcache.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import Telbetix.smec_s.utility.filesystemcache.Node;

/**
 * Nodo dell'albero di un file system: un file o una cartella con i suoi figli.
 */
public class FileNode implements Node<File> {

	/**
	 * Null until setData is called.
	 */
	private File iData;
	/**
	 * Never null; getChildren returns this same list, so edits through it change the node.
	 */
	private List<Node<File>> iChildren = new ArrayList<Node<File>>();

	public File getData() {
		return iData;
	}

	public void setData(File aData) {
		iData = aData;
	}

	public List<Node<File>> getChildren() {
		return iChildren;
	}
}
