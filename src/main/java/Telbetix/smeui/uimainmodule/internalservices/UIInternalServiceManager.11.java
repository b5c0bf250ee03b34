package Telbetix.smeui.uimainmodule.internalservices;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.loa39.utility.A39Client;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.fatturaPA.controllers.InvoiceDataExtractor;
import Telbetix.smeui.uiutilities.fatturaPA.controllers.InvoiceDataFiller;
import Telbetix.smeui.uiutilities.fatturaPA.data.InvoiceData;
import java.io.File;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.dom4j.Document;
import org.dom4j.Element;

public class UIInternalServiceManager {

	/**
	 * Dispatches on the method, case-insensitively: XML.MRG merges the attachment into the invoice
	 * XML, PDF.EXT extracts attachments from it, and anything else yields an error grid. Every
	 * outcome, errors included, comes back as a two-column KEY/VAL grid XML instead of an
	 * exception.
	 */
	private static String manageFatturaPA(UIFunInputStructure aFunInput, MainGuiFrame aFrame){

		final String ERROR_METHOD = "*ERRORE " + aFunInput.getFunzione() + ": ";

		String vEsempioFunzione1 = "F(XML;JA_00_48;XML.MRG) INPUT(XmlFile(\\\\fileserver.example\\Smedoc\\FatturaPA\\provaFPA.xml) AttachFile(\\\\fileserver.example\\Smedoc\\FatturaPA\\testr.pdf))";
		String vEsempioFunzione2 = "F(XML;JA_00_48;PDF.EXT) INPUT(XmlFile(\\\\fileserver.example\\Smedoc\\FatturaPA\\PDFIncluded\\provaFPA.xml) AttachPath(c:\\temp))";

		String vRet = null;

		if ("XML.MRG".equalsIgnoreCase(aFunInput.getMetodo())){
			LinkedHashMap<String, String> vExitTable = new LinkedHashMap<String, String>();
			UIGridXmlObject vGrid = new UIGridXmlObject(
					new UIGridColumn[]{
							new UIGridColumn("KEY", "Key", "Key", "256", "O","","","","",""),
							new UIGridColumn("VAL", "Valore","Valore", "999", "O" ,"","","","",""),
					}
					);

			String vXmlDataFilePath = aFunInput.getInputValue("XmlFile");
			if (UIVariableManager.hasVariablesInside(vXmlDataFilePath)){
				vXmlDataFilePath = UIVariableManager.resolveVariables(vXmlDataFilePath);
			}
			// Paths are logged after variable resolution, so the log shows the file actually used.
			LogManager.info(LogManager.LOGGER.BAS, "Xml fattura= " + vXmlDataFilePath);

			String vAttachFilePath = aFunInput.getInputValue("AttachFile");
			if (UIVariableManager.hasVariablesInside(vAttachFilePath)){
				vAttachFilePath = UIVariableManager.resolveVariables(vAttachFilePath);
			}
			LogManager.info(LogManager.LOGGER.BAS, "Allegati fattura= " + vAttachFilePath);

			String vMergeOptional = aFunInput.getInputValue("MergeOptional", "");
			if (UIVariableManager.hasVariablesInside(vMergeOptional)){
				vMergeOptional = UIVariableManager.resolveVariables(vMergeOptional);
			}
			// Any non-empty MergeOptional, checked after variable resolution, turns optional merge
			// on; when omitted it defaults to "" and stays off.
			boolean vIsMergeOptional = !"".equalsIgnoreCase(vMergeOptional);
			LogManager.info(LogManager.LOGGER.BAS, "Merge opzionale= " + vMergeOptional);

			InvoiceData vData = new InvoiceData();

			// Without AttachFile the PDF stays null, so unless merge is optional the not-found row
			// reports the path as null.
			if (vAttachFilePath != null){
				vData.setInvoicePdfFile(new File(vAttachFilePath));
			}
			// se l'xml root di partenza è esistente, vado avanti inserendo l'xml+pdf come allegato
			if (vXmlDataFilePath != null && (new File(vXmlDataFilePath)).exists()){
				vData.setInvoiceXmlFile(new File(vXmlDataFilePath));

				InvoiceDataFiller vFiller = new InvoiceDataFiller();
				vFiller.setData(vData);

				File vResultFile = vData.getInvoiceXmlFile();
				// esiste il documento da inserire o è richiesto di proseguire anche senza? In tal caso inietto l'xml+pdf come allegato
				if (vIsMergeOptional || (vData.getInvoicePdfFile() != null && vData.getInvoicePdfFile().exists())){
					vResultFile = vFiller.includePdfIntoXml();
					// includePdfIntoXml may return null; the original XML is then parsed and
					// checked in its place.
					if (vResultFile == null) vResultFile = vFiller.getData().getInvoiceXmlFile();

					Document vResultDoc = UIXmlUtilities.buildDocumentFromXmlFile(vResultFile, "UTF-8");
					Element vRoot = vResultDoc.getRootElement();
					Element vFatturaEl = vRoot.element("FatturaElettronicaBody");
					Element vAllegatiEl = vFatturaEl.element("Allegati");

					// No Allegati element under FatturaElettronicaBody means nothing was attached.
					// This is an error only for a mandatory merge; otherwise the paths are listed
					// as a success.
					if (vAllegatiEl == null && !vIsMergeOptional){
						// aggiungo errore
						vGrid.addRow(new UIGridRow("", "", "", new String[]{ERROR_METHOD, "Fusione XML e PDF non completata correttamente. Merge non opzionale."}));
					}
					else{
						File vPdfFile = vFiller.getData().getInvoicePdfFile();
						vGrid.addRow(new UIGridRow("", "", "", new String[]{"XML originale: ", vFiller.getData().getInvoiceXmlFile().getAbsolutePath()}));
						vGrid.addRow(new UIGridRow("", "", "", new String[]{"File allegati: ", (vPdfFile != null ? vPdfFile.getAbsolutePath() : null)}));
						vGrid.addRow(new UIGridRow("", "", "", new String[]{"XML fusione: ", vResultFile.getAbsolutePath()}));
					}
				}
				else{
					String vPath = (vData.getInvoicePdfFile() != null ? vData.getInvoicePdfFile().getAbsolutePath() : null);
					vGrid.addRow(new UIGridRow("", "", "", new String[]{ERROR_METHOD, "File da includere non trovato: " + vPath}));
				}

				Iterator<String> vKeys = vExitTable.keySet().iterator();
				while (vKeys.hasNext()){
					String vKey = vKeys.next();
					String vValue = vExitTable.get(vKey);
					vGrid.addRow(new UIGridRow("", "", "", new String[]{vKey, vValue}));
				}
			}
			// altrimenti restituisco un errore: file xml non trovato
			else{
				vGrid.addRow(new UIGridRow("", "", "", new String[]{ERROR_METHOD, "File Xml fattura non esistente " + vXmlDataFilePath}));
			}

			vRet = vGrid.getXml("Fatturazione elettronica", aFunInput.toString(), "Fusione Documenti", "Fattura");

		}
		else if ("PDF.EXT".equalsIgnoreCase(aFunInput.getMetodo())){
			UIGridXmlObject vGrid = new UIGridXmlObject(
					new UIGridColumn[]{
							new UIGridColumn("KEY", "Key", "Key", "256", "O","","","","",""),
							new UIGridColumn("VAL", "Valore","Valore", "999", "O" ,"","","","",""),
					}
					);

			String vXmlDataFilePath = aFunInput.getInputValue("XmlFile");
			if (UIVariableManager.hasVariablesInside(vXmlDataFilePath)){
				vXmlDataFilePath = UIVariableManager.resolveVariables(vXmlDataFilePath);
			}
			LogManager.info(LogManager.LOGGER.BAS, "Xml fattura= " + vXmlDataFilePath);

			String vAttachPath = aFunInput.getInputValue("AttachPath");
			if (UIVariableManager.hasVariablesInside(vAttachPath)){
				vAttachPath = UIVariableManager.resolveVariables(vAttachPath);
			}
			LogManager.info(LogManager.LOGGER.BAS, "Allegati fattura= " + vAttachPath);

			// With no XmlFile no row is added and an empty grid is returned, without an error row.
			if (vXmlDataFilePath != null){

				InvoiceDataExtractor vFiller = new InvoiceDataExtractor();

				List<File> vResultFileList = vFiller.extractPdfFromXml(vXmlDataFilePath, vAttachPath);
				if (vResultFileList != null && vResultFileList.size() > 0){

					vGrid.addRow(new UIGridRow("", "", "", new String[]{"XML originale: ", vXmlDataFilePath}));

					// Each entry gets its own row: existing files are listed, while null or
					// missing ones become error rows without stopping the rest.
					for (File vResultFile : vResultFileList){
						if (vResultFile != null && vResultFile.exists()){
							vGrid.addRow(new UIGridRow("", "", "", new String[]{"File estratto: ", vResultFile.getAbsolutePath()}));
						}
						else{
							// aggiungo errore
							vGrid.addRow(new UIGridRow("", "", "", new String[]{ERROR_METHOD, "Estrazione allegati da XML non completata correttamente. File nullo"}));
						}
					}
				}
				else{
					vGrid.addRow(new UIGridRow("", "", "", new String[]{ERROR_METHOD, "Estrazione allegati da XML non completata correttamente. Lista file nulla o vuota."}));
				}
			}

			vRet = vGrid.getXml("Fatturazione elettronica", aFunInput.toString(), "Estrazione allegati", "Fattura");

		}
		else{
			UIGridXmlObject vGrid = new UIGridXmlObject(
					new UIGridColumn[]{
							new UIGridColumn("KEY", "Key", "Key", "256", "O","","","","",""),
							new UIGridColumn("VAL", "Valore","Valore", "999", "O" ,"","","","",""),
					}
					);
			vGrid.addRow(new UIGridRow("", "", "", new String[]{"Metodo sconosciuto ", aFunInput.getMetodo()}));
			vRet = vGrid.getXml("Fatturazione elettronica", aFunInput.toString(), "Errore", "Metodo");
		}


		return vRet;
	}

