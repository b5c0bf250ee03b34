/*
 * Produces an image file by running an external executable on a CSV copy of a grid. generate
 * copies the executable and its config from the user directory into a per-session temp folder when
 * they are missing there, writes the grid as a CSV with a random name, and chooses the destination
 * from DEST_FILE_NAME or from the CSV name. It then runs the executable with the CSV path, the
 * destination path and two fixed "1" arguments, maps known exit codes to localized exceptions,
 * checks that the file now exists, optionally opens it and returns its canonical path. setSetup
 * must be called before generate, which reads the setup field without a check.
 */
package Telbetix.smeui.uidynamicimage;

import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.dom4j.Document;

public class UIExternalScratchImageComposer {


  public static final String ENGINE_EXE = "creaBF.exe";
  public static final String ENGINE_CFG = "creaBF.exe.config";


  /**
   * The ImageSetup that generate reads attribute values from.
   */
  ImageSetup setup;

  public ImageSetup getSetup() {
    return setup;
  }

  public void setSetup(ImageSetup setup) {
    this.setup = setup;
  }


  public String generate(UIGridXmlObject inputTable){
    String vDestFileStr=null;

    boolean vAlsoOpen = UIXmlUtilities.isPositiveAttribute(UIVariableManager.resolveVariables(setup.getValue(ImageSetup.Attr.OPEN_FILE)));

    String engineFolder = UIVariableManager.resolveVariables(setup.getValue(ImageSetup.Attr.ENGINE_FOLDER));

    // The folder is keyed by the server session id, so the engine is copied once per folder and
    // reused by later calls in the same session.
    File engineFolderDest = FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(), "IMD");

    File srcEngine = new File(SystemUtils.getUserDir(), ENGINE_EXE);
    File engine = new File(engineFolderDest, ENGINE_EXE);
    // An existing copy is kept as is, so replacing the executable in the user directory does not
    // affect a folder that already holds one.
    if (!engine.exists()){
      copyEngine(srcEngine, engineFolderDest);
    }
    File engineCfg = new File(engineFolderDest,ENGINE_CFG);
    File srcEngineCfg = new File(SystemUtils.getUserDir(), ENGINE_CFG);
    if (!engineCfg.exists()){
      copyEngineCfg(srcEngineCfg, engineFolderDest);
    }
    File destFile = null;
    // The CSV is written before the destination is chosen because the default image name is
    // derived from the CSV name.
    File csvDestFile = saveTableToCSV(engineFolderDest, inputTable);
    String destFilePath = UIVariableManager.resolveVariables(setup.getValue(ImageSetup.Attr.DEST_FILE_NAME));
    if (destFilePath == null){
      String name = csvDestFile.getName();
      // Drops the last three characters and appends "jpg", e.g. "AB12CD34EF.csv" becomes
      // "AB12CD34EF.jpg" in the same temp folder.
      name=name.substring(0, name.length()-3)+"jpg";
      destFile = new File(engineFolderDest,name);
    }else{
      destFile = new File(destFilePath);
    }
    // An old file is removed so the existence check after the run reflects only this run;
    // otherwise missing parent folders are created so the engine can write there.
    if (destFile.exists())
      destFile.delete();
    else if (destFile.getParentFile() != null && !destFile.getParentFile().exists())
      destFile.getParentFile().mkdirs();

    // This string is used only for the log and error messages; the ProcessBuilder below gets each
    // argument separately, so paths with spaces need no quoting.
    String command = engine.getAbsolutePath()+" \""+csvDestFile.getAbsolutePath()+"\" \"" +destFile.getAbsolutePath()+"\" 1 1";
    LogManager.info(LogManager.LOGGER.IMD, "comando generazione immagine: "+command);

