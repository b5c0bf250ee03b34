package Telbetix.smec_s.icone;

import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Static entry point sharing a single GestoreIcone across all callers.
 */
public class IconUtility {
  /** gestore */
  static GestoreIcone iGesIcon;
  
  static{
    iGesIcon = new GestoreIcone();
  }
  
  public static URL getIcon ( String aIconRes ) {    
    return iGesIcon.getIcon ( aIconRes );
  }
  
  public static ImageIcon getImageIcon ( String aIconRes ) {    
    URL vIconUrl = getIcon ( aIconRes );
	// Returns null rather than an ImageIcon when neither the key nor the default resolves.
	if(vIconUrl!=null)	
	  return ( new ImageIcon ( vIconUrl ) );
	else return null;
  }
  
  /** Scrive su file le icone OBJ che non risolvono al file atteso. */
  
  public static File checkIcons(){
    return iGesIcon.checkIcons();
  }
}
