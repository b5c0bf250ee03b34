package Telbetix.smeui.uiutilities.notification;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.dom4j.Document;

/**
 * Segnalazione di un problema dal provider (SND.REP): i dati dell'INPUT (SNDUSR, COMPANY, TITLE,
 * MAIL, MSGERR) e le variabili della sessione formano la segnalazione, che e' raccolta con i file
 * di log in un pacchetto zip nella cartella dei log, da inviare al supporto.
 */
public class ProviderSendReportingController {

	public String getResult(UIFunInputStructure aFunInput) {
		SendReporting vReport = new SendReporting();
		vReport.setUserInfo(aFunInput.getInputValue("SNDUSR"));
		vReport.setCompany(aFunInput.getInputValue("COMPANY"));
		vReport.setShortErrorDescription(aFunInput.getInputValue("TITLE"));
		vReport.setUserMail(aFunInput.getInputValue("MAIL"));
		vReport.setLongErrorDescription(aFunInput.getInputValue("MSGERR"));
		// The copy is sorted by name and is not the session's own map.
		vReport.setGlobalVariables(new TreeMap<>(SessionManager.getInstance().getTransaction().getVarList()));
		Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
		File vLogDir = new File(LogManager.getLogBasePath());
		// Names have one-second resolution, so two reports in the same second write the same file.
		File vZip = new File(vLogDir, "report_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".zip");
		try (ZipOutputStream vOut = new ZipOutputStream(new FileOutputStream(vZip))) {
			vOut.putNextEntry(new ZipEntry("report.ser"));
			// vObj is flushed but not closed, because closing it would also close the zip stream
			// before the log files are added.
			ObjectOutputStream vObj = new ObjectOutputStream(vOut);
			// The report and every value it holds must be serializable. Otherwise writeObject
			// throws and the error message is returned.
			vObj.writeObject(vReport);
			vObj.flush();
			vOut.closeEntry();
			File[] vLogs = vLogDir.listFiles();
			for (int vI = 0; vLogs != null && vI < vLogs.length; vI++) {
				// Skips folders, the zip being written and earlier reports, so packages do not
				// contain each other.
				if (!vLogs[vI].isFile() || vLogs[vI].equals(vZip) || vLogs[vI].getName().endsWith(".zip"))
					continue;
				vOut.putNextEntry(new ZipEntry("log/" + vLogs[vI].getName()));
				try (FileInputStream vIn = new FileInputStream(vLogs[vI])) {
					vIn.transferTo(vOut);
				}
				vOut.closeEntry();
			}
			UIXmlUtilities.addMessage(vDoc, "Segnalazione salvata in " + vZip.getAbsolutePath(), vReport.toString(), 30,
					UIMessageObject.TYPE.INFORMATION);
		} catch (Exception e) {
			LogManager.error(e);
			// Failures are reported with level 80 instead of 30. The document is returned in both
			// cases.
			UIXmlUtilities.addMessage(vDoc, "Segnalazione non salvata: " + e.getMessage(), vReport.toString(), 80, UIMessageObject.TYPE.INFORMATION);
		}
		return vDoc.asXML();
	}
}