	/**
	 * Handles only method A39.CAL, matched case-insensitively. It returns the raw response of the
	 * A39 call, or null for any other method or when setup fails.
	 */
	private static String manageA39Request(UIFunInputStructure aFunInputStructure){

		String vRet = null;
		if ("A39.CAL".equalsIgnoreCase(aFunInputStructure.getMetodo())){

			A39Client vClient = new A39Client();
			String vParameters = aFunInputStructure.getInputValue("Pars", "");
			boolean vIsHttps = UIXmlUtilities.isPositiveAttribute(aFunInputStructure.getInputValue("Https", "false"));
			String vPwd = aFunInputStructure.getInputValue("Pwd", null);
			String vFun = aFunInputStructure.getInputValue("Fun", null);
			int vPort = (vIsHttps ? 443 : 80);
			// A Port that is missing or not an integer falls back to the scheme default. For
			// example, Https(true) with no Port gives 443, Https(false) gives 80, and Port(8080)
			// gives 8080 either way.
			try{
				vPort = Integer.parseInt(aFunInputStructure.getInputValue("Port", ""));
			}
			catch(NumberFormatException vEx){
				vPort = (vIsHttps ? 443 : 80);
			}

			String vUser = aFunInputStructure.getInputValue("User");
			String vEnv = aFunInputStructure.getInputValue("Env");
			String vEnc = aFunInputStructure.getInputValue("Enc");
			String vAddress = aFunInputStructure.getInputValue("Addr");
			String vSystem = aFunInputStructure.getInputValue("Sys");
			try{
				// Without Sys the call goes to Addr with Fun and Pars only; User, Pwd, Env and Enc
				// are read but passed on only when Sys is given.
				if (StringUtility.isEmptyString(vSystem)){
					vRet = vClient.httpCall(vAddress, vPort, vFun, vParameters, vIsHttps);
				}
				else{
					vRet = vClient.httpCall(vAddress, vPort, vSystem, vUser, vPwd, vEnv, vEnc, vFun, vParameters, vIsHttps);
				}
			} 
			catch (KeyManagementException ex) {
				ex.printStackTrace();
			} catch (NoSuchAlgorithmException ex) {
				ex.printStackTrace();
			} catch (KeyStoreException ex) {
				ex.printStackTrace();
			}
		}

		return vRet;
	}

