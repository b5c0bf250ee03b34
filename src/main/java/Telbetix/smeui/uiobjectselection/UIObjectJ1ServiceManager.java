/*
 * Answers service requests for objects of type J1 and returns XML text, or an empty string when
 * nothing applies. requestService reads the method from the shared iFunInput and dispatches it.
 * OAV and OAV.ROT go to manageOAV, LST.DET goes to the detailed list, and any other method
 * starting with LST goes to the plain list. manageList chooses between a class listing built by
 * listClasses, a variable list from UIVariableManager, or a fallback four-column grid, and then
 * serializes the chosen document to a string. manageOAV hands file, string and color parameters to
 * their own service managers, and builds an attribute table itself for graphical modules and test
 * classes.
 */
package Telbetix.smeui.uiobjectselection;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileFilterSimple;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiunittest.UnitTestClassDescriptor;
import Telbetix.smeui.uiunittest.UnitTestManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.color.UIColorServiceManager;
import Telbetix.smeui.uiutilities.file.UIFileServicesManager;
import Telbetix.smeui.uiutilities.string.UIStringServiceManager;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

public class UIObjectJ1ServiceManager extends UIObjectServiceManager{

	/**
	 * Returns an empty string when iFunInput is null, when its first object type is not J1
	 * (compared ignoring case), or when the method matches no branch. LST.DET is tested before the
	 * generic LST prefix, because the prefix test would also match it and the details flag would
	 * be lost.
	 */
	@Override
    public String requestService() {
	    String vResult = "";
		if (iFunInput!=null && "J1".equalsIgnoreCase(iFunInput.getTipoOggetto1())){
            if ("OAV".equalsIgnoreCase(iFunInput.getMetodo()) || "OAV.ROT".equalsIgnoreCase(iFunInput.getMetodo())){
                vResult = manageOAV(iFunInput.getCodiceOggetto2());
            } else if (iFunInput.getMetodo().equalsIgnoreCase("LST.DET")) {
                vResult = manageList(true);
            } else if (iFunInput.getMetodo().toUpperCase().startsWith("LST")) {
                vResult = manageList();
            }
		}
		return vResult;
		
	}
	
