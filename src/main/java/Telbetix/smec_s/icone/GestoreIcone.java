/*
 * Resolves icon resource keys to URLs through the ImageList resource bundle, and reports bundle
 * entries whose object icons don't resolve to the expected file. getIcon looks a key up in the
 * bundle and builds a file URL for "OBJ:" values or a classpath URL otherwise, then falls back to
 * a default resource. checkIcons walks every bundle key with the same OBJ parsing and writes the
 * mismatches to a text file.
 */
package Telbetix.smec_s.icone;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixIconUtility;
import Telbetix.smec_s.utility.StringUtility;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.ResourceBundle;

class GestoreIcone { 
  /** static ResourceBundle immagini */  
  static ResourceBundle iRes = ResourceBundle.getBundle ( "Telbetix.smec_s.icone.ImageList" );;
       
  public URL getIcon ( String aResString ) {
    URL vIconURL = null;
    
    try {
      String vReturnedResString = iRes.getString ( aResString );
      // Values prefixed "OBJ:" name an object as three ";"-separated parts passed to
      // TelbetixIconUtility; any other value is a classpath resource path relative to this class.
      if ( vReturnedResString.startsWith ( "OBJ:" ) ) {
        String vOggettoString = vReturnedResString.substring ( 4 );
        String[] vTPC = StringUtility.words(vOggettoString, ";");
        File f = new File ( TelbetixIconUtility.getIconUrl ( vTPC[0], vTPC[1], vTPC[2], "" ) );
        vIconURL = f.toURI().toURL();
      } else {
        vIconURL = this.getClass().getResource ( vReturnedResString );
      }
    } catch ( Exception exc ) {
      LogManager.error ( "Errore nel caricamento della risorsa " + aResString, exc );
    };
    
    // Reached on a missing key, a failed lookup, or any exception above, such as an OBJ value with
    // fewer than three parts. The result may still be null if the DEFAULT_ICON resource is absent
    // too.
    if ( vIconURL == null ) {
      try {
        vIconURL = this.getClass().getResource ( "DEFAULT_ICON" );
      } catch ( Exception exc ) {
        LogManager.error ( "Errore nel caricamento della risorsa " + aResString, exc );
      };
    }
    
    return vIconURL;
  }
  
  /** Scrive su file le icone OBJ che non risolvono al file atteso. */
  
  public File checkIcons(){
    // Any earlier report is deleted, so the file only lists this run's results.
    File fx = new File(FileUtility.getLoocupAPPDATAFolder(), "missing_icons.txt");
    if (fx.exists()) 
      fx.delete();
    StringBuilder b = new StringBuilder();
    Enumeration e =iRes.getKeys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      String vReturnedResString = iRes.getString ( key );
      if ( vReturnedResString.startsWith ( "OBJ:" ) ) {
        String vOggettoString = vReturnedResString.substring ( 4 );
        String[] vTPC = StringUtility.words(vOggettoString, ";");
        File f = new File ( TelbetixIconUtility.getIconUrl ( vTPC[0], vTPC[1], vTPC[2], "" ) );
        // Example: a third part "Foo" gives the expected name validateStringAsPath("Foo") +
        // ".png". The entry is skipped when the resolved file's name equals that, ignoring case.
        // Otherwise it is written as the key, a tab, the value without "OBJ:", and CRLF.
        if ( (FileUtility.validateStringAsPath(vTPC[2])+".png").equalsIgnoreCase(f.getName()))
          continue;
        b.append(key+"\t"+vOggettoString+"\r\n");
      }
    }
    FileUtility.write(b.toString(), fx);  
    return fx;
  }
}