    try {
      Process pr = new ProcessBuilder(new String[] {
          engine.getAbsolutePath(),
          csvDestFile.getAbsolutePath(),
          destFile.getAbsolutePath(),
          "1",
          "1"}).redirectErrorStream(true).start();
      BufferedReader input = new BufferedReader(
          new InputStreamReader(pr.getInputStream()));
      String line = null;
      StringBuilder vString = new StringBuilder();
      // Standard output, with the error stream merged into it, is read to the end before waitFor,
      // so the child cannot block on a full output pipe.
      while ((line=input.readLine()) != null) {
        LogManager.info(LogManager.LOGGER.ALL, "generazione scratch image: "+line);
      }

      int exitVal = pr.waitFor();
      // Codes 10, 11, 20, 30 and 31 each raise the error whose message appears next to them; any
      // other code, including 0, falls through to the check that the file was written.
      switch (exitVal){
        case 10:
          throw new RuntimeException(LangManager.getMsgDef("MSG.0995", "Errore nell'esecuzione del comando %0: file di input non trovato.", command));
        case 11:
          throw new RuntimeException(LangManager.getMsgDef("MSG.0996", "Errore nell'esecuzione del comando %0: file di input non corretto sintatticamente.", command));
        case 20:
          throw new RuntimeException(LangManager.getMsgDef("MSG.0997", "Errore nell'esecuzione del comando %0: impossibile creare file di destinazione.", command));
        case 30:
          throw new RuntimeException(LangManager.getMsgDef("MSG.0998", "Errore nell'esecuzione del comando %0: parametri di input non corretti.", command));
        case 31:
          throw new RuntimeException(LangManager.getMsgDef("MSG.0999", "Errore nell'esecuzione del comando %0: immagine cliente non posizionata/trovata.", command));
        default:
          break;
      }
    } catch (IOException e) {
      LogManager.error("Errore nell'esecuzione del comando "+command, e);
      // I/O failures and interruptions are logged with their cause, but callers get only a generic
      // message naming the command.
      throw new RuntimeException(LangManager.getMsgDef("MSG.1000", "Errore nell'esecuzione del comando %0", command));
    } catch (InterruptedException e) {
      LogManager.error("Errore nell'esecuzione del comando "+command, e);
      throw new RuntimeException(LangManager.getMsgDef("MSG.1000", "Errore nell'esecuzione del comando %0", command));
    }
    try {
      if (!destFile.exists())
        throw new RuntimeException(LangManager.getMsgDef("MSG.1001", "Errore il file %0, non \u00e8 stato generato.", destFilePath));
      if (vAlsoOpen)
        FileOpener.openFile(destFile);
      // The canonical path is what generate returns to its caller.
      vDestFileStr=destFile.getCanonicalPath();
    } catch (IOException e) {
      LogManager.error(e);
      throw new RuntimeException(LangManager.getMsgDef("MSG.1002", "Errore: %0", e.getLocalizedMessage()));
    }

    return vDestFileStr;

  }


  private File saveTableToCSV(File engineFolder, UIGridXmlObject inputTable){

    // The ten random characters give each run its own CSV in the shared session folder.
    File csvDestFile = new File(engineFolder,StringUtility.getRandomNumbersAndUppercaseAlfabeticChars(10)+".csv");

    UIGridColumn[] vColumns = inputTable.getColumns();

    // Writes comma-separated fields with column texts, not codes, as the header row.
    String csvString = getCSVString(inputTable.getXmlDocument(), ',', true);

    try {
      FileUtility.writeNoExceptionCatch(csvString, csvDestFile,MainApplication.ENCODING, false);
    } catch (IOException e) {
      LogManager.error("Errore nella creazione del file CSV "+csvDestFile.getAbsolutePath(), e);
      throw new RuntimeException(LangManager.getMsgDef("MSG.1003", "Errore nella creazione del file CSV %0", csvDestFile.getAbsolutePath()));
    }

    return csvDestFile;
  }

  
  private void copyEngine(File srcEngine, File engineFolderDest){
    // A null or missing source aborts generation with an installation error; a copy failure is
    // rethrown carrying only its message.
    if (srcEngine!= null && srcEngine.exists()){
      try {
        FileUtility.copy_appendNIO(srcEngine, new File(engineFolderDest,ENGINE_EXE), false);
      } catch (IOException e) {
        throw new RuntimeException(e.getMessage());
      }
    }else{
      throw new RuntimeException(LangManager.getMsgDef("MSG.1004", "Errore nell'installazione: non trovo l'eseguibile %0", ENGINE_EXE));
    }
  }
  
  
  private void copyEngineCfg(File srcEngineCfg, File engineFolderDest){
      // generate always builds the source File, so only its presence on disk is checked here.
      if (srcEngineCfg.exists()){
        try {
          FileUtility.copy_appendNIO(srcEngineCfg, new File(engineFolderDest,ENGINE_CFG), false);
        } catch (IOException e) {
          throw new RuntimeException(e.getMessage());
        }
      }else{
        throw new RuntimeException(LangManager.getMsgDef("MSG.1005", "Errore nell'installazione: non trovo il file di configurazione %0", ENGINE_CFG));
      }
  }
  
  