	/**
	 * Plain list, without the extra detail columns.
	 */
	protected String manageList() {
		return manageList(false);
	}
	/**
	 * Builds the list document and serializes it to a string. On IOException it logs the error and
	 * returns null.
	 */
	protected String manageList(boolean withDetails) {
		Document vResult = null;
		TreeMap<String, UIGridRow> vSortedMap = new TreeMap<String, UIGridRow>();
		
		String aTesto = "";
		String aFunction = "";
		String aTitolo1 = "";
		String aTitolo2 = "";
		if (aTesto==null){
			aTesto = LangManager.getMessage("LAB.0306");
		}
		if (aFunction==null){
			aFunction = "F(EXB;;)";
		}
		if (aTitolo1 == null){
			aTitolo1 = LangManager.getMessage("LAB.0306");
		}
		if (aTitolo2 == null){
			aTitolo2 = "";
		}
		// Class objects are tested before lookup-variable objects. When neither test holds,
		// vResult stays null and the fallback grid below is used.
		if (TelbetixUtility.isClassObject(iFunInput.getTipoOggetto1(),iFunInput.getParametroOggetto1())) {
			vResult = listClasses(withDetails);
		}else if (TelbetixUtility.isLoocupVarObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1())) {
			vResult = UIVariableManager.getVarListAsMatrixSearch(aTesto, aFunction, aTitolo1, aTitolo2);
		}
		// Also reached when the chosen branch produced null, for example when listClasses failed
		// to parse its own XML.
		if (vResult==null) {
			// Genero le righe per la tabella dei risultati
			UIGridRow[] vRows = new UIGridRow[vSortedMap.keySet().size()];
			// Copies the map values in ascending key order, so the grid rows come out sorted by
			// key.
			int i=0;
			for (Iterator<String> iterator = vSortedMap.keySet().iterator(); iterator.hasNext();) {
				vRows[i] = vSortedMap.get(iterator.next());
				i++;
			}
		
			// The third and fourth columns carry the flag H. The description column names the TIPO
			// and PARAMETRO columns in brackets as its sixth argument.
			UIGridColumn[] vColumns = new UIGridColumn[4]; 
			vColumns[0] = new UIGridColumn("K01",LangManager.getMessage("LAB.0024"),"","15","","","","");
			vColumns[1] = new UIGridColumn("D01",LangManager.getMessage("LAB.0023"),"","100","" ,"[TIPO][PARAMETRO]","","");
			vColumns[2] = new UIGridColumn("TIPO",LangManager.getMessage("LAB.0025"),"","2","H" ,"OGOG","","");
			vColumns[3] = new UIGridColumn("PARAMETRO",LangManager.getMessage("LAB.0027"),"","10","H" ,"OG[TIPO]","","");
		
			UIGridXmlObject vTableObj = new UIGridXmlObject(vColumns,vRows,false);
			try {
				// The grid is rendered to XML text and parsed back into a dom4j Document. A
				// DocumentException leaves the result null, and that null is passed on to the
				// writer.
				vResult = DocumentHelper.parseText(vTableObj.getXml(aTesto,aFunction,aTitolo1,aTitolo2));
			} catch (DocumentException exc) {  
				vResult = null;
			}
		}
		try {
            return UIXmlUtilities.writeToStringFromDocument(vResult);
        } catch (IOException e) {
            LogManager.error(e);
            return null;
        }
	}


	/**
	 * Non-detailed class listing.
	 */
	protected Document listClasses() {
		return listClasses(false);
	}

	/**
	 * Returns a sorted grid of classes as a dom4j Document, or null when the generated XML fails
	 * to parse. Column 1 (description) is set first, and column 0 is set in each branch because
	 * its sixth argument differs between test classes and library classes.
	 */
	protected Document listClasses(boolean withDetails) {
		Document vResult = null;
		UIGridColumn[] vColumns = new UIGridColumn[2];
		vColumns[1] = new UIGridColumn("D01",LangManager.getMessage("VAL.0031"),"","100","" ,"","","");
		TreeMap<String, UIGridRow> vSortedMap = new TreeMap<String, UIGridRow>();
		// Mi trovo nel caso in cui ho come oggetto delle classi di test
		if (TelbetixUtility.isClassTestObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1())) {
			// ottengo l'elenco delle classi di test 
			vColumns[0] = new UIGridColumn("K01",LangManager.getMessage("VAL.0003"),"","256","" ,"J1CLS_TST","","");
			// Each descriptor becomes one row keyed by its object code. In detail mode the row
			// holds code, description, class name, module and SP.
			List<UnitTestClassDescriptor> list = UnitTestManager.getUnitTestManager().getClassPropertiesList();
			for(Iterator<UnitTestClassDescriptor> i=list.iterator(); i.hasNext();) {
				// creo il nodo
				UnitTestClassDescriptor cp=i.next();
				String[] values=null;
				if (withDetails) {
					values = new String[] {cp.getObjectCode(),cp.getDescription(), cp.getClassName(), cp.getModule(), cp.getSp()};
					// The column array is widened inside the loop, so it is rebuilt on every
					// descriptor with the same five columns. With details but an empty descriptor
					// list, only the two starting columns remain.
					UIGridColumn[] tmp = new UIGridColumn[5];
					System.arraycopy(vColumns, 0, tmp, 0, 2);
					vColumns=tmp;
					vColumns[2] = new UIGridColumn("CNM",LangManager.getMsgDef("MSG.0633", "Classe"),"","50","" ,"","","");
					vColumns[3] = new UIGridColumn("MDL",LangManager.getMsgDef("LAB.0357","Modulo"),"","30","H" ,"","","");
					vColumns[4] = new UIGridColumn("SP",LangManager.getMsgDef("NON.TRAD","SP"),"","100","" ,"","","");				
				} else {
					values = new String[] {cp.getObjectCode(),cp.getDescription()};					
				}
				UIGridRow vRow = new UIGridRow("**","","",values);
				vSortedMap.put(cp.getObjectCode(), vRow);
			}
		// Altrimenti sono nel caso di una libreria
		}else{
			vColumns[0] = new UIGridColumn("K01",LangManager.getMessage("VAL.0003"),"","256","" ,"J1CLS","","");
			// In detail mode a third Jar column is added. Detailed rows from jars carry five
			// values: name, path, type, parameter and jar name.
			if (withDetails) {
				UIGridColumn[] tmp = new UIGridColumn[3];
				System.arraycopy(vColumns, 0, tmp, 0, 2);
				vColumns=tmp;
				vColumns[2]= new UIGridColumn("Jar","Jar","","50","" ,"","","");
			}
			// The class path is split on semicolons. For example, "a.jar;classes" yields two
			// entries, and each entry is tried first as a jar and then as a directory.
			String vClassPath = System.getProperty("java.class.path");
			String[] vJars = vClassPath.split(";");
			boolean vSearchTestClass = TelbetixUtility.isClassTestObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1());
			// Scorro le voci del classpath: jar oppure directory di classi
			for (int i =0; i < vJars.length;i++){
			    JarFile jar = null;
				try {
				    // Opening the entry as a jar decides its kind. An IOException, logged only in
				    // debug mode, leaves jar null and sends the entry to the directory scan below.
				    jar = new JarFile(vJars[i]);
				}catch (IOException e){
    				if (MainApplication.DEBUG){
    					LogManager.error("Eccezione controllata!");
    					LogManager.error(e);
    				}
				}
				if (jar!=null) {
				    // Jars whose path contains \jre or \jdk are skipped entirely; with backslashes
				    // this test matches Windows-style paths.
				    if (StringUtility.indexOf(jar.getName(),"\\jre",true) <0 && StringUtility.indexOf(jar.getName(),"\\jdk",true) < 0){
                        Enumeration<JarEntry> vJarEntries = jar.entries();
                        while (vJarEntries.hasMoreElements()) {
                            JarEntry entry = vJarEntries.nextElement();
                            if (!entry.isDirectory()) {
                                String vClassName = entry.getName();
                                // Names with $ after the first character are nested or anonymous
                                // classes and are skipped. Entries without .class, such as
                                // resources, are skipped too.
                                if (vClassName.indexOf('$')>0){
                                    continue;
                                }
                                int vPosClass = vClassName.indexOf(".class");
                                if (vPosClass < 0){
                                    continue;
                                }
                                String vDesc = vClassName;
                                // For example, com/x/Foo.class becomes com.x.Foo, and the slash
                                // form is kept as the description. Cutting at vPosClass still
                                // works after the replace, because swapping / for . keeps the
                                // length.
                                vClassName = StringUtility.replace(vClassName,"/",".");
                                vClassName = vClassName.substring(0, vPosClass);
                                // When searching test classes, a class is listed only if
                                // existObject confirms it for the current session; otherwise every
                                // class is listed.
                                if (!vSearchTestClass || (vSearchTestClass && TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(),iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1(),vClassName))){
                                    UIGridRow vRow = null;
                                    if (withDetails) {
                                        vRow = new UIGridRow("**","","",new String[] {vClassName,vDesc,iFunInput.getTipoOggetto1(),iFunInput.getParametroOggetto1(), jar.getName()});                                        
                                    } else {
                                        vRow = new UIGridRow("**","","",new String[] {vClassName,vDesc,iFunInput.getTipoOggetto1(),iFunInput.getParametroOggetto1()});
                                    }
                                    // Keying by class name means that a class found in several
                                    // entries keeps the row from the last entry scanned.
                                    vSortedMap.put(vClassName, vRow);
                                }
                            }
                        }
				    }
				} else {
				    try {
				        // Lists all .class files under the directory, then makes each path
				        // relative by dropping the directory path plus one separator. For example,
				        // C:\cp\com\x\Foo.class under C:\cp gives the description com/x/Foo.class
				        // and the name com.x.Foo.
				        File f = FileUtility.getFile(vJars[i]);
				        FileFilterSimple ffs = new FileFilterSimple();
				        ffs.setSuffix(".class");
				        File[] classes = FileUtility.recursiveFileList(f, ffs, false);
				        for (int j=0; j<classes.length; j++) {
				            String vClassName = classes[j].getAbsolutePath();
                            vClassName = vClassName.substring(f.getAbsolutePath().length()+1);
				            // Same rule as the jar scan: a $ at any position after the first skips
				            // the file.
				            if (vClassName.indexOf('$')<=0){
                                vClassName = StringUtility.replace(vClassName,"\\", "/");
                                String vDesc = vClassName;
                                vClassName = StringUtility.replace(vClassName,"/", ".");
                                int vPosClass = vClassName.indexOf(".class");
                                vClassName = vClassName.substring(0, vPosClass);    
                                if (!vSearchTestClass || (vSearchTestClass && TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1(), vClassName))) {
                                    UIGridRow vRow = new UIGridRow("**","","",new String[] {vClassName,vDesc,iFunInput.getTipoOggetto1(),iFunInput.getParametroOggetto1()});
                                    vSortedMap.put(vClassName, vRow);                      			
                                }
				            }
				        }
				    } catch (Exception exc) {
			            LogManager.error(exc);
				    }
				}
			}	
		}
		// Genero le righe per la tabella dei risultati
		UIGridRow[] vRows = new UIGridRow[vSortedMap.keySet().size()];
		// Map iteration is in ascending key order, so the rows are sorted by class name or by
		// object code.
		int i=0;
		for (Iterator<String> iterator = vSortedMap.keySet().iterator(); iterator.hasNext();) {
			vRows[i] = vSortedMap.get(iterator.next());
			i++;
		}
	
		UIGridXmlObject vTableObj = new UIGridXmlObject(vColumns,vRows,false);
		String aTesto = "";
		// The request text itself is passed as the function argument of the grid XML.
		String aFunction = iFunInput.toString();
		String aTitolo1 = "";
		String aTitolo2 = "";
		try {
			if (aTesto==null){
				aTesto = LangManager.getMessage("LAB.0306");
			}
			if (aFunction==null){
				aFunction = "F(EXB;;)";
			}
			if (aTitolo1 == null){
				aTitolo1 = LangManager.getMessage("LAB.0306");
			}
			if (aTitolo2 == null){
				aTitolo2 = "";
			}
			// A DocumentException from parsing leaves vResult null, which is what the caller
			// receives.
			vResult = DocumentHelper.parseText(vTableObj.getXml(aTesto,aFunction,aTitolo1,aTitolo2));
		} catch (DocumentException exc) {  
			vResult = null;
		}
		return vResult;
	}

	/**
	 * Returns null when no branch matches. Dispatch is on the first object's parameter: PATHFILE,
	 * PATHDIR and any FIL_ prefix go to file services, and STR goes to string services. After
	 * those come the color test, the graphical-module test and the test-class test, in that order.
	 */
	protected String manageOAV(String aOAVCod) {
		String vResult = null;

		if ("PATHFILE".equalsIgnoreCase(iFunInput.getParametroOggetto1()) || "PATHDIR".equalsIgnoreCase(iFunInput.getParametroOggetto1()) || iFunInput.getParametroOggetto1().toUpperCase().startsWith("FIL_")) {
			vResult = (new UIFileServicesManager(iMainFrame)).requestService(iFunInput);
		}
		else if ("STR".equalsIgnoreCase(iFunInput.getParametroOggetto1())) {
			vResult = (new UIStringServiceManager(iMainFrame)).requestService(iFunInput);
		} else if (TelbetixUtility.isColorGraphicObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1())) {
			vResult = (new UIColorServiceManager(iMainFrame)).requestService(iFunInput);
		} else if (TelbetixUtility.isGraphicalModule(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1())) {
			String vModuleName = iFunInput.getCodiceOggetto1();
			String vGraphObj = null;
			Oggetto vModObj = null;
			AbstractModulePanel vActivePanel = null;
			String vVer = "";
			// A non-blank module code names the module directly. Otherwise the graphic object
			// comes from the active panel of the focused frame.
			if (vModuleName!=null && !"".equalsIgnoreCase(vModuleName.trim())){
				vModObj = new Oggetto("J1", "GRA", vModuleName,"");
				vGraphObj = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(),iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1(), vModuleName);
			}else{
				vActivePanel = MainGuiFrame.getFocusedGuiFrame().getActivePanel();
				vGraphObj = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(),vActivePanel.getOggettoGrafico());
				vModObj = vActivePanel.getOggettoGrafico();
			}

			// The table starts with the base rows that addOAVTPKDRows adds for the first object
			// and the requested code.
			UIGridXmlObject vOAVTable = UIXmlUtilities.createOAVTable();
			UIXmlUtilities.addOAVTPKDRows(vOAVTable, iFunInput.getOggetto(1), aOAVCod);
			// Only an empty code or J/05 adds a further row. Any other code leaves just the base
			// rows.
			if (!StringUtility.isEmptyString(aOAVCod) && !"J/05".equalsIgnoreCase(aOAVCod)) {
				// TODO Altri eventuali OAV che non siano il default.
			}else{
				vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMessage("TIT.0056"), "", vVer, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(),"", vVer), "", "J/05", "",""));
			}
			// The title is OAV followed by the decoded name of the OG-plus-type object, and the
			// request text is passed as the function.
			String vDecObj = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(),("OG"+iFunInput.getTipoOggetto1()),iFunInput.getParametroOggetto1());
			vResult = vOAVTable.getXml(("OAV "+vDecObj),iFunInput.toString(),"Risultato richiesta OAV","OAV oggetto "+iFunInput.getTipoOggetto1() + iFunInput.getParametroOggetto1());
		} else if (TelbetixUtility.isClassTestObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1())) {
            UIGridXmlObject vOAVTable = UIXmlUtilities.createOAVTable();
            // The second object's code is used here instead of aOAVCod. requestService passes that
            // same value, so the two match for calls coming from there.
            UIXmlUtilities.addOAVTPKDRows(vOAVTable, iFunInput.getOggetto(1), iFunInput.getCodiceOggetto2());
            if (!StringUtility.isEmptyString(aOAVCod) && !"J/05".equalsIgnoreCase(aOAVCod)) {
                // TODO Altri eventuali OAV che non siano il default.
            } else{
                try {
                // Looks up the module of the test class descriptor for the first object's code. If
                // any call in this chain throws NullPointerException, it is ignored and no module
                // row is added.
                String vModulo = UnitTestManager.getUnitTestManager().getTestClassDescriptor(iFunInput.getCodiceOggetto1()).getModule();
                vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMessage("LAB.0357"), "", vModulo, vModulo, "", "J/05", "",""));                    
                } catch (NullPointerException npe) {}
            }
            String vDecObj = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(),("OG"+iFunInput.getTipoOggetto1()),iFunInput.getParametroOggetto1());
            vResult = vOAVTable.getXml(("OAV "+vDecObj),iFunInput.toString(),"Risultato richiesta OAV","OAV oggetto "+iFunInput.getTipoOggetto1() + iFunInput.getParametroOggetto1());
		}
		// Null when the parameter matched none of the branches above.
		return vResult;
	}

}
