/*
 * Builds dom4j XML trees that describe files and directories as nested "Oggetto" elements with
 * "Tipo", "Parametro", "Codice", "Exec" and "Leaf" attributes, under a "Base" root that also holds
 * "Service" and "Header". The constructor turns a name-to-path table into two parallel arrays of
 * names and base files. The no-argument getXml walks each existing base entry through treeWalk,
 * which recurses while the level stays within iLevelsToConsider. The parameterized getXml instead
 * recurses into itself, bounding depth with the instance counter iCurrLevel and copying each
 * nested result's children into the current node. setIsLeafAttribute is shared by both paths: it
 * marks leaves and hands back the listing it read.
 */
package Telbetix.smeui.uitree;

import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FileExplorer2Xml {
	/**
	 * Two default locations: the working directory "." and a folder under the user.home property,
	 * joined with the platform File.separator.
	 */
	public final static String[] DEFAULT_DIRS = { ".",
			System.getProperty("user.home") + File.separator
					+ "Dati applicazioni" + File.separator + "Loocup" };

	/**
	 * Parallel to iNames: index c of both arrays comes from the same table key.
	 */
	File[] iBaseDirs = null;

	/**
	 * Depth limit, replaced by the constructor. In treeWalk a child at level aLevel+1 is visited
	 * while aLevel+1 <= this value, and in getXml() a value of 0 or less stops the walk below the
	 * base entries.
	 */
	int iLevelsToConsider = -1;

	/**
	 * Depth counter for the recursive getXml, kept as instance state rather than passed as a
	 * parameter; each nested call is bracketed by an increment and a decrement, so it returns to 1
	 * after the outer call.
	 */
	int iCurrLevel = 1;
	
	/**
	 * Expected as "L" plus a number; getXmlTreeLevel parses everything after the first character.
	 */
	String iStartLevel = "L0";

	/**
	 * Table keys, in natural String order when sorting was requested, otherwise in the key set's
	 * iteration order.
	 */
	String[] iNames = null;


	public FileExplorer2Xml(Hashtable<String, String> aTable,
			int aLevelsToConsider) {
		this(aTable, aLevelsToConsider, false, "L0");
	}

	public FileExplorer2Xml(Hashtable<String, String> aTable,
			int aLevelsToConsider, boolean aSort) {
		this(aTable, aLevelsToConsider, aSort, "L0");
	}

	/**
	 * Both arrays are sized to the table and filled in one pass, each value resolved to a File
	 * through FileUtility.getFile.
	 */
	public FileExplorer2Xml(Hashtable<String, String> aTable,
			int aLevelsToConsider, boolean aSort, String aStartLevel) {
		iLevelsToConsider = aLevelsToConsider;
		iStartLevel = aStartLevel;

		iNames = new String[aTable.size()];
		iBaseDirs = new File[aTable.size()];
		String vValue = "";
		String vName = null;

		Object[] v = aTable.keySet().toArray();

		if (aSort) {
			// The keys are Strings, so Arrays.sort uses their natural order: keys "b" and "a" give
			// iNames {"a","b"} with iBaseDirs matched to them.
			Arrays.sort(v);
		}

		for (int c = 0; c < v.length; c++) {
			vName = (String) v[c];
			iNames[c] = vName;
			vValue = aTable.get(vName);
			iBaseDirs[c] = FileUtility.getFile(vValue);
		}

	}

	public File[] getDir() {
		return iBaseDirs;
	}
	
	/**
	 * Produces a one-element document whose single "Oggetto" carries only the Leaf attribute,
	 * without walking the directory's contents.
	 */
	public static Document getUnconditionalXmlForDir(File aDir) {
	    Element vDir = DocumentFactory.getInstance().createElement("Oggetto");
	    setIsLeafAttribute(vDir, aDir);
	    return DocumentFactory.getInstance().createDocument(vDir);
	}
	
	/**
	 * Marks the element as a leaf when the file is not a directory, cannot be listed (null), or is
	 * empty; a null file adds no attribute at all. Returns the listing it read (null for a null
	 * file or one that cannot be listed), so a caller walking the directory need not list it again.
	 */
	private static File[] setIsLeafAttribute(Element aFatherEl, File aContainerFile) {
	    File[] vContainedFiles = null;
	    if (aContainerFile != null) {
            vContainedFiles = aContainerFile.listFiles();
            // listFiles returns null for a plain file or an unreadable directory, so both cases
            // are marked as leaves, as is an empty directory.
            if (!aContainerFile.isDirectory() || vContainedFiles == null || vContainedFiles.length == 0) {
                aFatherEl.addAttribute("Leaf", "Yes");
            } else {
                aFatherEl.addAttribute("Leaf", "No");
            }
        }
	    return vContainedFiles;
	}


	/**
	 * Builds the Base/Service/Header skeleton, then an optional root "Oggetto" for aDir, then one
	 * "Oggetto" per existing entry of aBaseDirs that passes the directory/file filter. These
	 * entries go under the root Oggetto when it is included, or directly under Base otherwise. A
	 * null aBaseDirs yields just the skeleton.
	 */
	public Document getXml(String aDir, File[] aBaseDirs, UIFunInputStructure  aInput ,
							boolean aIncludeDirectories, boolean aIncludeFiles, boolean aIncludeRoot, String aIconType) {
		
		boolean vAsIcon = false;
		// Only the exact value "1" enables AsIco; when no icon type is given, it makes each file's
		// path its icon.
		if ("1".equals(aInput.getParamValue("AsIco"))){
			vAsIcon = true;
		}
		String vBaseDoc = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?><Base/>";
		Document vRetDoc = null;
		try {
			vRetDoc = DocumentHelper.parseText(vBaseDoc);
		} catch (DocumentException vExc) {
			LogManager.error(vExc);
		}

		// The document's root is Base, so this finds the same element as getRootElement below.
		Element vRoot = (Element) vRetDoc.selectSingleNode("Base");
		vRoot.addAttribute("Testo", LangManager.getMessage("LAB.0226"));

		Element vRootEl = vRetDoc.getRootElement();

		Element vServiceEl = vRootEl.addElement("Service");
		vServiceEl.addAttribute("Titolo1", LangManager.getMessage("TIT.0060"));
		vServiceEl.addAttribute("Titolo2", "");
		vServiceEl.addAttribute("Funzione", aInput.getOriginalFunction());
		vServiceEl.addAttribute("Servizio", "JA_00_05");

		Element vHeaderEl = vRootEl.addElement("Header");
		vHeaderEl.addElement("Livello").addAttribute(
				"Caratteristiche", "106");
		vHeaderEl.addElement("Livello").addAttribute(
				"Caratteristiche", "A06");
		
		
		Element vFileRootEl = null;
		// A directory root gets the input's own type and parameter; a file root gets Tipo "J1",
		// and addFileElement picks its parameter.
		if(aIncludeRoot){
			File vDir = FileUtility.getFile(aDir);
			vFileRootEl = vRootEl.addElement("Oggetto");
			vFileRootEl.addAttribute("Testo", vDir.getName());
			if(vDir.isDirectory()){
				vFileRootEl.addAttribute("Tipo", aInput.getTipoOggetto1());
				vFileRootEl.addAttribute("Parametro", aInput.getParametroOggetto1()).addAttribute("Codice", aDir).addAttribute(
						"Exec", "F(EXD;*SCO;) 1(" + aInput.getTipoOggetto1() + ";" + aInput.getParametroOggetto1() + ";" + aDir + ")");
			} else {
				vFileRootEl.addAttribute("Tipo", "J1");
				addFileElement(vFileRootEl, aDir);
			}

		}
		else {
			vFileRootEl = vRootEl;
		}
		
		for (int i = 0; aBaseDirs != null && i < aBaseDirs.length; i++) {
			File vBaseDir = aBaseDirs[i];

			if (vBaseDir != null && FileUtility.fileExists(vBaseDir)) {
				boolean vIsDirectory = vBaseDir.isDirectory();

				// Directories survive only with aIncludeDirectories and files only with
				// aIncludeFiles: with directories on and files off, a directory passes both tests
				// while a file fails the second.
				if ((aIncludeDirectories || !vIsDirectory)
						&& (aIncludeFiles || vIsDirectory)) {

					String vName = vBaseDir.getAbsolutePath();
					Element vNewFileRootEl = vFileRootEl
							.addElement("Oggetto");
					vNewFileRootEl.addAttribute("Testo", vBaseDir.getName());
					if (vIsDirectory) {
						vNewFileRootEl.addAttribute("Tipo", aInput.getTipoOggetto1());
						vNewFileRootEl.addAttribute("Parametro",
								aInput.getParametroOggetto1());
						vNewFileRootEl.addAttribute("Codice", vName);
						vNewFileRootEl
								.addAttribute(
										"Exec",
												"F(EXD;*SCO;) 1(" +
												aInput.getTipoOggetto1()+ ";"+ 
												aInput.getParametroOggetto1()+ ";"
												+ vName + ")");
						vNewFileRootEl.addAttribute("i", aIconType);

						// Recursion into subdirectories, bounded by the configured depth
						if (iLevelsToConsider > 1
								&& iCurrLevel < iLevelsToConsider) {
							iCurrLevel++;
							// The nested call passes false for aIncludeRoot, so its entries sit
							// directly under its own Base. They are copied with createCopy because
							// each already belongs to that other document.
							Document vDoc = getXml(vName, vBaseDir.listFiles(),
									aInput,
									aIncludeDirectories, aIncludeFiles, false, aIconType);
							List vOggList = vDoc.getRootElement().elements(
									"Oggetto");
							for (int j = 0; j < vOggList.size(); j++) {
								vNewFileRootEl
										.add(((Element) vOggList.get(j))
												.createCopy());
							}
							// Restores the counter so the next sibling directory starts from the
							// same depth.
							iCurrLevel--;
						}
					}
					else {
						vNewFileRootEl.addAttribute("Tipo", "J1");
						vNewFileRootEl.addAttribute("Parametro",
								"PATHFILE");
						vNewFileRootEl.addAttribute("Codice", vName);
						vNewFileRootEl
								.addAttribute(
										"Exec",
										"F(EXD;*SCO;) 1(J1;PATHFILE;" + vName
												+ ")");
						// Icon priority: an explicit aIconType first, then the file path when
						// AsIco is set, otherwise no "i" attribute.
						if (!StringUtility.isEmptyString(aIconType)) {
							vNewFileRootEl.addAttribute("i", aIconType);
						} else if (vAsIcon) {
							vNewFileRootEl.addAttribute("i", vName);
						}
					}
					
					// setIsLeafAttribute lists the entry again here, so an empty or unreadable
					// directory is still marked as a leaf even after recursion.
					setIsLeafAttribute(vNewFileRootEl,vBaseDir);				
				}
			}
		}
		return vRetDoc;
	}

	/**
	 * Differs from treeWalk: Leaf on the father follows this file's kind, so the last child
	 * processed decides it, and the Exec always says PATHFILE. Deeper levels are handed to
	 * treeWalk, not to this method.
	 */
	private void treeWalkNew(Element aFatherEl, File aContainerFile, int aLevel, UIFunInputStructure aFunInput) {

		String vFileName = aContainerFile != null ? aContainerFile.getName()
				: null;
		if (vFileName != null) {
			Element vNewEl = aFatherEl.addElement("Oggetto");
			if (aContainerFile.isDirectory()) {
				vNewEl.addAttribute("Tipo", "J1")
						.addAttribute("Parametro", "PATHDIR")
						.addAttribute("Codice",
								aContainerFile.getAbsolutePath());
			} else {
				vNewEl.addAttribute("Tipo", "J1")
						.addAttribute("Parametro", "PATHFILE")
						.addAttribute("Codice",
								aContainerFile.getAbsolutePath());
			}
			vNewEl.addAttribute("Testo", aContainerFile.getName());
			vNewEl.addAttribute("Nome", vFileName);
			vNewEl.addAttribute(
					"Exec",
					"F(EXD;*SCO;) 1(J1;PATHFILE;"
							+ aContainerFile.getAbsolutePath() + ")");


			if (!aContainerFile.isDirectory()) {
				aFatherEl.addAttribute("Leaf", "Yes");
				return;
			} else {
				aFatherEl.addAttribute("Leaf", "No");
			}

			File[] vContainedFiles = aContainerFile.listFiles();

			for (int i = 0; vContainedFiles != null && i < vContainedFiles.length; i++) {
				if ((aLevel + 1) <= iLevelsToConsider) {
					treeWalk(vNewEl, vContainedFiles[i], aLevel + 1);
				}
			}
		}
	}

	/**
	 * Telbetix files get a parameter built from their extension; any other file is treated as a plain
	 * path.
	 */
	private void addFileElement(Element aParentElement, String aFileName) {
		if (TelbetixUtility.isTelbetixFile(aFileName)) {
			String vExtension = TelbetixUtility.getTelbetixExtension(aFileName);
			aParentElement.addAttribute("Parametro",
					"FIL_" + vExtension).addAttribute("Codice", aFileName)
					.addAttribute("Exec",
							"F(EXD;*SCO;) 1(J1; FIL_" + vExtension + 
							";" + aFileName
							+ ")");
		} else {

			aParentElement.addAttribute("Parametro",
					"PATHFILE").addAttribute("Codice", aFileName).addAttribute(
					"Exec",
					"F(EXD;*SCO;) 1(J1;PATHFILE;" + aFileName + ")");
		}
	}

	/**
	 * Label from the depth difference plus the start offset: aDir at depth 4, aBaseDir at depth 2
	 * and iStartLevel "L1" give "L3". If the parse fails, the offset stays 0.
	 */
	private String getXmlTreeLevel(String aDir, String aBaseDir) {
		int vStartLevel = 0;
		try {
			vStartLevel = Integer.parseInt(iStartLevel.substring(1));
		} catch (Exception e) {
		}
		int vLevel = FileUtility.getDirectoryDepth(new File(aDir))
				- FileUtility.getDirectoryDepth(new File(aBaseDir))
				+ vStartLevel;
		return "L" + vLevel;
	}

	/**
	 * Uses the same skeleton with a fixed Funzione value, and one "Oggetto" per existing base file
	 * whose Nome and Codice are the absolute path.
	 */
	public Document getXml() {
		String vBaseDoc = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?><Base Testo=\""+ LangManager.getMessage("LAB.0226") +"\" />";
		Document vRetDoc = null;
		try {
			vRetDoc = DocumentHelper.parseText(vBaseDoc);
		} catch (DocumentException vExc) {
			LogManager.error(vExc);
		}

		Element vRootEl = vRetDoc.getRootElement();

		Element vServiceEl = vRootEl.addElement("Service");
		vServiceEl.addAttribute("Titolo1", LangManager.getMessage("TIT.0060"));
		vServiceEl.addAttribute("Titolo2", "");
		vServiceEl.addAttribute("Funzione", "F(TRE;*MNU;) 1(;;) 2(;;) 3(;;) P()");

		Element vHeaderEl = vRootEl.addElement("Header");
		vHeaderEl.addElement("Livello").addAttribute(
				"Caratteristiche", "106");
		vHeaderEl.addElement("Livello").addAttribute(
				"Caratteristiche", "A06");

		for (int i = 0; i < iBaseDirs.length; i++) {

			File vBaseDir = iBaseDirs[i];

			if (vBaseDir != null && FileUtility.fileExists(vBaseDir)) {

				String vName = vBaseDir.getAbsolutePath();
				Element vFileRootEl = vRootEl.addElement("Oggetto");

				vFileRootEl.addAttribute("Testo", vBaseDir.getName());

				vFileRootEl.addAttribute("Nome", vName);

				vFileRootEl.addAttribute("Tipo", "J1");

				if (vBaseDir.isDirectory()) {
					vFileRootEl.addAttribute("Parametro", "PATHDIR");
				} else {
					vFileRootEl.addAttribute("Parametro", "PATHFILE");
				}

				vFileRootEl.addAttribute("Codice", vName);



				// A positive limit walks the contents. Otherwise only the entry itself is emitted,
				// with " G(CDI)" appended to its Exec, and Leaf is taken from its entry count.
				if (iLevelsToConsider > 0) {
					if (vBaseDir.isDirectory()) {
						vFileRootEl
								.addAttribute("Exec",
										"F(EXD;*SCO;) 1(J1;PATHDIR;"
												+ vBaseDir.getAbsolutePath()
												+ ")");
					} else {
						vFileRootEl.addAttribute(
								"Exec",
								"F(EXD;*SCO;) 1(J1;PATHFILE;"
										+ vBaseDir.getAbsolutePath() + ")");
					}

					File[] vLoocupDir = vBaseDir.listFiles();

					if (vLoocupDir != null) {
						// Only an empty listing sets Leaf here; for a non-empty one, the first
						// treeWalk call sets "No" on this element.
						if (vLoocupDir.length == 0) {
							vFileRootEl.addAttribute("Leaf", "Yes");
						}
						for (int j = 0; j < vLoocupDir.length; j++) {
							treeWalk(vFileRootEl, vLoocupDir[j], 1);
						}
					} else {
						vFileRootEl.addAttribute("Leaf", "Yes");
					}
				} else {
					if (vBaseDir.isDirectory()) {
						vFileRootEl
								.addAttribute(
										"Exec",
										"F(EXD;*SCO;) 1(J1;PATHDIR;"
												+ vBaseDir.getAbsolutePath()
												+ ") G(CDI)");
					} else {
						vFileRootEl
								.addAttribute(
										"Exec",
										"F(EXD;*SCO;) 1(J1;PATHFILE;"
												+ vBaseDir.getAbsolutePath()
												+ ") G(CDI)");
					}

					// A null listing, as for a plain file or an unreadable directory, counts as 0
					// entries and so marks a leaf.
					int vNum = vBaseDir.listFiles() == null ? 0 : vBaseDir
							.listFiles().length;
					if (vNum == 0) {
						vFileRootEl.addAttribute("Leaf", "Yes");
					} else {
						vFileRootEl.addAttribute("Leaf", "No");
					}
				}
			}
		}
		return vRetDoc;
	}

	/**
	 * Adds one "Oggetto" for the file, then recurses into a directory's contents while aLevel+1 <=
	 * iLevelsToConsider. With a limit of 2 and a start at level 1, grandchildren at level 3 are
	 * skipped. Those level-2 directories are still marked "No" when non-empty, but they get no
	 * child elements.
	 */
	private void treeWalk(Element aFatherEl, File aContainerFile, int aLevel) {

		String vFileName = aContainerFile != null ? aContainerFile.getName()
				: null;
		if (vFileName != null) {
			Element vNewEl = aFatherEl.addElement("Oggetto");
			if (aContainerFile.isDirectory()) {
				vNewEl.addAttribute("Tipo", "J1")
						.addAttribute("Parametro", "PATHDIR")
						.addAttribute("Codice",
								aContainerFile.getAbsolutePath());
			} else {
				vNewEl.addAttribute("Tipo", "J1")
						.addAttribute("Parametro", "PATHFILE")
						.addAttribute("Codice",
								aContainerFile.getAbsolutePath());
			}
			vNewEl.addAttribute("Testo", aContainerFile.getName());
			vNewEl.addAttribute("Nome", vFileName);
			vNewEl.addAttribute(
					"Exec",
					"F(EXD;*SCO;) 1(J1;"
							+ (aContainerFile.isDirectory() ? "PATHDIR" : "PATHFILE") + ";"
							+ aContainerFile.getAbsolutePath() + ")");


			// The father has at least this child, so it is marked non-leaf; dom4j's addAttribute
			// replaces any earlier value.
			aFatherEl.addAttribute("Leaf", "No");
			// Reuses the listing read for the leaf test instead of listing the directory again.
			File[] vContainedFiles = setIsLeafAttribute(vNewEl, aContainerFile);
			if (!aContainerFile.isDirectory()) {
				return;
			}

			for (int i = 0; vContainedFiles != null && i < vContainedFiles.length; i++) {
				if ((aLevel + 1) <= iLevelsToConsider) {
					treeWalk(vNewEl, vContainedFiles[i], aLevel + 1);
				}
			}
		}
	}

	/**
	 * Builds a sorted tree, five levels deep, for a single table entry, writes it to a temp XML
	 * file named by the current time in milliseconds, opens it, and exits through SessionManager.
	 */
	public static void main(String args[]) {
		Hashtable vDirTable = new Hashtable();
		vDirTable.put("c", "c:\\");

		FileExplorer2Xml fileExplorer2Xml1 = new FileExplorer2Xml(vDirTable, 5,
				true);

		Document vDocu = fileExplorer2Xml1.getXml();

		String vOutPath = FileUtility.createTempFile(
				MainGuiFrame.getServerSessionID(), "TRE",
				Calendar.getInstance().getTime().getTime() + ".xml")
				.getAbsolutePath();
		UIXmlUtilities.buildXmlFileFromDocument(vDocu, vOutPath);

		FileOpener.openFile(vOutPath);

		SessionManager.getInstance().manageSystemExit(0);

	}
}
