package Telbetix.smeui.uimainmodule.internalservices;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.HTTPRequester;
import Telbetix.smec_s.utility.HTTPRequesterException;
import Telbetix.smec_s.utility.ImageUtilities;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.RunProgram;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.clipboard.SmeClipboard;
import Telbetix.smec_s.utility.file.ExtendedFileUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.print.LPR;
import Telbetix.smedg.Utility;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiform.UIDocGenerator;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.barcodes.BarcodesGenerator;
import Telbetix.smeui.uiutilities.file.UIFileTransformer;
import Telbetix.smeui.uiutilities.file.ocr.OCREngine;
import Telbetix.smeui.uiutilities.file.ocr.OCRFileArrayResult;
import Telbetix.smeui.uiutilities.file.ocr.OCRFileResult;

import com.lowagie.text.BadElementException;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import org.dom4j.Document;

public class UIInternalServiceManager {
	
	private static String manageHTTPCall(UIFunInputStructure aFunInputStructure) {
		String vRet = "";
		if (aFunInputStructure!=null) {
			String vInput = aFunInputStructure.getInput();
			Hashtable<String,String> vParametriInput = UIFunInputStructure.buildParamVarsList(vInput);
			String vURL = vParametriInput.get("URL");
			String vParams = vParametriInput.get("Params");
			String vPreEmbedder = vParametriInput.get("PreEmbed");
			String vPostEmbedder = vParametriInput.get("PostEmbed");
			String vOutputFormat =  vParametriInput.get("OutF");
			if (vParams==null)
				vParams="";
			String vMode = aFunInputStructure.getMetodo();
			LogManager.logSYSOUT("Richiesto: " + aFunInputStructure.toString());
			if ("POST".equalsIgnoreCase(vMode)) {
				//Upl
				File[] vFileToUpload = null;
				String vUpl = vParametriInput.get("Upl");
				if (!StringUtility.isEmpty(vUpl)) {
					String[]vPaths = vUpl.split(";");
					ArrayList<File> vFileToUploadList = new ArrayList<File>();
					for (int i=0;i<vPaths.length;i++) {
						File vSingle = FileUtility.getFile(vPaths[i]);
						if (vSingle!=null) {
							vFileToUploadList.add(vSingle);
						}
					}
					vFileToUpload = vFileToUploadList.toArray( new File[vFileToUploadList.size()] );
				}
				if (vFileToUpload!=null && vFileToUpload.length>0) {
					
					try {
						vRet = HTTPRequester.post(vURL, vParams,vFileToUpload);
					} catch (MalformedURLException ex) {
						LogManager.error(ex); 
					} catch (IOException ex) {
						LogManager.error(ex); 
					}catch (HTTPRequesterException ex) {
						LogManager.error(ex); 
					}
					
				}else {
					try {
						vRet = HTTPRequester.post(vURL, vParams);
					} catch (MalformedURLException ex) {
						LogManager.error(ex); 
					} catch (IOException ex) {
						LogManager.error(ex); 
					} 
				}
				
			}else {
				try {
				vRet = HTTPRequester.get(vURL, vParams);
				}catch (MalformedURLException ex) {
					LogManager.error(ex); 
				} catch (IOException ex) {
					LogManager.error(ex); 
				}catch (HTTPRequesterException ex) {
					LogManager.error(ex); 
				} 
			}
			if (vPreEmbedder!=null && vPostEmbedder!=null) {
				Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vRet);
				vRet = vDoc.getRootElement().asXML();
				if ("HTML".equalsIgnoreCase(vOutputFormat)) {
					vRet = UIDocGenerator.getTextToShow(vRet,1);
				}
				vRet = vPreEmbedder + vRet + vPostEmbedder;				
			}
		}
		LogManager.logSYSOUT("Ritorno " + vRet);
		return vRet;
	}
	private static String managePrintCall(UIFunInputStructure aFunInputStructure) {
		String vRet = "";
		String vOperExitString = "";
		boolean vEsito = false;
		int vLivello = 30;
		String vShowMsg = "Yes";
		UIGridXmlObject vGrid = new UIGridXmlObject(
				new UIGridColumn[] {
				new UIGridColumn("FUN", LangManager.getMsgDef("VAL.0004","Funzione"),"","256","O","J1FUN", "","")
				, new UIGridColumn("EXT", LangManager.getMsgDef("MSG.0693","Esito"),"","256","O","", "","")
				}
		);
		if (aFunInputStructure!=null && "PRT.PDF".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			String vFile = aFunInputStructure.getCodiceOggetto(1);
			String vAddress = aFunInputStructure.getCodiceOggetto(2);
			String vLpdQueueName = aFunInputStructure.getCodiceOggetto(3);
			String vClientMode = aFunInputStructure.getParamValue("CMod");
			String vNCpy = aFunInputStructure.getParamValue("NCpy");
			vShowMsg = aFunInputStructure.getParamValue("MsgSh","Yes");
			String vWaitForEnd = aFunInputStructure.getParamValue("Wait","No");
			File vFileToPrint = FileUtility.getFile(vFile);
			if (vFileToPrint !=null && FileUtility.fileExists(vFileToPrint)) {
				int vNCpyInt = 1;
				if (vNCpy!=null)
					try {
						vNCpyInt = Integer.parseInt(vNCpy);
					} catch (NumberFormatException vEx) {
						vNCpyInt = 1;
					}

				for (int vI=0;vI<vNCpyInt;vI++) {
					if (StringUtility.isNotEmpty(vAddress) && StringUtility.isNotEmpty(vLpdQueueName) ) {
						if (vClientMode!=null && "INNER".equalsIgnoreCase(vClientMode)) {
							LPR vLPR = new LPR(vAddress,515,UIVariableManager.getVarValue("*USER"));
							vLPR.setTimeout(10000); 
							try {
								vLPR.print(vLpdQueueName, vFileToPrint,vFileToPrint.getCanonicalPath(),"Yes".equalsIgnoreCase(vWaitForEnd));
								vOperExitString ="OK: file " + vFile  +  " inviato a coda " + vLpdQueueName  + " su server " + vAddress  + " tramite client LPR";
								vEsito = true;
							} catch (IOException ex) {
								LogManager.error(ex);
								vEsito =false;
								vLivello = 90;
							}
						} else {
							try {
								String vPath = vFileToPrint.getAbsolutePath();
								if ( StringUtility.contains(vPath, " ") && !StringUtility.contains(vPath, "\"") ) {
									vPath = "\"" + vPath + "\"";
								}
								int vExitValue = RunProgram.run("lpr", new String[] {"-S", vAddress, "-P", vLpdQueueName,vPath }, false);
								if (vExitValue==0) {
									vOperExitString ="OK: file " + vFile  +  " inviato a coda " + vLpdQueueName  + " su server " + vAddress  + " tramite comando di sistema lpr";
									vEsito = true;
								}else {
									vOperExitString ="ERR: lancio lpr di " + vFile  +  " inviato a coda " + vLpdQueueName  + " su server " + vAddress  + " ha generato problemi nella shell";
									vEsito = false;
								}
							} catch (Exception ex) {
								LogManager.logSYSOUT("Problemi generale nel processo di stampa");
								LogManager.error(ex);
								vOperExitString ="EXC1: " + ex.getMessage();
								vEsito = false;
								vLivello = 90;
							}
						}
					}
				}
			}else {
				String vOut = "Problemi nella stampa, non esiste il file " + vFile;
				LogManager.logSYSOUT(vOut);
				vOperExitString ="ERR1: " + vOut; 
				vEsito = false;
				vLivello = 90;
			}
			vGrid.addRow(new UIGridRow("","","",new String[] {
					aFunInputStructure.toString(),
					 vOperExitString
			}));
		}

		vRet = vGrid.getXml();
		Document vDoc =  UIXmlUtilities.buildDocumentFromXmlString(vRet); 
		if (vDoc!=null) {
			UIXmlUtilities.setEsito(vDoc, vEsito);
			if (!UIXmlUtilities.isPositiveAttribute(vShowMsg))
				vLivello = 20;
			UIXmlUtilities.addMessage(vDoc, "Lancio della stampa terminato con " + (vEsito ? "successo" : "errore") , vOperExitString , vLivello ,UIMessageObject.TYPE.INFORMATION); 
			vRet = vDoc.asXML();
		}
		return vRet;
	}
	
	private static String manageFileTransformServices(MainGuiFrame aMainGuiFrame,UIFunInputStructure aFunInput) {
		String vRet = null;
		if (aFunInput!=null && "FIL.TRA".equalsIgnoreCase(aFunInput.getMetodo())) {
			String vInput = aFunInput.getOggetto(1).getCodice();
			String vOutput = aFunInput.getOggetto(2).getCodice();
			String vInType = FileUtility.getFileExtension(vInput, false);
			String vOutType = FileUtility.getFileExtension(vOutput, false);
			UIFileTransformer.transform(vInput, vOutput);
			
			UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] {new UIGridColumn("COD",LangManager.getMsgDef("MSG.0613","File generato"), "File generato" ,"255","O",aFunInput.getTipoOggetto1() + aFunInput.getParametroOggetto1(),"","","","")},false);
			vGrid.addRow(new UIGridRow("", "", "", new String[] {vOutput}));
			vRet = vGrid.getXml("Trasformazione file",aFunInput.toString(),"Trasformazione file ", vInType + " -- " + vOutType);
		}
		return vRet;
	}
	
	private static String manageOCRFileService(MainGuiFrame aMainGuiFrame,UIFunInputStructure aFunInput) {
		System.out.println("Funzione OCR: " + aFunInput.toString());
		String vRet = null;
		if (aFunInput!=null) {
			if ("FILE.OCR".equalsIgnoreCase(aFunInput.getMetodo())) {
				String vInput = aFunInput.getOggetto(1).getCodice();
				String vOutput = aFunInput.getOggetto(2).getCodice();
				String vEngineParam = aFunInput.getParamValue("Engine","0");
				String vDelOriParam = aFunInput.getParamValue("DelOri","");
				boolean vDelOri = UIXmlUtilities.isPositiveAttribute(vDelOriParam);
				int vEngineType = -1;
				try {
				 vEngineType = Integer.parseInt(vEngineParam);
				} catch (NumberFormatException e) {}
				File[] vInputFiles = new File[] {};
				File vCandidate = FileUtility.getFile(vInput);
				if (vCandidate!=null) {
					// engine 3 works on images: PDF pages are converted to images first
					if (vCandidate.isDirectory()) {
						vInputFiles = vEngineType!=3 ? FileUtility.listFiles(vCandidate,"pdf")  : FileUtility.listFiles(vCandidate,new String[]{"gif", "jpg", "jpeg", "png" });
					}else {
						String vFileExt = "";
						if (vEngineType!=3) {
						  vFileExt = FileUtility.getFileExtension(vCandidate, false);
						  vInputFiles =  vFileExt.toLowerCase().endsWith("pdf") ? new File[] {vCandidate} : new File[] {};
						}else {
							vFileExt = FileUtility.getFileExtension(vCandidate, false);
							if ( vFileExt.toLowerCase().endsWith("pdf") ) {
							try {
								LinkedList<File> vEsiti = ImageUtilities.getPdfPagesAsImage(new File(vInput), FileUtility.getDirectoryWithMkDirs(FileUtility.getFile(FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(), "OCR"),"TOIMG").getAbsolutePath()), "jpg", true);
								vInputFiles = (vEsiti!=null ? vEsiti.toArray(new File[vEsiti.size()]) : new File[] {});
								File vDestFile = FileUtility.getFile(vOutput,vCandidate.getName());
								if (vDestFile.exists()) {
									vDestFile.delete();
								}
								FileUtility.copy(vCandidate, vDestFile);
							} catch (IOException ex) {
								ex.printStackTrace();
							}
							}else {
								vInputFiles = ExtendedFileUtility.isImageFile(vCandidate) ? new File[] {vCandidate} : new File[] {} ;
							}
						}
					}
				}
				
				OCREngine vOCR = new OCREngine(null);
				OCRFileResult[] vEsiti = vOCR.work(vInputFiles, vOutput, vEngineType);
				if (vDelOri) {
					boolean vEsitiFlag = true;
					for (int vI=0 ;vI<vEsiti.length;vI++) {
						OCRFileResult vOcrFileResult = vEsiti[vI];
						vEsitiFlag = vEsitiFlag && vOcrFileResult.getResult();
					}
					if (vEsitiFlag) {
						vCandidate.delete();
					}
				}
				OCRFileArrayResult vOAVResult = new OCRFileArrayResult(vEsiti);
				UIGridXmlObject vGrid = vOAVResult.getResults();
				vRet = vGrid.getXml("OCR file",aFunInput.toString(),"Trasformazione file ", vInput + " -- " + vOutput);
			}else if ("PDF.IMG".equalsIgnoreCase(aFunInput.getMetodo())) {
				String vInput = aFunInput.getOggetto(1).getCodice();
				String vOutput = aFunInput.getOggetto(2).getCodice();
				String vOutputType = aFunInput.getParamValue("DestType","");
				File vInputFile = FileUtility.getFile(vInput);
				File vOutputDir = FileUtility.getDirectoryWithMkDirs(vOutput);
				LinkedList<File> vEsitiLinked = new LinkedList<File>();
				if (StringUtility.isNotEmptyString(vOutput) && vOutputDir!=null && vInputFile!=null) {
					try {
						if (StringUtility.isNotEmptyString(vOutputType)) {
							vEsitiLinked = ImageUtilities.getPdfPagesAsImage(new File(vInput), vOutputDir, vOutputType,false);
						}else {
							vEsitiLinked = ImageUtilities.getPdfPagesAsImage(new File(vInput), vOutputDir, false);
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				
				OCRFileResult[] vArr = new OCRFileResult[vEsitiLinked.size()];
				Iterator<File> vFileIter = vEsitiLinked.iterator();
				int vI = 0;
				while(vFileIter.hasNext()) {
					File vFile = vFileIter.next();
					vArr[vI] = new OCRFileResult(vFile, Boolean.TRUE);
					vI++;
				}
				OCRFileArrayResult vOAVResult = new OCRFileArrayResult(vArr);
				UIGridXmlObject vGrid = vOAVResult.getResults();
				vRet = vGrid.getXml("Trasformazione file",aFunInput.toString(),"Trasformazione file ", vInput + " -- " + vOutput);
			}else if ("BRC.PDF".equalsIgnoreCase(aFunInput.getMetodo())) {
				Oggetto vOgg = aFunInput.getOggetto(1);
				Oggetto vFileSrcOgg = aFunInput.getOggetto(2);
				String vBarcodeType = aFunInput.getParamValue("Type","J");
				boolean vAllPages = UIXmlUtilities.isPositiveAttribute(aFunInput.getParamValue("AllPages","false"));
				Image vImg = BarcodesGenerator.getTelbetixBarcodeImage(vOgg.getTipo(), vOgg.getParametro(), vOgg.getCodice(), vBarcodeType);
				String vFileSrc = vFileSrcOgg.getCodice();
				File vDest = null;
				if (FileUtility.fileExists(vFileSrc)) {
					try {
						vDest = Utility.insertBarcode(FileUtility.getFile(vFileSrc), vImg, vAllPages, 32.f, 32.f);
					} catch (BadElementException ex) {
						ex.printStackTrace();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				System.out.println(vDest);
			}
		}
		return vRet;
	}
	
	private static String manageClipboard(MainGuiFrame aMainGuiFrame,UIFunInputStructure aFunInput) {
		String vRet = null;
		if (aFunInput!=null) {
			if ("SET.CLP".equalsIgnoreCase(aFunInput.getMetodo())) {
				String vType = aFunInput.getInputValue("CliTyp");
				String vValue = aFunInput.getInputValue("CliVal");
				SmeClipboard.setClipboard(vType,vValue);
				
			}else if ("GET.CLP".equalsIgnoreCase(aFunInput.getMetodo())) {
				String vType = SmeClipboard.getClipboardType();
				String vValue = SmeClipboard.getClipboardValue(vType);
				if ("2".equalsIgnoreCase(vType) || "2".equalsIgnoreCase(vType)) {
					UIGridXmlObject vGrid = UIXmlUtilities.createOAVTable();
					String[] vFiles = vValue.split(";");
					for (int vI=0;vI<vFiles.length;vI++) {
						String vPath = vFiles[vI].trim();
						UIFunInputStructure vStruct = new UIFunctionDecoder("F(INT;JA_00_05;OAV.ROT) 1(J1;PATHFILE;" + vPath + ")").getFunInput();
						String vRead = UIXmlProvider.readXml(vStruct);
						Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vRead);
						UIGridXmlObject vSingleFileGrid = new UIGridXmlObject(vDoc);
						if (vI==0) {
							vGrid = vSingleFileGrid;
						}else {
							//la struttura della table è uguale, posso usare righe o column indifferentemente
							if (vSingleFileGrid.getRowsCount()>0) {
								vGrid.addRow(vSingleFileGrid.getRows()[0]);
							}
						}
					}
					vRet = vGrid.getXml("Lista file clipboard",aFunInput.toString(),aFunInput.getFunzione(),"Clipboard");
				}
			}
		}
		return vRet;
	}
	
	
	//LOCAL CACHE
 	private static String manageLoocupCache(UIFunInputStructure aFunInputStructure,MainGuiFrame aFrame) {
		String vRet = null;
		return vRet;
	}
}
