/*
 * Builds an in-memory tree of Node<File> that mirrors a directory, recursing into subdirectories
 * and adding plain files as leaves, and searches such a tree for a file by comparing absolute
 * paths.
 */
package Telbetix.smec_s.utility.filesystemcache;

import Telbetix.smec_s.utility.filesystemcache.impl.FileNode;

import java.io.File;

public class FileSystemManager {

  public Node<File> getFileSystemStructure(File dir){
    if(!dir.isDirectory()){
      throw new IllegalArgumentException("The file must be a directory: " +
          dir.getAbsolutePath());
    }
    return createFileSystemStructure(dir);

  }

  private Node<File> createFileSystemStructure(File dir){
    Node<File> fileNode = new FileNode();
    fileNode.setData(dir);
    // listFiles returns null when the directory cannot be read, which leaves this node with no
    // children.
    File[] files = dir.listFiles();
    if (files == null) {
      return fileNode;
    }
    for (File file : files) {
      if (file.isDirectory()) {
        fileNode.getChildren().add(createFileSystemStructure(file));
      } else {
        FileNode childNode = new FileNode();
        childNode.setData(file);
        fileNode.getChildren().add(childNode);
      }
    }
    return fileNode;
  }

  /**
   * Returns the first File in the tree whose absolute path equals the target, or null. For root
   * /data and target /data/x/y it visits /data, then /data/x, then /data/x/y. Because the test is
   * a plain string prefix, it also enters /data/xy, and that branch simply yields null.
   */
  public File findFile(Node<File> node,
      File toSearch){
    File file = node.getData();
    File foundFile = null;
    String filePath = file.getAbsolutePath();
    String toSearchPath = toSearch.getAbsolutePath();
    // Descend only into nodes whose path is a prefix of the searched path
    if (toSearchPath.startsWith(filePath)) {
      if (filePath.equals(toSearchPath)) {
        foundFile = file;
      } else {
        for(Node<File> child : node.getChildren()){
          foundFile = findFile(child, toSearch);
          if(null != foundFile){
            break;
          }
        }
      }
    }
    return foundFile;
  }

}
