/*
 * FilenameFilter that accepts names ending in any of a set of extensions, and accepts every name
 * when the set is empty.
 */
package Telbetix.smec_s.utility;

import java.io.File;
import java.io.FilenameFilter;

public class FileExtensionFilenameFilter implements FilenameFilter {

	private String[] iExtension = new String[0];

	public FileExtensionFilenameFilter(String aExtension) {
		// A null string gives an empty set. Otherwise it splits on ; if present, else on |, so
		// txt;csv gives txt and csv.
		this(aExtension == null ? new String[0]
					: aExtension.contains(";") ? aExtension.split(";") 
												: aExtension.split("\\|"));

	}
	
	public FileExtensionFilenameFilter(String[] aExtensionsArr) {
		iExtension = aExtensionsArr;
	}
	
	@Override
	public boolean accept(File aDir, String aName) {
		boolean vRet = false;

		if (iExtension.length == 0){
			vRet = true;
		}else{
			for (int vI = 0; (vI < iExtension.length) && (!vRet); vI++){
				String vExt = iExtension[vI];
				vRet = StringUtility.endsWith(aName, vExt, true);
			}
		}
		
		return vRet;
	}

}
