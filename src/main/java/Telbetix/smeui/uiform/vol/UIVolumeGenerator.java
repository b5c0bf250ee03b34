/*
 * Builds one PDF volume out of the documents produced by a flow of GUI events. run resolves a
 * setup element through manageSetup, which may show a setup dialog, then derives the output path
 * and flags, optionally builds a cover and back page, and starts the flow. Each finished event
 * reaches onFinishedGuiEvent, which appends the produced PDF files to iGeneratedFileList and
 * appends the producing event to iGeneratorEventList once per file, so the two lists stay
 * index-aligned. undo counts pages, stamps a watermark or a header and footer with running page
 * offsets, wraps the result in the cover and back, concatenates everything into iOutputFile, opens
 * it if asked and notifies the listeners of iGuiEvent. In OnlyXml mode run writes the input
 * document to a temp XML file instead and starts no flow.
 */
package Telbetix.smeui.uiform.vol;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smedg.Utility;
import Telbetix.smeui.uiflow.UIFlowManager;
import Telbetix.smeui.uiform.UIGeneratorInterface;
import Telbetix.smeui.uiform.page.UIDocBack;
import Telbetix.smeui.uiform.page.UIDocCover;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FileProducerEvent;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.events.InternalEvent;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uisetup.SetupUtility;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uisetup.UISetupIntegrator;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Generatore di volumi. La classe si compone di tutta la logica necessaria per generare un volume da una lista di documenti
 * attraverso i file di configurazione e un flusso di esecuzione adeguato.
 *
 */
public class UIVolumeGenerator extends UIFlowManager implements UIGeneratorInterface {

