/*
 * Runs the action named by the input's method code and leaves the outcome in one string that
 * getResult returns after the constructor finishes. FUN.NEW and FUN.STD open a function preview
 * dialog and, if it yields a function structure, wrap it in an Oggetto element. CLS.TST runs one
 * test class looked up by object code and returns either the test's own XML or a message document.
 * CLS.ALL and CLS.BTC both pass a list of object codes to executeClasses, which runs each test and
 * builds a result grid. The result stays null for ERR.QUE, for unknown codes and when a branch
 * produces nothing.
 */
package Telbetix.smeui.uiunittest;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.UIFunctionPreview;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Frame;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.dom4j.Document;

/**
 * This class is the service to run Unit Tests from UI. There are services for ordinary functions
 * and for Unit Tests. A single test is launched with the method <i>CLS.TST</i>, all registered
 * tests with <i>CLS.ALL</i> and a list of tests separated by "|" with <i>CLS.BTC</i>.
 * 
 * The service returns the result of the test in xml form, together with a message.
 */
public class UIUnitTestService {
  /**
   * Frame handed to every test context and used as owner of the preview dialog.
   */
  MainGuiFrame iMainGuiFrame = null;
  /**
   * Stays null until a branch assigns it; getResult exposes it as is.
   */
  String iResult = null;