/**
 * Ritorna una stringa che rappresenta la ua griglia in un formato CSV.
 * @param aSeparator il carattere separatore desiderato in mezzo ai campi.
 * @param aUseText true se si vuole aver come cintestazioni delle colonne i TESTI, altrimenti false
* @return la stringa in formato CSV.
 */
private String getCSVString(Document aXmlGridDoc, char aSeparator, boolean aUseText)
{
  StringBuilder vRet = new StringBuilder();
  String vSep = Character.toString(aSeparator);
  // Builds a fresh grid object over the document to read its separators, columns and rows.
  UIGridXmlObject vGrid = new UIGridXmlObject(aXmlGridDoc);
  // Prelevo il thousand e il decimal separator presenti nell'xml
  String tSep = vGrid.getThousandSeparator();
  String decSep = vGrid.getDecimalSeparator();
  UIGridColumn[] vColArr = vGrid.getColumns();
  for (int i=0; i<vColArr.length; i++) {
    if (i > 0) {
      vRet.append(vSep);
    }
    if (aUseText) {
      vRet.append(vColArr[i].getTxt());
    } else {
      vRet.append(vColArr[i].getCod());
    }
  }
  // Rows end with CRLF; the header and each data row follow the same column order.
  vRet.append("\r\n");

  UIGridRow[] vRowArr = vGrid.getRows();
  for (int i=0; i<vRowArr.length; i++) {
    // recupero i valori della cella riga (per creare la String da aggiungere)
    String[] values = vRowArr[i].getValues();
    for (int j=0; j<vColArr.length; j++) {
      //Se e' un oggetto colore devo inserire un codice specifico
      if(TelbetixUtility.isColorGraphicObject(vColArr[j].getOgg())) {
        // Colour columns are written as nine digits, e.g. "R255G000B010" becomes "255000010".
        vRet.append(convertRGB(values[j]));
      }
      else if(TelbetixUtility.isNumericObject(vColArr[j].getOgg())) { // Se su griglia e' numerico
        // Devo passare il thousandSeparator
        vRet.append(convertNT(values[j], tSep, decSep));
      }
      else
        vRet.append(values[j]);
      if (j+1 < vColArr.length) {
        vRet.append(aSeparator);
      }
    }
    vRet.append("\r\n");
  }
  return vRet.toString();
}

/**
 * Converti la stringa che rappresenta il colore RGB (es: R100G100B100 diventa: 100100100)
 * @param string
 * @return
 */
private String convertRGB(String string) {

  // A null colour becomes nine zeros; text not matching exactly three digits per channel, such as
  // "R5G5B5", is returned unchanged.
  if (string==null)
    return "000000000";
  if (string.matches("R[0-9]{3}G[0-9]{3}B[0-9]{3}"))
    return string.substring(1, 4)+string.substring(5, 8)+string.substring(9);
  else
    return string;
}

/**
 * Turns a localized number into one with "." as the decimal point. If the decimal separator is
 * already ".", the value is returned unchanged, thousand separators included. Otherwise thousand
 * separators are removed first and the decimal separator is replaced after: "1.234,56" with tSep
 * "." and decSep "," becomes "1234,56" then "1234.56". In the other order the new "." would be
 * stripped as a thousand separator, giving "123456".
 */
private String convertNT(String value, String tSep, String decSep){
  if (value == null)
    return "";
  String result;
  if (".".equalsIgnoreCase(decSep))
    return value;
  else
    result =  StringUtility.replace(StringUtility.replace(value, tSep, ""), decSep, ".");
  return result;
}

private String convertNR(String string) {
  return null;
}

}