   ArrayList iComponentList = new ArrayList();
   private boolean iOpenProduce = true;
   private boolean iDeleteOnExit = false;
   /**
    * Default output: a timestamped volume_<millis>.pdf under the session temp folder in
    * VOL/<env>/<user>. It stays in use only when run finds no setup; otherwise run replaces it.
    */
   private File iOutputFile = FileUtility.getFileWithMkDirs(FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(),"VOL/"+ UIVariableManager.getVarValue("*ENV")+"/"+UIVariableManager.getVarValue("*USER")+"/volume_"+System.currentTimeMillis()+".pdf"));
   private String iVolumePageHeader = null;
   private String iVolumePageFooter = null;
   private String iVolumePageWatermark = null;
   /**
    * Parallel to iGeneratorEventList: entry i of that list is the event that produced file i here,
    * and undo relies on this pairing to decide which files get stamped.
    */
   ArrayList iGeneratedFileList = new ArrayList();
   ArrayList iGeneratorEventList = new ArrayList();
   File iCoverFile = null;
   File iBackFile = null;
   /**
    * iIsNewSetup caches the result of isNewSetup, and iIsNewSetupTested records that the lookup
    * was already done, so the remote check runs at most once per instance.
    */
   private boolean iIsNewSetup = false;
   private boolean iIsNewSetupTested = false;
   private boolean iOverwriteExistence = false;
   private boolean iIsOnlyXmlView = false;
   private boolean iShowCover = true;
   /**
    * Temp XML written in OnlyXml mode; undo reassigns it as the output file.
    */
   File iTempXmlFile = null;

   public UIVolumeGenerator(MainGuiFrame aFrame, UIFunInputStructure aStruct,Document aDocument) {
      super(aFrame, aStruct, aDocument, true);
   }

   @Override
   public void run() {
      // A null setup ends run at once, so no flow starts, no file is built and no listener is
      // notified.
      Element vSetup = manageSetup(iMainFrame, iXMLDocument);
      if (vSetup != null) {
         LogManager.log(getLogCode(),LogManager.T_INFO,"Genero volume con setup "+vSetup.asXML());
         // Each flag attribute is first resolved for variables and then tested with
         // isPositiveAttribute; all of them default to No except Copertina, which defaults to Yes.
         iDeleteOnExit = UIXmlUtilities.isPositiveAttribute(UIVariableManager.resolveVariables(vSetup.attributeValue("Temp", "No"), true));
         iOpenProduce = UIXmlUtilities.isPositiveAttribute(UIVariableManager.resolveVariables(vSetup.attributeValue("OpenDoc", "No"), true));
         iOverwriteExistence = UIXmlUtilities.isPositiveAttribute(UIVariableManager.resolveVariables(vSetup.attributeValue("OvrwGenF", "No"), true));
         iShowCover = UIXmlUtilities.isPositiveAttribute(UIVariableManager.resolveVariables(vSetup.attributeValue("Copertina", "Yes"), true));
         String vOutDir = UIVariableManager.resolveVariables(vSetup.attributeValue("PathDir"), true);
         // The literal *BLANKS, in any case, counts as no value, so the default directory below is
         // used.
         if ("*BLANKS".equalsIgnoreCase(vOutDir))
            vOutDir = null;
         String vFileName = FileUtility.validateStringAsPath(UIVariableManager.resolveVariables(vSetup.attributeValue("NameFile"), true));
         if ("*BLANKS".equalsIgnoreCase(vFileName))
            vFileName = null;
         else if (vFileName != null)
            vFileName = FileUtility.validateStringAsPath(vFileName);
         // OnlyXml skips the whole PDF path: no output directory, no cover, no page texts and no
         // startFlow.
         iIsOnlyXmlView = UIXmlUtilities.isPositiveAttribute(UIVariableManager.resolveVariables(vSetup.attributeValue("OnlyXml","No")));
         if (iIsOnlyXmlView) {
            // If createTempFile returns null, iOutputFile keeps its default PDF path and
            // iTempXmlFile stays null.
            File vTempXmlFile = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "VOL","VOL_"+System.currentTimeMillis()+".xml");
            if (vTempXmlFile!= null) {
               UIXmlUtilities.buildXmlFileFromDocument(iXMLDocument,vTempXmlFile);
               iOutputFile = vTempXmlFile;
               iTempXmlFile = vTempXmlFile;
            }
         } else {
            // Empty branches keep the setup's value; a missing or blank directory falls back to
            // the session temp folder VOL/<env>/<user>.
            if (vOutDir != null && !"".equalsIgnoreCase(vOutDir.trim())) {
               ;
            } else {
               vOutDir = FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(), "VOL/" + UIVariableManager.getVarValue("*ENV") + "/" + UIVariableManager.getVarValue("*USER")).getAbsolutePath();
            }
            if (vFileName != null && !"".equalsIgnoreCase(vFileName.trim())) {
               ;
            } else {
               // A missing or blank name becomes, for example, volume_1700000000000.pdf.
               vFileName = "volume_" + System.currentTimeMillis() + ".pdf";
            }
            // The check ignores case, so "Report" becomes "Report.pdf" while "a.PDF" is kept as it
            // is.
            if (vFileName != null && !vFileName.toLowerCase().endsWith(".pdf"))
               vFileName = vFileName.concat(".pdf");
            // With OvrwGenF set, the exact path is used even if a file exists there; otherwise the
            // path comes from getNonOverwriteFile. Both go through getFileWithMkDirs for the
            // parent folders.
            if (iOverwriteExistence) {
               iOutputFile = FileUtility.getFileWithMkDirs(FileUtility.getFile(vOutDir, vFileName));
            } else {
               iOutputFile = FileUtility.getFileWithMkDirs(FileUtility.getNonOverwriteFile(vOutDir, vFileName));
            }
            // deleteOnExit only schedules removal when the JVM exits, so the file stays usable for
            // the rest of the session.
            if (iDeleteOnExit)
               iOutputFile.deleteOnExit();
            // Cover and back are both built from the same Cover element, and each is kept only if
            // its file really exists; undo attaches the back only when a cover is present too.
            if (iShowCover){
               String vCoverPath = prepareCover();
               if (vCoverPath!= null) {
                  File vCoverFile = FileUtility.getFile(vCoverPath);
                  if (FileUtility.fileExists(vCoverFile)) {
                     iCoverFile = vCoverFile;
                  }
               }
               String vBackPath = prepareBack();
               if (vBackPath!= null) {
                  File vBackFile = FileUtility.getFile(vBackPath);
                  if (FileUtility.fileExists(vBackFile)) {
                     iBackFile = vBackFile;
                  }
               }
            }
            // Page texts are read here for undo, where a non-null watermark takes precedence over
            // the header and footer.
            iVolumePageHeader = UIVariableManager.resolveVariables(vSetup.attributeValue("VolPagHea"),true);
            iVolumePageFooter = UIVariableManager.resolveVariables(vSetup.attributeValue("VolPagFoo"),true);
            iVolumePageWatermark = UIVariableManager.resolveVariables(vSetup.attributeValue("VolPagSfo"),true);
            // Started last, after the output path, the cover files and the page texts are set,
            // because undo reads them.
            startFlow();
         }
      }
   }

   /** Viene invocato al termine di ogni evento espresso */
   @Override
   public void onFinishedGuiEvent(GenericGuiEvent aFinishedEvent, String aResult) {
      // A null event collects nothing but is still passed to super.
      if (aFinishedEvent != null) {
         if (aFinishedEvent instanceof FileProducerEvent) {
            FileProducerEvent vEvt = (FileProducerEvent) aFinishedEvent;
            // Files and events are added in step: the loop below adds vEvt once per file, and
            // iter.next() only advances it. For example, 3 files give 3 copies of vEvt.
            ArrayList vList = vEvt.getGeneratedFiles();
            iGeneratedFileList.addAll(vList);
            Iterator iter = vList.iterator();
            while(iter.hasNext()) {
               iGeneratorEventList.add(vEvt);
               iter.next(); //dummy
            }
            LogManager.log(getLogCode(),LogManager.T_INFO,"Terminato evento di generazione "+vEvt.getFunInputStructure());
         } else if (aFinishedEvent instanceof InternalEvent) {
            // The result is an XML string; the file path is the Codice attribute of the root's
            // Oggetto child, and any missing level leaves vList empty.
            InternalEvent vEvt = (InternalEvent) aFinishedEvent;
            String vXmlResult = vEvt.getOriginatedResult();
            LogManager.log(getLogCode(),LogManager.T_INFO,"Terminato evento di recupero file "+vEvt.getFunInputStructure());
            ArrayList vList = new ArrayList();
            // elaboro il risultato in modo che sia un file
            File vFileToGet = null;
            Document vXmlDocResult = UIXmlUtilities.buildDocumentFromXmlString(vXmlResult);
            if (vXmlDocResult != null) {
               Element vRoot = vXmlDocResult.getRootElement();
               if (vRoot!= null) {
                  Element vOgg = vRoot.element("Oggetto");
                  if (vOgg != null) {
                     String vPath = vOgg.attributeValue("Codice");
                     if (vPath != null) {
                        vFileToGet = FileUtility.getFile(vPath);
                        vList.add(vFileToGet);
                     }
                  }
               }
            }
            ArrayList vFinalList = new ArrayList();
            Iterator iter = vList.iterator();
            while(iter.hasNext()) {
               File vFile = (File) iter.next();
               if (vFile != null) {
                  // A path ending in .pdf, in any case, is taken as it is, a directory is expanded
                  // to its .pdf files through listFiles, and anything else is dropped.
                  if (!vFile.isDirectory()  &&  vFile.getName().toLowerCase().endsWith(".pdf")) {
                     vFinalList.add(vFile);
                  } else if (vFile.isDirectory() && vFile != null) {
                     File[] vInnerList = FileUtility.listFiles(vFile,".pdf");
                     vFinalList.addAll(Arrays.asList(vInnerList));
                  }
               }
            }
            // These files are paired with an InternalEvent, so undo appends them unchanged, with
            // no header, footer or watermark.
            iGeneratedFileList.addAll(vFinalList);
            iter = vFinalList.iterator();
            while(iter.hasNext()) {
               iGeneratorEventList.add(vEvt);
               iter.next(); //dummy
            }

         }
      }
      // super always receives null as the result, whatever aResult held.
      super.onFinishedGuiEvent(aFinishedEvent, null);
   }

   public static void main(String[] args) {

   }

   /** Restituisce il percorso del file PDF risultato dell'elaborazione. */
   @Override
   public File getOutputFile() {
      // Returns the default temp path, the OnlyXml temp file, or, after undo, the path returned by
      // concatenate.
      return iOutputFile;
   }

   @Override
   public boolean isOpenProduced() {
      return iIsOnlyXmlView;
   }

   @Override
   public void setOpenProduced(boolean aFlag) {
      this.iOpenProduce = aFlag;
   }

   @Override
   public String getTitolo1() {
      return "UIVolumeGenerator Module";
   }


   @Override
   public String getTitolo2() {
      return "";
   }

   /**
    * ritorna l'oggetto setup gestito correttamente
    */
   @Override
   public Element manageSetup(MainGuiFrame aMainGuiFrame, Document aDocument) {
      // Without a Setup/Program element all flags stay false, so no setup is completed, no dialog
      // is shown and null is returned, which makes run do nothing.
      Document vDocument = aDocument;
      boolean vEditSetup = false;
      boolean vShowSetup = false;
      Element vSetupEl = vDocument.getRootElement().element("Setup");
      Element vFrmSetupEl = null;
      String vContext = "";
      boolean vOverrideSetup = false;
      // controllo i parametri di edit/show
      if (vSetupEl != null) {
         Element vProgramEl = vSetupEl.element("Program");
         if (vProgramEl != null) {
            // Edit and Show default to Yes and must equal "Yes" ignoring case, while Override goes
            // through isPositiveAttribute.
            vEditSetup = vProgramEl.attributeValue("Edit", "Yes").equalsIgnoreCase("Yes");
            vShowSetup = vProgramEl.attributeValue("Show", "Yes").equalsIgnoreCase("Yes");
            vFrmSetupEl = vProgramEl.element("FRM");
            vContext = vProgramEl.attributeValue("Context","");
            vOverrideSetup = UIXmlUtilities.isPositiveAttribute(vProgramEl.attributeValue("Override","Yes"));
         }
      }


      String vRespToString = "";
      Element vRespSetupEl = null;
      // Override completes the setup through UISetupIntegrator for FRM.VOL in the given context,
      // starting from a bare <FRM Type="VOL"/> when the document has no FRM element.
      if (vOverrideSetup) {
         if (vFrmSetupEl == null) {
            vFrmSetupEl = UISetupIntegrator.getCompletedSetup(iMainFrame,"FRM.VOL", vContext,UIXmlUtilities.buildElementFromString("<FRM Type=\"VOL\"/>"));
         } else {
            vFrmSetupEl = UISetupIntegrator.getCompletedSetup(iMainFrame,"FRM.VOL", vContext, vFrmSetupEl);
         }
      }
      if (vShowSetup) {
         // The suggestion takes the shape <Base><SecList><Setup .../></SecList></Base>; the FRM
         // element is copied before being renamed, so the document's own element is left
         // unchanged.
         Document vSuggDoc = UIXmlUtilities.buildDocumentFromXmlString("<Base/>");
         if (vFrmSetupEl != null) {
            Element vTempEl = vFrmSetupEl.createCopy();
            vTempEl.setName("Setup");
            vSuggDoc.getRootElement().addElement("SecList").add(vTempEl);
            LogManager.logSYSOUT("Suggerisco "+vSuggDoc.asXML());
         }
         String vSetupResult = null;
         // The dialog's XML answer is parsed, and the setup is its SecList/Setup element; an
         // answer judged empty by isEmptyCfg leaves vRespSetupEl null.
         vSetupResult = askForReportSetupElement(aMainGuiFrame,vSuggDoc,vEditSetup,true);
         Document vRespDoc = UIXmlUtilities.buildDocumentFromXmlString(vSetupResult);
         if (!UIG30Utility.isEmptyCfg(vRespDoc)) {
            vRespToString = vSetupResult;
            if (vRespDoc != null) {
               vRespToString = "";
               Element vSecListEl = vRespDoc.getRootElement().element("SecList");
               if (vSecListEl!= null) {
                  vRespSetupEl = vSecListEl.element("Setup");
               }
            }
         }


      } else {
         // Without a dialog the completed or original FRM element is used directly, and it may be
         // null.
         vRespSetupEl = vFrmSetupEl;
      }

      if (vRespSetupEl != null) {
         // The attributes are joined as "name= value" lines only for the log below.
         ArrayList vAttrList = new ArrayList(vRespSetupEl.attributes());
         if (vAttrList.size() >0) {
            Iterator iterator = vAttrList.iterator();
            while (iterator.hasNext()) {
               Attribute object = (Attribute) iterator.next();
               vRespToString += object.getName()+"= "+object.getValue()+"\n";
            }
         }
      }
      LogManager.logSYSOUT("Risposte setup= "+vRespToString);
      return vRespSetupEl;
   }

   /**
    * Serializes the suggestion, wraps it in a GES.EDT function structure and runs a setup dialog,
    * returning its raw result string. The parameter carries MODSET(W) when editable, for example
    * "RIS(1) XMLRS(8) MODSET(W)", and MODSET(R) otherwise.
    */
   public String askForReportSetupElement(MainGuiFrame aMainGuiFrame, Document aSuggDoc, boolean aIsEditable, boolean aAskForReportType) {
      Document vSuggDoc = null;
      if (aSuggDoc!= null)
         vSuggDoc = aSuggDoc;
      UIDialogSetupEngine vDlg = null;
      String[] vSezArr = new String[] {"S.FRM.VOL"};
      String vParam = "RIS(1) XMLRS(8) MODSET("+ (aIsEditable?"W)":"R)");
      String vSetup = null;
      try {
         // If serialization fails the dialog is still opened, with a null setup.
         vSetup = UIXmlUtilities.writeToStringFromDocument(aSuggDoc);
      } catch (IOException e) {
         vSetup = null;
         LogManager.error(e);
      }
      // When isNewSetup is true the dialog uses section G.FRM.VOL with object EDT_SCH; otherwise
      // it uses FRM.VOL with SER_VOL and section S.FRM.VOL.
      if (isNewSetup()) {
         vSezArr = new String[] {"G.FRM.VOL"};
         UIFunInputStructure vFun = SetupUtility.paramsToFun("GES.EDT",vParam,new Oggetto("RE","U-","G.FRM.VOL","Setup Volume"),null,null,null,null,vSetup,new Oggetto("RE","L-","EDT_SCH","Configuratore Volumi"),vSezArr);
         // Carries over the caller's graphic setup when an input structure exists.
         if (iFunInputStructure != null)
            vFun.setSetupGrafico(iFunInputStructure.getSetupGrafico());
         vDlg = new UIDialogSetupEngine(aMainGuiFrame, MainGuiFrame.getFocusedGuiFrame(), vFun);
      } else {
         UIFunInputStructure vFun = SetupUtility.paramsToFun("GES.EDT",vParam,new Oggetto("RE","U-","FRM.VOL","Setup Volume"),null,null,null,null,vSetup, new Oggetto("RE","L-","SER_VOL","Configuratore Volumi"),vSezArr);
         if (iFunInputStructure != null)
            vFun.setSetupGrafico(iFunInputStructure.getSetupGrafico());
         vDlg = new UIDialogSetupEngine(aMainGuiFrame,MainGuiFrame.getFocusedGuiFrame(), vFun);
      }
      return vDlg.getResult();
   }

   @Override
   public void undo() {
      // In OnlyXml mode the temp XML becomes the output and is opened if OpenDoc was set.
      if (iIsOnlyXmlView) {
         iOutputFile = iTempXmlFile;
         if (iOpenProduce) {
            FileOpener.openFile(iOutputFile);
         }
      } else {
         // aggiungo al file de volume le pagine specificate nei processi
         // FIRST STEP
         File[] vFiles = (File[]) iGeneratedFileList.toArray(new File[iGeneratedFileList.size()]);
         // Arrays are taken from the parallel lists, so index i links file i to its producing
         // event.
         GenericGuiEvent[] vEvents = (GenericGuiEvent[]) iGeneratorEventList.toArray(new GenericGuiEvent[iGeneratorEventList.size()]);
         File[] vManipulatedFiles = new File[vFiles.length];
         // computo totale pagine volume (per l intestazione)
         int vTotVolumePages = 0;
         int[] vSingleDocPages = new int[vManipulatedFiles.length];
         // A file whose page count fails is logged and keeps 0 pages, so it adds nothing to the
         // total or to later offsets.
         for (int i = 0; i < vFiles.length; i++) {
            try {
               vSingleDocPages[i] = Utility.getPDFDocumentPages(vFiles[i]);
               vTotVolumePages += vSingleDocPages[i];
            } catch (IOException ex) {
               LogManager.error(ex);
            }
         }
         // FILE SECOND STEP
         // aggiungere il watermark, oppure l intestazione e il piede di pagina.
         int vPageOffset = 0;
         // vPageOffset is the number of pages before file i. For example, files of 3 and 5 pages
         // give a total of 8, and the second file receives offset 3 and total 8.
         for (int i = 0; i < vFiles.length; i++) {
            // Only files from a FileProducerEvent are stamped; the others are copied unchanged but
            // still advance the offset.
            if (vEvents.length >= i && vEvents[i] instanceof FileProducerEvent) {
               if (iVolumePageWatermark != null) {
                  vManipulatedFiles[i] = Utility.manipulate(vFiles[i],vPageOffset,vTotVolumePages,iVolumePageWatermark);
               } else {
                  vManipulatedFiles[i] = Utility.manipulate(vFiles[i],vPageOffset,vTotVolumePages, iVolumePageHeader,iVolumePageFooter);
               }
            } else {
               vManipulatedFiles[i] = vFiles[i];
            }
            vPageOffset += vSingleDocPages[i];
         }

         // TERZO STEP (se ho la copertina e eventuale retro)
         if (iCoverFile != null) {
            if (iBackFile != null) {
               File[] vCoveredFiles = new File[vManipulatedFiles.length + 2];
               vCoveredFiles[0] = iCoverFile;
               System.arraycopy(vManipulatedFiles, 0, vCoveredFiles, 1, vManipulatedFiles.length);
               vCoveredFiles[vCoveredFiles.length - 1] = iBackFile;
               vManipulatedFiles = vCoveredFiles;
            } else {
               File[] vCoveredFiles = new File[vManipulatedFiles.length + 1];
               vCoveredFiles[0] = iCoverFile;
               System.arraycopy(vManipulatedFiles, 0, vCoveredFiles, 1, vManipulatedFiles.length);
               vManipulatedFiles = vCoveredFiles;
            }
         }
         // The result returned by concatenate replaces iOutputFile, so getOutputFile reports the
         // finished volume.
         iOutputFile = Utility.concatenate(vManipulatedFiles, iOutputFile);
      }
      // Runs in both modes, so OnlyXml with OpenDoc reaches FileOpener a second time here.
      if (iOpenProduce) {
         FileOpener.openFile(iOutputFile);
      }
      // invia evento
      if (iGuiEvent != null) {
         ArrayList vList = iGuiEvent.getGuiEventFinishedListenerList();
         Iterator iter = vList.iterator();
         while (iter.hasNext()) {
            GuiEventFinishedListener vListener = (GuiEventFinishedListener) iter.next();
            if (getOutputFile() != null) {
               Document vRespDoc = UIXmlUtilities.getXmlResponseForFilePath(getOutputFile().getAbsolutePath());
               String vFormattedResponse=null;
               if (vRespDoc!= null)
                  vFormattedResponse = vRespDoc.asXML();
               vListener.onFinishedGuiEvent(iGuiEvent,vFormattedResponse);
            } else {
               vListener.onFinishedGuiEvent(iGuiEvent,"*NONE");
            }
         }
      }

   }

   @Override
   public String getLogCode() {
      return "VOL";
   }

   /**
    * Prepara la copertina del volume e ne restituisce il percorso.
    */
   public String prepareCover() {
      // Builds the cover from the Cover element on an A4-sized page through UIDocCover and returns
      // its absolute path; it returns null when there is no Cover element or no output file.
      String vRet = null;
      Element vCoverEl = iXMLDocument.getRootElement().element("Cover");
      if (vCoverEl != null) {
         Rectangle vCoverSize = PageSize.A4;
         Rectangle vPageSize = new Rectangle(vCoverSize.getWidth(),vCoverSize.getHeight());
         UIDocCover vCover = new UIDocCover(vCoverEl,vPageSize);
         vCover.buildFile();
         File vCoverFile = vCover.getOutputFile();
         if (vCoverFile != null) {
            vRet = vCoverFile.getAbsolutePath();
            LogManager.log(getLogCode(), LogManager.T_INFO, "Copertina in " + vRet);
         }
      }
      return vRet;
   }

   /**
    * Prepara la copertina di fondo del volume e ne restituisce il percorso.
    */
   public String prepareBack() {
      // Same steps as prepareCover on the same Cover element, but through UIDocBack.
      String vRet = null;
      Element vCoverEl = iXMLDocument.getRootElement().element("Cover");
      if (vCoverEl != null) {
         Rectangle vCoverSize = PageSize.A4;
         Rectangle vPageSize = new Rectangle(vCoverSize.getWidth(),vCoverSize.getHeight());
         UIDocBack vCover = new UIDocBack(vCoverEl,vPageSize);
         vCover.buildFile();
         File vCoverFile = vCover.getOutputFile();
         if (vCoverFile != null) {
            vRet = vCoverFile.getAbsolutePath();
            LogManager.log(getLogCode(), LogManager.T_INFO, "Copertina di fondo in " + vRet);
         }
      }
      return vRet;
   }

   @Override
   public boolean isNewSetup() {
      // Checks only on the first call whether object EDT_SCH/G.FRM.VOL of type OG/J5 exists for
      // the client session; later calls return the cached answer.
      boolean vRet = iIsNewSetup;
      if (!iIsNewSetupTested) {
         Oggetto vOggetto = new Oggetto("OG","J5","EDT_SCH/G.FRM.VOL","");
         iIsNewSetup = TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(),vOggetto);
         iIsNewSetupTested = true;
         vRet = iIsNewSetup;
      }
      return vRet;
   }

   @Override
   public void execStep() {
      super.execStep();
   }

   @Override
   protected void guiActionRequested(MainGuiFrame aMainFrame, GenericGuiEvent aEvt) throws Exception {
      // Forwards the action to the main frame with the flag set to true; a null frame is ignored.
      if (aMainFrame  != null)
         aMainFrame.guiActionRequested(aEvt,true);
   }



}