  public UIUnitTestService(final MainGuiFrame aMainFrame, UIFunInputStructure aFunInput) {

    iMainGuiFrame = aMainFrame;

    if ("FUN.NEW".equals(aFunInput.getMetodo())) {
      String vParametro = aFunInput.getParametro();
      // A null parameter gives no FUN( position, so it falls to the empty default.
      int vPosFun = vParametro == null ? -1 : vParametro.indexOf("FUN(");
      // Takes the text between "FUN(" and the last ")"; for "X FUN(ABC) Y" the position is 2, so
      // substring(6, 9) gives "ABC".
      if ((StringUtility.isNotEmpty(vParametro)) && (vPosFun >= 0))
        vParametro = vParametro.substring(vPosFun + 4, vParametro.lastIndexOf(")"));
      else {
        vParametro = "";
      }
      // creazione di una nuova funzione FUN
      UIFunctionPreview vFunPreview = null;
      // With a hidden main frame the dialog gets no owner frame; otherwise the main frame owns it.
      if (!aMainFrame.isVisible())
        vFunPreview = new UIFunctionPreview((Frame) null, aMainFrame, "J1", "FUN", aFunInput.getCodiceOggetto1(), "", "", vParametro);
      else
        vFunPreview = new UIFunctionPreview(aMainFrame, aMainFrame, "J1", "FUN", aFunInput.getCodiceOggetto1(), "", "", vParametro);

      // The function structure and text are read only after show returns.
      vFunPreview.show();

      if (vFunPreview.getFunInputStructure() != null) {
        iResult = vFunPreview.getFunInputStructure().toString();
        // Replaces the plain toString value assigned just above; the function text is embedded as
        // an escaped attribute.
        iResult = "<Oggetto Nome=\"\" Tipo=\"J1\" Parametro=\"FUN\" Codice=\"" + StringUtility.escapeHTML(vFunPreview.getFunInputStructure().toString()) + "\" Testo=\"" + StringUtility.escapeHTML(vFunPreview.getTesto()) + "\"/>";
        if (MainApplication.DEBUG)
          LogManager.logSYSOUT("UIInternalServiceManager.manageTestService(): returned = " + iResult);
      }

    } else if ("FUN.STD".equals(aFunInput.getMetodo())) {
      // Unlike FUN.NEW, the object code is left empty and the input's first object code is passed
      // in the parameter position.
      UIFunctionPreview vFunPreview = new UIFunctionPreview(aMainFrame, aMainFrame, "J1", "FUN", "", "", "", aFunInput.getCodiceOggetto1());

      vFunPreview.show();

      if (vFunPreview.getFunInputStructure() != null) {
        iResult = vFunPreview.getFunInputStructure().toString();

        iResult = "<Oggetto Nome=\"\" Tipo=\"J1\" Parametro=\"FUN\" Codice=\"" + StringUtility.escapeHTML(vFunPreview.getFunInputStructure().toString()) + "\" Testo=\"" + StringUtility.escapeHTML(vFunPreview.getTesto()) + "\"/>";

      }
    } else if ("CLS.TST".equals(aFunInput.getMetodo())) {
      // Lookup document that receives the summary message if the test supplies no XML of its own.
      Document vDoc = UIXmlUtilities.buildLoocupDocument("UiTelbeTix", aFunInput);
      long t = 0;
      String vMessaggio = "";
      String vMessaggioCompleto = "";
      // results
      UnitTestResult res = new UnitTestResult();
      String vClassName = null;
      // check for existence
      if (TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1(), aFunInput.getCodiceOggetto1()))
        vClassName = UnitTestManager.getUnitTestManager().getClassName(aFunInput.getCodiceOggetto1());
      else
        vMessaggio = "L'oggetto " + aFunInput.getTipoOggetto1() + ":" + aFunInput.getParametroOggetto1() + ";" + aFunInput.getCodiceOggetto1() + " non esiste";
      // The class name stays null when the object does not exist, so no test runs and the message
      // holds either the "non esiste" text or an empty string.
      if (StringUtility.isNotEmpty(vClassName)) {
        try {
          // The class needs an accessible no-argument constructor and must implement UnitTest; a
          // failed cast lands in the Throwable handler.
          Class<?> clazz = Class.forName(vClassName);
          // test from class
          UnitTest test = (UnitTest) clazz.newInstance();
          UnitTestContext context = new UnitTestContext();
          context.setFunction(aFunInput);
          context.setMainGuiFrame(iMainGuiFrame);
          context.setParameters(aFunInput.getParamVarList());
          // start of unit test

          t = System.currentTimeMillis();
          // The test reports its outcome, message and optional XML by filling res, which was
          // created before the try so every handler can read it.
          test.execute(context, res);
          t = System.currentTimeMillis() - t;
          // The doubled backslash puts a literal backslash-n into the string, not a line break;
          // with a passed test in 350 ms the text reads "Test eseguito con esito POSITIVO in 350
          // ms." followed by that sequence and "F22 per dettagli".
          vMessaggio = "Test eseguito con esito " + (res.getResult() ? "POSITIVO" : "NEGATIVO") + " in " + t + " ms.\\nF22 per dettagli";
          vMessaggioCompleto = res.getMessage();
        }
        catch (ClassNotFoundException ex) {
          // Here the outcome comes from a result object the test never filled, because the class
          // could not be loaded.
          vMessaggio = "Test eseguito con esito " + (res.getResult() ? "POSITIVO" : "NEGATIVO") + "\\n";
          vMessaggio += "Classe di test " + vClassName + " non trovata.\\nF22 per dettagli";
          vMessaggioCompleto = ex.toString() + ":" + ex.getMessage();
          LogManager.error(ex);
        }
        catch (InstantiationException ex) {
          vMessaggio = "Test eseguito con esito NEGATIVO\\n";
          vMessaggio += "Impossibile istanziare la classe di test " + vClassName + "\\nF22 per dettagli";
          vMessaggioCompleto = ex.toString() + ":" + ex.getMessage();
          LogManager.error(ex);
        }
        catch (IllegalAccessException ex) {
          vMessaggio = "Test eseguito con esito NEGATIVO\\n";
          vMessaggio += "Impossibile eseguire la classe di test " + vClassName + "\\nF22 per dettagli";
          vMessaggioCompleto = ex.toString() + ":" + ex.getMessage();
          LogManager.error(ex);
        }
        catch (Throwable throwable) {
          vMessaggio = "Test eseguito con esito NEGATIVO\\n";
          vMessaggio += "Errore nell'esecuzione del test.\\nF22 per dettagli";
          StringWriter sw = new StringWriter();
          throwable.printStackTrace(new PrintWriter(sw));
          // Each newline of the stack trace becomes a br tag inside a pre block, and the test's
          // own message is appended after it.
          vMessaggioCompleto = "<pre>" + sw.toString().replaceAll("\n", "<br/>") + "</pre>";
          if (res != null)
            vMessaggioCompleto += res.getMessage();
          LogManager.error(throwable);
        }
      }
      // The test may have left a null message, so it is replaced by an empty string before it is
      // added to the document.
      if (vMessaggioCompleto == null)
        vMessaggioCompleto = "";

      // Short text and detail text become one information message in the document.
      UIXmlUtilities.addMessage(vDoc, vMessaggio, vMessaggioCompleto, 90, UIMessageObject.TYPE.INFORMATION);

      try {
        // XML supplied by the test takes precedence; the message document is serialized only when
        // the test set none.
        if (res.getXml() != null)
          iResult = res.getXml();
        else
          iResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
      }
      catch (IOException e) {
        // On a write failure the result remains null.
        LogManager.error(e);
      }
    } else if ("CLS.ALL".equals(aFunInput.getMetodo())) {
      // all classes

      List<UnitTestClassDescriptor> allClasses = UnitTestManager.getUnitTestManager().getClassPropertiesList();
      // Collects the object codes of all registered test descriptors, in the manager's list order.
      String[] classObjectNames = new String[allClasses.size()];
      for (int i = 0; i < classObjectNames.length; i++)
        classObjectNames[i] = allClasses.get(i).getObjectCode();
      executeClasses(aFunInput, classObjectNames);
    } else if ("CLS.BTC".equals(aFunInput.getMetodo())) {
      String input = aFunInput.getInput();
      String[] classObjectNames = new String[0];
      // A null or empty input yields an empty grid; "A|B|" splits into "A" and "B" because
      // trailing empty strings are dropped, while "A||B" keeps an empty middle code.
      if (input != null && !input.isEmpty())
        classObjectNames = input.split("\\|");
      executeClasses(aFunInput, classObjectNames);
    } else if ("ERR.QUE".equals(aFunInput.getMetodo())) {
      // should manage error queue...
    }

  }

  // used both for all and for selected classes
  private void executeClasses(UIFunInputStructure aFunInput, String... classObjectNames) {
    // Colour values for the RES_COL bar: red for failure, green for success.
    final String ROSSO = "R255G000B000;100";
    final String VERDE = "R000G128B000;100";
    // Semicolon-separated log built alongside the grid; it is only written to the console.
    String res = "Oggetto;Classe;Descrizione;Tempo;Message;Risultato\n";
    // table with information

    UIGridColumn[] vColumns = new UIGridColumn[7];
    // Column order must match the order of the values in every row built below.
    vColumns[0] = new UIGridColumn("K01", LangManager.getMsgDef("LAB.0329", "Oggetto"), "", "15", "", "J1CLS_TST", "", "");
    vColumns[1] = new UIGridColumn("TP", LangManager.getMsgDef("MSG.0692", "Tempo d'esecuzione"), "", "200", "", "NR", "", "");
    vColumns[2] = new UIGridColumn("RES", LangManager.getMsgDef("MSG.0693", "Esito"), "", "10", "", "V2SI/NO", "", "");
    vColumns[3] = new UIGridColumn("RES_COL", LangManager.getMsgDef("MSG.0693", "Esito"), "", "10", "", "J4BAR", "", "");
    vColumns[4] = new UIGridColumn("MSG", LangManager.getMsgDef("LAB.0224", "Messaggio"), "", "200", "", "", "", "");
    vColumns[5] = new UIGridColumn("D01", LangManager.getMsgDef("VAL.0031", "Descrizione"), "", "200", "", "", "", "");
    vColumns[6] = new UIGridColumn("C01", LangManager.getMsgDef("MSG.0633", "Classe"), "", "200", "", "J1CLASS", "", "");

    // One row per object code, at the same index as the code.
    UIGridRow[] rows = new UIGridRow[classObjectNames.length];

    for (int i = 0; i < classObjectNames.length; i++) {
      String vCode = classObjectNames[i];
      String vClassName = null;
      // Existence is always checked as type J1 with parameter CLS_TST, whatever the input's own
      // object type.
      if (TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), "J1", "CLS_TST", vCode)) {
        vClassName = UnitTestManager.getUnitTestManager().getClassName(vCode);
        // With an empty class name neither a row nor a log line is written, and rows[i] stays
        // null.
        if (StringUtility.isNotEmpty(vClassName)) {
          long t = 0;
          try {
            // test from class
            UnitTest test = (UnitTest) Class.forName(vClassName).newInstance();
            // Unlike CLS.TST, the context gets no parameter list here.
            UnitTestContext context = new UnitTestContext();
            UnitTestResult testResult = new UnitTestResult();
            context.setFunction(aFunInput);
            context.setMainGuiFrame(iMainGuiFrame);

            t = System.currentTimeMillis();
            test.execute(context, testResult);
            t = System.currentTimeMillis() - t;
            res += vCode + ";" + UnitTestManager.getUnitTestManager().getClassName(vCode) + ";" + UnitTestManager.getUnitTestManager().getClassDesc(vCode) + ";" + t + ";;" + testResult.getResult() + "\n";
            // Values follow the columns: code, elapsed ms, "1" or empty for the outcome, colour,
            // empty message, description, class name.
            rows[i] = new UIGridRow("**", "", "", new String[] { vCode, String.valueOf(t), testResult.getResult() ? "1" : "", testResult.getResult() ? VERDE : ROSSO, "",
                UnitTestManager.getUnitTestManager().getClassDesc(vCode), UnitTestManager.getUnitTestManager().getClassName(vCode) });
          }
          catch (Throwable ex) {
            // Any failure, including load or cast errors, is logged with time 0, the exception
            // text and outcome NO.
            res += vCode + ";" + UnitTestManager.getUnitTestManager().getClassName(vCode) + ";" + UnitTestManager.getUnitTestManager().getClassDesc(vCode) + ";0;" + ex + ";NO\n";
            rows[i] = new UIGridRow("**", "", "", new String[] { vCode, "0", "", ROSSO, ex.toString(),
                UnitTestManager.getUnitTestManager().getClassDesc(vCode), UnitTestManager.getUnitTestManager().getClassName(vCode) });
          }
        }
      }
      else {
        // A code with no matching object gets a red row whose message, description and class
        // fields are filled with placeholder text.
        rows[i] = new UIGridRow("**", "", "", new String[] { vCode, "0", "", ROSSO, "unknown", "unknown", "unknonw" });
        res += vCode + ";unknown; ;0; ;NO\n";
      }
    }
    LogManager.logSYSOUT(res);
    UIGridXmlObject vTableObj = new UIGridXmlObject(vColumns, rows, false);
    // The grid's XML replaces any earlier result and is what getResult returns.
    iResult = vTableObj.getXml("AA", aFunInput.toString(), "Risultato dell'esecuzione", "");
  }

  /**
   * Null when the constructor's branch set no result.
   */
  public String getResult() {
    return iResult;
  }

}
