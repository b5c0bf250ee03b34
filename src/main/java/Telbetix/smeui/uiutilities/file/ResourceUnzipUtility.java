/*
 * Extracts zip archives into folders on disk, either from fixed local files through main or from a
 * supplied input stream through the two public static methods. Every route goes through unzip,
 * which walks the entries in order and hands each to save. Every IOException is rethrown as an
 * unchecked RuntimeException. Extraction runs only when the folder being checked is absent, so a
 * second call with the same destination does nothing.
 */
package Telbetix.smeui.uiutilities.file;

import Telbetix.smec_s.utility.FileUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ResourceUnzipUtility {
    private static final String CONFIG_ZIP_FILENAME = "config.zip";
    private static final String CONFIG_FILENAME = "configuration.properties";
    private static final String PROVIDER_FILES = "providerfiles/";
    private static final String PROVIDER_ZIP_FILES = "providerfiles.zip";
    


    /**
     * Builds two folder names under the application data path, each suffixed with the current time
     * in yyyyMMdd-HHmmss form, so each run normally gets fresh folders that pass the existence
     * checks. Provider files are extracted before the configuration.
     */
    public static void main(String[] args){
        ResourceUnzipUtility r  = new ResourceUnzipUtility();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String pathProviderFiles = FileUtility.getAPPDATAPath()+File.separator+"providerfile_"+sdf.format(new Date(System.currentTimeMillis()));
        System.out.println("path provider file:"+pathProviderFiles);
        r.unzipProviderFiles(pathProviderFiles);
        String pathToConfigFile = FileUtility.getAPPDATAPath()+File.separator+"configfile_"+sdf.format(new Date(System.currentTimeMillis()));
        System.out.println("path config file:"+pathToConfigFile);
        r.unzipConfiguration(pathToConfigFile);
    }

    private void unzipConfiguration(String path) {

        Path destDir = Paths.get(path);
        if (!Files.exists(destDir)) {
            File f= new File("C:\\Workspaces\\loocup\\TelbetixProviderInGlassfish\\dist\\Telbetix\\smeui\\uimainmodule\\internalappserver\\servlet\\config.zip");
            // Try-with-resources closes the zip stream, and with it the file stream, once
            // extraction ends or fails.
            try(ZipInputStream  zis = new ZipInputStream(new FileInputStream(f))){
                    Files.createDirectories(destDir);
                    unzip(destDir, zis);
            } catch (IOException e) {
                    throw new RuntimeException(e);
            }
        }

    }

    private void unzipProviderFiles(String path) {

        Path destDir = Paths.get(path);
        if (!Files.exists(destDir)) {
            File f= new File("C:\\tmp\\providerfiles.zip");
            try{
                // Entry names are decoded as UTF-8, which is also what the single-argument
                // ZipInputStream constructor used elsewhere here applies.
                ZipInputStream  zis = new ZipInputStream(new FileInputStream(f), Charset.forName("UTF-8"));

                            Files.createDirectories(destDir);
                            unzip(destDir, zis);
                    } catch (IOException e) {
                        e.printStackTrace();
                            throw new RuntimeException(e);
                    }
        }

    }

    public static void unzipConfiguration(InputStream zipInputStream, String destPath) {
        Path destDir = Paths.get(destPath);
        if (!Files.exists(destDir)) {
            // Closing zis also closes the caller's stream, so the caller must not reuse it
            // afterwards; when destDir already exists the stream is neither read nor closed here.
            try(ZipInputStream  zis = new ZipInputStream(zipInputStream)){
                    Files.createDirectories(destDir);
                    unzip(destDir, zis);
            } catch (IOException e) {
                    throw new RuntimeException(e);
            }
        }
    }

    public static Path unzipProviderFiles(InputStream zipInputStream, String destPath, String subFolder) {
        Path destDir = Paths.get(destPath);
        Path destProviderDir = Paths.get(destPath, subFolder);
        // The check is on destPath/subFolder, not on destPath, so an existing destPath that lacks
        // that subfolder is still extracted into. The archive is unpacked at destPath itself, so
        // the returned folder exists afterwards only if the archive contains it.
        if (!Files.exists(destProviderDir)) {
            try(ZipInputStream  zis = new ZipInputStream(zipInputStream)){
                    Files.createDirectories(destDir);
                    unzip(destDir, zis);
            } catch (IOException e) {
                    throw new RuntimeException(e);
            }
        }
        // Returned whether or not extraction ran.
        return destProviderDir;
    }

    private static void unzip(Path path, ZipInputStream zis) {
        try {
            ZipEntry entry = null;
            // Entries are handled in archive order; closeEntry skips any unread bytes so
            // getNextEntry starts at the next header.
            while ((entry = zis.getNextEntry()) != null) {
                save(path, zis, entry);
                zis.closeEntry();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void save(Path dest, ZipInputStream zis, ZipEntry entry) {
        try {
            // reject entries that would be written outside the destination folder
            Path target = dest.resolve(entry.getName()).normalize();
            // For example, with destination /out an entry named ../x.txt resolves and normalizes
            // to /x.txt, which does not start with /out and is rejected.
            if (!target.startsWith(dest.normalize())) {
                throw new IOException("Zip entry outside of destination: " + entry.getName());
            }
            if (entry.isDirectory()) {
                    // createDirectory fails if the folder already exists or its parent is missing.
                    // A directory entry that comes after a file inside it, or appears twice,
                    // therefore raises an error that stops the extraction.
                    Files.createDirectory(target);
            } else {
                    // Files.copy without REPLACE_EXISTING throws if the target exists; missing
                    // parent folders are created first.
                    Files.createDirectories(target.getParent());
                    Files.copy(zis, target);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
