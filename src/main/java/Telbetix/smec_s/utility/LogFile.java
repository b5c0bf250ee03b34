/*
 * Overwrites a named file with the given text, under a folder picked from the os.name property;
 * write errors are swallowed.
 */
package Telbetix.smec_s.utility;

import java.io.FileWriter;

public class LogFile{

    public static void write(String aFileName, String aText){
        String vPath= null;
        // Only Windows 98 or Windows 95, ignoring case, use the desktop folder.
        if (!System.getProperty("os.name").equalsIgnoreCase("Windows 98") &&
                !System.getProperty("os.name").equalsIgnoreCase("Windows 95")){
            vPath = "c:/";
        }else{
            vPath = "c:/Windows/Desktop/";
        }

        try{
            FileWriter vOutFile = new FileWriter(vPath + aFileName);
            vOutFile.write(aText);
            vOutFile.flush();
            vOutFile.close();
        }catch (Exception e){ /* per ora niente */
        }
    }
}
