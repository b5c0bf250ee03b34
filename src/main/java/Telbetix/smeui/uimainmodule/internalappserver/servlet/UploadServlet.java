package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.http.Part;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Caricamento di file (richiesta multipart): ogni parte con un nome di file viene salvata nella
 * destinazione WTX_FSDEST (file, o cartella esistente) o, se vuota, nella cartella temporanea UPLOAD
 * della sessione del server; un file esistente si sovrascrive solo con WTX_OVERWRITE=1. La risposta
 * elenca i file salvati come oggetti J1 PATHFILE.
 */
public class UploadServlet extends UIAbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		aResponse.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "Usare POST multipart");
	}

	@Override
	protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		numrequest++;
		String vCodConn = getCodCon(aRequest);
		if (!isValidSession(aResponse, vCodConn, getHash(aRequest))) {
			return;
		}
		if (!verifyRemoteRequest(aRequest, aResponse)) {
			return;
		}
		File vDir = new File(FileUtility.getLoocupTempFolderPath(MainGuiFrame.getServerSessionID(), "UPLOAD"));
		vDir.mkdirs();
		StringBuilder vXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"").append(Charset.defaultCharset().name()).append("\"?><Base>");
		for (Part vPart : aRequest.getParts()) {
			String vFileName = vPart.getSubmittedFileName();
			if (StringUtility.isEmptyString(vFileName)) {
				continue;
			}
			String vDest = getParameterValue_NEW(aRequest, "WTX_FSDEST");
			File vFile = StringUtility.isEmptyString(vDest) ? new File(vDir, new File(vFileName).getName())
					: new File(vDest).isDirectory() ? new File(vDest, new File(vFileName).getName()) : new File(vDest);
			if (vFile.exists() && !"1".equals(getParameterValue(aRequest, "WTX_OVERWRITE"))) {
				aResponse.sendError(HttpServletResponse.SC_CONFLICT, "Il file " + vFile.getAbsolutePath() + " esiste gia'");
				return;
			}
			if (vFile.getParentFile() != null) {
				vFile.getParentFile().mkdirs();
			}
			try (InputStream vIn = vPart.getInputStream()) {
				Files.copy(vIn, vFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			vXml.append("<Oggetto Tipo=\"J1\" Parametro=\"PATHFILE\" Codice=\"").append(UIXmlUtilities.encodeString(vFile.getAbsolutePath())).append("\"/>");
			logInfo("Caricato " + vFile.getAbsolutePath());
		}
		vXml.append("</Base>");
		aResponse.setContentType("application/xml;charset=" + Charset.defaultCharset().name());
		aResponse.getWriter().print(vXml.toString());
		aResponse.getWriter().flush();
	}


	@Override
	String getParametersValue(HttpServletRequest aRequest) {
		return new StringBuilder().append(getCodCon(aRequest)).append(getParameterValue_NEW(aRequest, "WTX_FSDEST")).append(getTimestamp(aRequest)).toString();
	}

	@Override
	String[] getParametersList() {
		return new String[] { "codcon", "WTX_FSDEST", "timestamp" };
	}
}
