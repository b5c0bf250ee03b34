/*
 * Reads a compiled class file from a directory and defines it as a class, using a new loader for
 * each loadClass call. loadClass binds the loader to the directory, and findClass gets the file
 * bytes from loadClassData and passes them to defineClass; any exception on that path makes
 * loadClass return null.
 */
package Telbetix.smec_s.utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 
 * Classe di utilità per operazioni su classi Java
 * 
 */
public class ClassUtility extends ClassLoader {
	
	private String iPath = null;
	
	private ClassUtility(String aPath) {
		super();
		iPath = aPath;
	}

	// Get a class from its raw data.
	
	public Class findClass(String aName, String aNameWithoutPackage) {  
	  	byte data[] = loadClassData(aNameWithoutPackage);
	  	return defineClass(aName, data, 0, data.length);
	}

	// Loads a class file from disk.
	private byte[] loadClassData(String aNameWithoutPackage) {
			
	  byte[] classByte = null;
	  try {
	  	File vFile = null;
	  	String vClassNameWithoutPackage = aNameWithoutPackage;
	  	// A name such as "Foo" becomes "Foo.class"; a name already ending in ".class" is kept as
	  	// it is.
	  	if (!StringUtility.endsWith(vClassNameWithoutPackage, ".class", true)) {
	  		vClassNameWithoutPackage += ".class";
	  	}
    	if (StringUtility.isNotEmpty(iPath)) {
    		// A path that already ends in the separator is joined directly; otherwise one
    		// separator is inserted, so "/tmp/cls" and "Foo" give "/tmp/cls/Foo.class" on
    		// Unix-like systems.
    		if (iPath.endsWith(SystemUtils.FILE_SEPARATOR)) {
    			vFile =  FileUtility.getFile(iPath + vClassNameWithoutPackage);
    		} else {
    			vFile =  FileUtility.getFile(iPath + SystemUtils.FILE_SEPARATOR + vClassNameWithoutPackage);
    		}
    	} else {
    		vFile = FileUtility.getFile(vClassNameWithoutPackage);
    	}
      	// If no such file exists, the byte array stays null and null is returned.
      	if (FileUtility.fileExists(vFile)) {
      		classByte = FileUtility.readFileAsByteArray(vFile);
      	}
    } catch (FileNotFoundException exc) {
    	LogManager.error("La classe \"" + aNameWithoutPackage + "\" non è stata trovata in " + iPath);
    } catch(IOException exc) {
    	LogManager.error(exc.getMessage());
    } catch(Exception exc) {
    }
    return classByte;
    
	}
	
	public static Class loadClass(String aFullPath, String aName, String aNameWithoutPackage) {
		Class vLoadedClass = null;
	    try {
		  ClassUtility vClassUtility = new ClassUtility(aFullPath);
	      vLoadedClass = vClassUtility.findClass(aName, aNameWithoutPackage);
	    } catch (Exception exc) {
	    }
		return vLoadedClass;
	}
	
}