	/**
	 * Generates a key pair, then rebuilds each key from its encoded bytes, PKCS#8 for the private
	 * key and X.509 for the public one, and logs whether the rebuilt keys equal the originals.
	 * Failures are only logged, never thrown.
	 */
	private static void generateKeys(String keyAlgorithm, int numBits) {
		try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance(keyAlgorithm);
			keyGen.initialize(numBits);
			KeyPair keyPair = keyGen.genKeyPair();
			PrivateKey privateKey = keyPair.getPrivate();
			PublicKey publicKey = keyPair.getPublic();

			LogManager.logSYSOUT ("\nGenerating key/value pair using " + privateKey.getAlgorithm() + " algorithm");
			byte[] privateKeyBytes = privateKey.getEncoded ();
			byte[] publicKeyBytes = publicKey.getEncoded ();
			String formatPrivate = privateKey.getFormat ();
			String formatPublic = publicKey.getFormat ();

			LogManager.logSYSOUT ("  Private Key Format : " + formatPrivate);
			LogManager.logSYSOUT ("  Public Key Format  : " + formatPublic);

			KeyFactory keyFactory = KeyFactory.getInstance (keyAlgorithm);
			EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec (privateKeyBytes);
			PrivateKey privateKey2 = keyFactory.generatePrivate(privateKeySpec);
			EncodedKeySpec publicKeySpec = new X509EncodedKeySpec (publicKeyBytes);
			PublicKey publicKey2 = keyFactory.generatePublic (publicKeySpec);
			LogManager.logSYSOUT ("  Are both private keys equal? " + privateKey.equals(privateKey2));
			LogManager.logSYSOUT ("  Are both public keys equal? " + publicKey.equals(publicKey2));
		} catch (InvalidKeySpecException specException) {
			LogManager.logSYSOUT ("Exception");
			LogManager.logSYSOUT ("Invalid Key Spec Exception");
		} catch (NoSuchAlgorithmException e) {
			LogManager.logSYSOUT ("Exception");
			LogManager.logSYSOUT ("No such algorithm" + ": " + keyAlgorithm);
		}
	}

	/**
	 * Runs key generation with RSA at 1024 bits; its name keeps the JVM from using it as the entry
	 * point.
	 */
	public static void main_(String[] args) {
		String keyAlgorithm = "RSA";
		int numBits = 1024;
		generateKeys(keyAlgorithm, numBits);
	}

	/**
	 * Prints toSizedString for inputs of length one to five against width 4, covering shorter,
	 * equal and longer strings.
	 */
	public static void main(String[] args) {

		System.out.println(StringUtility.toSizedString("a", 4, false));
		System.out.println(StringUtility.toSizedString("ab", 4, false));
		System.out.println(StringUtility.toSizedString("abc", 4, false));
		System.out.println(StringUtility.toSizedString("abcd", 4, false));
		System.out.println(StringUtility.toSizedString("abcde", 4, false));
		
	}

	private static void test() throws Exception {
		UIFunInputStructure aFunInputStructure = new UIFunInputStructure();
		aFunInputStructure.setMetodo("MAP.DAV");
		manageWebDav(null, aFunInputStructure);
		
		if (aFunInputStructure.getMetodo() != null){
			SessionManager.getInstance().manageSystemExit(-1);
		}
		
		// The provider has to be registered before the getInstance calls below ask for "BC" by
		// name, or they fail with NoSuchProviderException.
		Security.addProvider(new BouncyCastleProvider());

		byte[]                input = new byte[] { (byte)0xbe, (byte)0xef };
		// NoPadding applies RSA to the input bytes read as one integer, so the round trip only
		// holds while that integer stays below the modulus.
		Cipher        cipher = Cipher.getInstance("RSA/None/NoPadding", "BC");
		KeyFactory    keyFactory = KeyFactory.getInstance("RSA", "BC");

		// modulus is 0x12345678, e is 0x11, d is 0x12345678
		RSAPublicKeySpec   pubKeySpec = new RSAPublicKeySpec(new BigInteger("12345678", 16), new BigInteger("11",16));
		RSAPrivateKeySpec  privKeySpec = new RSAPrivateKeySpec(new BigInteger("12345678", 16), new BigInteger("12345678",16));

		RSAPublicKey       pubKey = (RSAPublicKey)keyFactory.generatePublic(pubKeySpec);
		RSAPrivateKey      privKey = (RSAPrivateKey)keyFactory.generatePrivate(privKeySpec);

		// encryption step

		cipher.init(Cipher.ENCRYPT_MODE, pubKey);

		byte[]                cipherText = cipher.doFinal(input);

		// new String decodes with the platform charset, so the logged ciphertext is for display
		// and may not map back to the same bytes.
		LogManager.logSYSOUT("cipher: " + new String(cipherText));

		// decryption step

		cipher.init(Cipher.DECRYPT_MODE, privKey);
		byte[]                plainText = cipher.doFinal(cipherText);

		LogManager.logSYSOUT("plain : " + new String(plainText));
	}

}
