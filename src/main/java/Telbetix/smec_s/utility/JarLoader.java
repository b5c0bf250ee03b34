package Telbetix.smec_s.utility;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

/**
 * Utility class to extend classpath at runtime
 */
public class JarLoader{

    /**
     * Add all the files as URL New files are added to the end of the loaded
     * files list.
     * 
     * @param aLibFilesURL URL[] files
     * @throws IOException if an I/O error has occurred
     */
    public static void addMultipleURL(URL[] aLibFilesURL)
            throws IOException {
        Class vParameters[] = new Class[]{URL.class};
        // The cast only succeeds where the system class loader is a URLClassLoader; elsewhere a
        // ClassCastException escapes this method.
        URLClassLoader vSysLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
        Class vSysClass = URLClassLoader.class;
        Method vMethod = null;
        try {
            // addURL is protected in URLClassLoader, so it is looked up reflectively and opened
            // with setAccessible to append to the system loader's search path.
            vMethod = vSysClass.getDeclaredMethod("addURL", vParameters);
            vMethod.setAccessible(true);
            for (int i = 0; i < aLibFilesURL.length; i++) {
                try {
                    // Each URL goes to the end of the search path, so classes already found in
                    // earlier entries keep priority over ones in these files.
                    vMethod.invoke(vSysLoader, new Object[]{aLibFilesURL[i]});
                    System.out.println("loaded: " + aLibFilesURL[i]);
                }catch (Throwable t){
                    t.printStackTrace();
                    throw new IOException("Error loading jar files");
                }
            }
        }catch (java.lang.NoSuchMethodException ex){
            ex.printStackTrace();
        }catch (java.lang.SecurityException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Add all the files as URL. New files are added to the end of the loaded
     * files list.
     * 
     * @param aLibFiles File[] files
     * @throws IOException if an I/O error has occurred
     */
    public static void addMultipleFiles(File[] aLibFiles)
            throws IOException {
        // An empty array adds nothing; a null array throws NullPointerException.
        if (aLibFiles.length > 0){
            URL vJarFilesURL[] = new URL[aLibFiles.length];
            for (int i = 0; i < aLibFiles.length; i++){
                // Going through toURI escapes characters such as spaces, which the deprecated
                // File.toURL would leave as they are.
                URI vUri = aLibFiles[i].toURI();
                vJarFilesURL[i] = vUri.toURL();
            }
            addMultipleURL(vJarFilesURL);
        }
    }

    /**
     * Checks that the class can be loaded; if not, adds the jar file (when it exists) to the
     * classpath and checks again.
     * 
     * @param aClassName class that the jar provides
     * @param aJarPath path of the jar file
     * @return true if the class can be loaded
     */
    public static boolean checkAndAddFile(String aClassName, String aJarPath) {
        if (isLoadable(aClassName)) {
            return true;
        }
        File vJar = new File(aJarPath);
        if (!vJar.isFile()) {
            return false;
        }
        try {
            addFile(vJar);
        } catch (IOException ex) {
            return false;
        } catch (ClassCastException ex) {
            // the system class loader cannot be extended
            return false;
        }
        return isLoadable(aClassName);
    }

    private static boolean isLoadable(String aClassName) {
        try {
            Class.forName(aClassName, false, ClassLoader.getSystemClassLoader());
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        } catch (LinkageError ex) {
            return false;
        }
    }

    /**
     * Add the URL. New file is added to the end of the loaded files list.
     * 
     * @param aUrl URL to add
     * @throws IOException if an I/O error has occurred
     */
    public static void addURL(URL aUrl)
            throws IOException{
        addMultipleURL(new URL[]{aUrl});
    }

    /**
     * Add the file. New file is added to the end of the loaded files list.
     * 
     * @param aLibFile File to add
     * @throws IOException if an I/O error has occurred
     */
    public static void addFile(File aLibFile)
            throws IOException{
        // File.toURL does not escape spaces or other special characters, unlike the toURI path in
        // addMultipleFiles.
        addURL(aLibFile.toURL());
    }

    /**
     * Adds the jar and zip files contained in {@code aJarDir} to the
     * classpath.
     * 
     * @param aJarDir directory containing the libraries
     * @throws IOException if an I/O error has occurred
     */
    public static void addJarDir(File aJarDir)
            throws IOException{
        // A missing path or a plain file only prints a message; nothing is thrown.
        if (aJarDir.exists() && aJarDir.isDirectory()){
            JarLoader_FileExtensionFilenameFilter vFileExtFilter = JarLoader.getFileExtensionFilenameFilter_JarLoader(".jar");
            // Only the top directory is scanned. The suffix test is case-sensitive, so "A.JAR" is
            // skipped; listFiles order is not sorted, so load order follows the file system.
            File vLibFiles[] = aJarDir.listFiles(vFileExtFilter);
            if (vLibFiles.length > 0){
                System.out.println("JarLoader: loading " + vLibFiles.length + " jar libraries");
                addMultipleFiles(vLibFiles);
            }
            // All jars are added before any zip, so a class in both kinds is taken from the jar.
            vFileExtFilter = JarLoader.getFileExtensionFilenameFilter_JarLoader(".zip");
            vLibFiles = aJarDir.listFiles(vFileExtFilter);
            if (vLibFiles.length > 0){
                System.out.println("JarLoader: loading " + vLibFiles.length + " zip libraries");
                addMultipleFiles(vLibFiles);
            }
        }else
            System.out.println("JarLoader: directory \"" + aJarDir.getCanonicalPath() + "\" do not exist.");
    }

    /**
     * Adds the jar and zip files contained in {@code aLibsDir} and in all of
     * its subdirectories to the classpath.
     * 
     * @param aLibsDir directory containing the libraries
     * @throws IOException if an I/O error has occurred
     */
    public static void addJarDirRecursive(File aLibsDir)
            throws IOException{
        if (aLibsDir.exists() && aLibsDir.isDirectory()){
            JarLoader_PatternFileFilter vFileExtFilter = JarLoader.getPatternFileFilter_JarLoader("*.jar");
            // Passing false leaves directories out, so only matching files reach the class loader.
            File vLibFiles[] = JarLoader.recursiveFileList_JarLoader(aLibsDir, vFileExtFilter, false);
            if (vLibFiles.length > 0){
                System.out.println("JarLoader: loading " + vLibFiles.length + " jar libraries");
                addMultipleFiles(vLibFiles);
            }
            // As in addJarDir, all jars are added before any zip.
            vFileExtFilter = JarLoader.getPatternFileFilter_JarLoader("*.zip");
            vLibFiles = JarLoader.recursiveFileList_JarLoader(aLibsDir, vFileExtFilter, false);
            if (vLibFiles.length > 0){
                System.out.println("JarLoader: loading " + vLibFiles.length + " zip libraries");
                addMultipleFiles(vLibFiles);
            }
        }else
            System.out.println("JarLoader: directory \"" + aLibsDir.getCanonicalPath() + "\" do not exist.");
    }

    /**
     * Gets a JarLoader_FileExtensionFilenameFilter.
     * 
     * @param anExtension String
     * @return JarLoader_FileExtensionFilenameFilter
     */
    private static JarLoader_FileExtensionFilenameFilter getFileExtensionFilenameFilter_JarLoader(String anExtension){
        return new JarLoader_FileExtensionFilenameFilter(anExtension);
    }

    /**
     * Gets a JarLoader_PatternFileFilter.
     * 
     * @param aPattern String
     * @return JarLoader_PatternFileFilter
     */
    private static JarLoader_PatternFileFilter getPatternFileFilter_JarLoader(String aPattern){
        return new JarLoader_PatternFileFilter(aPattern);
    }

    /**
     * This method is used to retrieve all files accepted by the filter (and
     * the directories, if aIncludeDir) included in one directory and all of
     * its subdirectories
     * 
     * @param aDir File
     * @param aFileFilter FileFilter
     * @param aIncludeDir boolean
     * @return File[]
     */
    private static File[] recursiveFileList_JarLoader(File aDir,
            FileFilter aFileFilter, 
            boolean aIncludeDir){
        Vector<File> vFileList = new Vector<File>();
        File vFiles[];
        if (aDir.isDirectory()){
            vFiles = aDir.listFiles();
            // listFiles returns null on an I/O error or when access is denied; such a directory
            // counts as empty.
            if (vFiles != null){
                for (int j = 0; j < vFiles.length; j++){
                    if (vFiles[j].isDirectory()){
                        if (aIncludeDir){
                            vFileList.add(vFiles[j]);
                        }
                        File[] vSubDirFiles = recursiveFileList_JarLoader(vFiles[j], aFileFilter, aIncludeDir);
                        for (int i = 0; i < vSubDirFiles.length; i++){
                            vFileList.addElement(vSubDirFiles[i]);
                        }
                    }else{
                        // A null filter accepts every file. Directories never go through the
                        // filter.
                        if (aFileFilter != null){
                            if (aFileFilter.accept(vFiles[j])){
                                vFileList.addElement(vFiles[j]);
                            }
                        }else{
                            vFileList.addElement(vFiles[j]);
                        }
                    }
                }
            }
        }
        vFiles = new File[vFileList.size()];
        for (int j = 0; j < vFileList.size(); j++){
            vFiles[j] = (File) vFileList.elementAt(j);
        }
        return vFiles;
    }

    /**
     * Find if 's' is like 'pattern'.
     * 
     * @param s String
     * @param pattern String
     * @param start int
     * @param wAnySeq char
     * @param wAnyChar char
     * @param ignoreCase boolean
     * @return boolean
     */
    private static boolean isLike_JarLoader(String s, String pattern, int start, char wAnySeq, char wAnyChar,
            boolean ignoreCase){
        int ls = s.length();
        int lp = pattern.length();
        if (lp == 0){
            return false;
        }
        int np = 0;
        int ns = start;
        int startp = -1, starts = 0;
        char p = ' ';
        while ((np <= lp) && ns <= ls){
            if (np < lp){
                p = pattern.charAt(np);
                if (p == wAnySeq){
                    // Remembers where the wildcard is and where the text stood, so a later
                    // mismatch can retry from here.
                    startp = (np++);
                    starts = ns;
                    continue;
                }
                if (ns < ls){
                    if (p == wAnyChar || equals_JarLoader(s.charAt(ns), pattern.charAt(np), ignoreCase)){
                        np++;
                        ns++;
                    }else{
                        if (startp < 0){
                            return false;
                        }
                        ns = ++starts;
                        np = startp;
                    }
                }else{
                    return false;
                }
            }else{
                // A pattern ending in the any-sequence wildcard matches whatever text is left.
                if (p == wAnySeq){
                    return true;
                }
                if ((ns >= ls) || (startp < 0)){
                    return ns >= ls;
                }
                // The pattern ran out while text remains: the last wildcard takes one more
                // character and matching restarts after it.
                ns = ++starts;
                np = startp + 1;
            }
        }
        return true;
    }

    /**
     * Valuta se due char sono uguali.
     * 
     * @param c1 char
     * @param c2 char
     * @param ignoreCase boolean
     * @return boolean
     */
    private static boolean equals_JarLoader(char c1,
            char c2,
            boolean ignoreCase){
        if (ignoreCase){
            // Both upper and lower case are compared, because some characters only match under one
            // of the two mappings.
            return (Character.toUpperCase(c1) == Character.toUpperCase(c2) || Character.toLowerCase(c1) == Character.toLowerCase(c2));
        }
        return c1 == c2;
    }

    /**
     * The filter matches by suffix only, with case; the string given includes the dot, e.g.
     * ".jar".
     */
    private static class JarLoader_FileExtensionFilenameFilter implements FilenameFilter{
        private String iExtension;

        public JarLoader_FileExtensionFilenameFilter(String aExtension){
            iExtension = aExtension;
        }

        /**
         * Tests if a specified file should be included in a file list.
         * 
         * @param aDir File the directory in which the file was found
         * @param aName String the name of the file
         * @return boolean true if and only if the name should be included in the
         *          file list; false otherwise
         */
        public boolean accept(File aDir,
                String aName){
            return aName.endsWith(iExtension);
        }
    }

    /**
     * Accepts the files whose name matches a pattern.
     */
    public static class JarLoader_PatternFileFilter implements FileFilter{
        /** Name to search for */
        private String iPattern;

        /**
         * Creates a new JarLoader_PatternFileFilter.
         * 
         * @param aPattern String
         */
        public JarLoader_PatternFileFilter(String aPattern){
            iPattern = aPattern;
        }

        /**
         * Tests if a specified file should be included in a file list.
         * 
         * @param aPathname File the file
         * @return boolean true if and only if pathname should be included
         */
        public boolean accept(File aPathname){
            // The test is case-sensitive, with '*' and '?' as wildcards, and only the name is
            // matched, never the folder part of the path.
            return isLike_JarLoader(aPathname.getName(), iPattern, 0, '*', '?', false);
        }
    }
}
